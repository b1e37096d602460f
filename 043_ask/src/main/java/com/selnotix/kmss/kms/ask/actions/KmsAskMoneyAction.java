/*
 * Reports a person's ask money as JSON for a portlet. The record is found by the person id from
 * the request, and its free, spend and win amounts are returned along with their total. The JSON
 * is placed in the "lui-source" request attribute and handed to the forward of the same name.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskMoneyAction extends ExtendAction {
	protected IKmsAskMoneyService kmsAskMoneyService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAskMoneyService == null) {
			kmsAskMoneyService = (IKmsAskMoneyService) getBean(
					"kmsAskMoneyService");
		}
		return kmsAskMoneyService;
	}

	public ActionForward getMoneyPortlet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		String fdPersonId = request.getParameter(
				"fdPersonId");
		HQLInfo hqlInfo = new HQLInfo();
		// The person id is bound as a named parameter rather than pasted into the query text.
		String whereBlock = "kmsAskMoney.person.fdId=:fdPersonId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		KmsAskMoney kmsAskMoney = null;
		List list = getServiceImp(request).findList(hqlInfo);
		// If no record exists the JSON object stays empty, and only the first match is used when
		// there are several.
		if (list.size() > 0) {
			kmsAskMoney = (KmsAskMoney) list.get(0);
			// Total is the sum of the three parts; for example free 10, spend 3 and win 2 give 15.
			// A null part would fail on intValue.
			jsonObject.put("fdTotalMoney", kmsAskMoney.getFdMoneyFree()
					.intValue() + kmsAskMoney.getFdMoneySpend().intValue()
					+ kmsAskMoney.getFdMoneyWin().intValue());
			jsonObject.put("fdMoneyFree", kmsAskMoney.getFdMoneyFree());
			jsonObject.put("fdMoneySpend", kmsAskMoney.getFdMoneySpend());
			jsonObject.put("fdMoneyWin", kmsAskMoney.getFdMoneyWin());
		}
		request.setAttribute("lui-source", jsonObject);
		return getActionForward("lui-source", mapping, form, request, response);
	}

}
