/*
 * Drives the chart, chart set, custom dashboard and table pages as the admin, each test against a
 * fresh application whose name is a per-run mark. It then checks the operation log rows those
 * pages write. The static helpers at the end do the shared work. app saves an application through
 * the application page and returns its id and the mark. chart saves a chart straight through its
 * service, so no page logs it. logs reads back the log rows whose record name starts with the
 * mark, sorted by that name. Every subject begins with the mark, so logs sees only this run's
 * rows, and the name sort fixes the order the assertions expect.
 */
package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsCustom;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsTable;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDynamicLinkService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The chart pages of an application (behind the licence check): each logs what it is given, then hands
 * the record to the dbcenter chart module, which is not in the program (its answer is a 404).
 */
public class SysModelingEchartsJobsTest {

	/**
	 * Paths of the four chart pages; each call passes a method name and further parameters as
	 * alternating name and value strings.
	 */
	static final String C = "/sys/modeling/base/dbEchartsChart.do", CS = "/sys/modeling/base/dbEchartsChartSet.do",
			CU = "/sys/modeling/base/dbEchartsCustom.do", T = "/sys/modeling/base/dbEchartsTable.do";

	@Test
	public void logsChartsAndHandsThemOn() throws Exception {
		// The mark is a letter plus a nanosecond count, so subjects from other runs do not share
		// its prefix.
		String[] a = app("c");
		String app = a[0], run = a[1];
		for (String n : new String[] { "a", "b" }) {
			// A fresh id is sent each time so both saves are adds; the page logs the add and then
			// hands the record to the absent chart module, which answers 404.
			KmssServer.Response r = KmssServer.page("admin", C, "method", "save", "fdId", IDGenerator.generateID(),
					"docSubject", run + n, "fdKey", app);
			// The body is the failure message if the status is not 404.
			assertEquals(r.body, 404, r.status);
		}
		// an application that is not there: the page still hands the chart on, but nothing is logged
		KmssServer.page("admin", C, "method", "save", "docSubject", run + "x", "fdKey", "x" + run);
		// These two charts go in through the service, so no add is logged for them; only their
		// delete below is.
		String one = chart(run + "c", app), two = chart(run + "d", app);
		// List_Selected given twice carries both ids in one deleteall; each id gets its own delete
		// entry with the chart's subject.
		KmssServer.page("admin", C, "method", "deleteall", "List_Selected", one, "List_Selected", two);
		// Sorting by record name gives run+a, run+b, run+c, run+d, so the two adds precede the two
		// deletes; run+x is missing because its application does not exist.
		assertEquals(Arrays.asList("add dbEchartsChart " + run + "a " + run, "add dbEchartsChart " + run + "b " + run,
				"delete dbEchartsChart " + run + "c " + run, "delete dbEchartsChart " + run + "d " + run), logs(run));
		// The chart is still found after the deleteall above, which logged the delete and handed
		// it on; the theme is the one chart() stored, t plus the subject, here "t"+run+"c".
		JSONObject themes = JSONObject.fromObject(go(C, "method", "findChartThemes", "fdId", one));
		assertEquals("t" + run + "c", themes.getString("theme"));
		assertEquals("m.js", themes.getString("loadMapJs"));
		// An unknown id gives an empty JSON object; trim drops whitespace around the page body.
		assertEquals("{}", go(C, "method", "findChartThemes", "fdId", "x" + run).trim());
		assertEquals("{}", go(C, "method", "checkChartAuth", "fdId", two).trim());
	}

	/** A chart set lists its charts in order and gives its theme; an unknown one lists none. */
	@Test
	public void listsTheChartsOfASet() throws Exception {
		String[] a = app("s");
		String app = a[0], run = a[1];
		// Charts are created one then two but put into the set as two then one, so the listing
		// below shows the set's own order, not creation order.
		String one = chart(run + "a", app), two = chart(run + "b", app);
		DbEchartsChartSet set = new DbEchartsChartSet();
		set.setDocSubject(run + "s");
		set.setFdKey(app);
		// The set's code holds only a theme, which findChartThemes answers unchanged.
		set.setFdCode("{\"theme\":\"t" + run + "\"}");
		set.setFdChartList(new ArrayList<>(Arrays.asList(
				(DbEchartsChart) service("dbEchartsChartService").findByPrimaryKey(two),
				(DbEchartsChart) service("dbEchartsChartService").findByPrimaryKey(one))));
		// Added through the service, so creating the set is not logged; only the page's update and
		// delete are.
		String id = service("dbEchartsChartSetService").add(set);
		assertEquals("[{\"fdId\":\"" + two + "\"},{\"fdId\":\"" + one + "\"}]",
				go(CS, "method", "getChartsListById", "fdId", id).trim());
		// An unknown set id answers an empty array rather than an error.
		assertEquals("[]", go(CS, "method", "getChartsListById", "fdId", "x" + run).trim());
		assertEquals("{\"theme\":\"t" + run + "\"}", go(CS, "method", "findChartThemes", "fdId", id).trim());
		// The update is logged, then handed to the absent chart module, hence 404.
		assertEquals(404, KmssServer.page("admin", CS, "method", "update", "fdId", id, "docSubject", run + "s", "fdKey", app).status);
		KmssServer.page("admin", CS, "method", "delete", "fdId", id);
		// Both entries name the set's subject run+s; the two charts, added through the service and
		// never deleted by a page, have no entries.
		assertEquals(Arrays.asList("update dbEchartsChartSet " + run + "s " + run, "delete dbEchartsChartSet " + run + "s " + run),
				logs(run));
	}

