/*
 * Configuration record for one list column of a model: field, message key, width, sort position,
 * status, type and category. It converts to SysListShowForm. Its model-to-form property map adds
 * two flattened category entries to the base mappings. That map is built once and shared by all
 * instances.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.profile.forms.SysListShowForm;

public class SysListShow extends BaseModel {

	/**
	 * 所属模块
	 */
	private String fdModelname;

	/**
	 * 字段名称
	 */
	private String fdField;

	/**
	 * 字段提示消息
	 */
	private String fdMessagekey;

	/**
	 * 字段宽度
	 */
	private String fdWidth;

	/**
	 * 字段排序
	 */
	private Integer fdSort;

	/**
	 * 字段状态
	 */
	private String fdStatus;

	/**
	 * 字段类型
	 */
	private String fdFieldType;

	private String enumType;

	/**
	 * 所属外键字段分类
	 */
	private SysListshowCategory fdCategory;
	
	/**
	 * 所属外键字段扩展情况下是否可以排序
	 */
	private String canSort;
	

	public String getFdModelname() {
		return fdModelname;
	}

	public void setFdModelname(String fdModelname) {
		this.fdModelname = fdModelname;
	}

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public String getFdMessagekey() {
		return fdMessagekey;
	}

	public void setFdMessagekey(String fdMessagekey) {
		this.fdMessagekey = fdMessagekey;
	}

	public String getFdWidth() {
		return fdWidth;
	}

	public void setFdWidth(String fdWidth) {
		this.fdWidth = fdWidth;
	}

	public Integer getFdSort() {
		return fdSort;
	}

	public void setFdSort(Integer fdSort) {
		this.fdSort = fdSort;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdFieldType() {
		return fdFieldType;
	}

	public void setFdFieldType(String fdFieldType) {
		this.fdFieldType = fdFieldType;
	}

	public String getEnumType() {
		return enumType;
	}

	public void setEnumType(String enumType) {
		this.enumType = enumType;
	}

	public SysListshowCategory getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(SysListshowCategory fdCategory) {
		this.fdCategory = fdCategory;
	}
	
	public String getCanSort() {
		return canSort;
	}

	public void setCanSort(String canSort) {
		this.canSort = canSort;
	}
	@Override
    public Class<SysListShowForm> getFormClass() {
        return SysListShowForm.class;
    }
	
	/**
	 * Static, so every instance uses one map. It is volatile so another thread sees the fully
	 * filled map once it has been assigned.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;
    
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is filled in a local variable and published only when complete. If two threads
        // race, each builds the same entries and the last assignment is kept.
        if(toFormPropertyMap==null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // Base mappings go in first, so the two category entries below replace any base entry
            // with the same key.
            map.putAll(super.getToFormPropertyMap());
            // The nested path fdCategory.fdName is flattened into the form property fdCategoryName
            // through a converter. The id on the next line maps to fdCategoryId by plain name.
            map.put("fdCategory.fdName", new ModelConvertor_Common("fdCategoryName"));
            map.put("fdCategory.fdId", "fdCategoryId");
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }
}
