/*
 * Search history row recording which org element searched for which tag, and when. It converts to
 * SysTagSearchRecordForm.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.tag.forms.SysTagSearchRecordForm;

import java.util.Date;

/**
 * 标签搜索历史表
 */
public class SysTagSearchRecord extends BaseModel {
    /**
     * A boxed Date, null until the time of the search is set.
     */
    protected Date fdSearchTime;
    /**
     * Both references start null, so a record built in code has no tag or searcher until the
     * setters are called.
     */
    protected SysTagTags fdSysTagTags = null;
    protected SysOrgElement fdSearcher = null;

    public Date getFdSearchTime() {
        return fdSearchTime;
    }

    public void setFdSearchTime(Date fdSearchTime) {
        this.fdSearchTime = fdSearchTime;
    }

    public com.selnotix.kmss.sys.tag.model.SysTagTags getFdSysTagTags() {
        return fdSysTagTags;
    }

    public void setFdSysTagTags(com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags) {
        this.fdSysTagTags = sysTagTags;
    }

    public SysOrgElement getFdSearcher() {
        return fdSearcher;
    }

    public void setFdSearcher(SysOrgElement fdSearcher) {
        this.fdSearcher = fdSearcher;
    }

    @Override
    public Class getFormClass() {
        return SysTagSearchRecordForm.class;
    }
}
