/*
 * Service contract behind the edition feature. It loads and saves main documents by id and model
 * name, sets the lock flag, deletes a history version, and fetches the history list for a request
 * and pages it. The action calls getEditionHistoryList and then turnListToPage with that list. The
 * core service uses getMainModel, saveLockedFlag and deleteHistory.
 */
package com.selnotix.kmss.sys.edition.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ISysEditionMainService {

	/**
	 * 保存主文档对象
	 */
	public void saveMainModel(IBaseModel model) throws Exception;

	/**
	 * 根据模型Id和模型名取得主文档对象
	 */
	public ISysEditionMainModel getMainModel(String modelId, String modelName) throws Exception;

	/**
	 * 保存锁定标志
	 */
	public void saveLockedFlag(ISysEditionMainModel model, boolean lockFlag) throws Exception;

	/**
	 * 删除历史版本
	 */
	public void deleteHistory(ISysEditionMainModel model) throws Exception;
	
	/**
	 * 得到历史记录
	 * @param requestInfo
	 * @throws Exception
	 */
	
	public List getEditionHistoryList(RequestContext requestInfo) throws Exception;
	/**
	 * 将得到的历史记录进行分页
	 * @param queryList
	 * @param request
	 * @throws Exception
	 */
	public Page turnListToPage(List queryList,HttpServletRequest request) throws Exception;
}
