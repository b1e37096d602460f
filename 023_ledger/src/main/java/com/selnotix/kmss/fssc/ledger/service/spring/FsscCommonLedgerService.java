/*
 * Keeps the invoice ledger in step with callers outside it. It creates, updates, looks up and
 * deletes FsscLedgerInvoice records from maps, JSON text and JSON objects, and it reports whether
 * an invoice is already tied to a submitted document. Most lookups key an invoice by number plus
 * code, and an empty code matches stored rows whose code is null or empty. All reads and writes go
 * through the injected ledger invoice service. Raw HQL runs on that service's base DAO session to
 * match companies and to check linked documents. Stored values of "1" in check status or
 * deductible are kept by most writers.
 */
package com.selnotix.kmss.fssc.ledger.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLedgerService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerDetail;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerInvoiceService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;

public class FsscCommonLedgerService implements IFsscCommonLedgerService {
	/**
	 * Set only through setFsscLedgerInvoiceService. Every method dereferences it, so the setter
	 * must run before any other call or that call throws NullPointerException.
	 */
	private IFsscLedgerInvoiceService fsscLedgerInvoiceService;

	/**
	 * Upserts each map in fdInvoiceList by code and number, copies the header fields and marks the
	 * record available. Model name, model id and fdJshj are written only when no stored record
	 * exists, so a later call keeps an existing link. The returned map holds the id, state and
	 * labels of the last entry processed, because every pass overwrites the same keys. Any
	 * exception is printed and returned as result "failure" with the exception text.
	 */
	@Override
	public Map<String, Object> updateInvoice(Map<String, Object> parpamMap)
			throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		try {
			// A missing fdInvoiceList makes the loop throw NullPointerException, and the catch
			// below turns that into a failure result instead of propagating it.
			List<Map<String, Object>> fdInvoiceList = (List) parpamMap
					.get("fdInvoiceList");
			FsscLedgerInvoice main = null;
			for (Map<String, Object> tempMap : fdInvoiceList) {
				String InvoiceCode = (String) tempMap.get("InvoiceCode");
				String BillingDate = (String) tempMap.get("BillingDate");
				// Both totals must be present and numeric. For example, a TotalTax of "13.5"
				// parses to 13.5, while a null value fails at toString and ends the whole batch in
				// the catch.
				double TotalTax = Double
						.valueOf(tempMap.get("TotalTax").toString());
				double TotalAmount = Double
						.valueOf(tempMap.get("TotalAmount").toString());
				String InvoiceNumber = (String) tempMap.get("InvoiceNumber");
				// 存在先找出来
				main = fsscLedgerInvoiceService.getFsscLedgerInvoice(
						InvoiceCode, InvoiceNumber);
				// Only a new record gets its model link and fdJshj here; a found record keeps the
				// values it already has.
				if (main == null) {
					main = new FsscLedgerInvoice();

					// 这几个只在初次新建时添加
					main.setFdModelName(tempMap.get("fdModelName") + "");
					main.setFdModelId(tempMap.get("fdModelId") + "");
					main.setFdJshj(tempMap.get("TotalAmount") + "");

				}
				main.setFdInvoiceCode((String) tempMap.get("InvoiceCode"));
				// The stored billing date is replaced only when the input is non-empty, and it is
				// parsed as yyyy-MM-dd in the default locale.
				if (StringUtil.isNotNull(BillingDate)) {
					main.setFdBillingDate(DateUtil.convertStringToDate(
							BillingDate, "yyyy-MM-dd", Locale.getDefault()));
				}
				main.setFdPurchaserTaxNo((String) tempMap
						.get("PurchaserTaxNo"));
				main.setFdSalesTaxName((String) tempMap.get("SalesTaxName"));
				main.setFdTotalTax(TotalTax);
				main.setFdTotalAmount(TotalAmount);
				main.setFdInvoiceNumber(InvoiceNumber);
				main.setFdPurchaserName((String) tempMap.get("PurchaserName"));
				main.setFdIsAvailable(true);
				main.setFdInvoiceType(tempMap.get("fdInvoiceTypeId") + "");

				// New and found records both go through update here, whereas the other writers in
				// this class choose between add and update.
				fsscLedgerInvoiceService.update(main);
				rtnMap.put("fdId", main.getFdId());
				rtnMap.put("fdState", main.getFdState());
				// When state or deductible is null, the label is looked up with "4" or "0"
				// respectively. The returned fdState itself stays null in that case.
				rtnMap.put("fdStateName", EnumerationTypeUtil
						.getColumnEnumsLabel("fssc_ledger_invoice_status",
								main.getFdState() == null ? "4" : main
										.getFdState()));
				rtnMap.put("fdDeductibleName", EnumerationTypeUtil
						.getColumnEnumsLabel("fssc_ledger_invoice_deductible",
								main.getFdDeductible() == null ? "0" : main
										.getFdDeductible()));
			}

			rtnMap.put("result", "success");
			return rtnMap;
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("result", "failure");
			rtnMap.put("message", e.toString());
		}
		return rtnMap;
	}

	public void setFsscLedgerInvoiceService(
			IFsscLedgerInvoiceService fsscLedgerInvoiceService) {
		this.fsscLedgerInvoiceService = fsscLedgerInvoiceService;
	}

	/**
	 * Guards the dynamic HQL built elsewhere in this class. A model name reaches a "select t from
	 * <name>" query only if the session factory has class metadata for it. An empty name, or any
	 * HibernateException during the lookup, gives false, so the invoice is then not treated as
	 * used by a document.
	 */
	private boolean isMappedEntity(String entityName) {
		if (StringUtil.isNull(entityName)) {
			return false;
		}
		try {
			return fsscLedgerInvoiceService.getBaseDao().getHibernateSession()
					.getSessionFactory().getClassMetadata(entityName) != null;
		} catch (HibernateException e) {
			return false;
		}
	}

	/**
	 * Reports whether the invoice named by number and code in paramMap is already claimed. Only
	 * the first matching row is inspected. Any exception is printed and swallowed, so a failure
	 * reads as false rather than as an error.
	 */
	@Override
	public Boolean hasInvoice(Map<String, String> paramMap) throws Exception {
		Boolean hasFlag = Boolean.FALSE;
		// An absent fdModelName becomes empty, which sends the call down the non-mobile branch
		// below.
		String fdModelName = paramMap.containsKey("fdModelName") ? paramMap
				.get("fdModelName") : "";
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// Mobile-note callers also pass fdNoteId, so an invoice with no document link can
			// still be matched to the same note.
			if (!StringUtil.isNull(fdModelName)
					&& "com.selnotix.kmss.fssc.mobile.model.FsscMobileNote"
							.equals(fdModelName)) {// 移动端必须带着订单id才可以验证
				StringBuilder whereBlock = new StringBuilder();
				whereBlock
						.append(" fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber ");
				String code = paramMap.containsKey("code") ? paramMap.get("code") : "";
				// With an empty code the query matches stored codes that are null or empty. For
				// example, number "123" with no code finds a row whose code is null.
				if(StringUtil.isNotNull(code)){
					whereBlock.append(" and fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode ");
				}else{
					whereBlock.append(" and (fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='') ");
				}
				// The three OR branches together accept unlinked rows whose fdNoteId equals the
				// caller's note, plus every row that has both a model id and a model name. The
				// last two branches differ only by the model name being equal or unequal to the
				// mobile note class.
				whereBlock
						.append(" and ((fsscLedgerInvoice.fdModelId is  null and fsscLedgerInvoice.fdModelName is  null and fsscLedgerInvoice.fdNoteId=:fdNoteId)");
				whereBlock
						.append(" or (fsscLedgerInvoice.fdModelId is not null and fsscLedgerInvoice.fdModelName is not null and fsscLedgerInvoice.fdModelName='com.selnotix.kmss.fssc.mobile.model.FsscMobileNote')");
				whereBlock
						.append(" or (fsscLedgerInvoice.fdModelId is not null and fsscLedgerInvoice.fdModelName is not null and fsscLedgerInvoice.fdModelName<>'com.selnotix.kmss.fssc.mobile.model.FsscMobileNote'))");
				hqlInfo.setWhereBlock(whereBlock.toString());
				if(StringUtil.isNotNull(code)){
					hqlInfo.setParameter("InvoiceCode",
							code);
				}
				// fdNoteId is bound on every call, because the where block above always references
				// it.
				hqlInfo.setParameter("InvoiceNumber",
						paramMap.get("number"));
				hqlInfo.setParameter("fdNoteId",
						paramMap.get("fdNoteId"));

				List<FsscLedgerInvoice> list = fsscLedgerInvoiceService
						.findList(hqlInfo);
				if (!ArrayUtil.isEmpty(list)) {
					FsscLedgerInvoice invoice = list.get(0);
					// A row linked to a mobile note counts as used at once. Otherwise a note id
					// equal to the caller's counts. Otherwise the linked document's status
					// decides.
					if ("com.selnotix.kmss.fssc.mobile.model.FsscMobileNote"
							.equals(invoice.getFdModelName())) {
						hasFlag = Boolean.TRUE;
					} else if (StringUtil.isNotNull(invoice.getFdNoteId())
							&& invoice.getFdNoteId().equals(
									paramMap.get("fdNoteId"))) {
						hasFlag = Boolean.TRUE;
					} else if (isMappedEntity(invoice.getFdModelName())) {
						String fdModelId = invoice.getFdModelId();
						String fdId = paramMap.containsKey("fdModelId") ? paramMap
								.get("fdModelId") : "";
						// The invoice counts as used only if its linked document exists and its
						// docStatus is neither the value bound as draft nor the value bound as
						// discard. When the caller passes its own fdModelId, that document is
						// excluded. For example, an invoice linked to document A checked by A
						// gives t.fdId=A and t.fdId<>A, which finds nothing and returns false.
						String hql = "select t from " + invoice.getFdModelName()
								+ " t where t.fdId=:fdModelId and t.docStatus<>:draft and t.docStatus<>:discard";
						if (StringUtil.isNotNull(fdId)) {
							hql += " and t.fdId<>:fdId  ";
						}

						Query query = fsscLedgerInvoiceService.getBaseDao()
								.getHibernateSession().createQuery(hql);
						query.setParameter("fdModelId", fdModelId);
						if (StringUtil.isNotNull(fdId)) {
							query.setParameter("fdId", fdId);
						}
						query.setParameter("draft", "10");
						query.setParameter("discard", "00");
						List<Object> result = query.list();
						if (!ArrayUtil.isEmpty(result)) {
							hasFlag = Boolean.TRUE;// 对应的单子不为草稿状态
						}

					}
				}
			} else {
				// In the non-mobile branch only rows with both model id and model name are
				// considered. An unlinked invoice never counts, and no note id comparison takes
				// place.
				StringBuilder whereBlock = new StringBuilder();
				whereBlock
						.append(" fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber ");
				String code = paramMap.containsKey("code") ? paramMap.get("code") : "";
				if(StringUtil.isNotNull(code)){
					whereBlock.append(" and fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode ");
				}else{
					whereBlock.append(" and (fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='') ");
				}
				whereBlock
						.append(" and fsscLedgerInvoice.fdModelId is not null and fsscLedgerInvoice.fdModelName is not null");
				hqlInfo.setWhereBlock(whereBlock.toString());
				if(StringUtil.isNotNull(code)){
					hqlInfo.setParameter("InvoiceCode",
							code);
				}
				hqlInfo.setParameter("InvoiceNumber",
						paramMap.get("number"));

				List<FsscLedgerInvoice> list = fsscLedgerInvoiceService
						.findList(hqlInfo);
				if (!ArrayUtil.isEmpty(list)) {
					// As in the mobile branch, only the first row is inspected. A mobile-note link
					// counts at once, and any other link is decided by the document status query.
					FsscLedgerInvoice invoice = list.get(0);
					if ("com.selnotix.kmss.fssc.mobile.model.FsscMobileNote"
							.equals(invoice.getFdModelName())) {
						hasFlag = Boolean.TRUE;
					} else if (isMappedEntity(invoice.getFdModelName())) {
						String fdModelId = invoice.getFdModelId();
						String fdId = paramMap.containsKey("fdModelId") ? paramMap
								.get("fdModelId") : "";
						String hql = "select t from " + invoice.getFdModelName()
								+ " t where t.fdId=:fdModelId and t.docStatus<>:draft and t.docStatus<>:discard";
						if (StringUtil.isNotNull(fdId)) {
							hql += " and t.fdId<>:fdId  ";
						}

						Query query = fsscLedgerInvoiceService.getBaseDao()
								.getHibernateSession().createQuery(hql);
						query.setParameter("fdModelId", fdModelId);
						if (StringUtil.isNotNull(fdId)) {
							query.setParameter("fdId", fdId);
						}
						query.setParameter("draft", "10");
						query.setParameter("discard", "00");
						List<Object> result = query.list();
						if (!ArrayUtil.isEmpty(result)) {
							hasFlag = Boolean.TRUE;// 对应的单子不为草稿状态
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasFlag;
	}

	/**
	 * Upserts one invoice from flat string parameters, keyed by code and number, and returns its
	 * id. Type, code, number, totals, fdSl, fdJshj, purchaser fields and model link are always
	 * overwritten, so an absent key clears the stored value to null. The company is matched from
	 * the purchaser tax number.
	 */
	@Override
	public String addOrUpdateInvoiceByPdf(Map<String, String> paramMap)
			throws Exception {
		FsscLedgerInvoice invoice = new FsscLedgerInvoice();
		String InvoiceType = paramMap.get("type");
		String fdInvoiceCode = paramMap.get("code");
		String InvoiceNumber = paramMap.get("number");
		String InvoiceDate = paramMap.get("date");
		String CheckCode = paramMap.get("CheckCode"); // 校验码
		// notax and tax fall back to "0.0" when empty, so the parse steps below never see empty
		// text.
		String notax = StringUtil.isNotNull(paramMap.get("notax")) ? paramMap
				.get("notax") : "0.0"; // 不含税金额
		String tax = StringUtil.isNotNull(paramMap.get("tax")) ? paramMap
				.get("tax") : "0.0"; // 税额
		String jshj = paramMap.get("jshj"); // 价税合计
		String fdSl = paramMap.get("fdSl"); // 税率

		String fdModelId = paramMap.containsKey("fdModelId") ? paramMap
				.get("fdModelId") : null;
		String fdModelName = paramMap.containsKey("fdModelName") ? paramMap
				.get("fdModelName") : null;

		// 如果已存在 先找到发票
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdInvoiceCode)){
			hqlInfo.setWhereBlock("fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
			hqlInfo.setParameter("InvoiceCode", fdInvoiceCode);
		}else{
			hqlInfo.setWhereBlock("(fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='') and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
		}
		hqlInfo.setParameter("InvoiceNumber", InvoiceNumber);
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(
				hqlInfo);
		// A found record is edited in place. list is checked again at the end to choose between
		// update and add.
		if (!ArrayUtil.isEmpty(list)) {
			invoice = list.get(0);
		}
		invoice.setFdInvoiceType(InvoiceType);
		invoice.setFdInvoiceCode(fdInvoiceCode);
		invoice.setFdInvoiceNumber(InvoiceNumber);
		// A value longer than 8 characters is parsed with DateUtil.PATTERN_DATE, and anything else
		// as compact yyyyMMdd. For example, a 10-character value with separators takes the first
		// branch, while an 8-digit value takes the second.
		if (StringUtil.isNotNull(InvoiceDate) && InvoiceDate.length() > 8) {
			invoice.setFdBillingDate(DateUtil.convertStringToDate(InvoiceDate,
					DateUtil.PATTERN_DATE));
		} else {
			invoice.setFdBillingDate(
					DateUtil.convertStringToDate(InvoiceDate, "yyyyMMdd"));
		}
		// The check code changes only when one is given, so a found record keeps its stored fdJym
		// otherwise.
		if (StringUtil.isNotNull(CheckCode)) {
			invoice.setFdJym(CheckCode);
		}
		invoice.setFdTotalAmount(StringUtil.isNotNull(notax)
				? Double.parseDouble(notax) : 0.0);
		invoice.setFdTotalTax(
				StringUtil.isNotNull(tax) ? Double.parseDouble(tax) : 0.0);
		invoice.setFdSl(fdSl);
		invoice.setFdJshj(jshj);
		// An explicit fdState wins. Without one, an existing state is kept and a missing state
		// starts at "0".
		String fdState = paramMap.containsKey("fdState") ? paramMap.get("fdState")
				: "";
		if(StringUtil.isNotNull(fdState)){
			invoice.setFdState(fdState);
		}else if (StringUtil.isNull(invoice.getFdState())) {
			invoice.setFdState("0");
		}
		// A stored deductible of "1" and a stored check status of "1" are never overwritten here.
		// Any other stored value is replaced by the parameter, or by "0" when the key is absent.
		if(!"1".equals(invoice.getFdDeductible())){
			invoice.setFdDeductible(paramMap.containsKey("fdDeductible") ? paramMap.get("fdDeductible") : "0");
		}
		if(!"1".equals(invoice.getFdCheckStatus())){
			invoice.setFdCheckStatus(paramMap.containsKey("fdCheckStatus") ? paramMap.get("fdCheckStatus") : "0");
		}
		// Use status is reset on every call, to the parameter or to "0", even for an existing
		// invoice.
		invoice.setFdUseStatus(paramMap.containsKey("fdUseStatus") ? paramMap.get("fdUseStatus") : "0");
		invoice.setFdPurchaserName(
				paramMap.containsKey("fdPurchaserName") ? paramMap
						.get("fdPurchaserName") : null);
		invoice.setFdPurchaserTaxNo(
				paramMap.containsKey("fdPurchaserTaxNo") ? paramMap
						.get("fdPurchaserTaxNo") : null);
		// Looks for an available company whose fdDutyParagraph equals the purchaser tax number.
		// The not-null and non-empty conditions stop empty duty paragraphs from matching. When no
		// company matches, any earlier fdCompany stays on the record.
		List<FsscBaseCompany> companyList = fsscLedgerInvoiceService.getBaseDao().getHibernateSession()
				.createQuery("select company from FsscBaseCompany company where company.fdDutyParagraph is not null and company.fdDutyParagraph<>'' and company.fdDutyParagraph=:fdDutyParagraph and company.fdIsAvailable=:fdIsAvailable").setParameter("fdDutyParagraph",
						paramMap.containsKey("fdPurchaserTaxNo") ? paramMap
								.get("fdPurchaserTaxNo") : null)
				.setParameter("fdIsAvailable", true).list();
		if (!ArrayUtil.isEmpty(companyList)) {
			invoice.setFdCompany(companyList.get(0));
		}
		// The model link is overwritten with the parameters, so a call without fdModelId and
		// fdModelName leaves the invoice unlinked.
		invoice.setFdModelId(fdModelId);
		invoice.setFdModelName(fdModelName);
		if(ArrayUtil.isEmpty(list)){
			fsscLedgerInvoiceService.add(invoice);
		}else{
			fsscLedgerInvoiceService.update(invoice);
		}
		
		return invoice.getFdId();
	}

	/**
	 * Deletes an invoice only when code, number, model id and model name all match exactly. Unlike
	 * the lookups, an empty code has no null-or-empty fallback. Only the first match is deleted.
	 * The method returns that match's id, or "" when nothing matched.
	 */
	@Override
	public String deleteInvoice(Map<String, String> paramMap) throws Exception {
		// 如果已存在 先找到发票
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber and fsscLedgerInvoice.fdModelId=:fdModelId and fsscLedgerInvoice.fdModelName=:fdModelName");
		hqlInfo.setParameter("InvoiceCode", paramMap.get("InvoiceCode"));
		hqlInfo.setParameter("InvoiceNumber", paramMap.get("InvoiceNumber"));
		hqlInfo.setParameter("fdModelId", paramMap.get("fdModelId"));
		hqlInfo.setParameter("fdModelName", paramMap.get("fdModelName"));
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(
				hqlInfo);
		if (ArrayUtil.isEmpty(list)) {
			return "";
		}
		String id = list.get(0).getFdId();
		fsscLedgerInvoiceService.delete(list.get(0));
		return id;
	}

	/**
	 * Uses the same number-and-code matching as getInvoice but returns only the id, or "" when no
	 * invoice matches.
	 */
	@Override
	public String findInvoice(Map<String, String> paramMap) throws Exception {
		String fdInvoiceCode = paramMap.get("InvoiceCode");
		String InvoiceNumber = paramMap.get("InvoiceNumber");
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdInvoiceCode)){
			hqlInfo.setWhereBlock("fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
			hqlInfo.setParameter("InvoiceCode", fdInvoiceCode);
		}else{
			hqlInfo.setWhereBlock("(fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='') and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
		}
		hqlInfo.setParameter("InvoiceNumber", InvoiceNumber);
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(
				hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			return list.get(0).getFdId();
		}
		return "";
	}

	/**
	 * The shared lookup behind saveInvoice and saveOrUpdateInvoice. It returns the first invoice
	 * with the given number and code, or null when none matches. A null or empty code matches
	 * stored codes that are null or empty.
	 */
	@Override
	public FsscLedgerInvoice getInvoice(Map<String, String> paramMap)
			throws Exception {
		String fdInvoiceCode = paramMap.get("InvoiceCode");
		String InvoiceNumber = paramMap.get("InvoiceNumber");
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdInvoiceCode)){
			hqlInfo.setWhereBlock("fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
			hqlInfo.setParameter("InvoiceCode", fdInvoiceCode);
		}else{
			hqlInfo.setWhereBlock("(fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='') and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber");
		}
		hqlInfo.setParameter("InvoiceNumber", InvoiceNumber);
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(
				hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Builds two JSON maps, one for check status and one for state, keyed by invoice number
	 * followed directly by code. For example, number "123" with code "456" gives key "123456", and
	 * a null code gives "123". An empty key list returns both maps empty without a query. When two
	 * rows share a key, the later row overwrites the earlier.
	 */
	@Override
	public JSONObject getCheckStatusJson(List<String> keyList) throws Exception {
		JSONObject rtnObj=new JSONObject();
		JSONObject checkStatusObj=new JSONObject();
		JSONObject stateStatusObj=new JSONObject();
		if(!ArrayUtil.isEmpty(keyList)){
			HQLInfo hqlInfo=new HQLInfo();
			// The match uses HQL concat of number and code, so callers must build keys in the same
			// order: number first, then code.
			hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("concat(fsscLedgerInvoice.fdInvoiceNumber,fsscLedgerInvoice.fdInvoiceCode)", keyList));
			List<FsscLedgerInvoice> resultList = fsscLedgerInvoiceService.findList(hqlInfo);
			for(FsscLedgerInvoice le:resultList){
				checkStatusObj.put(""+(StringUtil.isNotNull(le.getFdInvoiceNumber())?le.getFdInvoiceNumber():"")+(StringUtil.isNotNull(le.getFdInvoiceCode())?le.getFdInvoiceCode():""), le.getFdCheckStatus());
				stateStatusObj.put(""+(StringUtil.isNotNull(le.getFdInvoiceNumber())?le.getFdInvoiceNumber():"")+(StringUtil.isNotNull(le.getFdInvoiceCode())?le.getFdInvoiceCode():""), le.getFdState());
			}
		}
		rtnObj.put("checkStatusObj", checkStatusObj);
		rtnObj.put("stateStatusObj",stateStatusObj);
		return rtnObj;
	}

	/**
	 * Applies values from valueJson to each invoice loaded by id. Model id, model name, use
	 * status, state and note id change only when given and non-empty. fdMsg is always written, so
	 * an absent fdMsg clears it to "". A stored check status of "1" is never replaced.
	 */
	@Override
	public void updatePropertys(String[] fdInvoiceIds, JSONObject valueJson)
			throws Exception {
		List<FsscLedgerInvoice> list=fsscLedgerInvoiceService.findByPrimaryKeys(fdInvoiceIds);
		String fdModelId=valueJson.containsKey("fdModelId")?valueJson.getString("fdModelId"):"";
		String fdModelName=valueJson.containsKey("fdModelName")?valueJson.getString("fdModelName"):"";
		String fdUseStatus=valueJson.containsKey("fdUseStatus")?valueJson.getString("fdUseStatus"):"";
		String fdMsg=valueJson.containsKey("fdMsg")?valueJson.getString("fdMsg"):"";
		String fdCheckStatus=valueJson.containsKey("fdCheckStatus")?valueJson.getString("fdCheckStatus"):"";
		String fdState=valueJson.containsKey("fdState")?valueJson.getString("fdState"):"";
		for(FsscLedgerInvoice invoice:list){
			if(StringUtil.isNotNull(fdModelId)){
				invoice.setFdModelId(fdModelId);
			}
			if(StringUtil.isNotNull(fdModelName)){
				invoice.setFdModelName(fdModelName);
			}
			if(StringUtil.isNotNull(fdUseStatus)){
				invoice.setFdUseStatus(fdUseStatus);
			}
			invoice.setFdMsg(fdMsg);
			// The stored check status is compared before any change is made, so a value of "1"
			// stays fixed for the whole call.
			if(!"1".equals(invoice.getFdCheckStatus()) && StringUtil.isNotNull(fdCheckStatus)){
				invoice.setFdCheckStatus(fdCheckStatus);
			}
			if(StringUtil.isNotNull(fdState)){
				invoice.setFdState(fdState);
			}
			
			// optString with a null default means an absent fdNoteId leaves the stored note id
			// untouched.
			String fdNoteId=valueJson.optString("fdNoteId", null);
			if(StringUtil.isNotNull(fdNoteId)){
				invoice.setFdNoteId(fdNoteId);
			}
			fsscLedgerInvoiceService.update(invoice);
		}
	}

	/**
	 * Merges one invoice payload into the ledger and returns the invoice id, or null for empty
	 * input. The payload's fpxx object supplies the header fields, flags and detail lines. A
	 * stored invoice with the same number and code is edited in place, and otherwise a new record
	 * is added. Most fields are overwritten, with null when their key is absent. State,
	 * deductible, check status and use status follow the protection rules commented below.
	 */
	@Override
	public String saveInvoice(String poolValue) throws Exception {

		if (StringUtil.isNull(poolValue)) {
			return null;
		}
		String fdInvoiceId = null;
		// poolValue must be a JSON object holding an fpxx key whose value is another JSON object
		// or its text. json-lib's getString throws when that key is absent.
		JSONObject json = JSONObject.fromObject(poolValue);
		String fpxx = json.getString("fpxx");
		if (StringUtil.isNotNull(fpxx)) {
			JSONObject fpxxJson = JSONObject.fromObject(fpxx);
			// 如果已存在 先找到发票
			FsscLedgerInvoice fsscLedgerInvoice = new FsscLedgerInvoice();
			// Creator and creation time are set only on this fresh object. When a stored invoice
			// is found below, it replaces this object, so the original creator and creation time
			// stay.
			fdInvoiceId = fsscLedgerInvoice.getFdId();
			fsscLedgerInvoice.setDocCreateTime(DateUtil.getDate(0));
			fsscLedgerInvoice.setDocCreator(UserUtil.getUser());
			Map<String, String> paramMap = new HashMap<String, String>();
			String fphm = fpxxJson.get("fphm") != null ? fpxxJson.getString("fphm")
					: null;
			String fpdm = fpxxJson.get("fpdm") != null ? fpxxJson.getString("fpdm")
					: null;
			paramMap.put("InvoiceNumber", fphm);
			paramMap.put("InvoiceCode", fpdm);
			// 当code为空，按number在进行查找
			FsscLedgerInvoice fdInvoice = getInvoice(paramMap);
			// On a hit the stored invoice is edited and its id is returned. The alteror and
			// alteration time are set in both cases.
			if (fdInvoice != null) {
				fsscLedgerInvoice = fdInvoice;
				fdInvoiceId = fdInvoice.getFdId();
			}
			fsscLedgerInvoice.setDocAlteror(UserUtil.getUser());
			fsscLedgerInvoice.setDocAlterTime(DateUtil.getDate(0));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Source is overwritten only when sjly is present. Most setters below write null for
			// an absent key, so a payload that lacks a field clears the stored value.
			if(fpxxJson.containsKey("sjly")){
				fsscLedgerInvoice.setFdSource(fpxxJson.getString("sjly"));
			}
			String date = fpxxJson.get("kprq") != null ? fpxxJson.getString("kprq")
					: null;
			// An empty kprq leaves the stored date unchanged. A value longer than 8 characters
			// uses DateUtil.PATTERN_DATE, and otherwise SimpleDateFormat reads yyyyMMdd and throws
			// ParseException on text it cannot read.
			if (StringUtil.isNotNull(date)) {
				if (date.length() > 8) {
					fsscLedgerInvoice.setFdBillingDate(DateUtil
							.convertStringToDate(date, DateUtil.PATTERN_DATE));
				} else {
					fsscLedgerInvoice.setFdBillingDate(sdf.parse(date));
				}
			}
			fsscLedgerInvoice.setFdAttId(
					fpxxJson.get("attId") != null ? fpxxJson.getString("attId")
							: null);
			fsscLedgerInvoice.setFdBz(
					fpxxJson.get("bz") != null ? fpxxJson.getString("bz") : null);
			fsscLedgerInvoice.setFdCd(
					fpxxJson.get("cd") != null ? fpxxJson.getString("cd") : null);
			fsscLedgerInvoice.setFdCjh(
					fpxxJson.get("cjh") != null ? fpxxJson.getString("cjh") : null);
			fsscLedgerInvoice.setFdCjhj(
					fpxxJson.get("cjhj") != null ? fpxxJson.getString("cjhj")
							: null);
			fsscLedgerInvoice.setFdCllx(
					fpxxJson.get("cllx") != null ? fpxxJson.getString("cllx")
							: null);
			fsscLedgerInvoice.setFdClsbdh(
					fpxxJson.get("clsbdh") != null ? fpxxJson.getString("clsbdh")
							: null);
			fsscLedgerInvoice.setFdCpxh(
					fpxxJson.get("cpxh") != null ? fpxxJson.getString("cpxh")
							: null);
			fsscLedgerInvoice.setFdCpzh(
					fpxxJson.get("cpzh") != null ? fpxxJson.getString("cpzh")
							: null);
			fsscLedgerInvoice.setFdCycs(
					fpxxJson.get("cycs") != null ? fpxxJson.getString("cycs")
							: null);
			fsscLedgerInvoice.setFdCyrsh(
					fpxxJson.get("cyrsh") != null ? fpxxJson.getString("cyrsh")
							: null);
			fsscLedgerInvoice.setFdCzch(
					fpxxJson.get("czch") != null ? fpxxJson.getString("czch")
							: null);
			fsscLedgerInvoice.setFdDesc(
					fpxxJson.get("desc") != null ? fpxxJson.getString("desc")
							: null);
			fsscLedgerInvoice.setFdDh(
					fpxxJson.get("dh") != null ? fpxxJson.getString("dh") : null);
			fsscLedgerInvoice.setFdDjzh(
					fpxxJson.get("djzh") != null ? fpxxJson.getString("djzh")
							: null);
			fsscLedgerInvoice.setFdDw(
					fpxxJson.get("dw") != null ? fpxxJson.getString("dw") : null);
			fsscLedgerInvoice.setFdDz(
					fpxxJson.get("dz") != null ? fpxxJson.getString("dz") : null);
			fsscLedgerInvoice.setFdEscdz(
					fpxxJson.get("escdz") != null ? fpxxJson.getString("escdz")
							: null);
			fsscLedgerInvoice.setFdEscnsrsbh(
					fpxxJson.get("escnsrsbh") != null
							? fpxxJson.getString("escnsrsbh")
							: null);
			fsscLedgerInvoice.setFdEscsc(
					fpxxJson.get("escsc") != null ? fpxxJson.getString("escsc")
							: null);
			fsscLedgerInvoice.setFdFdjhm(
					fpxxJson.get("fdjhm") != null ? fpxxJson.getString("fdjhm")
							: null);
			fsscLedgerInvoice.setFdFhr(
					fpxxJson.get("fhr") != null ? fpxxJson.getString("fhr")
							: null);
			fsscLedgerInvoice.setFdFhrsh(
					fpxxJson.get("fhrsh") != null ? fpxxJson.getString("fhrsh")
							: null);
			fsscLedgerInvoice.setFdGfdw(
					fpxxJson.get("gfdw") != null ? fpxxJson.getString("gfdw")
							: null);
			fsscLedgerInvoice.setFdGfdwdh(
					fpxxJson.get("gfdwdh") != null ? fpxxJson.getString("gfdwdh")
							: null);
			fsscLedgerInvoice.setFdGfdwdm(
					fpxxJson.get("gfdwdm") != null ? fpxxJson.getString("gfdwdm")
							: null);
			fsscLedgerInvoice.setFdGfdwdz(
					fpxxJson.get("gfdwdz") != null ? fpxxJson.getString("gfdwdz")
							: null);
			fsscLedgerInvoice.setFdGfdzdh(
					fpxxJson.get("gfdzdh") != null ? fpxxJson.getString("gfdzdh")
							: null);
			fsscLedgerInvoice.setFdGfyhzh(
					fpxxJson.get("gfyhzh") != null ? fpxxJson.getString("gfyhzh")
							: null);
			fsscLedgerInvoice.setFdHgzh(
					fpxxJson.get("hgzh") != null ? fpxxJson.getString("hgzh")
							: null);
			fsscLedgerInvoice.setFdInvoiceCode(
					fpxxJson.get("fpdm") != null ? fpxxJson.getString("fpdm")
							: null);
			fsscLedgerInvoice.setFdInvoiceNumber(
					fpxxJson.get("fphm") != null ? fpxxJson.getString("fphm")
							: null);
			fsscLedgerInvoice.setFdInvoiceType(
					fpxxJson.get("fplx") != null ? fpxxJson.getString("fplx")
							: null);
			fsscLedgerInvoice.setFdIsAvailable(true);
			fsscLedgerInvoice.setFdJkzmsh(
					fpxxJson.get("jkzmsh") != null ? fpxxJson.getString("jkzmsh")
							: null);
			fsscLedgerInvoice.setFdJqbm(
					fpxxJson.get("jqbm") != null ? fpxxJson.getString("jqbm")
							: null);
			fsscLedgerInvoice.setFdJshj(
					fpxxJson.get("jshj") != null ? fpxxJson.getString("jshj")
							: null);
			fsscLedgerInvoice.setFdJydw(
					fpxxJson.get("jydw") != null ? fpxxJson.getString("jydw")
							: null);
			fsscLedgerInvoice.setFdJydwdh(
					fpxxJson.get("jydwdh") != null ? fpxxJson.getString("jydwdh")
							: null);
			fsscLedgerInvoice.setFdJydwdz(
					fpxxJson.get("jydwdz") != null ? fpxxJson.getString("jydwdz")
							: null);
			fsscLedgerInvoice.setFdJydwkhyhzh(
					fpxxJson.get("jydwkhyhzh") != null
							? fpxxJson.getString("jydwkhyhzh")
							: null);
			fsscLedgerInvoice.setFdJydwnsrsbh(
					fpxxJson.get("jydwnsrsbh") != null
							? fpxxJson.getString("jydwnsrsbh")
							: null);
			fsscLedgerInvoice.setFdJym(
					fpxxJson.get("jym") != null ? fpxxJson.getString("jym")
							: null);
			fsscLedgerInvoice.setFdKhyh(
					fpxxJson.get("khyh") != null ? fpxxJson.getString("khyh")
							: null);
			fsscLedgerInvoice.setFdMfdw(
					fpxxJson.get("mfdw") != null ? fpxxJson.getString("mfdw")
							: null);
			fsscLedgerInvoice.setFdMfdwdh(
					fpxxJson.get("mfdwdh") != null ? fpxxJson.getString("mfdwdh")
							: null);
			fsscLedgerInvoice.setFdMfdwdm(
					fpxxJson.get("mfdwdm") != null ? fpxxJson.getString("mfdwdm")
							: null);
			fsscLedgerInvoice.setFdMfdwdz(
					fpxxJson.get("mfdwdz") != null ? fpxxJson.getString("mfdwdz")
							: null);
			// The model link changes only when modelId or modelName is present, unlike the
			// neighbouring fields that are cleared when absent.
			if (fpxxJson.get("modelId") != null)
				fsscLedgerInvoice
						.setFdModelId(fpxxJson.getString("modelId"));
			if (fpxxJson.get("modelName") != null)
				fsscLedgerInvoice
						.setFdModelName(fpxxJson.getString("modelName"));
			fsscLedgerInvoice.setFdPurchaserName(
					fpxxJson.get("gfmc") != null ? fpxxJson.getString("gfmc")
							: null);
			fsscLedgerInvoice.setFdPurchaserTaxNo(
					fpxxJson.get("gfsh") != null ? fpxxJson.getString("gfsh")
							: null);
			// This company match uses only fdDutyParagraph, without the availability and non-empty
			// filters used in the other writers. An empty gfsh skips the query, and no match keeps
			// the current company.
			String gfsh = fpxxJson.optString("gfsh");
			if (StringUtil.isNotNull(gfsh)) {
				List companyList = this.fsscLedgerInvoiceService.getBaseDao().getHibernateSession()
						.createQuery("select company from FsscBaseCompany company where "
								+ "company.fdDutyParagraph=:gfsh")
						.setParameter("gfsh", gfsh).list();
				if (!ArrayUtil.isEmpty(companyList)) {
					fsscLedgerInvoice
							.setFdCompany((FsscBaseCompany) companyList.get(0));
				}
			}
			fsscLedgerInvoice.setFdQyd(
					fpxxJson.get("qyd") != null ? fpxxJson.getString("qyd")
							: null);
			fsscLedgerInvoice.setFdSalesTaxName(
					fpxxJson.get("xfmc") != null ? fpxxJson.getString("xfmc")
							: null);
			fsscLedgerInvoice.setFdSalesTaxNo(
					fpxxJson.get("xfsh") != null ? fpxxJson.getString("xfsh")
							: null);
			fsscLedgerInvoice.setFdSfz(
					fpxxJson.get("sfz") != null ? fpxxJson.getString("sfz")
							: null);
			fsscLedgerInvoice.setFdShr(
					fpxxJson.get("shr") != null ? fpxxJson.getString("shr")
							: null);
			fsscLedgerInvoice.setFdShrsh(
					fpxxJson.get("shrsh") != null ? fpxxJson.getString("shrsh")
							: null);
			fsscLedgerInvoice.setFdSjdh(
					fpxxJson.get("sjdh") != null ? fpxxJson.getString("sjdh")
							: null);
			fsscLedgerInvoice.setFdSl(
					fpxxJson.get("sl") != null ? fpxxJson.getString("sl") : null);
			fsscLedgerInvoice.setFdSpf(
					fpxxJson.get("spf") != null ? fpxxJson.getString("spf")
							: null);
			fsscLedgerInvoice.setFdSpfsh(
					fpxxJson.get("spfsh") != null ? fpxxJson.getString("spfsh")
							: null);
			// This value can be replaced by the void-flag step below; only a state of "1" set here
			// survives that step.
			fsscLedgerInvoice.setFdState(
					fpxxJson.get("state") != null ? fpxxJson.getString("state")
							: null);
			// A missing or non-numeric je becomes 0.0 through optDouble's default.
			fsscLedgerInvoice.setFdTotalAmount(fpxxJson.optDouble("je", 0.0));
			// Tax is replaced only when se is non-empty and contains no "*". A masked value such
			// as "***" keeps the stored tax, and on a new record it leaves the tax unset.
			String se = fpxxJson.optString("se");
			if (StringUtil.isNotNull(se) && se.indexOf("*") == -1) {
				fsscLedgerInvoice.setFdTotalTax(fpxxJson.getDouble("se"));
			}
			fsscLedgerInvoice.setFdWspzhm(
					fpxxJson.get("wspzhm") != null ? fpxxJson.getString("wspzhm")
							: null);
			fsscLedgerInvoice.setFdXcrs(
					fpxxJson.get("xcrs") != null ? fpxxJson.getString("xcrs")
							: null);
			fsscLedgerInvoice.setFdXfdzdh(
					fpxxJson.get("xfdzdh") != null ? fpxxJson.getString("xfdzdh")
							: null);
			fsscLedgerInvoice.setFdXfyhzh(
					fpxxJson.get("xfyhzh") != null ? fpxxJson.getString("xfyhzh")
							: null);
			fsscLedgerInvoice.setFdYshwxx(
					fpxxJson.get("yshwxx") != null ? fpxxJson.getString("yshwxx")
							: null);
			fsscLedgerInvoice.setFdZfbz(
					fpxxJson.get("zfbz") != null ? fpxxJson.getString("zfbz")
							: null);
			fsscLedgerInvoice.setFdZgswjg(
					fpxxJson.get("zgswjg") != null ? fpxxJson.getString("zgswjg")
							: null);
			fsscLedgerInvoice.setFdZgswjgdm(
					fpxxJson.get("zgswjgdm") != null ? fpxxJson.getString("zgswjgdm")
							: null);
			fsscLedgerInvoice.setFdZgswjgmc(
					fpxxJson.get("zgswjgmc") != null ? fpxxJson.getString("zgswjgmc")
							: null);
			fsscLedgerInvoice.setFdZh(
					fpxxJson.get("zh") != null ? fpxxJson.getString("zh") : null);
			fsscLedgerInvoice.setFdNoteId(
					fpxxJson.get("fdNoteId") != null ? fpxxJson.getString("fdNoteId") : null);
			// 是否区块链发票
			if("10102".equals(fpxxJson.optString("fplx")) && "1".equals(fpxxJson.optString("block_chain"))){
				// These flags are only ever set to "1", never cleared, so a later payload without
				// the mark leaves an earlier flag in place.
				fsscLedgerInvoice.setFdIsBlockChain("1");
			}
			// 是否过境发票
			if("10102".equals(fpxxJson.optString("fplx")) && "1".equals(fpxxJson.optString("transit_mark"))){
				fsscLedgerInvoice.setFdIsTransitMark("1");
			}
			// 是否电子发票
			if("30100".equals(fpxxJson.optString("fplx"))){
				fsscLedgerInvoice.setFdIsElectronicMark("1");
			}
			// 作废处理
			String fdZfbz = fpxxJson.get("zfbz")!=null?fpxxJson.getString("zfbz"):null;
			// The final state is "1" when zfbz is "Y" and "0" otherwise, unless the state is
			// already "1" from the state key above. For example, state "2" with no zfbz ends as
			// "0", while state "1" stays "1".
			String fdState = "0";
			if("Y".equals(fdZfbz)){
				fdState = "1";
			}
			if(!"1".equals(fsscLedgerInvoice.getFdState())){
				fsscLedgerInvoice.setFdState(fdState);
			}
			// A deductible of "1" is kept, and any other value, including null, becomes "0".
			if(!"1".equals(fsscLedgerInvoice.getFdDeductible())){
				fsscLedgerInvoice.setFdDeductible("0");
			}
			fsscLedgerInvoice.setFdZrdclgls(
					fpxxJson.get("zrdclgls") != null ? fpxxJson.getString("zrdclgls")
							: null);
			// 只有未核销的发票才做修改处理
			if(!"1".equals(fsscLedgerInvoice.getFdCheckStatus())){
				// Detail rows are rebuilt only while the check status is not "1". A stored
				// invoice's own detail collection is cleared and refilled in place, and a null
				// collection is swapped for a new list. An empty sph leaves the invoice with no
				// detail rows.
				String sph = fpxxJson.get("sph")!=null?fpxxJson.getString("sph"):null;
				List<FsscLedgerDetail> fdDetail = new ArrayList<FsscLedgerDetail>();
				if(fdInvoice != null){
					fdDetail = fdInvoice.getFdDetail();
					if(fdDetail!=null ){
						fdDetail.clear();
					}else{
						fdDetail = new ArrayList<FsscLedgerDetail>();
					}
				}
				if(StringUtil.isNotNull(sph)){
					// sph is JSON array text. Each element becomes a detail row whose docMain
					// points back to this invoice.
					JSONArray sphjsonArray = JSONArray.fromObject(sph);
					for(Object object:sphjsonArray){
						JSONObject sphjson=JSONObject.fromObject(object);
						FsscLedgerDetail fsscLedgerDetail = new FsscLedgerDetail();
						fsscLedgerDetail.setDocMain(fsscLedgerInvoice);
						fsscLedgerDetail.setFdCph(sphjson.get("cph")!=null?sphjson.getString("cph"):null);
						fsscLedgerDetail.setFdDj(sphjson.get("dj")!=null?sphjson.getString("dj"):null);
						fsscLedgerDetail.setFdGgxh(sphjson.get("ggxh")!=null?sphjson.getString("ggxh"):null);
						fsscLedgerDetail.setFdJe(sphjson.get("je")!=null?sphjson.getString("je"):null);
						fsscLedgerDetail.setFdJldw(sphjson.get("jldw")!=null?sphjson.getString("jldw"):null);
						fsscLedgerDetail.setFdLx(sphjson.get("lx")!=null?sphjson.getString("lx"):null);
						fsscLedgerDetail.setFdSe(sphjson.get("se")!=null?sphjson.getString("se"):null);
						fsscLedgerDetail.setFdSl(sphjson.get("sl")!=null?sphjson.getString("sl"):null);
						fsscLedgerDetail.setFdSlv(sphjson.get("slv")!=null?sphjson.getString("slv"):null);
						fsscLedgerDetail.setFdSpmc(sphjson.get("spmc")!=null?sphjson.getString("spmc"):null);
						fsscLedgerDetail.setFdTxrqq(sphjson.get("txrqq")!=null?sphjson.getString("txrqq"):null);
						fsscLedgerDetail.setFdTxrqz(sphjson.get("txrqz")!=null?sphjson.getString("txrqz"):null);
						fsscLedgerDetail.setFdXh(sphjson.get("xh")!=null?sphjson.getString("xh"):null);
						fsscLedgerDetail.setFdXmmc(sphjson.get("xmmc")!=null?sphjson.getString("xmmc"):null);
						fdDetail.add(fsscLedgerDetail);
					}
				}
				fsscLedgerInvoice.setFdDetail(fdDetail);
			}
			
			//设置核销状态
			if(!"1".equals(fsscLedgerInvoice.getFdCheckStatus())){
				// This runs after the detail step, so the detail step sees the old check status.
				// An incoming "1" over a stored "0" still rebuilds the detail rows in this call.
				// An absent key sets "0".
				String fdCheckStatus = fpxxJson.containsKey("fdCheckStatus") ? fpxxJson.getString("fdCheckStatus") : "0";
			  fsscLedgerInvoice.setFdCheckStatus(fdCheckStatus);
			}
			// 设置是否已使用的状态
			String fdUseStatus = fpxxJson.containsKey("fdUseStatus") ? fpxxJson.getString("fdUseStatus") : "";
			if(StringUtil.isNull(fdUseStatus)){
				if(!"1".equals(fsscLedgerInvoice.getFdUseStatus())){
					fsscLedgerInvoice.setFdUseStatus("0");
				}
			}else{
				fsscLedgerInvoice.setFdUseStatus(fdUseStatus);
			}
			
			// The choice between add and update follows whether the getInvoice lookup found a
			// record.
			if(fdInvoice != null){
				fsscLedgerInvoiceService.update(fsscLedgerInvoice);
			}else{
				fsscLedgerInvoiceService.add(fsscLedgerInvoice);
			}
			return fdInvoiceId;
		}

		return fdInvoiceId;
	}

	/**
	 * Looks up an invoice by exact code, number and fdTotalAmount. TotalAmount must parse as a
	 * double, and a null value makes Double.parseDouble throw NullPointerException. With no match
	 * the map holds only check_status "0". A match adds type "1" and the invoice's fields under
	 * short keys, and check_status then carries the stored check status.
	 */
	@Override
	public Map<String, Object> checkPoolIsInLedger(
			Map<String, String> paramMap) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"fsscLedgerInvoice.fdInvoiceCode=:InvoiceCode and fsscLedgerInvoice.fdInvoiceNumber=:InvoiceNumber  and fsscLedgerInvoice.fdTotalAmount =:fdTotalAmount ");
		hqlInfo.setParameter("InvoiceCode", paramMap.get("InvoiceCode"));
		hqlInfo.setParameter("InvoiceNumber", paramMap.get("InvoiceNumber"));
		hqlInfo.setParameter("fdTotalAmount",
				Double.parseDouble(paramMap.get("TotalAmount")));
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService
				.findList(hqlInfo);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("check_status", "0");
		if (list.size() > 0) {
			FsscLedgerInvoice fsscLedgerInvoice = list.get(0);
			map.put("type", "1");
			map.put("fpdm", fsscLedgerInvoice.getFdInvoiceCode());
			map.put("fphm", fsscLedgerInvoice.getFdInvoiceNumber());
			map.put("jym", fsscLedgerInvoice.getFdJym());
			map.put("kprq", DateUtil.convertDateToString(
					fsscLedgerInvoice.getFdBillingDate(),
					DateUtil.PATTERN_DATE, Locale.getDefault()));

			// A null tax is reported as "0.0". The jshj entry carries fdTotalAmount formatted with
			// Double.toString.
			map.put("se",
					Double.toString(fsscLedgerInvoice.getFdTotalTax() != null
							? fsscLedgerInvoice.getFdTotalTax().doubleValue()
							: 0.0D));
			map.put("jshj", Double
					.toString(fsscLedgerInvoice.getFdTotalAmount().doubleValue()));
			map.put("gfmc", fsscLedgerInvoice.getFdPurchaserName());
			map.put("gfsh", fsscLedgerInvoice.getFdPurchaserTaxNo());
			map.put("xfmc", fsscLedgerInvoice.getFdSalesTaxName());

			map.put("check_status", fsscLedgerInvoice.getFdCheckStatus());
		}

		return map;
	}

	/**
	 * Unlinks every invoice whose fdModelId equals the given id by nulling model id and model
	 * name. An empty id changes nothing and still reports success. Exceptions are reported in
	 * result and message instead of being thrown.
	 */
	@Override
	public JSONObject clearInvoiceModel(JSONObject object) throws Exception {
		JSONObject rtnObj = new JSONObject();
		try {
			String fdModelId = object.containsKey("fdModelId")
					? object.getString("fdModelId")
					: "";

			if (StringUtil.isNotNull(fdModelId)) {
				HQLInfo hqlInfo=new HQLInfo();
				hqlInfo.setWhereBlock("fsscLedgerInvoice.fdModelId=:fdModelId ");
				hqlInfo.setParameter("fdModelId", fdModelId);
				List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(hqlInfo);
				for(FsscLedgerInvoice invoice:list){
					invoice.setFdModelId(null);
					invoice.setFdModelName(null);
					fsscLedgerInvoiceService.update(invoice);
				}
			}
			 rtnObj.put("result", "success");
		}catch (Exception e) {
			rtnObj.put("result", "failure");
			rtnObj.put("message", e.getMessage());
		}
		return rtnObj;
	}

	/**
	 * Returns one map per invoice matching number and code, with raw fields and enumeration labels
	 * for state, deductible and type. A null or empty code matches stored codes that are null or
	 * empty. No match returns an empty list.
	 */
	@Override
	public List getInvoiceInfoByCode(String fdInvoiceCode,
			String fdInvoiceNumber) throws Exception {
		List rtn = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(fdInvoiceCode)){
			hqlInfo.setWhereBlock("fsscLedgerInvoice.fdInvoiceNumber=:fdInvoiceNumber and fsscLedgerInvoice.fdInvoiceCode=:fdInvoiceCode");
			hqlInfo.setParameter("fdInvoiceCode", fdInvoiceCode);
		}else{
			hqlInfo.setWhereBlock("fsscLedgerInvoice.fdInvoiceNumber=:fdInvoiceNumber and (fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='')");
		}
		hqlInfo.setParameter("fdInvoiceNumber", fdInvoiceNumber);
		List<FsscLedgerInvoice> invoiceList = fsscLedgerInvoiceService.findList(hqlInfo);
		for (FsscLedgerInvoice invoice : invoiceList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fdInvoiceCode", invoice.getFdInvoiceCode());
			map.put("fdInvoiceNumber", invoice.getFdInvoiceNumber());
			map.put("fdInvoiceDate", DateUtil.convertDateToString(
					invoice.getFdBillingDate(), DateUtil.PATTERN_DATE));
			map.put("fdSl", invoice.getFdSl());
			map.put("fdTotalTax", invoice.getFdTotalTax());
			map.put("fdTotalAmount", invoice.getFdTotalAmount());
			// When fdJshj is null, the map falls back to tax plus amount through
			// FsscNumberUtil.getAddition, with 2 passed as the third argument. For example, tax
			// 13.0 and amount 100.0 give 113. Null values count as 0.0.
			Double totalTax = invoice.getFdTotalTax() != null
					? invoice.getFdTotalTax().doubleValue()
					: 0.0;
			Double totalMoney = invoice.getFdTotalAmount() != null
					? invoice.getFdTotalAmount().doubleValue()
					: 0.0;
			map.put("fdJshj",
					invoice.getFdJshj() != null ? invoice.getFdJshj()
							: FsscNumberUtil.getAddition(totalTax, totalMoney,
									2));
			map.put("fdState", invoice.getFdState());
			map.put("fdStateName",
					EnumerationTypeUtil.getColumnEnumsLabel(
							"fssc_ledger_invoice_status", invoice.getFdState()));
			map.put("fdDeductibleName", EnumerationTypeUtil
					.getColumnEnumsLabel("fssc_ledger_invoice_deductible",
							invoice.getFdDeductible()));
			map.put("fdCheckCode", invoice.getFdJym());
			map.put("type", invoice.getFdInvoiceType());
			map.put("fdId", invoice.getFdId());
			map.put("fdPurchaserName", invoice.getFdPurchaserName());
			map.put("fdPurchaserTaxNo", invoice.getFdPurchaserTaxNo());
			map.put("fdSalesName", invoice.getFdSalesTaxName());
			map.put("fdInvoiceType", EnumerationTypeUtil.getColumnEnumsLabel(
					"fssc_ledger_type", invoice.getFdInvoiceType()));
			map.put("fdCheckStatus", invoice.getFdCheckStatus());
			map.put("fdInvoiceDate", DateUtil.convertDateToString(
					invoice.getFdBillingDate(), DateUtil.PATTERN_DATE));
			map.put("fdNoteId", invoice.getFdNoteId());
			map.put("fdCheckStatus", invoice.getFdCheckStatus());
			map.put("fdState", invoice.getFdState());

			rtn.add(map);
		}
		return rtn;
	}

	/**
	 * Returns an empty object when no invoice has this id. The id is placed under fdAId, and the
	 * fdCheckStatus key holds the label of fdState from fssc_ledger_invoice_status, not the check
	 * status field.
	 */
	@Override
	public JSONObject getInvoiceInfoById(String fdId) throws Exception {
		JSONObject data = new JSONObject();
		FsscLedgerInvoice invoice = (FsscLedgerInvoice) fsscLedgerInvoiceService.findByPrimaryKey(fdId, null, true);
		if (invoice != null) {
			data.put("fdAId", invoice.getFdId());
			data.put("fdAttId", invoice.getFdAttId());
			data.put("fdInvoiceCode", invoice.getFdInvoiceCode());
			data.put("fdInvoiceNumber", invoice.getFdInvoiceNumber());
			data.put("fdJshj", invoice.getFdJshj());
			data.put("fdCheckCode", invoice.getFdJym());
			data.put("fdTotalTax", invoice.getFdTotalTax());
			data.put("fdPurchaserName", invoice.getFdPurchaserName());
			data.put("fdPurchaserTaxNo", invoice.getFdPurchaserTaxNo());
			data.put("fdSalesName", invoice.getFdSalesTaxName());
			data.put("fdInvoiceType", invoice.getFdInvoiceType());
			data.put("fdInvoiceTypeName",
					EnumerationTypeUtil.getColumnEnumsLabel("fssc_invoice_type",
							invoice.getFdInvoiceType()));
			data.put("fdCheckStatus", EnumerationTypeUtil.getColumnEnumsLabel(
					"fssc_ledger_invoice_status", invoice.getFdState()));
			data.put("fdInvoiceDate",
					DateUtil.convertDateToString(invoice.getFdBillingDate(),
							DateUtil.PATTERN_DATE));

		}
		return data;
	}

	/**
	 * Lists invoices created by the current user, split by whether fdModelId is set. A keyword
	 * filters by substring of number, code or seller name; for example, "12" is bound as "%12%".
	 * In each entry, fdFeeType carries the invoice number and fdAmountTax carries fdTotalAmount.
	 */
	@Override
	public JSONObject getInvoiceByPerson(String keyword) throws Exception {
		JSONObject rtn = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		if(StringUtil.isNotNull(keyword)){
			hqlInfo.setWhereBlock("fsscLedgerInvoice.docCreator.fdId=:docCreatorId and (fsscLedgerInvoice.fdInvoiceNumber like :keyword or fsscLedgerInvoice.fdInvoiceCode like :keyword or fsscLedgerInvoice.fdSalesTaxName like :keyword)");
		}else{
			hqlInfo.setWhereBlock("fsscLedgerInvoice.docCreator.fdId=:docCreatorId");
		}
		if(StringUtil.isNotNull(keyword)){
			hqlInfo.setParameter("keyword", "%"+keyword+"%");
		}
		hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		List<FsscLedgerInvoice> list = fsscLedgerInvoiceService.findList(hqlInfo);
		JSONArray noExpense = new JSONArray();
		JSONArray isExpense = new JSONArray();
		for(FsscLedgerInvoice invoice : list){
			JSONObject obj = new JSONObject();
			obj.put("fdFeeType", invoice.getFdInvoiceNumber());
			obj.put("fdSalesName", invoice.getFdSalesTaxName());
			obj.put("fdAmountTax", invoice.getFdTotalAmount());
			if(StringUtil.isNotNull(invoice.getFdModelId())){
				isExpense.add(obj);
			}else{
				noExpense.add(obj);
			}
		}
		rtn.put("isExpense", isExpense);
		rtn.put("noExpense", noExpense);
		return rtn;
	}

	/**
	 * Checks each "number;code" entry in the number array against invoices linked to a different
	 * document. A clash is reported only when the other invoice has use status "1", is not linked
	 * to a mobile note, has a mapped model, and its document is neither draft nor discard. The
	 * returned text joins one message per clash; it is empty when there are none.
	 */
	@Override
	public String checkInvoiceDetail(JSONObject fromObject) throws Exception {
		String msg="";
		String fdModelId = fromObject.containsKey("fdModelId") ? fromObject.getString("fdModelId") : "";
		String number = fromObject.containsKey("number") ? fromObject.getString("number") : "";
		
		if(StringUtil.isNotNull(number)){
			JSONArray dataArr = JSONArray.fromObject(number);
			HQLInfo hqlInfo = new HQLInfo();
			int size = dataArr.size();
			for(int i = 0;i<size;i++){
				String invoiceInfo = dataArr.getString(i);
				// Java's split drops trailing empty parts. A lone ";" therefore gives zero
				// elements and is skipped, while "123" or "123;" gives number "123" with an empty
				// code.
				String[] invoiceInfoArr = invoiceInfo.split(";");
				if(invoiceInfoArr.length==0){
					continue;
				}
				String fdInvoiceNumber = invoiceInfoArr[0]; // 发票号码
				String fdInvoiceCode = invoiceInfoArr.length>1?invoiceInfoArr[1]:""; // 发票代码
				
				hqlInfo = new HQLInfo();
				if(StringUtil.isNotNull(fdInvoiceCode)){
					// In SQL a comparison with null is not true, so fdModelId<>:fdModelId also
					// leaves out invoices with no model link.
					hqlInfo.setWhereBlock("fsscLedgerInvoice.fdModelId<>:fdModelId and fsscLedgerInvoice.fdInvoiceNumber=:fdInvoiceNumber and fsscLedgerInvoice.fdInvoiceCode=:fdInvoiceCode");
					hqlInfo.setParameter("fdInvoiceCode", fdInvoiceCode);
				}else{
					hqlInfo.setWhereBlock("fsscLedgerInvoice.fdModelId<>:fdModelId and fsscLedgerInvoice.fdInvoiceNumber=:fdInvoiceNumber and (fsscLedgerInvoice.fdInvoiceCode is null or fsscLedgerInvoice.fdInvoiceCode='')");
				}
				hqlInfo.setParameter("fdInvoiceNumber", fdInvoiceNumber);
				hqlInfo.setParameter("fdModelId", fdModelId);
				List<FsscLedgerInvoice> resultList = fsscLedgerInvoiceService.findList(hqlInfo);
				if(!ArrayUtil.isEmpty(resultList)){
					FsscLedgerInvoice invoice = resultList.get(0);
					if(!"com.selnotix.kmss.fssc.mobile.model.FsscMobileNote".equals(invoice.getFdModelName())){
						// 如果发票已经被使用了
						if("1".equals(invoice.getFdUseStatus()) && isMappedEntity(invoice.getFdModelName())){
							// 非草稿、非废弃的单据
							String hql = "select t from " + invoice.getFdModelName() +" t where t.fdId=:fdId and  t.docStatus<>:draft and t.docStatus<>:discard";
							Query query = fsscLedgerInvoiceService.getBaseDao().getHibernateSession().createQuery(hql);
							query.setParameter("fdId", invoice.getFdModelId());
							query.setParameter("draft", "10");
							query.setParameter("discard", "00");
							List<Object> list = query.list();
							if(!ArrayUtil.isEmpty(list)){
								// The resource text's {number} placeholder takes the invoice
								// number, and {docSubject} takes the linked document's docSubject
								// read through PropertyUtils. Each message is joined onto msg
								// through StringUtil.linkString with ",".
								String tips = ResourceUtil.getString("msg.submit.check" , "fssc-ledger");
								msg = StringUtil
										.linkString(msg, ",", tips
												.replace("{number}", fdInvoiceNumber)
												.replace("{docSubject}",
														PropertyUtils.getProperty(list.get(0), "docSubject")+""));
							}
						}
					}
				}
			}
			return msg;
		}
		return msg;
	}

	/**
	 * Returns the ids of invoices whose fdNoteId is in the list. The select block makes findList
	 * yield ids rather than entities. An empty input list returns an empty list without a query.
	 */
	@Override
	public List<String> getInvoiceList(List<String> noteIdList)
			throws Exception {
		List<String> resultList=new ArrayList<String>();
		if(!ArrayUtil.isEmpty(noteIdList)){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fsscLedgerInvoice.fdId");
			hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("fsscLedgerInvoice.fdNoteId", noteIdList));
			resultList=fsscLedgerInvoiceService.findList(hqlInfo);
		}
		return resultList;
	}

	/**
	 * Returns a number and code pair for each invoice whose fdNoteId is in the list, or an empty
	 * array for empty input.
	 */
	@Override
	public JSONArray getInvoiceInfo(List<String> noteIdList) throws Exception {
		JSONArray invoiceArr = new JSONArray();
		if(!ArrayUtil.isEmpty(noteIdList)){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("fsscLedgerInvoice.fdNoteId", noteIdList));
			List<FsscLedgerInvoice> resultList=fsscLedgerInvoiceService.findList(hqlInfo);
			for(FsscLedgerInvoice invoice:resultList){
				JSONObject data = new JSONObject();
				data.put("number", invoice.getFdInvoiceNumber());
				data.put("code", invoice.getFdInvoiceCode());
				invoiceArr.add(data);
			}
			return invoiceArr;
		}
		return invoiceArr;
	}

	/**
	 * Upserts every element of the JSON array text in params and returns invs, one entry per
	 * element in input order. Each entry echoes the element's index and gives the saved fdId. Most
	 * fields are overwritten from the element, with "" or null for absent keys.
	 */
	@Override
	public JSONObject saveOrUpdateInvoice(String params) throws Exception {
		JSONObject rtn = new JSONObject();
		JSONArray data = JSONArray.fromObject(params);
		JSONArray invs = new JSONArray();
		for (int i = 0; i < data.size(); i++) {
			boolean update = true;
			JSONObject invoice = data.getJSONObject(i);
			FsscLedgerInvoice in = null;
			// The lookup runs only when code or number is non-empty. When both are empty, a new
			// record is always created.
			if(StringUtil.isNotNull(invoice.optString("fdInvoiceCode", null)) || StringUtil.isNotNull(invoice.optString("fdInvoiceNumber", null))){
				// 存在同号发票先覆盖
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("InvoiceCode", invoice.optString("fdInvoiceCode", null));
				paramMap.put("InvoiceNumber", invoice.optString("fdInvoiceNumber", null));
				in = getInvoice(paramMap);
			}
			
			if(in == null){
				in = new FsscLedgerInvoice();
				update = false;
			}
			// Absent keys write "" for the text fields and null for the model link and attachment,
			// so an update clears those values.
			in.setFdInvoiceCode(invoice.containsKey("fdInvoiceCode") ? invoice.getString("fdInvoiceCode") : "");
			in.setFdInvoiceNumber(invoice.containsKey("fdInvoiceNumber") ? invoice.getString("fdInvoiceNumber") : "");
			in.setFdJym(invoice.containsKey("fdCheckCode") ? invoice.getString("fdCheckCode") : "");
			in.setFdPurchaserName(invoice.containsKey("fdPurchaserName") ? invoice.getString("fdPurchaserName") : "");
			in.setFdPurchaserTaxNo(invoice.containsKey("fdPurchaserTaxNo") ? invoice.getString("fdPurchaserTaxNo") : "");
			// optString returns "" for an absent tax number, and the non-empty condition then
			// matches no company. Without a match, a stored invoice keeps its current company.
			List<FsscBaseCompany> companyList = fsscLedgerInvoiceService.getBaseDao().getHibernateSession()
					.createQuery("select company from FsscBaseCompany company where company.fdDutyParagraph is not null and company.fdDutyParagraph<>'' and "
							+ " company.fdDutyParagraph=:fdDutyParagraph and company.fdIsAvailable=:fdIsAvailable").setParameter("fdDutyParagraph", invoice.optString("fdPurchaserTaxNo"))
					.setParameter("fdIsAvailable", true).list();
			if (!ArrayUtil.isEmpty(companyList)) {
				in.setFdCompany(companyList.get(0));
			}
			in.setFdSalesTaxName(invoice.containsKey("fdSalesName") ? invoice.getString("fdSalesName") : "");
			String fdInvoiceDate = invoice.containsKey("fdInvoiceDate") ? invoice.getString("fdInvoiceDate") : "";
			if(StringUtil.isNotNull(fdInvoiceDate)){
				in.setFdBillingDate(DateUtil.convertStringToDate(fdInvoiceDate, DateUtil.PATTERN_DATE));
			}
			// fdTotalAmount in the input is a tax-inclusive total. It is stored as fdJshj text,
			// and fdTotalAmount becomes the total minus tax. For example, "113.00" with tax 13.0
			// stores 100. Without tax, the full total is stored as the amount. getDouble throws on
			// a non-numeric tax.
			Double fdTotalTax = invoice.containsKey("fdTotalTax") ? invoice.getDouble("fdTotalTax") : null;
			String fdTotalAmount = invoice.containsKey("fdTotalAmount") ? invoice.getString("fdTotalAmount") : null;
			in.setFdTotalTax(fdTotalTax);
			in.setFdJshj(fdTotalAmount);
			if(fdTotalAmount!=null && fdTotalTax!=null){
				in.setFdTotalAmount(FsscNumberUtil.getSubtraction(Double.valueOf(fdTotalAmount), fdTotalTax));
			}else{
				in.setFdTotalAmount(fdTotalAmount==null?null:Double.valueOf(fdTotalAmount));
			}
			String fdCheckStatus = invoice.optString("fdCheckStatus","");
			// 已有核销状态时，只在传入已核销时覆盖
			if(StringUtil.isNull(in.getFdCheckStatus()) || (StringUtil.isNotNull(in.getFdCheckStatus()) && "1".equals(fdCheckStatus) )){
				in.setFdCheckStatus(fdCheckStatus);
			}
			// State is reset to "0" when fdState is absent, even on an update.
			in.setFdState(invoice.optString("fdState","0"));
			in.setFdInvoiceType(invoice.containsKey("fdInvoiceTypeId") ? invoice.getString("fdInvoiceTypeId") : "");
			in.setFdModelId(invoice.containsKey("fdModelId") ? invoice.getString("fdModelId") : null);
			in.setFdModelName(invoice.containsKey("fdModelName") ? invoice.getString("fdModelName") : null);
			in.setFdAttId(invoice.containsKey("fdAttId") ? invoice.getString("fdAttId") : null);
			if(update){
				fsscLedgerInvoiceService.update(in);
			}else{
				fsscLedgerInvoiceService.add(in);
			}
			JSONObject inv = new JSONObject();
			inv.put("index", invoice.opt("index"));
			inv.put("fdId", in.getFdId());
			invs.add(inv);
		}
		rtn.put("invs", invs);
		return rtn;
	}

	/**
	 * Returns null when either argument is empty, and otherwise a JSON object that is empty when
	 * nothing matches or when the lookup throws. Both sides are upper-cased, so the match ignores
	 * letter case.
	 */
	@Override
	public JSONObject getFsscLedgerInvoiceDetail(String fdInvoiceCode,String fdInvoiceNumber) {
		JSONObject rtn = new JSONObject();
		if(StringUtil.isNull(fdInvoiceCode) || StringUtil.isNull(fdInvoiceNumber)){
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("UPPER(fsscLedgerInvoice.fdInvoiceCode) = :fdInvoiceCode  and UPPER(fsscLedgerInvoice.fdInvoiceNumber) = :fdInvoiceNumber ");
		hqlInfo.setParameter("fdInvoiceCode", fdInvoiceCode.toUpperCase());
		hqlInfo.setParameter("fdInvoiceNumber", fdInvoiceNumber.toUpperCase());
		
		List<FsscLedgerInvoice> list = null;
		try {
			list = fsscLedgerInvoiceService.findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				rtn.put("invoiceType", list.get(0).getFdInvoiceType());
				rtn.put("checkStatus", list.get(0).getFdCheckStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Maps each number-plus-code key to the invoice id. The two-column select block makes findList
	 * return Object[] rows of key and id. An empty key list returns an empty object.
	 */
	@Override
	public JSONObject getInvoiceId(List<String> keyList) throws Exception {
		JSONObject rtnObj=new JSONObject();
		if(!ArrayUtil.isEmpty(keyList)){
			HQLInfo hqlInfo=new HQLInfo();
			hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("concat(fsscLedgerInvoice.fdInvoiceNumber,fsscLedgerInvoice.fdInvoiceCode)", keyList));
			hqlInfo.setSelectBlock("concat(fsscLedgerInvoice.fdInvoiceNumber,fsscLedgerInvoice.fdInvoiceCode),fsscLedgerInvoice.fdId");
			List<Object[]> resultList = fsscLedgerInvoiceService.findList(hqlInfo);
			for(Object[] obj:resultList){
				rtnObj.put(String.valueOf(obj[0]), String.valueOf(obj[1]));
			}
			return rtnObj;
		}
		return rtnObj;
	}

	/**
	 * Applies per-invoice values from dataJson, keyed by number followed by code, with a null part
	 * treated as "". Invoices without an entry are left untouched. Non-empty check status, state
	 * and message overwrite the stored values, and here a stored check status of "1" is replaced
	 * as well.
	 */
	@Override
	public void updateCheckStatus(String[] fdInvoiceIds, JSONObject dataJson)
			throws Exception {
		List<FsscLedgerInvoice> list=fsscLedgerInvoiceService.findByPrimaryKeys(fdInvoiceIds);
		for(FsscLedgerInvoice invoice:list){
			String invoiceNumber=StringUtil.isNotNull(invoice.getFdInvoiceNumber())?invoice.getFdInvoiceNumber():"";
			String invoiceCode=StringUtil.isNotNull(invoice.getFdInvoiceCode())?invoice.getFdInvoiceCode():"";
			if(dataJson.containsKey(""+invoiceNumber+invoiceCode)){
				JSONObject valueJson=dataJson.getJSONObject(""+invoiceNumber+invoiceCode);
				String fdCheckStatus=valueJson.optString("fdCheckStatus","");
				String fdState=valueJson.optString("fdState","");
				String fdMsg=valueJson.optString("fdMsg","");
				if(StringUtil.isNotNull(fdCheckStatus)){
					invoice.setFdCheckStatus(fdCheckStatus);
				}
				if(StringUtil.isNotNull(fdState)){
					invoice.setFdState(fdState);
				}
				if(StringUtil.isNotNull(fdMsg)){
					invoice.setFdMsg(fdMsg);
				}
				fsscLedgerInvoiceService.update(invoice);
			}
		}
	}

}
