/*
 * Drives the modeling module's designer screens and the pages an application's users open, end to
 * end against a running test server, with one test method per group of screens. Most tests first
 * save a fresh application and, where needed, a form. Every name is built from a run string that
 * holds System.nanoTime, so list and search pages can be checked by substring without clashing
 * with data from earlier runs. Requests go through helpers imported from SysModelingJobsTest and
 * the two local senders multipart and phone, and each assertion checks the HTML or JSON text that
 * comes back. Some entities are stored through their services or DAOs rather than through a
 * screen.
 */
package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.L;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.V;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShare;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingMindMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The modeling screens of spaces, behaviour logs and the designer's look-ups, behind the licence check. */
public class SysModelingScreensJobsTest {

	/**
	 * Action paths of the screens under test; each request picks its action by the method
	 * parameter. The same action name can exist under both base and main, as S and MS both answer
	 * index for one space.
	 */
	static final String S = "/sys/modeling/base/modelingAppSpace.do", MS = "/sys/modeling/main/modelingAppSpace.do",
			B = "/sys/modeling/base/sysModelingBehaviorLog.do",
			J = "/sys/modeling/base/modelingAjax.do", FL = "/sys/modeling/base/modelingFormModifiedLog.do",
			PV = "/sys/modeling/base/pcAndMobileView.do", U = "/sys/modeling/auth/sysModelingAuthUrlCheck.do",
			MO = "/sys/modeling/base/mobile/modelingAppMobile.do", PL = "/sys/modeling/base/pcAndMobileListView.do",
			MT = "/sys/modeling/base/modelingMaintenance.do";

