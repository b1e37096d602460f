package com.selnotix.kmss.kms.multidoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The multi-documents' REST service and portlet as the administrator, in a category of their own. */
public class KmsMultidocJobsTest {

	static final String API = "/api/kms-multidoc/kmsMultidocKnowledgeRestService/",
			PORTLET = "/data/kms-multidoc/kmsMultidocKnowledgePortletController/getKmsMultidocKnowledge";

	/** The REST service finds and deletes documents; a new document's checks answer before its workflow starts. */
	@Test
	public void keepsDocumentsThroughTheRestService() throws Exception {
		KmssServer.start();
		String run = "md" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		IKmsMultidocKnowledgeService docs = (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		KmsMultidocKnowledge one = doc(run + "a", cate, "30"), two = doc(run + "b", cate, "30");
		docs.addSubsideDocToDB(one);
		docs.addSubsideDocToDB(two);
		SysOrgPerson creator = new SysOrgPerson();
		creator.setFdName(run);
		creator.setFdLoginName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(creator);
		assertTrue(add("", cate, creator).contains("docSubject不能为空！"));
		assertTrue(add(run + "a", cate, creator).contains("docSubject已存在"));
		assertTrue(add(run + "c", null, creator).contains("fdDocTemplateId不能为空！"));
		String found = query("{\"docCategory\":\"" + cate.getFdId() + "\"}");
		assertTrue(found, found.contains(run + "a") && found.contains(run + "b"));
		assertTrue(query("{}").contains("查询参数不能为空！"));
		assertTrue(KmssServer.pageJson("admin", API + "delDoc", "{\"fdId\":\"" + two.getFdId() + "\"}").body.contains("删除文档成功！"));
		found = query("{\"docCategory\":\"" + cate.getFdId() + "\"}");
		assertTrue(found, found.contains(run + "a") && !found.contains(run + "b"));
	}

	@Test
	public void portletListsPublishedDocumentsOfTheCategory() throws Exception {
		KmssServer.start();
		String run = "mp" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		IKmsMultidocKnowledgeService docs = (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		KmsMultidocKnowledge one = doc(run + "a", cate, "30");
		assertEquals(Boolean.FALSE, docs.checkSubject(one).get("fdIsExist"));
		docs.addSubsideDocToDB(one);
		docs.addSubsideDocToDB(doc(run + "b", cate, "30"));
		docs.addSubsideDocToDB(doc(run + "c", cate, "10"));
		assertEquals(Boolean.TRUE, docs.checkSubject(doc(run + "a", cate, "30")).get("fdIsExist"));
		String portlet = KmssServer.pageGet("admin", PORTLET, "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(portlet, portlet.contains("\"catename\":\"" + run + "\"") && !portlet.contains(run + "c"));
		assertTrue(KmssServer.pageGet("admin", PORTLET, "rowsize", "x").body.contains("\"success\":false"));
		// shared with persons and groups and to a social network (045's share screens): each share is recorded with the subject
		String share = "/kms/common/kms_share/kmsShareMain.do", model = KmsMultidocKnowledge.class.getName();
		for (String to : new String[] { "shareToPerson", "shareToGroup" }) {
			assertEquals("{\"flag\":true}", KmssServer.page("admin", share, "method", to, "fdModelId", one.getFdId(), "fdModelName", model,
					"fdShareMode", "1")
					.body.trim());
		}
		assertTrue(KmssServer.page("admin", share, "method", "saveSNSRecord", "fdModelId", one.getFdId(), "fdModelName", model, "ret", "0",
				"titleProName", "docSubject", "fdShareMode", "1").body.contains("操作成功"));
		String shares = KmssServer.page("admin", share, "method", "viewAll", "fdModelId", one.getFdId(), "fdModelName", model,
				"fdShareMode", "1", "rowsize", "1000").body;
		assertTrue(shares, shares.split(">" + run + "a<").length == 4);
		String image = KmssServer.pageGet("admin", PORTLET + "Image", "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(image, image.contains("\"text\":\"" + run + "a\"") && !image.contains(run + "c"));
		String counts = KmssServer.pageGet("admin", PORTLET + "DocIntrCount", "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(counts, counts.contains("\"success\":true"));
	}

	static KmsKnowledgeCategory category(String name) throws Exception {
		KmsKnowledgeCategory cate = new KmsKnowledgeCategory();
		cate.setFdName(name);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		return cate;
	}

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

	static String add(String subject, KmsKnowledgeCategory cate, SysOrgPerson creator) throws Exception {
		return KmssServer.page("admin", API + "addDoc", "docSubject", subject, "docContent", "content " + subject,
				"fdDocTemplateId", cate == null ? "" : cate.getFdId(), "fdDocCreator", creator.getFdId()).body;
	}

	static String query(String json) throws Exception {
		return KmssServer.pageJson("admin", API + "queryDoc", json).body;
	}
}
