/*
 * Converts combined PC-and-mobile list view records for copy and import or export, with finders
 * that query by application or model id. After the form becomes a model, the PC and mobile view
 * references are moved off the model into the context's custom map, under keys built from the
 * model id. beforeCommit puts them back and updates the model. afterFormToModel must therefore run
 * before beforeCommit on the same context and model id, or the views are not restored.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileListViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.List;

public class ModelingPAMListViewConvertor extends ModelingFormBaseConvertor {

	private IModelingPcAndMobileListViewService modelingPcAndMobileListViewService;

	public void setModelingPcAndMobileListViewService(
			IModelingPcAndMobileListViewService modelingPcAndMobileListViewService) {
		this.modelingPcAndMobileListViewService = modelingPcAndMobileListViewService;
	}

	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

    /**
     * Matches list views whose model belongs to the application. Errors are logged and give an
     * empty list.
     */
    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingPcAndMobileListView.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return Collections.emptyList();
    }

	/**
	 * super runs first so the model exists. For a model id "x1", the PC view is stored under
	 * "pam_list_pc_x1_viewid", and the field is then cleared so the model carries no view
	 * reference until commit.
	 */
	@Override	
	public void afterFormToModel(ImportContext importContext) throws Exception {
		super.afterFormToModel(importContext);		
		ModelingPcAndMobileListView model = (ModelingPcAndMobileListView) importContext.getModel();
		//视图暂存到上下文中，提交前再设置回模型
		if (model.getPcView() != null) {
			String viewKey = new StringBuilder("pam_list_pc_").append(model.getFdId()).append("_viewid").toString();
			importContext.getCustomContext().put(viewKey, model.getPcView());
			model.setPcView(null);
		}
		if (model.getMobileView() != null) {
			String viewKey = new StringBuilder("pam_list_mobile_").append(model.getFdId()).append("_viewid").toString();
			importContext.getCustomContext().put(viewKey, model.getMobileView());
			model.setMobileView(null);
		}	
	}	

	/**
	 * Each view is restored only if its key was stashed, using the mobile and PC list-view types
	 * that match what afterFormToModel stored. update runs even when nothing was stashed.
	 */
	@Override
	public void beforeCommit(ImportContext importContext) throws Exception {
		super.beforeCommit(importContext);
		ModelingPcAndMobileListView model = (ModelingPcAndMobileListView) importContext.getModel();
		String viewKey_m = new StringBuilder("pam_list_mobile_").append(model.getFdId()).append("_viewid").toString();
		if (importContext.getCustomContext().containsKey(viewKey_m)) {
			ModelingAppMobileListView fdView = (ModelingAppMobileListView)importContext.getCustomContext().get(viewKey_m);
			model.setMobileView(fdView);
		}
		String viewKey_pc = new StringBuilder("pam_list_pc_").append(model.getFdId()).append("_viewid").toString();
		if (importContext.getCustomContext().containsKey(viewKey_pc)) {
			ModelingAppListview fdView = (ModelingAppListview)importContext.getCustomContext().get(viewKey_pc);
			model.setPcView(fdView);
		}		
		getService().update(model);		
	}
	
    /**
     * Same as findByAppId but matches the model id directly. Errors are logged with an empty
     * message.
     */
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingPcAndMobileListView.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }
    
	/**
	 * Returns the injected service, which the finders and the update in beforeCommit rely on.
	 */
	@Override
	public IModelingPcAndMobileListViewService getService() {
		return modelingPcAndMobileListViewService;
	}

}
