package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 场景模块: a module whose logs are kept, by its key (the model name of the module's data
 * dictionary entry).
 */
public class KmsLogContextModule extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 模块标识
	 */
	protected String fdKey;

	/**
	 * 模块名称
	 */
	protected String fdName;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * No form: the modules are only listed in a tree.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
