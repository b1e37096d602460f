/*
 * Drives the workflow service's web actions over HTTP against an embedded test server and checks
 * fragments of the returned HTML, JSON or workbook bytes. Each test tags its data with a prefix
 * plus System.nanoTime(), so names and filters match only what that test created. Static helpers
 * build the fixtures: flow() registers the supervision stop flow, template(), meetingTemplate()
 * and flowTemplate() deploy small process definitions, and passed() starts a process instance.
 * passed() then either leaves that instance at its review node or passes it and polls until it
 * ends. Requests go through go(), page(), pageGet(), pageJson() or upload(), all as the
 * administrator except in the one test that logs in as a person it creates.
 */
package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAPIService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAssign;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The workflow's administration tools, audit notes, sub-flows and imports, as the administrator. */
public class LbpmServiceActionsJobsTest {

	/**
	 * S prefixes the support action paths. OK is the text whose presence ok() takes as a
	 * successful update.
	 */
	static final String S = "/sys/lbpmservice/support/", OK = "操作成功";

	/**
	 * A template with two review nodes goes through the administrator's tools in order: rename a
	 * node, swap a handler, clear the fingerprint and face flags, and set a timeout. Then come the
	 * notify type and time data updates, a look at the change history, and the calls that must
	 * fail.
	 */
	@Test
	public void changesNodesOfTemplatesWithTheTools() throws Exception {
		// The run tag makes the nodeName filter match only this template's nodes, named run + "a"
		// and run + "b" by template().
		String t = S + "lbpm_tools/lbpmTools.do", run = "tl" + System.nanoTime();
		LbpmTemplate tpl = template(run);
		String nodes = go(t, "method", "listNodeName", "nodeName", run);
		// Besides the two nodes, the listing must also carry a row with the message naming
		// KmSuperviseTemplet, the template model that template() files this template under.
		assertTrue(nodes, nodes.contains("<td>" + run + "a</td>") && nodes.contains("<td>" + run + "b</td>")
				&& nodes.contains("<td>文档已不存在[" + KmSuperviseTemplet.class.getName() + "]所在模块已被移除</td>"));
		// The checkbox value of the row showing run + "a" is what List_Selected posts back to name
		// the node to rename.
		String a = selected(nodes, run + "a");
		ok(go(t, "method", "updateNodeName", "List_Selected", a, "updateName", run + "c"));
		nodes = go(t, "method", "listNodeName", "nodeName", run);
		// After renaming a to run + "c", the same filter must show c, and no text anywhere may
		// still contain run + "a".
		assertTrue(nodes, nodes.contains("<td>" + run + "c</td>") && !nodes.contains(run + "a"));
		// Both review nodes are handled by the administrator (template() puts admin() in
		// handlerIds), so filtering by that id, newest definition first, 20 rows, must reach node
		// b.
		String handled = go(t, "method", "listHandlerName", "handlerId", admin(), "orderby", "lbpmNodeDefinition.fdId", "ordertype",
				"down", "rowsize", "20");
		assertTrue(handled, handled.contains("<td>" + run + "b</td>"));
		String everyone = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("everyone").getFdId();
		// Node b's handler is swapped from the administrator to the "everyone" org element. The
		// ids come from the rename-era listing still held in nodes.
		ok(go(t, "method", "updateHandlerName", "List_Selected", selected(nodes, run + "b"), "beforeId", admin(),
				"beforeName", "管理员", "updateId", everyone, "updateName", "everyone"));
		// Each pair is the suffix of the list/update method and the flag parameter it takes. Node
		// b shows in the flagged list before its update and no longer shows after it.
		for (String[] x : new String[][] { { "FingerPrint", "isCanFingerPrint" }, { "FacePrint", "isCanFacePrint" } }) {
			String list = go(t, "method", "list" + x[0], "nodeName", run, x[1], "true");
			assertTrue(list, list.contains(run + "b"));
			ok(go(t, "method", "update" + x[0], "List_Selected", selected(list, run + "b"), x[1], "true"));
			assertTrue(!go(t, "method", "list" + x[0], "nodeName", run, x[1], "true").contains(run + "b"));
		}
		// Timeout type 1 lists node b. The update sets 2 days, 0 hours and 0 minutes, and the
		// relisting is only checked for the digit 2.
		String timeouts = go(t, "method", "listNodeTimeout", "nodeName", run, "nodeTimeoutType", "1");
		assertTrue(timeouts, timeouts.contains(run + "b"));
		ok(go(t, "method", "updateNodeTimeout", "List_Selected", selected(timeouts, run + "b"), "nodeTimeoutType", "1",
				"dayOfUpdate", "2", "hourOfUpdate", "0", "minuteOfUpdate", "0"));
		assertTrue(go(t, "method", "listNodeTimeout", "nodeName", run, "nodeTimeoutType", "1").contains("2"));
		// rowsize 50 gives the notify-type list room for this template's checkbox among the others
		// already stored.
		String templates = go(t, "method", "listNotifyType", "rowsize", "50");
		assertTrue(templates, templates.contains("value=\"" + tpl.getFdId() + "\""));
		ok(go(t, "method", "updateNotifyType", "List_Selected", tpl.getFdId(), "notifyType", "todo"));
		// xml() reads the deployed detail definition again, so this checks that the notify type
		// reached the stored process and not only the page.
		assertTrue(xml(tpl).contains("notifyType=\"todo\""));
		// A one-day work-time range, then cost-time data with blank (single space) category and
		// template ids, then the cost-time action run for just this template.
		ok(go(t, "method", "updateWorkTimeData", "startDate", "2020-01-01 00:00", "endDate", "2020-01-02 00:00"));
		ok(go(t, "method", "updateCostTimeData", "modelNames", "x", "cateIds", " ", "templateIds", " "));
		ok(go(S + "lbpm_cost_time/lbpmCostTime.do", "method", "updateCostTimeData", "templateId", tpl.getFdId()));
		// the template's own change history: its first type, from its creation on
		String h = S + "lbpm_template_change_history/lbpmTemplateChangeHistory.do";
		// The history row is found by its main template's id, which is joined straight into the
		// where text. The id comes from the store and not from input.
		Object change = service("lbpmTemplateChangeHistoryService").findFirstOne("lbpmTemplateChangeHistory.fdMain.fdId='" + tpl.getFdId() + "'", null);
		String changed = go(h, "method", "view", "fdId", ((LbpmTemplateChangeHistory) change).getFdId());
		// The view must show the template's name and the history type 3, the type its creation
		// records.
		assertTrue(changed, changed.contains("<span id=\"fdMainName\">" + run + "</span>") && changed.contains("<span id=\"fdType\">3</span>"));
		assertTrue(go(h, "method", "list", "orderby", "fdStartDate", "ordertype", "down", "rowsize", "50").contains("<td>" + run + "</td>"));
		// the updates take posts only; a date out of its format is the code's own error
		assertTrue(!KmssServer.pageGet("admin", t, "method", "updateNodeName", "List_Selected", a, "updateName", "x").body.contains(OK));
		// Unparsable start and end dates must not report success.
		assertTrue(!go(t, "method", "updateWorkTimeData", "startDate", "x", "endDate", "y").contains(OK));
	}

	/**
	 * passed(run) leaves a finished process whose review node "r" the administrator passed with
	 * the audit note run. Its id also serves as the document's model id here.
	 */
	@Test
	public void showsAndChangesAuditNotes() throws Exception {
		String n = S + "lbpm_audit_note/lbpmAuditNote.do", run = "an" + System.nanoTime(), p = passed(run);
		// The same model id and name feed three views. The list views show the operation
		// handler_pass, and only viewNote shows the note text.
		for (String m : new String[] { "viewNote", "list", "listFlowLog" }) {
			String notes = go(n, "method", m, "fdModelId", p, "fdModelName", KmSuperviseMainStop.class.getName());
			// the run log and the plain list show the steps without their notes
			assertTrue(m + notes, notes.contains(m.startsWith("list") ? "<td>handler_pass</td>" : "<td>" + run + "</td>"));
		}
		assertTrue(go(n, "method", "listNote", "fdModelId", p).contains("<td>" + run + "</td>"));
		// The two variant listings are checked only for the run text somewhere in the body.
		for (String m : new String[] { "listNote4Mobile", "listNote4Ding" }) {
			assertTrue(go(n, "method", m, "fdModelId", p).contains(run));
		}
		// The id of the table row whose first cell is the node name "r" is captured. (?s) lets the
		// patterns span lines. For example, a row <tr id="k1"><td>r</td> yields k1. With no such
		// row the replacement leaves the whole page, and the next request fails to find the note.
		String note = go(n, "method", "list", "fdModelId", p).replaceAll("(?s).*<tr id=\"([^\"]+)\"><td>r</td>.*", "$1");
		// formBeanName names the document's form, which the edit page needs alongside the note id.
		String modify = go(n, "method", "findNoteByFdId", "fdId", note, "formBeanName", "kmSuperviseMainStopForm");
		assertTrue(modify, modify.contains("name=\"fdId\" value=\"" + note + "\""));
		// The edit form's hidden historyAuditNoteId is pulled out the same way and posted back
		// with the new text.
		String history = modify.replaceAll("(?s).*name=\"historyAuditNoteId\" value=\"([^\"]+)\".*", "$1");
		ok(go(n, "method", "updateAuditNote", "fdId", note, "historyAuditNoteId", history, "fdAuditNote", run + "x"));
		String h = go(n, "method", "viewHistory", "fdId", note);
		// The history must list the old text run before the new run + "x". The closing </td> keeps
		// the two searches from matching each other.
		assertTrue(h, h.indexOf("<td>" + run + "</td>") < h.indexOf("<td>" + run + "x</td>"));
		// a list needs its process; an unknown note has no history
		assertTrue(!go(n, "method", "list").contains("<table id=\"list\""));
		assertTrue(!go(n, "method", "viewHistory", "fdId", id()).contains("<table id=\"list\""));
	}

