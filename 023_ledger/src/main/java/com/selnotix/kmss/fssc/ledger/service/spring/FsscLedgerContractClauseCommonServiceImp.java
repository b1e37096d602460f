/*
 * Exposes ledger contract clauses to other modules: one method reads the payment clauses of an
 * active contract as JSON, the other records a payment against a single clause. Both hand
 * persistence to the contract and clause services, which are looked up by bean name from the
 * Spring context on first use and then cached in fields, so code here should go through the
 * getters rather than the fields.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerContractClauseService;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractClauseService;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FsscLedgerContractClauseCommonServiceImp
		implements IFsscCommonLedgerContractClauseService {

	private IFsscLedgerContractService fsscLedgerContractService;
	private IFsscLedgerContractClauseService fsscLedgerContractClauseService;

	/**
	 * Resolves the bean only while the field is still null; every later call returns the cached
	 * instance.
	 */
	public IFsscLedgerContractService getFsscLedgerContractService() {
		if (fsscLedgerContractService == null) {
			fsscLedgerContractService = (IFsscLedgerContractService) SpringBeanUtil
					.getBean("fsscLedgerContractService");
		}
		return fsscLedgerContractService;
	}

	public IFsscLedgerContractClauseService getFsscLedgerContractClauseService() {
		if (fsscLedgerContractClauseService == null) {
			fsscLedgerContractClauseService = (IFsscLedgerContractClauseService) SpringBeanUtil
					.getBean("fsscLedgerContractClauseService");
		}
		return fsscLedgerContractClauseService;
	}

	/**
	 * Matches contracts by code with status '1' and uses only the first match, returning an empty
	 * array when none match. Each clause becomes one object whose payment date is rendered as
	 * zero-padded year-month-day text. Note the renamed keys: the clause text is exposed as
	 * fdPayClause and the payment amount as fdPayAmount.
	 */
	@Override
	public JSONArray getLedgerContractClause(String fdContractCode)
			throws Exception {

		JSONArray dataArr = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"fsscLedgerContract.fdContractCode = :fdContractCode and fsscLedgerContract.fdContractStatus='1'");
		hqlInfo.setParameter("fdContractCode", fdContractCode);
		List<FsscLedgerContract> ledgerContract = getFsscLedgerContractService()
				.findList(hqlInfo);
		if (!ledgerContract.isEmpty()) {
			List<FsscLedgerContractClause> detailList = ledgerContract.get(0)
					.getFdDetailList();
			for (FsscLedgerContractClause detail : detailList) {
				JSONObject obj = new JSONObject();
				obj.put("fdClauseId", detail.getFdId());
				obj.put("fdPaymentPeriod", detail.getFdPaymentPeriod());
				obj.put("fdPayClause", detail.getFdClause());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = sdf.format(detail.getFdPaymentDate());
				obj.put("fdPayDate", dateStr);
				obj.put("fdPaymentRatio", detail.getFdPaymentRatio());
				obj.put("fdPayAmount", detail.getFdPaymentAmount());
				obj.put("fdLeftMoney", detail.getFdLeftMoney());
				dataArr.add(obj);
			}
			return dataArr;
		}
		return dataArr;
	}

	/**
	 * Applies one payment to a clause, counting an unset remaining or paid amount as zero first.
	 * For example, remaining 1000 and paid 200 with a payment of 300 give remaining 700 and paid
	 * 500. An id that finds no clause changes nothing and raises no error.
	 */
	@Override
	public void updateLedgerContractClause(String fdClauseId,
			Double fdPaymentMoney) throws Exception {
		//更新合同条款中的剩余金额和已付金额
		FsscLedgerContractClause clause = (FsscLedgerContractClause) getFsscLedgerContractClauseService()
				.findByPrimaryKey(fdClauseId, null, true);
		if (clause != null) {
			if (clause.getFdLeftMoney() == null) {
				clause.setFdLeftMoney(0.00);
			}
			if (clause.getFdPaymentMoney() == null) {
				clause.setFdPaymentMoney(0.00);
			}
			Double fdLeftMoney = FsscLedgerUtil.doubleSub(
					clause.getFdLeftMoney(), fdPaymentMoney);
			Double fdPayedMoney = FsscLedgerUtil.doublePlus(clause
					.getFdPaymentMoney(), fdPaymentMoney);
			clause.setFdLeftMoney(fdLeftMoney);
			clause.setFdPaymentMoney(fdPayedMoney);
			getFsscLedgerContractClauseService().getBaseDao().update(clause);
		}
	}
}
