/*
 * History-version counterpart of the fragment set, built on BaseFormTemplateHistory and the same
 * IBaseAuthTmpModel contract. Unlike the live base class, it keeps four permission lists in
 * fields: template editors, editors, all editors and all readers. Each list starts empty.
 * SysFormFragmentSetHistory extends it with name, order, category, scope, the link back to its
 * live fragment set and its form template history versions.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;

import java.util.ArrayList;
import java.util.List;

public class BaseFormFragmentSetHistory extends BaseFormTemplateHistory implements IBaseAuthTmpModel {
    @Override
    public Class getFormClass() {
        return null;
    }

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
     * Each list field here starts as an empty ArrayList. Its setter stores the passed list by
     * reference, so the getter returns null only after the setter is called with null.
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

    /**
     * Editors are stored on the history, unlike on BaseFormFragmentSet, whose getAuthEditors keeps
     * no field.
     */
    protected List authEditors = new ArrayList();

    @Override
    public List getAuthEditors() {
        return authEditors;
    }

    @Override
    public void setAuthEditors(List authEditors) {
        this.authEditors = authEditors;
    }

    @Override
    public Boolean getAuthChangeEditorFlag() {
        return null;
    }

    @Override
    public void setAuthChangeEditorFlag(Boolean authChangeEditorFlag) {

    }

    protected List authAllEditors = new ArrayList();

    public List getAuthAllEditors() {
        return authAllEditors;
    }

    public void setAuthAllEditors(List authAllEditors) {
        this.authAllEditors = authAllEditors;
    }

    protected List authAllReaders = new ArrayList();

    public List getAuthAllReaders() {
        return authAllReaders;
    }

    public void setAuthAllReaders(List authAllReaders) {
        this.authAllReaders = authAllReaders;
    }
}
