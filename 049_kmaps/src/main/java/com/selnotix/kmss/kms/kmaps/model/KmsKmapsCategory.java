package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 知识地图分类; its property template gives the extend file path of the maps filed in it.
 */
@SuppressWarnings("serial")
public class KmsKmapsCategory extends SysSimpleCategoryAuthTmpModel
		implements ISysPropertyTemplate {

	/**
	 * 属性模板
	 */
	protected SysPropertyTemplate sysPropertyTemplate;

	@Override
	public SysPropertyTemplate getSysPropertyTemplate() {
		return sysPropertyTemplate;
	}

	@Override
	public void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate) {
		this.sysPropertyTemplate = sysPropertyTemplate;
	}

	/** The category has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
