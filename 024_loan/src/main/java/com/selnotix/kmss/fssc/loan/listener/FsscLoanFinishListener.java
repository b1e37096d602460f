/*
 * On approval, this stamps the current time as the publish time and writes execute-detail rows for
 * three document kinds. A loan adds one type "1" row at +1 for the loan person, with the amount
 * converted by the exchange rate. A repayment replaces its rows with one type "3" row at -1. A
 * transfer replaces its rows with a -1 row for the responsible person and a +1 row for the
 * receiver, then hands the loan's charge person, cost center and offsetters to the receiver and
 * updates the loan through the base DAO.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 【借款单】审批通过后，金额计入资金计划
 * 【备用金转账】汇入人的资金计划
 * 
 */
public class FsscLoanFinishListener implements IEventListener {
	
	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;
	
	private IFsscLoanMainService fsscLoanMainService;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		
		if(execution != null && execution.getMainModel() != null) {
			if(execution.getMainModel() instanceof FsscLoanMain) {
				FsscLoanMain main = (FsscLoanMain) execution.getMainModel();
				//备用金借款确认时间取审批时间
				main.setDocPublishTime(new Date());
				Double fdLoanMoney = main.getFdLoanMoney();
				Double fdExchangeRate = main.getFdExchangeRate();
				// Without a rate the raw amount is used. With one, for example 1000 at 6.5 gives
				// 6500. A null loan money throws NullPointerException.
				if(fdExchangeRate != null) {
					fdLoanMoney = FsscNumberUtil.getMultiplication(fdLoanMoney.doubleValue(), fdExchangeRate.doubleValue());
				}
				// Unlike the other branches, no delete runs before this add.
				fsscLoanExecuteDetailService.add("1", main.getFdLoanPerson().getFdId(), main, main.getFdId(), FsscLoanMain.class.getName(), main.getDocNumber(), main.getDocSubject(), null, fdLoanMoney.doubleValue(), 1D);
			}else if(execution.getMainModel() instanceof FsscLoanRepayment) {
				FsscLoanRepayment main = (FsscLoanRepayment) execution.getMainModel();
				//备用金还款确认时间取审批时间
				main.setDocPublishTime(new Date());
				// This removes every row stored under this id and class, including the type "2"
				// row the draft listener writes, before the type "3" row is added.
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
				SysOrgPerson fdLoanPerson = main.getFdRepaymentPerson();
				FsscLoanMain loan = main.getFdLoanMain();
				if(loan != null){
					fdLoanPerson = loan.getFdLoanChargePerson() != null ? loan.getFdLoanChargePerson() : loan.getFdLoanPerson();
				}
				fsscLoanExecuteDetailService.add("3", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanRepayment.class.getName(), main.getDocNumber(), main.getDocSubject(), null, main.getFdRepaymentMoney().doubleValue(), -1D);
			}else if(execution.getMainModel() instanceof FsscLoanTransfer) {
				FsscLoanTransfer main = (FsscLoanTransfer) execution.getMainModel();
				//备用金转账确认时间取审批时间
				main.setDocPublishTime(new Date());
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);
				// Same fallback as the repayment branch: charge person, then loan person, else the
				// turn-out person.
				SysOrgPerson fdLoanPerson = main.getFdTurnOut();
				FsscLoanMain fsscLoanMain = main.getFdLoanMain();
				if(fsscLoanMain != null){
					fdLoanPerson = fsscLoanMain.getFdLoanChargePerson() != null ? fsscLoanMain.getFdLoanChargePerson() : fsscLoanMain.getFdLoanPerson();
				}
				// Two rows move the amount. For example, a transfer of 500 gives -500 for the
				// responsible person and +500 for the receiver, both type "1". A null receiver
				// throws on the second add.
				fsscLoanExecuteDetailService.add("1", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanTransfer.class.getName(), main.getDocNumber(), main.getDocSubject(), main.getFdReceive(), main.getFdTransferMoney().doubleValue(), -1D);
				fsscLoanExecuteDetailService.add("1", main.getFdReceive().getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanTransfer.class.getName(), main.getDocNumber(), main.getDocSubject(), main.getFdReceive(), main.getFdTransferMoney().doubleValue(), 1D);
				// With no linked loan there is nothing to hand over, so the method ends after the
				// two rows.
				if(fsscLoanMain == null) { return; }
				//转账更换负责人时 同步更改主文档负责人
				SysOrgPerson oldReceicer = fsscLoanMain.getFdLoanChargePerson();
				fsscLoanMain.setFdLoanChargePerson(main.getFdReceive());
				fsscLoanMain.setFdLoanChargeCenter(main.getFdReceiveCostCenter());
				//更换费用承担人
				List<SysOrgElement> fdOffsetters = fsscLoanMain.getFdOffsetters();
				// A new list replaces null; it is stored on the loan only if the receiver gets
				// added below.
				if(fdOffsetters == null) {
					fdOffsetters = new ArrayList<SysOrgElement>();
				}
				// The creator, loan person and previous charge person are each removed once, since
				// List.remove drops only the first match. For example, [creator, oldCharge]
				// becomes [receiver].
				if(fdOffsetters.contains(fsscLoanMain.getDocCreator())) {
					fdOffsetters.remove(fsscLoanMain.getDocCreator());
				}
				if(fdOffsetters.contains(fsscLoanMain.getFdLoanPerson())) {
					fdOffsetters.remove(fsscLoanMain.getFdLoanPerson());
				}
				if(fdOffsetters.contains(oldReceicer)) {
					fdOffsetters.remove(oldReceicer);
				}
				// If the receiver is already present, setFdOffsetters is skipped, but removals on
				// a list taken from the loan still change it in place.
				if(!fdOffsetters.contains(main.getFdReceive())) {
					fdOffsetters.add(main.getFdReceive());
					fsscLoanMain.setFdOffsetters(fdOffsetters);
				}
				// Persists the loan's new charge person, cost center and offsetters.
				fsscLoanMainService.getBaseDao().update(fsscLoanMain);
			}
			
		}
	}

	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}

	public void setFsscLoanMainService(
			IFsscLoanMainService fsscLoanMainService) {
		this.fsscLoanMainService = fsscLoanMainService;
	}

}
