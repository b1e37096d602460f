/*
 * Runs the tag module against a started server. Setup adds one category with two tags, the second
 * marked special, and two published document tag records. A carries both tags and B carries only
 * the first. Each test then calls pages, REST and SOAP services and scheduled tasks as admin and
 * checks the text of the answers. Every name built here starts with a prefix that is new on each
 * run, so checks can look for it without meeting data left from earlier runs. The static fields
 * are set once in twoTaggedDocuments and read by all tests.
 */
package com.selnotix.kmss.sys.tag;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static com.selnotix.kmss.test.KmssServer.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.tag.model.SysTagAppConfig;
import com.selnotix.kmss.sys.tag.model.SysTagApplicationLog;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagDayLog;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.sys.tag.model.SysTagGroupDetail;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagSearchRecord;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagDayLogService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;
import com.selnotix.kmss.sys.tag.webservice.ISysTagWebService;
import com.selnotix.kmss.sys.tag.webservice.TagGetTagsContext;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tag screens as the administrator, on two tags of a new category put on two documents of
 * another module (their tag records made through the tag services).
 */
public class SysTagJobsTest {

	/**
	 * M is the tag main action, Q the scheduled-job action and T the tag template action; FAIL and
	 * OK are the texts a page shows on failure or success.
	 */
	static final String M = "/sys/tag/sys_tag_main/sysTagMain.do", FAIL = "操作失败", OK = "操作成功",
			Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", T = "/sys/tag/sys_tag_template/sysTagTemplate.do";

	/**
	 * n is the run's unique prefix; one and two are the tag names; docA and docB are the ids of
	 * the saved document tag records.
	 */
	static String n, one, two, docA, docB;

	/**
	 * One second before setup, in milliseconds, so both records made in setup are later than it;
	 * getTagListbyBeginTime is asked from this time.
	 */
	static long begin;

