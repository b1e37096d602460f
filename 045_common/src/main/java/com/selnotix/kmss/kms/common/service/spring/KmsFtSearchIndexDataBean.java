/*
 * Builds tree nodes for a full-text search config editor from JSON stored on the KmsFtsearchConfig
 * record named by the "fdId" request parameter. getDataList dispatches on "type". "module" lists
 * modules. "category" lists categories from every module, deduplicated. "property" lists text
 * properties, non-text properties, or one property's option values. Without fdId getConfig returns
 * null and the config-based builders add nothing. buildPropertySourceBySelectId queries property
 * definitions instead. Many node ids carry a prefix joined with ";", e.g. "category;12".
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.sys.property.constant.IParamConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsFtSearchIndexDataBean implements IXMLDataBean, IParamConstant {
	
	/**
	 * Joins as left, split, right, e.g. linkStr("category", "12", ";") gives "category;12".
	 */
	private String linkStr(String left,String right,String split){
		return new StringBuilder(left).append(split).append(right).toString();
	}
	
	/**
	 * 模块
	 */
	public final String MODELNAME = "modelName";
	/**
	 * 模块下的分类
	 */
	public final String FDHIERACHYID = "category";
	/**
	 * 分号
	 */
	public final String SEMICOLON = ";";


	/**
	 * Loads the config record in getConfig.
	 */
	private IKmsFtsearchConfigService kmsFtsearchConfigService;
	/**
	 * Read only by buildPropertySourceBySelectId, to look up a property definition by structure
	 * name.
	 */
	private ISysPropertyDefineService sysPropertyDefineService;
	

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// Each type selects at most one builder; a missing or other type returns an empty list.
		String type = requestInfo.getParameter("type");
		if("module".equals(type)){
			module(requestInfo,resultList);
		}
		if("category".equals(type)){
			category(requestInfo,resultList);
		}
		if("property".equals(type)){
			property(requestInfo,resultList);
		}
	
		return resultList;
	}

	/**
	 * Answers only the root request (empty selectdId) and needs a config. moduleContent is a JSON
	 * object whose values carry "title" and "id". The node id gets the "modelName;" prefix while
	 * value stays bare, e.g. id "x" gives id "modelName;x" and value "x".
	 */
	private void module(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {
		String selectdId = requestInfo.getParameter("selectdId");
		KmsFtsearchConfig config = getConfig(requestInfo);
		if(StringUtil.isNull(selectdId) && config != null ){
			String jsonContent = config.getModuleContent();
			if(StringUtil.isNotNull(jsonContent)){
				JSONObject json = JSONObject.fromObject(jsonContent);
				Iterator it = json.keys();
				while(it.hasNext()){
					JSONObject jsonObject = json.getJSONObject((String) it.next());
					Map mapSearch = new HashMap<String, String>();
					mapSearch.put("name", jsonObject.getString("title"));
					mapSearch.put("id", linkStr(MODELNAME,jsonObject.getString("id"),SEMICOLON));
					mapSearch.put("text", jsonObject.getString("title"));
					mapSearch.put("value", jsonObject.getString("id"));
					mapSearch.put("isShowCheckBox", String.valueOf(true));
					mapSearch.put("isExpanded", String.valueOf(true));
					resultList.add(mapSearch);
				}
			}
		}
	}

	/**
	 * categoryContent is a JSON array with one entry per module, each holding a "category" object.
	 * All modules' categories are flattened into one level, and both id and value get the
	 * "category;" prefix.
	 */
	private void category(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {
		String selectdId = requestInfo.getParameter("selectdId");
		KmsFtsearchConfig config = getConfig(requestInfo);
		if(config == null){
			return ;
		}
		List<String> cateArrays = new ArrayList<String>();
		String categoryContent = config.getCategoryContent();
		if(StringUtil.isNotNull(categoryContent)){
			JSONArray jsonArray = JSONArray.fromObject(categoryContent);
			for (Object obj : jsonArray) {
				// Checked per array entry, so a request with selectdId gets no child nodes at all.
				if (StringUtil.isNull(selectdId)) {
					JSONObject json = (JSONObject) obj;

					JSONObject category = json.getJSONObject("category");

					Iterator it = category.keys();

					while (it.hasNext()) {
						JSONObject categoryJSON = category.getJSONObject(it
								.next().toString());
						// Skips a category id already emitted, so a category shared by two modules
						// appears once.
						if (cateArrays.contains(categoryJSON.getString("id"))) {
							continue;
						}
						Map mapSearch = new HashMap<String, String>();
						mapSearch.put("name", categoryJSON.getString("title"));
						mapSearch.put(
								"id",
								linkStr(FDHIERACHYID, categoryJSON.getString("id"),
										SEMICOLON));
						mapSearch.put("text", categoryJSON.getString("title"));
						mapSearch
								.put("value", linkStr(FDHIERACHYID,
										categoryJSON.getString("id"), SEMICOLON));
						mapSearch.put("isShowCheckBox", String.valueOf(true));
						resultList.add(mapSearch);
						cateArrays.add(categoryJSON.getString("id"));
					}
				}
			}
		}
	}
	
	/**
	 * Same flattening as category but without deduplication, producing maps with only "title" and
	 * the "category;"-prefixed "id".
	 */
	public void categorys(RequestContext requestInfo,List<Map<String, Object>> resultList) throws Exception{
		String selectdId = requestInfo.getParameter("selectdId");
		KmsFtsearchConfig config = getConfig(requestInfo);
		if(config == null){
			return ;
		}
		String categoryContent = config.getCategoryContent();
		if(StringUtil.isNotNull(categoryContent)){
			JSONArray jsonArray = JSONArray.fromObject(categoryContent);
			for (Object obj : jsonArray) {
				if (StringUtil.isNull(selectdId)) {
					JSONObject json = (JSONObject) obj;
					JSONObject category = json.getJSONObject("category");
					Iterator it = category.keys();
					while (it.hasNext()) {
						JSONObject categoryJSON = category.getJSONObject(it
								.next().toString());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", categoryJSON.getString("title"));
						map.put(
								"id",
								linkStr(FDHIERACHYID, categoryJSON.getString("id"),
										SEMICOLON));
						
						resultList.add(map);
					}
				}
			}
		}
	}

	/**
	 * Treats selectdId as a property structure name and uses only the first matching definition.
	 * Options come out only when its option source is "input". Each option key becomes the label.
	 * E.g. selectdId "color" with option "Red" to "1" gives id "Red;1" and value "color;1".
	 */
	private void buildPropertySourceBySelectId(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {
		String selectdId = requestInfo.getParameter("selectdId");

		// 通过selectdId查到对应的属性定义，再取它的fd_options_source字段
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysPropertyDefine.fdStructureName = :fdStructureName");
		hqlInfo.setParameter("fdStructureName", selectdId);
		List<SysPropertyDefine> list = sysPropertyDefineService
				.findList(hqlInfo);
		// No matching definition adds nothing.
		if (list.size() > 0) {
			SysPropertyDefine sysPropertyDefine = list.get(0);
			String optionsSource = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options_source");
			if ("input".equals(optionsSource)) {
				String options = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_options");
				Map<String, String> optionMap = SysPropertyUtil
						.getOptionMap(options);
				Iterator<Map.Entry<String, String>> iters = optionMap
						.entrySet().iterator();
				while (iters.hasNext()) {
					Map.Entry<String, String> entry = iters.next();
					Map mapSearch = new HashMap<String, String>();
					mapSearch.put("name", entry.getKey());
					mapSearch.put("id", linkStr(entry.getKey(),entry.getValue(),SEMICOLON));
					mapSearch.put("text", entry.getKey());
					mapSearch.put("value", new StringBuilder(selectdId).append(SEMICOLON).append(entry.getValue()).toString());
					mapSearch.put("isShowCheckBox", String.valueOf(true));
					mapSearch.put("isExpanded", String.valueOf(true));
					resultList.add(mapSearch);
				}
			}
		}
	}

	/**
	 * Lists the non-text properties as nodes with no checkbox, not expanded, whose id and value
	 * are the bare property id.
	 */
	private void buildPropertySource(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {

		KmsFtsearchConfig config = getConfig(requestInfo);
		if(config == null){
			return;
		}

		String propertyContent = config.getPropertyContent();
		if (StringUtil.isNotNull(propertyContent)) {
			JSONObject propretys = JSONObject.fromObject(propertyContent);
			if (propretys == null) {
				return;
			}
			Iterator it = propretys.keys();
			while (it.hasNext()) {
				JSONObject property = propretys.getJSONObject((String) it
						.next());
				// Text-type properties are left to buildPropertyInput.
				if (property.getString("type").equals("text")) {// 过滤属性文本框
					continue;
				}
				Map mapSearch = new HashMap<String, String>();
				mapSearch.put("name", property.getString("title"));
				mapSearch.put("id", property.getString("id"));
				mapSearch.put("text", property.getString("title"));
				mapSearch.put("value", property.getString("id"));
				mapSearch.put("isShowCheckBox", String.valueOf(false));
				mapSearch.put("isExpanded", String.valueOf(false));
				resultList.add(mapSearch);
			}
		}
	}

	/**
	 * Lists only text-type properties, as maps holding just "id" and "text".
	 */
	private void buildPropertyInput(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {
		KmsFtsearchConfig config = getConfig(requestInfo);
		if(config == null){
			return;
		}
		String propertyContent = config.getPropertyContent();
		if (StringUtil.isNotNull(propertyContent)) {
			JSONObject propretys = JSONObject.fromObject(propertyContent);
			if (propretys == null) {
				return;
			}
			Iterator it = propretys.keys();
			while (it.hasNext()) {
				JSONObject property = propretys.getJSONObject((String) it
						.next());
				if (!property.getString("type").equals("text")) {
					continue;
				}
				Map mapSearch = new HashMap<String, String>();
				mapSearch.put("id", property.getString("id"));
				mapSearch.put("text", property.getString("title"));
				resultList.add(mapSearch);
			}
		}
	}

	private void property(RequestContext requestInfo,
			List<Map<String, Object>> resultList) throws Exception {
		String selectdId = requestInfo.getParameter("selectdId");
		String text = requestInfo.getParameter("text");
		// text="true" takes precedence, whatever selectdId holds; otherwise an empty selectdId
		// lists properties and a set one lists that property's options.
		if (StringUtil.isNotNull(text) && "true".equals(text)) {// 属性文本框
			buildPropertyInput(requestInfo, resultList);
		} else {
			if (StringUtil.isNull(selectdId)) {
				buildPropertySource(requestInfo, resultList);
			} else {
				buildPropertySourceBySelectId(requestInfo, resultList);
			}
		}
	}

	private KmsFtsearchConfig getConfig(RequestContext requestInfo)
			throws Exception {
		String fdId = requestInfo.getParameter("fdId");
		// Without fdId no record is looked up and callers get null.
		if (StringUtil.isNotNull(fdId)) {
			return (KmsFtsearchConfig) kmsFtsearchConfigService
					.findByPrimaryKey(fdId);
		} else {
			return null;
		}
	}

	public void setKmsFtsearchConfigService(
			IKmsFtsearchConfigService kmsFtsearchConfigService) {
		this.kmsFtsearchConfigService = kmsFtsearchConfigService;
	}

	public void setSysPropertyDefineService(
			ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}
}
