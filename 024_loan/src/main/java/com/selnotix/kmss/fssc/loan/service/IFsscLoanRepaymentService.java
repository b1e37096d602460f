/*
 * Service for repayment documents, with lookups by repayment category template, by the loan they
 * belong to, and by payment way.
 */
package com.selnotix.kmss.fssc.loan.service;

import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * 还款单主文档 接口
 *
 */
public interface IFsscLoanRepaymentService extends IExtendDataService {
	/**
	 * 根据模板查找所有的还款单
	 *
	 * @param docTemplate
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanRepayment> findByDocTemplate(
			FsscLoanReCategory docTemplate) throws Exception;

	/**
	 * 查找指定单据下还款单
	 *
	 * @param fdLoanMain
	 * @return
	 * @throws Exception
	 */
	public List<FsscLoanRepayment> findByFdLoanMain(FsscLoanMain fdLoanMain)
			throws Exception;

	/**
	 * Finds repayments that use the given payment way, matching the loan service's lookup of the
	 * same name.
	 */
	public List<FsscLoanRepayment> findByFdBasePayWay(
			EopBasedataPayWay fdBasePayWay) throws Exception;

}
