/*
 * Binds the reference navigation category to personal nav links and system nav categories, and
 * maps it to its own form class.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.forms.SysPersonMyNavCategoryForm;

public class SysPersonMyNavCategory extends RefNavCategory<SysPersonMyNavLink, SysPersonSysNavCategory> {

    @Override
    public Class<?> getFormClass() {
        return SysPersonMyNavCategoryForm.class;
    }
}
