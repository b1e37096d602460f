/*
 * Stores tree-view configuration records and serves them to the modeling pages. It sets defaults
 * on new records, reports navigation links that block deletion, deletes records by application or
 * by model, and decides whether the current user may open a record. buildIndex turns a record's
 * JSON config into tree data via ModelingTreeUtil and puts it on the request. A private forest
 * builder queries target records per node config and fetches their parent records with an IN
 * filter. It links them in a map keyed "modelId_recordId", then walks the root-connected nodes
 * breadth first into response objects. getDataList lists every kind of view of a model for a
 * picker, and copyDoc duplicates records under a time-stamped name.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapNode;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapRspData;
import com.selnotix.kmss.sys.modeling.base.business.json.OtherNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.PreNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.RootNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.treeview.json.TreeRspData;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.sys.modeling.base.treeview.util.ModelingTreeUtil;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.CopyModelViewUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 树视图 服务类
 *
 */
public class ModelingTreeViewServiceImp extends ModelingFieldMappingDataServiceImp
		implements IModelingTreeViewService, IXMLDataBean {

	private static final Logger logger = LoggerFactory
			.getLogger(ModelingTreeViewServiceImp.class);

	/**
	 * Injected through the setter; buildHqlContext and getViewsByModel dereference it to load
	 * ModelingAppModel rows by id, so it must be set before either runs.
	 */
	private IModelingAppModelService modelingAppModelService;

	private IModelingAppViewService modelingAppViewService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public IModelingAppViewService getModelingAppViewService() {
		// Looked up from the Spring context on first use and cached in the field, so later calls
		// skip the lookup.
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) SpringBeanUtil
					.getBean("modelingAppViewService");
		}
		return modelingAppViewService;
	}

	private ISysDictLoader sysDictLoader;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	/**
	 * Builds an unsaved tree view stamped with the current time and user;
	 * SysModelingUtil.initModelFromRequest runs last, so request values are applied after the
	 * creator and time.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// 初始化新建时的基础信息
		ModelingTreeView modelingTreeView = new ModelingTreeView();
		modelingTreeView.setDocCreateTime(new Date());
		modelingTreeView.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingTreeView, requestContext);
		return modelingTreeView;
	}

	/**
	 * Loads all records for the ids and keeps only the non-empty per-record results; an empty
	 * array means nothing blocks deletion, including when no record matches.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingTreeView> list = findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingTreeView mindMap : list) {
				JSONObject json = checkDelete(mindMap);
				if (!json.isEmpty()) {
					arr.add(json);
				}
			}
			return arr;
		}
		return arr;
	}

	/**
	 * CheckDeleteUtil.checkNavRelation fills json with whatever relation data it finds for this
	 * id; only then are fdId and subject added so the caller can tell which record is blocked. An
	 * empty object means the record may be deleted.
	 */
	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingTreeView mindMap = (ModelingTreeView) modelObj;
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkNavRelation(this, mindMap.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", mindMap.getFdId());
			json.put("subject", mindMap.getFdName());
		}
		return json;
	}

	/**
	 * Joins each view to its model to filter on the model's application id, then deletes the
	 * matches one at a time through delete() rather than with a bulk statement, so per-record
	 * delete handling runs for each.
	 */
	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(
				"left join modelingTreeView.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingTreeView> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}
	}

	/**
	 * Same per-record deletion as deleteByApplication, filtered on the owning model's id instead
	 * of its application.
	 */
	@Override
	public void deleteByAppModel(ModelingAppModel appModel)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingTreeView.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<ModelingTreeView> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}
	}

	/**
	 * Checks run in a fixed order: blank id throws IllegalArgumentException, unknown id throws
	 * NoRecordException, system admins and the application's business admins pass at once.
	 * Otherwise the user needs GET access to the application index page. An empty reader list then
	 * means open to everyone, and a non-empty one requires overlap with the user's org ids.
	 */
	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		ModelingTreeView mindMap = (ModelingTreeView) findByPrimaryKey(
				listviewId);
		if (mindMap == null) {
			throw new NoRecordException();
		}
		// 管理员直接可访问
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}
		// 应用管理员
		if (SysModelingAuthUtils.isBusinessAdmin(
				mindMap.getModelMain().getFdApplication())) {
			return true;
		}
		// For application id "a1" this yields "/sys/modeling/main/index.jsp?fdAppId=a1", the page
		// whose GET permission gates all non-admin access.
		String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
				.append(mindMap.getModelMain().getFdApplication().getFdId())
				.toString();
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		// Readers are compared by fdId only; the ids are copied into a plain list for the
		// intersection test.
		List<SysOrgElement> readers = mindMap.getAuthSearchReaders();
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}
		List<String> readerIds = new ArrayList<>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}

		// True when at least one reader id is among the user's authorised org ids (the user,
		// groups, posts and so on as returned by getAuthOrgIds).
		return ArrayUtil.isListIntersect(readerIds,
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	/**
	 * Reads the record id from the businessId request parameter, parses its fdConfig with fastjson
	 * and hands both config and request to ModelingTreeUtil.buildTree. The result goes on the
	 * request attribute "result" with fdId, treeData, extendLevel and title. The config must hold
	 * an fdRootNode object, because its extendLevel is read without a null check.
	 */
	@Override
	public void buildIndex(HttpServletRequest request) throws Exception {
		String fdId = request.getParameter("businessId");
		ModelingTreeView treeView = (ModelingTreeView) findByPrimaryKey(fdId);
		String cfgString = treeView.getFdConfig();
		com.alibaba.fastjson.JSONObject cfgJSON = com.alibaba.fastjson.JSONObject.parseObject(cfgString);
		ModelingTreeUtil treeUtil = new ModelingTreeUtil();
		TreeRspData treeData = treeUtil.buildTree(cfgJSON,request);
		JSONObject result = new JSONObject();
		result.put("fdId", fdId);
		result.put("treeData",treeData);
		result.put("extendLevel", cfgJSON.getJSONObject("fdRootNode").getString("extendLevel"));
		result.put("title", treeView.getFdName());
		request.setAttribute("result",result);
	}

	/**
	 * 构造，矩阵信息
	 *
	 * @param config
	 * @param tableModelDatas
	 * @param request
	 * @return
	 */
	private JSONObject buildTableRowAndColData(MindMapConfig config,
			List<IBaseModel> tableModelDatas,HttpServletRequest request) {
		JSONObject tableData = new JSONObject();
		Object title = null;

		return tableData;
	}

	/**
	 * Fetches the modelingAppModelDataService bean on every call and runs the already built
	 * context through it.
	 */
	protected List<IBaseModel> findModelByCondition(
			ModelingHqlBaseContext baseContext, HttpServletRequest request)
					throws Exception {
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(baseContext);
	}

	/**
	 * Wraps the given conditions as fdWhere with AND as whereType, the shape
	 * ModelingHQLCtxBuilder.buildHqlCxt expects for a model, then runs the resulting context.
	 */
	protected List<IBaseModel> findModelByCondition(JSONArray sourceWhere,
			ModelingAppModel fdModel, HttpServletRequest request)
					throws Exception {

		JSONObject config = new JSONObject();
		config.put("fdWhere", sourceWhere);
		config.put("whereType", ModelingHQLConstant.WHERE_TYPE_AND);

		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(
				ModelingHQLCtxBuilder.buildHqlCxt(fdModel, config, request));
	}

	/**
	 * 分层数据构建
	 *
	 * @param mindMapConfig
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private MindMapRspData buildMindTree(MindMapConfig mindMapConfig,
			HttpServletRequest request) throws Exception {
		// 构建一个map容器：key为modelId+fd_id：value为：MindMapNode
		HashMap<String, MindMapNode> forest = new HashMap<>();
		// 其他节点：数据源
		List<OtherNodeConfig> fdOtherNode = mindMapConfig.getFdOtherNode();
		// forest is shared by all helpers below and holds every node once, keyed
		// "modelId_recordId". Target nodes are keyed by the target model id and parent nodes by
		// the pre-node model id, so equal record ids in different models stay apart.
		List<IBaseModel> targetDataList = null;
		List<IBaseModel> preDataList = null;
		String targetModelId = null;
		String perModelId = null;
		// Each other-node config runs independently: query its targets, register them, then link
		// them to parents for each of its pre-node configs in list order.
		for (int i = 0; i < fdOtherNode.size(); i++) {
			// 根据其他节点数据源配置，查询出符合来源配置的目标模块的全部数据
			targetModelId = fdOtherNode.get(i).getFdTargetModelId();
			targetDataList = getTargetDataList(targetModelId,
					fdOtherNode.get(i).getFdWhereBlock(), request);
			// A config with no matching targets adds no nodes and issues no parent query.
			if (targetDataList.isEmpty()) {
				continue;
			}

			// 将目标节点数据-放入容器forest
			putMoreTargetIntoForest(targetDataList, fdOtherNode.get(i), forest);

			// 上级节点：数据源
			List<PreNodeConfig> fdPreNode = fdOtherNode.get(i).getFdPreNode();
			// For every pre-node config, parents are the records of the pre model whose target
			// field equals some target's current field; buildForest then pairs them by those
			// values.
			for (int j = 0; j < fdPreNode.size(); j++) {
				perModelId = fdPreNode.get(j).getFdPreModelId();
				// 根据上级节点数据源id，查询出符合当前目标节点的上级数据
				preDataList = getPerDataList(perModelId, targetDataList,
						// 按关联字段映射，查询出符合目标节点的所有上节点数据
						fdPreNode.get(j).getFdCurModelField(),
						fdPreNode.get(j).getFdTargetModelField(), request);
				// 构建树
				buildForest(targetDataList, fdOtherNode.get(i), preDataList,
						fdPreNode.get(j), forest,
						fdPreNode.get(j).getFdCurModelField(),
						// 上级节点的关联字段
						fdPreNode.get(j).getFdTargetModelField());
			}
		}
		// Synthetic root with no record behind it; only its child list is used, and checkRootNode
		// converts it into the response.
		MindMapNode rootNode = new MindMapNode();
		RootNodeConfig fdRootNode = mindMapConfig.getFdRootNode();
		// 获取所有需要连接根节点的树的根节点
		rootNode.setChildList(new ArrayList<>());
		// Map iteration order is not defined, so the order of the root's children can differ
		// between calls. Only nodes flagged "1" are considered; parent nodes created in
		// updateOrSaveForest get no flag and are reached only through their children.
		for (MindMapNode value : forest.values()) {
			if (value.getFdIsConnectRoot() != null
					&& "1".equals(value.getFdIsConnectRoot())) {
				// 展示连接根节点
				if (StringUtil.isNull(value.getConnectRootFormula())) {
					// 如果没有连接根节点的公式配置，并且此时的节点的父级为空，则直接连接根节点
					if (value.getParentObj() == null) {
						rootNode.getChildList().add(value);
					}
					continue;
				}
				// 如果有连接根节点的公式配置，则按照公式计算值来判断是否连接根节点
				if ((Boolean) ModelingFormulaUtil.getValueByExpression(
						value.getDataObj(), value.getConnectRootFormula())) {
					rootNode.getChildList().add(value);
				}
			}
		}

		// 创建根节点返回对象
		MindMapRspData mindMapRspData = new MindMapRspData();
		// 构建根节点信息：名称-链接
		mindMapRspData.setName(fdRootNode.getFdRootNodeName());
		mindMapRspData.setLink(fdRootNode.getFdLink());
		mindMapRspData.setChildren(new ArrayList<>());
		// If the walk meets the same node twice, the named response is discarded and an empty
		// MindMapRspData, without name, link or children, is returned.
		if (!checkRootNode(rootNode, mindMapRspData)) {
			mindMapRspData = new MindMapRspData();
			return mindMapRspData;
		}
		return mindMapRspData;
	}

	/**
	 * Runs the target model's list query filtered by the node config's JSON where block, built
	 * through buildHqlContext.
	 */
	private List<IBaseModel> getTargetDataList(String fdModelId,
			String fdWhereBlock, HttpServletRequest request) throws Exception {
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(
				buildHqlContext(fdModelId, fdWhereBlock, request));
	}

	/**
	 * Builds the model's base HQL with no configured conditions and appends an IN filter on
	 * fdTargetModelField over the distinct values of fdCurModelField across the targets. Example:
	 * target values "A", "O'B", "A" give " and t.field in ('A' , 'O''B') ". Each value is
	 * converted with toString(), so none may be null. An empty value becomes ''.
	 */
	private List<IBaseModel> getPerDataList(String fdModelId,
			List<IBaseModel> targetDataList, String fdCurModelField,
			String fdTargetModelField, HttpServletRequest request)
					throws Exception {
		// With no targets there is nothing to match, so no query is made.
		if (targetDataList.isEmpty()) {
			return new ArrayList<>();
		}
		// "[]" is an empty condition array, so only the model's own base conditions plus the IN
		// filter apply.
		String fdWhereBlock = "[]";
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		ModelingListHqlContext modelingListHqlContext = buildHqlContext(
				fdModelId, fdWhereBlock, request);
		HQLInfo hqlInfo = modelingListHqlContext.buildHql();
		// 拼接where条件，值中的单引号需转义
		StringBuilder fieldInWhereBlock = new StringBuilder();
		// The first value is written without a leading comma; the loop below prefixes " , " to
		// each later value.
		Object curVal = ModelingFormulaUtil.getValue(fdCurModelField,
				targetDataList.get(0));
		Set<String> valueSet = new HashSet<>();
		fieldInWhereBlock.append(" and ")
				.append(modelingListHqlContext.getXformTableName()).append(".")
				.append(fdTargetModelField)
				.append(" in (");
		if (valueSet.add(curVal.toString())) {
			if (StringUtil.isNotNull(curVal.toString())) {
				fieldInWhereBlock.append("'").append(curVal.toString().replace("'", "''")).append("'");
			}else {
				fieldInWhereBlock.append(" '' ");
			}
		}
		// The loop restarts at index 0, but valueSet already holds the first value, so it is not
		// written twice.
		for (int i = 0; i < targetDataList.size(); i++) {
			curVal = ModelingFormulaUtil.getValue(fdCurModelField,
					targetDataList.get(i));
			if (valueSet.add(curVal.toString())) {
				if (StringUtil.isNotNull(curVal.toString())) {
					fieldInWhereBlock.append(" , '")
					.append(curVal.toString().replace("'", "''")).append("'");
				}else {
					// oracle支持空字符串格式化 = ''
					fieldInWhereBlock.append(" , ").append(" '' ");
				}
			}
		}
		fieldInWhereBlock.append(") ");
		// The IN clause starts with " and ", so it is ANDed onto the where block produced by the
		// context.
		hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + fieldInWhereBlock.toString());
		return modelDataService.findList(hqlInfo);
	}

	/**
	 * Loads the model and wraps it in a transient list view carrying its main model name, the raw
	 * where JSON and AND as default type, then lets ModelingHQLCtxBuilder build the query context.
	 * The list view keeps the where string as passed; the blank-to-"[]" step only affects the
	 * local copy parsed below.
	 */
	private ModelingListHqlContext buildHqlContext(String fdModelId,
			String fdWhereBlock, HttpServletRequest request) throws Exception {
		ModelingAppModel targetModel = (ModelingAppModel) modelingAppModelService
				.findByPrimaryKey(fdModelId);
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(targetModel.getFdMainModelName());
		listView.setFdModel(targetModel);
		listView.setFdWhereBlock(fdWhereBlock);
		listView.setFdWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
		if (StringUtil.isNull(fdWhereBlock)) {
			fdWhereBlock = "[]";
		}
		JSONArray fdWhereBlockArr = JSONArray.fromObject(fdWhereBlock);
		if (!fdWhereBlockArr.isEmpty()) {
			String fdWhereType = null;
			// Every entry overwrites fdWhereType, so the last entry's whereBlockType wins; entries
			// typed X then Y give Y.
			for (int i = 0; i < fdWhereBlockArr.size(); i++) {
				fdWhereType = fdWhereBlockArr.getJSONObject(i)
						.getString("whereBlockType");
			}
			listView.setFdWhereType(fdWhereType);
		}
		return ModelingHQLCtxBuilder
				.buildHqlCxt(targetModel.getFdMainModelName(), listView, request);
	}

	/**
	 * 目标节点：根据预上级节点，构造树
	 *
	 * @param targetDataList
	 * @param otherNodeConfig
	 * @param preDataList
	 * @param preNodeConfig
	 * @param forest
	 * @param fdCurModelField
	 * @param fdPerModelField
	 * @throws Exception
	 */
	private void buildForest(List<IBaseModel> targetDataList,
			OtherNodeConfig otherNodeConfig, List<IBaseModel> preDataList,
			PreNodeConfig preNodeConfig, HashMap<String, MindMapNode> forest,
			String fdCurModelField, String fdPerModelField) throws Exception {
		// 按id-val获得
		HashMap<String, Object> preFieldValMap = new HashMap<>();
		// Maps each parent record id to its link field value, so the value is computed once per
		// parent and not once per target-parent pair.
		for (int i = 0; i < preDataList.size(); i++) {
			preFieldValMap.put(preDataList.get(i).getFdId(),
					ModelingFormulaUtil.getValue(fdPerModelField,
							preDataList.get(i)));
		}
		// 查找目标数据列表中的数据和上级列表中数据匹配，构造树
		Object curVal = null;
		// Each target's link value is compared with Object.equals, so types must agree (Integer 5
		// does not equal String "5"), and the value must be non-null.
		for (int i = 0; i < targetDataList.size(); i++) {
			// 筛选关联的上级id-val
			curVal = ModelingFormulaUtil.getValue(fdCurModelField,
					targetDataList.get(i));
			boolean findPre = true;
			for (int j = 0; j < preDataList.size(); j++) {
				findPre = true;
				// Stops at the first matching parent, so within one pre-node config a target gets
				// at most one parent even when several parents share the value.
				if (curVal.equals(preFieldValMap.get(preDataList.get(j).getFdId()))) {
					updateOrSaveForest(targetDataList.get(i),otherNodeConfig,preDataList.get(j),preNodeConfig,forest);
					findPre = false;
					break;
				}
			}
			// A target with no matching parent is added as a standalone node only if absent. It
			// normally already exists from putMoreTargetIntoForest, so this keeps it rather than
			// replacing it.
			if (findPre) {
				// 目标节点没有匹配的上级节点，若森林中尚无此目标节点，则放入森林
				String targetForestKey = new StringBuilder()
						.append(otherNodeConfig.getFdTargetModelId()).append("_")
						.append(targetDataList.get(i).getFdId()).toString();
				MindMapNode targetMindMapNode = forest.get(targetForestKey);
				if (targetMindMapNode == null) {
					targetMindMapNode = new MindMapNode();
					targetMindMapNode.setFdId(targetDataList.get(i).getFdId());
					targetMindMapNode.setDataObj(targetDataList.get(i));
					targetMindMapNode
							.setName((String) ModelingFormulaUtil.getValueByExpression(
									targetDataList.get(i), otherNodeConfig.getFdNodeName(),
									null));
					targetMindMapNode.setFdIsConnectRoot(otherNodeConfig.getFdIsConnectRoot());
					targetMindMapNode.setConnectRootFormula(otherNodeConfig.getConnectRootFormula());
					targetMindMapNode.setIsFlow(targetMindMapNode.getIsFlow());
					targetMindMapNode.setViewId(
							"1".equals(otherNodeConfig.getFdOtherNodeViewEnable())
									? otherNodeConfig.getFdOtherNodeView()
									: null);
					targetMindMapNode.setChildList(new ArrayList<>());
					forest.put(targetForestKey, targetMindMapNode);
				}
			}
		}
	}

	/**
	 * Always creates a fresh node and puts it under the target key, replacing any node already
	 * stored there. Its name comes from the node-name expression on the record, and viewId is set
	 * only when the view switch is "1". The new node is returned so callers can link it.
	 */
	private MindMapNode putTargetIntoForest(IBaseModel targetDataModel,
			OtherNodeConfig otherNodeConfig,
			HashMap<String, MindMapNode> forest) throws Exception {
		String targetForestKey = new StringBuilder()
				.append(otherNodeConfig.getFdTargetModelId()).append("_")
				.append(targetDataModel.getFdId()).toString();
		MindMapNode targetMindMapNode = new MindMapNode();
		targetMindMapNode.setFdId(targetDataModel.getFdId());
		targetMindMapNode.setDataObj(targetDataModel);
		targetMindMapNode
				.setName((String) ModelingFormulaUtil.getValueByExpression(
						targetDataModel, otherNodeConfig.getFdNodeName(),
						null));
		targetMindMapNode.setFdIsConnectRoot(otherNodeConfig.getFdIsConnectRoot());
		targetMindMapNode.setConnectRootFormula(otherNodeConfig.getConnectRootFormula());
		targetMindMapNode.setIsFlow(otherNodeConfig.getIsFlow());
		targetMindMapNode.setViewId(
				"1".equals(otherNodeConfig.getFdOtherNodeViewEnable())
						? otherNodeConfig.getFdOtherNodeView()
						: null);
		targetMindMapNode.setChildList(new ArrayList<>());
		forest.put(targetForestKey, targetMindMapNode);
		return targetMindMapNode;
	}

	/**
	 * 将目标节点数据集合放入森林中
	 *
	 * @param targetDataModelList
	 * @param otherNodeConfig
	 * @param forest
	 * @throws Exception
	 */
	private void putMoreTargetIntoForest(
			List<IBaseModel> targetDataModelList, OtherNodeConfig otherNodeConfig,
			HashMap<String, MindMapNode> forest) throws Exception {
		// Registers every target of one config with putTargetIntoForest; targets sharing a key
		// replace earlier nodes.
		for (int i = 0; i < targetDataModelList.size(); i++) {
			putTargetIntoForest(targetDataModelList.get(i), otherNodeConfig, forest);
		}
	}

	/**
	 * 更新森林数据树——如果存在，则更新父子关系，以及信息
	 * @param targetDataModel
	 * @param otherNodeConfig
	 * @param pertDataModel
	 * @param preNodeConfig
	 * @param forest
	 */
	private void updateOrSaveForest(IBaseModel targetDataModel,
			OtherNodeConfig otherNodeConfig, IBaseModel pertDataModel,
			PreNodeConfig preNodeConfig, HashMap<String, MindMapNode> forest) throws Exception {
		// Both keys follow the forest format; the parent key uses the pre-node model id so parents
		// and targets from different models never collide.
		String targetForestKey = new StringBuilder()
				.append(otherNodeConfig.getFdTargetModelId()).append("_")
				.append(targetDataModel.getFdId()).toString();
		String perForestKey = new StringBuilder()
				.append(preNodeConfig.getFdPreModelId()).append("_")
				.append(pertDataModel.getFdId()).toString();

		MindMapNode targetMindMapNode = forest.get(targetForestKey);
		MindMapNode perMindMapNode = forest.get(perForestKey);

		// New target: a parent node is created on demand, holding the record and model id but no
		// name. The target node is then created and linked in both directions.
		if (targetMindMapNode == null) {
			// 根据上级节点，建立父子关系
			if (perMindMapNode == null) {
				perMindMapNode = new MindMapNode();
				perMindMapNode.setFdId(pertDataModel.getFdId());
				perMindMapNode.setDataObj(pertDataModel);
				perMindMapNode.setModelId(
						preNodeConfig.getFdPreModelId());
				perMindMapNode.setChildList(new ArrayList<>());
				forest.put(perForestKey, perMindMapNode);
			}
			targetMindMapNode = putTargetIntoForest(targetDataModel,
					otherNodeConfig, forest);
			targetMindMapNode.setParentObj(perMindMapNode);
			perMindMapNode.getChildList().add(targetMindMapNode);
		} else {
			// A target that already has a parent keeps it, so the first pre-node config that
			// matches decides where it hangs; later matches are ignored.
			if (targetMindMapNode.getParentObj() != null) {
				// 如果已经父级不为空，则说明已经构建过此，树目标节点的关系，直接跳过循环
				return;
			}
			if (perMindMapNode == null) {
				perMindMapNode = new MindMapNode();
				perMindMapNode.setFdId(pertDataModel.getFdId());
				perMindMapNode.setDataObj(pertDataModel);
				perMindMapNode.setModelId(
				preNodeConfig.getFdPreModelId());
				perMindMapNode.setChildList(new ArrayList<>());
				forest.put(perForestKey, perMindMapNode);
			}
			// The name is recomputed from the node-name expression only when the node already has
			// one; a node whose name is null keeps null.
			if (targetMindMapNode.getName() != null) {
				targetMindMapNode.setName((String) ModelingFormulaUtil
						.getValueByExpression(targetDataModel,
								otherNodeConfig.getFdNodeName(), null));
			}
			if (targetMindMapNode.getFdIsConnectRoot() != null) {
				targetMindMapNode.setFdIsConnectRoot(otherNodeConfig.getFdIsConnectRoot());
			}
			if (targetMindMapNode.getConnectRootFormula() != null) {
				targetMindMapNode.setConnectRootFormula(otherNodeConfig.getConnectRootFormula());
			}
			if (targetMindMapNode.getIsFlow() != null) {
				targetMindMapNode.setIsFlow(targetMindMapNode.getIsFlow());
			}
			if (targetMindMapNode.getViewId() != null) {
				targetMindMapNode
						.setViewId("1".equals(otherNodeConfig.getFdOtherNodeViewEnable())
						? otherNodeConfig.getFdOtherNodeView() : null);
			}
			// The link is set in both directions: checkRootNode descends through child lists,
			// while buildMindTree reads getParentObj to decide root attachment.
			targetMindMapNode.setParentObj(perMindMapNode);
			perMindMapNode.getChildList().add(targetMindMapNode);
		}
	}

	/**
	 * 校验树数据，构造返回数据
	 *
	 * @param rootNode
	 * @param mindMapRspData
	 * @return
	 */
	private boolean checkRootNode(MindMapNode rootNode, MindMapRspData mindMapRspData) {

		// key:modelId+nodeId的方式控制循环中的数据中是否有重复节点，如果存在说明数据构造存在循环引用，有问题，直接返回false
		Set<String> keySet = new HashSet<>();
		// Breadth-first walk: mindMapNodeChildList acts as a queue of child lists and
		// mindMapNodeChildKeyList holds the key of each list's owner at the same index. The queue
		// grows while the index loop runs. rspDataChildListMap maps a node key to its response
		// child list, so each response node lands under its parent's response.
		String key = null;
		// 遍历节点
		List<List<MindMapNode>> mindMapNodeChildList = new ArrayList<>();
		List<String> mindMapNodeChildKeyList = new ArrayList<>();
		// A root with no children is valid; the response keeps its name, link and empty child
		// list.
		if (rootNode.getChildList().isEmpty()) {
			return true;
		}
		key = new StringBuilder().append(rootNode.getModelId()).append("_")
				.append(rootNode.getFdId()).toString();
		mindMapNodeChildList.add(rootNode.getChildList());
		mindMapNodeChildKeyList.add(key);

		Map<String, List<MindMapRspData>> rspDataChildListMap = new HashMap<>();
		rspDataChildListMap.put(key, mindMapRspData.getChildren());

		List<MindMapNode> curMindMapNodeList = null;
		MindMapRspData curMindMapRspData = null;
		// Example: root children [A, B], A has child C. Processing [A, B] appends A and B to the
		// root's list and queues their child lists. Processing A's list then appends C under A.
		for (int index = 0; index < mindMapNodeChildList.size(); index++) {
			curMindMapNodeList = mindMapNodeChildList.get(index);
			for (int i = 0; i < curMindMapNodeList.size(); i++) {
				// 检查存不存在循环依赖问题，存在，返回false
				key = new StringBuilder()
						.append(curMindMapNodeList.get(i).getModelId())
						.append("_").append(curMindMapNodeList.get(i).getFdId())
						.toString();
				// A key seen twice means the node is reachable twice, for instance through a cycle
				// or a formula-connected node also present under its parent; the whole walk then
				// fails.
				if (!keySet.add(key)) {
					return false;
				}

				curMindMapRspData = new MindMapRspData();
				curMindMapRspData.setId(curMindMapNodeList.get(i).getFdId());
				curMindMapRspData.setIsFlow(curMindMapNodeList.get(i).getIsFlow());
				curMindMapRspData.setName(curMindMapNodeList.get(i).getName());
				curMindMapRspData.setViewId(curMindMapNodeList.get(i).getViewId());
				curMindMapRspData.setModelId(curMindMapNodeList.get(i).getModelId());
				curMindMapRspData.setChildren(new ArrayList<>());
				rspDataChildListMap.get(mindMapNodeChildKeyList.get(index))
						.add(curMindMapRspData);
				// Registers this node's response child list so its own children, processed later,
				// can be appended under it.
				rspDataChildListMap.put(key, curMindMapRspData.getChildren());

				mindMapNodeChildList.add(curMindMapNodeList.get(i).getChildList());
				mindMapNodeChildKeyList.add(key);
			}
		}
		return true;
	}

	/**
	 * 根据模型获取视图
	 *
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public JSONArray getViewsByModel(String modelId) throws Exception {
		// The model is loaded only for its flow flag, which every returned view entry carries as
		// isFlow.
		ModelingAppModel model = (ModelingAppModel) modelingAppModelService
				//查询的就是这张表的主键id
				.findByPrimaryKey(modelId);
		HQLInfo hqlInfo = new HQLInfo();
		// Views are matched on their model's id, the same id just used to load the model.
		hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", modelId);
		JSONObject rtn = new JSONObject();
		JSONArray rtnArr = new JSONArray();
		List<ModelingAppView> lists = getModelingAppViewService()
				.findList(hqlInfo);
		for (ModelingAppView view : lists) {
			rtn.put("fdId", view.getFdId());
			rtn.put("fdName", view.getFdName());
			rtn.put("isFlow", model.getFdEnableFlow());
			rtnArr.add(rtn);
		}
		return rtnArr;
	}

	/**
	 * Selects collection views of the model by fdType; getDataList uses "0" for normal lists, "1"
	 * for card views and "2" for board views. The alias comes from getModelTable() after
	 * setModelName, so the order of those two calls matters.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findListByModelId(String modelId, String fdType)
			throws Exception {
		IModelingAppCollectionService modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
				.getBean("modelingAppCollectionService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingAppCollectionService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:modelId and " + tableName
				+ ".fdType=:fdType");
		hql.setParameter("modelId", modelId);
		hql.setParameter("fdType", fdType);
		return modelingAppCollectionService.findList(hql);
	}

	/**
	 * Old-style list views link to their model through fdModel, unlike the panel, Gantt, mind map
	 * and calendar lookups below, which use modelMain.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findListViewByModelId(String modelId) throws Exception {
		IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
				.getBean("modelingAppListviewService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingAppListviewService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingAppListviewService.findList(hql);
	}

	/**
	 * Resource panels of the model, matched through modelMain.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findResListByModelId(String modelId) throws Exception {
		IModelingResourcePanelService modelingResourcePanelService = (IModelingResourcePanelService) SpringBeanUtil
				.getBean("modelingResourcePanelService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingResourcePanelService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingResourcePanelService.findList(hql);
	}

	/**
	 * Gantt views of the model, matched through modelMain.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findGanttListByModelId(String modelId) throws Exception {
		IModelingGanttService modelingGanttService = (IModelingGanttService) SpringBeanUtil
				.getBean("modelingGanttService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingGanttService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingGanttService.findList(hql);
	}

	/**
	 * Mind maps of the model, matched through modelMain.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findMindMapListByModelId(String modelId) throws Exception {
		IModelingMindMapService modelingMindMapService = (IModelingMindMapService) SpringBeanUtil
				.getBean("modelingMindMapService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingMindMapService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingMindMapService.findList(hql);
	}

	/**
	 * Calendar views of the model, matched through modelMain.
	 */
	@SuppressWarnings({ "unchecked" })
	public List findCalendarListByModelId(String modelId) throws Exception {
		IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil
				.getBean("modelingCalendarService");

		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingCalendarService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingCalendarService.findList(hql);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// method=getIncParams is routed to getIncParams and returns before any view query.
		String method = requestInfo.getParameter("method");
		if ("getIncParams".equals(method)) {
			return getIncParams(requestInfo);
		}
		// Entries follow a fixed order: normal lists, old lists, resource panels, Gantt charts,
		// mind maps, card views, board views, calendars. Each has value=id, text=name plus a type
		// label, creator name and date-only createtime. A normal list named "Orders" becomes text
		// "Orders(普通列表)". Every view must have a creator, since its name is read without a check.
		List<Map<String, Object>> list = new ArrayList<>();
		List<ModelingAppCollectionView> modelList = findListByModelId(
				requestInfo.getParameter("modelId"), "0");
		if (!ArrayUtil.isEmpty(modelList)) {
			for (ModelingAppCollectionView model : modelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(普通列表)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingAppListview> modelListView = findListViewByModelId(
				requestInfo.getParameter("modelId"));
		if (!ArrayUtil.isEmpty(modelListView)) {
			for (ModelingAppListview model : modelListView) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(旧版列表)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingResourcePanel> resModelList = findResListByModelId(
				requestInfo.getParameter("modelId"));
		if (!ArrayUtil.isEmpty(resModelList)) {
			for (ModelingResourcePanel model : resModelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(资源面板)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingGantt> ganttModelList = findGanttListByModelId(
				requestInfo.getParameter("modelId"));
		if (!ArrayUtil.isEmpty(ganttModelList)) {
			for (ModelingGantt model : ganttModelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(甘特图)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingMindMap> mindMapModelList = findMindMapListByModelId(
				requestInfo.getParameter("modelId"));
		if (!ArrayUtil.isEmpty(mindMapModelList)) {
			for (ModelingMindMap model : mindMapModelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(思维导图)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingAppCollectionView> modelList4Card = findListByModelId(
				requestInfo.getParameter("modelId"), "1");
		if (!ArrayUtil.isEmpty(modelList4Card)) {
			for (ModelingAppCollectionView model : modelList4Card) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(卡片视图)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingAppCollectionView> modelList4Plate = findListByModelId(
				requestInfo.getParameter("modelId"), "2");
		if (!ArrayUtil.isEmpty(modelList4Plate)) {
			for (ModelingAppCollectionView model : modelList4Plate) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(看板视图)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
		}
		List<ModelingCalendar> modelList4Calendar = findCalendarListByModelId(
				requestInfo.getParameter("modelId"));
		if (!ArrayUtil.isEmpty(modelList4Calendar)) {
			for (ModelingCalendar model : modelList4Calendar) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + "(日历视图)");
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil
						.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				list.add(map);
			}
			return list;
		}
		return list;
	}

	/**
	 * Always an empty list.
	 */
	public List<String> getIncParams(RequestContext requestContext)
			throws Exception {
		return new ArrayList<String>();
	}

	/**
	 * Ids with no record are skipped. Spring BeanUtils.copyProperties copies property values by
	 * reference, fdId is cleared and CopyModelViewUtils.setFileds runs on the pair before add.
	 * nowDate is taken once, so every copy from one call shares the suffix: "Tree" copied at 14:05
	 * becomes "Tree_1405复制".
	 */
	@Override
	public void copyDoc(String[] ids) throws Exception {
		String fdName = null;
		ModelingTreeView modelingTreeView = null;
		ModelingTreeView copyModelingTreeView = null;
		Date nowDate = new Date();
		for (int i = 0; i < ids.length; i++) {
			IBaseModel baseModel = findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingTreeView = (ModelingTreeView) baseModel;
				copyModelingTreeView = new ModelingTreeView();
				BeanUtils.copyProperties(modelingTreeView, copyModelingTreeView);
				fdName = modelingTreeView.getFdName() + "_"
						+ new SimpleDateFormat("HHmm").format(nowDate) + "复制";
				copyModelingTreeView.setFdId(null);
				copyModelingTreeView.setFdName(fdName);
				new CopyModelViewUtils<ModelingTreeView>().setFileds(modelingTreeView,
						copyModelingTreeView);
				add(copyModelingTreeView);
			}
		}
	}
}
