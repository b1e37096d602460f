/*
 * Base model for a form fragment set. It builds on BaseFormTemplate, with
 * SysFormFragmentSetHistory as its history type, and takes on the IBaseAuthTmpModel permission
 * contract. Of the permission properties, only the template editor list is kept in a field.
 * SysFormFragmentSet extends this class and supplies its own getFdName, getFormClass and
 * cloneToHistory.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class BaseFormFragmentSet extends BaseFormTemplate<SysFormFragmentSetHistory>
        implements InterceptFieldEnabled , IBaseAuthTmpModel{
    @Override
    public Class getFormClass() {
        return null;
    }

    @Override
    protected SysFormFragmentSetHistory cloneToHistory() {
        return null;
    }


    /**
     * SysFormFragmentSet overrides this to return its stored fdName.
     */
    public String getFdName() {
        return null;
    }

    @Override
    public List getAuthTmpReaders() {
        return null;
    }

    @Override
    public void setAuthTmpReaders(List authTmpReaders) {

    }

    /**
     * Starts as an empty list, so the getter returns null only after setAuthTmpEditors(null). The
     * setter keeps the caller's list object, so later changes made through that reference show up
     * here.
     */
    protected List authTmpEditors = new ArrayList();

    @Override
    public List getAuthTmpEditors() {
        return authTmpEditors;
    }

    @Override
    public void setAuthTmpEditors(List authTmpEditors) {
        this.authTmpEditors = authTmpEditors;
    }

    @Override
    public List getAuthReaders() {
        return null;
    }

    @Override
    public void setAuthReaders(List authReaders) {

    }

    @Override
    public Boolean getAuthRBPFlag() {
        return null;
    }

    @Override
    public void setAuthRBPFlag(Boolean authRBPFlag) {

    }

    @Override
    public Boolean getAuthChangeReaderFlag() {
        return null;
    }

    @Override
    public void setAuthChangeReaderFlag(Boolean authChangeReaderFlag) {

    }

    @Override
    public List getAuthEditors() {
        return null;
    }

    @Override
    public void setAuthEditors(List authEditors) {

    }

    @Override
    public Boolean getAuthChangeEditorFlag() {
        return null;
    }

    @Override
    public void setAuthChangeEditorFlag(Boolean authChangeEditorFlag) {

    }
}
