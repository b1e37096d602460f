/*
 * Routes each operation on a business view to the Spring service for its type. There are five type
 * keys: resource panel, gantt, mind map, calendar and tree view. Services are looked up by bean
 * name on every call, and the class keeps no state beyond its logger. isBusinessType,
 * isAuthEnabled, getServiceImp and buildIndex branch on the same type strings. The gantt helpers
 * save colours, the time dimension and mileposts. buildNavNode and buildNavPath load a view record
 * through its service and turn its name, id and owning model into JSON for navigation.
 */
package com.selnotix.kmss.sys.modeling.base.business.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingBusinessService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorCustomService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorProgrammeService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttMilepostService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttTimeDimensionService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务通用类
 */
public class ModelingBusinessUtil {

	/**
	 * These five values are the only type keys the dispatchers accept. buildNavNode's switch
	 * repeats them as string literals, so a change to a value here must also be made there.
	 */
	public static final String RESPANEL = "resPanel";
	public static final String GANTT = "gantt";
	public static final String MINDMAP = "mindMap";
	public static final String MODELINGCALENDAR = "calendar";
	public static final String TREEVIEW = "treeView";

	private static Logger logger = LoggerFactory.getLogger(ModelingBusinessUtil.class);

	/**
	 * 是否是当前业务支持的类型
	 *
	 * @param type
	 * @return
	 */
	public static boolean isBusinessType(String type) {
		// The constant is the receiver of equals, so a null type falls through every branch to
		// false instead of throwing.
		if (RESPANEL.equals(type)) {
			return true;
		}
		if (GANTT.equals(type)) {
			return true;
		}
		if (MINDMAP.equals(type)) {
			return true;
		}
		if (TREEVIEW.equals(type)) {
			return true;
		}
		if (MODELINGCALENDAR.equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断业务视图是否有权限
	 *
	 * @param fdId
	 * @param type
	 * @return
	 */
	public static boolean isAuthEnabled(String fdId, String type) throws Exception {
		// An id that StringUtil.isNull rejects returns false before any service bean is fetched.
		if (StringUtil.isNull(fdId)) {
			return false;
		}
		if (RESPANEL.equals(type)) {
			IModelingResourcePanelService modelingResourcePanelService = (IModelingResourcePanelService) SpringBeanUtil
					.getBean("modelingResourcePanelService");
			return modelingResourcePanelService.isAuthEnabled(fdId);
		}
		if (GANTT.equals(type)) {
			IModelingGanttService modelingGanttService = (IModelingGanttService) SpringBeanUtil
					.getBean("modelingGanttService");
			return modelingGanttService.isAuthEnabled(fdId);
		}
		if (MINDMAP.equals(type)) {
			IModelingMindMapService modelingMindMapService = (IModelingMindMapService) SpringBeanUtil
					.getBean("modelingMindMapService");
			return modelingMindMapService.isAuthEnabled(fdId);
		}
		if (MODELINGCALENDAR.equals(type)) {
			IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil
					.getBean("modelingCalendarService");
			return modelingCalendarService.isAuthEnabled(fdId);
		}
		if (TREEVIEW.equals(type)) {
			IModelingTreeViewService modelingTreeViewService = (IModelingTreeViewService) SpringBeanUtil
				.getBean("modelingTreeViewService");
			return modelingTreeViewService.isAuthEnabled(fdId);
		}
		// A type outside the five keys is reported as not enabled rather than as an error.
		return false;
	}

	/**
	 * 业务基类ServiceImp
	 *
	 * @param type
	 * @return
	 */
	public static IModelingBusinessService getServiceImp(String type) {
		// Each branch casts to the type's own service interface but returns it as the common
		// IModelingBusinessService. An unknown type yields null, which buildNavPath checks before
		// use.
		if (RESPANEL.equals(type)) {
			return (IModelingResourcePanelService) SpringBeanUtil
					.getBean("modelingResourcePanelService");
		}
		if (GANTT.equals(type)) {
			return (IModelingGanttService) SpringBeanUtil
					.getBean("modelingGanttService");
		}
		if (MINDMAP.equals(type)) {
			return (IModelingMindMapService) SpringBeanUtil
					.getBean("modelingMindMapService");
		}
		if (MODELINGCALENDAR.equals(type)) {
			return (IModelingCalendarService) SpringBeanUtil
					.getBean("modelingCalendarService");
		}
		if (TREEVIEW.equals(type)) {
			return (IModelingTreeViewService) SpringBeanUtil
					.getBean("modelingTreeViewService");
		}
		return null;
	}

	/**
	 * 构建索引
	 *
	 * @param type
	 * @param request
	 * @throws Exception
	 */
	public static void buildIndex(String type, HttpServletRequest request) throws Exception {
		// An unrecognised type matches no branch, so nothing is indexed and no error is raised.
		if (RESPANEL.equals(type)) {
			IModelingResourcePanelService modelingResourcePanelService = (IModelingResourcePanelService) SpringBeanUtil
					.getBean("modelingResourcePanelService");
			modelingResourcePanelService.buildIndex(request);
		} else if (GANTT.equals(type)) {
			IModelingGanttService modelingGanttService = (IModelingGanttService) SpringBeanUtil
					.getBean("modelingGanttService");
			modelingGanttService.buildIndex(request);
		} else if (MINDMAP.equals(type)) {
			IModelingMindMapService modelingMindMapService = (IModelingMindMapService) SpringBeanUtil
					.getBean("modelingMindMapService");
			modelingMindMapService.buildIndex(request);
		} else if (MODELINGCALENDAR.equals(type)) {
			IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil
					.getBean("modelingCalendarService");
			modelingCalendarService.buildIndex(request);
		} else if (TREEVIEW.equals(type)) {
			IModelingTreeViewService modelingTreeViewService = (IModelingTreeViewService) SpringBeanUtil
				.getBean("modelingTreeViewService");
			modelingTreeViewService.buildIndex(request);
		}
	}

	/**
	 * 保存自定义颜色和配色方案
	 *
	 * @param type
	 * @param request
	 * @throws Exception
	 */
	public static void saveGanttCustomColor(String type, HttpServletRequest request) throws Exception {
		// Custom colours are saved before the colour programme, and both read the same request.
		// Any type other than gantt does nothing.
		if (GANTT.equals(type)) {
			IModelingGanttColorCustomService modelingGanttColorCustomService = (IModelingGanttColorCustomService) SpringBeanUtil
					.getBean("modelingGanttColorCustomService");
			modelingGanttColorCustomService.save(request);
			IModelingGanttColorProgrammeService modelingGanttColorProgrammeService = (IModelingGanttColorProgrammeService) SpringBeanUtil
					.getBean("modelingGanttColorProgrammeService");
			modelingGanttColorProgrammeService.save(request);
		}
	}
	
	/**
	 * 保存时间维度
	 *
	 * @param type
	 * @param request
	 * @throws Exception
	 */
	public static void saveGanttTimeDimension(String type, HttpServletRequest request) throws Exception {
		// Only the gantt type has a time dimension, so other types return without saving.
		if (GANTT.equals(type)) {
			IModelingGanttTimeDimensionService modelingGanttTimeDimensionService = (IModelingGanttTimeDimensionService) SpringBeanUtil
					.getBean("modelingGanttTimeDimensionService");
			modelingGanttTimeDimensionService.save(request);
		}
	}

	/**
	 * 保存里程碑
	 *
	 * @param request
	 * @throws Exception
	 */
	public static JSONObject saveMilepost(HttpServletRequest request) throws Exception {
		// There is no type check here; the milepost service is always used and its JSON result is
		// passed back unchanged.
		IModelingGanttMilepostService modelingGanttMilepostService = (IModelingGanttMilepostService) SpringBeanUtil
				.getBean("modelingGanttMilepostService");
		return modelingGanttMilepostService.save(request);
	}

	/**
	 * 删除里程碑
	 *
	 * @param request
	 * @throws Exception
	 */
	public static void deleteMilepost(HttpServletRequest request) throws Exception {
		// A request without an fdId parameter makes the delete a silent no-op.
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			return;
		}
		IModelingGanttMilepostService modelingGanttMilepostService = (IModelingGanttMilepostService) SpringBeanUtil
				.getBean("modelingGanttMilepostService");
		modelingGanttMilepostService.delete(fdId);
	}

	/**
	 * Reads "value" as the record id and "text" as the label from the incoming object. It returns
	 * null when the type is unsupported, the record is not found or access is not enabled.
	 */
	public static JSONObject buildNavNode(JSONObject object, String type) throws Exception {
		if (!isBusinessType(type)) {
			return null;
		}
		IModelingBusinessService businessService = null;
		ModelingBusinessAbstract businessAbstract = null;
		Class cls;
		// The default branch cannot be reached after isBusinessType, but it lets the compiler see
		// cls assigned on every path that reaches the lookup below.
		switch (type) {
			case "resPanel":
				businessService = (IModelingResourcePanelService) SpringBeanUtil.getBean("modelingResourcePanelService");
				cls = ModelingResourcePanel.class;
				break;
			case "gantt":
				businessService = (IModelingGanttService) SpringBeanUtil.getBean("modelingGanttService");
				cls = ModelingGantt.class;
				break;
			case "mindMap":
				businessService = (IModelingMindMapService) SpringBeanUtil.getBean("modelingMindMapService");
				cls = ModelingMindMap.class;
				break;
			case "calendar":
				businessService = (IModelingCalendarService) SpringBeanUtil.getBean("modelingCalendarService");
				cls = ModelingCalendar.class;
				break;
			case "treeView":
				businessService = (IModelingTreeViewService) SpringBeanUtil.getBean("modelingTreeViewService");
				cls = ModelingTreeView.class;
				break;
			default:
				return null;
		}
		String value = object.getString("value");
		String text = object.getString("text");
		// cls tells the service which entity class to load for the id.
		businessAbstract = (ModelingBusinessAbstract) businessService.findByPrimaryKey(value, cls, true);
		// Both conditions must hold: the record exists and the service reports the view as enabled
		// for that id.
		if (businessAbstract != null && businessService.isAuthEnabled(value)) {
			JSONObject navNode = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("bType", type);
			params.put("type", "business");
			// If a getter fails, for example getModelMain returning null, the error is logged and
			// the node is still built with whatever params were set before the failure.
			try {
				params.put("businessId", businessAbstract.getFdId());
				params.put("modelId", businessAbstract.getModelMain().getFdId());
				navNode.put("text", businessAbstract.getFdName());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			// The route is the type plus a fixed suffix, so the gantt type gives "/gantt-dynamic".
			navNode.put("href", "/" + type + "-dynamic");
			// params holds no "key" yet, so accumulate stores the single value "businessId". That
			// value names the param that carries the record id.
			params.accumulate("key", "businessId");
			navNode.put("params", params);
			navNode.put("router", true);
			if (navNode != null) {
				// The caller's text replaces the fdName written earlier, so the label comes from
				// the incoming object, not from the stored record.
				navNode.put("text", text);
				return navNode;
			}
		}
		return null;
	}

	/**
	 * 获取关联的模块路径
	 *
	 * @param type
	 * @throws Exception
	 */
	public static com.alibaba.fastjson.JSONObject buildNavPath(String viewId, String type) throws Exception {
		// Fields are added only when they are found, so an unknown type or a missing record yields
		// an empty object rather than null.
		com.alibaba.fastjson.JSONObject path = new com.alibaba.fastjson.JSONObject();
		IBaseService baseService = getServiceImp(type);
		if (baseService != null) {
			// Unlike buildNavNode, no entity class is passed here, so the lookup relies on the
			// service's own handling of a null class.
			ModelingBusinessAbstract modelingBusinessAbstract = (ModelingBusinessAbstract) baseService.findByPrimaryKey(viewId, null, true);
			if (modelingBusinessAbstract != null) {
				String viewName = modelingBusinessAbstract.getFdName();
				// An empty view name is left out of the result rather than written as an empty
				// value.
				if (StringUtil.isNotNull(viewName)) {
					path.put("viewName", viewName);
				}
				ModelingAppModel modelingAppModel = modelingBusinessAbstract.getModelMain();
				if (modelingAppModel != null) {
					path.put("appModelName", modelingAppModel.getFdName());
					path.put("applicationName", modelingAppModel.getFdApplication().getFdName());
				}
			}
		}
		return path;
	}
}
