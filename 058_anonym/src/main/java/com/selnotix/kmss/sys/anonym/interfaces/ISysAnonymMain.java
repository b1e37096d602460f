package com.selnotix.kmss.sys.anonym.interfaces;

import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;

/**
 * 匿名主文档接口
 *
 */
public interface ISysAnonymMain {

	/**
	 * 获取对应的sysAnonymMain
	 */
	public SysAnonymMain getSysAnonymMain();

	/**
	 * 设置对应的sysAnonymMain
	 */
	public void setSysAnonymMain(SysAnonymMain sysAnonymMain);

}
