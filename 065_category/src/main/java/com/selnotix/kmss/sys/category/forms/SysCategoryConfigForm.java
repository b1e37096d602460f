/*
 * Backs a configuration page with a free-form key/value map instead of fixed properties; getValue
 * and setValue read and write single entries, and reset empties whichever map is currently held.
 */
package com.selnotix.kmss.sys.category.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysCategoryConfigForm extends BaseForm {

    private Map dataMap = new HashMap();

    public Map getMap() {
        return dataMap;
    }

    public void setMap(Map dataMap) {
        this.dataMap = dataMap;
    }

    public Object getValue(String key) {
        return dataMap.get(key);
    }

    public void setValue(String key, Object value) {
        dataMap.put(key, value);
    }

    /**
     * clear works in place, so a map handed in through setMap is emptied as well, not replaced.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        dataMap.clear();
    }
}
