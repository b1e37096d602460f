/*
 * Declares the form-side accessors for a record's authorization area, kept as a separate id and
 * display name.
 */
package com.selnotix.kmss.sys.authorization.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * 权限区域Form接口
 * 
 */
public interface ISysAuthAreaForm extends IExtendForm {
    public String getAuthAreaId();

    public void setAuthAreaId(String authAreaId);

    public String getAuthAreaName();

    public void setAuthAreaName(String authAreaName);
}
