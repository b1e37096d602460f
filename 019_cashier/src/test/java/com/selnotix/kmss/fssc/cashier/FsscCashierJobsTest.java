/*
 * Exercises the cashier module end to end on a started server, mostly as the administrator. Each
 * test tags its records with a prefix plus System.nanoTime(), so names stay unique across runs
 * sharing one database. It builds data through services or through the module's .do screens, then
 * checks the HTML or JSON bodies those screens return. The helpers at the end are shared: id finds
 * a record's fdId by one property, service fetches a Spring bean as IBaseService, and go posts to
 * a screen as admin and returns the body. The tests share nothing but the server and its data.
 */
package com.selnotix.kmss.fssc.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.LbpmProcessJobsTest;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.fssc.base.FsscBaseJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The cashier jobs as the administrator: the models paid through it, their rules, payments and portlets. */
public class FsscCashierJobsTest {

	/**
	 * OK, FAILED and GONE are message texts the screens print, and tests match them with contains.
	 * M and R are the model-config and rule-config action paths, both built on C.
	 */
	static final String C = "/fssc/cashier/", OK = "操作成功", FAILED = "操作失败", GONE = "记录不存在或已被删除",
			M = C + "fssc_cashier_model_config/fsscCashierModelConfig.do", R = C + "fssc_cashier_rule_config/fsscCashierRuleConfig.do";

