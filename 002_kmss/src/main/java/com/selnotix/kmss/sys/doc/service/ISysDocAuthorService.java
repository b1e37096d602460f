package com.selnotix.kmss.sys.doc.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;

import java.util.List;

public interface ISysDocAuthorService extends IBaseService {
	/**
	 * 查询该知识库所属的作者
	 * 
	 * @param id 文档id
	 * @param modelName 作者模型名
	 * @return
	 */
	public List<SysDocAuthor> findAuthorListById(String id,String modelName);

}
