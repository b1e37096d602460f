/*
 * Integration tests that start the server, drive the collaboration module's actions over HTTP, and
 * check page bodies, JSON replies and the rows the Spring services then find. Each test except
 * mainsRun tags the subjects, names and login it creates with a prefix plus System.nanoTime(), so
 * rows left by earlier runs never match its queries. go fetches a page as admin, and find returns
 * the first row of a service that matches an HQL where clause. category adds a category, and
 * partner looks up the first partner row of a thread. mainsRun only runs two command-line mains
 * and parses what they print.
 */
package com.selnotix.kmss.km.collaborate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateCategory;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The collaboration jobs as the administrator: two threads, their partners, a reply, the move and the reminder job. */
public class KmCollaborateJobsTest {

	/**
	 * Action paths of threads (M), replies (R), partner info (P) and the partner index (I); OK is
	 * the success text the assertions look for.
	 */
	static final String M = "/km/collaborate/km_collaborate_main/kmCollaborateMain.do",
			R = "/km/collaborate/km_collaborate_main_reply/kmCollaborateMainReply.do",
			P = "/km/collaborate/km_collaborate_partner_info/kmCollaboratePartnerInfo.do",
			I = "/km/collaborate/km_collaborate_partner_info/kmCollaboratePartnerInfoIndex.do", OK = "操作成功";

