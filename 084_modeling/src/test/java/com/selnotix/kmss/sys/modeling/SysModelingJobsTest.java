/*
 * Exercises the modeling module as the admin, mostly through its web pages and at times through
 * Spring services directly. Each test creates its own application named with a per-run mark, so
 * its records can be told from those of other runs. The static helpers at the end are also
 * imported by other test classes. go and get fetch a page body through KmssServer.page and
 * KmssServer.pageGet. service looks up a base service bean by name, and id checks a JSON success
 * status and returns the new record's id. Most tests chain them: save an application, then a model
 * through saveBaseInfoByAjax and id, then records under that model. The two queue tests start the
 * cluster behind the licence and initialise the scheduled jobs before running one of them by id.
 */
package com.selnotix.kmss.sys.modeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaBaseUtil;
import com.selnotix.kmss.sys.modeling.datainit.mall.service.IModelingApplicationInstallLogService;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueError;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueLog;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The modeling jobs as the administrator, behind the program's licence check. */
public class SysModelingJobsTest {

	/**
	 * Paths of the pages used here; OK is the text the tests take to mean a save page succeeded,
	 * checked with contains.
	 */
	static final String A = "/sys/modeling/base/modelingApplication.do",
			M = "/sys/modeling/base/modelingAppModel.do", L = "/sys/modeling/base/modelingAppListview.do",
			V = "/sys/modeling/base/modelingAppView.do", Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do",
			VER = "/sys/modeling/base/modelingAppVersion.do", F = "/sys/modeling/base/modelingAutomaticFill.do",
			R = "/sys/modeling/base/sysModelingRelation.do", OK = "操作成功";

