/*
 * Carries one modeling behavior between a request and a SysModelingBehavior model. It holds name,
 * notification settings, type, run, update and where options, an action text, and references to
 * target elements and to main, target and pre models. Three getters return a default instead of
 * null, each in a different way: one stores its default, one only returns it, and one covers null
 * alone. reset clears most fields and then the parent. getToModelPropertyMap builds, once per
 * class, the rules that turn id strings into organization elements and app models when the form is
 * copied to the model.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 建模行为实例
 *
 */
public class SysModelingBehaviorForm extends ExtendForm {

	/**
	 * Static, built on the first getToModelPropertyMap call and shared by every instance
	 * afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 行为名称 fdName
	 */
	private String fdName;

	/**
	 * Plain text fields. The *Id fields registered in getToModelPropertyMap become model
	 * references, while the *Name fields have no converter.
	 */
	private String fdNotifyType;
	private String fdNotifyWay;
	private String targetElementsId;
	private String targetElementsName;
	private String modelMainId;
	private String modelMainName;
	private String modelTargetId;
	private String modelTargetName;
	private String docCreateTime;
	private String docCreatorId;
	private String docCreatorName;
	/**
	 * Neither cleared by reset nor given a converter entry.
	 */
	private String fdApplicationId;

	private String fdType;

	private String fdRunType;

	private String fdWhereType;

	private String fdUpdateType;

	private String fdAction;

	private String modelPreId;
	private String modelPreName;
	private String fdPreQueryModelIds;

	public String getFdWhereType() {
		return fdWhereType;
	}

	public void setFdWhereType(String fdWhereType) {
		this.fdWhereType = fdWhereType;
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

	/**
	 * Defaults to "0" and writes that default back into the field, so the first call on a null
	 * value changes the form's state; an empty string is returned unchanged. Example: after reset,
	 * getFdRunType() returns "0", and fdRunType now holds "0".
	 */
	public String getFdRunType() {
		if (fdRunType == null) {
			fdRunType = "0";
		}
		return fdRunType;
	}

	public void setFdRunType(String fdRunType) {
		this.fdRunType = fdRunType;
	}

	/**
	 * Unlike getFdRunType, the "0" default is only returned and never stored. It also covers
	 * whatever StringUtil.isNull treats as empty, not only null.
	 */
	public String getFdUpdateType() {
		if (StringUtil.isNull(fdUpdateType)) {
			return "0";
		}
		return fdUpdateType;
	}

	public void setFdUpdateType(String fdUpdateType) {
		this.fdUpdateType = fdUpdateType;
	}

	/**
	 * Returns the text {} when the field is null, without storing it; an empty string is passed
	 * through unchanged.
	 */
	public String getFdAction() {
		if (fdAction == null) {
			return "{}";
		}
		return fdAction;
	}

	public void setFdAction(String fdAction) {
		this.fdAction = fdAction;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdNotifyWay() {
		return fdNotifyWay;
	}

	public void setFdNotifyWay(String fdNotifyWay) {
		this.fdNotifyWay = fdNotifyWay;
	}

	public String getTargetElementsId() {
		return targetElementsId;
	}

	public void setTargetElementsId(String targetElementsId) {
		this.targetElementsId = targetElementsId;
	}

	public String getTargetElementsName() {
		return targetElementsName;
	}

	public void setTargetElementsName(String targetElementsName) {
		this.targetElementsName = targetElementsName;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getModelTargetId() {
		return modelTargetId;
	}

	public void setModelTargetId(String modelTargetId) {
		this.modelTargetId = modelTargetId;
	}

	public String getModelTargetName() {
		return modelTargetName;
	}

	public void setModelTargetName(String modelTargetName) {
		this.modelTargetName = modelTargetName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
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

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getModelPreId() {
		return modelPreId;
	}

	public void setModelPreId(String modelPreId) {
		this.modelPreId = modelPreId;
	}

	public String getModelPreName() {
		return modelPreName;
	}

	public void setModelPreName(String modelPreName) {
		this.modelPreName = modelPreName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nineteen fields are cleared here; fdApplicationId and fdPreQueryModelIds are not, so
		// they keep their previous values across reset.
		this.fdName = null;
		this.fdNotifyType = null;
		this.fdNotifyWay = null;
		this.targetElementsId = null;
		this.targetElementsName = null;
		this.modelMainId = null;
		this.modelMainName = null;
		this.modelTargetId = null;
		this.modelTargetName = null;
		this.docCreateTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdType = null;
		this.fdUpdateType = null;
		this.fdAction = null;
		this.fdWhereType = null;
		this.fdRunType = null;
		this.modelPreId = null;
		this.modelPreName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysModelingBehavior> getModelClass() {
		return SysModelingBehavior.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is registered as a no-convert property, while the ids below each get a
			// converter.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// This id string becomes a list of SysOrgElement models on targetElements, whereas
			// each id below maps to a single model.
			toModelPropertyMap.put("targetElementsId",
					new FormConvertor_IDsToModelList("targetElements",
							SysOrgElement.class));
			// The main, target and pre model ids all resolve to ModelingAppModel, each onto its
			// own property.
			toModelPropertyMap.put("modelMainId", new FormConvertor_IDToModel(
					"modelMain", ModelingAppModel.class));
			toModelPropertyMap.put("modelTargetId", new FormConvertor_IDToModel(
					"modelTarget", ModelingAppModel.class));
			toModelPropertyMap.put("modelPreId", new FormConvertor_IDToModel(
					"modelPre", ModelingAppModel.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * This field has no converter entry in getToModelPropertyMap, and reset leaves it unchanged.
	 */
	public String getFdPreQueryModelIds() {
		return fdPreQueryModelIds;
	}

	public void setFdPreQueryModelIds(String fdPreQueryModelIds) {
		this.fdPreQueryModelIds = fdPreQueryModelIds;
	}
}