	@BeforeClass
	public static void twoTaggedDocuments() throws Exception {
		KmssServer.start();
		begin = System.currentTimeMillis() - 1000;
		// The nanosecond clock gives a prefix new to each run: tags n+"a" and n+"b", category
		// n+"c", documents n+"A" and n+"B".
		n = "t" + System.nanoTime();
		one = n + "a";
		two = n + "b";
		// get(0) throws if no person has the login name admin, so the server data must include
		// that user.
		SysOrgPerson admin = (SysOrgPerson) ((ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		SysTagCategory cate = new SysTagCategory();
		cate.setFdName(n + "c");
		cate.setFdOrder(1);
		// The category is saved before the tags, because each tag refers to it in fdCategorys.
		service("sysTagCategoryService").add(cate);
		for (String name : new String[] { one, two }) {
			SysTagTags tag = new SysTagTags();
			tag.setFdName(name);
			tag.setFdStatus(1);
			tag.setFdIsPrivate(1);
			// Only the second tag is special, so for "one;two" the special checks answer
			// [{"0":0},{"1":1}], the entry for the second tag holding 1.
			tag.setFdIsSpecial(name.equals(two) ? 1 : 0);
			tag.setFdQuoteTimes(1);
			tag.setDocCreator(admin);
			tag.setDocCreateTime(new Date());
			tag.getFdCategorys().add(cate);
			service("sysTagTagsService").add(tag);
		}
		// A has both tags and B only the first; a search for both must find A but not B, and a
		// list of the second tag must show A only.
		docA = document(n + "A", admin, one, two);
		docB = document(n + "B", admin, one);
	}

	/** A tag record of a published document with the given tags (as the tag core service saves it). */
	static String document(String subject, SysOrgPerson creator, String... tags) throws Exception {
		SysTagMain main = new SysTagMain();
		main.setFdModelName("com.selnotix.kmss.km.doc.model.KmDocKnowledge");
		// The record's own id is also the document id, so docA serves both as the record id and as
		// the fdModelId that addTag is given.
		main.setFdModelId(main.getFdId());
		main.setDocSubject(subject);
		main.setFdUrl("/km/doc/" + subject);
		main.setDocStatus("30");
		main.setDocCreator(creator);
		main.setDocCreateTime(new Date());
		main.setDocAlterTime(new Date());
		List<SysTagMainRelation> relations = new ArrayList<SysTagMainRelation>();
		for (String tag : tags) {
			SysTagMainRelation relation = new SysTagMainRelation();
			relation.setFdTagName(tag);
			relation.setDocCreatorId(creator.getFdId());
			relation.setDocIsDelete(false);
			// Each relation's order is its index: 0 for the first tag given, 1 for the second.
			relation.setFdOrder(relations.size());
			// Each relation points back to its main record, which holds the list.
			relation.setFdMainTag(main);
			relations.add(relation);
		}
		main.setSysTagMainRelationList(relations);
		// The service returns the id of the saved record, which becomes docA or docB.
		return service("sysTagMainService").add(main);
	}

	/** A search of a tag made at the given time. */
	static void searched(String name, Date at) throws Exception {
		SysTagSearchRecord record = new SysTagSearchRecord();
		// get(0) throws unless a tag of that name exists, so only tags made in setup can be
		// searched here.
		record.setFdSysTagTags(((ISysTagTagsService) service("sysTagTagsService")).findByTagName(name).get(0));
		record.setFdSearchTime(at);
		service("sysTagSearchRecordService").add(record);
	}

	/**
	 * Runs the task of the service's method that sys/quartz registered from design.xml (its thread
	 * pool started as the cluster's dispatcher center starts it on the scheduling server).
	 */
	static void runTask(String jobService, String jobMethod) throws Exception {
		// The pool is started only if it is not running, so calling this for a second task in the
		// same run does not start it twice.
		if (!ThreadPoolManager.getInstance().isStarted()) {
			ThreadPoolManager.getInstance().start();
		}
		// Initialises the scheduled jobs before the lookup below; the check on the success text
		// stops the test here if initialisation failed.
		String init = page("admin", Q, "method", "systemInit").body;
		assertTrue(init, init.contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService=:s and sysQuartzJob.fdJobMethod=:m");
		hql.setParameter("s", jobService);
		hql.setParameter("m", jobMethod);
		// The job is found by its service bean and method; if none is registered, job is null and
		// the next line fails on getFdId.
		SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
		// The page only confirms that the run was scheduled, so callers must poll for its effect.
		String run = page("admin", Q, "method", "run", "fdId", job.getFdId()).body;
		assertTrue(run, run.contains("已安排运行当前定时任务"));
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	@Test
	public void searchesByTag() throws Exception {
		assertTrue(page("admin", M, "method", "searchMain", "queryString", one + " " + two).body
				.contains("name=\"queryString\" value=\"" + one + " " + two + "\""));
		// "one two" with a space finds A, which has both tags, but not B, which has only one, so
		// both terms must match.
		String both = page("admin", M, "method", "search", "queryType", "normal", "queryString", one + " " + two).body;
		assertTrue(both, both.contains(n + "A") && !both.contains(n + "B"));
		String first = page("admin", M, "method", "searchByCube", "queryType", "normal", "queryString", one).body;
		assertTrue(first, first.contains(n + "A") && first.contains(n + "B"));
		// flashData is read by GET; the answer for one includes two as a node, the only other tag
		// on a document tagged one.
		String xml = pageGet("admin", M, "method", "flashData", "queryString", one).body;
		assertTrue(xml, xml.contains("<node id='" + two + "'"));
		// A page number that is not a number makes the search fail rather than fall back to the
		// first page.
		assertTrue(page("admin", M, "method", "search", "queryType", "normal", "pageno", "x").body.contains(FAIL));
	}

	/** The documents of a tag, for a user who keeps no tags: none, or with the tag managers' role those tagged. */
	@Test
	public void tagManagersListTheTaggedDocuments() throws Exception {
		String[] over = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person("m" + n), "ROLE_SYSTAG_MANAGER",
				() -> page("m" + n, M, "method", "listOverView", "fdTagName", two).body);
		assertTrue(over[0], !over[0].contains(n + "A"));
		assertTrue(over[1], over[1].contains(n + "A"));
	}

	@Test
	public void listsTheTaggedDocuments() throws Exception {
		String over = page("admin", M, "method", "listOverView", "fdTagName", two).body;
		assertTrue(over, over.contains(n + "A") && !over.contains(n + "B"));
		String list = page("admin", M, "method", "list", "fdTagName", two).body;
		assertTrue(list, list.contains(n + "A") && !list.contains(n + "B"));
		// The view of B's record shows its one tag.
		assertTrue(pageGet("admin", M, "method", "view", "fdId", docB).body.contains(one));
		assertEquals("[{\"0\":0},{\"1\":1}]", page("admin", M, "method", "checkSpecial", "tagNames", one + ";" + two).body.trim());
		// the modules of tagged documents that have a dictionary: not this test's, whose module has none
		String modules = page("admin", M, "method", "getAppModules").body.trim();
		assertTrue(modules, modules.startsWith("[") && !modules.contains("KmDocKnowledge"));
		String names = page("admin", "/sys/tag/sys_tag_main_relation/sysTagMainRelation.do", "method", "getTagNames").body;
		// getTagNames answers JSON items whose text and value are both the tag name.
		assertTrue(names, names.contains("{\"text\":\"" + one + "\",\"value\":\"" + one + "\"}"));
		// the tags of a document of a module the program does not know
		assertTrue(page("admin", M, "method", "addTag", "fdModelName", "no.such.Model", "fdModelId", docA).body
				.contains(FAIL));
	}

	/** A tag that no document has, and a creator who tagged no document: no documents, and no failure. */
	@Test
	public void listsNoDocumentsOfAnUnusedTagOrCreator() throws Exception {
		String list = page("admin", M, "method", "list", "fdTagName", n + "none").body;
		assertTrue(list, list.contains("id=\"empty\""));
		String creator = SysAuthJobsTest.person("c" + n).getFdId();
		// A rowsize of 1000 puts all rows on one page, so the absence of A is not just a matter of
		// paging.
		String over = page("admin", M, "method", "listOverView", "userId", creator, "rowsize", "1000").body;
		assertTrue(over, over.contains("id=\"empty\"") && !over.contains(n + "A"));
	}

	/** The first day of the quarter of a date, and of the quarter before it, in the date's own year. */
	@Test
	public void givesTheQuarterOfTheDate() throws Exception {
		// GregorianCalendar months count from 0, so (2020, 4, 10) is 10 May; its quarter starts on
		// 1 April, which is (2020, 3, 1).
		assertEquals(new java.util.GregorianCalendar(2020, 3, 1).getTime(),
				TagDateUtil.getSeasonDate(new java.util.GregorianCalendar(2020, 4, 10, 10, 30).getTime()));
		// 15 August 2023 lies in July–September, so the quarter before it starts on 1 April 2023.
		assertEquals(new java.util.GregorianCalendar(2023, 3, 1).getTime(),
				TagDateUtil.getBeforeSeasonDate(new java.util.GregorianCalendar(2023, 7, 15, 10, 30).getTime()));
		// 10 February 2023 lies in the first quarter, so the quarter before it is October–December
		// 2022 and starts on 1 October 2022, crossing into the previous year.
		assertEquals(new java.util.GregorianCalendar(2022, 9, 1).getTime(),
				TagDateUtil.getBeforeSeasonDate(new java.util.GregorianCalendar(2023, 1, 10).getTime()));
	}

	/** The calculation task counts yesterday's searches, the clean-up drops searches of 30 days ago. */
	@Test
	public void calculatesRankings() throws Exception {
		Date yesterday = TagDateUtil.getDate(TagDateUtil.getBeforeDate(new Date()), 0);
		// Moves the time 12 hours later, so the searches fall inside yesterday rather than on its
		// first instant.
		yesterday.setTime(yesterday.getTime() + 12 * 3600 * 1000L);
		// Two searches of one yesterday should give one a day count of 2; the search of two 40
		// days ago is the one the clean-up must drop.
		searched(one, yesterday);
		searched(one, yesterday);
		searched(two, yesterday);
		searched(two, TagDateUtil.getDate(new Date(), -40));
		SysTagAppConfig config = new SysTagAppConfig();
		// The last calculation is set two days back, so the run covers yesterday's searches.
		config.setLastTagLogCalculateTime(TagDateUtil.getDate(new Date(), -2));
		config.save();
		runTask("sysTagCalculateService", "saveCalculate");
		ISysTagDayLogService days = (ISysTagDayLogService) service("sysTagDayLogService");
		String tagOne = ((ISysTagTagsService) service("sysTagTagsService")).findByTagName(one).get(0).getFdId();
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysTagDayLog.fdSysTagTags.fdId=:tag");
		hql.setParameter("tag", tagOne);
		// The task runs on the thread pool, so this waits up to 100 times 100 ms, about 10
		// seconds, for the day count to appear.
		for (int i = 0; i < 100 && days.findFirstOne(hql) == null; i++) {
			Thread.sleep(100);
		}
		// If the wait ran out, findFirstOne returns null and this line fails on a null instead of
		// on the count.
		assertEquals(Integer.valueOf(2), ((SysTagDayLog) days.findFirstOne(hql)).getFdTimes());
		runTask("sysTagSearchRecordService", "saveClearSearchRecord");
		HQLInfo old = new HQLInfo();
		// Only the search of two made 40 days ago is earlier than yesterday's time; the one made
		// yesterday is equal, not earlier, so it stays outside the query.
		old.setWhereBlock("sysTagSearchRecord.fdSysTagTags.fdName=:tag and sysTagSearchRecord.fdSearchTime<:day");
		old.setParameter("tag", two);
		old.setParameter("day", yesterday);
		for (int i = 0; i < 100 && !service("sysTagSearchRecordService").findList(old).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(service("sysTagSearchRecordService").findList(old).isEmpty());

		String L = "/sys/tag/sys_tag_top_log/sysTagTopLog.do";
		String top = page("admin", L, "method", "searchTop").body;
		assertTrue(top, top.contains("<ol id=\"topFirstList\">") && top.contains(one) && top.contains(two));
		assertTrue(page("admin", L, "method", "searchListUpFirst").body.contains(two));
		assertTrue(page("admin", L, "method", "searchListUpSecond").body.contains("<ol id=\"topSecondList\">"));
		assertTrue(page("admin", L, "method", "searchCloud").body.contains(n + "c"));
		assertEquals(200, page("admin", L, "method", "searchList").status);
		// The very large rowsize keeps this run's tag from being cut off by the hot tags of other
		// data.
		String used = page("admin", "/sys/tag/sys_tag_portlet/sysTagPortlet.do", "method", "getHotTags", "dataInfoType",
				"used", "rowsize", "100000").body;
		assertTrue(used, used.contains("\"fdName\":\"" + one + "\""));
	}

	@Test
	public void keepsTemplateTagsAndTheApplicationLog() throws Exception {
		// Two fresh ids, each used as both the template's id and its document id.
		String a = IDGenerator.generateID(), b = IDGenerator.generateID();
		assertTrue(page("admin", T, "method", "add").body.contains("name=\"fdTagNames\""));
		assertTrue(page("admin", T, "method", "save", "fdId", a, "fdModelName", n + ".Template", "fdModelId", a,
				"fdTagNames", one).body.contains(OK));
		assertTrue(page("admin", T, "method", "save", "fdId", b, "fdModelName", n + ".Template", "fdModelId", b,
				"fdTagNames", two).body.contains(OK));
		// Updates b from the second tag to both, so its view must show "one;two".
		assertTrue(page("admin", T, "method", "update", "fdId", b, "fdModelName", n + ".Template", "fdModelId", b,
				"fdTagNames", one + ";" + two).body.contains(OK));
		assertTrue(pageGet("admin", T, "method", "view", "fdId", b).body.contains(one + ";" + two));
		assertTrue(pageGet("admin", T, "method", "edit", "fdId", a).body.contains("value=\"" + one + "\""));
		String list = page("admin", T, "method", "list", "rowsize", "1000").body;
		assertTrue(list, list.contains(one + ";" + two));
		assertTrue(pageGet("admin", T, "method", "view", "fdId", "no-such-template").body.contains(FAIL));
		// The application log is saved straight through its service, with a count of 3, and then
		// must show up in the log list.
		SysTagApplicationLog log = new SysTagApplicationLog();
		log.setFdTagName(one);
		log.setFdModelName(n + ".Doc");
		log.setFdAccount(3);
		service("sysTagApplicationLogService").add(log);
		String logs = page("admin", "/sys/tag/sys_tag_application_log/sysTagApplicationLog.do", "method", "list",
				"rowsize", "1000").body;
		assertTrue(logs, logs.contains(n + ".Doc"));
	}

	/** The tag service for other systems answers JSON at its REST paths. */
	@Test
	public void answersTheTagService() throws Exception {
		String S = "/api/sys-tag/sysTagRestService/";
		// pageJson posts a JSON body, here an array of the two names; the special flags come back
		// as a string inside the JSON answer, hence the escaped quotes in the check.
		String special = pageJson("admin", S + "getIsSpecialByTags", "[\"" + one + "\",\"" + two + "\"]").body;
		assertTrue(special, special.contains("[{\\\"0\\\":0},{\\\"1\\\":1}]"));
		String cates = page("admin", S + "getCategories", "type", "all").body;
		assertTrue(cates, cates.contains(n + "c"));
		// An empty tag list with no appName is refused with a message naming the missing
		// parameter.
		String added = pageJson("admin", S + "addTags", "{\"tags\":\"[]\"}").body;
		assertTrue(added, added.contains("缺少appname参数"));
	}

	/** The tag SOAP service: the new category among the categories, and the two tags found by their key. */
	@Test
	public void answersTheTagSoapService() throws Exception {
		String bean = "sysTagWebService";
		// A SOAP client of the service bean, signed in with the account the test helper gives for
		// that bean.
		ISysTagWebService tags = SysWebserviceJobsTest.client(ISysTagWebService.class, bean, SysWebserviceJobsTest.account(bean, null));
		assertTrue(tags.getCategories("all").getDatas().toString().contains(n + "c"));
		TagGetTagsContext search = new TagGetTagsContext();
		search.setType("search");
		search.setKey(n);
		String found = tags.getTags(search).getDatas().toString();
		assertTrue(found, found.contains(one) && found.contains(two));
		SysWebserviceJobsTest.assertRefused(ISysTagWebService.class, bean, p -> p.getTags(search));
	}

	/**
	 * The tag service's other members: the tags of a category and of a key, the tag groups of a
	 * model, the tags given since a time (which it needs), and the documents' tags another system
	 * adds.
	 */
	@Test
	public void answersTheTagsOfTheTagService() throws Exception {
		String S = "/api/sys-tag/sysTagRestService/";
		// The category is found by its run-unique name, to get its id for getTags.
		SysTagCategory cate = (SysTagCategory) service("sysTagCategoryService")
				.findList("sysTagCategory.fdName='" + n + "c'", null).get(0);
		String ofCate = pageJson("admin", S + "getTags", "{\"type\":\"getTag\",\"paramId\":\"" + cate.getFdId()
				+ "\",\"loginName\":\"admin\"}").body;
		assertTrue(ofCate, ofCate.contains(one) && ofCate.contains(two));
		String ofKey = pageJson("admin", S + "getTags", "{\"type\":\"search\",\"key\":\"" + n + "\"}").body;
		assertTrue(ofKey, ofKey.contains(one) && ofKey.contains(two));
		// A group for a made-up module, with one detail that holds the category; getGroups for
		// that module must show the detail and the category's two tags.
		SysTagGroup group = new SysTagGroup();
		group.setFdName(n + "g");
		group.setFdModelName(n + ".Grouped");
		group.setFdOrder(1);
		group.setFdEnabled(true);
		SysTagGroupDetail detail = new SysTagGroupDetail();
		detail.setFdName(n + "d");
		detail.setFdOrder(1);
		detail.setFdGroup(group);
		detail.setFdCates(new ArrayList<SysTagCategory>(Arrays.asList(cate)));
		group.getFdDetails().add(detail);
		service("sysTagGroupService").add(group);
		String groups = page("admin", S + "getGroups", "modelName", n + ".Grouped").body;
		assertTrue(groups, groups.contains(n + "d") && groups.contains(one) && groups.contains(two));
		// Asked from setup's start time, so both documents made in setup must be listed.
		String since = pageJson("admin", S + "getTagListbyBeginTime",
				"{\"beginTime\":" + begin + ",\"page\":1,\"pageSize\":1000}").body;
		assertTrue(since, since.contains(n + "A") && since.contains(n + "B"));
		// Without beginTime the service answers with a message that it is required.
		String noTime = pageJson("admin", S + "getTagListbyBeginTime", "{\"page\":1,\"pageSize\":10}").body;
		assertTrue(noTime, noTime.contains("beginTime 必填"));
		// Builds a string of two document records with single quotes, because it is sent inside a
		// JSON string value; each record has new ids, the module n+".Other" and one new tag,
		// n+"Xt" or n+"Yt".
		StringBuilder tags = new StringBuilder();
		for (String doc : new String[] { "X", "Y" }) {
			tags.append(tags.length() == 0 ? "[" : ",").append("{'fdId':'").append(IDGenerator.generateID())
					.append("','docAlterTime':'','docStatus':'30','docSubject':'").append(n + doc)
					.append("','fdModelId':'").append(IDGenerator.generateID())
					.append("','fdModelName':'").append(n).append(".Other','fdTagNames':'").append(n + doc + "t")
					.append("'}");
		}
		String added = pageJson("admin", S + "addTags", "{\"appName\":\"other\",\"tags\":\"" + tags + "]\"}").body;
		assertTrue(added, added.contains("\"returnState\":2"));
		ISysTagTagsService all = (ISysTagTagsService) service("sysTagTagsService");
		// Each tag named in the added records now exists exactly once.
		assertEquals(1, all.findByTagName(n + "Xt").size());
		assertEquals(1, all.findByTagName(n + "Yt").size());
	}

	/** The search records and the day to year counts have no method of their own; the making of top tags has no service. */
	@Test
	public void refusesTheCountsPages() throws Exception {
		// None of these count actions has a list handler, so the answer carries the framework's
		// no-handler exception text for that path.
		for (String path : new String[] { "search_record/sysTagSearchRecord", "day_log/sysTagDayLog",
				"week_log/sysTagWeekLog", "month_log/sysTagMonthLog", "season_log/sysTagSeasonLog",
				"year_log/sysTagYearLog" }) {
			String D = "/sys/tag/sys_tag_" + path + ".do";
			String body = page("admin", D, "method", "list").body;
			assertTrue(body, body.contains("NoSuchRequestHandlingMethodException: No handler for POST " + D));
		}
		assertTrue(page("admin", "/sys/tag/sys_tag_calculate_top_log/sysTagCalculateTopLog.do", "method", "list").body
				.contains(FAIL));
	}

	/** The command-line main prints the values sorted down, and the keys of a value. */
	@Test
	public void mainPrintsSortedValues() throws Exception {
		// Output is captured and line breaks become "|", so all lines compare as one string:
		// values descend, and equal values come in key order, a before l.
		assertEquals("key=a; val=3|key=l; val=3|key=b; val=2|key=h; val=2|key=c; val=1|key=o; val=1",
				KmssServer.printed(() -> com.selnotix.kmss.sys.tag.util.Test.main(new String[0])).replace(System.lineSeparator(), "|"));
	}
}
