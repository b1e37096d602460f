/*
 * Persistent settings of a modeling rule: links to a main, target and pre-query model, several
 * string-coded options, an action text, notification settings and a list of org elements.
 * Conversion to SysModelingBehaviorForm uses one property map, built on first use and shared by
 * all instances, that flattens linked objects into id and name form fields. The action text is
 * read and written through the parent's lazy-field hooks, and field mappings are produced on
 * demand by MappingBehaviorUtil working on this instance.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataAbstract;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingBehaviorUtil;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingBehaviorForm;
import com.selnotix.kmss.sys.modeling.base.util.ModelingTriggerUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingBehavior extends ModelingFieldMappingDataAbstract
		implements InterceptFieldEnabled {
	private static final Logger logger = LoggerFactory
			.getLogger(SysModelingBehavior.class);
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<SysModelingBehaviorForm> getFormClass() {
		return SysModelingBehaviorForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is static, so the first call on any instance builds it and every later call,
		// from any SysModelingBehavior, returns that same object; the parent's entries are copied
		// in first, then this class's entries are added.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The creation time is converted as a full date-time value, not as a date alone.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			// Each dotted model path on the left is written to the form property on the right, for
			// example docCreator.fdName goes to docCreatorName.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("modelMain.fdName", "modelMainName");
			toFormPropertyMap.put("modelMain.fdId", "modelMainId");
			toFormPropertyMap.put("modelTarget.fdName", "modelTargetName");
			toFormPropertyMap.put("modelTarget.fdId", "modelTargetId");
			toFormPropertyMap.put("modelPre.fdName", "modelPreName");
			toFormPropertyMap.put("modelPre.fdId", "modelPreId");
			// The application id is taken through the target model here, not through the main
			// model.
			toFormPropertyMap.put("modelTarget.fdApplication.fdId",
					"fdApplicationId");
			// The argument pairs line up by position: for each element in targetElements, fdId
			// feeds targetElementsId and fdName feeds targetElementsName.
			toFormPropertyMap.put("targetElements",
					new ModelConvertor_ModelListToString(
							"targetElementsId:targetElementsName",
							"fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Adds no behavior beyond the parent's recalculation.
		super.recalculateFields();
	}

	/**
	 * 执行条件
	 */
	private String fdWhereType; // all，conditions

	public String getFdWhereType() {
		return fdWhereType;
	}

	public void setFdWhereType(String fdWhereType) {
		this.fdWhereType = fdWhereType;
	}

	/**
	 * 规则名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 执行标准
	 */
	private String fdType; // 0 执行一次 1 多次执行

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 工作流是否异步执行
	 */
	private String fdRunType; // 0 异步执行 1 同步执行
	
	public String getFdRunType() {
		return fdRunType;
	}

	public void setFdRunType(String fdRunType) {
		this.fdRunType = fdRunType;
	}

	// 字段的生效选择
	private String fdUpdateType; // 0 更新时有效 1 全局模式

	public String getFdUpdateType() {
		return fdUpdateType;
	}

	public void setFdUpdateType(String fdUpdateType) {
		this.fdUpdateType = fdUpdateType;
	}

	/**
	 * 执行动作
	 */
	private String fdAction;
	/**
	 * The stored text is read through readLazyField and then passed to
	 * ModelingTriggerUtil.dealOldAction, so callers get that method's result rather than the raw
	 * stored value; the setter does not call dealOldAction.
	 */
	public String getFdAction() {
		return ModelingTriggerUtil
				.dealOldAction((String) readLazyField("fdAction", fdAction));
	}

	public void setFdAction(String fdAction) {
		// The field takes writeLazyField's return value, not the argument directly.
		this.fdAction = (String) writeLazyField("fdAction", this.fdAction, fdAction);
	}

	private String fdNotifyType;// 通知类型

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	private String fdNotifyWay;// 通知方式

	public String getFdNotifyWay() {
		return fdNotifyWay;
	}

	public void setFdNotifyWay(String fdNotifyWay) {
		this.fdNotifyWay = fdNotifyWay;
	}

	/**
	 * Starts as an empty list, so a new rule returns a non-null list until the setter replaces it.
	 */
	private List<SysOrgElement> targetElements = new ArrayList<SysOrgElement>();

	public List<SysOrgElement> getTargetElements() {
		return targetElements;
	}

	/**
	 * Stores the given list reference itself, which may be null.
	 */
	public void setTargetElements(List<SysOrgElement> targetElements) {
		this.targetElements = targetElements;
	}

	/**
	 * 主模型
	 */
	private ModelingAppModel modelMain;

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	/**
	 * 目标模型
	 */
	private ModelingAppModel modelTarget;

	public ModelingAppModel getModelTarget() {
		return modelTarget;
	}

	public void setModelTarget(ModelingAppModel modelTarget) {
		this.modelTarget = modelTarget;
	}

	private Date docCreateTime;

	/**
	 * 创建时间
	 */
	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private SysOrgPerson docCreator;

	@Override
	public SysOrgPerson getDocCreator() {
		return this.docCreator;
	}
	@Override
	public void setDocCreator(SysOrgPerson creator) {
		this.docCreator = creator;
	}
	
	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		// A new MappingBehaviorUtil is built on each call, so nothing is cached between calls.
		MappingBehaviorUtil mappingBehaviorUtil = new MappingBehaviorUtil(this);
		return mappingBehaviorUtil.fieldMappings();
	}
	

	/**
	 * 前置查询模型
	 */
	private ModelingAppModel modelPre;

	public ModelingAppModel getModelPre() {
		return modelPre;
	}

	public void setModelPre(ModelingAppModel modelPre) {
		this.modelPre = modelPre;
	}
	
	/**
	 * 前置查询模型ID,前置模型如果是多选，用分号隔开
	 */
	private String fdPreQueryModelIds;
	public String getFdPreQueryModelIds() {
		return fdPreQueryModelIds;
	}
	public void setFdPreQueryModelIds(String fdPreQueryModelIds) {
		this.fdPreQueryModelIds = fdPreQueryModelIds;
	}
}
