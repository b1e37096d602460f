/*
 * Drives the authorization screens through KmssServer.page, and pageGet for deletes and
 * invalidation, as admin or another login, checking the returned HTML with has. start runs once
 * before the tests. It starts the program, picks the run-unique suffix n that every created name
 * carries, and stores a second person p2 who holds no role. Records the screens need are stored
 * directly through the Spring services. withoutAndWith and hold let other tests compare a user's
 * answers before and after getting a role, which hold grants by posting back the role's edit form.
 */
package com.selnotix.kmss.sys.authorization;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The authorization screens as the administrator, on the running program's pages. */
public class SysAuthJobsTest {

	/**
	 * OK and FAIL are the texts of the success and failure pages, and R is the system role screen
	 * that hold posts to.
	 */
	static final String A = "/sys/authorization/", OK = "操作成功", FAIL = "操作失败",
			R = A + "sys_auth_sys_role/sysAuthSysRole.do";

	static String n;

	/** a second person, with no role */
	static SysOrgPerson p2;

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
		n = "" + System.nanoTime();
		// Stored through the service rather than a screen, so its id exists before any test uses
		// it as visitor, admin or role holder.
		p2 = new SysOrgPerson();
		p2.setFdName("p" + n);
		p2.setFdLoginName("p" + n);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(p2);
	}

	@Test
	public void keepsRoleCategories() throws Exception {
		String c = A + "sys_auth_category/sysAuthCategory.do";
		has(page("admin", c, "method", "add").body, "name=\"fdName\"");
		has(page("admin", c, "method", "save", "fdName", "c1" + n, "fdOrder", "1").body, OK);
		has(page("admin", c, "method", "save", "fdName", "c2" + n, "fdOrder", "2").body, OK);
		String list = page("admin", c, "method", "list", "rowsize", "500").body;
		assertTrue(list, list.contains("c1" + n) && list.contains("c2" + n));
		// The property is written with the HQL alias prefix the service's query expects.
		SysAuthCategory cate = find("sysAuthCategoryService", "sysAuthCategory.fdName", "c1" + n);
		String id = cate.getFdId();
		has(page("admin", c, "method", "view", "fdId", id).body, "c1" + n);
		has(page("admin", c, "method", "edit", "fdId", id).body, "value=\"c1" + n + "\"");
		has(page("admin", c, "method", "update", "fdId", id, "fdName", "c3" + n, "fdOrder", "3").body, OK);
		has(page("admin", c, "method", "view", "fdId", id).body, "c3" + n);
		// Deletes go through pageGet. Afterwards, viewing the id gives the failure page.
		has(pageGet("admin", c, "method", "delete", "fdId", id).body, OK);
		has(page("admin", c, "method", "view", "fdId", id).body, FAIL);
	}

	@Test
	public void keepsAreas() throws Exception {
		String a = A + "sys_auth_area/sysAuthArea.do";
		IBaseService areas = (IBaseService) SpringBeanUtil.getBean("sysAuthAreaService");
		SysAuthArea a1 = area("a1" + n, null), a2 = area("a2" + n, a1);
		// p2 is made admin of a1 before saving, which is why getManageAreas for p2 later lists a1
		// and the area below it.
		a1.setAuthAreaAdmin(new ArrayList<SysOrgElement>(Arrays.asList(p2)));
		areas.add(a1);
		areas.add(a2);
		// The add page with parentId shows the parent's name.
		has(page("admin", a, "method", "add", "parentId", a1.getFdId()).body, "a1" + n + "</span>");
		// no licence holds the area function: save refuses
		has(page("admin", a, "method", "save", "fdName", "a3" + n).body, "许可证不含授权域功能");
		String list = page("admin", a, "method", "list", "rowsize", "1000").body;
		assertTrue(list.contains("a1" + n) && list.contains("a2" + n));
		has(page("admin", a, "method", "view", "fdId", a2.getFdId()).body, "a1" + n + "</span>");
		has(page("admin", a, "method", "edit", "fdId", a2.getFdId()).body, "value=\"a2" + n);
		// The update renames a2 to b2 and keeps a1 as its parent.
		assertTrue(page("admin", a, "method", "update", "fdId", a2.getFdId(), "fdName", "b2" + n, "fdParentId",
				a1.getFdId(), "fdIsAvailable", "true").body.contains(OK));
		// the areas one administers: the administrator all, the second person his area and the one below
		String mine = page(p2.getFdLoginName(), a, "method", "getManageAreas").body;
		assertTrue(mine, mine.contains("a1" + n) && mine.contains("b2" + n));
		has(page("admin", a, "method", "getManageAreas").body, "b2" + n);
		assertTrue(page("admin", a, "method", "changeVisitor", "operate", "add", "visitorIds", p2.getFdId(), "fdIds",
				a2.getFdId()).body.contains(OK));
		has(page("admin", a, "method", "view", "fdId", a2.getFdId()).body, ">p" + n + "</span>");
		// p2 holds no role, so the area roles for him come back as an empty JSON object.
		assertEquals("{}", page("admin", a, "method", "loadAreaRole", "userId", p2.getFdId()).body);
		// the areas the second person administers or visits; those of his area need the area licence
		has(page(p2.getFdLoginName(), a, "method", "loadAccessibleArea").body, "a1" + n, "b2" + n);
		assertEquals("[]", page(p2.getFdLoginName(), a, "method", "getAccessibleArea").body);
		// Switching the admin to a2 answers with switchToAreaPortal false.
		has(page("admin", a, "method", "switchArea", "areaId", a2.getFdId()).body, "\"switchToAreaPortal\":false");
		// an area with one below it stays; the one below is invalidated
		has(pageGet("admin", a, "method", "invalidate", "fdId", a1.getFdId()).body, "还有下级授权域");
		// With b2 invalidated, the default list hides it while the isAvailable=false list still
		// shows it, until the delete removes it from both.
		has(pageGet("admin", a, "method", "invalidate", "fdId", a2.getFdId()).body, OK);
		assertFalse(page("admin", a, "method", "list", "rowsize", "1000").body.contains("b2" + n));
		has(page("admin", a, "method", "list", "rowsize", "1000", "isAvailable", "false").body, "b2" + n);
		has(pageGet("admin", a, "method", "delete", "fdId", a2.getFdId()).body, OK);
		assertFalse(page("admin", a, "method", "list", "rowsize", "1000", "isAvailable", "false").body.contains("b2" + n));

		String d = A + "sys_auth_default_area/sysAuthDefaultArea.do";
		has(page("admin", d, "method", "add").body, "name=\"authAreaId\"");
		has(page("admin", d, "method", "save", "loginUserId", p2.getFdId(), "authAreaId", a1.getFdId()).body, OK);
		has(page("admin", d, "method", "list", "rowsize", "1000").body, "p" + n + "</a>");
		// The default-area row is found by its user's id, since the save answer does not show the
		// new id.
		Object da = find("sysAuthDefaultAreaService", "sysAuthDefaultArea.loginUser.fdId", p2.getFdId());
		String id = ((com.selnotix.kmss.common.model.IBaseModel) da).getFdId();
		has(page("admin", d, "method", "view", "fdId", id).body, "a1" + n + "</span>");
		has(pageGet("admin", d, "method", "delete", "fdId", id).body, OK);
		// A delete without fdId gives the failure page.
		has(pageGet("admin", d, "method", "delete").body, FAIL);
	}

	@Test
	public void keepsSystemRolesAndTellsWhoHoldsThem() throws Exception {
		String r = A + "sys_auth_sys_role/sysAuthSysRole.do", q = A + "sys_auth_research/sysAuthResearch.do";
		// Before the role exists, the research page for p2 shows no system role section.
		assertFalse(page("admin", q, "method", "researchPerson", "personId", p2.getFdId()).body.contains("系统角色"));
		// a module's role, held by the second person
		SysAuthRole role = new SysAuthRole();
		role.setFdName("sys-authorization:table.sysAuthRole");
		role.setFdAlias("SYSROLE_T" + n);
		role.setFdType("0");
		role.setFdModulePath("/t" + n + "/");
		SysAuthUra ura = new SysAuthUra();
		ura.setAuthRole(role);
		ura.setOrgElement(p2);
		// The role holds p2 through one SysAuthUra that points back to the role, set before the
		// role is stored.
		role.setAuthUra(new ArrayList<SysAuthUra>(Arrays.asList(ura)));
		((IBaseService) SpringBeanUtil.getBean("sysAuthRoleService")).add(role);
		has(page("admin", r, "method", "list", "modulePath", "/t" + n + "/").body, "SYSROLE_T" + n);
		has(page("admin", r, "method", "list", "rowsize", "1000").body, "SYSROLE_ADMIN", "SYSROLE_T" + n);
		has(page("admin", r, "method", "view", "fdId", role.getFdId()).body, "SYSROLE_T" + n, ">p" + n + "</span>");
		// The edit form lists the holders' ids in fdOrgElementIds, which hold reads and rewrites.
		has(page("admin", r, "method", "edit", "fdId", role.getFdId()).body, "name=\"fdOrgElementIds\" value=\"" + p2.getFdId());
		has(page("admin", q, "method", "researchPerson", "personId", p2.getFdId()).body, ">p" + n + "</span>", "系统角色");
		has(page("admin", q, "method", "researchRole", "roleId", role.getFdId()).body, "p" + n);
		// An unknown person id gives the failure page.
		has(page("admin", q, "method", "researchPerson", "personId", "x" + n).body, FAIL);
		has(page("admin", r, "method", "systemInit").body, "系统角色已导入");
	}

	/** System init makes the roles the modules declare; the role screen lists those of a module. */
	@Test
	public void systemInitMakesTheModulesRoles() throws Exception {
		has(page("admin", R, "method", "systemInit").body, "系统角色已导入");
		has(page("admin", R, "method", "list", "modulePath", "/km/collaborate/", "rowsize", "100").body,
				"ROLE_KMCOLLABORATEMAIN_VIEW", "ROLE_KMCOLLABORATEMAIN_END");
		has(page("admin", R, "method", "list", "modulePath", "/sys/modeling/", "rowsize", "100").body,
				"ROLE_MODELING_APP_EDITOR");
	}

	/** A holder of the role administrators' role sees the administrators among the holders of a role he researches. */
	@Test
	public void roleAdministratorsSeeTheAdministrators() throws Exception {
		SysOrgPerson user = person("ra" + n);
		SysAuthRole role = new SysAuthRole();
		role.setFdName("ra" + n);
		role.setFdType("0");
		((IBaseService) SpringBeanUtil.getBean("sysAuthRoleService")).add(role);
		String q = A + "sys_auth_research/sysAuthResearch.do";
		// seen[0] is the research page without the alias role, and seen[1] is the page while the
		// user holds it.
		String[] seen = withoutAndWith(user, "ROLE_SYSAUTHROLE_ADMIN",
				() -> page(user.getFdLoginName(), q, "method", "researchRole", "roleId", role.getFdId()).body);
		assertFalse(seen[0], seen[0].contains("管理员"));
		has(seen[1], "<span id=\"authOrgNames\">", "管理员");
	}

	@Test
	public void guidesTheMoveIntoAreas() throws Exception {
		String t = A + "sys_auth_area_transfer/sysAuthAreaTransfer.do";
		has(page("admin", t, "method", "guide", "back", "true").body, "method=detectRole");
		has(page("admin", t, "method", "select").body, "value=\"transfer\"");
		// with areas off, a role of an area (no alias) does not fit
		SysAuthRole role = new SysAuthRole();
		role.setFdName("t" + n);
		role.setFdType("1");
		((IBaseService) SpringBeanUtil.getBean("sysAuthRoleService")).add(role);
		// With areas off, detectRole lists the area role, which has type "1" and no alias, as one
		// that does not fit.
		has(page("admin", t, "method", "detectRole").body, "t" + n + "</li>");
		has(page("admin", t, "method", "transfer", "transferAreaType", "true", "fdAreaId", "x", "fdAreaName", "m" + n,
				"fdModulePath", "/t" + n + "/").body, "m" + n + "</span>");
		has(page("admin", t, "method", "stopTransfer").body, "m" + n + "</span>");
		// After restartTransfer the page no longer shows the area name given to the transfer.
		assertFalse(page("admin", t, "method", "restartTransfer").body.contains("m" + n));
		((IBaseService) SpringBeanUtil.getBean("sysAuthRoleService")).delete(role);
	}

	@Test
	public void tellsWhichButtonsAUserMayUse() throws Exception {
		String u = A + "sys_auth_url_check/sysAuthUrlCheck.do", data = "[[\"edit\",\"" + A
				+ "sys_auth_category/sysAuthCategory.do?method=edit\"],[\"<list>\",\"" + A
				+ "sys_auth_category/sysAuthCategory.do?method=list\"]]";
		// Keys come back HTML-escaped: the button named <list> is answered as &lt;list&gt;.
		assertEquals("[{\"edit\":\"true\"},{\"&lt;list&gt;\":\"true\"}]",
				page("admin", u, "method", "checkUrlAuth", "data", data).body);
		// the same through the REST path, the buttons as a JSON list
		String answer = json("/data/sys-authorization/sysAuthUrlCheck/checkUrlAuth", "{\"data\":" + data + "}");
		// The same check goes through the JSON endpoint, so both entry points must agree.
		assertTrue(answer, answer.contains("\"success\":true") && answer.contains("{\"edit\":\"true\"}"));
	}

	/** A job of a user, by the answer he gets. */
	public interface Job {
		/**
		 * Allowed to throw, so a page call can be passed as a lambda.
		 */
		String answer() throws Exception;
	}

	/**
	 * The user's answers to the job without the module's role, and with it, given to him on the role screen (and
	 * taken away again).
	 */
	public static String[] withoutAndWith(SysOrgPerson user, String alias, Job job) throws Exception {
		// Asked first, before the role is given.
		String without = job.answer();
		hold(user, alias, true);
		try {
			return new String[] { without, job.answer() };
		} finally {
			// Runs even if the second answer throws, so the user never keeps the role after this
			// call.
			hold(user, alias, false);
		}
	}

	/** Gives the user the role, or takes it away, on the role screen: its edit form posted back with him added or left out. */
	static synchronized void hold(SysOrgPerson user, String alias, boolean held) throws Exception {
		// The method is static synchronized, so two concurrent calls cannot interleave reading and
		// posting the same role's holder list and lose one change.
		ISysAuthRoleService roles = (ISysAuthRoleService) SpringBeanUtil.getBean("sysAuthRoleService");
		// System init creates the modules' roles when the alias is not found yet.
		if (roles.getRoleByAlias(alias) == null) {
			has(page("admin", R, "method", "systemInit").body, "系统角色已导入");
		}
		String edit = page("admin", R, "method", "edit", "fdId", roles.getRoleByAlias(alias).getFdId()).body;
		List<String> form = new ArrayList<String>();
		// Collects every name/value pair of the edit page, in page order, into one flat list:
		// name, value, name, value. Entities are decoded with &amp; last, so "&amp;lt;" becomes
		// "&lt;" and not "<".
		Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(edit);
		while (field.find()) {
			form.add(field.group(1));
			form.add(field.group(2).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
					.replace("&amp;", "&"));
		}
		// A field's value sits right after its name in the flat list, hence indexOf plus one.
		int ids = form.indexOf("fdOrgElementIds") + 1, names = form.indexOf("fdOrgElementNames") + 1;
		// Ids and names are parallel lists joined by ";": position k of each is the same holder.
		List<String> id = new ArrayList<String>(Arrays.asList(form.get(ids).split(";"))),
				name = new ArrayList<String>(Arrays.asList(form.get(names).split(";")));
		// The user is first removed wherever he stands, so giving the role twice cannot list him
		// twice, and he is appended at the end.
		int at = id.indexOf(user.getFdId());
		if (at >= 0) {
			id.remove(at);
			name.remove(at);
		}
		if (held) {
			id.add(user.getFdId());
			name.add(user.getFdName());
		}
		// Splitting an empty field gives [""]. Without this line, adding an id would give ["", id]
		// and join as ";id" instead of "id".
		id.remove("");
		name.remove("");
		form.set(ids, String.join(";", id));
		form.set(names, String.join(";", name));
		// Posts every captured field back to the role screen, including any whose values are
		// untouched.
		has(page("admin", R, form.toArray(new String[0])).body, OK);
	}

	/** A new person, who is no administrator (password p). */
	public static SysOrgPerson person(String name) throws Exception {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(name);
		person.setFdLoginName(name);
		// The password is stored as the MD5 text of "p".
		person.setFdPassword(com.selnotix.kmss.util.MD5Util.getMD5String("p"));
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		return person;
	}

	/** the answer to a JSON body posted as the administrator */
	static String json(String path, String body) throws Exception {
		// start returns the program's base address, onto which the path is appended.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + path)
				.openConnection();
		conn.setRequestMethod("POST");
		// The X-Test-As-User header makes the request run as admin.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		try (java.io.InputStream in = conn.getInputStream()) {
			// The whole answer is read as UTF-8. An error status makes getInputStream throw
			// instead.
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/**
	 * Builds an area without saving it, so the caller can set admins first and store it.
	 */
	static SysAuthArea area(String name, SysAuthArea parent) {
		SysAuthArea area = new SysAuthArea();
		area.setFdName(name);
		area.setFdOrder(1);
		area.setFdIsAvailable(true);
		area.setFdParent(parent);
		return area;
	}

	/**
	 * Each missing text fails with the whole body in the message.
	 */
	static void has(String body, String... texts) {
		for (String text : texts) {
			assertTrue(text + " in: " + body, body.contains(text));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(String service, String property, String value) throws Exception {
		com.selnotix.kmss.common.dao.HQLInfo info = new com.selnotix.kmss.common.dao.HQLInfo();
		info.setWhereBlock(property + " = :v");
		info.setParameter("v", value);
		return (T) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(info);
	}
}
