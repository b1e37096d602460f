/*
 * Decides whether the current user may open a payment page. The payment id comes from the
 * request's fdId parameter, and the payment is loaded through the injected payment service. Its
 * fdModelId is used to fetch the current and historical handlers of the linked process from
 * FsscCommonProcessUtil. Access is granted only when UserUtil.getUser() is found in
 * currentHanderList, and every other outcome returns false.
 */
package com.selnotix.kmss.fssc.cashier.authValidator;

import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.common.util.FsscCommonProcessUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

/**
 * 付款页面打开权限控制
 */
public class FsscCashierHanderAuthValidator implements IAuthenticationValidator {

	/**
	 * Set through the setter below; validate dereferences it directly, so it must be injected
	 * before the first call.
	 */
	private IFsscCashierPaymentService fsscCashierPaymentService;

	public void setFsscCashierPaymentService(
			IFsscCashierPaymentService fsscCashierPaymentService) {
		this.fsscCashierPaymentService = fsscCashierPaymentService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorRequestContext)
			throws Exception {
		boolean auth = Boolean.FALSE;
		String fdId = validatorRequestContext.getParameter("fdId");
		FsscCashierPayment payment = (FsscCashierPayment)fsscCashierPaymentService.findByPrimaryKey(fdId);
		String fdModelId = payment.getFdModelId();

		List<SysOrgElement> currentHanderList  = FsscCommonProcessUtil.getProcessCurrentHandlers(fdModelId);
		List<SysOrgElement> historHanderList = FsscCommonProcessUtil.getProcessHistoryHandlers(fdModelId);

		ArrayUtil.concatTwoList(historHanderList,currentHanderList);

		// Membership is tested with List.contains, so the match follows SysOrgElement's equals for
		// the user returned by UserUtil.
		if(currentHanderList.contains(UserUtil.getUser())){
			auth = Boolean.TRUE;
		}
		return auth;
	}

}
