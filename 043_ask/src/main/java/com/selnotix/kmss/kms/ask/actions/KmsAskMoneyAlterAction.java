/*
 * Grants or deducts ask money for a set of people in one POST. Selected organisation elements are
 * expanded to person ids, one change record is logged for the whole batch, and then each person's
 * money record is created or has its free amount adjusted. The three services are fetched lazily
 * and cached in fields; the base service hook returns null, and update relies on the dedicated
 * accessors instead. Any exception is collected into messages and sent to the failure page rather
 * than propagated.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.ask.model.KmsAskMoney;
import com.selnotix.kmss.kms.ask.model.KmsAskMoneyAlter;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyAlterService;
import com.selnotix.kmss.kms.ask.service.IKmsAskMoneyService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskMoneyAlterAction extends ExtendAction {
	protected ISysOrgCoreService sysOrgCoreService;
	protected IKmsAskMoneyService kmsAskMoneyService;
	protected IKmsAskMoneyAlterService kmsAskMoneyAlterService;

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean(
					"sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected IKmsAskMoneyService getMoneyServiceImp(
			HttpServletRequest request) {
		if (kmsAskMoneyService == null) {
			kmsAskMoneyService = (IKmsAskMoneyService) getBean(
					"kmsAskMoneyService");
		}
		return kmsAskMoneyService;
	}

	protected IKmsAskMoneyAlterService getKmsAskMoneyAlterServiceImp(
			HttpServletRequest request) {
		if (kmsAskMoneyAlterService == null) {
			kmsAskMoneyAlterService = (IKmsAskMoneyAlterService) getBean(
					"kmsAskMoneyAlterService");
		}
		return kmsAskMoneyAlterService;
	}

	/**
	 * update never calls this; it works only through the three accessors above.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST requests change money; any other method raises UnexpectedRequestException,
			// which the catch below turns into the failure page.
			if (request.getMethod().equals("POST")) {
				String fdPersonIds = request
						.getParameter("fdPersonIds");
				String fdType = request.getParameter("fdType");

				String money = request.getParameter(
						"fdMoneyAlter");
				// The fdType text is prefixed to the amount before parsing, so the combined text
				// must form an integer; for example "-" and "5" give -5, and an unparsable result
				// throws and ends on the failure page.
				money = fdType + money;

				// An empty selection skips all work and still reports success.
				if (!StringUtil.isNull(fdPersonIds)) {
					// Ids are separated by semicolons and may name organisation elements as well
					// as people.
					List orgList = getSysOrgCoreService()
							.findByPrimaryKeys(
									ArrayUtil.toStringArray(fdPersonIds.split(
											";")));

					// Expansion turns the selected elements into individual person ids, and each
					// of those ids gets the money change.
					List<String> personList = getSysOrgCoreService()
							.expandToPersonIds(orgList);

					// A single audit record holds the signed amount, the comma-joined person ids,
					// the time and the current user.
					KmsAskMoneyAlter alter = new KmsAskMoneyAlter();
					alter.setFdMoneyAlter((new Integer(money)));
					alter.setFdPersonList(StringUtil.join(personList, ","));
					alter.setFdAlterTime(new Date());
					alter.setDocCreator(UserUtil.getUser());
					getKmsAskMoneyAlterServiceImp(request).add(alter);

					for (int i = 0; i < personList.size(); i++) {
						String orgId = personList.get(i);
						// The money record is looked up with the person id as its primary key.
						KmsAskMoney kmsAskMoney = (KmsAskMoney) getMoneyServiceImp(
								request).findByPrimaryKey(orgId, null, true);
						// On a person's first change, a record is created with the amount as its
						// free money (spend and win start at 0, as the portlet adds all three).
						if (kmsAskMoney == null) {
							KmsAskMoney kmsAskMoneyNew = new KmsAskMoney();
							kmsAskMoneyNew.setPerson(
									getSysOrgCoreService().findByPrimaryKey(
											orgId));
							kmsAskMoneyNew.setFdMoneyFree(new Integer(money));
							kmsAskMoneyNew.setFdMoneySpend(0);
							kmsAskMoneyNew.setFdMoneyWin(0);
							getMoneyServiceImp(request).add(kmsAskMoneyNew);
						} else {
							// A null free amount counts as 0, so an existing record with free 10
							// and a change of -5 ends with free 5.
							kmsAskMoney
									.setFdMoneyFree((kmsAskMoney.getFdMoneyFree() == null
											? 0
											: kmsAskMoney.getFdMoneyFree()
													.intValue())
											+ Integer.valueOf(money)
													.intValue());
							getMoneyServiceImp(request).add(kmsAskMoney);
						}
					}
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			// Errors from any step, including ones raised after some people were already updated,
			// end here.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// The success page gets one button, while the failure page is saved without one.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}
}
