/*
 * Tests the number rules through the number rule action and the flow service on a started server,
 * as admin. Each test uses a nanoTime suffix, so the model names and rule names it makes are its
 * own. content builds a rule made of a constant prefix and a three-digit counter, so the first
 * number drawn is the prefix followed by "001". Counters are read from and stored to the rule's
 * flow row between draws, which is why the monthly test can move the last-draw date back a year
 * and expect the counter to start again.
 */
package com.selnotix.kmss.sys.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.number.exception.NumberKmssException;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.net.URLEncoder;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/** The number rules as the administrator: kept, listed, cloned, checked, and numbers issued from one. */
public class SysNumberJobsTest {

	/**
	 * OK is the success notice that the rule action's answers are checked for.
	 */
	static final String M = "/sys/number/sys_number_main/sysNumberMain.do", OK = "操作成功";

	@BeforeClass
	public static void start() throws Exception {
		// Starts the server, which SpringBeanUtil and go need.
		KmssServer.start();
	}

	/**
	 * The constant element is followed by a counter with len 3, period "0", start 1 and step 1:
	 * content("A5-") issues "A5-001" first.
	 */
	static String content(String prefix) {
		return "[{\"type\":\"const\",\"id\":\"100\",\"name\":\"" + prefix + "\",\"ruleData\":{\"value\":\"" + prefix
				+ "\"}},{\"type\":\"flow\",\"id\":\"101\",\"name\":\"001\",\"ruleData\":{\"len\":\"3\",\"period\":\"0\","
				+ "\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]";
	}

