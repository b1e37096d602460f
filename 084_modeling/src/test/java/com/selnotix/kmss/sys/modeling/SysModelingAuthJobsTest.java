/*
 * Drives the modeling rights screens and the REST add endpoint through the imported go helper. go
 * takes a path and name/value pairs and answers the response text. Each test first builds its own
 * application and form, named with a run tag of a letter plus System.nanoTime(), so that its names
 * and ids cannot collide with earlier data. The tests then look for HTML fragments or JSON errcode
 * values in the responses. One test also reads and writes the records' reader table directly
 * through readers, and polls until a background rewrite of that table shows up.
 */
package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.Test;

/** A form's roles, default, flow and field rights, and the base data entry, behind the licence check. */
public class SysModelingAuthJobsTest {

	/**
	 * These are the action paths of the simple role, default rights, flow rights, field rights,
	 * base data and role screens. Each call passes them to go along with a "method" parameter.
	 */
	static final String SR = "/sys/modeling/auth/sysModelingSimpleAuthRole.do",
			DA = "/sys/modeling/auth/sysModelingDefaultAuth.do", FA = "/sys/modeling/auth/sysModelingFlowAuth.do",
			XR = "/sys/modeling/auth/sysModelingXformRightConfig.do", BD = "/sys/modeling/base/baseDbInfo.do",
			AR = "/sys/modeling/auth/sys_auth_role/sysModelingAuthRole.do";

	/** A form of a new application; answers its id. */
	static String form(String run) throws Exception {
		// The application must be saved before the form, because the form's save names it through
		// fdAppId. id pulls the new form's id out of the save's response.
		String app = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		return id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
	}

