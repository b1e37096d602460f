/*
 * Wraps a config value of type T together with a validate string. The count-view readers only
 * handle a value that is a ListView or a List of ListView, and read countLv from each.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.service.config;

import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class ListItem<T> {

    private String validate;
    private T      value;

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * A single ListView gives a one-element list and a List gives one entry per element in order.
     * A null value, an empty list or any other type gives an empty list, never null.
     */
    public List<String> getCountLv() {
        List<String> list = new ArrayList<String>();
        if (value instanceof ListView) {
            list.add(((ListView) value).getCountLv());
            return list;
        }
        if (value instanceof List) {
            List vList = (ArrayList) value;
            if (!ArrayUtil.isEmpty(vList)) {
                for (int i = 0; i < vList.size(); i++) {
                    ListView lv = (ListView) vList.get(i);
                    list.add(lv.getCountLv());
                }
                return list;
            }
        }
        return list;
    }

    /**
     * Only list values are indexed: a single ListView gives null even for idx 0, and idx 2 on a
     * two-element list also gives null.
     */
    public String getCountLv(int idx) {
        if (value instanceof List) {
            List vList = (ArrayList) value;
            if (!ArrayUtil.isEmpty(vList) && vList.size() > idx) {
                ListView lv = (ListView) vList.get(idx);
                return lv.getCountLv();
            }
        }
        return null;
    }

}
