/*
 * Integration tests that start the server and drive the multi-document REST service, the portlet
 * controllers and the share screens as admin. Each test names its data with a prefix plus
 * System.nanoTime, so repeated runs on one database do not collide with earlier documents or
 * categories. The helpers create a category, build an unsaved document, post addDoc and run
 * queryDoc. passes waits for a document's flow to reach review, passes it and polls until the
 * status is "30".
 */
package com.selnotix.kmss.kms.multidoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The multi-documents' REST service and portlet as the administrator, in a category of their own. */
public class KmsMultidocJobsTest {

	/**
	 * API gets a method name appended, and PORTLET gets an optional suffix such as Image or
	 * DocIntrCount.
	 */
	static final String API = "/api/kms-multidoc/kmsMultidocKnowledgeRestService/",
			PORTLET = "/data/kms-multidoc/kmsMultidocKnowledgePortletController/getKmsMultidocKnowledge";

	/** The REST service finds and deletes documents; a new document's checks answer before its workflow starts. */
	@Test
	public void keepsDocumentsThroughTheRestService() throws Exception {
		KmssServer.start();
		String run = "md" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		IKmsMultidocKnowledgeService docs = (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		// Both documents are stored directly with status "30", so they skip the REST add and its
		// checks.
		KmsMultidocKnowledge one = doc(run + "a", cate, "30"), two = doc(run + "b", cate, "30");
		docs.addSubsideDocToDB(one);
		docs.addSubsideDocToDB(two);
		SysOrgPerson creator = new SysOrgPerson();
		creator.setFdName(run);
		creator.setFdLoginName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(creator);
		// Each rejected add must return its message: empty subject, a subject already used in the
		// category, and a missing template.
		assertTrue(add("", cate, creator).contains("docSubject不能为空！"));
		assertTrue(add(run + "a", cate, creator).contains("docSubject已存在"));
		assertTrue(add(run + "c", null, creator).contains("fdDocTemplateId不能为空！"));
		String found = query("{\"docCategory\":\"" + cate.getFdId() + "\"}");
		assertTrue(found, found.contains(run + "a") && found.contains(run + "b"));
		// An empty query object is refused rather than returning every document.
		assertTrue(query("{}").contains("查询参数不能为空！"));
		assertTrue(KmssServer.pageJson("admin", API + "delDoc", "{\"fdId\":\"" + two.getFdId() + "\"}").body.contains("删除文档成功！"));
		found = query("{\"docCategory\":\"" + cate.getFdId() + "\"}");
		// After delDoc, a fresh query no longer lists the deleted document but still lists the
		// other one.
		assertTrue(found, found.contains(run + "a") && !found.contains(run + "b"));
		assertTrue(KmssServer.page("admin", API + "updateDoc", "docSubject", run + "d").body.contains("fdId不能为空！"));
		assertTrue(KmssServer.pageJson("admin", API + "delDoc", "{\"fdId\":\"\"}").body.contains("fdId不能为空！"));
	}

	/** Added, changed and versioned through the REST service: the new document and the new version run through the module's flow. */
	@Test
	public void addsChangesAndVersionsThroughItsFlow() throws Exception {
		KmssServer.start();
		String run = "mf" + System.nanoTime(), model = KmsMultidocKnowledge.class.getName();
		// The model's flow key must be mainDoc, the key the template and the deployed definition
		// below use.
		assertEquals("mainDoc", SysConfigs.getInstance().getFlowDefByMain(model).getKey());
		String cateModel = KmsKnowledgeCategory.class.getName();
		LbpmDefaultTemplate.of(KmsKnowledgeBaseDoc.class.getName(), cateModel, "mainDoc");
		// the REST service submits with the handler operation its draft workitem offers, so the draft node names it
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// Takes the first common template of the category model for mainDoc. h makes admin the
		// handler of both the draft node and the review node.
		String t = ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getCommonTemplate(cateModel, "mainDoc", true)
				.get(0).getFdId(), h = "handlerSelectType=\"org\" handlerIds=\"" + admin + "\"";
		// The definition is deployed in its own transaction: start, a draft node offering
		// drafter_submit, a review node handled by admin, then end.
		TransactionUtils.doInNewTransaction(() -> { ((InternalProcessDefinitionService) SpringBeanUtil.getBean(
				"lbpmProcessDefinitionServiceTarget")).deployNewDefinition(t, cateModel, "mainDoc", "<process name=\"mainDoc\"><nodes>"
				+ "<startNode id=\"N1\" name=\"s\"/><draftNode id=\"N2\" name=\"d\" " + h + "><operations><handlerOperation"
				+ " type=\"drafter_submit\" name=\"submit\"/></operations></draftNode><reviewNode id=\"N3\" name=\"r\" " + h
				+ "/><endNode id=\"N4\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line"
				+ " id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/><line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>"); });
		// Publishes the cluster-ready event before the first add starts a flow.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		KmsKnowledgeCategory cate = category(run);
		SysOrgPerson creator = new SysOrgPerson();
		// Only the id is set and the person is not saved, so the add request names admin as
		// creator.
		creator.setFdId(admin);
		String added = add(run + "a", cate, creator);
		String id = JSONObject.fromObject(added).getJSONObject("data").getString("fdId");
		passes(id, run, model);
		// Changes subject and content. The response must show the new subject, and a later query
		// must show the new content.
		String changed = KmssServer.page("admin", API + "updateDoc", "fdId", id, "docSubject", run + "b", "docContent", "changed").body;
		assertTrue(changed, changed.contains(run + "b"));
		assertTrue(query("{\"fdId\":\"" + id + "\"}").contains("\"docContent\":\"changed\""));
		// Creates version 2.0 from the first document with admin as creator. Its own id comes back
		// in data.fdId, and it must pass the same flow.
		String version = KmssServer.pageJson("admin", API + "newEditionDoc", "{\"fdId\":\"" + id
				+ "\",\"docMainVersion\":\"2\",\"docAuxiVersion\":\"0\",\"fdDocCreator\":\"" + admin + "\"}").body;
		String second = JSONObject.fromObject(version).getJSONObject("data").getString("fdId");
		passes(second, run, model);
		// Once version 2.0 exists, asking the first document for another version is refused.
		assertTrue(KmssServer.pageJson("admin", API + "newEditionDoc", "{\"fdId\":\"" + id + "\",\"docMainVersion\":\"3\","
				+ "\"docAuxiVersion\":\"0\"}").body.contains("该文档已有新版本！"));
	}

	/** The document's queued submit reaches the administrator's review node (status 20); passed, its flow ends (30). */
	static void passes(String id, String run, String model) throws Exception {
		// The document must already be in status "20" at its review node before it is passed.
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		assertTrue(query("{\"fdId\":\"" + id + "\"}").contains("\"docStatus\":\"20\""));
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		String found = null;
		// Polls up to 200 times at 100 ms, about 20 seconds, until the query shows status "30".
		// found keeps the last answer for the failure message.
		for (int i = 0; i < 200 && !(found = query("{\"fdId\":\"" + id + "\"}")).contains("\"docStatus\":\"30\""); i++) {
			Thread.sleep(100);
		}
		assertTrue(found, found.contains("\"docStatus\":\"30\""));
	}

	@Test
	public void portletListsPublishedDocumentsOfTheCategory() throws Exception {
		KmssServer.start();
		String run = "mp" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		IKmsMultidocKnowledgeService docs = (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		KmsMultidocKnowledge one = doc(run + "a", cate, "30");
		// Before any save the subject is free. Once the first document is saved, a second document
		// object with the same subject is reported as existing.
		assertEquals(Boolean.FALSE, docs.checkSubject(one).get("fdIsExist"));
		docs.addSubsideDocToDB(one);
		docs.addSubsideDocToDB(doc(run + "b", cate, "30"));
		// The status "10" document must never appear in the portlet lists, which take only status
		// "30".
		docs.addSubsideDocToDB(doc(run + "c", cate, "10"));
		assertEquals(Boolean.TRUE, docs.checkSubject(doc(run + "a", cate, "30")).get("fdIsExist"));
		String portlet = KmssServer.pageGet("admin", PORTLET, "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(portlet, portlet.contains("\"catename\":\"" + run + "\"") && !portlet.contains(run + "c"));
		// A non-numeric rowsize makes each of the three portlet endpoints answer with success
		// false.
		for (String also : new String[] { "", "Image", "DocIntrCount" }) {
			assertTrue(also, KmssServer.pageGet("admin", PORTLET + also, "rowsize", "x").body.contains("\"success\":false"));
		}
		for (String also : new String[] { "Image", "DocIntrCount" }) {
			portlet = KmssServer.pageGet("admin", PORTLET + also, "categoryId", cate.getFdId(), "rowsize", "5").body;
			assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\"") && !portlet.contains(run + "c"));
		}
		// shared with persons and groups and to a social network (045's share screens): each share is recorded with the subject
		String share = "/kms/common/kms_share/kmsShareMain.do", model = KmsMultidocKnowledge.class.getName();
		// Sharing to a person and to a group must each answer exactly {"flag":true}, and
		// saveSNSRecord must report success using docSubject as the title.
		for (String to : new String[] { "shareToPerson", "shareToGroup" }) {
			assertEquals("{\"flag\":true}", KmssServer.page("admin", share, "method", to, "fdModelId", one.getFdId(), "fdModelName", model,
					"fdShareMode", "1")
					.body.trim());
		}
		assertTrue(KmssServer.page("admin", share, "method", "saveSNSRecord", "fdModelId", one.getFdId(), "fdModelName", model, "ret", "0",
				"titleProName", "docSubject", "fdShareMode", "1").body.contains("操作成功"));
		String shares = KmssServer.page("admin", share, "method", "viewAll", "fdModelId", one.getFdId(), "fdModelName", model,
				"fdShareMode", "1", "rowsize", "1000").body;
		// Splitting on the subject between tags gives 4 pieces, so the view lists it 3 times, once
		// for each share made above.
		assertTrue(shares, shares.split(">" + run + "a<").length == 4);
		String image = KmssServer.pageGet("admin", PORTLET + "Image", "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(image, image.contains("\"text\":\"" + run + "a\"") && !image.contains(run + "c"));
		String counts = KmssServer.pageGet("admin", PORTLET + "DocIntrCount", "categoryId", cate.getFdId(), "rowsize", "5").body;
		// Only success is checked here; the entries of this list are already checked in the loop
		// above.
		assertTrue(counts, counts.contains("\"success\":true"));
	}

	/**
	 * Saves a category with the given name and order 1 through the category service, and returns
	 * the saved object, whose id the tests use.
	 */
	static KmsKnowledgeCategory category(String name) throws Exception {
		KmsKnowledgeCategory cate = new KmsKnowledgeCategory();
		cate.setFdName(name);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		return cate;
	}

	/**
	 * Builds an unsaved document that is not marked deleted, with its publish and create times set
	 * to now.
	 */
	static KmsMultidocKnowledge doc(String subject, KmsKnowledgeCategory cate, String status) {
		KmsMultidocKnowledge doc = new KmsMultidocKnowledge();
		doc.setDocSubject(subject);
		doc.setDocCategory(cate);
		doc.setDocStatus(status);
		doc.setDocPublishTime(new Date());
		doc.setDocCreateTime(new Date());
		doc.setDocDeleteFlag(0);
		return doc;
	}

	/**
	 * Posts addDoc with the subject, content made from it, the category id (empty when cate is
	 * null) and the creator's id, and returns the response body.
	 */
	static String add(String subject, KmsKnowledgeCategory cate, SysOrgPerson creator) throws Exception {
		return KmssServer.page("admin", API + "addDoc", "docSubject", subject, "docContent", "content " + subject,
				"fdDocTemplateId", cate == null ? "" : cate.getFdId(), "fdDocCreator", creator.getFdId()).body;
	}

	static String query(String json) throws Exception {
		return KmssServer.pageJson("admin", API + "queryDoc", json).body;
	}
}
