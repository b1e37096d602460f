package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The workflow's administration tools, audit notes, sub-flows and imports, as the administrator. */
public class LbpmServiceActionsJobsTest {

	static final String S = "/sys/lbpmservice/support/", OK = "操作成功";

	@Test
	public void changesNodesOfTemplatesWithTheTools() throws Exception {
		String t = S + "lbpm_tools/lbpmTools.do", run = "tl" + System.nanoTime();
		LbpmTemplate tpl = template(run);
		String nodes = go(t, "method", "listNodeName", "nodeName", run);
		assertTrue(nodes, nodes.contains("<td>" + run + "a</td>") && nodes.contains("<td>" + run + "b</td>"));
		String a = selected(nodes, run + "a");
		ok(go(t, "method", "updateNodeName", "List_Selected", a, "updateName", run + "c"));
		nodes = go(t, "method", "listNodeName", "nodeName", run);
		assertTrue(nodes, nodes.contains("<td>" + run + "c</td>") && !nodes.contains(run + "a"));
		String handled = go(t, "method", "listHandlerName", "handlerId", admin(), "orderby", "lbpmNodeDefinition.fdId", "ordertype",
				"down", "rowsize", "20");
		assertTrue(handled, handled.contains("<td>" + run + "b</td>"));
		String everyone = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("everyone").getFdId();
		ok(go(t, "method", "updateHandlerName", "List_Selected", selected(nodes, run + "b"), "beforeId", admin(),
				"beforeName", "管理员", "updateId", everyone, "updateName", "everyone"));
		for (String[] x : new String[][] { { "FingerPrint", "isCanFingerPrint" }, { "FacePrint", "isCanFacePrint" } }) {
			String list = go(t, "method", "list" + x[0], "nodeName", run, x[1], "true");
			assertTrue(list, list.contains(run + "b"));
			ok(go(t, "method", "update" + x[0], "List_Selected", selected(list, run + "b"), x[1], "true"));
			assertTrue(!go(t, "method", "list" + x[0], "nodeName", run, x[1], "true").contains(run + "b"));
		}
		String timeouts = go(t, "method", "listNodeTimeout", "nodeName", run, "nodeTimeoutType", "1");
		assertTrue(timeouts, timeouts.contains(run + "b"));
		ok(go(t, "method", "updateNodeTimeout", "List_Selected", selected(timeouts, run + "b"), "nodeTimeoutType", "1",
				"dayOfUpdate", "2", "hourOfUpdate", "0", "minuteOfUpdate", "0"));
		assertTrue(go(t, "method", "listNodeTimeout", "nodeName", run, "nodeTimeoutType", "1").contains("2"));
		String templates = go(t, "method", "listNotifyType", "rowsize", "50");
		assertTrue(templates, templates.contains("value=\"" + tpl.getFdId() + "\""));
		ok(go(t, "method", "updateNotifyType", "List_Selected", tpl.getFdId(), "notifyType", "todo"));
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		String xml = ((ILbpmTemplateService) SpringBeanUtil.getBean("lbpmTemplateService")).getLastDefinitionByTemplate(tpl)
				.getDetailDefinitionXml();
		TransactionUtils.getTransactionManager().commit(tx);
		assertTrue(xml, xml.contains("notifyType=\"todo\""));
		ok(go(t, "method", "updateWorkTimeData", "startDate", "2020-01-01 00:00", "endDate", "2020-01-02 00:00"));
		ok(go(t, "method", "updateCostTimeData", "modelNames", "x", "cateIds", " ", "templateIds", " "));
		// the updates take posts only; a date out of its format is the code's own error
		assertTrue(!KmssServer.pageGet("admin", t, "method", "updateNodeName", "List_Selected", a, "updateName", "x").body.contains(OK));
		assertTrue(!go(t, "method", "updateWorkTimeData", "startDate", "x", "endDate", "y").contains(OK));
	}

	/** A template of the supervision category with two review nodes of the administrator, run + "a" and run + "b". */
	static LbpmTemplate template(String run) throws Exception {
		KmssServer.start();
		String h = "handlerSelectType=\"org\" handlerIds=\"" + admin() + "\"";
		return LbpmProcessJobsTest.template(run, id(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<reviewNode id=\"N2\" name=\"" + run + "a\" " + h + "/><reviewNode id=\"N3\" name=\"" + run + "b\" " + h
				+ "/><endNode id=\"N4\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
				+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/><line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>");
	}

	/** The List_Selected value of the row showing the name. */
	static String selected(String list, String name) {
		Matcher m = Pattern.compile("name=\"List_Selected\" value=\"([^\"]+)\">[^<]*</td><td>" + name + "</td>").matcher(list);
		assertTrue(list, m.find());
		return m.group(1);
	}

	static void ok(String body) {
		assertTrue(body, body.contains(OK));
	}

	static String admin() throws Exception {
		return ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
