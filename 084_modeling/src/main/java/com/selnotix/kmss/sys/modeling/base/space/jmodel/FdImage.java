/*
 * Describes an image by its attachment id and a fill style string; the same type serves
 * backgrounds and picture content in the portlet and style classes.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class FdImage {
    /**
     * 图片附件的唯一ID
     */
    private String fdUrlId;
    /**
     * 图片背景样式
     */
    private String fdFillStyle;

    public String getFdUrlId() {
        return fdUrlId;
    }

    public void setFdUrlId(String fdUrlId) {
        this.fdUrlId = fdUrlId;
    }

    public String getFdFillStyle() {
        return fdFillStyle;
    }

    public void setFdFillStyle(String fdFillStyle) {
        this.fdFillStyle = fdFillStyle;
    }
}
