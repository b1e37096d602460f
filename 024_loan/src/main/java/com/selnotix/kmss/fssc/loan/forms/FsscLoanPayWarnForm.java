/*
 * Binds the loan payment warning settings as two parallel groups of four strings. The fdForward*
 * group and the fdPast* group each hold a Day value, a Subject, a SubjectText and a Notitype
 * value. reset nulls all eight before calling ExtendForm's reset. getToModelPropertyMap builds a
 * shared static mapping once, holding only the parent's entries.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanPayWarn;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscLoanPayWarnForm extends ExtendForm {

	/**
	 * Static, so one mapping built on first use serves every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
    
	/**
	 * Stored as raw text; no number parsing or range check happens in this form.
	 */
	private String fdForwardDay;
	
	/**
	 * The Subject and SubjectText fields are separate values, and nothing here keeps them
	 * consistent with each other.
	 */
	private String fdForwardSubject;
	
	private String fdForwardSubjectText;
	
	private String fdForwardNotitype;
	
	private String fdPastDay;
	
	private String fdPastSubject;
	
	private String fdPastSubjectText;
	
	private String fdPastNotitype;
	
	/**
	 * The forward and past groups are cleared together, so a reset never leaves one group's values
	 * behind.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdForwardDay = null;
		fdForwardSubject = null;
		fdForwardSubjectText = null;
		fdForwardNotitype = null;
		fdPastDay = null;
		fdPastSubject = null;
		fdPastSubjectText = null;
		fdPastNotitype = null;
        super.reset(mapping, request);
    }
	
	@Override
    public Class<FsscLoanPayWarn> getModelClass() {
        return FsscLoanPayWarn.class;
    }
	
	/**
	 * Unlike the other loan forms, it adds no no-convert or converter entries; the map holds only
	 * what the parent supplies.
	 */
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

	public String getFdForwardSubjectText() {
		return fdForwardSubjectText;
	}

	public void setFdForwardSubjectText(String fdForwardSubjectText) {
		this.fdForwardSubjectText = fdForwardSubjectText;
	}

	public String getFdPastSubjectText() {
		return fdPastSubjectText;
	}

	public void setFdPastSubjectText(String fdPastSubjectText) {
		this.fdPastSubjectText = fdPastSubjectText;
	}

	public String getFdForwardDay() {
		return fdForwardDay;
	}

	public void setFdForwardDay(String fdForwardDay) {
		this.fdForwardDay = fdForwardDay;
	}

	public String getFdForwardSubject() {
		return fdForwardSubject;
	}

	public void setFdForwardSubject(String fdForwardSubject) {
		this.fdForwardSubject = fdForwardSubject;
	}

	public String getFdForwardNotitype() {
		return fdForwardNotitype;
	}

	public void setFdForwardNotitype(String fdForwardNotitype) {
		this.fdForwardNotitype = fdForwardNotitype;
	}

	public String getFdPastDay() {
		return fdPastDay;
	}

	public void setFdPastDay(String fdPastDay) {
		this.fdPastDay = fdPastDay;
	}

	public String getFdPastSubject() {
		return fdPastSubject;
	}

	public void setFdPastSubject(String fdPastSubject) {
		this.fdPastSubject = fdPastSubject;
	}

	public String getFdPastNotitype() {
		return fdPastNotitype;
	}

	public void setFdPastNotitype(String fdPastNotitype) {
		this.fdPastNotitype = fdPastNotitype;
	}
	
	
}
