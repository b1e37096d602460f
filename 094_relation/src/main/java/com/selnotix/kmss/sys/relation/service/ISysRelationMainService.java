package com.selnotix.kmss.sys.relation.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSONArray;

public interface ISysRelationMainService extends IBaseCoreInnerService{
	/**
	 * 查询基本搜索结果
	 * 
	 * @param requestInfo
	 *            RequstContext 从request获取的查询参数
	 * @return Page 返回查询结果
	 * @throws Exception
	 */
	public Page findResult(RequestContext requestInfo) throws Exception;


	/**
	 * 查询高级搜索结果
	 * 
	 * @param requestInfo
	 *            RequstContext 从request获取的查询参数
	 * @return Page 返回查询结果
	 * @throws Exception
	 */
	public Page findAdvancedResult(RequestContext requestInfo) throws Exception;


	/**
	 * 查询静态连接
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public Page findStaticPageResult(RequestContext requestInfo)
            throws Exception;


	/**
	 * 查询全文检索
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public Page findFtSearchResult(RequestContext requestInfo)
            throws Exception;


	/**
	 * 查询扩展合并查询
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public Page findExtendSearchResult(RequestContext requestInfo)
            throws Exception;


	/**
	 * 查询预览基本搜索信息
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public Page findPreviewResult(RequestContext requestInfo,
			int pageSize) throws Exception;


	/**
	 * 查询文本结果
	 * @param requestInfo
	 * @return
	 */
    public List<String> findTextResult(RequestContext requestInfo)
            throws Exception;

	/**
	 * 查询模块或扩展所有返回值
	 * @param modelName
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public List findModel(String modelName, String fdId)
            throws Exception;


	/**
	 * 查询模块或扩展返回值配置的属性返回值
	 * @param modelName
	 * @param fdId
	 * @param property
	 * @return
	 * @throws Exception
	 */
	public List findModel(String modelName, String fdId, String property)
            throws Exception;


	/**
	 * 查询该系统所有注册的模块信息
	 * @return
	 * @throws Exception
	 */
	public JSONArray listAllModelInfos() throws Exception;


	/**
	 * 修改静态信息
	 * @param list
	 * @param mainModel
	 * @throws Exception
	 */
	public void changeStaticInfo(List list, IBaseModel mainModel)
            throws Exception;


	/**
	 * 同步删除外部关联中的文档
	 * @throws Exception
	 */
	public void deleteRelaMain(SysRelationMain relaMain)
            throws Exception;


	public void validateDocLegality(
			SysRelationMainForm sysRelationMainForm)
            throws Exception;


	public void updateMainDataDocName(IBaseModel mainModel) throws Exception;






}
