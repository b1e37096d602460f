/*
 * Web form for a filter setting, carrying the fields below as strings. It names a filter bean and
 * its parameter string, the property definition, field, model and data type it filters, and its
 * authorization area and creator. reset restores defaults before binding: enabled is "true" and
 * the parameter string is empty. getToModelPropertyMap adds converters for the definition, area
 * and creator ids. getPluginFilterSettings turns the filters reported by PluginUtil into one
 * delimited string.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.util.PluginUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyFilterSettingForm extends ExtendForm implements ISysAuthAreaForm {
	
	private static final long serialVersionUID = 7528541669119599285L;

	/**
	 * 名称
	 */
	protected String fdName = null;
	public String getFdName() {
		return this.fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 过滤器
	 */
	protected String fdFilterBean = null;
	
	
	/**
	 * 过滤器参数
	 */
	protected String fdParams = null;
	

	public String getFdFilterBean() {
		return this.fdFilterBean;
	}
	public void setFdFilterBean(String fdFilterBean) {
		this.fdFilterBean = fdFilterBean;
	}
	/**
	 * @return the fdParams
	 */
	public String getFdParams() {
		return fdParams;
	}
	/**
	 * @param fdParams the fdParams to set
	 */
	public void setFdParams(String fdParams) {
		this.fdParams = fdParams;
	}

	/**
	 * 属性ID
	 */
	protected String fdDefineId = null;

	public String getFdDefineId() {
		return fdDefineId;
	}

	public void setFdDefineId(String fdDefineId) {
		this.fdDefineId = fdDefineId;
	}

	/**
	 * 保存属性名称
	 */
	protected String fdDefineName = null;

	public String getFdDefineName() {
		return fdDefineName;
	}

	public void setFdDefineName(String fdDefineName) {
		this.fdDefineName = fdDefineName;
	}

	/**
	 * 字段名称
	 */
	protected String fdPropertyName;

	public String getFdPropertyName() {
		return fdPropertyName;
	}

	public void setFdPropertyName(String fdPropertyName) {
		this.fdPropertyName = fdPropertyName;
	}
	
	/**
	 * 模型名称
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	/**
	 * 是否启用
	 */
	protected String fdIsEnabled;
	public String getFdIsEnabled() {
		return this.fdIsEnabled;
	}
	public void setFdIsEnabled(String fdIsEnabled) {
		this.fdIsEnabled = fdIsEnabled;
	}
	
	/**
	 * 数据类型
	 */
	private String fdDataType;
	public String getFdDataType() {
		return fdDataType;
	}
	public void setFdDataType(String fdDataType) {
		this.fdDataType = fdDataType;
	}
	
	
	/**
	 * 权限区域分类
	 */
	protected String authAreaId = null;
	public String getAuthAreaId() {
		return this.authAreaId;
	}
	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}
	
	protected String authAreaName = null;
	public String getAuthAreaName() {
		return this.authAreaName;
	}
	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	protected String docCreatorId = null;
	public String getDocCreatorId() {
		return this.docCreatorId;
	}
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	
	@Override
	public Class<?> getModelClass() {
		return SysPropertyFilterSetting.class;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdFilterBean = null;
		// Unlike the other text fields, the parameter string resets to "" rather than null.
		this.fdParams = "";
		this.fdDefineId = null;
		this.fdDefineName = null;
		this.fdPropertyName = null;
		this.fdModelName = null;
		// A fresh setting starts enabled unless the request says otherwise.
		this.fdIsEnabled = String.valueOf(true);
		this.fdDataType = null;
		this.authAreaId = null;
		this.authAreaName = null;
		this.docCreatorId = null;
		super.reset(mapping, request);
	}
	
	private static FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built on the first call and kept in a static field for all instances.
		if (SysPropertyFilterSettingForm.toModelPropertyMap == null) {
			SysPropertyFilterSettingForm.toModelPropertyMap = new FormToModelPropertyMap();
			SysPropertyFilterSettingForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdDefineId feeds model property fdDefine, of type SysPropertyDefine.
			SysPropertyFilterSettingForm.toModelPropertyMap.put("fdDefineId", new FormConvertor_IDToModel("fdDefine", SysPropertyDefine.class));
			SysPropertyFilterSettingForm.toModelPropertyMap.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
			// docCreatorId feeds model property docCreator, of type SysOrgElement.
			SysPropertyFilterSettingForm.toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
		}
		return SysPropertyFilterSettingForm.toModelPropertyMap;
	}
	/**
	 * reset does not assign this field.
	 */
	private String fdTemplateNames;
	public String getFdTemplateNames() {
		return fdTemplateNames;
	}
	public void setFdTemplateNames(String fdTemplateNames) {
		this.fdTemplateNames = fdTemplateNames;
	}
	 /**
     * 获取插件筛选器
     */
    public String getPluginFilterSettings() {
    	// Builds one record per plugin filter, in the form filterBean,text,modelName,dataType,
    	// with records separated by ";". An empty filter list gives "". A missing key is written
    	// as "null", because StringBuffer.append(Object) prints null that way.
    	StringBuffer strBuffer = new StringBuffer();
    	List<Map<String, Object>> options = PluginUtil.getFilters();
    	boolean isfirst = true;
    	for (Map<String, Object> option : options) {
    		// isfirst puts ";" between records but never before the first one. Example: two
    		// filters give "beanA,Name A,modelA,typeA;beanB,Name B,modelB,typeB".
    		if(!isfirst){
    			strBuffer.append(";");
    		}
    		isfirst = false;
    		// 筛选器bean转化
    		strBuffer.append(option.get("filterBean"));
    		strBuffer.append(",");
    		// 筛选器名称转化
    		strBuffer.append(option.get("text"));
    		strBuffer.append(",");
    		// 模型名称
    		strBuffer.append(option.get("modelName"));
    		strBuffer.append(",");
    		strBuffer.append(option.get("dataType"));
    	}
    	return strBuffer.toString();
	}
}
