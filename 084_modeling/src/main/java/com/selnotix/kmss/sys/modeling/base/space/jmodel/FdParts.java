/*
 * One part in a container, naming its type and carrying a text, picture or data portlet.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class FdParts {
    /**
     * Nothing here ties this type to which portlet field is filled; all three can be set or left
     * null independently.
     */
    private String fdType; // picture text chart

    private TextPortlet textPortlet; // 文本组件

    private PicturePortlet picturePortlet;// 图片组件

    /**
     * The data portlet carries its own display type, which chooses among number, chart and view
     * settings.
     */
    private DataPortlet dataPortlet;// 数据组件

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public TextPortlet getTextPortlet() {
        return textPortlet;
    }

    public void setTextPortlet(TextPortlet textPortlet) {
        this.textPortlet = textPortlet;
    }

    public PicturePortlet getPicturePortlet() {
        return picturePortlet;
    }

    public void setPicturePortlet(PicturePortlet picturePortlet) {
        this.picturePortlet = picturePortlet;
    }

    public DataPortlet getDataPortlet() {
        return dataPortlet;
    }

    public void setDataPortlet(DataPortlet dataPortlet) {
        this.dataPortlet = dataPortlet;
    }

}
