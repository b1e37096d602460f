/*
 * Adds minimum and maximum selection counts to the single-matrix question definition it extends.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multimatrix;

import com.selnotix.kmss.km.pindagate.questiontype.singlematrix.SingleMatrixType;

public class MultiMatrixType extends SingleMatrixType {
	
	/**
	 * 最小选择项，最少得选择数
	 */
	private int minSelectNumber;
	
	/**
	 * 最大选择项，最大得选择数
	 */
	private int maxSelectNumber;

}
