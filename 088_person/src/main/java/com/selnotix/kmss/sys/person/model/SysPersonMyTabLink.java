/*
 * Personal tab link, bound to its tab category and mapped to its own form class.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.forms.SysPersonMyTabLinkForm;

public class SysPersonMyTabLink extends BaseNavLink<SysPersonMyTabCategory> {

    @Override
    public Class<?> getFormClass() {
        return SysPersonMyTabLinkForm.class;
    }
}
