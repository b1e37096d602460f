/*
 * Integration tests that drive the ledger screens, JSON endpoints and SOAP service as the admin
 * user, then check the returned HTML, JSON or Excel content. Each test derives a unique prefix or
 * number from System.nanoTime(), so its own records can be found among data left in the shared
 * database. Records are created by first opening the "add" page, scraping the new id with fdId,
 * then posting "save" with that id; the helper go sends every request. Reference data such as
 * materials, suppliers and people is added directly through Spring service beans, so that imports
 * and API calls can resolve it by code.
 */
package com.selnotix.kmss.fssc.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.FsscBaseJobsTest;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.fssc.ledger.webservice.IFsscLedgerContractWebserviceService;
import com.selnotix.kmss.fssc.u8.FsscU8JobsTest;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ledgers as the administrator: credits kept and ranked, materials kept and listed. */
public class FsscLedgerJobsTest {

	/**
	 * Action paths for the credit and material screens. OK is the success text that saved pages
	 * are expected to contain.
	 */
	static final String CREDIT = "/fssc/ledger/fssc_ledger_credit/fsscLedgerCredit.do",
			MATERIAL = "/fssc/ledger/fssc_ledger_material/fsscLedgerMaterial.do", OK = "操作成功";

	@Test
	public void ranksCredits() throws Exception {
		// The embedded server is started before the first request in this test.
		KmssServer.start();
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// Adds the remainder of nanoTime modulo 100000000 to 1000000000, giving a fresh credit
		// number that stays far below Integer.MAX_VALUE, so score + 2 used later cannot overflow.
		int score = 1000000000 + (int) (System.nanoTime() % 100000000);
		// Each add page hands out a new id. Nothing is stored until the matching save is posted.
		String one = fdId(go(CREDIT, "method", "add")), two = fdId(go(CREDIT, "method", "add"));
		assertTrue(go(CREDIT, "method", "save", "fdId", one, "fdCreditNo", "" + score, "fdPersonId", admin).contains(OK));
		assertTrue(go(CREDIT, "method", "save", "fdId", two, "fdCreditNo", "" + (score + 1), "fdPersonId", admin).contains(OK));
		String list = go(CREDIT, "method", "list", "rowsize", "1000");
		// Credit numbers appear as link text in the list, hence the ">" and "</a>" around them.
		assertTrue(list.contains(">" + score + "</a>") && list.contains(">" + (score + 1) + "</a>"));
		String rank = go(CREDIT, "method", "getMonthScore", "rowsize", "1000");
		// Both credits belong to admin. The ranking must show the higher number, score + 1, before
		// score, which is checked by comparing their indexOf positions in the JSON.
		assertTrue(rank, rank.contains("\"fdId\":\"" + admin + "\"") && rank.indexOf("\"score\":\"" + (score + 1) + "\"") >= 0
				&& rank.indexOf("\"score\":\"" + (score + 1) + "\"") < rank.indexOf("\"score\":\"" + score + "\""));
		// A non-numeric rowsize is expected to surface a NumberFormatException in the response
		// page.
		assertTrue(go(CREDIT, "method", "getMonthScore", "rowsize", "six").contains("NumberFormatException"));
		FsscBaseJobsTest.editsAndDeletes(CREDIT, two, "fdCreditNo", "" + (score + 1), "fdCreditNo", "" + (score + 2), "fdPersonId", admin);
	}

