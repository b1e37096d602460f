/*
 * Builds a nested tree response from a JSON tree-view configuration in three passes. The config's
 * fdOtherNode entries are first linked into a structure tree keyed by their index strings, with
 * "0" as the root. That structure is then walked level by level. Each node runs an HQL query
 * against its configured model, narrowed by an IN filter over the field values of its parent
 * level's records, and the results are matched to those parent records by field equality. Finally
 * the data tree is copied depth-first into TreeRspData children under a root filled from
 * fdRootNode.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.treeview.json.TreeDataNode;
import com.selnotix.kmss.sys.modeling.base.treeview.json.TreeRspData;
import com.selnotix.kmss.sys.modeling.base.treeview.json.TreeStructureNode;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 树视图构造工具类
 *
 */
public class ModelingTreeUtil {

	/**
	 * Index string that marks the top of the tree: config entries whose fdPreIndex is "0" become
	 * top-level nodes, and the data root carries this index.
	 */
	private static final String rootIndex = "0";

	private IModelingAppModelService modelingAppModelService;

	/**
	 * Looks up the model service from Spring on first use and caches it in this instance, so later
	 * calls skip the lookup.
	 */
	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
					.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	/**
	 * 构造树结构数据
	 * @param cfgJson 配置数据
	 * @param request 请求
	 */
	public TreeRspData buildTree(JSONObject cfgJson, HttpServletRequest request) throws Exception{
		TreeRspData treeRspData = new TreeRspData();
		// cfgJson must hold an fdRootNode object and an fdOtherNode array; the root fields are
		// copied into the response as given, and the configured nodes are appended below it.
		JSONObject fdRootNode = cfgJson.getJSONObject("fdRootNode");
		String fdRootNodeName = fdRootNode.getString("fdRootNodeName");
		String fdRootViewType = fdRootNode.getString("fdRootViewType");
		String fdRootViewAppId = fdRootNode.getString("fdRootViewAppId");
		String fdRootViewModelId = fdRootNode.getString("fdRootViewModelId");
		String fdRootViewModelType = fdRootNode.getString("fdRootViewModelType");
		String fdRootViewFdId = fdRootNode.getString("fdRootViewFdId");
		String fdLink = fdRootNode.getString("fdLink");
		String isShowRoot = fdRootNode.getString("isShowRoot");
		treeRspData.setName(fdRootNodeName);
		treeRspData.setViewType(fdRootViewType);
		treeRspData.setViewAppId(fdRootViewAppId);
		treeRspData.setViewModelId(fdRootViewModelId);
		treeRspData.setViewFdId(fdRootViewFdId);
		treeRspData.setViewModelType(fdRootViewModelType);
		treeRspData.setLink(fdLink);
		treeRspData.setIsShowRoot(isShowRoot);
		treeRspData.setChildren(new ArrayList<TreeRspData>());
		// 构造树关系的数据
		TreeStructureNode rootTreeStructureNode = buildStructureTree(cfgJson.getJSONArray("fdOtherNode"));
		// 构造树的数据
		TreeDataNode rootTreeDataNode = buildDataTree(rootTreeStructureNode, request);
		// 构造为树返回数据结构
		buildRspDataTree(rootTreeDataNode, treeRspData);
		// If no config entry has fdPreIndex "0", the structure and data steps yield null and the
		// root is returned with an empty children list.
		return treeRspData;
	}

