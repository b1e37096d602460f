/*
 * On a workflow event, deletes the execute-detail records stored for a repayment or transfer
 * document, keyed by the document id and its full class name. A null context, a null main model or
 * any other model type does nothing. The service comes in through the setter and must be set
 * before events arrive.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

public class FsscLoanAbandonListener implements IEventListener {
	
	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		
		if(execution != null && execution.getMainModel() != null) {
			if(execution.getMainModel() instanceof FsscLoanRepayment) {
				FsscLoanRepayment main = (FsscLoanRepayment) execution.getMainModel();
				// The third argument is null here, as in the transfer branch; the two branches
				// differ only in the class name used as the key.
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanRepayment.class.getName(), null);
			}else if(execution.getMainModel() instanceof FsscLoanTransfer) {
				FsscLoanTransfer main = (FsscLoanTransfer) execution.getMainModel();
				fsscLoanExecuteDetailService.delete(main.getFdId(), FsscLoanTransfer.class.getName(), null);
			}
			
		}
	}

	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}

}
