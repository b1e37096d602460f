/*
 * System tab link, bound to its system tab category and mapped to its own form class.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.forms.SysPersonSysTabLinkForm;

public class SysPersonSysTabLink extends BaseNavLink<SysPersonSysTabCategory> {

    @Override
    public Class<?> getFormClass() {
        return SysPersonSysTabLinkForm.class;
    }
}
