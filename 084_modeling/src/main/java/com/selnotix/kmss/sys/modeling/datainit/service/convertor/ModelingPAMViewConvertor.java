/*
 * Converts combined PC-and-mobile view records for copy and import or export, with finders that
 * query by application or model id. After the form becomes a model, the PC and mobile views are
 * detached and kept in the context's custom map under model-id keys. beforeCommit reattaches them
 * and updates the model. The key prefix "pam_view_" differs from the list-view prefix, so entries
 * for the same id from the two convertors do not overwrite each other.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.List;

public class ModelingPAMViewConvertor extends ModelingFormBaseConvertor {

	private IModelingPcAndMobileViewService modelingPcAndMobileViewService;

	public void setModelingPcAndMobileViewService(
			IModelingPcAndMobileViewService modelingPcAndMobileViewService) {
		this.modelingPcAndMobileViewService = modelingPcAndMobileViewService;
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
	 * Matches views whose model belongs to the application. A failure is logged and returns an
	 * empty list.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("modelingPcAndMobileView.modelMain.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	/**
	 * super must run first so the model exists. For a model id "x1", the keys are
	 * "pam_view_pc_x1_viewid" and "pam_view_mobile_x1_viewid", and each view field is cleared
	 * after it is stored.
	 */
	@Override	
	public void afterFormToModel(ImportContext importContext) throws Exception {
		super.afterFormToModel(importContext);		
		ModelingPcAndMobileView model = (ModelingPcAndMobileView) importContext.getModel();
		//视图暂存到上下文中，提交前再设置回模型
		if (model.getPcView() != null) {
			String viewKey = new StringBuilder("pam_view_pc_").append(model.getFdId()).append("_viewid").toString();
			importContext.getCustomContext().put(viewKey, model.getPcView());
			model.setPcView(null);
		}
		if (model.getMobileView() != null) {
			String viewKey = new StringBuilder("pam_view_mobile_").append(model.getFdId()).append("_viewid").toString();
			importContext.getCustomContext().put(viewKey, model.getMobileView());
			model.setMobileView(null);
		}	
	}	

	/**
	 * Restores each stashed view as ModelingAppView, for both PC and mobile, then always calls
	 * update, even if neither key is present.
	 */
	@Override
	public void beforeCommit(ImportContext importContext) throws Exception {
		super.beforeCommit(importContext);
		ModelingPcAndMobileView model = (ModelingPcAndMobileView) importContext.getModel();
		String viewKey_pc = new StringBuilder("pam_view_pc_").append(model.getFdId()).append("_viewid").toString();
		if (importContext.getCustomContext().containsKey(viewKey_pc)) {
			ModelingAppView fdView = (ModelingAppView)importContext.getCustomContext().get(viewKey_pc);
			model.setPcView(fdView);
		}
		String viewKey_m = new StringBuilder("pam_view_mobile_").append(model.getFdId()).append("_viewid").toString();
		if (importContext.getCustomContext().containsKey(viewKey_m)) {
			ModelingAppView fdView = (ModelingAppView)importContext.getCustomContext().get(viewKey_m);
			model.setMobileView(fdView);
		}		
		getService().update(model);
	}
	
    /**
     * Same as findByAppId but filtered on the model id. Errors are logged with an empty message.
     */
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingPcAndMobileView.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return Collections.emptyList();
    }
    
	/**
	 * Returns the injected service used by both finders and by the update before commit.
	 */
	@Override
	public IModelingPcAndMobileViewService getService() {
		return modelingPcAndMobileViewService;
	}

}
