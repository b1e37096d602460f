/*
 * Builds the JSON tree nodes for a personal process-center picker: categories, the applications in
 * a category, the flow-enabled form models of an application, and the flow templates a user may
 * start. Each public method parses a small JSON request, builds an HQLInfo query, runs it through
 * one of the injected services, and passes the Object[] rows to a listTo*Json helper. The helper
 * shapes each row into a node with text, value, nodeType and key fields. Categories are shown only
 * when a valid, published application points to them. Templates are kept only when the current
 * user passes the permission check on their "add" URL.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppCategoryService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingLbpmPersonService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义表单引擎人员流程中心服务
 */
public class ModelingLbpmPersonServiceImp extends BaseServiceImp
		implements IModelingLbpmPersonService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Collaborating services are injected through the setters below and stay null until then, so
	 * the query methods need them set before any call.
	 */
	private IModelingAppModelService modelingAppModelService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	private IModelingAppCategoryService modelingAppCategoryService;

	public void setModelingAppCategoryService(
			IModelingAppCategoryService modelingAppCategoryService) {
		this.modelingAppCategoryService = modelingAppCategoryService;
	}

	private IModelingApplicationService modelingApplicationService;

	public void setModelingApplicationService(
			IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	private IModelingAppFlowService modelingAppFlowService;

	public void setModelingAppFlowService(
			IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	@Override
	public String loadCategoryInfo(String categoryJson) {
		if (StringUtil.isNull(categoryJson)) {
			return "[]";
		}
		// Parsing happens before the try block, so a malformed request is not turned into "[]"
		// here.
		JSONObject categoryInfo = JSON.parseObject(categoryJson);
		String parentId = categoryInfo.getString("parentId");
		String parentType = categoryInfo.getString("parentType");
		String key = categoryInfo.getString("key");
		// Defaulting to "module" also keeps the switch from receiving null, since switching on a
		// null String throws NullPointerException.
		parentType = parentType == null ? "module" : parentType;

		try {
			switch (parentType) {
			case "module":
				return loadAllCategoryies();
			case "bCategory":
				return getSysModelingApp(parentId);
			default:
				break;
			}
		} catch (Exception e) {
			logger.error("个人流程中心获取分类失败", e);
			return "[]";
		}
		return "[]";
	}

	/**
	 * Builds the root level. A synthetic "no category" node comes first when some readable
	 * application lacks a category. It is followed by every category that holds at least one
	 * readable, valid, published application, in fdOrder order.
	 */
	public String loadAllCategoryies() throws Exception {
		JSONArray _array = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		List<Object[]> list = findCategories(hqlInfo);
		Map<String, Long> countMap = this.getSysModelingAppCount();
		// 无分类应用
		Long noCategoryCount = 0l;
		// getSysModelingAppCount files applications with a null category under the key "-1".
		if (countMap.containsKey("-1")) {
			noCategoryCount = countMap.get("-1");
		}
		if (noCategoryCount > 0) {
			// The argument is always true at this point, so the synthetic node is marked as having
			// children.
			JSONObject noObj = formatNoCategoryJson(noCategoryCount > 0);
			_array.add(noObj);
		}
		listToJson(list, _array, "bCategory", countMap);
		return _array.toString();
	}

	/**
	 * The empty third column pads each row to the same shape the other list queries use.
	 * listToJson reads only index 0 (name) and index 1 (id). Rows are ordered by fdOrder, with
	 * newer categories first among equal orders.
	 */
	protected List<Object[]> findCategories(HQLInfo info) throws Exception {
		info.setSelectBlock(
				"modelingAppCategory.fdName, modelingAppCategory.fdId, ''");
		info.setOrderBy(
				"modelingAppCategory.fdOrder,modelingAppCategory.docCreateTime desc");
		return modelingAppCategoryService.findValue(info);
	}

	/**
	 * Lists the applications of one category, limited by the reader-permission query plus valid
	 * and published flags. The id "-1" selects applications whose category is null. An empty count
	 * map is passed, and listToJson emits "app" rows regardless of the count, so every row becomes
	 * a leaf with hasChildren false.
	 */
	private String getSysModelingApp(String modelingCategoryId)
			throws Exception {
		// 查询所有应用列表
		HQLInfo info = ModelingAppModelUtil
				.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_READER);
		info.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingApplication");
		info.setSelectBlock(
				"modelingApplication.fdAppName, modelingApplication.fdId, ''");
		// The extra conditions start with " and", so they are joined onto the where block the
		// helper produced.
		StringBuilder whereBlock = new StringBuilder(info.getWhereBlock());
		whereBlock.append(" and modelingApplication.fdValid=:fdValid ").append(
				" and modelingApplication.fdPublish=:fdPublish");
		info.setParameter("fdValid", Boolean.TRUE);
		info.setParameter("fdPublish", Boolean.TRUE);

		if ("-1".equals(modelingCategoryId)) {
			whereBlock.append(" and modelingApplication.fdCategory is null ");
		} else {
			whereBlock.append(
					" and modelingApplication.fdCategory.fdId =:modelingCategoryId ");
			info.setParameter("modelingCategoryId", modelingCategoryId);
		}
		info.setWhereBlock(whereBlock.toString());
		info.setOrderBy("modelingApplication.docCreateTime");
		List<Object[]> result = modelingApplicationService.findValue(info);
		JSONArray _array = new JSONArray();
		listToJson(result, _array, "app", new HashMap<String, Long>());
		return _array.toString();
	}

	@Override
	public String loadSysModelingApp(String appInfo) throws Exception {
		if (StringUtil.isNull(appInfo)) {
			return "[]";
		}
		JSONObject appJson = JSON.parseObject(appInfo);
		String searchText = appJson.getString("searchText");
		// 查询所有应用列表
		HQLInfo info = ModelingAppModelUtil
				.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_READER);
		info.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingApplication");
		info.setJoinBlock(info.getJoinBlock()
				+ " left join modelingApplication.fdCategory fdCategory");
		StringBuilder whereBlock = new StringBuilder(info.getWhereBlock());
		whereBlock.append(" and modelingApplication.fdValid=:fdValid ").append(
				" and modelingApplication.fdPublish=:fdPublish");
		info.setParameter("fdValid", Boolean.TRUE);
		info.setParameter("fdPublish", Boolean.TRUE);
		info.setWhereBlock(whereBlock.toString());
		info.setOrderBy("modelingApplication.docCreateTime");
		if (StringUtil.isNotNull(searchText)) {
			info.setWhereBlock(StringUtil.linkString(info.getWhereBlock(),
					" and ", "(modelingApplication.fdAppName like :searchText)"));
			// The text is wrapped for a substring match, so "hr" becomes "%hr%".
			info.setParameter("searchText",
					new StringBuilder("%").append(searchText)
							.append("%").toString());
		}
		// No select block is set, so whole entities come back. They are flattened below into rows
		// of [name, id, category id or null, category name or null].
		List<ModelingApplication> result = modelingApplicationService
				.findList(info);
		JSONArray _array = new JSONArray();
		List<String> ids = new ArrayList<>();
		List<Object[]> results = new ArrayList<>();
		for (int i = 0; i < result.size(); i++) {
			ModelingApplication application = result.get(i);
			ids.add(application.getFdId());
			Object[] obj = new Object[4];
			obj[0] = application.getFdAppName();
			obj[1] = application.getFdId();
			obj[2] = application.getFdCategory() != null
					? application.getFdCategory().getFdId() : null;
			obj[3] = application.getFdCategory() != null
					? application.getFdCategory().getFdName() : null;
			results.add(obj);
		}

		Map<String, Long> countMap = this.getSysModelingAppModelCount(ids);
		listToModelingAppJson(results, _array, "app", countMap);
		return _array.toString();
	}

	/**
	 * Returns a marker map rather than real counts. Each category id that owns at least one
	 * matching application maps to 1, and applications without a category map to "-1". For
	 * example, apps A and B in category X plus app C with none give {X:1, "-1":1}, because
	 * repeated keys just overwrite the same value.
	 */
	private Map<String, Long> getSysModelingAppCount() throws Exception {
		// 查询所有应用列表
		HQLInfo info = ModelingAppModelUtil
				.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_READER);
		info.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingApplication");
		info.setJoinBlock(info.getJoinBlock()
				+ " left join modelingApplication.fdCategory fdCategory");
		info.setSelectBlock("modelingApplication.fdId,fdCategory.fdId");
		StringBuilder whereBlock = new StringBuilder(info.getWhereBlock());
		whereBlock.append(" and modelingApplication.fdValid=:fdValid ").append(
				" and modelingApplication.fdPublish=:fdPublish");
		info.setParameter("fdValid", Boolean.TRUE);
		info.setParameter("fdPublish", Boolean.TRUE);
		info.setDistinctType(1);
		info.setWhereBlock(whereBlock.toString());
		List<Object[]> result = modelingApplicationService.findValue(info);
		Map<String, Long> countMap = new HashMap<>();
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Object[] obj = result.get(i);
				if (obj[1] == null) {
					countMap.put("-1", 1l);
				} else {
					countMap.put(obj[1].toString(), 1l);
				}
			}
		} else {
			return countMap;
		}
		return countMap;
	}

	@Override
	public String getSysModelingAppModel(String templateInfo) throws Exception {
		if (StringUtil.isNull(templateInfo)) {
			return "[]";
		}
		JSONObject templateJson = JSON.parseObject(templateInfo);
		String parentId = templateJson.getString("parentId");
		String parentType = templateJson.getString("parentType");
		String key = templateJson.getString("key");
		String level = templateJson.getString("level");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel");
		hqlInfo.setSelectBlock(
				"modelingAppModel.fdName, modelingAppModel.fdId, fdApplication.fdAppName,fdCategory.fdName");
		hqlInfo.setJoinBlock(
				" left join modelingAppModel.fdApplication fdApplication left join fdApplication.fdCategory fdCategory ");
		hqlInfo.setWhereBlock(
				"fdApplication.fdId =:modelingAppId and modelingAppModel.fdEnableFlow =:fdEnableFlow");
		hqlInfo.setParameter("modelingAppId", parentId);
		hqlInfo.setParameter("fdEnableFlow", Boolean.TRUE);
		List<Object[]> result = modelingAppModelService.findValue(hqlInfo);
		JSONArray _array = new JSONArray();
		listToModelingAppModelJson(result, _array, "form");
		return _array.toString();
	}

	/**
	 * Collects the ids of applications that own at least one flow-enabled form model, each mapped
	 * to 1. Null ids in the result are skipped.
	 */
	private Map<String, Long> getSysModelingAppModelCount(
			List<String> appIds) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel");
		hqlInfo.setSelectBlock("modelingAppModel.fdApplication.fdId");
		StringBuilder whereBlock = new StringBuilder();
		whereBlock.append(" fdEnableFlow =:fdEnableFlow");
		// With no ids the IN condition is left out, so the query covers the flow-enabled models of
		// every application.
		if (appIds != null && appIds.size() > 0) {
			whereBlock
					.append(" and " + HQLUtil.buildLogicIN(
							"modelingAppModel.fdApplication.fdId", appIds));
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("fdEnableFlow", Boolean.TRUE);
		hqlInfo.setDistinctType(1);
		List<Object> result = modelingAppModelService.findValue(hqlInfo);
		Map<String, Long> countMap = new HashMap<>();
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Object obj = result.get(i);
				if (obj != null) {
					countMap.put(obj.toString(), 1l);
				}
			}
		} else {
			return countMap;
		}
		return countMap;
	}

	@SuppressWarnings("unchecked")
	private JSONArray getSysModelingAppModelFlow(String modelingModelId,
			String path) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
		hqlInfo.setSelectBlock(
				"modelingAppFlow.fdName, modelingAppFlow.fdId, modelingAppFlow.fdModel.fdId, modelingAppFlow.fdModel.fdIcon,modelingAppFlow.fdModel.fdName,''");
		hqlInfo.setWhereBlock(
				"modelingAppFlow.fdModel.fdId =:modelingModelId and modelingAppFlow.fdValid=:fdValid");
		hqlInfo.setParameter("modelingModelId", modelingModelId);
		hqlInfo.setParameter("fdValid", Boolean.TRUE);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		List<Object[]> result = modelingAppFlowService.findValue(hqlInfo);
		// A one-element array is used because the anonymous action can only capture effectively
		// final locals. It is reset to true for every row so that one denied template does not
		// carry over to the next.
		boolean[] hasAuth = { true };
		List<Object[]> list = new ArrayList<>();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = result.get(i);
			final String addURL = getAddURL(modelingModelId, obj[1].toString());

			hasAuth[0] = true;
			try {
				// 在新事务中校验新建权限，无权限的流程模板不展示
				TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {
					@Override
					public void doAction() {
						if (!UserUtil.checkAuthentication(addURL, null)) {
							hasAuth[0] = false;
						}
					}
				});

			} catch (Exception e) {
				logger.error("检查URL：" + addURL + "的权限时发现异常，忽略该模板");
				continue;
			}
			if(hasAuth[0]) {
				// The last select column is the '' placeholder, so storing the URL there lets
				// listToTemplateJson read it as obj[obj.length - 1].
				obj[obj.length - 1] = addURL;
				list.add(obj);
			}
		}
		JSONArray _array = new JSONArray();
		listToTemplateJson(list, _array, "template", path);
		return _array;
	}

	@Override
	public String loadSysModelingAppModelFlow(String templateInfo)
			throws Exception {
		if (StringUtil.isNull(templateInfo)) {
			return "[]";
		}
		JSONObject templateJson = JSON.parseObject(templateInfo);
		String searchText = templateJson.getString("searchText");
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "modelingAppFlow";
		hqlInfo.setModelName(
				"com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
		StringBuilder whereBlock = new StringBuilder();
		hqlInfo.setJoinBlock(
				" left join modelingAppFlow.fdModel.fdApplication fdApplication"
						+ " left join fdApplication.fdVersion fdVersion "
						+ " left join fdApplication.fdCategory fdCategory");
		whereBlock.append(" fdApplication.fdValid=:fdValid ").append(
				" and fdApplication.fdPublish=:fdPublish").append(
						" and modelingAppFlow.fdValid =:flowFdValid ");
		hqlInfo.setParameter("fdValid", Boolean.TRUE);
		hqlInfo.setParameter("fdPublish", Boolean.TRUE);
		hqlInfo.setParameter("flowFdValid", Boolean.TRUE);
		// A non-admin sees an application in three cases: the application restricts readers and
		// lists the user, the application is open to all readers, or the user is one of its
		// business admins.
		if (!UserUtil.getKMSSUser().isAdmin()) {
			whereBlock.append(
					" and ((fdApplication.authNotReaderFlag=:authNotReaderFlag and fdApplication.authReaders.fdId=:readerId) ");
			whereBlock.append(
					" or (fdApplication.authNotReaderFlag=:notReaderFlag) or (fdApplication.fdBusinessAdmins.fdId=:readerId))");
			hqlInfo.setParameter("authNotReaderFlag", Boolean.FALSE);
			hqlInfo.setParameter("notReaderFlag", Boolean.TRUE);
			hqlInfo.setParameter("readerId", UserUtil.getUser().getFdId());
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Rows hold 0 template name, 1 template id, 2 model id, 3 model icon, 4 model name, 5
		// application name, 6 category name and 7 a placeholder for the add URL. The second
		// listToTemplateJson relies on this eight-column layout.
		hqlInfo.setSelectBlock(
				"modelingAppFlow.fdName, modelingAppFlow.fdId, modelingAppFlow.fdModel.fdId, modelingAppFlow.fdModel.fdIcon, modelingAppFlow.fdModel.fdName,fdApplication.fdAppName,fdCategory.fdName,''");
		hqlInfo.setOrderBy("modelingAppFlow.docCreateTime");
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_READER);
		VersionUtil.buildVersionHql(hqlInfo);
		if (StringUtil.isNotNull(searchText)) {
			// tableName is the query alias, so the search matches template names.
			buildSearchHQLInfo(hqlInfo, tableName, searchText);
		}
		List<Object[]> result = modelingAppFlowService.findList(hqlInfo);

		List<Object[]> list = new ArrayList<>();
		for (int i = 0; i < result.size(); i++) {
			Object[] obj = result.get(i);
			// Here the model id comes from column 2 of the row, while the single-model variant
			// receives it as a parameter.
			final String addURL = getAddURL(obj[2].toString(), obj[1].toString());

			try {
				if (!UserUtil.checkAuthentication(addURL, null)) {
					continue;
				}
			} catch (Exception e) {
				logger.error("检查URL：" + addURL + "的权限时发现异常，忽略该模板");
				continue;
			}
			obj[obj.length - 1] = addURL;
			list.add(obj);
		}
		JSONArray _array = new JSONArray();
		listToTemplateJson(list, _array);
		return _array.toString();
	}

	@SuppressWarnings("unchecked")
	private void buildSearchHQLInfo(HQLInfo hqlInfo, String tableName,
			String searchText) {
		if (StringUtil.isNotNull(searchText)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ",
					(new StringBuilder("(").append(tableName))
							.append(".fdName like :searchText)").toString()));
			hqlInfo.setParameter("searchText",
					new StringBuilder("%").append(searchText)
							.append("%").toString());
		}
	}

	@SuppressWarnings("unchecked")
	private void listToModelingAppModelJson(List<Object[]> list,
			JSONArray array, String nodeType) throws Exception {
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			String path = obj[2].toString();
			if (obj[3] != null) {
				path = obj[3].toString() + " > " + path;
			}
			JSONArray children = getSysModelingAppModelFlow(
					obj[1].toString(), path);
			if (!children.isEmpty()) {
				JSONObject pObj = new JSONObject();
				pObj.put("text", obj[0].toString());
				pObj.put("value", obj[1].toString());
				pObj.put("nodeType", nodeType);
				pObj.put("key", "modelingApp");
				pObj.put("childrens", children);
				array.add(pObj);
			}
		}
	}

	/**
	 * For model "m1" and flow "f1" this gives
	 * "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId=m1&fdAppFlowId=f1". The
	 * same string is the permission-check target and the node's addUrl.
	 */
	private String getAddURL(String fdAppModelId, String fdAppFlowId) {
		return (new StringBuilder(
				"/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId="))
						.append(fdAppModelId)
						.append("&fdAppFlowId=")
						.append(fdAppFlowId).toString();
	}

	@SuppressWarnings("unchecked")
	private void listToJson(List<Object[]> list, JSONArray array,
			String nodeType, Map<String, Long> countMap) {
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			Long count = 0l;
			if (countMap.containsKey(obj[1].toString())) {
				count = countMap.get(obj[1].toString());
			}
			if ("app".equals(nodeType) || count > 0) {
				JSONObject pObj = new JSONObject();
				pObj.put("text", obj[0].toString());
				pObj.put("value", obj[1].toString());
				pObj.put("nodeType", nodeType);
				pObj.put("key", "modelingApp");
				pObj.put("hasChildren", Boolean.valueOf(count > 0));
				pObj.put("showTemp", Boolean.valueOf("app".equals(nodeType)));
				array.add(pObj);
			}
		}
	}

	/**
	 * Groups application rows by category id, using "-1" for none. The first row of each category
	 * creates the category node, and every application is then appended to that node's childrens
	 * as a leaf. Category nodes are output in HashMap iteration order, while applications inside a
	 * category keep the query's creation-time order.
	 */
	private void listToModelingAppJson(List<Object[]> list, JSONArray array,
			String nodeType, Map<String, Long> countMap) {
		Map<String, JSONObject> categoryMap = new HashMap<>();
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			String categoryId = obj[2] == null ? "-1" : obj[2].toString();
			if (!(categoryMap.containsKey(categoryId))) {
				JSONObject category = new JSONObject();
				// The "-1" group takes the localized "no category" label. Other groups take the
				// category name from column 3 of their first row.
				category.put("text", "-1".equals(categoryId)
						? ResourceUtil.getString(
								"sys-modeling-base:modelingApplication.category.none")
						: obj[3].toString());
				category.put("value", categoryId);
				category.put("nodeType", "bCategory");
				category.put("key", "modelingApp");
				category.put("hasChildren", Boolean.valueOf(true));
				category.put("showTemp", Boolean.valueOf(false));
				category.put("childrens", new JSONArray());
				categoryMap.put(categoryId, category);
			}
			JSONObject category = categoryMap.get(categoryId);
			JSONArray children = category.getJSONArray("childrens");
			JSONObject pObj = new JSONObject();
			pObj.put("text", obj[0].toString());
			pObj.put("value", obj[1].toString());
			pObj.put("nodeType", "app");
			pObj.put("key", "modelingApp");
			pObj.put("hasChildren", Boolean.valueOf(false));
			pObj.put("showTemp", Boolean.valueOf(true));
			children.add(pObj);
		}
		for (JSONObject category : categoryMap.values()) {
			array.add(category);
		}
	}

	/**
	 * Each template node's value joins the template id and model id, for example
	 * "f1&fdAppModelId=m1". Its path extends the given prefix with the model name when present and
	 * then the template name, for example "HR > Staff > Leave form > Leave request". A null icon
	 * becomes "".
	 */
	private void listToTemplateJson(List<Object[]> list, JSONArray array,
			String nodeType, String path) {
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			JSONObject pObj = new JSONObject();
			pObj.put("text", obj[0].toString());
			pObj.put("value", (new StringBuilder(obj[1].toString()))
					.append("&fdAppModelId=").append(obj[2].toString())
					.toString());
			pObj.put("nodeType", nodeType);
			pObj.put("key", "modelingApp");
			pObj.put("addUrl", obj[obj.length - 1].toString());
			pObj.put("fdIcon", obj[3] == null ? "" : obj[3].toString());
			String itemPath = path;
			if (obj[4] != null) {
				itemPath += (" > " + obj[4].toString());
			}
			pObj.put("path", itemPath + " > " + obj[0].toString());
			array.add(pObj);
		}
	}

	/**
	 * Builds each path from the row itself. For the eight-column search rows this gives
	 * "application > model > template", prefixed by the category name when column 6 is not null.
	 * For example, category "HR", application "Staff", model "Leave form" and template "Leave
	 * request" give "HR > Staff > Leave form > Leave request".
	 */
	private void listToTemplateJson(List<Object[]> list, JSONArray array) {
		String path = "";
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = list.get(i);
			JSONObject pObj = new JSONObject();
			pObj.put("text", obj[0].toString());
			pObj.put("value", (new StringBuilder(obj[1].toString()))
					.append("&fdAppModelId=").append(obj[2].toString())
					.toString());
			pObj.put("nodeType", "template");
			pObj.put("key", "modelingApp");
			pObj.put("addUrl", obj[obj.length - 1].toString());
			pObj.put("fdIcon", obj[3] == null ? "" : obj[3].toString());
			// path is reassigned for every row, so no prefix leaks from one template to the next.
			path = obj[0].toString();
			if (obj.length > 5) {
				path = obj[5].toString() + " > " + obj[4].toString() + " > "
						+ path;
				if (obj[6] != null) {
					path = obj[6].toString() + " > " + path;
				}
			}
			pObj.put("path", path);
			array.add(pObj);
		}
	}

	/**
	 * The value "-1" matches the id that getSysModelingApp treats as "no category", so expanding
	 * this node through loadCategoryInfo lists the uncategorized applications.
	 */
	private JSONObject formatNoCategoryJson(Boolean hasChildren) {
		JSONObject noObj = new JSONObject();
		noObj.put("text", ResourceUtil.getString(
				"sys-modeling-base:modelingApplication.category.none"));
		noObj.put("value", "-1");
		noObj.put("nodeType", "bCategory");
		noObj.put("key", "modelingApp");
		noObj.put("hasChildren", hasChildren);
		noObj.put("showTemp", Boolean.valueOf(false));
		return noObj;
	}

}
