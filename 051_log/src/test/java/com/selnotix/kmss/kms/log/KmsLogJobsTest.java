/*
 * Drives the knowledge-log module end to end as the administrator. Each test starts the embedded
 * server, makes records through form requests, service beans or plain SQL, then reads list, view
 * and result pages back and checks their HTML for the values it put in. Every test tags its data
 * with a run string built from System.nanoTime, so rows left in the shared database by earlier
 * runs don't match the assertions. Pages are mostly fetched through go, which keeps only the body.
 * Background work, such as the scheduled sync and the monthly table update, is checked by polling
 * a page until the expected text appears or a try limit runs out.
 */
package com.selnotix.kmss.kms.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogContextModule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.model.KmsLogSearchDoc;
import com.selnotix.kmss.kms.log.webservice.form.KmsMaintainLogRequest;
import com.selnotix.kmss.kms.log.webservice.service.IKmsMaintainLogWSService;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The knowledge log jobs as the administrator: a log category with two documents and a question, and the modules; searches, the documents found and portal visits; the rules that make log entries. */
public class KmsLogJobsTest {

	/**
	 * Action paths of the forms under test; OK is the success text the pages show after a save,
	 * update or delete.
	 */
	static final String CATE = "/kms/log/kms_log_context_category/kmsLogContextCategory.do",
			DOC = "/kms/log/kms_log_doc_context/kmsLogDocContext.do", ASK = "/kms/log/kms_log_ask_context/kmsLogAskContext.do",
			MOD = "/kms/log/kms_log_context_module/kmsLogContextModule.do",
			SEARCH = "/kms/log/kms_log_search_history/kmsLogSearchHistory.do",
			APP = "/kms/log/kms_log_app_history/kmsLogAppHistory.do",
			FOUND = "/kms/log/kms_log_search_doc/kmsLogSearchDoc.do",
			RULE = "/kms/log/kms_log_generate_rule/kmsLogGenerateRule.do", OK = "操作成功";

