/*
 * Tests the URL block end to end: it creates a throwaway department and person, stores a block on
 * one edition URL, reloads the block cache, and then requests pages as that person and as admin.
 * The login includes System.nanoTime, so repeated runs do not clash. The finally block removes
 * everything the test created.
 */
package com.selnotix.kmss.sys.admin;

import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.threadmonitor.model.SysAdminUrlBlock;
import com.selnotix.kmss.sys.admin.threadmonitor.service.spring.SysAdminUrlBlockCacheManager;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/**
 * The thread monitor filter of web.xml: a user is turned away from a blocked URL with its reason,
 * the administrator is not, and other URLs pass.
 */
public class SysAdminThreadMonitorTest {

	@Test
	public void blocksAUrlForUsers() throws Exception {
		KmssServer.start();
		IBaseService blocks = (IBaseService) SpringBeanUtil.getBean("sysAdminUrlBlockService");
		IBaseService depts = (IBaseService) SpringBeanUtil.getBean("sysOrgDeptService");
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		String login = "h5" + System.nanoTime(), reason = "维护中 " + login;
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName("Dept " + login);
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName("Person " + login);
		person.setFdLoginName(login);
		person.setFdParent(dept);
		// The department is saved first because the person refers to it as its parent.
		depts.add(dept);
		people.add(person);
		SysAdminUrlBlock block = new SysAdminUrlBlock();
		block.setFdUrl("/sys/edition/sys_edition_main/sysEditionMain.do?method=newVersion");
		block.setFdDescription(reason);
		blocks.add(block);
		// as the message of a changed block list does on every server
		((SysAdminUrlBlockCacheManager) SpringBeanUtil.getBean("sysAdminUrlBlockCacheManager")).receiveMessage(null);
		try {
			// Alternating names and values; method=newVersion is what makes the request match the
			// blocked URL.
			String[] range = { "method", "newVersion", "mainVersion", "1", "auxiVersion", "0" };
			String refused = pageGet(login, "/sys/edition/sys_edition_main/sysEditionMain.do", range).body;
			// The refused page must show the block's reason and must not be the normal page, which
			// is recognised by its id="min" element.
			assertTrue(refused, refused.contains(reason) && !refused.contains("id=\"min\""));
			assertTrue(pageGet("admin", "/sys/edition/sys_edition_main/sysEditionMain.do", range).body.contains("id=\"min\""));
			// The same servlet with method=list does not match the blocked URL, so the reason must
			// not appear.
			assertFalse(pageGet(login, "/sys/edition/sys_edition_main/sysEditionMain.do", "method", "list").body
					.contains(reason));
		} finally {
			// Deletes in the reverse order of creation: the block, then the person, then the
			// department the person belongs to.
			blocks.delete(block);
			people.delete(person.getFdId());
			depts.delete(dept.getFdId());
		}
	}
}
