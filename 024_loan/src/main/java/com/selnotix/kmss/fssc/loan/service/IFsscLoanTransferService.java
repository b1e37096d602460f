package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * 借款转借款 接口
 * 
 */
public interface IFsscLoanTransferService extends IExtendDataService {
	/**
	 * 查找指定单据下转借款明细信息
	 * 
	 * @param fdLoanMain
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanTransfer> findByFdLoanMain(FsscLoanMain fdLoanMain)
			throws Exception;

	/**
	 * 查找指定领款人成本中心下的转借款
	 * 
	 * @param fdReceiveCostCenter
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanTransfer> findByFdReceiveCostCenter(
			EopBasedataCostCenter fdReceiveCostCenter) throws Exception;

}
