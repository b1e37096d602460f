/*
 * Drives the person centre on a running server as user admin. It saves, lists, views, stops and
 * reorders own navigation categories, saves system and own tab categories, adds, moves and removes
 * favourites, and checks the zone, portlet, module data and dialog pages. Each test appends a
 * nanoTime suffix to what it creates so repeated runs against the same data do not clash, and the
 * stored favourites are read back directly through stored. The server is started once for the
 * class.
 */
package com.selnotix.kmss.sys.person;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.portal.model.SysPortalLink;
import com.selnotix.kmss.sys.portal.model.SysPortalLinkDetail;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The person centre as the administrator: own navigation with its links, system tabs, favourites, home, settings, zone. */
public class SysPersonJobsTest {

	/**
	 * Base paths of the own navigation, system tab and favourite category actions; OK is the
	 * success text that result pages show.
	 */
	static final String NAV = "/sys/person/sys_person_mynav_category/sysPersonMyNavCategory.do",
			TAB = "/sys/person/sys_person_systab_category/sysPersonSysTabCategory.do",
			FAV = "/sys/person/sys_person_favorite_category/sysPersonFavoriteCategory.do", OK = "操作成功";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	@Test
	public void ownNavigation() throws Exception {
		// n makes the names unique for each run; one and two are generated ids sent as fdId so
		// these categories can later be viewed, stopped and reordered by id.
		String n = Long.toString(System.nanoTime()), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// The add page must contain the fdName input before anything is saved.
		assertTrue(go(NAV, "method", "add").contains("name=\"fdName\""));
		String saved = go(NAV, "method", "save", "fdId", one, "fdName", "a" + n, "fdOrder", "1", "fdStatus", "2",
				"fdLinks[0].fdName", "la" + n, "fdLinks[0].fdUrl", "/la" + n, "fdLinks[0].fdOrder", "1");
		assertTrue(saved, saved.contains(OK));
		assertTrue(go(NAV, "method", "save", "fdId", two, "fdName", "b" + n, "fdOrder", "2", "fdStatus", "2",
				"fdLinks[0].fdName", "lb" + n, "fdLinks[0].fdUrl", "/lb" + n, "fdLinks[0].fdOrder", "1").contains(OK));
		// An order of "x" is not a number, so this save fails and the answer names the fdOrder
		// field.
		assertTrue(go(NAV, "method", "save", "fdName", "c" + n, "fdOrder", "x").contains("fdOrder"));
		String list = go(NAV, "method", "list");
		// The list page shows category a and the link of category b, so categories are listed
		// together with their links.
		assertTrue(list, list.contains(">a" + n + "</a>") && list.contains(">lb" + n + "</a>"));
		assertTrue(go(NAV, "method", "view", "fdId", one).contains("<a href=\"/la" + n + "\">la" + n + "</a>"));
		// An unknown id gives the record-not-found message.
		assertTrue(go(NAV, "method", "view", "fdId", "x" + n).contains("记录不存在或已被删除"));
		// listMyNav answers JSON in which each link carries its address under the key url.
		String json = go(NAV, "method", "listMyNav");
		assertTrue(json, json.contains("\"fdName\":\"a" + n + "\"") && json.contains("\"url\":\"/lb" + n + "\""));
		// pageGet sends a GET request; go does not, and the last check of this method shows that
		// home.do refuses it.
		String home = pageGet("admin", "/sys/person/home.do").body;
		assertTrue(home, home.contains(">la" + n + "</a>"));
		// a stopped category is kept but no longer offered
		assertTrue(go(NAV, "method", "updateStatus", "List_Selected", two, "status", "1").contains(OK));
		// After status 1, category b's name no longer appears in listMyNav.
		assertFalse(go(NAV, "method", "listMyNav").contains("b" + n));
		// No fdOrder values are sent, so BaseCategoryAction.updateOrder takes its one-argument
		// path and orders by position in List_Selected: two first, then one.
		assertTrue(go(NAV, "method", "updateOrder", "List_Selected", two, "List_Selected", one).contains(OK));
		// the home page is read with GET only
		assertTrue(go("/sys/person/home.do").contains("操作失败"));
	}

