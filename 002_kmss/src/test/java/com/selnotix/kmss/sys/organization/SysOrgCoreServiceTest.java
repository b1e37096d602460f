/*
 * Saves org records through the Spring services of a started server, queries them through the core
 * and sync services, and removes them in finally blocks. The first test checks a person's lookup,
 * parent, hierarchy id, expansion and auth orgs. The second gives three depts the same change time
 * through an HQL update and reads them over two sync pages.
 */
package com.selnotix.kmss.sys.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.dao.ISysOrgElementDao;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.webservice.out.ISysSynchroGetOrgWebService;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Finds a person and his dept through sysOrgCoreService of the started program, on the MariaDB of
 * kmssconfig.properties; the two are saved through the program's org services.
 */
public class SysOrgCoreServiceTest {

	@Test
	public void findsPersonAndHisDept() throws Exception {
		KmssServer.start();
		IBaseService depts = (IBaseService) SpringBeanUtil.getBean("sysOrgDeptService");
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		ISysOrgCoreService coreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		// A random login name keeps runs on the shared database apart.
		String loginName = "t" + UUID.randomUUID().toString().substring(0, 8);
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName("Sales " + loginName);
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName("Person " + loginName);
		person.setFdLoginName(loginName);
		person.setFdParent(dept);
		// The dept is added before the person that names it as parent, and the deletion below runs
		// the other way round.
		depts.add(dept);
		people.add(person);
		TransactionStatus status = TransactionUtils.beginNewReadTransaction();
		try {
			// The lookup gets the name in upper case and still finds the person.
			SysOrgPerson found = coreService.findByLoginName(loginName.toUpperCase());
			assertNotNull(found);
			assertEquals(person.getFdId(), found.getFdId());
			SysOrgElement parent = coreService.format(found.getFdParent());
			assertTrue(parent instanceof SysOrgDept);
			assertEquals(dept.getFdId(), parent.getFdId());
			// The hierarchy id joins the ids from the top down, each between x marks: x, dept id,
			// x, person id, x.
			assertEquals("x" + dept.getFdId() + "x" + person.getFdId() + "x",
					found.getFdHierarchyId());
			// The new dept holds only the one person.
			assertEquals(Arrays.asList(person.getFdId()),
					coreService.expandToPersonIds(Arrays.asList(dept)));
			assertTrue(coreService.getOrgsUserAuthInfo(found).getAuthOrgIds()
					.contains(dept.getFdId()));
		} finally {
			// The read transaction is rolled back before the records are deleted.
			TransactionUtils.rollback(status);
			people.delete(person.getFdId());
			depts.delete(dept.getFdId());
		}
	}

	/**
	 * The organisation handed out page by page (sysSynchroGetOrgWebService): a page that ends among
	 * elements changed at the same time brings the rest of them, so the next page, changed after
	 * that time, misses none.
	 */
	@Test
	public void syncPagesMissNoElementOfTheSameTime() throws Exception {
		KmssServer.start();
		IBaseService depts = (IBaseService) SpringBeanUtil.getBean("sysOrgDeptService");
		String run = "g" + UUID.randomUUID().toString().substring(0, 8);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			SysOrgDept dept = new SysOrgDept();
			dept.setFdName(run + i);
			ids.add(depts.add(dept));
		}
		// a time of this run's own, in whole seconds, for the three
		Date time = new Date(946684800000L + System.currentTimeMillis() % 100000000L * 1000);
		// The update is committed in a transaction of its own, so the sync's read transaction
		// below sees it.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		((ISysOrgElementDao) SpringBeanUtil.getBean("sysOrgElementDao")).getHibernateSession()
				.createQuery("update SysOrgElement set fdAlterTime=:time where fdId in (:ids)")
				.setParameter("time", time).setParameterList("ids", ids).executeUpdate();
		TransactionUtils.commit(status);
		ISysSynchroGetOrgWebService sync = (ISysSynchroGetOrgWebService) SpringBeanUtil
				.getBean("sysSynchroGetOrgWebService");
		SysSynchroGetOrgInfoContext page = new SysSynchroGetOrgInfoContext();
		// Two per page among three elements of one time: if the rest of that time were not brought
		// along, the first page would end at two, and the next, starting after that time, would
		// miss the third.
		page.setCount(2);
		// Starting one millisecond before the shared time takes in all three.
		page.setBeginTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
				.format(new Date(time.getTime() - 1)));
		status = TransactionUtils.beginNewReadTransaction();
		try {
			SysSynchroOrgResult first = sync.getUpdatedElements(page);
			page.setBeginTimeStamp(first.getTimeStamp());
			// The messages of both pages are joined, and each of the three names must appear in
			// them.
			String both = first.getMessage() + sync.getUpdatedElements(page).getMessage();
			for (int i = 0; i < 3; i++) {
				assertTrue(both, both.contains("\"name\":\"" + run + i + "\""));
			}
		} finally {
			TransactionUtils.rollback(status);
			for (String id : ids) {
				depts.delete(id);
			}
		}
	}
}
