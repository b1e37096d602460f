/*
 * Serves list and new-form pages for payment mapping records and adds a configuration entry point
 * that opens the only form a user needs to see. The list query fills one HQLInfo in order: request
 * conditions, sort order, then date and model filters. configPaymentMapping redirects to the add
 * page when no mapping is stored and to the edit page of a stored one when there is.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripPaymentMappingForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripPaymentMapping;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripPaymentMappingService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscCtripPaymentMappingAction extends ExtendAction {

    private IFsscCtripPaymentMappingService fsscCtripPaymentMappingService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only while the field is null; after that it is reused.
        if (fsscCtripPaymentMappingService == null) {
            fsscCtripPaymentMappingService = (IFsscCtripPaymentMappingService) getBean(
                    "fsscCtripPaymentMappingService");
        }
        return fsscCtripPaymentMappingService;
    }

     /**
	  * @param request
	  * @param hqlInfo
	  * @see com.selnotix.kmss.common.actions.ExtendAction#changeFindPageHQLInfo(javax.servlet.http.HttpServletRequest, com.selnotix.kmss.common.dao.HQLInfo)
	  */
    @Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
    	HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCtripPaymentMapping.class);
    	// Runs after buildHQLInfo so the order it derives starts from the one already in hqlInfo.
    	hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripPaymentMapping.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FsscCtripPaymentMappingForm fsscCtripPaymentMappingForm = (FsscCtripPaymentMappingForm) super.createNewForm(mapping,
				form, request, response);
		IFsscCtripPaymentMappingService service = (IFsscCtripPaymentMappingService) getServiceImp(request);
		// Receives the incoming form argument cast to IExtendForm; the base-class form is what
		// gets returned.
		service.initFormSetting((IExtendForm) form,
				new RequestContext(request));
		return fsscCtripPaymentMappingForm;
	}

    /**
     * Redirects to the add page when no mapping exists yet, otherwise to the edit page of the first one.
     */
    public ActionForward configPaymentMapping(ActionMapping mapping,
											  ActionForm form,
											  HttpServletRequest request,
											  HttpServletResponse response)
			throws Exception {
		String url = "";
		// A new HQLInfo with nothing set asks findList for payment mappings with no extra
		// conditions.
		HQLInfo hqlInfo = new HQLInfo();
		List<FsscCtripPaymentMapping> list = getServiceImp(request).findList(hqlInfo);
		// With an empty result the user is sent to create the first mapping instead of editing
		// one.
		if (ArrayUtil.isEmpty(list)) {
			url = "/fssc/ctrip/fssc_ctrip_payment_mapping/fsscCtripPaymentMapping.do?method=add";
		} else {
			// Only the first element is used: if two mappings are stored, the edit page opens the
			// first one in the list order findList returns, and the second is never reached from
			// here.
			url = "/fssc/ctrip/fssc_ctrip_payment_mapping/fsscCtripPaymentMapping.do?method=edit&fdId=" + list.get(0).getFdId();
		}
		ActionRedirect redirect = new ActionRedirect(url);
		return redirect;
	}

}
