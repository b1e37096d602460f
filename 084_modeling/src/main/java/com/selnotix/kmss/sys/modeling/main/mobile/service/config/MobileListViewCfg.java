/*
 * Builds the mobile list configuration from one JSON object by reading its notify, statistics and
 * listView sections, each through Attr.getAttrByJson.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.config;

import net.sf.json.JSONObject;

/**
 * 移动配置listView信息
 *
 */
public class MobileListViewCfg {

    private Attr notify;

    private Attr statistics;

    private Attr listView;

    public Attr getNotify() {
        return notify;
    }

    public void setNotify(Attr notify) {
        this.notify = notify;
    }

    public Attr getStatistics() {
        return statistics;
    }

    public void setStatistics(Attr statistics) {
        this.statistics = statistics;
    }

    public Attr getListView() {
        return listView;
    }

    public void setListView(Attr listView) {
        this.listView = listView;
    }

    /**
     * A missing section still gets a non-null, empty Attr, so all three getters return an object
     * after this factory runs.
     */
    public static MobileListViewCfg getCfgByJson(JSONObject json) {
        MobileListViewCfg cfg = new MobileListViewCfg();
        cfg.setNotify(Attr.getAttrByJson(json, "notify"));
        cfg.setStatistics(Attr.getAttrByJson(json, "statistics"));
        cfg.setListView(Attr.getAttrByJson(json, "listView"));
        return cfg;
    }

}
