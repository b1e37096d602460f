/*
 * Two private strings, a selected item and extra text, without accessors.
 */
package com.selnotix.kmss.km.pindagate.questiontype.matrixfilled;

public class MatrixFilledAnswer {
    private String selected;// 选中项

    private String other;// 其他补充
}
