/*
 * Returns one person's point balance as JSON for a portal block. getDataJSON reads the fdPersonId
 * request parameter, queries money records for that person through the injected service and
 * reports only the first match.
 */
package com.selnotix.kmss.kms.ask.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * 积分账户门户数据
 *
 */
public class KmsAskMoneyPortlet implements IKmsDataBean{
	/**
	 * Must be set through setKmsAskMoneyService before getDataJSON runs, because getDataJSON uses
	 * it without a null check.
	 */
	private IKmsAskMoneyService kmsAskMoneyService;
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		JSONObject jsonObject = new JSONObject();
		
		String fdPersonId = requestInfo.getParameter("fdPersonId");
		//获取积分
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsAskMoney.person.fdId=:fdPersonId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		KmsAskMoney kmsAskMoney = new KmsAskMoney();
		List<KmsAskMoney> list = kmsAskMoneyService.findList(hqlInfo);
		// With no record the empty JSON object is returned; with several records only the first is
		// used.
		if (list.size()>0) {
			kmsAskMoney = list.get(0);
			// The total is the sum of the three parts; for example, free 10, spend 5 and win 20
			// give 35.
			jsonObject.put("fdTotalMoney", kmsAskMoney.getFdMoneyFree()+kmsAskMoney.getFdMoneySpend()+kmsAskMoney.getFdMoneyWin());
			jsonObject.put("fdMoneyFree", kmsAskMoney.getFdMoneyFree());
			jsonObject.put("fdMoneySpend", kmsAskMoney.getFdMoneySpend());
			jsonObject.put("fdMoneyWin", kmsAskMoney.getFdMoneyWin());
		}
		
		return jsonObject;
	}
	public void setKmsAskMoneyService(IKmsAskMoneyService kmsAskMoneyService) {
		this.kmsAskMoneyService = kmsAskMoneyService;
	}

}
