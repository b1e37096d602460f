/*
 * Drives the full-text search module's admin and search pages as the admin user on a running
 * KmssServer and checks the HTML or JSON they return. Each test marks its data with a run string
 * built from System.nanoTime, so rows left in the shared database by earlier runs don't match.
 * Scheduled jobs are awaited by polling every 100 ms with a cap on tries. The design's module map,
 * the indexing map and the hot words are put back in finally blocks.
 */
package com.selnotix.kmss.sys.ftsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.ftsearch.db.model.SysFtsearchConfig;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchChineseLegend;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchHotword;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchModelgroup;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchMultisystem;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** Full-text search's settings as the administrator: participle categories, snapshots, the index state and the suggestions. */
public class SysFtsearchJobsTest {

	/**
	 * E is the prefix of the expand module's action paths; OK is the text a page prints when an
	 * operation succeeds, checked with contains.
	 */
	static final String E = "/sys/ftsearch/expand/", OK = "操作成功";

	@Test
	public void keepsParticipleCategories() throws Exception {
		String C = E + "sys_ftsearch_participle_category/sysFtsearchParticipleCategory.do";
		// The ids are made before saving, so the test can send them as fdId and then view, edit
		// and delete those exact records.
		String run = "p" + System.nanoTime(), top = IDGenerator.generateID(), sub = IDGenerator.generateID();
		assertTrue(go(C, "method", "add").contains("<span id=\"docCreatorName\">"));
		assertTrue(go(C, "method", "save", "fdId", top, "fdName", run).contains(OK));
		// Opening the add form with a parentId fills the parent's name in, here the top category's
		// run name.
		assertTrue(go(C, "method", "add", "parentId", top).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(C, "method", "save", "fdId", sub, "fdName", run + "b", "fdParentId", top).contains(OK));
		// A row size of 1000 keeps the new rows on the first page of the list.
		String list = go(C, "method", "list", "rowsize", "1000");
		// The child's row shows its own name as a link, then the parent's name in the next cell.
		assertTrue(list.contains(">" + run + "</a>") && list.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "</td>"));
		assertTrue(go(C, "method", "view", "fdId", sub).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(C, "method", "edit", "fdId", sub).contains("value=\"" + run + "b\""));
		// An unknown fdId gives the page's not-found text instead of an error.
		assertTrue(go(C, "method", "view", "fdId", "unknown" + run).contains("记录不存在或已被删除"));
		assertTrue(go(C, "method", "update", "fdId", sub, "fdName", run + "c", "fdParentId", top).contains(OK));
		assertTrue(go(C, "method", "view", "fdId", sub).contains(run + "c"));
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", sub).body.contains(OK));
		// Viewing the deleted child gives the not-found text again, which proves the delete
		// removed the row.
		assertTrue(go(C, "method", "view", "fdId", sub).contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsSnapshotAndSearchModeSettingsAndShowsTheIndexState() throws Exception {
		String S = E + "sys_ftsearch_snapshot_config/sysFtsearchSnapshotConfig.do";
		assertTrue(go(S, "method", "save", "SnapshotMaxLength", "1234").contains(OK));
		assertTrue(go(S, "method", "getSnapshotConfig").contains("value=\"1234\""));
		// A value that is not a number is accepted, and the read-back below then shows 3500 in the
		// field.
		assertTrue(go(S, "method", "save", "SnapshotMaxLength", "x").contains(OK));
		assertTrue(go(S, "method", "getSnapshotConfig").contains("value=\"3500\""));
		// The mode is set to "and", checked in the select and in the ajax answer, then stored as
		// "or".
		assertTrue(go(S, "method", "saveSearchModeconfig", "defaultFtSearchModeConfigVal", "and").contains(OK));
		assertTrue(go(S, "method", "getDefaultFtSearchModeConfig").contains("<option value=\"and\" selected>"));
		assertTrue(go(S, "method", "getAjaxDefaultFtSearchModeConfig").contains("and"));
		assertTrue(go(S, "method", "saveSearchModeconfig", "defaultFtSearchModeConfigVal", "or").contains(OK));
		// With no thread indexing, the answer is an empty result array.
		assertEquals("{\"result\":[]}", go(E + "sys_ftsearch_index_state/sysFtsearchIndexState.do", "method", "findCurrentIndexRecord"));
		// two documents being indexed, as the index task's threads mark them while they work
		String run = "i" + System.nanoTime();
		// The map goes from thread name to the fdId of the document that thread indexes; the test
		// writes it directly, so it can check the state page without an index run.
		Map<String, String> indexing = com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner.currentIndexRecordCache;
		indexing.put(run + "t1", run + "d1");
		indexing.put(run + "t2", run + "d2");
		try {
			String state = go(E + "sys_ftsearch_index_state/sysFtsearchIndexState.do", "method", "findCurrentIndexRecord");
			assertTrue(state, state.contains("{\"threadName\":\"" + run + "t1\",\"fdId\":\"" + run + "d1\"}")
					&& state.contains("{\"threadName\":\"" + run + "t2\",\"fdId\":\"" + run + "d2\"}"));
		} finally {
			// Removed in finally, so a failed assertion still leaves the map as it was for the
			// other tests.
			indexing.remove(run + "t1");
			indexing.remove(run + "t2");
		}
		// Without a document the similar-documents page gives an empty list.
		assertTrue(go("/sys/ftsearch/searchSimDoc.do", "method", "getSimDoc").contains("<ul id=\"simDoc\">\n\t\t\n\t</ul>"));
	}

	@Test
	public void makesSuggestionsOfTheWordsSearched() throws Exception {
		KmssServer.start();
		String run = "w" + System.nanoTime(), quartz = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		// Word a is searched twice, b once and c once; c alone is saved as not searched by the
		// button.
		for (String word : new String[] { run + "a", run + "a", run + "b", run + "c" }) {
			SysFtsearchWord searched = new SysFtsearchWord();
			searched.setFdSearchWord(word);
			searched.setFdSearchTime(new Date());
			searched.setFdSearchByButton(!word.endsWith("c"));
			base.add(searched);
		}
		// systemInit and the dispatcher start come before the run request, so the scheduler can
		// start the job at all.
		go(quartz, "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go(quartz, "method", "run", "fdJobService", "sysFtsearchChineseLegendService", "fdJobMethod",
				"saveAssociateWord").contains("已安排运行当前定时任务"));
		IBaseService legends = (IBaseService) SpringBeanUtil.getBean("sysFtsearchChineseLegendService");
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fdSearchWord like :run");
		hql.setParameter("run", run + "%");
		hql.setOrderBy("fdSearchWord");
		List<?> found = legends.findList(hql);
		// The job runs on its own thread, so the rows are polled up to 100 times, about 10
		// seconds, until two appear.
		for (int i = 0; i < 100 && found.size() < 2; i++) {
			Thread.sleep(100);
			found = legends.findList(hql);
		}
		// Two rows means c, the word not searched by the button, got no suggestion. Sorting on
		// fdSearchWord puts a first, with frequency 2 from its two searches, and b second with 1.
		assertEquals(2, found.size());
		assertEquals(Long.valueOf(2), ((SysFtsearchChineseLegend) found.get(0)).getFdSearchFrequency());
		assertEquals(run + "b", ((SysFtsearchChineseLegend) found.get(1)).getFdSearchWord());
		assertEquals(Long.valueOf(1), ((SysFtsearchChineseLegend) found.get(1)).getFdSearchFrequency());
	}

