package arc.mf.model.asset.filter;

public class QueryClause {

	/**
	 * A null on either side returns the other unchanged, so both null gives null.
	 */
	public static String appendToQueryAnd(String where, String clause) {

		if (where == null) {
			return clause;
		}

		if (clause == null) {
			return where;
		}

		return where + " and " + clause;
	}

}
