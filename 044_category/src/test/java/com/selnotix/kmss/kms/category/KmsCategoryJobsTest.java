package com.selnotix.kmss.kms.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** The knowledge category jobs as the administrator: a module's settings through the settings action, and the portlet data. */
public class KmsCategoryJobsTest {

	static final String C = "/kms/category/kms_category_main_config/kmsCategoryMainConfig.do",
			P = "/kms/category/kms_category_portlet/kmsCategoryPortlet.do",
			CONFIG = "com.selnotix.kmss.km.collaborate.model.KmCollaborateConfig";

	@Test
	public void keepsSettingsAndListsDocuments() throws Exception {
		String days = String.valueOf(System.nanoTime() % 1000);
		assertTrue(go(C, "method", "update", "modelName", CONFIG, "value(defaultDays)", days, "value(defaultComNums)", "30")
				.contains("操作成功"));
		String edit = go(C, "method", "edit", "modelName", CONFIG);
		assertTrue(edit, edit.contains("name=\"value(defaultDays)\" value=\"" + days + "\"")
				&& edit.contains("name=\"value(defaultComNums)\" value=\"30\""));
		assertTrue(go(C, "method", "edit", "modelName", "com.example.None").contains("操作失败"));
		// a document type the data dictionary does not know lists nothing
		assertEquals("[]", go(P, "method", "getKnowledgeList", "templateType", "com.example.None", "rowsize", "10").trim());
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
