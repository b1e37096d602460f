/*
 * Drives the unit and data-center screens through KmssServer page calls and checks the answers
 * against stored models fetched from Spring beans. Each test starts the server first and makes its
 * names unique with System.nanoTime, so rows left by earlier runs do not match the contains
 * checks. keepsUnits walks one unit through save, list, edit, copy, the JSON checks, the batch
 * changes and deletion. The settings test locks the shared settings row and restores it
 * afterwards. The sync test runs a local HttpServer as the data center and stops it in finally.
 */
package com.selnotix.kmss.sys.unit;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerPolicy;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitConfig;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.AESUtils;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** The unit screens as the administrator: two units of a new category, the checks and batch changes. */
public class KmImissiveUnitJobsTest {

	/**
	 * U is the unit action path; OK and FAIL are the success and failure texts the pages show.
	 */
	static final String U = "/sys/unit/km_imissive_unit/kmImissiveUnit.do", OK = "操作成功", FAIL = "操作失败";

	@Test
	public void keepsUnits() throws Exception {
		KmssServer.start();
		// cate holds both units; other is the target of the batch transfer.
		String n = "u" + System.nanoTime(), cate = category(n + "c"), other = category(n + "d");
		String a = IDGenerator.generateID(), b = IDGenerator.generateID();
		// The add form opened under a category shows that category's name.
		assertTrue(page("admin", U, "method", "add", "parentId", cate).body.contains(n + "c"));
		// Unit a is internal (nature 0) and has a pronouns code; b has nature 2 and has neither a
		// short name nor a pronouns code.
		assertTrue(page("admin", U, "method", "save", "fdId", a, "fdName", n + "A", "fdShortName", "a", "fdCode",
				n + "1", "fdNature", "0", "fdCategoryId", cate, "fdPronounsCode", n + "p", "fdIsAvailable", "true")
				.body.contains(OK));
		assertTrue(page("admin", U, "method", "save", "fdId", b, "fdName", n + "B", "fdCode", n + "2", "fdNature", "2",
				"fdCategoryId", cate, "fdIsAvailable", "true").body.contains(OK));
		// Filtering by nature 0 under the category must list a and leave out b.
		String list = page("admin", U, "method", "list", "parentId", cate, "q.fdNature", "0").body;
		assertTrue(list, list.contains(n + "A") && !list.contains(n + "B"));
		assertTrue(pageGet("admin", U, "method", "view", "fdId", a).body.contains(n + "c"));
		// The update renames a to E, and later checks look for that name.
		assertTrue(page("admin", U, "method", "update", "fdId", a, "fdName", n + "E", "fdNature", "0", "fdCode",
				n + "1", "fdCategoryId", cate).body.contains(OK));
		assertTrue(pageGet("admin", U, "method", "edit", "fdId", a).body.contains(n + "E"));
		// The copy form is expected to add (复制) to the name and not to carry over the pronouns
		// code.
		String copy = pageGet("admin", U, "method", "copy", "fdCopyId", a).body;
		assertTrue(copy, copy.contains(n + "E(复制)") && !copy.contains(n + "p"));
		// the checks answer JSON (or true/false) about what is stored
		assertEquals("{\"repeat\":\"true\"}", page("admin", U, "method", "checkUnique", "fdName", n + "E",
				"fdCategoryId", cate).body);
		// Passing a's own id as fdUnitId keeps its own name from counting as a repeat.
		assertEquals("{\"repeat\":\"false\"}", page("admin", U, "method", "checkUnique", "fdName", n + "E",
				"fdCategoryId", cate, "fdUnitId", a).body);
		assertEquals("{\"repeat\":\"true\"}", page("admin", U, "method", "checkUniqueCode", "fdCode", n + "1").body);
		// This check answers a plain false for the code saved on a.
		assertEquals("false", page("admin", U, "method", "checkPronounsCodeUnique", "pronounsCode", n + "p").body);
		// A name that no unit has gives false.
		assertEquals("{\"repeat\":\"false\"}", page("admin", U, "method", "checkUniqueByName", "fdUnitName", n + "X").body);
		// Asked about a and b, the answer names only a, under its new name.
		assertEquals("{\"flag\":\"true\",\"fdUnitNames\":\"" + n + "E\"}", page("admin", U, "method",
				"checkUintCateType", "fdUnitIds", a + ";" + b).body);
		// The unknown id is dropped, and the answer keeps a with a trailing semicolon.
		assertEquals("{\"fdUintIds\":\"" + a + ";\",\"fdUintNames\":\"" + n + "E;\"}", page("admin", U, "method",
				"checkUintAuth", "fdType", "all", "fdUintIds", a + ";no-such-unit").body);
		assertEquals("{\"decFlag\":\"true\"}", page("admin", U, "method", "checkDecUnit", "fdUnitId", b).body);
		// Of a and b, only a is returned.
		assertEquals("{\"fdUnitIds\":\"" + a + "\",\"fdUnitNames\":\"" + n + "E\"}", page("admin", U, "method",
				"removeDecUnit", "fdUnitIds", a + ";" + b).body);
		assertTrue(pageGet("admin", U, "method", "exportUnits", "ids", a + "," + b).body.contains(n + "B"));
		// an outer unit added in passing goes to the first category
		String added = page("admin", U, "method", "addUnit", "fdUnitName", n + "O").body;
		// The answer is JSON that carries the new unit's name.
		assertTrue(added, added.contains("\"fdName\":\"" + n + "O\""));
		// Moves b to the other category; the stored model is read back to confirm the move.
		assertTrue(page("admin", U, "method", "updateTransferBatch", "List_Selected", b, "categoryId", other)
				.body.contains(OK));
		assertEquals(n + "d", unit(b).getFdCategory().getFdName());
		// Marks b unavailable.
		assertTrue(page("admin", U, "method", "updateInvalidBatch", "List_Selected", b).body.contains(OK));
		assertFalse(unit(b).getFdIsAvailable());
		// An unknown id makes the batch answer with the failure text.
		assertTrue(page("admin", U, "method", "updateInvalidBatch", "List_Selected", "no-such-unit").body.contains(FAIL));
		assertTrue(page("admin", U, "method", "deleteall", "List_Selected", b).body.contains(OK));
		assertNull(unit(b));
		// Viewing a deleted unit shows the failure text.
		assertTrue(pageGet("admin", U, "method", "view", "fdId", b).body.contains(FAIL));
		// Deletes a single unit by GET.
		assertTrue(pageGet("admin", U, "method", "delete", "fdId", a).body.contains(OK));
		assertNull(unit(a));
	}

