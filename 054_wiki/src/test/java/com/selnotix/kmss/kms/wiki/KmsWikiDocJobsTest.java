/*
 * Integration tests that put data in through Spring services or direct SQL. They then drive the
 * wiki pages as the admin user and the wiki SOAP services, and check the returned HTML, JSON or
 * result strings. Every test tags its data with a prefix plus System.nanoTime(), so names stay
 * unique across runs and the assertions only look at rows made by that run. The helpers category
 * and doc create a category and a document with one catalogue entry.
 */
package com.selnotix.kmss.kms.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.webservice.form.category.KmsMaintainCategoryResponse;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeWikiTemplate;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelogTemplate;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.webservice.category.form.KmsWikiMaintainCategoryRequest;
import com.selnotix.kmss.kms.wiki.webservice.category.service.IKmsWikiMaintainCategoryWSService;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.KmsMaintainWikiDocRequest;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.SectionEntity;
import com.selnotix.kmss.kms.wiki.webservice.doc.service.IKmsWikiMaintainDocWSService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;

import org.junit.Test;

/** The wiki documents' jobs as the administrator: the templates' catalogues, the outer search and the portlet. */
public class KmsWikiDocJobsTest {

	/**
	 * Paths of the template catalogue, outer search and portlet actions. They are passed to
	 * KmssServer together with the method name and other request parameters as name and value
	 * pairs.
	 */
	static final String T = "/kms/wiki/kms_wiki_catelog_template/kmsWikiCatelogTemplate.do",
			S = "/kms/wiki/kms_wiki_outer_search/kmsWikiOuterSearch.do", P = "/kms/wiki/kms_wiki_portlet/kmsWikiPortlet.do";

