package com.selnotix.kmss.km.collaborate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateCategory;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The collaboration jobs as the administrator: two threads, their partners, a reply, the move and the reminder job. */
public class KmCollaborateJobsTest {

	static final String M = "/km/collaborate/km_collaborate_main/kmCollaborateMain.do",
			R = "/km/collaborate/km_collaborate_main_reply/kmCollaborateMainReply.do",
			P = "/km/collaborate/km_collaborate_partner_info/kmCollaboratePartnerInfo.do",
			I = "/km/collaborate/km_collaborate_partner_info/kmCollaboratePartnerInfoIndex.do", OK = "操作成功";

	@Test
	public void keepsThreads() throws Exception {
		KmssServer.start();
		String run = "coll" + System.nanoTime(), admin = find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'").getFdId();
		String cate = category(run), other = category(run + "x");
		assertTrue(go(M, "method", "add").contains("name=\"docSubject\""));
		// an uploaded attachment, named in the form of thread a, is bound to the thread when it is saved
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		SysAttMain att = atts.addAttachment(run, "upload", "attachment", "file".getBytes(), "a.txt", "byte");
		for (String n : new String[] { "a", "b" }) {
			assertTrue(go(M, "method", "save", "docSubject", run + n, "fdContent", "content " + n, "fdCategoryId", cate,
					"participantIds", admin, "fdNotifyType", "todo", "fdIsReminders", "a".equals(n) + "",
					"fdRemindersDay", "2", "fdIsReply", "true", "attachmentForms.attachment.attachmentIds",
					"a".equals(n) ? att.getFdId() : "").contains(OK));
		}
		assertTrue(KmssServer.pageGet("admin", M, "method", "save", "docSubject", run).body.contains("name=\"docSubject\""));
		String list = go(M, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		String a = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "a'").getFdId(),
				b = find("kmCollaborateMainService", "kmCollaborateMain.docSubject = '" + run + "b'").getFdId();
		assertEquals(a, ((SysAttMain) atts.findByPrimaryKey(att.getFdId())).getFdModelId());
		String view = go(M, "method", "view", "fdId", a);
		assertTrue(view, view.contains("<span id=\"fdCategoryName\">" + run + "</span>")
				&& view.contains("<span id=\"fdContent\">content a</span>"));
		assertTrue(go(M, "method", "condition", "fdId", a).contains("<td class=\"fdPerson\">管理员</td>"));
		assertEquals(other, go(M, "method", "transfer", "ids", a + "," + b, "fdTargetId", other).trim());
		assertEquals("", go(M, "method", "transfer", "fdTargetId", other).trim());
		assertEquals(other, ((KmCollaborateMain) find("kmCollaborateMainService", "kmCollaborateMain.fdId = '" + b + "'"))
				.getFdCategory().getFdId());
		assertEquals("true", go(R, "method", "saveReply", "fdCommunicationMainId", a, "fdContent", "reply " + run).trim());
		String replies = go(R, "method", "replyList", "mainId", a, "rowsize", "1000");
		assertTrue(replies, replies.contains(">reply " + run + "<"));
		assertEquals("{\"value\":true}",
				KmssServer.pageGet("admin", P, "method", "isRead", "docid", b, "flag", "attention").body.trim());
		String followed = go(I, "method", "list", "q.pageType", "myFollow", "rowsize", "1000");
		assertTrue(followed, followed.contains(partner(b)) && !followed.contains(partner(a)));
		assertTrue(go(M, "method", "conclude", "fdId", b).contains(OK));
		// the reminder of thread a: run as the scheduler runs it, then it is gone
		IBaseModel job = find("sysQuartzJobService", "sysQuartzJob.fdModelId = '" + a + "'");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId())
				.contains("已安排运行当前定时任务"));
		for (int i = 0; i < 100 && find("sysQuartzJobService", "sysQuartzJob.fdId = '" + job.getFdId() + "'") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find("sysQuartzJobService", "sysQuartzJob.fdId = '" + job.getFdId() + "'"));
	}

	static String category(String name) throws Exception {
		KmCollaborateCategory category = new KmCollaborateCategory();
		category.setFdName(name);
		category.setFdOrder(1);
		return ((IBaseService) SpringBeanUtil.getBean("kmCollaborateCategoryService")).add(category);
	}

	static String partner(String main) throws Exception {
		return find("kmCollaboratePartnerInfoService", "kmCollaboratePartnerInfo.fdCommunicationMain.fdId = '" + main + "'")
				.getFdId();
	}

	static IBaseModel find(String service, String where) throws Exception {
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
