/*
 * Carries the request values for one list column setting and maps them onto a SysListShow model.
 * These values are model name, field, message key, width, sort order, status, display type, enum
 * type and category. reset nulls most of the fields and then calls the parent reset.
 * getToModelPropertyMap extends the inherited form-to-model mapping so that the category id is
 * turned into a SysListshowCategory reference. The mapping is built once and cached in a static
 * field that every instance of the form shares.
 */
package com.selnotix.kmss.sys.profile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.profile.model.SysListShow;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysListShowForm extends ExtendForm {

	private String fdModelname;// 模块名称
	private String fdField;// 字段
	private String fdMessagekey;// 字段显示名称，支持多语言
	private String fdWidth;// 表头宽度可以为百分比也可为像素
	private String fdSort;// 字段排序顺序
	private String fdStatus;// 字段状态，为0启用
	private String fdFieldType;//字段类型，code,
	//code：只显示code，message：只显示msg，codeMsg:显示code:msg
	//为空时，显示原值
	//format:date时候，显示时间格式，如：yyyy-MM-dd HH:mm
	//enum：枚举类型，根据枚举类型显示，对应字段属性值，cmd-annotation
	//两者都有，格式为：msg,code=lable;code=lable
	//例如：火车票,train=火车票;shipticket=登船票;airticket=机票
	private String enumType;//enum字段对应的枚举类型值
	/**
	 * Display name of the chosen category; only the id below is given a conversion to the model.
	 */
	private String fdCategoryName = null;
	
	/**
	 * Id of the chosen category; the property map converts it into the model's fdCategory
	 * reference.
	 */
	private String fdCategoryId = null;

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

	public String getFdSort() {
		return fdSort;
	}

	public void setFdSort(String fdSort) {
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

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	/**
	 * Clears the column fields and the category selection before the parent reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdModelname = null;// 模块名称
		this.fdField = null;// 字段
		this.fdMessagekey = null;// 字段显示名称，支持多语言
		this.fdWidth = null;// 表头宽度可以为百分比也可为像素
		this.fdSort = null;// 字段排序顺序
		this.fdStatus = null;// 字段状态，为0启用
		this.fdCategoryName = null;
		this.fdCategoryId = null;
		super.reset(mapping, request);
	}

	public Class<SysListShow> getModelClass() {
		return SysListShow.class;
	}

	/**
	 * A single map shared by all instances; volatile makes a fully built map visible to other
	 * threads once it is assigned.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled completely in a local variable before it is published, so other
		// threads never see a partly built one.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The inherited entries are copied first, so the category conversion extends the
			// parent mapping instead of replacing it.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdCategoryId", new FormConvertor_IDToModel(
					"fdCategory", SysListshowCategory.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