	@Test
	public void keepsApplications() throws Exception {
		// Ids are generated here and sent as fdId so later calls can address the same records.
		String one = IDGenerator.generateID(), two = IDGenerator.generateID(), run = "app" + System.nanoTime();
		// The add form must offer an fdAppName input.
		assertTrue(go(A, "method", "add").contains("name=\"fdAppName\""));
		assertTrue(go(A, "method", "save", "fdId", one, "fdAppName", run + "a", "fdAppDesc", "d" + run).contains(OK));
		assertTrue(go(A, "method", "save", "fdId", two, "fdAppName", run + "b").contains(OK));
		String list = go(A, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(A, "method", "view", "fdId", one);
		assertTrue(view.contains("<h1 id=\"fdAppName\">" + run + "a</h1>") && view.contains(">d" + run + "</span>"));
		// A newly saved application shows version 1.
		assertTrue(view.contains("<span id=\"fdVersionName\">1</span>"));
		assertTrue(go(A, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		// update answers a page linking back to edit of the same record; &amp; is the ampersand as
		// escaped in HTML.
		assertTrue(go(A, "method", "update", "fdId", one, "fdAppName", "e" + run).contains("method=edit&amp;fdId=" + one));
		assertTrue(go(A, "method", "view", "fdId", one).contains(">e" + run + "</h1>"));
		// publish answers JSON with fdPublish true, and the view shows it afterwards.
		assertTrue(go(A, "method", "publish", "fdId", one).contains("\"fdPublish\":true"));
		assertTrue(go(A, "method", "view", "fdId", one).contains("<span id=\"fdPublish\">true</span>"));
		// a started application is not deleted; an ended one is
		assertTrue(get(A, "method", "deleteByAjax", "fdId", two).contains("应用未停用，不能删除"));
		// endApp answers fdValid false, after which the same delete succeeds with status 00.
		assertTrue(go(A, "method", "endApp", "fdId", two).contains("\"fdValid\":false"));
		assertTrue(get(A, "method", "deleteByAjax", "fdId", two).contains("\"status\":\"00\""));
		// A second delete of the same id finds nothing, and an empty id gets its own message.
		assertTrue(get(A, "method", "deleteByAjax", "fdId", two).contains("应用不存在或已被删除"));
		assertTrue(get(A, "method", "deleteByAjax", "fdId", "").contains("应用ID不能为空"));
	}

	@Test
	public void keepsModelsOfAnApplication() throws Exception {
		String app = IDGenerator.generateID(), run = "m" + System.nanoTime();
		assertTrue(go(A, "method", "save", "fdId", app, "fdAppName", run).contains(OK));
		// id() asserts status 00 and returns fdId, so a failed model save stops the test here.
		String one = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String two = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		// the same name twice, and an application that is not there (the count check blocks it), add nothing
		assertEquals("[]", go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		assertEquals("[]", go(M, "method", "saveBaseInfoByAjax", "fdAppId", "x" + run, "modelName", run));
		// findFormByAppId lists the application's models as forms by name; run alone, the refused
		// save, must not be there.
		String forms = go(M, "method", "findFormByAppId", "fdAppId", app);
		assertTrue(forms.contains("\"name\":\"" + run + "a\"") && forms.contains("\"name\":\"" + run + "b\""));
		assertTrue(!forms.contains("\"name\":\"" + run + "\""));
		String view = go(M, "method", "view", "fdId", one);
		assertTrue(view.contains("<h1 id=\"fdName\">" + run + "a</h1>") && view.contains(">" + run + "</span>"));
		assertTrue(go(M, "method", "list", "rowsize", "1000").contains(">" + run + "b</a>"));
		// fdApplicationId is sent again with the update, and the answer links back to edit.
		String upd = go(M, "method", "update", "fdId", one, "fdName", "e" + run, "fdApplicationId", app);
		assertTrue(upd, upd.contains("method=edit&amp;fdId=" + one));
		assertTrue(go(M, "method", "viewInfo", "fdId", one).contains(">e" + run + "</h1>"));
		// The first delete answers 00 and the second 01, since the model is gone; it then drops
		// out of the forms list.
		assertTrue(get(M, "method", "deleteByAjax", "fdId", two).contains("\"status\":\"00\""));
		assertTrue(get(M, "method", "deleteByAjax", "fdId", two).contains("\"status\":\"01\""));
		assertTrue(!go(M, "method", "findFormByAppId", "fdAppId", app).contains(run + "b"));
		// the quick configuration of a form that is gone answers a failure
		assertTrue(go(M, "method", "saveSystemQuickConfig", "fdModelId", two).contains("\"status\":\"01\""));
	}

	/** Every model's external query goes when its application's external queries are deleted, not only the first. */
	@Test
	public void deletesTheExternalQueriesOfEveryModel() throws Exception {
		String app = IDGenerator.generateID(), run = "eq" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		IModelingExternalQueryService queries = (IModelingExternalQueryService) service("modelingExternalQueryService");
		for (String n : new String[] { "a", "b" }) {
			ModelingExternalQuery query = new ModelingExternalQuery();
			// A minimal config; each query is tied to a new model of the same application.
			query.setFdConfig("{\"isEnable\":\"0\"}");
			query.setFdModel((ModelingAppModel) service("modelingAppModelService")
					.findByPrimaryKey(id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + n))));
			queries.add(query);
		}
		HQLInfo hql = new HQLInfo();
		// The HQL walks query to model to application, so the count covers queries of every model
		// of this application: 2 before deleteByApplication, 0 after.
		hql.setWhereBlock("modelingExternalQuery.fdModel.fdApplication.fdId = :fdAppId");
		hql.setParameter("fdAppId", app);
		assertEquals(2, queries.findList(hql).size());
		queries.deleteByApplication(app);
		assertEquals(0, queries.findList(hql).size());
	}

	/** A formula's yes/no result is a Boolean, not a number that fails to parse. */
	@Test
	public void formatsAYesNoFormulaResult() throws Exception {
		// formatValue with type Boolean turns the text true into Boolean.TRUE.
		assertEquals(Boolean.TRUE, ModelingFormulaBaseUtil.formatValue("true", "Boolean"));
	}

	@Test
	public void keepsListViewsAndViewsOfAForm() throws Exception {
		// mn is the model name given to list views and views, by which listConfig finds them; it
		// differs from the saved model's name run.
		String app = IDGenerator.generateID(), run = "v" + System.nanoTime(), mn = "x." + run;
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		assertTrue(go(L, "method", "add").contains("name=\"fdName\""));
		for (String n : new String[] { "a", "b" }) {
			// A list view save answers a link to the list view config body for this model with
			// fdMobile=false; a view save answers one to the new view config body.
			assertTrue(go(L, "method", "save", "fdName", run + n, "fdModelId", model, "fdModelName", mn)
					.contains("index_body.jsp?fdModelId=" + model + "&amp;fdMobile=false"));
			assertTrue(go(V, "method", "save", "fdName", run + n, "fdModelId", model, "fdModelName", mn, "fdMobile",
					"false").contains("/view/config/new/index_body.jsp?fdModelId=" + model));
		}
		String list = go(L, "method", "list", "fdModelId", model);
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String config = go(L, "method", "listConfig", "modelName", mn);
		assertTrue(config.contains("\"text\":\"" + run + "a\"") && config.contains("\"text\":\"" + run + "b\""));
		// Pulls the id of list view run+a out of listConfig's JSON: the regex keeps the hex value
		// just before the text run+a, e.g. "value":"17ab","text":"v9a" gives 17ab.
		String one = config.replaceAll("(?s).*\"value\":\"([0-9a-f]+)\",\"text\":\"" + run + "a\".*", "$1");
		assertTrue(go(L, "method", "view", "fdId", one).contains("<h1 id=\"fdName\">" + run + "a</h1>"));
		// Editing an unknown id shows the not-found message.
		assertTrue(go(L, "method", "edit", "fdId", "x" + run).contains("记录不存在或已被删除"));
		assertTrue(go(L, "method", "deleteall", "List_Selected", one).contains(OK));
		// After deleteall, listConfig no longer lists run+a.
		assertTrue(!go(L, "method", "listConfig", "modelName", mn).contains(run + "a"));
		// Views are separate records, so both views are still listed after the list view run+a is
		// deleted.
		String views = go(V, "method", "list", "fdModelId", model);
		assertTrue(views, views.contains(">" + run + "a</a>") && views.contains(">" + run + "b</a>"));
	}

	@Test
	public void listsVersionsOfAnApplication() throws Exception {
		String one = IDGenerator.generateID(), two = IDGenerator.generateID(), run = "ver" + System.nanoTime();
		go(A, "method", "save", "fdId", one, "fdAppName", run + "a");
		go(A, "method", "save", "fdId", two, "fdAppName", run + "b");
		// The application view carries its version id in a hidden span; (?s) lets . match newlines
		// so the regex can cut it out of the whole page.
		String version = go(A, "method", "view", "fdId", one).replaceAll("(?s).*<span id=\"fdVersionId\" hidden>(\\w+)<.*", "$1");
		String data = go(VER, "method", "data", "fdAppId", one);
		// data lists only the given application's versions: a row for this version with its name
		// and nothing of application two.
		assertTrue(data, data.contains("<tr id=\"" + version + "\">") && data.contains("<td>" + run + "a</td>"));
		assertTrue(!data.contains(run + "b"));
		assertTrue(go(VER, "method", "data", "fdAppId", "x" + run).contains("记录不存在或已被删除"));
		// checkAddNewVersionApps takes selected version ids and answers status true with the
		// application's name; without List_Selected it reports that.
		String check = go(VER, "method", "checkAddNewVersionApps", "List_Selected", version);
		assertTrue(check, check.contains("\"status\":true") && check.contains("\"appName\":\"" + run + "a"));
		assertTrue(go(VER, "method", "checkAddNewVersionApps").contains("List_Selected is null"));
	}

	/** Relations between two forms: both forms must be named; forms never related have none. */
	@Test
	public void relatesForms() throws Exception {
		String app = IDGenerator.generateID(), run = "r" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String one = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String two = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		// saveRelation with no passiveId answers code 403.
		assertTrue(go(R, "method", "saveRelation", "modelId", one).contains("\"code\":403"));
		// Two new forms have no relation between them: relationNumber 0.
		String relations = go(R, "method", "getModelRelations", "modelId", one, "passiveId", two);
		assertTrue(relations, relations.contains("\"relationNumber\":0"));
		// relationMap with no model id shows the not-found message.
		assertTrue(get(R, "method", "relationMap").contains("记录不存在或已被删除"));
	}

	/**
	 * A designed form without a free relation field: it can make no relation, so a relation to another form is refused
	 * with the code's message; its relation settings are empty; a delete or a setting naming no form is refused.
	 */
	@Test
	public void refusesRelationsWithoutAField() throws Exception {
		String app = IDGenerator.generateID(), run = "w" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// designed() returns the id of a model whose form has been designed, unlike two, which is
		// only a base model.
		String one = SysModelingXformJobsTest.designed(app, run);
		String two = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		// canCreateRelation with type 1 answers false for the designed form.
		String can = go(R, "method", "canCreateRelation", "modelId", one, "type", "1");
		assertTrue(can, can.contains("\"canCreate\":false"));
		String save = go(R, "method", "saveRelation", "modelId", one, "passiveId", two);
		assertTrue(save, save.contains("没有多余的关系控件"));
		assertTrue(go(R, "method", "getModelRelations", "modelId", one, "passiveId", two).contains("\"relationNumber\":0"));
		String config = go(R, "method", "relationConfig", "fdAppModelId", one);
		assertTrue(config, config.contains("\"success\":true"));
		// relationConfig without fdAppModelId and deleteRelation with only fdModelId both answer
		// code 403.
		assertTrue(go(R, "method", "relationConfig").contains("\"code\":403"));
		assertTrue(go(R, "method", "deleteRelation", "fdModelId", one).contains("\"code\":403"));
	}

	/** A saved automatic fill that is on gets its own scheduled task; one that is off gets none. */
	@Test
	public void automaticFillGetsItsTask() throws Exception {
		String app = IDGenerator.generateID(), run = "f" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String on = IDGenerator.generateID(), off = IDGenerator.generateID();
		// The Quartz cron 0 0 1 * * ? reads second 0, minute 0, hour 1: each day at one in the
		// morning.
		assertTrue(go(F, "method", "save", "fdId", on, "fdName", run + "a", "fdModelId", model, "fdIsEnable", "1",
				"fdTimeCfg", "{\"cron\":\"0 0 1 * * ?\"}").contains(OK));
		assertTrue(go(F, "method", "save", "fdId", off, "fdName", run + "b", "fdModelId", model, "fdIsEnable", "0",
				"fdTimeCfg", "{\"cron\":\"0 0 1 * * ?\"}").contains(OK));
		HQLInfo job = new HQLInfo();
		// Fill jobs are found by fdParameter, which holds the fill's id; the in list names both
		// fills, so a count of 1 shows the fill that is off got no job.
		job.setWhereBlock("sysQuartzJob.fdJobService = 'modelingAutomaticFillService' and sysQuartzJob.fdParameter in (:ids)");
		job.setParameter("ids", java.util.Arrays.asList(on, off));
		List<?> jobs = service("sysQuartzJobService").findList(job);
		assertEquals(1, jobs.size());
		// The job keeps the fill's own cron expression.
		assertEquals(on, ((SysQuartzJob) jobs.get(0)).getFdParameter());
		assertEquals("0 0 1 * * ?", ((SysQuartzJob) jobs.get(0)).getFdCronExpression());
	}

	/**
	 * The queue task (design.xml, run through sys/quartz on the node that runs the dispatchers) takes a
	 * business trigger whose behaviour is gone: the trigger is taken off the queue and logged.
	 */
	@Test
	public void queueTaskRunsTheQueuedTriggers() throws Exception {
		String run = "q" + System.nanoTime();
		ClusterBehindLicence.start();
		// The queued trigger runs as the admin user, whose id is looked up by login name.
		HQLInfo admin = new HQLInfo();
		admin.setWhereBlock("sysOrgPerson.fdLoginName = 'admin'");
		SysModelingQueue queue = new SysModelingQueue();
		queue.setFdModelId(run);
		queue.setFdType("1");
		queue.setFdExecutor("behaviorExecutor");
		// behaviorId is the run mark, which names no behaviour, so the executor has nothing to run
		// and only logs it.
		queue.setFdJson("{\"behaviorId\":\"" + run + "\"}");
		queue.setFdUserId(((IBaseModel) service("sysOrgPersonService").findList(admin).get(0)).getFdId());
		// Added through the service so it is already queued when the task runs.
		String id = service("sysModelingQueueService").add(queue);
		// systemInit creates the scheduled jobs, among them the queue task found next by service
		// name and method run.
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo job = new HQLInfo();
		job.setWhereBlock("sysQuartzJob.fdJobService = 'modelingQueueExecuteService' and sysQuartzJob.fdJobMethod = 'run'");
		String jobId = ((IBaseModel) service("sysQuartzJobService").findFirstOne(job)).getFdId();
		// run only schedules the job, so the result is awaited below.
		assertTrue(go(Q, "method", "run", "fdId", jobId).contains("已安排运行当前定时任务"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysModelingQueueLog.fdModelId = :m");
		hql.setParameter("m", run);
		List<?> logs = null;
		// Polls the queue log up to 150 times, 200 ms apart, about 30 s in all, stopping at the
		// first non-empty answer; the sleep sits in the loop's update part.
		for (int i = 0; i < 150 && (logs == null || logs.isEmpty()); i++, Thread.sleep(200)) {
			logs = service("sysModelingQueueLogService").findList(hql);
		}
		// One log row for this model id, flagged true.
		assertEquals(1, logs.size());
		assertTrue(((SysModelingQueueLog) logs.get(0)).getFdFlag());
		// The queue record is gone: with these arguments findByPrimaryKey answers null for the
		// missing id.
		assertNull(service("sysModelingQueueService").findByPrimaryKey(id, null, true));
	}

	/** The installed applications, from their install logs, as the data bean of the import page answers them. */
	@Test
	public void listsInstalledApplications() throws Exception {
		String one = IDGenerator.generateID(), run = "l" + System.nanoTime();
		go(A, "method", "save", "fdId", one, "fdAppName", run);
		IModelingApplicationInstallLogService logs = (IModelingApplicationInstallLogService) service("modelingApplicationInstallLogService");
		// Installs the existing application one under install id i+run with no last argument.
		assertTrue(logs.installApplication4Mall(one, "i" + run, "mall", "s" + run, "1", null).getBoolean("status"));
		// The second install is for an id with no application and passes one in its last argument.
		assertTrue(logs.installApplication4Mall("x" + run, "j" + run, "mall", "t" + run, "2", new String[] { one }).getBoolean("status"));
		// The datainit page's test method lists the installs: the first with its application id,
		// install id and name, the second by install id.
		String installed = go("/sys/modeling/base/modelingDatainitMain.do", "method", "test");
		assertTrue(installed, installed.contains("\"applicationId\":\"" + one + "\",\"installId\":\"i" + run)
				&& installed.contains("\"appName\":\"" + run + "\"") && installed.contains("\"installId\":\"j" + run));
		assertTrue(logs.checkInstallApplicationStatus());
	}

	/** The buttons of a form to choose from for its list views and for its views: each list has its own. */
	@Test
	public void listsButtonsForViews() throws Exception {
		String app = IDGenerator.generateID(), run = "b" + System.nanoTime(), OD = "/sys/modeling/base/sysModelingOperationData.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// Two buttons of type 1: l with view location 0 and v with location 1; the list view
		// chooser shows only location 0, the view chooser only 1.
		for (String[] b : new String[][] { { "l", "0" }, { "v", "1" } }) {
			SysModelingOperation o = new SysModelingOperation();
			o.setFdName(run + b[0]);
			o.setFdType("1");
			o.setFdViewLocation(b[1]);
			o.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
			service("sysModelingOperationService").add(o);
		}
		String lv = go(OD, "method", "selectListviewOperation", "fdAppModelId", model);
		assertTrue(lv, lv.contains("<td>" + run + "l</td>") && !lv.contains(run + "v"));
		String v = go(OD, "method", "selectViewOperation", "fdAppModelId", model);
		assertTrue(v, v.contains("<td>" + run + "v</td>") && !v.contains(run + "l"));
		// A non-numeric pageno makes the page show a NumberFormatException and none of the
		// buttons.
		String bad = go(OD, "method", "selectViewOperation", "fdAppModelId", model, "pageno", "x");
		assertTrue(bad, bad.contains("NumberFormatException") && !bad.contains(run));
	}

	/**
	 * The Excel import of a designed form: a setting (one field) is saved and listed; its template downloads, and
	 * with two rows filled in is taken without an error, and its rows are in the form's table.
	 */
	@Test
	public void importsRecordsFromExcel() throws Exception {
		String app = IDGenerator.generateID(), run = "e" + System.nanoTime(), cfg = IDGenerator.generateID();
		String IC = "/sys/modeling/main/modelingImportConfig.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = SysModelingXformJobsTest.designed(app, run);
		// The add page is fetched with GET; the form's field fd_a shows as a choice.
		String add = get(IC, "method", "add", "fdModelId", model);
		assertTrue(add, add.contains("<li id=\"fd_a\">"));
		// Import type 1 with fd_a as the only selected field.
		assertTrue(go(IC, "method", "save", "fdId", cfg, "fdModelId", model, "fdName", run, "fdImportType", "1",
				"selectedPropertyNames", "fd_a").contains(OK));
		assertTrue(go(IC, "method", "list", "fdModelId", model).contains(">" + run + "</a>"));
		String configs = go(IC, "method", "findConfigs", "fdAppModelId", model);
		assertTrue(configs, configs.contains("\"id\":\"" + cfg + "\"") && configs.contains("新增"));
		// The upload page of the config shows its name.
		assertTrue(get(IC, "method", "importDoc", "type", "upload", "fdAppModelId", model, "fdId", cfg)
				.contains("<h1 id=\"fdName\">" + run + "</h1>"));
		// downloadTemplet answers the Excel template as bytes; POI's WorkbookFactory reads either
		// an .xls or an .xlsx workbook.
		KmssServer.Response templet = KmssServer.pageGet("admin", IC, "method", "importDoc", "type", "downloadTemplet",
				"fdAppModelId", model, "fdId", cfg);
		org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory
				.create(new java.io.ByteArrayInputStream(templet.bytes));
		org.apache.poi.ss.usermodel.Sheet sheet = book.getSheetAt(0);
		// Rows go after the last used row, keeping the template's header; column 0 is taken for
		// fd_a, the only selected field.
		int last = sheet.getLastRowNum();
		sheet.createRow(last + 1).createCell(0).setCellValue("r" + run);
		sheet.createRow(last + 2).createCell(0).setCellValue("b" + run);
		java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
		book.write(xls);
		// upload() from another test class posts the workbook as field file along with the other
		// parameters.
		String result = SysModelingDatainitJobsTest.upload(IC, "file", xls.toByteArray(), "method", "importDoc", "type",
				"importData", "fdId", cfg, "fdAppModelId", model);
		// An errorResult of null means the import reported no error.
		assertTrue(result, result.contains("<p id=\"errorResult\">null</p>"));
		// The form's table is named ekp_ plus run; counting both values written gives 2.
		assertEquals(result, "2", SysModelingXformJobsTest.rows("select count(*) from ekp_" + run + " where fd_a in (?, ?)", "r" + run, "b" + run));
	}

	/**
	 * The task that retries failed triggers (design.xml, run through sys/quartz): a failed trigger with retries left
	 * goes back on the queue and runs; one with none left stays among the failed.
	 */
	@Test
	public void errorTaskRequeuesFailedTriggers() throws Exception {
		String run = "x" + System.nanoTime();
		ClusterBehindLicence.start();
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		// The admin user's id, under which both failed triggers run.
		String admin = SysModelingAuthJobsTest.admin();
		// Two failed triggers with 3 and 0 retries left, under model ids run+3 and run+0 so each
		// can be counted on its own.
		for (String retries : new String[] { "3", "0" }) {
			SysModelingQueueError e = new SysModelingQueueError();
			e.setFdModelId(run + retries);
			e.setFdType("1");
			e.setFdExecutor("behaviorExecutor");
			e.setFdJson("{\"behaviorId\":\"" + run + "\"}");
			e.setFdUserId(admin);
			e.setFdFlag("1");
			e.setFdRepeatHandle(retries);
			e.setFdTime(System.currentTimeMillis());
			e.setFdOrder(System.currentTimeMillis());
			service("sysModelingQueueErrorService").add(e);
		}
		HQLInfo job = new HQLInfo();
		// The retry task is found by its service name and method, then run by id.
		job.setWhereBlock("sysQuartzJob.fdJobService = 'sysModelingQueueErrorService' and sysQuartzJob.fdJobMethod = 'updateRunErrorQueue'");
		assertTrue(go(Q, "method", "run", "fdId", ((IBaseModel) service("sysQuartzJobService").findFirstOne(job)).getFdId())
				.contains("已安排运行当前定时任务"));
		// back on the queue, it runs at once (its behaviour is gone: it is logged and taken off the queue)
		assertEquals("1", SysModelingXformJobsTest.rows("select count(*) from sys_modeling_queue_log where fd_model_id = ?", run + "3"));
		// One statement gives both counts; union all keeps both rows even when the counts are
		// equal, where union would merge them.
		String failed = "select count(*) from sys_modeling_queue_error where fd_model_id = ?";
		try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
				java.sql.PreparedStatement query = db.prepareStatement(failed + " union all " + failed)) {
			query.setString(1, run + "3");
			query.setString(2, run + "0");
			java.sql.ResultSet rs = query.executeQuery();
			// run+3 has left the failed table and run+0 still has its one row.
			assertTrue(rs.next() && rs.getInt(1) == 0 && rs.next() && rs.getInt(1) == 1);
		}
	}

	/**
	 * Looks up a bean by name and casts it; a bean that is not an IBaseService fails with
	 * ClassCastException.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Fails the test, showing the whole JSON, unless the status is 00, then returns the new
	 * record's fdId.
	 */
	static String id(String json) {
		assertTrue(json, json.contains("\"status\":\"00\""));
		return JSONObject.fromObject(json).getString("fdId");
	}

	/**
	 * Requests the page as admin through KmssServer.page and returns only the body; status and
	 * headers are dropped.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}

	/**
	 * Like go but through KmssServer.pageGet, for pages the tests request with GET.
	 */
	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}
}
