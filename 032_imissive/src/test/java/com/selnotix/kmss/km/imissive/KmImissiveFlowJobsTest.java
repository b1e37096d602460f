package com.selnotix.kmss.km.imissive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The official documents that run through the module's own flows (design.xml), as the administrator. */
public class KmImissiveFlowJobsTest {

	static final String S = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do", OK = "操作成功";

	/** A signed document drafted from its template on its screen, submitted, passed at its review node and ended (30). */
	@Test
	public void signsThroughItsFlow() throws Exception {
		String run = "sg" + System.nanoTime(), model = flow(), id = sign(template(run, model), run, "20");
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		String view = go(S, "method", "view", "fdId", id);
		assertTrue(view, view.contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		// the signer and number come a moment after the status (30)
		for (int i = 0; i < 200 && (!(view = go(S, "method", "view", "fdId", id)).contains("<span id=\"fdSignatureName\">管理员</span>")
				|| view.contains("<span id=\"fdDocNum\"></span>")); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>") && view.contains(">" + run + "</h1>"));
		// the listener finds the flow's audit notes: the document gets its signer and its number
		assertTrue(view, view.contains("<span id=\"fdSignatureName\">管理员</span>") && view.matches("(?s).*<span id=\"fdDocNum\">\\d{3}</span>.*"));
	}

	/** Signed documents kept as drafts: edited and printed, listed by the portlet, their numbers checked for uniqueness, the published ones counted. */
	@Test
	public void keepsSignedDocuments() throws Exception {
		String run = "sk" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		String one = sign(template, run + "a", "10"), two = sign(template, run + "b", "10");
		String edit = go(S, "method", "edit", "fdId", one);
		assertTrue(edit, edit.contains("name=\"docSubject\" value=\"" + run + "a\""));
		assertTrue(go(S, "method", "print", "fdId", one).contains(">" + run + "a</h1>"));
		// the portlet lists the documents of the template's category, in its classic rows or as a table
		String portlet = KmssServer.pageGet("admin", "/data/km-imissive/kmImissiveSignMainPortlet/listPortlet", "fdCategoryId",
				template.getDocCategory().getFdId(), "dataview", "classic").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(KmssServer.pageGet("admin", "/data/km-imissive/kmImissiveSignMainPortlet/listPortlet", "fdCategoryId",
				template.getDocCategory().getFdId()).body.contains(run + "b"));
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		KmImissiveSignMain doc = (KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one);
		doc.setFdDocNum("N" + run);
		service("kmImissiveSignMainService").update(doc);
		TransactionUtils.getTransactionManager().commit(status);
		// a number another document holds is not unique; its own is
		assertEquals("{\"unique\":\"false\"}", go(S, "method", "checkUniqueNum", "fdNo", "N" + run, "fdId", two).trim());
		assertEquals("{\"unique\":\"true\"}", go(S, "method", "checkUniqueNum", "fdNo", "N" + run, "fdId", one).trim());
		int published = service("kmImissiveSignMainService").findList("kmImissiveSignMain.docStatus = '30'", null).size();
		assertEquals("{\"count\":\"" + published + "\"}", go(S, "method", "getCount").trim());
	}

	/** Sent and received documents of a template's category, listed by their portlets, with their distribution and report pages (no screen of this build drafts them: their services add them). */
	@Test
	public void listsSentAndReceivedDocuments() throws Exception {
		KmssServer.start();
		String run = "sd" + System.nanoTime(), P = "/data/km-imissive/km%sMainPortlet/listPortlet", one = null;
		for (KmImissiveTemplate template : new KmImissiveTemplate[] { new KmImissiveSendTemplate(), new KmImissiveReceiveTemplate() }) {
			String kind = template instanceof KmImissiveSendTemplate ? "ImissiveSend" : "ImissiveReceive";
			SysCategoryMain category = new SysCategoryMain();
			category.setFdName(run);
			category.setFdModelName(template.getClass().getName());
			service("sysCategoryMainService").add(category);
			template.setFdName(run);
			template.setFdIsAvailable(true);
			template.setDocCategory(category);
			service("km" + kind + "TemplateService").add(template);
			for (String subject : new String[] { run + kind + "b", run + kind + "a" }) {
				KmImissiveMain doc = template instanceof KmImissiveSendTemplate ? new KmImissiveSendMain() : new KmImissiveReceiveMain();
				doc.setDocSubject(subject);
				doc.setDocStatus("30");
				PropertyUtils.setProperty(doc, "fdTemplate", template);
				doc.setDocPublishTime(new java.util.Date());
				one = service("km" + kind + "MainService").add(doc);
			}
			String portlet = KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", category.getFdId(), "dataview", "classic").body;
			assertTrue(portlet, portlet.contains("\"text\":\"" + run + kind + "a\"") && portlet.contains("\"text\":\"" + run + kind + "b\""));
			assertTrue(KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", category.getFdId()).body.contains(run + kind + "b"));
			portlet = KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", IDGenerator.generateID(), "dataview", "classic").body;
			assertTrue(portlet, !portlet.contains(run));
			// its distribution and report pages; an unknown document gets the failure page
			String dr = "/km/imissive/km_" + kind.replace("Imissive", "imissive_").toLowerCase() + "_main/km" + kind + "DR.do";
			for (String method : new String[] { "distribute", "report" }) {
				String page = go(dr, "method", method, "fdMainId", one);
				assertTrue(page, page.contains("<span id=\"fdMainId\">" + one + "</span>") && page.contains("value=\"update"));
			}
			String failure = go(dr, "method", "distribute", "fdMainId", IDGenerator.generateID());
			assertTrue(failure, failure.contains("<h3>操作失败</h3>"));
		}
		// the service of all documents finds a received one by its model name: its content is not converted to OFD
		assertEquals("false", go("/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do", "method", "queryContentAttOfdDone",
				"fdModelId", one, "fdModelName", KmImissiveReceiveMain.class.getName()).trim());
	}

	/** A sent document distributed to two units: a record of the sending with a line a unit, listed by the document; an unknown document is refused. */
	@Test
	public void distributesASentDocument() throws Exception {
		String run = "dr" + System.nanoTime(), atts = "[{\"attKey\":\"attachment\",\"attIds\":\"" + run + "\"}]",
				list = distributed(run, "fdAttStr", atts);
		assertTrue(list, list.contains(run + "u1") && list.contains(run + "u2") && list.contains("<td>" + run + "</td>")
				&& list.contains("<p id=\"total\">2</p>"));
		// the attachments posted with it are kept on the record of the sending
		com.selnotix.kmss.common.dao.HQLInfo reg = new com.selnotix.kmss.common.dao.HQLInfo();
		reg.setWhereBlock("kmImissiveReg.fdName=:name");
		reg.setParameter("name", run);
		assertEquals(atts, ((com.selnotix.kmss.km.imissive.model.KmImissiveReg) service("kmImissiveRegService").findFirstOne(reg)).getFdAttStr());
		String failure = go(D, "method", "updateDistribute", "fdMainId", IDGenerator.generateID(), "fdMissiveMaintoIds", "x");
		assertTrue(failure, failure.contains("class=\"message\"") && !failure.contains(OK));
	}

	/** Opinions written on the lines of a distribution (plain, signing, advice) and listed by the document and its deliver type; an unknown line is refused. */
	@Test
	public void writesOpinionsOnADistribution() throws Exception {
		String run = "ro" + System.nanoTime(), list = distributed(run), R = "/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do";
		String[] lines = list.replaceAll("(?s).*?<tr id=\"([^\"]+)\">.*?<tr id=\"([^\"]+)\">.*", "$1 $2").split(" ");
		// advice is given on the received document a line became (added through its service: no screen of this build drafts one)
		KmImissiveReceiveTemplate receiving = new KmImissiveReceiveTemplate();
		receiving.setFdName(run);
		receiving.setFdIsAvailable(true);
		service("kmImissiveReceiveTemplateService").add(receiving);
		KmImissiveReceiveMain received = new KmImissiveReceiveMain();
		received.setFdTemplate(receiving);
		received.setDocSubject(run + "r");
		received.setDocStatus("30");
		service("kmImissiveReceiveMainService").add(received);
		KmImissiveRegDetailList line = (KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[0]);
		line.setFdReceiveId(received.getFdId());
		service("kmImissiveRegDetailListService").update(line);
		String[][] kinds = { { "add", "" }, { "addSignOpinion", "6" }, { "addAdviceOpinion", "7" } };
		for (int i = 0; i < kinds.length; i++) {
			String add = go(R, "method", kinds[i][0], "fddetaiId", lines[i % 2]);
			assertTrue(add, add.contains(run + "u") && (kinds[i][1].isEmpty() || kinds[i][1].equals(field(add, "fdDeliverType"))));
			String save = go(R, "method", "save", "fdId", field(add, "fdId"), "fdDetailId", lines[i % 2], "fdImissiveId", field(add, "fdImissiveId"),
					"fdUnitId", field(add, "fdUnitId"), "fdRegType", field(add, "fdRegType"), "fdDeliverType", field(add, "fdDeliverType"),
					"docContent", run + kinds[i][0]);
			assertTrue(save, save.contains(OK));
		}
		String opinions = go(R, "method", "listOpinionByType", "fdMainId", list.replaceAll("(?s).*<span id=\"main\">([^<]*)<.*", "$1"),
				"fdRegType", "1", "fdDeliverType", "1");
		assertTrue(opinions, opinions.contains(run + "addSignOpinion") && opinions.contains(run + "addAdviceOpinion")
				&& opinions.contains("<p id=\"total\">3</p>"));
		assertTrue(go(R, "method", "addSignOpinion", "fddetaiId", IDGenerator.generateID()).contains("<h3>操作失败</h3>"));
	}

	static final String D = "/km/imissive/km_imissive_send_main/kmImissiveSendDR.do";

	/** A sent document distributed to two units of its own (run + "u1", "u2"): the list of its lines, with the document's id after it. */
	static String distributed(String run, String... posted) throws Exception {
		KmssServer.start();
		String units = "";
		KmImissiveSendTemplate template = new KmImissiveSendTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		service("kmImissiveSendTemplateService").add(template);
		java.util.List<KmImissiveUnit> mainto = new java.util.ArrayList<KmImissiveUnit>();
		for (String name : new String[] { run + "u1", run + "u2" }) {
			KmImissiveUnit unit = new KmImissiveUnit();
			unit.setFdName(name);
			unit.setFdCode(name);
			unit.setFdNature(0);
			unit.setFdIsAvailable(true);
			units += service("kmImissiveUnitService").add(unit) + ";";
			mainto.add(unit);
		}
		KmImissiveSendMain doc = new KmImissiveSendMain();
		doc.setDocSubject(run);
		doc.setDocStatus("30");
		doc.setFdTemplate(template);
		doc.setFdMissiveMainto(mainto);
		service("kmImissiveSendMainService").add(doc);
		java.util.List<String> params = new java.util.ArrayList<String>(java.util.Arrays.asList("method", "updateDistribute", "fdMainId", doc.getFdId(),
				"fdMissiveMaintoIds", units, "fdPrescription", "1"));
		params.addAll(java.util.Arrays.asList(posted));
		String done = go(D, params.toArray(new String[0]));
		assertTrue(done, done.contains(OK));
		return go("/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do", "method", "list", "deliver", "1",
				"fdMainId", doc.getFdId(), "type", "1") + "<span id=\"main\">" + doc.getFdId() + "</span>";
	}

	/** The module's default process; the helper declares a bare flow of the key, so the module's own is put back. */
	static String flow() throws Exception {
		KmssServer.start();
		String model = KmImissiveSignMain.class.getName();
		SysCfgFlowDef flow = SysConfigs.getInstance().getFlowDefByMain(model);
		assertEquals("signMainDoc", flow.getKey());
		assertEquals(2, flow.getVariants().size());
		LbpmDefaultTemplate.of(model, KmImissiveSignTemplate.class.getName(), "signMainDoc");
		SysConfigs.getInstance().addFlowDef(flow);
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		return model;
	}

	/** A signed document drafted from the template on its screen and saved: a draft (10) or submitted (20). */
	static String sign(KmImissiveSignTemplate template, String subject, String status) throws Exception {
		String add = go(S, "method", "add", "fdTemplateId", template.getFdId()), id = field(add, "fdId");
		assertEquals(add, template.getFdId(), field(add, "fdTemplateId"));
		String save = go(S, "method", "save", "fdId", id, "fdTemplateId", template.getFdId(), "docSubject", subject, "docStatus", status,
				"fdDrafterId", field(add, "fdDrafterId"), "fdDraftTime", field(add, "fdDraftTime"), "sysWfBusinessForm.fdProcessId",
				field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		return id;
	}

	/** A template of a category, its documents numbered by a rule of their own. */
	static KmImissiveSignTemplate template(String run, String model) throws Exception {
		SysCategoryMain category = new SysCategoryMain();
		category.setFdName(run);
		category.setFdModelName(KmImissiveSignTemplate.class.getName());
		service("sysCategoryMainService").add(category);
		KmImissiveSignTemplate template = new KmImissiveSignTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		template.setDocCategory(category);
		service("kmImissiveSignTemplateService").add(template);
		String rule = IDGenerator.generateID();
		assertTrue(go("/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdId", rule, "fdName", run, "fdModelName",
				model, "fdOrder", "1", "fdDefaultFlag", "0", "fdTemplateFlag", "0", "fdContent", "[{\"type\":\"flow\",\"id\":\"101\",\"name\":\"001\","
				+ "\"ruleData\":{\"len\":\"3\",\"period\":\"2\",\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]").contains(OK));
		SysNumberMainMapp mapp = new SysNumberMainMapp();
		mapp.setFdMainModelName(model);
		mapp.setFdModelName(KmImissiveSignTemplate.class.getName());
		mapp.setFdModelId(template.getFdId());
		mapp.setFdNumber((SysNumberMain) service("sysNumberMainService").findByPrimaryKey(rule));
		service("sysNumberMainMappService").add(mapp);
		return template;
	}

	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