	@Test
	public void keepsThreads() throws Exception {
		KmssServer.start();
		// The admin's id is looked up by login name because the forms below name participants by
		// person id.
		String run = "coll" + System.nanoTime(), admin = find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'").getFdId();
		// cate holds both new threads; other, named run+"x", is the target of the transfer.
		String cate = category(run), other = category(run + "x");
		assertTrue(go(M, "method", "add").contains("name=\"docSubject\""));
		// an uploaded attachment, named in the form of thread a, is bound to the thread when it is saved
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		SysAttMain att = atts.addAttachment(run, "upload", "attachment", "file".getBytes(), "a.txt", "byte");
		// Saves thread a and thread b. fdIsReminders is "true" only for "a", and only a carries
		// the attachment id, so the reminder job looked up later belongs to a.
		for (String n : new String[] { "a", "b" }) {
			assertTrue(go(M, "method", "save", "docSubject", run + n, "fdContent", "content " + n, "fdCategoryId", cate,
					"participantIds", admin, "fdNotifyType", "todo", "fdIsReminders", "a".equals(n) + "",
					"fdRemindersDay", "2", "fdIsReply", "true", "attachmentForms.attachment.attachmentIds",
					"a".equals(n) ? att.getFdId() : "").contains(OK));
		}
		// The same save fetched with pageGet instead of page must return the entry form,
		// recognised by its docSubject field.
		assertTrue(KmssServer.pageGet("admin", M, "method", "save", "docSubject", run).body.contains("name=\"docSubject\""));
		String list = go(M, "method", "list", "rowsize", "1000");
		// Subjects are matched with the surrounding ">" and "<", so a subject that merely contains
		// them, such as run+"ab", would not count.
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		// Ids are found by subject, which is unique because run is.
		String a = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "a'").getFdId(),
				b = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "b'").getFdId();
		assertEquals(a, ((SysAttMain) atts.findByPrimaryKey(att.getFdId())).getFdModelId());
		String view = go(M, "method", "view", "fdId", a);
		// The category name shown is run because category(run) gave it that name.
		assertTrue(view, view.contains("<span id=\"fdCategoryName\">" + run + "</span>")
				&& view.contains("<span id=\"fdContent\">content a</span>"));
		assertTrue(go(M, "method", "condition", "fdId", a).contains("<td class=\"fdPerson\">管理员</td>"));
		// transfer moves both threads and replies with the target id. Without ids it replies with
		// an empty body. b's stored category confirms the move.
		assertEquals(other, go(M, "method", "transfer", "ids", a + "," + b, "fdTargetId", other).trim());
		assertEquals("", go(M, "method", "transfer", "fdTargetId", other).trim());
		assertEquals(other, ((KmCollaborateMain) find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + b + "'"))
				.getFdCategory().getFdId());
		// saveReply answers the plain text "true"; the reply is then looked for as element text in
		// the reply list.
		assertEquals("true", go(R, "method", "saveReply", "fdCommunicationMainId", a, "fdContent", "reply " + run).trim());
		String replies = go(R, "method", "replyList", "mainId", a, "rowsize", "1000");
		assertTrue(replies, replies.contains(">reply " + run + "<"));
		// Marking b as followed (flag attention) answers {"value":true}. From then on, b's partner
		// row appears in the two follow lists below and a's does not.
		assertEquals("{\"value\":true}",
				KmssServer.pageGet("admin", P, "method", "isRead", "docid", b, "flag", "attention").body.trim());
		String followed = go(I, "method", "list", "q.pageType", "myFollow", "rowsize", "1000");
		assertTrue(followed, followed.contains(partner(b)) && !followed.contains(partner(a)));
		String mine = go(P, "method", "list", "pageType", "myDoc", "sType", "atten", "rowsize", "1000");
		assertTrue(mine, mine.contains(partner(b)) && !mine.contains(partner(a)));
		assertTrue(go(P, "method", "condition", "fdId", a, "docCreatorId", admin).contains(partner(a)));
		assertTrue(go(R, "method", "add", "mainId", a).contains("name=\"fdContent\""));
		// The older-threads list for mobile must carry a count field but none of this run's
		// threads, which were all just created.
		String older = go(M, "method", "pdalastList", "S_RowSize", "1000");
		assertTrue(older, older.contains("\"count\"") && !older.contains(run));
		assertTrue(go(M, "method", "conclude", "fdId", b).contains(OK));
		// the reminder of thread a: run as the scheduler runs it, then it is gone
		IBaseModel job = find("sysQuartzJobService", "sysQuartzJob.fdModelId = '" + a + "'");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// The reply only confirms that the run was scheduled, so the loop below waits for the job
		// row to disappear.
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId())
				.contains("已安排运行当前定时任务"));
		// Polls at most 100 times with 100 ms sleeps, about ten seconds, and stops as soon as find
		// returns null.
		for (int i = 0; i < 100 && find("sysQuartzJobService", "sysQuartzJob.fdId = '" + job.getFdId() + "'") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find("sysQuartzJobService", "sysQuartzJob.fdId = '" + job.getFdId() + "'"));
		// b is deleted through pageGet and its row must then be gone. A delete with no fdId must
		// report 操作失败.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", b).body.contains(OK));
		assertNull(find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + b + "'"));
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete").body.contains("操作失败"));
	}

	/** A user who takes no part in a thread lists it only with the viewer role. */
	@Test
	public void viewerRoleListsEveryThread() throws Exception {
		KmssServer.start();
		// Only admin is a participant, so the person created for run takes no part in the thread.
		String run = "cv" + System.nanoTime(), admin = find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'").getFdId();
		String saved = go(M, "method", "save", "docSubject", run, "fdContent", run, "fdCategoryId", category(run), "participantIds",
				admin, "fdNotifyType", "todo", "fdIsReminders", "false", "fdIsReply", "true");
		assertTrue(saved, saved.contains(OK));
		// The lambda fetches the thread list as user run. lists[0] is read as the list without the
		// ROLE_KMCOLLABORATEMAIN_VIEW role and lists[1] as the list with it.
		String[] lists = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_KMCOLLABORATEMAIN_VIEW",
				() -> KmssServer.page(run, M, "method", "list", "rowsize", "1000").body);
		assertTrue(lists[0], !lists[0].contains(">" + run + "<"));
		assertTrue(lists[1], lists[1].contains(">" + run + "<"));
	}

	/** A draft kept, edited and published, its content changed; replies to a reply changed, listed, opened and removed; a partner
	 *  added, checked, read, opened and removed; threads removed in a batch and singly (deleteInclude's page, /resource/jsp/redirect.jsp, is not in
	 *  the program). */
	@Test
	public void keepsDraftsRepliesAndPartners() throws Exception {
		KmssServer.start();
		String run = "cold" + System.nanoTime(), admin = find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'").getFdId();
		String cate = category(run);
		assertTrue(go(M, "method", "saveDraft", "docSubject", run, "fdContent", "draft", "fdCategoryId", cate, "participantIds", admin)
				.contains(OK));
		// d stays the same row through every edit below while its subject goes run, run+"2",
		// run+"3", run+"4".
		String d = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "'").getFdId();
		assertTrue(go(M, "method", "edit", "fdId", d).contains("value=\"" + run + "\""));
		assertTrue(go(M, "method", "updateDraft", "fdId", d, "docSubject", run + "2", "fdContent", "draft", "fdCategoryId", cate,
				"participantIds", admin).contains(OK));
		assertTrue(go(M, "method", "update", "fdId", d, "docSubject", run + "3", "fdContent", "published", "fdCategoryId", cate,
				"participantIds", admin).contains(OK));
		// update, unlike updateDraft, is expected to leave the thread at docStatus "30".
		assertEquals("30", ((KmCollaborateMain) find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + d + "'")).getDocStatus());
		assertTrue(go(M, "method", "editContent", "fdId", d).contains("value=\"" + run + "3\""));
		// run is not the id of any thread, so editContent must show the not-found message; reply
		// view is checked the same way further down.
		assertTrue(go(M, "method", "editContent", "fdId", run).contains("记录不存在或已被删除"));
		assertTrue(go(M, "method", "updateContent", "fdId", d, "docSubject", run + "4", "fdContent", "changed", "fdCategoryId", cate)
				.contains(OK));
		assertTrue(go(M, "method", "viewDefault", "fdId", d).contains("<span id=\"fdContent\">changed</span>"));
		assertTrue(go(M, "method", "pdaFirstList").contains("\"docSubject\":\"" + run + "4\""));
		assertTrue(go(M, "method", "setHtml", "fdId", d).startsWith("{"));
		// With only admin named, checkIfMore answers the word false in single quotes inside the
		// JSON value.
		assertEquals("{\"value\":\"'false'\"}", go(M, "method", "checkIfMore", "personIds", admin).trim());
		assertEquals("true", go(R, "method", "saveReply", "fdCommunicationMainId", d, "fdContent", "first " + run).trim());
		String first = find("kmCollaborateMainReplyService", "kmCollaborateMainReply.fdContent = 'first " + run + "'").getFdId();
		// The second reply hangs under the first through fdParentId.
		assertEquals("true", go(R, "method", "saveReplyOfReply", "fdCommunicationMainId", d, "fdParentId", first, "fdContent",
				"second " + run).trim());
		String second = find("kmCollaborateMainReplyService", "kmCollaborateMainReply.fdContent = 'second " + run + "'").getFdId();
		assertEquals("true", go(R, "method", "updateReply", "fdId", second, "fdCommunicationMainId", d, "fdParentId", first,
				"fdContent", "third " + run).trim());
		assertTrue(go(R, "method", "edit", "fdId", second).contains("third " + run));
		String more = go(R, "method", "viewMore", "mainId", d);
		// viewMore shows the edited reply text as replyContent and its parent's text as
		// repContent.
		assertTrue(more, more.contains("\"replyContent\":\"third " + run + "\"") && more.contains("\"repContent\":\"first " + run + "\""));
		assertTrue(go(R, "method", "viewReply", "fdPostId", second).contains("<span id=\"fdContent\">third " + run + "</span>"));
		// the reply list's rows open their replies; an unknown one is refused
		assertTrue(go(R, "method", "replyList", "mainId", d, "rowsize", "1000").contains("?method=view&fdId=" + first + "\""));
		assertTrue(go(R, "method", "view", "fdId", first).contains("<span id=\"fdContent\">first " + run + "</span>"));
		assertTrue(go(R, "method", "view", "fdId", second).contains("<span id=\"fdContent\">third " + run + "</span>"));
		assertTrue(go(R, "method", "view", "fdId", run).contains("记录不存在或已被删除"));
		// Reply delete answers status "true" for an existing id and "false" when fdId is missing.
		assertEquals("{\"status\":\"true\"}", go(R, "method", "delete", "fdId", second).trim());
		assertEquals("{\"status\":\"false\"}", go(R, "method", "delete").trim());
		// A fresh person, named and logged in as run, is added straight through the service so
		// that the partner rows below belong to someone other than admin.
		com.selnotix.kmss.sys.organization.model.SysOrgPerson person = new com.selnotix.kmss.sys.organization.model.SysOrgPerson();
		person.setFdName(run);
		person.setFdLoginName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		assertEquals("succcess", go(P, "method", "saveCondition", "fdPersonId", person.getFdId(), "fdCommunicationMainId", d).trim());
		// checkPartners must list the new person's id followed by ";".
		assertTrue(go(P, "method", "checkPartners", "mainId", d).contains(person.getFdId() + ";"));
		assertEquals("{\"value\":true}", KmssServer.pageGet("admin", P, "method", "isReadList", "docIds", d, "flag", "attention").body.trim());
		String partner = find("kmCollaboratePartnerInfoService", "kmCollaboratePartnerInfo.fdPerson.fdId = '" + person.getFdId() + "'")
				.getFdId();
		// the partner list's add and view pages
		assertTrue(go(P, "method", "add").contains("name=\"fdPersonName\""));
		assertTrue(go(P, "method", "view", "fdId", partner).contains("<span id=\"fdPersonName\">" + run + "</span>"));
		assertTrue(go(P, "method", "delete", "fdId", partner).contains("\"success\":true"));
		// Deleting the same partner a second time answers success false because its row is already
		// gone.
		assertTrue(go(P, "method", "delete", "fdId", partner).contains("\"success\":false"));
		assertTrue(go(P, "method", "deleteall", "List_Selected", partner(d)).contains(OK));
		// deleteaBatch answers 'true' in quotes for d, and 'false' in quotes when docIds is
		// missing.
		assertEquals("{\"value\":\"'true'\"}", go(M, "method", "deleteaBatch", "docIds", d).trim());
		assertEquals("{\"value\":\"'false'\"}", go(M, "method", "deleteaBatch").trim());
		assertTrue(go(M, "method", "saveDraft", "docSubject", run + "x", "fdContent", "x", "fdCategoryId", cate).contains(OK));
		String x = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "x'").getFdId();
		// The body of the deleteInclude reply is not checked; the test only checks that draft x is
		// gone afterwards.
		KmssServer.pageGet("admin", M, "method", "deleteInclude", "fdId", x);
		assertNull(find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + x + "'"));
		assertTrue(go(M, "method", "saveDraft", "docSubject", run + "y", "fdContent", "y", "fdCategoryId", cate).contains(OK));
		String y = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "y'").getFdId();
		// deleteall takes the thread ids in List_Selected.
		assertTrue(go(M, "method", "deleteall", "List_Selected", y).contains(OK));
		assertNull(find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + y + "'"));
	}

	/** The command-line mains: the week and month bounds printed (this week starts on a Monday, a week after the last), and the
	 *  row splitter's sample. */
	@Test
	public void mainsRun() throws Exception {
		// printed captures what the lambda writes, and \R splits on any line break, so the count
		// holds for every line ending.
		String[] lines = KmssServer.printed(() -> {
			com.selnotix.kmss.km.collaborate.utils.DateCommonUtils.main(new String[0]);
			com.selnotix.kmss.km.collaborate.utils.RowUtil.main(new String[0]);
		}).split("\\R");
		// Together the two mains must print exactly eight lines.
		assertEquals(8, lines.length);
		// Each date is the ten characters after the first colon of lines[0] and lines[2], so those
		// lines must hold an ISO yyyy-MM-dd date right after their first colon.
		java.time.LocalDate thisWeek = java.time.LocalDate.parse(lines[0].substring(lines[0].indexOf(":") + 1, lines[0].indexOf(":") + 11)),
				lastWeek = java.time.LocalDate.parse(lines[2].substring(lines[2].indexOf(":") + 1, lines[2].indexOf(":") + 11));
		assertEquals(java.time.DayOfWeek.MONDAY, thisWeek.getDayOfWeek());
		// Last week's start must be exactly seven days before this week's Monday.
		assertEquals(thisWeek.minusWeeks(1), lastWeek);
	}

	/**
	 * Adds a category named name with fdOrder 1 and returns the new id that add gives back.
	 */
	static String category(String name) throws Exception {
		KmCollaborateCategory category = new KmCollaborateCategory();
		category.setFdName(name);
		category.setFdOrder(1);
		return ((IBaseService) SpringBeanUtil.getBean("kmCollaborateCategoryService")).add(category);
	}

	/**
	 * Id of the first partner info row of thread main, as findFirstOne picks it.
	 */
	static String partner(String main) throws Exception {
		return find("kmCollaboratePartnerInfoService", "kmCollaboratePartnerInfo.fdCommunicationMain.fdId = '" + main + "'")
				.getFdId();
	}

	/**
	 * First model of the named Spring service that matches the where clause, with no order given.
	 * Returns null when nothing matches, which the deletion checks rely on.
	 */
	static IBaseModel find(String service, String where) throws Exception {
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	/**
	 * Body of the page fetched as admin, with the name/value pairs as its parameters.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
