/*
 * Holds recipient data as pairs of an ids string and a names string for main, copy and report
 * targets, in four kinds: unit groups, plain people, fdMissive groups and fdMissive people. It
 * also carries a notification type, a main id, three flags, a content type and a prescription
 * value. reset clears the main id, the twelve fdMissive fields and the notification type, sets the
 * three flags to "0", and then calls the parent's reset. getModelClass returns null, and no
 * property map of its own is defined here.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;


/**
 * 维护表单
 */
public class KmImissiveReceiveDRForm extends ExtendForm {

	

	/**
	 * The three unit-group pairs for main, copy and report are not assigned by reset, so after a
	 * reset these six fields keep whatever values they already held.
	 */
	private String fdMaintoUnitGroupIds = null;

	private String fdMaintoUnitGroupNames = null;

	private String fdCopytoUnitGroupIds = null;

	private String fdCopytoUnitGroupNames = null;

	private String fdReporttoUnitGroupIds = null;

	private String fdReporttoUnitGroupNames = null;

	public String getFdMaintoUnitGroupIds() {
		return fdMaintoUnitGroupIds;
	}

	public void setFdMaintoUnitGroupIds(String fdMaintoUnitGroupIds) {
		this.fdMaintoUnitGroupIds = fdMaintoUnitGroupIds;
	}

	public String getFdMaintoUnitGroupNames() {
		return fdMaintoUnitGroupNames;
	}

	public void setFdMaintoUnitGroupNames(String fdMaintoUnitGroupNames) {
		this.fdMaintoUnitGroupNames = fdMaintoUnitGroupNames;
	}

	public String getFdCopytoUnitGroupIds() {
		return fdCopytoUnitGroupIds;
	}

	public void setFdCopytoUnitGroupIds(String fdCopytoUnitGroupIds) {
		this.fdCopytoUnitGroupIds = fdCopytoUnitGroupIds;
	}

	public String getFdCopytoUnitGroupNames() {
		return fdCopytoUnitGroupNames;
	}

	public void setFdCopytoUnitGroupNames(String fdCopytoUnitGroupNames) {
		this.fdCopytoUnitGroupNames = fdCopytoUnitGroupNames;
	}

	public String getFdReporttoUnitGroupIds() {
		return fdReporttoUnitGroupIds;
	}

	public void setFdReporttoUnitGroupIds(String fdReporttoUnitGroupIds) {
		this.fdReporttoUnitGroupIds = fdReporttoUnitGroupIds;
	}

	public String getFdReporttoUnitGroupNames() {
		return fdReporttoUnitGroupNames;
	}

	public void setFdReporttoUnitGroupNames(String fdReporttoUnitGroupNames) {
		this.fdReporttoUnitGroupNames = fdReporttoUnitGroupNames;
	}

	private String fdNotifyType = null;

	private String fdMainId = null;

	/**
	 * The plain main, copy and report pairs are, like the unit-group pairs, left as they are by
	 * reset.
	 */
	private String fdMaintoIds = null;

	private String fdMaintoNames = null;

	private String fdCopytoIds = null;

	private String fdCopytoNames = null;

	private String fdReporttoIds = null;

	private String fdReporttoNames = null;

	/**
	 * The six fdMissive group fields here and the six fdMissive person fields below are the only
	 * ids and names fields that reset sets back to null.
	 */
	private String fdMissiveMaintoGroupIds = null;

	private String fdMissiveMaintoGroupNames = null;

	private String fdMissiveCopytoGroupIds = null;

	private String fdMissiveCopytoGroupNames = null;

	private String fdMissiveReporttoGroupIds = null;

	private String fdMissiveReporttoGroupNames = null;

	private String fdMissiveMaintoIds = null;

	private String fdMissiveMaintoNames = null;

	private String fdMissiveCopytoIds = null;

	private String fdMissiveCopytoNames = null;

	private String fdMissiveReporttoIds = null;

	private String fdMissiveReporttoNames = null;

	/**
	 * These three flags are null on a newly built form but become the string "0" after reset, so
	 * their starting value depends on whether reset has run.
	 */
	private String fdReadOpinion = null;

	private String fdDeliverOpinion = null;

	private String fdAttAuthFlag = null;

	/**
	 * fdContentType and fdPrescription lie outside reset and carry their earlier values through
	 * it.
	 */
	private String fdContentType = null;

	public String getFdPrescription() {
		return fdPrescription;
	}

	public void setFdPrescription(String fdPrescription) {
		this.fdPrescription = fdPrescription;
	}

	/**
	 * Declared protected, unlike the private fields around it, so a subclass can use it directly
	 * as well as through the accessors above.
	 */
	protected String fdPrescription;

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	/**
	 * A single id string, not a list, and the only non-fdMissive id that reset clears.
	 */
	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * 获取：分发主办到人员IDS
	 */
	public String getFdMaintoIds() {
		return fdMaintoIds;
	}

	public void setFdMaintoIds(String fdMaintoIds) {
		this.fdMaintoIds = fdMaintoIds;
	}

	public String getFdMaintoNames() {
		return fdMaintoNames;
	}

	public void setFdMaintoNames(String fdMaintoNames) {
		this.fdMaintoNames = fdMaintoNames;
	}

	public String getFdCopytoIds() {
		return fdCopytoIds;
	}

	public void setFdCopytoIds(String fdCopytoIds) {
		this.fdCopytoIds = fdCopytoIds;
	}

	public String getFdCopytoNames() {
		return fdCopytoNames;
	}

