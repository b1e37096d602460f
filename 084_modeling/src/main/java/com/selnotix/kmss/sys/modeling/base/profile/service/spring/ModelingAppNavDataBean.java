/*
 * Supplies view and chart choices as JSON for app navigation, along with display paths for a
 * chosen view. Each lookup runs an HQL query through one of the injected services. Chart,
 * chart-set, custom and table records have no service here, so they are queried on the Hibernate
 * session of the list view service's DAO. Type strings link the methods: the entries built by
 * groupModelViewJsonByModelId and modelChartJsonByType carry a type such as 'listView', 'gantt' or
 * 'chart', and buildModelViewPathJsonByType switches on the same strings. The setters must run
 * before use; only the application service is looked up from Spring on first need.
 */
package com.selnotix.kmss.sys.modeling.base.profile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingMindMapService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingBusinessUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.profile.service.IModelingAppNavDataBean;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.treeview.service.IModelingTreeViewService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingAppNavDataBean extends BaseServiceImp implements IModelingAppNavDataBean {

	/**
	 * Collaborators set through the setters below. Each by-model finder queries one of them, and
	 * this list view service also lends its DAO's Hibernate session to the chart queries.
	 */
	private IModelingAppListviewService modelingAppListviewService;
	private IModelingResourcePanelService modelingResourcePanelService;
	private IModelingGanttService modelingGanttService;
	private IModelingMindMapService modelingMindMapService;
	private IModelingCalendarService modelingCalendarService;
	private IModelingTreeViewService modelingTreeViewService;
	private IModelingAppCollectionViewService modelingAppCollectionViewService;
	/**
	 * Has no setter; getModelingApplicationService fills it on first call, so read it only through
	 * that getter.
	 */
	private IModelingApplicationService modelingApplicationService;

    /**
     * Looks up the bean named 'modelingApplicationService' only while the field is null, then
     * caches it so later calls reuse the same instance; modelChartJsonByFdId reaches the service
     * through here.
     */
    public IModelingApplicationService getModelingApplicationService() {
        if (modelingApplicationService == null) {
            modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        }
        return modelingApplicationService;
    }

	public void setModelingAppListviewService(
			IModelingAppListviewService modelingAppListviewService) {
		this.modelingAppListviewService = modelingAppListviewService;
	}

	public void setModelingResourcePanelService(
			IModelingResourcePanelService modelingResourcePanelService) {
		this.modelingResourcePanelService = modelingResourcePanelService;
	}

	public void setModelingGanttService(IModelingGanttService modelingGanttService) {
		this.modelingGanttService = modelingGanttService;
	}

	public void setModelingMindMapService(IModelingMindMapService modelingMindMapService) {
		this.modelingMindMapService = modelingMindMapService;
	}

	public void setModelingCalendarService(IModelingCalendarService modelingCalendarService) {
		this.modelingCalendarService = modelingCalendarService;
	}

	public void setModelingTreeViewService(IModelingTreeViewService modelingTreeViewService) {
		this.modelingTreeViewService = modelingTreeViewService;
	}

	public void setModelingAppCollectionViewService(
        IModelingAppCollectionViewService modelingAppCollectionViewService) {
		this.modelingAppCollectionViewService = modelingAppCollectionViewService;
	}

	/**
	 * Returns null for every request; the typed methods below carry the data.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		return null;
	}

	/**
	 * Builds one object with seven keys (listView, collection, resPanel, gantt, mindMap, calendar
	 * and treeView), each an array of {text, value, type} entries for the model's views of that
	 * kind. For example, one list view named Orders with id a1 gives "listView": [{"text":
	 * "Orders", "value": "a1", "type": "listView"}]. The stored type is the string
	 * buildModelViewPathJsonByType switches on, so a chosen entry can be turned back into a path.
	 */
	@Override
	public JSONObject groupModelViewJsonByModelId(String fdModelId) throws Exception {
		JSONObject groups = new JSONObject();
		// List and collection views are matched on fdModel, while the five business kinds below
		// are matched on modelMain. Each finder issues its own query, so this method runs seven
		// queries.
		List<ModelingAppListview> appListviews = findListViewByModelId(fdModelId);
		JSONArray listViewGroups = new JSONArray();
		appListviews.forEach(listview->{
			JSONObject js = new JSONObject();
			js.put("text",listview.getFdName());
			js.put("value",listview.getFdId());
			js.put("type","listView");
			listViewGroups.add(js);
		});

		groups.put("listView",listViewGroups);

		List<ModelingAppCollectionView> collectionViews = findCollectionViewByModelId(fdModelId);
		JSONArray collectionGroups = new JSONArray();
		collectionViews.forEach(collectionView->{
			JSONObject js = new JSONObject();
			js.put("text",collectionView.getFdName());
			js.put("value",collectionView.getFdId());
			js.put("type","collection");
			collectionGroups.add(js);
		});
		groups.put("collection",collectionGroups);

		List<ModelingBusinessAbstract> resPanelList = findResPanelByModelId(fdModelId);
		JSONArray resPanelGroups = new JSONArray();
		resPanelList.forEach(resPanel->{
			JSONObject js = new JSONObject();
			js.put("text",resPanel.getFdName());
			js.put("value",resPanel.getFdId());
			js.put("type","resPanel");
			resPanelGroups.add(js);
		});

		groups.put("resPanel",resPanelGroups);

		List<ModelingBusinessAbstract> ganttList = findGanttByModelId(fdModelId);
		JSONArray ganttGroups = new JSONArray();
		ganttList.forEach(gantt->{
			JSONObject js = new JSONObject();
			js.put("text",gantt.getFdName());
			js.put("value",gantt.getFdId());
			js.put("type","gantt");
			ganttGroups.add(js);
		});

		groups.put("gantt",ganttGroups);

		// Mind maps and tree views come from private finders that only this method uses.
		List<ModelingBusinessAbstract> mindList = findMindByModelId(fdModelId);
		JSONArray mindGroups = new JSONArray();
		mindList.forEach(mind->{
			JSONObject js = new JSONObject();
			js.put("text",mind.getFdName());
			js.put("value",mind.getFdId());
			js.put("type","mindMap");
			mindGroups.add(js);
		});

		groups.put("mindMap",mindGroups);

		List<ModelingBusinessAbstract> calendarList = findCalendarByModelId(fdModelId);
		JSONArray calendarGroups = new JSONArray();
		calendarList.forEach(calendar->{
			JSONObject js = new JSONObject();
			js.put("text",calendar.getFdName());
			js.put("value",calendar.getFdId());
			js.put("type","calendar");
			calendarGroups.add(js);
		});

		groups.put("calendar",calendarGroups);

		List<ModelingBusinessAbstract> treeList = findTreeViewByModelId(fdModelId);
		JSONArray treeGroups = new JSONArray();
		treeList.forEach(tree->{
			JSONObject js = new JSONObject();
			js.put("text",tree.getFdName());
			js.put("value",tree.getFdId());
			js.put("type","treeView");
			treeGroups.add(js);
		});

		groups.put("treeView",treeGroups);
		return groups;
	}

	/**
	 * Turns one selected view id and its type into a path object holding viewName and, where
	 * known, appModelName and applicationName. List and collection views are loaded here. The five
	 * business kinds are handed to ModelingBusinessUtil.buildNavPath and the four chart kinds to
	 * modelChartJsonByFdId, and the objects those return come back unchanged. An unknown type, or
	 * a list, collection or chart id with no record, returns an empty object.
	 */
	@Override
	public com.alibaba.fastjson.JSONObject buildModelViewPathJsonByType(String DbViewId, String type) throws Exception {
		com.alibaba.fastjson.JSONObject path = new com.alibaba.fastjson.JSONObject();
		String viewName = null;
		ModelingAppModel modelingAppModel = null;
		switch (type){
			case "listView":
				// If the id matches no list view, viewName and modelingAppModel stay null and the
				// block after the switch adds nothing.
				ModelingAppListview modelingAppListview = (ModelingAppListview) modelingAppListviewService.findByPrimaryKey(DbViewId,null,true);
				if (modelingAppListview != null) {
					viewName = modelingAppListview.getFdName();
					modelingAppModel = modelingAppListview.getFdModel();
				}
				break;
			// These five kinds replace path wholesale and leave modelingAppModel null, so the
			// final block never adds to what buildNavPath returns.
			case "resPanel":
			case "gantt":
			case "mindMap":
			case "calendar":
			case "treeView":
				path = ModelingBusinessUtil.buildNavPath(DbViewId,type);
				break;
			// The path comes from modelChartJsonByFdId, which names the application through the
			// chart's fdKey rather than through a model, so it carries no appModelName.
			case "chart":
			case "chartset":
			case "custom":
			case "table":
				path = modelChartJsonByFdId(DbViewId,type);
				break;
			// This case has no break and falls into default, which only breaks, so it ends the
			// same way as the listView case.
			case "collection":
				ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) modelingAppCollectionViewService.findByPrimaryKey(DbViewId,null,true);
				if (modelingAppCollectionView != null) {
					viewName = modelingAppCollectionView.getFdName();
					modelingAppModel = modelingAppCollectionView.getFdModel();
				}
			default:break;
		}
		// Only listView and collection can set a model. Example: list view Orders in model Order
		// form of application Sales gives {viewName: Orders, appModelName: Order form,
		// applicationName: Sales}.
		if (modelingAppModel != null) {
			path.put("viewName",viewName);
			path.put("appModelName",modelingAppModel.getFdName());
			path.put("applicationName",modelingAppModel.getFdApplication().getFdName());
		}
		return path;
	}

	/**
	 * The where block names its entity by the alias modelingAppListview and binds the model id as
	 * the named parameter fdModelId. Each finder below follows the same pattern with its own
	 * alias.
	 */
	public List<ModelingAppListview> findListViewByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId",fdModelId);
		return modelingAppListviewService.findList(hqlInfo);
	}

	@Override
	public List<ModelingAppCollectionView> findCollectionViewByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId",fdModelId);
		return modelingAppCollectionViewService.findList(hqlInfo);
	}

	/**
	 * Business views point at their model through modelMain instead of fdModel.
	 */
	@Override
	public List<ModelingBusinessAbstract> findResPanelByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingResourcePanel.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId",fdModelId);
		return modelingResourcePanelService.findList(hqlInfo);
	}

	@Override
	public List<ModelingBusinessAbstract> findGanttByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingGantt.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return modelingGanttService.findList(hqlInfo);
	}

	/**
	 * Private because only groupModelViewJsonByModelId uses mind maps, so the interface does not
	 * expose this finder.
	 */
	private List<ModelingBusinessAbstract> findMindByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingMindMap.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return modelingMindMapService.findList(hqlInfo);
	}

	@Override
	public List<ModelingBusinessAbstract> findCalendarByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingCalendar.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return modelingCalendarService.findList(hqlInfo);
	}

	/**
	 * Private like findMindByModelId, with the same role for tree views.
	 */
	private List<ModelingBusinessAbstract> findTreeViewByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingTreeView.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return modelingTreeViewService.findList(hqlInfo);
	}

	/**
	 * Lists one application's chart records as {value, text, type} entries, the same shape as the
	 * view entries from groupModelViewJsonByModelId. The four chart entities are matched on fdKey
	 * equal to fdAppId and on fdModelName equal to the class name of ModelingAppModel. Any other
	 * type leaves hql empty. The query runs only when StringUtil.isNotNull accepts hql, and the
	 * array is returned either way.
	 */
	@Override
	public JSONArray modelChartJsonByType(String type, String fdAppId) throws Exception {
		String hql = "";
		switch (type){
			case "chart":
				hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChart AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
				break;
			case "chartset":
				hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChartSet AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
				break;
			case "custom":
				hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsCustom AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
				break;
			case "table":
				hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsTable AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
				break;
			default:break;
		}
		JSONArray array = new JSONArray();
		if (StringUtil.isNotNull(hql)) {
			// The chart entities are queried through the Hibernate session of the list view
			// service's DAO, so they need no service of their own here; parameters are bound by
			// name.
			org.hibernate.query.Query query = modelingAppListviewService.getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameter("fdKey",fdAppId);
			query.setParameter("fdModelName",ModelingAppModel.class.getName());
			List list = query.list();
			// Each row is [fdId, docSubject]; for type chart, a row [c1, Sales trend] becomes
			// {value: c1, text: Sales trend, type: chart}.
			for (int i = 0; i < list.size(); i++) {
				Object[] obs = (Object[]) list.get(i);
				JSONObject object = new JSONObject();
				object.put("value",(String) obs[0]);
				object.put("text",(String) obs[1]);
				object.put("type",type);
				array.add(object);
			}
			return array;
		}
		return array;
	}

	/**
	 * Reverse of modelChartJsonByType for a single record: selects fdKey and docSubject of the
	 * chart with this id and owner class ModelingAppModel. docSubject becomes viewName when not
	 * empty, and fdKey is read as an application id whose name becomes applicationName. Only the
	 * first row is used; no row, or an unknown type, leaves the object empty.
	 */
	private com.alibaba.fastjson.JSONObject modelChartJsonByFdId(String DbViewId, String type) throws Exception {
		String hql = "";
		switch (type){
			case "chart":
				hql = "SELECT m.fdKey,m.docSubject  FROM DbEchartsChart AS m WHERE m.fdId=:fdId and m.fdModelName=:fdModelName";
				break;
			case "chartset":
				hql = "SELECT m.fdKey,m.docSubject  FROM DbEchartsChartSet AS m WHERE m.fdId=:fdId and m.fdModelName=:fdModelName";
				break;
			case "custom":
				hql = "SELECT m.fdKey,m.docSubject  FROM DbEchartsCustom AS m WHERE m.fdId=:fdId and m.fdModelName=:fdModelName";
				break;
			case "table":
				hql = "SELECT m.fdKey,m.docSubject  FROM DbEchartsTable AS m WHERE m.fdId=:fdId and m.fdModelName=:fdModelName";
				break;
			default:break;
		}
		com.alibaba.fastjson.JSONObject path = new com.alibaba.fastjson.JSONObject();
		if (StringUtil.isNotNull(hql)) {
			org.hibernate.query.Query query = modelingAppListviewService.getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameter("fdId",DbViewId);
			query.setParameter("fdModelName",ModelingAppModel.class.getName());
			List list = query.list();
			if(list.size()>0){
				Object[] obs = (Object[]) list.get(0);
				String fdAppId = (String) obs[0];
				String viewName = (String)obs[1];
				if(StringUtil.isNotNull(viewName)) {
					path.put("viewName", viewName);
				}
				// The application is found through getModelingApplicationService, so the bean is
				// loaded on first use. If no application has that id, applicationName is left out
				// and the object keeps only viewName.
				if (fdAppId != null) {
					ModelingApplication modelingApplication =
							(ModelingApplication)getModelingApplicationService().findByPrimaryKey(fdAppId,null,true);
					if (modelingApplication != null) {
						path.put("applicationName",modelingApplication.getFdName());
					}
				}
			}
		}

		return path;
	}
}
