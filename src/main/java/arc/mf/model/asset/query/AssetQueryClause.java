package arc.mf.model.asset.query;

public class AssetQueryClause {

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

	/**
	 * Like appendToQueryAnd, for a clause that may hold "or": each side is put in parentheses.
	 */
	public static String andComplex(String where, String clause) {

		if (clause == null) {
			return where;
		}

		if (where == null) {
			return "(" + clause + ")";
		}

		return "(" + where + ") and (" + clause + ")";
	}

}
