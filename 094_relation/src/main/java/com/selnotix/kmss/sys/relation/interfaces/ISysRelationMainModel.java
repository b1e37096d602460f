package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.sys.relation.model.SysRelationMain;

/**
 * <p>
 * 建立关联的业务表单实现该接口
 * </p>
 * 
 */
public interface ISysRelationMainModel {

	/**
	 * 主文档关联
	 * 
	 * @return
	 */
	public SysRelationMain getSysRelationMain();

	/**
	 * @param sysRelationMain
	 */
	public void setSysRelationMain(SysRelationMain sysRelationMain);

}
