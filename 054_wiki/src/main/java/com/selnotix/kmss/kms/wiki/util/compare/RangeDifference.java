/*
 * Immutable record of one difference found by RangeDifferencer. A length of zero on one side marks
 * text that was only added or only removed.
 */
package com.selnotix.kmss.kms.wiki.util.compare;

/**
 * 两段文本之间的一处差异：左边（旧）与右边（新）各自的起始位置和长度
 */
public class RangeDifference {

	private final int leftStart;

	private final int leftLength;

	private final int rightStart;

	private final int rightLength;

	public RangeDifference(int leftStart, int leftLength, int rightStart,
			int rightLength) {
		this.leftStart = leftStart;
		this.leftLength = leftLength;
		this.rightStart = rightStart;
		this.rightLength = rightLength;
	}

	public int leftStart() {
		return leftStart;
	}

	public int leftLength() {
		return leftLength;
	}

	/**
	 * The end is exclusive: start 2 with length 3 covers indexes 2, 3 and 4 and returns 5.
	 */
	public int leftEnd() {
		return leftStart + leftLength;
	}

	public int rightStart() {
		return rightStart;
	}

	public int rightLength() {
		return rightLength;
	}

	public int rightEnd() {
		return rightStart + rightLength;
	}
}
