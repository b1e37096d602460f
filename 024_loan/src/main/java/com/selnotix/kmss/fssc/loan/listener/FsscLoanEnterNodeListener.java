/*
 * On entering a workflow node, deletes the execute-detail rows stored for a repayment or transfer
 * document, keyed by its id and full class name. A null context, a null model or any other model
 * type is ignored.
 */
package com.selnotix.kmss.fssc.loan.listener;

import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

/*
 * 
 * 节点进入监听事件
 * 
 */
public class FsscLoanEnterNodeListener implements IEventListener {
	
	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		
		if(execution != null && execution.getMainModel() != null) {
			if(execution.getMainModel() instanceof FsscLoanRepayment) {
				FsscLoanRepayment main = (FsscLoanRepayment) execution.getMainModel();
				// Only the repayment's own rows are removed, matched by id and class name; the
				// transfer branch does the same with its own class.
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
