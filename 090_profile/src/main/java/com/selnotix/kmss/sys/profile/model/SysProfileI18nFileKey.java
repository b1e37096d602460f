/*
 * Model that carries only an id. The one-argument constructor sets that id from a key string, and
 * no form class is given.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 国际化文件key记录类
 */
public class SysProfileI18nFileKey extends BaseModel{

	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 8170080705601119898L;

	public SysProfileI18nFileKey(){ 

	}

	public  SysProfileI18nFileKey(String key){
		super.setFdId(key);
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
