/*
 * Drives the vote module end to end through its web actions as the admin user, and checks the
 * stored rows through the Spring services. Each test builds names from System.nanoTime, so lookups
 * by name and checks on list pages only match the current run's rows. The main test runs as a
 * chain: the saved category's id feeds the vote, the vote's second option feeds the ballot, and
 * the ballot feeds the record screens. The vote is terminated last.
 */
package com.selnotix.kmss.km.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/** The vote jobs as the administrator: a category, a vote with two options, a ballot, the ballot's records, the end. */
public class KmVoteJobsTest {

	/**
	 * Action paths of categories, votes and ballot records, plus OK, the success text that each
	 * passing save, update or delete page must contain.
	 */
	static final String C = "/km/vote/km_vote_category/kmVoteCategory.do", M = "/km/vote/km_vote_main/kmVoteMain.do",
			R = "/km/vote/km_vote_record/kmVoteRecord.do", OK = "操作成功";

	@Test
	public void votes() throws Exception {
		// One unique name per run, reused with suffixes: u for the renamed category, x for the
		// deleted category, a and b for the options, and d and e for the draft before and after
		// its rename.
		String run = "vote" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		// The new category's id is found by its unique name through the category service.
		String cate = ((IBaseModel) ((IBaseService) bean("kmVoteCategoryService")).findFirstOne("fdName = '" + run + "'",
				null)).getFdId();
		// the category's screens: list, view, new, copy, edit, an update seen on its view, a second one deleted
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(run));
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "copy", "fdCopyId", cate).contains(" " + run + "\""));
		assertTrue(go(C, "method", "edit", "fdId", cate).contains("value=\"" + run + "\""));
		assertTrue(go(C, "method", "update", "fdId", cate, "fdName", run + "u", "fdOrder", "1").contains(OK));
		assertTrue(go(C, "method", "view", "fdId", cate).contains("<span id=\"fdName\">" + run + "u</span>"));
		assertTrue(go(C, "method", "save", "fdName", run + "x", "fdOrder", "2").contains(OK));
		String x = ((IBaseModel) ((IBaseService) bean("kmVoteCategoryService")).findFirstOne("fdName = '" + run + "x'", null)).getFdId();
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", x).body.contains(OK));
		assertTrue(!go(C, "method", "list", "rowsize", "1000").contains(run + "x"));
		assertTrue(go(M, "method", "add").contains("name=\"docSubject\""));
		// Saves a published vote (docStatus 30) with two options at fdIndex 0 and 1 and no voter
		// ids. If the save fails, the returned page is used as the assertion message.
		String save = go(M, "method", "save", "docSubject", run, "docStatus", "30", "fdVoteStatus", "0", "fdVoteNum", "0",
				"fdIsRadio", "true", "fdVoterIds", "", "fdCategoryId", cate, "fdVoteItems[0].fdName", run + "a",
				"fdVoteItems[0].fdIndex", "0", "fdVoteItems[0].fdVoteItemNum", "0", "fdVoteItems[1].fdName", run + "b",
				"fdVoteItems[1].fdIndex", "1", "fdVoteItems[1].fdVoteItemNum", "0");
		assertTrue(save, save.contains(OK));
		KmVoteMain vote = (KmVoteMain) ((IBaseService) bean("kmVoteMainService")).findFirstOne("docSubject = '" + run + "'", null);
		// The options come back sorted by fdIndex, so index 1 is option b.
		List<?> items = items(vote);
		assertEquals(2, items.size());
		KmVoteMainItem b = (KmVoteMainItem) items.get(1);
		assertEquals(run + "b", b.getFdName());
		String view = go(M, "method", "view", "fdId", vote.getFdId());
		assertTrue(view, view.contains("<span id=\"docSubject\">" + run + "</span>"));
		// a ballot that asks for the concurrency debugging pause (seconds) is counted at once: the pause is for debug logging alone
		assertEquals(302, KmssServer.page("admin", M, "method", "participatedVote", "fdId", vote.getFdId(),
				"fdVoteItemIds", b.getFdId(), "docContent", run + "c", "sleep", "2147484").status);
		// The vote is read again from the service so that the counts after the ballot can be
		// checked: one ballot in total, and one on option b.
		vote = (KmVoteMain) ((IBaseService) bean("kmVoteMainService")).findByPrimaryKey(vote.getFdId(), null, true);
		assertEquals(Long.valueOf(1), vote.getFdVoteNum());
		assertEquals(Long.valueOf(1), ((KmVoteMainItem) items(vote).get(1)).getFdVoteItemNum());
		// Passing the run name instead of a vote id must give the failure text. If it does not,
		// the status, redirect location and body form the message.
		KmssServer.Response none = KmssServer.page("admin", M, "method", "participatedVote", "fdId", run, "fdVoteItemIds", b.getFdId());
		assertTrue(none.status + " " + none.location + " " + none.body, none.body.contains("操作失败"));
		assertTrue(go(M, "method", "list", "rowsize", "1000").contains(run));
		assertTrue(go(M, "method", "edit", "fdId", vote.getFdId()).contains("value=\"" + run + "\""));
		// an option and a ballot on their own screens; an upload without a file is refused to the page that sent it
		String I = "/km/vote/km_vote_main_item/kmVoteMainItem.do";
		assertTrue(go(I, "method", "view", "fdId", b.getFdId()).contains(run + "b"));
		assertTrue(go(I, "method", "list", "rowsize", "1000").contains(run + "b"));
		assertTrue(go(I, "method", "uploadOptionImage", "index", "3").contains("uploadTip('error'"));
		// The single ballot just cast is found by its vote id, and its view must show the chosen
		// option's id.
		IBaseModel ballot = (IBaseModel) ((IBaseService) bean("kmVoteRecordService")).findFirstOne("kmVoteRecord.kmVoteMain.fdId = '"
				+ vote.getFdId() + "'", null);
		assertTrue(go(R, "method", "view", "fdId", ballot.getFdId()).contains(b.getFdId()));
		assertTrue(go(R, "method", "list", "rowsize", "1000").contains(ballot.getFdId()));
		String records = go(R, "method", "viewVotedDetail", "fdMainId", vote.getFdId());
		assertTrue(records, records.contains(run + "b"));
		String id = vote.getFdId(), subject = "<span id=\"docSubject\">" + run + "</span>";
		assertTrue(go(M, "method", "viewResult", "fdId", id).contains(subject));
		assertTrue(go(M, "method", "viewitem", "fdId", id).contains(subject));
		// queryRecord answers with JSON that names only the option chosen above.
		assertEquals("{\"mainItemIds\":\"" + b.getFdId() + "\"}", go(R, "method", "queryRecord", "fdMainId", id).trim());
		assertTrue(KmssServer.page("admin", R, "method", "exportVotedDetailExcel", "fdMainId", id).status == 200);
		// One person has voted, so alreadyNum shows 1.
		assertTrue(go(R, "method", "viewPersonDetail", "fdMainId", id).contains("(<span id=\"alreadyNum\">1</span>)"));
		assertTrue(go(M, "method", "getLatestVote", "fdCategoryId", cate).contains(subject));
		assertTrue(go(M, "method", "portlet", "rowsize", "1000").contains(run));
		assertTrue(go(M, "method", "remindVote", "fdId", id).contains(OK));
		// The admin person's id is looked up by login name and set as the only voter. editVoterRes
		// echoes the vote id under names, and editVoter then shows the admin's display name.
		String admin = ((IBaseModel) ((IBaseService) bean("sysOrgPersonService")).findFirstOne("fdLoginName = 'admin'", null)).getFdId();
		assertEquals("{\"names\":\"" + id + "\"}", go(M, "method", "editVoterRes", "fdId", id, "voters", admin, "addedIds", admin,
				"authFlag", "false").trim());
		assertTrue(go(M, "method", "editVoter", "fdId", id).contains("<p id=\"fdVoterNames\">管理员</p>"));
		// A draft (docStatus 10) with one option, saved in the same category.
		String draft = go(M, "method", "saveDraft", "docSubject", run + "d", "docStatus", "10", "fdVoteStatus", "0", "fdVoteNum", "0",
				"fdIsRadio", "true", "fdVoterIds", "", "fdCategoryId", cate, "fdVoteItems[0].fdName", run + "x",
				"fdVoteItems[0].fdIndex", "0", "fdVoteItems[0].fdVoteItemNum", "0");
		assertTrue(draft, draft.contains(OK));
		String d = ((IBaseModel) ((IBaseService) bean("kmVoteMainService")).findFirstOne("docSubject = '" + run + "d'", null)).getFdId();
		// moreVoting, given the draft as the current vote, must not list that draft.
		assertTrue(!go(M, "method", "moreVoting", "fdCurVoteId", d).contains(run + "d"));
		assertTrue(go(M, "method", "update", "fdId", d, "docSubject", run + "e", "docStatus", "10", "fdVoterIds", "", "fdCategoryId", cate,
				"fdVoteItems[0].fdName", run + "x", "fdVoteItems[0].fdIndex", "0").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", d).contains("<span id=\"docSubject\">" + run + "e</span>"));
		// the vote index: the drafts (status 10) and the votes the user started
		String index = go("/km/vote/km_vote_main_index/kmVoteMainIndex.do", "method", "list", "rowsize", "1000", "q.fdVoteStatus", "10");
		// The status-10 filter lists the renamed draft but not the published vote. Matching the
		// exact >run< keeps run+e and run+d from counting as the published vote.
		assertTrue(index, index.contains(run + "e") && !index.contains(">" + run + "<"));
		assertTrue(go("/km/vote/km_vote_main_index/kmVoteMainIndex.do", "method", "list", "rowsize", "1000", "q.myvote", "notstart")
				.contains(">" + run + "<"));
		// listChildren on both the index action and the vote action must show the published vote
		// under its category.
		for (String list : new String[] { "/km/vote/km_vote_main_index/kmVoteMainIndex.do", M }) {
			assertTrue(list, go(list, "method", "listChildren", "rowsize", "1000", "categoryId", cate).contains(">" + run + "<"));
		}
		// The draft is deleted once directly. deleteall on the same, now deleted, id must still
		// report success.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", d).body.contains(OK));
		assertTrue(go(M, "method", "deleteall", "List_Selected", d).contains(OK));
		// Terminating the vote sets its expire time to a moment no later than the check that
		// follows.
		assertTrue(go(M, "method", "terminateVote", "fdId", vote.getFdId()).contains(OK));
		vote = (KmVoteMain) ((IBaseService) bean("kmVoteMainService")).findByPrimaryKey(vote.getFdId(), null, true);
		assertTrue(vote.getFdExpireTime() != null && !vote.getFdExpireTime().after(new java.util.Date()));
	}

	/** a published vote whose start is set later keeps that start when it is edited */
	@Test
	public void keepsALaterStartOnEdit() throws Exception {
		String run = "vs" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		String cate = ((IBaseModel) ((IBaseService) bean("kmVoteCategoryService")).findFirstOne("fdName = '" + run + "'",
				null)).getFdId();
		// Form fields shared by save and update: a published vote with fdVoteStatus 1 and an
		// effect time far in the future.
		String[] vote = { "docSubject", run, "docStatus", "30", "fdVoteStatus", "1", "fdVoteNum", "0", "fdIsRadio", "true",
				"fdVoterIds", "", "fdCategoryId", cate, "fdEffectTime", "2099-01-01 08:00", "fdVoteItems[0].fdName", run + "a",
				"fdVoteItems[0].fdIndex", "0", "fdVoteItems[0].fdVoteItemNum", "0" };
		assertTrue(go(M, ArrayUtils.addAll(new String[] { "method", "save" }, vote)).contains(OK));
		String id = ((IBaseModel) ((IBaseService) bean("kmVoteMainService")).findFirstOne("docSubject = '" + run + "'", null)).getFdId();
		// Updating with the same fields, including the start, must leave the stored effect time
		// still in the future.
		assertTrue(go(M, ArrayUtils.addAll(new String[] { "method", "update", "fdId", id }, vote)).contains(OK));
		KmVoteMain saved = (KmVoteMain) ((IBaseService) bean("kmVoteMainService")).findByPrimaryKey(id, null, true);
		assertTrue(String.valueOf(saved.getFdEffectTime()), saved.getFdEffectTime().after(new java.util.Date()));
	}

	/** Test's main prints its two sample strings with the opening bracket removed */
	@Test
	public void mainPrints() throws Exception {
		assertEquals("sdsdsdsdsds, adfa]", KmssServer.printed(() -> com.selnotix.kmss.km.vote.actions.Test.main(new String[0])));
	}

	/**
	 * Returns a vote's options ordered by fdIndex, queried through the option service with an HQL
	 * condition on the vote id.
	 */
	static List<?> items(KmVoteMain vote) throws Exception {
		return ((IBaseService) bean("kmVoteMainItemService")).findList("kmVoteMainItem.fdVote.fdId = '" + vote.getFdId() + "'",
				"kmVoteMainItem.fdIndex");
	}

	/**
	 * Calls KmssServer.start before every lookup, so each bean fetch happens with the test server
	 * running.
	 */
	static Object bean(String name) throws Exception {
		KmssServer.start();
		return SpringBeanUtil.getBean(name);
	}

	/**
	 * Requests a page as admin with alternating parameter names and values, and returns only the
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
