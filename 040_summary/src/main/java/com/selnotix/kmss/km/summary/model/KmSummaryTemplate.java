/*
 * Persistent summary template: its name, period, order, edit and notification settings, the people
 * to notify, and the summary and plan template texts with their descriptions. It pairs with
 * KmSummaryTemplateForm through getFormClass and getToFormPropertyMap, and the form converts back
 * through its own map. The two template texts go through the lazy-field helpers tied to the cglib
 * InterceptFieldEnabled interface, while every other property is a plain field.
 * KmSummaryTemplateDaoImp stamps the creator, the alteror and their times.
 */
package com.selnotix.kmss.km.summary.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.summary.forms.KmSummaryTemplateForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 总结模板
 * 
 */
public class KmSummaryTemplate extends ExtendAuthTmpModel implements
		InterceptFieldEnabled, ISysWfTemplateModel, ISysNotifyModel, ISysRelationMainModel {
	private static final long serialVersionUID = 7301650218501557703L;

	protected String fdName;

	protected Integer fdPeriod;

	protected Integer fdOrder;

	protected Boolean fdIsEdit;

	protected Boolean fdIsNotify;

	protected Integer fdNotifyDay;

	protected String fdNotifyType;

	/**
	 * The DAO sets this on each update. The form sees only its fdName, which is copied into
	 * docAlterorName.
	 */
	protected SysOrgElement docAlteror = null;

	protected Date docAlterTime;

	/**
	 * Access this through the getter and setter, which pass the value through readLazyField and
	 * writeLazyField. Reading the field directly bypasses those helpers.
	 */
	protected String fdSummaryTemplate;

	protected String fdSummaryDescription;

	protected String fdPlanTemplate;

	protected String fdPlanDescription;

	/**
	 * Starts as an empty list, so getFdNotifiers returns a non-null list unless setFdNotifiers is
	 * given null.
	 */
	protected List<SysOrgElement> fdNotifiers = new ArrayList<SysOrgElement>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(Integer fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsEdit() {
		return fdIsEdit;
	}

	public void setFdIsEdit(Boolean fdIsEdit) {
		this.fdIsEdit = fdIsEdit;
	}

	public Boolean getFdIsNotify() {
		return fdIsNotify;
	}

	public void setFdIsNotify(Boolean fdIsNotify) {
		this.fdIsNotify = fdIsNotify;
	}

	public Integer getFdNotifyDay() {
		return fdNotifyDay;
	}

	public void setFdNotifyDay(Integer fdNotifyDay) {
		this.fdNotifyDay = fdNotifyDay;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdSummaryTemplate() {
		// readLazyField receives the property name and the current field value, and its result is
		// cast to String. Whatever it returns must therefore be a String or null.
		return (String) readLazyField("fdSummaryTemplate", this.fdSummaryTemplate);
	}

	public void setFdSummaryTemplate(String fdSummaryTemplate) {
		// writeLazyField gets the name, the old value and the new value. The field then takes
		// whatever it returns, rather than taking the argument directly.
		this.fdSummaryTemplate = (String) writeLazyField("fdSummaryTemplate",
				this.fdSummaryTemplate, fdSummaryTemplate);
	}

	public String getFdSummaryDescription() {
		return fdSummaryDescription;
	}

	public void setFdSummaryDescription(String fdSummaryDescription) {
		this.fdSummaryDescription = fdSummaryDescription;
	}

	public String getFdPlanTemplate() {
		return (String) readLazyField("fdPlanTemplate", this.fdPlanTemplate);
	}

	public void setFdPlanTemplate(String fdPlanTemplate) {
		// The same lazy-field write path is used as for fdSummaryTemplate, keyed by the name
		// fdPlanTemplate.
		this.fdPlanTemplate = (String) writeLazyField("fdPlanTemplate",
				this.fdPlanTemplate, fdPlanTemplate);
	}

	public String getFdPlanDescription() {
		return fdPlanDescription;
	}

	public void setFdPlanDescription(String fdPlanDescription) {
		this.fdPlanDescription = fdPlanDescription;
	}

	public List<SysOrgElement> getFdNotifiers() {
		return fdNotifiers;
	}

	public void setFdNotifiers(List<SysOrgElement> fdNotifiers) {
		this.fdNotifiers = fdNotifiers;
	}

	public Class<KmSummaryTemplateForm> getFormClass() {
		return KmSummaryTemplateForm.class;
	}

	/**
	 * This map is cached across all instances. It is built on the first getToFormPropertyMap call
	 * and reused afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Flattens the creator and alteror objects to their fdName values, which the form
			// holds as docCreatorName and docAlterorName.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			// Splits each notifier into two parallel form strings. The colon pairs the names in
			// order, so fdId values go to fdNotifierIds and fdName values go to fdNotifierNames.
			toFormPropertyMap.put("fdNotifiers",
					new ModelConvertor_ModelListToString(
							"fdNotifierIds:fdNotifierNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	/**
	 * A raw list of workflow template models, null until it is set. It is the counterpart of the
	 * form's sysWfTemplateForms.
	 */
	private List sysWfTemplateModels;

	public List getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	public void setSysWfTemplateModels(List sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	// 关联机制
	private SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * Starts null, and nothing in this class reads it except its getter.
	 */
	protected String relationSeparate = null;

	public String getRelationSeparate(){
		return relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate){
		this.relationSeparate = relationSeparate;
	}
}
