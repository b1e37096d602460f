/*
 * Serves credit ledger pages and a ranking widget. Besides the usual list filters and form setup,
 * getMonthScore asks getPersonTotalIntegral for the people with the highest fdCreditNo. It puts
 * the resulting JSON on the request as "lui-source" and forwards to the view of that name. The
 * outcome of the operation is recorded through UserOperHelper.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerCreditForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerCredit;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerCreditService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FsscLedgerCreditAction extends ExtendAction {
	/**
	 * Cached service, filled on the first getServiceImp call.
	 */
	private IFsscLedgerCreditService fsscLedgerCreditService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLedgerCreditService == null) {
			fsscLedgerCreditService = (IFsscLedgerCreditService) getBean("fsscLedgerCreditService");
		}
		return fsscLedgerCreditService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
        // Same three-step narrowing as the other ledger actions: request filters, sort order, then
        // ledger date and model conditions, all on one HQLInfo.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscLedgerCredit.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request,hqlInfo.getOrderBy()));
        FsscLedgerUtil.buildHqlInfoDate(hqlInfo,request,FsscLedgerCredit.class);
        FsscLedgerUtil.buildHqlInfoModel(hqlInfo, request);
	}
    @Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
       // The cast requires a FsscLedgerCreditForm; the service then adds initial settings to the
       // form.
       ActionForm createNewForm = (FsscLedgerCreditForm) super.createNewForm(mapping, form, request, response);
       ((IFsscLedgerCreditService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
       return createNewForm;
    }
    
    public ActionForward getMonthScore(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
		// 按信用分倒序取人员列表
		JSONObject rtnArray = this.getPersonTotalIntegral(request);

		// 返回结果
		request.setAttribute("lui-source", rtnArray);
		UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
		messages.addError(e);
		UserOperHelper.setOperSuccess(false);
		}
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		// On error the messages go to the return page and the "lui-failure" view is used instead
		// of "lui-source".
		if (messages.hasError()) {
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		return getActionForward("lui-failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}
    
    /**
     * Builds {"personalIntegrals": [...]} with one entry per credit record, ordered by fdCreditNo
     * from highest down. Each entry holds the position fdOrder, the person's id and name, the
     * score taken from fdCreditNo through NumberUtil.roundDecimal, and a head image URL of size
     * "s". Example: with rowsize=3 and credit numbers 90, 85 and 70, the entries get fdOrder 1, 2
     * and 3 in that order.
     */
    public JSONObject getPersonTotalIntegral(HttpServletRequest request) throws Exception {
    	JSONObject json = new JSONObject();
    	JSONArray jsonArray = new JSONArray();
		
    	HQLInfo hqlInfo = new HQLInfo();	
    	hqlInfo.setOrderBy(" fsscLedgerCredit.fdCreditNo desc");
    	// Six rows unless the rowsize parameter says otherwise; a non-numeric value throws, which
    	// getMonthScore reports as an error.
    	int rowsize=6;
		String row_size = request.getParameter("rowsize");
		if (StringUtil.isNotNull(row_size)){
			rowsize=Integer.parseInt(row_size);
		}
    	hqlInfo.setRowSize(rowsize);
    	hqlInfo.setOrderBy(" fsscLedgerCredit.fdCreditNo desc");
    	hqlInfo.setAuthCheckType("SYS_NONE");
		Page page = ((IFsscLedgerCreditService) getServiceImp(request)).findPage(hqlInfo);
		List<FsscLedgerCredit> list = page.getList();
		for(int i=0;i<list.size();i++) {
			FsscLedgerCredit fsscLedgerCredit = list.get(i);
			JSONObject jsonObject = new JSONObject();
			Integer fdTotalScore = 0;
			fdTotalScore = fsscLedgerCredit.getFdCreditNo();
			// Each credit record must have a person set, as its id and name are read without a
			// check.
			String personId = fsscLedgerCredit.getFdPerson().getFdId();
			// fdOrder is the 1-based position within the returned page, so the entry at i=0 gets
			// 1.
			jsonObject.put("fdOrder", (i+1));
			jsonObject.put("fdId", personId);
			jsonObject.put("fdName", fsscLedgerCredit.getFdPerson().getFdName());
			jsonObject.put("score", NumberUtil.roundDecimal(fdTotalScore));
			jsonObject.put("imgUrl", PersonInfoServiceGetter.getPersonHeadimageUrl(personId, "s"));
			jsonArray.add(jsonObject);
		}
		json.accumulate("personalIntegrals", jsonArray);
		return json;
	}
}