	/** The modules searched (two modules' ftSearch), the administrator's choice among them, the search pages and the index rebuild's list. */
	@Test
	public void listsTheModulesSearched() throws Exception {
		KmssServer.start();
		String run = "F" + System.nanoTime(), a = "com.example.ft." + run + "A", b = "com.example.ft." + run + "B";
		// the two modules as two <ftSearch> of a design.xml declare them
		Map<String, Object> designed = SysConfigs.getInstance().getFtSearchs(), ftSearchs = new ConcurrentHashMap<String, Object>(designed);
		for (String model : new String[] { a, b }) {
			SysCfgFtSearch ftSearch = new SysCfgFtSearch();
			ftSearch.setModelName(model);
			ftSearchs.put(model, ftSearch);
		}
		// Putting the copy in the SysConfigs cache under "ftSearchs" makes the server read the two
		// models as if the design declared them.
		new KmssCache(SysConfigs.class).put("ftSearchs", ftSearchs);
		try {
			IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
			for (String name : new String[] { run + "g1", run + "g2" }) {
				SysFtsearchModelgroup group = new SysFtsearchModelgroup();
				group.setFdCategoryName(name);
				// Both groups belong to model A, so they show on the home page below only because
				// of that model.
				group.setFdCategoryModel(a);
				base.add(group);
			}
			SysFtsearchConfig config = new SysFtsearchConfig();
			// The short name of model A is saved as the administrator's choice.
			config.setFtSearchModelName(run + "A");
			config.save();
			String adv = go("/sys/ftsearch/sysFtsearchAdvanced.do", "method", "sysFtsearchAdvanced", "queryString", run);
			String notChosen = adv.substring(adv.indexOf("id=\"entriesConfig\""), adv.indexOf("id=\"entriesDesign\""));
			// The part between entriesConfig and entriesDesign lists B but not A, the chosen one;
			// the part after entriesDesign holds A.
			assertTrue(adv, notChosen.contains("<li value=\"" + run + "B\">" + run + "B</li>") && !notChosen.contains(run + "A"));
			assertTrue(adv.substring(adv.indexOf("id=\"entriesDesign\"")).contains(run + "A</li>") && adv.contains("value=\"" + run + "\""));
			String H = "/sys/ftsearch/searchHomePage.do";
			// The search fields come as one string split on ";", so fdDescription shows as a list
			// item of its own.
			String home = go(H, "method", "homePage", "modelName", run + "B", "searchFields", "docSubject;fdDescription");
			assertTrue(home, home.contains("value=\"" + run + "B\" checked>" + run + "B") && home.contains("value=\"" + run + "A\">" + run + "A"));
			assertTrue(home.contains("<li>" + run + "g1</li>") && home.contains("<li>" + run + "g2</li>") && home.contains("<li>fdDescription</li>"));
			// Without a modelName the saved choice, A, is checked; an unknown modelName leaves A
			// unchecked.
			assertTrue(go(H, "method", "homePage").contains("value=\"" + run + "A\" checked>"));
			assertTrue(go(H, "method", "homePage", "modelName", "Unknown").contains("value=\"" + run + "A\">"));
			String models = go("/sys/ftsearch/reStartIndex.do", "method", "initIndexModel");
			// Each module is listed as its short name, a "%" and its full class name.
			assertTrue(models, models.contains(run + "A%" + a) && models.contains(run + "B%" + b));
		} finally { // the other tests of the JVM read the modules the design declares
			new KmssCache(SysConfigs.class).put("ftSearchs", designed);
		}
	}