	/**
	 * 构造树关系的数据
	 * @param fdOtherNodes 其他配置节点
	 * @return TreeStructureNode 树节点
	 */
	private TreeStructureNode buildStructureTree(JSONArray fdOtherNodes) {
		// 配置文件的节点默认父节点在子节点的前面
		JSONObject fdOtherNode = null;
		String index = null;
		String fdPreIndex = null;
		// Maps each index to its one structure node, so an index seen first as an fdPreIndex and
		// later as an fdIndex resolves to the same object.
		Map<String, TreeStructureNode> treeStructureNodeMap = new HashMap<String, TreeStructureNode>();
		TreeStructureNode curTreeStructureNode = null;
		TreeStructureNode preTreeStructureNode = null;
		for(int i = 0; i < fdOtherNodes.size(); i++) {
			fdOtherNode = fdOtherNodes.getJSONObject(i);
			fdPreIndex = fdOtherNode.getString("fdPreIndex");
			index = fdOtherNode.getString("fdIndex");
			// A parent referenced before its own entry gets a placeholder with only an index and a
			// child list; when its entry arrives later, the placeholder is reused as is, so it
			// keeps no parent or data object.
			if(treeStructureNodeMap.get(fdPreIndex) == null) {
				// 构造父节点
				preTreeStructureNode = new TreeStructureNode();
				preTreeStructureNode.setIndex(fdPreIndex);
				preTreeStructureNode.setChildList(new ArrayList<TreeStructureNode>());
				treeStructureNodeMap.put(fdPreIndex, preTreeStructureNode);
			} else {
				preTreeStructureNode = treeStructureNodeMap.get(fdPreIndex);
			}
			if(treeStructureNodeMap.get(index) == null) {
				// 构造子节点
				curTreeStructureNode = new TreeStructureNode();
				curTreeStructureNode.setParentObj(preTreeStructureNode);
				curTreeStructureNode.setDataObj(fdOtherNode);
				curTreeStructureNode.setIndex(index);
				curTreeStructureNode.setChildList(new ArrayList<TreeStructureNode>());
				treeStructureNodeMap.put(index, curTreeStructureNode);
			} else {
				curTreeStructureNode = treeStructureNodeMap.get(index);
			}
			// Each entry adds its node to the parent's child list, so an fdIndex repeated in the
			// config is added again. Example: entries (0 to 1) and (1 to 2) give root "0" with
			// child "1", which has child "2".
			preTreeStructureNode.getChildList().add(curTreeStructureNode);
		}
		// The node for "0" is always a placeholder with no data object, only children.
		return treeStructureNodeMap.get(rootIndex);
	}

	/**
	 * 构造树的数据
	 * 
	 * @param treeStructureNode
	 *            树关系的数据
	 * @param request
	 *                          请求
	 * @return TreeDataNode
	 */
	private TreeDataNode buildDataTree(TreeStructureNode treeStructureNode, HttpServletRequest request)
			throws Exception {
		if(treeStructureNode == null) {
			return null;
		}
		// 广度优先遍历树关系对象
		List<TreeStructureNode> curTreeStructureNodeList = null;
		TreeStructureNode curTreeStructureNode = null;
		// Work list of sibling groups: lists are appended while the loop walks it by position,
		// which gives a breadth-first order in which every parent's records are mapped before its
		// children are queried.
		List<List<TreeStructureNode>> treeStructureNodeChildList = new ArrayList<List<TreeStructureNode>>();
		treeStructureNodeChildList.add(treeStructureNode.getChildList());
		// 遍历索引
		int index = 0;
		String preIndex = null;
		String curIndex = null;
		TreeDataNode rootTreeDataNode = new TreeDataNode();
		rootTreeDataNode.setIndex(rootIndex);
		// Index to the data nodes produced for that structure node; only non-empty results are
		// stored.
		Map<String, List<TreeDataNode>> indexTreeDataNodeMap = new HashMap<String, List<TreeDataNode>>();
		while (index < treeStructureNodeChildList.size()) {
			curTreeStructureNodeList = treeStructureNodeChildList.get(index);
			for(int i = 0; i < curTreeStructureNodeList.size(); i++) {
				curTreeStructureNode = curTreeStructureNodeList.get(i);
				preIndex = curTreeStructureNode.getParentObj().getIndex();
				// The parent's records are looked up by preIndex. For a top-level node, or one
				// whose parent produced no records, there are none, so getTreeDataNodeList queries
				// without a parent filter and connectionNode attaches nothing unless the parent is
				// the root; descendants of such a node likewise see no parent records.
				curIndex = curTreeStructureNode.getIndex();
				if(!curTreeStructureNode.getChildList().isEmpty()) {
					treeStructureNodeChildList.add(curTreeStructureNode.getChildList());
				}
				// 获取当前树节点数据
				List<TreeDataNode> curTreeDataNodeList = getTreeDataNodeList(curTreeStructureNode, indexTreeDataNodeMap.get(preIndex),
						request);
				// 当前展示数据不为空，则需要连接父节点。
				if(!curTreeDataNodeList.isEmpty()) {
					// 连接父节点
					connectionNode(curTreeDataNodeList, indexTreeDataNodeMap.get(preIndex), preIndex, rootTreeDataNode, curTreeStructureNode.getDataObj().getString("fdCurModelField"), curTreeStructureNode.getDataObj().getString("fdTargetModelField"));
					// Stored even when no record matched a parent, so children can still link to
					// unattached records, which never reach the output.
					indexTreeDataNodeMap.put(curIndex, curTreeDataNodeList);
				}
			}
			index ++;
		}
		return rootTreeDataNode;
	}

