/*
 * Blocks saving a payment once any of its detail rows has status FSSC_CASHIER_FD_STATUS_30. The
 * payment is loaded through the injected service by the fdId request parameter, and its details
 * are scanned in list order. A payment with no details, or with none at "30", is allowed.
 */
package com.selnotix.kmss.fssc.cashier.authValidator;

import com.selnotix.kmss.fssc.cashier.constant.FsscCashierConstant;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;

import java.util.List;

/**
 * 付款单保存权限控制
 */
public class FsscCashierStatusAuthValidator implements IAuthenticationValidator {

	private IFsscCashierPaymentService fsscCashierPaymentService;

	public void setFsscCashierPaymentService(
			IFsscCashierPaymentService fsscCashierPaymentService) {
		this.fsscCashierPaymentService = fsscCashierPaymentService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorRequestContext)
			throws Exception {
		//TODO 控制 处于支付中以及支付完成（这个如何控制）付款单不允许再进行编辑
		boolean auth = true;

		String fdId = validatorRequestContext.getParameter("fdId");

		FsscCashierPayment payment = (FsscCashierPayment)fsscCashierPaymentService.findByPrimaryKey(fdId);
		List<FsscCashierPaymentDetail> details = payment.getFdDetail();
		// Stops at the first match: detail statuses "10", "30", "40" return false after the second
		// row, without reading the third.
		for (FsscCashierPaymentDetail detail : details) {
			if(FsscCashierConstant.FSSC_CASHIER_FD_STATUS_30.equals(detail.getFdStatus())) {
				auth = false;
				break;
			}
		}
		return auth;
	}

}
