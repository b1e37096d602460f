package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import java.util.Locale;

/**
 * 专家信息
 * 
 */
public interface IKmsExpertInfoService extends IExtendDataService {

	/**
	 * 根据查询条件，返回所属查询分类下的所有专家
	 * 
	 * @param parentId
	 * @param orderBy
	 * @param whereBlock
	 * @param pageNo
	 * @param rowSize
	 * @return
	 * @throws Exception
	 */
	public Page findChildrenPage(String parentId, String orderBy, String whereBlock, int pageNo, int rowSize) throws Exception;

	/**
	 * 下载专家信息
	 * @param id
	 * @param locale
	 * @return
	 * @throws Exception 
	 */
	public WorkBook buildWorkBook(String id,Locale locale) throws Exception ;

	/**
	 * 根据分类ID取专家类别
	 */
	public KmsExpertType getExpertType(String categoryId) throws Exception;
}
