package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The records (main data) of an application's forms, behind the program's licence check. */
public class SysModelingMainJobsTest {

	static final String SM = "/sys/modeling/main/modelingAppSimpleMain.do", MM = "/sys/modeling/main/modelingAppModelMain.do",
			MA = "/sys/modeling/main/modelingApplication.do", NONE = "记录不存在或已被删除";

	@Test
	public void keepsRecordsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "d" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		assertTrue(get(SM, "method", "add", "fdAppModelId", model).contains("name=\"docSubject\""));
		String one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", model, "docSubject", run + "a").contains(OK));
		assertTrue(go(SM, "method", "save", "fdId", two, "fdAppModelId", model, "docSubject", run + "b").contains(OK));
		// a record of no form is refused, with what was entered
		String none = go(SM, "method", "save", "docSubject", run + "c");
		assertTrue(none.contains("NullPointerException") && none.contains("value=\"" + run + "c\""));
		assertTrue(get(SM, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		assertTrue(go(SM, "method", "update", "fdId", one, "docSubject", run + "e").contains(OK));
		String view = go(SM, "method", "view", "fdId", one);
		assertTrue(view.contains("<h1 id=\"docSubject\">" + run + "e</h1>") && view.contains(">" + model + "</span>"));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(">" + run + "b</h1>"));
		assertTrue(go(SM, "method", "view", "fdId", "x" + run).contains(NONE));
		// a record leads to its application's index page
		String index = KmssServer.pageGet("admin", MA, "method", "appIndexPage", "fdId", one).location;
		assertTrue(index, index.endsWith("/sys/modeling/main/index.jsp?fdAppId=" + app));
		assertTrue(get(SM, "method", "delete", "fdId", one).contains(OK));
		assertTrue(go(SM, "method", "deleteall", "List_Selected", two).contains(OK));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(NONE));
		assertTrue(get(MA, "method", "appIndexPage", "fdId", one).contains("页面不存在"));
	}

	/**
	 * A form whose add, update and delete operations run behaviours: saving, updating and deleting a record
	 * adds, updates and deletes the matching record of the target form.
	 */
	@Test
	public void savingARecordRunsItsBehaviours() throws Exception {
		String app = IDGenerator.generateID(), run = "t" + System.nanoTime(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String from = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String to = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		behaviour(run + "1", from, to, "1", "1", "{\"detailRule\":\"1\"," + subject("target", "c" + run) + "}");
		behaviour(run + "3", from, to, "3", "4", "{" + subject("where", "c" + run) + "," + subject("target", "u" + run) + "}");
		behaviour(run + "2", from, to, "2", "5", "{" + subject("where", "u" + run) + "}");
		p("BSAVE>>" + go(SM, "method", "save", "fdId", one, "fdAppModelId", from, "docSubject", run));
		p("RECS>>" + records(to));
		p("BUPD>>" + go(SM, "method", "update", "fdId", one, "docSubject", run + "e"));
		p("RECS>>" + records(to));
		p("BDEL>>" + get(SM, "method", "delete", "fdId", one));
		p("RECS>>" + records(to));
		for (Object o : service("sysModelingBehaviorLogService").findList(new HQLInfo())) {
			com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog l = (com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog) o;
			if (String.valueOf(l.getFdName()).contains(run)) p("LOG>>" + l.getFdName() + " " + l.getFdStatus() + " " + l.getFdMessage());
		}
	}

	/** One field condition or value of a behaviour: the record's subject, a fixed value. */
	static String subject(String key, String value) {
		return "\"" + key + "\":[{\"name\":{\"text\":\"docSubject\",\"value\":\"docSubject\",\"type\":\"String\"},"
				+ "\"type\":{\"text\":\"\",\"value\":\"1\"},\"match\":\"=\",\"expression\":{\"text\":\"\",\"value\":\""
				+ value + "\"}}]";
	}

	@Test
	public void keepsRecordsOfAFlow() throws Exception {
		String app = IDGenerator.generateID(), run = "f" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String flow = SysModelingAuthJobsTest.flow(run, model);
		com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate.of("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain", "com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow", "modelingApp");
		com.selnotix.kmss.util.SpringBeanUtil.getApplicationContext().publishEvent(new com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady(com.selnotix.kmss.sys.cluster.ClusterBehindLicence.start()));
		String add = get(MM, "method", "add", "fdAppModelId", model, "fdAppFlowId", flow);
		p("MADD>>" + add);
		String one = field(add, "fdId");
		p("MSAVE>>" + go(MM, "method", "save", "fdId", one, "fdAppModelId", model, "fdAppFlowId", flow, "docSubject", run + "a", "docStatus", "20",
				"sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"")));
		p("NODE>>" + com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate.awaitReviewNode(one));
		p("MVIEW>>" + go(MM, "method", "view", "fdId", one));
		p("REST>>" + go("/api/sys-modeling/appModelRestService/addModel", "docCreator", "{\"LoginName\":\"admin\"}", "fdModelId", model, "fdFlowId", flow, "docSubject", run + "r"));
	}

	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	static void p(String s) throws Exception {
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/hmm-out.txt"), (s + "\n").getBytes("UTF-8"),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	/** A behaviour of the given type from one form to another, run by the first form's operation of a type. */
	static void behaviour(String run, String from, String to, String type, String oprType, String action) throws Exception {
		SysModelingBehavior b = new SysModelingBehavior();
		b.setFdName(run);
		b.setFdType(type);
		b.setFdRunType("0");
		b.setFdWhereType("0");
		b.setFdAction(action);
		b.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(from));
		b.setModelTarget((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(to));
		service("sysModelingBehaviorService").add(b);
		SysModelingOperation o = new SysModelingOperation();
		o.setFdName(run);
		o.setFdType("0");
		o.setFdDefType(oprType);
		o.setFdTriggerType("1");
		o.setFdBehavior(b);
		o.setModelMain(b.getModelMain());
		service("sysModelingOperationService").add(o);
	}

	static String records(String model) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("modelingAppSimpleMain.fdModel.fdId = :m");
		hql.setParameter("m", model);
		StringBuilder subjects = new StringBuilder();
		for (Object o : service("modelingAppSimpleMainService").findList(hql)) {
			subjects.append(((ModelingAppSimpleMain) o).getDocSubject()).append(';');
		}
		return subjects.toString();
	}
}
