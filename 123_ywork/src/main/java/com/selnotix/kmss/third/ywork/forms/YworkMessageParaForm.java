/*
 * Plain holder of a message's type, notify type, text, url, param and article list. There is no
 * validation or defaulting, so every field stays null until its setter runs.
 */
package com.selnotix.kmss.third.ywork.forms;

import java.util.List;

/**
 * Parameters of a message to the ywork platform, read by YworkMessageBuilderUtil.
 */
public class YworkMessageParaForm {

    private String messageType;

    private String notifyType;

    private String text;

    private String url;

    private String param;

    /**
     * The getter hands back the same list object the setter stored, with no copy, so changes to it
     * show through; null until set.
     */
    private List<YworkMessageArticleFrom> yworkArticles;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public List<YworkMessageArticleFrom> getYworkArticles() {
        return yworkArticles;
    }

    public void setYworkArticles(List<YworkMessageArticleFrom> yworkArticles) {
        this.yworkArticles = yworkArticles;
    }
}
