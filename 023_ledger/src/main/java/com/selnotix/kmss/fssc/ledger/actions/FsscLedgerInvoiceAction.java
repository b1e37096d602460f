/*
 * Serves invoice ledger pages: list queries and new forms as in the other ledger actions, a batch
 * print view built from several selected invoices, and two checks run before deletion. checkDelete
 * asks the service for one invoice's status, and checkDeleteAll asks FsscBaseUtil about the
 * selected ids. In both, a blocked case adds a "message.checkUseStatus" error and forwards to
 * "failure"; otherwise it forwards to "success".
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerInvoiceForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerInvoiceService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscLedgerInvoiceAction extends ExtendAction {
	private IFsscLedgerInvoiceService fsscLedgerInvoiceService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLedgerInvoiceService == null) {
			fsscLedgerInvoiceService = (IFsscLedgerInvoiceService) getBean("fsscLedgerInvoiceService");
		}
		return fsscLedgerInvoiceService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
        // Same narrowing as the other ledger actions: request filters, sort order, then ledger
        // date and model conditions.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscLedgerInvoice.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request,hqlInfo.getOrderBy()));
        FsscLedgerUtil.buildHqlInfoDate(hqlInfo,request,FsscLedgerInvoice.class);
        FsscLedgerUtil.buildHqlInfoModel(hqlInfo, request);
	}
    @Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
       // The cast requires a FsscLedgerInvoiceForm; the service then adds initial settings to the
       // form.
       ActionForm createNewForm = (FsscLedgerInvoiceForm) super.createNewForm(mapping, form, request, response);
       ((IFsscLedgerInvoiceService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
       return createNewForm;
    }
    
    /**
     * Loads the invoices whose ids arrive comma-separated in fdIds (for example "a1,b2" gives two
     * ids), turns each into a form and stores the list as "forms" for the "batchPrint" view. With
     * no fdIds the view is still shown, without a "forms" attribute.
     */
    @SuppressWarnings("unchecked")
    public ActionForward addBatchPrint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	String fdIdstr=request.getParameter("fdIds");
    	if(StringUtil.isNotNull(fdIdstr)) {
    		String[] fdIds=fdIdstr.split(",");
    		List<FsscLedgerInvoice> mains = getServiceImp(request).findByPrimaryKeys(fdIds);
    	    List<FsscLedgerInvoiceForm> mainForms = new ArrayList<FsscLedgerInvoiceForm>();
    	    for (FsscLedgerInvoice main : mains) {
    	        FsscLedgerInvoiceForm mainForm = null;
    	        // Each conversion starts from a null form, and the form the service returns is
    	        // what gets added to the list.
    	        mainForm = (FsscLedgerInvoiceForm) getServiceImp(request)
    	                .convertModelToForm((IExtendForm)mainForm, main, new RequestContext(request));
    	        mainForms.add(mainForm);
    	    }
    	    request.setAttribute("forms", mainForms);
	    }
        return mapping.findForward("batchPrint");
    }
    
    /**
     * 检查发票是否使用状态
     */
	public ActionForward checkDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		final KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		// The service answers with a status string, and "1" is the only value that adds the in-use
		// error.
		String status = ((IFsscLedgerInvoiceService) getServiceImp(request)).checkDelete(fdId);
		if("1".equals(status)) {
			messages.addError(
					new KmssMessage(ResourceUtil.getString("message.checkUseStatus", "fssc-ledger")));
		}
		// The messages are not saved to the return page here; only the choice of forward tells the
		// caller the result.
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
    
    /**
     * 检查发票是否使用状态
     */
	public ActionForward checkDeleteAll(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		final KmssMessages messages = new KmssMessages();

		request.getParameter("fdId");
		// The ids are taken from all "List_Selected" request values.
		String[] ids = request.getParameterValues("List_Selected");
		
		// checkStatus is given the invoice class, the field fdUseStatus and the value "1"; a false
		// result blocks the deletion with the same message as checkDelete.
		boolean flag = FsscBaseUtil.checkStatus(ids, FsscLedgerInvoice.class.getName(), "fdUseStatus", "1");
		if(!flag) {
			messages.addError(
					new KmssMessage(ResourceUtil.getString("message.checkUseStatus", "fssc-ledger")));
		}
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