	/**
	 * A single test, because each step uses rules saved by the steps before it.
	 */
	@Test
	public void keepsRulesAndIssuesNumbers() throws Exception {
		String n = Long.toString(System.nanoTime()), model = "test.Model" + n, one = IDGenerator.generateID(),
				two = IDGenerator.generateID();
		// The add form must come back with the model name already filled in.
		assertTrue(go(M, "method", "add", "modelName", model).contains("name=\"fdModelName\" value=\"" + model + "\""));
		// Rule one is the default (flag "0"); rule two, saved next, is not.
		assertTrue(go(M, "method", "save", "fdId", one, "fdName", "a" + n, "fdModelName", model, "fdOrder", "1",
				"fdDefaultFlag", "0", "fdTemplateFlag", "0", "fdContent", content("A" + n + "-")).contains(OK));
		assertTrue(go(M, "method", "save", "fdId", two, "fdName", "b" + n, "fdModelName", model, "fdOrder", "2",
				"fdDefaultFlag", "1", "fdTemplateFlag", "0", "fdContent", content("B" + n + "-")).contains(OK));
		// No fdId and a non-numeric fdOrder: the answer must name the field that was refused.
		assertTrue(go(M, "method", "save", "fdName", "c" + n, "fdModelName", model, "fdOrder", "x").contains("fdOrder"));
		String list = go(M, "method", "list", "modelName", model, "rowsize", "1000");
		// The model name is unique, so exactly the two saved rules are counted.
		assertTrue(list, list.contains("a" + n) && list.contains("b" + n) && list.contains("<p id=\"total\">2</p>"));
		// Searching by name narrows the list to the one rule.
		assertTrue(go(M, "method", "list", "modelName", model, "fdSearchName", "b" + n).contains("<p id=\"total\">1</p>"));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"fdName\">a" + n + "</span>"));
		assertTrue(go(M, "method", "edit", "fdId", two).contains("value=\"b" + n + "\""));
		// Renames rule two to "e<n>" and keeps its other values.
		String upd = go(M, "method", "update", "fdId", two, "fdName", "e" + n, "fdModelName", model, "fdOrder", "2",
				"fdDefaultFlag", "1", "fdTemplateFlag", "0", "fdContent", content("B" + n + "-"));
		assertTrue(upd, upd.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", two).contains("<span id=\"fdName\">e" + n + "</span>"));
		// Cloning rule one must offer its name with the copy suffix.
		String clone = go(M, "method", "clone", "cloneModelId", one, "modelName", model);
		assertTrue(clone, clone.contains("value=\"a" + n + "的拷贝\""));
		// The JSON must begin with the id and the default flag "0" of rule one.
		assertTrue(go(M, "method", "getSysNumberMainModel", "fdId", one).startsWith("{\"fdId\":\"" + one + "\",\"fdDefaultFlag\":\"0\""));
		// An unknown id gives an empty body.
		assertEquals("", go(M, "method", "getSysNumberMainModel", "fdId", "x" + n));
		// Asks with rule two's id but rule one's content, URL-encoded because it is sent as a
		// parameter; the answer must be "1".
		assertEquals("1", go(M, "method", "isExistsNumberRule", "modelId", two, "modelName", model, "fdContent",
				URLEncoder.encode(content("A" + n + "-"), "UTF-8")));
		// Rule one's counter start must be accepted, while the limit "nothing" is refused.
		assertTrue(go(M, "method", "validateFlowStart", "mainId", one).contains("\"isOk\":true"));
		assertTrue(go(M, "method", "validateFlowLimits", "mainId", one, "limit", "nothing").contains("\"isOk\":false"));
		// the numbers a rule has issued (none yet); an unknown rule is refused
		ISysNumberFlowService flow = (ISysNumberFlowService) SpringBeanUtil.getBean("sysNumberFlowService");
		// Before any draw, rule one has issued nothing.
		assertTrue(flow.generateFlowNumberWithoutCustom(one, null).isEmpty());
		// numbers drawn for a document from the rule it is bound to, each reading the counters the last one stored
		SysNumberMain doc = new SysNumberMain();
		// Both draws use the same document; the second reads the counter the first stored, so it
		// gives 002.
		assertEquals("A" + n + "-001", flow.generateFlowNumber(doc, one));
		assertEquals("A" + n + "-002", flow.generateFlowNumber(doc, one));
		try {
			// An unknown rule id must throw NumberKmssException; any other outcome fails.
			flow.generateFlowNumberWithoutCustom("x" + n, null);
			fail();
		} catch (NumberKmssException e) {
			// the code's own refusal: no rule bound
		}
		// the documents that use a rule
		SysNumberMainMapp mapp = new SysNumberMainMapp();
		// Binds document "d<n>" of the test model to rule one, with the number already drawn.
		mapp.setFdModelName(model);
		mapp.setFdModelId("d" + n);
		mapp.setFdNumber((SysNumberMain) ((IBaseService) SpringBeanUtil.getBean("sysNumberMainService")).findByPrimaryKey(one));
		mapp.setFdContent("A" + n + "-001");
		((ISysNumberMainMappService) SpringBeanUtil.getBean("sysNumberMainMappService")).add(mapp);
		String refs = go("/sys/number/sys_number_main_mapp/sysNumberMainMapp.do", "method", "getTemplateRefNow", "fdId", one);
		// The reference list must count one use and show its number.
		assertTrue(refs, refs.contains("<p id=\"total\">1</p>") && refs.contains("A" + n + "-001"));
		// A non-numeric rowsize gets the failure notice.
		assertTrue(go("/sys/number/sys_number_main_mapp/sysNumberMainMapp.do", "method", "getTemplateRefNow", "fdId", one,
				"rowsize", "x").contains("操作失败"));
	}

	@Test
	public void monthlyCounterStartsAgainInTheSameMonthOfAnotherYear() throws Exception {
		// The period is changed from "0" to "2", the setting the test's name treats as a monthly
		// reset.
		String n = Long.toString(System.nanoTime()), id = IDGenerator.generateID();
		assertTrue(go(M, "method", "save", "fdId", id, "fdName", "m" + n, "fdModelName", "test.Month" + n, "fdOrder", "1",
				"fdDefaultFlag", "0", "fdTemplateFlag", "0",
				"fdContent", content("M" + n + "-").replace("\"period\":\"0\"", "\"period\":\"2\"")).contains(OK));
		ISysNumberFlowService flow = (ISysNumberFlowService) SpringBeanUtil.getBean("sysNumberFlowService");
		// The first draw issues 001 and stores a last-draw date.
		assertEquals("M" + n + "-001", flow.generateFlowNumber(new SysNumberMain(), id));
		// the last number was drawn a year ago, in this same month
		ISysNumberMainFlowService flows = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
		// Loads the rule's counter row, then moves its last-draw date back exactly one year.
		SysNumberMainFlow row = (SysNumberMainFlow) flows.getSysNumberMainFlow(id, null, false);
		Calendar last = Calendar.getInstance();
		last.setTime(row.getFdBeforeGetDate());
		last.add(Calendar.YEAR, -1);
		row.setFdBeforeGetDate(last.getTime());
		flows.update(row);
		// Same month but another year: the counter starts again at 001 instead of going on to 002.
		assertEquals("M" + n + "-001", flow.generateFlowNumber(new SysNumberMain(), id));
	}

	/**
	 * Sends every request as admin and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
