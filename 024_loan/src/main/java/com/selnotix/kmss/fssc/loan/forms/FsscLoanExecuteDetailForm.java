/*
 * Binds one loan execution detail as plain strings: the owning loan's ID and number, a type, an
 * amount, an expected date, the fdModel* ID, name, number and subject, the fdModelReceive* ID and
 * name, a person ID and a multiplier. No value is parsed or checked here. reset nulls every field
 * and then calls ExtendForm's reset. getToModelPropertyMap builds a static mapping once from the
 * parent's, leaving both timestamps unconverted.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanExecuteDetail;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscLoanExecuteDetailForm extends ExtendForm {
    /**
     * Static, so every instance shares the map built on the first getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * Kept as text on the form; getToModelPropertyMap marks it and docAlterTime as no-convert
     * properties.
     */
    private String docCreateTime;
    
    private String docAlterTime;
    
    private String fdExpectedDate;
    
    private String fdType;
    
    /**
     * Held as the raw submitted string; this form does no number parsing or range check on it.
     */
    private String fdMoney;
    
    /**
     * fdLoanId and fdLoanNumber are set independently, and nothing here checks that they refer to
     * the same loan.
     */
    private String fdLoanId;
    
    private String fdLoanNumber;
    
    private String fdModelId;
    
    private String fdModelName;
    
    private String fdModelNumber;
    
    private String fdModelSubject;
    
    private String fdModelReceiveId;
    
    private String fdModelReceiveName;
    
    private String fdPersonId;
    
    /**
     * Held as a string like fdMoney; any arithmetic with it happens outside this form.
     */
    private String fdMultiplier;
    
    /**
     * All fifteen instance fields are nulled before super.reset runs, so no value from an earlier
     * request survives a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.docCreateTime = null;
        this.docAlterTime = null;
        this.fdExpectedDate = null;
        this.fdType = null;
        this.fdMoney = null;
        this.fdLoanId = null;
        this.fdLoanNumber = null;
        this.fdModelId = null;
        this.fdModelName = null;
        this.fdModelNumber = null;
        this.fdModelSubject = null;
        this.fdModelReceiveId = null;
        this.fdModelReceiveName = null;
        this.fdPersonId = null;
        this.fdMultiplier = null;
        super.reset(mapping, request);
    }
    
    @Override
    public Class<FsscLoanExecuteDetail> getModelClass() {
        return FsscLoanExecuteDetail.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Lazily built on first use; later calls return the cached static map unchanged.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // Both timestamps are excluded together, so neither the create nor the alter time is
            // taken from submitted form text.
            toModelPropertyMap.addNoConvertProperty("docAlterTime");
        }
        return toModelPropertyMap;
    }

    public String getFdLoanNumber() {
        return fdLoanNumber;
    }

    public void setFdLoanNumber(String fdLoanNumber) {
        this.fdLoanNumber = fdLoanNumber;
    }

    public String getFdExpectedDate() {
        return fdExpectedDate;
    }

    public void setFdExpectedDate(String fdExpectedDate) {
        this.fdExpectedDate = fdExpectedDate;
    }

    public String getFdLoanId() {
        return fdLoanId;
    }

    public void setFdLoanId(String fdLoanId) {
        this.fdLoanId = fdLoanId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdMoney() {
        return fdMoney;
    }

    public void setFdMoney(String fdMoney) {
        this.fdMoney = fdMoney;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelNumber() {
        return fdModelNumber;
    }

    public void setFdModelNumber(String fdModelNumber) {
        this.fdModelNumber = fdModelNumber;
    }

    public String getFdModelSubject() {
        return fdModelSubject;
    }

    public void setFdModelSubject(String fdModelSubject) {
        this.fdModelSubject = fdModelSubject;
    }

    public String getFdModelReceiveId() {
        return fdModelReceiveId;
    }

    public void setFdModelReceiveId(String fdModelReceiveId) {
        this.fdModelReceiveId = fdModelReceiveId;
    }

    public String getFdModelReceiveName() {
        return fdModelReceiveName;
    }

    public void setFdModelReceiveName(String fdModelReceiveName) {
        this.fdModelReceiveName = fdModelReceiveName;
    }

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdMultiplier() {
		return fdMultiplier;
	}

	public void setFdMultiplier(String fdMultiplier) {
		this.fdMultiplier = fdMultiplier;
	}
    

}
