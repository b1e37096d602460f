/*
 * Integration tests of the survey module that call its controllers as the administrator through
 * the in-process KmssServer. Each test gives its records a unique nanoTime-based prefix, so
 * leftovers from earlier runs do not match, and it asks lists for 1000 rows so that new records
 * appear. Scheduled jobs are looked up in the quartz job table, run through the job controller,
 * and then polled with short sleeps until their effect shows. The helpers at the end do the work:
 * go fetches a page body, cells flattens an exported workbook, upload posts a multipart file,
 * field scrapes a form value, service fetches a Spring bean, and runJob runs a survey's job.
 */
package com.selnotix.kmss.km.pindagate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.model.KmPindagateCacheConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.km.pindagate.model.KmPindagateTemplate;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The survey jobs as the administrator. */
public class KmPindagateJobsTest {

	/**
	 * M, T, R and Q are the controller paths of surveys, question templates, answers and scheduled
	 * jobs. OK and NONE are the page texts for success and for a missing or deleted record, and
	 * DEF is a minimal question definition.
	 */
	static final String M = "/km/pindagate/km_pindagate_main/kmPindagateMain.do",
			T = "/km/pindagate/km_pindagate_main_temp/kmPindagateMainTemp.do",
			R = "/km/pindagate/km_pindagate_response/kmPindagateResponse.do", Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", OK = "操作成功",
			NONE = "记录不存在或已被删除", DEF = "{\"subject\":\"s\"}";