	@Test
	public void systemTabsFavouritesSettingsAndZone() throws Exception {
		String n = Long.toString(System.nanoTime());
		// A tab category with a type and one link; the next save has no links, so a save without
		// fdLinks must also succeed.
		assertTrue(go(TAB, "method", "save", "fdName", "t" + n, "fdOrder", "1", "fdStatus", "2", "fdType", "shortcut",
				"fdLinks[0].fdName", "tl" + n, "fdLinks[0].fdUrl", "/tl" + n).contains(OK));
		assertTrue(go(TAB, "method", "save", "fdName", "u" + n, "fdOrder", "2", "fdStatus", "2", "fdType", "hotlink").contains(OK));
		String tabs = go(TAB, "method", "list");
		assertTrue(tabs, tabs.contains(">t" + n + "</a>") && tabs.contains(">u" + n + "</a>") && tabs.contains(">tl" + n + "</a>"));
		String model = "test.Cate" + n;
		// ids and names are repeated parameters, two of each, and quickAdd stores them as one row.
		assertTrue(go(FAV, "method", "quickAdd", "modelName", model, "ids", "i1", "ids", "i2", "names", "x" + n, "names", "y" + n)
				.contains(OK));
		// stored returns the fdCategoryIds of every row for the model; a single row holding the
		// joined ids prints as [i1;i2].
		assertEquals("[i1;i2]", stored(model).toString());
		// a model no module registered as a favourite category is not offered on the edit page
		assertFalse(go(FAV, "method", "edit").contains(model));
		// nothing to add: nothing kept, the same answer
		assertTrue(go(FAV, "method", "quickAdd", "modelName", model + "x").contains(OK));
		assertTrue(stored(model + "x").isEmpty());
		// The settings page is checked only for HTTP status 200.
		assertTrue(pageGet("admin", "/sys/person/setting.do").status == 200);
		// The zone home page with username admin shows the user paragraph; the same method without
		// a username fails, as the next line checks.
		String zone = go("/sys/person/zone.do", "method", "home", "username", "admin");
		assertTrue(zone, zone.contains("<p id=\"user\">") && zone.contains(" admin</p>"));
		assertTrue(go("/sys/person/zone.do", "method", "home").contains("操作失败"));
		// The zone view answers with a 302 redirect rather than a page.
		assertEquals(302, page("admin", "/sys/person/sys_person_zone/sysPersonZone.do", "method", "view").status);
	}

	@Test
	public void dialogsAndData() throws Exception {
		String roles = go("/data/sys-person/sysPersonZone/getAuthRoleAliases");
		// The role aliases JSON must report success and contain the admin role alias.
		assertTrue(roles, roles.contains("\"success\":true") && roles.contains("SYSROLE_ADMIN"));
		String counts = go("/sys/person/sys_person_module_data/sysPersonModuleData.do", "method", "getModuleData");
		assertTrue(counts, counts.matches("\\{.*\"todoDone\":[0-9]+.*\\}") && counts.contains("\"todo1\""));
		String links = go("/sys/person/sys_person_link/sysPersonLink.do", "method", "dialog");
		// The link dialog lists the shortcut and hotlink types as fdId entries.
		assertTrue(links, links.contains("fdId=shortcut, fdName=快捷方式") && links.contains("fdId=hotlink"));
		assertTrue(go("/sys/person/sys_person_category_link/sysPersonCategoryLink.do", "method", "dialog").contains("<ul id=\"categories\">"));
	}

