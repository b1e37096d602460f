package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.Q;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static com.selnotix.kmss.sys.modeling.SysModelingMainJobsTest.SM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.service.XFormCacheManager;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The jobs of a designed form: one whose own data table is saved, mapped as the entity the dictionary names. */
public class SysModelingXformJobsTest {

	static final String D = "/sys/xform/sys_form_db_table/sysFormDbTable.do", T = "sysFormTemplateForms.modelingApp.",
			WHERE_RED = "\"where\":[{\"name\":{\"text\":\"fd_a\",\"value\":\"fd_a\",\"type\":\"String\"},\"type\":{\"text\":\"\","
					+ "\"value\":\"1\"},\"expression\":{\"text\":\"\",\"value\":\"red\"},\"match\":\"eq\"}]";

	/**
	 * Two delete behaviours of a designed form, queued by a record's add and update, run by the queue task: the
	 * one whose condition queries the form's table entity deletes the record whose colour matches; the
	 * one with no condition deletes nothing. Both are logged as done.
	 */
	@Test
	public void queuedDeleteQueriesTheFormTable() throws Exception {
		String run = "x" + System.nanoTime(), app = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = designed(app, run), red = IDGenerator.generateID(), blue = IDGenerator.generateID();
		assertTrue(go(SM, "method", "save", "fdId", red, "fdAppModelId", model, "docSubject", run + "red",
				"extendDataFormInfo.value(fd_a)", "red").contains(OK));
		// the record's form value is stored in its form's table
		assertEquals("red", rows("select fd_a from ekp_" + run + " where fd_id = ?", red));
		String none = deleting(run, model, "4", "{}"), del = deleting(run, model, "1", "{" + WHERE_RED + "}");
		assertTrue(go(SM, "method", "save", "fdId", blue, "fdAppModelId", model, "docSubject", run + "blue").contains(OK));
		assertTrue(go(SM, "method", "update", "fdId", blue, "docSubject", run + "blue").contains(OK));
		runQueue("2", none, del);
		// the queue task's own transaction, which deletes, commits after the behaviours are logged as done
		for (int i = 0; i < 150 && !(run + "blue;").equals(SysModelingMainJobsTest.records(model)); i++) {
			Thread.sleep(200);
		}
		assertEquals(run + "blue;", SysModelingMainJobsTest.records(model));
	}

	/** A designed form compared with its table: a text field of its column's type and length is no change; a longer one is told with both lengths. */
	@Test
	public void comparesTheFormWithItsTable() throws Exception {
		String run = "c" + System.nanoTime(), app = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		HQLInfo h = new HQLInfo();
		h.setWhereBlock("sysFormTemplate.fdModelId = :m");
		h.setParameter("m", withForm(app, run));
		String form = ((IBaseModel) service("sysFormTemplateService").findFirstOne(h)).getFdId();
		String table = ((SysFormDbTable) service("sysFormDbTableService").findFirstOne("fdFormId = '" + form + "'", null)).getFdTable();
		assertEquals("50", rows("select character_maximum_length from information_schema.columns where table_name = ? and column_name = 'fd_a'", table));
		String xml = "<model><extendSimpleProperty name=\"fd_a\" label=\"Colour\" type=\"String\" length=\"%s\" businessType=\"inputText\"/></model>";
		IModelingAppModelService models = (IModelingAppModelService) service("modelingAppModelService");
		String same = models.checkBaseDatahbm(String.format(xml, 50), form).toString(), longer = models.checkBaseDatahbm(String.format(xml, 80), form).toString();
		assertTrue(same, same.contains("\"modify\":[]"));
		assertTrue(longer, longer.contains("字段长度被修改（修改前：50，修改后：80）"));
	}

	/** A list view of a designed form: its page names where its data comes from; its data lists the form's records. */
	@Test
	public void listViewShowsTheRecords() throws Exception {
		String run = "l" + System.nanoTime(), app = IDGenerator.generateID(), lv = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = designed(app, run), LV = "/sys/modeling/main/listview.do";
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		go(SysModelingJobsTest.L, "method", "save", "fdId", lv, "fdName", run, "fdModelId", model, "fdModelName",
				ModelingAppSimpleMain.class.getName(), "fdDisplay", "[{\"field\":\"docSubject\"},{\"field\":\"fd_a\"}]");
		String index = go(LV, "method", "index", "listviewId", lv);
		assertTrue(index, index.contains("<h1 id=\"title\">" + run + "</h1>") && index.contains("method=data&amp;listviewId=" + lv));
		String data = go(LV, "method", "data", "listviewId", lv);
		assertTrue(data, data.contains("<td>" + run + "red</td><td>red</td>") && data.contains("<td>" + run + "blue</td><td>blue</td>"));
		String none = go(LV, "method", "index", "listviewId", "x" + run);
		assertTrue(none, none.contains("该视图不存在"));
	}

