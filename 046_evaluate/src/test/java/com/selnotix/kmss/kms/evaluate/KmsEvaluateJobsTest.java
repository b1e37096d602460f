/*
 * Drives the evaluation screens through KmssServer as the admin user. The first two tests store
 * monthly question counts per person and per category directly through the services, then save
 * filters over matching and non-matching periods. They check that view, list, edit, refresh,
 * download, update and delete show the summed counts and the resolution rate. Each run tags
 * subjects and category names with System.nanoTime and fresh IDs, so its own rows can be picked
 * out of lists shared with other runs. The third test stores department and document counts
 * directly and checks their list and view pages and the not-found message for an unknown id.
 */
package com.selnotix.kmss.kms.evaluate;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskPMCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDocCount;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The evaluation jobs as the administrator: department and category statistics of questions built from monthly counts, the department and document counts. */
public class KmsEvaluateJobsTest {

	/**
	 * Action paths of the six screens under test. OK is the success text a page must contain after
	 * save, update or delete.
	 */
	static final String F = "/kms/evaluate/kms_evaluate_ask_dept_filter/kmsEvaluateAskDeptFilter.do",
			C = "/kms/evaluate/kms_evaluate_ask_dept_count/kmsEvaluateAskDeptCount.do",
			CF = "/kms/evaluate/kms_evaluate_ask_c_filter/kmsEvaluateAskCFilter.do",
			CC = "/kms/evaluate/kms_evaluate_ask_c_count/kmsEvaluateAskCCount.do",
			DEPT = "/kms/evaluate/kms_evaluate_dept_count/kmsEvaluateDeptCount.do",
			DOC = "/kms/evaluate/kms_evaluate_doc_count/kmsEvaluateDocCount.do", OK = "操作成功";

