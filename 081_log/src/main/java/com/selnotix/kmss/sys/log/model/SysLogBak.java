/*
 * Tracks the backup, clean and recovery of logs for one year and month. Each of the three steps
 * has a status, a source and a timestamp, and the record also keeps a description and a list of
 * SysLogBakDetail entries. A record built for a period starts with every status at NOTYET. When
 * the record is converted to SysLogBakForm, the three dates render as date-time values and the
 * detail list becomes a list of detail forms.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogBakForm;
import com.selnotix.kmss.sys.log.util.LogBakConstant;

import java.util.Date;
import java.util.List;

public class SysLogBak extends BaseModel {

	/**
	 * Shared by all instances; it is built on the first getToFormPropertyMap call and reused after
	 * that.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public SysLogBak() {

	}

	/**
	 * Sets all three statuses to their NOTYET values before storing the period, so a record made
	 * this way has no null status; source, dates and description stay null.
	 */
	public SysLogBak(int year, int month) {
		this.setFdBackupStatus(LogBakConstant.backupStatus.NOTYET.getVal());
		this.setFdCleanStatus(LogBakConstant.cleanStatus.NOTYET.getVal());
		this.setFdRecoveryStatus(LogBakConstant.recoveryStatus.NOTYET.getVal());
		this.setFdYear(year);
		this.setFdMonth(month);
	}

	public Class<SysLogBakForm> getFormClass() {
		return SysLogBakForm.class;
	}

	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Copies the parent mappings first, then adds the date and detail conversions on top of
		// them.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdBackupDate",
					new ModelConvertor_Common("fdBackupDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdCleanDate",
					new ModelConvertor_Common("fdCleanDate").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdRecoveryDate",
					new ModelConvertor_Common("fdRecoveryDate").setDateTimeType("datetime"));
			// Converts fdDetail item by item into the form's fdDetail_Form list.
			toFormPropertyMap.put("fdDetail",
					new ModelConvertor_ModelListToFormList("fdDetail_Form"));

		}
		return toFormPropertyMap;
	}

	/**
	 * Only delegates to the parent; nothing in this class is derived.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * Year and month name the period this record covers; both are boxed and stay null when the
	 * no-argument constructor is used.
	 */
	private Integer fdYear;

	public Integer getFdYear() {
		return this.fdYear;
	}

	public void setFdYear(Integer fdYear) {
		this.fdYear = fdYear;
	}

	private Integer fdMonth;

	public Integer getFdMonth() {
		return this.fdMonth;
	}

	public void setFdMonth(Integer fdMonth) {
		this.fdMonth = fdMonth;
	}

	private String fdDesc;

	public String getFdDesc() {
		return this.fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	/**
	 * Holds a LogBakConstant.backupStatus value; the clean and recovery statuses below use their
	 * own LogBakConstant enums.
	 */
	private Integer fdBackupStatus;

	public Integer getFdBackupStatus() {
		return this.fdBackupStatus;
	}

	public void setFdBackupStatus(Integer fdBackupStatus) {
		this.fdBackupStatus = fdBackupStatus;
	}

	private Integer fdCleanStatus;

	public Integer getFdCleanStatus() {
		return this.fdCleanStatus;
	}

	public void setFdCleanStatus(Integer fdCleanStatus) {
		this.fdCleanStatus = fdCleanStatus;
	}

	private Integer fdRecoveryStatus;

	public Integer getFdRecoveryStatus() {
		return this.fdRecoveryStatus;
	}

	public void setFdRecoveryStatus(Integer fdRecoveryStatus) {
		this.fdRecoveryStatus = fdRecoveryStatus;
	}

	private Integer fdBackupSource;

	public Integer getFdBackupSource() {
		return this.fdBackupSource;
	}

	public void setFdBackupSource(Integer fdBackupSource) {
		this.fdBackupSource = fdBackupSource;
	}

	private Integer fdCleanSource;

	public Integer getFdCleanSource() {
		return this.fdCleanSource;
	}

	public void setFdCleanSource(Integer fdCleanSource) {
		this.fdCleanSource = fdCleanSource;
	}

	private Date fdBackupDate;

	public Date getFdBackupDate() {
		return this.fdBackupDate;
	}

	public void setFdBackupDate(Date fdBackupDate) {
		this.fdBackupDate = fdBackupDate;
	}

	private Date fdCleanDate;

	public Date getFdCleanDate() {
		return this.fdCleanDate;
	}

	public void setFdCleanDate(Date fdCleanDate) {
		this.fdCleanDate = fdCleanDate;
	}

	private Date fdRecoveryDate;

	public Date getFdRecoveryDate() {
		return this.fdRecoveryDate;
	}

	public void setFdRecoveryDate(Date fdRecoveryDate) {
		this.fdRecoveryDate = fdRecoveryDate;
	}

	/**
	 * Child detail entries; this is null until set, not an empty list.
	 */
	private List<SysLogBakDetail> fdDetail;

	public List<SysLogBakDetail> getFdDetail() {
		return fdDetail;
	}

	public void setFdDetail(List<SysLogBakDetail> fdDetail) {
		this.fdDetail = fdDetail;
	}
}
