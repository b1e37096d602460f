/*
 * Drives the loan module end to end through go, which sends each request as the admin login and
 * returns only the HTML body. keepsControls creates two control records through the add and save
 * pages, then checks the list, view and not-found pages and passes the second record to the shared
 * edit-and-delete helper. listsLoansWithMoneyLeft stores three loans and their execute details
 * straight through the services, then checks the uncleared-loan query and the loan data page. Each
 * test puts a System.nanoTime prefix on its records so that rows left by earlier runs do not match
 * its assertions.
 */
package com.selnotix.kmss.fssc.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.loan.model.FsscLoanExecuteDetail;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.fssc.base.FsscBaseJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The loan controls as the administrator: two kept for an organisation, listed, viewed and one unknown. */
public class FsscLoanJobsTest {

	static final String P = "/fssc/loan/fssc_loan_control/fsscLoanControl.do", OK = "操作成功";

	@Test
	public void keepsControls() throws Exception {
		KmssServer.start();
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		String run = "v" + System.nanoTime();
		// Each add page carries a fresh id in its hidden fdId input, and the save that follows
		// stores the record under that id.
		String one = fdId(go(P, "method", "add")), two = fdId(go(P, "method", "add"));
		assertTrue(go(P, "method", "save", "fdId", one, "fdValidity", run + "a", "fdOrgsIds", admin).contains(OK));
		assertTrue(go(P, "method", "save", "fdId", two, "fdValidity", run + "b", "fdOrgsIds", admin).contains(OK));
		String list = go(P, "method", "list", "rowsize", "1000");
		// A rowsize of 1000 keeps both new rows on the first list page, where each validity value
		// shows up as link text.
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(P, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdValidity\">" + run + "a</span>") && view.contains("管理员"));
		assertTrue(go(P, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
		// Passes the second control, its saved value, a replacement value and the organisation id
		// to the shared helper in FsscBaseJobsTest.
		FsscBaseJobsTest.editsAndDeletes(P, two, "fdValidity", run + "b", "fdValidity", run + "c", "fdOrgsIds", admin);
	}

	/** The published loans with money left, as the repayment reminder, the credit task and the loan data page ask for them. */
	@Test
	public void listsLoansWithMoneyLeft() throws Exception {
		KmssServer.start();
		String run = "ln" + System.nanoTime();
		SysOrgPerson admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		IFsscLoanMainService loans = (IFsscLoanMainService) SpringBeanUtil.getBean("fsscLoanMainService");
		IBaseService details = (IBaseService) SpringBeanUtil.getBean("fsscLoanExecuteDetailService");
		for (String n : new String[] { "a", "b", "c" }) {
			FsscLoanMain loan = new FsscLoanMain();
			loan.setDocSubject(run + n);
			loan.setDocNumber(run + n + "N");
			loan.setDocStatus("30");
			loan.setFdLoanPerson(admin);
			loans.add(loan);
			// Every loan gets one type "1" detail of 100, and loan c alone also gets a type "3"
			// detail of 100; the assertions below expect c to drop out of both the query and the
			// page.
			details.add(detail(loan, "1", 100.0));
			if ("c".equals(n)) {
				details.add(detail(loan, "3", 100.0));
			}
		}
		// The extra clause binds :n from the key/value map, and the pattern run + "%" limits the
		// query to this run's doc numbers, for example ln123aN, ln123bN and ln123cN.
		List<Object[]> open = loans.getUnclearedLoanList(null, null, " and fsscLoanMain.docNumber like :n",
				Collections.singletonList(Map.of("key", "n", "value", run + "%")));
		assertEquals(2, open.size());
		// Column 1 of both rows is joined into the failure message, so a failing run shows what
		// the query returned.
		assertTrue(open.get(0)[1] + "," + open.get(1)[1], !(open.get(0)[1] + "," + open.get(1)[1]).contains(run + "c"));
		String data = "/fssc/loan/fssc_loan_main/fsscLoanMainData.do", page = go(data, "method", "getLoanMain", "q._keyword", run);
		assertTrue(page, page.contains("<td>" + run + "aN</td>") && page.contains("<td>" + run + "bN</td>") && !page.contains(run + "cN"));
		// A rowsize of "six" cannot be parsed as a number, and the page is expected to show
		// NumberFormatException.
		assertTrue(go(data, "method", "getLoanMain", "rowsize", "six").contains("NumberFormatException"));
	}

	static FsscLoanExecuteDetail detail(FsscLoanMain loan, String type, double money) {
		FsscLoanExecuteDetail detail = new FsscLoanExecuteDetail();
		detail.setFdLoanId(loan.getFdId());
		detail.setFdModelId(loan.getFdId());
		detail.setFdModelName(FsscLoanMain.class.getName());
		detail.setFdType(type);
		detail.setFdMoney(money);
		return detail;
	}

	/** The id the add page gives the new control. */
	static String fdId(String page) {
		String at = "name=\"fdId\" value=\"";
		// The page must contain the hidden fdId input; for value="abc" the substring runs from
		// just after the opening quote to the next quote and yields abc.
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
