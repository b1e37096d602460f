/*
 * Serves the contract ledger pages: list queries, new-record forms, template download, spreadsheet
 * import and export, a check on whether a contract code is already taken, and a paged view of
 * where a contract has been used. Each handler reaches the contract service through getServiceImp,
 * which looks the bean up once and caches it. Most handlers catch any exception into KmssMessages,
 * save those on the return page and forward to "failure" instead of the normal view.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonPaymentService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerContractForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FsscLedgerContractAction extends ExtendAction {
	/**
	 * Stays null until the first getServiceImp call fills it, so handlers go through that method
	 * rather than reading the field.
	 */
	private IFsscLedgerContractService fsscLedgerContractService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLedgerContractService == null) {
			fsscLedgerContractService = (IFsscLedgerContractService) getBean("fsscLedgerContractService");
		}
		return fsscLedgerContractService;
	}
	
	/**
	 * Payment service, looked up on the first getter call; only getContractUseDetail needs it, and
	 * only when the payment module is present.
	 */
	private IFsscCommonPaymentService fsscCommonPaymentService;
	public IFsscCommonPaymentService getFsscCommonPaymentService() {
		if(fsscCommonPaymentService == null) {
			fsscCommonPaymentService = (IFsscCommonPaymentService) getBean("fsscCommonPaymentService");
		}
		return fsscCommonPaymentService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
        // Narrows the list query in steps that all write to the same HQLInfo: generic filters from
        // request parameters, then the sort order, then the ledger date and model conditions.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscLedgerContract.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request,hqlInfo.getOrderBy()));
        FsscLedgerUtil.buildHqlInfoDate(hqlInfo,request,FsscLedgerContract.class);
        FsscLedgerUtil.buildHqlInfoModel(hqlInfo, request);
	}
    @Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
       // The cast fails unless the mapping's form is a FsscLedgerContractForm; the service then
       // fills initial settings on the form before it is returned.
       ActionForm createNewForm = (FsscLedgerContractForm) super.createNewForm(mapping, form, request, response);
       ((IFsscLedgerContractService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
       return createNewForm;
    }
    
    public ActionForward downloadTemp(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages msgs = new KmssMessages();
        try {
            IFsscLedgerContractService mainServiceImp = (IFsscLedgerContractService) getServiceImp(request);
            // The service writes the template file straight to the response; if it throws, the
            // error page is shown instead of the file.
            mainServiceImp.downloadTemp(response);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage krpage = KmssReturnPage.getInstance(request);
            krpage.addMessages(msgs).addButton(0);
            krpage.save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return mapping.findForward("success");
        }
    }
    
    public ActionForward saveImport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        FsscLedgerContractForm mainForm = (FsscLedgerContractForm) form;
        List<FsscBaseImportMessage> messages = null;
        KmssMessages msgs = new KmssMessages();
        try {
            IFsscLedgerContractService mainServiceImp = (IFsscLedgerContractService) getServiceImp(request);
            // The messages returned by the service are stored under "messages" so the result page
            // can list them.
            messages = mainServiceImp.saveImport(mainForm);
            request.setAttribute("messages", messages);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage krpage = KmssReturnPage.getInstance(request);
            krpage.addMessages(msgs).addButton(0);
            krpage.save(request);
            return getActionForward("failure", mapping, mainForm, request,
                    response);
        } else {
            // An empty message list forwards to "success"; any message sends the user to
            // "importResult" to read the stored messages.
            if (ArrayUtil.isEmpty(messages))
                return getActionForward("success", mapping, mainForm, request,
                        response);
            else {
                return getActionForward("importResult", mapping, mainForm,
                        request, response);
            }
        }
    }
    
    public ActionForward exportLedgerContract(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages msgs = new KmssMessages();
        try {
            IFsscLedgerContractService mainServiceImp = (IFsscLedgerContractService) getServiceImp(request);
            // As in downloadTemp, the service writes the exported file to the response itself.
            mainServiceImp.exportLedgerContract(response);
        } catch (Exception e) {
            msgs.addError(e);
        }
        if (msgs.hasError()) {
            KmssReturnPage krpage = KmssReturnPage.getInstance(request);
            krpage.addMessages(msgs).addButton(0);
            krpage.save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        } else {
            return getActionForward("success", mapping, form, request,
                    response);
        }
    }
    
    /**
     * Writes a JSON reply telling whether fdCode is free: {"value":"error"} when a contract
     * already has that code, {"value":"success"} when none does. With no fdCode the reply is the
     * empty object {}. Returning null means no forward, so the body written in finally is the
     * whole response.
     */
    public ActionForward findContractByCode(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    		throws Exception{
    	String fdCode = request.getParameter("fdCode");
    	
    	// Set before the writer is obtained in finally, so the encoding applies to the JSON body.
    	response.setCharacterEncoding("UTF-8");
        JSONObject json = new JSONObject();
        try {
        	if(StringUtil.isNotNull(fdCode)){
        		HQLInfo hqlInfo = new HQLInfo();
        		hqlInfo.setWhereBlock("fsscLedgerContract.fdContractCode = :fdCode");
        		hqlInfo.setParameter("fdCode", fdCode);
        		List<FsscLedgerContract> contract = ((IFsscLedgerContractService) getServiceImp(request)).findList(hqlInfo);
        		if(!contract.isEmpty()){
        			json.put("value", "error");
        		}else{
        			json.put("value", "success");
        		}
        				
        	}
      } catch (Exception e) {
          e.printStackTrace();
          // On a lookup error the finally block still writes the JSON built so far, which then has
          // no "value" key.
          return null;
      }finally{
    	  response.getWriter().write(json.toString());
      }
    	return null;
    }
    
    
    /**
	 * 获取合同使用明细(分页)
	 */
	public ActionForward getContractUseDetail(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
			throws Exception {
		// Paired with the logCurrentTime call after the try block to time the whole handler.
		TimeCounter.logCurrentTime("getContractUseDetail",true,getClass());
		KmssMessages messages = new KmssMessages();
        try {
        	// 分页处理取起始页码
			String s_pageno = request.getParameter("pageno");
			// 分页处理取每页大小
			String s_rowsize = request.getParameter("rowsize");
			request.getParameter("q._keyword");
			// The page number defaults to 0 and the row size to the system setting; a non-numeric
			// pageno or rowsize throws and ends on the failure page.
			int pageno = 0; // 默认第一页
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			Page page = new Page();
			page.setPageno(pageno);
			page.setRowsize(rowsize);
			
			String fdContractCode = request.getParameter("fdContractCode");
			// The payment service fills the page, given the contract code inside a JSON object,
			// only when the "/fssc/payment/" module is present; otherwise the page gets an empty
			// list so the view renders no rows.
			if (FsscCommonUtil.checkHasModule("/fssc/payment/")){
				JSONObject jeson = new JSONObject();
				jeson.put("fdContractCode", fdContractCode);
				getFsscCommonPaymentService().getContractUseDetailPage(page, jeson);
			}else{
				List<Map<String, String>> reList = new ArrayList<Map<String, String>>();
				page.setList(reList);
			}
			
			request.setAttribute("queryPage", page);
        } catch (Exception e) {
        
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("getContractUseDetail",false,getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }

        // The "getContractUseDetail" view reads the filled page from the "queryPage" request
        // attribute.
        return mapping.findForward("getContractUseDetail");
	}
}
