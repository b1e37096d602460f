/*
 * Links one fragment set history version to one scope by their IDs, held as plain strings rather
 * than object references. A history with several scopes therefore takes one record per scope.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 表单片段集作用范围实体类
 */
public class SysFormFragmentSetScope extends BaseModel {

    private static final long serialVersionUID = 1886063679835864487L;

    /**
     * 片段集历史版本ID
     */
    private String fragmentSetHistoryId;
    /**
     * 作用范围ID
     */
    private String fdScopeId;


    /**
     * No form class is bound to this model.
     */
    @Override
    public Class getFormClass() {
        return null;
    }

    public String getFragmentSetHistoryId() {
        return fragmentSetHistoryId;
    }

    public void setFragmentSetHistoryId(String fragmentSetHistoryId) {
        this.fragmentSetHistoryId = fragmentSetHistoryId;
    }

    public String getFdScopeId() {
        return fdScopeId;
    }

    public void setFdScopeId(String fdScopeId) {
        this.fdScopeId = fdScopeId;
    }
}
