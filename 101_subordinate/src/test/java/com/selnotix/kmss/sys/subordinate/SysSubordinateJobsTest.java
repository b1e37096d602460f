package com.selnotix.kmss.sys.subordinate;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static com.selnotix.kmss.test.KmssServer.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateMapping;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The subordinate settings as the administrator: the switches saved and shown again. */
public class SysSubordinateJobsTest {

	static final String M = "/sys/subordinate/sys_subordinate_mapping/sysSubordinateMapping.do",
			T = "/sys/task/sys_task_main/sysTaskMain.do";

	@Test
	public void savesTheSettings() throws Exception {
		String before = value(pageGet("admin", M, "method", "edit").body, "isSubordinateEnable");
		try {
			// a special row naming no model and an unknown org element is no mapping
			Response saved = page("admin", M, "method", "update", "isSubordinateEnable", "true",
					"isAllLeaderSupport", "false", "sysSubordinateMappingFormList[0].fdSpecialElementIds",
					"no-such-element", "sysSubordinateMappingFormList[0].fdSpecialModelNames", "");
			assertTrue(saved.body, saved.body.contains("操作成功"));
			// the settings cache reloads after the commit and serves the old values until then
			String edit = pageGet("admin", M, "method", "edit").body;
			for (int i = 0; i < 50 && !"false".equals(value(edit, "isAllLeaderSupport")); i++) {
				Thread.sleep(100);
				edit = pageGet("admin", M, "method", "edit").body;
			}
			assertEquals("true", value(edit, "isSubordinateEnable"));
			assertEquals("false", value(edit, "isAllLeaderSupport"));
			assertFalse(edit, edit.contains("no-such-element"));
		} finally {
			page("admin", M, "method", "update", "isSubordinateEnable", before, "isAllLeaderSupport", "true");
		}
	}

	/** The value of the named input of a page. */
	static String value(String body, String name) {
		int at = body.indexOf("name=\"" + name + "\" value=\"");
		assertTrue(body, at >= 0);
		int from = at + name.length() + 15;
		return body.substring(from, body.indexOf('"', from));
	}

	/**
	 * The records of a subordinate: a request without the subordinate, and one for a person the
	 * user does not lead, get the code's own messages.
	 */
	@Test
	public void listsOnlyTheRecordsOfOnesSubordinates() throws Exception {
		String D = "/data/sys-subordinate/sysSubordinate/list?modelName=" + SysSubordinateMapping.class.getName();
		String none = pageJson("admin", D, "{}").body;
		assertTrue(none, none.contains("缺少参数：下属的组织ID和文档类型"));
		String admin = ((SysOrgPerson) ((ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService"))
				.findList("sysOrgPerson.fdLoginName='admin'", null).get(0)).getFdId();
		String mine = pageJson("admin", D + "&orgId=" + admin, "{}").body;
		assertTrue(mine, mine.contains("您不是该人员的领导，无权查看"));
	}

	/** The tasks of a person of a department the administrator leads, appointed by that person, and the signed documents the person wrote. */
	@Test
	public void listsTheTasksOfASubordinate() throws Exception {
		KmssServer.start();
		String run = "sub" + System.nanoTime(), before = value(pageGet("admin", M, "method", "edit").body, "isSubordinateEnable");
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findList("sysOrgPerson.fdLoginName='admin'", null)
				.get(0);
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName(run);
		dept.setHbmThisLeader(admin);
		service("sysOrgDeptService").add(dept);
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(run + "p");
		person.setFdLoginName(run + "p");
		person.setFdParent(dept);
		service("sysOrgPersonService").add(person);
		for (String subject : new String[] { run + "a", run + "b" }) {
			String id = IDGenerator.generateID();
			// as a user saves it, from the new task's form
			page("admin", T, "method", "add");
			String saved = page("admin", T, "method", "save", "fdId", id, "docSubject", subject, "fdAppointId",
					person.getFdId(), "fdPerformId", person.getFdId(), "fdPlanCompleteDate", "2099-03-01",
					"fdPlanCompleteTime", "18:00", "docContent", subject, "fdStatus", "1", "fdProgress", "0", "fdRootId", id).body;
			assertTrue(saved, saved.contains("操作成功"));
		}
		// signed documents (032's provider): two the person wrote, one of the administrator's
		for (String subject : new String[] { run + "s1", run + "s2", run + "s3" }) {
			KmImissiveSignMain sign = new KmImissiveSignMain();
			sign.setDocSubject(subject);
			sign.setDocCreator(subject.endsWith("3") ? admin : person);
			sign.setDocStatus("30");
			service("KmssBaseService").add(sign);
		}
		try {
			page("admin", M, "method", "update", "isSubordinateEnable", "true", "isAllLeaderSupport", "true");
			String D = "/data/sys-subordinate/sysSubordinate/list?modelName=" + SysTaskMain.class.getName() + "&props=docSubject";
			String list = pageJson("admin", D + "&orgId=" + person.getFdId(), "{}").body;
			for (int i = 0; i < 50 && !list.contains(run + "a"); i++) {
				Thread.sleep(100);
				list = pageJson("admin", D + "&orgId=" + person.getFdId(), "{}").body;
			}
			assertTrue(list, list.contains("\"docSubject\":\"" + run + "a\"") && list.contains("\"docSubject\":\"" + run + "b\""));
			D = "/data/sys-subordinate/sysSubordinate/list?modelName=" + KmImissiveSignMain.class.getName() + "&props=docSubject";
			list = pageJson("admin", D + "&orgId=" + person.getFdId(), "{}").body;
			assertTrue(list, list.contains("\"docSubject\":\"" + run + "s1\"") && list.contains("\"docSubject\":\"" + run + "s2\"")
					&& !list.contains(run + "s3"));
		} finally {
			page("admin", M, "method", "update", "isSubordinateEnable", before, "isAllLeaderSupport", "true");
		}
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
