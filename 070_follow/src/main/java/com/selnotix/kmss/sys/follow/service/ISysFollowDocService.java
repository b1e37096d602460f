/*
 * Service contract for followed documents. It resolves a document's URL from an id, marks a
 * document as read, and returns a page of followed documents limited by a row size and a module
 * name.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

public interface ISysFollowDocService extends IBaseService {

	public String getFollowDocUrlById(String categoryId);
	
	/**
	 * 将指定Id的文档标记为已读
	 * 
	 * @param id
	 *            文档Id
	 */
	public void updateMarkAlread(String id) throws Exception;

	/**
	 * 首页显示已经关注的文档
	 * 
	 * @param rowsize
	 */
	public Page findHotFollowDoc(int rowsize, String modelName);
	
}
