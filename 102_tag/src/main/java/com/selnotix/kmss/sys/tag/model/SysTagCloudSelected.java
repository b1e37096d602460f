/*
 * Persistent record that marks one SysTagTags as selected and maps to SysTagCloudSelectedForm for
 * display.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.tag.forms.SysTagCloudSelectedForm;

/**
 * 标签选中状态表
 */
public class SysTagCloudSelected extends BaseModel {
    /**
     * The selected tag, null until the setter assigns one.
     */
    protected SysTagTags fdSysTagTags = null;

    public com.selnotix.kmss.sys.tag.model.SysTagTags getFdSysTagTags() {
        return fdSysTagTags;
    }

    public void setFdSysTagTags(com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags) {
        this.fdSysTagTags = sysTagTags;
    }

    @Override
    public Class getFormClass() {
        return SysTagCloudSelectedForm.class;
    }
}
