/*
 * Checks knowledge category actions as admin against a running server. The settings action stores
 * and shows config values for another module's config class and refuses an unknown class. The
 * portlet lists newly published multi-documents with their creator, leaves out a draft, and
 * returns "[]" for a document type it does not know.
 */
package com.selnotix.kmss.kms.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The knowledge category jobs as the administrator: a module's settings through the settings action, and the portlet data. */
public class KmsCategoryJobsTest {

	/**
	 * C is the settings action, P the portlet action, CONFIG the config class whose values are
	 * written.
	 */
	static final String C = "/kms/category/kms_category_main_config/kmsCategoryMainConfig.do",
			P = "/kms/category/kms_category_portlet/kmsCategoryPortlet.do",
			CONFIG = "com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig";

	@Test
	public void keepsSettingsAndListsDocuments() throws Exception {
		// A value from 0 to 999 that changes between runs, so the edit page showing it proves this
		// run's update, not a value left earlier.
		String days = String.valueOf(System.nanoTime() % 1000);
		assertTrue(go(C, "method", "update", "modelName", CONFIG, "value(defaultDays)", days, "value(defaultComNums)", "30")
				.contains("操作成功"));
		String edit = go(C, "method", "edit", "modelName", CONFIG);
		assertTrue(edit, edit.contains("name=\"value(defaultDays)\" value=\"" + days + "\"")
				&& edit.contains("name=\"value(defaultComNums)\" value=\"30\""));
		// An unknown config class makes the edit page show the failure message.
		assertTrue(go(C, "method", "edit", "modelName", "com.example.None").contains("操作失败"));
		// a document type the data dictionary does not know lists nothing
		assertEquals("[]", go(P, "method", "getKnowledgeList", "templateType", "com.example.None", "rowsize", "10").trim());
	}

	/** the portlet's newest published multi-documents: two just published are listed with their creator, a draft is not; also without a document type */
	@Test
	public void listsPublishedDocuments() throws Exception {
		KmssServer.start();
		String run = "kc" + System.nanoTime();
		IBaseService docs = (IBaseService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		KmsKnowledgeCategory cate = new KmsKnowledgeCategory();
		cate.setFdName(run);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		// The admin person is the creator, so the list must show admin's display name.
		SysOrgPerson admin = (SysOrgPerson) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		// The part after the first letter is the status: "a30".substring(1) gives "30" for a and
		// b, and "c10" gives "10", the one expected to be left out.
		for (String n : new String[] { "a30", "b30", "c10" }) {
			KmsMultidocKnowledge doc = new KmsMultidocKnowledge();
			doc.setDocSubject(run + n);
			doc.setDocCategory(cate);
			doc.setDocStatus(n.substring(1));
			doc.setDocCreator(admin);
			doc.setDocCreateTime(new Date());
			doc.setDocPublishTime(new Date());
			doc.setDocDeleteFlag(0);
			doc.setFdKnowledgeType(1);
			docs.add(doc);
		}
		// rowsize 50 leaves room for both new documents among any others.
		String list = go(P, "method", "getKnowledgeList", "templateType", KmsMultidocKnowledge.class.getName(), "rowsize", "50");
		assertTrue(list, list.contains("\"text\":\"" + run + "a30\"") && list.contains("\"text\":\"" + run + "b30\"")
				&& list.contains("\"creator\":\"管理员\"") && !list.contains(run + "c10"));
		// without a document type the rows are read as knowledge documents
		list = go(P, "method", "getKnowledgeList", "rowsize", "1000");
		// rowsize 1000 so the new row still fits when many other documents are listed.
		assertTrue(list, list.contains("\"text\":\"" + run + "a30\""));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
