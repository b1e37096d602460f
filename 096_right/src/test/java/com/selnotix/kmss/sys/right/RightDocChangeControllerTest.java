/*
 * Integration tests of the docRightUpdate path against a running server. The first test creates
 * two calendar items as the administrator and posts a change that makes the administrator a reader
 * of both. It then polls with HQL until both items show that reader. The second test posts a
 * change for a model without a data dictionary and expects a 200 answer whose success flag is
 * false.
 */
package com.selnotix.kmss.sys.right;

import static com.selnotix.kmss.test.KmssServer.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.selnotix.kmss.test.KmssServer.Response;

import java.util.Arrays;
import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The rights of documents changed through the REST path. The change needs the data dictionary of
 * the documents' model (its service bean); a model without one is refused.
 */
public class RightDocChangeControllerTest {

	/** The readers of two calendar items are replaced by the administrator; the change runs in its own thread. */
	@Test
	public void replacesTheReadersOfTwoDocuments() throws Exception {
		// Starts the server before any bean is looked up through SpringBeanUtil.
		com.selnotix.kmss.test.KmssServer.start();
		IBaseService calendar = (IBaseService) SpringBeanUtil.getBean("sysCalendarMainService");
		SysOrgPerson admin = (SysOrgPerson) ((ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		String[] ids = new String[2];
		for (int i = 0; i < ids.length; i++) {
			SysCalendarMain doc = new SysCalendarMain();
			// nanoTime gives each created item a distinct subject across runs.
			doc.setDocSubject("right" + System.nanoTime());
			doc.setDocCreator(admin);
			doc.setDocCreateTime(new Date());
			ids[i] = calendar.add(doc);
		}
		// The body names both new ids joined by ';', the calendar model class, and the
		// administrator's id as the reader id, with authReaderCheck set to "true".
		Response r = pageJson("admin", "/data/sys-right/rightDocChange/docRightUpdate", "{\"fdIds\":\"" + ids[0] + ";"
				+ ids[1] + "\",\"modelName\":\"" + SysCalendarMain.class.getName() + "\",\"oprType\":\"2\","
				+ "\"authReaderCheck\":\"true\",\"authReaderIds\":\"" + admin.getFdId() + "\"}");
		// This success flag only says the request was accepted; whether the readers changed is
		// checked by the polling below.
		assertTrue(r.body, JSONObject.fromObject(r.body).getBoolean("success"));
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysCalendarMain.fdId");
		// The left join, filtered to the administrator, returns one row for each document that has
		// the administrator as a reader.
		hql.setJoinBlock("left join sysCalendarMain.authReaders reader");
		hql.setWhereBlock("sysCalendarMain.fdId in (:ids) and reader.fdId=:admin");
		hql.setParameter("ids", Arrays.asList(ids));
		hql.setParameter("admin", admin.getFdId());
		// Polls up to 100 times, 100 ms apart, which is about 10 seconds, because the change
		// completes after the response. It stops as soon as both rows appear.
		for (int i = 0; i < 100 && calendar.findList(hql).size() < 2; i++) {
			Thread.sleep(100);
		}
		// Fails if the change has not reached both documents within that time.
		assertEquals(2, calendar.findList(hql).size());
	}

	@Test
	public void refusesAModelWithoutDictionary() throws Exception {
		// The ids need not exist, since the model itself is expected to be refused.
		Response r = pageJson("admin", "/data/sys-right/rightDocChange/docRightUpdate",
				"{\"fdIds\":\"a;b\",\"modelName\":\"com.selnotix.kmss.sys.rule.model.SysRuleSetDoc\",\"oprType\":\"1\","
						+ "\"authReaderCheck\":\"true\",\"authReaderIds\":\"c\"}");
		// Refusal is reported in the JSON body, not through the HTTP status.
		assertEquals(r.body, 200, r.status);
		assertFalse(r.body, JSONObject.fromObject(r.body).getBoolean("success"));
	}
}
