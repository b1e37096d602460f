/*
 * Supplies data for the batch import and export of a view: the dictionary data of the view's model
 * and the view's display configuration. getDataList takes the Gantt path when viewType is "gantt"
 * and the list view path otherwise. Both paths look up the view by viewId and ask
 * ModelingAppListviewModelDictService for the model's dictionary, passing fdAppModelId and
 * dialogType. Then they append the dictionary's third entry and after it the display config. The
 * returned list is empty when viewId is missing, when no Gantt view is found, or when the
 * dictionary list has fewer than three entries.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingGanttUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义列表视图批量导入导出字典数据提供类
 */
public class ModelingAppListviewExportDictService implements IXMLDataBean {
	
	private IModelingAppListviewService modelingAppListviewService;
	
	private ModelingAppListviewModelDictService modelingAppListviewModelDictService;
	
	private IModelingGanttService modelingGanttService;
	
	public void setModelingAppListviewService(IModelingAppListviewService modelingAppListviewService) {
		this.modelingAppListviewService = modelingAppListviewService;
	}
	
	public void setModelingAppListviewModelDictService(ModelingAppListviewModelDictService modelingAppListviewModelDictService) {
		this.modelingAppListviewModelDictService = modelingAppListviewModelDictService;
	}
	
	/**
	 * Resolved from the Spring bean "modelingGanttService" on first use, while the other two
	 * services come through setters.
	 */
	public IModelingGanttService getModelingGanttService() {
		if (modelingGanttService == null) {
			modelingGanttService = (IModelingGanttService) SpringBeanUtil.getBean("modelingGanttService");
		}
		return modelingGanttService;
	}

	@Override
	public List<Object> getDataList(RequestContext requestInfo) throws Exception {
		List<Object> rtnList = new ArrayList<>();
		String viewType = requestInfo.getParameter("viewType");
		// Any other value of viewType, including a missing one, falls through to the list view
		// path.
		if (StringUtil.isNotNull(viewType) && "gantt".equals(viewType)) {
			getGanttViewDataList(rtnList, requestInfo);
		} else {
			getListViewDataList(rtnList, requestInfo);
		}
		return rtnList;
	}
	
	private void getListViewDataList(List<Object> rtnList, RequestContext requestInfo) throws Exception {
		String viewId = requestInfo.getParameter("viewId");
		if (StringUtil.isNull(viewId)) {
			return;
		}
		ModelingAppListviewBase listviewModel = (ModelingAppListviewBase) modelingAppListviewService.findByPrimaryKey(viewId);
		RequestContext ctx = new RequestContext();
		// When no saved list view has this id, the id is looked up as a temporary collection view
		// and converted to a list view base.
		if (listviewModel == null) {
			//处理列表临时视图
			IModelingAppCollectionService modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil.getBean("modelingAppCollectionService");
			ModelingAppCollectionView collection = (ModelingAppCollectionView) modelingAppCollectionService.findByPrimaryKey(viewId,ModelingAppCollectionView.class,true);
			listviewModel = modelingAppCollectionService.collectionToBase(collection);
		}
		ctx.setParameter("fdAppModelId", listviewModel.getFdModel().getFdId());
		ctx.setParameter("dialogType", requestInfo.getParameter("dialogType"));
		List<String> dataList = modelingAppListviewModelDictService.getDataList(ctx);
		// Only index 2 is read, so with fewer than three entries nothing is added; on success the
		// list is [dictionary, display].
		if(dataList.size() < 3){
			return;
		}
		rtnList.add(dataList.get(2));//字典数据
		rtnList.add(listviewModel.getFdDisplay());//视图数据和详细配置
	}
	
	private void getGanttViewDataList(List<Object> rtnList, RequestContext requestInfo) throws Exception {
		String viewId = requestInfo.getParameter("viewId");
		if (StringUtil.isNull(viewId)) {
			return;
		}
		ModelingGantt modelingGantt = (ModelingGantt)getModelingGanttService().findByPrimaryKey(viewId);
		if (modelingGantt == null) {
			return;
		}
		RequestContext ctx = new RequestContext();
		ctx.setParameter("fdAppModelId", modelingGantt.getModelMain().getFdId());
		ctx.setParameter("dialogType", requestInfo.getParameter("dialogType"));
		List<String> dataList = modelingAppListviewModelDictService.getDataList(ctx);
		if(dataList.size() < 3){
			return;
		}
		rtnList.add(dataList.get(2));//字典数据
		GanttConfig config = new GanttConfig();
		// When the Gantt config cannot be built, the list keeps only the dictionary entry and so
		// holds one element instead of two.
		boolean flag = ModelingGanttUtil.buildGanttConfig(modelingGantt, config);
		if(!flag){
			return;
		}
		rtnList.add(config.getFdDisplay());//视图数据和详细配置
	}
}
