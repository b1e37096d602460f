package com.selnotix.kmss.fssc.ledger;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The ledgers as the administrator: credits kept and ranked, materials kept and listed. */
public class FsscLedgerJobsTest {

	static final String CREDIT = "/fssc/ledger/fssc_ledger_credit/fsscLedgerCredit.do",
			MATERIAL = "/fssc/ledger/fssc_ledger_material/fsscLedgerMaterial.do", OK = "操作成功";

	@Test
	public void ranksCredits() throws Exception {
		KmssServer.start();
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		int score = 1000000000 + (int) (System.nanoTime() % 100000000);
		String one = fdId(go(CREDIT, "method", "add")), two = fdId(go(CREDIT, "method", "add"));
		assertTrue(go(CREDIT, "method", "save", "fdId", one, "fdCreditNo", "" + score, "fdPersonId", admin).contains(OK));
		assertTrue(go(CREDIT, "method", "save", "fdId", two, "fdCreditNo", "" + (score + 1), "fdPersonId", admin).contains(OK));
		String list = go(CREDIT, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + score + "</a>") && list.contains(">" + (score + 1) + "</a>"));
		String rank = go(CREDIT, "method", "getMonthScore", "rowsize", "1000");
		assertTrue(rank, rank.contains("\"fdId\":\"" + admin + "\"") && rank.indexOf("\"score\":\"" + (score + 1) + "\"") >= 0
				&& rank.indexOf("\"score\":\"" + (score + 1) + "\"") < rank.indexOf("\"score\":\"" + score + "\""));
		assertTrue(go(CREDIT, "method", "getMonthScore", "rowsize", "six").contains("NumberFormatException"));
	}

	@Test
	public void keepsMaterials() throws Exception {
		String run = "mat" + System.nanoTime();
		String one = fdId(go(MATERIAL, "method", "add")), two = fdId(go(MATERIAL, "method", "add"));
		assertTrue(go(MATERIAL, "method", "save", "fdId", one, "fdCode", run + "a", "fdUnit", "kg").contains(OK));
		assertTrue(go(MATERIAL, "method", "save", "fdId", two, "fdCode", run + "b", "fdUnit", "kg").contains(OK));
		String list = go(MATERIAL, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(MATERIAL, "method", "view", "fdId", one).contains("<span id=\"fdCode\">" + run + "a</span>"));
		assertTrue(go(MATERIAL, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
	}

	/** The stock service for other systems: two stock rows added and listed; a body that is no array answered "0". */
	@Test
	public void addsStockThroughTheService() throws Exception {
		String run = "stk" + System.nanoTime(), api = "/api/fssc-ledger/fsscLedgerWebserviceService/addMaterialStock";
		String answer = KmssServer.pageJson("admin", api, "[{\"fdCode\":\"" + run + "a\",\"fdUnit\":\"kg\",\"fdQuantity\":2,\"fdStockFlag\":\"stock\",\"fdMaterialId\":\"" + run + "\"},"
				+ "{\"fdCode\":\"" + run + "b\",\"fdUnit\":\"kg\",\"fdQuantity\":3,\"fdStockFlag\":\"stock\",\"fdMaterialId\":\"" + run + "\"}]").body;
		assertTrue(answer, answer.contains("\"result\":\"2\""));
		String list = go("/fssc/ledger/fssc_ledger_material_stock/fsscLedgerMaterialStock.do", "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(KmssServer.pageJson("admin", api, "{}").body.contains("\"result\":\"0\""));
	}

	/** Contracts and invoices: two of each kept and listed, one unknown contract. */
	@Test
	public void keepsContractsAndInvoices() throws Exception {
		String run = "k" + System.nanoTime(), contract = "/fssc/ledger/fssc_ledger_contract/fsscLedgerContract.do",
				invoice = "/fssc/ledger/fssc_ledger_invoice/fsscLedgerInvoice.do";
		for (String s : new String[] { "a", "b" }) {
			String page = go(contract, "method", "save", "fdId", fdId(go(contract, "method", "add")), "fdContractName", run + s, "fdContractCode", "C" + run + s);
			assertTrue(page, page.contains(OK));
			page = go(invoice, "method", "save", "fdId", fdId(go(invoice, "method", "add")), "fdInvoiceNumber", run + s, "fdInvoiceCode", "I" + run);
			assertTrue(page, page.contains(OK));
		}
		String list = go(contract, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains("<td>C" + run + "b</td>"));
		list = go(invoice, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(contract, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
	}

	/** The id the add page gives the new record. */
	static String fdId(String page) {
		String at = "name=\"fdId\" value=\"";
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