	@Test
	public void keepsModelsAndRules() throws Exception {
		KmssServer.start();
		// The unique run tag matters because id() returns the first row found. Only this run's
		// names can match, even if earlier runs left rows behind.
		String run = "cm" + System.nanoTime();
		assertTrue(go(M, "method", "save", "fdName", run + "a", "fdModelName", run + ".A", "fdPath", "/fssc/a/").contains(OK));
		assertTrue(go(M, "method", "save", "fdName", run + "b", "fdModelName", run + ".B", "fdPath", "/fssc/b/").contains(OK));
		// A rowsize of 1000 keeps this run's rows on the one page fetched.
		String list = go(M, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String model = id("fsscCashierModelConfig", "fdModelName", run + ".A");
		assertTrue(go(M, "method", "view", "fdId", model).contains("<span id=\"fdPath\">/fssc/a/</span>"));
		// The run tag is no record's fdId, so the view prints the record-gone text instead of a
		// record.
		assertTrue(go(M, "method", "view", "fdId", run).contains(GONE));
		// with a detail: its payee bank city, its same/different-city setting and its other formulas
		String d = "fdDetail_Form[0].";
		// The detail row's fields go under the fdDetail_Form[0]. prefix, sent together with
		// fdDetail_Flag 1. The category and detail values are run-tagged so the copy's checks can
		// tell them apart.
		assertTrue(go(R, "method", "save", "fdName", run + "r", "fdCashierModelConfigId", model, "fdIsAvailable", "true",
				"fdRuleFormula", "true", "fdMaxMoney", "100", "fdCategoryId", run + "k", "fdCategoryName", run + "K", "fdDetail_Flag", "1",
				d + "fdPayeeBankCity", run + "b", d + "fdSameDiffCityFormula", "$" + run + "f$", d + "fdSameDiffCityText", run + "t",
				d + "fdPayeeBankNoFormula", "$n$", d + "fdPlanPaymentDateFormula", "$d$", d + "fdRemarksFormula", "$r$",
				d + "fdCStlchnFormula", "$c$", d + "fdSkipFlagFormula", "$s$").contains(OK));
		// A bare second rule. It serves only the edit-and-delete check at the end.
		assertTrue(go(R, "method", "save", "fdName", run + "s", "fdCashierModelConfigId", model, "fdIsAvailable", "true").contains(OK));
		list = go(R, "method", "list", "rowsize", "1000");
		// The rule list shows the rule as a link and its model config's name, run+"a", in a plain
		// cell.
		assertTrue(list.contains(">" + run + "r</a>") && list.contains("<td>" + run + "a</td>"));
		String rule = id("fsscCashierRuleConfig", "fdName", run + "r");
		// copyDoc answers with JSON rather than a page. Its fdIsBoolean field reports success.
		assertEquals("true", JSONObject.fromObject(go(R, "method", "copyDoc", "List_Selected", rule)).getString("fdIsBoolean"));
		// The copy's name is the original's with the "复制 " prefix. The copy below is looked up by
		// that name.
		assertTrue(go(R, "method", "list", "rowsize", "1000").contains(">复制 " + run + "r</a>"));
		// the copy keeps the rule's category, and its detail the payee bank city, the same/different-city setting and the other formulas
		String copy = id("fsscCashierRuleConfig", "fdName", "复制 " + run + "r");
		// The copy and its detail list are read and checked inside a new transaction.
		TransactionUtils.doInNewTransaction(() -> {
			try {
				FsscCashierRuleConfig copied = (FsscCashierRuleConfig) service("fsscCashierRuleConfigService").findByPrimaryKey(copy);
				assertEquals(run + "k", copied.getFdCategoryId());
				FsscCashierRuleDetail detail = copied.getFdDetail().get(0);
				assertEquals(run + "b", detail.getFdPayeeBankCity());
				assertEquals("$" + run + "f$", detail.getFdSameDiffCityFormula());
				assertEquals(run + "t", detail.getFdSameDiffCityText());
				// The five remaining formulas are joined with spaces and checked in one
				// comparison. Each formula was sent as a distinct $x$ marker, so a swapped field
				// shows up.
				assertEquals("$n$ $d$ $r$ $c$ $s$", detail.getFdPayeeBankNoFormula() + " " + detail.getFdPlanPaymentDateFormula() + " "
						+ detail.getFdRemarksFormula() + " " + detail.getFdCStlchnFormula() + " " + detail.getFdSkipFlagFormula());
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so they are wrapped and still fail
				// the test.
				throw new IllegalStateException(e);
			}
		});
		assertEquals("true", JSONObject.fromObject(go(M, "method", "updateInit")).getString("fdIsBoolean"));
		assertEquals("true", JSONObject.fromObject(go(R, "method", "updateInit")).getString("fdIsBoolean"));
		// The shared edit-and-delete check from FsscBaseJobsTest runs on the bare rule and then on
		// the second model config.
		FsscBaseJobsTest.editsAndDeletes(R, id("fsscCashierRuleConfig", "fdName", run + "s"), "fdName", run + "s", "fdName", run + "t",
				"fdCashierModelConfigId", model, "fdIsAvailable", "true");
		FsscBaseJobsTest.editsAndDeletes(M, id("fsscCashierModelConfig", "fdModelName", run + ".B"), "fdPath", "/fssc/b/", "fdName", run + "c",
				"fdModelName", run + ".B", "fdPath", "/fssc/b/");
	}

	@Test
	public void showsPaymentsAndDetails() throws Exception {
		KmssServer.start();
		String run = "cp" + System.nanoTime();
		FsscCashierPayment payment = new FsscCashierPayment();
		payment.setDocSubject(run);
		payment.setFdModelId(run);
		payment.setFdModelName("com.selnotix.kmss.fssc.test." + run);
		// the details name a loan of their own: the portlet's pay reads the table of each model that details name
		String loans = FsscLoanMain.class.getName();
		// The loan's fdId is set to the run tag so that the details' fdModelId, also the run tag,
		// names this loan.
		FsscLoanMain loan = new FsscLoanMain();
		loan.setFdId(run);
		loan.setDocSubject(run);
		service("fsscLoanMainService").add(loan);
		payment.setFdModelNumber(run + "N");
		payment.setFdPaymentMoney(30.0);
		// Two unpaid details, status 10, of 15 each, making up the payment's 30.
		for (String payee : new String[] { "a", "b" }) {
			FsscCashierPaymentDetail detail = new FsscCashierPaymentDetail();
			detail.setDocMain(payment);
			detail.setFdModelId(run);
			detail.setFdModelName(loans);
			detail.setFdPayeeName(run + payee);
			detail.setFdPaymentMoney(15.0);
			detail.setFdStatus("10");
			payment.getFdDetail().add(detail);
		}
		// The payment is added first, then each detail on its own through the detail service.
		service("fsscCashierPaymentService").add(payment);
		for (FsscCashierPaymentDetail detail : payment.getFdDetail()) {
			service("fsscCashierPaymentDetailService").add(detail);
		}
		String P = C + "fssc_cashier_payment/fsscCashierPayment.do", D = C + "fssc_cashier_payment_detail/fsscCashierPaymentDetail.do";
		assertTrue(go(P, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		assertTrue(go(P, "method", "view", "fdId", payment.getFdId()).contains("<span id=\"fdModelNumber\">" + run + "N</span>"));
		assertTrue(go(P, "method", "edit", "fdId", payment.getFdId()).contains("value=\"" + run + "N\""));
		// With every detail still at status 10, the delete check passes.
		assertTrue(go(P, "method", "checkDeleteAll", "List_Selected", payment.getFdId()).contains(OK));
		FsscCashierPaymentDetail paid = payment.getFdDetail().get(1);
		// Marking one detail as status 30, with export number 1 and a document number, makes both
		// the delete check and the confirm check fail for the payment.
		paid.setFdStatus("30");
		paid.setFdExportNumber(1);
		paid.setDocNumber(run + "D");
		service("fsscCashierPaymentDetailService").update(paid);
		assertTrue(go(P, "method", "checkDeleteAll", "List_Selected", payment.getFdId()).contains(FAILED));
		assertTrue(go(P, "method", "checkConfirm", "List_Selected", payment.getFdId()).contains(FAILED));
		// Details are looked up by the model id and model name they were saved with, so both
		// payees appear.
		String details = go(D, "method", "detailData", "fdModelId", run, "fdModelName", loans);
		assertTrue(details.contains("<td>" + run + "a</td>") && details.contains("<td>" + run + "b</td>"));
		assertTrue(go(D, "method", "detailData", "fdModelName", payment.getFdModelName()).contains("NullPointerException"));
		assertTrue(go(D, "method", "data", "rowsize", "1000").contains("\"fdPayeeName\":\"" + run + "a\""));
		String first = payment.getFdDetail().get(0).getFdId();
		// getIsPayment gives true for the unpaid detail alone. It gives false once the list also
		// holds the status-30 detail.
		assertEquals("true", JSONObject.fromObject(go(D, "method", "getIsPayment", "params", first)).getString("result"));
		assertEquals("false", JSONObject.fromObject(go(D, "method", "getIsPayment", "params", first + "," + paid.getFdId())).getString("result"));
		// getIsExport flags the list as exported because the second detail has an export number.
		// Its message carries that detail's document number, run+"D".
		JSONObject exported = JSONObject.fromObject(go(D, "method", "getIsExport", "idArray", first + "," + paid.getFdId()));
		assertTrue(exported.getBoolean("fdIsExport") && exported.getString("message").equals(run + "D"));
		assertFalse(JSONObject.fromObject(go(D, "method", "getIsExport", "idArray", first)).getBoolean("fdIsExport"));
		// The detail has no pay bank yet, so paymentToBank refuses with the account error text.
		String refused = go(D, "method", "paymentToBank", "params", first);
		assertTrue(refused, refused.contains("付款账户有误"));
		EopBasedataPayBank bank = new EopBasedataPayBank();
		bank.setFdBankName(run);
		bank.setFdPayBankBelong("1");
		service("eopBasedataPayBankService").add(bank);
		EopBasedataCurrency cny = new EopBasedataCurrency();
		cny.setFdAbbreviation("CNY");
		service("eopBasedataPayBankService").add(cny);
		// Only the first detail gets the bank and the CNY currency. With them, all three pay
		// routes get past the account check and answer with the same module-absent text.
		FsscCashierPaymentDetail toPay = payment.getFdDetail().get(0);
		toPay.setFdBasePayBank(bank);
		toPay.setFdBaseCurrency(cny);
		service("fsscCashierPaymentDetailService").update(toPay);
		for (String pay : new String[] { "paymentToBank", "batchPaymentCmb", "batchPaymentCbs" }) {
			assertTrue(pay, go(D, "method", pay, "params", first).contains("招行银企直联模块不存在"));
		}
		// The paid detail is given the bank too, before the whole payment's status is queried.
		paid.setFdBasePayBank(bank);
		service("fsscCashierPaymentDetailService").update(paid);
		// queryPayment still reports result true. Its message says the bank link is not enabled.
		JSONObject queried = JSONObject.fromObject(go(D, "method", "queryPayment", "params", payment.getFdId()));
		assertTrue(queried.toString(), queried.getBoolean("result") && queried.getString("massege").contains("招行银企直联未开启"));
		String portlets = C + "fssc_cashier_portlet/fsscCashierPortlet.do";
		JSONObject portlet = JSONObject.fromObject(go(portlets, "method", "getCashierPortletData"));
		assertTrue(portlet.toString(), portlet.has("totalUnpaidMoney"));
		portlet = JSONObject.fromObject(go(portlets, "method", "getPayMentPortletData"));
		assertTrue(portlet.toString(), portlet.has("sum") && portlet.has("todaySum"));
		// These two approval portlets are only checked to answer without a result key.
		for (String approvals : new String[] { "getCapprovePortletData", "getApprovedPortletDataB" }) {
			portlet = JSONObject.fromObject(go(portlets, "method", approvals));
			assertTrue(portlet.toString(), !portlet.has("result"));
		}
		// a payment and a payment detail kept through their own screens
		assertTrue(go(P, "method", "save", "fdId", run + "p", "docSubject", run + "p", "fdModelId", run, "fdModelName", payment.getFdModelName(),
				"fdModelNumber", run + "P").contains(OK));
		// a payment with no detail to edit opens its view instead
		assertTrue(KmssServer.page("admin", P, "method", "edit", "fdId", run + "p").location.contains("fdId=" + run + "p"));
		assertTrue(go(P, "method", "update", "fdId", run + "p", "docSubject", run + "q", "fdModelId", run).contains(OK));
		assertTrue(go(P, "method", "view", "fdId", run + "p").contains("<span id=\"docSubject\">" + run + "q</span>"));
		// Delete is sent as a GET, through pageGet.
		assertTrue(KmssServer.pageGet("admin", P, "method", "delete", "fdId", run + "p").body.contains(OK));
		// This detail is saved under the earlier payment. The edit-and-delete check below then
		// renames its payee from c to e.
		assertTrue(go(D, "method", "save", "fdId", run + "d", "docMainId", payment.getFdId(), "fdPayeeName", run + "c", "fdModelId", run,
				"fdModelName", loans, "fdStatus", "10").contains(OK));
		assertTrue(go(D, "method", "list", "rowsize", "1000").contains(">" + run + "c</a>"));
		FsscBaseJobsTest.editsAndDeletes(D, run + "d", "fdPayeeName", run + "c", "fdPayeeName", run + "e", "docMainId", payment.getFdId(),
				"fdModelId", run, "fdModelName", loans, "fdStatus", "10");
	}

	/**
	 * The portlet's payments to make, as a user who is no administrator: the details of this year's
	 * payments of the companies of the user's organisation that are not paid; with no status, none.
	 */
	@Test
	public void listsTheUsersPaymentsToMake() throws Exception {
		// page is called with the new user's login name, where go passes admin, so the portlet
		// runs as that user.
		KmssServer.start();
		String run = "cu" + System.nanoTime(), portlet = C + "fssc_cashier_portlet/fsscCashierPortlet.do";
		SysOrgPerson user = new SysOrgPerson();
		user.setFdName(run);
		user.setFdLoginName(run);
		service("sysOrgPersonService").add(user);
		EopBasedataCompany company = new EopBasedataCompany();
		company.setFdName(run);
		company.setFdIsAvailable(true);
		// The user is put in the company's fdEkpOrg. That link is what ties the details' company
		// to the user.
		company.getFdEkpOrg().add(user);
		service("eopBasedataPayBankService").add(company);
		FsscLoanMain loan = new FsscLoanMain();
		loan.setDocSubject(run);
		// The loan is marked payment status 10.
		loan.setFdPaymentStatus("10");
		service("fsscLoanMainService").add(loan);
		FsscCashierPayment payment = new FsscCashierPayment();
		payment.setDocSubject(run);
		// Setting the creation time to now keeps the payment inside the current year.
		payment.setDocCreateTime(new java.util.Date());
		payment.setFdModelId(loan.getFdId());
		payment.setFdModelName(FsscLoanMain.class.getName());
		service("fsscCashierPaymentService").add(payment);
		for (String n : new String[] { "a", "b" }) {
			FsscCashierPaymentDetail detail = new FsscCashierPaymentDetail();
			detail.setDocMain(payment);
			detail.setFdModelId(loan.getFdId());
			detail.setFdModelName(payment.getFdModelName());
			detail.setFdModelNumber(run + n);
			detail.setFdCompany(company);
			// Plan dates are set to now for both details, which are otherwise alike except for
			// their numbers a and b.
			detail.setFdPlanPaymentDate(new java.util.Date());
			detail.setFdPaymentMoney(15.0);
			detail.setFdStatus("10");
			service("fsscCashierPaymentDetailService").add(detail);
		}
		// With status 10, both details come back. Each entry pairs its number with the company
		// name, as checked by the next assertion's adjacent JSON fields.
		JSONObject pay = JSONObject.fromObject(KmssServer.page(run, portlet, "method", "pay", "status", "10").body);
		assertEquals(pay.toString(), 2, pay.getJSONArray("array").size());
		assertTrue(pay.toString(), pay.toString().contains("\"number\":\"" + run + "a\",\"company\":\"" + run + "\"") && pay.toString().contains(run + "b"));
		// Without a status parameter the body is empty.
		assertEquals("", KmssServer.page(run, portlet, "method", "pay").body);
	}

	@Test
	public void tellsTheBankOfAnAccount() throws Exception {
		KmssServer.start();
		String run = "pb" + System.nanoTime(), P = C + "fssc_cashier_payment/fsscCashierPayment.do";
		EopBasedataPayBank bank = new EopBasedataPayBank();
		bank.setFdBankName(run);
		// The bank's belong value is an arbitrary run-tagged text, so the echo is checked exactly.
		bank.setFdPayBankBelong(run + "B");
		service("eopBasedataPayBankService").add(bank);
		assertEquals(run + "B", JSONObject.fromObject(go(P, "method", "getEopBasedataPayBankBelong", "fdId", bank.getFdId()))
				.getString("fdPayBankBelong"));
		// The run tag is no bank's fdId, so the answer lacks the fdPayBankBelong key.
		assertFalse(JSONObject.fromObject(go(P, "method", "getEopBasedataPayBankBelong", "fdId", run)).has("fdPayBankBelong"));
	}

	/**
	 * A loan's payment refreshed by the rules of the loans' model: the payee sent comes back as a payment detail
	 * with its pay way and currency; a document with no payment refreshes nothing.
	 */
	@Test
	public void refreshesAPaymentByItsRules() throws Exception {
		KmssServer.start();
		String run = "rf" + System.nanoTime(), P = C + "fssc_cashier_payment/fsscCashierPayment.do";
		// updateInit runs before the loans' model config is fetched by its model name.
		assertEquals("true", JSONObject.fromObject(go(M, "method", "updateInit")).getString("fdIsBoolean"));
		FsscCashierModelConfig config = ((IFsscCashierModelConfigService) SpringBeanUtil.getBean("fsscCashierModelConfigService"))
				.getFsscCashierModelConfig(FsscLoanMain.class.getName());
		String model = config.getFdId();
		// only this run's rule applies (a second rule would find the first one's new details and stop)
		IFsscCashierRuleConfigService rules = (IFsscCashierRuleConfigService) service("fsscCashierRuleConfigService");
		// A null category returns the config's rules regardless of category. Each one is switched
		// off and saved.
		for (FsscCashierRuleConfig old : rules.getFsscCashierRuleConfig(config, null)) {
			old.setFdIsAvailable(false);
			rules.update(old);
		}
		// The run's rule has rule formula "true" and payment type formula "1".
		assertTrue(go(R, "method", "save", "fdName", run, "fdCashierModelConfigId", model, "fdIsAvailable", "true", "fdRuleFormula", "true",
				"fdPaymentTypeFormula", "1").contains(OK));
		// the new payment details are numbered by the number rule of their model
		assertTrue(go("/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdName", run, "fdModelName",
				FsscCashierPaymentDetail.class.getName(), "fdOrder", "1", "fdDefaultFlag", "0", "fdTemplateFlag", "0", "fdContent",
				"[{\"type\":\"const\",\"id\":\"100\",\"name\":\"N\",\"ruleData\":{\"value\":\"N\"}},{\"type\":\"flow\",\"id\":\"101\","
						+ "\"name\":\"001\",\"ruleData\":{\"len\":\"3\",\"period\":\"0\",\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]")
				.contains(OK));
		FsscLoanMain loan = new FsscLoanMain();
		loan.setDocSubject(run);
		service("fsscLoanMainService").add(loan);
		FsscCashierPayment payment = new FsscCashierPayment();
		payment.setDocSubject(run);
		payment.setFdModelId(loan.getFdId());
		payment.setFdModelName(FsscLoanMain.class.getName());
		service("fsscCashierPaymentService").add(payment);
		EopBasedataPayWay way = new EopBasedataPayWay();
		way.setFdName(run + "w");
		EopBasedataCurrency cny = new EopBasedataCurrency();
		cny.setFdName(run + "c");
		EopBasedataPayBank bank = new EopBasedataPayBank();
		bank.setFdBankName(run + "b");
		// The pay way, the currency and the bank are each added before their fdIds go into the
		// payee JSON.
		for (IBaseModel basedata : new IBaseModel[] { way, cny, bank }) {
			service("eopBasedataPayBankService").add(basedata);
		}
		// One payee entry: this run's detail model id, the pay way, bank and currency ids, account
		// name run+"p", and 12.5 as money.
		String payee = "[{\"fdDetailModelId\":\"" + run + "\",\"fdPayWayId\":\"" + way.getFdId() + "\",\"fdBankId\":\"" + bank.getFdId()
				+ "\",\"fdCurrencyId\":\"" + cny.getFdId() + "\",\"fdAccountName\":\"" + run + "p\",\"fdMoney\":12.5}]";
		// The refreshed answer must carry the sent account name and the pay way's name, looked up
		// from its id.
		JSONObject refreshed = JSONObject.fromObject(go(P, "method", "refreshPaymentForm", "fdModelId", loan.getFdId(), "paramJson", payee));
		assertTrue(refreshed.toString(), refreshed.getBoolean("fdIsBoolean") && refreshed.toString().contains("\"fdAccountName\":\"" + run + "p\"")
				&& refreshed.toString().contains("\"fdPayWayName\":\"" + run + "w\""));
		// The run tag is no document's id. The refresh still reports success but returns no
		// account.
		JSONObject none = JSONObject.fromObject(go(P, "method", "refreshPaymentForm", "fdModelId", run));
		assertTrue(none.toString(), none.getBoolean("fdIsBoolean") && !none.toString().contains("fdAccountName"));
	}

	/** The payments and their details a finance staff member lists: all of them, or with the view role those of his companies. */
	@Test
	public void viewRoleKeepsThePaymentDetailsOfTheUsersCompanies() throws Exception {
		KmssServer.start();
		String run = "cv" + System.nanoTime();
		// A run-tagged person comes from the shared authorization test helper.
		SysOrgPerson user = SysAuthJobsTest.person(run);
		EopBasedataCompany company = new EopBasedataCompany();
		company.setFdName(run);
		company.setFdIsAvailable(true);
		// The user is the company's financial staff. That is the link the view role filters on.
		company.getFdFinancialStaff().add(user);
		service("eopBasedataPayBankService").add(company);
		FsscCashierPayment payment = new FsscCashierPayment();
		payment.setDocSubject(run);
		payment.setFdModelId(run);
		payment.setFdModelName(FsscLoanMain.class.getName());
		service("fsscCashierPaymentService").add(payment);
		for (String n : new String[] { "a", "b" }) {
			FsscCashierPaymentDetail detail = new FsscCashierPaymentDetail();
			detail.setDocMain(payment);
			detail.setFdModelId(run);
			detail.setFdModelName(FsscLoanMain.class.getName());
			detail.setFdPayeeName(run + n);
			// Only detail a belongs to the company; detail b has none.
			detail.setFdCompany("a".equals(n) ? company : null);
			service("fsscCashierPaymentDetailService").add(detail);
		}
		// and the payments: one of the user's company, one of none
		FsscCashierPayment other = new FsscCashierPayment();
		other.setDocSubject(run + "o");
		other.setFdModelId(run + "o");
		other.setFdModelName(FsscLoanMain.class.getName());
		service("fsscCashierPaymentService").add(other);
		// The other payment stays without a company. This one is given the company only after both
		// details exist.
		payment.setFdCompany(company);
		service("fsscCashierPaymentService").update(payment);
		// withoutAndWith gives two bodies: index 0 without ROLE_FSSCCASHIER_VIEW, index 1 with it.
		// Each body joins the detail list and the payment list.
		String[] lists = SysAuthJobsTest.withoutAndWith(user, "ROLE_FSSCCASHIER_VIEW", () -> KmssServer.page(run,
				C + "fssc_cashier_payment_detail/fsscCashierPaymentDetail.do", "method", "list", "rowsize", "1000").body
				+ KmssServer.page(run, C + "fssc_cashier_payment/fsscCashierPayment.do", "method", "list", "rowsize", "1000").body);
		// Without the role, all four rows show.
		assertTrue(lists[0], lists[0].contains(">" + run + "a</a>") && lists[0].contains(">" + run + "b</a>")
				&& lists[0].contains(">" + run + "</a>") && lists[0].contains(">" + run + "o</a>"));
		// With the role, only the company's detail a and the company's payment remain.
		assertTrue(lists[1], lists[1].contains(">" + run + "a</a>") && !lists[1].contains(">" + run + "b</a>")
				&& lists[1].contains(">" + run + "</a>") && !lists[1].contains(">" + run + "o</a>"));
	}

	/**
	 * The cashier confirms a payment whose loan waits at its review node (the loan's own flow, design.xml, started
	 * as its import starts it): the handler's task is passed, the flow ends, the loan is published and its money lent.
	 */
	@Test
	public void confirmsAPaymentThroughItsLoanFlow() throws Exception {
		KmssServer.start();
		String run = "cl" + System.nanoTime(), key = "fsscLoanMain";
		// The flow definition registered for the loan model must have the key fsscLoanMain, the
		// key the flow is started with below.
		assertEquals(key, SysConfigs.getInstance().getFlowDefByMain(FsscLoanMain.class.getName()).getKey());
		LbpmDefaultTemplate.of(FsscLoanMain.class.getName(), FsscLoanCategory.class.getName(), key);
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		SysOrgPerson admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		FsscLoanCategory category = new FsscLoanCategory();
		category.setFdName(run);
		FsscLoanMain loan = new FsscLoanMain();
		loan.setDocSubject(run);
		loan.setDocCreator(admin);
		loan.setDocCreateTime(new java.util.Date());
		// The loan starts at docStatus 20 and is later expected at 30.
		loan.setDocStatus("20");
		loan.setDocTemplate(category);
		loan.setFdLoanPerson(admin);
		loan.setDocNumber(run + "N");
		loan.setFdLoanMoney(100.0);
		ISysWfProcessSubService sub = (ISysWfProcessSubService) SpringBeanUtil.getBean("sysWfProcessSubService");
		// as the module's import, in its user's request
		LbpmDefaultTemplate.startAs("admin", () -> {
			try {
				((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).add(category);
				service("fsscLoanMainService").add(loan);
				// init and doAction start the loan's flow under the key, as its import would,
				// inside admin's request.
				sub.doAction(sub.init(loan, key, category, key), loan);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The test waits until the flow reaches its review node before creating the payment.
		LbpmDefaultTemplate.awaitReviewNode(loan.getFdId());
		FsscCashierPayment payment = new FsscCashierPayment();
		payment.setDocSubject(run);
		payment.setFdModelId(loan.getFdId());
		payment.setFdModelName(FsscLoanMain.class.getName());
		service("fsscCashierPaymentService").add(payment);
		String P = C + "fssc_cashier_payment/fsscCashierPayment.do";
		// its review node is no cashier node (no payment variant): the check before confirming refuses
		assertTrue(go(P, "method", "checkConfirm", "List_Selected", payment.getFdId()).contains(FAILED));
		// An empty error means confirmPass accepted the payment.
		assertEquals("", JSONObject.fromObject(go(P, "method", "confirmPass", "ids", payment.getFdId())).getString("error"));
		String status = null;
		// Polls at most 200 times, 100 ms apart (about 20 s), until the loan reaches docStatus 30.
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = ((FsscLoanMain) service("fsscLoanMainService").findByPrimaryKey(loan.getFdId(), null, true)).getDocStatus();
		}
		assertEquals("30", status);
		// and its process has ended (its end's notices to the handlers who asked for them sent), not fallen in error
		for (int i = 0; i < 200 && !"30".equals(status = LbpmProcessJobsTest.status(loan.getFdId())); i++) {
			Thread.sleep(100);
		}
		assertEquals("30", status);
		// the ended loan's money is lent (its finish listener's execution record): the loan data page lists it
		assertTrue(go("/fssc/loan/fssc_loan_main/fsscLoanMainData.do", "method", "getLoanMain", "q._keyword", run)
				.contains("<td>" + run + "N</td>"));
		// a payment of a document that no longer exists gets the code's error
		payment.setFdModelId(run);
		service("fsscCashierPaymentService").update(payment);
		assertTrue(JSONObject.fromObject(go(P, "method", "confirmPass", "ids", payment.getFdId())).getString("error").length() > 0);
	}

	/**
	 * Builds "model.property=:value" HQL and queries the bean named model+"Service". It returns
	 * the first row's fdId and throws if nothing matches, so callers need a unique value.
	 */
	static String id(String model, String property, String value) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(model + "." + property + "=:value");
		hql.setParameter("value", value);
		return ((IBaseModel) service(model + "Service").findList(hql).get(0)).getFdId();
	}

	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	/**
	 * Every go call runs as admin. Tests that need another user call KmssServer.page directly.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