	@Test
	public void ownTabsPortletsAndFavourites() throws Exception {
		String n = Long.toString(System.nanoTime()), MT = "/sys/person/sys_person_mytab_category/sysPersonMyTabCategory.do";
		// Two own tab categories are saved with the same order 1, so the pages below must show
		// both whatever their order.
		for (String m : new String[] { "a", "b" }) {
			assertTrue(go(MT, "method", "save", "fdName", "my" + m + n, "fdOrder", "1", "fdStatus", "2", "fdType", "shortcut").contains(OK));
		}
		// Both the list and the all method must show both tabs.
		for (String m : new String[] { "list", "all" }) {
			String tabs = go(MT, "method", m);
			assertTrue(m + tabs, tabs.contains(">mya" + n + "</a>") && tabs.contains(">myb" + n + "</a>"));
		}
		assertTrue(go(MT, "method", "portlet").contains("<h1>"));
		assertTrue(go(NAV, "method", "portlet").contains("<h1>"));
		assertTrue(go(NAV, "method", "select").contains("<table id=\"list\""));
		assertTrue(go(TAB, "method", "save", "fdName", "st" + n, "fdOrder", "1", "fdStatus", "2", "fdType", "shortcut").contains(OK));
		assertTrue(go(TAB, "method", "all").contains(">st" + n + "</a>"));
		// Each select page of the link action must answer with status 200.
		for (String m : new String[] { "homeSelect", "hotlinkSelect", "shortcutSelect" }) {
			assertEquals(m, 200, pageGet("admin", "/sys/person/sys_person_link/sysPersonLink.do", "method", m).status);
		}
		// favourites of the one model the code keeps without a module's dialog: reordered, one removed
		String model = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow", a = "a" + n, b = "b" + n;
		// The answer is not checked here; the moveUpdate check below shows whether a and b were
		// stored.
		go(FAV, "method", "quickAdd", "modelName", model, "ids", a, "ids", b, "names", "x", "names", "y");
		// The new order is sent as one ';'-joined value each for ids and names, with b before a.
		String moved = go(FAV, "method", "moveUpdate", "modelName", model, "ids", b + ";" + a, "names", "y;x");
		assertTrue(moved + stored(model), moved.contains(OK) && stored(model).toString().contains(b + ";" + a));
		// the order sent as one value per favourite is kept in the same list
		assertTrue(go(FAV, "method", "moveUpdate", "modelName", model, "ids", a, "ids", b, "names", "x", "names", "y").contains(OK));
		assertTrue(stored(model).toString(), stored(model).toString().contains(a + ";" + b));
		// quickRemove takes b out and leaves a in the stored value.
		assertTrue(go(FAV, "method", "quickRemove", "modelName", model, "ids", b, "names", "y").contains(OK));
		assertTrue(stored(model).toString(), stored(model).toString().contains(a) && !stored(model).toString().contains(b));
		// a favourite flow is listed with its form's name, also when no add link is asked for
		String app = IDGenerator.generateID();
		// A modeling application and a form are created to give the flow a model; the form's JSON
		// answer carries the form's fdId.
		go("/sys/modeling/base/modelingApplication.do", "method", "save", "fdId", app, "fdAppName", "m" + n);
		String form = go("/sys/modeling/base/modelingAppModel.do", "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", "m" + n);
		IBaseService forms = (IBaseService) SpringBeanUtil.getBean("modelingAppModelService");
		ModelingAppFlow flow = new ModelingAppFlow();
		flow.setFdName("f" + n);
		// The regex replaces the whole body with one fdId value; the greedy leading .* means the
		// last "fdId" in the text is the one kept.
		flow.setFdModel((ModelingAppModel) forms.findByPrimaryKey(form.replaceAll("(?s).*\"fdId\":\"([^\"]*)\".*", "$1")));
		((IBaseService) SpringBeanUtil.getBean("modelingAppFlowService")).add(flow);
		// The flow was added directly through its service; quickAdd now makes it a favourite by
		// its generated id.
		assertTrue(go(FAV, "method", "quickAdd", "modelName", model, "ids", flow.getFdId(), "names", "f" + n).contains(OK));
		String cates = go(FAV, "method", "favoriteWithCate", "modelName", model);
		// favoriteWithCate lists the flow with its id as value and the form's name, m plus n, as
		// cateName.
		assertTrue(cates, cates.contains("\"value\":\"" + flow.getFdId() + "\"") && cates.contains("\"cateName\":\"m" + n + "\""));
		// An unknown model gives an empty JSON array, with or without a key.
		assertEquals("[]", go(FAV, "method", "favorite", "modelName", "no.Model" + n).trim());
		assertEquals("[]", go(FAV, "method", "favoriteWithCate", "modelName", "no.Model" + n, "key", "k").trim());
		// update on an unknown model still answers OK.
		assertTrue(go(FAV, "method", "update", "modelName", "no.Model" + n).contains(OK));
		// the person portlets, the module data and the switch areas: no module adds to them here
		assertTrue(go("/sys/person/sys_person_zone/sysPersonZone.do", "method", "personHead").contains("<p id=\"user\">"));
		assertTrue(go("/sys/person/sys_person_zone/sysPersonZone.do", "method", "personInfo").contains("<p id=\"user\">"));
		// dispatchGet reports where the request was forwarded instead of following it: an unknown
		// fdId is forwarded to the default head image, which must exist under target/webapp.
		String head = KmssServer.dispatchGet("admin", "/sys/person/sys_person_zone/sysPersonZone.do", "method", "img", "fdId", "x" + n).getForwardedUrl();
		assertEquals("/sys/person/resource/images/head.png", head);
		assertTrue(new java.io.File("target/webapp" + head).isFile());
		assertEquals("[]", go("/sys/person/sys_person_portlet/sysPersonPortlet.do", "method", "getMineStatPortlet").trim());
		assertEquals("[]", go("/sys/person/sys_person_portlet/sysPersonPortlet.do", "method", "getStatPortlet").trim());
		// getListData answers an array holding one empty list when no module adds data.
		assertEquals("[[]]", go("/sys/person/sys_person_module_data/sysPersonModuleData.do", "method", "getListData").trim());
		assertEquals("[]", go("/sys/person/sys_person_switch_area/sysPersonSwitchArea.do", "method", "getDataList").trim());
		assertEquals("[]", go("/sys/person/sys_person_switch_area/sysPersonSwitchArea.do", "method", "getData", "curId", n).trim());
		assertTrue(go("/data/sys-person/sysPersonPortlet/listPortlet").contains("\"success\":true"));
	}

