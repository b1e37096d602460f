/*
 * Drives the lock admin screen end to end. It takes two locks through the lock service under one
 * owner string, checks that both appear in the full list and that neither appears in the timeout
 * list, and releases one through the screen. It then checks that only the other remains, and that
 * a release sent by GET for the remaining lock shows the failure text. The finally block unlocks
 * both locks whatever the assertions do.
 */
package com.selnotix.kmss.component.locker;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.sys.admin.dbchecker.model.DbCheckLocker;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.config.model.SysDaemonLock;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The lock screen as the administrator: two locks taken through the lock service, one released. */
public class ComponentLockerJobsTest {

	static final String DO = "/component/locker/componentLockerMain.do";

	@Test
	public void listsAndReleasesLocks() throws Exception {
		// a released lock is announced to the other servers of the cluster
		ClusterBehindLicence.start();
		IComponentLockService locks = (IComponentLockService) SpringBeanUtil.getBean("componentLockService");
		DbCheckLocker check = new DbCheckLocker();
		SysDaemonLock daemon = new SysDaemonLock();
		// The nanoTime suffix makes the owner unique to this run, so the text checks cannot match
		// locks left by another run.
		String owner = "h5-" + System.nanoTime();
		locks.tryLock(check, owner);
		locks.tryLock(daemon, owner);
		try {
			String all = pageGet("admin", DO, "method", "listAllLockers", "rowsize", "1000").body;
			assertTrue(all, all.contains("value=\"" + check.getFdId() + "\"") && all.contains("value=\"" + daemon.getFdId() + "\"")
					&& all.contains(owner));
			// just taken, so not yet timed out
			assertFalse(pageGet("admin", DO, "method", "listTimeoutLockers", "rowsize", "1000").body.contains(owner));
			// The test only checks that the page returned after a posted release mentions
			// listAllLockers.
			assertTrue(page("admin", DO, "method", "releaseLockers", "List_Selected", daemon.getFdId()).body
					.contains("listAllLockers"));
			String left = pageGet("admin", DO, "method", "listAllLockers", "rowsize", "1000").body;
			assertTrue(left.contains("value=\"" + check.getFdId() + "\"") && !left.contains("value=\"" + daemon.getFdId() + "\""));
			// Same action, sent with pageGet instead of page, for the lock that is still held; the
			// expected answer is the failure text.
			assertTrue(pageGet("admin", DO, "method", "releaseLockers", "List_Selected", check.getFdId()).body
					.contains("操作失败"));
		} finally {
			// Unlocks both locks whether or not an assertion failed, including the daemon lock
			// that was already released through the screen.
			locks.unLock(check);
			locks.unLock(daemon);
		}
	}
}
