/*
 * Drives the points module end to end against a started test server, mostly by sending form fields
 * to its .do actions as the admin user and checking the HTML or JSON text that comes back. Each
 * test tags its records with a prefix plus System.nanoTime(), so rows left by earlier runs on the
 * same database do not match the checks. Records are made through those actions, directly through
 * Spring service beans, or in one test by raw SQL. They are then read back through the pages, the
 * services or the tables. The helpers go, detail and total keep the request and fixture code
 * short.
 */
package com.selnotix.kmss.kms.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeam;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamMonthReport;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRankDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The points jobs as the administrator: two manual changes of points kept, shown, edited and removed; the roles that weigh points; a person's points; categories and totals per rule; teams and their ranking. */
public class KmsIntegralJobsTest {

	/**
	 * These are the action paths the tests call, and OK is the text the pages show after a
	 * successful save, update or delete.
	 */
	static final String A = "/kms/integral/kms_integral_alter/kmsIntegralAlter.do",
			R = "/kms/integral/kms_integral_person_role/kmsIntegralPersonRole.do",
			D = "/kms/integral/kms_integral_person_r_detail/kmsIntegralPersonRDetail.do",
			CATE = "/kms/integral/kms_integral_category/kmsIntegralCategory.do",
			TOTAL = "/kms/integral/kms_integral_rule_total/kmsIntegralRuleTotal.do",
			TEAM = "/kms/integral/kms_integral_team/kmsIntegralTeam.do",
			RANK = "/kms/integral/kms_integral_team_rank/kmsIntegralTeamRank.do", OK = "操作成功";