	/** Custom dashboards and tables are logged when saved and deleted; an unknown id logs nothing. */
	@Test
	public void logsCustomPagesAndTables() throws Exception {
		String[] a = app("u");
		String app = a[0], run = a[1];
		for (String n : new String[] { "a", "b" }) {
			// Each pass logs one add on the custom page (method saveadd) and one on the table page
			// (method save).
			KmssServer.page("admin", CU, "method", "saveadd", "docSubject", run + "c" + n, "fdKey", app);
			KmssServer.page("admin", T, "method", "save", "docSubject", run + "t" + n, "fdKey", app);
		}
		DbEchartsCustom custom = new DbEchartsCustom();
		custom.setDocSubject(run + "cc");
		custom.setFdKey(app);
		DbEchartsTable table = new DbEchartsTable();
		table.setDocSubject(run + "tc");
		table.setFdKey(app);
		// Both are added through their services, so only their deletes below are logged.
		String c = service("dbEchartsCustomService").add(custom), t = service("dbEchartsTableService").add(table);
		assertEquals(404, KmssServer.page("admin", CU, "method", "delete", "fdId", c).status);
		// The unknown id "x"+run in the same deleteall adds no entry to the expected list.
		KmssServer.page("admin", T, "method", "deleteall", "List_Selected", t, "List_Selected", "x" + run);
		// By record name run+ca, cb, cc come before run+ta, tb, tc, since c sorts before t, so all
		// custom entries precede the table entries.
		assertEquals(Arrays.asList("add dbEchartsCustom " + run + "ca " + run, "add dbEchartsCustom " + run + "cb " + run,
				"delete dbEchartsCustom " + run + "cc " + run, "add dbEchartsTable " + run + "ta " + run,
				"add dbEchartsTable " + run + "tb " + run, "delete dbEchartsTable " + run + "tc " + run), logs(run));
	}

	/** An application's own address opens its home page; an unknown one answers nothing. */
	@Test
	public void opensAnApplicationByItsLink() throws Exception {
		String[] a = app("k");
		String app = a[0], run = a[1];
		// The link service is called directly; result is passed in and its text is the assertion
		// message if saveAjax answers false.
		IModelingDynamicLinkService links = (IModelingDynamicLinkService) SpringBeanUtil.getBean("modelingDynamicLinkService");
		JSONObject result = new JSONObject();
		// One link per type, named run+pc and run+mobile, each pointing at this application.
		for (String n : new String[] { "pc", "mobile" }) {
			assertTrue(result.toString(), links.saveAjax(JSONObject.fromObject(
					"{\"newValue\":\"" + run + n + "\",\"appId\":\"" + app + "\",\"type\":\"" + n + "\"}"), result));
		}
		// the PC link opens the application's page, the mobile link its mobile home page
		String pc = KmssServer.pageGet("admin", "/sys/modeling/main/dy/" + run + "pc").body;
		assertTrue(pc, pc.contains("<h1 id=\"fdAppName\">" + run + "</h1>"));
		// A mobile configuration for the application is saved before the mobile link is opened,
		// and that page then shows the name under id appName.
		go(SysModelingScreensJobsTest.MO, "method", "save", "docSubject", run, "fdApplicationId", app, "fdIndex", "custom");
		KmssServer.Response m = KmssServer.pageGet("admin", "/sys/modeling/main/dy/" + run + "mobile");
		assertTrue(m.body, m.body.contains("<h1 id=\"appName\">" + run + "</h1>"));
		// A link path that was never saved answers an empty body.
		assertEquals("", KmssServer.pageGet("admin", "/sys/modeling/main/dy/x" + run).body);
	}

	/** a new application: its id and its name (the run's mark) */
	static String[] app(String prefix) throws Exception {
		// The prefix keeps the tests' marks apart and nanoTime makes each run's mark new.
		String app = IDGenerator.generateID(), run = prefix + System.nanoTime();
		// The id is chosen here and sent as fdId, so the returned id is the saved record's.
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		return new String[] { app, run };
	}

	/**
	 * Saves a chart through the service, which skips the page and its log, with code holding theme
	 * t+subject and loadMapJs m.js; returns the new id.
	 */
	static String chart(String subject, String app) throws Exception {
		DbEchartsChart c = new DbEchartsChart();
		c.setDocSubject(subject);
		c.setFdKey(app);
		c.setFdCode("{\"theme\":\"t" + subject + "\",\"loadMapJs\":\"m.js\"}");
		return service("dbEchartsChartService").add(c);
	}

	/** method, module, record and application of each operation log of the run's records */
	static List<String> logs(String run) throws Exception {
		// LIKE with run% matches a record-name prefix; the mark is a letter and digits, so it
		// holds no LIKE wildcard.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("modelingOperLog.fdDataName like :run");
		hql.setParameter("run", run + "%");
		hql.setOrderBy("modelingOperLog.fdDataName");
		List<String> out = new ArrayList<>();
		for (Object o : service("modelingOperLogService").findList(hql)) {
			ModelingOperLog l = (ModelingOperLog) o;
			// One string per row, fields joined by spaces, e.g. add dbEchartsChart c123a c123 for
			// method, module, record and application.
			out.add(l.getFdMethod() + " " + l.getFdModule() + " " + l.getFdDataName() + " " + l.getFdAppName());
		}
		return out;
	}
}
