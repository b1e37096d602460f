/*
 * Declares template operations. Templates are found by category or by property entity, templates
 * are returned as JSONObject trees, either the ones the user follows or all of them, and counts
 * are taken for given template ids.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Uses the same IExtendDataService base as the main supervise service.
 */
public interface IKmSuperviseTempletService extends IExtendDataService {

	/*
	 * 根据分类获取督办模板
	 */
	public abstract List<KmSuperviseTemplet> findByDocCategory(SysCategoryMain docCategory) throws Exception;

	/*
	 * 根据辅类别获取督办模板
	 */
	public abstract List<KmSuperviseTemplet> findByDocProperties(SysCategoryProperty docProperties) throws Exception;


	/*
	 * 获取关注的模板树目录结构
	 */
	public abstract JSONObject getMyConcernTree() throws Exception;

	/*
	 * 获取所有模板的树目录结构
	 */
	public abstract JSONObject getAllTree() throws Exception;

	/**
	 * The template ids come in as one String rather than an array, so the caller and the
	 * implementation must agree on how the string is split.
	 */
	public abstract JSONArray getCount(String templetIds) throws Exception;
}
