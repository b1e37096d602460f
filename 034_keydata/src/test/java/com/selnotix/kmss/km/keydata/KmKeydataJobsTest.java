/*
 * Drives the key data module as the administrator, through its action pages and the quartz
 * scheduler. The first test creates categories through their services, then works through customer
 * and supplier records, availability switches and usage records. The second test runs the
 * synchronisation job and reads its job log. A nanoTime suffix keeps each run's records apart.
 */
package com.selnotix.kmss.km.keydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The key data jobs as the administrator: two customers and a supplier in their categories (kept by the service:
 *  the category models name no form), a customer disabled, enabled and disabled again,
 *  the record with the pages that use it. */
public class KmKeydataJobsTest {

	/**
	 * K is the module's URL prefix; OK is the text a successful action returns.
	 */
	static final String K = "/km/keydata/", OK = "操作成功";

	@Test
	public void keepsCustomersAndSuppliers() throws Exception {
		String run = "kd" + System.nanoTime();
		KmssServer.start();
		// Class, service bean and list URL all come from the name: "Customer" gives
		// com.selnotix.kmss.km.keydata.customer.model.KmCustomerCategory, the bean
		// kmCustomerCategoryService and km_customer_category/kmCustomerCategory.do.
		for (String c : new String[] { "Customer", "Supplier", "Project" }) {
			SysSimpleCategoryAuthTmpModel category = (SysSimpleCategoryAuthTmpModel) Class
					.forName("com.selnotix.kmss.km.keydata." + c.toLowerCase() + ".model.Km" + c + "Category").newInstance();
			category.setFdName(run + c.toLowerCase());
			((IBaseService) SpringBeanUtil.getBean("km" + c + "CategoryService")).add(category);
			String list = go(K + "km_" + c.toLowerCase() + "_category/km" + c + "Category.do", "method", "list", "rowsize", "1000");
			assertTrue(list, list.contains(run + c.toLowerCase()));
		}
		String cate = find("kmCustomerCategoryService", "fdName = '" + run + "customer'").getFdId();
		String C = K + "km_customer_main/kmCustomerMain.do";
		// Creates two customers, run1 and run2, with phones 5551 and 5552, in the customer
		// category.
		for (String n : new String[] { "1", "2" }) {
			String save = go(C, "method", "save", "fdName", run + n, "fdCode", run + n, "fdIsAvailable", "true",
					"fdCustomerCategoryId", cate, "fdPhone", "555" + n);
			assertTrue(save, save.contains(OK));
		}
		String list = go(C, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(run + "1") && list.contains(run + "2"));
		IBaseModel one = find("kmCustomerMainService", "fdCode = '" + run + "1'");
		assertTrue(go(C, "method", "view", "fdId", one.getFdId()).contains("<span id=\"fdPhone\">5551</span>"));
		// disableAll takes the ids in List_Selected; the stored flag is then read straight from
		// the service.
		assertTrue(go(C, "method", "disableAll", "List_Selected", one.getFdId()).contains(OK));
		assertEquals(Boolean.FALSE, ((KmCustomerMain) find("kmCustomerMainService", "fdCode = '" + run + "1'")).getFdIsAvailable());
		// The same call sent through pageGet is expected to fail.
		assertTrue(KmssServer.pageGet("admin", C, "method", "disableAll", "List_Selected", one.getFdId()).body.contains("操作失败"));
		assertTrue(go(C, "method", "enableAll", "List_Selected", one.getFdId()).contains(OK));
		// The fdIsAvailable list filter shows the record after enableAll and hides it once
		// updateAvailable sets false.
		assertTrue(go(C, "method", "list", "rowsize", "1000", "fdIsAvailable", "true").contains(run + "1"));
		assertTrue(go(C, "method", "updateAvailable", "fdId", one.getFdId(), "fdIsAvailable", "false").contains(OK));
		assertTrue(!go(C, "method", "list", "rowsize", "1000", "fdIsAvailable", "true").contains(run + "1"));
		// showUsed and showUsed2 take the record id under different parameter names, fdId and
		// keydataId.
		assertTrue(go(C, "method", "showUsed", "fdId", one.getFdId()).contains("<span id=\"fdCode\">" + run + "1</span>"));
		assertTrue(go(C, "method", "showUsed2", "keydataId", one.getFdId()).contains("<span id=\"fdName\">" + run + "1</span>"));
		String S = K + "km_supplier_main/kmSupplierMain.do";
		String supplier = go(S, "method", "save", "fdName", run + "s", "fdCode", run + "s", "fdIsAvailable", "true",
				"fdSupplierCategoryId", find("kmSupplierCategoryService", "fdName = '" + run + "supplier'").getFdId());
		assertTrue(supplier, supplier.contains(OK));
		assertTrue(go(S, "method", "list", "rowsize", "1000").contains(run + "s"));
		String sid = find("kmSupplierMainService", "fdCode = '" + run + "s'").getFdId();
		assertTrue(go(S, "method", "showUsed2", "keydataId", sid).contains("<span id=\"fdCode\">" + run + "s</span>"));
		String U = K + "km_keydata_used/kmKeydataUsed.do";
		// With no parameters the insert answers with a fail message; with keydataId, formName and
		// modelId its trimmed body is exactly success.
		assertTrue(KmssServer.page("admin", U, "method", "insertKeydataUsed").body.contains("fail"));
		assertEquals("success", go(U, "method", "insertKeydataUsed", "keydataId", sid, "formName", "kmSupplierMainForm",
				"modelId", run + "m").trim());
		assertTrue(go(U, "method", "list", "rowsize", "1000").contains(run + "m"));
		// a record's own screens: the new form, the edit form, an update seen on its view, a delete gone from the list
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "edit", "fdId", one.getFdId()).contains("value=\"" + run + "1\""));
		// The update sends the whole record again, keeping code run1 while renaming it to run plus
		// "u".
		assertTrue(go(C, "method", "update", "fdId", one.getFdId(), "fdName", run + "u", "fdCode", run + "1", "fdIsAvailable", "true",
				"fdCustomerCategoryId", cate).contains(OK));
		assertTrue(go(C, "method", "view", "fdId", one.getFdId()).contains("<span id=\"fdName\">" + run + "u</span>"));
		String two = find("kmCustomerMainService", "fdCode = '" + run + "2'").getFdId();
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(!go(C, "method", "list", "rowsize", "1000").contains(run + "2"));
		// listChildren lists the category's records, and the renamed customer is still among them.
		assertTrue(go(C, "method", "listChildren", "categoryId", cate, "rowsize", "1000").contains(run + "u"));
		// a category (no form: it only lists and deletes)
		String P = K + "km_project_category/kmProjectCategory.do";
		String project = find("kmProjectCategoryService", "fdName = '" + run + "project'").getFdId();
		assertTrue(KmssServer.pageGet("admin", P, "method", "delete", "fdId", project).body.contains(OK));
		assertTrue(!go(P, "method", "list", "rowsize", "1000").contains(run + "project"));
	}

	/** the nightly sync run through sys/quartz: no module extends the key data's point with an outer source, so it starts and ends with nothing to copy */
	@Test
	public void runsTheSync() throws Exception {
		String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		ClusterBehindLicence.start();
		// start is one second before now, and only job logs started from then on are read.
		java.util.Date start = new java.util.Date(System.currentTimeMillis() - 1000);
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		IBaseModel job = find("sysQuartzJobService", "sysQuartzJob.fdJobService = 'keydataSynchroService' and sysQuartzJob.fdJobMethod = 'synchroAll'");
		String ran = go(Q, "method", "run", "fdId", job.getFdId());
		assertTrue(ran, ran.contains("已安排运行当前定时任务"));
		SysLogJob log = null;
		// Polls up to 300 times at 100 ms, about 30 seconds, for a finished log of this job,
		// meaning one that has an end time.
		for (int i = 0; i < 300 && log == null; i++) {
			Thread.sleep(100);
			HQLInfo logs = new HQLInfo();
			logs.setWhereBlock("sysLogJob.fdJobClass = 'keydataSynchroService.synchroAll()' and sysLogJob.fdStartTime >= :start and sysLogJob.fdEndTime is not null");
			logs.setParameter("start", start);
			log = (SysLogJob) ((IBaseService) SpringBeanUtil.getBean("sysLogJobService")).findFirstOne(logs);
		}
		// A successful log that begins with the sync start message and holds no per-source start
		// message shows that nothing was copied; the log's messages become the failure text.
		assertTrue(log.getFdMessages(), log.getFdSuccess() && log.getFdMessages().startsWith("主数据同步开始") && !log.getFdMessages().contains("开始同步"));
	}

	static IBaseModel find(String service, String where) throws Exception {
		// Calls KmssServer.start before each lookup, then returns the first record of the service
		// that matches the where clause.
		KmssServer.start();
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	static String go(String path, String... nameValues) throws Exception {
		// Returns the body of the page requested as admin with the given name-value pairs.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
