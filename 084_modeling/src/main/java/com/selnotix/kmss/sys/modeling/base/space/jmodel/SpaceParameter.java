/*
 * Root of a space layout: one FdStyle for the look and a list of FdRows, each row holding
 * containers that in turn hold parts.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

import java.util.List;

public class SpaceParameter {
    /**
     * 样式属性
     */
    private FdStyle fdStyle;

    /**
     * 一行填充多个容器
     */
    private List<FdRows> fdRows;

    public FdStyle getFdStyle() {
        return fdStyle;
    }

    public void setFdStyle(FdStyle fdStyle) {
        this.fdStyle = fdStyle;
    }

    public List<FdRows> getFdRows() {
        return fdRows;
    }

    public void setFdRows(List<FdRows> fdRows) {
        this.fdRows = fdRows;
    }

}
