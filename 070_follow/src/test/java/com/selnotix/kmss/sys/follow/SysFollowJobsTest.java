/*
 * Two end-to-end tests against a started server. The first stores one enabled tag follow for the
 * admin user, with two followed documents linked to it. It then checks the link controller's
 * listPerson, listPortlet, criteria and getDocTagNames pages, and that a non-numeric pageno shows
 * a NumberFormatException. The second stores a disabled follow with links created 100 days and 1
 * day earlier, runs the deleteFollowDoc job through the quartz page, and checks that only the old
 * link and its document are deleted.
 */
package com.selnotix.kmss.sys.follow;

import static com.selnotix.kmss.test.KmssServer.page;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.sys.follow.util.EnStruts;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The administrator's followed documents: two documents reached by one follow. */
public class SysFollowJobsTest {

	static final String DO = "/sys/follow/sys_follow_person_doc_related/sysFollowPersonDocRelated.do";

	@Test
	public void followedDocuments() throws Exception {
		KmssServer.start();
		// A nanosecond suffix makes the subjects and follow id unique to this run, so the keyword
		// and subject filters match only this run's rows.
		String run = "follow" + System.nanoTime();
		SysFollowPersonConfig config = new SysFollowPersonConfig();
		config.setFdType("tag");
		// The status is stored as the text of the enum ordinal.
		config.setFdStatus(String.valueOf(EnStruts.ENABLED.ordinal()));
		config.setFdFollowId(run);
		config.setFdFollowName(run + "name");
		config.setDocCreateTime(new Date());
		config.setFollower(((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson());
		// The config is added before the links that refer to it.
		service("sysFollowPersonConfigService").add(config);
		for (String n : new String[] { "1", "2" }) {
			SysFollowDoc doc = new SysFollowDoc();
			doc.setDocSubject(run + "doc" + n);
			doc.setDocCreateTime(new Date());
			service("sysFollowDocService").add(doc);
			SysFollowPersonDocRelated link = new SysFollowPersonDocRelated();
			link.setFollowConfig(config);
			link.setFollowDoc(doc);
			link.setIsRead("0");
			link.setCreateTime(new Date());
			service("sysFollowPersonDocRelatedService").add(link);
		}
		// Filtering by the run keyword must list both documents and the follow's name. A rowsize
		// of 50 keeps them on one page.
		String list = page("admin", DO, "method", "listPerson", "keyword", run, "rowsize", "50").body;
		assertTrue(list, list.contains(run + "doc1") && list.contains(run + "doc2") && list.contains(run + "name"));
		// The subject filter must narrow the portlet list to doc2 alone.
		String portlet = page("admin", DO, "method", "listPortlet", "q.docSubject", run + "doc2").body;
		assertTrue(portlet, portlet.contains(run + "doc2") && !portlet.contains(run + "doc1"));
		assertTrue(page("admin", DO, "method", "criteria").body.contains("rules_category"));
		String tags = page("admin", DO, "method", "getDocTagNames").body;
		assertTrue(tags, tags.contains("tag_followId_" + run));
		// A non-numeric page number is not ignored: the page body carries the
		// NumberFormatException.
		assertTrue(page("admin", DO, "method", "listPerson", "pageno", "x").body.contains("NumberFormatException"));
	}

	/** The scheduled clean-up, run on demand: a link older than the kept days goes, with its document. */
	@Test
	public void cleanUp() throws Exception {
		KmssServer.start();
		String run = "clean" + System.nanoTime(), quartz = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		SysFollowPersonConfig config = new SysFollowPersonConfig();
		config.setFdType("tag");
		// Unlike the first test, this follow is disabled. The old link is still expected to be
		// removed.
		config.setFdStatus(String.valueOf(EnStruts.DISENABLE.ordinal()));
		config.setFdFollowId(run);
		service("sysFollowPersonConfigService").add(config);
		SysFollowPersonDocRelated[] links = new SysFollowPersonDocRelated[2];
		for (int i = 0; i < 2; i++) {
			SysFollowDoc doc = new SysFollowDoc();
			doc.setDocSubject(run + i);
			service("sysFollowDocService").add(doc);
			links[i] = new SysFollowPersonDocRelated();
			links[i].setFollowConfig(config);
			links[i].setFollowDoc(doc);
			links[i].setIsRead("0");
			// Link 0 is created 100 days back and link 1 one day back. 100L makes the product
			// long: 100 * 24 * 3600 * 1000 = 8,640,000,000 ms, which would overflow int.
			links[i].setCreateTime(new Date(System.currentTimeMillis() - (i == 0 ? 100L : 1L) * 24 * 3600 * 1000));
			service("sysFollowPersonDocRelatedService").add(links[i]);
		}
		// The jobs are initialised and the dispatcher started before the run request, which asks
		// for the job by its service and method names.
		page("admin", quartz, "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(page("admin", quartz, "method", "run", "fdJobService", "sysFollowQuzrtzService", "fdJobMethod",
				"deleteFollowDoc").body.contains("已安排运行当前定时任务"));
		// The job runs apart from the request, so the test waits up to 100 rounds of 100 ms (about
		// 10 s) for the old document to disappear.
		for (int i = 0; i < 100 && find("sysFollowDocService", links[0].getFollowDoc().getFdId()) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find("sysFollowPersonDocRelatedService", links[0].getFdId()));
		assertNull(find("sysFollowDocService", links[0].getFollowDoc().getFdId()));
		assertNotNull(find("sysFollowPersonDocRelatedService", links[1].getFdId()));
		assertNotNull(find("sysFollowDocService", links[1].getFollowDoc().getFdId()));
	}

	/**
	 * Returns null once the row is gone, which the asserts rely on.
	 */
	static Object find(String service, String id) throws Exception {
		return service(service).findByPrimaryKey(id, null, true);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