	/** A collection view (list type) of a designed form, set up in the designer: its page and its records. */
	@Test
	public void collectionViewShowsTheRecords() throws Exception {
		String run = "c" + System.nanoTime(), app = IDGenerator.generateID(), cv = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = designed(app, run), B = "/sys/modeling/base/collectionView.do", CV = "/sys/modeling/main/collectionView.do";
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour,
					"extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String add = get(B, "method", "add", "fdModelId", model);
		assertTrue(add, add.contains("name=\"fdConfig\""));
		String save = go(B, "method", "save", "fdId", cv, "fdName", run, "fdType", "0", "fdModelId", model, "fdConfig",
				"{\"fdPcCfg\":{\"fdPageSetting\":\"1\",\"fdCondition\":[],\"fdOrder\":[],\"fdDisplaySet\":{},\"fdOperation\":[],"
						+ "\"fdDisplay\":\"[{\\\"field\\\":\\\"docSubject\\\"},{\\\"field\\\":\\\"fd_a\\\"}]\"},\"fdMobileCfg\":{},"
						+ "\"fdCommon\":{\"fdWhereBlock\":{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}");
		assertTrue(save, save.contains(OK));
		String index = go(CV, "method", "index", "listviewId", cv);
		assertTrue(index, index.contains("<h1 id=\"title\">" + run + "</h1>") && index.contains("collectionView.do?method=data&amp;listviewId=" + cv));
		String data = go(CV, "method", "data", "listviewId", cv);
		assertTrue(data, data.contains("<td>" + run + "red</td><td>red</td>") && data.contains("<td>" + run + "blue</td><td>blue</td>"));
		String none = go(CV, "method", "index", "listviewId", "x" + run);
		assertTrue(none, none.contains("该视图不存在"));
	}

	/**
	 * A calendar view of a designed form (its dates the records' creation times, which their form posts), set up in
	 * the designer: its records on their day.
	 */
	@Test
	public void calendarShowsTheRecords() throws Exception {
		String run = "k" + System.nanoTime(), app = IDGenerator.generateID(), cal = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = designed(app, run), B = "/sys/modeling/main/business.do", today = new java.text.SimpleDateFormat(
				"yyyy-MM-dd").format(new java.util.Date());
		for (String colour : new String[] { "red", "blue" }) {
			assertTrue(go(SM, "method", "save", "fdAppModelId", model, "docSubject", run + colour, "docCreateTime",
					today + " 10:00", "extendDataFormInfo.value(fd_a)", colour).contains(OK));
		}
		String save = go("/sys/modeling/base/calendar.do", "method", "save", "fdId", cal, "fdName", run, "modelMainId", model,
				"fdConfig", "{\"fdPcCfg\":{\"fdCondition\":[],\"fdOrder\":[],\"fdDateField\":{\"field\":\"docCreateTime\"},"
						+ "\"fdSummary\":[],\"fdCalendarTitle\":{\"value\":\"t" + run + "\"},\"fdCalendarShowField\":{\"field\":"
						+ "\"docSubject\"},\"fdDisplaySet\":{},\"showMode\":\"0\",\"fdViewId\":\"\"},\"fdMobileCfg\":{},"
						+ "\"fdCommon\":{\"fdWhereBlock\":{\"whereBlockSettingType\":\"0\",\"commonCfg\":[]}}}");
		assertTrue(save, save.contains("calendar_index.jsp?fdModelId=" + model));
		String index = go(B, "method", "index", "type", "calendar", "businessId", cal, "fdStart", today + " 00:00", "fdEnd",
				today + " 23:59");
		assertTrue(index, index.contains("<h1 id=\"calendarTitle\">t" + run + "</h1>") && index.contains("<td>" + run + "red</td>")
				&& index.contains("<td>" + run + "blue</td>"));
		String none = go(B, "method", "index", "type", "calendar", "businessId", "x" + run);
		assertTrue(none, none.contains("该视图不存在"));
	}

	/** An application's form designed with one text field fd_a, and its table saved through its page. */
	static String designed(String app, String run) throws Exception {
		String model = withForm(app, run);
		HQLInfo h = new HQLInfo();
		h.setWhereBlock("sysFormTemplate.fdModelId = :m");
		h.setParameter("m", model);
		String form = ((IBaseModel) service("sysFormTemplateService").findFirstOne(h)).getFdId();
		String table = "ekp_" + run;
		assertTrue(go(D, "method", "save", "fdName", run, "fdTable", table, "fdFormId", form, "fdFormType", "template",
				"fdIsPublish", "true", "fdColumns[0].fdName", "fdId", "fdColumns[0].fdColumn", "fd_id",
				"fdColumns[0].fdType", "java.lang.String", "fdColumns[0].fdLength", "36", "fdColumns[0].fdIsPk", "true",
				"fdColumns[1].fdName", "fd_a", "fdColumns[1].fdColumn", "fd_a", "fdColumns[1].fdType", "java.lang.String",
				"fdColumns[1].fdLength", "50").contains(OK));
		assertEquals("2", rows("select count(*) from information_schema.columns where table_name = ?", table));
		// the form's records go to this table once its publish has rebuilt the session here and named its entity for the
		// form (another JVM's publish may make the table first; until then the form names the model's own table)
		String entity = "ekp_model_" + ((IBaseModel) service("sysFormDbTableService").findFirstOne("fdTable = '" + table + "'", null)).getFdId();
		XFormCacheManager forms = (XFormCacheManager) SpringBeanUtil.getBean("sysFormCacheManager");
		for (int i = 0; i < 60 && !entity.equals(forms.getEntity(form)); i++) {
			Thread.sleep(500);
		}
		assertEquals(entity, forms.getEntity(form));
		return model;
	}

