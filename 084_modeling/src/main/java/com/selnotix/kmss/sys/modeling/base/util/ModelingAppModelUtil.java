/*
 * Builds JSON listings of modeling applications and their models for selection screens, and
 * answers lookups about models, flows, categories, grouping counts and mechanism switches. Each
 * new instance fetches its three services from the Spring context in an instance initializer.
 * Queries are built as HQLInfo join and where blocks, usually passed through
 * VersionUtil.buildVersionHql, then run with the services' findList. The static
 * buildAllAppInfosHql supplies the permission-filtered application query that several instance
 * methods extend with their own conditions. Listings are nested JSON objects keyed by application
 * id and then by model id.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppModelUtil {
	/**
	 * Only getMainService writes to this logger.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(ModelingAppModelUtil.class);

	IModelingAppModelService modelingAppModelService;
	IModelingApplicationService modelingApplicationService;
	private SysFormDictTreeVarService sysFormDictVarTree;

	{
		modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
				.getBean("modelingAppModelService");
		modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");
		sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil
				.getBean("sysFormDictVarTree");
	}

	// 校验模块列表
	public JSONObject getALlModelingCheckParam(String name, String searchFlow) throws Exception {
		JSONObject json = new JSONObject();
		fullModelListCheckParam(json,name,searchFlow);
		return json;
	}

	/**
	 * Produces modelList → appId → {name, models: {modelId → {id,name,icon}}} over applications
	 * the user may edit. Applications without models are skipped, but an application whose models
	 * are all filtered out still appears with only its name, because "models" is put only inside
	 * the inner loop.
	 */
	public void fullModelListCheckParam(JSONObject targetJson,String searchName,String searchFlow) throws Exception{
		JSONObject modelList = new JSONObject();
		HQLInfo hqlInfo = buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_EDITOR);
		List<ModelingApplication> lists = modelingApplicationService.findList(hqlInfo);
		// True only when searchFlow is exactly "true".
		boolean enableFlow  = StringUtil.isNotNull(searchFlow) && "true".equals(searchFlow)?true:false;
        for(ModelingApplication application:lists){
			List<ModelingAppModel> modelingAppModels = application.getFdModels();
			if(ArrayUtil.isEmpty(modelingAppModels)){
				continue;
			}
			String appId = application.getFdId();
			String appName = application.getFdName();
			JSONObject modelListItem = new JSONObject();
			JSONObject models = new JSONObject();
			for(ModelingAppModel modelingAppModel:modelingAppModels){
				String modelName = modelingAppModel.getFdName();
				//只查是否启用流程的模块
				if((enableFlow && Boolean.FALSE.equals(modelingAppModel.getFdEnableFlow())) || (StringUtil.isNotNull(searchName) && !modelName.contains(searchName))){
					continue;
				}
				models.put(modelingAppModel.getFdId(), getJSONObject(modelingAppModel));
				modelListItem.put("models", models);
			}
			modelListItem.put("name",appName);
			modelList.put(appId,modelListItem);
		}
		targetJson.put("modelList",modelList);
	}


	// 获取全部的模块
	public JSONObject getALlModeling(String name) throws Exception {
		JSONObject json = new JSONObject();
		fullModelList(json,name);
		return json;
	}
	// 获取全部的模块
	public JSONObject getALlModeling() throws Exception {

		JSONObject targetJson = new JSONObject();
		JSONObject modelList = new JSONObject();
		JSONObject modelListName = new JSONObject();
		HQLInfo hqlInfo = buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_EDITOR);
		// The join is prepended so the modelingApplication alias exists before the permission
		// joins and conditions that use it.
		hqlInfo.setJoinBlock(" left join modelingAppModel.fdApplication modelingApplication" + hqlInfo.getJoinBlock());
		VersionUtil.buildVersionHql(hqlInfo);
		List<ModelingAppModel> lists = modelingAppModelService.findList(hqlInfo);
        for(ModelingAppModel model:lists){
			ModelingApplication modelingApplication = model.getFdApplication();
			if (modelingApplication == null) {
				continue;
			}
			String appId = modelingApplication.getFdId();
			JSONObject modelListItem = new JSONObject();
			JSONObject modelListItemName = new JSONObject();
			JSONObject models = new JSONObject();
			// A later model of an already seen application is merged into its existing entry.
			// modelListItemName stays empty in that case, so modelListName gets one entry per
			// application.
			if(modelList.containsKey(appId)){
				modelListItem = modelList.getJSONObject(appId);
				models = modelListItem.getJSONObject("models");
			}else{
				String appName = model.getFdApplication().getFdName();
				modelListItem.put("name",appName);
				modelListItemName.put("name",appName);
			}
			models.put(model.getFdId(),model.getFdName());
			modelListItem.put("models",models);
			modelList.put(appId,modelListItem);
			if (modelListItemName.size() > 0) {
				modelListName.put(appId, modelListItemName);
			}
		}
        targetJson.put("modelList",modelList);
        targetJson.put("modelListName",modelListName);

		return targetJson;
	}

	// 按应用拉取模块，未指定应用时拉取全部
	public JSONArray listModelByAppId(String fdAppId) throws Exception {
		// Returns a flat array of {id,name,icon}; with a null or empty fdAppId no where block is
		// set and every version-filtered model is listed.
		JSONArray modelList = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(" left join modelingAppModel.fdApplication.fdVersion fdVersion left join modelingAppModel.fdApplication fdApplication");
		if (StringUtil.isNotNull(fdAppId)) {
			hqlInfo.setWhereBlock("fdApplication.fdId = :fdAppId");
			hqlInfo.setParameter("fdAppId",fdAppId);
		}
		VersionUtil.buildVersionHql(hqlInfo);
		List<ModelingAppModel> lists = modelingAppModelService.findList(hqlInfo);
        for(ModelingAppModel model:lists){
			modelList.add(getJSONObject(model));
		}
        return modelList;

	}

	/**
	 * Like the editor listing but with no permission filter: models are matched by a like on the
	 * model name or the application's fdAppName, and each model maps to its full {id,name,icon}
	 * object.
	 */
	public void fullModelList(JSONObject targetJson,String searchName) throws Exception{
		JSONObject modelList = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(" left join modelingAppModel.fdApplication.fdVersion fdVersion left join modelingAppModel.fdApplication fdApplication");
		if(StringUtil.isNotNull(searchName)){
			hqlInfo.setWhereBlock("(modelingAppModel.fdName like :searchName"
					+" or fdApplication.fdAppName like :searchName  )");
			// Wrapped in % for a contains match, e.g. "order" becomes "%order%".
			hqlInfo.setParameter("searchName","%"+searchName+"%");
		}
		VersionUtil.buildVersionHql(hqlInfo);
		List<ModelingAppModel> lists = modelingAppModelService.findList(hqlInfo);
		for(ModelingAppModel model:lists){
			ModelingApplication modelingApplication = model.getFdApplication();
			if(modelingApplication == null){
				continue;
			}
			String appId = modelingApplication.getFdId();
			JSONObject modelListItem = new JSONObject();
			JSONObject models = new JSONObject();
			if(modelList.containsKey(appId)){
				modelListItem = modelList.getJSONObject(appId);
				models = modelListItem.getJSONObject("models");
			}else{
				String appName = model.getFdApplication().getFdName();
				modelListItem.put("name",appName);
			}
			models.put(model.getFdId(),getJSONObject(model));
			modelListItem.put("models",models);
			modelList.put(appId,modelListItem);
		}
		targetJson.put("modelList",modelList);
	}

	private JSONObject getJSONObject(ModelingAppModel model){
		JSONObject modelItem = new JSONObject();
		modelItem.put("id",model.getFdId());
		modelItem.put("name",model.getFdName());
		modelItem.put("icon",model.getFdIcon());
		return modelItem;
	}

	public SysFormTemplate getFormByModelId(String modelMainId) throws Exception {
		return (SysFormTemplate)sysFormDictVarTree.getFormByTempId(modelMainId, "template");
    }

	/**
	 * Returns the model's id, name and application id. Flow-enabled models also get info.num, the
	 * flow count, and for exactly one flow its id and name; with two flows info is just {num:2}.
	 */
	public JSONObject getFlowInfoByModelId(String modelMainId) throws Exception {
		JSONObject flowInfo = new JSONObject();
		ModelingAppModel mainModel = (ModelingAppModel) modelingAppModelService
				.findByPrimaryKey(modelMainId, ModelingAppModel.class.getName(), false);
		flowInfo.put("model",mainModel.getFdId());
		flowInfo.put("modelName",mainModel.getFdName());
		flowInfo.put("appId",mainModel.getFdApplication().getFdId());
		// 业务流程模块
		if (mainModel.getFdEnableFlow()) {
			flowInfo.put("fdEnableFlow","true");
			JSONObject info = new JSONObject();
			List<ModelingAppFlow> flows = mainModel.getFdFlows();
			info.put("num",flows.size());
			if(flows.size()==1){
				info.put("flowId",flows.get(0).getFdId());
				info.put("flowName",flows.get(0).getFdName());
			}
			flowInfo.put("info",info);
		} else {
			flowInfo.put("fdEnableFlow","false");
		}
		return flowInfo;
	}

	/**
	 * True when at least one model with exactly this name exists in the application after the
	 * version filter.
	 */
	public boolean isExistAppModelName(String appId,String modelName) throws Exception {
		//判断应用中是否存在相同的模块名称
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(" left join modelingAppModel.fdApplication.fdVersion fdVersion left join modelingAppModel.fdApplication fdApplication");
		hqlInfo.setWhereBlock("(modelingAppModel.fdName = :modelName and fdApplication.fdId = :appId)");
		hqlInfo.setParameter("modelName",modelName );
		hqlInfo.setParameter("appId",appId );
		VersionUtil.buildVersionHql(hqlInfo);
		List<ModelingAppModel> lists = modelingAppModelService.findList(hqlInfo);
		return !ArrayUtil.isEmpty(lists);
	}

	/**
	 * Returns the ids from the input that exist. A semicolon list runs one IN query, so "a;b" with
	 * only a stored gives ["a"], in query result order. A single id is looked up by primary key.
	 * "a;" also takes the IN path, since the trailing empty part is dropped by split.
	 */
	public List<String> existAppModelId(String modelIds) throws Exception {
		List<String> lists = new ArrayList<>();

		if(StringUtil.isNull(modelIds)){
			return lists;
		} else if(modelIds.contains(";")){
			//多个id
			HQLInfo hqlInfo = new HQLInfo();
			String where = HQLUtil.buildLogicIN("modelingAppModel.fdId",Arrays.asList(modelIds.split(";")));
			hqlInfo.setWhereBlock(where);
			List<ModelingAppModel> modelList = modelingAppModelService.findList(hqlInfo);
			for(int i=0;i<modelList.size();i++){
				if (modelList.get(i) != null)  {
					lists.add(modelList.get(i).getFdId());
				}
			}
		} else {
			ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(modelIds,ModelingAppModel.class,true);
			if (modelingAppModel != null) {
				lists.add(modelingAppModel.getFdId());
			}
		}
		return lists;
	}

	/*
	 * 拥有 ROLE_MODELING_APP_EDITOR 角色时可查看所有应用，
	 * 否则按权限类型过滤
	 */
	public static HQLInfo buildAllAppInfosHql(SysAuthConstant.AuthCheck checkType) {

		HQLInfo hql = new HQLInfo();
		StringBuilder whereBlock = new StringBuilder();
		String joinBlock = " left join modelingApplication.fdVersion fdVersion ";
		// Holders of ROLE_MODELING_APP_EDITOR and SYS_NONE checks get no permission filter.
		// SYS_READER is left to the auth check parameter. Any other type keeps applications where
		// one of the user's org ids is among authAllEditors or the user created the application.
		if (!UserUtil.checkRole("ROLE_MODELING_APP_EDITOR")
				&& !SysAuthConstant.AuthCheck.SYS_NONE.equals(checkType)) {
			if (SysAuthConstant.AuthCheck.SYS_READER.equals(checkType)) {
				hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,SysAuthConstant.AuthCheck.SYS_READER);
			} else {
				joinBlock += " left join modelingApplication.authAllEditors auths ";
				whereBlock.append("(");
				whereBlock.append(HQLUtil.buildLogicIN("auths.fdId",
						UserUtil.getKMSSUser().getUserAuthInfo()
								.getAuthOrgIds()));
				whereBlock.append(" or ");
				whereBlock.append("modelingApplication.docCreator.fdId=:userId ");
				whereBlock.append(")");

				hql.setParameter("userId",UserUtil
						.getKMSSUser().getUserId());
			}
		}
		hql.setJoinBlock(joinBlock);
		hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ",
				whereBlock.toString()));
		VersionUtil.buildVersionHql(hql);
		// Distinct results are needed because the authAllEditors join can return one application
		// per matching editor row.
		hql.setDistinctType(1);
		return hql;
	}

	/**
	 * Same permission filter as buildAllAppInfosHql for the given check type, minus the
	 * application with fdAppId.
	 */
	public List<ModelingApplication> findOtherApplication(String fdAppId, SysAuthConstant.AuthCheck checkType) throws Exception{
		ModelingAppModelUtil util = new ModelingAppModelUtil();
		HQLInfo hqlInfo = buildAllAppInfosHql(checkType);
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"modelingApplication.fdId != :fdAppId");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdAppId",fdAppId);
		hqlInfo.setModelName(ModelingApplication.class.getName());
		return modelingApplicationService
				.findList(hqlInfo);
	}

	/**
	 * Reads only the "c.fdCategory.fdId" parameter. A single value is split on semicolons, while
	 * several values are used as given. A single empty value adds no category condition, though
	 * the category join is still appended.
	 */
	public static HQLInfo buildFdCategoryHql(HQLInfo hql, Map<String, String[]> parameterMap) {
		String where = hql.getWhereBlock();
		String joinBlock = hql.getJoinBlock();
		joinBlock += " left join modelingApplication.fdCategory cate ";
		boolean isNull = false;
		List<String> fdIds = new ArrayList<String>();
		for (Iterator keys = parameterMap.keySet().iterator(); keys.hasNext();) {
			String name = (String) keys.next();
			if ("c.fdCategory.fdId".equals(name)) {
				name = name.trim();
				String[] values = parameterMap.get(name);
				if (values.length == 1) {
					if (StringUtil.isNull(values[0])) {
						isNull = true;
					} else {
						values = values[0].split("\\;");
					}
				}
				if (values.length > 0) {
					fdIds = Arrays.asList(values);
				}
			}
		}
		if (!isNull) {
			if (fdIds.size() > 0) {
				where = StringUtil.linkString(where, " and ", "(");
				where += HQLUtil.buildLogicIN("cate.fdId", fdIds);
				// "noCate" in the ids also admits uncategorised applications, e.g. "a;noCate"
				// gives an IN test on a and noCate or'ed with cate.fdId is null.
				if (fdIds.contains("noCate")) {
					where += " or cate.fdId is null) ";
				} else {
					where += " ) ";
				}
			}
		}
		hql.setJoinBlock(joinBlock);
		hql.setWhereBlock(where);
		return hql;
	}
	
	public JSONArray allApplication() throws Exception{
		ModelingAppModelUtil util = new ModelingAppModelUtil();
		// SYS_NONE skips the permission filter, so every version-filtered application is returned
		// as a {name, value} pair with the id as value.
		HQLInfo hqlInfo = buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_NONE);
		hqlInfo.setModelName(ModelingApplication.class.getName());
		List<ModelingApplication> list = modelingApplicationService
				.findList(hqlInfo);
		JSONArray array = new JSONArray();
		for (ModelingApplication application : list) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", application.getFdName());
			jsonObject.put("value", application.getFdId());
			array.add(jsonObject);
		}
		return array;
	}
	
	/**
	 * Permission-filtered applications for the check type, restricted to those with fdValid true.
	 */
	public List<ModelingApplication> findAllApplication(SysAuthConstant.AuthCheck checkType) throws Exception{
		ModelingAppModelUtil util = new ModelingAppModelUtil();
		HQLInfo hqlInfo = buildAllAppInfosHql(checkType);
		String whereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"modelingApplication.fdValid = :fdValid");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdValid",true);
		hqlInfo.setModelName(ModelingApplication.class.getName());
		return modelingApplicationService
				.findList(hqlInfo);
	}

	/**
	 * Counts rows per value of groupField in the model's own table. The field is used only if it
	 * equals one of the table's column names; otherwise, or with no table or field, the map is
	 * empty.
	 */
	public Map<String, Integer> getGroupMap(String modelMainId, String groupField) throws Exception {
		SysFormDbTable dbTable = ModelingDictDataUtil.getDbTable(modelMainId);
		Map<String, Integer> groupMap = new HashMap<>();
		if(dbTable != null && StringUtil.isNotNull(dbTable.getFdTable()) && StringUtil.isNotNull(groupField)){

			boolean isContained = false;
			for (SysFormDbColumn dbColumn : dbTable.getFdColumns()) {
				if (groupField.equals(dbColumn.getFdColumn())) {
					isContained = true;
					break;
				}
			}
			if (!isContained) {
				return groupMap;
			}

			String sql = "select "+groupField+",count(*) from "+dbTable.getFdTable()+" group by "+groupField;
			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			List<Object[]> list = baseDao.getHibernateSession().createNativeQuery(sql).list();
			for(Object[] value: list){
				// Null and empty values share the key "_", which is why counts for an existing key
				// are added rather than replaced; e.g. 3 null rows and 2 empty rows give "_" → 5.
				String filedValue = value[0]!=null && !"".equals(value[0].toString())?value[0].toString():"_";
				Integer count = value[1]==null?0:Integer.valueOf(value[1].toString());
				if(groupMap.containsKey(filedValue)){
					count += groupMap.get(filedValue);
				}
				groupMap.put(filedValue,count);
			}
		}
		return groupMap;
	}

	/**
	 * Resolves the service bean named by the data dictionary for a model class name. It returns
	 * null for an empty name or when the lookup throws, and logs the failure.
	 */
	public static IBaseService getMainService(String modelName) {
		if (StringUtil.isNull(modelName)) {
			return null;
		}
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			return (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
		} catch (Exception e) {
			logger.error("获取主文档service失败", e);
			return null;
		}
	}

	/**
	 * 判断机制是否启用
	 */
	public static boolean hasDeployMechanism(String fdMechanismConfig, String key) {
		if (StringUtil.isNull(fdMechanismConfig)) {
			return false;
		}

		JSONObject json = JSONObject.fromObject(fdMechanismConfig);
		if (!json.containsKey(key)) {
			return false;
		}

		Object mechanismConfig = json.get(key);
		if (mechanismConfig instanceof JSONObject) {
			JSONObject config = (JSONObject) mechanismConfig;
			String enable = config.optString("enable", "");
			return "true".equals(enable);
		} else {
			return "true".equals(json.getString(key));
		}
	}
}
