/*
 * Groups three messages that manage the stored member queries of a collection asset: one adds a
 * query, one replaces a query and one removes a query by its query id. A private base class holds
 * the collection ref and supplies the id text, the object type and the server route. Each subclass
 * therefore only names its service, writes its arguments and reads its reply. Add returns the
 * integer id from the reply, which is the kind of qid that Set and Remove send.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

/**
 * The messages that add, set and remove the member queries of a collection.
 */
public class AssetMemberQuery {

	/**
	 * Shared base for the three messages; _a is the collection that every request concerns.
	 */
	private abstract static class Message<T> extends ObjectMessage<T> {

		protected AssetRef _a;

		protected Message(AssetRef collection) {
			_a = collection;
		}

		@Override
		protected String idToString() {
			return _a.idToString();
		}

		@Override
		protected String objectTypeName() {
			return "Asset";
		}

		@Override
		protected ServerRoute serverRoute() {
			return _a.serverRoute();
		}
	}

	/**
	 * Adds a query; the reply gives the new query's id.
	 */
	public static class Add extends Message<Integer> {

		private Asset.MemberQuery _q;

		public Add(AssetRef collection, Asset.MemberQuery q) {
			super(collection);
			_q = q;
		}

		@Override
		protected Integer instantiate(XmlElement xe) throws Throwable {
			// The reply's id element is read as an int and becomes the result.
			return xe.intValue("id");
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) {
			w.add("id", _a.id());
			w.add("query", _q.query());
			w.add("name", _q.name());
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.member.query.add";
		}
	}

	/**
	 * Replaces an existing query: the query's own id goes as qid, next to its new text and name.
	 */
	public static class Set extends Message<Boolean> {

		private Asset.MemberQuery _q;

		public Set(AssetRef collection, Asset.MemberQuery q) {
			super(collection);
			_q = q;
		}

		@Override
		protected Boolean instantiate(XmlElement xe) throws Throwable {
			return true;
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) {
			w.add("id", _a.id());
			// The qid must belong to a query the collection already has, such as the id that Add
			// returned.
			w.add("qid", _q.id());
			w.add("query", _q.query());
			w.add("name", _q.name());
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.member.query.set";
		}
	}

	/**
	 * Removes a query by its id alone, without sending any query text or name.
	 */
	public static class Remove extends Message<Boolean> {

		private int _qid;

		public Remove(AssetRef collection, int queryId) {
			super(collection);
			_qid = queryId;
		}

		@Override
		protected Boolean instantiate(XmlElement xe) throws Throwable {
			return true;
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) {
			w.add("id", _a.id());
			w.add("qid", _qid);
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.member.query.remove";
		}
	}
}
