package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.HashMap;
import java.util.List;

/**
 * Also extends IExtendDataService, so implementations must support its extended data operations.
 */
public interface IKmsWikiMainService extends IBaseService,IExtendDataService {

	/**
	 * 根据首版version-fdFirstId新增新版本
	 * 
	 * @param extendForm
	 * @return
	 */
	public String addVersion(IExtendForm extendForm,RequestContext requestInfo) throws Exception;
	
	/**
	 * 取得最新版本
	 * 
	 * @param modelName
	 * @param fdFirstId
	 * @return
	 * @throws Exception 
	 */
	public KmsWikiMain getEdition(String modelName, String fdFirstId) throws Exception;
	
	
	/**
	 * 移动分类后修改文档所属分类
	 * 
	 * @param mainId
	 * @param categoryId
	 */
	public void updateCategory(String mainId ,String categoryId) 
	throws Exception;
	
	
	/**
	 * 首页查询分类信息
	 * 
	 * @param requestInfo
	 * @return
	 */
	public List listCategory(RequestContext requestInfo) throws Exception;
	
	public List getBookpediaList(String modelName) throws Exception;

	/**
	 * 移动首版对应分类
	 * 
	 * @param extendForm
	 * @param requestInfo
	 */
	public void updateCate(IExtendForm extendForm,RequestContext requestInfo) throws Exception;
	
	/**
	 * 更新 推荐度
	 * 
	 * @param modelName
	 * @param requestInfo
	 */
	public void updateIntroduce(String modelName, RequestContext requestInfo) throws Exception;
	
	/**
	 * 更新 评分
	 * 
	 * @param modelName
	 * @param requestInfo
	 */
	public void updateEvaluation(String modelName, RequestContext requestInfo) throws Exception;
	
	/**
	 * Takes the total directly instead of reading it from a request context.
	 */
	public void _updateIntroduce(String modelName, Long sum) throws Exception;
	
	/**
	 * Same pattern as _updateIntroduce: the caller supplies the total.
	 */
	public void _updateEvaluation(String modelName, Long sum) throws Exception;
	
	/**
	 * 获取知识百科对应的周评分和总评分
	 * @param model
	 * @throws Exception
	 */
	public void getWikiEditDetails(KmsWikiMain model) throws Exception;
	
	/**
	 * Single document variant of getAllDocEditionCounts; use the batch method for many ids to
	 * avoid one call per id.
	 */
	public int getDocEditionCount(String fdId) throws Exception;
	
	public void addExtendAtt(IExtendForm extendForm,
			IBaseModel extendModel) throws Exception;
	
	/**
	 * Takes the tag text first and the document id second; keep this order when calling.
	 */
	public void saveTagMain(String createTag,String fdId)throws Exception;
	
	/**
	 * Each property is passed as a raw HashMap, so key names are not checked by the compiler.
	 */
	public void savePropertyList(String modelId,List<HashMap> properties) throws Exception;
	
	//移动到其他分类
	public void updateChgCate(String fdId,String fdCategoryId,RequestContext request) throws Exception;
	
	/**
	 * Both unlock methods take all their input from the request context.
	 */
	public void toUnlock(RequestContext requestContext) throws Exception;
	
	public void updateUnlock(RequestContext requestContext) throws Exception;
	
	/**
	 * 获取编辑目录列表
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public List<KmsWikiCatelog> getWikiCatelogs(String fdId) throws Exception;
	
	/**
	 * 更新编辑目录列表
	 * @param wikiCatelogList
	 * @param kmsWikiMain
	 * @throws Exception
	 */
	public void addWikiCateglogs(List<KmsWikiCatelog> wikiCatelogList, KmsWikiMain kmsWikiMain) throws Exception;
	/**
	 * 取分类的层级数
	 * @param category
	 * @return
	 * @throws Exception
	 */
	public int getLevelCount(KmsKnowledgeCategory category) throws Exception;
	/**
	 * 取分类的最顶层的分类id
	 * @param category
	 * @param lower
	 * @return
	 * @throws Exception
	 */
	public String getFdSetTopLevel(KmsKnowledgeCategory category, String lower) throws Exception;
	/**
	 * 批量获取文档对应的版本数
	 * @param fdIds
	 * @return
	 * @throws Exception
	 */
	public List<?> getAllDocEditionCounts(List<String> fdIds) throws Exception;
	
}