	public void setFdCopytoNames(String fdCopytoNames) {
		this.fdCopytoNames = fdCopytoNames;
	}

	public String getFdReporttoIds() {
		return fdReporttoIds;
	}

	public void setFdReporttoIds(String fdReporttoIds) {
		this.fdReporttoIds = fdReporttoIds;
	}

	public String getFdReporttoNames() {
		return fdReporttoNames;
	}

	public void setFdReporttoNames(String fdReporttoNames) {
		this.fdReporttoNames = fdReporttoNames;
	}

	public String getFdMissiveMaintoGroupIds() {
		return fdMissiveMaintoGroupIds;
	}

	public void setFdMissiveMaintoGroupIds(String fdMissiveMaintoGroupIds) {
		this.fdMissiveMaintoGroupIds = fdMissiveMaintoGroupIds;
	}

	public String getFdMissiveMaintoGroupNames() {
		return fdMissiveMaintoGroupNames;
	}

	public void setFdMissiveMaintoGroupNames(String fdMissiveMaintoGroupNames) {
		this.fdMissiveMaintoGroupNames = fdMissiveMaintoGroupNames;
	}

	public String getFdMissiveCopytoGroupIds() {
		return fdMissiveCopytoGroupIds;
	}

	public void setFdMissiveCopytoGroupIds(String fdMissiveCopytoGroupIds) {
		this.fdMissiveCopytoGroupIds = fdMissiveCopytoGroupIds;
	}

	public String getFdMissiveCopytoGroupNames() {
		return fdMissiveCopytoGroupNames;
	}

	public void setFdMissiveCopytoGroupNames(String fdMissiveCopytoGroupNames) {
		this.fdMissiveCopytoGroupNames = fdMissiveCopytoGroupNames;
	}

	public String getFdMissiveReporttoGroupIds() {
		return fdMissiveReporttoGroupIds;
	}

	public void setFdMissiveReporttoGroupIds(String fdMissiveReporttoGroupIds) {
		this.fdMissiveReporttoGroupIds = fdMissiveReporttoGroupIds;
	}

	public String getFdMissiveReporttoGroupNames() {
		return fdMissiveReporttoGroupNames;
	}

	public void setFdMissiveReporttoGroupNames(String fdMissiveReporttoGroupNames) {
		this.fdMissiveReporttoGroupNames = fdMissiveReporttoGroupNames;
	}

	public String getFdMissiveMaintoIds() {
		return fdMissiveMaintoIds;
	}

	public void setFdMissiveMaintoIds(String fdMissiveMaintoIds) {
		this.fdMissiveMaintoIds = fdMissiveMaintoIds;
	}

	public String getFdMissiveMaintoNames() {
		return fdMissiveMaintoNames;
	}

	public void setFdMissiveMaintoNames(String fdMissiveMaintoNames) {
		this.fdMissiveMaintoNames = fdMissiveMaintoNames;
	}

	public String getFdMissiveCopytoIds() {
		return fdMissiveCopytoIds;
	}

	public void setFdMissiveCopytoIds(String fdMissiveCopytoIds) {
		this.fdMissiveCopytoIds = fdMissiveCopytoIds;
	}

	public String getFdMissiveCopytoNames() {
		return fdMissiveCopytoNames;
	}

	public void setFdMissiveCopytoNames(String fdMissiveCopytoNames) {
		this.fdMissiveCopytoNames = fdMissiveCopytoNames;
	}

	public String getFdMissiveReporttoIds() {
		return fdMissiveReporttoIds;
	}

	public void setFdMissiveReporttoIds(String fdMissiveReporttoIds) {
		this.fdMissiveReporttoIds = fdMissiveReporttoIds;
	}

	public String getFdMissiveReporttoNames() {
		return fdMissiveReporttoNames;
	}

	public void setFdMissiveReporttoNames(String fdMissiveReporttoNames) {
		this.fdMissiveReporttoNames = fdMissiveReporttoNames;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdReadOpinion() {
		return fdReadOpinion;
	}

	public void setFdReadOpinion(String fdReadOpinion) {
		this.fdReadOpinion = fdReadOpinion;
	}

	public String getFdDeliverOpinion() {
		return fdDeliverOpinion;
	}

	public void setFdDeliverOpinion(String fdDeliverOpinion) {
		this.fdDeliverOpinion = fdDeliverOpinion;
	}

	public String getFdAttAuthFlag() {
		return fdAttAuthFlag;
	}

	public void setFdAttAuthFlag(String fdAttAuthFlag) {
		this.fdAttAuthFlag = fdAttAuthFlag;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdMainId = null;
		fdMissiveMaintoIds = null;
		fdMissiveMaintoNames = null;
		fdMissiveCopytoIds = null;
		fdMissiveCopytoNames = null;
		fdMissiveReporttoIds = null;
		fdMissiveReporttoNames = null;
		fdMissiveMaintoGroupIds = null;
		fdMissiveMaintoGroupNames = null;
		fdMissiveCopytoGroupIds = null;
		fdMissiveCopytoGroupNames = null;
		fdMissiveReporttoGroupIds = null;
		fdMissiveReporttoGroupNames = null;
		// The flags reset to "0", not null as the ids and names do, so after a reset a caller
		// reading them gets a string and not a missing value.
		fdReadOpinion = "0";
		fdDeliverOpinion = "0";
		fdAttAuthFlag = "0";
		fdNotifyType = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Returns null, so this form gives callers no model type.
		return null;
	}



}