	/** The index rebuild: started through the scheduler, the task marks itself running; once it ends, it is neither running nor stopped. */
	@Test
	public void rebuildsTheIndexAndChecksItRuns() throws Exception {
		KmssServer.start();
		String quartz = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", R = "/sys/ftsearch/reStartIndex.do";
		go(quartz, "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		ISysAppConfigService configs = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
		String key = "com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner";
		// before marks the time of the request; marked holds the task's last running time read
		// back from the settings.
		long before = System.currentTimeMillis(), marked = 0;
		// The param names a model class that does not exist, followed by a comma.
		assertTrue(go(R, "method", "reBuildIndex", "param", "com.example.ft.None,").contains("已安排运行当前定时任务"));
		// the task ends in its own time after it marks itself: the scheduler's log of the run then has its end
		HQLInfo logs = new HQLInfo();
		logs.setWhereBlock("sysLogJob.fdJobClass = 'indexTaskRunner.index()' and sysLogJob.fdStartTime >= :start and sysLogJob.fdEndTime is not null");
		// The log search starts one second before the request, with the end time required to be
		// set, so only a finished run of this request matches.
		logs.setParameter("start", new Date(before - 1000));
		Object ended = null;
		// Polls up to 300 times, about 30 seconds, until the task has marked itself running since
		// the request and its log has an end time.
		for (int i = 0; i < 300 && (marked < before || ended == null); i++) {
			Thread.sleep(100);
			Object last = configs.findByKey(key).get("indexRunningLastTime");
			marked = last == null ? 0 : Long.parseLong(last.toString());
			ended = ((IBaseService) SpringBeanUtil.getBean("sysLogJobService")).findFirstOne(logs);
		}
		assertTrue(marked >= before);
		// Once the run has ended, the page says the index is not running, a stop request answers
		// false and no stopping flag is stored.
		assertEquals("false", go(R, "method", "indexIsRuning"));
		assertEquals("false", go(R, "method", "stopIndexTask"));
		assertEquals(null, configs.findByKey(key).get("indexStopingFlag"));
	}

	/** The search screens that need no engine: the modules searched, hot and related words, groups, the search mode. */
	@Test
	public void answersTheSearchScreensLookUps() throws Exception {
		KmssServer.start();
		String run = "h" + System.nanoTime(), S = "/sys/ftsearch/searchBuilder.do";
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		SysFtsearchHotword[] hot = new SysFtsearchHotword[2];
		for (int i = 0; i < 2; i++) {
			hot[i] = new SysFtsearchHotword();
			hot[i].setFdHotWord(run + i);
			// The hot words get orders 1 and 2; the legend words get frequency 1, sharing the
			// prefix run plus "x".
			hot[i].setFdWordOrder(i + 1);
			base.add(hot[i]);
			SysFtsearchChineseLegend legend = new SysFtsearchChineseLegend();
			legend.setFdSearchWord(run + "x" + i);
			legend.setFdSearchFrequency(1L);
			base.add(legend);
		}
		try {
			String words = go(S, "method", "getHotWord");
			assertTrue(words, words.contains("\"" + run + "0\"") && words.contains("\"" + run + "1\""));
		} finally {
			// The hot words are deleted in finally; the legend words stay, but their run prefix
			// keeps them apart from other runs.
			base.delete(hot[0]);
			base.delete(hot[1]);
		}
		// Both legend words come back in one JSON array, in either order, since the pattern allows
		// x0 or x1 in each place.
		assertTrue(go(S, "method", "getLegendWord", "queryString", run + "x").matches("\\[\"" + run + "x[01]\",\"" + run + "x[01]\"\\]"));
		assertEquals("[]", go(S, "method", "getLegendWord", "queryString", "none" + run));
		assertTrue(go(S, "method", "getModels").contains("\"modelName\":\"SysTaskMain\""));
		assertTrue(go(S, "method", "getModelGroup", "modelGroupChecked", run).startsWith("["));
		// Other tests store a search mode too, so either value passes.
		assertTrue(go(S, "method", "getAjaxDefaultFtSearchModeConfig").matches("or|and"));
		// Both actions must serve the search page, echoing the query in the field, and the
		// advanced page with its form.
		for (String page : new String[] { S, "/sys/ftsearch/searchHomePage.do" }) {
			assertTrue(go(page, "method", "searchPage", "queryString", run).contains("value=\"" + run + "\""));
			assertTrue(go(page, "method", "advancedSearchPage").contains("<form"));
		}
		// the other systems searched: two models of one system, the one asked for checked
		for (String model : new String[] { "A", "B" }) {
			SysFtsearchMultisystem system = new SysFtsearchMultisystem();
			system.setFdSystemName(run);
			// Each model is stored as a title, a "%" and a model name: tA with mA, tB with mB,
			// both in index database "db".
			system.setFdSystemModel("t" + model + "%m" + model);
			system.setFdSystemIndexdb("db");
			base.add(system);
		}
		// The asked model is written as the index database, an "@" and the model name, so "db@mB"
		// is checked and tA is not.
		String multi = go(S, "method", "getMultiSystem", "system", run, "outModel", "db@mB");
		assertTrue(multi, multi.contains("\"title\":\"tA\"") && multi.contains("\"modelName\":\"db@mB\""));
		// The pattern keeps "flag":false and tA's title within one JSON object, whichever comes
		// first, since no closing brace may lie between them.
		assertTrue(multi.matches(".*\"flag\":false[^}]*\"title\":\"tA\".*|.*\"title\":\"tA\"[^}]*\"flag\":false.*"));
		// An unknown system gives an empty model list and echoes the system name.
		assertEquals("{\"models\":[],\"system\":\"none" + run + "\"}", go(S, "method", "getMultiSystem", "system", "none" + run));
	}

	/** The search through the Lucene engine: the rebuild indexes two tasks (103_task's ftSearch), a word of one finds it. */
	@Test
	public void indexesAndSearchesTasksWithLucene() throws Exception {
		// When runWith gives true, the test returns at once.
		if (KmssSettings.runWith("lucene", "sys.ftsearch.config.engineType", "lucene")) {
			return;
		}
		KmssServer.start();
		String run = "q" + System.nanoTime(), M = "/sys/task/sys_task_main/sysTaskMain.do", S = "/sys/ftsearch/searchBuilder.do";
		// The admin's own person fdId is the appointer and performer of both tasks.
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin")
				.getPerson().getFdId();
		go(M, "method", "add");
		for (String s : new String[] { "a", "b" }) {
			String id = IDGenerator.generateID();
			// Each task's subject ends in the run and its letter; its content is "do it " followed
			// by the letter and the run, so task b holds the word "it" and the word "b" plus run.
			assertTrue(go(M, "method", "save", "fdId", id, "docSubject", "plan " + run + s, "fdAppointId", admin, "fdPerformId",
					admin, "fdPlanCompleteDate", "2099-03-01", "fdPlanCompleteTime", "18:00", "docContent", "do it " + s + run,
					"fdStatus", "1", "fdProgress", "0", "fdRootId", id).contains(OK));
		}
		go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go("/sys/ftsearch/reStartIndex.do", "method", "reBuildIndex", "param",
				"com.selnotix.kmss.sys.task.model.SysTaskMain").contains("已安排运行当前定时任务"));
		String found = "";
		// Polls up to 3000 times, about five minutes, until a result title shows for task a.
		for (int i = 0; i < 3000 && !found.contains("<span class=\"title\">"); i++) {
			Thread.sleep(100);
			found = go(S, "method", "search", "modelName", "SysTaskMain", "queryString", run + "a");
			if (i % 300 == 299) { // a rebuild asked for while an earlier index run still goes is refused: it is asked again
				go("/sys/ftsearch/reStartIndex.do", "method", "reBuildIndex", "param", "com.selnotix.kmss.sys.task.model.SysTaskMain");
			}
		}
		// The word "a" plus run finds task a alone, and the result count says one.
		assertTrue(found, found.contains("<span class=\"title\">plan " + run + "a</span>") && !found.contains(run + "b"));
		assertTrue(found.contains("<p id=\"searchInfo\">共找到1条结果"));
		// "it b" plus run matches the words in task b's content.
		assertTrue(go(S, "method", "search", "modelName", "SysTaskMain", "queryString", "it b" + run).contains(">plan " + run + "b</span>"));
		assertTrue(go(S, "method", "search", "modelName", "SysTaskMain", "queryString", "none" + run).contains("共找到0条结果"));
		String json = go(S, "method", "search4Json", "modelName", "SysTaskMain", "queryString", run + "b");
		assertTrue(json, json.contains("\"totalRows\":1") && json.contains("\"title\":\"plan " + run + "b\""));
		// A query of one space gives the message for an empty search word.
		assertTrue(go(S, "method", "search4Json", "queryString", " ").contains("搜索词不能为空"));
		// the Lucene engine keeps no snapshots: the page shows the document's subject alone
		String snap = go(S, "method", "getSnapshot", "docKey", "x", "queryString", run, "fdDocSubject", run + "s");
		assertTrue(snap.contains("<p id=\"snapshot\"></p>") && snap.contains(run + "s"));
		// The outer attachment search finds task a by the same word and answers JSON with its
		// subject.
		String outer = go("/kms/common/kms_attachment_outer_search/kmsAttachmentOuterSearch.do", "method", "result", "queryString", run + "a");
		assertTrue(outer, outer.contains("\"fdSubject\":\"plan " + run + "a\"") && !outer.contains(run + "b"));
		// An empty query gives an empty info line and no result items.
		String empty = go(S, "method", "search", "queryString", "");
		assertTrue(empty, empty.contains("<p id=\"searchInfo\"></p>") && !empty.contains("<li>"));
	}