	@Test
	public void keepsPointChanges() throws Exception {
		// Starts the test server that the requests below go to.
		KmssServer.start();
		// The admin person, looked up by login name, supplies an id for the department field and
		// the name that the view must show as both department and creator.
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		// A prefix unique to this run keeps these subjects apart from rows left by earlier runs,
		// and one and two are chosen ids so the records can be opened again by id.
		String run = "int" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// The add form must offer the department field that the first save fills.
		assertTrue(go(A, "method", "add").contains("name=\"fdDeptIds\""));
		assertTrue(go(A, "method", "save", "fdId", one, "fdSubject", run + "a", "fdValue", "15", "fdType", "1",
				"fdDescription", "bonus", "fdDeptIds", admin.getFdId()).contains(OK));
		// The second change has a negative value and no department, so a save without the optional
		// fields is covered.
		assertTrue(go(A, "method", "save", "fdId", two, "fdSubject", run + "b", "fdValue", "-5", "fdType", "2").contains(OK));
		String list = go(A, "method", "list", "rowsize", "1000");
		// Both subjects must appear as link text in the list; rowsize 1000 keeps them on one page.
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(A, "method", "view", "fdId", one);
		// The view must show the value, the admin as department, and the admin as creator, because
		// the request ran as admin.
		assertTrue(view, view.contains("<span id=\"fdValue\">15</span>")
				&& view.contains("<span id=\"fdDeptNames\">" + admin.getFdName() + "</span>")
				&& view.contains("<span id=\"fdCreateName\">" + admin.getFdName() + "</span>"));
		assertTrue(go(A, "method", "edit", "fdId", two).contains("value=\"-5\""));
		// The update renames the second change and sets its value to -6; the view after it checks
		// the new subject.
		assertTrue(go(A, "method", "update", "fdId", two, "fdSubject", "e" + run, "fdValue", "-6", "fdType", "2").contains(OK));
		assertTrue(go(A, "method", "view", "fdId", two).contains("<h1 id=\"fdSubject\">e" + run + "</h1>"));
		// Delete goes through pageGet rather than page, and a view of the deleted id must then
		// show the record-not-found text.
		assertTrue(KmssServer.pageGet("admin", A, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(A, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsRolesAndPersonPoints() throws Exception {
		KmssServer.start();
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		String run = "role" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// Role one weighs points by 1.5 and holds the admin; role two weighs them by 2 and holds
		// nobody.
		assertTrue(go(R, "method", "save", "fdId", one, "fdName", run + "a", "fdBalance", "1.5", "fdPersonIds", admin.getFdId()).contains(OK));
		assertTrue(go(R, "method", "save", "fdId", two, "fdName", run + "b", "fdBalance", "2").contains(OK));
		String list = go(R, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(R, "method", "view", "fdId", one).contains("<span id=\"fdPersonNames\">" + admin.getFdName() + "</span>"));
		// checkPerson answers flag true when a person already belongs to a role; excluding role
		// one by its fdId, or sending no ids, gives false.
		String taken = "{\"json\":[{\"flag\":\"true\"}]}", free = "{\"json\":[{\"flag\":\"false\"}]}";
		try {
			assertEquals(taken, go(R, "method", "checkPerson", "personIds", admin.getFdId()).trim());
			assertEquals(free, go(R, "method", "checkPerson", "personIds", admin.getFdId(), "fdId", one).trim());
			assertEquals(free, go(R, "method", "checkPerson", "personIds", "").trim());
			// The role service gives the admin the balance 1.5 of role one, the only one of these
			// two roles that holds the admin.
			assertEquals(1.5f, ((IKmsIntegralPersonRoleService) SpringBeanUtil.getBean("kmsIntegralPersonRoleService"))
					.findRoleBalance(admin.getFdId()), 0f);
		} finally {
			assertTrue(KmssServer.pageGet("admin", R, "method", "delete", "fdId", one).body.contains(OK));
			KmssServer.pageGet("admin", R, "method", "delete", "fdId", two);
		}
		// These person detail records reuse the ids one and two, here for a different model.
		assertTrue(go(D, "method", "save", "fdId", one, "fdTotalScore", "120", "fdDocScore", "100").contains(OK));
		assertTrue(go(D, "method", "save", "fdId", two, "fdTotalScore", "7").contains(OK));
		assertTrue(go(D, "method", "view", "fdId", one).contains("<span id=\"fdTotalScore\">120</span>"));
		list = go(D, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + one + "</a>") && list.contains(">" + two + "</a>"));
		// A non-numeric total score is refused, and the page that comes back names the field
		// fdTotalScore.
		assertTrue(go(D, "method", "save", "fdTotalScore", "x").contains("fdTotalScore"));
	}

	/** calculate, the task of design.xml run through sys/quartz: a person's points of the month from a started server's details */
	@Test
	public void calculatesTheMonthsPoints() throws Exception {
		KmssServer.start();
		// Q is the path of the quartz job action.
		String run = "ic" + System.nanoTime(), Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		com.selnotix.kmss.sys.organization.model.SysOrgPerson person = new com.selnotix.kmss.sys.organization.model.SysOrgPerson();
		person.setFdName(run);
		person.setFdLoginName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		javax.sql.DataSource db = (javax.sql.DataSource) SpringBeanUtil.getBean("dataSource");
		// One raw detail row worth 7 points and 3 riches, with status 1 and dated now, is the only
		// input for the new person.
		try (java.sql.Connection c = db.getConnection(); java.sql.PreparedStatement insert = c.prepareStatement("insert into"
				+ " kms_integral_person_detail (fd_id, doc_create_time, exp, riche, fd_person_id, fd_status, modelName) values (?, now(), 7, 3, ?, 1, ?)")) {
			insert.setString(1, IDGenerator.generateID());
			insert.setString(2, person.getFdId());
			insert.setString(3, KmsIntegralServer.class.getName());
			insert.executeUpdate();
		}
		KmsIntegralServer server = new KmsIntegralServer();
		server.setFdName(run);
		// The server is marked started, and the finally block marks it stopped again.
		server.setFdStartOrStop(true);
		IBaseService servers = (IBaseService) SpringBeanUtil.getBean("kmsIntegralServerService");
		servers.add(server);
		// the points are summed up to the log's last update
		((com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService) SpringBeanUtil.getBean("kmsLogAppConfigService"))
				.updateLogUpdateTime(new java.util.Date(System.currentTimeMillis() + 1000));
		try {
			// The cluster is started before systemInit, which must answer that the scheduled jobs
			// were initialized.
			com.selnotix.kmss.sys.cluster.ClusterBehindLicence.start();
			assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
			com.selnotix.kmss.common.dao.HQLInfo hql = new com.selnotix.kmss.common.dao.HQLInfo();
			// The points calculation job is found by its service bean and method name, and then it
			// is run on demand.
			hql.setWhereBlock("sysQuartzJob.fdJobService='kmsIntegralCalculateQuartz' and sysQuartzJob.fdJobMethod='execute'");
			Object job = ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
			assertTrue(go(Q, "method", "run", "fdId", ((com.selnotix.kmss.common.model.IBaseModel) job).getFdId()).contains("已安排运行当前定时任务"));
			String score = null;
			// The job only gets scheduled, so the month report is polled every 100 ms, up to 300
			// times (about 30 seconds), until the person's row appears.
			for (int i = 0; i < 300 && score == null; i++) {
				Thread.sleep(100);
				try (java.sql.Connection c = db.getConnection(); java.sql.PreparedStatement read = c.prepareStatement(
						"select fd_exp_score, fd_exp_riches from kms_integral_month_report where fd_person = ?")) {
					read.setString(1, person.getFdId());
					java.sql.ResultSet rs = read.executeQuery();
					score = rs.next() ? rs.getString(1) + "/" + rs.getString(2) : null;
				}
			}
			// Score and riches are read as strings and joined as "7/3", which matches the inserted
			// row.
			assertEquals("7/3", score);
		} finally {
			server.setFdStartOrStop(false);
			servers.update(server);
		}
	}

	@Test
	public void keepsCategoriesAndRuleTotals() throws Exception {
		KmssServer.start();
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		String run = "cat" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// A server and a module under it give the first category a module to belong to.
		KmsIntegralServer server = new KmsIntegralServer();
		server.setFdName(run);
		((IBaseService) SpringBeanUtil.getBean("kmsIntegralServerService")).add(server);
		KmsIntegralModule module = new KmsIntegralModule();
		module.setFdName(run + "m");
		module.setKmsIntegralServer(server);
		((IBaseService) SpringBeanUtil.getBean("kmsIntegralModuleService")).add(module);
		// Category one has weight 2.5 and the module; category two has weight 1 and no module.
		assertTrue(go(CATE, "method", "save", "fdId", one, "fdName", run + "a", "fdCateModulus", "2.5",
				"fdIntegralModuleId", module.getFdId()).contains(OK));
		assertTrue(go(CATE, "method", "save", "fdId", two, "fdName", run + "b", "fdCateModulus", "1").contains(OK));
		String list = go(CATE, "method", "list", "rowsize", "1000");
		// The list row must show the name link, then the weight, then the module name, in adjacent
		// cells with exactly this whitespace.
		assertTrue(list, list.contains(">" + run + "a</a></td>\n\t\t\t<td>2.5</td>\n\t\t\t<td>" + run + "m</td>")
				&& list.contains(">" + run + "b</a>"));
		IKmsIntegralCategoryService categories = (IKmsIntegralCategoryService) SpringBeanUtil.getBean("kmsIntegralCategoryService");
		assertEquals("2.5", categories.getCategoryWeightById(one));
		// An unknown category id gives the weight "1", as a string like the stored weight.
		assertEquals("1", categories.getCategoryWeightById("nothing"));
		String children = go("/kms/integral/kms_integral_server/kmsIntegralServer.do", "method", "selectChildCate", "fdModuleId", module.getFdId());
		// The children of the module are its own categories only, so two, which has no module,
		// must be absent.
		assertTrue(children, children.contains("\"fdId\":\"" + one + "\",\"fdName\":\"" + run + "a\",\"fdCateModulus\":\"2.5\"") && !children.contains(two));
		// Rule total one belongs to the admin and the module and holds 30 points; two has only a
		// rule id and 5 points.
		assertTrue(go(TOTAL, "method", "save", "fdId", one, "ruleId", run, "totalScore", "30", "userId", admin.getFdId(),
				"moduleId", module.getFdId()).contains(OK));
		assertTrue(go(TOTAL, "method", "save", "fdId", two, "ruleId", run + "2", "totalScore", "5").contains(OK));
		// The view turns the saved user and module ids into their names.
		String view = go(TOTAL, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"userName\">" + admin.getFdName() + "</span>")
				&& view.contains("<span id=\"moduleName\">" + run + "m</span>") && view.contains("<span id=\"totalScore\">30</span>"));
		list = go(TOTAL, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "</a>") && list.contains(">" + run + "2</a>"));
		// A view of an id that does not exist shows the record-not-found text instead of failing.
		assertTrue(go(TOTAL, "method", "view", "fdId", "nothing").contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsTeams() throws Exception {
		KmssServer.start();
		SysOrgElement admin = (SysOrgElement) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0);
		String run = "team" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(TEAM, "method", "save", "fdId", one, "fdName", run + "a", "fdPersonIds", admin.getFdId()).contains(OK));
		assertTrue(go(TEAM, "method", "save", "fdId", two, "fdName", run + "b").contains(OK));
		String list = go(TEAM, "method", "list", "rowsize", "1000");
		// The second cell of each team row is its person count: 1 for the team that holds the
		// admin, 0 for the empty team.
		assertTrue(list.contains(">" + run + "a</a></td>\n\t\t\t<td>1</td>") && list.contains(">" + run + "b</a></td>\n\t\t\t<td>0</td>"));
		assertTrue(go(TEAM, "method", "view", "fdId", one).contains("<span id=\"fdPersonNames\">" + admin.getFdName() + "</span>"));
		IBaseService reports = (IBaseService) SpringBeanUtil.getBean("kmsIntegralTeamMonthReportService");
		// A month report for team two lets the later delete of that team be checked for removing
		// its reports too.
		KmsIntegralTeamMonthReport report = new KmsIntegralTeamMonthReport();
		report.setFdTeam((KmsIntegralTeam) ((IBaseService) SpringBeanUtil.getBean("kmsIntegralTeamService")).findByPrimaryKey(two));
		report.setFdMonth(202612L);
		reports.add(report);
		IBaseService ranks = (IBaseService) SpringBeanUtil.getBean("kmsIntegralTeamRankService");
		// One rank per team: a has 90 total points and 1 riches, b has 40 and 9, so the order
		// flips between sorting by score and sorting by riches.
		for (String team : new String[] { one, two }) {
			KmsIntegralTeamRank rank = new KmsIntegralTeamRank();
			rank.setFdTeam((KmsIntegralTeam) ((IBaseService) SpringBeanUtil.getBean("kmsIntegralTeamService")).findByPrimaryKey(team));
			rank.setFdTotal(detail(team == one ? 90 : 40, team == one ? 1 : 9));
			rank.setFdYear(detail(5, 5));
			rank.setFdMonth(detail(3, 3));
			rank.setFdWeek(detail(team == one ? 1 : 2, 0));
			ranks.add(rank);
		}
		// Ranking by total score, limited to this run's teams by name, puts a (90) before b (40);
		// each cell shows score/riches.
		String rank = go(RANK, "method", "data", "q.time", "fdTotal", "q.fdTeamName", run, "rowsize", "1000");
		assertTrue(rank, rank.indexOf(">" + run + "a</td>\n\t\t\t<td>90/1</td>") < rank.indexOf(">" + run + "b</td>\n\t\t\t<td>40/9</td>"));
		// Sorting the same ranking by total riches puts b (9) before a (1); the > 0 check makes
		// sure a is really present, since indexOf gives -1 when a string is missing.
		rank = go(RANK, "method", "data", "q.time", "fdTotal", "q.score", "fdTotalRiches", "q.fdTeamName", run, "rowsize", "1000");
		assertTrue(rank, rank.indexOf(">" + run + "b</td>") < rank.indexOf(">" + run + "a</td>") && rank.indexOf(">" + run + "a</td>") > 0);
		// Filtering by team id alone shows only team two's row.
		assertTrue(go(RANK, "method", "data", "q.fdTeam", two).contains(">" + run + "b</td>\n\t\t\t<td>40/9</td>"));
		assertTrue(go(RANK, "method", "list", "time", "all", "rowsize", "1000").contains(">" + run + "a</td>"));
		// An unknown team id gives the empty-result paragraph.
		assertTrue(go(RANK, "method", "data", "q.fdTeam", "nothing").contains("<p id=\"empty\">"));
		// Deleting team two must also remove its rank rows and month reports, which are checked
		// directly through the services.
		assertTrue(KmssServer.pageGet("admin", TEAM, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(ranks.findList("fdTeam.fdId='" + two + "'", null).isEmpty());
		assertTrue(reports.findList("fdTeam.fdId='" + two + "'", null).isEmpty());
		assertTrue(go(TEAM, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	/** the team ranking, as the points calculation runs it: a team with no persons ranks with averages of 0 */
	@Test
	public void ranksATeamOfNoPersons() throws Exception {
		KmssServer.start();
		// The team is saved with no persons.
		String run = "tr" + System.nanoTime(), id = IDGenerator.generateID();
		assertTrue(go(TEAM, "method", "save", "fdId", id, "fdName", run).contains(OK));
		try {
			// This runs the team ranking; the new team, having no persons, must get a person count
			// of 0 and average scores of 0 on its week and total details.
			IBaseService ranks = (IBaseService) SpringBeanUtil.getBean("kmsIntegralTeamRankService");
			((IKmsIntegralTeamRankService) ranks).calculate();
			KmsIntegralTeamRank rank = (KmsIntegralTeamRank) ranks.findList("fdTeam.fdId='" + id + "'", null).get(0);
			assertEquals(Integer.valueOf(0), rank.getFdPersonCount());
			assertEquals(Integer.valueOf(0), rank.getFdWeek().getFdAvgScore());
			assertEquals(Integer.valueOf(0), rank.getFdTotal().getFdAvgScore());
		} finally {
			// The team is deleted even when a check fails.
			KmssServer.pageGet("admin", TEAM, "method", "delete", "fdId", id);
		}
	}

	/**
	 * Builds an unsaved team rank detail with only the total score and the total riches set.
	 */
	static KmsIntegralTeamRankDetail detail(long score, long riches) {
		KmsIntegralTeamRankDetail detail = new KmsIntegralTeamRankDetail();
		detail.setFdTotalScore(score);
		detail.setFdTotalRiches(riches);
		return detail;
	}

	@Test
	public void rankingPortlets() throws Exception {
		// The personId is a made-up run value; the page echoes it back.
		String p = "/kms/integral/kms_integral_portlet/kmsIntegralPortlet.do", run = "ip" + System.nanoTime();
		String rank = go(p, "method", "getScorePortlet", "ranktype", "fdWeek;fdMonth;fdYear", "defaultType", "fdMonth",
				"showProp", "fdTotalScore", "personId", run, "rowsize", "7");
		// With three rank types and fdMonth as the default, data-selected is 1, the index of
		// fdMonth among fdWeek, fdMonth and fdYear, and more than one type sets data-multi to
		// true.
		assertTrue(rank.contains("data-selected=\"1\" data-multi=\"true\""));
		assertTrue(rank.contains("<li data-type=\"fdWeek\">本周</li>") && rank.contains("<li data-type=\"fdYear\">本年</li>"));
		// The shown property fdTotalScore is marked yes, and fdTotalRiches, which was not asked
		// for, is left blank.
		assertTrue(rank.contains("<span id=\"personId\">" + run + "</span>") && rank.contains("<span id=\"fdTotalScore\">yes</span>")
				&& rank.contains("<span id=\"fdTotalRiches\"></span>"));
		// A single type gives index 0 and data-multi false.
		assertTrue(go(p, "method", "getScorePortlet", "ranktype", "fdWeek").contains("data-selected=\"0\" data-multi=\"false\""));
		// Without any rank type, the portlet fails with status 500 and an empty JSON object.
		KmssServer.Response failed = KmssServer.page("admin", p, "method", "getScorePortlet", "personId", run);
		assertTrue(failed.status == 500 && "{}".equals(failed.body.trim()));
		// The team portlet echoes the type it was given and marks the property it shows.
		String team = go(p, "method", "getScorePortletTeam", "type", run, "showProp", "fdTotalRiches", "orderby", "fdTotalScore");
		assertTrue(team.contains("<span id=\"type\">" + run + "</span>") && team.contains("<span id=\"fdTotalRiches\">yes</span>"));
	}

	@Test
	public void pointsServers() throws Exception {
		KmssServer.start();
		String s = "/kms/integral/kms_integral_server/kmsIntegralServer.do", run = "srv" + System.nanoTime();
		// nowconfig returns a prefilled form with a name starting with newservice and a local
		// MariaDB URL.
		String now = go(s, "method", "nowconfig");
		assertTrue(now.contains("name=\"fdName\" value=\"newservice") && now.contains("value=\"jdbc:mariadb://127.0.0.1:3306/test?"));
		// a database that does not exist fails the connection test, so the server is not saved; the real one is
		String refused = go(s, "method", "save", "fdName", run, "fdDatabaseType", "MYSQL", "fdDatabaseUrl",
				"jdbc:mysql://127.0.0.1:3306/no_such_db", "fdUserName", "root");
		// The refused save returns the form with the typed name still filled in.
		assertTrue(refused.contains("<p id=\"title\">连接失败，未保存</p>") && refused.contains("value=\"" + run + "\""));
		// The same name saved against the real test database succeeds, and the full list near the
		// end finds it.
		go(s, "method", "save", "fdName", run, "fdDatabaseType", "MYSQL", "fdDatabaseUrl", "jdbc:mysql://127.0.0.1:3306/test", "fdUserName", "root");
		// saveadd keeps the server and opens a blank form; the same name again is refused
		String[] more = { "method", "saveadd", "fdName", run + "s", "fdDatabaseType", "MYSQL", "fdDatabaseUrl", "jdbc:mysql://127.0.0.1:3306/test", "fdUserName", "root" };
		assertTrue(go(s, more).contains("name=\"fdName\" value=\"\""));
		assertTrue(go(s, more).contains("<p id=\"title\">名称已存在</p>"));
		IBaseService servers = (IBaseService) SpringBeanUtil.getBean("kmsIntegralServerService");
		KmsIntegralServer one = new KmsIntegralServer(), two = new KmsIntegralServer();
		one.setFdName(run + "a");
		two.setFdName(run + "b");
		servers.add(one);
		servers.add(two);
		// Only server a is started, so getList and getNewList must show a and not b.
		assertTrue(go(s, "method", "start", "List_Selected", one.getFdId()).contains(OK));
		String deploy = go(s, "method", "getList");
		assertTrue(deploy.contains("<h2>" + run + "a</h2>") && !deploy.contains(run + "b"));
		String fresh = go(s, "method", "getNewList");
		assertTrue(fresh.contains("<h2>" + run + "a</h2>") && !fresh.contains(run + "b"));
		// testConnect against the real database reports success and returns the form with the
		// typed name.
		String tried = go(s, "method", "testConnect", "fdName", run + "t", "fdDatabaseType", "MYSQL", "fdDatabaseUrl",
				"jdbc:mysql://127.0.0.1:3306/test", "fdUserName", "root");
		assertTrue(tried, tried.contains("<p id=\"title\">连接成功</p>") && tried.contains("value=\"" + run + "t\""));
		// Stopping a removes it from getList.
		assertTrue(go(s, "method", "stop", "fdId", one.getFdId()).contains(OK));
		assertTrue(!go(s, "method", "getList").contains(run + "a"));
		String list = go(s, "method", "list", "rowsize", "1000");
		// All four saved servers appear in the full list, whether started or stopped.
		assertTrue(list.contains(">" + run + "</a>") && list.contains(">" + run + "s</a>") && list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// Server two was added with a name only, so its connection test view reports failure.
		String view = go(s, "method", "testConnectView", "fdId", two.getFdId());
		assertTrue(view.contains("<h1 id=\"fdName\">" + run + "b</h1>") && view.contains("<p id=\"title\">连接失败</p>"));
		// An unknown module id gives an empty JSON array.
		assertEquals("{\"json\":[]}", go(s, "method", "selectChildCate", "fdModuleId", run).trim());
		// the server's module rows sent with it are saved as its modules, with their category rows
		IBaseService modules = (IBaseService) SpringBeanUtil.getBean("kmsIntegralModuleService");
		KmsIntegralModule module = new KmsIntegralModule();
		module.setFdName(run + "m");
		module.setKmsIntegralServer(two);
		modules.add(module);
		IKmsIntegralCategoryService categories = (IKmsIntegralCategoryService) SpringBeanUtil.getBean("kmsIntegralCategoryService");
		KmsIntegralCategory cate = new KmsIntegralCategory();
		cate.setFdName(run + "c");
		cate.setFdIntegralModule(module);
		categories.add(cate);
		String row = "kmsIntegralModuleList[0].", cateRow = row + "fdIntegralCateList[0].";
		// The update names module row 0 and its category row 0 by their ids, so those existing
		// records are changed in place: the module is renamed with weight 2, and the category gets
		// weight 3.
		assertTrue(go(s, "method", "update", "fdId", two.getFdId(), "fdName", run + "b", row + "fdId", module.getFdId(), row + "fdName", run + "n",
				row + "fdModuleModulus", "2", cateRow + "fdId", cate.getFdId(), cateRow + "fdName", run + "c", cateRow + "fdCateModulus", "3").contains(OK));
		// The module is loaded again through the service to check the stored name, weight and
		// owning server.
		module = (KmsIntegralModule) modules.findByPrimaryKey(module.getFdId(), null, true);
		assertTrue(module != null && (run + "n").equals(module.getFdName()) && "2".equals(module.getFdModuleModulus())
				&& two.getFdId().equals(module.getKmsIntegralServer().getFdId()));
		assertEquals("3", categories.getCategoryWeightById(cate.getFdId()));
		// a plain edit of the server, which sends no module rows, keeps its modules and their categories
		assertTrue(go(s, "method", "update", "fdId", two.getFdId(), "fdName", run + "b").contains(OK));
		assertTrue(modules.findByPrimaryKey(module.getFdId(), null, true) != null);
		assertEquals("3", categories.getCategoryWeightById(cate.getFdId()));
	}

	@Test
	public void personsRanking() throws Exception {
		KmssServer.start();
		String run = "pt" + System.nanoTime(), p = "/kms/integral/kms_integral_person_total/kmsIntegralPersonTotal.do";
		// Two persons get a ranking row each: week scores 5 and 9, total scores 30 and 31, and
		// empty month and year details.
		String[] ids = new String[2];
		for (int n = 0; n < 2; n++) {
			com.selnotix.kmss.sys.organization.model.SysOrgPerson person = new com.selnotix.kmss.sys.organization.model.SysOrgPerson();
			person.setFdName(run + n);
			person.setFdLoginName(run + n);
			((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
			ids[n] = person.getFdId();
			com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal total = new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal();
			total.setFdPerson(person);
			total.setFdUpdateTime(new java.util.Date());
			total.setFdWeek(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonWeekRDetail());
			total.getFdWeek().setFdTotalScore(n == 0 ? 5L : 9L);
			total.setFdMonth(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonMonthRDetail());
			total.setFdYear(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonYearRDetail());
			total.setFdTotal(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotalRDetail());
			total.getFdTotal().setFdTotalScore(30L + n);
			((IBaseService) SpringBeanUtil.getBean("kmsIntegralPersonTotalService")).add(total);
		}
		// q.personIds is sent twice to limit the ranking to these two persons; person 1, with the
		// higher week and total scores, must come first.
		String data = go(p, "method", "data", "q.personIds", ids[0], "q.personIds", ids[1], "rowsize", "1000");
		assertTrue(data.indexOf("<td class=\"person\">" + run + "1</td>") > 0
				&& data.indexOf("<td class=\"person\">" + run + "1</td>") < data.indexOf("<td class=\"person\">" + run + "0</td>"));
		// Cells show score/riches, and no riches were set, so the riches read 0.
		assertTrue(data.contains("<td class=\"week\">9/0</td>") && data.contains("<td class=\"total\">30/0</td>"));
		// list with flag person and an fdPersonId shows only that person's row.
		String one = go(p, "method", "list", "time", "total", "flag", "person", "fdPersonId", ids[0], "rowsize", "1000");
		assertTrue(one.contains("<td class=\"person\">" + run + "0</td>") && !one.contains(run + "1"));
		// A non-numeric rowsize makes the list fail with the operation-failed text.
		assertTrue(go(p, "method", "list", "rowsize", "x").contains("操作失败"));
		// Two manual point rows for person 0, worth 10 and 20 points, dated 1 and 2 seconds ago.
		for (int n = 1; n < 3; n++) {
			com.selnotix.kmss.kms.integral.model.KmsIntegralOtherDetail other = new com.selnotix.kmss.kms.integral.model.KmsIntegralOtherDetail();
			other.setFdPersonId(ids[0]);
			other.setFdScore(10L * n);
			other.setFdRiches(0L);
			other.setFdStatus(true);
			other.setDocCreateTime(new java.util.Date(System.currentTimeMillis() - 1000 * n));
			((IBaseService) SpringBeanUtil.getBean("kmsIntegralOtherDetailService")).add(other);
		}
		// One rule-based detail for person 0: 7 points for the rule read, under a module name
		// unique to this run.
		com.selnotix.kmss.kms.integral.model.KmsIntegralTargetDetail target = new com.selnotix.kmss.kms.integral.model.KmsIntegralTargetDetail();
		target.setOwnerId(ids[0]);
		target.setModelname("kms." + run);
		target.setFdRule("read");
		target.setExp(7);
		target.setFdStatus(true);
		target.setDocCreateTime(new java.util.Date());
		((IBaseService) SpringBeanUtil.getBean("kmsIntegralTargetDetailService")).add(target);
		// The fdOtherScore detail lists person 0's manual rows newest first, so the 10-point row,
		// dated later, comes before the 20-point one.
		String detail = go(p, "method", "gotoResultView", "scoreType", "fdOtherScore", "operatorId", ids[0], "fdPersonName", run + "0");
		assertTrue(detail, detail.contains("<p id=\"person\">" + run + "0</p>") && detail.indexOf(">10 积分<") > 0
				&& detail.indexOf(">10 积分<") < detail.indexOf(">20 积分<"));
		// this year's points alone: the year starts on January 1st, whatever the server's locale
		detail = go(p, "method", "gotoResultView", "scoreType", "fdOtherScore", "operatorId", ids[0], "time", "year");
		assertTrue(detail, detail.indexOf(">10 积分<") > 0 && detail.indexOf(">10 积分<") < detail.indexOf(">20 积分<"));
		// The fdDocScore detail lists the rule-based rows with their module name and rule.
		detail = go(p, "method", "gotoResultView", "scoreType", "fdDocScore", "operatorId", ids[0]);
		assertTrue(detail, detail.contains("<td class=\"module\">kms." + run + "</td><td class=\"rule\">read</td>"));
		// Without a scoreType, the detail view fails.
		assertTrue(go(p, "method", "gotoResultView", "operatorId", ids[0]).contains("操作失败"));
		String m = "/kms/integral/kms_integral_portlet_month/kmsIntegralPortletMonth.do";
		// The month portlet, given a person id as deptId, reports that person's week score, 5 for
		// person 0 and 9 for person 1.
		for (int n = 0; n < 2; n++) {
			assertTrue(go(m, "method", "getMonthScore", "showType", "dept", "deptId", ids[n], "type", "fdWeek", "orderby",
					"fdTotalScore").contains("\"fdName\":\"" + run + n + "\",\"score\":\"" + (n == 0 ? 5 : 9) + "\""));
		}
		// The star for person 1 has score 0, because that person's month detail has no score set.
		assertTrue(go(m, "method", "getStar", "personId", ids[1]).contains("\"fdPersonName\":\"" + run + "1\",\"fdScore\":0"));
		// A non-numeric rowsize makes getMonthScore fail with status 500 and an empty JSON object.
		KmssServer.Response failed = KmssServer.page("admin", m, "method", "getMonthScore", "showType", "dept", "rowsize", "x");
		assertTrue(failed.status == 500 && "{}".equals(failed.body.trim()));
	}

	/** the star of a department: the best of the month among that department's persons alone */
	@Test
	public void starOfADepartment() throws Exception {
		KmssServer.start();
		String run = "st" + System.nanoTime();
		// a has month score 1 and b has 2; asking for the star with a's id as the department must
		// give a, not the higher b.
		String one = total(run + "a", 1L, new java.util.Date());
		total(run + "b", 2L, new java.util.Date());
		String star = go("/kms/integral/kms_integral_portlet_month/kmsIntegralPortletMonth.do", "method", "getStar", "deptId", one);
		assertTrue(star, star.contains("\"fdPersonName\":\"" + run + "a\",\"fdScore\":1"));
	}

	/** the ranking's last update is shown on the 24-hour clock */
	@Test
	public void rankingShowsAnAfternoonUpdate() throws Exception {
		KmssServer.start();
		java.util.Calendar afternoon = java.util.Calendar.getInstance();
		afternoon.set(java.util.Calendar.HOUR_OF_DAY, 15);
		afternoon.set(java.util.Calendar.MINUTE, 30);
		afternoon.set(java.util.Calendar.SECOND, 0);
		afternoon.set(java.util.Calendar.MILLISECOND, 0);
		// The row's update time is today at 15:30:00, an afternoon hour that a 12-hour pattern
		// would print as 03.
		String id = total("lt" + System.nanoTime(), 0L, afternoon.getTime());
		String data = go("/kms/integral/kms_integral_person_total/kmsIntegralPersonTotal.do", "method", "data", "q.personIds", id);
		// The date part is formatted here with the same day pattern, so the check holds on any
		// day.
		assertTrue(data, data.contains("<p id=\"fdLastTime\">"
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(afternoon.getTime()) + " 15:30:00</p>"));
	}

	/** a new person with a ranking row of the given month's score and update time; its id */
	static String total(String name, long monthScore, java.util.Date updated) throws Exception {
		com.selnotix.kmss.sys.organization.model.SysOrgPerson person = new com.selnotix.kmss.sys.organization.model.SysOrgPerson();
		person.setFdName(name);
		person.setFdLoginName(name);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal total = new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal();
		total.setFdPerson(person);
		total.setFdUpdateTime(updated);
		total.setFdWeek(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonWeekRDetail());
		total.setFdMonth(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonMonthRDetail());
		// Only the month detail gets a score; the other three details are saved empty.
		total.getFdMonth().setFdTotalScore(monthScore);
		total.setFdYear(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonYearRDetail());
		total.setFdTotal(new com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotalRDetail());
		((IBaseService) SpringBeanUtil.getBean("kmsIntegralPersonTotalService")).add(total);
		return person.getFdId();
	}

	/** the forms' add, edit, update and delete: roles, person details, categories, rule totals, teams and servers */
	@Test
	public void editsAndRemovesRecords() throws Exception {
		KmssServer.start();
		String run = "ed" + System.nanoTime();
		String[][] forms = { { R, "fdName" }, { D, "fdTotalScore" }, { CATE, "fdName" }, { TOTAL, "ruleId" }, { TEAM, "fdName" },
				{ "/kms/integral/kms_integral_server/kmsIntegralServer.do", "fdName" } };
		for (String[] f : forms) {
			// fdTotalScore is numeric, so that form gets 41 and then 42; the other forms get a
			// prefixed name and then the same name with "e" in front.
			String id = IDGenerator.generateID(), value = f[1].equals("fdTotalScore") ? "41" : run + f[1], changed = f[1].equals("fdTotalScore") ? "42" : "e" + value;
			assertTrue(f[0], go(f[0], "method", "add").contains("name=\"" + f[1] + "\""));
			// A server is added through its service rather than the save action, which tests a
			// database connection first and refuses the save if it fails.
			if (f[0].endsWith("Server.do")) {
				KmsIntegralServer server = new KmsIntegralServer();
				server.setFdId(id);
				server.setFdName(value);
				((IBaseService) SpringBeanUtil.getBean("kmsIntegralServerService")).add(server);
			} else {
				assertTrue(f[0], go(f[0], "method", "save", "fdId", id, f[1], value).contains(OK));
			}
			assertTrue(f[0], go(f[0], "method", "edit", "fdId", id).contains("value=\"" + value + "\""));
			assertTrue(f[0], go(f[0], "method", "update", "fdId", id, f[1], changed).contains(OK));
			// After the update, the view must show the changed value as element text.
			assertTrue(f[0], go(f[0], "method", "view", "fdId", id).contains(">" + changed + "<"));
			// After the delete, editing the id must give the record-not-found text.
			assertTrue(f[0], KmssServer.pageGet("admin", f[0], "method", "delete", "fdId", id).body.contains(OK));
			assertTrue(f[0], go(f[0], "method", "edit", "fdId", id).contains("记录不存在或已被删除"));
		}
	}

	/**
	 * Sends the name-value pairs to path as admin and returns only the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
