/*
 * Allows refreshing payment-account information for a document only when three things hold: the
 * user has the ROLE_FSSCCASHIER_REFRESH role, the document's process has ended, and its payment
 * status is not the paid value. The "model" parameter picks which of three services (expense, loan
 * or payment) supplies a status map for the document named by "recid". Each service is fetched
 * lazily from Spring by bean name and cached in its field.
 */
package com.selnotix.kmss.fssc.base.authValidator;

import com.selnotix.kmss.fssc.base.constant.FsscBaseConstant;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonExpenseService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLoanService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonPaymentService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 	刷新付款账户信息权限校验器
 *
 */
public class FsscBaseRefreshPaymentAuthValidator implements IAuthenticationValidator {
    private IFsscBaseCompanyService fsscBaseCompanyService;
    /**
     * Set either through setFsscCommonExpenseService or, while still null, by looking up the bean
     * "fsscExpenseCommonService" inside getFsscExpenseCommonService.
     */
    private IFsscCommonExpenseService fsscExpenseCommonService;
    private IFsscCommonLoanService fsscCommonLoanService;
    private IFsscCommonPaymentService fsscCommonPaymentService;
    
    public IFsscBaseCompanyService getServiceImp() {
        if (fsscBaseCompanyService == null) {
            fsscBaseCompanyService = (IFsscBaseCompanyService) SpringBeanUtil.getBean("fsscBaseCompanyService");
        }
        return fsscBaseCompanyService;
    }
    
    public void setFsscCommonExpenseService(
			IFsscCommonExpenseService fsscExpenseCommonService) {
		this.fsscExpenseCommonService = fsscExpenseCommonService;
	}
    
    public IFsscCommonExpenseService getFsscExpenseCommonService() {
		if (fsscExpenseCommonService == null) {
			fsscExpenseCommonService = (IFsscCommonExpenseService) SpringBeanUtil
					.getBean("fsscExpenseCommonService");
		}
		return fsscExpenseCommonService;
	}
	
	public IFsscCommonLoanService getFsscCommonLoanService() {
		if (fsscCommonLoanService == null) {
			fsscCommonLoanService = (IFsscCommonLoanService) SpringBeanUtil
					.getBean("fsscCommonLoanService");
		}
		return fsscCommonLoanService;
	}
	
	public void setFsscCommonLoanService(
			IFsscCommonLoanService fsscCommonLoanService) {
		this.fsscCommonLoanService = fsscCommonLoanService;
	}
	
	public IFsscCommonPaymentService getFsscCommonPaymentService() {
		if (fsscCommonPaymentService == null) {
			fsscCommonPaymentService = (IFsscCommonPaymentService) SpringBeanUtil
					.getBean("fsscCommonPaymentService");
		}
		return fsscCommonPaymentService;
	}

	@Override
    public boolean validate(final ValidatorRequestContext validatorContext)
            throws Exception {
		boolean auth = Boolean.FALSE;
        String  fdModleId = validatorContext.getValidatorParaValue("recid");// 模块id
        String fdModelName = validatorContext.getValidatorPara("model"); // 模块类名
        // The role check comes first, so a user without the role triggers no service call and is
        // denied.
        if(UserUtil.checkRole("ROLE_FSSCCASHIER_REFRESH")) {
			// Starts as an empty map, so a model name outside the three known classes yields no
			// status. In that case fdPaymentStatus becomes "" and examine null, and access is
			// denied.
			Map<String,Object> statusInfo = new HashMap<String,Object>();
			if("com.selnotix.kmss.fssc.expense.model.FsscExpenseMain".equals(fdModelName)) {// 费用报销
				statusInfo = getFsscExpenseCommonService().getExpenseInfo(fdModleId,fdModelName);
			} else if("com.selnotix.kmss.fssc.loan.model.FsscLoanMain".equals(fdModelName)) {//借款类
				statusInfo = getFsscCommonLoanService().getLoanInfo(fdModleId,fdModelName);
			} else if("com.selnotix.kmss.fssc.payment.model.FsscPaymentMain".equals(fdModelName)) {// 付款类
				statusInfo = getFsscCommonPaymentService().getPaymentInfo(fdModleId,fdModelName);
			}
			// Map values are turned into strings with String.valueOf, so a Boolean true stored
			// under "examine" still compares equal to "true" below.
			String fdPaymentStatus = statusInfo.containsKey("fdPaymentStatus")?String.valueOf(statusInfo.get("fdPaymentStatus")):"";//付款状态
			String examine = statusInfo.containsKey("examine")?String.valueOf(statusInfo.get("examine")):null;//流程是否结束
			// 流程结束，并且付款状态不是已付款
			if(!FsscBaseConstant.FSSC_BASE_PAYMENT_STATUS_PAYED.equals(fdPaymentStatus) && "true".equals(examine)) {
				auth = Boolean.TRUE;
			}
		}
        return auth;
    }

}
