/*
 * Holds the stored settings of a modeling form design: name, subject rule, icon, owning
 * application, flow switch, table name, mechanism config, last-change audit data, form templates,
 * attachment forms and a print template. Through the three interfaces it implements, it exposes
 * the form templates, the attachment forms and the print template. getFdMainModelName picks the
 * runtime document model class from the flow switch. getToFormPropertyMap builds the mapping used
 * to copy this model into ModelingAppModelBaseForm once and shares it through a static field.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelBaseForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * ModelingAppModel(表单设计)
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ModelingAppModelBase extends ExtendAuthTmpModel
		implements IAttachment, ISysFormTemplateModel,ISysPrintTemplateModel {

	private static final long serialVersionUID = 1L;

	protected String fdName; //主题名称

	protected String fdSubjectRegulationValue;// 主题规则

	protected String fdSubjectRegulationText;// 主题规则

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdIcon; // 文档图标

	public String getFdSubjectRegulationValue() {
		return this.fdSubjectRegulationValue;
	}

	public void setFdSubjectRegulationValue(String fdSubjectRegulationValue) {
		this.fdSubjectRegulationValue = fdSubjectRegulationValue;
	}

	public String getFdSubjectRegulationText() {
		return this.fdSubjectRegulationText;
	}

	public void setFdSubjectRegulationText(String fdSubjectRegulationText) {
		this.fdSubjectRegulationText = fdSubjectRegulationText;
	}

	protected ModelingApplication fdApplication;

	// New instances start with flow disabled, and the getter below also turns a stored null into
	// false.
	protected Boolean fdEnableFlow = Boolean.FALSE;// 启用PC流程

	@Deprecated
	protected Boolean fdValid = Boolean.TRUE;// 是否启用

	protected Date docAlterTime;// 最后修改时间

	public Boolean getFdValid() {
		return this.fdValid;
	}

	public void setFdValid(Boolean fdValid) {
		this.fdValid = fdValid;
	}

	// Returns false for a stored null, so callers such as getFdMainModelName can unbox the result
	// without a null check.
	public Boolean getFdEnableFlow() {
		if (this.fdEnableFlow == null) {
			return false;
		} else {
			return this.fdEnableFlow;
		}

	}

	public void setFdEnableFlow(Boolean fdEnableFlow) {
		this.fdEnableFlow = fdEnableFlow;
	}
	
	
    // With flow enabled the result is ModelingAppModelMain's class name. Otherwise the result is
    // ModelingAppSimpleMain's name, and this includes a null flag because getFdEnableFlow reports
    // null as false.
    public String getFdMainModelName() {
        if (this.getFdEnableFlow() != null && this.getFdEnableFlow()) {
            return ModelingAppModelMain.class.getName();
        }
		return ModelingAppSimpleMain.class.getName();
	}

	public ModelingApplication getFdApplication() {
		return fdApplication;
	}

	public void setFdApplication(ModelingApplication fdApplication) {
		this.fdApplication = fdApplication;
	}

	public String getFdIcon() {
		return fdIcon;
	}

	public void setFdIcon(String fdIcon) {
		this.fdIcon = fdIcon;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 最后修改人
	 */
	protected SysOrgPerson docAlteror = null;

	/**
	 * 源模型ID
	 */
	protected String fdBaseModelId;

	/**
	 * 扩展机制设置
	 */
	private String fdMechanismConfig;

	private String fdTableName;

	public SysOrgPerson getDocAlteror() {
		return this.docAlteror;
	}

	public void setDocAlteror(SysOrgPerson alteror) {
		this.docAlteror = alteror;
	}

	public String getFdBaseModelId() {
		return fdBaseModelId;
	}

	public void setFdBaseModelId(String fdBaseModelId) {
		this.fdBaseModelId = fdBaseModelId;
	}

	// Resolves the base model ID: fdBaseModelId when StringUtil.isNotNull accepts it, else this
	// record's own fdId from the parent class. For example, with fdBaseModelId null and fdId "m1"
	// the result is "m1".
	public String optBaseId() {
		return StringUtil.isNotNull(fdBaseModelId) ? fdBaseModelId : fdId;
	}

	public String getFdMechanismConfig() {
		return fdMechanismConfig;
	}

	public void setFdMechanismConfig(String fdMechanismConfig) {
		this.fdMechanismConfig = fdMechanismConfig;
	}

	// Parses fdMechanismConfig again on every call. An empty config or a missing key gives false.
	// An object value counts only when its enable property reads exactly "true", so
	// {"k":{"enable":"true"}} gives true for "k". Any other value counts when getString returns
	// exactly "true", as in {"k":"true"}. The comparison is case-sensitive, so "TRUE" gives false.
	public boolean hasDeployMechanism(String key) {
		if (StringUtil.isNull(getFdMechanismConfig())) {
			return false;
		}
		JSONObject json = JSONObject.fromObject(getFdMechanismConfig());
		if (!json.containsKey(key)) {
			return false;
		}
		Object mechanismConfig = json.get(key);
		if (mechanismConfig instanceof JSONObject) {
			JSONObject config = (JSONObject) mechanismConfig;
			String enable = config.optString("enable", "");
			return "true".equals(enable);
		}
		return "true".equals(json.getString(key));
	}

	public String getFdTableName() {
		return fdTableName;
	}

	public void setFdTableName(String fdTableName) {
		this.fdTableName = fdTableName;
	}

	// Per-instance map that getAttachmentForms returns as is; it is created with
	// AttachmentDetailsForm.class.
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public List getSysFormTemplateModels() {
		return sysFormTemplateModels;
	}

	public void setSysFormTemplateModels(List sysFormTemplateModels) {

		this.sysFormTemplateModels = sysFormTemplateModels;
	}

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	// Form templates exposed through ISysFormTemplateModel. The field stays null until
	// setSysFormTemplateModels stores a list, and the getter returns that same list.
	protected List sysFormTemplateModels;

	//打印模板
	private SysPrintTemplate sysPrintTemplate=new SysPrintTemplate();

	// The field starts as a new SysPrintTemplate, so this returns an object unless a setter
	// replaced it.
	public SysPrintTemplate getSysPrintTemplate() {
		return sysPrintTemplate;
	}


	public void setSysPrintTemplate(SysPrintTemplate sysPrintTemplate) {
		this.sysPrintTemplate = sysPrintTemplate;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		// Names the form class that the property map below fills from this model.
		return ModelingAppModelBaseForm.class;
	}

	// Static, so one map serves every instance; it is created on the first getToFormPropertyMap
	// call and reused by later calls.
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
			if (toFormPropertyMap==null) {
				toFormPropertyMap = new ModelToFormPropertyMap();
				// Takes the inherited mappings first, so the entries below are added on top of
				// them.
				toFormPropertyMap.putAll(super.getToFormPropertyMap());
				// Flattens the application relation into the form's fdApplicationId and
				// fdApplicationName properties.
				toFormPropertyMap.put("fdApplication.fdId",
						"fdApplicationId");
				toFormPropertyMap.put("fdApplication.fdAppName",
						"fdApplicationName");
				
				toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
				// The two date fields go through ModelConvertor_Common with the datetime type
				// instead of a plain name-to-name mapping.
				toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime")
						.setDateTimeType("datetime"));
				
				toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
				toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime")
						.setDateTimeType("datetime"));
				
			}
			return toFormPropertyMap;
	}


}