	/**
	 * 构造为树返回数据结构
	 * @param rootTreeDataNode 树数据节点
	 * @param treeRspData 树返回数据
	 */
	private void buildRspDataTree(TreeDataNode rootTreeDataNode, TreeRspData treeRspData) throws Exception {
		if(rootTreeDataNode == null) {
			return;
		}
		// Walks depth-first from the data root, building one TreeRspData per data node in
		// child-list order and recursing into nodes that have children; records left unattached by
		// the data pass are never reached.
		if(!rootTreeDataNode.getChildList().isEmpty()) {
			TreeRspData curTreeRspData = null;
			TreeDataNode treeDataNode = null;
			for(int i = 0; i < rootTreeDataNode.getChildList().size(); i++) {
				treeDataNode = rootTreeDataNode.getChildList().get(i);
				// 构造树返回结构对象
				curTreeRspData = new TreeRspData();
				// 设置数据信息
				curTreeRspData.setId(treeDataNode.getDataObj().getFdId());
				curTreeRspData.setModelId(treeDataNode.getModelId());
				// The display name is the configured fdNodeName expression evaluated against the
				// record, so each record gets its own label.
				curTreeRspData.setName((String)ModelingFormulaUtil.getValueByExpression(treeDataNode.getDataObj(), treeDataNode.getNodeName(), null));
				curTreeRspData.setViewType(treeDataNode.getViewType());
				curTreeRspData.setViewAppId(treeDataNode.getViewAppId());
				curTreeRspData.setViewModelId(treeDataNode.getViewModelId());
				curTreeRspData.setViewFdId(treeDataNode.getViewFdId());
				curTreeRspData.setViewModelType(treeDataNode.getViewModelType());
				curTreeRspData.setLink(treeDataNode.getLink());
				curTreeRspData.setIsShowRoot(treeDataNode.getIsShowRoot());
				curTreeRspData.setChildren(new ArrayList<TreeRspData>());
				// 设置树结构的信息
				treeRspData.getChildren().add(curTreeRspData);
				if(!treeDataNode.getChildList().isEmpty()) {
					buildRspDataTree(treeDataNode, curTreeRspData);
				}
			}
		}
	}

	/**
	 * 获取树节点数据
	 * @param curTreeStructureNode 树关系数据
	 * @param preTreeDataNodeList 上一级数据
	 * @param request 请求
	 * @return List<TreeDataNode>
	 * @throws Exception
	 */
	private List<TreeDataNode> getTreeDataNodeList(TreeStructureNode curTreeStructureNode, List<TreeDataNode> preTreeDataNodeList, HttpServletRequest request)
			throws Exception {
		// 查询的上一级关联数据
		List targetDataList = new ArrayList();
		// Collects the parent level's records as the values the child query filters on; with no
		// parent list this stays empty and no filter is added.
		if(preTreeDataNodeList != null && !preTreeDataNodeList.isEmpty()) {
			for(int i = 0; i < preTreeDataNodeList.size(); i++) {
				targetDataList.add(preTreeDataNodeList.get(i).getDataObj());
			}
		}

		// 查询的条件
		String fdCurModelId = curTreeStructureNode.getDataObj().getString("fdTargetModelId");
		// fdTargetModelId names the model this node queries; fdTargetModelField is read from the
		// parent records, while fdCurModelField is the field of this node's records that must
		// match it.
		String fdTargetModelField = curTreeStructureNode.getDataObj().getString("fdTargetModelField");
		curTreeStructureNode.getDataObj().getString("fdPreModelId");
		String fdCurModelField = curTreeStructureNode.getDataObj().getString("fdCurModelField");
		String fdWhereBlock = curTreeStructureNode.getDataObj().getString("fdWhereBlock");
		String fdOrderBy = curTreeStructureNode.getDataObj().getString("fdOrder");
		String index = curTreeStructureNode.getDataObj().getString("index");
		String fdNodeName = curTreeStructureNode.getDataObj().getString("fdNodeName");
		String fdTreeViewType = curTreeStructureNode.getDataObj().getString("fdTreeViewType");
		String fdTreeViewAppId = curTreeStructureNode.getDataObj().getString("fdTreeViewAppId");
		String fdTreeViewModelId = curTreeStructureNode.getDataObj().getString("fdTreeViewModelId");
		String fdTreeViewModelType = curTreeStructureNode.getDataObj().getString("fdTreeViewModelType");
		String fdTreeViewFdId = curTreeStructureNode.getDataObj().getString("fdTreeViewFdId");
		String fdTreeViewLink = curTreeStructureNode.getDataObj().getString("fdTreeViewLink");
		List<IBaseModel> dataList = getDataList(fdCurModelId, fdCurModelField, fdWhereBlock, fdOrderBy, targetDataList, fdTargetModelField, request);
		List<TreeDataNode> treeDataNodeList = new ArrayList<TreeDataNode>();
		TreeDataNode treeDataNode = null;
		// Every record from the query becomes one data node carrying this config entry's view
		// settings; linking to parents happens later in connectionNode.
		for(int i = 0; i < dataList.size(); i++) {
			treeDataNode = new TreeDataNode();
			treeDataNode.setDataObj(dataList.get(i));
			// 设置视图信息
			treeDataNode.setIndex(index);
			treeDataNode.setNodeName(fdNodeName);
			treeDataNode.setModelId(fdCurModelId);
			treeDataNode.setViewType(fdTreeViewType);
			treeDataNode.setViewModelId(fdTreeViewModelId);
			treeDataNode.setViewFdId(fdTreeViewFdId);
			treeDataNode.setViewModelType(fdTreeViewModelType);
			treeDataNode.setViewAppId(fdTreeViewAppId);
			treeDataNode.setLink(fdTreeViewLink);
			treeDataNodeList.add(treeDataNode);
		}
		return treeDataNodeList;
	}