	/** Materials kept, imported (with their stock, once each), exported, and their stock left. */
	@Test
	public void keepsMaterials() throws Exception {
		KmssServer.start();
		// A prefix unique to this run makes the material codes distinct from those of earlier
		// runs.
		String run = "mat" + System.nanoTime();
		String one = fdId(go(MATERIAL, "method", "add")), two = fdId(go(MATERIAL, "method", "add"));
		assertTrue(go(MATERIAL, "method", "save", "fdId", one, "fdCode", run + "a", "fdUnit", "kg", "fdStock", "1", "fdIsInventory", "true").contains(OK));
		assertTrue(go(MATERIAL, "method", "save", "fdId", two, "fdCode", run + "b", "fdUnit", "kg", "fdStock", "1", "fdIsInventory", "true").contains(OK));
		String list = go(MATERIAL, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// The view page shows the code in a span with id fdCode; an unknown id instead yields the
		// "record does not exist or has been deleted" text.
		assertTrue(go(MATERIAL, "method", "view", "fdId", one).contains("<span id=\"fdCode\">" + run + "a</span>"));
		assertTrue(go(MATERIAL, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
		FsscBaseJobsTest.editsAndDeletes(MATERIAL, two, "fdCode", run + "b", "fdCode", run + "e", "fdUnit", "kg", "fdStock", "1", "fdIsInventory", "true");
		// The material type is stored through its service, so import rows can refer to it by its
		// code run + "T".
		FsscBaseMaterialType type = new FsscBaseMaterialType();
		type.setFdName(run);
		type.setFdCode(run + "T");
		type.setFdIsAvailable(true);
		((IBaseService) SpringBeanUtil.getBean("fsscBaseMaterialTypeService")).add(type);
		// Materials c, d and f exist before the imports below. No material with code x is ever
		// created, which the final import relies on.
		for (String c : new String[] { "c", "d", "f" }) {
			FsscBaseMaterialInfo info = new FsscBaseMaterialInfo();
			info.setFdName(run + c + "n");
			info.setFdCode(run + c);
			info.setFdType(type);
			info.setFdIsInventory(true);
			info.setFdIsAvailable(true);
			((IBaseService) SpringBeanUtil.getBean("fsscBaseMaterialInfoService")).add(info);
		}
		assertEquals("物料类型编码", FsscBaseJobsTest.excel(3, MATERIAL, "method", "downloadTemp").get("物料类型"));
		// An import row holds an index, the material code, the type code run + "T", the unit kg
		// and two numbers. The last number is what the stock screen shows as the remaining
		// quantity, 7 for code d.
		String imported = FsscBaseJobsTest.upload(MATERIAL, new String[][][] { { { "1", "", run + "c", "", run + "T", "kg", "", "2", "5" },
				{ "2", "", run + "d", "", run + "T", "kg", "", "3", "7" } } }, "method", "saveImport");
		assertTrue(imported, imported.contains(OK));
		assertEquals(run + "d", FsscBaseJobsTest.excel(0, MATERIAL, "method", "exportMaterial").get(run + "dn"));
		String stock = go("/fssc/ledger/fssc_ledger_material_stock/fsscLedgerMaterialStock.do", "method", "stockData", "rowsize", "1000");
		Matcher row = Pattern.compile("<tr id=\"(\\w+)\">\\s*<td>" + run + "d</td>").matcher(stock);
		// Splitting on the cell yields two pieces only when the code-d cell occurs exactly once,
		// so the imported stock must not be stored twice.
		assertEquals(2, stock.split("<td>" + run + "d</td>").length);
		// The captured row id is reused to find that row's "left-" line, whose remaining quantity
		// must be 7, the value from the import.
		assertTrue(row.find() && stock.contains("<tr id=\"left-" + row.group(1) + "\"><th>剩余数量</th><td>7</td>"));
		// two rows of one code each keep their own quantity
		assertTrue(FsscBaseJobsTest.upload(MATERIAL, new String[][][] { { { "1", "", run + "f", "", run + "T", "kg", "", "2", "4" },
				{ "2", "", run + "f", "", run + "T", "kg", "", "2", "6" } } }, "method", "saveImport").contains(OK));
		stock = go("/fssc/ledger/fssc_ledger_material_stock/fsscLedgerMaterialStock.do", "method", "stockData", "rowsize", "1000");
		// The TreeSet sorts the quantities, so the result does not depend on row order on the
		// page. It also merges equal values, so two rows both showing 4 would yield "[4]" and
		// fail.
		Set<String> left = new TreeSet<String>();
		for (row = Pattern.compile("<tr id=\"(\\w+)\">\\s*<td>" + run + "f</td>").matcher(stock); row.find();) {
			Matcher quantity = Pattern.compile("<tr id=\"left-" + row.group(1) + "\"><th>剩余数量</th><td>(\\d+)</td>").matcher(stock);
			// A row without a matching quantity line adds "", which makes the comparison below
			// fail.
			left.add(quantity.find() ? quantity.group(1) : "");
		}
		assertEquals("[4, 6]", left.toString());
		// Code x was never created, so the import must be refused with the text saying the code
		// does not exist.
		assertTrue(FsscBaseJobsTest.upload(MATERIAL, new String[][][] { { { "1", "", run + "x", "", run + "T", "kg", "", "2", "5" } } },
				"method", "saveImport").contains("编码不存在"));
	}

	/**
	 * The stock service for other systems: two stock rows of a document added and listed, matched, replaced
	 * by one, asked for and deleted; a body of the wrong shape answered "0". The stock screen keeps a row.
	 */
	@Test
	public void addsStockThroughTheService() throws Exception {
		// The row template's fdCode is run + "a", while fdModelId and fdMaterialId are just run,
		// so replacing run + "a" changes only the code. All rows therefore share one fdModelId,
		// which the delete call later uses.
		String run = "stk" + System.nanoTime(), api = "/api/fssc-ledger/fsscLedgerWebserviceService/",
				row = "{\"fdCode\":\"" + run + "a\",\"fdUnit\":\"kg\",\"fdQuantity\":2,\"fdStockFlag\":\"stock\",\"fdType\":\"1\",\"fdModelId\":\"" + run
						+ "\",\"fdMaterialId\":\"" + run + "\"}";
		String answer = KmssServer.pageJson("admin", api + "addMaterialStock", "[" + row + "," + row.replace(run + "a", run + "b") + "]").body;
		// This service reports success as result "2"; for two rows posted in one array, both must
		// then show in the stock list.
		assertTrue(answer, answer.contains("\"result\":\"2\""));
		String S = "/fssc/ledger/fssc_ledger_material_stock/fsscLedgerMaterialStock.do", list = go(S, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		answer = KmssServer.pageJson("admin", api + "matchMaterialStock", "{\"fdCode\":\"" + run + "a\",\"fdStockFlag\":\"stock\"}").body;
		// Matching code a is expected to report init 2, the fdQuantity sent in the row.
		assertTrue(answer, answer.contains("\"result\":\"2\"") && answer.contains("\"init\":2"));
		answer = KmssServer.pageJson("admin", api + "updateMaterialStock", "[" + row.replace(run + "a", run + "c") + "]").body;
		assertTrue(answer, answer.contains("\"result\":\"2\""));
		list = go(S, "method", "list", "rowsize", "1000");
		// After the update with a single row of code c, c must be listed and code a must no longer
		// be.
		assertTrue(list.contains(">" + run + "c</a>") && !list.contains(">" + run + "a</a>"));
		assertTrue(KmssServer.pageJson("admin", api + "getMaterialStock", "{\"fdStockFlag\":\"stock\",\"codes\":\"" + run + "c\"}").body
				.contains("\"result\":\"2\""));
		// Deleting by the shared fdModelId must remove the stored rows, so code c disappears from
		// the list.
		assertTrue(KmssServer.pageJson("admin", api + "deleteMaterialStock", "{\"fdModelId\":\"" + run + "\"}").body.contains("\"result\":\"2\""));
		assertTrue(!go(S, "method", "list", "rowsize", "1000").contains(">" + run + "c</a>"));
		for (String wrong : new String[] { "addMaterialStock", "updateMaterialStock", "getMaterialStock", "deleteMaterialStock" }) {
			// Each endpoint gets the opposite shape from what it takes: the add and update calls
			// get the object "{}" instead of an array, the get and delete calls get the array "[]"
			// instead of an object, and all must answer result "0".
			assertTrue(wrong, KmssServer.pageJson("admin", api + wrong, wrong.startsWith("add") || wrong.startsWith("update") ? "{}" : "[]").body.contains("\"result\":\"0\""));
		}
		// The stock screen is also exercised on its own: an add page, a save, a view, then an edit
		// and delete.
		String stock = fdId(go(S, "method", "add"));
		assertTrue(go(S, "method", "save", "fdId", stock, "fdCode", run + "d", "fdUnit", "kg").contains(OK));
		assertTrue(go(S, "method", "view", "fdId", stock).contains("<span id=\"fdCode\">" + run + "d</span>"));
		FsscBaseJobsTest.editsAndDeletes(S, stock, "fdCode", run + "d", "fdCode", run + "e", "fdUnit", "kg");
		// the contract, clause and detail data actions define no method of their own: each answers the dispatcher's refusal
		for (String data : new String[] { "contract/fsscLedgerContract", "contract_clause/fsscLedgerContractClause", "detail/fsscLedgerDetail" }) {
			// For example, "detail/fsscLedgerDetail" becomes
			// "/fssc/ledger/fssc_ledger_detail/fsscLedgerDetailData.do".
			String path = "/fssc/ledger/fssc_ledger_" + data + "Data.do";
			assertTrue(path, go(path, "method", "list").contains("No handler for POST " + path));
		}
	}

	/** Contracts and invoices: two of each kept and listed, one unknown contract. */
	@Test
	public void keepsContractsAndInvoices() throws Exception {
		String run = "k" + System.nanoTime(), contract = "/fssc/ledger/fssc_ledger_contract/fsscLedgerContract.do",
				invoice = "/fssc/ledger/fssc_ledger_invoice/fsscLedgerInvoice.do";
		String saved = null;
		for (String s : new String[] { "a", "b" }) {
			// saved ends up holding the id of contract b, the record later edited and deleted. The
			// two invoices share the code "I" + run and differ in number.
			String page = go(contract, "method", "save", "fdId", saved = fdId(go(contract, "method", "add")), "fdContractName", run + s, "fdContractCode", "C" + run + s);
			assertTrue(page, page.contains(OK));
			page = go(invoice, "method", "save", "fdId", fdId(go(invoice, "method", "add")), "fdInvoiceNumber", run + s, "fdInvoiceCode", "I" + run);
			assertTrue(page, page.contains(OK));
		}
		String list = go(contract, "method", "list", "rowsize", "1000");
		// In the list, contract names are link text while contract codes are plain cells.
		assertTrue(list.contains(">" + run + "a</a>") && list.contains("<td>C" + run + "b</td>"));
		list = go(invoice, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(contract, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
		// An existing contract code answers "error" and an unused code answers "success", so the
		// check reports whether a code is still free.
		assertTrue(go(contract, "method", "findContractByCode", "fdCode", "C" + run + "a").contains("{\"value\":\"error\"}"));
		assertTrue(go(contract, "method", "findContractByCode", "fdCode", "N" + run).contains("{\"value\":\"success\"}"));
		assertEquals("合同名称", FsscBaseJobsTest.excel(1, contract, "method", "downloadTemp").get("合同编号"));
		assertTrue(go(contract, "method", "getContractUseDetail", "fdContractCode", "C" + run + "a").contains("<h1>C" + run + "a</h1>"));
		FsscBaseJobsTest.editsAndDeletes(contract, saved, "fdContractName", run + "b", "fdContractName", run + "c", "fdContractCode", "C" + run + "b");
		// The keyword search over invoice data must return both invoices of this run.
		String data = go("/fssc/ledger/fssc_ledger_invoice/fsscLedgerInvoiceData.do", "method", "fdInvoice", "q._keyword", run);
		assertTrue(data, data.contains("<td>" + run + "a</td>") && data.contains("<td>" + run + "b</td>"));
		// The add pages' ids were not kept, so each invoice id is looked up again by its number.
		String a = id(run + "a"), b = id(run + "b");
		String print = go(invoice, "method", "addBatchPrint", "fdIds", a + "," + b);
		assertTrue(print, print.contains(">" + run + "a</span>") && print.contains(">" + run + "b</span>"));
		// While both invoices are unused, the single and batch delete checks both pass.
		assertTrue(go(invoice, "method", "checkDelete", "fdId", a).contains(OK));
		assertTrue(go(invoice, "method", "checkDeleteAll", "List_Selected", b).contains(OK));
		// The use status is set straight through the service. After that, both delete checks must
		// stop reporting success for invoice b.
		FsscLedgerInvoice used = (FsscLedgerInvoice) invoices().findByPrimaryKey(b);
		used.setFdUseStatus("1");
		invoices().update(used);
		assertTrue(!go(invoice, "method", "checkDelete", "fdId", b).contains(OK));
		assertTrue(!go(invoice, "method", "checkDeleteAll", "List_Selected", b).contains(OK));
		FsscBaseJobsTest.editsAndDeletes(invoice, a, "fdInvoiceNumber", run + "a", "fdInvoiceNumber", run + "c", "fdInvoiceCode", "I" + run);
	}

	/**
	 * Contracts kept with their supplier, currency, agent and departments, exported; two imported by
	 * codes and one sent by another system; an unknown supplier refused by both.
	 */
	@Test
	public void exportsAndImportsContracts() throws Exception {
		// The server is started before the reference data is added through the Spring beans.
		KmssServer.start();
		String run = "x" + System.nanoTime(), contract = "/fssc/ledger/fssc_ledger_contract/fsscLedgerContract.do";
		// Currency, supplier, department and agent are stored first, so contracts can point to
		// them by id and imports and API calls can name them by symbol, code or number.
		FsscBaseCurrency currency = new FsscBaseCurrency();
		currency.setFdName(run + "元");
		currency.setFdSymbol(run + "$");
		currency.setFdIsAvailable(true);
		add("fsscBaseCurrencyService", currency);
		FsscBaseSupplier supplier = new FsscBaseSupplier();
		supplier.setFdName(run + "s");
		supplier.setFdCode(run + "S");
		supplier.setFdIsAvailable(true);
		supplier.setFdCompany(FsscBaseJobsTest.company(run, currency));
		add("fsscBaseSupplierService", supplier);
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName(run + "d");
		dept.setFdNo(run + "D");
		add("sysOrgDeptService", dept);
		SysOrgPerson agent = new SysOrgPerson();
		agent.setFdName(run + "p");
		agent.setFdLoginName(run + "p");
		agent.setFdNo(run + "P");
		add("sysOrgPersonService", agent);
		for (String s : new String[] { "a", "b" }) {
			assertTrue(go(contract, "method", "save", "fdId", fdId(go(contract, "method", "add")), "fdContractName", run + s, "fdContractCode",
					"C" + run + s, "fdParentContractNo", "P" + run + s, "fdSupplierId", supplier.getFdId(), "fdCurrencyId", currency.getFdId(),
					"fdAgentId", agent.getFdId(), "fdContractDeptId", dept.getFdId(), "fdExecuteDeptId", dept.getFdId()).contains(OK));
		}
		// The exported sheet is checked one column at a time, each time against values taken from
		// the contract's name, parent number, supplier, agent or department.
		assertEquals(run + "b", FsscBaseJobsTest.excel(1, contract, "method", "exportLedgerContract").get("C" + run + "b"));
		assertEquals(run + "s", FsscBaseJobsTest.excel(4, contract, "method", "exportLedgerContract").get("P" + run + "a"));
		assertEquals(run + "p", FsscBaseJobsTest.excel(10, contract, "method", "exportLedgerContract").get(run + "元"));
		assertEquals(run + "d", FsscBaseJobsTest.excel(11, contract, "method", "exportLedgerContract").get(run + "p"));
		// The import row carries the supplier code run + "S" at position 5, the currency symbol at
		// 10, the agent number at 11, both department numbers at 12 and 13, and the amount at 14.
		// The second sheet is sent empty.
		String[] row = { "1", "I" + run + "c", run + "c", "", "", run + "S", "2026-01-01", "2026-02-01", "1", "1", run + "$", run + "P",
				run + "D", run + "D", "100", "", "", "", "", "", "", "", "1" };
		String[] other = row.clone();
		other[1] = "I" + run + "d";
		other[2] = run + "d";
		// Two contracts, c and d, are imported in one upload from rows that differ only in their
		// code and name.
		assertTrue(FsscBaseJobsTest.upload(contract, new String[][][] { { row, other }, {} }, "method", "saveImport").contains(OK));
		row[1] = "I" + run + "e";
		// The row gets a new code but points to supplier run + "x", which does not exist, so the
		// import must report that the supplier code is empty or the supplier does not exist.
		row[5] = run + "x";
		assertTrue(FsscBaseJobsTest.upload(contract, new String[][][] { { row }, {} }, "method", "saveImport").contains("供应商编码为空或供应商不存在"));
		// The contract interface switch is turned on before the outside endpoint is called.
		FsscU8JobsTest.setSwitch("fdContractIsStart", "1");
		String api = "/api/fssc-ledger/fsscLedgerContractWebserviceService/outsideLedgerContract", json = "{\"fdContractName\":\"" + run
				+ "w\",\"fdContractCode\":\"W" + run + "\",\"fdErpNo\":\"\",\"fdParentContractNo\":\"\",\"fdSupplierCode\":\"" + run
				+ "S\",\"fdSignDate\":\"2026-01-01\",\"fdEffectDate\":\"2026-02-01\",\"fdContractType\":\"1\",\"fdContractStatus\":\"1\","
				+ "\"fdLedgerType\":\"1\",\"fdAgentCode\":\"" + run + "P\",\"fdContractDeptCode\":\"" + run + "D\",\"fdExecuteDeptDode\":\""
				+ run + "D\",\"fdCurrencySymbol\":\"" + run + "$\",\"fdContractAmount\":\"100\",\"fdPerforBond\":\"\",\"fdPayedAmount\":\"\","
				+ "\"fdUnpayAmount\":\"\",\"fdPayingAmount\":\"\",\"fdPrice\":\"\",\"fdContractSubject\":\"\",\"fdReason\":\"\",\"paymentCondition\":\"\"}";
		// Here result "0" goes with an accepted contract, which the final list check confirms by
		// finding run + "w". The same body with the unknown supplier code is refused with the
		// supplier message.
		assertTrue(KmssServer.pageJson("admin", api, json).body.contains("\"result\":\"0\""));
		assertTrue(KmssServer.pageJson("admin", api, json.replace(run + "S", run + "x")).body.contains("供应商编码为空或供应商不存在"));
		// the same through the SOAP service, two contracts one by one
		String bean = "fsscLedgerContractWebserviceService";
		IFsscLedgerContractWebserviceService soap = SysWebserviceJobsTest.client(IFsscLedgerContractWebserviceService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		for (String s : new String[] { "u", "v" }) {
			// Replacing both the name and the code gives each SOAP call its own contract: for "u",
			// the name becomes run + "u" and the code "U" + run.
			String sent = soap.outsideLedgerContract(json.replace(run + "w", run + s).replace("W" + run, s.toUpperCase() + run));
			assertTrue(sent, sent.contains("\"result\":\"0\""));
		}
		SysWebserviceJobsTest.assertRefused(IFsscLedgerContractWebserviceService.class, bean, p -> p.outsideLedgerContract(json));
		String list = go(contract, "method", "list", "rowsize", "1000");
		// The list must hold the two imported contracts, the one sent as JSON and the two sent by
		// SOAP.
		assertTrue(list, list.contains(">" + run + "c</a>") && list.contains(">" + run + "d</a>") && list.contains(">" + run + "w</a>"));
		assertTrue(list, list.contains(">" + run + "u</a>") && list.contains(">" + run + "v</a>"));
	}

	/**
	 * Stores a model through the Spring service bean with the given name.
	 */
	static void add(String service, IBaseModel model) throws Exception {
		((IBaseService) SpringBeanUtil.getBean(service)).add(model);
	}

	static IBaseService invoices() {
		// Looks up the invoice service from the Spring context on every call.
		return (IBaseService) SpringBeanUtil.getBean("fsscLedgerInvoiceService");
	}

	/** The id of the invoice of the number. */
	static String id(String number) throws Exception {
		// Takes the first invoice whose number matches. With no match, get(0) throws and the test
		// fails.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fsscLedgerInvoice.fdInvoiceNumber=:n");
		hql.setParameter("n", number);
		return ((FsscLedgerInvoice) invoices().findList(hql).get(0)).getFdId();
	}

	/** The id the add page gives the new record. */
	static String fdId(String page) {
		// Reads the value of the first fdId input on the page, so the page must contain this exact
		// attribute text.
		String at = "name=\"fdId\" value=\"";
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	static String go(String path, String... nameValues) throws Exception {
		// Every request runs as the admin login, and only the response body is returned.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
