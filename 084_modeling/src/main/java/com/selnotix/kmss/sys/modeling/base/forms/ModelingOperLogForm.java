/*
 * Carries one operation-log record between a web request and a ModelingOperLog model, using nine
 * string fields for app, item, action, module, data name, IP, time and operator. reset clears
 * every field and then the parent's state. getToModelPropertyMap builds, once per class, the rules
 * used when copying the form into the model. Under those rules the time string is read as a
 * datetime, and the operator id becomes a SysOrgPerson stored on fdCreator.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 操作日志
 */
public class ModelingOperLogForm extends ExtendForm {

	/**
	 * Built on the first getToModelPropertyMap call and then shared by every instance of this
	 * form, since it is static.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	/*
	 * 所属应用名称 非必填
	 */
	private String fdAppName;
	/*
	 * 操作记录名称 非必填
	 */
	private String fdOperItemName;
	/*
	 * 操作行为 非必填
	 */
	private String fdMethod;
	/*
	 * 所属模块 非必填
	 */
	private String fdModule;
	/*
	 * 操作日志所对应的资源名称 (文档为文档主题，流程为流程主题) 非必填
	 */
	private String fdDataName;
	/*
	 * 访问IP 非必填
	 */
	private String fdIp;
	/*
	 * 操作时间 非必填
	 */
	private String fdCreateTime;
	/*
	 * 操作人ID
	 */
	private String fdCreatorId;
	/*
	 * 操作人名称
	 */
	private String fdCreatorName;
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// All nine fields are cleared before the parent reset, so a reused form carries no value
		// from an earlier request.
		fdAppName = null;
		fdOperItemName = null;
		fdMethod = null;
		fdModule = null;
		fdDataName = null;
		fdIp = null;
		fdCreateTime = null;
		fdCreatorId = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}
	
    @Override
    public Class<ModelingOperLog> getModelClass() {
        return ModelingOperLog.class;
    }
    
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Null only until the first call; later calls return the same map without rebuilding it.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll( super.getToModelPropertyMap() );
            // Inherited entries are copied in first, and the two entries here are added on top of
            // them. The time text is converted with the datetime type rather than passed through
            // as a plain string.
            toModelPropertyMap.put( "fdCreateTime",
                    new FormConvertor_Common( "fdCreateTime" ).setDateTimeType( "datetime" ) );
            // The id string is resolved to a SysOrgPerson and set on the model's fdCreator
            // property; fdCreatorName has no entry of its own in this map.
            toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel("fdCreator", SysOrgPerson.class));      
           
        }
        return toModelPropertyMap;
    }

	public String getFdAppName() {
		return this.fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdOperItemName() {
		return this.fdOperItemName;
	}

	public void setFdOperItemName(String fdOperItemName) {
		this.fdOperItemName = fdOperItemName;
	}

	public String getFdMethod() {
		return this.fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdModule() {
		return this.fdModule;
	}

	public void setFdModule(String fdModule) {
		this.fdModule = fdModule;
	}

	public String getFdDataName() {
		return this.fdDataName;
	}

	public void setFdDataName(String fdDataName) {
		this.fdDataName = fdDataName;
	}

	public String getFdIp() {
		return this.fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * Held as text on the form; turning it into a datetime happens only through the converter
	 * registered in getToModelPropertyMap.
	 */
	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}
	
	
}
