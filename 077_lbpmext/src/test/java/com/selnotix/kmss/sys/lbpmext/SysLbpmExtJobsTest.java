/*
 * Drives the workflow extension's admin pages against a started server and checks the HTML, JSON
 * or plain answers they return. Most steps post through go(), which fetches as admin. Records the
 * pages refuse to save without a number rule are written straight through the services. Each test
 * tags its records with a run string built from System.nanoTime, so searches and assertions find
 * only what that run made. The last test compares the REST and SOAP model lists with the exact set
 * of flows the modules declare.
 */
package com.selnotix.kmss.sys.lbpmext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthCate;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate;
import com.selnotix.kmss.sys.lbpmext.webservice.IModelRestInfoService;
import com.selnotix.kmss.sys.lbpmext.webservice.ModelInfoParam;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.test.KmssServer;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

/** The workflow extensions as the administrator: vote weights of a voter in two templates, attentions, the modules users may authorize in, business authorizations and the authorizations of persons. */
public class SysLbpmExtJobsTest {

	/**
	 * W holds vote weights; A and S hold attentions and their scopes; U holds user authorize
	 * scopes. BC and BA hold business authorization categories and items, and BI and BN hold
	 * record categories and records. OK is the text a successful save shows.
	 */
	static final String W = "/sys/lbpmext/voteweight/lbpmVoteWeight.do", OK = "操作成功",
			A = "/sys/lbpmext/attention/lbpmExtAttention.do", S = "/sys/lbpmext/attention/lbpmExtAttentionScope.do",
			U = "/sys/lbpmext/authorize/userAuthorizeScope.do",
			BC = "/sys/lbpmext/businessauth/lbpmExtBusinessAuthCate.do", BA = "/sys/lbpmext/businessauth/lbpmExtBusinessAuth.do",
			BI = "/sys/lbpmext/businessauth/lbpmExtBusinessAuthInfoCate.do",
			BN = "/sys/lbpmext/businessauth/lbpmExtBusinessAuthInfo.do";

	@Test
	public void keepsVoteWeightsPerScope() throws Exception {
		KmssServer.start();
		// The admin's person id is posted as the voter in every save below.
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		String run = "vw" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// The add page must offer the weight field before anything is saved.
		assertTrue(go(W, "method", "add").contains("name=\"fdVoteWeight\""));
		// scope() builds a save whose only scope is a template: weight 3 goes to template run+a
		// and weight 5 to template run+b.
		assertTrue(go(W, scope(one, admin, "3", run + "a")).contains(OK));
		assertTrue(go(W, scope(two, admin, "5", run + "b")).contains(OK));
		String view = go(W, "method", "view", "fdId", two);
		// Scope lists come back ending in a semicolon, so template run+b shows as "run+b;".
		assertTrue(view, view.contains("<span id=\"fdVoteWeight\">5</span>") && view.contains(run + "b;"));
		String list = go(W, "method", "list", "rowsize", "1000");
		assertTrue(list.contains("fdId=" + one) && list.contains("fdId=" + two));
		// the same voter in a template that already has his weight
		String conflict = go(W, scope(IDGenerator.generateID(), admin, "7", run + "a"));
		assertTrue(conflict, conflict.contains("投票人在范围“" + run + "a”中已有权重"));
		assertTrue(go(W, "method", "edit", "fdId", one).contains("value=\"" + run + "a;\""));
		// the voter in two categories, no template (" " as the edit page posts it): neither conflicts
		for (String cate : new String[] { run + "c", run + "d" }) {
			// Two separate saves for the same voter, each with one category scope and blank model,
			// module and template entries, must both succeed.
			String saved = go(W, "method", "save", "fdId", IDGenerator.generateID(), "fdVoterId", admin, "fdVoteWeight", "2",
					"fdScopeFormVoteWeightCateIds", cate, "fdScopeFormVoteWeightCateNames", cate,
					"fdScopeFormVoteWeightCateShowtexts", cate, "fdScopeFormModelNames", " ", "fdScopeFormModuleNames", " ",
					"fdScopeFormTemplateIds", " ", "fdScopeFormTemplateNames", " ");
			assertTrue(saved, saved.contains(OK));
		}
	}

