/*
 * Plain bean for one list-view setting. It holds the source type, the list view and its display
 * text, the countLv view used for counts, a title and a list of TextValue pairs.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;

import java.util.List;

/**
 * listView 配置信息
 *
 */
public class ListView {
    private String sourceType;
    private String listView;
    private String listViewText;
    /**
     * Read by ListItem.getCountLv for each ListView inside an Attr, so every count query made
     * through MobileListViewCfg ends at this field.
     */
    private String countLv;
    private String title;
    private List<TextValue> lvCollection;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getListView() {
        return listView;
    }

    public void setListView(String listView) {
        this.listView = listView;
    }

    public String getListViewText() {
        return listViewText;
    }

    public void setListViewText(String listViewText) {
        this.listViewText = listViewText;
    }

    public String getCountLv() {
        return countLv;
    }

    public void setCountLv(String countLv) {
        this.countLv = countLv;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TextValue> getLvCollection() {
        return lvCollection;
    }

    public void setLvCollection(List<TextValue> lvCollection) {
        this.lvCollection = lvCollection;
    }
}
