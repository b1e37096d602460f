/*
 * For a repayment or transfer in status "11", this replaces the document's execute-detail rows. It
 * first deletes any existing rows for the document, then adds one row of type "2" with factor -1
 * for the person responsible for the linked loan. Other statuses and other models are left alone,
 * so firing this again for the same draft still leaves a single row.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/*
 * 还款单/转账单处于草稿状态时-1冲减资金计划
 */
public class FsscLoanDraftorSubmitListener implements IEventListener {
	
	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		
		if(execution != null && execution.getMainModel() != null) {
			if(execution.getMainModel() instanceof FsscLoanRepayment) {
				FsscLoanRepayment main = (FsscLoanRepayment) execution.getMainModel();
				// Any status other than "11" returns before the delete, so existing rows stay as
				// they are.
				if(!"11".equals(main.getDocStatus())) {
					return;
				}
				// Deleting first keeps repeated events from stacking rows for the same document.
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
				// The repayment person is used by default. If a loan is linked, its charge person
				// is used, or the loan person when there is no charge person. For example, a loan
				// with charge person C gives C, and one without gives its loan person.
				SysOrgPerson fdLoanPerson = main.getFdRepaymentPerson();
				FsscLoanMain loan = main.getFdLoanMain();
				if(loan != null){
					fdLoanPerson = loan.getFdLoanChargePerson() != null ? loan.getFdLoanChargePerson() : loan.getFdLoanPerson();
				}
				// The amount is the repayment money with factor -1D, and the receiver argument is
				// null for repayments. A null person or null money throws NullPointerException.
				fsscLoanExecuteDetailService.add("2", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanRepayment.class.getName(), main.getDocNumber(), main.getDocSubject(), null, main.getFdRepaymentMoney().doubleValue(), -1D);
			}else if(execution.getMainModel() instanceof FsscLoanTransfer) {
				FsscLoanTransfer main = (FsscLoanTransfer) execution.getMainModel();
				if(!"11".equals(main.getDocStatus())) {
					return;
				}
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);
				// Same fallback as the repayment branch, starting from the turn-out person.
				SysOrgPerson fdLoanPerson = main.getFdTurnOut();
				FsscLoanMain loan = main.getFdLoanMain();
				if(loan != null){
					fdLoanPerson = loan.getFdLoanChargePerson() != null ? loan.getFdLoanChargePerson() : loan.getFdLoanPerson();
				}
				// Unlike the repayment branch, the receiver is passed as the eighth argument.
				fsscLoanExecuteDetailService.add("2", fdLoanPerson.getFdId(), main.getFdLoanMain(), main.getFdId(), FsscLoanTransfer.class.getName(), main.getDocNumber(), main.getDocSubject(), main.getFdReceive(), main.getFdTransferMoney().doubleValue(), -1D);
			}
			
		}
	}

	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}


}
