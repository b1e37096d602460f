/*
 * Carries one portal component definition between a request and a ModelingPortletCfg model. It
 * holds name, availability, creator and time, the owning app model, sort, key, module,
 * description, format, device and several mapping texts. fdFormat_text is the only derived value:
 * it is looked up from fdFormat on first read and kept in the form. reset clears only part of the
 * fields before the parent reset. getToModelPropertyMap builds, once per class, the rules used
 * when copying to the model, where the app model id becomes a ModelingAppModel reference.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortletUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * modeler定义的门户组件
 *
 */
public class ModelingPortletCfgForm extends ExtendForm {

	/**
	 * Static, so it is built on the first getToModelPropertyMap call and shared by all instances
	 * afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 组件名称 fdName
	 */
	private String fdName;
	/**
	 * 是否可用 fdIsAvailable
	 */
	private Boolean fdIsAvailable;
	/**
	 * 创建时间 docCreateTime
	 */
	private String docCreateTime;
	/**
	 * 创建人 docCreator
	 */
	private String docCreatorId;
	/**
	 * Display name paired with docCreatorId; no converter is registered for it in
	 * getToModelPropertyMap.
	 */
	private String docCreatorName;
	/**
	 * 模块表 modelMain
	 */
	private String modelMainId;
	/**
	 * Display name paired with modelMainId; only the id has a converter entry.
	 */
	private String modelMainName;

	/**
	 * Of the fields from here down, only fdOutSort is cleared by reset.
	 */
	private String fdOutSort;
	private String fdKey;
	private String fdModuleName;
	private String fdDescription;
	private String fdFormat;
	private String fdDevice;//端平台
	private String fdFormatMapping;
	private String fdVarMapping;
	private String fdOperationMapping;
	/**
	 * Display text derived from fdFormat; it has no setter and is filled only by its getter.
	 */
	private String fdFormat_text;
	private String fdForSystem;

	public String getFdOutSort() {
		return fdOutSort;
	}

	public void setFdOutSort(String fdOutSort) {
		this.fdOutSort = fdOutSort;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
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

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdFormat() {
		return fdFormat;
	}

	public void setFdFormat(String fdFormat) {
		this.fdFormat = fdFormat;
	}

	public String getFdDevice() {
		return fdDevice;
	}

	public void setFdDevice(String fdDevice) {
		this.fdDevice = fdDevice;
	}

	public String getFdFormatMapping() {
		return fdFormatMapping;
	}

	public void setFdFormatMapping(String fdFormatMapping) {
		this.fdFormatMapping = fdFormatMapping;
	}

	public String getFdVarMapping() {
		return fdVarMapping;
	}

	public void setFdVarMapping(String fdVarMapping) {
		this.fdVarMapping = fdVarMapping;
	}

	public String getFdOperationMapping() {
		return fdOperationMapping;
	}

	public void setFdOperationMapping(String fdOperationMapping) {
		this.fdOperationMapping = fdOperationMapping;
	}

	/**
	 * When StringUtil.isNull reports the field empty, the text for the current fdFormat is looked
	 * up through ModelingPortletUtil and stored. Later calls therefore return the stored value,
	 * even if fdFormat has changed since the first read.
	 */
	public String getFdFormat_text() {
		if (StringUtil.isNull(fdFormat_text)) {
			fdFormat_text = ModelingPortletUtil.getFormatText(fdFormat);
		}
		return fdFormat_text;
	}

	public String getFdForSystem() {
		return fdForSystem;
	}

	public void setFdForSystem(String fdForSystem) {
		this.fdForSystem = fdForSystem;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only eight fields are cleared here. fdKey, fdModuleName, fdDescription, fdFormat,
		// fdDevice, the three mapping fields, fdFormat_text and fdForSystem keep their previous
		// values across reset.
		this.fdName = null;
		this.fdIsAvailable = null;
		this.docCreateTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.modelMainId = null;
		this.modelMainName = null;
		this.fdOutSort = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<ModelingPortletCfg> getModelClass() {
		return ModelingPortletCfg.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Null only until the first call; the same map is returned from then on.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is registered as a no-convert property, unlike modelMainId below,
			// which gets a converter.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The id string is resolved to a ModelingAppModel and set on the model's modelMain
			// property; modelMainName gets no entry.
			toModelPropertyMap.put("modelMainId", new FormConvertor_IDToModel(
					"modelMain", ModelingAppModel.class));
		}
		return toModelPropertyMap;
	}
}
