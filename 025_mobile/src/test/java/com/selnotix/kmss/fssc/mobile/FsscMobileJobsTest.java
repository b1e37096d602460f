/*
 * Exercises the mobile module over HTTP as admin: the invoice-title pages through add, save, list,
 * view and the shared edit-and-delete helper, and the restful servlet through its method
 * parameter. go returns only the page body, and fdId pulls the new record's id out of an add page.
 */
package com.selnotix.kmss.fssc.mobile;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.fssc.base.FsscBaseJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The invoice titles as the administrator: two kept, listed and viewed with their creator, one unknown. */
public class FsscMobileJobsTest {

	static final String P = "/fssc/mobile/fssc_mobile_invoice_title/fsscMobileInvoiceTitle.do", OK = "操作成功";

	@Test
	public void keepsInvoiceTitles() throws Exception {
		String one = fdId(go(P, "method", "add")), two = fdId(go(P, "method", "add"));
		// The save sends only the id read from the add page, and no other field is filled in.
		assertTrue(go(P, "method", "save", "fdId", one).contains(OK));
		assertTrue(go(P, "method", "save", "fdId", two).contains(OK));
		String list = go(P, "method", "list", "rowsize", "1000");
		// The list shows each title's id as link text, so the ids also serve as markers for the
		// rows.
		assertTrue(list.contains(">" + one + "</a>") && list.contains(">" + two + "</a>"));
		String view = go(P, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdId\">" + one + "</span>") && view.contains("管理员"));
		assertTrue(go(P, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
		FsscBaseJobsTest.editsAndDeletes(P, two, "fdId", two);
	}

	/** The mobile restful servlet: the member its "method" names answers; an unknown person or member fails. */
	@Test
	public void answersMobileData() throws Exception {
		KmssServer.start();
		String R = "/fssc/mobile/fs_mobile_data/fsscMobileRestful", admin = ((ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// A search by keyword for persons must answer success and include the administrator's id.
		String orgs = go(R, "method", "getOrganizationList", "keyword", "管理员", "type", "person");
		assertTrue(orgs, orgs.contains("\"result\":\"success\"") && orgs.contains("\"id\":\"" + admin + "\""));
		String person = go(R, "method", "getPersonByLoinName", "fdLoginName", "admin");
		assertTrue(person, person.contains("\"id\":\"" + admin + "\"") && person.contains("管理员"));
		// An unknown login name must bring back the service's not-found message rather than a
		// person.
		assertTrue(go(R, "method", "getPersonByLoinName", "fdLoginName", "nosuchuser").contains("根据员工工号未能找到对应员工信息"));
		// A name that the interface lacks must come back as a failure result.
		assertTrue(go(R, "method", "nosuchmethod").contains("\"result\":\"failure\""));
	}

	/** The id the add page gives the new title. */
	static String fdId(String page) {
		String at = "name=\"fdId\" value=\"";
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
