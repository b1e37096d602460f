/*
 * Records the sync state between one fragment set history version and one form template history
 * version, keyed by the two history IDs.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SynchronousStatus extends BaseModel {
    private static final long serialVersionUID = 7905398163378826584L;

    //1：未同步
    public static final String NOSYNCHRONOUS = "1";
    //2：同步成功
    public static final String SUCCESS = "2";
    //3：同步失败
    public static final String FAIL = "3";

    /**
     * 片段集历史版本ID
     */
    private String fragmentSetHistoryId;
    /**
     * 同步表单模板历史版本ID
     */
    private String sysFormtemplateHistoryId;
    /**
     * 同步状态
     * 1：未同步
     * 2：同步成功
     * 3：同步失败
     */
    private String status;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * No form class is bound to this model.
     */
    @Override
    public Class getFormClass() {
        return null;
    }
}
