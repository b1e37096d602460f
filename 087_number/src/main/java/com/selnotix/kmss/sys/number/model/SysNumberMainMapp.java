/*
 * Persistent record linking a SysNumberMain to a main model name, with the concrete number text
 * and a flow-number text. Its type code is derived on demand from the linked SysNumberMain's
 * template and default flags, then cached. A static property map exposes the number's id and name
 * to SysNumberMainMappForm.
 */
package com.selnotix.kmss.sys.number.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.util.StringUtil;

/**
 * 编号对象关系表
 */
public class SysNumberMainMapp extends BaseCoreInnerModel {

	private static final long serialVersionUID = 3887585414803277340L;

	protected SysNumberMain fdNumber;// 编号
	protected String fdContent;// 具体的编号
	protected String fdMainModelName;// 主表名称
	protected String fdFlowContent;// 流水号

	/**
	 * This field is public and cached: once getFdType fills it, or setFdType stores a non-empty
	 * value, later flag changes on fdNumber are not reflected.
	 */
	public String fdType = null;

	public SysNumberMain getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(SysNumberMain fdNumber) {
		this.fdNumber = fdNumber;
	}

	@Override
	public Class getFormClass() {
		return SysNumberMainMappForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdNumber.fdId", "fdNumberId");
			toFormPropertyMap.put("fdNumber.fdName", "fdNumberName");
		}
		return toFormPropertyMap;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	/**
	 * The code is computed only while the field is empty. Template flag 1 with default flag 1
	 * gives "2", template flag 0 with default flag 1 gives "1", and default flag 0 gives "0". With
	 * no fdNumber or any other flag mix it stays null, and the next call tries again.
	 */
	public String getFdType() {
		if (StringUtil.isNull(fdType)) {
			if (fdNumber != null) {
				if (fdNumber.getFdTemplateFlag() == 1
						&& fdNumber.getFdDefaultFlag() == 1) {// 模板默认
					fdType = "2";
				} else if ((fdNumber.getFdTemplateFlag() == 0)
						&& fdNumber.getFdDefaultFlag() == 1) {// 引用默认
					fdType = "1";
				} else if (fdNumber.getFdDefaultFlag() == 0) {
					fdType = "0";
				}
			}
		}
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	

	public String getFdFlowContent() {
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdFlowContent) {
		this.fdFlowContent = fdFlowContent;
	}


}
