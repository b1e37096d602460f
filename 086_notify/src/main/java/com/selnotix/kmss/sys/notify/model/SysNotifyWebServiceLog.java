/*
 * Logs one third-party web service call as an MD5 string and a creation time; neither field has a
 * default, and getFormClass returns null, so no form class is tied to it.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 第三方webservice接口调用的日志模型
 */
public class SysNotifyWebServiceLog extends BaseModel{
    
    private String fdMD5;
    
    private Date fdCreateTime;

    public String getFdMD5() {
        return fdMD5;
    }

    public void setFdMD5(String fdMD5) {
        this.fdMD5 = fdMD5;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    @Override
    public Class getFormClass() {
        return null;
    }

}