	/** LargeExcelReaderUtil.main reads the workbook its code names: here a file of that name in the working folder. */
	@Test
	public void largeExcelReaderMainPrintsEachSheet() throws Exception {
		File file = new File("G:\\test\\sample.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			// Two spaces are written in the cell and the expected output has one; sheet b holds a
			// text cell and the number 2.
			book.createSheet("a").createRow(0).createCell(0).setCellValue("alpha  one");
			book.createSheet("b").createRow(0).createCell(0).setCellValue("bravo");
			book.getSheet("b").getRow(0).createCell(1).setCellValue(2);
			book.write(out);
		}
		String out;
		try {
			// The class is loaded by name and its main is called through reflection with an empty
			// argument array; KmssServer.printed gives what that call prints.
			out = KmssServer.printed(() -> Class.forName("com.selnotix.kmss.sys.ftsearch.index.excel.LargeExcelReaderUtil")
					.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
		} finally {
			// The file is deleted in finally, so a failed read leaves no workbook behind.
			file.delete();
		}
		// The expected output has one line per sheet, cells joined by tabs, the number 2 as "2.0",
		// then a blank line and the timing text.
		assertTrue(out, out.startsWith("alpha one\nbravo\t2.0\n\n解析数据耗时"));
	}

	/** The user-system table: its template downloaded, filled with two persons and uploaded; a file that is no workbook adds nothing. */
	@Test
	public void uploadsTheUserSystemTable() throws Exception {
		KmssServer.start();
		String run = "t" + System.nanoTime(), T = E + "tatt_ekp_sys/tattEkpSys.do";
		// The template comes down as bytes and is read as an .xls workbook, whose first header
		// cell must be EKPid.
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(KmssServer.page("admin", T, "method", "download").bytes));
		Sheet sheet = book.getSheetAt(0);
		assertEquals("EKPid", sheet.getRow(0).getCell(0).getStringCellValue());
		for (int i = 0; i < 2; i++) {
			String[] cells = { run + i, "n" + i, "crm", "u" + i, "name" + i, "1" };
			// The new rows start at row index 2, with rows 0 and 1 left as the template has them.
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(2 + i);
			for (int j = 0; j < cells.length; j++) {
				row.createCell(j).setCellValue(cells[j]);
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		// The filled workbook is uploaded and must answer 200.
		assertEquals(200, upload(T, xls.toByteArray()));
		// Bytes that are no workbook are also uploaded; the response is not checked, and the count
		// of two rows below shows they added nothing.
		upload(T, run.getBytes(StandardCharsets.UTF_8));
		// Sorted on fdEkpId, so the second row is the run plus "1", whose user id is u1.
		List<?> rows = ((IBaseService) SpringBeanUtil.getBean("tattEkpSysService")).findList("fdEkpId like '" + run + "%'", "fdEkpId");
		assertEquals(2, rows.size());
		assertEquals("u1", ((com.selnotix.kmss.sys.ftsearch.expand.model.TattEkpSys) rows.get(1)).getFdUserId());
	}

	static int upload(String path, byte[] file) throws Exception {
		// The boundary changes with each call; the body below has one part named "file" with
		// filename a.xls.
		String boundary = "----" + System.nanoTime();
		// KmssServer.start gives the server's base URL, and the method goes in the query string.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path + "?method=Upload").openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		// The stream is closed before the response code is read, so the full body is sent first.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.xls\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return conn.getResponseCode();
	}

	/**
	 * Fetches a page as admin with the given name and value pairs and returns its body alone.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
