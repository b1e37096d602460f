/*
 * Web form for a property definition, carrying its fields as strings between the request and the
 * SysPropertyDefine model. It also holds a map of component parameters. reset restores defaults
 * before binding: status is "true", the hbm-change flag is "false", and the parameter map is
 * emptied in place. getToModelPropertyMap builds one shared map, once. The map adds converters
 * that take the creator, parent, authorization area and category ids and fill model properties
 * typed as the matching model classes.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class SysPropertyDefineForm extends ExtendForm implements ISysAuthAreaForm{
	
	private static final long serialVersionUID = -4019506009202176971L;

	/**
	 * 属性名称
	 */
	protected String fdName = null;
	public String getFdName() {
		return this.fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	/**
	 * 是否启用
	 */
	protected String fdStatus = null;
	public String getFdStatus() {
		return this.fdStatus;
	}
	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
	/**
	 * 属性初始化类型
	 */
	protected String fdType = null;
	public String getFdType() {
		return this.fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	/**
	 * 显示类型
	 */
	protected String fdDisplayType = null;
	public String getFdDisplayType() {
		return this.fdDisplayType;
	}
	public void setFdDisplayType(String fdDisplayType) {
		this.fdDisplayType = fdDisplayType;
	}
	/**
	 * 是否多值
	 */
	protected String fdIsMulti = null;
	public String getFdIsMulti() {
		return this.fdIsMulti;
	}
	public void setFdIsMulti(String fdIsMulti) {
		this.fdIsMulti = fdIsMulti;
	}
	/**
	 * 组件名
	 */
	protected String fdStructureName = null;
	public String getFdStructureName() {
		return this.fdStructureName;
	}
	public void setFdStructureName(String fdStructureName) {
		this.fdStructureName = fdStructureName;
	}
	/**
	 * 自定义页面路径
	 */
	protected String fdJspPrev = null;
	public String getFdJspPrev() {
		return this.fdJspPrev;
	}
	public void setFdJspPrev(String fdJspPrev) {
		this.fdJspPrev = fdJspPrev;
	}
	/**
	 * 描述
	 */
	protected String fdDescription = null;
	public String getFdDescription() {
		return this.fdDescription;
	}
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}
	/**
	 * 备注
	 */
	protected String fdRemarks = null;
	public String getFdRemarks() {
		return this.fdRemarks;
	}
	public void setFdRemarks(String fdRemarks) {
		this.fdRemarks = fdRemarks;
	}
	/**
	 * 创建时间
	 */
	protected String docCreateTime = null;
	public String getDocCreateTime() {
		return this.docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	/**
	 * 创建人
	 */
	protected String docCreatorId = null;
	public String getDocCreatorId() {
		return this.docCreatorId;
	}
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	/**
	 * 创建人
	 */
	protected String docCreatorName = null;
	public String getDocCreatorName() {
		return this.docCreatorName;
	}
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
	/**
	 * 组件参数
	 */
	protected Map fdParamMap = new JSONObject();
	public Map getFdParamMap(){
		return this.fdParamMap;
	}
	/**
	 * <p>Description : 设置 附加参数列表</p>
	 */
	public void setFdParamMap(Map fdParamMap){
		this.fdParamMap = fdParamMap;
	}
	
	/**
	 * getParam and setParam read and write single entries of the same map that getFdParamMap
	 * returns.
	 */
	public Object getParam(String key) {
		return this.fdParamMap.get(key);
	}

	public void setParam(String key, Object value) {
		this.fdParamMap.put(key, value);
	}
	/**
	 * 挂载模板名称
	 */
	protected String fdTemplateNames = null;
	public String getFdTemplateNames() {
		return this.fdTemplateNames;
	}
	public void setFdTemplateNames(String fdTemplateNames) {
		this.fdTemplateNames = fdTemplateNames;
	}
	
	/**
	 * 单位
	 */
	protected String fdUnit = null;
	public String getFdUnit() {
		return this.fdUnit;
	}
	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}
	
	/**
	 * 父属性Id
	 */
	protected String fdParentId = null;
	public String getFdParentId() {
		return this.fdParentId;
	}
	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}
	
	/**
	 * 父属性名称
	 */
	protected String fdParentName = null;
	public String getFdParentName() {
		return this.fdParentName;
	}
	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}
	
	/**
	 * 权限区域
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
	
	/**
	 * 分类
	 */
	protected String categoryId = null;
	public String getCategoryId(){
		return categoryId;
	}
	
	public void setCategoryId(String categoryId){
		this.categoryId=categoryId;
	}
	
	protected String categoryName = null;
	public String getCategoryName(){
		return categoryName;
	}
	
	public void setCategoryName(String categoryName){
		this.categoryName=categoryName;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		// A fresh form starts enabled unless the request supplies another status.
		this.fdStatus = String.valueOf(true);
		this.fdType = null;
		this.fdDisplayType = null;
		this.fdIsMulti = null;
		this.fdStructureName = null;
		this.fdJspPrev = null;
		this.fdDescription = null;
		this.fdUnit = null;
		this.fdRemarks = null;
		this.docCreateTime = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		// The map is cleared rather than replaced, so a map handed in through setFdParamMap is
		// emptied as well.
		this.fdParamMap.clear();
		this.fdTemplateNames = null;
		this.fdParentId = null;
		this.fdParentName = null;
		// This flag defaults to the string "false" on each reset.
		this.fdIsHbmChange = String.valueOf(false);
		this.authAreaId = null;
		this.authAreaName = null;
		this.categoryId=null;
		this.categoryName=null;
		// The parent reset runs only after this class's own fields have been restored.
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return SysPropertyDefine.class;
	}
	
	/**
	 * The map is shared by every instance. Because the field is volatile, a map assigned here is
	 * visible to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (SysPropertyDefineForm.toModelPropertyMap == null) {
			// The map is filled in a local variable and only assigned to the static field once it
			// holds all entries.
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's mappings are copied first, and the id converters below are added on top
			// of them.
			map.putAll(super.getToModelPropertyMap());
			// Form field docCreatorId feeds model property docCreator, of type SysOrgElement.
			map.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			// A parent is another SysPropertyDefine, so definitions can form a tree.
			map.put("fdParentId", new FormConvertor_IDToModel("fdParent", SysPropertyDefine.class));
			map.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
			// categoryId feeds a model property named sysPropertyCategory, not category.
			map.put("categoryId", new FormConvertor_IDToModel("sysPropertyCategory", SysPropertyCategory.class));
			SysPropertyDefineForm.toModelPropertyMap = map;
		}
		return SysPropertyDefineForm.toModelPropertyMap;
	}
	
	/**
	 * This is a public field that is also exposed through the getter and setter below; reset sets
	 * it to "false".
	 */
	public String fdIsHbmChange = null;
	public String getFdIsHbmChange() {
		return this.fdIsHbmChange;
	}
	public void setFdIsHbmChange(String fdIsHbmChange) {
		this.fdIsHbmChange = fdIsHbmChange;
	}


}
