package com.selnotix.kmss.sys.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

import java.util.Arrays;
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
		String loginName = "t" + UUID.randomUUID().toString().substring(0, 8);
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName("Sales " + loginName);
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName("Person " + loginName);
		person.setFdLoginName(loginName);
		person.setFdParent(dept);
		depts.add(dept);
		people.add(person);
		TransactionStatus status = TransactionUtils.beginNewReadTransaction();
		try {
			SysOrgPerson found = coreService.findByLoginName(loginName.toUpperCase());
			assertNotNull(found);
			assertEquals(person.getFdId(), found.getFdId());
			SysOrgElement parent = coreService.format(found.getFdParent());
			assertTrue(parent instanceof SysOrgDept);
			assertEquals(dept.getFdId(), parent.getFdId());
			assertEquals("x" + dept.getFdId() + "x" + person.getFdId() + "x",
					found.getFdHierarchyId());
			assertEquals(Arrays.asList(person.getFdId()),
					coreService.expandToPersonIds(Arrays.asList(dept)));
			assertTrue(coreService.getOrgsUserAuthInfo(found).getAuthOrgIds()
					.contains(dept.getFdId()));
		} finally {
			TransactionUtils.rollback(status);
			people.delete(person.getFdId());
			depts.delete(dept.getFdId());
		}
	}
}
