/*
 * Checks the clean-up task for KmSmissiveNumber records end to end on a running server. The test
 * saves a monthly numbering rule as the administrator and looks up that rule's flow. It then
 * stores four numbers with different creation times and flow references and runs the task until
 * the expired numbers are gone. Finally it checks what getTempNumFromDb returns before and after
 * deleteTempNumFromDb. The helpers number, find and service wrap the Spring bean calls.
 */
package com.selnotix.kmss.km.smissive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.KmImissiveJobsTest;
import com.selnotix.kmss.km.smissive.model.KmSmissiveNumber;
import com.selnotix.kmss.km.smissive.service.IKmSmissiveNumberService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The held-back numbers of signed documents and their clean-up task, as the administrator. */
public class KmSmissiveJobsTest {

	@Test
	public void cleansUpExpiredNumbers() throws Exception {
		// The nano time makes the rule's name unique for each run, and the generated id lets the
		// test query the rule it saved.
		String n = Long.toString(System.nanoTime()), rule = IDGenerator.generateID();
		assertTrue(KmssServer.page("admin", "/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdId", rule,
				"fdName", "s" + n, "fdModelName", KmSmissiveNumber.class.getName(), "fdOrder", "1", "fdDefaultFlag", "0",
				"fdTemplateFlag", "0", "fdContent", "[{\"type\":\"flow\",\"id\":\"101\",\"name\":\"001\",\"ruleData\":"
						+ "{\"len\":\"3\",\"period\":\"2\",\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]")
				.body.contains("操作成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysNumberMainFlow.fdNumberMain.fdId = :id");
		hql.setParameter("id", rule);
		String flow = ((IBaseModel) service("sysNumberMainFlowService").findFirstOne(hql)).getFdId();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -2);
		// Values have the shape letter#digit#flowId; the unknown number points at "x"+n, which is
		// not the id of the rule's flow.
		String now = number(rule, "a#1#" + flow, new Date()), old = number(rule, "b#2#" + flow, before.getTime()),
				unknown = number(rule, "c#3#x" + n, new Date());
		// before is already two months back, so ten more months put lastYear twelve months back,
		// which is this month a year ago.
		before.add(Calendar.MONTH, -10);
		String lastYear = number(rule, "d#4#" + flow, before.getTime());
		IKmSmissiveNumberService numbers = (IKmSmissiveNumberService) service("kmSmissiveNumberService");
		// No number was stored with "x"+n as fdNumberId, so the lookup gives the empty string.
		assertEquals("", numbers.getTempNumFromDb("x" + n));
		// a monthly flow: this month's number stays, one of two months ago, one of this month a year ago and one of an
		// unknown flow go
		KmImissiveJobsTest.runTask("kmSmissiveNumberService",
				() -> find(old) == null && find(unknown) == null && find(lastYear) == null);
		assertNotNull(find(now));
		// After the clean-up, only this month's number is left under the rule, so its value comes
		// back.
		assertEquals("a#1#" + flow, numbers.getTempNumFromDb(rule));
		numbers.deleteTempNumFromDb(rule, "");
		// Once deleteTempNumFromDb runs with an empty second argument, the rule has no number left
		// to return.
		assertEquals("", numbers.getTempNumFromDb(rule));
	}

	static String number(String rule, String value, Date created) throws Exception {
		KmSmissiveNumber number = new KmSmissiveNumber();
		number.setFdNumberId(rule);
		number.setFdNumberValue(value);
		number.setDocCreateTime(created);
		return service("kmSmissiveNumberService").add(number);
	}

	static Object find(String id) throws Exception {
		return service("kmSmissiveNumberService").findByPrimaryKey(id, null, true);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
