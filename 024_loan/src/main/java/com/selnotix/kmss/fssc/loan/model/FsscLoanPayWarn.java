/*
 * Holds the repayment reminder settings as plain string properties in two parallel groups. One
 * group (fdForward*) is for the notice before repayment is due, and the other (fdPast*) is for the
 * notice after it is overdue. Each group has a day count, a subject, a subject text and a
 * notification type, all kept as String. The form mapping adds nothing beyond the inherited
 * defaults.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanPayWarnForm;

public class FsscLoanPayWarn extends BaseModel {

	/**
	 * Built on the first getToFormPropertyMap call and held statically, so every instance shares
	 * one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscLoanPayWarnForm> getFormClass() {
		return FsscLoanPayWarnForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies only the inherited entries, and no property of this class gets a custom
			// converter.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
	@Override
	public void recalculateFields() {
		super.recalculateFields();

	}
	/**
	 * Day counts are Strings here, and nothing in this class checks that they hold a number.
	 */
	private String fdForwardDay;
	private String fdForwardSubject;
	/**
	 * fdForwardSubjectText and fdPastSubjectText are separate properties from fdForwardSubject and
	 * fdPastSubject, and no code here keeps a subject and its text in step.
	 */
	private String fdForwardSubjectText;
	private String fdForwardNotitype;
	private String fdPastDay;
	private String fdPastSubjectText;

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

	private String fdPastSubject;
	private String fdPastNotitype;

	/**
	 * @return 还款前 提前通知天数 
	 */
	public String getFdForwardDay() {
		return fdForwardDay;
	}

	/**
	 * @param fdForwardDay 还款前 提前通知天数 
	 */
	public void setFdForwardDay(String fdForwardDay) {
		this.fdForwardDay = fdForwardDay;
	}

	/**
	 * @return 还款前 通知主题 
	 */
	public String getFdForwardSubject() {
		return fdForwardSubject;
	}

	/**
	 * @param fdForwardSubject 还款前 通知主题 
	 */
	public void setFdForwardSubject(String fdForwardSubject) {
		this.fdForwardSubject = fdForwardSubject;
	}

	/**
	 * @return 还款前 该通知主题的通知方式 
	 */
	public String getFdForwardNotitype() {
		return fdForwardNotitype;
	}

	/**
	 * @param fdForwardNotitype 还款前 该通知主题的通知方式 
	 */
	public void setFdForwardNotitype(String fdForwardNotitype) {
		this.fdForwardNotitype = fdForwardNotitype;
	}

	/**
	 * @return 待还款滞后 滞后通知天数 
	 */
	public String getFdPastDay() {
		return fdPastDay;
	}

	/**
	 * @param fdPastDay 待还款滞后 滞后通知天数 
	 */
	public void setFdPastDay(String fdPastDay) {
		this.fdPastDay = fdPastDay;
	}

	/**
	 * @return 待还款滞后 通知主题 
	 */
	public String getFdPastSubject() {
		return fdPastSubject;
	}

	/**
	 * @param fdPastSubject 待还款滞后 通知主题 
	 */
	public void setFdPastSubject(String fdPastSubject) {
		this.fdPastSubject = fdPastSubject;
	}

	/**
	 * @return 待还款滞后 该通知主题的通知方式 
	 */
	public String getFdPastNotitype() {
		return fdPastNotitype;
	}

	/**
	 * @param fdPastNotitype 待还款滞后 该通知主题的通知方式 
	 */
	public void setFdPastNotitype(String fdPastNotitype) {
		this.fdPastNotitype = fdPastNotitype;
	}

}
