/*
 * Exports and re-imports the main-data definitions that forms reference, in two kinds keyed
 * "MAINDATACUSTOM" and "MAINDATAINSYSTEM". On export, findFormsAndPut2Map takes ids from designer
 * HTML, loads each record through Spring services fetched lazily, turns it into a form and
 * serializes it with a cached JsonConfig into maindatas, grouped by key and then fdId. A
 * caller-owned list of id+key strings is shared across calls, so each record is handled once and
 * cascade cycles end. On import, saveOrUpdateByJSONObject makes sure the default category exists
 * and puts records with no known category into it. It saves cascade parents before their children,
 * then rebuilds forms and models from JSON and updates them through the DAOs with the importing
 * person as creator and alteror.
 */
package com.selnotix.kmss.sys.modeling.datainit.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataCustomForm;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataCustomListForm;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataInsystemForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingMaindataUtil {
	private static final Logger logger = LoggerFactory.getLogger(ModelingMaindataUtil.class);
	
	/**
	 * Filled on first use by its getter, like the other service fields below.
	 */
	private static ISysFormMainDataCustomService sysFormMainDataCustomService;
	
	private static ISysFormMainDataInsystemService sysFormMainDataInsystemService;
	
	private static ISysFormMainDataCustomService getSysFormMainDataCustomService() {
		if(sysFormMainDataCustomService==null) {
			sysFormMainDataCustomService =  (ISysFormMainDataCustomService) SpringBeanUtil.getBean("sysFormMainDataCustomService");
		}
		return sysFormMainDataCustomService;
	}
	
	private static ISysFormMainDataInsystemService getSysFormMainDataInsystemService() {
		if(sysFormMainDataInsystemService==null) {
			sysFormMainDataInsystemService =  (ISysFormMainDataInsystemService) SpringBeanUtil.getBean("sysFormMainDataInsystemService");
		}
		return sysFormMainDataInsystemService;
	}

	protected static ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;

	protected static ISysFormJdbcDataSetCategoryService getSysFormJdbcDataSetCategoryService() {

		if (xFormJdbcDataSetCategoryService == null) {

			xFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) SpringBeanUtil
					.getBean("xFormJdbcDataSetCategoryService");

		}

		return xFormJdbcDataSetCategoryService;

	}
	protected static ISysFormDbTableService sysFormDbTableService;
	public static ISysFormDbTableService getSysFormDbTableService() {
		if (sysFormDbTableService == null) {
			sysFormDbTableService = (ISysFormDbTableService) SpringBeanUtil.getBean("sysFormDbTableService");
		}
		return sysFormDbTableService;
	}
	/**
	 * Built once and then reused for every custom record serialized.
	 */
	private static JsonConfig customJC = null;
	
	/**
	 * Synchronized so only one config is built; the excluded names are also handed to
	 * DatainitFileUtil's property filter builder.
	 */
	public static synchronized JsonConfig getCustomJC() {
		
		if (customJC == null) {
			customJC = new JsonConfig();
			String[] excludeField = {"locale","fieldMessageKeyMap","modelClass","toModelPropertyMap", "docAlterTime", "docCreateTime",
					"docAlterorId", "docAlterorName", "docCreatorId", "docCreatorName"};
			ModelingMaindataUtil.addExcludes(customJC, excludeField);
            customJC.setJsonPropertyFilter(DatainitFileUtil.buildJsonPropertyFilter4Empty(new HashSet<>(Arrays.asList(excludeField))));
		}
		
		return customJC;
	}
	
	private static JsonConfig inSystemJC = null;
	
	/**
	 * Same pattern as getCustomJC, but it also drops the in-system form's display-text fields and
	 * isAuth.
	 */
	public static synchronized JsonConfig getInSystemJC() {
		
		if(inSystemJC == null) {
			inSystemJC = new JsonConfig();
			String[] excludeField = {"locale","fieldMessageKeyMap","modelClass","toModelPropertyMap","fdEditAuthText","fdModelNameText","fdRTFSubjectText","fdReadAuthText","fdSearchText",
					"fdSelectBlockText","fdWhereBlockText","isAuth", "docAlterTime", "docCreateTime", "docAlterorId", "docAlterorName", 
					"docCreatorId", "docCreatorName"};
			ModelingMaindataUtil.addExcludes(inSystemJC, excludeField);
            inSystemJC.setJsonPropertyFilter(DatainitFileUtil.buildJsonPropertyFilter4Empty(new HashSet<>(Arrays.asList(excludeField))));
		}
		return inSystemJC;
	}
	
	/**
	 * @Description 从设计器文档html中获取基础数据并放入maindatas中
	 * @param fdDesignerHtml
	 * @param key
	 * @param maindatas
	 * @param designHtmlIdList id+key表示表单已经处理过了，不需要再次处理
	 * @return void
	 */
	public static void  findFormsAndPut2Map(String fdDesignerHtml,String key,Map<String, Map<String, String>> maindatas  , List<String> designHtmlIdList) {
		// ModelingDesignHtmlUtil picks out the ids referenced for this key only; a null or empty
		// result ends the call.
		List<String> ids = ModelingDesignHtmlUtil.findMaindataIds(fdDesignerHtml, key);
		if(ArrayUtil.isEmpty(ids)) {
			return;
		}
		for (String id : ids) {
			if(StringUtil.isNull(id)) {
				// A blank id is skipped, and the ids after it are still processed.
				continue;
			}
			//相同id+key 下只需要处理一遍
			if(!designHtmlIdList.contains(id+key)) {
				findFormAndPut2Map(key, maindatas, id, designHtmlIdList);
			}
		}
		
	}
	
	/**
	 * Loads one record by key and id, adds its JSON to maindatas and marks id+key as done; a key
	 * that matches neither branch leaves form null, so it is only marked.
	 */
	private static void findFormAndPut2Map(String key, Map<String, Map<String, String>> maindatas, String id,List<String> designHtmlIdList) {
		IExtendForm form = null;
		JsonConfig jc = null;
		String designHtmlId = id+key;
		if("MAINDATACUSTOM".equals(key)) {
			form = findCustom(id);
			jc = ModelingMaindataUtil.getCustomJC();
			if(form!=null) {
				SysFormMainDataCustomForm customForm = (SysFormMainDataCustomForm) form;
				if("true".equals(customForm.getIsCascade())) {
					String cascadeCustomId = customForm.getCascadeCustomId();
					if(StringUtil.isNotNull(cascadeCustomId)) {
						// The current id is marked before the recursion, so a cascade chain that
						// loops back to it stops at the check below.
						if(!designHtmlIdList.contains(designHtmlId)) {
							designHtmlIdList.add(designHtmlId);
						}
						//防止死循环
						if(!designHtmlIdList.contains(cascadeCustomId+key)) {
							findFormAndPut2Map(key, maindatas, cascadeCustomId, designHtmlIdList);
						}
					}
				}
			}
			
		}else if("MAINDATAINSYSTEM".equals(key)) {
			form = findInsystem(id);
			jc = ModelingMaindataUtil.getInSystemJC();
		}
		// A record that was not found or failed to load is still marked, so later references to it
		// are not looked up again.
		if(form==null) {
			if(!designHtmlIdList.contains(designHtmlId)) {
				designHtmlIdList.add(designHtmlId);
			}
			return ;
		}
			
		// A later record with the same fdId under the same key replaces the earlier JSON.
		JSONObject json = JSONObject.fromObject(form,jc);
		if(maindatas.containsKey(key)) {
			maindatas.get(key).put(form.getFdId(), json.toString());
		}else {
			Map<String,String> formMap = new HashMap<String,String>();
			formMap.put(form.getFdId(), json.toString());
			maindatas.put(key, formMap);
		}
		if(!designHtmlIdList.contains(designHtmlId)) {
			designHtmlIdList.add(designHtmlId);
		}
	}
	
	/**
	 * Appends to any excludes already on jc; for example, existing ["a"] plus ["b","c"] gives
	 * ["a","b","c"], duplicates kept; a null array leaves jc unchanged.
	 */
	public static void addExcludes(JsonConfig jc,String[] excludeField) {
		if(excludeField==null) {
			return;
		}
		String[] excludes = jc.getExcludes();
		if(excludes!=null&&excludes.length>0) {
			List<String> list = new ArrayList<String>(Arrays.asList(excludes));
			List<String> addFields = new ArrayList<String>(Arrays.asList(excludeField));
			list.addAll(addFields);
			excludes = list.toArray(new String[0]);
		}else {
			excludes = excludeField;
		}
		jc.setExcludes(excludes);
	}
	
	/**
	 * Returns null both when no record exists and when loading or conversion throws; each case is
	 * logged, so callers treat them the same.
	 */
	private static SysFormMainDataCustomForm findCustom(String id) {
		try {
			SysFormMainDataCustom model  = (SysFormMainDataCustom) getSysFormMainDataCustomService().findByPrimaryKey(id);
			if(model==null) {
				logger.error("[业务建模]未找到表单引用的自定义基础数据,id="+id);
				return null;
			}
			SysFormMainDataCustomForm rtnForm = (SysFormMainDataCustomForm)getSysFormMainDataCustomService().convertModelToForm(null, model, new RequestContext());
			
			return rtnForm;
		}catch (Exception e) {
			logger.error("[业务建模]自定义基础数据导出失败,id="+id,e);
			return null;
		}
		
	}
	
	/**
	 * Same contract as findCustom, for in-system records.
	 */
	private static SysFormMainDataInsystemForm findInsystem(String id) {
		try {
			SysFormMainDataInsystem model  = (SysFormMainDataInsystem) getSysFormMainDataInsystemService().findByPrimaryKey(id);
			if(model==null) {
				logger.error("[业务建模]未找到表单引用的系统内基础数据,id="+id);
				return null;
			}
			SysFormMainDataInsystemForm rtnForm =(SysFormMainDataInsystemForm) getSysFormMainDataInsystemService().convertModelToForm(null, model, new RequestContext());
			return rtnForm;
		}catch (Exception e) {
			logger.error("[业务建模]系统内基础数据导出失败,id="+id,e);
			return null;
		}
		
	}

	/**
	 * Import entry point; it does nothing when maindatas has no entry for key, and the person is
	 * loaded from the runtime's docCreatorId.
	 */
	public static void saveOrUpdateByJSONObject(String key,JSONObject maindatas,ProcessRuntime processRuntime) throws Exception {
		if(!maindatas.containsKey(key)) {
			return;
		}
		String docCreatorId = processRuntime.getDocCreatorId();
		SysOrgPerson person = (SysOrgPerson)getSysFormMainDataCustomService().findByPrimaryKey(docCreatorId, SysOrgPerson.class, false);

		// Unless ModelUtil.isModelMerge reports the fixed default category id, a category with
		// that id and name is written through the DAO's update.
		if (!ModelUtil.isModelMerge(SysFormJdbcDataSetCategory.class.getName(), "a6ef9d5c650a7c6475d5b774aff94fa4")) {
			SysFormJdbcDataSetCategory cate = new SysFormJdbcDataSetCategory();
			cate.setFdId("a6ef9d5c650a7c6475d5b774aff94fa4");
			cate.setFdName("低代码平台基础数据");

			cate.setDocCreator(person);
			cate.setDocCreateTime(new Date());
			getSysFormJdbcDataSetCategoryService().getBaseDao().update(cate);
		}
		JSONObject jsons = maindatas.getJSONObject(key);
		// Shared by every record in the loop, so a cascade parent already saved as a dependency is
		// skipped when its own turn comes.
		List<String> savedIds = new ArrayList<String>();
		// Each value is a serialized form; a blank category id, or one isModelMerge does not
		// report, is changed to the default category.
		for (Object str : jsons.values()) {
			JSONObject json = JSONObject.fromObject(str.toString());
			String cateId = json.optString("docCategoryId");
			if (StringUtil.isNull(cateId)
					|| !ModelUtil.isModelMerge(SysFormJdbcDataSetCategory.class.getName(), cateId)) {
				json.put("docCategoryId", "a6ef9d5c650a7c6475d5b774aff94fa4");
				json.put("docCategoryName", "低代码平台基础数据");
			}
			ModelingMaindataUtil.saveOrUpdateByJSONObject(key, json, jsons, savedIds, person, processRuntime);
		}
	}

			
	/**
	 * 保存、更新基础数据（support递归相关）
	 * @param key
	 * @param json
	 * @param jsons
	 * @param savedIds 已保存完的id
	 * @param perosn
	 * @throws Exception
	 */
	protected static void saveOrUpdateByJSONObject(String key, JSONObject json, JSONObject jsons, List<String> savedIds, SysOrgPerson perosn,ProcessRuntime processRuntime) throws Exception {
		// Custom records are de-duplicated by fdId, and the id is added before recursing, so a
		// cascade loop ends.
		if("MAINDATACUSTOM".equals(key)) {
			String fdId = getJSONString(json, "fdId");
			if(savedIds.contains(fdId)) return;
			savedIds.add(fdId);
			if("true".equals(getJSONString(json, "isCascade"))&&StringUtil.isNotNull(getJSONString(json, "cascadeCustomId"))) {
				String cascadeCustomId = getJSONString(json, "cascadeCustomId");
				if(!savedIds.contains(cascadeCustomId)) {
					if(!jsons.containsKey(cascadeCustomId)) {
						// A missing parent aborts the whole import with this exception, unlike
						// save failures, which are only logged.
						throw new Exception("[业务建模]找不到自定义数据"+fdId+"依赖的父类:"+cascadeCustomId);
					}
					Object parent = jsons.get(cascadeCustomId);
					JSONObject parentJson = JSONObject.fromObject(parent.toString());

					// A parent can be reached before its own loop turn, so its category gets the
					// same default treatment here.
					String cateId = parentJson.optString("docCategoryId");
					if (StringUtil.isNull(cateId)
							|| !ModelUtil.isModelMerge(SysFormJdbcDataSetCategory.class.getName(), cateId)) {
						parentJson.put("docCategoryId", "a6ef9d5c650a7c6475d5b774aff94fa4");
						parentJson.put("docCategoryName", "低代码平台基础数据");
					}
					ModelingMaindataUtil.saveOrUpdateByJSONObject(key, parentJson, jsons, savedIds, perosn,processRuntime);
				}
			}
			ModelingMaindataUtil.saveOrUpdateByJsonString(key, json, perosn,processRuntime);
			savedIds.add(fdId);
		}else {
			ModelingMaindataUtil.saveOrUpdateByJsonString(key, json, perosn,processRuntime);
		}
	}

	/**
	 * Returns "" for an absent key, so the isNull checks treat missing fields as blank.
	 */
	private static String getJSONString(JSONObject json,String key) {
		if(json.containsKey(key)) {
			return json.getString(key);
		}else {
			return "";
		}
	}
	

			
	/**
	 * 根据JSON字符串 更新基础数据
	 * @param key
	 * @param json
	 * @param perosn
	 */
	private static void saveOrUpdateByJsonString(String key,JSONObject json,SysOrgPerson perosn,ProcessRuntime processRuntime) {
		try {
			if("MAINDATACUSTOM".equals(key)) {
				// Tells the JSON-to-bean conversion to build sysFormMainDataCustomList entries as
				// SysFormMainDataCustomListForm.
				Map<String, Class> classMap = new HashMap<String, Class>();
				classMap.put("sysFormMainDataCustomList", SysFormMainDataCustomListForm.class);
				JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(SysFormMainDataCustomForm.class, classMap,new HashSet<String>());
				SysFormMainDataCustomForm customForm = (SysFormMainDataCustomForm)JSONObject.toBean(json, jc);
				SysFormMainDataCustom model = (SysFormMainDataCustom)getSysFormMainDataCustomService().convertFormToModel(customForm, null, new RequestContext());
				// Creator and alteror are both set to the importing person, with current times.
				model.setDocAlteror(perosn);
				model.setDocAlterTime(new Date());
				model.setDocCreator(perosn);
				model.setDocCreateTime(new Date());
				getSysFormMainDataCustomService().getBaseDao().update(model);
			}else if("MAINDATAINSYSTEM".equals(key)) {
				SysFormMainDataInsystemForm inSystemForm = (SysFormMainDataInsystemForm)JSONObject.toBean(json, SysFormMainDataInsystemForm.class);
				SysFormMainDataInsystem model = (SysFormMainDataInsystem)getSysFormMainDataCustomService().convertFormToModel(inSystemForm, null, new RequestContext());
				ISysFormJdbcDataSetCategoryService sysFormJdbcDataSetCategoryService = (ISysFormJdbcDataSetCategoryService) SpringBeanUtil.getBean("xFormJdbcDataSetCategoryService");
				
				String docCategoryId = json.optString("docCategoryId");
				SysFormJdbcDataSetCategory docCate = (SysFormJdbcDataSetCategory)sysFormJdbcDataSetCategoryService.findByPrimaryKey(docCategoryId, SysFormJdbcDataSetCategory.class, true);

				// Here fdModelName holds a table id; if idReplace maps "t1" to "t2", the model is
				// pointed at "t2" before the lookup below.
				String fdDbtableId = model.getFdModelName();
				if(processRuntime.getIdReplace().containsKey(fdDbtableId)) {
					fdDbtableId =processRuntime.getIdReplace().get(fdDbtableId);
					model.setFdModelName(fdDbtableId);
				}
				// The record is saved only when that table exists; otherwise it is skipped with a
				// warning.
				if(getSysFormDbTableService().findByPrimaryKey(fdDbtableId)!=null) {
					// A category missing from the database is created with the id and name carried
					// in the JSON.
					if(docCate==null) {
						System.out.println("新建");
						docCate = new SysFormJdbcDataSetCategory();
						docCate.setFdName(json.optString("docCategoryName"));
						docCate.setFdDesc("建模导入，时间："+new Date());
						docCate.setDocCreateTime(new Date());
						docCate.setFdId(docCategoryId);
						docCate.setDocCreator(perosn);
						sysFormJdbcDataSetCategoryService.getBaseDao().add(docCate);
						model.setDocCategory(docCate);
					}
					model.setDocAlteror(perosn);
					model.setDocAlterTime(new Date());
					model.setDocCreator(perosn);
					model.setDocCreateTime(new Date());
					
					getSysFormMainDataCustomService().getBaseDao().update(model);
					
				}else {
					ModelingMaindataUtil.logger.warn("[业务建模]保存基础数据时未找到对应的映射fdDbtableId="+fdDbtableId+"，json="+json);
				}
			}
		}catch (Exception e) {
			ModelingMaindataUtil.logger.error("[业务建模]保存基础数据时出错key="+key+"，json="+json,e);
		}
	}
}
