/*
 * Keeps payment totals on ledger contracts in step with payment documents and answers contract
 * lookups by code. Reads and writes go through the injected IFsscLedgerContractService, either
 * through its findList helpers or through HQL built on its DAO's Hibernate session, and each write
 * ends in that DAO's update call. The two-argument update methods shift one amount between two of
 * the paid, paying and unpaid fields. The JSON variant instead rebuilds all three fields from sums
 * over other payment documents plus the current one. Contracts are found by contract code, and the
 * first match is taken.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.service.IFsscBaseExchangeRateService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerContractService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerContractService;
import com.selnotix.kmss.fssc.ledger.util.FsscLedgerUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

public class FsscLedgerContractCommonServiceImp
		implements IFsscCommonLedgerContractService {

	/**
	 * Set through the setter, not looked up, so every method here that queries or updates
	 * contracts needs it injected first.
	 */
	private IFsscLedgerContractService fsscLedgerContractService;

	public IFsscLedgerContractService getFsscLedgerContractService() {
		return fsscLedgerContractService;
	}

	public void setFsscLedgerContractService(
			IFsscLedgerContractService fsscLedgerContractService) {
		this.fsscLedgerContractService = fsscLedgerContractService;
	}

	private IFsscBaseExchangeRateService fsscBaseExchangeRateService;

	/**
	 * Looks the exchange rate service up from the Spring context by bean name on first use and
	 * keeps it in the field for later calls.
	 */
	public IFsscBaseExchangeRateService getFsscBaseExchangeRateService() {
		if (fsscBaseExchangeRateService == null) {
			fsscBaseExchangeRateService = (IFsscBaseExchangeRateService) SpringBeanUtil
					.getBean("fsscBaseExchangeRateService");
		}
		return fsscBaseExchangeRateService;
	}

	/**
	 * Fills one page of contracts with fdLedgerType '2' and fdContractStatus '1'. A count query
	 * with the same filters sets the page totals, and getStart and getRowsize are read only after
	 * page.excecute() has run. The detail rows come back as maps keyed by the aliases in the
	 * select.
	 */
	@Override
	public void getLedgerContractPage(Page page,
			JSONObject params) throws Exception {
		// 总数
		String hql = "select count(fdId) from "
				+ "com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract "
				+ "where  fdLedgerType='2' and fdContractStatus='1'";
		String keyWord = "";
		if (params.has("keyWord")) {
			keyWord = params.getString("keyWord");
		}
		// An empty or missing supplier id or keyword leaves out both its HQL clause and its
		// binding. Both use the same test, so a named parameter is bound exactly when it appears
		// in the query.
		String fdSupplierId = params.optString("fdSupplierId", "");
		if (StringUtil.isNotNull(fdSupplierId)) {
			hql = StringUtil.linkString(hql, " and ",
					" fdSupplier.fdId=:fdSupplierId ");
		}
		if (StringUtil.isNotNull(keyWord)) {
			hql = StringUtil.linkString(hql, " and ",
					"(fdContractName like :keyWord or fdContractCode like :keyWord)");
		}
		Query query = fsscLedgerContractService.getBaseDao().getHibernateSession().createQuery(hql);
		if (StringUtil.isNotNull(keyWord)) {
			// The keyword may match anywhere in the name or code, so "abc" is bound as "%abc%".
			query.setParameter("keyWord", new StringBuilder("%").append(keyWord).append("%").toString());
		}
		if (StringUtil.isNotNull(fdSupplierId)) {
			query.setParameter("fdSupplierId", fdSupplierId);
		}
		// 总数
		Number cnt = (Number) query.uniqueResult();
		page.setTotal(cnt.intValue());
		page.setTotalrows(cnt.intValue());
		page.excecute();
		// 记录详情
		hql = "select new map(fdId as fdId,fdContractName as fdContractName,fdContractCode as fdContractCode,fdContractType as fdContractType,fdCurrency.fdName as fdCurrencyName,fdCurrency.fdId as fdCurrencyId,fdContractAmount as fdContractAmount,fdPayedAmount as fdPayedAmount,fdUnpayAmount as fdUnpayAmount,fdPayingAmount as fdPayingAmount) from com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract where fdLedgerType='2' and fdContractStatus='1'";
		// The detail query repeats both optional filters and bindings so that the listed rows
		// agree with the count above.
		if (StringUtil.isNotNull(keyWord)) {
			hql = StringUtil.linkString(hql, " and ",
					"(fdContractName like :keyWord or fdContractCode like :keyWord)");
		}
		if (StringUtil.isNotNull(fdSupplierId)) {
			hql = StringUtil.linkString(hql, " and ",
					" fdSupplier.fdId=:fdSupplierId ");
		}
		query = fsscLedgerContractService.getBaseDao().getHibernateSession().createQuery(hql);
		if (StringUtil.isNotNull(keyWord)) {
			query.setParameter("keyWord", new StringBuilder("%").append(keyWord).append("%").toString());
		}
		if (StringUtil.isNotNull(fdSupplierId)) {
			query.setParameter("fdSupplierId", fdSupplierId);
		}
		query.setFirstResult(page.getStart());
		query.setMaxResults(page.getRowsize());
		page.setList(query.list());
	}

	/**
	 * Moves fdShuldAmount out of the paying amount and into the paid amount through
	 * FsscLedgerUtil.doubleSub and doublePlus, reading a null on either field as 0.00. An unknown
	 * contract code is ignored without error.
	 */
	@Override
	public void updateContract(String fdContractCode,
			Double fdShuldAmount) throws Exception {
		FsscLedgerContract contract = findContractByCode(fdContractCode);
		if (contract != null) {
			if (contract.getFdPayedAmount() == null) {
				contract.setFdPayedAmount(Double.valueOf("0.00"));
			}
			if (contract.getFdPayingAmount() == null) {
				contract.setFdPayingAmount(Double.valueOf("0.00"));
			}
			Double fdPayingAmount = FsscLedgerUtil
					.doubleSub(contract.getFdPayingAmount(), fdShuldAmount);
			Double fdPayedAmount = FsscLedgerUtil
					.doublePlus(contract.getFdPayedAmount(), fdShuldAmount);
			contract.setFdPayingAmount(fdPayingAmount);
			contract.setFdPayedAmount(fdPayedAmount);
			fsscLedgerContractService.getBaseDao().update(contract);
		}
	}

	/**
	 * Follows the same pattern one step earlier: the amount leaves the unpaid total and joins the
	 * paying total. Nulls read as 0.00 and unknown codes are ignored.
	 */
	@Override
	public void updateLedgerContract(String fdContractCode,
			Double fdShuldAmount) throws Exception {
		FsscLedgerContract contract = findContractByCode(fdContractCode);
		if (contract != null) {
			if (contract.getFdUnpayAmount() == null) {
				contract.setFdUnpayAmount(Double.valueOf("0.00"));
			}
			if (contract.getFdPayingAmount() == null) {
				contract.setFdPayingAmount(Double.valueOf("0.00"));
			}
			Double fdUnpayAmount = FsscLedgerUtil
					.doubleSub(contract.getFdUnpayAmount(), fdShuldAmount);
			Double fdPayingAmount = FsscLedgerUtil
					.doublePlus(contract.getFdPayingAmount(), fdShuldAmount);
			contract.setFdUnpayAmount(fdUnpayAmount);
			contract.setFdPayingAmount(fdPayingAmount);
			fsscLedgerContractService.getBaseDao().update(contract);
		}
	}

	/**
	 * Recomputes the totals from scratch instead of adjusting them. Documents other than fdModelId
	 * are summed from the database, then the current document's amounts from params are added by
	 * type: "add" counts as paying, "publish" as paid, and anything else adds nothing. Because the
	 * queries exclude the current document, it is never counted twice.
	 */
	@Override
	public void updateLedgerContract(JSONObject params) throws Exception {
		// 操作类型
		String type = params.optString("type");
		String fdModelId = params.optString("fdModelId");
		String fdContractCode = params.optString("fdContractCode");
		JSONArray clauseArray = params.optJSONArray("clauseData");
		Double payingAmount = 0d;
		Double payedAmount = 0d;
		// Maps each clause id to that clause's summed payment money. It stays empty when
		// clauseData is absent, which later sets every clause's payment money to 0.
		JSONObject clauseObj = new JSONObject();
		if (clauseArray != null) {
			StringBuilder hql = new StringBuilder();
			// Sums each clause's payment money from other documents in two columns, split by
			// docStatus "20" and "30". The subquery keeps only documents whose code matches a
			// ledger contract with fdContractStatus other than '4'.
			hql.append(
					"select fdClauseId,sum(case when docMain.docStatus=:examine  then fdPaymentMoney else 0 end ), ");
			hql.append(
					" sum(case when docMain.docStatus=:publish  then fdPaymentMoney else 0 end ) ");
			hql.append(
					" from FsscPaymentContractClause where docMain.fdId<>:fdModelId and docMain.fdContractCode in (select fdContractCode from FsscLedgerContract where fdContractCode=:fdContractCode and fdContractStatus<>'4') group by fdClauseId");
			List<Object[]> moneyList = fsscLedgerContractService.getBaseDao().getHibernateSession()
					.createQuery(hql.toString())
					.setParameter("fdModelId", fdModelId)
					.setParameter("fdContractCode", fdContractCode)
					.setParameter("examine", "20")
					.setParameter("publish", "30").list();

			if (!ArrayUtil.isEmpty(moneyList)) {
				for (Object[] obj : moneyList) {
					// Adds both status columns into one figure per clause. A null clause id is
					// stored under the empty string, and a repeated key is added to rather than
					// overwritten.
					String fdClauseId = obj[0] != null ? obj[0].toString()
							: "";
					Double clauseMoney = FsscNumberUtil
							.getAddition((obj[1] != null
									? Double.parseDouble(obj[1].toString())
									: 0d),
									(obj[2] != null ? Double.parseDouble(
											obj[2].toString()) : 0d));
					if (clauseObj.containsKey(fdClauseId)) {
						clauseObj.put(fdClauseId, FsscNumberUtil.getAddition(
								clauseMoney,
								clauseObj.optDouble(fdClauseId, 0)));
					} else {
						clauseObj.put(fdClauseId, clauseMoney);
					}
				}
			}
			int size = clauseArray.size();
			for (int k = 0; k < size; k++) {
				// Reads the current document's amount for a clause from the row under a key equal
				// to the clause id itself, defaulting to 0. A new key in the publish branch goes
				// through doubleToUp, while in the add branch it is stored as read.
				JSONObject clauseData = clauseArray.getJSONObject(k);
				// 新增审批中
				if ("add".equals(type)) {
					String fdClauseId = clauseData.optString("fdClauseId", "");
					if (clauseObj.containsKey(fdClauseId)) {
						clauseObj.put(fdClauseId,
								FsscNumberUtil.getAddition(
										clauseObj.optDouble(fdClauseId, 0),
										clauseData.optDouble(fdClauseId, 0), 2));
					} else {
						clauseObj.put(fdClauseId, clauseData
								.optDouble(fdClauseId, 0));
					}
				} else if ("publish".equals(type)) {// 审批通过
					String fdClauseId = clauseData.optString("fdClauseId", "");
					if (clauseObj.containsKey(fdClauseId)) {
						clauseObj.put(fdClauseId,
								FsscNumberUtil.getAddition(
										clauseObj.optDouble(fdClauseId, 0),
										clauseData.optDouble(fdClauseId, 0), 2));
					} else {
						clauseObj.put(fdClauseId, FsscNumberUtil
								.doubleToUp(clauseData.optDouble(fdClauseId, 0)));
					}
				} else if ("delete".equals(type)) {
					// For delete, the existing total is written back unchanged, so the current
					// document adds nothing to its clauses.
					String fdClauseId = clauseData.optString("fdClauseId", "");
					if (clauseObj.containsKey(fdClauseId)) {
						clauseObj.put(fdClauseId,
								clauseObj.optDouble(fdClauseId, 0));
					}
				}
			}
		}
		// Sums the accounts' fdMoney from other documents by the same two status values, grouped
		// by contract id. Column one of every group is added into payingAmount and column two into
		// payedAmount.
		StringBuilder hql = new StringBuilder();
		hql.append(
				"select docMain.fdContractId,sum(case when docMain.docStatus=:examine  then fdMoney else 0 end ), ");
		hql.append(
				" sum(case when docMain.docStatus=:publish  then fdMoney else 0 end ) ");
		hql.append(
				" from FsscPaymentAccounts where docMain.fdId<>:fdModelId and docMain.fdContractCode in (select fdContractCode from FsscLedgerContract where fdContractCode=:fdContractCode and fdContractStatus<>'4') group by docMain.fdContractId");
		List<Object[]> moneyList = fsscLedgerContractService.getBaseDao().getHibernateSession()
				.createQuery(hql.toString())
				.setParameter("fdModelId", fdModelId)
				.setParameter("fdContractCode", fdContractCode)
				.setParameter("examine", "20").setParameter("publish", "30")
				.list();
		if (!ArrayUtil.isEmpty(moneyList)) {
			for (Object[] obj : moneyList) {
				payingAmount = FsscNumberUtil.getAddition(payingAmount,
						(obj[1] != null ? Double.parseDouble(obj[1].toString())
								: 0d));
				payedAmount = FsscNumberUtil.getAddition(payedAmount,
						(obj[2] != null ? Double.parseDouble(obj[2].toString())
								: 0d));
			}
		}

		// Adds suspend money from other payment main documents into the same two totals in the
		// same way.
		hql = new StringBuilder();
		hql.append(
				"select main.fdContractId,sum(case when main.docStatus=:examine  then main.fdSuspendMoney else 0 end ), ");
		hql.append(
				" sum(case when main.docStatus=:publish  then main.fdSuspendMoney else 0 end ) ");
		hql.append(
				" from FsscPaymentMain main" + "  " + " where main.fdId<>:fdModelId and main.fdContractCode in"
						+ " (select fdContractCode from FsscLedgerContract where fdContractCode=:fdContractCode and fdContractStatus<>'4') group by main.fdContractId");
		List<Object[]> suspendMoneyList = fsscLedgerContractService.getBaseDao().getHibernateSession()
				.createQuery(hql.toString())
				.setParameter("fdModelId", fdModelId)
				.setParameter("fdContractCode", fdContractCode)
				.setParameter("examine", "20").setParameter("publish", "30")
				.list();
		if (!ArrayUtil.isEmpty(suspendMoneyList)) {
			for (Object[] obj : suspendMoneyList) {
				payingAmount = FsscNumberUtil.getAddition(payingAmount,
						(obj[1] != null ? Double.parseDouble(obj[1].toString())
								: 0d));
				payedAmount = FsscNumberUtil.getAddition(payedAmount,
						(obj[2] != null ? Double.parseDouble(obj[2].toString())
								: 0d));
			}
		}
		// 新增审批中
		if ("add".equals(type)) {
			// Adds the current document's fdMoney to paying for add and to paid for publish; for
			// any other type neither total changes.
			payingAmount = FsscNumberUtil.getAddition(payingAmount,
					params.optDouble("fdMoney", 0));
		} else if ("publish".equals(type)) {
			payedAmount = FsscNumberUtil.getAddition(payedAmount,
					params.optDouble("fdMoney", 0));
		}
		FsscLedgerContract contract = findContractByCode(fdContractCode);
		if (contract != null) {
			// The contract's initial amounts are added on top of the document sums, with null read
			// as 0.
			double fdInitPayedAmount = contract.getFdInitPayedAmount() != null
					? contract.getFdInitPayedAmount().doubleValue() : 0d;
			double fdInitPayingAmount = contract
					.getFdInitPayingAmount() != null
							? contract.getFdInitPayingAmount().doubleValue()
							: 0d;
			contract.setFdPayedAmount(FsscNumberUtil.getAddition(payedAmount,
					fdInitPayedAmount, 2));
			// Sets the unpaid amount only when a contract amount exists: the contract amount minus
			// all four sums, rounded to 2 places. For example, 1000 with initial paid 100, initial
			// paying 0, paid 300 and paying 200 leaves 400.
			if (contract.getFdContractAmount() != null) {
				contract.setFdUnpayAmount(
						FsscNumberUtil.getSubtraction(
								contract.getFdContractAmount().doubleValue(),
								fdInitPayedAmount + fdInitPayingAmount
										+ payedAmount + payingAmount,
								2));
			}
			contract.setFdPayingAmount(FsscNumberUtil.getAddition(payingAmount,
					fdInitPayingAmount, 2));
			fsscLedgerContractService.getBaseDao().update(contract);
			// Each clause takes its summed payment money from clauseObj, or 0 when absent. Its
			// left money is its payment amount minus that sum and its initial paid money.
			List<FsscLedgerContractClause> clauseList = contract
					.getFdDetailList();
			for (FsscLedgerContractClause clause : clauseList) {
				double fdInitPayedMoney = clause.getFdInitPayedMoney() != null
						? clause.getFdInitPayedMoney().doubleValue() : 0d;
				clause.setFdPaymentMoney(clauseObj.optDouble(clause.getFdId(),
						0));
				clause.setFdLeftMoney(FsscNumberUtil.getSubtraction(
						clause.getFdPaymentAmount().doubleValue(), clauseObj
								.optDouble(clause.getFdId(), 0)
								+ fdInitPayedMoney,
						2));
			}
		}

	}

	// 获取合同docMain对象
	@Override
	public FsscLedgerContract findContractByCode(String fdContractCode)
			throws Exception {
		// 通过合同编号，获取合同单据
		HQLInfo hqlInfo = new HQLInfo();
		// Matches on contract code only, with no status filter. When several contracts share a
		// code the first one returned is used, and no match gives null, which the update methods
		// here treat as nothing to do.
		hqlInfo.setWhereBlock(
				"fsscLedgerContract.fdContractCode = :fdContractCode");
		hqlInfo.setParameter("fdContractCode", fdContractCode);
		List<FsscLedgerContract> contractList = fsscLedgerContractService
				.findList(hqlInfo);
		if (!contractList.isEmpty()) {
			return contractList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns each requested contract's unpaid amount keyed by its id. contractIds is split on
	 * ';', so "a;b" looks up two contracts, and an empty value gives an empty object.
	 */
	@Override
	public JSONObject getNopayMoney(JSONObject param) throws Exception {
		JSONObject rtnObj = new JSONObject();
		String contractIds = param.optString("contractIds", "");
		String fdCompanyId = param.optString("fdCompanyId", "");
		if (StringUtil.isNotNull(contractIds)) {
			List<FsscLedgerContract> ledgerList = fsscLedgerContractService
					.findByPrimaryKeys(contractIds.split(";"));
			for (FsscLedgerContract ledger : ledgerList) {
				// With a company id, the unpaid amount is multiplied by the rate for the
				// contract's currency and that company and rounded to 2 places. A missing rate
				// counts as 1, and without a company id the stored amount is returned as is.
				if (StringUtil.isNotNull(fdCompanyId)) {
					Double exchange = getFsscBaseExchangeRateService()
							.getExchangeRate(
									ledger.getFdCurrency() != null
											? ledger.getFdCurrency().getFdId()
											: null,
									fdCompanyId);
					if (exchange == null) {
						exchange = Double.valueOf(1);
					}
					rtnObj.put(ledger.getFdId(),
							FsscNumberUtil.getMultiplication(
									ledger.getFdUnpayAmount().doubleValue(),
									exchange.doubleValue(), 2));
				} else {
					rtnObj.put(ledger.getFdId(), ledger.getFdUnpayAmount());
				}
			}
			return rtnObj;
		}
		return rtnObj;
	}

	/**
	 * Runs the same code lookup as findContractByCode and returns the first match's name, or null
	 * when no contract has that code.
	 */
	@Override
	public String getFdContracNameByCode(String fdContractCode)
			throws Exception {
		String fdContractName = null;
		// 通过合同编号，获取合同单据
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"fsscLedgerContract.fdContractCode = :fdContractCode");
		hqlInfo.setParameter("fdContractCode", fdContractCode);
		List<FsscLedgerContract> contractList = fsscLedgerContractService
				.findList(hqlInfo);
		if (!contractList.isEmpty()) {
			return contractList.get(0).getFdContractName();
		} else {
			return fdContractName;
		}
	}

}
