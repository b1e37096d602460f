/*
 * Form for ModelingAppView records, holding description, availability, default-view flag, mobile
 * flag, a PC/mobile shared switch and three lists of ModelingAppViewtabForm entries: general, PC
 * and mobile. Of these lists, getToModelPropertyMap registers only listTabs_Form, converted into
 * the model's listTabs with "fdMain" passed as the second converter argument. The same map marks
 * docCreateTime and docAlterTime as not converted. reset empties listTabs_Form and restores the
 * string and Boolean defaults before calling the parent reset.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppViewForm extends ModelingAppViewBaseForm {

	/**
	 * Static and shared by every instance; it is created on the first getToModelPropertyMap call
	 * and filled in place after it is assigned.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdDesc;

	private String fdIsAvailable;

	private AutoArrayList listTabs_Form = new AutoArrayList(ModelingAppViewtabForm.class);

	private AutoArrayList listTabs_pc = new AutoArrayList(ModelingAppViewtabForm.class);

	private AutoArrayList listTabs_mobile = new AutoArrayList(ModelingAppViewtabForm.class);

	/**
	 * Kept as a string, with "false" both as the initial value and as the value reset restores.
	 */
	private String fdMobile = "false";

	// pc端和移动端同用页面 开关
	protected Boolean fdPcAndMobile = false;

	// 是否默认视图
	private String fdIsDefault;

	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		// listTabs_pc and listTabs_mobile are not reassigned here, so their entries remain after
		// reset.
		this.fdDesc = null;
		this.fdIsAvailable = null;
		// A new empty list replaces any previously bound tabs, so tab forms from an earlier
		// binding do not carry over.
		this.listTabs_Form = new AutoArrayList(ModelingAppViewtabForm.class);
		this.fdMobile = "false";
		this.fdPcAndMobile = false;
		// A new form starts with fdIsDefault as null, but after reset it reads "false".
		this.fdIsDefault = "false";
        super.reset(mapping, request);
    }

	@Override
    public Class<ModelingAppView> getModelClass() {
        return ModelingAppView.class;
    }

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent entries are copied first, so the no-convert marks and the listTabs_Form
			// converter below are added on top of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// 不转换的属性
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// 标签页表单列表转换为实体类列表
			toModelPropertyMap.put("listTabs_Form",
					new FormConvertor_FormListToModelList("listTabs", "fdMain"));
		}
		return toModelPropertyMap;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Returns the same list object on each call; this is the only tab list with an entry in the
	 * property map.
	 */
	public AutoArrayList getListTabs_Form() {
		return listTabs_Form;
	}

	public void setListTabs_Form(AutoArrayList listTabs_Form) {
		this.listTabs_Form = listTabs_Form;
	}

	public String getFdMobile() {
		return fdMobile;
	}

	public void setFdMobile(String fdMobile) {
		this.fdMobile = fdMobile;
	}

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
	}

	/**
	 * Not registered in getToModelPropertyMap and not reset by reset, so its contents depend only
	 * on the setter and on what callers add.
	 */
	public AutoArrayList getListTabs_pc() {
		return listTabs_pc;
	}

	public void setListTabs_pc(AutoArrayList listTabs_pc) {
		this.listTabs_pc = listTabs_pc;
	}

	public AutoArrayList getListTabs_mobile() {
		return listTabs_mobile;
	}

	public void setListTabs_mobile(AutoArrayList listTabs_mobile) {
		this.listTabs_mobile = listTabs_mobile;
	}

	public String getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(String fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}


}
