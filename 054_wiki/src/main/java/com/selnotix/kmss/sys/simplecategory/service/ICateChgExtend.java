package com.selnotix.kmss.sys.simplecategory.service;

import com.selnotix.kmss.common.actions.RequestContext;

/**
 * 文档转移分类的扩展：由文档所在模块的服务实现，完成文档的分类转移
 */
public interface ICateChgExtend {

	/**
	 * 将文档（ID以逗号或分号分隔）转移到指定分类
	 */
	public void updateChgCate(String docIds, String templateId, RequestContext requestInfo) throws Exception;
}