	/**
	 * Creates two spaces under a fresh application and follows one of them through list, JSON
	 * look-up, view, edit and both index pages. An unknown space id must bring back the not-found
	 * text 该视图不存在.
	 */
	@Test
	public void keepsSpacesOfAnApplication() throws Exception {
		// run carries System.nanoTime, for instance s81234567, so names such as s81234567a belong
		// to this run alone and can be searched for as substrings in pages that also list older
		// data.
		String app = IDGenerator.generateID(), run = "s" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// The add form must carry the application id in its hidden fdApplicationId field, which is
		// how a space is tied to its application when it is saved.
		assertTrue(go(S, "method", "add", "fdAppId", app).contains("name=\"fdApplicationId\" value=\"" + app + "\""));
		for (String n : new String[] { "a", "b" }) {
			// Each save must answer with a page pointing at space/index_body.jsp for this
			// application, that is, back to the application's space index.
			assertTrue(go(S, "method", "save", "fdName", run + n, "fdDesc", "d" + n, "fdApplicationId", app, "fdConfig",
					"{}").contains("space/index_body.jsp?fdAppId=" + app));
		}
		// rowsize 1000 asks for one large page, so both new spaces fit on it even when earlier
		// runs have left many others.
		String list = go(S, "method", "list", "fdAppId", app, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// The JSON look-up lists spaces as text/value/type entries. The value of the entry whose
		// text is run+a is the space id used below.
		String json = get(S, "method", "findSpaceJsonByAppId", "fdAppId", app);
		assertTrue(json, json.contains("\"text\":\"" + run + "b\"") && json.contains("\"type\":\"space\""));
		String one = null;
		// Scans the whole array and keeps the value whose text equals run+a. Other entries leave
		// one unchanged, so one stays null if a was never listed.
		for (Object o : JSONArray.fromObject(json)) {
			one = (run + "a").equals(((JSONObject) o).getString("text")) ? ((JSONObject) o).getString("value") : one;
		}
		String view = go(S, "method", "view", "fdId", one);
		// The view shows the space name as the h1 and the application's name (run itself) in a
		// span, so it also proves the space's link to its application.
		assertTrue(view, view.contains("<h1 id=\"fdName\">" + run + "a</h1>") && view.contains(">" + run + "</span>"));
		assertTrue(go(S, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		// index takes the space id as spaceId rather than fdId and echoes it back in a hidden
		// paragraph.
		assertTrue(go(S, "method", "index", "spaceId", one).contains("<p id=\"fdId\" hidden>" + one + "</p>"));
		// Prefixing x to run gives an id that no stored record can have, so the not-found text
		// must come back.
		assertTrue(go(S, "method", "index", "spaceId", "x" + run).contains("该视图不存在"));
		// the same page as the application's users open it
		assertTrue(go(MS, "method", "index", "spaceId", one).contains("<p id=\"fdId\" hidden>" + one + "</p>"));
		assertTrue(go(MS, "method", "index", "spaceId", "x" + run).contains("该视图不存在"));
		// Asked through go instead of get, the same look-up answers an empty array even though two
		// spaces exist, like the GET-only look-ups of findsFormsByName.
		assertEquals("[]", go(S, "method", "findSpaceJsonByAppId", "fdAppId", app).trim());
	}

	/** Behaviour logs listed by form; only a running behaviour is sent the stop. */
	@Test
	public void listsAndStopsBehaviourLogs() throws Exception {
		// Two logs are added straight through the service: a with status 1 and b with status 2.
		// Both share run as their model name, which is the list filter below.
		String run = "b" + System.nanoTime();
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			SysModelingBehaviorLog log = new SysModelingBehaviorLog();
			// (char)('a' + i) gives 'a' and then 'b', so the two names are run+a and run+b.
			log.setFdName(run + (char) ('a' + i));
			log.setFdModelName(run);
			log.setFdStatus(i + 1);
			ids[i] = service("sysModelingBehaviorLogService").add(log);
		}
		// q.fdModelName filters the list by model name, and both logs carry run there.
		String list = go(B, "method", "list", "q.fdModelName", run, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// A filter of x+run matches neither log, so no text of this run may appear on the page.
		assertTrue(!go(B, "method", "list", "q.fdModelName", "x" + run).contains(run));
		assertTrue(go(B, "method", "view", "fdId", ids[1]).contains("<h1 id=\"fdName\">" + run + "b</h1>"));
		// Only the log saved with status 1 is accepted for stopping. The status 2 log and an id
		// that does not exist both answer status false.
		assertTrue(go(B, "method", "stopBehaviorRunning", "logId", ids[0]).contains("\"status\":true"));
		assertTrue(go(B, "method", "stopBehaviorRunning", "logId", ids[1]).contains("\"status\":false"));
		assertTrue(go(B, "method", "stopBehaviorRunning", "logId", "x" + run).contains("\"status\":false"));
		// The count totals answer JSON whose series array must hold seven entries. The raw answer
		// serves as the failure message.
		String counts = go(B, "method", "getBehaviorCountTotal");
		assertEquals(counts, 7, JSONObject.fromObject(counts).getJSONArray("series").size());
	}

	/** The designer's look-ups of forms and applications by name (GET only). */
	@Test
	public void findsFormsByName() throws Exception {
		String app = IDGenerator.generateID(), run = "j" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// Two forms, run+a and run+b, under the new application; one and two hold their ids for
		// the look-ups that follow.
		String one = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String two = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		// searchModelingAll groups its hits by application id under modelList. Each group has the
		// application's name and a models object keyed by form id.
		JSONObject all = JSONObject.fromObject(get(J, "method", "searchModelingAll", "searchName", run))
				.getJSONObject("modelList").getJSONObject(app);
		assertEquals(run, all.getString("name"));
		assertEquals(run + "b", all.getJSONObject("models").getJSONObject(two).getString("name"));
		// A search for run+a, for example j5a, cannot match j5b, so form two must be absent while
		// form a's name is present.
		String some = get(J, "method", "searchModeling", "searchName", run + "a");
		assertTrue(some, some.contains("\"name\":\"" + run + "a\"") && !some.contains(two));
		// The list of all applications must name the new application in a text entry.
		assertTrue(get(J, "method", "getAllApplicationInfos").contains("\"text\":\"" + run + "\""));
		// the forms of one application, asked for by its id
		JSONArray byApp = JSONObject.fromObject(get(J, "method", "searchModelingByApp", "fdAppId", app)).getJSONArray("modelList");
		// The look-up by application must give exactly this application's two forms and nothing
		// else.
		assertTrue(byApp.toString(), byApp.size() == 2 && byApp.toString().contains(one) && byApp.toString().contains(two));
		// Through go rather than get, the search answers an empty object, as the GET only note
		// above says.
		assertEquals("{}", go(J, "method", "searchModelingAll", "searchName", run).trim());
	}

	/** The change logs of a form's design, listed by form; a field look-up needs both its ids. */
	@Test
	public void listsChangeLogsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "l" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String[] ids = new String[2];
		// Two change logs are stored through the service. fdIp holds run+a and run+b, which the
		// list shows as link text.
		for (int i = 0; i < 2; i++) {
			ModelingFormModifiedLog log = new ModelingFormModifiedLog();
			log.setFdIp(run + (char) ('a' + i));
			// The log needs the persisted form object, not just its id, so the form is loaded
			// through its service first.
			log.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
			log.setDocCreateTime(new java.util.Date());
			ids[i] = service("modelingFormModifiedLogService").add(log);
		}
		// Listed by fdModelId, both logs of this form must show.
		String list = go(FL, "method", "list", "fdModelId", model, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// listed by their creation day alone, with no form named
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// q.docCreateTime is sent twice with the same day, so both values name today; log a must
		// be among the hits.
		String byDay = go(FL, "method", "list", "q.docCreateTime", today, "q.docCreateTime", today, "rowsize", "1000");
		assertTrue(byDay, byDay.contains(">" + run + "a</a>"));
		String view = go(FL, "method", "view", "fdId", ids[0]);
		// The view shows fdIp as its h1 and the form's name, which is run, in a span.
		assertTrue(view, view.contains("<h1 id=\"fdIp\">" + run + "a</h1>") && view.contains(">" + run + "</span>"));
		// With both formId and fieldId the mapping look-up answers success; here the log's id
		// serves as formId and f1 as the field id.
		assertTrue(go(FL, "method", "getFieldMapping", "formId", ids[0], "fieldId", "f1").contains("\"status\":\"success\""));
		// Without fieldId the same look-up answers with 参数错误 instead.
		assertTrue(go(FL, "method", "getFieldMapping", "formId", ids[0]).contains("参数错误"));
	}

	/** A view pair makes a PC and a mobile view of its name; toView opens the PC one for a PC. */
	@Test
	public void keepsViewPairsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "p" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String one = null;
		for (String n : new String[] { "a", "b" }) {
			// Each pair save must answer code 200 with the new pair's fdId.
			String json = go(PV, "method", "saveBaseInfoByAjax", "fdName", run + n, "modelMainId", model);
			assertTrue(json, json.contains("\"code\":200"));
			// The ternary sets one only on the first pass, so it keeps a's id; b's save is still
			// checked but its id is dropped.
			one = one == null ? JSONObject.fromObject(json).getString("fdId") : one;
		}
		// toView answers with a redirect, and location holds its target. The target must open the
		// PC view with the given record id passed on as fdId.
		String to = KmssServer.pageGet("admin", PV, "method", "toView", "pamId", one, "fdId", "r" + run).location;
		assertTrue(to, to.contains("/sys/modeling/main/modelingAppView.do?method=modelView&viewId=") && to.endsWith("&fdId=r" + run));
		// Extracts the id between viewId= and the next &. For
		// .../modelingAppView.do?method=modelView&viewId=ab12&fdId=rp7 it gives ab12.
		String pc = to.replaceAll(".*viewId=(\\w+)&.*", "$1");
		// The PC view made by the pair carries the pair's name, run+a.
		assertTrue(go(V, "method", "view", "fdId", pc).contains(">" + run + "a</h1>"));
		// Renaming the pair to run+c must rename its PC view too, as the next view shows.
		assertTrue(go(PV, "method", "updateBaseInfoByAjax", "fdId", one, "fdName", run + "c").contains("\"code\":200"));
		assertTrue(go(V, "method", "view", "fdId", pc).contains(">" + run + "c</h1>"));
		// The same update sent through get is refused with code 500.
		assertTrue(get(PV, "method", "updateBaseInfoByAjax", "fdId", one, "fdName", "x").contains("\"code\":500"));
		// An unknown pair gives no redirect, so location is null.
		assertTrue(KmssServer.pageGet("admin", PV, "method", "toView", "pamId", "x" + run).location == null);
	}

	/** The buttons the administrator may use, named as the page shows them (escaped). */
	@Test
	public void checksButtonsOfAPage() throws Exception {
		String run = "u" + System.nanoTime();
		// data is a JSON array of [label, url] pairs, with urls of A and M. The first label wraps
		// run in < and > to test escaping.
		String data = "[[\"<" + run + ">\",\"" + A + "?method=delete\"],[\"" + run + "b\",\"" + M + "?method=add\"]]";
		String json = go(U, "method", "checkUrlAuth", "data", data);
		// The answer maps each label to "true". The first label comes back HTML-escaped as
		// &lt;run&gt;.
		assertTrue(json, json.contains("{\"&lt;" + run + "&gt;\":\"true\"}") && json.contains("{\"" + run + "b\":\"true\"}"));
	}

	/** The mobile home pages of an application; one is opened only with its application named. */
	@Test
	public void keepsMobileHomePages() throws Exception {
		String app = IDGenerator.generateID(), run = "o" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String add = go(MO, "method", "add", "fdAppId", app);
		// The add form carries the application id and a save action.
		assertTrue(add, add.contains("name=\"fdApplicationId\" value=\"" + app + "\"") && add.contains("value=\"save\""));
		for (String n : new String[] { "a", "b" }) {
			// A save answers with a link back to edit for this application, where the page writes
			// & as &amp;.
			assertTrue(go(MO, "method", "save", "docSubject", run + n, "fdApplicationId", app, "fdIndex", "custom")
					.contains("modelingAppMobile.do?method=edit&amp;fdAppId=" + app));
		}
		String list = go(MO, "method", "list", "fdAppId", app, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// (?s) lets . cross line breaks, so the whole page is replaced by the id in the
		// fdId=...\"> just before run+a's link text. For fdId=9f3\">o5a</a> it yields 9f3.
		String one = list.replaceAll("(?s).*fdId=(\\w+)\">" + run + "a</a>.*", "$1");
		assertTrue(go(MO, "method", "edit", "fdAppId", app, "fdId", one).contains("value=\"" + run + "a\""));
		// The update renames a to run+c, which the next edit must show.
		assertTrue(go(MO, "method", "update", "fdId", one, "docSubject", run + "c", "fdApplicationId", app).contains(OK));
		assertTrue(go(MO, "method", "edit", "fdAppId", app, "fdId", one).contains("value=\"" + run + "c\""));
		// An edit without fdAppId finds no record and answers 记录不存在或已被删除.
		assertTrue(go(MO, "method", "edit", "fdId", one).contains("记录不存在或已被删除"));
	}

	/** The phone design's templates: the home page's template list (none ships); a new page of a listed type starts from its own. */
	@Test
	public void opensThePhoneDesignTemplates() throws Exception {
		String app = IDGenerator.generateID(), run = "y" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// The home page's template list comes back as an empty template array, with no errmsg key.
		String index = get(MO, "method", "getIndexTemplate");
		assertTrue(index, index.contains("\"data\":{\"template\":[]}") && !index.contains("errmsg"));
		// A new page of type list starts from the empty design configuration {} in fdDesignCfg.
		String add = go(MO, "method", "add", "fdAppId", app, "fdType", "list");
		assertTrue(add, add.contains("<textarea name=\"fdDesignCfg\">{}</textarea>"));
	}

	/** A list view pair needs its form; toView opens its PC list view for a PC. */
	@Test
	public void keepsListViewPairsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "q" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String one = null;
		for (String n : new String[] { "a", "b" }) {
			String json = go(PL, "method", "saveBaseInfoByAjax", "fdName", run + n, "modelMainId", model);
			assertTrue(json, json.contains("\"code\":200"));
			one = one == null ? JSONObject.fromObject(json).getString("fdId") : one;
		}
		// Without modelMainId the save is refused with code 500, because a list view pair needs
		// its form.
		assertTrue(go(PL, "method", "saveBaseInfoByAjax", "fdName", run + "x").contains("\"code\":500"));
		// Here toView is given no record id, and its redirect opens listview.do's index with
		// listviewId.
		String to = KmssServer.pageGet("admin", PL, "method", "toView", "pamId", one).location;
		assertTrue(to, to.contains("/sys/modeling/main/listview.do?method=index&listviewId="));
		// Takes the word characters after listviewId=; unlike the view pair's target, no later
		// parameter is needed to end the match.
		String pc = to.replaceAll(".*listviewId=(\\w+).*", "$1");
		// The PC list view made by the pair carries run+a, and after the rename it carries run+c.
		assertTrue(go(L, "method", "view", "fdId", pc).contains(">" + run + "a</h1>"));
		assertTrue(go(PL, "method", "updateBaseInfoByAjax", "fdId", one, "fdName", run + "c").contains("\"code\":200"));
		assertTrue(go(L, "method", "view", "fdId", pc).contains(">" + run + "c</h1>"));
	}

	/** An upgrade of the chosen forms runs in the background and is logged under its name. */
	@Test
	public void startsAnUpgradeOfForms() throws Exception {
		String app = IDGenerator.generateID(), run = "t" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// selected is JSON naming the forms to upgrade, here the one form's id; name labels the
		// log row.
		String started = go(MT, "method", "doCfgUpgrade", "name", run, "selected", "{\"forms\":[\"" + model + "\"]}");
		assertTrue(started, started.contains("\"code\":200"));
		// the log row turns to finished (-1) once the background task has run
		String done = "(?s).*<td>" + run + "</td>\\s*<td>MaintenanceCfgUpgradeContext</td>\\s*<td>-1</td>.*", list = "";
		// Polls at most 75 times, sleeping 200 ms after each miss, so the task gets about 15
		// seconds. The loop stops as soon as the page matches.
		for (int i = 0; i < 75 && !list.matches(done); i++, Thread.sleep(200)) {
			list = go(MT, "method", "list", "rowsize", "1000");
		}
		// If the row never finished, the assertion fails with the last page as its message.
		assertTrue(list, list.matches(done));
		// selected of x is not the forms JSON, so the start is refused with 403 and 参数异常.
		String refused = go(MT, "method", "doCfgUpgrade", "name", run + "x", "selected", "x");
		assertTrue(refused, refused.contains("\"code\":403") && refused.contains("参数异常"));
	}

	/** The database check's item selection and script download answer without a check having run. */
	@Test
	public void answersTheDatabaseCheckWithoutAResult() throws Exception {
		String DC = "/sys/modeling/base/modelingDbCheck.do";
		// With no check run, updateCheckedResultItem answers -1 both for an unknown level and when
		// no level is given.
		assertEquals("-1", go(DC, "method", "updateCheckedResultItem", "level", "x", "checked", "true").trim());
		assertEquals("-1", go(DC, "method", "updateCheckedResultItem", "checked", "true").trim());
		// page gives the raw response rather than text. The SQL download still succeeds with
		// status 200, but its body is empty.
		KmssServer.Response sql = KmssServer.page("admin", DC, "method", "downloadCheckedSql", "level", "x");
		assertEquals(200, sql.status);
		assertEquals(0, sql.bytes.length);
	}

	/**
	 * A Gantt view of a designed form, set up in the designer (add, save, edit, update, copy): its records as
	 * projects and missions; a user's time dimension, colour scheme and a record's milestone show in its data.
	 */
	@Test
	public void ganttShowsTheRecords() throws Exception {
		// g is fixed in advance so that save, edit, update and the business calls can all name the
		// same Gantt view.
		String run = "g" + System.nanoTime(), app = IDGenerator.generateID(), g = IDGenerator.generateID();
		// SM comes from SysModelingMainJobsTest. today as yyyy-MM-dd is the records' creation day
		// and also the day asked for in indexData.
		String G = "/sys/modeling/base/gantt.do", B = "/sys/modeling/main/business.do", SM = SysModelingMainJobsTest.SM,
				today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// The form comes from SysModelingXformJobsTest.designed. red is fixed in advance so the
		// milestone below can name that record.
		String model = SysModelingXformJobsTest.designed(app, run), red = IDGenerator.generateID();
		// Two records, run+red and run+blue, created today at 10:00 with fd_a set to their colour;
		// only the red one gets the prepared id.
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SM, "method", "save", "fdId", "red".equals(colour) ? red : IDGenerator.generateID(), "fdAppModelId",
					model, "docSubject", run + colour, "docCreateTime", today + " 10:00", "extendDataFormInfo.value(fd_a)", colour)
					.contains(OK));
		}
		// the fields a view's subject may take
		String fields = go("/sys/modeling/main/modelingAppView.do", "method", "getSubjectOption", "fdModelId", model);
		assertTrue(fields, fields.contains("fd_a"));
		String add = get(G, "method", "add", "fdModelId", model);
		assertTrue(add, add.contains("name=\"modelMainId\" value=\"" + model + "\"") && add.contains("value=\"save\""));
		// The config takes each record's subject as its title and starts and ends each mission at
		// docCreateTime, with day as the time dimension, and it shows docSubject and fd_a.
		// fdDisplay and the condition fields are JSON strings nested inside the JSON, hence the
		// double escaping.
		String cfg = "{\"table\":{\"showField\":{\"value\":\"$docSubject$\"},\"progress\":{\"value\":\"\"},"
				+ "\"startTimeField\":\"docCreateTime\",\"endTimeField\":\"docCreateTime\",\"timeDimension\":\"day\","
				+ "\"fdDisplay\":\"[{\\\"field\\\":\\\"docSubject\\\"},{\\\"field\\\":\\\"fd_a\\\"}]\",\"fdDisplayText\":\"S;C\","
				+ "\"condition\":\"[]\",\"fdOrderBy\":\"[]\",\"fdWhere\":\"[]\",\"fdCustomWhereType\":\"0\"}}";
		// A save under the prepared id g answers with a link to gantt_index.jsp for the form; the
		// update below does the same.
		String save = go(G, "method", "save", "fdId", g, "fdName", run, "modelMainId", model, "fdConfig", cfg);
		assertTrue(save, save.contains("gantt_index.jsp?fdModelId=" + model));
		assertTrue(go(G, "method", "edit", "fdId", g).contains("value=\"" + run + "\""));
		assertTrue(go(G, "method", "update", "fdId", g, "fdName", run + "e", "modelMainId", model, "fdConfig", cfg)
				.contains("gantt_index.jsp?fdModelId=" + model));
		// business.do renders a view chosen by type and businessId, and this one must list both
		// records.
		String index = go(B, "method", "index", "type", "gantt", "businessId", g);
		assertTrue(index, index.contains(run + "red") && index.contains(run + "blue"));
		assertTrue(go(B, "method", "index", "type", "gantt", "businessId", "x" + run).contains("该视图不存在"));
		// the user's own time dimension and colour scheme, and a milestone on a record
		go(B, "method", "saveGanttTimeDimension", "type", "gantt", "businessId", g, "modelId", model, "timeDimension", "month");
		go(B, "method", "saveGanttCustomColor", "type", "gantt", "businessId", g, "modelId", model, "defaultColorListId", "2");
		// The first milestone on the red record answers isExit false. The same title and position
		// sent again answers isExit true.
		assertTrue(go(B, "method", "saveMilepost", "type", "gantt", "businessId", g, "modelId", model, "fdModelRecordId", red,
				"titleVal", "m" + run, "positionType", "1", "positionVal", today, "showIconValue", "1").contains("\"isExit\":\"false\""));
		assertTrue(go(B, "method", "saveMilepost", "type", "gantt", "businessId", g, "modelId", model, "fdModelRecordId", red,
				"titleVal", "m" + run, "positionType", "1", "positionVal", today).contains("\"isExit\":\"true\""));
		// indexData echoes today and carries the saved colour list index and time dimension.
		// missionData holds the records, with fd_a as itemDesc, and the milestone's title.
		JSONObject data = JSONObject.fromObject(go(B, "method", "indexData", "type", "gantt", "businessId", g, "today", today));
		JSONObject table = data.getJSONObject("table");
		assertEquals(today, data.getString("today"));
		assertEquals(2, data.getInt("colorListIndex"));
		assertEquals("month", table.getJSONObject("timeData").getString("defaultValue"));
		String missions = table.getJSONObject("missionData").toString();
		assertTrue(missions, missions.contains("\"itemDesc\":\"red\"") && missions.contains("\"titleVal\":\"m" + run + "\""));
		// Picks the fdId that stands just before showIconValue, which is the milestone's id; the
		// greedy .* takes the last such match. For ...\"fdId\":\"m9\",\"showIconValue... it gives
		// m9.
		String milepost = missions.replaceAll(".*\"fdId\":\"(\\w+)\",\"showIconValue.*", "$1");
		go(B, "method", "deleteMilepost", "type", "gantt", "businessId", g, "fdId", milepost);
		// After the delete, no text m+run is left in the data.
		assertTrue(!go(B, "method", "indexData", "type", "gantt", "businessId", g).contains("m" + run));
		// Without a type, indexData answers status 403.
		assertEquals("{\"status\":\"403\"}", go(B, "method", "indexData", "businessId", g).trim());
		// a copy keeps the configuration under a new name
		assertTrue(go(G, "method", "copyView", "List_Selected", g).contains(OK));
		HQLInfo h = new HQLInfo();
		h.setWhereBlock("modelingGantt.modelMain.fdId = :m");
		h.setParameter("m", model);
		assertEquals(2, service("modelingGanttService").findList(h).size());
	}

	/**
	 * A mind map and a tree view of a designed form (the code has no designer screen for them: made through their
	 * services), opened at business.do: the records hang under their root, named by the node's formula.
	 */
	@Test
	public void mindMapAndTreeViewShowTheRecords() throws Exception {
		String run = "n" + System.nanoTime(), app = IDGenerator.generateID(), B = "/sys/modeling/main/business.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		// The mind map needs the persisted form object, loaded by id, as its modelMain.
		ModelingAppModel main = (ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model);
		ModelingMindMap map = new ModelingMindMap();
		map.setFdName(run);
		map.setModelMain(main);
		// The root is named r+run. One other node sits on the form, connected to the root, and
		// names each record by the formula $docSubject$, so the records become the root's
		// children.
		map.setFdConfig("{\"fdRootNode\":{\"fdRootNodeName\":\"r" + run + "\",\"defaultShowStyle\":\"0\",\"showTree\":\"1\"},"
				+ "\"fdOtherNode\":[{\"fdTargetModelId\":\"" + model + "\",\"fdIsConnectRoot\":\"1\",\"fdPreNode\":\"[]\","
				+ "\"fdNodeName\":\"$docSubject$\",\"fdWhereBlock\":\"[]\",\"nodeSettingId\":\"s1\"}]}");
		String mapId = service("modelingMindMapService").add(map);
		// indexData for type mindMap answers mindTree, a nested name/children tree.
		JSONObject tree = JSONObject.fromObject(go(B, "method", "indexData", "type", "mindMap", "businessId", mapId))
				.getJSONObject("mindTree");
		assertEquals("r" + run, tree.getString("name"));
		String children = tree.getJSONArray("children").toString();
		assertTrue(children, children.contains("\"name\":\"" + run + "red\"") && children.contains("\"name\":\"" + run + "blue\""));
		String index = go(B, "method", "index", "type", "mindMap", "businessId", mapId);
		assertTrue(index, index.contains(run + "red") && index.contains(run + "blue"));
		// An unknown map id brings back the not-found text.
		assertTrue(go(B, "method", "index", "type", "mindMap", "businessId", "x" + run).contains("该视图不存在"));
		ModelingTreeView view = new ModelingTreeView();
		view.setFdName(run);
		view.setModelMain(main);
		// The tree view's root is t+run, expanded to level 2. One node with index 1 sits under
		// index 0, the root, and names records by docSubject.
		view.setFdConfig("{\"fdRootNode\":{\"fdRootNodeName\":\"t" + run + "\",\"extendLevel\":\"2\"},\"fdOtherNode\":[{"
				+ "\"fdIndex\":\"1\",\"fdPreIndex\":\"0\",\"fdTargetModelId\":\"" + model + "\",\"fdNodeName\":\"$docSubject$\","
				+ "\"fdWhereBlock\":\"[]\",\"fdOrder\":\"[]\"}]}");
		String viewId = service("modelingTreeViewService").add(view);
		JSONObject data = JSONObject.fromObject(go(B, "method", "indexData", "type", "treeView", "businessId", viewId));
		// extendLevel is echoed from the config as text.
		assertEquals("2", data.getString("extendLevel"));
		assertEquals("t" + run, data.getJSONObject("treeData").getString("name"));
		children = data.getJSONObject("treeData").getJSONArray("children").toString();
		assertTrue(children, children.contains("\"name\":\"" + run + "red\"") && children.contains("\"name\":\"" + run + "blue\""));
		assertTrue(go(B, "method", "index", "type", "treeView", "businessId", viewId).contains(run + "blue"));
	}

	/**
	 * An external query of a designed form: PC and mobile find the records matching the condition given (none
	 * without one); one past its end date is refused; the mobile header names its query.
	 */
	@Test
	public void externalQueryFindsTheRecords() throws Exception {
		String run = "e" + System.nanoTime(), app = IDGenerator.generateID(), EQ = "/sys/modeling/main/externalQuery.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		// ended is a second form with no records; its query below gets an end date in the past.
		String ended = SysModelingJobsTest.id(go(SysModelingJobsTest.M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "x"));
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		// Each pair holds a form id and its query's end date. The designed form stays open until
		// 2999-01-01, and the ended form has been closed since 2000-01-01.
		for (String[] q : new String[][] { { model, "2999-01-01" }, { ended, "2000-01-01" } }) {
			ModelingExternalQuery query = new ModelingExternalQuery();
			query.setFdModel((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(q[0]));
			// An enabled query that shows docSubject and searches by fd_a. The inner arrays are
			// JSON strings, hence the escaped quotes.
			query.setFdConfig("{\"isEnable\":\"1\",\"endTime\":\"" + q[1] + "\",\"displayType\":\"1\",\"displayField\":"
					+ "\"[{\\\"field\\\":\\\"docSubject\\\"}]\",\"conditionField\":\"[{\\\"field\\\":\\\"fd_a\\\"}]\"}");
			// its service also makes the anonymous link's token, which needs Redis (off here)
			TransactionStatus tx = TransactionUtils.beginTransaction();
			((IBaseDao) SpringBeanUtil.getBean("modelingExternalQueryDao")).add(query);
			// The commit makes the query visible to the requests below, which run outside this
			// transaction.
			TransactionUtils.commit(tx);
		}
		// q.fd_a of red finds only run+red, and blue stays out; the mobile query does the reverse.
		String pc = go(EQ, "method", "queryForPc", "fdAppModelId", model, "q.fd_a", "red");
		assertTrue(pc, pc.contains("<td>" + run + "red</td>") && !pc.contains(run + "blue"));
		String mobile = go(EQ, "method", "queryForMobile", "fdAppModelId", model, "q.fd_a", "blue");
		assertTrue(mobile, mobile.contains("<td>" + run + "blue</td>") && !mobile.contains(run + "red"));
		// With no condition the PC query finds nothing, so its total is 0.
		assertTrue(go(EQ, "method", "queryForPc", "fdAppModelId", model).contains("<p id=\"total\">0</p>"));
		// The ended form's query is past its end date and is refused with 操作失败.
		assertTrue(go(EQ, "method", "queryForPc", "fdAppModelId", ended, "q.fd_a", "red").contains("操作失败"));
		// The mobile header links to the mobile query of this form and names run.
		String nav = go(EQ, "method", "getMobileNavInfo", "fdModelId", model);
		assertTrue(nav, nav.contains("externalQuery.do?method=queryForMobile&fdAppModelId=" + model) && nav.contains(run));
	}

	/**
	 * A shared designed form submitted from outside (a multipart post, as its page sends uploads): the record is
	 * stored with its form value; a second submit passes the share's total and is refused.
	 */
	@Test
	public void externalShareStoresASubmit() throws Exception {
		String run = "h" + System.nanoTime(), app = IDGenerator.generateID(), X = "/sys/modeling/main/externalShare.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		ModelingExternalShare share = new ModelingExternalShare();
		share.setFdModel((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		// The share's token is run, unique to this run.
		share.setFdToken(run);
		// formConfig is itself a JSON string inside fdConfig. It is enabled until 2099-01-01 with
		// commitTotalCount 1, so one submit is taken and the second must be refused.
		share.setFdConfig("{\"formConfig\":\"{\\\"isEnable\\\":\\\"1\\\",\\\"endTime\\\":\\\"2099-01-01\\\",\\\"commitTotalCount\\\":1,"
				+ "\\\"isCommitLimitEnable\\\":\\\"0\\\",\\\"isRunBehavior\\\":\\\"0\\\",\\\"fileLimitCount\\\":1,"
				+ "\\\"singleFileSize\\\":1,\\\"fileMaxSize\\\":1}\"}");
		// stored through its DAO: the service's add keeps the share's token in Redis, which is off here
		TransactionStatus tx = TransactionUtils.beginTransaction();
		((IBaseDao) SpringBeanUtil.getBean("modelingExternalShareDao")).add(share);
		TransactionUtils.commit(tx);
		// The add page gives the form id in its fdModelId field, which both submits send back.
		String add = get(X, "method", "add", "fdAppModelId", model), formId = SysModelingMainJobsTest.field(add, "fdModelId");
		// Sent as multipart, the first submit stores run+a with fd_a red and answers status 1.
		String saved = multipart(X, "method", "save", "fdAppModelId", model, "fdModelId", formId, "docSubject", run + "a",
				"extendDataFormInfo.value(fd_a)", "red");
		assertTrue(saved, saved.contains("\"status\":\"1\""));
		// Only the first submit's subject is expected among the form's records.
		assertEquals(run + "a;", SysModelingMainJobsTest.records(model));
		// The second submit goes past the total of 1. It answers status -1 with 该表单的提交总数已达上限, and
		// the records stay as they were.
		String again = multipart(X, "method", "save", "fdAppModelId", model, "fdModelId", formId, "docSubject", run + "b");
		assertTrue(again, again.contains("\"status\":\"-1\"") && again.contains("该表单的提交总数已达上限"));
		assertEquals(run + "a;", SysModelingMainJobsTest.records(model));
	}

	/** A multipart post of the fields given, as the administrator. */
	static String multipart(String path, String... nameValues) throws Exception {
		// The boundary only has to be absent from the values, and with a nanoTime suffix a clash
		// with these short values is unlikely.
		String boundary = "----" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		// Each name/value pair becomes one form-data part: a boundary line, its
		// Content-Disposition header, a blank line, then the value and CRLF. nameValues must have
		// an even length, because nameValues[i + 1] is read for every name.
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(nameValues[i])
					.append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
		}
		// The closing boundary carries a trailing -- to end the body.
		body.append("--").append(boundary).append("--\r\n");
		// KmssServer.start() gives the base URL that the path is appended to.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		// The request names admin in the X-Test-As-User header, so it is sent as the administrator
		// the doc comment speaks of.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (java.io.OutputStream out = conn.getOutputStream()) {
			// The body goes out as UTF-8 bytes, so values outside ASCII keep their characters.
			out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// Bodies with a status of 400 or above are in the error stream, so the text is read from
		// whichever stream holds it and returned for the assertions.
		try (java.io.InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/**
	 * An application's mobile home page as its users open it (its design and its defaults), the charts it may
	 * show, and the counts of its portal parts.
	 */
	@Test
	public void opensTheMobileHomePage() throws Exception {
		String run = "w" + System.nanoTime(), app = IDGenerator.generateID(), MM = "/sys/modeling/main/mobile/modelingAppMainMobile.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		// A home page whose design sets title to t+run, which the index and the default mode
		// config must both show.
		assertTrue(go(MO, "method", "save", "docSubject", run, "fdApplicationId", app, "fdIndex", "custom", "fdDesignCfg",
				"{\"title\":\"t" + run + "\"}").contains(OK));
		// The users' index takes the application id as fdId and shows the application's name as
		// its h1.
		String index = go(MM, "method", "index", "fdId", app);
		assertTrue(index, index.contains("<h1 id=\"appName\">" + run + "</h1>") && index.contains("t" + run));
		assertTrue(go(MM, "method", "getDefaultModeCfg", "fdId", app).contains("\"title\":\"t" + run + "\""));
		// Without fdId the default config answers 应用id不能为空！, and the index without it answers
		// 操作失败.
		assertTrue(go(MM, "method", "getDefaultModeCfg").contains("应用id不能为空！"));
		assertTrue(go(MM, "method", "index").contains("操作失败"));
		HQLInfo admin = new HQLInfo();
		// An HQL filter that selects the admin person, who becomes the charts' creator.
		admin.setWhereBlock("sysOrgPerson.fdLoginName = 'admin'");
		// Two charts, run+a and run+b, with the application id as fdKey and ModelingAppModel's
		// class name as model name. getChartData then finds them by appId.
		for (String n : new String[] { "a", "b" }) {
			// as the chart pages keep them: with their creator
			DbEchartsChart c = new DbEchartsChart();
			c.setDocCreator((SysOrgPerson) service("sysOrgPersonService").findFirstOne(admin));
			c.setDocCreateTime(new java.util.Date());
			c.setDocSubject(run + n);
			c.setFdKey(app);
			c.setFdModelName(ModelingAppModel.class.getName());
			service("dbEchartsChartService").add(c);
		}
		String charts = go(MO, "method", "getChartData", "appId", app, "chartType", "chart");
		assertTrue(charts, charts.contains("\"text\":\"" + run + "a\"") && charts.contains("\"text\":\"" + run + "b\""));
		// ekp_ plus run names a table, and all three base names below point at it.
		String table = "ekp_" + run;
		JSONObject counts = JSONObject.fromObject(go(MO, "method", "getPortalDatas", "type", "customer", "customBaseName", table,
				"clueBaseName", table, "bussBaseName", table));
		// The three counts must add up to 6, since 6 minus 4 leaves 2.
		assertEquals(2, counts.getInt("custom") + counts.getInt("clue") + counts.getInt("buss") - 4);
		// A base name with a space in it, table + " x", makes the whole answer empty.
		assertEquals("", go(MO, "method", "getPortalDatas", "type", "customer", "customBaseName", table, "clueBaseName", table,
				"bussBaseName", table + " x").trim());
		// a table of the database that no form designed is not counted
		assertEquals("", go(MO, "method", "getPortalDatas", "type", "customer", "customBaseName", "sys_org_element",
				"clueBaseName", table, "bussBaseName", table).trim());
	}

	/**
	 * A collection view and a calendar view of a designed form as a phone opens them: the view's form, its
	 * records, and the records of the calendar's days; an unknown view is refused.
	 */
	@Test
	public void phoneOpensCollectionAndCalendarViews() throws Exception {
		String run = "v" + System.nanoTime(), app = IDGenerator.generateID(), cv = IDGenerator.generateID(),
				cal = IDGenerator.generateID(), MC = "/sys/modeling/main/mobile/modelingAppMobileCollectionView.do",
				ML = "/sys/modeling/main/mobile/modelingAppMainMobileListView.do",
				today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"docCreateTime", today + " 10:00", "extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String cfg = "{\"fdCondition\":[],\"fdOrder\":[],\"fdDisplaySet\":{},\"fdOperation\":[],\"fdDisplay\":"
				+ "[{\"field\":\"docSubject\"},{\"field\":\"fd_a\"}]}";
		// Saves collection view cv, of fdType 0, with the same display config for PC and phone
		// (docSubject, then fd_a) and no where block settings.
		assertTrue(go("/sys/modeling/base/collectionView.do", "method", "save", "fdId", cv, "fdName", run, "fdType", "0", "fdModelId",
				model, "fdConfig", "{\"fdPcCfg\":" + cfg + ",\"fdMobileCfg\":" + cfg + ",\"fdCommon\":{\"fdWhereBlock\":"
						+ "{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}").contains(OK));
		// data renders each record as table cells of its subject followed by its colour.
		String data = go(MC, "method", "data", "listViewsId", cv);
		assertTrue(data, data.contains("<td>" + run + "red</td><td>red</td>") && data.contains("<td>" + run + "blue</td><td>blue</td>"));
		// Both mobile screens open the view's index with the application's name and the form id,
		// and both refuse an unknown view with 操作失败.
		for (String path : new String[] { MC, ML }) {
			String index = go(path, "method", "listViewIndex", "listViewId", cv);
			assertTrue(index, index.contains("<h1 id=\"appName\">" + run + "</h1>") && index.contains(">" + model + "</p>"));
			assertTrue(go(path, "method", "listViewIndex", "listViewId", "x" + run).contains("操作失败"));
		}
		// The calendar takes its dates from docCreateTime and its title from t+run, and titles
		// each day's entries by docSubject.
		String calCfg = "{\"fdCondition\":[],\"fdOrder\":[],\"fdDateField\":{\"field\":\"docCreateTime\"},\"fdSummary\":[],"
				+ "\"fdCalendarTitle\":{\"value\":\"t" + run + "\"},\"fdCalendarShowField\":{\"field\":\"docSubject\"},"
				+ "\"fdDisplaySet\":{},\"showMode\":\"0\",\"fdViewId\":\"\"}";
		// The calendar save answers with text that holds the form id.
		assertTrue(go("/sys/modeling/base/calendar.do", "method", "save", "fdId", cal, "fdName", run, "modelMainId", model,
				"fdConfig", "{\"fdPcCfg\":" + calCfg + ",\"fdMobileCfg\":" + calCfg + ",\"fdCommon\":{\"fdWhereBlock\":"
						+ "{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}").contains(model));
		// The range runs from 00:00 to 23:59 today, which covers both records created at 10:00.
		String days = go("/sys/modeling/main/mobile/calendar.do", "method", "indexData", "businessId", cal, "fdStart",
				today + " 00:00", "fdEnd", today + " 23:59");
		assertTrue(days, days.contains("\"title\":\"" + run + "red\"") && days.contains("\"title\":\"" + run + "blue\""));
		// An unknown calendar asked with no range answers empty.
		assertEquals("", go("/sys/modeling/main/mobile/calendar.do", "method", "indexData", "businessId", "x" + run).trim());
	}

	/** A record opened in its form's PC view, straight or through its view pair; an unknown view is refused. */
	@Test
	public void opensARecordInItsView() throws Exception {
		String app = IDGenerator.generateID(), run = "r" + System.nanoTime(), rec = IDGenerator.generateID(),
				MV = "/sys/modeling/main/modelingAppView.do", MP = "/sys/modeling/main/pcAndMobileView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// rec is fixed in advance so the views below can open this record.
		assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdId", rec, "fdAppModelId", model, "docSubject", run + "r")
				.contains(OK));
		String pam = JSONObject.fromObject(go(PV, "method", "saveBaseInfoByAjax", "fdName", run, "modelMainId", model)).getString("fdId");
		// The id of the pair's PC view is taken from toView's redirect, between viewId= and the
		// next &.
		String pc = KmssServer.pageGet("admin", PV, "method", "toView", "pamId", pam, "fdId", rec).location
				.replaceAll(".*viewId=(\\w+)&.*", "$1");
		assertTrue(go(MV, "method", "modelView", "viewId", pc, "fdId", rec).contains(run + "r"));
		// Under main, pcAndMobileView's toView renders the record itself rather than a redirect.
		assertTrue(go(MP, "method", "toView", "pamId", pam, "fdId", rec).contains(run + "r"));
		assertTrue(go(MV, "method", "modelView", "viewId", "x" + run, "fdId", rec).contains("该视图不存在"));
		// ids lists record ids split by ;, here rec and an id that does not exist.
		String exists = go(MP, "method", "isExitView", "pamId", pam, "ids", rec + ";x" + run);
		// JSON key order is not fixed, so either order of fdId and isExit is accepted.
		assertTrue(exists, exists.contains("{\"fdId\":\"" + rec + "\",\"isExit\":\"true\"}") || exists.contains("\"isExit\":\"true\",\"fdId\":\"" + rec + "\""));
		// The unknown id must be answered with isExit false, in either key order.
		assertTrue(exists, exists.matches(".*x" + run + "\"?,\"isExit\":\"false.*") || exists.contains("\"isExit\":\"false\",\"fdId\":\"x" + run));
		// Without fdModelId, the subject options answer empty.
		assertEquals("", go(MV, "method", "getSubjectOption").trim());
	}

	/**
	 * A form's mobile list views in the designer (add, save, list, edit, update, delete); a home page whose design
	 * counts one is named when that one is checked.
	 */
	@Test
	public void keepsMobileListViewsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "y" + System.nanoTime(), ML = "/sys/modeling/base/mobile/modelingAppMobileListView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String add = get(ML, "method", "add", "fdModelId", model);
		assertTrue(add, add.contains("value=\"" + model + "\"") && add.contains("value=\"save\""));
		for (String n : new String[] { "a", "b" }) {
			// Two list views, run+a and run+b, each with an empty view config.
			assertTrue(go(ML, "method", "save", "fdName", run + n, "fdModelId", model, "fdViewCfg", "{}").contains(OK));
		}
		String list = go(ML, "method", "list", "fdModelId", model, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// Each regex keeps the id in the fdId link just before the given name, so one is a's id
		// and two is b's.
		String one = list.replaceAll("(?s).*fdId=(\\w+)\">" + run + "a</a>.*", "$1"),
				two = list.replaceAll("(?s).*fdId=(\\w+)\">" + run + "b</a>.*", "$1");
		assertTrue(go(ML, "method", "edit", "fdModelId", model, "fdId", one).contains("value=\"" + run + "a\""));
		// The update answers with a link to index_body.jsp for the form.
		assertTrue(go(ML, "method", "update", "fdId", one, "fdName", run + "c", "fdModelId", model)
				.contains("index_body.jsp?fdModelId=" + model));
		assertTrue(go(ML, "method", "edit", "fdId", one).contains("value=\"" + run + "c\""));
		// No home page counts one yet, so the relation check answers an empty array.
		assertEquals("[]", go(ML, "method", "checkTabRelation", "tabId", one).trim());
		// A home page whose design lists one in a countLv entry; after it, checkTabRelation must
		// name that page, run.
		assertTrue(go(MO, "method", "save", "docSubject", run, "fdApplicationId", app, "fdDesignCfg",
				"{\"listView\":{\"attr\":{\"listViews\":{\"value\":[{\"countLv\":\"" + one + "\"}]}}}}").contains(OK));
		String used = go(ML, "method", "checkTabRelation", "tabId", one);
		assertTrue(used, used.contains("\"text\":\"" + run + "\""));
		// deleteall removes two, so run+b is gone from the list.
		go(ML, "method", "deleteall", "List_Selected", two);
		assertTrue(!go(ML, "method", "list", "fdModelId", model, "rowsize", "1000").contains(run + "b"));
	}

	/**
	 * A calendar view in the designer (add, edit, update, copy) and its days' data there (indexData); without a
	 * view type the data is empty.
	 */
	@Test
	public void calendarDesignerKeepsItsViews() throws Exception {
		String run = "k" + System.nanoTime(), app = IDGenerator.generateID(), cal = IDGenerator.generateID(),
				C = "/sys/modeling/base/calendar.do", today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"docCreateTime", today + " 10:00", "extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String add = get(C, "method", "add", "fdModelId", model);
		assertTrue(add, add.contains("value=\"" + model + "\"") && add.contains("value=\"save\""));
		String cfg = "{\"fdPcCfg\":{\"fdCondition\":[],\"fdOrder\":[],\"fdDateField\":{\"field\":\"docCreateTime\"},"
				+ "\"fdSummary\":[],\"fdCalendarTitle\":{\"value\":\"t" + run + "\"},\"fdCalendarShowField\":{\"field\":"
				+ "\"docSubject\"},\"fdDisplaySet\":{},\"showMode\":\"0\",\"fdViewId\":\"\"},\"fdMobileCfg\":{},"
				+ "\"fdCommon\":{\"fdWhereBlock\":{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}";
		// cfg fills only the PC part (docCreateTime dates, title t+run, subject shown) and leaves
		// the mobile part empty.
		assertTrue(go(C, "method", "save", "fdId", cal, "fdName", run, "modelMainId", model, "fdConfig", cfg).contains(model));
		assertTrue(go(C, "method", "edit", "fdId", cal).contains("value=\"" + run + "\""));
		assertTrue(go(C, "method", "update", "fdId", cal, "fdName", run + "e", "modelMainId", model, "fdConfig", cfg)
				.contains("calendar_index.jsp?fdModelId=" + model));
		assertTrue(go(C, "method", "edit", "fdId", cal).contains("value=\"" + run + "e\""));
		// indexData with type calendar and today's range gives both records as titled entries.
		String days = go(C, "method", "indexData", "type", "calendar", "businessId", cal, "fdStart", today + " 00:00", "fdEnd",
				today + " 23:59");
		assertTrue(days, days.contains("\"title\":\"" + run + "red\"") && days.contains("\"title\":\"" + run + "blue\""));
		// Without a type, indexData answers an empty array.
		assertEquals("[]", go(C, "method", "indexData", "businessId", cal).trim());
		// copyView adds a second calendar for the form, so the count by modelMain comes to 2.
		assertTrue(go(C, "method", "copyView", "List_Selected", cal).contains(OK));
		HQLInfo h = new HQLInfo();
		h.setWhereBlock("modelingCalendar.modelMain.fdId = :m");
		h.setParameter("m", model);
		assertEquals(2, service("modelingCalendarService").findList(h).size());
	}

	/**
	 * Collection views in the designer (edit, update, the form's views by kind, copy): a form with one has a new
	 * list view.
	 */
	@Test
	public void collectionDesignerKeepsItsViews() throws Exception {
		String run = "z" + System.nanoTime(), app = IDGenerator.generateID(), cv = IDGenerator.generateID(),
				B = "/sys/modeling/base/collectionView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		// Before any collection view is saved, the form has no new list view.
		assertTrue(go(B, "method", "checkNewListView", "fdModelId", model).contains("\"isExistNewListView\":false"));
		String cfg = "{\"fdPcCfg\":{\"fdPageSetting\":\"1\",\"fdCondition\":[],\"fdOrder\":[],\"fdDisplaySet\":{},\"fdOperation\":[],"
				+ "\"fdDisplay\":\"[{\\\"field\\\":\\\"docSubject\\\"}]\"},\"fdMobileCfg\":{},"
				+ "\"fdCommon\":{\"fdWhereBlock\":{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}";
		// The PC config sets fdPageSetting 1 and shows docSubject; fdDisplay is a JSON string
		// inside the JSON.
		assertTrue(go(B, "method", "save", "fdId", cv, "fdName", run, "fdType", "0", "fdModelId", model, "fdConfig", cfg).contains(OK));
		assertTrue(go(B, "method", "edit", "fdId", cv, "fdModelId", model).contains("value=\"" + run + "\""));
		assertTrue(go(B, "method", "update", "fdId", cv, "fdName", run + "e", "fdType", "0", "fdModelId", model, "fdConfig", cfg)
				.contains("collection/index_body.jsp?fdModelId=" + model));
		assertTrue(go(B, "method", "checkNewListView", "fdModelId", model).contains("\"isExistNewListView\":true"));
		// The form's PC views (isMobile false) include the renamed run+e.
		String views = go(B, "method", "getListViewDataByModelId", "modelId", model, "isMobile", "false");
		assertTrue(views, views.contains("\"fdName\":\"" + run + "e\""));
		assertTrue(go(B, "method", "copyViews", "List_Selected", cv).contains(OK));
		String copies = go(B, "method", "getListViewDataByModelId", "modelId", model, "isMobile", "false");
		// split cuts the answer at each "fdName":" followed by run+e, so two occurrences give
		// three parts and 3 − 1 = 2, the view and its copy. The pattern holds no characters that
		// are special in a regex, so it matches literally.
		assertEquals(copies, 2, copies.split("\"fdName\":\"" + run + "e").length - 1);
	}

	/**
	 * A list view's records exported to Excel in its columns (a range whose start passes its end is refused), and
	 * a formula worked out for the list view's page.
	 */
	@Test
	public void listViewExportsItsRecords() throws Exception {
		String run = "x" + System.nanoTime(), app = IDGenerator.generateID(), lv = IDGenerator.generateID(),
				LV = "/sys/modeling/main/listview.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		// The save under lv sets fdModelName to ModelingAppSimpleMain and shows docSubject and
		// fd_a, the same columns the export names below.
		go(SysModelingJobsTest.L, "method", "save", "fdId", lv, "fdName", run, "fdModelId", model, "fdModelName",
				ModelingAppSimpleMain.class.getName(), "fdDisplay", "[{\"field\":\"docSubject\"},{\"field\":\"fd_a\"}]");
		// exportResult is asked for fdNum 10 with the two columns, and page gives the raw bytes of
		// the file.
		KmssServer.Response xls = KmssServer.page("admin", LV, "method", "exportResult", "listviewId", lv, "fdAppModelId", model,
				"fdNum", "10", "fdColumns", "docSubject;fd_a");
		// ISO-8859-1 maps each byte to one char, so the ASCII subjects can be searched in the
		// bytes without decoding errors.
		String text = new String(xls.bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(text.contains(run + "red") && text.contains(run + "blue"));
		// fdExportType 2 exports a range of rows, and a start of 5 above an end of 1 is refused
		// with 不能大于.
		assertTrue(go(LV, "method", "exportResult", "listviewId", lv, "fdAppModelId", model, "fdExportType", "2", "fdNumStart", "5",
				"fdNumEnd", "1").contains("不能大于"));
		// The formula 1+2 works out to 3; the prefix match also lets through a value such as 3.0.
		assertTrue(go(LV, "method", "parseFormula", "modelId", model, "script", "1+2").contains("\"value\":\"3"));
	}

	/**
	 * A resource panel of a designed form (no designer screen in the code: made through its service), opened at
	 * business.do: a row per record, a column per colour, each record placed in its row and column.
	 */
	@Test
	public void resourcePanelPlacesTheRecords() throws Exception {
		String run = "p" + System.nanoTime(), app = IDGenerator.generateID(), B = "/sys/modeling/main/business.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		ModelingAppModel main = (ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model);
		ModelingResourcePanel panel = new ModelingResourcePanel();
		panel.setFdName(run);
		panel.setModelMain(main);
		// Both the panel's source and its target are the same form here.
		panel.setModelTarget(main);
		// Rows come from docSubject with default x, and columns from fd_a under the title Colour.
		// Each record is placed by matching docSubject to its row and fd_a to its column, and its
		// dialog shows c as $fd_a$.
		panel.setFdConfig("{\"table\":{\"title\":{\"text\":\"t" + run + "\",\"value\":\"\\\"t" + run + "\\\"\"},\"condition\":\"[]\","
				+ "\"where\":[],\"row\":{\"category\":\"field\",\"type\":\"1\",\"field\":{\"text\":{\"value\":\"$docSubject$\"},"
				+ "\"value\":{\"value\":\"docSubject\"},\"default\":\"x\"}},\"col\":{\"category\":\"field\",\"type\":\"1\","
				+ "\"field\":{\"text\":{\"value\":\"$fd_a$\"},\"value\":{\"value\":\"fd_a\",\"text\":\"Colour\"}}}},"
				+ "\"source\":{\"where\":[],\"show\":{\"text\":\"\",\"value\":\"$docSubject$\"},\"matchRow\":{\"field\":"
				+ "\"docSubject\"},\"matchCol\":{\"field\":\"fd_a\"},\"dialog\":{\"data\":{\"c\":{\"value\":\"$fd_a$\"}}}}}");
		String id = service("modelingResourcePanelService").add(panel);
		// indexData for type resPanel answers a table part and a source part.
		JSONObject data = JSONObject.fromObject(go(B, "method", "indexData", "type", "resPanel", "businessId", id));
		JSONObject table = data.getJSONObject("table");
		assertEquals("t" + run, table.getString("title"));
		assertEquals("Colour", table.getString("colTitle"));
		String rows = table.getJSONArray("row").toString(), cols = table.getJSONArray("col").toString();
		assertTrue(rows, rows.contains("\"text\":\"" + run + "red\"") && rows.contains("\"text\":\"" + run + "blue\""));
		assertTrue(cols, cols.contains("\"value\":\"red\"") && cols.contains("\"value\":\"blue\""));
		// Each placed record carries its subject as title and the dialog value c, which is red for
		// the red record.
		String placed = data.getJSONObject("source").getJSONArray("data").toString();
		assertTrue(placed, placed.contains("\"title\":\"" + run + "red\"") && placed.contains("\"title\":\"" + run + "blue\"")
				&& placed.contains("\"dialog\":{\"c\":\"red\"}"));
		assertTrue(go(B, "method", "index", "type", "resPanel", "businessId", id).contains(run + "blue"));
		assertTrue(go(B, "method", "index", "type", "resPanel", "businessId", "x" + run).contains("该视图不存在"));
	}

	/**
	 * An older mobile list view's records (`main/mobile/listview.do`: data); on a phone its first record opens in
	 * the record's view (modelViewByUser, through `main/mobile/modelingAppMainMobileView.do`: modelView); a view's
	 * phone tabs (getMobileDataNavItem). An unknown list view or no tab is refused.
	 */
	@Test
	public void phoneOpensAMobileListViewsRecord() throws Exception {
		String app = IDGenerator.generateID(), run = "w" + System.nanoTime(), LM = "/sys/modeling/main/mobile/listview.do",
				MV = "/sys/modeling/main/mobile/modelingAppMainMobileView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String ML = "/sys/modeling/base/mobile/modelingAppMobileListView.do";
		// A list view config with one view, id t1, showing docSubject and fd_a; its nested arrays
		// are JSON strings.
		assertTrue(go(ML, "method", "save", "fdName", run, "fdModelId", model, "fdViewCfg", "{\"views\":[{\"id\":\"t1\","
				+ "\"fdName\":\"" + run + "\",\"fdCondition\":\"[]\",\"fdDisplay\":\"[{\\\"field\\\":\\\"docSubject\\\"},"
				+ "{\\\"field\\\":\\\"fd_a\\\"}]\",\"fdWhereBlock\":\"[]\",\"fdOrderBy\":\"[]\",\"fdViewId\":\"\"}]}").contains(OK));
		// Takes the list view id from the link whose text is exactly run.
		String lv = go(ML, "method", "list", "fdModelId", model, "rowsize", "1000")
				.replaceAll("(?s).*fdId=(\\w+)\">" + run + "</a>.*", "$1");
		// data needs both the list view id and the view id t1.
		String data = go(LM, "method", "data", "listViewsId", lv, "viewId", "t1");
		assertTrue(data, data.contains("<td>" + run + "red</td><td>red</td>") && data.contains("<td>" + run + "blue</td><td>blue</td>"));
		// Sent through phone, with a phone's User-Agent. The record that opens may be red or blue,
		// as the regex accepts either.
		String record = phone(LM, "method", "modelViewByUser", "listViewId", lv);
		assertTrue(record, record.matches("(?s).*<h1 id=\"docSubject\">" + run + "(red|blue)</h1>.*"));
		// An unknown list view answers 操作失败.
		assertTrue(phone(LM, "method", "modelViewByUser", "listViewId", "x" + run).contains("操作失败"));
		// fdTabId holds a comma list naming only an unknown tab. The first item that comes back is
		// the record's read log tab, linked by model name and model id.
		JSONObject tab = JSONArray.fromObject(go(MV, "method", "getMobileDataNavItem", "fdModelName", ModelingAppSimpleMain.class.getName(),
				"fdModelId", model, "fdTabId", "x" + run + ",")).getJSONObject(0);
		assertEquals("/sys/readlog/mobile/index.jsp?modelName=" + ModelingAppSimpleMain.class.getName() + "&modelId=" + model,
				tab.getString("url"));
		// Without fdModelName, the tab look-up answers 操作失败.
		assertTrue(go(MV, "method", "getMobileDataNavItem", "fdModelId", model).contains("操作失败"));
	}

	/**
	 * A collection view's phone header (getMobileNavInfo, of the view and of the phone's list page: its tab), its board's groups (getBoardGroupInfo: the
	 * unsorted group and the field's rules) and the quick create's flow choice (selectFlow).
	 */
	@Test
	public void phoneViewsAnswerTheirHeaderAndGroups() throws Exception {
		String run = "g" + System.nanoTime(), app = IDGenerator.generateID(), cv = IDGenerator.generateID(),
				MC = "/sys/modeling/main/mobile/modelingAppMobileCollectionView.do",
				ML = "/sys/modeling/main/mobile/modelingAppMainMobileListView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		// A board config with docSubject as subject, grouped on fd_a by two custom rules, warm and
		// cold.
		String cfg = "{\"fdCondition\":[],\"fdOrder\":[],\"fdDisplaySet\":{},\"fdOperation\":[],\"fdDisplay\":"
				+ "[{\"field\":\"docSubject\"}],\"fdSubject\":{\"field\":\"docSubject\"},\"fdSummary\":[],\"fdGroup\":{\"customCfg\":[{\"name\":\"fd_a\",\"groupRules\":"
				+ "[{\"name\":\"warm\"},{\"name\":\"cold\"}]}]}}";
		// This view is saved with fdType 2, unlike the 0 of the other collection views.
		assertTrue(go("/sys/modeling/base/collectionView.do", "method", "save", "fdId", cv, "fdName", run, "fdType", "2", "fdModelId",
				model, "fdConfig", "{\"fdPcCfg\":" + cfg + ",\"fdMobileCfg\":" + cfg + ",\"fdCommon\":{\"fdWhereBlock\":"
						+ "{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}").contains(OK));
		// The collection view's header lists tabs, and the first is named after the view, run.
		JSONArray tabs = JSONObject.fromObject(go(MC, "method", "getMobileNavInfo", "listViewId", cv, "fdModelId", model))
				.getJSONArray("tabInfo");
		assertEquals(tabs.toString(), run, tabs.getJSONObject(0).getString("name"));
		String nav = go(ML, "method", "getMobileNavInfo", "listViewId", cv, "fdModelId", model);
		assertTrue(nav, nav.contains("\"name\":\"" + run + "\"") && nav.contains(cv));
		// The groups for fd_a number 3: the unsorted group 未分类 and the two rules.
		JSONObject groups = JSONObject.fromObject(go(ML, "method", "getBoardGroupInfo", "listViewId", cv, "groupField", "fd_a"));
		assertEquals(3, groups.getInt("count"));
		String names = groups.getJSONArray("data").toString();
		assertTrue(names, names.contains("\"name\":\"未分类\"") && names.contains("\"value\":\"warm\"") && names.contains("\"value\":\"cold\""));
		// selectFlow renders a page that echoes the form id in a paragraph.
		assertTrue(go(MC, "method", "selectFlow", "fdAppModelId", model).contains("<p id=\"fdAppModelId\">" + model + "</p>"));
	}

	/**
	 * A collection view's foot statistics (footStatisticsData: the records counted on the page and in all) and its board's groups by a
	 * field's stored values (getGroupData: a record without a value falls in the other group); a GET is refused.
	 */
	@Test
	public void collectionViewCountsAndGroupsTheRecords() throws Exception {
		String run = "f" + System.nanoTime(), app = IDGenerator.generateID(), cv = IDGenerator.generateID(),
				CV = "/sys/modeling/main/collectionView.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// the model's own table, made by its save, holds the records' values: no second table for its form
		String model = SysModelingXformJobsTest.withForm(app, run);
		// Three records, the last with an empty colour, so one record has no stored fd_a value.
		for (String colour : new String[] { "red", "blue", "" }) {
			assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String cfg = "{\"fdCondition\":[],\"fdOrder\":[],\"fdDisplaySet\":{},\"fdOperation\":[],\"fdDisplay\":"
				+ "[{\"field\":\"docSubject\"}],\"fdFootStatistics\":[{\"field\":\"fd_a\",\"statisticsType\":\"0;\"}]}";
		assertTrue(go("/sys/modeling/base/collectionView.do", "method", "save", "fdId", cv, "fdName", run, "fdType", "0", "fdModelId",
				model, "fdConfig", "{\"fdPcCfg\":" + cfg + ",\"fdMobileCfg\":" + cfg + ",\"fdCommon\":{\"fdWhereBlock\":"
						+ "{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}").contains(OK));
		String foot = go(CV, "method", "footStatisticsData", "listviewId", cv);
		assertTrue(foot, foot.contains("\"curVal\":\"3.00\"") && foot.contains("\"allVal\":\"3.00\"")
				&& foot.contains("\"statisticsField\":\"fd_a\""));
		JSONObject groups = JSONObject.fromObject(go(CV, "method", "getGroupData", "fdAppModelId", model, "groupField", "fd_a"));
		// The first group holds one record and is named 未分类, which matches the one record saved
		// without a colour.
		assertEquals(groups.toString(), 1, groups.getJSONArray("data").getJSONObject(0).getInt("count"));
		assertEquals("未分类", groups.getJSONArray("data").getJSONObject(0).getString("name"));
		// Sent through get, the grouping answers an empty object.
		assertEquals("{}", get(CV, "method", "getGroupData", "fdAppModelId", model, "groupField", "fd_a").trim());
	}

	/** A form post as the administrator from a phone (its User-Agent). */
	static String phone(String path, String... nameValues) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		// The phone identity comes only from this User-Agent string; the rest of the request is a
		// plain form post.
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 DingTalk/7.0");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		// The test i + 1 < length drops a trailing name that has no value. Each pair is
		// URL-encoded as UTF-8 and joined by &, so listViewId and x5 give listViewId=x5.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		try (java.io.OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// As in multipart, the body of an error status is read from the error stream.
		try (java.io.InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
