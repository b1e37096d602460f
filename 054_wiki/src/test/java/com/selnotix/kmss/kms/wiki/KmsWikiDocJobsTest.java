package com.selnotix.kmss.kms.wiki;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelogTemplate;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;

import org.junit.Test;

/** The wiki documents' jobs as the administrator: the templates' catalogues, the outer search and the portlet. */
public class KmsWikiDocJobsTest {

	static final String T = "/kms/wiki/kms_wiki_catelog_template/kmsWikiCatelogTemplate.do",
			S = "/kms/wiki/kms_wiki_outer_search/kmsWikiOuterSearch.do", P = "/kms/wiki/kms_wiki_portlet/kmsWikiPortlet.do";

	@Test
	public void listsTemplateCatalogues() throws Exception {
		KmssServer.start();
		String run = "wt" + System.nanoTime(), id = IDGenerator.generateID();
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
			PreparedStatement ps = db.prepareStatement("insert into kms_knowledge_wiki_template (fd_id, fd_name) values (?, ?)");
			ps.setString(1, id);
			ps.setString(2, run);
			ps.executeUpdate();
		}
		KmsKnowledgeWikiTemplate template = new KmsKnowledgeWikiTemplate();
		template.setFdId(id);
		IBaseService sections = (IBaseService) SpringBeanUtil.getBean("kmsWikiCatelogTemplateService");
		for (String name : new String[] { "a", "b" }) {
			KmsWikiCatelogTemplate section = new KmsWikiCatelogTemplate();
			section.setFdName(run + name);
			section.setFdOrder(1);
			section.setFdTemplate(template);
			sections.add(section);
		}
		String list = KmssServer.page("admin", T, "method", "list", "rowsize", "1000").body;
		assertTrue(list, list.contains(">" + run + "a</td>") && list.contains(">" + run + "b</td>") && list.contains(">" + run + "</td>"));
	}

	@Test
	public void searchesPublishedDocumentsBySection() throws Exception {
		KmssServer.start();
		String run = "ws" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		doc(run + "a", cate, "30", run + "intro");
		doc(run + "b", cate, "30", run + "intro");
		doc(run + "c", cate, "30", "other");
		doc(run + "d", cate, "20", run + "intro");
		String found = KmssServer.pageGet("admin", S, "method", "result", "rowsize", "1000", "catalogName", run).body;
		assertTrue(found, found.contains("\"docSubject\":\"" + run + "a\"") && found.contains("\"docSubject\":\"" + run + "b\""));
		assertTrue(found, found.contains("\"sectionTitle\":\"" + run + "intro\"") && !found.contains(run + "c") && !found.contains(run + "d"));
		assertTrue(KmssServer.pageGet("admin", S, "method", "result", "rowsize", "1000", "catalogName", "x" + run).body.equals("[]"));
	}

	@Test
	public void portletListsPublishedDocumentsOfTheCategory() throws Exception {
		KmssServer.start();
		String run = "wp" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		doc(run + "a", cate, "30", "s");
		doc(run + "b", cate, "30", "s");
		doc(run + "c", cate, "10", "s");
		String portlet = KmssServer.pageGet("admin", P, "method", "getWikiMain", "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(portlet, portlet.contains("\"catename\":\"" + run + "\"") && !portlet.contains(run + "c"));
		String failed = KmssServer.pageGet("admin", P, "method", "getWikiMain", "categoryId", cate.getFdId(), "rowsize", "x").body;
		assertTrue(failed, failed.contains("<h3>操作失败</h3>") && failed.indexOf(run) < 0);
	}

	static KmsKnowledgeCategory category(String name) throws Exception {
		KmsKnowledgeCategory cate = new KmsKnowledgeCategory();
		cate.setFdName(name);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		return cate;
	}

	static void doc(String subject, KmsKnowledgeCategory cate, String status, String section) throws Exception {
		KmsWikiMain doc = new KmsWikiMain();
		doc.setDocSubject(subject);
		doc.setDocCategory(cate);
		doc.setDocStatus(status);
		doc.setDocPublishTime(new Date());
		doc.setDocCreateTime(new Date());
		doc.setDocDeleteFlag(0);
		doc.setFdLastEdition(2);
		KmsWikiCatelog catelog = new KmsWikiCatelog();
		catelog.setFdName(section);
		catelog.setFdOrder(1);
		catelog.setDocContent("content of " + subject);
		catelog.setFdMain(doc);
		doc.getFdCatelogList().add(catelog);
		((IBaseService) SpringBeanUtil.getBean("kmsWikiMainService")).add(doc);
	}
}