	@Test
	public void zoneInfoAndStatLists() throws Exception {
		String Z = "/sys/person/sys_person_zone/sysPersonZone.do", P = "/sys/person/sys_person_portlet/sysPersonPortlet.do";
		// Without an fdId, info returns the current user's JSON, here admin's; an unknown fdId
		// gives the not-found message.
		String info = go(Z, "method", "info");
		assertTrue(info, info.contains("\"fdLoginName\":\"admin\""));
		assertTrue(go(Z, "method", "info", "fdId", "x" + System.nanoTime()).contains("记录不存在或已被删除"));
		// The same info is read through the data endpoint, with an empty JSON object as the body.
		info = KmssServer.pageJson("admin", "/data/sys-person/sysPersonZone/info", "{}").body;
		assertTrue(info, info.contains("\"success\":true") && info.contains("\"fdLoginName\":\"admin\""));
		// no module adds counts to the portal here: the lists are empty, a detail of no model is refused
		assertTrue(go(P, "method", "listStat").contains("<table id=\"list\""));
		assertTrue(go(P, "method", "listMineStat", "q.key", "x").contains("<table id=\"list\""));
		assertTrue(go("/data/sys-person/sysPersonPortlet/listStat").contains("\"success\":true"));
		// details for an unknown model returns an empty data list; without fdModelNames the call
		// reports failure.
		assertTrue(go("/data/sys-person/sysPersonPortlet/details", "fdModelNames", "no.Model").contains("\"data\":[]"));
		assertTrue(go("/data/sys-person/sysPersonPortlet/details").contains("\"success\":false"));
	}

	@Test
	public void ownTabPortalLinks() throws Exception {
		// A portal link category of type shortcut with two links is stored directly through the
		// base service, so the own tab dialogs have something to offer.
		String n = Long.toString(System.nanoTime()), MT = "/sys/person/sys_person_mytab_category/sysPersonMyTabCategory.do";
		SysPortalLink category = new SysPortalLink();
		category.setFdName("pc" + n);
		category.setFdType("shortcut");
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		base.add(category);
		for (String m : new String[] { "a", "b" }) {
			SysPortalLinkDetail link = new SysPortalLinkDetail();
			link.setFdName("pl" + m + n);
			link.setFdUrl("/pl" + m + n);
			link.setSysPortalLink(category);
			base.add(link);
		}
		// The shortcut dialog lists the category by id and name and passes the type on; the
		// hotlink dialog must not list it.
		String dialog = go(MT, "method", "dialog", "type", "shortcut");
		assertTrue(dialog, dialog.contains(category.getFdId() + " pc" + n) && dialog.contains("type=shortcut"));
		assertFalse(go(MT, "method", "dialog", "type", "hotlink").contains("pc" + n));
		// select with q.nav lists the category's links as name and address cells; adding q.key plb
		// plus n narrows the list to the matching link.
		String links = go(MT, "method", "select", "q.nav", category.getFdId(), "type", "shortcut");
		assertTrue(links, links.contains("<td>pla" + n + "</td><td>/pla" + n + "</td>") && links.contains("<td>plb" + n + "</td>"));
		links = go(MT, "method", "select", "q.nav", category.getFdId(), "q.key", "plb" + n);
		assertTrue(links, links.contains("plb" + n) && !links.contains("pla" + n));
		// An unknown category gives no table cells at all.
		assertFalse(go(MT, "method", "select", "q.nav", "x" + n).contains("<td>"));
	}

	/** The category ids the administrator keeps as favourites of the model. */
	static List<?> stored(String model) throws Exception {
		// Only the ids column is selected, and the model is passed in as the named parameter m.
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysPersonFavoriteCategory.fdCategoryIds");
		hql.setWhereBlock("sysPersonFavoriteCategory.fdCategoryModel=:m");
		hql.setParameter("m", model);
		return ((IBaseService) SpringBeanUtil.getBean("sysPersonFavoriteCategoryService")).findValue(hql);
	}

	/**
	 * Sends every request as admin through page and returns only the body, dropping the status.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return page("admin", path, nameValues).body;
	}
}
