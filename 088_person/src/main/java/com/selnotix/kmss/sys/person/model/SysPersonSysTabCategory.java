/*
 * System tab category tied to an authorization area, with an open target, an open style and a list
 * of tab pages. Name and short name go through SysLangUtil for per-language values. The static
 * form property map adds the area id and name and converts the page list, so the pages reach the
 * form as form objects.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.person.forms.SysPersonSysTabCategoryForm;

import java.util.List;

public class SysPersonSysTabCategory extends AuthNavCategory<SysPersonSysTabLink> implements ISysAuthAreaModel {

    @Override
    public Class<?> getFormClass() {
        return SysPersonSysTabCategoryForm.class;
    }

    private String fdTarget;

    private String fdType;// 打开形式

    /**
     * Pages of this tab. Each page points back here through its fdCategory.
     */
    private List<SysPersonSysTabPage> fdPages;

    public String getFdTarget() {
        return fdTarget;
    }

    public void setFdTarget(String fdTarget) {
        this.fdTarget = fdTarget;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public List<SysPersonSysTabPage> getFdPages() {
        return fdPages;
    }

    public void setFdPages(List<SysPersonSysTabPage> fdPages) {
        this.fdPages = fdPages;
    }

    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and reused by every instance. Area entries go in before the
        // superclass entries, so the superclass wins on equal keys.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.put("authArea.fdId", "authAreaId");
            map.put("authArea.fdName", "authAreaName");
            map.putAll(super.getToFormPropertyMap());

            // 将页面加入
            map.put("fdPages", new ModelConvertor_ModelListToFormList("fdPages"));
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
        // Returns SysLangUtil's value for "fdName", with the stored field as the fallback.
        return SysLangUtil.getPropValue(this, "fdName", this.fdName);
    }

    @Override
    public void setFdName(String fdName) {
        // Updates the field and then passes the same value to SysLangUtil.
        this.fdName = fdName;
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }

    @Override
    public String getFdShortName() {
        // Returns SysLangUtil's value for "fdShortName", with the stored field as the fallback.
        return SysLangUtil.getPropValue(this, "fdShortName", this.fdShortName);
    }

    @Override
    public void setFdShortName(String fdShortName) {
        this.fdShortName = fdShortName;
        SysLangUtil.setPropValue(this, "fdShortName", fdShortName);
    }


}
