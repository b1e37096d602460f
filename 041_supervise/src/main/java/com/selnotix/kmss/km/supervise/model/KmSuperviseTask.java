/*
 * Models a supervision task that can sit in a parent/child tree, belong to a supervision and to a
 * plan, and carry an organizer, a duty organization, a planned period, a status, progress and
 * content. Tree links go through fdParent. setFdParent runs a cycle check before it calls
 * setHbmParent, while getFdParent and getHbmParent read the same field. fdHierarchyId holds the
 * path string. The creator and the creation time fill themselves in on first read, and content
 * passes through the lazy-field helpers. A static property map, built on first use, shapes
 * conversion into KmSuperviseTaskForm.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 任务模块表单对象
 * 
 */
@SuppressWarnings("serial")
public class KmSuperviseTask extends BaseKmSuperviseModel implements
		ISysQuartzModel, ISysNotifyModel,IBaseTreeModel {

	/**
	 * Shared by every task instance and filled only once, on the first call to
	 * getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private Integer fdOrder;

	private String docSubject;

	/**
	 * The organizer and the duty organization are org elements; the form receives only each one's
	 * name and id.
	 */
	private SysOrgElement fdOrganizer;

	private SysOrgElement fdOrganizerDuty;

	private String fdPeriod;

	private Date fdPlanStartTime;

	private Date fdPlanEndTime;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	/**
	 * Protected, and read and written through getDocContent and setDocContent, which route the
	 * value through the lazy-field helpers.
	 */
	protected String docContent;
	private String fdStatus;

	private String fdTaskProgress;

	/**
	 * 责任部门批复时间
	 */
	private Date fdBackTime;

	/**
	 * Plain accessor; the value is never derived here and only holds what setFdOriginId stored.
	 */
	public String getFdOriginId() {
		return fdOriginId;
	}
	/**
	 * 原始任务id
	 */
	public void setFdOriginId(String fdOriginId) {
		this.fdOriginId = fdOriginId;
	}
	/**
	 * 督办
	 */
	private KmSuperviseMain fdSupervise;

	/**
	 * 督办计划
	 */
	private KmSuperviseMainPlan fdPlan;

	/**
	 * 原始任务id
	 */
	private String fdOriginId;

	@Override
	public Class<KmSuperviseTaskForm> getFormClass() {
		return KmSuperviseTaskForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base mappings are copied before the task-specific entries are added.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdOrganizer.fdName", "fdOrganizerName");
			toFormPropertyMap.put("fdOrganizer.fdId", "fdOrganizerId");

			toFormPropertyMap.put("fdOrganizerDuty.fdName",
					"fdOrganizerDutyName");
			toFormPropertyMap.put("fdOrganizerDuty.fdId", "fdOrganizerDutyId");

			// The plan start, plan end and creation times are each converted with the datetime
			// type rather than copied as Date objects.
			toFormPropertyMap.put("fdPlanStartTime",
					new ModelConvertor_Common("fdPlanStartTime")
							.setDateTimeType("datetime"));

			toFormPropertyMap.put("fdPlanEndTime",
					new ModelConvertor_Common("fdPlanEndTime")
							.setDateTimeType("datetime"));

			// Reading docCreator.fdName through the getter can fill the creator, because
			// getDocCreator sets the current user when the field is null.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");

			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));

			// The supervision is flattened to its id and its subject, and the subject lands in
			// fdSuperviseName.
			toFormPropertyMap.put("fdSupervise.fdId", "fdSuperviseId");
			toFormPropertyMap.put("fdSupervise.docSubject",
					"fdSuperviseName");

		}

		return toFormPropertyMap;
	}

	public Date getFdBackTime() {
		return fdBackTime;
	}

	public void setFdBackTime(Date fdBackTime) {
		this.fdBackTime = fdBackTime;
	}

	public KmSuperviseMainPlan getFdPlan() {
		return fdPlan;
	}

	public void setFdPlan(KmSuperviseMainPlan fdPlan) {
		this.fdPlan = fdPlan;
	}

	public KmSuperviseMain getFdSupervise() {
		return fdSupervise;
	}

	public void setFdSupervise(
			KmSuperviseMain fdSupervise) {
		this.fdSupervise = fdSupervise;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdTaskProgress() {
		return fdTaskProgress;
	}

	public void setFdTaskProgress(String fdTaskProgress) {
		this.fdTaskProgress = fdTaskProgress;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public SysOrgElement getFdOrganizer() {
		return fdOrganizer;
	}

	public void setFdOrganizer(SysOrgElement fdOrganizer) {
		this.fdOrganizer = fdOrganizer;
	}

	public SysOrgElement getFdOrganizerDuty() {
		return fdOrganizerDuty;
	}

	public void setFdOrganizerDuty(SysOrgElement fdOrganizerDuty) {
		this.fdOrganizerDuty = fdOrganizerDuty;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Date getFdPlanStartTime() {
		return fdPlanStartTime;
	}

	public void setFdPlanStartTime(Date fdPlanStartTime) {
		this.fdPlanStartTime = fdPlanStartTime;
	}

	public Date getFdPlanEndTime() {
		return fdPlanEndTime;
	}

	public void setFdPlanEndTime(Date fdPlanEndTime) {
		this.fdPlanEndTime = fdPlanEndTime;
	}

	/**
	 * Reading an unset creator stores the current user from UserUtil, so the first read decides
	 * the creator; a later setDocCreator still replaces it.
	 */
	@Override
	public SysOrgPerson getDocCreator() {
		if (this.docCreator == null) {
			this.docCreator = UserUtil.getUser();
		}
		return this.docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * The first read of an unset time stores the current moment, so repeated reads return that
	 * same instant, not a fresh time.
	 */
	@Override
	public Date getDocCreateTime() {
		if (this.docCreateTime == null) {
			this.docCreateTime = new Date();
		}
		return this.docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocContent() {
		// readLazyField receives the field name and the loaded value, and its result is what
		// callers get.
		return (String) readLazyField("docContent", this.docContent);
	}

	public void setDocContent(String docContent) {
		// writeLazyField receives the old and the new content, and its result becomes the stored
		// value.
		this.docContent = (String) writeLazyField("docContent",
				this.docContent, docContent);
	}

	@Override
	public IBaseTreeModel getFdParent() {
		// Returns the same object as getHbmParent, typed as the tree interface.
		return getHbmParent();
	}

	// 更新树结构信息
	public void setFdParent(KmSuperviseTask parent) {
		// When ObjectUtil.equals finds the new parent equal to the current one, both the cycle
		// check and the assignment are skipped.
		if (!ObjectUtil.equals(getHbmParent(), parent)) {
			// Called before setHbmParent, so the new parent is stored only after this check
			// returns.
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			setHbmParent(parent);
		}
	}

	// 父任务
	private KmSuperviseTask fdParent;

	public KmSuperviseTask getHbmParent() {
		return this.fdParent;
	}

	/**
	 * Assigns directly with no cycle check; setFdParent is the checked path.
	 */
	public void setHbmParent(KmSuperviseTask parent) {
		fdParent = parent;
	}

	// 层级路径
	protected String fdHierarchyId;

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}
}
