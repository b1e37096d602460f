/*
 * Drives the expert pages, portlets and SOAP service of a started server as the admin user, and
 * checks the returned HTML or JSON text. data() runs once and builds the fixtures every test
 * shares: a parent type with children x and y, an introduced expert a under x, and a
 * non-introduced expert b under y. Every name starts with the run prefix, so assertions only match
 * rows from this run. Some tests add their own recommendations, departments, types or experts on
 * top of these fixtures.
 */
package com.selnotix.kmss.kms.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.webservice.form.Expert;
import com.selnotix.kmss.kms.expert.webservice.service.IKmsExpertWebservice;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The experts' jobs as the administrator, on a type tree with two experts. */
public class KmsExpertJobsTest {

	/**
	 * E is the common path prefix of the expert actions; FAIL is the text of the failure page that
	 * bad input is expected to produce.
	 */
	static final String E = "/kms/expert/", FAIL = "操作失败";

	static String run;

	static KmsExpertType parent, childA;

	static KmsExpertInfo one, two;

	@BeforeClass
	public static void data() throws Exception {
		KmssServer.start();
		// nanoTime makes the prefix unique per run, for example "ke123456789", so rows left by
		// earlier runs cannot satisfy the contains checks.
		run = "ke" + System.nanoTime();
		parent = type(run, null);
		childA = type(run + "x", parent);
		// Only expert one is introduced, which is why the pic portlet filtered on _docIsIntroduced
		// lists a and not b.
		one = expert(run + "a", childA, true);
		// The child type y is created inline and not kept; expert two is the only one placed in
		// it.
		two = expert(run + "b", type(run + "y", parent), false);
	}

	@Test
	public void expertsHome() throws Exception {
		String index = E + "kms_expert_index/kmsExpertIndex.do";
		// Listing by the parent must show experts of both children; rowsize 1000 keeps both on one
		// page.
		String list = go(index, "method", "list", "categoryId", parent.getFdId(), "rowsize", "1000");
		assertTrue(list.contains("<td class=\"fdName\">" + run + "a</td>") && list.contains(run + "b</td>"));
		// The row links the photo through the person's id, not the expert's id.
		assertTrue(list.contains("sysPersonZone.do?method=img&amp;fdId=" + one.getFdPerson().getFdId()));
		// Filtering on q.fdName with run+"b" keeps b and drops a.
		String named = go(index, "method", "list", "categoryId", parent.getFdId(), "q.fdName", run + "b", "q.intro", "false");
		assertTrue(named.contains(run + "b</td>") && !named.contains(run + "a</td>"));
		// The run string is not a category id, so the list is expected to fail.
		assertTrue(go(index, "method", "list", "categoryId", run).contains(FAIL));
		// The JSON Email is the person email that expert() built as name+"@x", so b's address is
		// run+"b@x".
		assertTrue(go(index, "method", "getPerInfo", "fdPerId", two.getFdPerson().getFdId()).contains("\"Email\":\"" + run + "b@x\""));
		assertTrue(go(index, "method", "getPerInfo", "fdPerId", run).contains(FAIL));
		// The separator between type names may come back escaped or raw; both forms become "/", so
		// "keN>>keNx" is compared as "keN/keNx".
		assertEquals("{\"allTypeName\":\"" + run + "/" + run + "x\"}", go(index, "method", "getExpertType", "fdCateId", childA.getFdId())
				.replace("&gt;&gt;", "/").replace(">>", "/"));
	}

	@Test
	public void portlets() throws Exception {
		String p = E + "kms_expert_portlet/kmsExpertPortlet.do";
		// The col data type returns person names under fdPersonName.
		String col = go(p, "method", "getIntroedExpert", "categoryIds", parent.getFdId(), "dataType", "col", "rowsize", "1000");
		assertTrue(col.contains("\"fdPersonName\":\"" + run + "a\"") && col.contains("\"fdPersonName\":\"" + run + "b\""));
		String pic = go(p, "method", "getIntroedExpert", "categoryIds", parent.getFdId(), "dataType", "pic", "type", "_docIsIntroduced");
		assertTrue(pic.contains("\"text\":\"" + run + "a\"") && !pic.contains(run + "b"));
		// A non-numeric rowsize must lead to the failure page.
		assertTrue(go(p, "method", "getIntroedExpert", "rowsize", "x").contains(FAIL));
		// Expert ids are passed comma-separated.
		String self = go(p, "method", "getSelfExpert", "fdIds", one.getFdId() + "," + two.getFdId());
		assertTrue(self.contains("\"fdId\":\"" + one.getFdId() + "\"") && self.contains("\"fdId\":\"" + two.getFdId() + "\""));
		// With no fdIds the answer is an empty JSON array.
		assertEquals("[]", go(p, "method", "getSelfExpert"));
		String types = go(E + "kms_expert_type/kmsExpertTypePortlet.do", "method", "portlet", "categoryId", parent.getFdId());
		// The type portlet lists child x with a link back to the expert index filtered by
		// categoryId.
		assertTrue(types.contains("\"text\":\"" + run + "x\"") && types.contains("\"href\":\"/kms/expert/?categoryId="));
	}