	/** The command-line main prints the Basic header of the exchange account the settings hold. */
	@Test
	public void mainPrintsTheAccountHeader() throws Exception {
		KmssServer.start();
		// the unit settings are one row for the test JVMs run side by side: one test changes them at a time
		java.sql.Connection lock = KmssServer.settingsLock(SysUnitConfig.class);
		// Holds the unit settings; before keeps a copy of their values so they can be put back.
		SysUnitConfig config = new SysUnitConfig();
		java.util.Map<String, String> before = new java.util.HashMap<String, String>(config.getDataMap());
		String printed;
		try {
			// The account that the main method reads.
			config.getDataMap().put("fdDecUser", "u");
			config.getDataMap().put("fdDecPassword", "p");
			config.save();
			// printed captures what main writes to standard output while it runs.
			printed = KmssServer.printed(() -> SysUnitUtil.main(new String[0]));
		} finally {
			// This runs even when the save or main fails, so the shared settings row gets its old
			// values back before the lock is released.
			config.getDataMap().clear();
			config.getDataMap().putAll(before);
			config.save();
			lock.close();
		}
		// The printed header must be the one built from the account u and password p.
		assertEquals("Basic dTpw", printed);
	}

	/**
	 * A new unit's nature: internal (0) for a user, left open for him with the settings role, and
	 * outer (1) for him when he opens the form for an outer unit.
	 */
	@Test
	public void settingsRoleLeavesANewUnitsNatureOpen() throws Exception {
		KmssServer.start();
		String run = "us" + System.nanoTime();
		// withoutAndWith runs the page call for the person first without the role and then with
		// it; indexes 0 and 1 hold the two bodies.
		String[] add = SysAuthJobsTest.withoutAndWith(
				SysAuthJobsTest.person(run), "ROLE_KMIMISSIVE_CONFIG_SETTING",
				() -> page(run, U, "method", "add").body);
		assertTrue(add[0], add[0].contains("name=\"fdNature\" value=\"0\""));
		assertTrue(add[1], add[1].contains("name=\"fdNature\" value=\"\""));
		String[] out = SysAuthJobsTest.withoutAndWith(
				SysAuthJobsTest.person(run + "o"), "ROLE_KMIMISSIVE_CONFIG_SETTING",
				() -> page(run + "o", U, "method", "add", "unitFlag", "out").body);
		// Only the answer given with the role is checked for the outer case.
		assertTrue(out[1], out[1].contains("name=\"fdNature\" value=\"1\""));
	}

