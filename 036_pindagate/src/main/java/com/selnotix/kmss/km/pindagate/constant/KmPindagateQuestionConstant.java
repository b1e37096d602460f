package com.selnotix.kmss.km.pindagate.constant;

/**
 * 调查问题类型常量接口
 * 
 * 
 */
public interface KmPindagateQuestionConstant {

	/**
	 * These are plain strings, and comparisons against them are exact, so case and spelling
	 * matter.
	 */
	String SINGLESELECT = "singleselect"; // 单选

	String MULTISELECT = "multiselect"; // 多选

	String MULTIMATRIX = "multimatrix"; // 多选矩阵

	String SCORE = "score"; // 打分

	String SINGLEMATRIX = "singlematrix"; // 单选矩阵

	String ESSAYQUESTION = "essayquestion"; // 问答题

	String SCOREMATRIX = "scorematrix"; // 打分矩阵
}