	/**
	 * Covers embedded sub-flow categories (save, child, list, view, copy) and then the sub-flows
	 * in one category: save, new version on modify, clone, references, a node parameter and the
	 * GET and missing cases.
	 */
	@Test
	public void keepsEmbeddedSubFlowsAndTheirCategories() throws Exception {
		KmssServer.start();
		String c = S + "lbpm_embedded_subflow_category/lbpmEmbeddedSubFlowCategory.do", run = "es" + System.nanoTime();
		String cate = id();
		// Passing fdId lets the test choose the parent category's id. The second save gets a
		// generated id and hangs under it through fdParentId.
		ok(go(c, "method", "save", "fdId", cate, "fdName", run + "a", "fdOrder", "1"));
		ok(go(c, "method", "save", "fdName", run + "b", "fdParentId", cate));
		String cates = go(c, "method", "list", "rowsize", "1000");
		// The child's row must show its own name and then, in the next cell, its parent's. The
		// literal newline and tabs match the row layout the list page writes.
		assertTrue(cates, cates.contains("<td>" + run + "a</td>") && cates.contains("<td>" + run + "b</td>\n\t\t\t<td>" + run + "a</td>"));
		assertTrue(go(c, "method", "view", "fdId", cate).contains("<span id=\"fdName\">" + run + "a</span>"));
		// The copy form is prefilled with the source name, ending an attribute value, hence the
		// trailing quote.
		assertTrue(go(c, "method", "copy", "fdCopyId", cate).contains(run + "a\""));

		String e = S + "lbpm_embedded_subflow/lbpmEmbeddedSubFlow.do", one = id(), two = id();
		assertTrue(go(e, "method", "add", "categoryId", cate).contains("<span id=\"fdCategoryName\">" + run + "a</span>"));
		// Each sub-flow is its own reference (fdRefId equals fdId), so getContentByRefId can later
		// find the current version by the first id.
		ok(go(e, "method", "save", "fdId", one, "fdRefId", one, "fdName", run + "x", "fdContent", "<x/>", "fdCategoryId", cate));
		ok(go(e, "method", "save", "fdId", two, "fdRefId", two, "fdName", run + "y", "fdContent", "<y/>", "fdCategoryId", cate));
		String list = go(e, "method", "list", "categoryId", cate, "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + run + "x</td>") && list.contains("<td>" + run + "y</td>"));
		// a modified sub-flow is kept as a new version under the same reference
		ok(go(e, "method", "update", "fdId", one, "fdRefId", one, "fdName", run + "x", "fdContent", "<x2/>", "fdCategoryId", cate,
				"fdIsModified", "true", "authEditorIds", admin()));
		// The reference now answers the modified content <x2/>, while the record saved under the
		// first id reports that it is no longer the current version.
		assertTrue(go(e, "method", "getContentByRefId", "fdRefId", one).contains("\"fdContent\":\"<x2/>\""));
		assertTrue(go(e, "method", "view", "fdId", one).contains("<span id=\"fdIsCurrentVersion\">false</span>"));
		// The clone form carries the second sub-flow's content HTML-escaped in its value
		// attribute.
		assertTrue(go(e, "method", "clone", "cloneModelId", two).contains("name=\"fdContent\" value=\"&lt;y/&gt;\""));
		// No template uses the second sub-flow, so its current references render the empty marker.
		assertTrue(go(e, "method", "listRef", "fdEmbeddedId", two, "fdType", "current").contains("<p id=\"empty\">"));
		LbpmTemplate tpl = template(run);
		// updateParam writes paramsConfig onto node N2 of the template's definition and answers
		// the plain text true. xml() then finds the value in the deployed process.
		assertEquals("true", go(e, "method", "updateParam", "fdProcessTemplateId", tpl.getFdId(), "fdNodeId", "N2", "paramsConfig", run));
		assertTrue(xml(tpl).contains("value=\"" + run + "\""));
		// viewTemp answers with a redirect, and the location header leads to the template's
		// viewHistory page.
		assertTrue(KmssServer.page("admin", e, "method", "viewTemp", "fdProcessTemplateId", tpl.getFdId(), "fdType", "all").location
				.contains("method=viewHistory&fdId=" + tpl.getFdId()));
		// the content answers posts only; an unknown sub-flow is not there
		assertEquals("{}", KmssServer.pageGet("admin", e, "method", "getContentByRefId", "fdRefId", one).body);
		assertTrue(go(e, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
	}

	/** A sub-flow its user keeps both as himself and through his department lists once to him. */
	@Test
	public void listsASubFlowOnceToAUserWhoKeepsItTwice() throws Exception {
		// The department and the person are created through their services. The person's login
		// name is run, and the index pages below are requested as that person.
		KmssServer.start();
		String run = "so" + System.nanoTime();
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName(run + "g");
		service("sysOrgDeptService").add(dept);
		SysOrgPerson user = new SysOrgPerson();
		user.setFdName(run);
		user.setFdLoginName(run);
		// The stored password is the MD5 string of "p", the form the person service is given here.
		user.setFdPassword(MD5Util.getMD5String("p"));
		user.setFdParent(dept);
		service("sysOrgPersonService").add(user);
		LbpmEmbeddedSubFlow e = new LbpmEmbeddedSubFlow();
		e.setFdName(run + "e");
		// The person is an editor twice, directly and through his department, for each sub-flow
		// type.
		e.getAuthEditors().add(user);
		e.getAuthEditors().add(dept);
		service("lbpmEmbeddedSubFlowService").add(e);
		LbpmDynamicSubFlow d = new LbpmDynamicSubFlow();
		d.setFdName(run + "d");
		d.getAuthEditors().add(user);
		d.getAuthEditors().add(dept);
		service("lbpmDynamicSubFlowService").add(d);
		// Each pair is an index page and the name suffix of the sub-flow it should list.
		for (String[] x : new String[][] { { "lbpm_embedded_subflow/lbpmEmbeddedSubFlowIndex.do", "e" },
				{ "lbpm_dynamic_subflow/lbpmDynamicSubFlowIndex.do", "d" } }) {
			String list = KmssServer.page(run, S + x[0], "method", "list", "q.fdName", run).body;
			// split with limit -1 keeps trailing empty parts, so the part count minus one is the
			// exact number of occurrences. For example, "x<td>n</td>y" splits into 2 parts, which
			// is 1 hit. The name holds only letters and digits, so it is safe as a regex.
			assertEquals(list, 1, list.split("<td>" + run + x[1] + "</td>", -1).length - 1);
		}
	}

	/**
	 * Two meeting templates are exported into one XML file, and the file is imported into the
	 * second. The test then checks which definition the second ends up with, and the two
	 * illegal-parameter answers.
	 */
	@Test
	public void exportsAndImportsTheDefinitionsOfTemplates() throws Exception {
		KmssServer.start();
		String x = S + "lbpm_template_export/lbpmTemplateExportAndImport.do", m = KmMeetingTemplate.class.getName(),
				run = "ei" + System.nanoTime();
		// meetingTemplate() names the review nodes run + "an" and run + "bn", which tells the two
		// definitions apart in the file.
		String one = meetingTemplate(run + "a"), two = meetingTemplate(run + "b");
		// List_Selected is repeated, once for each meeting template id to export. page() keeps the
		// raw bytes as well as the body for the upload below.
		KmssServer.Response file = KmssServer.page("admin", x, "method", "exportDefinition", "fdModelName", m, "fdKey",
				"mainMeeting", "List_Selected", one, "List_Selected", two);
		assertTrue(file.body, file.body.startsWith("<templates><template ") && file.body.contains("subject=\"" + run + "a\"")
				&& file.body.contains("name=\"" + run + "an\"") && file.body.contains("name=\"" + run + "bn\""));
		assertTrue(go(x, "method", "importView", "List_Selected", two, "fdModelName", m)
				.contains("<span id=\"templateName\">" + run + "b</span>"));
		// the first definition of the file is deployed as the new version of the chosen template's process
		upload(x + "?method=importDefinition&fdId=" + two + "&fdModelName=" + m, "importFile", file.bytes);
		// The process template is looked up by the meeting template's id, model name and flow key.
		// The definition deployed last is then read through xml().
		LbpmTemplate imported = ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getLbpmTemplateByModel(two,
				m, "mainMeeting");
		assertTrue(xml(imported).contains("name=\"" + run + "an\"") && !xml(imported).contains(run + "bn"));
		// nothing selected, or no model name to import into
		assertTrue(go(x, "method", "exportDefinition", "fdModelName", m).contains("Parameter is illegal"));
		assertTrue(go(x, "method", "importView", "List_Selected", two).contains("Parameter is illegal"));
	}

	/**
	 * Two resource records get flow templates under the key mainResource and are exported
	 * together. The tools' viewTemp is also checked for an institution template model.
	 */
	@Test
	public void exportsResourcesAndOpensAnInstitutionTemplate() throws Exception {
		KmssServer.start();
		String x = S + "lbpm_template_export/lbpmTemplateExportAndImport.do", m = KmResourceInfo.class.getName(),
				run = "re" + System.nanoTime();
		String[] ids = new String[2];
		// Each resource record is stored first, so flowTemplate() can use its id as the template's
		// model id. ids holds those record ids, not the template ids.
		for (int i = 0; i < 2; i++) {
			KmResourceInfo main = new KmResourceInfo();
			main.setFdName(run + i);
			service("kmResourceInfoService").add(main);
			ids[i] = flowTemplate(main, "mainResource", run + i);
		}
		// the resources' page names the right to check: both definitions export
		String file = go(x, "method", "exportDefinition", "fdModelName", m, "fdKey", "mainResource", "List_Selected", ids[0],
				"List_Selected", ids[1]);
		assertTrue(file, file.startsWith("<templates><template ") && file.contains("name=\"" + run + "0n\"")
				&& file.contains("name=\"" + run + "1n\""));
		// the administrator's tools open an institution template's edit page
		String t = id();
		// A fresh id suffices: only the redirect target is checked. For this model the location
		// ends with fdModelName as well, unlike the meeting template redirect further on.
		assertTrue(KmssServer.page("admin", S + "lbpm_tools/lbpmTools.do", "method", "viewTemp", "fdModelId", t, "fdModelName",
				KmInstitutionTemplate.class.getName()).location.endsWith("/km/institution/km_institution_template/kmInstitutionTemplate.do"
						+ "?method=edit&fdId=" + t + "&fdModelName=" + KmInstitutionTemplate.class.getName()));
	}

	/**
	 * Two change-log rows are written straight through the service for two meeting templates, then
	 * listed by model, narrowed to one template, viewed, and looked up by an unknown id.
	 */
	@Test
	public void listsAndShowsTheChangeLogsOfTemplates() throws Exception {
		KmssServer.start();
		String c = "/sys/lbpmservice/changelog/lbpmTemplateChangeLog.do", m = KmMeetingTemplate.class.getName(),
				run = "cl" + System.nanoTime();
		String[] logs = new String[2], templates = new String[2];
		for (int i = 0; i < 2; i++) {
			templates[i] = meetingTemplate(run + i);
			LbpmTemplate tpl = ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getLbpmTemplateByModel(
					templates[i], m, "mainMeeting");
			// The where block uses the entity alias lbpmProcessDefinition with a bound :t
			// parameter, finding the definition that flowTemplate() deployed for this template.
			HQLInfo hql = new HQLInfo();
			hql.setModelName(LbpmProcessDefinition.class.getName());
			hql.setWhereBlock("lbpmProcessDefinition.fdTemplateId = :t");
			hql.setParameter("t", tpl.getFdId());
			// a change of the template's definition, as saving the template records it
			LbpmTemplateChangeLog log = new LbpmTemplateChangeLog();
			log.setFdTemplateId(tpl.getFdId());
			log.setFdKey("mainMeeting");
			log.setFdModelId(templates[i]);
			log.setFdModelName(m);
			log.setFdProcessDefinitionId(((LbpmProcessDefinition) service("lbpmTemplateService").findFirstOne(hql)).getFdId());
			// Each log gets its own loopback address ending in i + 1, so the view of the first log
			// can be matched by its address.
			log.setFdIp("127.0.0." + (i + 1));
			log.setFdCreatorId(admin());
			log.setDocCreateTime(new java.util.Date());
			// add answers the new row's id, kept to find the row in the list and to open its view.
			logs[i] = service("lbpmTemplateChangeLogService").add(log);
		}
		// the logs of the meeting templates, each named by its template, with its definition's version
		String list = go(c, "method", "data", "fdTemplateModelName", m, "rowsize", "1000");
		// The first log's row holds, in order, the template name, the definition version 1 and the
		// value true. The literal whitespace follows the list page's row layout.
		assertTrue(list, list.contains("<tr id=\"" + logs[0] + "\">\n\t\t\t<td>" + run + "0</td>\n\t\t\t<td>1</td>\n\t\t\t<td>true</td>")
				&& list.contains("<td>" + run + "1</td>"));
		// of one template
		list = go(c, "method", "data", "fdTemplateModelName", m, "categoryId", templates[1], "nodeType", "TEMPLATE");
		assertTrue(list, list.contains(run + "1") && !list.contains(run + "0"));
		String view = go(c, "method", "view", "fdId", logs[0]);
		// The view's link to the meeting template is HTML-escaped (&amp;) and points at that
		// template's view page.
		assertTrue(view, view.contains("<span id=\"fdName\">" + run + "0</span>") && view.contains("<span id=\"fdIp\">127.0.0.1</span>")
				&& view.contains("<span id=\"fdUrl\">/km/meeting/km_meeting_template/kmMeetingTemplate.do?method=view&amp;fdId=" + templates[0]));
		// an unknown log
		assertTrue(go(c, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
	}

	/** A meeting template with its own process, a review node named name + "n"; answers the meeting template's id. */
	static String meetingTemplate(String name) throws Exception {
		// Equivalent to the two-argument form with a null category.
		return meetingTemplate(name, null);
	}

	/** As meetingTemplate, the meeting template in the category given. */
	static String meetingTemplate(String name, SysCategoryMain category) throws Exception {
		// The meeting template is stored through the base DAO in a transaction of its own. The
		// lambda cannot throw the checked exception of add, so it is rethrown unchecked.
		KmMeetingTemplate main = new KmMeetingTemplate();
		main.setFdName(name);
		main.setDocCategory(category);
		TransactionUtils.doInNewTransaction(() -> {
			try {
				((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).add(main);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Answers the meeting template's id (what flowTemplate() returns), not the process
		// template's.
		return flowTemplate(main, "mainMeeting", name);
	}

	/** The process template of a template model's record under the flow's key: a review node (name + "n") of the administrator. */
	static String flowTemplate(com.selnotix.kmss.common.model.IBaseModel main, String key, String name) throws Exception {
		// The model name comes from the record's runtime class, so the same helper serves meeting
		// and resource records.
		String model = main.getClass().getName();
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(name);
		t.setFdModelName(model);
		t.setFdModelId(main.getFdId());
		t.setFdKey(key);
		t.setFdIsCommon(false);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new java.util.Date());
		// add assigns the template's fdId, which the deployment below keys its definition on.
		service("lbpmTemplateService").add(t);
		// The definition service is fetched by its bean name and cast to
		// InternalProcessDefinitionService for deployNewDefinition.
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		// The administrator's id is read before the lambda, which captures it together with t,
		// model, key and name.
		String admin = admin();
		// The deployed process is start N1, then review N2 (named name + "n", handled by the
		// administrator as an org element), then end N3, joined by lines L1 and L2.
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(t.getFdId(), model,
				key, "<process name=\"" + name + "\"><nodes><startNode id=\"N1\" name=\"s\"/><reviewNode id=\"N2\" name=\""
						+ name + "n\" handlerSelectType=\"org\" handlerIds=\"" + admin + "\"/><endNode id=\"N3\" name=\"e\"/></nodes>"
						+ "<lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" "
						+ "endNodeId=\"N3\"/></lines></process>"); });
		return main.getFdId();
	}

	/**
	 * Node lookup by template and by models, the three ways of choosing templates for auditor or
	 * privileger changes, a privileger added and removed, the edit redirect, references to a
	 * common template, and the failure answers.
	 */
	@Test
	public void findsNodesAndChangesAuditorsAndPrivilegersOfTemplates() throws Exception {
		KmssServer.start();
		String t = S + "lbpm_template/lbpmTemplate.do", m = KmMeetingTemplate.class.getName(), run = "pv" + System.nanoTime();
		// The category is of the meeting template model. Only the first meeting template is filed
		// under it, so the category choice must pick its template alone.
		SysCategoryMain category = new SysCategoryMain();
		category.setFdName(run);
		category.setFdModelName(m);
		service("sysCategoryMainService").add(category);
		String one = meetingTemplate(run + "a", category), two = meetingTemplate(run + "b");
		ILbpmTemplateService templates = (ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService");
		LbpmTemplate tpl = templates.getLbpmTemplateByModel(one, m, "mainMeeting");
		String tpl2 = templates.getLbpmTemplateByModel(two, m, "mainMeeting").getFdId();
		// findNodes by template id is requested with GET and answers the definition containing the
		// review node run + "an".
		assertTrue(KmssServer.pageGet("admin", t, "method", "findNodes", "tempId", tpl.getFdId()).body.contains("name=\"" + run + "an\""));
		// fdModelIds and fdNames are both ';'-separated. The answer must name the first process
		// template, include the second template's node, and carry the name y.
		String found = go(t, "method", "findNodesByModels", "fdModelIds", one + ";" + two, "fdNames", "x;y", "fdModelName", m, "fdKey",
				"mainMeeting");
		assertTrue(found, found.contains("\"lbpmTempId\":\"" + tpl.getFdId() + "\"") && found.contains(run + "bn")
				&& found.contains("\"name\":\"y\""));
		// the templates to change, chosen by id, by their meeting templates or by the category of these
		assertTrue(go(t, "method", "updateAuditor", "fdIds", tpl.getFdId() + ";" + tpl2).contains("value=\"" + tpl2 + "\" checked"));
		String chosen = go(t, "method", "updateTemplateAuditor", "fdIds", one + ";" + two, "fdModelName", m);
		assertTrue(chosen, chosen.contains("value=\"" + tpl.getFdId() + "\" checked") && chosen.contains("value=\"" + tpl2 + "\" checked"));
		chosen = go(t, "method", "updateCategoryAuditor", "fdIds", category.getFdId(), "fdModelName", m);
		assertTrue(chosen, chosen.contains("value=\"" + tpl.getFdId() + "\" checked") && !chosen.contains(tpl2));
		// type 2 chooses by meeting template id. The first template's process template is then
		// checked.
		assertTrue(go(t, "method", "updatePrivileger", "type", "2", "fdIds", one, "fdModelName", m).contains(
				"value=\"" + tpl.getFdId() + "\" checked"));
		// a privileged person added to the template's definition, then removed
		String everyone = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("everyone").getFdId();
		// oprType 1 adds the org element to the template's definition. The later call with oprType
		// 2 removes it.
		ok(go(t, "method", "doUpdatePrivileger", "List_Selected", tpl.getFdId(), "orgIds", everyone, "oprType", "1", "template", "true"));
		// The handlers are read with a named query inside a fresh transaction, committed right
		// after each check.
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		assertTrue(access.findValue("LbpmNodeDefinitionHandler.selectAllByDefinitionId", tpl.getFdId()).contains(everyone));
		TransactionUtils.getTransactionManager().commit(tx);
		ok(go(t, "method", "doUpdatePrivileger", "List_Selected", tpl.getFdId(), "orgIds", everyone, "oprType", "2", "template", "true"));
		tx = TransactionUtils.beginNewTransaction();
		assertTrue(!access.findValue("LbpmNodeDefinitionHandler.selectAllByDefinitionId", tpl.getFdId()).contains(everyone));
		TransactionUtils.getTransactionManager().commit(tx);
		// the administrator's tools open the meeting template's edit page
		assertTrue(KmssServer.page("admin", S + "lbpm_tools/lbpmTools.do", "method", "viewTemp", "fdModelId", one, "fdModelName", m)
				.location.endsWith("/km/meeting/km_meeting_template/kmMeetingTemplate.do?method=edit&fdId=" + one));
		// the templates that take their process from a common one, listed at the template model's page
		LbpmTemplate common = new LbpmTemplate(), ref = new LbpmTemplate();
		for (LbpmTemplate x : new LbpmTemplate[] { common, ref }) {
			x.setFdName(run + (x == common ? "c" : "r"));
			x.setFdModelName(m);
			x.setFdKey("mainMeeting");
			x.setFdIsCommon(x == common);
			x.setFdCreateTime(new java.util.Date());
		}
		// The referencing template gets a fresh model id, the OTHER_TEMPLATE type and a pointer to
		// the common template. The common template is stored before it.
		ref.setFdModelId(id());
		ref.setFdType(LbpmTemplate.OTHER_TEMPLATE);
		ref.setFdCommon(common);
		service("lbpmTemplateService").add(common);
		service("lbpmTemplateService").add(ref);
		String refs = go(t, "method", "getTemplateRefCommon", "commonId", common.getFdId(), "modelName", m);
		// The listing shows the referencing template as link text and does not list the common one
		// itself.
		assertTrue(refs, refs.contains(">" + run + "r</a>") && !refs.contains(run + "c"));
		// no template chosen; no default template of an unknown model; a template model whose dictionary names no page
		assertTrue(go(t, "method", "getTemplateRefCommon", "commonId", common.getFdId(), "modelName", KmSuperviseTemplet.class.getName())
				.contains("<h3>操作失败</h3>"));
		assertTrue(go(t, "method", "updateAuditor").contains("<h3>操作失败</h3>"));
		assertTrue(go(t, "method", "doUpdatePrivileger", "orgIds", everyone, "oprType", "1").contains("<h3>操作失败</h3>"));
		// With no model ids the lookup answers an empty JSON object.
		assertEquals("{}", go(t, "method", "findNodesByModels", "fdModelName", m));
		// An unknown model name and key give an empty process element rather than an error.
		assertEquals("<process></process>", KmssServer.pageGet("admin", t, "method", "findNodes", "modelName", run, "key", "k").body);
	}

	@Test
	public void keepsTheUsersFreeFlowTemplatesOfAProcess() throws Exception {
		// The run tag starts with "open", so passed() returns the process still waiting at its
		// review node.
		String f = S + "lbpm_freeflow_default_temp/lbpmFreeflowDefaultTemp.do", run = "openff" + System.nanoTime(), p = passed(run);
		// Status 01 is expected before anything is saved and 00 once a default exists. The second
		// save's content b replaces a on load.
		assertTrue(go(f, "method", "loadFreeFlowDefaultTemp", "fdProcessId", p).contains("\"status\":\"01\""));
		assertTrue(go(f, "method", "saveOrUpdateDefaultTemp", "fdProcessId", p, "fdContent", run + "a").contains("保存成功"));
		assertTrue(go(f, "method", "saveOrUpdateDefaultTemp", "fdProcessId", p, "fdContent", run + "b").contains("保存成功"));
		String loaded = go(f, "method", "loadFreeFlowDefaultTemp", "fdProcessId", p);
		assertTrue(loaded, loaded.contains("\"status\":\"00\"") && loaded.contains("\"fdContent\":\"" + run + "b\""));
		assertTrue(go(f, "method", "saveOtherTemp", "fdProcessId", p, "fdName", run + "n", "fdContent", run + "c").contains("保存成功"));
		// Three saves ran, but only two rows hold run-prefixed content. The like pattern run%
		// matches runa, runb and runc, so the second default save updated the first row in place.
		assertEquals(2, service("lbpmFreeflowDefaultTempService").findList("fdContent like '" + run + "%'", null).size());
		// An empty process id loads nothing and answers an empty object.
		assertEquals("{}", go(f, "method", "loadFreeFlowDefaultTemp", "fdProcessId", ""));
		// the draft checks of the same process: no draft of a changed definition, brought to its last version
		String d = S + "lbpm_save_draft/lbpmSaveDraft.do";
		// The draft, final-version and default-process checks run against the same waiting
		// process. checkIsDefaultProcess gets a template id that matches no template.
		assertEquals("false", go(d, "method", "checkIsDraft", "processId", p));
		assertEquals("true", go(d, "method", "updateProcessToFinalVersion", "processId", p));
		assertEquals("0", go(d, "method", "checkIsDefaultProcess", "fdTemplateId", id()));
		assertEquals("false", go(S + "lbpm_sub_form/lbpmSubForm.do", "method", "checkIsCanPrint", "modelId", p, "modelName",
				KmSuperviseMainStop.class.getName()));
	}

	@Test
	public void savesNoFreeFlowTemplateWithoutAProcess() throws Exception {
		KmssServer.start();
		String f = S + "lbpm_freeflow_default_temp/lbpmFreeflowDefaultTemp.do";
		// no process named: nothing is kept, and the answer says so
		for (String m : new String[] { "saveOrUpdateDefaultTemp", "saveOtherTemp" }) {
			// Both save methods get an empty fdProcessId along with a name and content.
			String saved = go(f, "method", m, "fdProcessId", "", "fdName", "n", "fdContent", "c");
			assertTrue(saved, saved.contains("保存失败"));
		}
	}

	@Test
	public void importsAFlowchartFromExcelAndExportsNodes() throws Exception {
		// The flowchart import downloads its own workbook, loads it into a chart, reloads against
		// that chart, loads it with a node made an embedded sub-flow, and exports a template's
		// nodes. It also covers the failures.
		String f = "/sys/lbpmservice/flowchartimport/lbpmFlowchartImport.do", run = "fc" + System.nanoTime();
		// page() keeps the raw response bytes of the downloaded workbook.
		byte[] xls = KmssServer.page("admin", f, "method", "downloadTemplate").bytes;
		// The length and the first two bytes are checked, and the node export below is checked the
		// same way.
		assertTrue(xls.length > 8 && (xls[0] & 0xff) == 0xd0 && (xls[1] & 0xff) == 0xcf);
		// the template read back builds its chart from the node files of lbpm_flowchartimport/xml: start, draft, a
		// branch to two review nodes, end; the chart given again with the same sheet keeps its nodes and lines
		JSONObject loaded = chart(upload(f + "?method=loadExcel&flag=0", "uploadFile", xls));
		String chart = loaded.getString("process");
		// The lookahead finds startNodeId="N4" anywhere in a line tag, and the rest finds
		// endNodeId="N6" in that same tag. [^>] keeps both searches inside one tag, so the
		// attributes may come in either order.
		assertTrue(loaded.toString(), "00".equals(loaded.getString("status")) && chart.matches("(?s).*<autoBranchNode [^>]*id=\"N4\".*")
				&& chart.matches("(?s).*<reviewNode [^>]*id=\"N6\".*") && chart.matches("(?s).*<line (?=[^>]*startNodeId=\"N4\")[^>]*endNodeId=\"N6\".*"));
		// flag=1 sends the chart built above, URL-encoded in the query. The third call omits it
		// and is expected to report an error in errorlog.
		loaded = chart(upload(f + "?method=loadExcel&flag=1&flowChartXml=" + URLEncoder.encode(chart, "UTF-8"), "uploadFile", xls));
		assertTrue(loaded.toString(), "00".equals(loaded.getString("status")) && loaded.getString("process").contains("id=\"N6\""));
		assertTrue(chart(upload(f + "?method=loadExcel&flag=1", "uploadFile", xls)).getString("errorlog").contains("不能为空"));
		// N6 made an embedded sub-flow: its group's start and end nodes come with it, named by its extension cells
		JSONObject sub = chart(upload(f + "?method=loadExcel&flag=0", "uploadFile", row(xls, "N6", "嵌入子流程节点", "组开始节点ID:N10",
				"组结束节点ID:N11")));
		chart = sub.getString("process");
		assertTrue(sub.toString(), "00".equals(sub.getString("status")) && chart.matches("(?s).*<embeddedSubFlowNode [^>]*id=\"N6\".*")
				&& chart.matches("(?s).*<groupStartNode [^>]*id=\"N10\".*") && chart.matches("(?s).*<groupEndNode [^>]*id=\"N11\".*"));
		// With only the group start id given, the error log must ask for both ids.
		sub = chart(upload(f + "?method=loadExcel&flag=0", "uploadFile", row(xls, "N6", "嵌入子流程节点", "组开始节点ID:N10")));
		assertTrue(sub.toString(), sub.getString("errorlog").contains("组开始节点ID和组结束节点ID"));
		LbpmTemplate tpl = template(run);
		// The node export of type 1 for this template is read as ISO-8859-1, which maps each byte
		// to one char. An ASCII name such as run + "b" stored byte for byte can then be found with
		// contains.
		byte[] nodes = KmssServer.page("admin", f, "method", "doExportNodesExcel", "type", "1", "fdIds", tpl.getFdId()).bytes;
		assertTrue((nodes[0] & 0xff) == 0xd0 && new String(nodes, StandardCharsets.ISO_8859_1).contains(run + "b"));
		// a file that is no workbook of the template; nothing found to export
		assertTrue(upload(f + "?method=loadExcel", "uploadFile", "x".getBytes()).contains("\"status\":\"01\""));
		// Type 9 with an unknown template id exports nothing and renders the empty marker.
		assertTrue(go(f, "method", "doExportNodesExcel", "type", "9", "fdIds", id()).contains("<p id=\"empty\">"));
	}

	@Test
	public void listsTheOperationSetsOfANodeType() throws Exception {
		KmssServer.start();
		String run = "ot" + System.nanoTime();
		// Two operation sets share the node type run, which no other data uses, so the lookup by
		// type must return exactly these labels.
		for (String s : new String[] { "a", "b" }) {
			LbpmOperMain main = new LbpmOperMain();
			main.setFdName(run + s);
			main.setFdNodeType(run);
			service("lbpmOperMainService").add(main);
		}
		// the operation sets the flowchart import offers at a node of that type (its loadExcel reads them)
		String sets = KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "getOperTypesByNodeService", "nodeType", run).body;
		assertTrue(sets, sets.contains("\"label\":\"" + run + "a\"") && sets.contains("\"label\":\"" + run + "b\""));
		assertTrue(KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "getOperTypesByNodeService", "nodeType", id())
				.body.contains("\"data\":[]"));
	}

	/** The workbook with the node row of the id given its type and extension cells (the others cleared). */
	static byte[] row(byte[] xls, String id, String type, String... ext) throws Exception {
		// The workbook is parsed from the bytes, and only its first sheet is searched.
		org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls));
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.getSheetAt(0);
		// Index 0 is skipped. Rows are scanned from index 1 while i is below getLastRowNum().
		for (int i = 1; i < sheet.getLastRowNum(); i++) {
			org.apache.poi.hssf.usermodel.HSSFRow r = sheet.getRow(i);
			// A row is taken when its first cell's string value equals the id. Rows or first cells
			// that are missing are passed over.
			if (r != null && r.getCell(0) != null && id.equals(r.getCell(0).getStringCellValue())) {
				// Column 2 receives the new node type text.
				r.getCell(2).setCellValue(type);
				// Every cell from column 6 to the row's end is removed, so stale extension cells
				// from the template do not mix with the new ones.
				for (int j = 6; j < r.getLastCellNum(); j++) {
					if (r.getCell(j) != null) {
						r.removeCell(r.getCell(j));
					}
				}
				// The extension values are written from column 6 on, one per cell. For example,
				// two values land in columns 6 and 7.
				for (int j = 0; j < ext.length; j++) {
					r.createCell(6 + j).setCellValue(ext[j]);
				}
			}
		}
		// The edited workbook is serialized again, so upload() can post it like a downloaded file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** The JSON a loadExcel page hands its parent. */
	static JSONObject chart(String page) {
		// The page wraps the JSON in a script calling parent.loadError(...). The regex keeps only
		// the argument, and (?s) lets the JSON span lines. A page without that wrapper is parsed
		// as it stands.
		return JSONObject.fromObject(page.replaceAll("(?s)^<script>parent\\.loadError\\((.*)\\);</script>$", "$1"));
	}

	/** A file posted as the multipart field to the path (with its method), as the administrator. */
	static String upload(String path, String field, byte[] file) throws Exception {
		// The multipart body is built by hand with the boundary "b", one file part, a fixed
		// filename f.xls and the Excel content type, then the closing boundary.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"f.xls\"\r\nContent-Type: "
				+ "application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// start() answers the server's base URL, onto which the path and its query are appended.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		// The X-Test-As-User header makes the server treat the request as the administrator's.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// On an error status, getInputStream throws an IOException, so upload() only answers
		// bodies of successful responses.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A supervision stop request whose process (of the same id) the administrator passed at its review node "r" with the audit note
	 * run; a run starting with "open" is left at that node. */
	static String passed(String run) throws Exception {
		// The administrator becomes the review node's handler.
		KmssServer.start();
		return passed(run, admin());
	}

	/** As passed, the review node's handler given. */
	static String passed(String run, String handler) throws Exception {
		// flow() must run first, so the supervision stop model has its flow under the key main
		// before the template and instance are made.
		flow();
		// A new, unsaved KmSuperviseTemplet serves as the category, and its fdId is given to the
		// template helper.
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		// The review node is named "r", which is the cell the audit note test looks for. The
		// handler is whatever org id the caller passes.
		LbpmProcessJobsTest.template(run, category.getFdId(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<reviewNode id=\"N2\" name=\"r\" handlerSelectType=\"org\" handlerIds=\"" + handler + "\"/><endNode id=\"N3\" "
				+ "name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" "
				+ "endNodeId=\"N3\"/></lines></process>");
		KmSuperviseMainStop doc = LbpmProcessJobsTest.document();
		// createInstance uses the key main, the same key flow() registers.
		String p = ((LbpmAPIService) SpringBeanUtil.getBean("lbpmService")).createInstance(category, doc, "main").getFdId();
		// Any run starting with "open" returns here, with the process waiting at N2 for its
		// handler.
		if (run.startsWith("open")) {
			return p;
		}
		// The cluster-ready event is published before the pass, as the mobile pass test also does.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// The node info the process service answers now is handed to the pass, with run as the
		// audit note.
		LbpmDefaultTemplate.passFromPanel(p, KmSuperviseMainStop.class.getName(),
				((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p), run);
		String status = null;
		// The loop polls every 100 ms, up to 200 times (about 20 seconds), until the status reads
		// 30. It returns the id even if 30 never came, leaving the caller's checks to fail.
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = LbpmProcessJobsTest.status(p);
		}
		return p;
	}

	@Test
	public void keepsTheDraftNoteOfATask() throws Exception {
		String run = "open" + System.nanoTime(), p = passed(run), m = "/data/sys-lbpmservice/lbpmProcessMain/saveDraft";
		// The task id is that of the first workitem of the first current node, which here is the
		// handler's review workitem at N2.
		String task = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p)
				.getJSONObject(0).getJSONArray("workitems").getJSONObject(0).getString("taskId");
		// Two drafts with notes run + "a" and run + "b" are saved for the same task. Each must
		// answer the draft success text.
		for (String s : new String[] { "a", "b" }) {
			String saved = KmssServer.pageJson("admin", m, "{\"processId\":\"" + p + "\",\"taskId\":\"" + task + "\",\"auditNote\":\""
					+ run + s + "\",\"ajax\":\"true\"}").body;
			assertTrue(saved, saved.contains("暂存成功"));
		}
		HQLInfo drafts = new HQLInfo();
		drafts.setModelName(LbpmWorkitemData.class.getName());
		drafts.setWhereBlock("lbpmWorkitemData.fdProcessId = :p");
		drafts.setParameter("p", p);
		// The HQLInfo names LbpmWorkitemData as its model, so that entity is queried even though
		// the call goes through another service's bean. One row holding b means the second draft
		// replaced the first.
		java.util.List<?> list = service("lbpmPressLogService").findList(drafts);
		assertTrue(list.size() == 1 && ((LbpmWorkitemData) list.get(0)).getFdData().contains(run + "b"));
		// a task of no current workitem of the process
		assertTrue(KmssServer.pageJson("admin", m, "{\"processId\":\"" + p + "\",\"taskId\":\"" + id() + "\",\"auditNote\":\"x\","
				+ "\"ajax\":\"true\"}").body.contains("暂存成功"));
		assertTrue(service("lbpmPressLogService").findList(drafts).size() == 1);
	}

	@Test
	public void showsAProcessItsDocumentAndSubProcesses() throws Exception {
		// The view, edit, chart, sub-process, follow and handler-role pages of one waiting
		// process, its draft note with notice handlers, the engine's JSON answers, and the
		// task-claim cycle.
		String run = "open" + System.nanoTime(), p = passed(run), a = S + "lbpm_process/lbpmProcess.do";
		for (String m : new String[] { "viewProcess", "editProcess" }) {
			String doc = KmssServer.pageGet("admin", a, "method", m, "fdId", p).body;
			assertTrue(doc, doc.contains("<h1 id=\"formName\">kmSuperviseMainStopForm</h1>") && doc.contains("<p id=\"fdId\">" + p + "</p>"));
		}
		assertTrue(KmssServer.pageGet("admin", a, "method", "viewChart", "fdId", p).body.contains("<p id=\"processId\">" + p + "</p>"));
		String sub = KmssServer.pageGet("admin", a, "method", "viewSub", "fdId", p).body;
		assertTrue(sub, sub.contains("kmSuperviseMainStop.do?method=view&amp;fdId=" + p));
		assertTrue(KmssServer.pageGet("admin", a, "method", "listNodeSubs", "parentId", p).body.contains("<p id=\"empty\">"));
		assertEquals("{\"checkSubInProcess\":\"false\"}", go(a, "method", "checkSubInProcessAjax", "fdId", p));
		assertEquals("{\"processes\":[],\"success\":\"true\"}", go(a, "method", "getSubprocessAjax", "fdId", p));
		// The process is read in a fresh transaction to learn its template model id, and the page
		// must answer the same id.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		String category = ((AccessManager) SpringBeanUtil.getBean("accessManager")).get(LbpmProcess.class, p, true)
				.getFdTemplateModelId();
		TransactionUtils.getTransactionManager().commit(tx);
		assertEquals(category, go(a, "method", "getTemplateModelIdByModelId", "modelId", p));
		// a draft note of the handler's task keeps the handlers it notifies
		String task = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p)
				.getJSONObject(0).getJSONArray("workitems").getJSONObject(0).getString("taskId");
		// The draft also stores the notice handlers text, which getNoticeHandlers answers back
		// unchanged for the same process and task.
		assertEquals("暂存成功", go(a, "method", "saveDraft", "ajax", "true", "processId", p, "taskId", task, "auditNote", run,
				"noticeHandlers", run + "h"));
		assertEquals(run + "h", go(a, "method", "getNoticeHandlers", "ajax", "true", "processId", p, "taskId", task));
		// the engine's answers about the running process: its current node, notify level and the nodes it may refuse to
		String d = "/data/sys-lbpmservice/", json = "{\"processId\":\"" + p + "\",\"nodeId\":\"N2\"}";
		String current = KmssServer.pageJson("admin", d + "lbpmProcess/getCurrentNodeInfo", json).body;
		assertTrue(current, current.contains("\"taskId\":\"" + task + "\"") && current.contains("\"success\":true"));
		assertTrue(KmssServer.pageJson("admin", d + "lbpmProcess/getNotifyLevel", json).body.contains("\"success\":true"));
		String refuse = KmssServer.pageJson("admin", d + "lbpmRefuseRule/getDataJSON", json).body;
		assertTrue(refuse, refuse.contains("\"data\":["));
		assertTrue(go(S + "lbpm_postscript/lbpmPostscript.do", "method", "getNotifyType", "fdProcessId", p, "fdFactNodeId", "N2")
				.contains("{\"todo\":"));
		// a person and a post under the same (no) parent may share a role; two persons may not
		SysOrgPost post = new SysOrgPost();
		post.setFdName(run);
		TransactionUtils.doInNewTransaction(() -> {
			try {
				((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).add(post);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The handler role ids are comma-separated for the same-parent check and ';'-separated for
		// the names below.
		assertEquals("true", go(a, "method", "getHandlerRoleInfoIsSameParent", "handlerRoleInfoIds", admin() + "," + post.getFdId()));
		String everyone = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("everyone").getFdId();
		assertEquals("false", go(a, "method", "getHandlerRoleInfoIsSameParent", "handlerRoleInfoIds", admin() + "," + everyone));
		// their names, a post without a parent by its own name; an unknown id names nothing
		String names = go(a, "method", "getHandlerRoleInfoNamesByOrgConfig", "handlerRoleInfoIds", admin() + ";" + post.getFdId());
		// Either order of the two names is accepted. run holds only letters and digits, so it is
		// safe inside the pattern.
		assertTrue(names, names.matches("管理员;" + run + "|" + run + ";管理员"));
		assertEquals("", go(a, "method", "getHandlerRoleInfoNamesByOrgConfig", "handlerRoleInfoIds", id()));
		// the node sets no default notes of its own: the usual ones come back
		String usage = go(S + "actions/LbpmSummaryApproval.do", "method", "getOperationDefaultUsage", "fdProcessId", p, "fdNodeFactId", "N2");
		assertTrue(usage, usage.startsWith("[") && usage.contains("defaultUsageContent_refuse"));
		// the first handler to take the task of the node holds it until it is given back; the next is told who holds it
		String rob = go(a, "method", "updateIsCanRobTodo", "fdProcessId", p, "fdNodeId", "N2");
		assertEquals("{\"msg\":\"抢办成功\",\"status\":true}", rob);
		rob = go(a, "method", "updateIsCanRobTodo", "fdProcessId", p, "fdNodeId", "N2");
		assertTrue(rob, rob.startsWith("{\"msg\":\"该节点已由管理员于") && rob.endsWith("\"status\":false}"));
		go(a, "method", "removeCanRobTodo", "fdProcessId", p, "fdNodeId", "N2");
		rob = go(a, "method", "updateIsCanRobTodo", "fdProcessId", p, "fdNodeId", "N2");
		assertTrue(rob, rob.contains("\"status\":true"));
		assertTrue(go(a, "method", "updateIsCanRobTodo", "fdProcessId", p, "fdNodeId", "N9").contains("\"status\":false"));
		// the document's process part in the frames of another page, through the document's own action
		String f = "/sys-lbpmservice/sysLbpmserviceImport/", act = "com.selnotix.kmss.km.supervise.actions.KmSuperviseMainStopAction";
		for (String m : new String[] { "iframeView", "iframeEdit" }) {
			String frame = KmssServer.pageGet("admin", f + m, "actionName", act, "fdId", p).body;
			assertTrue(m + frame, frame.contains("<span id=\"fdId\">" + p + "</span>"));
		}
		for (String m : new String[] { "iframeAdd", "lbpmAuditNoteView" }) {
			// The add and audit-note frames have no fdId of their own, so only an id of word
			// characters is required.
			assertTrue(KmssServer.pageGet("admin", f + m, "actionName", act).body.matches("(?s).*<span id=\"fdId\">\\w+</span>.*"));
		}
		// Without actionName the frame page renders the failure heading.
		assertTrue(KmssServer.pageGet("admin", f + "iframeView", "fdId", p).body.contains("<h3>操作失败</h3>"));
		// followed, the process shows in the user's portlet with its document's address
		String f2 = S + "lbpm_follow/lbpmFollow.do";
		go(f2, "method", "recordFollow", "processId", p, "modelName", KmSuperviseMainStop.class.getName());
		// rowsize 100000 keeps the new follow on the one page among all the administrator's
		// follows. The item links to the document's view address.
		assertTrue(go(f2, "method", "listPortlet", "rowsize", "100000").contains("<li id=\"" + p + "\"><a href=\"/km/supervise/"
				+ "km_supervise_main_stop/kmSuperviseMainStop.do?method=view&fdId=" + p + "\">"));
		// a top process has no parent; the sub-process lists need a process; drafts are posted
		assertTrue(KmssServer.pageGet("admin", a, "method", "viewParent", "fdId", p).body.contains("<h3>操作失败</h3>"));
		assertEquals("{\"success\":\"false\"}", go(a, "method", "getSubprocessAjax"));
		// A GET to saveDraft answers the draft failure text.
		assertEquals("暂存失败", KmssServer.pageGet("admin", a, "method", "saveDraft", "ajax", "true", "processId", p).body);
	}

	@Test
	public void handsOnAnAssignment() throws Exception {
		String run = "open" + System.nanoTime(), p = passed(run), a = S + "lbpm_assign/lbpmAssign.do";
		ISysOrgCoreService orgs = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		// The assignment item is stored directly: the administrator holds it with status 20 on
		// node N2 of the waiting process.
		LbpmAssign item = new LbpmAssign();
		item.setFdAssignee(orgs.findByLoginName("admin"));
		item.setFdStatus("20");
		item.setFdStartDate(new java.util.Date());
		item.setFdModelId(p);
		item.setFdModelName(KmSuperviseMainStop.class.getName());
		item.setFdFactNodeId("N2");
		item.setFdFactNodeName("r");
		service("lbpmAssignService").add(item);
		// handed on to everyone, with a note; everyone's new item is answered without handing it on
		String everyone = orgs.findByLoginName("everyone").getFdId();
		// Handing on answers the operationKey fragment. The item turns to status 30, and exactly
		// one child item whose fdParent is the item goes to everyone.
		assertEquals("&operationKey=success", go(a, "method", "doAssign", "fdAssignItemId", item.getFdId(), "toAssigneeIds", everyone,
				"fdAssignOpinion", run + "a"));
		assertEquals("30", ((LbpmAssign) service("lbpmAssignService").findByPrimaryKey(item.getFdId())).getFdStatus());
		java.util.List<?> next = service("lbpmAssignService").findList("lbpmAssign.fdParent.fdId='" + item.getFdId() + "'", null);
		assertTrue(next.size() == 1 && everyone.equals(((LbpmAssign) next.get(0)).getFdAssignee().getFdId()));
		// The child is answered from the mobile action without toAssigneeIds, and that action
		// answers a JSON flag.
		assertEquals("{\"sucess\":true}", go(a, "method", "doAssign4Mobile", "fdAssignItemId", ((LbpmAssign) next.get(0)).getFdId(),
				"fdAssignOpinion", run + "b"));
		// In LIKE, '_' matches exactly one character, so run + "_" counts the two opinions run +
		// "a" and run + "b".
		assertEquals(2, service("lbpmAuditNoteService").findList("lbpmAuditNote.fdAuditNote like '" + run + "_'", null).size());
	}

	@Test
	public void passesATaskFromTheMobilePage() throws Exception {
		String run = "open" + System.nanoTime(), p = passed(run), m = "/data/sys-lbpmservice/lbpmMobileExtOperation/update";
		String task = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p)
				.getJSONObject(0).getJSONArray("workitems").getJSONObject(0).getString("taskId");
		// The event is published before the mobile pass, as passed() does before its own pass.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// The operation is serialized to a JSON string and sent as the string value of the outer
		// param field, together with the model name and id.
		String param = new net.sf.json.JSONObject().element("processId", p).element("operationType", "handler_pass")
				.element("activityType", "reviewWorkitem").element("taskId", task)
				.element("param", new net.sf.json.JSONObject().element("auditNote", run)).toString();
		String passed = KmssServer.pageJson("admin", m, new net.sf.json.JSONObject().element("param", param).element("ext_modelName",
				KmSuperviseMainStop.class.getName()).element("ext_modelId", p).toString()).body;
		assertTrue(passed, passed.contains("\"success\":true"));
		String status = null;
		// The same 100 ms poll as in passed(), up to 200 times. Here reaching status 30 is
		// asserted, with the pass answer as the message.
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = LbpmProcessJobsTest.status(p);
		}
		assertEquals(passed, "30", status);
		// a parameter without its task
		assertTrue(KmssServer.pageJson("admin", m, "{\"param\":\"{}\"}").body.contains("处理出错."));
	}

	@Test
	public void answersTheDataOfATask() throws Exception {
		String p = passed("open" + System.nanoTime()), d = "/data/sys-lbpmservice/lbpmData/getDataJSON";
		// a review workitem's data gathers its node's and its sub-tasks' (none here); a review node keeps none of its own
		String data = KmssServer.pageJson("admin", d, "{\"taskType\":\"reviewWorkitem\",\"processId\":\"" + p + "\"}").body;
		assertTrue(data, data.contains("\"success\":true,\"data\":{}"));
		data = KmssServer.pageJson("admin", d, "{\"nodeType\":\"reviewNode\",\"processId\":\"" + p + "\"}").body;
		assertTrue(data, data.contains("\"success\":true,\"data\":{}"));
		// its sub-task type (a task type) answers for the node
		data = KmssServer.pageJson("admin", d, "{\"nodeType\":\"reviewNode\",\"isSubTask\":\"true\",\"processId\":\"" + p + "\"}").body;
		assertTrue(data, data.contains("\"success\":true,\"data\":{}"));
		// neither a node type nor a task type
		KmssServer.Response none = KmssServer.pageJson("admin", d, "{\"processId\":\"" + p + "\"}");
		// With neither type the request fails with status 500, and the body names
		// TaskDataAccessService.getDataJSON.
		assertTrue(none.status == 500 && none.body.contains("TaskDataAccessService.getDataJSON"));
	}

	@Test
	public void answersTheEndOfTheCooldownOfAPressedTask() throws Exception {
		KmssServer.start();
		// The waiting review node is handled by everyone, not by the administrator who presses.
		String p = passed("open" + System.nanoTime(), ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
				.findByLoginName("everyone").getFdId()), h = S + "lbpm_history_workitem/lbpmHistoryWorkitem.do";
		String task = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p)
				.getJSONObject(0).getJSONArray("workitems").getJSONObject(0).getString("taskId");
		String until = "/data/sys-lbpmservice/lbpmHistoryWorkitem/pressNodeIdJson", json = "{\"workItemId\":\"" + task + "\"}";
		LbpmSettingDefault setting = new LbpmSettingDefault();
		// The cooldown setting is changed to 1 for the test, and the previous value is saved in
		// the finally block afterwards, even when an assertion fails.
		String was = setting.getReminderCooldownTime();
		setting.setReminderCooldownTime("1");
		setting.save();
		try {
			// Before any press the cooldown end is 0.
			assertTrue(KmssServer.pageJson("admin", until, json).body.contains("{\"pressTimes\":0}"));
			long before = System.currentTimeMillis();
			assertTrue(KmssServer.page("admin", h, "method", "press", "workItemId", task).body.contains("\"type\":true"));
			// After a press the answer holds the end of the cooldown in milliseconds. With the
			// setting 1, it must fall between the press start plus 3600000 (one hour) and now plus
			// one hour.
			long end = net.sf.json.JSONObject.fromObject(KmssServer.pageJson("admin", until, json).body).getJSONObject("data")
					.getLong("pressTimes");
			assertTrue(end >= before + 3600000 && end <= System.currentTimeMillis() + 3600000);
			// pressJson answers the same end as the data endpoint.
			assertEquals("{\"pressTimes\":" + end + "}", go(h, "method", "pressJson", "workItemId", task));
			// pressed again within the hour
			assertTrue(KmssServer.page("admin", h, "method", "press", "workItemId", task).body.contains("\"type\":false"));
		} finally {
			setting.setReminderCooldownTime(was);
			setting.save();
		}
	}

	@Test
	public void answersTheStateOfTheHandlersOfAProcess() throws Exception {
		String p = passed("open" + System.nanoTime()), h = S + "lbpm_history_workitem/lbpmHistoryWorkitem.do";
		// the administrator's review workitem, unread until the administrator opens the process
		assertEquals("{\"fdIsReview\":false}", go(h, "method", "queryCurNodeIsReview", "modelId", p, "nodeId", "N2"));
		assertEquals("{\"type\":true,\"data\":1}", go(h, "method", "updateIsLook", "fdModelId", p));
		assertEquals("{\"fdIsReview\":true}", go(h, "method", "queryCurNodeIsReview", "modelId", p, "nodeId", "N2"));
		String handlers = go(h, "method", "queryNodeHandlerInfo", "processId", p, "nodeId", "N2");
		// The node's handler info names the administrator with status 20.
		assertTrue(handlers, handlers.contains("\"handlerId\":\"" + admin() + "\"") && handlers.contains("\"status\":\"20\""));
		assertTrue(go(h, "method", "processStatus", "fdModelId", p).contains("\"type\":true,\"data\":{\"notLook\":"));
		assertEquals("{}", go(h, "method", "getCommunicateWorkitem", "fdProcessId", p));
		// An unknown workitem has no cooldown and answers 0.
		assertEquals("{\"pressTimes\":0}", go(h, "method", "pressJson", "workItemId", id()));
		// keys is repeated. The unknown key "x" + p is left out, and only the known key comes back
		// with its text.
		assertEquals("{\"lbpmFreeflowVersion.refresh\":\"流程可能已被他人修改，请刷新后再编辑\"}",
				go(h, "method", "getNodeHandlerI18nInfo", "keys", "lbpmFreeflowVersion.refresh", "keys", "x" + p));
		// no process named
		assertEquals("{\"type\":false}", go(h, "method", "processStatus"));
		// An unknown process has no handlers and answers an empty array.
		assertEquals("[]", go(h, "method", "queryNodeHandlerInfo", "processId", id(), "nodeId", "N2"));
	}

	@Test
	public void answersTheMessagesOfTheCheckNodesOfAProcess() throws Exception {
		String run = "open" + System.nanoTime(), p = passed(run), m = "/data/sys-lbpmservice/lbpmCheckNodeMsg/getMsgJsonData";
		// a check node of the process with the two messages its behaviour keeps (no check node type is registered yet)
		TransactionUtils.doInNewTransaction(() -> {
			try {
				IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
				LbpmNode node = new LbpmNode();
				// The process is loaded by the waiting process's id. The node takes the fact id
				// N9, which the deployed definition does not use.
				node.setFdProcess((LbpmProcess) dao.findByPrimaryKey(p, LbpmProcess.class, true));
				node.setFdNodeType("checkNode");
				node.setFdFactNodeId("N9");
				node.setFdFactNodeName(run + "c");
				dao.add(node);
				for (String key : new String[] { "checkNodeMsg", "checkNodeErrorMsg" }) {
					LbpmProcessParameter param = new LbpmProcessParameter();
					param.setFdProcess(node.getFdProcess());
					// dao.add(node) has already assigned the node's id, which ties each parameter
					// to it as its task.
					param.setFdTaskId(node.getFdId());
					param.setFdTaskType("checkNode");
					param.setFdKey(key);
					param.setFdValue(run + key);
					dao.add(param);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String msg = KmssServer.pageJson("admin", m, "{\"fdProcessId\":\"" + p + "\"}").body;
		// Each message is answered as the node name, a colon and the stored value.
		assertTrue(msg, msg.contains(run + "c:" + run + "checkNodeMsg") && msg.contains(run + "c:" + run + "checkNodeErrorMsg"));
		// An unknown process answers an empty data object.
		assertTrue(KmssServer.pageJson("admin", m, "{\"fdProcessId\":\"" + id() + "\"}").body.contains("\"data\":{}"));
	}

	/** The supervision stop's flow (no module's design.xml declares it yet: given at run time, as in LbpmProcessJobsTest). */
	static void flow() throws Exception {
		KmssServer.start();
		// Empty concurrent maps are put under the two names only when missing, so a repeated call
		// keeps what earlier calls stored.
		KmssCache loaded = new KmssCache(SysConfigs.class);
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		// The flow links the supervision stop model to the KmSuperviseTemplet template model under
		// the key main. Each call adds the definition again.
		SysCfgFlowDef flow = new SysCfgFlowDef();
		flow.setModelName(KmSuperviseMainStop.class.getName());
		flow.setTemplateModelName(KmSuperviseTemplet.class.getName());
		flow.setKey("main");
		SysConfigs.getInstance().addFlowDef(flow);
	}

	/** A template of the supervision category with two review nodes of the administrator, run + "a" and run + "b". */
	static LbpmTemplate template(String run) throws Exception {
		flow();
		// Both review nodes share this handler attribute, so each is handled by the administrator.
		String h = "handlerSelectType=\"org\" handlerIds=\"" + admin() + "\"";
		// The process is start N1, review N2 (run + "a"), review N3 (run + "b"), end N4, joined by
		// lines L1 to L3. A fresh id goes to the template helper.
		return LbpmProcessJobsTest.template(run, id(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<reviewNode id=\"N2\" name=\"" + run + "a\" " + h + "/><reviewNode id=\"N3\" name=\"" + run + "b\" " + h
				+ "/><endNode id=\"N4\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
				+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/><line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>");
	}

	/** The detailed definition of the template's current process. */
	static String xml(LbpmTemplate tpl) throws Exception {
		// The read runs in a new transaction, committed in the finally block whether or not the
		// read throws.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		try {
			return ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getLastDefinitionByTemplate(tpl)
					.getDetailDefinitionXml();
		} finally {
			TransactionUtils.getTransactionManager().commit(tx);
		}
	}

	/** The List_Selected value of the row showing the name. */
	static String selected(String list, String name) {
		// The value of the List_Selected input is captured in the row whose next cell is exactly
		// the name. name goes into the pattern unquoted, and run tags are letters and digits. For
		// example, value="k1"> ... </td><td>runa</td> yields k1.
		Matcher m = Pattern.compile("name=\"List_Selected\" value=\"([^\"]+)\">[^<]*</td><td>" + name + "</td>").matcher(list);
		// Without a matching row the test fails, with the whole page as its message. Only the
		// first match is used.
		assertTrue(list, m.find());
		return m.group(1);
	}

	static IBaseService service(String name) {
		// Looks the bean up by name and casts it to the base service type. A bean of another type
		// throws ClassCastException.
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static void ok(String body) {
		// The body itself is the failure message, so a failed update shows what the page said.
		assertTrue(body, body.contains(OK));
	}

	static String admin() throws Exception {
		// The administrator's org id is looked up again on each call.
		return ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
	}

	static String id() {
		// A new generated id, used both for records the test creates and for ids that must match
		// nothing.
		return IDGenerator.generateID();
	}

	static String go(String path, String... nameValues) throws Exception {
		// Only the body is answered. Status, location and bytes need page() itself.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