	/** A data center's new address joins those its REST policy allows, though an allowed one starts with it. */
	@Test
	public void policyAllowsACentersNewIp() throws Exception {
		KmssServer.start();
		String n = "i" + System.nanoTime(), C = "/sys/unit/sys_unit_data_center/sysUnitDataCenter.do";
		// The first save gives the center the address 10.0.0.12.
		assertTrue(page("admin", C, "method", "save", "fdName", n, "fdAppkey", n + "k", "fdType", "0", "fdDataType",
				"json", "fdDomain", "http://127.0.0.1:1", "fdIp", "10.0.0.12", "fdAccount", "u", "fdPassword", "p",
				"fdRestModels", "imissive", "fdIsAvailable", "true").body.contains(OK));
		// The center is found by its appkey to get its id, which is also the id the policy is read
		// by below.
		String id = ((ISysUnitDataCenterService) SpringBeanUtil.getBean("sysUnitDataCenterService")).findByCode(n + "k")
				.getFdId();
		assertTrue(page("admin", C, "method", "update", "fdId", id, "fdName", n, "fdAppkey", n + "k", "fdType", "0",
				"fdIp", "10.0.0.1", "fdRestModels", "imissive", "fdIsAvailable", "true").body.contains(OK));
		SysRestserviceServerPolicy policy = (SysRestserviceServerPolicy) ((IBaseService) SpringBeanUtil
				.getBean("sysRestserviceServerPolicyService")).findByPrimaryKey(id, SysRestserviceServerPolicy.class, true);
		// The policy must keep both addresses, the old one first, joined by a semicolon.
		assertEquals("10.0.0.12;10.0.0.1", policy.getFdAccessIp());
	}

