/*
 * Serves the edit page for a stock data sync job picked by the funcId and fdKey request
 * parameters. edit loads the matching TicCacheSyncJob through the service, resets the incoming
 * form, lets the service fill it from the record, and stores the filled form in the request under
 * its form name before forwarding to "edit". The service bean is fetched by name the first time it
 * is needed and then held in a field.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheSyncJobService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCacheSyncJobAction extends ExtendAction{

	private static final Log logger = LogFactory
            .getLog(TicCacheSyncJobAction.class);
	
	protected ITicCacheSyncJobService ticCacheSyncJobService;
    
    @Override
    protected ITicCacheSyncJobService getServiceImp(HttpServletRequest request) {
        // Fetches the ticCacheSyncJobService bean only while the field is null; after that the
        // stored instance is returned.
        if(ticCacheSyncJobService == null){
               ticCacheSyncJobService = (ITicCacheSyncJobService)getBean("ticCacheSyncJobService");
        }
        return ticCacheSyncJobService;   
    }
    
	public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Marks the start of the timing log; the closing call comes after the lookup.
		TimeCounter.logCurrentTime("Action-viewEdit", true, getClass());
		KmssMessages messages = new KmssMessages();

		// 获取初始化参数信息
		String funcId = request.getParameter("funcId");
		String fdKey = request.getParameter("fdKey");
		// The raw parameters are passed on unchanged, so a missing parameter reaches findByFuncId
		// as null.
		TicCacheSyncJob ticCacheSyncJob = this.getServiceImp(request).findByFuncId(funcId,fdKey);
		// With no matching job, nothing is placed in the request and the form keeps whatever the
		// request bound into it.
		if (ticCacheSyncJob != null) {
			// Reset first so fields bound from the request are cleared before the job's values are
			// written into this form.
			form.reset(mapping, request);
			IExtendForm rtnForm = this.getServiceImp(request).convertModelToForm((IExtendForm) form, ticCacheSyncJob,
					new RequestContext(request));
			// A null conversion result is raised as a missing record.
			if (rtnForm == null) {
				throw new NoRecordException();
			}
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
		}
		TimeCounter.logCurrentTime("Action-viewQueryEdit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}
    
}
