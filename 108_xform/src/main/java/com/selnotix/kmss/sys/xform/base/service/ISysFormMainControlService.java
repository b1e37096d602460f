package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;

import java.util.List;
import java.util.Map;

/**
 * isType tells whether this handler covers a control type. Each Map.Entry pairs a key with a list
 * of SysFormMainControlCommonProperty. convertFormToModel declares no checked exception, unlike
 * onSave and delete.
 */
public interface ISysFormMainControlService {
	/**
	 * 是否是此类控件
	 *
	 * @param type
	 * @return
	 */
	public boolean isType(String type);

	/**
	 * 将表单属性的值转换到模型上
	 *
	 * @param entry
	 * @param formObj
	 * @param modelObj
	 */
	public void convertFormToModel(
			Map.Entry<String, List<SysFormMainControlCommonProperty>> entry,
			IExtendForm formObj, IExtendDataModel modelObj);

	/**
	 * 重新保存数据后进行的控件处理
	 * 
	 * @param entry
	 * @param modelObj
	 * @throws Exception
	 */
	public void onSave(
			Map.Entry<String, List<SysFormMainControlCommonProperty>> entry,
			IBaseModel modelObj) throws Exception;

	/**
	 * 主数据删除后的控件处理
	 * 
	 * @param entry
	 * @param modelObj
	 * @throws Exception
	 */
	public void delete(
			Map.Entry<String, List<SysFormMainControlCommonProperty>> entry,
			IBaseModel modelObj) throws Exception;
}