	/**
	 * The data centers and this system's units registered with them, and the units a data center
	 * (a server on this machine) holds for one of them synchronized; for the other it answers
	 * that the unit is gone.
	 */
	@Test
	public void synchronizesUnitsOfDataCenters() throws Exception {
		KmssServer.start();
		String n = "d" + System.nanoTime(), C = "/sys/unit/sys_unit_data_center/sysUnitDataCenter.do",
				CU = "/sys/unit/sys_unit_data_center_unit/sysUnitDataCenterUnit.do";
		// One unit as the center sends it; String.format fills fdId, fdCode, fdName and
		// fdShortName, and the center code is this run's appkey.
		String unit = "{\"fdId\":\"%s\",\"fdParentId\":\"\",\"fdCode\":\"%s\",\"fdCenterCode\":\"" + n
				+ "k\",\"fdName\":\"%s\",\"fdAddress\":\"\",\"fdMail\":\"\",\"fdShortName\":\"%s\",\"fdIsAvailable\":true}";
		// Status 0 with two units, with ids n i1 and n i2 and names n U1 and n U2.
		String units = "{\"status\":\"0\",\"datas\":{\"equalUnit\":[" + String.format(unit, n + "i1", n + "c1", n + "U1", "u1")
				+ "," + String.format(unit, n + "i2", n + "c2", n + "U2", "u2") + "]}}";
		// Port 0 lets the system pick a free port, which is read back below for the center's
		// domain.
		HttpServer center = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		center.createContext("/", x -> {
			// A query that names the gone code gets status 1001; every other query gets the two
			// units.
			byte[] answer = (x.getRequestURI().getQuery().contains(n + "gone") ? "{\"status\":\"1001\"}" : units)
					.getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		center.start();
		try {
			assertTrue(page("admin", C, "method", "add").body.contains("name=\"fdAppkey\""));
			// A second center saved through the page with an unreachable domain; it is renamed and
			// deleted later.
			assertTrue(page("admin", C, "method", "save", "fdName", n + "dc", "fdAppkey", n + "k2", "fdType", "0",
					"fdDataType", "json", "fdDomain", "http://127.0.0.1:1", "fdAccount", "u", "fdPassword", "p",
					"fdIsAvailable", "true").body.contains(OK));
			// This center is added through the service so that its domain can point at the local
			// server.
			SysUnitDataCenter dc = new SysUnitDataCenter();
			dc.setFdName(n + "dc1");
			dc.setFdAppkey(n + "k");
			dc.setFdType("0");
			dc.setFdDataType("json");
			dc.setFdDomain("http://127.0.0.1:" + center.getAddress().getPort());
			dc.setFdAccount("u");
			// The password is stored AES-encrypted with the appkey as the key, through
			// AESUtils.encrypt.
			dc.setFdPassword(AESUtils.encrypt("p", n + "k"));
			dc.setFdIsAvailable(true);
			String id = ((IBaseService) SpringBeanUtil.getBean("sysUnitDataCenterService")).add(dc);
			String list = page("admin", C, "method", "list", "rowsize", "1000").body;
			// The list shows both centers; the page-saved one is found by its appkey k2.
			assertTrue(list, list.contains(n + "dc1") && list.contains(n + "k2"));
			assertTrue(pageGet("admin", C, "method", "view", "fdId", id).body.contains("value=\"" + n + "k\""));
			// getCenters answers a JSON array holding the center's id and its name as label; an
			// unknown id gives an empty array.
			assertEquals("[{\"fdId\":\"" + id + "\",\"label\":\"" + n + "dc1\"}]",
					page("admin", C, "method", "getCenters", "fdId", id).body);
			assertEquals("[]", page("admin", C, "method", "getCenters", "fdId", "no-such-center").body);
			assertTrue(page("admin", C, "method", "editPassword", "fdId", id).body.contains("name=\"oldPassword\""));
			// A wrong old password is refused with its own message; the right one is accepted,
			// here keeping the password p.
			assertTrue(page("admin", C, "method", "editPassword", "fdId", id, "oldPassword", "x", "newPassword", "q")
					.body.contains("原密码输入错误"));
			assertTrue(page("admin", C, "method", "editPassword", "fdId", id, "oldPassword", "p", "newPassword", "p")
					.body.contains(OK));
			// Cuts the list just before the link text of the page-saved center, then takes the id
			// between the last fdId= and the quote that closes that link, so text ending fdId=abc"
			// gives abc.
			String other = list.substring(0, list.indexOf(">" + n + "dc<"));
			other = other.substring(other.lastIndexOf("fdId=") + 5, other.lastIndexOf('"'));
			assertTrue(page("admin", C, "method", "update", "fdId", other, "fdName", n + "dc2", "fdAppkey", n + "k2",
					"fdType", "0", "fdIsAvailable", "true").body.contains(OK));
			assertTrue(pageGet("admin", C, "method", "view", "fdId", other).body.contains(n + "dc2"));
			assertTrue(pageGet("admin", C, "method", "delete", "fdId", other).body.contains(OK));
			assertTrue(pageGet("admin", C, "method", "view", "fdId", other).body.contains(FAIL));

			// Two of this system's unit codes are registered with the local center; the second is
			// the one the center answers as gone.
			for (String code : new String[] { n + "code", n + "gone" }) {
				assertTrue(page("admin", CU, "method", "save", "fdUnitCode", code, "fdCenterIds", id, "fdIsAvailable",
						"true").body.contains(OK));
			}
			assertTrue(page("admin", CU, "method", "list", "rowsize", "1000").body.contains(n + "gone"));
			// Syncing at level 0 reaches the local center for each registered code.
			String synced = page("admin", U, "method", "syncUnit", "fdLevel", "0").body;
			// The gone code yields a message that names the center by its appkey and name.
			assertTrue(synced, synced.contains("\"centerCode\":\"" + n + "k\",\"centerName\":\"" + n
					+ "dc1\",\"msg\":\"平台中该系统单位已不存在或者失效，无法同步数据！\""));
			String outer = page("admin", U, "method", "list", "q.fdNature", "2", "rowsize", "1000").body;
			// The two units the center sent are stored with nature 2.
			assertTrue(outer, outer.contains(n + "U1") && outer.contains(n + "U2"));
		} finally {
			// Stopping with delay 0 frees the port at once.
			center.stop(0);
		}
	}

	/**
	 * Adds a category through the service and returns its id.
	 */
	static String category(String name) throws Exception {
		KmImissiveUnitCategory c = new KmImissiveUnitCategory();
		c.setFdName(name);
		return ((IBaseService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService")).add(c);
	}

	/**
	 * Reads a unit straight from the service; the test expects null once the unit has been
	 * deleted.
	 */
	static KmImissiveUnit unit(String id) throws Exception {
		return (KmImissiveUnit) ((IBaseService) SpringBeanUtil.getBean("kmImissiveUnitService")).findByPrimaryKey(id,
				null, true);
	}
}
