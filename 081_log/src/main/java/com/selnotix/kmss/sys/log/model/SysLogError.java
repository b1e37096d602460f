/*
 * Error log record whose error text is read and written through the base model's lazy-field hooks
 * instead of plain accessors.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysLogError extends BaseSysLogError implements Serializable,InterceptFieldEnabled{
    
    @Override
    public String getFdErrorInfo() {
        return (String)readLazyField("fdErrorInfo",this.fdErrorInfo);
    }
    @Override
    public void setFdErrorInfo(String fdErrorInfo) {
        this.fdErrorInfo = (String)writeLazyField("fdErrorInfo",this.fdErrorInfo,fdErrorInfo);
    }
    
    /**
     * Only the two overrides above use this field.
     */
    private String fdErrorInfo;
}
