/*
 * Web action for the per-user calendar authorization record. loadActionForm finds the record whose
 * creator is the logged-in user. If there is none, it creates one on the first visit. It then
 * converts the record to a form and puts it in a request attribute. update saves a submitted form
 * and picks the edit or success forward from the collected messages. Both services are fetched
 * from the bean container on first use and kept in fields of the action instance.
 */
package com.selnotix.kmss.sys.calendar.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class SysCalendarAuthAction extends ExtendAction {

	protected ISysCalendarAuthService sysCalendarAuthService;

	/**
	 * Looks up the service bean on the first call and reuses it afterwards; the request argument
	 * is not consulted.
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysCalendarAuthService == null) {
			sysCalendarAuthService = (ISysCalendarAuthService) getBean("sysCalendarAuthService");
		}
		return sysCalendarAuthService;
	}

	private ISysOrgCoreService sysOrgCoreService = null;

	/**
	 * Fetched on first use like the main service; it is only needed when a new record must be
	 * created.
	 */
	protected ISysOrgCoreService getSysOrgCoreServiceImp(HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is cleared before it is filled from a model.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		// With a null user id no query runs, rtnForm stays null and no request attribute is set.
		String fdId = UserUtil.getUser(request).getFdId();
		if(!StringUtil.isNull(fdId)){
			HQLInfo hqlInfo = new HQLInfo(); 
			hqlInfo.setWhereBlock("sysCalendarAuth.docCreator.fdId=:docCreatorFdId");
			hqlInfo.setParameter("docCreatorFdId", fdId);
			List list = getServiceImp(request).findList(hqlInfo);
			// Any match counts as existing and the first one is loaded; only zero matches lead to
			// creating a new record.
			if(list != null && !list.isEmpty()){
				IBaseModel model = (IBaseModel)((SysCalendarAuth) list.get(0));
				if(model != null)
					rtnForm = getServiceImp(request).convertModelToForm((IExtendForm)form, model, new RequestContext(request));
			}else{
			// First visit: the new record is created only when the user has a parent org element.
			// Otherwise nothing is stored and no form is exposed.
			SysCalendarAuth auth = new SysCalendarAuth();
			SysOrgElement element = UserUtil.getUser().getFdParent();
			List readList = new ArrayList();
			if(element != null){
				readList.add(element);
        	    List<SysOrgElement> readersList=getSysOrgCoreServiceImp(request).expandToPerson(readList);
       	 		// Joins the expanded persons' ids and names with semicolons; for example, persons
       	 		// A and B give "A;B", with no leading or trailing separator.
       	 		StringBuffer sbReaderIds=new StringBuffer();
       	 		StringBuffer sbReaderNames=new StringBuffer();
       	 		if(readersList!=null&&!readersList.isEmpty()){
       	 			for(int i=0;i<readersList.size();i++){
       	 				if(i==0){
       	 					sbReaderIds.append(readersList.get(i).getFdId());
       	 					sbReaderNames.append(readersList.get(i).getFdName());
       	 				}else{
       	 					sbReaderIds.append(";"+readersList.get(i).getFdId());
       	 					sbReaderNames.append(";"+readersList.get(i).getFdName());
       	 				}
       	 			}
       	 		}
				// The stored readers are the unexpanded parent element itself, not the persons it
				// expands to.
				auth.setAuthReaders(readList);
				// Saving goes through the DAO add, which stamps the current user as creator, so
				// the next load finds this record with the creator query above.
				getServiceImp(request).add(auth);
				
				if(auth != null)
					rtnForm = getServiceImp(request).convertModelToForm((IExtendForm)form, auth, new RequestContext(request));
			}
			}
		}
		// Stored under the name from getFormName so the rendered page can read it.
		if(rtnForm != null)
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Paired with the false call below to bracket the timing of the save.
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A non-POST request throws here and is caught below like any save error, so it
			// returns to the edit forward with an error message.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			// 执行保存操作
			getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// Errors lead back to the edit forward with the messages. Success adds button 1 to the
		// return page and uses the success forward.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					1).save(request);
			return getActionForward("success", mapping, form, request,
					response);
		}
	}

}