	/**
	 * 连接父子节点
	 * @param curDataList 当前数据
	 * @param preDataList 上一层数据
	 * @param preIndex 上一层索引
	 * @param rootTreeDataNode 根节点 数据
	 * @param fdCurModelField 当前层字段
	 * @param fdPreModelField 上一层字段
	 * @return void
	 */
	private void connectionNode(List<TreeDataNode> curDataList, List<TreeDataNode> preDataList, String preIndex, TreeDataNode rootTreeDataNode, String fdCurModelField, String fdPreModelField) throws Exception{
		// 判断上一层是否为根节点
		if(rootIndex.equals(preIndex)) {
			// Top-level records attach to the data root unconditionally, with no field matching.
			for(int i = 0; i < curDataList.size(); i++) {
				curDataList.get(i).setParentObj(rootTreeDataNode);
				rootTreeDataNode.getChildList().add(curDataList.get(i));
			}
			return;
		}
		// 查询上一层数据为空，跳出
		if(curDataList == null || curDataList.isEmpty() || preDataList == null || preDataList.isEmpty()) {
			return;
		}
		Object curVal = null, preVal = null;
		// Compares every current record with every parent record, so the cost is the product of
		// the two list sizes. A record whose value matches several parents is added under each,
		// and its parent reference ends as the last match; one matching none stays unattached.
		// Example: a child value "A" against parents holding "A" and "B" links only under the
		// first.
		for(int i = 0; i < curDataList.size(); i++) {
			curVal = ModelingFormulaUtil.getValue(fdCurModelField, curDataList.get(i).getDataObj());
			for(int j = 0; j < preDataList.size(); j++) {
				preVal = ModelingFormulaUtil.getValue(fdPreModelField, preDataList.get(j).getDataObj());
				if(curVal.equals(preVal)) {
					curDataList.get(i).setParentObj(preDataList.get(j));
					preDataList.get(j).getChildList().add(curDataList.get(i));
				}
			}
		}
	}

