/*
 * Integration tests that drive the anonymous module's actions on the test server as "admin" and
 * check the HTML or JSON they return. Each test adds a nanoTime suffix to its names and model, so
 * lists and uniqueness checks see only that run's records. categories and commonCopies create
 * records through the save actions. anonymousPages creates them through the services, then adds
 * attachments and checks what the data pages show and allow.
 */
package com.selnotix.kmss.sys.anonym;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The anonymous publishing jobs as the administrator: categories, common copies and their anonymous pages. */
public class SysAnonymJobsTest {

	/**
	 * C, M and D are the category, common-copy and data action paths. NO_RECORD is the text a view
	 * page shows when fdId matches no record.
	 */
	static final String C = "/sys/anonym/sys_anonym_cate/sysAnonymCate.do",
			M = "/sys/anonym/sys_anonym_common/sysAnonymCommon.do", D = "/sys/anonym/sysAnonymData.do",
			NO_RECORD = "记录不存在或已被删除";

	@Test
	public void categories() throws Exception {
		String run = "cate" + System.nanoTime(), model = "com.example." + run;
		// The add form must come back with the requested fdModelName already filled in.
		assertTrue(page("admin", C, "method", "add", "fdModelName", model).body.contains("value=\"" + model + "\""));
		for (String n : new String[] { "a", "b" }) {
			assertTrue(page("admin", C, "method", "save", "fdName", run + n, "fdModelName", model, "fdOrder", "1")
					.body.contains("操作成功"));
		}
		String list = page("admin", C, "method", "list", "modelName", model).body;
		assertTrue(list, list.contains(run + "a") && list.contains(run + "b"));
		// The HQL is built by concatenation, so run must stay free of quotes; it holds only
		// letters and digits.
		SysAnonymCate a = (SysAnonymCate) service("sysAnonymCateService").findFirstOne(
				"sysAnonymCate.fdName = '" + run + "a'", null);
		String view = page("admin", C, "method", "view", "fdId", a.getFdId()).body;
		assertTrue(view.contains("<span id=\"fdModelName\">" + model + "</span>"));
		// A copy keeps the source's name but posts to save, so submitting it creates a new
		// category.
		String copy = page("admin", C, "method", "copy", "fdCopyId", a.getFdId()).body;
		assertTrue(copy, copy.contains(run + "a\"") && copy.contains("name=\"method\" value=\"save\""));
		String child = page("admin", C, "method", "add", "parentId", a.getFdId()).body;
		assertTrue(child.contains("<span id=\"fdParentName\">" + run + "a</span>"));
		// Without cateName the name counts as unique; a name already used by a category of the
		// same model gives false.
		assertEquals("{\"flag\":\"true\"}", page("admin", C, "method", "checkUniqueName", "fdId", run).body.trim());
		assertEquals("{\"flag\":\"false\"}", page("admin", C, "method", "checkUniqueName", "fdId", run,
				"cateName", run + "a", "modelName", model).body.trim());
		// run is used as an fdId that no record has, so the view shows NO_RECORD.
		assertTrue(pageGet("admin", C, "method", "view", "fdId", run).body.contains(NO_RECORD));
	}

	@Test
	public void commonCopies() throws Exception {
		String run = "common" + System.nanoTime(), model = "com.example." + run;
		assertTrue(page("admin", M, "method", "add").body.contains("name=\"fdName\""));
		for (String n : new String[] { "a", "b" }) {
			assertTrue(page("admin", M, "method", "save", "fdName", run + n, "fdModelName", model, "fdModelId", run,
					"docAuthorName", "author" + n).body.contains("操作成功"));
		}
		// rowsize 1000 keeps both copies on the first page however many other records exist.
		String list = page("admin", M, "method", "list", "rowsize", "1000", "q.fdModelName", model).body;
		assertTrue(list, list.contains(run + "a") && list.contains(run + "b"));
		SysAnonymCommon b = (SysAnonymCommon) service("sysAnonymCommonService").findFirstOne(
				"sysAnonymCommon.fdName = '" + run + "b'", null);
		assertTrue(page("admin", M, "method", "view", "fdId", b.getFdId()).body
				.contains("<span id=\"docAuthorName\">authorb</span>"));
		assertTrue(pageGet("admin", M, "method", "view", "fdId", run).body.contains(NO_RECORD));
	}

