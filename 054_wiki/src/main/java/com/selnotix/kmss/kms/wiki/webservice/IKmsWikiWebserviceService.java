package com.selnotix.kmss.kms.wiki.webservice;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import java.util.List;

import javax.jws.WebService;

@WebService
public interface IKmsWikiWebserviceService extends ISysWebservice {
	
	
	/**
	 * 获取分类的列表
	 * @return 分类列表
	 */
	public List<CategoryEntry> getCateoryList() throws Exception;
	
	
	/**
	 * 向KMS机制添加知识   
	 * @param webParamForm  必须要包含分类，提交人，章节内容数组。
	 * @return 返回文档的id
	 * @throws Exception
	 */
	public String addWiki(KmsWikiParamterForm webParamForm) throws Exception;
	
}
