/*
 * Answers form-side requests for model relation widgets by reading request parameters, handing
 * most of the work to the relation service and reshaping what comes back. For tree widgets it
 * builds nested node maps with keys text, value and childs. It does this by walking each record's
 * tree entries for the requested widget, fetching child entries through the tree service and
 * labelling records from the parallel values/texts lists of the relation data. It also resolves
 * ancestor id chains for a record and lists relation configurations for a widget. The relation
 * service comes in by setter, while the tree service is looked up from the Spring context on first
 * use.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainTreeService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppXFormMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAppXFormMainServiceImp extends BaseServiceImp
		implements IModelingAppXFormMainService, IXMLDataBean {

	/**
	 * Set through the setter below; every relation call in this class goes through this field
	 * except the one in getModelParentIds, which fetches the same bean name from the context.
	 */
	protected ISysModelingRelationService sysModelingRelationService;

	public void setSysModelingRelationService(
			ISysModelingRelationService sysModelingRelationService) {
        this.sysModelingRelationService = sysModelingRelationService;
    }

    private IModelingAppModelMainTreeService modelingAppModelMainTreeService;

	/**
	 * Looks the bean up on the first call and caches it in the field, so later calls reuse the
	 * same instance.
	 */
	private IModelingAppModelMainTreeService
			getModelingAppModelMainTreeService() {
		if (modelingAppModelMainTreeService == null) {
			modelingAppModelMainTreeService = (IModelingAppModelMainTreeService) SpringBeanUtil
					.getBean("modelingAppModelMainTreeService");
		}
        return modelingAppModelMainTreeService;
    }

    /**
     * Reads the model id from fdAppModelId and passes null as the second argument, leaving that
     * choice to the service.
     */
    @Override
	public JSONObject getRelationConfig(HttpServletRequest request)
			throws Exception {
        String modelId = request.getParameter("fdAppModelId");
        return sysModelingRelationService.getRelationConfig(modelId, null);
    }

    @Override
	public JSONObject getRelationFillingConfig(HttpServletRequest request)
			throws Exception {
        String modelId = request.getParameter("fdAppModelId");
        return sysModelingRelationService.getRelationFillingConfig(modelId,
                null);
    }

    /**
     * The whole request is forwarded so the service can read any further parameters it needs
     * besides the widget and model ids.
     */
    @Override
	public JSONObject executeQuery(HttpServletRequest request) throws Exception {
        String widgetId = request.getParameter("widgetId");
        String fdAppModelId = request.getParameter("fdAppModelId");
        return sysModelingRelationService.getRelationData(fdAppModelId,
                widgetId, request);
    }

    @Override
	public JSONArray executeQueryFilling(HttpServletRequest request)
			throws Exception {
        String widgetId = request.getParameter("widgetId");
        String fdAppModelId = request.getParameter("fdAppModelId");
        return sysModelingRelationService.getRelationDataFilling(fdAppModelId,
                widgetId, request);
    }

    @Override
	public JSONObject executeQueryFillingByRelationId(HttpServletRequest request)
			throws Exception {
        String widgetId = request.getParameter("widgetId");
        String fdAppModelId = request.getParameter("fdAppModelId");
        return sysModelingRelationService
                .getSingleRelationDataFilling(fdAppModelId, widgetId, request);
    }

    /**
     * Feeds the XML data bean contract with only the "list" entry of the tree relation data; if
     * that entry is absent, Map.get yields null and null is returned.
     */
    @Override
	public List getDataList(RequestContext requestInfo) throws Exception {
        return (List) sysModelingRelationService
                .getRelationData4Tree(requestInfo).get("list");
    }

    /**
     * Resolves the record's dictionary service in a chain. The relation for (fdAppModelId,
     * widgetId) gives the passive model, its main model name gives the dictionary entry, and that
     * entry's service bean loads the record by modelId. The ancestor chains are then keyed by
     * modelId in the result.
     */
    @Override
	public JSONObject getModelParentIds(HttpServletRequest request)
			throws Exception {
        String modelId = request.getParameter("modelId");
        String widgetId = request.getParameter("widgetId");
        String fdAppModelId = request.getParameter("fdAppModelId");
        ISysModelingRelationService modelingRelationService = (ISysModelingRelationService) SpringBeanUtil
                .getBean("sysModelingRelationService");
        SysModelingRelation relation = modelingRelationService
                .getRelation(fdAppModelId, widgetId);

        ModelingAppModel modelPassive = relation.getModelPassive();
        SysDictModel dictModel = SysDataDict.getInstance()
                .getModel(modelPassive.getFdMainModelName());
        IModelingAppModelMainBaseService appMainBaseService = (IModelingAppModelMainBaseService) SpringBeanUtil
                .getBean(dictModel.getServiceBean());
        JSONObject result = new JSONObject();
        ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) appMainBaseService
                .findByPrimaryKey(modelId);
        result.put(modelId, getParentIds(mainModel, widgetId));
        return result;
    }

	/**
	 * Returns one list per tree entry of this record under the given control, each ordered from
	 * the nearest parent up to the root. For example, an entry whose parent entry belongs to
	 * record P, with P's entry under root record R, gives [P, R]. A root entry gives an empty
	 * list.
	 */
	private List<List<String>> getParentIds(ModelingAppModelMainBase mainModel,
			String fdControlId) {
        List<List<String>> parentIdsList = new ArrayList<>();
        List<ModelingAppModelMainTree> modelingAppModelMainTrees = mainModel
                .getModelingAppModelMainTrees();
		for (ModelingAppModelMainTree modelingAppModelMainTree : modelingAppModelMainTrees) {
			if (!modelingAppModelMainTree.getFdControlId().equals(fdControlId)) {
				continue;
			}
			List<String> parentIds = new ArrayList<>();
			ModelingAppModelMainTree pModelingAppModelMainTree = (ModelingAppModelMainTree) modelingAppModelMainTree
					.getFdParent();
			while (pModelingAppModelMainTree != null) {
				// The record id comes from the side of the tree entry that matches the record's
				// concrete type. For any other type the walk still climbs to the root but adds no
				// ids.
				if (mainModel instanceof ModelingAppModelMain) {
					parentIds.add(pModelingAppModelMainTree
							.getModelingAppModelMain().getFdId());
				} else if (mainModel instanceof ModelingAppSimpleMain) {
					parentIds.add(pModelingAppModelMainTree
							.getModelingAppSimpleMain().getFdId());
				}
                pModelingAppModelMainTree = (ModelingAppModelMainTree) pModelingAppModelMainTree
                        .getFdParent();
            }
            parentIdsList.add(parentIds);
        }
        return parentIdsList;
    }

    @Override
	public JSONObject searchNodes(HttpServletRequest request) throws Exception {
		// The top-level records come from the page in the relation data. Each record is expanded
		// into its nodes, and all nodes are flattened into one list; with no page, "nodes" is
		// empty.
		Map<String, Object> relationData = sysModelingRelationService
				.getRelationData4Tree(
						new RequestContext(request));
		Page page = (Page) relationData.get("page");
		List nodes = new ArrayList();
		if (page != null) {
			List models = page.getList();
			for (Object model : models) {
				ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) model;
				List<Map<String, Object>> childNode = getChildNode(mainModel,
						relationData, request);
				if (childNode != null) {
					nodes.addAll(childNode);
				}

			}
		}
		JSONObject result = new JSONObject();
		result.put("nodes", nodes);
		return result;
	}

	/**
	 * Builds one node per tree entry of this record that belongs to the requested widget, and
	 * recurses into the child records. An entry with no kept children and no matching text is left
	 * out of the result.
	 */
	private List<Map<String, Object>> getChildNode(
			ModelingAppModelMainBase parent,
			Map<String, Object> relationData, HttpServletRequest request)
			throws Exception {
		// Re-read on every recursion level, since the widget id is fixed for the whole request.
		String fdControlId = request.getParameter("widgetId");
		List<Map<String, Object>> result = new ArrayList<>();
		// parent以下的所有节点
		// 过滤出当前字段
		List<ModelingAppModelMainTree> modelingAppModelMainTrees = parent
				.getModelingAppModelMainTrees();
		for (ModelingAppModelMainTree modelingAppModelMainTree : modelingAppModelMainTrees) {
			if (!modelingAppModelMainTree.getFdControlId().equals(fdControlId)) {
				continue;
			}
			Map<String, Object> node = new HashMap<>();
			String fdHierarchyId = modelingAppModelMainTree.getFdHierarchyId();
			// Child entries are found by the parent's class name, this entry's hierarchy id and
			// the widget id.
			List<ModelingAppModelMainTree> childs = getModelingAppModelMainTreeService()
					.getChilds(parent.getClass().getName(), fdHierarchyId, request.getParameter("widgetId"));
			List<Map<String, Object>> childNodes = new ArrayList<>();
			if (!childs.isEmpty()) {
				// Set as request attributes before the RequestContext is built, so the child
				// relation data is fetched with this parent and hierarchy in the request. Nothing
				// removes them; each deeper level simply overwrites them.
				request.setAttribute("parentId", parent.getFdId());
                request.setAttribute("fdHierarchyId", fdHierarchyId);
                Map<String, Object> childRelationData = sysModelingRelationService
                        .getRelationData4Tree(new RequestContext(request));
				for (Object child : childs) {
					List<Map<String, Object>> childNode = null;
					ModelingAppModelMainTree cModelingAppModelMainTree = (ModelingAppModelMainTree) child;
					// Descends into the child record on the side matching the parent's concrete
					// type; for other types childNode stays null and the child is skipped.
					if (parent instanceof ModelingAppModelMain) {
						childNode = getChildNode(cModelingAppModelMainTree.getModelingAppModelMain(),
								childRelationData,request);
					} else if (parent instanceof ModelingAppSimpleMain) {
						childNode = getChildNode(cModelingAppModelMainTree.getModelingAppSimpleMain(),
								childRelationData,request);
					}
                    if (childNode != null) {
                        childNodes.addAll(childNode);
                    }
                }

			}

			// The label comes from the relationData handed in by the caller, not from
			// childRelationData, which only serves the children.
			String text = getText(relationData, parent.getFdId());

            String keyword = request.getParameter("keyword");
            // Because && binds tighter than ||, an entry with children is always kept. Without
            // children it needs a non-null text, and, when a keyword is given, that text must
            // contain it. For example, with keyword "ab", the text "cab" is kept and "cd" is
            // dropped.
            if (childNodes.size() <= 0 && (StringUtil.isNull(text)
                    || StringUtil.isNotNull(keyword) && text.toString().indexOf(keyword) == -1)) {
                continue;
            }
            // 记录到节点中
            node.put("text", text);
            node.put("value", parent.getFdId());
            node.put("childs", childNodes);
            result.add(node);
		}

		return result;
	}

	/**
	 * Tree-model variant: child records are queried directly through hbmParent.fdId, and each
	 * child is recursed with the relation data fetched for this parent. It returns one node or
	 * null under the same keep rule as above.
	 */
	private Map<String, Object> getChildNode(IBaseTreeModel parent,
			IModelingAppModelMainBaseService appMainBaseService,
			Map<String, Object> relationData, HttpServletRequest request)
			throws Exception {
		Map<String, Object> node = new HashMap<>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("hbmParent.fdId = :parentId");
        hqlInfo.setParameter("parentId", parent.getFdId());
        List childs = appMainBaseService.findList(hqlInfo);
        // Must be set before the RequestContext below is built so that parentId is part of the
        // request used to fetch the child relation data.
        request.setAttribute("parentId", parent.getFdId());
		Map<String, Object> childRelationData = sysModelingRelationService
				.getRelationData4Tree(
						new RequestContext(request));
		List<Map<String, Object>> childNodes = new ArrayList<>();
		for (Object child : childs) {
			Map<String, Object> childNode = getChildNode(
					(IBaseTreeModel) child, appMainBaseService,
					childRelationData, request);
			if (childNode != null) {
                childNodes.add(childNode);
            }
        }

		String text = getText(relationData, parent.getFdId());
        // A node with kept children is returned even if its own text is null or misses the
        // keyword, so matches deep in the tree keep their ancestors.
        if (childNodes.size() > 0) { // 有子节点
            node.put("text", text);
            node.put("value", parent.getFdId());
            node.put("childs", childNodes);
            return node;
        }

        if (StringUtil.isNull(text)) {
            return null;
        }
        String keyword = request.getParameter("keyword");
        // 无子节点
        if (StringUtil.isNull(keyword)) {
            node.put("text", text);
            node.put("value", parent.getFdId());
            node.put("childs", childNodes);
            return node;
        }
        if (text.toString().indexOf(keyword) != -1) {
            node.put("text", text);
            node.put("value", parent.getFdId());
            node.put("childs", childNodes);
            return node;
        }
        return null;
    }

	/**
	 * values and texts are parallel lists, and the first equal value picks the label at the same
	 * index. For example, values [a, b] with texts [X, Y] and target "b" give "Y"; a target not in
	 * values gives null.
	 */
	private String getText(Map<String, Object> relationData, String targetVal) {
        List values = (List) relationData.get("values");
        List texts = (List) relationData.get("texts");
        int index = values.indexOf(targetVal);
        if (index > -1) {
            return texts.get(index).toString();
        }
        return null;
    }

	@Override
	public com.alibaba.fastjson.JSONObject getMobileNavInfo(
			HttpServletRequest request) throws Exception {
		// The widget id is read from the "fieldName" parameter and passed first, ahead of the
		// model id.
		String widgetId = request.getParameter("fieldName");
		String fdAppModelId = request.getParameter("fdAppModelId");
		return sysModelingRelationService.getMobileNavInfo(widgetId,
				fdAppModelId, request);

	}
	//获取建模关联配置
    @Override
	public com.alibaba.fastjson.JSONArray getFillingRelation(
			HttpServletRequest request)
			throws Exception {
		// Builds one entry per relation of the widget and model, with name, relationId, widgetId
		// and cfgInfo built from the relation's configuration.
		com.alibaba.fastjson.JSONArray rtnArr =
				new com.alibaba.fastjson.JSONArray();
        String fdAppModelId = request.getParameter("fdAppModelId");
        String fdWidgetId = request.getParameter("fdWidgetId");
		String flagId = request.getParameter("flagId");
		List<SysModelingRelation> relation = sysModelingRelationService
				.getSysModelingRelations(fdWidgetId, fdAppModelId, null);
		for (SysModelingRelation re : relation) {
			com.alibaba.fastjson.JSONObject rtn =
					new com.alibaba.fastjson.JSONObject();
			// flagId is an optional filter: when it is absent or empty every relation is listed,
			// otherwise only those whose widget id equals it.
			if (StringUtil.isNotNull(flagId) && !flagId.isEmpty() && !re.getFdWidgetId().equals(flagId)) {
				continue;
			}
			rtn.put("name", re.getFdName());
			rtn.put("relationId", re.getFdId());
			rtn.put("widgetId", re.getFdWidgetId());
			rtn.put("cfgInfo", ModelingRelationUtil.getRelationConfig(re));
			rtnArr.add(rtn);
		}
		return rtnArr;
	}
}
