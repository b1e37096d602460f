/*
 * Describes a scheduled scene: a cron expression with its type, an enabled flag, a run mode, a
 * target model, extension text and a list of behaviors. It implements `ISysQuartzModel`, so it can
 * be handed to the scheduling module as a job model, and `InterceptFieldEnabled` for its one
 * lazily handled text field. `getToFormPropertyMap` builds a static map once, starting from the
 * parent's entries. That map flattens the creator, the target model and the behavior list into
 * form properties for `SysModelingScenesForm`.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingScenesForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 定时场景实体
 */
public class SysModelingScenes extends BaseModel
		implements ISysQuartzModel, InterceptFieldEnabled {
	private String fdName; // 名称
	private String fdType; // 类型
	private String fdCronType; // 定时类型
	private String fdCron; // cron表达式
	private Boolean fdIsAvailable; // 是否启用
	private String fdDesc; // 描述
	private Date docCreateTime; // 创建时间
	private SysOrgPerson docCreator; // 创建人
	private ModelingAppModel modelMain; // 目标模型
	private String fdExtension;// 扩展信息
	/**
	 * Starts as an empty list, so the getter returns non-null until a setter call replaces it,
	 * possibly with null.
	 */
	private List<SysModelingBehavior> fdBehaviors = new ArrayList<>(); // 行为
	private String fdRunType; //运行方式

	@Override
	public Class<SysModelingScenesForm> getFormClass() {
		return SysModelingScenesForm.class;
	}

	/**
	 * Static and built on the first call, so every instance shares the same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreator.fdName",
					"docCreatorName");
			toFormPropertyMap.put("docCreator.fdId",
					"docCreatorId");
			// The behavior list is turned into two string properties: each behavior's `fdId` feeds
			// `fdBehaviorIds` and its `fdName` feeds `fdBehaviorNames`, matching the
			// colon-separated pairs of target and source names.
			toFormPropertyMap.put("fdBehaviors",
					new ModelConvertor_ModelListToString("fdBehaviorIds:" + "fdBehaviorNames",
							"fdId:" + "fdName"));
			toFormPropertyMap.put("modelMain.fdName",
					"modelMainName");
			toFormPropertyMap.put("modelMain.fdId",
					"modelMainId");

		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Only delegates; no scene-specific fields are recomputed here.
		super.recalculateFields();
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdCronType() {
		return fdCronType;
	}

	public void setFdCronType(String fdCronType) {
		this.fdCronType = fdCronType;
	}

	public String getFdCron() {
		return fdCron;
	}

	public void setFdCron(String fdCron) {
		this.fdCron = fdCron;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public List<SysModelingBehavior> getFdBehaviors() {
		return fdBehaviors;
	}

	public void setFdBehaviors(List<SysModelingBehavior> fdBehaviors) {
		// Replaces the list reference itself, so later changes made through the caller's list are
		// seen by this entity.
		this.fdBehaviors = fdBehaviors;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public String getFdExtension() {
		// The extension text passes its field name and current value to the inherited lazy-field
		// helper, as the setter below does on write.
		return (String) readLazyField("fdExtension", fdExtension);
	}

	public void setFdExtension(String fdExtension) {
		this.fdExtension = (String)writeLazyField("fdExtension", this.fdExtension, fdExtension);
	}

	public String getFdRunType() {
		return fdRunType;
	}

	public void setFdRunType(String fdRunType) {
		this.fdRunType = fdRunType;
	}

}
