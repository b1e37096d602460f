/*
 * Holds the list of entries selected in a score-matrix answer.
 */
package com.selnotix.kmss.km.pindagate.questiontype.scorematrix;

import java.util.ArrayList;
import java.util.List;

public class ScoreMatrixAnswer {
	// 选中的项目
	private List selected = new ArrayList();
}
