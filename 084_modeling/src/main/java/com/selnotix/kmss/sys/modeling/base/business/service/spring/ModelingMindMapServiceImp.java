/*
 * Spring service for mind-map definitions. It initialises new records, checks and performs
 * deletions, decides whether the current user may open a mind map, lists a model's desktop views
 * and copies records. Its main job starts in buildIndex, which turns a stored mind map into a
 * display tree. buildMindTree queries the records for each configured node type, links each record
 * to its predecessor ("pre") records in per-config maps called forests, and merges those maps into
 * one keyed by record id and setting ids. It then hangs the qualifying nodes under a synthetic
 * root, and checkRootNode converts the result into MindMapRspData. Forest keys are plain strings
 * joined with "_", and the methods depend on those key formats matching each other.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapNode;
import com.selnotix.kmss.sys.modeling.base.business.json.MindMapRspData;
import com.selnotix.kmss.sys.modeling.base.business.json.OtherNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.PreNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.json.RootNodeConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingMindMapUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.CopyModelViewUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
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

public class ModelingMindMapServiceImp
		extends ModelingFieldMappingDataServiceImp
		implements IModelingMindMapService {

	private static final Logger logger = LoggerFactory
			.getLogger(ModelingMindMapServiceImp.class);
	/**
	 * Injected through its setter, unlike the view service below. buildHqlContext and
	 * getViewsByModel read it directly, so it must be set before either runs.
	 */
	private IModelingAppModelService modelingAppModelService;
	private IModelingAppViewService modelingAppViewService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * Looked up by bean name on first use and cached in the field, so there is no setter to call.
	 */
	public IModelingAppViewService getModelingAppViewService() {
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
	 * A new record gets the current time and current user as creation time and creator before
	 * SysModelingUtil.initModelFromRequest applies the request's values to it.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		ModelingMindMap modelingMindMap = new ModelingMindMap();
		modelingMindMap.setDocCreateTime(new Date());
		modelingMindMap.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingMindMap, requestContext);
		return modelingMindMap;
	}


	/**
	 * Runs the single-record check for each record found. Only records that returned a non-empty
	 * object go into the result, so an empty array means no id is blocked or none matched.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingMindMap> list = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingMindMap mindMap : list) {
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
	 * CheckDeleteUtil.checkNavRelation fills the object only when the record is still referenced.
	 * Id and subject are added only in that case, so an empty object means the record may be
	 * deleted.
	 */
	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingMindMap mindMap = (ModelingMindMap) modelObj;
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkNavRelation(this, mindMap.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", mindMap.getFdId());
			json.put("subject", mindMap.getFdName());
		}
		return json;
	}


	/**
	 * 根据应用ID删除对应的思维导图
	 */
	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		// Joins through modelMain to reach the owning application. It deletes the matches one at a
		// time through this service's delete method rather than with a bulk statement.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(
				"left join modelingMindMap.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingMindMap> mainList = this.findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			this.delete(mainList.get(i));
		}

	}

	/**
	 * 根据应用模型删除对应的思维导图
	 */
	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// Same as deleteByApplication, but it filters on the model's own id instead of its
		// application's id.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(
				"left join modelingMindMap.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<ModelingMindMap> mainList = this.findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			this.delete(mainList.get(i));
		}

	}

	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		// Checks run in a fixed order and the first decisive one wins: system admin, then business
		// admin of the owning application, then GET access to the application's index page, then
		// the reader list. A blank id throws IllegalArgumentException, and an unknown id throws
		// NoRecordException.
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		ModelingMindMap mindMap = (ModelingMindMap) this
				.findByPrimaryKey(listviewId);
		if (mindMap == null) {
			throw new NoRecordException();
		}
		// 管理员或者管理角色检查
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}
		// 业务管理员检查
		if (SysModelingAuthUtils
				.isBusinessAdmin(mindMap.getModelMain().getFdApplication())) {
			return true;
		}
		/* ----- 链接授权检查 ----- */
		String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
				.append(mindMap.getModelMain().getFdApplication().getFdId())
				.toString();
		// Without access to the application's index URL, the reader list is never consulted.
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		/* ----- 可访问人员检查 ----- */
		List<SysOrgElement> readers = mindMap.getAuthSearchReaders();
		// An empty or missing reader list leaves the map open to anyone who passed the URL check.
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}
		List<String> readerIds = new ArrayList<String>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}
		// Access is granted when any reader id is among the current user's authorised org ids.
		return ArrayUtil.isListIntersect(readerIds,
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	@Override
	public void buildIndex(HttpServletRequest request) throws Exception {
		// The record id comes from the "businessId" request parameter.
		String fdId = request.getParameter("businessId");
		ModelingMindMap mindMap = (ModelingMindMap) this
				.findByPrimaryKey(fdId);
		MindMapConfig config = new MindMapConfig();
		// When the config cannot be built, the method returns without setting the "result" or
		// "defaultSkin" attributes.
		if (!ModelingMindMapUtil.buildMindMapConfig(mindMap, config)) {
			return;
		}
		JSONObject result = new JSONObject();
		MindMapRspData mindMapRspData = buildMindTree(config, request);
		result.put("mindTree", mindMapRspData);
		result.put("title", mindMap.getFdName());
		result.put("rootLink", config.getFdRootNode().getFdLink());
		result.put("showStyle", config.getFdRootNode().getShowStyle());
		request.setAttribute("result", result);
		// A missing skin setting falls back to "0".
		String defaultSkin = config.getFdRootNode().getDefaultSkin();
		request.setAttribute("defaultSkin",
				defaultSkin == null ? "0" : defaultSkin);

	}

	protected List<IBaseModel> findModelByCondition(
			ModelingHqlBaseContext baseContext, HttpServletRequest request)
			throws Exception {
		// Passes an already built HQL context straight to the model data service.
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(baseContext);
	}

	protected List<IBaseModel> findModelByCondition(JSONArray sourceWhere,
			ModelingAppModel fdModel, HttpServletRequest request)
			throws Exception {
		// Wraps the where array as an AND-combined "fdWhere" config and builds the HQL context
		// from it for the given model.
		JSONObject config = new JSONObject();
		config.put("fdWhere", sourceWhere);
		config.put("whereType", ModelingHQLConstant.WHERE_TYPE_AND);
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(ModelingHQLCtxBuilder
				.buildHqlCxt(fdModel, config, request));
	}

	private MindMapRspData buildMindTree(MindMapConfig mindMapConfig,
			HttpServletRequest request) throws Exception {
		// Builds one forest per node config, keyed "targetModelId_fdId_nodeSettingId" for targets
		// and "preModelId_fdId_preNodeSettingId" for pre placeholders. It merges them into
		// bigForest, re-keyed as "fdId_nodeSettingId_perNodeSettingId", links placeholders to
		// matching real nodes, attaches root-level nodes, then converts the tree.
		HashMap<String, MindMapNode> bigForest = new HashMap<String, MindMapNode>(); // 大森林
		HashMap<String, MindMapNode> nodeForest = null;
		List<HashMap<String, MindMapNode>> nodeForestList = new ArrayList<HashMap<String, MindMapNode>>();
		List<OtherNodeConfig> fdOtherNode = mindMapConfig.getFdOtherNode();
		List<IBaseModel> targetDataList = null; // 其他节点类型数据
		List<IBaseModel> preDataList = null; // 前置节点数据
		String targetModelId = null; // 其他节点模型类型ID
		String perModelId = null; // 前置节点模型类型ID

		// Each pass handles one node config: it queries its records, puts each as a node, then
		// links them to records of every configured pre model.
		for (int i = 0; i < fdOtherNode.size(); i++) {
			// 首先根据所选的节点关联的模型ID去获取数据列表
			targetModelId = fdOtherNode.get(i).getFdTargetModelId();
			// 获取目标模型数据
			targetDataList = getTargetDataList(targetModelId,
					fdOtherNode.get(i).getFdWhereBlock(), request);
			// A config with no records contributes no forest at all, so its pre-node settings are
			// never queried.
			if (targetDataList.isEmpty()) {
				continue;
			}
			nodeForest = new HashMap<String, MindMapNode>();
			// 把所有的目标节点放入到树中
			putMoreTargetIntoForest(targetDataList, fdOtherNode.get(i),
					nodeForest);
			List<PreNodeConfig> fdPreNode = fdOtherNode.get(i).getFdPreNode();
			// Each pre setting narrows its query to records whose linked field holds a value taken
			// from this config's records, then attaches targets under the matching pre nodes.
			for (int j = 0; j < fdPreNode.size(); j++) {
				// 获取前置节点模型数据
				perModelId = fdPreNode.get(j).getFdPreModelId();
				preDataList = getPerDataList(perModelId, targetDataList,
						fdPreNode.get(j).getFdCurModelField(),
						fdPreNode.get(j).getFdTargetModelField(), request);
				// 查找每条目标数据对应的前置节点数据，若有，则插入到对应位置并更新父子关系
				buildForest(targetDataList, fdOtherNode.get(i), preDataList,
						fdPreNode.get(j), nodeForest,
						fdPreNode.get(j).getFdCurModelField(),
						fdPreNode.get(j).getFdTargetModelField());

			}
			nodeForestList.add(nodeForest);
		}

		String bigForestKey = null;
		// Later forests overwrite earlier entries that produce the same
		// "fdId_nodeSettingId_perNodeSettingId" key, so each key holds one node.
		for (int i = 0; i < nodeForestList.size(); i++) {
			for (Map.Entry<String, MindMapNode> entry : nodeForestList.get(i)
					.entrySet()) {
				bigForestKey = new StringBuilder()
						.append(entry.getValue().getFdId()).append("_")
						.append(entry.getValue().getNodeSettingId()).append("_")
						.append(entry.getValue().getPerNodeSettingId())
						.toString();
				bigForest.put(bigForestKey, entry.getValue());
			}
		}
		// A parentless node that is not attached to the root is treated as a placeholder for a
		// node from another config. For example, key "R7_S2_S1" (record R7, setting S2, pre
		// setting S1) looks up "R7_S1_null", the node that config S1 built for R7 without a pre
		// setting. The placeholder's children are then appended to that node.
		for (Map.Entry<String, MindMapNode> entry : bigForest.entrySet()) {
			if (entry.getValue().getParentObj() == null
					&& !"1".equals(entry.getValue().getFdIsConnectRoot())) {
				// 查询当前森林，若相同前置节点上有根节点，则将该树的子节点挂到该根节点上
				bigForestKey = new StringBuilder().append(entry.getKey()
						.substring(0, entry.getKey().indexOf("_"))).append("_")
						.append(entry.getValue().getPerNodeSettingId())
						.append("_null").toString();
				if (bigForest.containsKey(bigForestKey)) {
					bigForest.get(bigForestKey).getChildList()
							.addAll(entry.getValue().getChildList());
				}
			}
		}

		// The synthetic root has no fdId or setting ids, so checkRootNode keys it as
		// "null_null_null".
		MindMapNode rootNode = new MindMapNode(); // 总根节点
		rootNode.setNodeId(IDGenerator.generateID());
		RootNodeConfig fdRootNode = mindMapConfig.getFdRootNode();
		rootNode.setChildList(new ArrayList<MindMapNode>());
		MindMapNode value = null;
		for (Map.Entry<String, MindMapNode> entry : bigForest.entrySet()) {
			value = entry.getValue();
			if (entry.getValue().getFdIsConnectRoot() != null && "1"
					.equals(value.getFdIsConnectRoot())) {
				// 挂在根节点上的条件为：无条件或满足条件
				if (StringUtil.isNull(value.getConnectRootFormula())) {
					// Without a formula, only parentless nodes are attached to the root, which
					// keeps a node from appearing both under the root and under its parent.
					if (value.getParentObj() == null) {
						rootNode.getChildList().add(value);
					}
				} else if ((boolean) ModelingFormulaUtil.getValueByExpression(
						value.getDataObj(), value.getConnectRootFormula())) {
					rootNode.getChildList().add(value);
				}
			}
		}

		MindMapRspData mindMapRspData = new MindMapRspData();
		mindMapRspData.setName(fdRootNode.getFdRootNodeName());
		mindMapRspData.setLink(fdRootNode.getFdLink());
		mindMapRspData.setShowTree(fdRootNode.getShowTree());
		mindMapRspData.setChildren(new ArrayList<MindMapRspData>());
		// On a duplicate node the caller gets an empty response with no name, link or children, in
		// place of the partly filled one.
		if (!checkRootNode(rootNode, mindMapRspData)) {
			mindMapRspData = new MindMapRspData();
			// 若有重复,置空
			return mindMapRspData;
		}
		return mindMapRspData;
	}

	private List<IBaseModel> getTargetDataList(String fdModelId,
			String fdWhereBlock, HttpServletRequest request) throws Exception {
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(
				buildHqlContext(fdModelId, fdWhereBlock, request));
	}

	private List<IBaseModel> getPerDataList(String fdModelId,
			List<IBaseModel> targetDataList, String fdCurModelField,
			String fdTargetModelField, HttpServletRequest request)
			throws Exception {
		// No target records means no values for the in-list, so no query is issued.
		if (targetDataList.isEmpty()) {
			return new ArrayList<IBaseModel>();
		}
		// 前置节点过滤条件
		String fdWhereBlock = "[]";

		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		ModelingListHqlContext modelingListHqlContext = buildHqlContext(
				fdModelId, fdWhereBlock, request);
		HQLInfo hqlInfo = modelingListHqlContext.buildHql();
		StringBuilder fieldInWhereBlock = new StringBuilder();
		// The first target's value opens the in-list without a leading comma. Every later value is
		// prefixed with " , ".
		Object curVal = ModelingFormulaUtil.getValue(fdCurModelField,
				targetDataList.get(0));
		Set<String> valueSet = new HashSet<String>();
		fieldInWhereBlock.append(" and ")
				.append(modelingListHqlContext.getXformTableName()).append(".")
				.append(fdTargetModelField).append(" in (");
		if (valueSet.add(curVal.toString())) {
			if (StringUtil.isNotNull(curVal.toString())) {
				// 单引号转义，避免破坏查询语句
				fieldInWhereBlock.append("'")
						.append(curVal.toString().replace("'", "''"))
						.append("'");
			} else {
				fieldInWhereBlock.append(" '' ");
			}
		}
		// The loop starts again at index 0, but valueSet already holds the first value, so it is
		// not written twice. Blank values become '' and single quotes are doubled. For values "a",
		// "b'c", "a" the clause is " and T.f in ('a' , 'b''c') ".
		for (int i = 0; i < targetDataList.size(); i++) {
			curVal = ModelingFormulaUtil.getValue(fdCurModelField,
					targetDataList.get(i));
			if (valueSet.add(curVal.toString())) {
				if (StringUtil.isNotNull(curVal.toString())) {
					fieldInWhereBlock.append(" , '")
							.append(curVal.toString().replace("'", "''"))
							.append("'");
				} else {
					fieldInWhereBlock.append(" , ").append(" '' ");
				}
			}
		}
		fieldInWhereBlock.append(") ");
		// The in-list is appended to the where block built from the context, so the pre records
		// must satisfy both.
		hqlInfo.setWhereBlock(new StringBuilder(String.valueOf(hqlInfo.getWhereBlock()))
				.append(fieldInWhereBlock.toString()).toString());
		return modelDataService.findList(hqlInfo);
	}

	private ModelingListHqlContext buildHqlContext(String fdModelId,
			String fdWhereBlock, HttpServletRequest request) throws Exception {
		// Builds a list view in memory, not a stored one, for the target model so the shared HQL
		// builder can be reused with the node's own condition array.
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
		// The where type ends up as the "whereBlockType" of the last array element, for example
		// the second element's value for a two-element array. It stays AND when the array is
		// empty.
		JSONArray fdWhereBlockArr = JSONArray.fromObject(fdWhereBlock);
		if (!fdWhereBlockArr.isEmpty()) {
			String fdWhereType = null;
			for (int i = 0; i < fdWhereBlockArr.size(); i++) {
				fdWhereType = fdWhereBlockArr.getJSONObject(i)
						.getString("whereBlockType");
			}
			listView.setFdWhereType(fdWhereType);
		}

		return ModelingHQLCtxBuilder
				.buildHqlCxt(targetModel.getFdMainModelName(), listView,
						request);
	}

	private void buildForest(List<IBaseModel> targetDataList,
			OtherNodeConfig otherNodeConfig, List<IBaseModel> preDataList,
			PreNodeConfig preNodeConfig, HashMap<String, MindMapNode> forest,
			String fdCurModelField, String fdPerModelField) throws Exception {
		// Caches each pre record's link-field value by record id so the inner loop does not
		// re-evaluate it for every target.
		HashMap<String, Object> preFieldValMap = new HashMap<String, Object>();
		for (int i = 0; i < preDataList.size(); i++) {
			preFieldValMap.put(preDataList.get(i).getFdId(), ModelingFormulaUtil
					.getValue(fdPerModelField, preDataList.get(i)));
		}

		Object curVal = null;
		for (int i = 0; i < targetDataList.size(); i++) {
			curVal = ModelingFormulaUtil.getValue(fdCurModelField,
					targetDataList.get(i));
			int j = 0;
			// Only the first pre record whose value equals the target's value is used, so a target
			// gets at most one parent per pre setting. j keeps its value after the loop to tell
			// whether a match was found.
			for (; j < preDataList.size(); j++) {
				if (curVal.equals(
						preFieldValMap.get(preDataList.get(j).getFdId()))) {
					updateOrSaveForest(targetDataList.get(i), otherNodeConfig,
							preDataList.get(j), preNodeConfig, forest);
					break;
				}
			}
			// 没有匹配的前置节点数据
			if (j >= preDataList.size()) {
				// With no match, it looks up a node under the two-part key "targetModelId_fdId",
				// creates one if it is missing, and records the pre setting id on it.
				String targetForestKey = new StringBuilder()
						.append(otherNodeConfig.getFdTargetModelId())
						.append("_")
						.append(targetDataList.get(i).getFdId())
						.toString();
				MindMapNode targetMindMapNode = forest
						.get(targetForestKey);
				if (targetMindMapNode == null) {
					targetMindMapNode = new MindMapNode();
					targetMindMapNode
							.setFdId(targetDataList.get(i).getFdId());
					targetMindMapNode.setPerNodeSettingId(preNodeConfig
							.getPreNodeSettingId());
					targetMindMapNode
							.setNodeId(IDGenerator.generateID());
					targetMindMapNode.setDataObj(targetDataList.get(i));
					targetMindMapNode.setName((String) ModelingFormulaUtil
							.getValueByExpression(
									targetDataList.get(i),
									otherNodeConfig.getFdNodeName(),
									null));
					targetMindMapNode.setFdIsConnectRoot(
							otherNodeConfig.getFdIsConnectRoot());
					targetMindMapNode.setConnectRootFormula(
							otherNodeConfig.getConnectRootFormula());
					targetMindMapNode.setIsFlow(
							otherNodeConfig.getIsFlow());
					targetMindMapNode.setViewId("1".equals(otherNodeConfig
							.getFdOtherNodeViewEnable())
									? otherNodeConfig.getFdOtherNodeView()
									: null);
					targetMindMapNode
							.setChildList(new ArrayList<MindMapNode>());
					forest.put(targetForestKey, targetMindMapNode);
				}
				targetMindMapNode.setPerNodeSettingId(
						preNodeConfig.getPreNodeSettingId());
			}
		}

	}

	private MindMapNode putTargetIntoForest(IBaseModel targetDataModel,
			OtherNodeConfig otherNodeConfig,
			HashMap<String, MindMapNode> forest) throws Exception {
		// Puts a node for a record under "targetModelId_fdId_nodeSettingId", replacing any node
		// already stored under that key. The record must be a ModelingAppModelMainBase, because
		// its model id is read through that type. Name, root flag, formula, flow flag and view
		// come from the config. The view id is kept only when the view switch is "1".
		String targetForestKey = new StringBuilder()
				.append(otherNodeConfig.getFdTargetModelId()).append("_")
				.append(targetDataModel.getFdId()).append("_")
				.append(otherNodeConfig.getNodeSettingId()).toString();
		MindMapNode targetMindMapNode = new MindMapNode();
		targetMindMapNode.setFdId(targetDataModel.getFdId());
		targetMindMapNode.setNodeSettingId(otherNodeConfig.getNodeSettingId());
		targetMindMapNode.setNodeId(IDGenerator.generateID());
		// 元数据模型ID
		targetMindMapNode.setModelId(((ModelingAppModelMainBase) targetDataModel)
				.getFdModel().getFdId());
		targetMindMapNode.setDataObj(targetDataModel);
		targetMindMapNode.setName((String) ModelingFormulaUtil
				.getValueByExpression(targetDataModel,
						otherNodeConfig.getFdNodeName(), null));
		targetMindMapNode.setFdIsConnectRoot(
				otherNodeConfig.getFdIsConnectRoot());
		targetMindMapNode.setConnectRootFormula(
				otherNodeConfig.getConnectRootFormula());
		targetMindMapNode.setIsFlow(otherNodeConfig.getIsFlow());
		targetMindMapNode.setViewId("1".equals(otherNodeConfig.getFdOtherNodeViewEnable())
				? otherNodeConfig.getFdOtherNodeView() : null);
		targetMindMapNode.setChildList(new ArrayList<MindMapNode>());
		forest.put(targetForestKey, targetMindMapNode);
		return targetMindMapNode;
	}

	private void putMoreTargetIntoForest(List<IBaseModel> targetDataModelList,
			OtherNodeConfig otherNodeConfig,
			HashMap<String, MindMapNode> forest) throws Exception {
		// Puts every record through putTargetIntoForest, so a later record with the same id
		// replaces the earlier node.
		for (int i = 0; i < targetDataModelList.size();) {
			putTargetIntoForest(targetDataModelList.get(i), otherNodeConfig,
					forest);
			i++;
		}
	}

	private void updateOrSaveForest(IBaseModel targetDataModel,
			OtherNodeConfig otherNodeConfig, IBaseModel pertDataModel,
			PreNodeConfig preNodeConfig, HashMap<String, MindMapNode> forest)
			throws Exception {
		// Both keys use the three-part formats, so the target key matches nodes from
		// putTargetIntoForest, and a pre key found again reuses the same placeholder for all of
		// its children.
		String targetForestKey = new StringBuilder()
				.append(otherNodeConfig.getFdTargetModelId()).append("_")
				.append(targetDataModel.getFdId()).append("_")
				.append(otherNodeConfig.getNodeSettingId()).toString();
		String perForestKey = new StringBuilder()
				.append(preNodeConfig.getFdPreModelId()).append("_")
				.append(pertDataModel.getFdId()).append("_")
				.append(preNodeConfig.getPreNodeSettingId())
				.toString();

		MindMapNode targetMindMapNode = forest.get(targetForestKey);
		MindMapNode perMindMapNode = forest.get(perForestKey);
		// When the target is not yet present, it creates the placeholder if needed, then puts the
		// target and links child and parent both ways.
		if (targetMindMapNode == null) {
			if (perMindMapNode == null) {
				perMindMapNode = new MindMapNode();
				perMindMapNode.setFdId(pertDataModel.getFdId());
				perMindMapNode.setNodeSettingId(otherNodeConfig.getNodeSettingId());
				perMindMapNode.setPerNodeSettingId(preNodeConfig.getPreNodeSettingId());
				perMindMapNode.setNodeId(IDGenerator.generateID());
				perMindMapNode.setDataObj(pertDataModel);
				perMindMapNode.setModelId(preNodeConfig.getFdPreModelId());
				perMindMapNode.setChildList(new ArrayList<MindMapNode>());
				forest.put(perForestKey, perMindMapNode);
			}
			// 目标数据未在森林中
			targetMindMapNode = putTargetIntoForest(targetDataModel,
					otherNodeConfig, forest);
			targetMindMapNode.setParentObj(perMindMapNode);
			perMindMapNode.getChildList().add(targetMindMapNode);
		} else {
			// 目标数据已在森林中，则需要看他是否有父节点
			if (targetMindMapNode.getParentObj() != null) {
				// A target that already has a parent keeps it, so the first matching pre link wins
				// across all pre settings.
				return;
			}

			// 先确保前置节点存在，再更新目标节点数据并挂到前置节点下
			if (perMindMapNode == null) {
				// 建立前置节点
				perMindMapNode = new MindMapNode();
				perMindMapNode.setFdId(pertDataModel.getFdId());
				perMindMapNode.setNodeSettingId(otherNodeConfig.getNodeSettingId());
				perMindMapNode.setPerNodeSettingId(preNodeConfig.getPreNodeSettingId());
				perMindMapNode.setNodeId(IDGenerator.generateID());
				perMindMapNode.setDataObj(pertDataModel);
				perMindMapNode.setModelId(preNodeConfig.getFdPreModelId());
				perMindMapNode.setChildList(new ArrayList<MindMapNode>());
				forest.put(perForestKey, perMindMapNode);
			}
			// Only fields that are already set are refreshed from the config. A null name, root
			// flag, formula or view stays null.
			if (targetMindMapNode.getName() != null) {
				targetMindMapNode.setName(
						(String) ModelingFormulaUtil.getValueByExpression(
								targetDataModel, otherNodeConfig.getFdNodeName(), null));
			}
			if (targetMindMapNode.getFdIsConnectRoot() != null) {
				targetMindMapNode
						.setFdIsConnectRoot(otherNodeConfig.getFdIsConnectRoot());
			}
			if (targetMindMapNode.getConnectRootFormula() != null) {
				targetMindMapNode.setConnectRootFormula(
						otherNodeConfig.getConnectRootFormula());
			}
			if (targetMindMapNode.getIsFlow() != null) {
				targetMindMapNode.setIsFlow(targetMindMapNode.getIsFlow());
			}
			if (targetMindMapNode.getViewId() != null) {
				targetMindMapNode
						.setViewId("1".equals(otherNodeConfig.getFdOtherNodeViewEnable())
								? otherNodeConfig.getFdOtherNodeView() : null);
			}
			// The link is kept on both sides: the parent reference decides root attachment, and
			// the child list drives the conversion in checkRootNode.
			targetMindMapNode.setParentObj(perMindMapNode);
			perMindMapNode.getChildList().add(targetMindMapNode);
		}
	}

	private boolean checkRootNode(MindMapNode rootNode,
			MindMapRspData mindMapRspData) {
		// Walks the tree breadth-first from the root and builds the matching MindMapRspData tree
		// in the same pass. It returns false as soon as any key
		// "fdId_nodeSettingId_perNodeSettingId" appears twice.
		Set<String> keySet = new HashSet<String>();
		String key = null;
		List<List<MindMapNode>> mindMapNodeChildList = new ArrayList<List<MindMapNode>>();
		List<String> mindMapNodeChildKeyList = new ArrayList<String>();

		// An empty root leaves the response with its name, link and empty children list.
		if (rootNode.getChildList().isEmpty()) {
			return true;
		}
		// The root's key registers the response's top-level children list, so first-level nodes
		// attach there.
		key = new StringBuilder().append(rootNode.getFdId()).append("_")
				.append(rootNode.getNodeSettingId()).append("_")
				.append(rootNode.getPerNodeSettingId()).toString();
		mindMapNodeChildList.add(rootNode.getChildList());
		mindMapNodeChildKeyList.add(key);

		Map<String, List<MindMapRspData>> rspDataChildListMap = new HashMap<String, List<MindMapRspData>>();
		rspDataChildListMap.put(key, mindMapRspData.getChildren());
		List<MindMapNode> curMindMapNodeList = null;
		MindMapRspData curMindMapRspData = null;
		// mindMapNodeChildList grows while it is being walked. Index i of that list and of
		// mindMapNodeChildKeyList always describe the same parent, which lets each node find the
		// response list of its parent. A cycle revisits a key and ends in false, so the walk
		// always stops.
		for (int index = 0; index < mindMapNodeChildList.size(); index++) {
			// 逐层遍历整棵树，节点不能重复
			curMindMapNodeList = mindMapNodeChildList.get(index);

			for (int i = 0; i < curMindMapNodeList.size();) {
				key = new StringBuilder().append(curMindMapNodeList.get(i).getFdId())
						.append("_").append(curMindMapNodeList.get(i).getNodeSettingId())
						.append("_").append(curMindMapNodeList.get(i).getPerNodeSettingId())
						.toString();
				// The same node reached through two parents is also a duplicate, not only two
				// distinct nodes with equal keys.
				if (!keySet.add(key)) {
					// 若重复则返回false
					return false;
				}

				curMindMapRspData = new MindMapRspData();
				curMindMapRspData.setId(curMindMapNodeList.get(i).getNodeId());
				curMindMapRspData.setFdId(curMindMapNodeList.get(i).getFdId());
				curMindMapRspData.setIsFlow(curMindMapNodeList.get(i).getIsFlow());
				curMindMapRspData.setName(curMindMapNodeList.get(i).getName());
				curMindMapRspData.setViewId(curMindMapNodeList.get(i).getViewId());
				curMindMapRspData.setModelId(curMindMapNodeList.get(i).getModelId());
				curMindMapRspData.setChildren(new ArrayList<MindMapRspData>());
				// Keys are unique once past the check, so the map lookup always returns the
				// children list of this node's parent response.
				rspDataChildListMap.get(mindMapNodeChildKeyList.get(index))
						.add(curMindMapRspData);
				rspDataChildListMap.put(key, curMindMapRspData.getChildren());
				mindMapNodeChildList.add(curMindMapNodeList.get(i).getChildList());
				mindMapNodeChildKeyList.add(key);
				i++;

			}
		}
		return true;
	}

	@Override
	public JSONArray getViewsByModel(String modelId) throws Exception {
		// Returns the model's non-mobile views, each tagged with the model's flow flag.
		ModelingAppModel model = (ModelingAppModel) this.modelingAppModelService
				.findByPrimaryKey(modelId);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"modelingAppView.fdModel.fdId = :fdModelId and fdMobile = :fdMobile");
		hqlInfo.setParameter("fdModelId", modelId);
		hqlInfo.setParameter("fdMobile", false); // 非移动
		JSONObject rtn = new JSONObject();
		JSONArray rtnArr = new JSONArray();
		List<ModelingAppView> lists = this.getModelingAppViewService()
				.findList(hqlInfo);
		for (ModelingAppView view : lists) {
			rtn.put("fdId", view.getFdId());
			rtn.put("fdName", view.getFdName());
			rtn.put("isFlow", model.getFdEnableFlow());
			rtnArr.add(rtn);
		}
		return rtnArr;
	}

	@Override
	public void copyDoc(String[] ids) throws Exception {
		// Each found id gets one copy. Missing ids are skipped without error.
		String fdName;
		ModelingMindMap modelingMindMap = null;
		ModelingMindMap copyModelingMindMap = null;
		Date nowDate = new Date();
		for (int i = 0; i < ids.length; i++) {
			IBaseModel baseModel = this.findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingMindMap = (ModelingMindMap) baseModel;
				copyModelingMindMap = new ModelingMindMap();
				BeanUtils.copyProperties(modelingMindMap, copyModelingMindMap);
				// All copies made in one call share one timestamp. For example, "Plan" copied at
				// 14:05 becomes "Plan_1405复制".
				fdName = new StringBuilder()
						.append(modelingMindMap.getFdName()).append("_")
						.append(new SimpleDateFormat("HHmm").format(nowDate))
						.append("复制").toString();
				// Clearing the id after the property copy makes add store the copy as a new record
				// rather than acting on the source record's id.
				copyModelingMindMap.setFdId(null);
				copyModelingMindMap.setFdName(fdName);
				new CopyModelViewUtils<ModelingMindMap>().setFileds(modelingMindMap,
						copyModelingMindMap);
				this.add(copyModelingMindMap);
			}
		}
	}
}