	@Test
	public void keepsDraftSurveys() throws Exception {
		// The ids are made on the client side, so later calls can address the drafts without
		// reading them back from a page.
		String run = "pd" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// A new survey's form already names the current user as the reader of its results.
		assertTrue(go(M, "method", "add").contains("<span id=\"indagateResultReaderNames\">管理员</span>"));
		// The indexed fdItems parameters bind to the survey's question list, so this draft has one
		// single-select question.
		assertTrue(go(M, "method", "savedraft", "fdId", one, "docSubject", run + "a", "fdItems[0].fdName", run + "q1",
				"fdItems[0].fdType", "singleselect", "fdItems[0].fdOrder", "1").contains(OK));
		assertTrue(go(M, "method", "savedraft", "fdId", two, "docSubject", run + "b").contains(OK));
		String list = go(M, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(M, "method", "view", "fdId", one);
		// Status 10 is the draft status that savedraft leaves.
		assertTrue(view.contains("<span id=\"docStatus\">10</span>") && view.contains("<li>" + run + "q1 (singleselect)</li>"));
		assertTrue(go(M, "method", "edit", "fdId", one).contains("value=\"" + run + "q1\""));
		assertTrue(go(M, "method", "updatedraft", "fdId", one, "docSubject", "e" + run, "fdItems[0].fdName", run + "q1",
				"fdItems[0].fdType", "singleselect", "fdItems[0].fdOrder", "1").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<h1 id=\"docSubject\">e" + run + "</h1>"));
		// Sending docStatus 10 with update keeps the survey a draft while its subject changes.
		assertTrue(go(M, "method", "update", "fdId", one, "docSubject", "u" + run, "docStatus", "10").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<h1 id=\"docSubject\">u" + run + "</h1>"));
		// the survey's questions become a template, by its form or by its id
		assertTrue(go(M, "method", "saveAsTemplate", "docSubject", run + "t", "fdItems[0].fdName", run + "tq",
				"fdItems[0].fdType", "essayquestion", "fdItems[0].fdOrder", "1", "fdItems[0].fdQuestionDef", DEF).contains(OK));
		// Listing both templates shows that each takes its name from the subject: "t" from the
		// posted form and "b" from the copied survey two.
		assertTrue(go(M, "method", "copyAsTemplate", "fdId", two).contains(OK));
		list = go(T, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "t</a>") && list.contains(">" + run + "b</a>"));
		// participants added to the drafts of the list's selection
		String add = go(M, "method", "add"), key = "name=\"indagateResultReaderIds\" value=\"";
		// The admin id is the text between the end of key and the next double quote, which is the
		// value of the hidden reader input.
		String admin = add.substring(add.indexOf(key) + key.length(), add.indexOf('"', add.indexOf(key) + key.length()));
		// fdIds is a ";"-terminated list of ids. The call's answer is not checked; the person page
		// below proves that the participant was added.
		go(M, "method", "changeDocPersonRight", "fdIds", two + ";", "oprType", "1", "checks", "indagateParticipant",
				"indagateParticipantIds", admin);
		assertTrue(go(M, "method", "person", "fdId", two).contains("<span id=\"indagateParticipantNames\">管理员</span>"));
		// started and stopped together with the list's selection
		assertTrue(go(M, "method", "startIndagateAll", "List_Selected", two).contains(OK));
		// Starting the selection gives status 31, and stopping it gives 32.
		assertEquals("31", go(M, "method", "getDocStatus", "fdId", two).trim());
		assertTrue(go(M, "method", "stopIndagateAll", "List_Selected", two).contains(OK));
		assertEquals("32", go(M, "method", "getDocStatus", "fdId", two).trim());
		// and alone
		assertTrue(go(M, "method", "startIndagate", "fdId", two).contains(OK));
		// Starting an ended survey alone and stopping it again leaves it at 32.
		assertTrue(go(M, "method", "stopIndagate", "fdId", two).contains(OK));
		assertEquals("32", go(M, "method", "getDocStatus", "fdId", two).trim());
		assertTrue(go(M, "method", "view", "fdId", IDGenerator.generateID()).contains(NONE));
		assertTrue(go(M, "method", "resultsView", "fdId", IDGenerator.generateID()).contains(NONE));
		// Without an fdId, getDocStatus answers "false" instead of a status.
		assertEquals("false", go(M, "method", "getDocStatus").trim());
		// a survey is deleted with its relations and main data uses (094, 108)
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", one).body.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains(NONE));
	}

	@Test
	public void answersStartedSurveys() throws Exception {
		String run = "pr" + System.nanoTime(), one = IDGenerator.generateID(), q = IDGenerator.generateID();
		String add = go(M, "method", "add"), key = "name=\"indagateResultReaderIds\" value=\"";
		String admin = add.substring(add.indexOf(key) + key.length(), add.indexOf('"', add.indexOf(key) + key.length()));
		// fdRecordPartic is true, so answers are tied to their participants; the question id q is
		// fixed so the question page and the answer can name it.
		assertTrue(go(M, "method", "savedraft", "fdId", one, "docSubject", run, "indagateParticipantIds", admin, "fdRecordPartic", "true",
				"fdItems[0].fdId", q, "fdItems[0].fdName", run + "q", "fdItems[0].fdType", "essayquestion",
				"fdItems[0].fdOrder", "1", "fdItems[0].fdSplit", "false", "fdItems[0].fdQuestionDef", DEF).contains(OK));
		assertTrue(go(M, "method", "startIndagate", "fdId", one).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"docStatus\">31</span>"));
		// the participant who has not answered yet; an unknown survey gets the failure page
		String absent = go(M, "method", "viewIndagatePersonInfo", "fdId", one, "flag", "absent");
		// The page is passed as the assertion message, so a failure shows what came back.
		assertTrue(absent, absent.contains("personInfo=管理员"));
		assertTrue(go(M, "method", "viewIndagatePersonInfo", "fdId", IDGenerator.generateID(), "flag", "absent").contains("操作失败"));
		assertTrue(go("/km/pindagate/km_pindagate_question/kmPindagateQuestion.do", "method", "view", "fdId", q)
				.contains("<h1 id=\"fdName\">" + run + "q</h1>"));
		// The answer is JSON with the value in single quotes. It is 'true' because this started
		// survey has not been answered yet, and 'false' for an unknown survey.
		assertEquals("{\"value\":\"'true'\"}", go(R, "method", "checkIfCanRes", "pid", one).trim());
		assertEquals("{\"value\":\"'false'\"}", go(R, "method", "checkIfCanRes", "pid", IDGenerator.generateID()).trim());
		// The parameter is spelled pindageteId, as the controller expects.
		String sheet = go(R, "method", "add", "pindageteId", one);
		assertTrue(sheet.contains("<span id=\"canResponse\">true</span>") && sheet.contains("value=\"save\""));
		// The answer is saved with docStatus 30; the drafts check below shows that it is not kept
		// as a draft.
		assertTrue(go(R, "method", "save", "fdQuetionairId", one, "docStatus", "30", "fdItems[0].fdQuestionId", q,
				"fdItems[0].fdOrder", "1", "fdItems[0].fdAnswer", "a", "fdItems[0].fdAnswerTxt", "a" + run).contains(OK));
		// the started surveys, and those the user has answered
		String D = "/km/pindagate/km_pindagate_main/kmPindagateData.do";
		assertTrue(go(D, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		// The q.join=mine filter narrows the list to surveys the user has answered.
		assertTrue(go(D, "method", "list", "rowsize", "1000", "q.join", "mine").contains(">" + run + "</a>"));
		// the user has answered: the sheet comes back to update, and no second answer is taken
		sheet = go(R, "method", "add", "pindageteId", one);
		// After an answer, the sheet cannot take a new response but shows the earlier text for
		// editing.
		assertTrue(sheet.contains("<span id=\"canResponse\">false</span>") && sheet.contains("value=\"a" + run + "\""));
		// the link of an answer leads to its survey's sheet; an unknown answer to the missing page
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmPindagateResponse.fdQuetionair.fdId = :id");
		hql.setParameter("id", one);
		// Saving does not return the answer's id, so it is found through the service by its
		// survey.
		String answer = ((IBaseModel) service("kmPindagateResponseService").findFirstOne(hql)).getFdId();
		assertTrue(go(R, "method", "update", "fdId", answer, "fdQuetionairId", one, "docStatus", "30", "fdItems[0].fdQuestionId", q,
				"fdItems[0].fdOrder", "1", "fdItems[0].fdAnswer", "a", "fdItems[0].fdAnswerTxt", "ans" + run).contains(OK));
		// Seeing "ans" here proves the update replaced the first answer's text.
		assertTrue(go(R, "method", "redirectTo", "fdId", answer).contains("value=\"ans" + run + "\""));
		assertTrue(go(R, "method", "view", "fdId", answer).contains("<li>a: ans" + run + "</li>"));
		assertTrue(go(R, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		// the user's draft answers: the sent answer is not among them
		String drafts = go(R, "method", "list", "nodeType", "myReposeDraft", "rowsize", "1000");
		assertTrue(drafts, drafts.contains("<table id=\"list\"") && !drafts.contains(">" + run + "</a>"));
		assertTrue(go(R, "method", "redirectTo", "fdId", IDGenerator.generateID()).contains("页面不存在"));
		assertTrue(go("/km/pindagate/km_pindagate_main/kmPindagateMainPortlet.do", "method", "listPortlet", "rowsize", "1000")
				.contains("<li>" + run + "</li>"));
		// the statistics task of design.xml, run by the scheduler, counts the answer
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService = 'kmPindagateResponseService' and sysQuartzJob.fdJobMethod = 'updateStatisticsTiming'");
		IBaseModel job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		KmPindagateStatistic stat = null;
		// This polls for up to 100 × 100 ms, about 10 s. The statistic is keyed by the survey id
		// and stays null until the job has counted.
		for (int i = 0; i < 100 && stat == null; i++) {
			Thread.sleep(100);
			stat = (KmPindagateStatistic) service("kmPindagateStatisticService").findByPrimaryKey(one, null, true);
		}
		assertEquals(Long.valueOf(1), stat.getFdLastStatNum());
		// the answers of the survey, once counted
		String detail = go(R, "method", "resultsDetail", "fdMainId", one);
		// The answers come back as an HTML-escaped JSON array of strings.
		assertTrue(detail.contains("[&quot;ans" + run + "&quot;]"));
		// the results, the answers and the participants' template as Excel workbooks
		assertTrue(cells(M, "method", "exportResultExcel", "fdId", one).contains(run + "q"));
		assertTrue(cells(R, "method", "exportResultExcel", "fdMainId", one).contains("ans" + run));
		assertTrue(cells(M, "method", "downloadTemplate").contains("登录名"));
		// Posting no file makes the import answer an error with a failure message.
		assertTrue(go(M, "method", "importAddressData").contains("\"hasError\":1,\"importMsg\":\"导入失败\""));
		// a sheet of participants: a row found by login name and name, one whose name differs, one of an unknown login name
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet rows = book.createSheet();
		// The first row is the header. The second matches by login name and name, the third has
		// the right login name but a wrong name, and the fourth has an unknown login name.
		String[][] cells = { { "姓名", "登录名" }, { "管理员", "admin" }, { "x" + run, "admin" }, { "管理员", "x" + run } };
		for (int i = 0; i < cells.length; i++) {
			rows.createRow(i).createCell(0).setCellValue(cells[i][0]);
			rows.getRow(i).createCell(1).setCellValue(cells[i][1]);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		book.write(file);
		String imported = upload(M + "?method=importAddressData", "file", file.toByteArray());
		// Row numbers count from 1 and include the header, so the failures are rows 3 and 4.
		// Column 0 is the name and column 1 the login name, which gives one success and two
		// failures.
		assertTrue(imported, imported.contains("\"addresses\":[{\"id\":\"" + admin + "\",\"name\":\"管理员\"}],\"hasError\":1")
				&& imported.contains("\"errRowNumber\":3,\"errColNumbers\":\"0\",\"errInfos\":\"姓名与登录名的人员不符\"")
				&& imported.contains("\"errRowNumber\":4,\"errColNumbers\":\"1\",\"errInfos\":\"找不到该登录名\"")
				&& imported.contains("\"importMsg\":\"导入成功1条，失败2条\""));
		String results = go(M, "method", "resultsView", "fdId", one);
		assertTrue(results.contains("<span id=\"fdLastStatNum\">1</span>"));
		assertTrue(go(M, "method", "viewIndagatePersonInfo", "fdId", one, "flag", "already").contains("管理员"));
		// Once answered, the survey no longer takes a response, and checkRepeatSubmit answers
		// "false".
		assertEquals("{\"value\":\"'false'\"}", go(R, "method", "checkIfCanRes", "pid", one).trim());
		assertEquals("false", go(R, "method", "checkRepeatSubmit", "pindageteId", one).trim());
		assertEquals("31", go(M, "method", "getDocStatus", "fdId", one).trim());
		assertTrue(KmssServer.pageGet("admin", "/data/km-pindagate/kmPindagateMainPortlet/listPortlet", "rowsize", "1000")
				.body.contains("\"value\":\"" + run + "\""));
		// A rowsize that is not a number returns the NumberFormatException message, with escaped
		// quotes, inside the JSON body.
		String bad = KmssServer.pageGet("admin", "/data/km-pindagate/kmPindagateMainPortlet/listPortlet", "rowsize", "x").body;
		assertTrue(bad, bad.contains("For input string: \\\"x\\\""));
		// the participants of the started survey: shown, counted and given again
		assertTrue(go(M, "method", "updatePindagater", "fdId", one).contains("<span id=\"personNames\">管理员</span>"));
		assertTrue(go(M, "method", "updatePropert", "fdId", one).contains("<span id=\"fdLastStatNum\">1</span>"));
		// without participants the count must be given: else back to the edit page
		assertTrue(go(M, "method", "updateProValue", "fdId", one, "fdPindagateType", "normal", "indagateParticipantIds", "",
				"fdQuestionExplain", "x" + run).contains("value=\"updatedraft\""));
		assertTrue(go(M, "method", "updateProValue", "fdId", one, "fdPindagateType", "normal", "indagateParticipantIds", "",
				"fdParticipantNum", "0", "fdQuestionExplain", "x" + run).contains(OK));
		// no ids keep the participants and take the given count
		assertTrue(go(M, "method", "person", "fdId", one).contains("<span id=\"fdParticipantNum\">0</span>"));
		// Giving the admin id again makes the admin a participant once more.
		assertTrue(go(M, "method", "updatePindagaterRes", "fdId", one, "personIds", admin).contains(OK));
		assertTrue(go(M, "method", "person", "fdId", one).contains("<span id=\"indagateParticipantNames\">管理员</span>"));
		// Only the success text is checked for both reminder calls.
		assertTrue(go(M, "method", "pressAbsent", "fdId", one).contains(OK));
		assertTrue(go(M, "method", "pressAbsentAll", "List_Selected", one).contains(OK));
		// the refusals are read by plain SQL of columns no model has: only the paging comes back
		String refused = go("/km/pindagate/km_pindagate_reject_person/kmPindagateRejectPerson.do", "method", "viewRejectInfo",
				"kmPindagateId", one);
		// The page prints the paging map that was passed in, with 100 rows per page and page 1.
		assertTrue(refused, refused.contains("<p id=\"rejectMap\">{rowPerPage=100, currentPage=1}</p>"));
		assertTrue(go(M, "method", "updateIndagateResultReaders", "fdId", one, "indagateResultReaderIds", admin).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"indagateResultReaderNames\">管理员</span>"));
		// a new end time schedules the stop: the scheduler's run of it ends the survey
		assertTrue(go(M, "method", "updateIndagateEndTime", "fdId", one, "endtime", "2030-01-01 00:00").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"docFinishedTime\">2030-01-01 00:00</span>"));
		hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdModelId = :id and sysQuartzJob.fdJobMethod = 'schedulerStopIndagate'");
		hql.setParameter("id", one);
		job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		// This polls for up to about 10 s for status 32, the ended status.
		for (int i = 0; i < 100 && !go(M, "method", "getDocStatus", "fdId", one).trim().equals("32"); i++) {
			Thread.sleep(100);
		}
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"docStatus\">32</span>"));
		// An ended survey's sheet shows the finished flag as 1.
		assertTrue(go(R, "method", "add", "pindageteId", one).contains("<span id=\"isPindagateFinish\">1</span>"));
		assertTrue(go(R, "method", "add", "pindageteId", IDGenerator.generateID()).contains(NONE));
		assertTrue(KmssServer.pageGet("admin", R, "method", "delete", "fdId", answer).body.contains(OK));
		// findByPrimaryKey with true answers null for the deleted answer.
		assertTrue(service("kmPindagateResponseService").findByPrimaryKey(answer, null, true) == null);
	}

	/** A survey drafted from a template runs through the module's own flow (design.xml): submitted, passed at its review node, ended; the finished flow starts it (31). */
	@Test
	public void submitsThroughItsFlow() throws Exception {
		// This makes sure the server and its Spring context exist before the flow template and the
		// cluster event below are set up.
		KmssServer.start();
		String run = "pf" + System.nanoTime(), model = KmPindagateMain.class.getName();
		// This registers the default flow for the survey model under the key pindagateMain, the
		// key that the template carries.
		LbpmDefaultTemplate.of(model, KmPindagateTemplate.class.getName(), "pindagateMain");
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		SysCategoryMain category = new SysCategoryMain();
		category.setFdName(run);
		// The category's model name is the template class, so the category holds templates.
		category.setFdModelName(KmPindagateTemplate.class.getName());
		service("sysCategoryMainService").add(category);
		KmPindagateTemplate template = new KmPindagateTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		template.setDocCategory(category);
		service("kmPindagateTemplateService").add(template);
		// The add page for a template makes the survey's id, which field reads from the form.
		String add = go(M, "method", "add", "fdTemplateId", template.getFdId()), id = field(add, "fdId");
		assertTrue(add.contains("<span id=\"fdTemplateName\">" + run + "</span>"));
		// docStatus 20 submits the survey into its flow. The process id and parameter JSON are
		// returned as the add page gave them, with &quot; turned back into quotes, because field
		// returns raw attribute text.
		assertTrue(go(M, "method", "save", "fdId", id, "fdTemplateId", template.getFdId(), "docSubject", run, "docStatus", "20",
				"indagateResultReaderIds", field(add, "indagateResultReaderIds"), "sysWfBusinessForm.fdProcessId",
				field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"")).contains(OK));
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// The first pending review node is expected to be N3; the whole node list is the failure
		// message.
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		// While the review waits, the survey stays at 20.
		assertEquals("20", go(M, "method", "getDocStatus", "fdId", id).trim());
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		// This polls for up to 200 × 100 ms, about 20 s, for the finished flow to start the
		// survey.
		for (int i = 0; i < 200 && !"31".equals(go(M, "method", "getDocStatus", "fdId", id).trim()); i++) {
			Thread.sleep(100);
		}
		assertEquals("31", go(M, "method", "getDocStatus", "fdId", id).trim());
		// one whose start time is still ahead waits (30) for its start task; run by the scheduler, the task starts it,
		// and the reminder task it schedules reminds the participant who has not answered
		add = go(M, "method", "add", "fdTemplateId", template.getFdId());
		String later = field(add, "fdId");
		assertTrue(go(M, "method", "save", "fdId", later, "fdTemplateId", template.getFdId(), "docSubject", run + "l", "docStatus", "20",
				"docStartTime", "2030-06-01 00:00", "docFinishedTime", "2031-01-01 00:00", "fdBeginNotifyPre", "1", "fdNotifyTimeUnit", "3",
				"fdNotifyType", "todo", "fdPindagateType", "normal", "indagateParticipantIds", field(add, "indagateResultReaderIds"),
				"indagateResultReaderIds", field(add, "indagateResultReaderIds"), "sysWfBusinessForm.fdProcessId",
				field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"")).contains(OK));
		LbpmDefaultTemplate.passFromPanel(later, model, LbpmDefaultTemplate.awaitReviewNode(later), run);
		// the flow's end (in the background) saves the start task again, under a new id
		for (int i = 0; i < 200 && !"30".equals(go(M, "method", "getDocStatus", "fdId", later).trim()); i++) {
			Thread.sleep(100);
		}
		assertEquals("30", go(M, "method", "getDocStatus", "fdId", later).trim());
		// runJob runs the start job and waits until the status reads 31.
		assertEquals("31", runJob(later, "schedulerStartIndagate", () -> go(M, "method", "getDocStatus", "fdId", later).trim().equals("31")));
		assertEquals("31", runJob(later, "sendNotifyAbsent", () -> !service("sysNotifyTodoService").findList(
				"sysNotifyTodo.fdModelId = '" + later + "' and sysNotifyTodo.fdKey = 'kmPindagate.notify.titleAbsent'", null).isEmpty()));
		// the classic workbench's data: the surveys of the category the user takes part in, with their templates
		String classic = go("/km/pindagate/km_pindagate_main/kmPindagateMainPortlet.do", "method", "listPortlet", "rowsize", "1000",
				"type", "my", "dataview", "classic", "fdCategoryId", category.getFdId());
		// The classic data links each item to its template by categoryId and to its answer sheet
		// by pindageteId.
		assertTrue(classic, classic.contains("\"text\":\"" + run + "l\"") && classic.contains("categoryId=" + template.getFdId() + "\"")
				&& classic.contains("pindageteId=" + later + "\""));
	}

	/** Runs the survey's scheduled job of the method through the scheduler until done; answers the survey's status. */
	static String runJob(String id, String method, Done done) throws Exception {
		// The job is chosen by the survey id and the job method; both are bound as parameters.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdModelId = :id and sysQuartzJob.fdJobMethod = :m");
		hql.setParameter("id", id);
		hql.setParameter("m", method);
		IBaseModel job = null;
		// This waits up to about 20 s for the job row, because jobs may be saved in the
		// background.
		for (int i = 0; i < 200 && (job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql)) == null; i++) {
			Thread.sleep(100);
		}
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		String ran = go(Q, "method", "run", "fdId", job.getFdId());
		assertTrue(ran, ran.contains("已安排运行当前定时任务"));
		// This waits up to about 10 s for done. The status is returned even if done never became
		// true, so callers assert on it.
		for (int i = 0; i < 100 && !done.test(); i++) {
			Thread.sleep(100);
		}
		return go(M, "method", "getDocStatus", "fdId", id).trim();
	}

	/**
	 * Unlike java.util.function.BooleanSupplier, test may throw checked exceptions, so the page
	 * and service calls fit in a lambda.
	 */
	interface Done {
		boolean test() throws Exception;
	}

	@Test
	public void bridgesSurveys() throws Exception {
		// B is the bridge controller path, which links surveys to documents of other modules.
		String run = "pb" + System.nanoTime(), one = IDGenerator.generateID(), B = "/km/pindagate/km_pindagate_bridge/kmPindagateBridge.do";
		assertTrue(go(M, "method", "savedraft", "fdId", one, "docSubject", run).contains(OK));
		// a survey bridged to a document of another module (here a made-up model): the bridge is kept
		assertTrue(go(B, "method", "addRelation", "fdPindagateMainId", one, "tmodelName", "x.T", "tmodelId", run,
				"smodelName", "x.S", "smodelId", run).contains(OK));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmPindagateBridge.fdPindageteMain.fdId = :id and kmPindagateBridge.fdTModelId = :t");
		hql.setParameter("id", one);
		hql.setParameter("t", run);
		// Exactly one bridge must exist for this survey and target id.
		assertEquals(1, service("kmPindagateBridgeService").findList(hql).size());
		// a survey that keeps no record of its participants shows no answers
		assertTrue(go(M, "method", "updatedraft", "fdId", one, "docSubject", run, "fdRecordPartic", "false").contains(OK));
		assertTrue(go(R, "method", "resultsDetail", "fdMainId", one).contains("页面不存在"));
		// no module publishes surveys here: no list query for any unid, and no score
		assertEquals("[]", go(B, "method", "findBridge", "unid", run).trim());
		assertTrue(go(B, "method", "list", "unid", run).contains("(0)</p>"));
		assertEquals("{}", go(B, "method", "getPindagateScore", "fdTModelId", run, "fdSModelId", run).trim());
		// a draft is not listed among the started surveys
		assertTrue(!go("/km/pindagate/km_pindagate_main/kmPindagateData.do", "method", "list", "rowsize", "1000").contains(run));
		assertTrue(go("/km/pindagate/km_pindagate_question/kmPindagateQuestion.do", "method", "editAtt",
				"kmPindagateMainFdId", one).contains("<span id=\"kmPindagateMainFdId\">" + one + "</span>"));
		// The attachment page names its attachment key, questionAtt, whatever attachment ids are
		// given.
		assertTrue(go("/km/pindagate/km_pindagate_question/kmPindagateQuestion.do", "method", "viewAtt",
				"kmPindagateMainFdId", one, "attachmentIds", "x" + run).contains("<span id=\"attachmentForms\">[questionAtt]</span>"));
		assertTrue(go("/km/pindagate/km_pindagate_question/kmPindagateQuestion.do", "method", "view", "fdId", IDGenerator.generateID())
				.contains(NONE));
	}

	@Test
	public void keepsCacheSettings() throws Exception {
		String c = "/km/pindagate/km_pindagate_config/kmPindagateCacheConfig.do", model = KmPindagateCacheConfig.class.getName();
		// The value changes between runs, so the edit page shows this run's write and not an older
		// one. For example, a nanoTime ending in 234 gives "245".
		String n = "" + (System.nanoTime() % 1000 + 11);
		// The value(...) parameters fill a map-backed form, one entry per cache setting.
		assertTrue(go(c, "method", "update", "modelName", model, "value(maxElementsInMemory)", n, "value(cacheType)", "1").contains(OK));
		String edit = go(c, "method", "edit", "modelName", model);
		assertTrue(edit.contains("name=\"value(maxElementsInMemory)\" value=\"" + n + "\""));
		// An unknown model name gives the failure page.
		assertTrue(go(c, "method", "edit", "modelName", "x.Unknown").contains("操作失败"));
	}

	@Test
	public void keepsQuestionTemplates() throws Exception {
		String run = "pt" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// A new template's form names the current user as its creator.
		assertTrue(go(T, "method", "add").contains("<span id=\"docCreatorName\">管理员</span>"));
		assertTrue(go(T, "method", "save", "fdId", one, "docSubject", run + "a", "fdItems[0].fdName", run + "q1",
				"fdItems[0].fdType", "essayquestion", "fdItems[0].fdOrder", "1", "fdItems[0].fdQuestionDef", DEF)
				.contains(OK));
		assertTrue(go(T, "method", "save", "fdId", two, "docSubject", run + "b").contains(OK));
		String list = go(T, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(T, "method", "view", "fdId", one).contains("<li>" + run + "q1 (essayquestion)</li>"));
		assertTrue(go(T, "method", "edit", "fdId", one).contains("value=\"" + run + "q1\""));
		assertTrue(go(T, "method", "update", "fdId", one, "docSubject", "e" + run, "fdItems[0].fdName", run + "q1",
				"fdItems[0].fdType", "essayquestion", "fdItems[0].fdOrder", "1", "fdItems[0].fdQuestionDef", DEF).contains(OK));
		assertTrue(go(T, "method", "view", "fdId", one).contains("<h1 id=\"docSubject\">e" + run + "</h1>"));
		// Question labels begin with a space after the checkbox, hence the "> " in the match.
		assertTrue(go(T, "method", "selectQuestionList", "fdId", one).contains("> " + run + "q1</label>"));
		// A template starts with fdSelectAll unset, so the answer is "false".
		assertEquals("false", go(T, "method", "checkSelectAll", "fdId", one).trim());
		// The flag is set in a transaction that is committed before the next request, so the
		// controller reads the new value.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		KmPindagateMainTemp all = (KmPindagateMainTemp) service("kmPindagateMainTempService").findByPrimaryKey(two);
		all.setFdSelectAll(true);
		service("kmPindagateMainTempService").update(all);
		TransactionUtils.getTransactionManager().commit(status);
		assertEquals("true", go(T, "method", "checkSelectAll", "fdId", two).trim());
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(T, "method", "view", "fdId", two).contains(NONE));
	}

	/** the results of a survey started without participants (a count of 0) come out as a workbook: 0.0% answered */
	@Test
	public void exportsResultsOfNoParticipants() throws Exception {
		String run = "pz" + System.nanoTime(), one = IDGenerator.generateID();
		assertTrue(go(M, "method", "savedraft", "fdId", one, "docSubject", run).contains(OK));
		// A survey without participants or questions can still be started.
		assertTrue(go(M, "method", "startIndagate", "fdId", one).contains(OK));
		String book = cells(M, "method", "exportResultExcel", "fdId", one);
		// cells ends every cell with "|", so each match must reach the end of a cell.
		assertTrue(book, book.contains(run + "|") && book.contains("0.0%|"));
	}

	/** A file posted as the multipart field to the path (with its method), as the administrator. */
	static String upload(String path, String field, byte[] file) throws Exception {
		// The body is a single multipart part with boundary "b" and a fixed xls file name.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"f.xls\"\r\nContent-Type: "
				+ "application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// KmssServer.start answers the server's base URL, and the path is added to it.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		// This header makes the server treat the request as the admin's.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		conn.setDoOutput(true);
		// The output stream is closed before the response is read, which ends the request body.
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// getInputStream throws for an error status, so a failing import fails the test with an
		// IOException.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The text of every cell of the workbook that the job answers. */
	static String cells(String path, String... nameValues) throws Exception {
		StringBuilder text = new StringBuilder();
		// The export response is dispatched in-process and its bytes are parsed as an xls
		// workbook.
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(
				KmssServer.dispatch("admin", path, nameValues).getContentAsByteArray()));
		for (Sheet sheet : book) {
			for (Row row : sheet) {
				for (Cell cell : row) {
					// Only cells that exist are visited, and each is written by its toString and
					// followed by "|".
					text.append(cell.toString()).append('|');
				}
			}
		}
		return text.toString();
	}

	static String field(String page, String name) {
		// (?s) lets .* cross line breaks, and the greedy leading .* picks the last matching input.
		// If the name is absent, the whole page comes back unchanged. Pattern.quote keeps the dots
		// in names such as sysWfBusinessForm.fdProcessId literal.
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		// Every page request runs as the admin user and answers only the response body.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
