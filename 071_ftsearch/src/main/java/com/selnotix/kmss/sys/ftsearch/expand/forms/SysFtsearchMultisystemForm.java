/*
 * Holds six string properties of a full-text search multi-system entry (two URLs, a system name,
 * model and index database, and a selection flag) and names SysFtsearchMultisystem as the model
 * class it maps to. Values move only through the paired getters and setters. reset clears all six
 * before calling the superclass reset. getToModelPropertyMap lazily creates one mapping shared by
 * every instance, copied from the superclass mapping with no entries added here.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchMultisystemForm extends ExtendForm {
    protected String fdModelUrl = null;

    public String getFdModelUrl() {
        return this.fdModelUrl;
    }

    public void setFdModelUrl(String fdModelUrl) {
        this.fdModelUrl = fdModelUrl;
    }

    protected String fdUrl = null;

    public String getFdUrl() {
        return this.fdUrl;
    }

    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    protected String fdSystemName = null;

    public String getFdSystemName() {
        return this.fdSystemName;
    }

    public void setFdSystemName(String fdSystemName) {
        this.fdSystemName = fdSystemName;
    }

    protected String fdSystemModel = null;

    public String getFdSystemModel() {
        return this.fdSystemModel;
    }

    public void setFdSystemModel(String fdSystemModel) {
        this.fdSystemModel = fdSystemModel;
    }

    protected String fdSystemIndexdb = null;

    public String getFdSystemIndexdb() {
        return this.fdSystemIndexdb;
    }

    public void setFdSystemIndexdb(String fdSystemIndexdb) {
        this.fdSystemIndexdb = fdSystemIndexdb;
    }

    protected String fdSelectFlag = null;

    public String getFdSelectFlag() {
        return this.fdSelectFlag;
    }

    public void setFdSelectFlag(String fdSelectFlag) {
        this.fdSelectFlag = fdSelectFlag;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdUrl = null;
        this.fdSystemName = null;
        this.fdSystemModel = null;
        this.fdSystemIndexdb = null;
        this.fdSelectFlag = null;
        this.fdModelUrl = null;

        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchMultisystem.class;
    }

    /**
     * One static mapping per form class, shared across instances and left null until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the first call creates and fills the map; every later call returns that object, so
        // entries added to it later are seen by all instances.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
