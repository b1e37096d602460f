/*
 * Holds the list-view settings of one mobile config section, either as a single ListView or as a
 * list of them, and answers count-view queries by passing them to whichever of the two is set.
 * Both getCountLv overloads check listView first, so when both are filled the listViews entry is
 * never consulted, and when neither is set they return null.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Attr {

    private ListItem<ListView> listView;

    private ListItem<List<ListView>> listViews;

    public ListItem<ListView> getListView() {
        return listView;
    }

    public void setListView(ListItem<ListView> listView) {
        this.listView = listView;
    }

    public ListItem<List<ListView>> getListViews() {
        return listViews;
    }

    public void setListViews(ListItem<List<ListView>> listViews) {
        this.listViews = listViews;
    }

    public List<String> getCountLv() {
        if (listView != null) {
            return listView.getCountLv();
        }
        if (listViews != null) {
            return listViews.getCountLv();
        }
        return null;
    }

    public String getCountLv(int idx) {
        if (listView != null) {
            return listView.getCountLv(idx);
        }
        if (listViews != null) {
            return listViews.getCountLv(idx);
        }
        return null;
    }

    /**
     * Returns an empty Attr, not null, when the key or its "attr" object is absent, so callers can
     * call getCountLv on the result.
     */
    public static Attr getAttrByJson(JSONObject json, String key) {
        Attr attr = new Attr();
        if (json.containsKey(key)) {
            JSONObject obj = json.getJSONObject(key);
            if (obj.containsKey("attr")) {
                // Each ListItem's value is read as a ListView, and the listViews array as a list
                // of them.
                Map<String, Class> classMap = new HashMap<String, Class>();
                classMap.put("value", ListView.class);
                attr = (Attr) JSONObject.toBean(obj.getJSONObject("attr"),
                        Attr.class, classMap);
                // The listViews value array is converted again into ListView objects and
                // overwrites what toBean stored there, so ListItem can cast each element to
                // ListView.
                JSONObject listViews = obj.getJSONObject("attr").optJSONObject("listViews");
                if (attr.getListViews() != null && listViews.optJSONArray("value") != null) {
                    attr.getListViews().setValue(new ArrayList<ListView>(
                            JSONArray.toCollection(listViews.getJSONArray("value"), ListView.class)));
                }
            }
        }
        return attr;
    }

}