	@Test
	public void keepsLogContexts() throws Exception {
		KmssServer.start();
		// The ids are made up front, so the later view and delete requests can address the records
		// by fdId.
		String run = "log" + System.nanoTime(), cate = id(), one = id(), two = id(), ask = id();
		// The add page must render the hierarchy field that the save below sends.
		assertTrue(go(CATE, "method", "add").contains("name=\"fdHierarchyId\""));
		assertTrue(go(CATE, "method", "save", "fdId", cate, "fdName", run, "fdHierarchyId", "x" + cate + "x").contains(OK));
		assertTrue(go(DOC, "method", "save", "fdId", one, "docSubject", run + "a", "docMainId", id(), "fdCategoryId", cate,
				"fdAuthorName", "Ann").contains(OK));
		// The second document has no author and no main id, so the save must accept them missing.
		assertTrue(go(DOC, "method", "save", "fdId", two, "docSubject", run + "b", "fdCategoryId", cate).contains(OK));
		// rowsize 1000 puts the new rows on the first page even when the table holds many older
		// ones.
		String list = go(DOC, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(DOC, "method", "view", "fdId", one);
		// Passing view as the message prints the whole page when the check fails; the category
		// name shown is that of the category saved above by id.
		assertTrue(view, view.contains("<span id=\"fdCategoryName\">" + run + "</span>")
				&& view.contains("<span id=\"fdAuthorName\">Ann</span>"));
		// The question context links to the same category and must show its name too.
		assertTrue(go(ASK, "method", "save", "fdId", ask, "docSubject", run + "q", "fdCategoryId", cate, "docModelName",
				"ask").contains(OK));
		assertTrue(go(ASK, "method", "view", "fdId", ask).contains("<span id=\"fdCategoryName\">" + run + "</span>"));
		assertTrue(go(CATE, "method", "view", "fdId", cate).contains("<h1 id=\"fdName\">" + run + "</h1>"));
		// The module is added through its service bean rather than a form, and only its list is
		// checked.
		KmsLogContextModule module = new KmsLogContextModule();
		module.setFdKey(run);
		module.setFdName(run + "m");
		((IBaseService) SpringBeanUtil.getBean("kmsLogContextModuleService")).add(module);
		assertTrue(go(MOD, "method", "list", "rowsize", "1000").contains(">" + run + "m</a>"));
		// The delete goes through KmssServer.pageGet, and its body is read directly.
		assertTrue(KmssServer.pageGet("admin", DOC, "method", "delete", "fdId", two).body.contains(OK));
		// Viewing the deleted id gives the not-found message rather than an error.
		assertTrue(go(DOC, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsSearchesAndVisits() throws Exception {
		KmssServer.start();
		String run = "srch" + System.nanoTime(), one = id(), two = id();
		// The first search carries only an IP and the second only an operator name; the list and
		// view must each show what was given.
		assertTrue(go(SEARCH, "method", "save", "fdId", one, "fdSearchKey", run + "a", "fdIp", "127.0.0.1").contains(OK));
		assertTrue(go(SEARCH, "method", "save", "fdId", two, "fdSearchKey", run + "b", "fdOperatorName", "Bo").contains(OK));
		String list = go(SEARCH, "method", "list", "rowsize", "1000");
		// Bo must sit in the cell right after the second search's link; the check depends on the
		// exact newline and tabs the list page puts between cells.
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a></td>\n\t\t\t<td>Bo</td>"));
		assertTrue(go(SEARCH, "method", "view", "fdId", one).contains("<span id=\"fdIp\">127.0.0.1</span>"));
		// The visit reuses the id one of the first search, since it is kept in another table; two
		// is stored as its target id.
		assertTrue(go(APP, "method", "save", "fdId", one, "fdSubject", run + "p", "fdOprateMethod", "view", "fdTargetId", two).contains(OK));
		assertTrue(go(APP, "method", "view", "fdId", one).contains("<span id=\"fdTargetId\">" + two + "</span>"));
		assertTrue(go(APP, "method", "list", "rowsize", "1000").contains(">" + run + "p</a></td>"));
		// The found document points at search one through fdSearchId and is added through its
		// service.
		KmsLogSearchDoc found = new KmsLogSearchDoc();
		found.setDocSubject(run + "d");
		found.setFdSearchId(one);
		((IBaseService) SpringBeanUtil.getBean("kmsLogSearchDocService")).add(found);
		assertTrue(go(FOUND, "method", "list", "rowsize", "1000").contains(">" + run + "d</a>"));
		// An id that names no record gives the not-found message.
		assertTrue(go(APP, "method", "view", "fdId", "nothing").contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsRules() throws Exception {
		KmssServer.start();
		String run = "rule" + System.nanoTime(), one = id(), two = id();
		// The first rule fills class name, status and type; the second leaves class name and type
		// out.
		assertTrue(go(RULE, "method", "save", "fdId", one, "fdName", run + "a", "fdClassName", run, "fdOperateMethod", "add",
				"fdStatus", "true", "fdType", "1").contains(OK));
		assertTrue(go(RULE, "method", "save", "fdId", two, "fdName", run + "b", "fdOperateMethod", "view", "fdStatus", "false").contains(OK));
		String list = go(RULE, "method", "list", "rowsize", "1000");
		// The first rule's cells must follow in the order name, class name, status, with the
		// page's exact newline and tabs between them.
		assertTrue(list.contains(">" + run + "a</a></td>\n\t\t\t<td>" + run + "</td>\n\t\t\t<td>true</td>")
				&& list.contains(">" + run + "b</a>"));
		assertTrue(go(RULE, "method", "view", "fdId", one).contains("<span id=\"fdOperateMethod\">add</span>"));
		// A non-numeric fdType makes the save return a page naming that field.
		assertTrue(go(RULE, "method", "save", "fdName", run, "fdType", "x").contains("fdType"));
	}

	/** the forms' add, edit, update and delete: categories, document and question contexts, searches, visits and rules */
	@Test
	public void editsAndRemovesRecords() throws Exception {
		KmssServer.start();
		String run = "ed" + System.nanoTime();
		// Each pair names a form path and a text field it saves; the path is the assertion
		// message, so a failure names the form.
		String[][] forms = { { CATE, "fdName" }, { DOC, "docSubject" }, { ASK, "docSubject" }, { SEARCH, "fdSearchKey" },
				{ APP, "fdSubject" }, { RULE, "fdName" } };
		for (String[] f : forms) {
			String id = id(), value = run + f[1];
			assertTrue(f[0], go(f[0], "method", "add").contains("name=\"" + f[1] + "\""));
			// fdHierarchyId is sent to every form, as in the category save above.
			assertTrue(f[0], go(f[0], "method", "save", "fdId", id, f[1], value, "fdHierarchyId", "x" + id + "x").contains(OK));
			// The edit page must prefill the saved value in the field's value attribute.
			assertTrue(f[0], go(f[0], "method", "edit", "fdId", id).contains("value=\"" + value + "\""));
			// The update puts e before the value; the view must then show the new value closing a
			// heading.
			assertTrue(f[0], go(f[0], "method", "update", "fdId", id, f[1], "e" + value, "fdHierarchyId", "x" + id + "x").contains(OK));
			assertTrue(f[0], go(f[0], "method", "view", "fdId", id).contains(">e" + value + "</h1>"));
			assertTrue(f[0], KmssServer.pageGet("admin", f[0], "method", "delete", "fdId", id).body.contains(OK));
			// After the delete, the edit page gives the not-found message.
			assertTrue(f[0], go(f[0], "method", "edit", "fdId", id).contains("记录不存在或已被删除"));
		}
	}

	@Test
	public void keepsExtensionRules() throws Exception {
		KmssServer.start();
		// e is the prefix of the first extension's indexed fields; items are bound by their index
		// in itemList.
		String run = "ext" + System.nanoTime(), x = "/kms/log/kms_log_extend_main/kmsLogExtendMain.do", e = "extendList[0].";
		// Item 0 is sent selected, item 1 with no isSelected, and item 2 with a name but no
		// operate value.
		assertTrue(go(x, "method", "updateExtendInfo", e + "fdModuleKey", run, e + "fdModuleName", run + "m",
				e + "itemList[0].fdOperateName", run + "a", e + "itemList[0].fdOperateValue", "add", e + "itemList[0].isSelected", "1",
				e + "itemList[1].fdOperateName", run + "b", e + "itemList[1].fdOperateValue", "view",
				e + "itemList[2].fdOperateName", run + "c").contains(OK));
		String page = go(x, "method", "updateExtend");
		assertTrue(page.contains("value=\"" + run + "m\"") && page.contains("value=\"" + run + "a\"")
				&& page.contains("value=\"" + run + "b\""));
		// The unselected item shows isSelected 0, and item 2 is absent from the page, so an item
		// with no operate value is not kept.
		assertTrue(page.contains("itemList[1].isSelected\" value=\"0\"") && !page.contains(run + "c"));
	}

	@Test
	public void adminToolShowsTheMarksOfEarlierRuns() throws Exception {
		KmssServer.start();
		String run = "upd" + System.nanoTime(), tool = "/kms/log/kms_log_admin_tool/kmsLogAdminTool.do";
		// Two marks are stored through the service, and fdDocInfo joins a model's simple name and
		// an id with an underscore.
		for (String mark : new String[] { run + "a", run + "b" }) {
			com.selnotix.kmss.kms.log.model.KmsLogUpdDoc done = new com.selnotix.kmss.kms.log.model.KmsLogUpdDoc();
			done.setFdMark(mark);
			done.setFdDocInfo("KmsLogDocContext_" + id());
			((IBaseService) SpringBeanUtil.getBean("kmsLogUpdDocService")).add(done);
		}
		String marks = go(tool, "method", "toQueryLogUpd");
		// (?s) lets .* cross line breaks, so the first mark may sit anywhere in the page as long
		// as it is inside the fdUsedMark span.
		assertTrue(marks.matches("(?s).*<span id=\"fdUsedMark\">[^<]*" + run + "a[^<]*</span>.*") && marks.contains(run + "b"));
		// updateDocByLog answers this request with the unsupported-request text.
		assertTrue(go(tool, "method", "updateDocByLog", "fdMark", run, "fdStartTime", "2024-01-01").contains("不支持的请求"));
	}

	@Test
	public void listsSearches() throws Exception {
		KmssServer.start();
		String run = "ls" + System.nanoTime(), s = "/kms/log/kms_log_search/kmsLogSearch.do", one = id();
		// Both searches share run as operator, so filtering the list by q.fdOperator shows just
		// these two.
		IBaseService searches = (IBaseService) SpringBeanUtil.getBean("kmsLogSearchService");
		for (String key : new String[] { "a", "b" }) {
			com.selnotix.kmss.kms.log.model.KmsLogSearch search = new com.selnotix.kmss.kms.log.model.KmsLogSearch();
			// Only search a gets the known id one, which the found document below points at.
			search.setFdId("a".equals(key) ? one : id());
			search.setFdSearchKey(run + key);
			search.setFdOperator(run);
			search.setFdOperatorName("Ann");
			search.setFdCreateTime(new java.util.Date());
			searches.add(search);
		}
		KmsLogSearchDoc found = new KmsLogSearchDoc();
		found.setDocSubject(run + "d");
		found.setFdSearchId(one);
		found.setFdModelName(com.selnotix.kmss.kms.log.model.KmsLogDocContext.class.getName());
		found.setFdCreateTime(new java.util.Date());
		((IBaseService) SpringBeanUtil.getBean("kmsLogSearchDocService")).add(found);
		String list = go(s, "method", "list", "q.fdOperator", run, "rowsize", "1000");
		// The link for a carries id one, and its openDocSum cell reads 1 from the single found
		// document.
		assertTrue(list.contains("fdId=" + one + "\">" + run + "a</a>") && list.contains(">" + run + "b</a>")
				&& list.contains("<td class=\"openDocSum\">1</td>"));
		assertTrue(go(s, "method", "view", "fdId", one).contains(">" + run + "d</a>"));
		// A fresh id names no search.
		assertTrue(go(s, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
		// The result views cover today only, the day the searches were made.
		String today = com.selnotix.kmss.util.DateUtil.convertDateToString(new java.util.Date(), "yyyy-MM-dd");
		// With searchKey the result view lists both keywords of this run.
		String keys = go(s, "method", "gotoResultView", "searchMethod", "searchKey", "fdTimeUnit", "0", "startTime", today,
				"endTime", today, "rowsize", "1000");
		assertTrue(keys.contains("<td>" + run + "a</td>") && keys.contains("<td>" + run + "b</td>"));
		String docs = go(s, "method", "gotoResultView", "searchMethod", "searchDoc", "fdTimeUnit", "0", "startTime", today,
				"endTime", today, "rowsize", "1000");
		// With searchDoc only keywords that have a found document are listed, so a shows and b
		// does not.
		assertTrue(docs.contains("<td>" + run + "a</td>") && !docs.contains("<td>" + run + "b</td>"));
		// a search made at midnight is listed when its day starts the time range
		com.selnotix.kmss.kms.log.model.KmsLogSearch midnight = new com.selnotix.kmss.kms.log.model.KmsLogSearch();
		midnight.setFdId(id());
		midnight.setFdSearchKey(run + "m");
		midnight.setFdOperator(run + "m");
		midnight.setFdOperatorName("Ann");
		// GregorianCalendar counts months from zero, so this is 3 February 2001 at midnight, the
		// date sent as both ends of the range below.
		midnight.setFdCreateTime(new java.util.GregorianCalendar(2001, 1, 3).getTime());
		searches.add(midnight);
		// The first q.fdCreateTime is the range's start and the second its end.
		assertTrue(go(s, "method", "list", "q.fdOperator", run + "m", "q.fdCreateTime", "2001-02-03", "q.fdCreateTime", "2001-02-03",
				"rowsize", "1000").contains(">" + run + "m</a>"));
	}

	/** The synchronize step copies the search part's words and the documents opened from them into the search log. */
	@Test
	public void copiesSearchesFromTheSearchPart() throws Exception {
		KmssServer.start();
		String run = "cs" + System.nanoTime(), word = id();
		// The time adds nanoTime modulo a billion to a fixed base as whole seconds: a remainder of
		// 123456789 adds 123456789000 ms. Each run thus gets its own instant on a whole second,
		// and the one-second window below is unlikely to catch another run's word.
		java.sql.Timestamp at = new java.sql.Timestamp(978307200000L + System.nanoTime() % 1000000000L * 1000);
		// The search word is written with plain SQL straight into sys_ftsearch_word;
		// try-with-resources closes the statement and the connection.
		try (java.sql.Connection c = ((javax.sql.DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				java.sql.PreparedStatement w = c.prepareStatement("insert into sys_ftsearch_word (fd_id, fd_search_word,"
						+ " fd_user_name, fd_user_id, fd_search_time) values (?, ?, ?, ?, ?)")) {
			w.setString(1, word);
			w.setString(2, run + "w");
			w.setString(3, "Ann");
			w.setString(4, run);
			w.setTimestamp(5, at);
			w.executeUpdate();
		}
		// The read log ties a document to the word through the word's text, at the same instant.
		com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchReadLog read = new com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchReadLog();
		read.setFdDocSubject(run + "d");
		read.setFdModelName(KmsLogApp.class.getName());
		read.setFdSearchWord(run + "w");
		read.setFdReadTime(at);
		((IBaseService) SpringBeanUtil.getBean("sysFtsearchReadLogService")).add(read);
		// The sync runs in a transaction of its own; the lambda can't throw checked exceptions, so
		// a failure is wrapped in an IllegalStateException.
		com.selnotix.kmss.util.TransactionUtils.doInNewTransaction(() -> {
			try {
				((com.selnotix.kmss.kms.log.service.IKmsLogSearchService) SpringBeanUtil.getBean("kmsLogSearchService"))
						.updateSearchLog(at, new java.util.Date(at.getTime() + 1000));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String s = "/kms/log/kms_log_search/kmsLogSearch.do", list = go(s, "method", "list", "q.fdOperator", run, "rowsize", "1000");
		// The copied search keeps the word's id as its fdId, and the read log counts as one opened
		// document.
		assertTrue(list, list.contains("fdId=" + word + "\">" + run + "w</a>") && list.contains("<td class=\"openDocSum\">1</td>"));
		assertTrue(go(s, "method", "view", "fdId", word).contains(">" + run + "d</a>"));
		// a found document opens through its model's data-dict url (an asset card here, which is gone)
		assertTrue(go(s, "method", "docview", "fdModelId", word, "fdModelName", "com.selnotix.kmss.km.asset.model.KmAssetCard")
				.contains("记录不存在或已被删除"));
	}

	/** updateLog, the task of design.xml run through sys/quartz: a search word of the last seconds reaches the search log */
	@Test
	public void synchronizesFromTheScheduler() throws Exception {
		KmssServer.start();
		// Q is the scheduler's job form.
		String run = "sq" + System.nanoTime(), word = id(), Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService config = (com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService) SpringBeanUtil
				.getBean("kmsLogAppConfigService");
		// the step runs once the log is initialised; the mark is taken away again (keepsTheApplicationLogByMonth reads it unset)
		com.selnotix.kmss.kms.log.model.KmsLogAppConfig init = new com.selnotix.kmss.kms.log.model.KmsLogAppConfig();
		init.setFdKey("logInit");
		// marked is true only when this test adds the init mark, so only then is the mark deleted
		// at the end.
		boolean marked = !config.isLogInit();
		if (marked) {
			config.add(init);
		}
		// now is shared by the window start and the word's time, so the word lies two seconds
		// inside the five-second window.
		long now = System.currentTimeMillis();
		// a window of the last five seconds, so no word copied by an earlier run falls in it again
		config.updateLogUpdateTime(new java.util.Date(now - 5000));
		try (java.sql.Connection c = ((javax.sql.DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				java.sql.PreparedStatement w = c.prepareStatement("insert into sys_ftsearch_word (fd_id, fd_search_word,"
						+ " fd_user_name, fd_user_id, fd_search_time) values (?, ?, ?, ?, ?)")) {
			w.setString(1, word);
			w.setString(2, run + "w");
			w.setString(3, "Ann");
			w.setString(4, run);
			w.setTimestamp(5, new java.sql.Timestamp(now - 2000));
			w.executeUpdate();
		}
		com.selnotix.kmss.sys.cluster.ClusterBehindLicence.start();
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		com.selnotix.kmss.common.dao.HQLInfo hql = new com.selnotix.kmss.common.dao.HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService='kmsLogSynchronizeService' and sysQuartzJob.fdJobMethod='updateLog'");
		// The job is found by its service bean and method names, then run by its id.
		Object job = ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
		assertTrue(go(Q, "method", "run", "fdId", ((com.selnotix.kmss.common.model.IBaseModel) job).getFdId()).contains("已安排运行当前定时任务"));
		String s = "/kms/log/kms_log_search/kmsLogSearch.do", list = "";
		// Polls every 300 ms, at most 100 times (about 30 seconds), until the word's link appears
		// in the list.
		for (int i = 0; i < 100 && !list.contains(run + "w</a>"); i++) {
			Thread.sleep(300);
			list = go(s, "method", "list", "q.fdOperator", run, "rowsize", "1000");
		}
		// The mark is removed before the final check, so a failing assertion still leaves the
		// config as it was found.
		if (marked) {
			config.delete(init);
		}
		assertTrue(list, list.contains("fdId=" + word + "\">" + run + "w</a>"));
	}

	@Test
	public void settingsLog() throws Exception {
		KmssServer.start();
		String run = "sc" + System.nanoTime(), c = "/kms/log/kms_log_sys_config/kmsLogSysConfig.do";
		IBaseService logs = (IBaseService) SpringBeanUtil.getBean("kmsLogSysConfigService");
		com.selnotix.kmss.sys.organization.model.SysOrgPerson admin = (com.selnotix.kmss.sys.organization.model.SysOrgPerson) ((IBaseService) SpringBeanUtil
				.getBean("sysOrgPersonService")).findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		// ids keeps the three saved ids for the view and compare calls.
		String[] ids = new String[3];
		for (int n = 0; n < 3; n++) {
			com.selnotix.kmss.kms.log.model.KmsLogSysConfig log = new com.selnotix.kmss.kms.log.model.KmsLogSysConfig();
			log.setFdModuleKey(run);
			log.setFdItemKey(run + n);
			// Logs 0 and 1 are shown; log 2 has fdLogShow 0, and the list must leave it out.
			log.setFdLogShow(n < 2 ? "1" : "0");
			// Each content is JSON holding a value unique to its log, which the compare page must
			// print.
			log.setFdContent("{\"v\":\"" + run + "c" + n + "\"}");
			log.setFdOprateMethod("update");
			log.setFdCreator(admin);
			log.setFdCreateTime(new java.util.Date());
			ids[n] = logs.add(log);
		}
		String list = go(c, "method", "list", "q.fdModuleKey", run, "rowsize", "1000");
		assertTrue(list.contains(">" + run + "0</a>") && list.contains(">" + run + "1</a>") && !list.contains(run + "2"));
		assertTrue(go(c, "method", "view", "fdId", ids[0]).contains("<h1 id=\"fdItemKey\">" + run + "0</h1>"));
		// compare takes the ids joined by a semicolon in fdIdArr.
		String both = go(c, "method", "compare", "fdIdArr", ids[0] + ";" + ids[1]);
		assertTrue(both.contains(run + "c0") && both.contains(run + "c1"));
		// Without fdIdArr, compare gives the failure text.
		assertTrue(go(c, "method", "compare").contains("操作失败"));
		// a settings log of midnight is listed when its day starts the time range
		com.selnotix.kmss.kms.log.model.KmsLogSysConfig midnight = new com.selnotix.kmss.kms.log.model.KmsLogSysConfig();
		midnight.setFdModuleKey(run + "m");
		midnight.setFdItemKey(run + "m");
		midnight.setFdLogShow("1");
		midnight.setFdContent("{}");
		midnight.setFdOprateMethod("update");
		midnight.setFdCreator(admin);
		// Months count from zero, so this is 3 February 2001 at midnight, the date sent as both
		// ends of the range.
		midnight.setFdCreateTime(new java.util.GregorianCalendar(2001, 1, 3).getTime());
		logs.add(midnight);
		assertTrue(go(c, "method", "list", "q.fdModuleKey", run + "m", "q.fdCreateTime", "2001-02-03", "q.fdCreateTime", "2001-02-03",
				"rowsize", "1000").contains(">" + run + "m</a>"));
	}

	static String id() {
		// A fresh record id from IDGenerator.
		return IDGenerator.generateID();
	}

	/** The application log: two logs of a month kept (the month's table made at run time), its lists, the log settings and the list of monthly
	 *  tables; the rules brought up to date, the log's first filling, logs added through the REST service (an unknown operator adds none),
	 *  the background synchronising and team updates started. */
	@Test
	public void keepsTheApplicationLogByMonth() throws Exception {
		KmssServer.start();
		String run = "la" + System.nanoTime(), L = "/kms/log/kms_log_app/kmsLogApp.do", C = "/kms/log/kms_log_config/kmsLogConfig.do";
		java.util.List<KmsLogApp> logs = new java.util.ArrayList<KmsLogApp>();
		for (String subject : new String[] { run + "a", run + "b" }) {
			KmsLogApp log = new KmsLogApp();
			log.setFdSubject(subject);
			log.setFdOprateMethod("read");
			log.setFdOperator(run);
			// Month zero makes both logs 15 January 1999, which the month list for 1999-01 must
			// find.
			log.setFdCreateTime(new java.util.GregorianCalendar(1999, 0, 15).getTime());
			log.setFdLastUpdateDate(log.getFdCreateTime());
			log.setIsMobileAgent(false);
			logs.add(log);
		}
		((IKmsLogAppService) SpringBeanUtil.getBean("kmsLogAppService")).addBatchLog(logs);
		String month = go(L, "method", "listMonth", "q.fdMonthInfo", "1999-01", "q.fdOperator", run);
		assertTrue(month, month.contains("<td>" + run + "a</td>") && month.contains("<td>" + run + "b</td>"));
		// Month 13 names no month, and the page shows its empty paragraph.
		assertTrue(go(L, "method", "listMonth", "q.fdMonthInfo", "1999-13").contains("<p id=\"empty\">"));
		String list = go(L, "method", "list", "q.fdOperator", run, "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + run + "a</td>") && list.contains("<td>" + run + "b</td>"));
		// the page shows whether the log is initialised (a first filling started elsewhere may mark it meanwhile)
		com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService config = (com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService) SpringBeanUtil.getBean("kmsLogAppConfigService");
		// isLogInit is read both before and after the page, and the test accepts either value.
		boolean before = config.isLogInit();
		String edit = go(C, "method", "edit");
		assertTrue(edit, edit.contains("<span id=\"isInit\">" + before + "</span>") || edit.contains("<span id=\"isInit\">" + config.isLogInit() + "</span>"));
		// The update, sent through pageGet, gets the unsupported-request text.
		assertTrue(KmssServer.pageGet("admin", C, "method", "update", "fdKmsLogTypes", run).body.contains("不支持的请求"));
		assertTrue(go(L, "method", "addTeamConfig").contains("name=\"fdAddTeamTime\""));
		// The module-key query returns an empty JSON array here.
		assertEquals("[]", go(L, "method", "queryModuleKey4query").trim());
		// The monthly table list includes 199901, the month of the two logs added above.
		assertTrue(go(C, "method", "listMTData").contains("199901"));
		// updateMTData2 gets 199901 and x, separated by a semicolon.
		assertTrue(go(C, "method", "updateMTData2", "fdMonthInfoStr", "199901;x").contains(OK));
		String tables = go(C, "method", "listMTData");
		// Polls every 100 ms, at most 100 times, until the textarea holds exactly 199901; so x is
		// left out.
		for (int i = 0; i < 100 && !tables.contains(">199901;</textarea>"); i++) {
			Thread.sleep(100);
			tables = go(C, "method", "listMTData");
		}
		assertTrue(tables, tables.contains(">199901;</textarea>"));
		assertTrue(go(C, "method", "listAdminTool").contains("value=\"updateMTData\""));
		assertTrue(go(C, "method", "updateMTData").contains(OK));
		assertTrue(go(C, "method", "latestUpdate").contains("<span id=\"isInit\">" + config.isLogInit() + "</span>"));
		// The finally deletes the logInit record again whether or not the checks pass, so later
		// tests find it unset.
		try {
			assertTrue(go(C, "method", "evaluateInit").contains("日志初始化成功"));
			assertTrue(go(C, "method", "edit").contains("<span id=\"isInit\">true</span>"));
		} finally {
			config.delete(config.findModel("logInit", "com.selnotix.kmss.kms.log.model.KmsLogInitData"));
		}
		String admin = ((com.selnotix.kmss.common.model.IBaseModel) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findFirstOne("fdLoginName = 'admin'", null)).getFdId();
		// addLog is sent once with the admin's id as operator and once with run, which names no
		// person; both must answer 200.
		for (String operator : new String[] { admin, run }) {
			KmssServer.Response r = KmssServer.pageJson("admin", "/api/kms-log/kmsMaintainLogRestService/addLog", "{\"fdSubject\":\"" + run + operator
					+ "\",\"fdOprateMethod\":\"read\",\"fdOperator\":\"" + operator + "\",\"fdCreateTime\":\"1999-01-20 10:00:00\","
					+ "\"modelName\":\"" + run + "M\",\"moduleKey\":\"" + run + "K\"}");
			assertTrue(r.status + r.body, r.status == 200);
		}
		// two logs through the SOAP service
		String bean = "kmsMaintainLogWSService";
		// The client is built for the bean with an account taken from SysWebserviceJobsTest.
		IKmsMaintainLogWSService soap = SysWebserviceJobsTest.client(IKmsMaintainLogWSService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		for (String s : new String[] { "s", "t" }) {
			KmsMaintainLogRequest log = new KmsMaintainLogRequest();
			log.setFdSubject(run + s);
			log.setFdOprateMethod("read");
			log.setFdOperator(admin);
			log.setFdCreateTime("1999-01-20 10:00:00");
			soap.addLog(log);
		}
		SysWebserviceJobsTest.assertRefused(IKmsMaintainLogWSService.class, bean, p -> p.addLog(new KmsMaintainLogRequest()));
		// The admin's logs of January 1999 must include the REST log sent for the admin.
		String added = go(L, "method", "listMonth", "q.fdMonthInfo", "1999-01", "q.fdOperator", admin, "rowsize", "1000");
		assertTrue(added, added.contains("<td>" + run + admin + "</td>"));
		// the log keeps the model name it was sent (shown raw, as no rule names it), not the module key
		assertTrue(added, added.contains("<td>" + run + "M</td>") && !added.contains("<td>" + run + "K</td>"));
		// Both logs sent through SOAP appear too.
		assertTrue(added, added.contains("<td>" + run + "s</td>") && added.contains("<td>" + run + "t</td>"));
		// The REST log sent with run as operator has no row: its subject would hold run twice.
		assertTrue(!go(L, "method", "listMonth", "q.fdMonthInfo", "1999-01", "q.fdOperator", run).contains(run + run));
		// updateLastDateAppConfig succeeds with an updateTime and gives the failure text without
		// one.
		assertTrue(go(L, "method", "updateLastDateAppConfig", "updateTime", "1999-01-31 00:00:00").contains(OK));
		assertTrue(go(L, "method", "updateLastDateAppConfig").contains("操作失败"));
		// addTeamInfo succeeds with fdAddTeamTime and gives the unsupported-request text without
		// it.
		assertTrue(go(L, "method", "addTeamInfo", "fdAddTeamTime", "1999-01-31 00:00:00").contains(OK));
		assertTrue(go(L, "method", "addTeamInfo").contains("不支持的请求"));
	}

	/** The history log's result list (read from the same database as the log): a person's logs of a time span and one document;
	 *  an unknown person gets the failure page. */
	@Test
	public void listsTheHistoryLog() throws Exception {
		KmssServer.start();
		String run = "hl" + System.nanoTime(), L = "/kms/log/kms_log_app/kmsLogApp.do";
		String admin = ((com.selnotix.kmss.common.model.IBaseModel) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findFirstOne("fdLoginName = 'admin'", null)).getFdId();
		java.util.List<KmsLogApp> logs = new java.util.ArrayList<KmsLogApp>();
		for (String subject : new String[] { run + "a", run + "b" }) {
			KmsLogApp log = new KmsLogApp();
			log.setFdSubject(subject);
			log.setFdOprateMethod("read");
			log.setFdOperator(admin);
			log.setFdTargetId(run);
			// Both logs are dated 16 January 1999, with the admin as operator and run as target
			// id.
			log.setFdCreateTime(new java.util.GregorianCalendar(1999, 0, 16).getTime());
			log.setFdLastUpdateDate(log.getFdCreateTime());
			log.setIsMobileAgent(false);
			logs.add(log);
		}
		((IKmsLogAppService) SpringBeanUtil.getBean("kmsLogAppService")).addBatchLog(logs);
		// The history view filters by operatorId and by fdModelId, here the logs' target id, over
		// January 1999.
		String found = go(L, "method", "gotoResultView", "operatorId", admin, "fdModelId", run, "fdTimeUnit", "0",
				"startTime", "1999-01-01", "endTime", "1999-01-31", "rowsize", "1000");
		assertTrue(found, found.contains("<td>" + run + "a</td>") && found.contains("<td>" + run + "b</td>"));
		// A generated id names no person, so the failure page is shown.
		assertTrue(go(L, "method", "gotoResultView", "operatorId", id(), "fdTimeUnit", "0", "startTime", "1999-01-01",
				"endTime", "1999-01-31").contains("操作失败"));
	}

	/** The evaluation list of documents with checkStatus and no documents given: only logs on documents of status 30, 40 or 50. */
	@Test
	public void evaluationListKeepsCheckedDocuments() throws Exception {
		KmssServer.start();
		String run = "ev" + System.nanoTime();
		// an extension rule names the logs' model, so the list shows them
		com.selnotix.kmss.kms.log.model.KmsLogGenerateRule rule = new com.selnotix.kmss.kms.log.model.KmsLogGenerateRule();
		// The rule's class name matches the modelName the logs carry below.
		rule.setFdClassName(run + "M");
		rule.setFdOperateMethod("read");
		rule.setFdStatus(true);
		rule.setFdDataSource("0");
		rule.setFdExtendModuleName(run);
		rule.setFdExtendOperateName("read");
		((IBaseService) SpringBeanUtil.getBean("kmsLogGenerateRuleService")).add(rule);
		// The type-rule cache is reloaded, so the rule just added applies before the logs are
		// written and listed.
		com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache.reloadLogTypeRules();
		java.util.List<KmsLogApp> logs = new java.util.ArrayList<KmsLogApp>();
		// One document of status 30 and one of status 10 are made, each with a read log whose
		// target id is the document's main id.
		for (String status : new String[] { "30", "10" }) {
			com.selnotix.kmss.kms.log.model.KmsLogDocContext doc = new com.selnotix.kmss.kms.log.model.KmsLogDocContext();
			doc.setDocSubject(run + status);
			doc.setDocMainId(id());
			doc.setFdOriStatus(status);
			((IBaseService) SpringBeanUtil.getBean("kmsLogDocContextService")).add(doc);
			KmsLogApp log = new KmsLogApp();
			log.setFdSubject(run + status);
			log.setFdOprateMethod("read");
			log.setFdOperator(run);
			log.setFdOperatorName("Ann");
			log.setFdDataSource("0");
			log.setFdTargetId(doc.getDocMainId());
			log.setModelName(run + "M");
			// 10 March 1999 lies inside the range from 1 to 31 March passed below.
			log.setFdCreateTime(new java.util.GregorianCalendar(1999, 2, 10).getTime());
			log.setFdLastUpdateDate(log.getFdCreateTime());
			log.setIsMobileAgent(false);
			logs.add(log);
		}
		IKmsLogAppService service = (IKmsLogAppService) SpringBeanUtil.getBean("kmsLogAppService");
		service.addBatchLog(logs);
		// buildEvalResultPage reads its filters from a mock request: the doc module, the rule's
		// model, checkStatus true and fdNum 2.
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
		request.setParameter("moduleType", "doc");
		request.setParameter("knowledgeType", run + "M");
		request.setParameter("checkStatus", "true");
		request.setParameter("fdNum", "2");
		// The first list passed holds run, the operator of both logs; the other list is empty and
		// the last two arguments are null.
		java.util.List rows = service.buildEvalResultPage(request, new java.util.GregorianCalendar(1999, 2, 1).getTime(),
				new java.util.GregorianCalendar(1999, 2, 31).getTime(), java.util.Arrays.asList(run), new java.util.ArrayList(), null, null).getList();
		// Both logs match by date and operator, but with checkStatus only the one on the status-30
		// document stays.
		assertEquals(1, rows.size());
		assertEquals(run + "30", ((KmsLogApp) rows.get(0)).getFdSubject());
	}

	static String go(String path, String... nameValues) throws Exception {
		// Fetches the page as admin and returns only its body; the status is not checked.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
