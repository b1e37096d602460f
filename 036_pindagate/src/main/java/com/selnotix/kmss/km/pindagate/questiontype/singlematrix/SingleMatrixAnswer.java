/*
 * Holds one answer to a single-choice matrix question as a list of selections that starts empty.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singlematrix;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格单选题 单元格单选型<br>
 */
public class SingleMatrixAnswer {

	private List selected = new ArrayList();
}
