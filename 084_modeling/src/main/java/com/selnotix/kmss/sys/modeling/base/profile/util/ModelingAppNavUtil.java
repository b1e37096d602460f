/*
 * Converts a saved navigation configuration into front-end menu nodes. The configuration is a JSON
 * tree whose entries carry nodeType, value, text, icon and optional children. covertNavNodeByCfg
 * dispatches each entry by nodeType to a converter, and each converter returns a node only when
 * the target exists and the current user may open it. refreshNavContent first prunes entries whose
 * form or listview ids no longer exist. refreshNavPath rewrites the display names and path labels
 * stored in the children of each top-level entry. The services used are looked up from the Spring
 * context on each call, and the only shared state is the static logger and type constants.
 */
package com.selnotix.kmss.sys.modeling.base.profile.util;

import com.selnotix.kmss.sys.modeling.base.business.util.ModelingBusinessUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavDataBean;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.modeling.base.space.service.IModelingAppSpaceService;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppNavUtil {
	private static Logger logger = LoggerFactory.getLogger(ModelingAppNavUtil.class);
	private static String TYPE_FORM = "form";
	private static String TYPE_LISTVIEW = "listview";
	
	/**
	 * Returns the content unchanged when it is empty, has no form ids, or fails to parse or check;
	 * failures are logged. When onlyFilterForm is false, listview ids are also checked against
	 * modelingAppListviewService. Because the method returns early when no form ids are present,
	 * listview pruning only happens if at least one form id exists.
	 */
	public static String refreshNavContent(String content, boolean onlyFilterForm) {
		if (StringUtil.isNull(content)) {
			return content;
		}
		try {
			JSONArray navContent = JSONArray.fromObject(content);
			// 所有的主文档id
			Map<String, Set<String>> allIdForContent = allFormIdForContent(navContent);
			if (allIdForContent.isEmpty()) {
				return content;
			}
			// 已经被删除的id
			List<String> allNotExistId = new ArrayList<String>();
			if (ArrayUtil.isEmpty(allIdForContent.get(TYPE_FORM))) {
				return content;
			}
			ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
			List<String> allExistId = appModelUtil
					.existAppModelId(StringUtil.join(allIdForContent.get(TYPE_FORM), ";"));
			// Missing ids are recorded with their type as a prefix, for example form id "a1"
			// becomes "forma1". This lets a form and a listview that share an id be told apart.
			for (String id : allIdForContent.get(TYPE_FORM)) {
				if (!allExistId.contains(id)) {
					allNotExistId.add(TYPE_FORM + id);
				}
			}
			if (!onlyFilterForm) {
				IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
						.getBean("modelingAppListviewService");
				List<String> aeListviewId = modelingAppListviewService
						.existListViewId(StringUtil.join(allIdForContent.get(TYPE_LISTVIEW), ";"));
				for (String id : allIdForContent.get(TYPE_LISTVIEW)) {
					if (!aeListviewId.contains(id)) {
						allNotExistId.add(TYPE_LISTVIEW + id);
					}
				}
			}
			return filterNotExistIdToContent(navContent, allNotExistId, onlyFilterForm).toString();
		} catch (Exception e) {
			logger.error("过滤失败::" + content);
			return content;
		}
	}

	/**
	 * 删除
	 * 
	 * @param navContent
	 * @param notExistIds
	 * @return
	 */
	private static JSONArray filterNotExistIdToContent(JSONArray navContent, List<String> notExistIds,
			boolean onlyFilterForm) {
		// With nothing to remove, the original array is returned as is.
		if (ArrayUtil.isEmpty(notExistIds)) {
			return navContent;
		}
		JSONArray newNavContent = new JSONArray();
		for (int i = 0; i < navContent.size(); i++) {
			JSONObject item = navContent.getJSONObject(i);
			// An entry is dropped, together with its whole subtree, when it is a form whose
			// prefixed value is in the missing list. When onlyFilterForm is false, the same
			// applies to a listview entry. Other entries are kept and their children are filtered
			// recursively.
			if (item.containsKey("nodeType") && ((
					TYPE_FORM.equals(item.getString("nodeType")) 
					&& (item.containsKey("value")
					&& notExistIds.contains(TYPE_FORM + item.getString("value"))))
					||
					(!onlyFilterForm
							&& TYPE_LISTVIEW.equals(item.getString("nodeType")) 
							&& item.containsKey("value")
							&& notExistIds.contains(TYPE_LISTVIEW + item.getString("value")))
					
					)) {
				continue;
			}
			if (item.containsKey("children")) {
				JSONArray children = filterNotExistIdToContent(item.getJSONArray("children"), notExistIds,
						onlyFilterForm);
				// The filtered children replace the originals inside the same item object, so the
				// source array's items are changed in place.
				item.put("children", children);
			}
			newNavContent.add(item);
		}
		return newNavContent;
	}

	/**
	 * 所有id
	 * 
	 * @param navContent
	 * @return
	 */
	private static Map<String, Set<String>> allFormIdForContent(JSONArray navContent) {
		// Collects the ids of the entire tree, children included, into two sets keyed "form" and
		// "listview". Both keys are always present, so the caller's isEmpty check never succeeds
		// and the empty-set check on form is what decides.
		Map<String, Set<String>> allIdForContent = new HashMap<String, Set<String>>();
		Set<String> formIdSet = new HashSet<String>();
		Set<String> listViewIdSet = new HashSet<String>();
		for (int i = 0; i < navContent.size(); i++) {
			JSONObject item = navContent.getJSONObject(i);
			// An entry missing either key, such as a group, adds no id of its own, but its
			// children are still scanned.
			boolean hasId = item.containsKey("value") && item.containsKey("nodeType");
			if (hasId && TYPE_FORM.equals(item.getString("nodeType"))) {
				formIdSet.add(item.getString("value"));
			}
			// The listview test lowercases nodeType, while the form test requires an exact "form".
			if (hasId && TYPE_LISTVIEW.equals(item.optString("nodeType").toLowerCase(Locale.ROOT))) {
				listViewIdSet.add(item.getString("value"));
			}
			if (item.containsKey("children")) {
				Map<String, Set<String>> childrenMap = allFormIdForContent(item.getJSONArray("children"));
				if (childrenMap.containsKey(TYPE_FORM)) {
					formIdSet.addAll(childrenMap.get(TYPE_FORM));
				}
				if (childrenMap.containsKey(TYPE_LISTVIEW)) {
					listViewIdSet.addAll(childrenMap.get(TYPE_LISTVIEW));
				}
			}
		}
		allIdForContent.put(TYPE_FORM, formIdSet);
		allIdForContent.put(TYPE_LISTVIEW, listViewIdSet);
		return allIdForContent;
	}

	public static JSONObject covertNavNodeByCfg(JSONObject cfg) throws Exception {
		// The checks run in order: listview, business types, collection, link, space. Any other
		// type falls through to the chart converter, which returns null for types it does not
		// recognise.
		String type = cfg.getString("nodeType");
		if ("listview".equalsIgnoreCase(type)) {
			return covertListViewNavNodeByCfg(cfg);
		} else if (ModelingBusinessUtil.isBusinessType(type)) {
			return ModelingBusinessUtil.buildNavNode(cfg, type);
		} else if ("collection".equalsIgnoreCase(type)) {
			return covertCollectionNavNodeByCfg(cfg);
		} else if ("link".equalsIgnoreCase(type)) {
			return covertLinkNavNodeByCfg(cfg);
		} else if ("space".equalsIgnoreCase(type)) {
			return covertSpaceNavNodeByCfg(cfg);
		}
		return covertChartNavNodeByCfg(cfg);
	}

	public static JSONObject covertSpaceNavNodeByCfg(JSONObject cfg) {
		IModelingAppSpaceService modelingAppSpaceService = (IModelingAppSpaceService) SpringBeanUtil
				.getBean("modelingAppSpaceService");
		// The node is returned only if the space exists and isAuthEnabled allows it. Lookup errors
		// are logged instead of thrown.
		String value = cfg.optString("value");
		JSONObject node = null;
		try {
			ModelingAppSpace appSpace = (ModelingAppSpace)modelingAppSpaceService.findByPrimaryKey(value, ModelingAppSpace.class,true);
			if (appSpace == null
					|| !modelingAppSpaceService.isAuthEnabled(value)) {
				return null;
			}
			node = new JSONObject();
			node.put("text", cfg.optString("text"));
			node.put("icon", cfg.optString("icon"));
			node.put("router", true);
			// The node routes to /space-dynamic with the space id and the id of the space's
			// application as params.
			node.put("href", "/space-dynamic");
			JSONObject params = new JSONObject();
			params.put("spaceId", value);
			params.accumulate("key", "spaceId");
			params.put("fdAppId", appSpace.getFdApplication().getFdId());
			node.put("params", params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return node;
	}

	public static JSONObject covertTreeViewNavNodeByCfg(JSONObject cfg) {
		IModelingTreeViewService modelingTreeViewService = (IModelingTreeViewService) SpringBeanUtil
				.getBean("modelingTreeViewService");
		String value = cfg.optString("value");
		JSONObject node = null;
		try {
			// Same pattern as the listview converter, with the tree view's main model supplying
			// the model id and flow flag.
			ModelingTreeView treeView = (ModelingTreeView) modelingTreeViewService.findByPrimaryKey(value,
					ModelingTreeView.class, true);
			if (treeView == null || !modelingTreeViewService.isAuthEnabled(value)) {
				return null;
			}
			node = new JSONObject();
			node.put("text", cfg.optString("text"));
			node.put("icon", cfg.optString("icon"));
			node.put("href", "/tree-dynamic");
			node = buildNavNode(node, treeView.getFdId(), treeView.getModelMain().getFdId(),
					treeView.getModelMain().getFdEnableFlow());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return node;
	}

	public static JSONObject covertCollectionNavNodeByCfg(JSONObject cfg) {
		IModelingAppCollectionService modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
				.getBean("modelingAppCollectionService");
		String value = cfg.optString("value");
		JSONObject node = null;
		try {
			// The collection's fdModel supplies the model id and flow flag passed to buildNavNode.
			ModelingAppCollectionView collection = (ModelingAppCollectionView) modelingAppCollectionService
					.findByPrimaryKey(value, ModelingAppCollectionView.class, true);
			if (collection == null || !modelingAppCollectionService.isAuthEnabled(value)) {
				return null;
			}
			node = new JSONObject();
			node.put("text", cfg.optString("text"));
			node.put("icon", cfg.optString("icon"));
			node.put("href", "/collection-dynamic");
			node = buildNavNode(node, collection.getFdId(), collection.getFdModel().getFdId(),
					collection.getFdModel().getFdEnableFlow());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return node;
	}

	public static JSONObject covertListViewNavNodeByCfg(JSONObject cfg) {
		IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
				.getBean("modelingAppListviewService");
		String value = cfg.optString("value");
		JSONObject node = null;
		try {
			// The listview must exist and pass isAuthEnabled. Otherwise the result is null, and
			// the caller leaves the entry out.
			ModelingAppListview listview = (ModelingAppListview) modelingAppListviewService.findByPrimaryKey(value,
					ModelingAppListview.class, true);
			if (listview == null || !modelingAppListviewService.isAuthEnabled(value)) {
				return null;
			}
			node = new JSONObject();
			node.put("text", cfg.optString("text"));
			node.put("icon", cfg.optString("icon"));
			node.put("href", "/listmodel-dynamic");
			node = buildNavNode(node, listview.getFdId(), listview.getFdModel().getFdId(),
					listview.getFdModel().getFdEnableFlow());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return node;
	}

	public static JSONObject covertLinkNavNodeByCfg(JSONObject cfg) {
		// The value is the link URL itself and is placed in params under "link".
		String value = cfg.getString("value");
		cfg.getString("nodeType");
		JSONObject node = new JSONObject();
		node.put("text", cfg.optString("text"));
		node.put("icon", cfg.optString("icon"));
		node.put("router", true);
		node.put("href", "/link-dynamic");
		JSONObject params = new JSONObject();
		params.accumulate("link", value);
		node.put("params", params);
		// The node is returned only when the URL is non-empty and the current user passes a GET
		// authentication check on it.
		if (StringUtil.isNotNull(value) && UserUtil.checkAuthentication(value, "GET")) {
			return node;
		}
		return null;
	}

	public static JSONObject covertChartNavNodeByCfg(JSONObject cfg) {
		String value = cfg.getString("value");
		String type = cfg.getString("nodeType");
		JSONObject node = new JSONObject();
		node.put("text", cfg.optString("text"));
		node.put("icon", cfg.optString("icon"));
		node.put("router", true);
		node.put("href", "/dbNavTree-dynamic");
		JSONObject params = new JSONObject();
		// The value is the report id and is passed as dbcenterId.
		params.accumulate("dbcenterId", value);
		params.accumulate("key", "dbcenterId");
		String checkUrl = null;
		// The lowercased nodeType picks both the params type and the view URL used for the
		// permission check. For example, type "Chart" with value "x1" checks
		// ".../dbEchartsChart.do?method=view&fdId=x1". Unknown types return null.
		switch (type.toLowerCase(Locale.ROOT)) {
		case "chart":
			params.accumulate("type", "chart");
			checkUrl = "/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view&fdId=";
			break;
		case "custom":
			params.accumulate("type", "custom");
			checkUrl = "/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=view&fdId=";
			break;
		case "table":
			params.accumulate("type", "table");
			checkUrl = "/dbcenter/echarts/db_echarts_table/dbEchartsTable.do?method=viewRpt&fdId=";
			break;
		case "chartset":
			params.accumulate("type", "chartset");
			checkUrl = "/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=view&isModeling=1&showButton=0&fdId=";
			break;
		default:
			return null;
		}
		node.put("params", params);
		if (StringUtil.isNotNull(checkUrl) && UserUtil.checkAuthentication(checkUrl + value, "GET")) {
			return node;
		}
		return null;
	}

	/**
	 * Fills in the params shared by the listview, collection and tree-view routes and marks the
	 * node as a router link. The flow flag sets both type and modelKey to "flow" or "noflow". The
	 * same model id is written under both modelId and fdAppModelId.
	 */
	private static JSONObject buildNavNode(JSONObject navNode, String fdId, String modelId, Boolean isFlow) {

		JSONObject params = new JSONObject();
		params.put("modelId", modelId);

		if (isFlow) {
			params.put("type", "flow");
			params.put("modelKey", "flow");
		} else {
			params.put("type", "noflow");
			params.put("modelKey", "noflow");
		}
		try {
			params.put("listviewId", fdId);
			params.put("fdAppModelId", modelId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// On a fresh object, accumulate behaves like put, so key is the single string
		// "listviewId".
		params.accumulate("key", "listviewId");
		navNode.put("params", params);
		navNode.put("router", true);
		return navNode;
	}

	/**
	 * 刷新导航菜单的路径
	 * @param content
	 * @return
	 */
	public static String refreshNavPath(String content) {
		if (StringUtil.isNull(content)) {
			return content;
		}
		try {
			// Uses fastjson rather than the json-lib used by the rest of this class. Only children
			// one level below each top-level entry are refreshed.
			com.alibaba.fastjson.JSONArray navContent = com.alibaba.fastjson.JSONArray.parseArray(content);
			IModelingAppNavDataBean modelingAppNavDataBean = (IModelingAppNavDataBean) SpringBeanUtil
					.getBean("modelingAppNavDataBean");

			for (int i = 0; i < navContent.size(); i++) {
				com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) navContent.get(i);
				if(item.containsKey("children")){
					com.alibaba.fastjson.JSONArray children=item.getJSONArray("children");
					for(int j=0; j<children.size();j++) {//模块的应用菜单
						com.alibaba.fastjson.JSONObject child = (com.alibaba.fastjson.JSONObject) children.get(j);
						String viewId = child.getString("value");
						String nodeType = child.getString("nodeType");
						// The data bean supplies current names for the view, its application and
						// its app model. Any key it lacks leaves the matching stored value
						// untouched.
						com.alibaba.fastjson.JSONObject path = modelingAppNavDataBean.buildModelViewPathJsonByType(viewId, nodeType);
						
						if(path.containsKey("viewName"))
							child.put("name", path.getString("viewName") );
						
						if(child.containsKey("path")) { // 模块-应用-应用场景-应用视图
							com.alibaba.fastjson.JSONArray pathJSONArray=child.getJSONArray("path");
							
							if(path.containsKey("applicationName")) {
								// Index 1 of the stored path holds the application name and index
								// 2 holds the app model name; the other positions are left as
								// stored.
								pathJSONArray.set(1, path.getString("applicationName") );
								
							}
							
							if(path.containsKey("appModelName")) {
								pathJSONArray.set(2, path.getString("appModelName") );
								
							}

							child.put("path", pathJSONArray);
						}
					}
					
					item.put("children", children);
				}
			}
			return navContent.toString();
		}
		catch (Exception e) {
			// Any failure, such as malformed JSON or an error from the data bean, is logged, and
			// the original content is returned.
			logger.error("刷新导航路径失败", e);
		}
		return content;
	}
}
