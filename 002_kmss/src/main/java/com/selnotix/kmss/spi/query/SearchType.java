/*
 * Holds a closed set of query operators as shared constants, each pairing an uppercase name with
 * the text written into a query expression. The constructor is private and only these twelve
 * instances are built, so the constants can be compared with ==. getTypeByString maps either
 * spelling back to a constant.
 */
package com.selnotix.kmss.spi.query;

/**
 * The operator of a query condition, with its text in the query expression. LIST marks a
 * CollectionQuery.
 */
public final class SearchType {

	public static final SearchType EQ = new SearchType("EQ", "==");

	public static final SearchType NE = new SearchType("NE", "!=");

	public static final SearchType GT = new SearchType("GT", ">");

	public static final SearchType GE = new SearchType("GE", ">=");

	public static final SearchType LT = new SearchType("LT", "<");

	public static final SearchType LE = new SearchType("LE", "<=");

	public static final SearchType LIKE = new SearchType("LIKE", "like");

	public static final SearchType PREFIX = new SearchType("PREFIX", "prefix");

	public static final SearchType SUFFIX = new SearchType("SUFFIX", "suffix");

	public static final SearchType IN = new SearchType("IN", "in");

	public static final SearchType BT = new SearchType("BT", "between");

	public static final SearchType LIST = new SearchType("LIST", "list");

	/**
	 * Lookup order for getTypeByString; the first constant whose name or text matches wins.
	 */
	private static final SearchType[] TYPES = { EQ, NE, GT, GE, LT, LE, LIKE, PREFIX, SUFFIX, IN,
			BT, LIST };

	private final String name;

	private final String text;

	private SearchType(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	/** the operator of the name ("EQ") or text ("==", "eq" ...), EQ when none matches */
	public static SearchType getTypeByString(String op) {
		// Null, blank and unknown input all fall back to EQ rather than failing, so a misspelt
		// operator silently becomes an equality test.
		if (op != null) {
			String s = op.trim();
			for (SearchType type : TYPES) {
				// The input is trimmed and the match ignores case, so " Between " and "bt" both
				// give BT.
				if (type.name.equalsIgnoreCase(s) || type.text.equalsIgnoreCase(s)) {
					return type;
				}
			}
			if ("=".equals(s)) {
				return EQ;
			}
		}
		return EQ;
	}

	@Override
	public String toString() {
		return text;
	}
}
