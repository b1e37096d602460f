/*
 * Links a fragment set history version to a form template history version by their IDs. It also
 * records the main module name of that template.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 片段集与表单模板的关联
 */
public class SysFormFragmentSetTemplate extends BaseModel {
    private static final long serialVersionUID = 1886063679835864487L;

    /**
     * 片段集历史版本ID
     */
    private String fragmentSetHistoryId;
    /**
     * 表单模板历史版本ID
     */
    private String sysFormtemplateHistoryId;
    /**
     * 主模块
     */
    private String mainModelName;

    @Override
    public Class getFormClass() {
        return null;
    }

    /**
     * Both IDs are plain strings, so nothing in this class checks that they point to existing
     * history records.
     */
    public String getFragmentSetHistoryId() {
        return fragmentSetHistoryId;
    }

    public void setFragmentSetHistoryId(String fragmentSetHistoryId) {
        this.fragmentSetHistoryId = fragmentSetHistoryId;
    }

    public String getSysFormtemplateHistoryId() {
        return sysFormtemplateHistoryId;
    }

    public void setSysFormtemplateHistoryId(String sysFormtemplateHistoryId) {
        this.sysFormtemplateHistoryId = sysFormtemplateHistoryId;
    }

    public String getMainModelName() {
        return mainModelName;
    }

    public void setMainModelName(String mainModelName) {
        this.mainModelName = mainModelName;
    }
}