	@Test
	public void listsTemplateCatalogues() throws Exception {
		KmssServer.start();
		String run = "wt" + System.nanoTime(), id = IDGenerator.generateID();
		// The template row is written straight into the test database over JDBC. The sections
		// added below point to it by that id alone.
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
			// Both sections share order 1, so the check below looks for each name, not for any
			// order between them.
			section.setFdOrder(1);
			section.setFdTemplate(template);
			sections.add(section);
		}
		// rowsize 1000 keeps the new rows on the first page. The check wants both section names
		// and the template name, each as a whole table cell.
		String list = KmssServer.page("admin", T, "method", "list", "rowsize", "1000").body;
		assertTrue(list, list.contains(">" + run + "a</td>") && list.contains(">" + run + "b</td>") && list.contains(">" + run + "</td>"));
	}

	@Test
	public void searchesPublishedDocumentsBySection() throws Exception {
		KmssServer.start();
		String run = "ws" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		// a and b have status 30 and a section named after the run. c has status 30 but another
		// section name, and d has the run's section but status 20, so only a and b should be
		// found.
		doc(run + "a", cate, "30", run + "intro");
		doc(run + "b", cate, "30", run + "intro");
		doc(run + "c", cate, "30", "other");
		doc(run + "d", cate, "20", run + "intro");
		// catalogName is only the run prefix, yet sections named prefix plus intro must match, so
		// the search has to accept a partial section name.
		String found = KmssServer.pageGet("admin", S, "method", "result", "rowsize", "1000", "catalogName", run).body;
		assertTrue(found, found.contains("\"docSubject\":\"" + run + "a\"") && found.contains("\"docSubject\":\"" + run + "b\""));
		assertTrue(found, found.contains("\"sectionTitle\":\"" + run + "intro\"") && !found.contains(run + "c") && !found.contains(run + "d"));
		// A name that no section has must yield exactly an empty JSON array.
		assertTrue(KmssServer.pageGet("admin", S, "method", "result", "rowsize", "1000", "catalogName", "x" + run).body.equals("[]"));
	}

	@Test
	public void portletListsPublishedDocumentsOfTheCategory() throws Exception {
		KmssServer.start();
		String run = "wp" + System.nanoTime();
		KmsKnowledgeCategory cate = category(run);
		doc(run + "a", cate, "30", "s");
		doc(run + "b", cate, "30", "s");
		// c shares the category but has status 10, so the portlet must leave it out.
		doc(run + "c", cate, "10", "s");
		String portlet = KmssServer.pageGet("admin", P, "method", "getWikiMain", "categoryId", cate.getFdId(), "rowsize", "5").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(portlet, portlet.contains("\"catename\":\"" + run + "\"") && !portlet.contains(run + "c"));
		// an orderby that already names its direction is taken as it is when the order is down
		String down = KmssServer.pageGet("admin", P, "method", "getWikiMain", "categoryId", cate.getFdId(), "rowsize", "5",
				"orderby", "kmsWikiMain.docSubject desc", "ordertype", "down").body;
		// indexOf checks both that b is present and that it comes before a in the reply.
		assertTrue(down, down.indexOf("\"text\":\"" + run + "b\"") >= 0
				&& down.indexOf("\"text\":\"" + run + "b\"") < down.indexOf("\"text\":\"" + run + "a\""));
		// A rowsize that is not a number must make the portlet answer with its failure page and no
		// data of this run.
		String failed = KmssServer.pageGet("admin", P, "method", "getWikiMain", "categoryId", cate.getFdId(), "rowsize", "x").body;
		assertTrue(failed, failed.contains("<h3>操作失败</h3>") && failed.indexOf(run) < 0);
	}

	/** The wiki SOAP services add a category, then a document in it (the category named by its relateId); an address outside the caller's list is refused. */
	@Test
	public void wikiSoapServices() throws Exception {
		String run = "wsoap" + System.nanoTime(), cateBean = "kmsWikiMaintainCategoryWSService", docBean = "kmsWikiMaintainDocWSService";
		KmsWikiMaintainCategoryRequest c = new KmsWikiMaintainCategoryRequest();
		// relateId is the caller's own key for the category. The document request below names the
		// category by this key, not by the generated id.
		c.setRelateId(run + "c");
		c.setPriviledgeKey(run);
		c.setFdName(run);
		c.setFdDocCreator("{\"LoginName\":\"admin\"}");
		KmsMaintainCategoryResponse added = SysWebserviceJobsTest.client(IKmsWikiMaintainCategoryWSService.class, cateBean,
				SysWebserviceJobsTest.account(cateBean, null)).addCategories(c);
		// The reply reads "success id:" followed by the new category id, so cutting off that
		// prefix leaves the id that the document is checked against later.
		String cateId = added.getResult().substring("success id:".length());
		// a new document starts the category's wiki flow, the administrator's default one, whose draft node names the
		// handler operation the service submits with
		String cateModel = KmsKnowledgeCategory.class.getName(), h = "handlerSelectType=\"org\" handlerIds=\""
				+ ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId() + "\"";
		// Registers the default template for wiki documents under the category model and the
		// wikiFlow key. The next line reads back the first common template's id to deploy a
		// definition onto.
		LbpmDefaultTemplate.of(KmsWikiMain.class.getName(), cateModel, "wikiFlow");
		String t = ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getCommonTemplate(cateModel, "wikiFlow", true)
				.get(0).getFdId();
		// Deployed in a new transaction. The four nodes run start, draft, review and end along one
		// line, with the admin user as handler of both draft and review.
		TransactionUtils.doInNewTransaction(() -> { ((InternalProcessDefinitionService) SpringBeanUtil.getBean(
				"lbpmProcessDefinitionServiceTarget")).deployNewDefinition(t, cateModel, "wikiFlow", "<process name=\"wikiFlow\"><nodes>"
				+ "<startNode id=\"N1\" name=\"s\"/><draftNode id=\"N2\" name=\"d\" " + h + "><operations><handlerOperation"
				+ " type=\"drafter_submit\" name=\"submit\"/></operations></draftNode><reviewNode id=\"N3\" name=\"r\" " + h
				+ "/><endNode id=\"N4\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line"
				+ " id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/><line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>"); });
		KmsMaintainWikiDocRequest d = new KmsMaintainWikiDocRequest();
		d.setRelateId(run + "d");
		d.setPriviledgeKey(run);
		d.setDocSubject(run + "w");
		// fdDocTemplateId carries the category's relateId, not its generated id.
		d.setFdDocTemplateId(run + "c");
		d.setFdDocCreator("{\"LoginName\":\"admin\"}");
		SectionEntity section = new SectionEntity();
		section.setSectionTitle(run + "intro");
		section.setSectionContent("content");
		d.getSectionList().add(section);
		IKmsWikiMaintainDocWSService docs = SysWebserviceJobsTest.client(IKmsWikiMaintainDocWSService.class, docBean,
				SysWebserviceJobsTest.account(docBean, null));
		// Once addWiki answers success, the document is looked up by its run-unique subject.
		assertEquals("success", docs.addWiki(d).getResult());
		KmsWikiMain doc = (KmsWikiMain) ((IBaseService) SpringBeanUtil.getBean("kmsWikiMainService"))
				.findList("kmsWikiMain.docSubject = '" + run + "w'", null).get(0);
		// The new document must sit in the added category, and its first catalogue entry must
		// carry the section title.
		assertEquals(cateId, doc.getDocCategory().getFdId());
		assertEquals(run + "intro", ((KmsWikiCatelog) ((IBaseService) SpringBeanUtil.getBean("kmsWikiCatelogService"))
				.findList("kmsWikiCatelog.fdMain.fdId = '" + doc.getFdId() + "'", null).get(0)).getFdName());
		SysWebserviceJobsTest.assertRefused(IKmsWikiMaintainDocWSService.class, docBean, p -> p.addWiki(d));
	}

	/** The wiki SOAP service answers an update of a category that its relateId names to no one with the failure status. */
	@Test
	public void updatingAnUnknownCategoryFails() throws Exception {
		String run = "wsu" + System.nanoTime(), cateBean = "kmsWikiMaintainCategoryWSService";
		KmsWikiMaintainCategoryRequest c = new KmsWikiMaintainCategoryRequest();
		c.setRelateId(run + "c");
		c.setPriviledgeKey(run);
		c.setFdName(run);
		c.setDocAlterorId("{\"LoginName\":\"admin\"}");
		assertEquals("fail", SysWebserviceJobsTest.client(IKmsWikiMaintainCategoryWSService.class, cateBean,
				SysWebserviceJobsTest.account(cateBean, null)).updateCategory(c));
	}

	/**
	 * Adds a category with order 1 through the knowledge category service and returns that same
	 * object. Callers read its fdId after the add.
	 */
	static KmsKnowledgeCategory category(String name) throws Exception {
		KmsKnowledgeCategory cate = new KmsKnowledgeCategory();
		cate.setFdName(name);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		return cate;
	}

	/**
	 * Builds a wiki document with the given subject, category and status, publish and create times
	 * of now, delete flag 0 and last edition 2. It holds one catalogue entry named by section, and
	 * the entry and document point at each other before the single add.
	 */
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
