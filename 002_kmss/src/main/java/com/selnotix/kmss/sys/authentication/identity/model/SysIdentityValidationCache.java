/*
 * Model for a keyed cache entry that holds an expiry time and an availability flag, with plain
 * accessors. It has no form class.
 */
package com.selnotix.kmss.sys.authentication.identity.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class SysIdentityValidationCache extends BaseModel
{
    /**
     * key
     */
    private String fdKey;
    
    /**
     * 有效结束时间
     */
    private Date fdExpireTime;
    
    /**
     * 是否有效
     */
    private boolean fdIsAvailable;
    
    public String getFdKey()
    {
        return fdKey;
    }
    
    public void setFdKey(String fdKey)
    {
        this.fdKey = fdKey;
    }
    
    public Date getFdExpireTime()
    {
        return fdExpireTime;
    }
    
    public void setFdExpireTime(Date fdExpireTime)
    {
        this.fdExpireTime = fdExpireTime;
    }
    
    public boolean isFdIsAvailable()
    {
        return fdIsAvailable;
    }
    
    public void setFdIsAvailable(boolean fdIsAvailable)
    {
        this.fdIsAvailable = fdIsAvailable;
    }
    
    /**
     * Returns null, so this model has no associated form type.
     */
    @Override
    public Class getFormClass()
    {
        return null;
    }
}
