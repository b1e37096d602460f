/*
 * Drives the wiki's lock, read-log and attachment actions over HTTP as the admin user and checks
 * the text of the returned pages. Each test makes fresh ids, or a run tag from System.nanoTime, so
 * rows left by earlier runs cannot satisfy its checks. Readers are written straight into the
 * sys_read_log table, and attachments are added through the attachment service, before any page is
 * requested. Requests are built with two helpers: go returns the body of a page call, and with
 * appends more name-value pairs to a shared set.
 */
package com.selnotix.kmss.kms.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/** The wiki jobs as the administrator: two document locks kept, listed, shown and removed; the readers of a document; its attachments. */
public class KmsWikiJobsTest {

	/**
	 * L, R and A are the action paths for locks, read logs and attachments. OK is the text that a
	 * successful save, update or delete page holds, so contains(OK) stands for success.
	 */
	static final String L = "/kms/wiki/kms_wiki_lock/kmsWikiLock.do", R = "/kms/wiki/kms_wiki_read_log/kmsWikiReadLog.do",
			A = "/kms/wiki/kms_wiki_att_main/kmsWikiAttMain.do", OK = "操作成功";

	@Test
	public void keepsLocks() throws Exception {
		// The subjects run+"a" and run+"b" are unique to this run, so the list check cannot match
		// locks from an earlier run.
		String one = IDGenerator.generateID(), two = IDGenerator.generateID(), run = "wiki" + System.nanoTime();
		assertTrue(go(L, "method", "add").contains("name=\"docSubject\""));
		assertTrue(go(L, "method", "save", "fdId", one, "docSubject", run + "a", "fdLockTime", "2026-12-01 10:00",
				"fdMethodType", "auto").contains(OK));
		// The second lock is saved without fdLockTime, so only the first lock's view is checked
		// for a lock time.
		assertTrue(go(L, "method", "save", "fdId", two, "docSubject", run + "b", "fdMethodType", "hand").contains(OK));
		// Asks for up to 1000 rows so that both new locks are expected on the first page.
		String list = go(L, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(L, "method", "view", "fdId", one);
		assertTrue(view.contains("<h1 id=\"docSubject\">" + run + "a</h1>") && view.contains("2026-12-01"));
		assertTrue(go(L, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		// The update changes the subject to "e"+run, and the next view must show the new subject.
		assertTrue(go(L, "method", "update", "fdId", one, "docSubject", "e" + run, "fdMethodType", "auto").contains(OK));
		assertTrue(go(L, "method", "view", "fdId", one).contains("<h1 id=\"docSubject\">e" + run + "</h1>"));
		// Delete is sent with pageGet instead of go; after it, viewing the same id must show the
		// record-missing message.
		assertTrue(KmssServer.pageGet("admin", L, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(L, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	@Test
	public void showsReaders() throws Exception {
		KmssServer.start();
		String doc = IDGenerator.generateID(), model = KmsWikiMain.class.getName();
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		// Two read-log rows are written directly with JDBC, both for the same document and the
		// same admin reader.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
			for (int i = 0; i < 2; i++) {
				PreparedStatement ps = db.prepareStatement("insert into sys_read_log (fd_id, fd_model_name, fd_model_id,"
						+ " fd_reader_id, fd_read_time, fd_read_type) values (?, ?, ?, ?, now(), 0)");
				// Each row id is the document id with its first character replaced by the loop
				// index, so the two rows get different ids. For example, "abc…" gives "0bc…" and
				// "1bc…".
				ps.setString(1, i + doc.substring(1));
				ps.setString(2, model);
				ps.setString(3, doc);
				ps.setString(4, admin.getFdId());
				ps.executeUpdate();
			}
		}
		String view = go(R, "method", "view", "modelName", model, "modelId", doc, "fdModelName", model, "fdModelId", doc);
		// Two rows were inserted, so the read count must be exactly 2. The view must also name the
		// reader.
		assertTrue(view, view.contains("<span id=\"fdReadCount\">2</span>") && view.contains(admin.getFdName()));
		// A view request with no model parameters must produce the failure page.
		assertTrue(go(R, "method", "view").contains("<h3>操作失败</h3>"));
		// These model parameters are shared by the mobile calls below; with appends each call's
		// method and any rowsize after them.
		String[] at = { "modelName", model, "modelId", doc, "fdModelName", model, "fdModelId", doc, "mobile", "true" };
		assertTrue(go(R, with(at, "method", "viewReadLog")).contains("<span id=\"fdReaderNameList\">" + admin.getFdName()));
		assertTrue(go(R, with(at, "method", "viewReadLog4Mobile")).contains("\"fdName\":\"" + admin.getFdName() + "\""));
		// Even with rowsize 1, totalrows must be 2, so the total counts every row and not just the
		// current page.
		assertTrue(go(R, with(at, "method", "listdata", "rowsize", "1")).contains("\"totalrows\":2"));
		assertTrue(go(R, with(at, "method", "dataNav")).contains("method=listdata&mobile=true&modelName=" + model));
	}

	@Test
	public void downloadsAttachments() throws Exception {
		KmssServer.start();
		String run = "att" + System.nanoTime(), model = KmsWikiMain.class.getName();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		// Both attachments use the run tag as their model id, and each body contains run, which
		// the last check relies on.
		SysAttMain one = atts.addAttachment(run, model, "attachment", (run + "-one").getBytes(), "a.txt", "byte");
		SysAttMain two = atts.addAttachment(run, model, "attachment", (run + "-two").getBytes(), "b.txt", "byte");
		assertEquals(run + "-one", KmssServer.pageGet("admin", A, "method", "download", "fdId", one.getFdId()).body);
		assertEquals(run + "-two", KmssServer.pageGet("admin", A, "method", "download", "fdId", two.getFdId()).body);
		// An unknown id must not return either attachment's content, since both contents contain
		// run.
		assertTrue(KmssServer.pageGet("admin", A, "method", "download", "fdId", "nothing").body.indexOf(run) < 0);
	}

	/**
	 * Copies pairs and then more into a new array and leaves pairs unchanged, so at can be reused
	 * for every call. For example, the 10 entries of at plus 2 more give 12.
	 */
	static String[] with(String[] pairs, String... more) {
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
		System.arraycopy(more, 0, all, pairs.length, more.length);
		return all;
	}

	/**
	 * Every page call made through this helper runs as admin and returns only the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
