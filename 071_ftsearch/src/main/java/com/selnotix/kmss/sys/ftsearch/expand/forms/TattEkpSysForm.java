/*
 * Holds five string properties for an EKP system entry (EKP id and name, system name, user id and
 * name), a user-type string and an uploaded FormFile, and names TattEkpSys as its model class.
 * Values move only through the getters and setters. reset clears the six string fields, including
 * fdTypeUser, which is declared further down, before calling the superclass reset.
 * getToModelPropertyMap returns one static mapping built lazily from the superclass mapping.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.TattEkpSys;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class TattEkpSysForm extends ExtendForm {

    protected String fdEkpId = null;

    public String getFdEkpId() {
        return this.fdEkpId;
    }

    public void setFdEkpId(String fdEkpId) {
        this.fdEkpId = fdEkpId;
    }

    protected String fdEkpName = null;

    public String getFdEkpName() {
        return this.fdEkpName;
    }

    public void setFdEkpName(String fdEkpName) {
        this.fdEkpName = fdEkpName;
    }

    protected String fdSysName = null;

    public String getFdSysName() {
        return this.fdSysName;
    }

    public void setFdSysName(String fdSysName) {
        this.fdSysName = fdSysName;
    }

    protected String fdUserId = null;

    public String getFdUserId() {
        return this.fdUserId;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }

    protected String fdUserName = null;

    public String getFdUserName() {
        return this.fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdEkpId = null;
        this.fdEkpName = null;
        this.fdSysName = null;
        this.fdUserId = null;
        this.fdUserName = null;
        this.fdTypeUser = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return TattEkpSys.class;
    }

    /**
     * Static, so one mapping serves every instance; it stays null until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Created and filled from the superclass mapping only once; every later call gets the same
        // object, with no entries of this form's own.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

    /**
     * An upload carried as a FormFile and never reset by this class, so its value lasts until the
     * setter replaces it.
     */
    protected FormFile file = null;

    public FormFile getFile() {
        return this.file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Has no explicit initializer, but as an object field it starts as null, matching what reset
     * writes into it.
     */
    protected String fdTypeUser;

    public String getFdTypeUser() {
        return this.fdTypeUser;
    }

    public void setFdTypeUser(String fdTypeUser) {
        this.fdTypeUser = fdTypeUser;
    }
}
