/*
 * Drives the short message module against a started server, mostly as the administrator. The class
 * setup starts the server and creates two people whose names and mobile numbers end in a per-run
 * suffix. It also raises the monthly upper limit and the retention days, so every test can send
 * and then find its own rows by that suffix. Tests either post to the module's pages and check
 * HTML fragments, or call the Spring services directly. The static helpers share RUN and the two
 * person ids.
 */
package com.selnotix.kmss.sys.sms;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.background.BackgroundTempUserHolder;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzJobContextImp;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.sys.sms.model.SysSmsSortofpeople;
import com.selnotix.kmss.sys.sms.model.SysSmsSorts;
import com.selnotix.kmss.sys.sms.service.ISysSmsShortMessageService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The short message jobs as the administrator, sending to two new people with mobile numbers. */
public class SysSmsJobsTest {

	/**
	 * RUN is the current nanoTime as text, appended to names, numbers and contents. Repeated runs
	 * on one database then do not collide, and checks match only this run's rows; for example,
	 * person "a" becomes "a" + RUN.
	 */
	static final String MAIN = "/sys/sms/sys_sms_main/sysSmsMain.do",
			SENT = "/sys/sms/sys_sms_short_message/sysSmsShortMessage.do",
			LIMIT = "/sys/sms/sys_sms_upperlimit/sysSmsUpperlimit.do",
			CONFIG = "/sys/sms/sys_sms_config/sysSmsConfig.do", RUN = String.valueOf(System.nanoTime());

	/**
	 * The ids of the two people, set in people(); every test relies on that setup having run
	 * first.
	 */
	static String one, two;

	@BeforeClass
	public static void people() throws Exception {
		// The server must be up before any bean is looked up through SpringBeanUtil.
		KmssServer.start();
		// Person one gets the login and name "a" + RUN and the mobile "1391" + RUN; person two is
		// the same with "b" and "1392".
		one = person("a", "1391");
		two = person("b", "1392");
		// the monthly upper limit of those without one of their own
		page("admin", CONFIG, "method", "update", "modelName", "com.selnotix.kmss.sys.sms.model.SysSmsConfig",
				"value(fdUpperLimit)", "1000000", "value(fdDeleteTime)", "36500", "value(fdDeleteFailureTime)", "36500");
	}

	@Test
	public void upperLimits() throws Exception {
		String first = IDGenerator.generateID(), second = IDGenerator.generateID();
		assertTrue(pageGet("admin", LIMIT, "method", "add").body.contains("name=\"fdUpperlimit\""));
		page("admin", LIMIT, "method", "save", "fdId", first, "theSmsPersonIds", one, "fdUpperlimit", "5");
		// The second limit covers both people, so the list shows their names joined as "a;b".
		page("admin", LIMIT, "method", "save", "fdId", second, "theSmsPersonIds", one + ";" + two, "fdUpperlimit", "7");
		String list = page("admin", LIMIT, "method", "list", "rowsize", "1000").body;
		assertTrue(list, list.contains(">a" + RUN + "</a>") && list.contains(">a" + RUN + ";b" + RUN + "</a>"));
		// Moves the first limit from person one to person two with a value of 9, which the view
		// below must then show.
		page("admin", LIMIT, "method", "update", "fdId", first, "theSmsPersonIds", two, "fdUpperlimit", "9");
		String view = pageGet("admin", LIMIT, "method", "view", "fdId", first).body;
		assertTrue(view, view.contains("<span id=\"theSmsPersonNames\">b" + RUN + "</span>")
				&& view.contains("<span id=\"fdUpperlimit\">9</span>"));
		// An id that was never saved must still render a page, one that contains an h3 heading.
		assertTrue(pageGet("admin", LIMIT, "method", "view", "fdId", "x" + RUN).body.contains("<h3>"));
	}

