/*
 * Runs the institution module on a started server as the administrator, calling its action pages
 * and its services directly. The first test covers the template screens, the knowledge portlet,
 * the abolish request checks and the expiry and top scheduled jobs. The second test takes one
 * abolish request through its workflow until the flow finish event abolishes its institution.
 * Static helpers create knowledge records, reload them through the service and fetch pages by
 * path.
 */
package com.selnotix.kmss.km.institution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The institution jobs as the administrator: templates, published institutions, their portlet, abolish requests and expiry. */
public class KmInstitutionJobsTest {

	/**
	 * T and A are the template and abolish action paths; OK is the text a successful save, update
	 * or delete shows.
	 */
	static final String T = "/km/institution/km_institution_template/kmInstitutionTemplate.do",
			A = "/km/institution/km_inst_knowledge_abolish/kmInstitutionKnowledgeAbolish.do", OK = "操作成功";

	@Test
	public void keepsInstitutions() throws Exception {
		KmssServer.start();
		// The nanoTime suffix makes names unique for each run, so the name queries and page checks
		// match only records from this run.
		String run = "inst" + System.nanoTime();
		// A new template form starts with docExpire 0.
		assertTrue(go(T, "method", "add").contains("name=\"docExpire\" value=\"0\""));
		for (String n : new String[] { "a", "b" }) {
			assertTrue(go(T, "method", "save", "fdName", run + n, "fdOrder", "1", "docExpire", "2").contains(OK));
		}
		String list = go(T, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		KmInstitutionTemplate template = (KmInstitutionTemplate) find("kmInstitutionTemplateService",
				"kmInstitutionTemplate.fdName = '" + run + "a'");
		assertTrue(go(T, "method", "view", "fdId", template.getFdId()).contains("<span id=\"docExpire\">2</span>"));
		String b = find("kmInstitutionTemplateService", "kmInstitutionTemplate.fdName = '" + run + "b'").getFdId();
		assertTrue(go(T, "method", "edit", "fdId", b).contains("value=\"" + run + "b\""));
		// The copy form is opened with fdCopyId and shows the copied template's name.
		assertTrue(go(T, "method", "copy", "fdCopyId", b).contains(" " + run + "b\""));
		assertTrue(go(T, "method", "update", "fdId", b, "fdName", run + "c", "fdOrder", "1", "docExpire", "3").contains(OK));
		assertTrue(go(T, "method", "view", "fdId", b).contains("<span id=\"docExpire\">3</span>"));
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", b).body.contains(OK));
		// A delete without fdId is expected to report failure.
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete").body.contains("操作失败"));

		// two published institutions of the template (stored as they are: numbering is not joined), one published three years ago with a two-year term
		SysOrgPerson admin = (SysOrgPerson) find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'");
		// knowledge() gives every record a docExpire of 2, and old is published 3 × 366 = 1098
		// days ago, so the expiry job should expire it; now is published at this instant.
		KmInstitutionKnowledge old = knowledge(run + "old", template, admin, 3), now = knowledge(run + "new", template, admin, 0);
		// both on top: the old one's top period ended a minute ago, the new one's runs for another day
		for (KmInstitutionKnowledge k : new KmInstitutionKnowledge[] { old, now }) {
			k.setFdIsTop(true);
			// -60000 ms puts old's top end one minute in the past; 86400000 ms puts now's top end
			// one day ahead.
			k.setFdTopEndTime(new Date(System.currentTimeMillis() + (k == old ? -60000L : 86400000L)));
			service("KmssBaseService").update(k);
		}
		// The portlet is filtered by template a's id, and both new records belong to that
		// template.
		String portlet = KmssServer.pageGet("admin", "/data/km-institution/kmInstitutionPortlet/listPortlet", "rowsize",
				"100", "fdCategoryId", template.getFdId()).body;
		// The page body serves as the failure message.
		assertTrue(portlet, portlet.contains("\"" + run + "old\"") && portlet.contains("\"" + run + "new\""));

		// abolish requests: a description is required, and one in progress stops another
		assertTrue(go(A, "method", "abolish", "fdAbolishDocId", now.getFdId(), "fdAbolishDescription", "")
				.contains("失效说明不能为空"));
		// checkIsAbolish answers {} while no request is in progress for the institution.
		assertEquals("{}", go(A, "method", "checkIsAbolish", "fdAbolishDocId", now.getFdId()).trim());
		KmInstitutionKnowledgeAbolish abolish = new KmInstitutionKnowledgeAbolish();
		abolish.setDocSubject("abolish " + run);
		abolish.setFdAbolishDoc(now);
		abolish.setDocCreator(admin);
		abolish.setDocCreateTime(new Date());
		// The request is stored with status 20 through the base service, without any flow, so that
		// it counts as in progress.
		abolish.setDocStatus("20");
		service("KmssBaseService").add(abolish);
		assertEquals("{\"fdIsAbolish\":\"true\"}", go(A, "method", "checkIsAbolish", "fdAbolishDocId", now.getFdId()).trim());
		assertTrue(go(A, "method", "abolish", "fdAbolishDocId", now.getFdId(), "fdAbolishDescription", "again")
				.contains("该制度已有进行中的失效申请"));
		// The stored request then shows up on the abolish list, view, add and edit screens.
		assertTrue(go(A, "method", "list", "rowsize", "1000").contains(">abolish " + run + "<"));
		assertTrue(go(A, "method", "view", "fdId", abolish.getFdId()).contains("<span id=\"docSubject\">abolish " + run + "</span>"));
		assertTrue(go(A, "method", "add").contains("name=\"docSubject\""));
		assertTrue(go(A, "method", "edit", "fdId", abolish.getFdId()).contains("value=\"abolish " + run + "\""));
		assertTrue(KmssServer.pageGet("admin", A, "method", "delete", "fdId", abolish.getFdId()).body.contains(OK));
		// Once the request is deleted, the check answers {} again.
		assertEquals("{}", go(A, "method", "checkIsAbolish", "fdAbolishDocId", now.getFdId()).trim());

		// the expiry task of design.xml, run by the scheduler: the old institution expires (40)
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService = 'kmInstitutionKnowledgeService' and sysQuartzJob.fdJobMethod = 'updateDocExpire'");
		IBaseModel job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId())
				.contains("已安排运行当前定时任务"));
		// Polls up to 100 times at 100 ms, about ten seconds, while old still shows 30.
		for (int i = 0; i < 100 && "30".equals(status(old)); i++) {
			Thread.sleep(100);
		}
		assertEquals("40", status(old));
		// now was published this instant, so it stays at 30.
		assertEquals("30", status(now));
		// the top task: the ended top is taken down, the running one stays
		hql.setWhereBlock("sysQuartzJob.fdJobService = 'kmInstitutionKnowledgeService' and sysQuartzJob.fdJobMethod = 'updateTopAgent'");
		job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		// Same polling, this time waiting for old's top flag to clear.
		for (int i = 0; i < 100 && load(old).getFdIsTop(); i++) {
			Thread.sleep(100);
		}
		assertEquals(false, load(old).getFdIsTop());
		// Taking a top down also clears its end time; now's top is still running and is kept.
		assertEquals(null, load(old).getFdTopEndTime());
		assertEquals(true, load(now).getFdIsTop());
	}

	/** An abolish request runs through the module's own flow (design.xml): drafted and submitted, passed at its review node, ended; its institution is abolished. */
	@Test
	public void abolishesThroughItsFlow() throws Exception {
		KmssServer.start();
		// run names this test's template and records; model is the abolish request class name that
		// the flow definition is keyed by.
		String run = "ab" + System.nanoTime(), model = KmInstitutionKnowledgeAbolish.class.getName();
		assertEquals("abolishDoc", SysConfigs.getInstance().getFlowDefByMain(model).getKey());
		// the module's default abolish process (a draft node, then the administrator's review) and the flow worker
		LbpmDefaultTemplate.of(model, KmInstitutionTemplate.class.getName(), "abolishDoc");
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		assertTrue(go(T, "method", "save", "fdName", run, "fdOrder", "1", "docExpire", "0").contains(OK));
		KmInstitutionTemplate template = (KmInstitutionTemplate) find("kmInstitutionTemplateService",
				"kmInstitutionTemplate.fdName = '" + run + "'");
		SysOrgPerson admin = (SysOrgPerson) find("sysOrgPersonService", "sysOrgPerson.fdLoginName = 'admin'");
		// other shares the template and is there only to show it stays published.
		KmInstitutionKnowledge doc = knowledge(run, template, admin, 0), other = knowledge(run + "o", template, admin, 0);
		assertTrue(go(A, "method", "abolish", "fdAbolishDocId", doc.getFdId(), "fdAbolishDescription", "old " + run).contains(OK));
		// Reads the id of the newest abolish request for doc, which is the one the abolish page
		// just created.
		String id = ((IKmInstitutionKnowledgeAbolishService) service("kmInstitutionKnowledgeAbolishService"))
				.getAbolishByDocId(doc.getFdId()).getFdId();
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// The review node is expected to be N3; on failure the message lists the nodes.
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		// Until the review is passed, the request stays at status 20.
		assertTrue(go(A, "method", "view", "fdId", id).contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		// Polls up to 200 times at 100 ms, about 20 seconds, for the request to reach 30.
		for (int i = 0; i < 200 && !"30".equals(abolishStatus(id)); i++) {
			Thread.sleep(100);
		}
		assertTrue(go(A, "method", "view", "fdId", id).contains("<span id=\"docStatus\">30</span>"));
		// the published request has abolished its institution (50, by the administrator; the flow's finish event may come
		// after the request's status is written); the other stays
		for (int i = 0; i < 100 && !"50".equals(status(doc)); i++) {
			Thread.sleep(100);
		}
		assertEquals("50", status(doc));
		// The abolisher recorded on the institution is the administrator.
		assertEquals(admin.getFdId(), load(doc).getFdAbolisher().getFdId());
		assertEquals("30", status(other));
	}

	/**
	 * Reloads the abolish request through its service and returns its status.
	 */
	static String abolishStatus(String id) throws Exception {
		return ((KmInstitutionKnowledgeAbolish) service("kmInstitutionKnowledgeAbolishService").findByPrimaryKey(id, null,
				true)).getDocStatus();
	}

	static KmInstitutionKnowledge knowledge(String subject, KmInstitutionTemplate template, SysOrgPerson creator,
			int yearsAgo) throws Exception {
		KmInstitutionKnowledge knowledge = new KmInstitutionKnowledge();
		knowledge.setDocSubject(subject);
		knowledge.setKmInstitutionTemplate(template);
		knowledge.setDocCreator(creator);
		knowledge.setDocCreateTime(new Date());
		// 366L makes the product a long; for yearsAgo 3 it is 1098 days = 94,867,200,000 ms, which
		// would overflow int arithmetic.
		knowledge.setDocPublishTime(new Date(System.currentTimeMillis() - yearsAgo * 366L * 24 * 3600 * 1000));
		knowledge.setDocStatus("30");
		knowledge.setDocIsNewVersion(true);
		// Every record gets a two-year term and is stored as a published newest version.
		knowledge.setDocExpire(2L);
		service("KmssBaseService").add(knowledge);
		return knowledge;
	}

	static String status(KmInstitutionKnowledge knowledge) throws Exception {
		// Reloads the record instead of reading the passed object, so changes made by the jobs and
		// the flow are seen.
		return load(knowledge).getDocStatus();
	}

	static KmInstitutionKnowledge load(KmInstitutionKnowledge knowledge) throws Exception {
		return (KmInstitutionKnowledge) service("kmInstitutionKnowledgeService").findByPrimaryKey(knowledge.getFdId(), null, true);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Returns the first record of the named service that matches the HQL where clause.
	 */
	static IBaseModel find(String service, String where) throws Exception {
		return (IBaseModel) service(service).findFirstOne(where, null);
	}

	/**
	 * Returns the body of the page fetched as admin with the given name-value pairs.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
