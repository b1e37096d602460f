/*
 * Immutable value for one token of an analyze answer; RestClient.analyze fills it from the token,
 * position, start_offset, end_offset and type fields.
 */
package com.selnotix.elasticsearch.rest.analysis;

/**
 * One term of an analyzed text, with its position and offsets.
 */
public class AnalyzeToken {

	private final String term;

	private final int position;

	/**
	 * The start and end offsets locate the term in the original text, while position counts terms.
	 */
	private final int startOffset;

	private final int endOffset;

	private final String type;

	public AnalyzeToken(String term, int position, int startOffset, int endOffset, String type) {
		this.term = term;
		this.position = position;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.type = type;
	}

	public String getTerm() {
		return term;
	}

	public int getPosition() {
		return position;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public String getType() {
		return type;
	}
}
