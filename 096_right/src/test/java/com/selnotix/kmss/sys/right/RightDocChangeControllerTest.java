package com.selnotix.kmss.sys.right;

import static com.selnotix.kmss.test.KmssServer.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnotix.kmss.test.KmssServer.Response;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The rights of documents changed through the REST path. The change needs the data dictionary of
 * the documents' model (its service bean); a model without one is refused.
 */
public class RightDocChangeControllerTest {

	@Test
	public void refusesAModelWithoutDictionary() throws Exception {
		Response r = pageJson("admin", "/data/sys-right/rightDocChange/docRightUpdate",
				"{\"fdIds\":\"a;b\",\"modelName\":\"com.selnotix.kmss.sys.rule.model.SysRuleSetDoc\",\"oprType\":\"1\","
						+ "\"authReaderCheck\":\"true\",\"authReaderIds\":\"c\"}");
		assertEquals(r.body, 200, r.status);
		assertFalse(r.body, JSONObject.fromObject(r.body).getBoolean("success"));
	}
}
