/*
 * Keeps the appkey configuration as a single record within the generic ExtendAction flow. List
 * queries are built from request parameters plus date and model filters. loadActionForm ignores
 * any fdId and shows the first stored record. When none exists it falls back to a new form filled
 * by the service, so the view and edit pages work without an id.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAppkeyTypeForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppkeyType;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppkeyTypeService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * appkey配置 Action
 */
public class FsscCtripAppkeyTypeAction extends ExtendAction {
	
	private IFsscCtripAppkeyTypeService fsscCtripAppkeyTypeService;
    @Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up by name on the first call and reused after that.
		if (fsscCtripAppkeyTypeService == null) {
            fsscCtripAppkeyTypeService = (IFsscCtripAppkeyTypeService) getBean("fsscCtripAppkeyTypeService");
        }
		return fsscCtripAppkeyTypeService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
                .buildHQLInfo(hqlInfo, FsscCtripAppkeyType.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripAppkeyType.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		FsscCtripAppkeyTypeForm fsscCtripAppkeyTypeForm = (FsscCtripAppkeyTypeForm) super.createNewForm(mapping,
                form, request, response);
        ((IFsscCtripAppkeyTypeService) getServiceImp(request)).initFormSetting((IExtendForm) form,
                new RequestContext(request));
        return fsscCtripAppkeyTypeForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// The form is reset first so that values bound from the request do not leak into the
		// loaded configuration.
		form.reset(mapping, request);
		FsscCtripAppkeyTypeForm rtnForm = null;
		HQLInfo hqlInfo = new HQLInfo();
		// An empty HQLInfo returns every appkey record unfiltered, and only the first one is
		// shown.
		List<FsscCtripAppkeyType> list = getServiceImp(request).findList(hqlInfo);
        if (list.size() > 0) {
            FsscCtripAppkeyType model = list.get(0);
            if (model != null) {
                rtnForm = (FsscCtripAppkeyTypeForm) getServiceImp(request).convertModelToForm(
                        (FsscCtripAppkeyTypeForm) form, model, new RequestContext(request));
            }
            // A record that exists but cannot be converted into a form is reported as
            // NoRecordException instead of showing an empty page.
            if (rtnForm == null) {
                throw new NoRecordException();
            }
        } else {
        	// With no records yet, a blank form with service defaults is shown, so saving it
        	// creates the first record.
        	rtnForm = (FsscCtripAppkeyTypeForm) this.createNewForm(mapping, form, request, response);
        }
        // The form is stored as a request attribute under the name from getFormName for the view
        // to read.
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }
	
}