	@Test
	public void recommendations() throws Exception {
		String intro = E + "kms_intro_expert/kmsIntroExpert.do", id = IDGenerator.generateID();
		// Expert ids are joined with ';', and the view checks the names joined the same way, a
		// then b.
		assertTrue(go(intro, "method", "save", "fdId", id, "fdName", run + "r", "fdRecommend", "good", "fdPhase", "1",
				"fdExpertListIds", one.getFdId() + ";" + two.getFdId()).contains("操作成功"));
		assertTrue(go(intro, "method", "view", "fdId", id).contains("<span id=\"fdExpertListNames\">" + run + "a;" + run + "b</span>"));
		assertTrue(go(intro, "method", "list", "rowsize", "1000").contains(run + "r"));
		// An id that was never saved must give the record-not-found message.
		assertTrue(go(intro, "method", "view", "fdId", run).contains("记录不存在或已被删除"));
		String other = IDGenerator.generateID();
		assertTrue(go(intro, "method", "add").contains("name=\"fdRecommend\""));
		assertTrue(go(intro, "method", "save", "fdId", other, "fdName", run + "s", "fdRecommend", "fine", "fdPhase", "1",
				"fdExpertListIds", two.getFdId()).contains("操作成功"));
		// Both saved ids are handed to the shared edit and delete check, with fdRecommend as the
		// field to change to "better".
		com.selnotix.kmss.kms.common.KmsCommonJobsTest.editsAndDeletes(intro, id, other, "fdRecommend", "better");
	}

	/** The expert SOAP service lists the two experts, then the one recommended; an address outside the caller's list is refused. */
	@Test
	public void expertSoapService() throws Exception {
		String bean = "kmsExpertWebservice";
		IKmsExpertWebservice experts = SysWebserviceJobsTest.client(IKmsExpertWebservice.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		StringBuilder names = new StringBuilder();
		// Each name is followed by ';', so contains(run+"a;") matches a name ending in "a" and not
		// merely one that starts with it.
		for (Expert expert : experts.searchAllExpertList().getExpertList()) {
			names.append(expert.getExpertName()).append(';');
		}
		assertTrue(names.toString().contains(run + "a;") && names.toString().contains(run + "b;"));
		// A recommendation of two is saved before the recommended list is read, so that list has
		// at least b.
		assertTrue(go(E + "kms_intro_expert/kmsIntroExpert.do", "method", "save", "fdId", IDGenerator.generateID(), "fdName",
				run + "w", "fdRecommend", "good", "fdPhase", "1", "fdExpertListIds", two.getFdId()).contains("操作成功"));
		// The builder is emptied and reused for the second list.
		names.setLength(0);
		for (Expert expert : experts.searchRecommondExpertList().getExpertList()) {
			names.append(expert.getExpertName()).append(';');
		}
		assertTrue(names.toString().contains(run + "b;"));
		SysWebserviceJobsTest.assertRefused(IKmsExpertWebservice.class, bean, p -> p.searchAllExpertList());
	}

	/** An expert whose person sits in a top-level department gets that department's whole name as its short name. */
	@Test
	public void selfExpertShortDepartment() throws Exception {
		SysOrgDept dept = new SysOrgDept();
		// The department gets no parent, so it is top-level, and its short name is expected to be
		// this whole name.
		dept.setFdName("d" + run + "t");
		service("sysOrgDeptService").add(dept);
		KmsExpertInfo e = expert(run + "t", childA, false);
		e.getFdPerson().setFdParent(dept);
		// The person is updated after linking the department so the portlet reads the new parent.
		service("sysOrgPersonService").update(e.getFdPerson());
		String self = go(E + "kms_expert_portlet/kmsExpertPortlet.do", "method", "getSelfExpert", "fdIds", e.getFdId());
		// The body is the assertion message, so a failure shows what came back.
		assertTrue(self, self.contains("\"depNameShort\":\"d" + run + "t\""));
	}

	/** An expert with no linked person (an import row with an empty name is saved so) is listed, with the default picture. */
	@Test
	public void listsExpertWithoutPerson() throws Exception {
		// A root type of its own, so the listing shows only the person-less expert.
		KmsExpertType alone = type(run + "n", null);
		KmsExpertInfo e = new KmsExpertInfo();
		e.setFdName(run + "n");
		e.setKmsExpertType(alone);
		e.setFdOrder(1);
		e.setFdCreateTime(new Date());
		service("kmsExpertInfoService").add(e);
		// The finally block deletes the expert even when the assertion fails; the type is left in
		// place.
		try {
			String list = go(E + "kms_expert_index/kmsExpertIndex.do", "method", "list", "categoryId", alone.getFdId());
			assertTrue(list, list.contains("<td class=\"fdName\">" + run + "n</td>") && list.contains("/kms/expert/resource/images/head.jpg"));
		} finally {
			service("kmsExpertInfoService").delete(e);
		}
	}

	/**
	 * Saves a type with order 1 under up; a null up makes it a root.
	 */
	static KmsExpertType type(String name, KmsExpertType up) throws Exception {
		KmsExpertType t = new KmsExpertType();
		t.setFdName(name);
		t.setFdOrder(1);
		t.setFdParent(up);
		service("kmsExpertTypeService").add(t);
		return t;
	}

	/**
	 * Saves a person whose name, login and email derive from name, then an expert linked to it;
	 * introduced sets docIsIntroduced.
	 */
	static KmsExpertInfo expert(String name, KmsExpertType type, boolean introduced) throws Exception {
		SysOrgPerson p = new SysOrgPerson();
		p.setFdName(name);
		p.setFdLoginName(name);
		p.setFdEmail(name + "@x");
		service("sysOrgPersonService").add(p);
		KmsExpertInfo e = new KmsExpertInfo();
		e.setFdName(name);
		e.setFdPerson(p);
		e.setKmsExpertType(type);
		e.setFdOrder(1);
		e.setDocIsIntroduced(introduced);
		e.setFdIntroduceTime(new Date());
		e.setFdCreateTime(new Date());
		service("kmsExpertInfoService").add(e);
		return e;
	}

	/**
	 * Looks up a Spring bean by name and casts it to IBaseService.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * nameValues alternate parameter name and value; only the body of the admin's response is
	 * returned.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
