/*
 * Manages the app connection settings record and offers booking entry points for the app
 * interface. Most behaviour depends on FsscCtripAppUtil.getAppType(). In "all" mode the settings
 * are one record: list and configAppkey redirect to its edit or add page, and loadActionForm loads
 * the first stored record, or a new form, without needing an fdId. In "only" mode loadActionForm
 * loads the record named by the fdId parameter. The booking methods pass the request and response
 * straight to the service, which writes the reply itself.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAppMessageForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAppMessage;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAppMessageService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripAppUtil;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * APP信息配置 Action
 */
public class FsscCtripAppMessageAction extends ExtendAction {
	
	private IFsscCtripAppMessageService fsscCtripAppMessageService;
    @Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up by name on the first call and cached in the field for
		// later requests.
		if (fsscCtripAppMessageService == null) {
            fsscCtripAppMessageService = (IFsscCtripAppMessageService) getBean("fsscCtripAppMessageService");
        }
		return fsscCtripAppMessageService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
                .buildHQLInfo(hqlInfo, FsscCtripAppMessage.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripAppMessage.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// Besides the service defaults, the new form records who created it and when, so these
		// show before the record is saved.
		FsscCtripAppMessageForm fsscCtripAppMessageForm = (FsscCtripAppMessageForm) super.createNewForm(mapping, form,
                request, response);
        ((IFsscCtripAppMessageService) getServiceImp(request)).initFormSetting((IExtendForm) form,
                new RequestContext(request));
        // The creator is the current user's person element, and the time is the present moment
        // formatted as "datetime" in the request's locale.
        SysOrgElement user = UserUtil.getKMSSUser().getPerson();
        fsscCtripAppMessageForm.setDocCreatorId(user.getFdId());
        fsscCtripAppMessageForm.setDocCreatorName(user.getFdName());
        fsscCtripAppMessageForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request.getLocale()));
		return fsscCtripAppMessageForm;
	}
	
	public ActionForward configAppkey(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception{
		// The index page is the default target, and only "all" mode replaces it with a
		// single-record add or edit page.
		String url = "/fssc/ctrip/fssc_ctrip_app_message/index.jsp";
		if("all".equals(FsscCtripAppUtil.getAppType())) {
			HQLInfo hqlInfo = new HQLInfo();
			// An empty HQLInfo asks for every record with no conditions, and only the first one is
			// used.
			List<FsscCtripAppMessage> list = getServiceImp(request).findList(hqlInfo);
			// With no stored record the user goes to the add page; otherwise to edit, e.g.
			// "...method=edit&fdId=" followed by the first record's id.
			if(ArrayUtil.isEmpty(list)) {
				url = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do?method=add";
			} else {
				url = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do?method=edit&fdId="
						+ list.get(0).getFdId();
			}
		}
		ActionRedirect redirect = new ActionRedirect(url);
        return redirect;
	}
	
	/**
     * 列表页面
     */
    @Override
	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// "All" mode has no list to show, so the user is sent to edit with no fdId, and
    	// loadActionForm below supplies the single record or a blank form.
    	if("all".equals(FsscCtripAppUtil.getAppType())) {
    		String url = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do?method=edit";
    		ActionRedirect redirect = new ActionRedirect(url);
            return redirect;
    	}
    	return super.list(mapping, form, request, response);
    }
    
    @Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// Only the "only" and "all" modes load anything; for any other app type no form is placed
    	// on the request.
    	if("only".equals(FsscCtripAppUtil.getAppType())) {
    		IExtendForm rtnForm = null;
    		String id = request.getParameter("fdId");
    		// The fdId is required here: a missing id, an unknown id or a failed conversion all
    		// leave rtnForm null and end in NoRecordException.
    		if (!StringUtil.isNull(id)) {
    			IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
                if (model != null) {
                    rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model,
                            new RequestContext(request));
                }
            }
            if (rtnForm == null) {
                throw new NoRecordException();
            }
            request.setAttribute(getFormName(rtnForm, request), rtnForm);
    	} else if("all".equals(FsscCtripAppUtil.getAppType())) {
    		// The incoming form is reset so that values bound from the request do not mix with the
    		// record loaded into it.
    		form.reset(mapping, request);
			FsscCtripAppMessageForm rtnForm = null;
			HQLInfo hqlInfo = new HQLInfo();
			List<FsscCtripAppMessage> list = getServiceImp(request).findList(hqlInfo);
      // Any fdId in the request is ignored in this mode; the first record of an unfiltered query
      // is used.
      if (list.size() > 0) {
        FsscCtripAppMessage model = list.get(0);
        if (model != null) {
          rtnForm = (FsscCtripAppMessageForm) getServiceImp(request).convertModelToForm((FsscCtripAppMessageForm) form,
              model, new RequestContext(request));
        }
        if (rtnForm == null) {
          throw new NoRecordException();
        }
      } else {
        // With no record, this class's createNewForm is used, so the blank form also carries the
        // current user as creator and the current time.
        rtnForm = (FsscCtripAppMessageForm) this.createNewForm(mapping, form, request, response);
      }
      // The form goes into a request attribute under the name from getFormName, where the view
      // reads it.
      request.setAttribute(getFormName(rtnForm, request), rtnForm);
    	}
    }
    
    /**
	 *  供携程app接口调用机票预定
	 */
    public ActionForward bookPlaneTicketOfPlane(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// The service writes its own output to the response, and null tells the framework not to
    	// forward. Exceptions are printed and then rethrown, so the framework reports the
    	// failure to the caller.
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookPlaneTicketOfPlane(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
    
    /**
	 *  供携程app接口调用车票预定
	 */
    public ActionForward bookTicketOfTrain(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// Train booking uses the same pattern as plane booking: the service writes the reply, and
    	// any exception is printed and rethrown unchanged.
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookTicketOfTrain(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
    
    /**
	 *  供携程app接口调用酒店预订
	 */
    public ActionForward bookTicketOfHotel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookTicketOfHotel(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
    
    /**
	 *  供携程app接口调用机票预定（移动端）
	 */
    public ActionForward bookPlaneTicketOfPlaneMobile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	// The mobile variants call the service's separate mobile methods. Each one handles
    	// exceptions and returns null in the same way as its desktop counterpart.
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookPlaneTicketOfPlaneMobile(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
    
    /**
	 *  供携程app接口调用车票预定（移动端）
	 */
    public ActionForward bookTicketOfTrainMobile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookTicketOfTrainMobile(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
    
    /**
	 *  供携程app接口调用酒店预订（移动端）
	 */
    public ActionForward bookTicketOfHotelMobile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	try {
    		((IFsscCtripAppMessageService) getServiceImp(request)).bookTicketOfHotelMobile(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return null;
    }
}
