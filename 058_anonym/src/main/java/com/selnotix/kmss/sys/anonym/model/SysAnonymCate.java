package com.selnotix.kmss.sys.anonym.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymCateForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 匿名发布的分类, of the module (fdModelName) whose documents it holds.
 */
@SuppressWarnings("serial")
public class SysAnonymCate extends SysSimpleCategoryAuthTmpModel implements IBaseCreateInfoModel {

	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * The category's form holds its own readers and editors only, not the rights it hands on to
	 * documents or attachments.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap().putAll(super.getToFormPropertyMap());
			for (String list : new String[] { "authTmpReaders", "authTmpEditors", "authTmpAttCopys",
					"authTmpAttDownloads", "authTmpAttPrints", "authAttCopys", "authAttDownloads", "authAttPrints" }) {
				map.addNoConvertProperty(list);
			}
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<SysAnonymCateForm> getFormClass() {
		return SysAnonymCateForm.class;
	}
}
