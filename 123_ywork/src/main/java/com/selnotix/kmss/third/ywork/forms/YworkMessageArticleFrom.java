/*
 * Plain holder of one article's title, picture address, param and description.
 * YworkMessageParaForm keeps a list of these; no field has a default, so each stays null until
 * set.
 */
package com.selnotix.kmss.third.ywork.forms;

/**
 * One article of an image-text message built by YworkMessageBuilderUtil.
 */
public class YworkMessageArticleFrom {

    private String title;

    private String picUrl;

    private String param;

    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
