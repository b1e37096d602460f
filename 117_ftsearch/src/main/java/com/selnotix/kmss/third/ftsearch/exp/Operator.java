package com.selnotix.kmss.third.ftsearch.exp;

/**
 * The operators of a search expression, each by the text its node of the parsed expression tree
 * shows: "${...}" for the whole expression, "(...)" for brackets, "'&&'" for and, "'=='" for eq,
 * ". name" for a property.
 */
public enum Operator {
	EXP("${...}"), BRACKET("(...)"), AND("'&&'"), OR("'||'"), NOT("'!'"), EQ("'=='"), NE("'!='"),
	GT("'>'"), GE("'>='"), LT("'<'"), LE("'<='"), DOT(". ");

	private final String token;

	Operator(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static boolean isOperatorToken(String token) {
		return getOperator(token) != null;
	}

	/** The operator shown by the node text, or null for a field name or a value. */
	public static Operator getOperator(String token) {
		if (token == null) {
			return null;
		}
		for (Operator op : values()) {
			if (op == DOT ? token.startsWith(op.token) : op.token.equals(token)) {
				return op;
			}
		}
		return null;
	}
}