	/**
	 * 查询节点数据，上一级数据不为空时按关联字段过滤
	 */
	private List<IBaseModel> getDataList(String fdModelId, String fdCurModelField, String fdWhereBlock, String fdOrder,  List<IBaseModel> targetDataList, String fdTargetModelField, HttpServletRequest request) throws Exception{
		// Starts from the node's own HQL built from its where block and order, then, when parent
		// records exist, appends an IN condition on this model's field.
		ModelingListHqlContext modelingListHqlContext = buildHqlContext(fdModelId, fdWhereBlock, fdOrder, request);
		HQLInfo hqlInfo = modelingListHqlContext.buildHql();
		if(!targetDataList.isEmpty()){
			StringBuilder fieldInWhereBlock = new StringBuilder();
			// The first value is written without a leading comma and recorded in valueSet, so the
			// loop that follows, which starts again at the first record, skips it and adds only
			// new distinct values. Example: parent values "A", "B", "A" give " and T.f in ('A' ,
			// 'B') ", with T the context's table name.
			Object curVal = ModelingFormulaUtil.getValue(fdTargetModelField, targetDataList.get(0));
			// A missing field value becomes an empty string and is written as '' in the list.
			if (curVal == null) {
				curVal = "";
			}
			Set<String> valueSet = new HashSet<String>();
			fieldInWhereBlock.append(" and ").append(modelingListHqlContext.getXformTableName()).append(".")
					.append(fdCurModelField).append(" in (");
			if(valueSet.add(curVal.toString())) {
				if(StringUtil.isNotNull(curVal.toString())) {
					// Single quotes inside a value are doubled before it is wrapped in quotes.
					fieldInWhereBlock.append("'").append(curVal.toString().replace("'", "''")).append("'");
				} else {
					fieldInWhereBlock.append(" '' ");
				}
			}
			for(int i = 0; i < targetDataList.size(); i++) {
				curVal = ModelingFormulaUtil.getValue(fdTargetModelField, targetDataList.get(i));
				if (curVal == null) {
					curVal = "";
				}
				if(valueSet.add(curVal.toString())) {
					if(StringUtil.isNotNull(curVal.toString())) {
						fieldInWhereBlock.append(" , '").append(curVal.toString().replace("'", "''")).append("'");
					} else {
						fieldInWhereBlock.append(" , ").append(" '' ");
					}
				}
			}
			fieldInWhereBlock.append(") ");
			// The IN condition is appended directly to the where block the context produced, which
			// is why it begins with " and ".
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + fieldInWhereBlock.toString());
		}
		List dataList;
		// Models whose main model class name contains "AppModelMain" are read through
		// modelingAppModelMainService; any other goes through modelingAppSimpleMainService.
		String beanName = modelingListHqlContext.getFdMainModelName()
				.contains("AppModelMain") ? "modelingAppModelMainService"
				: "modelingAppSimpleMainService";
		IModelingAppModelMainBaseService modelingAppModelMainBaseService = (IModelingAppModelMainBaseService) SpringBeanUtil
				.getBean(beanName);
		dataList = modelingAppModelMainBaseService.findList(hqlInfo);
		List<IBaseModel> result = new ArrayList<>();
		// When the query returns rows as arrays, each row is reduced to its first
		// ModelingAppModelMainBase element and rows without one are dropped; the same list object
		// is cleared and refilled with those records.
		if (!ArrayUtil
				.isEmpty(dataList) && dataList.get(0).getClass().isArray()) {
			for (Object value : dataList) {
				Object[] row = (Object[]) value;
				for (Object o : row) {
					if (o instanceof ModelingAppModelMainBase) {
						result.add((IBaseModel) o);
						break;
					}
				}
			}
			dataList.clear();
			dataList.addAll(result);
			return dataList;
		}
		return dataList;

	}

	/**
	 * hql构造辅助类构造
	 * @param fdModelId 模块编号
	 * @param fdWhereBlock 条件
	 * @param fdOrderBy 排序
	 */
	private ModelingListHqlContext buildHqlContext(String fdModelId, String fdWhereBlock, String fdOrderBy, HttpServletRequest request) throws Exception{
		// Loads the target model by id and wraps it in a new list view object so the shared HQL
		// context builder can be used for this node.
		ModelingAppModel targetModel = (ModelingAppModel) getModelingAppModelService().findByPrimaryKey(fdModelId);
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(targetModel.getFdMainModelName());
		listView.setFdModel(targetModel);
		listView.setFdWhereBlock(fdWhereBlock);
		listView.setFdWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
		listView.setFdOrderBy(fdOrderBy);
		// An empty where block is treated as an empty JSON array, leaving the where type at AND.
		if (StringUtil.isNull(fdWhereBlock)) {
			fdWhereBlock = "[]";
		}
		net.sf.json.JSONArray fdWhereBlockArr = net.sf.json.JSONArray
				.fromObject(fdWhereBlock);
		if (!fdWhereBlockArr.isEmpty()) {
			String fdWhereType = null;
			net.sf.json.JSONObject dataObj;
			// Each element overwrites fdWhereType, so the whereBlockType of the last element is
			// the one used; an element without that key gives an empty string.
			for (int i = 0; i < fdWhereBlockArr.size(); i++) {
				dataObj = fdWhereBlockArr.getJSONObject(i);
				fdWhereType = dataObj.optString("whereBlockType");
			}
			listView.setFdWhereType(fdWhereType);
		}
		return ModelingHQLCtxBuilder.buildHqlCxt(
				targetModel.getFdMainModelName(),
				listView, request);
	}


}