	@Test
	public void countsQuestionsPerDepartment() throws Exception {
		KmssServer.start();
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		SysOrgElement admin = (SysOrgElement) people.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		// A year that varies with nanoTime from run to run, so the filter's month is meant to
		// match only the rows this run stores below.
		int year = 2200 + (int) (System.nanoTime() % 700);
		// Two June rows for the admin. Topics 3+1 = 4, posts 5+2 = 7 and best answers 1+1 = 2,
		// which the view below must show as 4, 7 and 50.0% (2 of 4 topics).
		addMonth(admin, year, 3, 5, 1);
		addMonth(admin, year, 1, 2, 1);
		String run = "eva" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(F, "method", "add").contains("name=\"fdDeptIds\""));
		// Filter one uses period unit 1 with the month fields. Its view must show the count start
		// as June of the chosen year, the month of the rows stored by addMonth.
		assertTrue(go(F, "method", "save", "fdId", one, "docSubject", run + "a", "fdTimeUnit", "1", "monthStartTime",
				"1" + year + "0500", "monthEndTime", "1" + year + "0500", "fdDeptIds", admin.getFdId()).contains(OK));
		// Filter two uses period unit 3 with the year fields of the following year, which has no
		// rows yet. Its first view must therefore show 0, 0 and 0.0%, with December of that year
		// as the period shown.
		assertTrue(go(F, "method", "save", "fdId", two, "docSubject", run + "b", "fdTimeUnit", "3", "yearStartTime",
				"5" + (year + 1) + "0000", "yearEndTime", "5" + (year + 1) + "0000", "fdDeptIds", admin.getFdId()).contains(OK));
		// A row size of 1000 keeps both new filters on the first page of the list.
		String list = go(F, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(F, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdCountStartTime\">" + year + "年6月</span>")
				&& view.contains("<td>4</td>\n\t\t\t<td>7</td>\n\t\t\t<td>50.0%</td>"));
		assertTrue(go(F, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		String excel = cells(KmssServer.page("admin", F, "method", "download", "fdId", one).bytes);
		assertTrue(excel, excel.contains("|" + admin.getFdName() + "|") && excel.contains("|50.0%|"));
		view = go(F, "method", "view", "fdId", two);
		assertTrue(view, view.contains((year + 1) + "年12月") && view.contains("<td>0</td>\n\t\t\t<td>0</td>\n\t\t\t<td>0.0%</td>"));
		// This row is added after filter two was saved, so it appears only after refresh, which
		// must then report 2 topics, 0 posts and 0.0%.
		addMonth(admin, year + 1, 2, 0, 0);
		assertTrue(go(F, "method", "refresh", "fdId", two).contains("<td>2</td>\n\t\t\t<td>0</td>\n\t\t\t<td>0.0%</td>"));
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(">" + admin.getFdName() + "</a>"));
		// Looks up the result row created for filter one and opens it on the count screen, where
		// the topic total must again be 4.
		String count = find("kmsEvaluateAskDeptCountService", "kmsEvaluateAskDeptCount.fdAskDeptFilter.fdId = '" + one + "'");
		view = go(C, "method", "view", "fdId", count);
		assertTrue(view, view.contains("<h1 id=\"fdDeptName\">" + admin.getFdName() + "</h1>") && view.contains("<span id=\"fdTopicCount\">4</span>"));
		// The update keeps the same range and department but renames the subject, and the list
		// must then show the new name.
		assertTrue(go(F, "method", "update", "fdId", one, "docSubject", run + "u", "fdTimeUnit", "1", "monthStartTime", "1" + year + "0500",
				"monthEndTime", "1" + year + "0500", "fdDeptIds", admin.getFdId()).contains(OK));
		assertTrue(go(F, "method", "list", "rowsize", "1000").contains(">" + run + "u</a>"));
		// An id that matches no filter must produce the message that the record does not exist or
		// has been deleted.
		assertTrue(go(F, "method", "refresh", "fdId", "nothing").contains("记录不存在或已被删除"));
		assertTrue(KmssServer.pageGet("admin", F, "method", "delete", "fdId", two).body.contains(OK));
		// After the deletion, viewing filter two must give that same not-found message.
		assertTrue(go(F, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	@Test
	public void countsQuestionsPerCategory() throws Exception {
		KmssServer.start();
		String run = "evc" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		KmsLogContextCategory cate = new KmsLogContextCategory();
		cate.setFdName(run);
		cate.setFdHierarchyId("x" + cate.getFdId() + "x");
		((IBaseService) SpringBeanUtil.getBean("kmsLogContextCategoryService")).add(cate);
		int year = 2200 + (int) (System.nanoTime() % 700);
		// Two June rows for the new category. Topics 3+2 = 5, posts 5+1 = 6 and best answers 3+0 =
		// 3, so the rate is 3 of 5 = 60.0%, expected in both the view and the download.
		for (int[] c : new int[][] { { 3, 5, 3 }, { 2, 1, 0 } }) {
			KmsEvaluateAskCMCount count = new KmsEvaluateAskCMCount();
			count.setDocCategory(cate);
			count.setDocDate(year * 100 + 6);
			count.setFdTopicCount(c[0]);
			count.setFdPostCount(c[1]);
			count.setFdBestAnswerCount(c[2]);
			((IBaseService) SpringBeanUtil.getBean("kmsEvaluateAskCMCountService")).add(count);
		}
		assertTrue(go(CF, "method", "add").contains("name=\"docCategoryIds\""));
		assertTrue(go(CF, "method", "save", "fdId", one, "docSubject", run + "a", "fdTimeUnit", "1", "monthStartTime",
				"1" + year + "0500", "monthEndTime", "1" + year + "0500", "docCategoryIds", cate.getFdId()).contains(OK));
		// The second filter's month field differs from filter one's, whose value shows as June, so
		// its view must show 0, 0 and 0.0%.
		assertTrue(go(CF, "method", "save", "fdId", two, "docSubject", run + "b", "fdTimeUnit", "1", "monthStartTime",
				"1" + year + "0600", "monthEndTime", "1" + year + "0600", "docCategoryIds", cate.getFdId()).contains(OK));
		String list = go(CF, "method", "list", "rowsize", "1000");
		assertTrue(go(CF, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		String excel = cells(KmssServer.page("admin", CF, "method", "download", "fdId", one).bytes);
		assertTrue(excel, excel.contains("|" + run + "|") && excel.contains("|60.0%|"));
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(CF, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"docCategoryNames\">" + run + "</span>")
				&& view.contains("<td>" + run + "</td>\n\t\t\t<td>5</td>\n\t\t\t<td>6</td>\n\t\t\t<td>60.0%</td>"));
		assertTrue(go(CF, "method", "view", "fdId", two).contains("<td>0</td>\n\t\t\t<td>0</td>\n\t\t\t<td>0.0%</td>"));
		assertTrue(go(CC, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		String count = find("kmsEvaluateAskCCountService", "kmsEvaluateAskCCount.fdAskCFilter.fdId = '" + one + "'");
		view = go(CC, "method", "view", "fdId", count);
		assertTrue(view, view.contains("<h1 id=\"docCategoryName\">" + run + "</h1>") && view.contains("<span id=\"fdTopicCount\">5</span>"));
		assertTrue(KmssServer.pageGet("admin", CF, "method", "delete", "fdId", two).body.contains(OK));
		// After the deletion, the second filter's subject must no longer appear in the list.
		assertTrue(!go(CF, "method", "list", "rowsize", "1000").contains(">" + run + "b</a>"));
		assertTrue(go(CF, "method", "refresh", "fdId", "nothing").contains("记录不存在或已被删除"));
	}

	@Test
	public void showsDepartmentAndDocumentCounts() throws Exception {
		KmssServer.start();
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		String run = "evd" + System.nanoTime();
		KmsLogContextCategory cate = new KmsLogContextCategory();
		cate.setFdName(run);
		((IBaseService) SpringBeanUtil.getBean("kmsLogContextCategoryService")).add(cate);
		// One department row and two document rows are stored directly. The pages must echo their
		// numbers unchanged: 17 reads and 4 additions for the department, and 10 and 11 reads for
		// the documents.
		KmsEvaluateDeptCount dept = new KmsEvaluateDeptCount();
		dept.setFdDept(admin);
		dept.setDocReadCount(17L);
		dept.setDocAddCount(4);
		((IBaseService) SpringBeanUtil.getBean("kmsEvaluateDeptCountService")).add(dept);
		String[] docs = new String[2];
		for (int i = 0; i < 2; i++) {
			KmsEvaluateDocCount doc = new KmsEvaluateDocCount();
			doc.setDocSubject(run + i);
			doc.setDocCategory(cate);
			doc.setDocReadCount(10L + i);
			docs[i] = ((IBaseService) SpringBeanUtil.getBean("kmsEvaluateDocCountService")).add(doc);
		}
		String list = go(DOC, "method", "list", "rowsize", "1000");
		// Each document's subject link must be followed directly by the cell with its read count,
		// matching the list page's table layout.
		assertTrue(list.contains(">" + run + "0</a></td>\n\t\t\t<td>10</td>") && list.contains(">" + run + "1</a></td>\n\t\t\t<td>11</td>"));
		String view = go(DOC, "method", "view", "fdId", docs[1]);
		assertTrue(view, view.contains("<span id=\"docReadCount\">11</span>")
				&& view.contains("<span id=\"docCategoryName\">" + run + "</span>"));
		view = go(DEPT, "method", "view", "fdId", dept.getFdId());
		assertTrue(view, view.contains("<h1 id=\"fdDeptName\">" + admin.getFdName() + "</h1>")
				&& view.contains("<span id=\"docReadCount\">17</span>") && view.contains("<span id=\"docAddCount\">4</span>"));
		assertTrue(go(DEPT, "method", "list", "rowsize", "1000").contains("fdId=" + dept.getFdId()));
		// Each of the four count screens must answer an unknown id with the not-found message.
		for (String screen : new String[] { DOC, DEPT, C, CC }) {
			assertTrue(screen, go(screen, "method", "view", "fdId", "nothing").contains("记录不存在或已被删除"));
		}
	}

	/**
	 * Stores one person-month row for the creator, dated June of the given year and encoded as
	 * year*100 + 6; for example, 2300 gives 230006.
	 */
	static void addMonth(SysOrgElement creator, int year, int topics, int posts, int best) throws Exception {
		KmsEvaluateAskPMCount count = new KmsEvaluateAskPMCount();
		count.setFdCreator(creator);
		count.setDocDate(year * 100 + 6);
		count.setFdTopicCount(topics);
		count.setFdPostCount(posts);
		count.setFdBestAnswerCount(best);
		((IBaseService) SpringBeanUtil.getBean("kmsEvaluateAskPMCountService")).add(count);
	}

	/**
	 * Returns the fdId of the first row that the named service finds for the where clause.
	 */
	static String find(String service, String where) throws Exception {
		return ((com.selnotix.kmss.common.model.IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null)).getFdId();
	}

	/** the downloaded workbook's first sheet, each cell followed by "|" */
	static String cells(byte[] bytes) throws Exception {
		// Starting with a separator puts a | on both sides of every cell. A test can then match a
		// whole cell, as in contains("|50.0%|"), without matching part of a longer value.
		StringBuilder text = new StringBuilder("|");
		// WorkbookFactory picks the workbook format from the bytes. POI iteration visits only the
		// rows and cells that exist in the sheet, and each cell is written in its toString form.
		for (org.apache.poi.ss.usermodel.Row row : org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(bytes)).getSheetAt(0)) {
			for (org.apache.poi.ss.usermodel.Cell cell : row) {
				text.append(cell).append('|');
			}
		}
		return text.toString();
	}

	/**
	 * Fetches a page as the admin user, passing alternating parameter names and values, and
	 * returns its body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