	@Test
	public void contacts() throws Exception {
		// groups and categories are the current user's
		BackgroundTempUserHolder.set(((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin"));
		SysSmsSorts sorts = new SysSmsSorts();
		// The temporary user is removed in finally, so the administrator does not stay bound to
		// this thread after the adds.
		try {
			for (String name : new String[] { "g" + RUN, "h" + RUN }) {
				SysSmsSortofpeople group = new SysSmsSortofpeople();
				group.setFdName(name);
				group.getSortedPersons().add(UserUtil.getUser(one));
				service("sysSmsSortofpeopleService").add(group);
			}
			service("sysSmsSortsService").add(sorts);
		} finally {
			BackgroundTempUserHolder.remove();
		}
		String groups = page("admin", "/sys/sms/sys_sms_sortofpeople/sysSmsSortofpeople.do", "method", "list",
				"rowsize", "1000").body;
		assertTrue(groups, groups.contains("<td>g" + RUN + "</td>") && groups.contains("<td>h" + RUN + "</td>"));
		String sortsDo = "/sys/sms/sys_sms_sorts/sysSmsSorts.do";
		assertTrue(page("admin", sortsDo, "method", "list", "rowsize", "1000").body.contains("fdId=" + sorts.getFdId()));
		pageGet("admin", sortsDo, "method", "delete", "fdId", sorts.getFdId());
		// After the delete request, loading the category by its id must give null.
		assertNull(service("sysSmsSortsService").findByPrimaryKey(sorts.getFdId(), null, true));
	}

	@Test
	public void messages() throws Exception {
		String id = IDGenerator.generateID();
		assertTrue(pageGet("admin", MAIN, "method", "add").body.contains("name=\"docContent\""));
		// Saves to both people with an empty external number string.
		Response sent = page("admin", MAIN, "method", "save", "fdId", id, "docContent", "m" + RUN, "fdRecPersonIds",
				one + ";" + two, "fdOutRecPersons", "");
		assertEquals(sent.body, 200, sent.status);
		assertEquals("m" + RUN, ((SysSmsMain) service("sysSmsMainService").findByPrimaryKey(id)).getDocContent());
		// Filtering by person two's id must still show the message and both receiver names.
		String list = page("admin", MAIN, "method", "list", "userId", two).body;
		assertTrue(list, list.contains(">m" + RUN + "</a>") && list.contains("a" + RUN + ";b" + RUN));
		String view = pageGet("admin", MAIN, "method", "view", "fdId", id).body;
		assertTrue(view, view.contains("<span id=\"fdRecPersonNames\">a" + RUN + ";b" + RUN + "</span>"));
		assertTrue(page("admin", MAIN, "method", "showSmsForPersonList", "parentId", one).body.contains(">m" + RUN + "</a>"));
		// only a post sends
		String refused = pageGet("admin", MAIN, "method", "save", "docContent", "n" + RUN, "fdRecPersonIds", one).body;
		// The refused GET returns the form again with a message block instead of sending.
		assertTrue(refused, refused.contains("class=\"message\"") && refused.contains("name=\"docContent\""));
	}

	@Test
	public void queuedForTheMobileSender() throws Exception {
		// The add page, opened with receiver ids, shows their mobile numbers joined by ";".
		String add = pageGet("admin", SENT, "method", "add", "fdRecPersonIds", one + ";" + two).body;
		assertTrue(add, add.contains("<span id=\"fdMobileNo\">1391" + RUN + ";1392" + RUN + "</span>"));
		page("admin", SENT, "method", "save", "docContent", "q" + RUN, "fdRecPersonIds", one + ";" + two,
				"fdOutRecPersons", " 1393" + RUN + ";; 1394" + RUN + " ");
		List<?> rows = queued("q" + RUN);
		// Two internal receivers plus the two external numbers give 4 rows, so the empty part
		// between ";;" and the surrounding spaces add no rows.
		assertEquals(4, rows.size());
		// Filtering on receiver two must show only the 1392 row of the message.
		String list = page("admin", SENT, "method", "list", "q.receiver", two, "rowsize", "1000").body;
		assertTrue(list, list.contains(">q" + RUN + "</a>") && list.contains("<td>1392" + RUN + "</td>")
				&& !list.contains("1391" + RUN));
		String id = ((SysNotifyShortMessageSend) rows.get(0)).getFdId();
		assertTrue(pageGet("admin", SENT, "method", "view", "fdId", id).body.contains("<p id=\"docContent\">q" + RUN + "</p>"));
		// The trimmed body of the modules answer starts with "[".
		assertTrue(page("admin", SENT, "method", "getModules").body.trim().startsWith("["));
		assertTrue(pageGet("admin", SENT, "method", "view", "fdId", "x" + RUN).body.contains("<h3>"));
	}

	/** The messages sent to another person: a user who neither sent nor received them lists them only with the reader role. */
	@Test
	public void readerRoleListsEachMessage() throws Exception {
		page("admin", SENT, "method", "save", "docContent", "r" + RUN, "fdRecPersonIds", one, "fdOutRecPersons", "");
		String user = "r" + RUN;
		// lists[0] is the page read before the reader role is granted and lists[1] the page read
		// after, as the two assertions take them.
		String[] lists = SysAuthJobsTest.withoutAndWith(
				SysAuthJobsTest.person(user), "ROLE_SYSSMS_READER",
				() -> page(user, SENT, "method", "list", "q.receiver", one, "rowsize", "1000").body);
		assertTrue(lists[0], !lists[0].contains(">r" + RUN + "</a>"));
		assertTrue(lists[1], lists[1].contains(">r" + RUN + "</a>"));
	}

	/** A user who is neither administrator nor reader lists the messages he sent to one receiver. */
	@Test
	public void senderListsHisMessagesToOneReceiver() throws Exception {
		String user = "w" + RUN;
		SysAuthJobsTest.person(user);
		// A plain user sends to both people; the list filtered on person two must show only that
		// person's number.
		page(user, SENT, "method", "save", "docContent", "w" + RUN, "fdRecPersonIds", one + ";" + two, "fdOutRecPersons", "");
		String list = page(user, SENT, "method", "list", "q.receiver", two, "rowsize", "1000").body;
		assertTrue(list, list.contains(">w" + RUN + "</a>") && list.contains("<td>1392" + RUN + "</td>")
				&& !list.contains("1391" + RUN));
	}

	@Test
	public void scheduledCleanUpsAndFailureNotices() throws Exception {
		ISysSmsShortMessageService service = (ISysSmsShortMessageService) service("sysSmsShortMessageService");
		// Flag 2 marks a sent message and flag 3 a failed one; both are dated back far enough for
		// the clean-ups.
		String sent = old("s" + RUN, (byte) 2), failed = old("f" + RUN, (byte) 3);
		// Marks the old failed message as notified, which the next line checks through
		// fdHasNotify.
		service.updateSendFailureNotify(context());
		assertEquals(Boolean.TRUE, ((SysNotifyShortMessageSend) service.findByPrimaryKey(failed)).getFdHasNotify());
		// Setup keeps messages for 36500 days, about 100 years, so rows dated about 200 years ago
		// are due for deletion.
		service.deleteSendedMessage(context());
		service.deleteFailureMessage(context());
		assertNull(service.findByPrimaryKey(sent, null, true));
		assertNull(service.findByPrimaryKey(failed, null, true));
	}

	/** A message sent through the queue and left there 200 years ago in the given state (2 sent, 3 failed). */
	static String old(String content, byte flag) throws Exception {
		page("admin", SENT, "method", "save", "docContent", content, "fdRecPersonIds", one, "fdOutRecPersons", "");
		// One internal receiver and no external numbers give exactly one queued row.
		SysNotifyShortMessageSend row = (SysNotifyShortMessageSend) queued(content).get(0);
		row.setFdFlag(flag);
		// 200 × 365 × 24 × 3600 × 1000 = 6,307,200,000,000 ms; the 200L makes the product a long,
		// because in int arithmetic it would overflow.
		row.setFdCreateTime(new Date(System.currentTimeMillis() - 200L * 365 * 24 * 3600 * 1000));
		service("sysSmsShortMessageService").update(row);
		return row.getFdId();
	}

	static SysQuartzJobContextImp context() {
		// A job context with a new log job, used to call the scheduled methods directly outside
		// the scheduler.
		return new SysQuartzJobContextImp(new SysLogJob(), null) {
		};
	}

	static List<?> queued(String content) throws Exception {
		HQLInfo info = new HQLInfo();
		// The content is bound as the named parameter c rather than written into the where block.
		info.setWhereBlock("sysNotifyShortMessageSend.fdContent = :c");
		info.setParameter("c", content);
		return service("sysSmsShortMessageService").findList(info);
	}

	static String person(String name, String mobile) throws Exception {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(name + RUN);
		person.setFdLoginName(name + RUN);
		person.setFdMobileNo(mobile + RUN);
		// Returns the id that the service gives the new person.
		return service("sysOrgPersonService").add(person);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
