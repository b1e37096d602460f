/*
 * Persistent authentication log record, paired with ElecAuthenLogForm through getFormClass. The
 * request and response times are held as Date and every other value as String. The shared property
 * map from getToFormPropertyMap starts from the parent model's entries and adds date conversion
 * for both time fields when copying to the form. The request and response message bodies go
 * through the base class's readLazyField and writeLazyField rather than plain field access.
 */
package com.selnotix.kmss.elec.core.authentication.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.elec.core.authentication.forms.ElecAuthenLogForm;

import java.util.Date;

/**
 * Field names match ElecAuthenLogForm one for one; the convertors in the property map are keyed by
 * these names.
 */
public class ElecAuthenLog extends BaseModel {

    /**
     * Shared by all instances and created on the first getToFormPropertyMap call; later calls
     * return the same map.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    private String fdTxcode;

    private String fdTxsn;

    private String fdTraceno;

    /**
     * A Date here, while the form holds the same value as text.
     */
    private Date fdRequesttime;

    private String fdClientip;

    private String fdUseragent;

    /**
     * Read and written only through the lazy-field helpers in its accessors.
     */
    private String fdRequestmsg;

    private String fdResponsemsg;

    private String fdResponsecode;

    private String fdResponsecodedesc;

    /**
     * Converted to form text by the second entry added in getToFormPropertyMap.
     */
    private Date fdResponsetime;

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

    public Class<ElecAuthenLogForm> getFormClass() {
        return ElecAuthenLogForm.class;
    }

    /**
     * Builds the shared map on first use. The map is assigned to the static field before its
     * entries are added.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first so the two puts below replace any parent entry with
            // the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Both time fields get a date-typed convertor, so form values are produced from Dates
            // rather than by plain copying.
            toFormPropertyMap.put(
                    "fdRequesttime",
                    new ModelConvertor_Common("fdRequesttime")
                            .setDateTimeType("date"));
            toFormPropertyMap.put(
                    "fdResponsetime",
                    new ModelConvertor_Common("fdResponsetime")
                            .setDateTimeType("date"));
        }
        return toFormPropertyMap;
    }

    /**
     * Only defers to the parent; this model adds no derived fields of its own.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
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

    public Date getFdRequesttime() {
        return fdRequesttime;
    }

    public void setFdRequesttime(Date fdRequesttime) {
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

    /**
     * Passes the property name and the current field value to readLazyField and returns its result
     * cast to String, so callers get whatever the base class supplies for this lazy property.
     */
    public String getFdRequestmsg() {
        return (String) readLazyField("fdRequestmsg", this.fdRequestmsg);
    }

    public void setFdRequestmsg(String fdRequestmsg) {
        // The field stores the value writeLazyField returns, given the name, the old value and the
        // new one, not the argument directly.
        this.fdRequestmsg = (String) writeLazyField("fdRequestmsg", this.fdRequestmsg,
                fdRequestmsg);
    }

    public String getFdResponsemsg() {
        return (String) readLazyField("fdResponsemsg", this.fdResponsemsg);
    }

    public void setFdResponsemsg(String fdResponsemsg) {
        // Same lazy-write pattern as the request message, keyed by "fdResponsemsg".
        this.fdResponsemsg = (String) writeLazyField("fdResponsemsg", this.fdResponsemsg,
                fdResponsemsg);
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

    /**
     * Returns the stored Date itself, not a copy, so changes made through it alter this record.
     */
    public Date getFdResponsetime() {
        return fdResponsetime;
    }

    public void setFdResponsetime(Date fdResponsetime) {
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
