package com.selnotix.kmss.sys.xform;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.sys.xform.maindata.webservice.ISysFormMainDataInsystemWebservice;

import org.junit.Test;

/** The main data SOAP service of 108, called by a CXF client at the started program's address. */
public class SysXformWebserviceJobsTest {

	/** Each of two main data queries answers its templates; an address outside the caller's list is refused. */
	@Test
	public void mainDataSoapService() throws Exception {
		String run = "mw" + System.nanoTime(), bean = "sysFormMainDataInsystemWebservice";
		ISysFormMainDataInsystemWebservice data = SysWebserviceJobsTest.client(ISysFormMainDataInsystemWebservice.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		for (String id : SysXformDataJobsTest.insystems(run)) {
			String got = data.getData("{\"loginName\":\"admin\",\"maindataKey\":\"" + id + "\",\"pageNo\":1,\"pageSize\":10}");
			assertTrue(got, got.contains("\"state\":1") && got.contains(run + "common0") && got.contains(run + "common1"));
		}
		// a query that names no user is answered as the anonymous one: an error in the JSON, not a fault
		String anonymous = data.getData("{\"maindataKey\":\"none" + run + "\",\"pageNo\":1,\"pageSize\":10}");
		assertTrue(anonymous, anonymous.contains("\"state\":0"));
		SysWebserviceJobsTest.assertRefused(ISysFormMainDataInsystemWebservice.class, bean, p -> p.getData("{}"));
	}
}
