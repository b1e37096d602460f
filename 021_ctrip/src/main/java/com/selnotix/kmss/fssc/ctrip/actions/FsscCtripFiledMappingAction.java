/*
 * Serves list, create and load requests for FsscCtripFiledMapping records through hooks that
 * ExtendAction calls. Listing builds its query from request parameters, and a new form gets its
 * settings from the mapping service. Loading an existing form also reads the linked FsscCtripModel
 * through a second, separately cached service, so that model's names and key reach the page.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripFiledMappingForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripFiledMappingService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscCtripFiledMappingAction extends ExtendAction {
	private IFsscCtripFiledMappingService fsscCtripFiledMappingService;
	
	/**
	 * Looks the mapping service up by bean name on the first call and keeps it in the field, so
	 * later calls on this action reuse it.
	 */
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscCtripFiledMappingService == null) {
			fsscCtripFiledMappingService = (IFsscCtripFiledMappingService) getBean(
					"fsscCtripFiledMappingService");
		}
		return fsscCtripFiledMappingService;
	}
	
	private IFsscCtripModelService fsscCtripModelService;

	/**
	 * Same lazy lookup as getServiceImp, but for the model service that loadActionForm uses to
	 * resolve fdModelId.
	 */
	public IFsscCtripModelService getFsscCtripModelService() {
		if (fsscCtripModelService == null) {
			fsscCtripModelService = (IFsscCtripModelService) getBean(
					"fsscCtripModelService");
		}
		return fsscCtripModelService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The request-driven builder fills hqlInfo first. The ordering line below starts from the
		// order it left, and the two FsscCtripUtil helpers then add to the same object; the first
		// is also given the entity class.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripFiledMapping.class);
		// 处理排序
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripFiledMapping.class);
		FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 调用基类中的方法完成FORM和MODEL的转化
		FsscCtripFiledMappingForm fsscCtripFiledMappingForm = (FsscCtripFiledMappingForm) super.createNewForm(
				mapping, form, request, response);
		// 将字典表信息放入request域提供给jsp页面进行取值显示
		((IFsscCtripFiledMappingService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return fsscCtripFiledMappingForm;
	}
	
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base load must run first so the form is populated and fdModelId can be read from it.
		super.loadActionForm(mapping, form, request, response);
		FsscCtripFiledMappingForm mainForm = (FsscCtripFiledMappingForm) form;
		String fdModelId =mainForm.getFdModelId();
		// If the id is null or empty, or no record is found below, none of the three request
		// attributes are set, so the page must cope with their absence.
		if (StringUtil.isNotNull(fdModelId)) {
			FsscCtripModel ctripModel=(FsscCtripModel) getFsscCtripModelService().findByPrimaryKey(fdModelId,FsscCtripModel.class,true);
			if(ctripModel!=null) {
				// fdTemplateModelName is filled from the model's category name.
				request.setAttribute("fdMainModelName",ctripModel.getFdModelName());
				request.setAttribute("fdTemplateModelName",ctripModel.getFdCategoryName());
				request.setAttribute("fdKey",ctripModel.getFdKey());
			}
		}
	}
}
