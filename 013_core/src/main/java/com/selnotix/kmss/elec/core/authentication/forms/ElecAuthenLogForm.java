/*
 * Form-side counterpart of the ElecAuthenLog model for authentication log records, linked to it
 * through getModelClass. Every property is held as a String, even the request and response times,
 * so request parameters bind without conversion. Turning values into model types is left to the
 * property map from getToModelPropertyMap. That map is built once and shared by all instances: it
 * copies the parent form's entries and marks fdRequesttime for date conversion. reset clears each
 * property before deferring to the parent reset, so a reused form instance carries no values over
 * from an earlier request.
 */
package com.selnotix.kmss.elec.core.authentication.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.elec.core.authentication.model.ElecAuthenLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ElecAuthenLogForm extends ExtendForm {

    /**
     * Shared by every instance and filled on the first getToModelPropertyMap call. Being volatile,
     * another thread that reads a non-null value sees the map's finished contents, because the map
     * is only assigned after it is fully built.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    /**
     * The properties below mirror the model's fields by name, which the name-keyed convertors rely
     * on to pair them.
     */
    private String fdTxcode;

    private String fdTxsn;

    private String fdTraceno;

    /**
     * Kept as text here; the model holds a Date, and the entry added in getToModelPropertyMap
     * converts it.
     */
    private String fdRequesttime;

    private String fdClientip;

    private String fdUseragent;

    private String fdRequestmsg;

    private String fdResponsemsg;

    private String fdResponsecode;

    private String fdResponsecodedesc;

    /**
     * Also text here; the model side holds this as a Date.
     */
    private String fdResponsetime;

    private String fdKeyword1;

    private String fdKeyword2;

    private String fdKeyword3;

    private String fdAuthStatus;

    private String fdLogType;

    private String fdPrincipalName;
    
    private String fdModelName;
    
    private String fdModelId;
    
    private String fdModelDisplayName;

    private String fdInnerName;


	/**
	 * Sets every property back to null before the parent reset runs. A property added to this form
	 * must also be cleared here, or a reused instance can show a value left from an earlier
	 * request.
	 */
	@Override
    public void reset(ActionMapping mapping,
            HttpServletRequest request) {
        fdTxcode = null;
        fdTxsn = null;
        fdTraceno = null;
        fdRequesttime = null;
        fdClientip = null;
        fdUseragent = null;
        fdRequestmsg = null;
        fdResponsemsg = null;
        fdResponsecode = null;
        fdResponsecodedesc = null;
        fdResponsetime = null;
        fdKeyword1 = null;
        fdKeyword2 = null;
        fdKeyword3 = null;
        fdAuthStatus = null;
        fdLogType = null;
        fdModelDisplayName = null;
        fdModelName = null;
        fdInnerName = null;
        fdPrincipalName = null;
        fdModelId = null;
        // Runs last, so anything the parent reset does happens after this class's own fields are
        // cleared.
        super.reset(mapping, request);
    }

    /**
     * Names the model type this form converts to and from, the reverse of
     * ElecAuthenLog.getFormClass.
     */
    public Class<ElecAuthenLog> getModelClass() {
        return ElecAuthenLog.class;
    }

    /**
     * Lazily builds the shared map. Two threads arriving together may each build one; both carry
     * the same entries, and whichever assignment lands last is kept.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // Filled in a local first so the shared field never points at a half-built map.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // The parent's entries go in first, so the put below replaces any parent entry under
            // the same key.
            map.putAll(super.getToModelPropertyMap());
            map.put(
                    "fdRequesttime",
                    new FormConvertor_Common("fdRequesttime")
                            .setDateTimeType("date"));
            // Published only after all entries are added.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    public String getFdTxcode() {
        return fdTxcode;
    }

    public void setFdTxcode(String fdTxcode) {
        this.fdTxcode = fdTxcode;
    }

    public String getFdTxsn() {
        return fdTxsn;
    }

    public void setFdTxsn(String fdTxsn) {
        this.fdTxsn = fdTxsn;
    }

    public String getFdTraceno() {
        return fdTraceno;
    }

    public void setFdTraceno(String fdTraceno) {
        this.fdTraceno = fdTraceno;
    }

    /**
     * Returns the raw text; the date parsing set up in the property map happens when form values
     * are copied into the model.
     */
    public String getFdRequesttime() {
        return fdRequesttime;
    }

    public void setFdRequesttime(String fdRequesttime) {
        this.fdRequesttime = fdRequesttime;
    }

    public String getFdClientip() {
        return fdClientip;
    }

    public void setFdClientip(String fdClientip) {
        this.fdClientip = fdClientip;
    }

    public String getFdUseragent() {
        return fdUseragent;
    }

    public void setFdUseragent(String fdUseragent) {
        this.fdUseragent = fdUseragent;
    }

    public String getFdRequestmsg() {
        return fdRequestmsg;
    }

    public void setFdRequestmsg(String fdRequestmsg) {
        this.fdRequestmsg = fdRequestmsg;
    }

    public String getFdResponsemsg() {
        return fdResponsemsg;
    }

    public void setFdResponsemsg(String fdResponsemsg) {
        this.fdResponsemsg = fdResponsemsg;
    }

    public String getFdResponsecode() {
        return fdResponsecode;
    }

    public void setFdResponsecode(String fdResponsecode) {
        this.fdResponsecode = fdResponsecode;
    }

    public String getFdResponsecodedesc() {
        return fdResponsecodedesc;
    }

    public void setFdResponsecodedesc(String fdResponsecodedesc) {
        this.fdResponsecodedesc = fdResponsecodedesc;
    }

    public String getFdResponsetime() {
        return fdResponsetime;
    }

    public void setFdResponsetime(String fdResponsetime) {
        this.fdResponsetime = fdResponsetime;
    }

    public String getFdKeyword1() {
        return fdKeyword1;
    }

    public void setFdKeyword1(String fdKeyword1) {
        this.fdKeyword1 = fdKeyword1;
    }

    public String getFdKeyword2() {
        return fdKeyword2;
    }

    public void setFdKeyword2(String fdKeyword2) {
        this.fdKeyword2 = fdKeyword2;
    }

    public String getFdKeyword3() {
        return fdKeyword3;
    }

    public void setFdKeyword3(String fdKeyword3) {
        this.fdKeyword3 = fdKeyword3;
    }

    public String getFdAuthStatus() {
        return fdAuthStatus;
    }

    public void setFdAuthStatus(String fdAuthStatus) {
        this.fdAuthStatus = fdAuthStatus;
    }

    public String getFdLogType() {
        return fdLogType;
    }

    public void setFdLogType(String fdLogType) {
        this.fdLogType = fdLogType;
    }

    public String getFdPrincipalName() {
        return fdPrincipalName;
    }

    public void setFdPrincipalName(String fdPrincipalName) {
        this.fdPrincipalName = fdPrincipalName;
    }

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelDisplayName() {
		return fdModelDisplayName;
	}

	public void setFdModelDisplayName(String fdModelDisplayName) {
		this.fdModelDisplayName = fdModelDisplayName;
	}

    public String getFdInnerName() {
        return fdInnerName;
    }

    public void setFdInnerName(String fdInnerName) {
        this.fdInnerName = fdInnerName;
    }
}
