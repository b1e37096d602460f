/*
 * System navigation link whose name is read and written through SysLangUtil for per-language
 * values.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.person.forms.SysPersonSysNavLinkForm;

public class SysPersonSysNavLink extends BaseNavLink<SysPersonSysNavCategory> {
    @Override
    public Class<?> getFormClass() {
        return SysPersonSysNavLinkForm.class;
    }

    private String fdName;

    @Override
    public String getFdName() {
        // Passes the stored field as the fallback to SysLangUtil's lookup of "fdName".
        return SysLangUtil.getPropValue(this, "fdName", this.fdName);
    }

    @Override
    public void setFdName(String fdName) {
        this.fdName = fdName;
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }
}
