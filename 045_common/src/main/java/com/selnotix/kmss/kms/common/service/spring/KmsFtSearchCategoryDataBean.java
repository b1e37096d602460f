/*
 * Builds tree nodes for the categories of one full-text search module, choosing the build by the
 * "type" request parameter. getDataList maps the "modelName" parameter to full registered class
 * names, finds that entry's category class in the data dictionary and fetches its service bean.
 * view, add and edit then query the children of the node in "selectdId" (or the roots) for
 * hierarchy id and name. view and edit also flag nodes by comparing each hierarchy id with the
 * keys of the "category" object saved for this module in the search config record named by "fdId".
 * Each isCheck or isExpand call reloads that record.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.common.model.KmsEntry;
import com.selnotix.kmss.kms.common.model.KmsFtsearchConfig;
import com.selnotix.kmss.kms.common.service.IKmsFtsearchConfigService;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsFtSearchCategoryDataBean implements IXMLDataBean{

	/**
	 * Set through setKmsFtsearchConfigService and read only by getCategoryContent.
	 */
	private IKmsFtsearchConfigService kmsFtsearchConfigService;
	
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		String modelName = requestInfo.getParameter("modelName");
		if (StringUtil.isNotNull(modelName)) {
			// An unknown module gives no entry and so an empty list.
			KmsEntry kmsEntry = PluginUtil.getEntryByModelClass(convertToFullModelName(modelName));
			if(kmsEntry == null){
				return resultList;
			}
			String categoryClass = kmsEntry.getCategoryClass();
			// With no dictionary model for the category class the list stays empty.
			SysDictModel dict = SysDataDict.getInstance().getModel(categoryClass);
			if(dict != null){
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(dict
								.getServiceBean());
				// The table name serves as the HQL alias for the category model in every query
				// below.
				String tableName = getModelTableName(categoryClass);
				String type = requestInfo.getParameter("type");
				// The three types are distinct, so at most one branch runs; a missing or other
				// type returns the empty list.
				if ("view".equals(type)){
					view(requestInfo,tableName,baseService,resultList);
				}
				if("add".equals(type)){
					add(requestInfo,tableName,baseService,resultList);
				}
				if("edit".equals(type)){
					edit(requestInfo,tableName,baseService,resultList);
				}
			}
		}
		
		return resultList;
	}

	/**
	 * Lists the children of selectdId with only a checkbox flag, and no checked or expanded state.
	 */
	private void add(RequestContext requestInfo, String tableName,
			IBaseService baseService, List<Map<String, Object>> resultList) throws Exception {
		String whereBlock = "";
		String selectdId = requestInfo.getParameter("selectdId");
		HQLInfo hqlInfo = new HQLInfo();
		// An empty selectdId selects the top-level categories, those with no parent.
		if (StringUtil.isNotNull(selectdId)) {
			whereBlock= new StringBuilder(tableName).append(".hbmParent.fdHierarchyId  = :fdHierarchyId").toString();
			hqlInfo.setParameter("fdHierarchyId", selectdId);
		}else{
			whereBlock= new StringBuilder(tableName).append(".hbmParent is null").toString();
		}
		hqlInfo.setSelectBlock(new StringBuilder(tableName)
		.append(".fdHierarchyId,")
		.append(tableName)
		.append(".fdName")
		.toString());
		hqlInfo.setWhereBlock(whereBlock);
		List<Object[]> infoList = baseService.findList(hqlInfo);
		for (int i = 0; i < infoList.size(); i++) {
			Map mapSearch = new HashMap<String, String>();
			Object[] info = infoList.get(i);
			
			// Row order follows the select block: index 0 is the hierarchy id and index 1 the
			// name, so "id"/"value" carry the id and "name"/"text" the name.
			mapSearch.put("name", info[1]);
			mapSearch.put("id", info[0].toString());
			mapSearch.put("text", info[1]);
			mapSearch.put("value", info[0].toString());
			mapSearch.put("isShowCheckBox", String.valueOf(true));
			resultList.add(mapSearch);
		}
	}

	/**
	 * Same query as add, but it keeps only nodes on the saved selection's paths and marks each
	 * kept node expanded.
	 */
	private void view(RequestContext requestInfo, String tableName,
			IBaseService baseService, List<Map<String, Object>> resultList) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String selectdId = requestInfo.getParameter("selectdId");
		if (StringUtil.isNotNull(selectdId)) {
			hqlInfo.setParameter("fdHierarchyId", selectdId);
			hqlInfo.setWhereBlock(new StringBuilder(tableName).append(
					".hbmParent.fdHierarchyId = :fdHierarchyId").toString());
		} else {
			hqlInfo.setWhereBlock(new StringBuilder(tableName).append(
					".hbmParent is null").toString());
		}
		hqlInfo.setSelectBlock(new StringBuilder(tableName).append(
				".fdHierarchyId,").append(tableName).append(".fdName").toString());
		List list = baseService.findValue(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			Object[] info = (Object[])list.get(i);
			String value = info[0].toString();
			// An empty id short-circuits, so such a node is kept without calling isExpand;
			// otherwise the id must occur inside a saved category key.
			if (StringUtil.isNull(value) || isExpand(value,requestInfo)){
				Map mapSearch = new HashMap<String, String>();
				mapSearch.put("name", info[1]);
				mapSearch.put("id", info[0].toString());
				mapSearch.put("text", info[1]);
				mapSearch.put("value", info[0].toString());
				mapSearch.put("isShowCheckBox", String.valueOf(true));
				// isChecked is stored as a Boolean, while the other flags are the strings "true"
				// or "false".
				mapSearch.put("isChecked", isCheck(value,requestInfo));
				mapSearch.put("isExpanded", String.valueOf(true));
				resultList.add(mapSearch);
			}
		}
		
	
	}


	/**
	 * Returns every child node; isChecked uses exact key matching and isExpanded uses substring
	 * matching, both as Booleans.
	 */
	private void edit(RequestContext requestInfo, String tableName,
			IBaseService baseService, List<Map<String, Object>> resultList) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String selectdId = requestInfo.getParameter("selectdId");
		if (StringUtil.isNotNull(selectdId)) {
			hqlInfo.setParameter("fdHierarchyId", selectdId);
			hqlInfo.setWhereBlock(new StringBuilder(tableName).append(
					".hbmParent.fdHierarchyId = :fdHierarchyId").toString());
		} else {
			hqlInfo.setWhereBlock(new StringBuilder(tableName).append(
					".hbmParent is null").toString());
		}
		hqlInfo.setSelectBlock(new StringBuilder(tableName).append(
				".fdHierarchyId,").append(tableName).append(".fdName").toString());
		List list = baseService.findValue(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			Object[] info = (Object[])list.get(i);
			String value = info[0].toString();
			Map mapSearch = new HashMap<String, String>();
			mapSearch.put("name", info[1]);
			mapSearch.put("id", info[0].toString());
			mapSearch.put("text", info[1]);
			mapSearch.put("value", info[0].toString());
			mapSearch.put("isShowCheckBox", String.valueOf(true));
			mapSearch.put("isChecked", isCheck(value,requestInfo));
			mapSearch.put("isExpanded", isExpand(value,requestInfo));
			resultList.add(mapSearch);
		}
	}

	/**
	 * 根据当前编辑数据的fdId，得到配置表中对应模块的分类字段
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	private JSONObject getCategoryContent(RequestContext requestInfo) throws Exception{
		String fdId = requestInfo.getParameter("fdId");
		String modelName = requestInfo.getParameter("modelName");
		KmsFtsearchConfig kmsFtsearchConfig = (KmsFtsearchConfig) kmsFtsearchConfigService
				.findByPrimaryKey(fdId);
		String categoryContent = kmsFtsearchConfig.getCategoryContent();
		JSONArray json = JSONArray.fromObject(categoryContent);
		for (Iterator iterator = json.iterator(); iterator.hasNext();) {
			JSONObject obj = (JSONObject) iterator.next();
			// Compares with the raw modelName parameter, not with the full class names from
			// convertToFullModelName; the first matching module wins.
			if (modelName.equals(obj.getString("moduleId"))) {
				return obj.getJSONObject("category");
			}
		}
		
		// With no matching module the object has no keys, so isCheck and isExpand both give false.
		return new JSONObject();
	}
	
	/**
	 * 得到编辑时需要展开的节点
	 * @param value
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	private boolean isExpand(String value,RequestContext requestInfo) throws Exception{
		// True when any saved category key contains value as a substring, e.g. value "12" matches
		// key "3125"; only keys are read.
		Boolean flag = false;
		JSONObject categoryJSON = getCategoryContent(requestInfo);				
		Iterator<String> keys = categoryJSON.keys();
		while(keys.hasNext()){			
			if (keys.next().indexOf(value) > -1) {
				flag = true;
				break;
			}
		}		
		
		return flag;
	}
	
	/**
	 * 得到编辑时需要选中的节点
	 * @param value
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	private boolean isCheck(String value,RequestContext requestInfo) throws Exception{
		// True only when value equals a saved category key exactly.
		Boolean flag = false;
		JSONObject categoryJSON = getCategoryContent(requestInfo);				
		Iterator<String> keys = categoryJSON.keys();
		while(keys.hasNext()){			
			if (value.equals(keys.next())) {
				flag = true;
				break;
			}
		}
		
		return flag;
	}

	/**
	 * Drops the package and lower-cases the first letter, e.g. "a.b.FooCategory" gives
	 * "fooCategory".
	 */
	public String getModelTableName(String modelClass) {
		int dotIndex = modelClass.lastIndexOf('.');
		if (dotIndex > -1)
			modelClass = modelClass.substring(dotIndex + 1);

		return new StringBuilder(modelClass.substring(0, 1).toLowerCase())
				.append(modelClass.substring(1)).toString();
	}
	/**
	 * 将多个slectId转成className
	 * @param modelName
	 * @return
	 */
	private String convertToFullModelName(String modelName){
		// Maps each ";"-separated name to every registered full-text class with the same simple
		// name. For example, "x.Foo;Bar" with registered "p.Foo" and "q.Bar" gives "p.Foo;q.Bar".
		// A name with no match adds nothing. If the last name has no match, the result ends with
		// ";".
		String[] modelNames = modelName.split(";");
		String fullModelNames = "";
		Map ftsearches = SysConfigs.getInstance().getFtSearchs();
		for (int i = 0; i < modelNames.length; i++) {
			String resultModelName = modelNames[i];
			for (Iterator iter = ftsearches.keySet().iterator(); iter.hasNext();) {
				String ftModelName = iter.next().toString();
				String fullModelname = ftModelName;
				ftModelName = ftModelName.substring(ftModelName.lastIndexOf(".")+1);
				resultModelName = resultModelName.substring(resultModelName.lastIndexOf(".")+1);
				if(ftModelName.equals(resultModelName)){
					// The separator is added after every match except those for the last input
					// name.
					if(i == modelNames.length-1){
						fullModelNames = fullModelNames + fullModelname;
					}else{
						fullModelNames = fullModelNames + fullModelname +";";
					}
				}
			}
		}
		
		return fullModelNames;
	}
	
	public void setKmsFtsearchConfigService(
			IKmsFtsearchConfigService kmsFtsearchConfigService) {
		this.kmsFtsearchConfigService = kmsFtsearchConfigService;
	}
}