	/**
	 * Takes the first person whose login name is admin. If there is none, get(0) throws and the
	 * calling test fails there.
	 */
	static String admin() throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysOrgPerson.fdLoginName = 'admin'");
		return ((IBaseModel) service("sysOrgPersonService").findList(hql).get(0)).getFdId();
	}

	/**
	 * Binds a new flow named run plus "f" to the form loaded by id. It answers the id that the
	 * flow service's add returns, which is a generated id and not the run tag.
	 */
	static String flow(String run, String model) throws Exception {
		ModelingAppFlow flow = new ModelingAppFlow();
		flow.setFdName(run + "f");
		flow.setFdModel((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		return service("modelingAppFlowService").add(flow);
	}

	/**
	 * The role screen: a new role (type 2) offers the roles of the applications' forms; two saved roles are listed
	 * and open again; publishing hands the roles' operations on to a form, and an unknown form is refused.
	 */
	@Test
	public void keepsRolesAndPublishesTheirOperations() throws Exception {
		// The form's default operations are set up before the add page is fetched, and that page
		// is then expected to list the form as model_run.
		String run = "p" + System.nanoTime(), model = form(run);
		((ISysModelingOperationService) service("sysModelingOperationService"))
				.initAppDefaultOperations((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		String add = go(AR, "method", "add");
		assertTrue(add, add.contains("name=\"fdType\" value=\"2\"") && add.contains("<li>" + model + "_" + run + ": ")
				&& add.contains("<input type=\"hidden\" name=\"method\" value=\"save\">"));
		// An add page of type 0 must not show the appRoles block that a type 2 page shows.
		assertTrue(!go(AR, "method", "add", "type", "0").contains("id=\"appRoles\""));
		for (String n : new String[] { "a", "b" }) {
			assertTrue(go(AR, "method", "save", "fdName", run + n, "fdType", "2").contains(OK));
		}
		String list = go(AR, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// (?s) lets the dots cross line breaks, so the whole page is replaced by the id of the
		// table row whose first link is run plus "a". For example, <tr id="abc"><td><a ...>p5a</a>
		// yields abc. If nothing matches, the page comes back unchanged and the edit check below
		// fails.
		String one = list.replaceAll("(?s).*<tr id=\"(\\w+)\">\\s*<td><a [^>]*>" + run + "a</a>.*", "$1");
		assertTrue(go(AR, "method", "edit", "fdId", one).contains("name=\"fdName\" value=\"" + run + "a\""));
		// Publishing to the real form answers errcode 0, and publishing to an id with an x in
		// front, which no form has, answers errcode 1.
		assertEquals(0, JSONObject.fromObject(go(AR, "method", "publish", "fdAppModelId", model)).getInt("errcode"));
		assertEquals(1, JSONObject.fromObject(go(AR, "method", "publish", "fdAppModelId", "x" + run)).getInt("errcode"));
		assertTrue(go(AR, "method", "reload").contains(OK));
	}

	@Test
	public void givesRolesTheirMembers() throws Exception {
		String run = "r" + System.nanoTime(), model = form(run), admin = admin();
		((ISysModelingOperationService) service("sysModelingOperationService"))
				.initAppDefaultOperations((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		// Type 0 lists the roles that initAppDefaultOperations made for this form, each named with
		// the run tag.
		String list = go(SR, "method", "list", "fdAppModelId", model, "type", "0", "rowsize", "100");
		assertTrue(list, list.contains(">" + run + "_新建</a>") && list.contains(">" + run + "_查看</a>"));
		// For an unknown form, no role with this run's tag may be listed.
		assertTrue(!go(SR, "method", "list", "fdAppModelId", "x" + run).contains(run));
		// Looks for "fdRoleId=" from 200 characters before the role's name, which assumes the link
		// carrying the id sits within that distance. The +9 skips the nine characters of
		// "fdRoleId=", and the next line cuts the id off at the closing quote.
		String role = list.substring(list.indexOf("fdRoleId=", list.indexOf(run + "_编辑") - 200) + 9);
		role = role.substring(0, role.indexOf('"'));
		// Makes admin a member of the role. The extend JSON carries the run tag so that the load
		// below can be checked for it.
		String saved = go(SR, "method", "ajaxSave", "fdRoleId", role, "oprLogic", "1", "fdOrgElementIds", admin,
				"fdExtendJson", "{\"k\":\"" + run + "\"}");
		assertEquals(saved, 0, JSONObject.fromObject(saved).getInt("errcode"));
		String load = go(SR, "method", "load", "fdRoleId", role);
		assertTrue(load, load.contains("<h1 id=\"fdName\">" + run + "_编辑</h1>") && load.contains("value=\"" + admin + "\"")
				&& load.contains(run));
		// The batch page shows the role's name without the run prefix.
		assertTrue(go(SR, "method", "loadBatch", "fdRoleId", role).contains("<h1 id=\"names\">编辑</h1>"));
		assertTrue(go(SR, "method", "load", "fdRoleId", "x" + run).contains("操作失败"));
	}

	/**
	 * A reset of a designed form's reader role works its records' readers out again (here: their creator) and writes them,
	 * on a connection of its own, to the tables the record mappings name: a stale reader is gone. Redis holds its lock.
	 */
	@Test
	public void resetOfTheReaderRoleRewritesTheRecordsReaders() throws Exception {
		// When runWith answers true, the test ends here with no assertions. Otherwise it goes on,
		// with the settings given for a local Redis.
		if (KmssSettings.runWith("redis", "cache.redis.enabled", "true", "cache.redis.host", "127.0.0.1:6379")) {
			return;
		}
		// Both ids are generated up front so that the record can be saved under a known id and its
		// reader rows can be addressed by it.
		String run = "z" + System.nanoTime(), app = IDGenerator.generateID(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.withForm(app, run), admin = admin();
		((ISysModelingOperationService) service("sysModelingOperationService"))
				.initAppDefaultOperations((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		assertTrue(go(SysModelingMainJobsTest.SM, "method", "save", "fdId", one, "fdAppModelId", model, "docSubject", run)
				.contains(OK));
		// Plants a stale reader whose id is the run tag, which is no person. The reset must remove
		// this row.
		readers("insert into modeling_simple_main_breader (fd_main_id, auth_bus_reader_id) values (?, ?)", one, run);
		String list = go(SR, "method", "list", "fdAppModelId", model, "type", "0", "rowsize", "100");
		String role = list.substring(list.indexOf("fdRoleId=", list.indexOf(run + "_查看") - 200) + 9);
		// oprLogic 0 with an expression of $docCreator$ makes the role's readers the record's
		// creator, who is expected to be admin.
		String saved = go(SR, "method", "ajaxSave", "fdRoleId", role.substring(0, role.indexOf('"')), "oprLogic", "0",
				"fdOrgElementIds", admin, "fdExtendJson", "{\"type\":\"1\",\"expressions\":[{\"value\":\"$docCreator$\"}]}");
		assertEquals(saved, 0, JSONObject.fromObject(saved).getInt("errcode"));
		String readers = "";
		// Polls up to 100 times, 100 ms apart, which is about ten seconds. While the stale row
		// remains, the joined value reads as run;adminId and so never equals admin. Only a table
		// holding just admin's row ends the loop early.
		for (int i = 0; i < 100 && !readers.equals(admin); i++) {
			Thread.sleep(100);
			readers = readers("select auth_bus_reader_id from modeling_simple_main_breader where fd_main_id = ?", one);
		}
		assertEquals(admin, readers);
	}

	/** Runs the statement on the record's readers; answers the readers it selects, joined by ";". */
	static String readers(String sql, String... values) throws Exception {
		// Try-with-resources closes the statement, then the connection. Closing the statement also
		// closes its result set.
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement q = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters count from 1, so values[0] fills the first ?.
				q.setString(i + 1, values[i]);
			}
			// execute() answers false for an insert, which has an update count rather than rows.
			// The insert above therefore gets null and ignores it.
			if (!q.execute()) {
				return null;
			}
			StringBuilder ids = new StringBuilder();
			for (ResultSet r = q.getResultSet(); r.next();) {
				// Joins the first column's values as id1;id2, and gives an empty string when there
				// are no rows.
				ids.append(ids.length() == 0 ? "" : ";").append(r.getString(1));
			}
			return ids.toString();
		}
	}

	@Test
	public void setsDefaultAndFlowRights() throws Exception {
		String run = "d" + System.nanoTime(), model = form(run), admin = admin(), flow = flow(run, model);
		String da = go(DA, "method", "load", "fdAppModelId", model);
		assertTrue(da, da.contains("<h1 id=\"fdId\">" + model + "</h1>"));
		// The default rights are saved through the form action, with the model's class name
		// telling it which kind of record fdId names.
		String up = go(M, "method", "updateDefaultAuth", "fdId", model, "moduleModelName", ModelingAppModel.class.getName(),
				"authReaderIds", admin);
		assertTrue(up, up.contains(OK));
		// The match stops right after admin's id, so a value listing more ids after admin's would
		// pass too.
		assertTrue(go(DA, "method", "load", "fdAppModelId", model).contains("name=\"authReaderIds\" value=\"" + admin));
		// Loading by flow id shows the ModelingAppFlow class name, not the form's.
		assertTrue(go(DA, "method", "load", "fdAppFlowId", flow).contains("value=\"" + ModelingAppFlow.class.getName()));
		assertTrue(go(DA, "method", "load", "fdAppFlowId", "x" + run).contains("操作失败"));
		// Makes admin an editor of the flow and sets the not-reader flag, whose box the load below
		// must show as checked.
		String saved = go(FA, "method", "ajaxSave", "fdAppFlowId", flow, "authEditorIds", admin, "authNotReaderFlag", "true");
		assertEquals(saved, 0, JSONObject.fromObject(saved).getInt("errcode"));
		String load = go(FA, "method", "load", "fdAppFlowId", flow);
		assertTrue(load, load.contains("<h1 id=\"fdName\">" + run + "f</h1>") && load.contains("value=\"" + admin + "\"")
				&& load.contains("value=\"true\" checked"));
		// A save for an unknown flow answers errcode 1.
		assertEquals(1, JSONObject.fromObject(go(FA, "method", "ajaxSave", "fdAppFlowId", "x" + run)).getInt("errcode"));
	}

	@Test
	public void keepsFieldRightsOfAForm() throws Exception {
		String run = "x" + System.nanoTime(), model = form(run);
		String xr = go(XR, "method", "load", "fdAppModelId", model);
		// A form with no field rights yet loads with an empty JSON object.
		assertTrue(xr, xr.contains("<textarea name=\"cfgJson\" id=\"cfgJson\">{}"));
		for (String v : new String[] { "a", "b" }) {
			// The second save replaces the first, and the load then shows only b, HTML-escaped.
			String saved = go(XR, "method", "ajaxSave", "fdAppModelId", model, "cfgJson", "{\"" + run + "\":\"" + v + "\"}");
			assertEquals(saved, 0, JSONObject.fromObject(saved).getInt("errcode"));
		}
		assertTrue(go(XR, "method", "load", "fdAppModelId", model).contains("{&quot;" + run + "&quot;:&quot;b&quot;}"));
		// Loading with no form id fails.
		assertTrue(go(XR, "method", "load").contains("操作失败"));
	}

	/** The REST endpoint's checks before a document is added through a form's flow; each call is logged. */
	@Test
	public void refusesRestCallsItCannotServe() throws Exception {
		// The calls run in the order the endpoint checks them. An unknown LoginName is refused
		// first. Then a missing fdFlowId makes the parameters illegal, since
		// ModelingAppModelParameterAddForm.isLegalParameters needs the model, the flow and the
		// creator. Then come an unknown model, a form with no flow, and a flow id that matches
		// none.
		String run = "w" + System.nanoTime(), model = form(run), admin = "{\"LoginName\":\"admin\"}";
		String add = "/api/sys-modeling/appModelRestService/addModel";
		assertEquals("error:user is not exist", go(add, "docCreator", "{\"LoginName\":\"x" + run + "\"}", "fdModelId", model));
		assertEquals("error:param is illegal", go(add, "docCreator", admin, "fdModelId", model));
		assertEquals("error:model is not exist", go(add, "docCreator", admin, "fdModelId", "x" + run, "fdFlowId", run));
		assertEquals("error:model no process defined", go(add, "docCreator", admin, "fdModelId", model, "fdFlowId", run));
		flow(run, model);
		// The flow now exists, but its id is generated, so fdFlowId=run still names no flow.
		assertEquals("error:flow not found", go(add, "docCreator", admin, "fdModelId", model, "fdFlowId", run));
		// An update that carries only fdId is refused on its creator.
		assertEquals("error:DocCreator is not exist", go("/api/sys-modeling/appModelRestService/updateModel", "fdId", run));
		HQLInfo hql = new HQLInfo();
		// Status 2 is the logged state this test expects for the refused call.
		hql.setWhereBlock("sysModelingInterfaceLog.fdMessage = 'error:flow not found' and sysModelingInterfaceLog.fdStatus = 2");
		assertTrue(!service("sysModelingInterfaceLogService").findList(hql).isEmpty());
	}

	@Test
	public void opensTheBaseData() throws Exception {
		// With type=system the index redirects to the main data list, carrying from=modeling and a
		// fixed category id. That category must exist, as the last assertion checks.
		KmssServer.Response r = KmssServer.page("admin", BD, "method", "index", "type", "system");
		assertTrue(r.location, r.location.contains("/sys/xform/maindata/main_data_insystem/sysFormMainDataInsystem.do"
				+ "?method=manageList&from=modeling&categoryId=a6ef9d5c650a7c6475d5b774aff94fa4"));
		// Without a type, the redirect goes to the custom main data list instead.
		assertTrue(KmssServer.page("admin", BD, "method", "index").location.contains("main_data_custom"));
		assertTrue(service("xFormJdbcDataSetCategoryService").findByPrimaryKey("a6ef9d5c650a7c6475d5b774aff94fa4") != null);
	}
}
