/*
 * Drives the summary screens through KmssServer as the administrator. It adds a monthly template
 * through its service, saves a published summary for last month, and checks that this month's add
 * form carries last month's next plan. It then lists, filters, views, updates, edits and deletes
 * the summaries. Each run tags its rows with a name built from nanoTime, so data left in the
 * database by earlier runs does not match the assertions.
 */
package com.selnotix.kmss.km.summary;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The work summary jobs as the administrator: a monthly template, last month's summary and this month's, which takes its plan. */
public class KmSummaryJobsTest {

	static final String M = "/km/summary/km_summary_main/kmSummaryMain.do", OK = "操作成功";

	@Test
	public void keepsSummaries() throws Exception {
		KmssServer.start();
		// Run tag used in subjects and template texts; the list assertions look for it between '>'
		// and '<' to pick out this run's rows.
		String run = "sum" + System.nanoTime();
		KmSummaryTemplate template = new KmSummaryTemplate();
		template.setFdName(run);
		template.setFdPeriod(PeriodTypeModel.MONTH);
		template.setFdSummaryTemplate("summary of " + run);
		template.setFdPlanTemplate("plan of " + run);
		String tpl = ((IBaseService) SpringBeanUtil.getBean("kmSummaryTemplateService")).add(template);
		PeriodModel now = PeriodTypeModel.getPeriodModel(PeriodTypeModel.MONTH, new Date(), null);
		// One millisecond before this month starts falls in last month, which gives last month's
		// period model.
		PeriodModel last = PeriodTypeModel.getPeriodModel(PeriodTypeModel.MONTH, new Date(now.getFdStart().getTime() - 1), null);

		// Opened with an explicit period id, the add form is expected to echo that id and to
		// prefill fdThisSummary with the template's summary text.
		String lastForm = go(M, "method", "add", "templateId", tpl, "periodId", last.getFdId().toString());
		assertTrue(lastForm, lastForm.contains("name=\"fdThisSummary\" value=\"summary of " + run + "\"")
				&& lastForm.contains("name=\"fdPeriodId\" value=\"" + last.getFdId() + "\""));
		// The form's default author id is reused for both saves, so both summaries share template
		// and author, which the plan lookup needs.
		String author = between(lastForm, "name=\"docAuthorId\" value=\"", "\"");
		// Last month's summary is saved with docStatus 30 and a next plan; the later list of
		// published summaries relies on that status.
		assertTrue(go(M, "method", "save", "docSubject", run + " last", "fdTemplateId", tpl, "fdPeriod", "1", "fdPeriodId",
				last.getFdId().toString(), "docAuthorId", author, "fdThisSummary", "done " + run, "fdNextPlan",
				"next " + run, "docStatus", "30").contains(OK));
		// this month's form takes last month's plan
		String nowForm = go(M, "method", "add", "templateId", tpl);
		// Opened without a period id, the form is expected to choose this month and to prefill
		// fdThisPlan with last month's next plan.
		assertTrue(nowForm.contains("name=\"fdThisPlan\" value=\"next " + run + "\"")
				&& nowForm.contains("name=\"fdPeriodId\" value=\"" + now.getFdId() + "\""));
		assertTrue(go(M, "method", "save", "docSubject", run + " now", "fdTemplateId", tpl, "fdPeriod", "1", "fdPeriodId",
				now.getFdId().toString(), "docAuthorId", author, "fdThisPlan", "next " + run, "docStatus", "10")
				.contains(OK));
		String list = go(M, "method", "list", "rowsize", "1000", "templateId", tpl);
		assertTrue(list.contains(">" + run + " last<") && list.contains(">" + run + " now<"));
		// Filtering by status 30 and last month's period must keep the published summary and drop
		// this month's, which was saved with docStatus 10.
		String published = go(M, "method", "list", "rowsize", "1000", "templateId", tpl, "status", "30",
				"periodId", last.getFdId().toString());
		assertTrue(published.contains(">" + run + " last<") && !published.contains(">" + run + " now<"));
		IBaseModel lastOne = (IBaseModel) ((IBaseService) SpringBeanUtil.getBean("kmSummaryMainService"))
				.findFirstOne("kmSummaryMain.docSubject = '" + run + " last'", null);
		assertTrue(go(M, "method", "view", "fdId", lastOne.getFdId()).contains("<span id=\"fdNextPlan\">next " + run + "</span>"));
		IBaseModel nowOne = (IBaseModel) ((IBaseService) SpringBeanUtil.getBean("kmSummaryMainService"))
				.findFirstOne("kmSummaryMain.docSubject = '" + run + " now'", null);
		assertTrue(go(M, "method", "update", "fdId", nowOne.getFdId(), "docSubject", run + " now2", "fdTemplateId", tpl, "fdPeriod", "1",
				"fdPeriodId", now.getFdId().toString(), "docAuthorId", author, "fdThisSummary", "done2 " + run, "docStatus", "30").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", nowOne.getFdId()).contains("done2 " + run));
		// A save sent through pageGet with only a subject is expected to answer with the form
		// again rather than a success page.
		assertTrue(KmssServer.pageGet("admin", M, "method", "save", "docSubject", run).body.contains("name=\"docSubject\""));
		assertTrue(go(M, "method", "edit", "fdId", nowOne.getFdId()).contains("value=\"" + run + " now2\""));
		// An id that belongs to no record gives the failure page.
		assertTrue(go(M, "method", "view", "fdId", run).contains("操作失败"));
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", nowOne.getFdId()).body.contains(OK));
		assertTrue(!go(M, "method", "list", "rowsize", "1000", "templateId", tpl).contains(">" + run + " now2<"));
	}

	/**
	 * Returns the text after the first occurrence of from, up to the next occurrence of to; for a
	 * page containing name="docAuthorId" value="abc" and the markers used above, it returns abc.
	 */
	static String between(String text, String from, String to) {
		int start = text.indexOf(from) + from.length();
		return text.substring(start, text.indexOf(to, start));
	}

	/**
	 * Requests the path as the administrator and returns only the page body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
