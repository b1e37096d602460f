/*
 * Persists one record with a registration id, subject, type, range, a detail text read and written
 * through the base class's lazy-field hooks, a status, and an error count and message. It owns a
 * list of KmImissiveRegQuLogDetail entries, each of which points back to its parent through
 * setKmImissiveRegQu. Form conversion targets KmImissiveRegQuForm using only the base mappings,
 * built once and shared.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRegQuForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveRegQu extends BaseCreateInfoModel implements InterceptFieldEnabled {

	protected String fdRegId;
	protected String docSubject;
	protected String fdType;
	protected String fdDetail;
	/**
	 * Starts at 0 so a new record can be unboxed or incremented without a null check.
	 */
	private Integer fdErrorTimes = Integer.valueOf(0);
	private String fdErrorMsg;
	protected String fdStatus;
	/**
	 * Starts as an empty list, so getLogDetails returns null only after setLogDetails is given
	 * null; adding an entry here does not set that entry's back reference, which has to be set on
	 * the entry as well.
	 */
	private List<KmImissiveRegQuLogDetail> logDetails = new ArrayList<KmImissiveRegQuLogDetail>();

	protected String fdRange;

	public String getFdRange() {
		return fdRange;
	}

	public void setFdRange(String fdRange) {
		this.fdRange = fdRange;
	}

	public String getFdRegId() {
		return fdRegId;
	}

	public void setFdRegId(String fdRegId) {
		this.fdRegId = fdRegId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Goes through readLazyField, so the returned value comes from the base class hook and not
	 * straight from the field.
	 */
	public String getFdDetail() {
		return (String) readLazyField("fdDetail", fdDetail);
	}

	public void setFdDetail(String fdDetail) {
		this.fdDetail = (String) writeLazyField("fdDetail", this.fdDetail, fdDetail);
	}

	public Integer getFdErrorTimes() {
		return fdErrorTimes;
	}

	public void setFdErrorTimes(Integer fdErrorTimes) {
		this.fdErrorTimes = fdErrorTimes;
	}

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public List<KmImissiveRegQuLogDetail> getLogDetails() {
		return logDetails;
	}

	public void setLogDetails(List<KmImissiveRegQuLogDetail> logDetails) {
		this.logDetails = logDetails;
	}

	@Override
    public Class getFormClass() {
		return KmImissiveRegQuForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		// Filled once on first use by copying the base mappings; every later call returns the same
		// shared map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

		}
		return toFormPropertyMap;
	}
}
