/*
 * Runs against a started server and saves two check templates under one unique model name and id,
 * each with a single mapping row whose formula names document fields. A template group then ties
 * both templates to flow node N1. The test asks getTemplateInfo about nodes N1 and N2, then runs
 * execCheck at both, expecting items only at N1.
 */
package com.selnotix.kmss.sys.iassister;

import static com.selnotix.kmss.test.KmssServer.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The document checks of a template document, at two nodes of its flow. */
public class SysIassisterJobsTest {

	/**
	 * T is the template action and C the check action.
	 */
	static final String T = "/sys/iassister/sys_iassister_template/sysIassisterTemplate.do",
			C = "/sys/iassister/sys_iassister_check/sysIassisterCheck.do";

	@Test
	public void answersTheChecksOfANode() throws Exception {
		KmssServer.start();
		String n = "" + System.nanoTime(), model = "com.selnotix.test.Template" + n;
		// The first formula names one field and the second names two, giving three mapping fields
		// between them.
		SysIassisterTemplate one = template(model, n, "$docSubject$"), two = template(model, n, "$fdA$+$fdB$");
		SysIassisterTgroup group = new SysIassisterTgroup();
		group.setFdModelName(model);
		group.setFdModelId(n);
		// One group, named g plus the suffix, shown at node N1 only, whose templates are both
		// templates given by id under "key".
		group.setGroups("[{\"name\":\"g" + n + "\",\"nodes\":[\"N1\"],\"templates\":[{\"key\":\"" + one.getFdId()
				+ "\"},{\"key\":\"" + two.getFdId() + "\"}]}]");
		((IBaseService) SpringBeanUtil.getBean("sysIassisterTgroupService")).add(group);

		JSONObject info = json(page("admin", T, "method", "getTemplateInfo", "templateId", n, "templateModelName", model,
				"nodeId", "N1").body);
		assertTrue(info.getBoolean("success"));
		assertTrue(info.getBoolean("hasCheckItems"));
		// The fields are listed without the $ marks and in template order, first one and then two.
		assertEquals(Arrays.asList("docSubject", "fdA", "fdB"), info.getJSONArray("mappingFields"));
		assertEquals("g" + n, info.getJSONArray("showGroups").getJSONObject(0).getString("name"));
		info = json(page("admin", T, "method", "getTemplateInfo", "templateId", n, "templateModelName", model,
				"nodeId", "N2").body);
		// N2 is in no group's nodes, so it has no items and no groups.
		assertFalse(info.getBoolean("hasCheckItems"));
		assertTrue(info.getJSONArray("showGroups").isEmpty());

		// no check at the node: nothing to report; checks of a template the data dictionary does not know: refused
		JSONObject check = json(page("admin", C, "method", "execCheck", "fdTmplateModelId", n, "fdTemplateModelName",
				model, "nodeId", "N2", "fdPageMode", "edit", "paramData", "[]").body);
		assertTrue(check.getBoolean("success"));
		assertTrue(check.getJSONArray("result").isEmpty());
		check = json(page("admin", C, "method", "execCheck", "fdTmplateModelId", n, "fdTemplateModelName", model,
				"nodeId", "N1", "fdPageMode", "edit", "paramData", "[]").body);
		assertFalse(check.getBoolean("success"));
	}

	/**
	 * Saves a template for the model and id with one mapping row at index 0 whose field is the
	 * given formula; the row points back to the template through docMain.
	 */
	static SysIassisterTemplate template(String model, String id, String field) throws Exception {
		SysIassisterTemplate template = new SysIassisterTemplate();
		template.setFdModelName(model);
		template.setFdModelId(id);
		template.setFdName("t" + field);
		SysIassisterPm pm = new SysIassisterPm();
		pm.setDocMain(template);
		pm.setDocIndex(0);
		pm.setFieldId(field);
		// The one-item list is copied into an ArrayList, which can be changed, unlike the list
		// from Arrays.asList.
		template.setParamsMapping(new ArrayList<SysIassisterPm>(Arrays.asList(pm)));
		((IBaseService) SpringBeanUtil.getBean("sysIassisterTemplateService")).add(template);
		return template;
	}

	/**
	 * Parses a response body as a fastjson object.
	 */
	static JSONObject json(String body) {
		return JSON.parseObject(body);
	}
}
