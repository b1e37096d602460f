/*
 * Model for one property inside a custom property template, arranged as a tree through
 * BaseTreeModel with an explicit child list. It carries the property's name, data type, display
 * type, structure name and default value. A JSON parameter string is parsed into a map on demand
 * by getFdParamMap and written back by setFdParamMap. getToFormPropertyMap supplies the mapping
 * from nested paths to fields of SysPropertyDefineForm.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseTreeModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.forms.SysPropertyDefineForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 自定义属性模板里的属性 DO
 */
public class SysPropertyDefine extends BaseTreeModel
		implements
			InterceptFieldEnabled,
			IBaseTreeModel,
			ISysAuthAreaModel {

	private static final long serialVersionUID = 3473555378682411912L;
		
	protected String fdName;
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected Boolean fdStatus = Boolean.TRUE;

	public Boolean getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Boolean fdStatus) {
		this.fdStatus = fdStatus;
	}

	protected String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	protected String fdDisplayType;

	public String getFdDisplayType() {
		return fdDisplayType;
	}

	public void setFdDisplayType(String fdDisplayType) {
		this.fdDisplayType = fdDisplayType;
	}

	/**
	 * Left null rather than false, so an unset multi flag stays distinguishable from an explicit
	 * false.
	 */
	protected Boolean fdIsMulti = null;

	public Boolean getFdIsMulti() {
		return fdIsMulti;
	}

	public void setFdIsMulti(Boolean fdIsMulti) {
		this.fdIsMulti = fdIsMulti;
	}

	protected String fdStructureName;

	public String getFdStructureName() {
		return fdStructureName;
	}

	public void setFdStructureName(String fdStructureName) {
		this.fdStructureName = fdStructureName;
	}

	protected String fdParams;

	/**
	 * Goes through the lazy-field hooks; getFdParamMap reads through this getter, not the raw
	 * field.
	 */
	public String getFdParams() {
		return (String) this.readLazyField("fdParams", fdParams);
	}

	public void setFdParams(String fdParams) {
		this.fdParams = (String) this.writeLazyField("fdParams", this.fdParams,
				fdParams);
	}

	protected Map fdParamMap = null;

	/**
	 * Parses on the first call and caches the map. If fdParams is null or empty it returns null
	 * and tries again on later calls. Changing fdParams through setFdParams does not clear a
	 * cached map; only setFdParamMap updates both.
	 */
	public Map getFdParamMap() {
		if (fdParamMap == null && StringUtil.isNotNull(this.getFdParams())) {
			// For example, fdParams {"fd_field_length":"200"} yields a JSONObject map with the key
			// fd_field_length.
			fdParamMap = JSONObject.fromObject(this.getFdParams());
			return fdParamMap;
		}
		return fdParamMap;
	}

	/**
	 * Keeps both forms in step: the map's toString becomes the stored fdParams, which for a
	 * JSONObject is its JSON text, and a null map clears fdParams too.
	 */
	public void setFdParamMap(Map fdParamMap) {
		this.fdParamMap = fdParamMap;
		if (fdParamMap != null) {
			this.setFdParams(fdParamMap.toString());
		} else {
			this.setFdParams(null);
		}
	}
	
	protected String fdJspPrev;

	public String getFdJspPrev() {
		return (String) this.readLazyField("fdJspPrev", fdJspPrev);
	}

	public void setFdJspPrev(String fdJspPrev) {
		this.fdJspPrev = (String) this.writeLazyField("fdJspPrev", this.fdJspPrev,
				fdJspPrev);
	}
	
	protected String fdDescription = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	protected String fdUnit = null;

	protected String fdRemarks;

	protected Date docCreateTime;

	protected SysOrgElement docCreator;

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	public String getFdRemarks() {
		return fdRemarks;
	}

	public void setFdRemarks(String fdRemarks) {
		this.fdRemarks = fdRemarks;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * Unlike the lists of SysPropertyDbTable, this getter returns null when no children are set,
	 * so callers must check before iterating.
	 */
	protected List<SysPropertyDefine> fdChildDefines = null;

	public List<SysPropertyDefine> getFdChildDefines() {
		return fdChildDefines;
	}

	public void setFdChildDefines(List<SysPropertyDefine> fdChildDefines) {
		this.fdChildDefines = fdChildDefines;
	}

	public Class<?> getFormClass() {
		return SysPropertyDefineForm.class;
	}

	/**
	 * Built once and cached in a static field shared by every SysPropertyDefine. It starts from
	 * the base model's mapping and adds id and name pairs for the creator, parent, authorization
	 * area and category.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {

		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();

			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("fdParent.fdId", "fdParentId");
			map.put("fdParent.fdName", "fdParentName");
			map.put("authArea.fdId", "authAreaId");
			map.put("authArea.fdName", "authAreaName");
			map.put("sysPropertyCategory.fdId", "categoryId");
			map.put("sysPropertyCategory.fdName", "categoryName");
			// The map is assigned to the volatile field only after it is fully filled, so no
			// reader gets a half-built map.
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	// 自定义属性其他配置是否修改 Hbm字段
	public Boolean fdIsHbmChange = Boolean.FALSE;

	protected String fdDefaultValue;

	protected SysAuthArea authArea;

	protected SysPropertyCategory sysPropertyCategory;

	public Boolean getFdIsHbmChange() {
		return fdIsHbmChange;
	}

	public void setFdIsHbmChange(Boolean fdIsHbmChange) {
		this.fdIsHbmChange = fdIsHbmChange;
	}

	public String getFdDefaultValue() {
		return fdDefaultValue;
	}

	public void setFdDefaultValue(String fdDefaultValue) {
		this.fdDefaultValue = fdDefaultValue;
	}

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	public SysPropertyCategory getSysPropertyCategory() {
		return sysPropertyCategory;
	}

	public void setSysPropertyCategory(
			SysPropertyCategory sysPropertyCategory) {
		this.sysPropertyCategory = sysPropertyCategory;
	}
}
