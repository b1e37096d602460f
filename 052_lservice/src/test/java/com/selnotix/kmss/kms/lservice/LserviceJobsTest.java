package com.selnotix.kmss.kms.lservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.kms.lservice.util.ConfigUtil;
import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** The learning-service jobs as the administrator: its switches, and the learning modules offered to portal widgets. */
public class LserviceJobsTest {

	static final String CONFIG = "/kms/lservice/lservice_config/lserviceConfig.do",
			MPORTAL = "/kms/lservice/mportal/lserviceMportal.do", MODEL = "com.selnotix.kmss.kms.lservice.config.LserviceConfig";

	@Test
	public void switchesAndModules() throws Exception {
		KmssServer.start();
		go(CONFIG, "method", "update", "modelName", MODEL, "value(kmss.lservice.auth.enabled)", "true",
				"value(kmss.lservice.readers.enabled)", "false");
		assertTrue(ConfigUtil.authEnable());
		assertTrue(!ConfigUtil.readersEnable());
		String edit = go(CONFIG, "method", "edit", "modelName", MODEL);
		assertTrue(edit, edit.contains("name=\"value(kmss.lservice.auth.enabled)\" value=\"true\""));
		go(CONFIG, "method", "update", "modelName", MODEL, "value(kmss.lservice.auth.enabled)", "no");
		assertTrue(!ConfigUtil.authEnable());
		// the points part is present, the credit and learning-time parts are not
		assertEquals("[{\"fdId\":\"integral\",\"fdName\":\"积分\"}]",
				go(MPORTAL, "method", "getCreditAndIntegralAndLearnTimeMoudleData").trim());
		assertEquals("[]", go(MPORTAL, "method", "getMedalAndDiplomaMoudleData").trim());
	}

	/** The learning services with no learning module extending com.selnotix.kmss.kms.lservice: empty answers and the code's refusals. */
	@Test
	public void learningServicesWithoutModules() throws Exception {
		KmssServer.start();
		String L = "/kms/lservice/lservice.do";
		assertEquals("[]", go(L, "method", "refsModules", "fdModelName", "com.example.Producer").trim());
		assertTrue(go(L, "method", "refsModules").contains("记录不存在或已被删除"));
		assertTrue(go(L, "method", "refs", "fdModelName", "com.example.Producer").contains("记录不存在或已被删除"));
		assertTrue(go(L, "method", "readers", "fdModelName", "com.example.Producer").contains("记录不存在或已被删除"));
		assertEquals("{}", go(L, "method", "learnInfo", "modelName", "com.example.Producer").trim());
		for (String method : new String[] { "cardInfo", "cardRecord", "flowRecord", "tasks" }) {
			assertEquals(method, "[]", go(L, "method", method).trim());
		}
		assertTrue(go(L, "method", "PStudyCenterInfo", "q.type", "medal").contains("<p id=\"empty\">"));
		assertEquals("{}", go(L, "method", "getCountNum").trim());
		// validateRefs looks the model's service up through its dictionary: a model that is no learning producer fails there
		KmssServer.Response refs = KmssServer.page("admin", L, "method", "validateRefs", "fdModelName",
				"com.selnotix.kmss.km.asset.model.KmAssetCard", "List_Selected", "x");
		assertTrue(refs.status + refs.body, refs.status == 500 && refs.body.contains("ClassCastException"));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