	/** The categories of a model as a user who keeps none sees them to choose from: with the category role, each is chosen. */
	@Test
	public void categoryRoleChoosesEachCategory() throws Exception {
		String run = "cr" + System.nanoTime(), model = "com.example." + run;
		assertTrue(page("admin", C, "method", "save", "fdName", run, "fdModelName", model, "fdOrder", "1").body.contains("操作成功"));
		// The asserts read nodes[0] as the body fetched without the category role and nodes[1] as
		// the body fetched with it.
		String[] nodes = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYSANONYM_CATEGORY_MAINTAINER",
				() -> pageGet(run, "/data/sys-common/datajson", "s_bean", "sysAnonymCateService", "modelName", model).body);
		assertTrue(nodes[0], !nodes[0].contains("\"isShowCheckBox\":true"));
		assertTrue(nodes[1], nodes[1].contains("\"isShowCheckBox\":true") && nodes[1].contains("\"text\":\"" + run + "\""));
	}

	/** Two published copies in a category: the list page, the portlet JSON, and their attachments. */
	@Test
	public void anonymousPages() throws Exception {
		// The services below are used directly, so the server must be up first.
		KmssServer.start();
		String run = "data" + System.nanoTime(), model = "com.example." + run;
		SysAnonymCate cate = new SysAnonymCate();
		cate.setFdName(run);
		cate.setFdModelName(model);
		service("sysAnonymCateService").add(cate);
		SysAnonymCommon first = null;
		for (String n : new String[] { "a", "b" }) {
			SysAnonymMain main = new SysAnonymMain();
			main.setFdModelName(model);
			main.setFdModelId(run + n);
			main.setFdName(run + n);
			main.setFdStatus(1);
			service("sysAnonymMainService").add(main);
			SysAnonymCommon common = new SysAnonymCommon();
			common.setFdName(run + n);
			common.setFdModelName(model);
			common.setFdModelId(run + n);
			common.setFdAnonymId(main.getFdId());
			common.setSysAnonymCate(cate);
			common.setFdStatus(1);
			common.setDocCreateTime(new Date());
			common.setDocPublishTime(new Date());
			service("sysAnonymCommonService").add(common);
			// first keeps the "a" copy; the attachments below belong to it.
			first = first == null ? common : first;
		}
		String list = page("admin", D, "method", "dataCommonList", "fdCategoryId", cate.getFdId()).body;
		assertTrue(list, list.contains(run + "a") && list.contains(run + "b"));
		String json = page("admin", D, "method", "dataList", "formatKey", "classic", "fdCategoryId", cate.getFdId()).body;
		assertTrue(json, json.startsWith("[") && json.contains(run + "a") && json.contains(run + "b"));
		// dataView and dataCommonView report an unknown id with different messages.
		assertTrue(page("admin", D, "method", "dataView", "fdId", run).body.contains("没有找到匿名信息记录!"));
		assertTrue(page("admin", D, "method", "dataCommonView", "fdId", run).body.contains(NO_RECORD));

		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		// Stored under the common copy's id and class with key filePicKey, so the data pages
		// accept it. other, at 362, belongs to the test model and is refused at 368 and 369.
		SysAttMain att = atts.addAttachment(first.getFdId(), SysAnonymCommon.class.getName(), "filePicKey",
				run.getBytes(), "a.txt", "byte");
		SysAttMain other = atts.addAttachment(run, model, "file", run.getBytes(), "b.txt", "byte");
		// The body equals run because run's bytes were stored as the content.
		assertEquals(run, pageGet("admin", D, "method", "downLoadAtt", "fdId", att.getFdId()).body);
		assertEquals(run, pageGet("admin", D, "method", "dataDownload", "fdId", att.getFdId()).body);
		atts.addAttachment(first.getFdId(), SysAnonymCommon.class.getName(), "filePicKey", run.getBytes(), "c.txt", "byte");
		String rich = page("admin", D, "method", "dataList", "formatKey", "classicRich", "fdCategoryId", cate.getFdId()).body;
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the matches:
		// "x&open=1y" gives 2 pieces, one match. A second filePicKey attachment was added above,
		// yet the link must appear exactly once.
		assertEquals(rich, 1, rich.split("&open=1", -1).length - 1);
		assertTrue(pageGet("admin", D, "method", "downLoadAtt", "fdId", other.getFdId()).body.contains("id=\"msg\""));
		assertTrue(pageGet("admin", D, "method", "view", "fdId", other.getFdId()).body
				.contains("您没有查看当前附件的相关权限"));
	}

	/**
	 * Starts the server before the bean lookup, because tests call this before anything else has
	 * started it.
	 */
	static IBaseService service(String name) throws Exception {
		KmssServer.start();
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