	/** A model of the application with a designed form of one field, fd_a; its save makes the model's own table. */
	static String withForm(String app, String run) throws Exception {
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String upd = go(M, "method", "update", "fdId", model, "fdName", run, "fdApplicationId", app, T + "fdMode", "3",
				T + "fdDisplayType", "2", T + "fdIsChanged", "true", T + "fdKey", "modelingApp",
				T + "fdDesignerHtml", "<table><tr><td>Colour</td></tr></table>", T + "fdMetadataXml",
				"<model><extendSimpleProperty name=\"fd_a\" label=\"Colour\" type=\"String\" length=\"50\" businessType=\"inputText\"/></model>");
		assertTrue(upd, upd.contains(OK));
		return model;
	}

	/** An update behaviour of a designed form, queued by a record's add: the record whose colour matches gets the new subject. */
	@Test
	public void queuedUpdateQueriesTheFormTable() throws Exception {
		String run = "x" + System.nanoTime(), app = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = designed(app, run), red = IDGenerator.generateID();
		assertTrue(go(SM, "method", "save", "fdId", red, "fdAppModelId", model, "docSubject", run + "red",
				"extendDataFormInfo.value(fd_a)", "red").contains(OK));
		String upd = behaviour(run, model, "3", "1", "{" + WHERE_RED + ",\"target\":[{\"name\":{\"text\":\"docSubject\",\"value\":"
				+ "\"docSubject\",\"type\":\"String\"},\"type\":{\"text\":\"\",\"value\":\"1\"},\"expression\":{\"text\":\"\","
				+ "\"value\":\"u" + run + "\"}}]}");
		assertTrue(go(SM, "method", "save", "fdAppModelId", model, "docSubject", run + "blue").contains(OK));
		runQueue("1", upd, upd);
		// the queue task's own transaction, which updates, commits after the behaviour is logged as done
		for (int i = 0; i < 150 && !SysModelingMainJobsTest.records(model).contains("u" + run + ";"); i++) {
			Thread.sleep(200);
		}
		assertTrue(SysModelingMainJobsTest.records(model).contains("u" + run + ";"));
	}

	/** Runs the queue task through sys/quartz until both behaviours are logged as done (count of logs given). */
	static void runQueue(String count, String one, String two) throws Exception {
		ClusterBehindLicence.start();
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo job = new HQLInfo();
		job.setWhereBlock("sysQuartzJob.fdJobService = 'modelingQueueExecuteService' and sysQuartzJob.fdJobMethod = 'run'");
		assertTrue(go(Q, "method", "run", "fdId", ((IBaseModel) service("sysQuartzJobService").findFirstOne(job)).getFdId())
				.contains("已安排运行当前定时任务"));
		String done = "select count(*) from sys_modeling_behavior_log where fd_behavior_id in (?, ?) and fd_status = 2";
		for (int i = 0; i < 150 && !count.equals(rows(done, one, two)); i++) {
			Thread.sleep(200);
		}
		assertEquals(count, rows(done, one, two));
	}

	/** A delete behaviour (type 2) of the form on itself, run in the queue (run type 1) by the form's add (1) or update (4) operation. */
	static String deleting(String run, String model, String operation, String action) throws Exception {
		return behaviour(run, model, "2", operation, action);
	}

	/** A behaviour of the given type of the form on itself, run in the queue by the given operation. */
	static String behaviour(String run, String model, String type, String operation, String action) throws Exception {
		SysModelingBehavior b = new SysModelingBehavior();
		b.setFdName(run);
		b.setFdType(type);
		b.setFdRunType("1");
		b.setFdWhereType("0");
		b.setFdAction(action);
		b.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		b.setModelTarget(b.getModelMain());
		service("sysModelingBehaviorService").add(b);
		SysModelingOperation o = new SysModelingOperation();
		o.setFdName(run);
		o.setFdType("0");
		o.setFdDefType(operation);
		o.setFdTriggerType("1");
		o.setFdBehavior(b);
		o.setModelMain(b.getModelMain());
		service("sysModelingOperationService").add(o);
		return b.getFdId();
	}

	/** The first value a query gives, once the background session rebuild has made the table (up to 30 s). */
	static String rows(String sql, String... values) throws Exception {
		String found = null;
		for (int i = 0; i < 60 && (found == null || "0".equals(found)); i++, Thread.sleep(500)) {
			try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
					java.sql.PreparedStatement query = db.prepareStatement(sql)) {
				for (int v = 0; v < values.length; v++) {
					query.setString(v + 1, values[v]);
				}
				java.sql.ResultSet rs = query.executeQuery();
				found = rs.next() ? rs.getString(1) : null;
			} catch (java.sql.SQLException e) {
				found = null;
			}
		}
		return found;
	}
}