	@Test
	public void followsApprovalsOfOthers() throws Exception {
		KmssServer.start();
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		String run = "at" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// docpage must render the "mine" block even before any attention exists.
		assertTrue(go(A, "method", "docpage").contains("id=\"mine\""));
		assertTrue(go(A, "method", "add").contains("name=\"fdPersonId\""));
		for (String[] item : new String[][] { { one, run + "a" }, { two, run + "b" } }) {
			// Each attention has the admin as its person and a template-only scope whose id, name
			// and display text all equal run+a or run+b.
			assertTrue(go(A, "method", "save", "fdId", item[0], "fdPersonId", admin, "fdScopeFormAttentionCateIds", " ",
					"fdScopeFormAttentionCateNames", " ", "fdScopeFormAttentionCateShowtexts", item[1],
					"fdScopeFormModelNames", " ", "fdScopeFormModuleNames", " ", "fdScopeFormTemplateIds", item[1],
					"fdScopeFormTemplateNames", item[1]).contains(OK));
		}
		// The list with dataType=1 must show both new attentions; the unfiltered list must still
		// show the first.
		String mine = go(A, "method", "list", "dataType", "1", "rowsize", "1000");
		assertTrue(mine.contains("fdId=" + one) && mine.contains("fdId=" + two));
		assertTrue(go(A, "method", "list", "rowsize", "1000").contains("fdId=" + one));
		String view = go(A, "method", "view", "fdId", two);
		assertTrue(view, view.contains("<span id=\"templates\">" + run + "b;</span>"));
		String scopes = go(S, "method", "list", "rowsize", "1000");
		// The scope list shows the display text run+a in a cell of its own.
		assertTrue(scopes, scopes.contains(">" + run + "a</td>"));
		// An id that no record has gets the record-not-found message.
		assertTrue(go(A, "method", "view", "fdId", run).contains("记录不存在或已被删除"));
	}

