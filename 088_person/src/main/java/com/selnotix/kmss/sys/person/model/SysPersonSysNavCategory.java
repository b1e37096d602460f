/*
 * System navigation category tied to an authorization area. Name and short name are routed through
 * SysLangUtil, so per-language values can be read and written. The static form property map adds
 * the area id and name to the superclass mapping.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.person.forms.SysPersonSysNavCategoryForm;

public class SysPersonSysNavCategory extends AuthNavCategory<SysPersonSysNavLink> implements ISysAuthAreaModel {

    @Override
    public Class<?> getFormClass() {
        return SysPersonSysNavCategoryForm.class;
    }

    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built once and shared. The area entries are put before putAll, so superclass entries
        // with the same key override them.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.put("authArea.fdId", "authAreaId");
            map.put("authArea.fdName", "authAreaName");
            map.putAll(super.getToFormPropertyMap());
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    protected SysAuthArea authArea;

    @Override
    public SysAuthArea getAuthArea() {
        return authArea;
    }

    @Override
    public void setAuthArea(SysAuthArea authArea) {
        this.authArea = authArea;
    }

    private String fdName;
    private String fdShortName;

    @Override
    public String getFdName() {
        // SysLangUtil is asked for the "fdName" property of this object, with the stored field
        // passed as the fallback value.
        return SysLangUtil.getPropValue(this, "fdName", this.fdName);
    }

    @Override
    public void setFdName(String fdName) {
        // The field is set first and the value is then handed to SysLangUtil, so the plain field
        // and the language store both get the new name.
        this.fdName = fdName;
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }

    @Override
    public String getFdShortName() {
        // Same lookup as getFdName, for the "fdShortName" property.
        return SysLangUtil.getPropValue(this, "fdShortName", this.fdShortName);
    }

    @Override
    public void setFdShortName(String fdShortName) {
        this.fdShortName = fdShortName;
        SysLangUtil.setPropValue(this, "fdShortName", fdShortName);
    }


}
