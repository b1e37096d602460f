/*
 * Binds one supervision task: its subject and content, an organizer and duty post, a period,
 * planned start and end, creator data, order, status, progress, a supervise reference, a second
 * duty post and an uploaded file. It is the element type of the task list carried by
 * KmSuperviseMainPlanForm. On conversion to a KmSuperviseTask model, the shared map turns the
 * organizer and duty IDs into SysOrgElement references and parses both planned times as datetimes.
 * Progress reads as "0" when unset, and reset nulls most text fields before the parent reset runs.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class KmSuperviseTaskForm
		extends BaseKmSuperviseForm {

	/**
	 * Static, so the map built by getToModelPropertyMap is shared by every task form instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String docSubject;

	private String fdOrganizerId;

	private String fdOrganizerName;

	private String fdOrganizerDutyId;

	private String fdOrganizerDutyName;

	private String fdPeriod;

	private String fdPlanStartTime;

	private String fdPlanEndTime;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	private String fdOrder;

	private String fdStatus;

	private String fdTaskProgress;

	/**
	 * The supervise ID and name pair is stored as plain text. Unlike the organizer IDs, no
	 * converter is registered for it.
	 */
	private String fdSuperviseId;

	private String fdSuperviseName;

	private String fdSysUnitEnable;

	private String fdOriginId;

	/**
	 * Held as a String; this form does not read or check its value.
	 */
	private String canEdit;

	private String fdNewOrganizerDutyId;

	private String fdNewOrganizerDutyName;

	private String docContent;

	public String getFdSysUnitEnable() {
		return fdSysUnitEnable;
	}

	public void setFdSysUnitEnable(String fdSysUnitEnable) {
		this.fdSysUnitEnable = fdSysUnitEnable;
	}

	public String getFdSuperviseId() {
		return fdSuperviseId;
	}

	public void setFdSuperviseId(String fdSuperviseId) {
		this.fdSuperviseId = fdSuperviseId;
	}

	public String getFdSuperviseName() {
		return fdSuperviseName;
	}

	public void setFdSuperviseName(String fdSuperviseName) {
		this.fdSuperviseName = fdSuperviseName;
	}
	public String getFdOriginId() {
		return fdOriginId;
	}

	public void setFdOriginId(String fdOriginId) {
		this.fdOriginId = fdOriginId;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdTaskProgress() {
		// Fills in "0" on the first read when nothing was set and stores it through the setter, so
		// the getter never returns null. For example, after reset the first call returns "0", and
		// later calls see the stored "0" until a new value is set.
		if (fdTaskProgress == null) {
			setFdTaskProgress("0");
		}
		return fdTaskProgress;
	}

	public void setFdTaskProgress(String fdTaskProgress) {
		this.fdTaskProgress = fdTaskProgress;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only the fields set to null here are cleared by this method. Because fdTaskProgress
		// returns to null, the next getFdTaskProgress call yields "0" again.
		docSubject = null;
		fdOrganizerId = null;
		fdOrganizerName = null;
		fdOrganizerDutyId = null;
		fdOrganizerDutyName = null;
		fdPeriod = null;
		fdPlanStartTime = null;
		fdPlanEndTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docContent = null;
		fdOrder = null;
		fdStatus = null;
		fdTaskProgress = null;
		fdSuperviseId = null;
		fdSuperviseName = null;
        super.reset(mapping, request);
	}

	@Override
	public Class<KmSuperviseTask> getModelClass() {
		return KmSuperviseTask.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once on the first call: the parent's entries are copied in, then four converters
		// and one no-convert entry are added.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The organizer and duty post IDs both convert to SysOrgElement references, on the
			// model properties fdOrganizer and fdOrganizerDuty.
			toModelPropertyMap.put("fdOrganizerId",
					new FormConvertor_IDToModel("fdOrganizer",
							SysOrgElement.class));
			toModelPropertyMap
					.put("fdOrganizerDutyId",
							new FormConvertor_IDToModel("fdOrganizerDuty",
									SysOrgElement.class));
			// Both planned times use the datetime type, so their strings must be in a form that
			// converter accepts.
			toModelPropertyMap
					.put("fdPlanStartTime",
							new FormConvertor_Common("fdPlanStartTime")
									.setDateTimeType("datetime"));
			toModelPropertyMap
					.put("fdPlanEndTime",
							new FormConvertor_Common("fdPlanEndTime")
									.setDateTimeType("datetime"));
			// Registers docCreateTime under the map's no-convert list. The two planned times, by
			// contrast, get datetime converters.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return toModelPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdOrganizerId() {
		return fdOrganizerId;
	}

	public void setFdOrganizerId(String fdOrganizerId) {
		this.fdOrganizerId = fdOrganizerId;
	}

	public String getFdOrganizerName() {
		return fdOrganizerName;
	}

	public void setFdOrganizerName(String fdOrganizerName) {
		this.fdOrganizerName = fdOrganizerName;
	}

	public String getFdOrganizerDutyId() {
		return fdOrganizerDutyId;
	}

	public void setFdOrganizerDutyId(String fdOrganizerDutyId) {
		this.fdOrganizerDutyId = fdOrganizerDutyId;
	}

	public String getFdOrganizerDutyName() {
		return fdOrganizerDutyName;
	}

	public void setFdOrganizerDutyName(String fdOrganizerDutyName) {
		this.fdOrganizerDutyName = fdOrganizerDutyName;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public String getFdPlanStartTime() {
		return fdPlanStartTime;
	}

	public void setFdPlanStartTime(String fdPlanStartTime) {
		this.fdPlanStartTime = fdPlanStartTime;
	}

	public String getFdPlanEndTime() {
		return fdPlanEndTime;
	}

	public void setFdPlanEndTime(String fdPlanEndTime) {
		this.fdPlanEndTime = fdPlanEndTime;
	}

	public String getFdNewOrganizerDutyId() {
		return fdNewOrganizerDutyId;
	}

	public void setFdNewOrganizerDutyId(String fdNewOrganizerDutyId) {
		this.fdNewOrganizerDutyId = fdNewOrganizerDutyId;
	}

	public String getFdNewOrganizerDutyName() {
		return fdNewOrganizerDutyName;
	}

	public void setFdNewOrganizerDutyName(String fdNewOrganizerDutyName) {
		this.fdNewOrganizerDutyName = fdNewOrganizerDutyName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	 /**
	  * An upload slot typed as FormFile, which starts as null until a file is bound or set.
	  */
	 protected FormFile file = null;

	  public FormFile getFile() {
	    return file;
	  }

	  public void setFile(FormFile file) {
	    this.file = file;
	  }

}