	/** The business authorizations a user picks from (those given to him): none, or each with the administrators' role. */
	@Test
	public void businessAuthAdministratorsPickEachAuthorization() throws Exception {
		KmssServer.start();
		String run = "ba" + System.nanoTime(), cate = IDGenerator.generateID();
		// The category goes through the page. The item is then added through the service and bound
		// to the category loaded by its id.
		assertTrue(go(BC, "method", "save", "fdId", cate, "fdName", run).contains(OK));
		LbpmExtBusinessAuth auth = new LbpmExtBusinessAuth();
		auth.setFdName(run);
		auth.setFdNumber(run);
		auth.setFdType(1);
		auth.setFdIsNotDelegate(false);
		auth.setFdCategroy((LbpmExtBusinessAuthCate) ((IBaseService) SpringBeanUtil.getBean("lbpmExtBusinessAuthCateService"))
				.findByPrimaryKey(cate));
		((IBaseService) SpringBeanUtil.getBean("lbpmExtBusinessAuthService")).add(auth);
		// The same datajson search for run is made twice as a new person. By the assertions, the
		// first answer, without the role, lacks the item, and the second, with the role, lists it.
		String[] picked = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYSLBPMEXTAUTH_ADMIN",
				() -> KmssServer.pageGet(run, "/data/sys-common/datajson", "s_bean", "lbpmExtBusinessAuthService", "filterAuth",
						"true", "search", run).body);
		assertTrue(picked[0], !picked[0].contains("\"fdName\":\"" + run + "\""));
		assertTrue(picked[1], picked[1].contains("\"fdName\":\"" + run + "\""));
	}

	@Test
	public void setsTheModulesUsersMayAuthorizeIn() throws Exception {
		String run = "as" + System.nanoTime();
		// Each list is semicolon-separated with two entries, and " ; ;" posts a blank for both, so
		// only the display texts and model names carry data.
		assertTrue(go(U, "method", "update", "fdScopeFormAuthorizeCateIds", " ; ;", "fdScopeFormAuthorizeCateNames",
				" ; ;", "fdScopeFormAuthorizeCateShowtexts", run + "a;" + run + "b;", "fdScopeFormModelNames",
				run + ".A;" + run + ".B;", "fdScopeFormModuleNames", " ; ;", "fdScopeFormTemplateIds", " ; ;",
				"fdScopeFormTemplateNames", " ; ;").contains(OK));
		String edit = go(U, "method", "edit");
		assertTrue(edit, edit.contains("value=\"" + run + "a;" + run + "b;\"")
				&& edit.contains("value=\"" + run + ".A;" + run + ".B;\""));
		// a post without scopes clears them
		assertTrue(go(U, "method", "update").contains(OK));
		// After the clearing post, the model-names field is empty on the edit page.
		assertTrue(go(U, "method", "edit").contains("name=\"fdScopeFormModelNames\" value=\"\""));
	}

	@Test
	public void keepsBusinessAuthorizations() throws Exception {
		String run = "ba" + System.nanoTime(), cate = IDGenerator.generateID(), sub = IDGenerator.generateID();
		String auth = IDGenerator.generateID();
		assertTrue(go(BC, "method", "save", "fdId", cate, "fdName", run + "a").contains(OK));
		// The second category names the first as its parent, and its view then shows the parent's
		// id.
		assertTrue(go(BC, "method", "save", "fdId", sub, "fdName", run + "b", "fdParentId", cate).contains(OK));
		assertTrue(go(BC, "method", "view", "fdId", sub).contains("<span id=\"fdParentId\">" + cate + "</span>"));
		// The name filter run must find both run+a and run+b.
		String cates = go(BC, "method", "list", "q.fdName", run, "rowsize", "1000");
		assertTrue(cates, cates.contains(">" + run + "a</a>") && cates.contains(">" + run + "b</a>"));
		// add with category=sub preselects the sub category, whose name run+b appears as a field
		// value.
		assertTrue(go(BA, "method", "add", "category", sub).contains("value=\"" + run + "b\""));
		String saved = go(BA, "method", "save", "fdId", auth, "fdName", run + "x", "fdType", "1", "fdCategoryId", sub,
				"fdIsNotDelegate", "false", "fdDesc", run);
		// an authorization is numbered by its category's number rule; none is bound here
		assertTrue(saved, saved.contains("没有绑定编号规则"));
		// After the refused save, the sub category still lists nothing, and ajaxGetData for the
		// unsaved id answers an empty JSON array.
		assertTrue(go(BA, "method", "list", "category", sub).contains("id=\"empty\""));
		assertEquals("[]", go(BA, "method", "ajaxGetData", "fdId", auth));
		// A record category saves with only a name posted, and it then appears in the category
		// list.
		assertTrue(go(BI, "method", "save", "fdName", run + "i").contains(OK));
		assertTrue(go(BI, "method", "list", "rowsize", "1000").contains(">" + run + "i</a>"));
	}

	@Test
	public void keepsTheAuthorizationsOfPersons() throws Exception {
		KmssServer.start();
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		String run = "bn" + System.nanoTime(), cate = IDGenerator.generateID(), one = IDGenerator.generateID(),
				two = IDGenerator.generateID();
		assertTrue(go(BI, "method", "save", "fdId", cate, "fdName", run + "c").contains(OK));
		// add with category preselects that category's id in fdCategoryId.
		assertTrue(go(BN, "method", "add", "category", cate).contains("name=\"fdCategoryId\" value=\"" + cate + "\""));
		// an authorization is numbered by the rule bound to its model; none is bound here
		String saved = go(BN, "method", "save", "fdCategoryId", cate, "fdAuthorizedPersonId", admin, "fdStartTime",
				"2026-01-01 00:00", "fdEndTime", "2099-12-31 00:00", "fdScope", run);
		assertTrue(saved, saved.contains("没有绑定编号规则"));
		IBaseService infos = (IBaseService) SpringBeanUtil.getBean("lbpmExtBusinessAuthInfoService");
		// Two records are written through the service, numbered run+a-n and run+b-n, with statuses
		// 20 and 10, for the same person and the same dates.
		for (String[] item : new String[][] { { one, "20", run + "a" }, { two, "10", run + "b" } }) {
			LbpmExtBusinessAuthInfo info = new LbpmExtBusinessAuthInfo();
			info.setFdId(item[0]);
			info.setFdNumber(item[2] + "-n");
			info.setFdCategroy((LbpmExtBusinessAuthInfoCate) infos.findByPrimaryKey(cate, LbpmExtBusinessAuthInfoCate.class, true));
			info.setFdAuthorizedPerson((SysOrgPerson) infos.findByPrimaryKey(admin, SysOrgPerson.class, true));
			info.setFdStartTime(DateUtil.convertStringToDate("2026-01-01 00:00", "yyyy-MM-dd HH:mm"));
			info.setFdEndTime(DateUtil.convertStringToDate("2099-12-31 00:00", "yyyy-MM-dd HH:mm"));
			info.setDocStatus(item[1]);
			info.setFdScope(item[2]);
			infos.add(info);
		}
		String list = go(BN, "method", "list", "category", cate);
		// The list links the first record by its number and shows the second record's scope in a
		// plain cell.
		assertTrue(list, list.contains(">" + run + "a-n</a>") && list.contains("<td>" + run + "b</td>"));
		String view = go(BN, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdScope\">" + run + "a</span>")
				&& view.contains("<span id=\"fdCategoryName\">" + run + "c</span>"));
		assertTrue(go(BN, "method", "edit", "fdId", two).contains("value=\"" + run + "b\""));
		// the same person twice over the same time
		assertEquals("false", go(BN, "method", "validateAuthorizedPersonAndPost", "fdAuthorizedPersonId", admin,
				"fdStartTime", "2030-01-01 00:00", "fdEndTime", "2030-02-01 00:00"));
		// A person id that matches no one, here the run string, finds no overlap and answers true.
		assertEquals("true", go(BN, "method", "validateAuthorizedPersonAndPost", "fdAuthorizedPersonId", run,
				"fdStartTime", "2030-01-01 00:00", "fdEndTime", "2030-02-01 00:00"));
		// The ids are joined by semicolons, and the answer carries the conflicting records as JSON
		// objects with their fdId.
		String conflicts = go(BN, "method", "checkUpdateStatus", "ids", one + ";" + two);
		// the valid one overlaps the draft; a draft alone in its person's group is no conflict
		assertTrue(conflicts, conflicts.contains("\"fdId\":\"" + one + "\"") && !conflicts.contains(two));
		// Status 30 is posted for the second record, and its view then shows 30.
		assertTrue(go(BN, "method", "updateStatus", "status", "30", "ids", two).contains(OK));
		assertTrue(go(BN, "method", "view", "fdId", two).contains("<span id=\"docStatus\">30</span>"));
		// the status changes only by POST
		assertTrue(KmssServer.pageGet("admin", BN, "method", "updateStatus", "status", "20", "ids", two).body.contains("操作失败"));
		// clone fills a new form from the first record, with its scope run+a as a value.
		assertTrue(go(BN, "method", "clone", "cloneModelId", one).contains("value=\"" + run + "a\""));
	}

	@Test
	public void answersTheModulesWithAWorkflow() throws Exception {
		String M = "com.selnotix.kmss.";
		// The comparison below is exact, so any flow still registered by another class in the same
		// JVM would break it, such as the summary and provider flows that LbpmAuthorizeJobsTest
		// adds and removes.
		Set<String> declared = new TreeSet<String>(Arrays.asList("km_supervise_main_stop " + M + "km.supervise.model.KmSuperviseMainStop doc_subject",
				"km_supervise_main " + M + "km.supervise.model.KmSuperviseMain doc_subject",
				"km_supervise_main_finish " + M + "km.supervise.model.KmSuperviseMainFinish doc_subject",
				"km_supervise_back " + M + "km.supervise.model.KmSuperviseBack doc_subject",
				"km_inst_knowledge_abolish " + M + "km.institution.model.KmInstitutionKnowledgeAbolish doc_subject",
				"fssc_loan_main " + M + "fssc.loan.model.FsscLoanMain doc_subject",
				"km_meeting_main " + M + "km.meeting.model.KmMeetingMain doc_subject",
				"km_meetingres_main " + M + "km.meeting.model.KmMeetingresMain doc_subject",
				"km_resource_main " + M + "km.resource.model.KmResourceMain doc_subject",
				"kms_knowledge_base_doc " + M + "kms.knowledge.model.KmsKnowledgeBaseDoc doc_subject",
				"modeling_model_main " + M + "sys.modeling.main.model.ModelingAppModelMain doc_subject",
				"km_imissive_sign_main " + M + "km.imissive.model.KmImissiveSignMain doc_subject",
				"km_pindagate_main " + M + "km.pindagate.model.KmPindagateMain doc_subject"));
		// 027's twelve kinds of asset application
		for (String kind : "buy stock in get divert repair deal change rent return inventory task".split(" ")) {
			// Each kind becomes a table name and a model name; for example "buy" gives
			// km_asset_apply_buy and KmAssetApplyBuy, each with doc_subject. The loop adds twelve
			// entries.
			declared.add("km_asset_apply_" + kind + " " + M + "km.asset.model.KmAssetApply"
					+ Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + " doc_subject");
		}
		// on its REST path and as the SOAP service at /sys/webservice/modelRestInfoService (106): the flows the modules
		// declare, each with its table and subject column (in no fixed order)
		String bean = "modelRestInfoService";
		// A SOAP client for the same bean, built with the web service tests' helpers, so both
		// transports are checked against one expected set.
		IModelRestInfoService soap = SysWebserviceJobsTest.client(IModelRestInfoService.class, bean, SysWebserviceJobsTest.account(bean, null));
		for (String answer : new String[] { KmssServer.pageJson("admin", "/api/sys-lbpmext/modelRestInfoService/getModelInfo", "{}").body,
				soap.getModelInfo(new ModelInfoParam()).toString() }) {
			Set<String> flows = new TreeSet<String>();
			// Each JSON entry is folded into one "table model column" string, so the TreeSet
			// comparison ignores the answer's order and any other keys.
			for (Object o : JSON.parseArray(answer)) {
				JSONObject flow = (JSONObject) o;
				flows.add(flow.getString("model_table") + " " + flow.getString("modelName") + " " + flow.getString("subject_column"));
			}
			assertEquals(declared, flows);
		}
		SysWebserviceJobsTest.assertRefused(IModelRestInfoService.class, bean, p -> p.getModelInfo(new ModelInfoParam()));
	}

	/**
	 * Builds save parameters for one vote weight whose only scope is a template. Category, model
	 * and module are blank, and the template string serves as id, name and display text.
	 */
	static String[] scope(String id, String voter, String weight, String template) {
		return new String[] { "method", "save", "fdId", id, "fdVoterId", voter, "fdVoteWeight", weight,
				"fdScopeFormVoteWeightCateIds", " ", "fdScopeFormVoteWeightCateNames", " ",
				"fdScopeFormVoteWeightCateShowtexts", template, "fdScopeFormModelNames", " ",
				"fdScopeFormModuleNames", " ", "fdScopeFormTemplateIds", template, "fdScopeFormTemplateNames",
				template };
	}

	/**
	 * Fetches as the admin user and returns only the body, as in LbpmAuthorizeJobsTest.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
