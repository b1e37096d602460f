package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;

import java.util.List;

/**
 * <p>
 * 建立关联的业务表单实现该接口
 * </p>
 */
public interface ISysRelationMainModelForMany extends IAttachment{

	/**
	 * 主文档关联
	 * 
	 * @return
	 */
	public List<SysRelationMain> getSysRelationMainList();

	/**
	 * @param sysRelationMainList
	 */
	public void setSysRelationMainList(List<SysRelationMain> sysRelationMainList);

}
