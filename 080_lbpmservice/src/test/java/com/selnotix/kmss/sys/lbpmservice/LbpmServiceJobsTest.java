package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.junit.Test;

/** The core screens of the workflow service as the administrator. */
public class LbpmServiceJobsTest {

	static final String OPS = "/sys/lbpmservice/support/lbpm_operations/lbpmOperations.do",
			TEMPLATE = "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do",
			SETTING = "/sys/lbpmservice/support/lbpm_setting/lbpmSetting.do",
			WORKITEM = "/sys/lbpmservice/support/lbpm_history_workitem/lbpmHistoryWorkitem.do", OK = "操作成功";

	@Test
	public void operations() throws Exception {
		KmssServer.start();
		LbpmOperMain main = new LbpmOperMain();
		String run = "op" + System.nanoTime(), one = id(), two = id();
		main.setFdName(run);
		main.setFdNodeType("reviewNode");
		service("lbpmOperMainService").add(main);
		assertTrue(go(OPS, "method", "add").contains("name=\"fdOperName\""));
		assertTrue(go(OPS, "method", "save", "fdId", one, "fdOperName", run + "a", "fdOperType", "handler_pass",
				"fdHandlerType", "handler", "fdOrder", "1", "fdOperatorId", main.getFdId()).contains(OK));
		assertTrue(go(OPS, "method", "save", "fdId", two, "fdOperName", run + "b", "fdOperType", "handler_refuse",
				"fdHandlerType", "handler", "fdOrder", "2", "fdOperatorId", main.getFdId()).contains(OK));
		String list = go(OPS, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(OPS, "method", "view", "fdId", two);
		assertTrue(view.contains("<td id=\"fdOperType\">handler_refuse</td>") && view.contains(">" + run + "</td>"));
		assertTrue(go(OPS, "method", "update", "fdId", one, "fdOperName", run + "c", "fdOperType", "handler_pass",
				"fdHandlerType", "handler", "fdOrder", "x", "fdOperatorId", main.getFdId()).contains("fdOrder"));
		assertTrue(go(OPS, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
	}

	@Test
	public void templates() throws Exception {
		KmssServer.start();
		String run = "tpl" + System.nanoTime();
		LbpmTemplate one = template(run + "a"), two = template(run + "b");
		String list = go(TEMPLATE, "method", "list", "rowsize", "1000", "fdModelName", run);
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(TEMPLATE, "method", "view", "fdId", one.getFdId());
		assertTrue(view.contains("<td id=\"fdName\">" + run + "a</td>") && view.contains("&lt;nodes"));
		assertTrue(KmssServer.pageGet("admin", TEMPLATE, "method", "setDefault", "fdId", two.getFdId()).body.contains(OK));
		assertEquals(Boolean.TRUE, ((LbpmTemplate) service("lbpmTemplateService").findByPrimaryKey(two.getFdId()))
				.getFdIsDefault());
		// without a template the action goes back to the (empty) view
		assertTrue(KmssServer.pageGet("admin", TEMPLATE, "method", "setDefault").body.contains("<td id=\"fdName\"></td>"));
	}

	@Test
	public void settings() throws Exception {
		assertTrue(go(SETTING, "method", "update", "modelName", LbpmSetting.class.getName(),
				"value(showSendNodeInfo)", "true").contains(OK));
		assertEquals("true", new LbpmSetting().getShowSendNodeInfo());
		assertTrue(go(SETTING, "method", "edit", "modelName", LbpmSetting.class.getName())
				.contains("name=\"value(showSendNodeInfo)\" value=\"true\""));
		assertTrue(go(SETTING, "method", "edit", "modelName", "no.such.Config").contains("操作失败"));
		assertTrue(rest("lbpmSettingInfo/getDataList", "{}").contains("\"showSendNodeInfo\":\"true\""));
	}

	@Test
	public void restServices() throws Exception {
		KmssServer.start();
		ISysOrgCoreService org = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		String admin = org.findByLoginName("admin").getFdId(), everyone = org.findByLoginName("everyone").getFdId();
		// the handlers of a node, named
		String names = rest("lbpmHandlerParse/getDataList",
				"{\"drafterId\":\"" + admin + "\",\"handlerIds\":\"" + admin + ";" + everyone + "\"}");
		assertTrue(names, names.contains("管理员") && names.contains("Everyone"));
		assertTrue(rest("lbpmHandlerParse/getDataList", "{\"drafterId\":\"" + admin + "\",\"handlerIds\":\"" + id()
				+ "\"}").contains("\"data\":[]"));
		// the operations of an unknown process: the engine loads no process, and the service fails on it
		KmssServer.Response r = KmssServer.pageJson("admin", "/data/sys-lbpmservice/lbpmProcess/getOperationList",
				"{\"processId\":\"" + id() + "\"}");
		assertTrue(r.status == 500 && r.body.contains("processInfo"));
	}

	@Test
	public void historyWorkitems() throws Exception {
		// a process without workitems lists none (the rows of a running process wait on the engine's loading)
		assertTrue(go(WORKITEM, "method", "findList", "fdModelId", id(), "type", "1").contains("<p id=\"empty\">"));
		assertTrue(go(WORKITEM, "method", "findList", "fdModelId", id(), "type", "x").contains("操作失败"));
		// an assignment on an unknown process is refused, by GET and by POST
		String assign = "/sys/lbpmservice/support/lbpm_assign/lbpmAssign.do";
		assertTrue(KmssServer.pageGet("admin", assign, "method", "doAssign").body.contains("&operationKey=failure"));
		assertTrue(go(assign, "method", "doAssign", "fdModelId", id(), "fdAssignItemId", id()).contains("&operationKey=failure"));
		assertEquals("{\"sucess\":false,\"msg\":\"处理出错.\"}", go(assign, "method", "doAssign4Mobile", "fdModelId", id(),
				"fdAssignItemId", id()));
	}

	static String rest(String path, String json) throws Exception {
		return KmssServer.pageJson("admin", "/data/sys-lbpmservice/" + path, json).body;
	}

	static LbpmTemplate template(String name) throws Exception {
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(name);
		t.setFdModelName(name.substring(0, name.length() - 1));
		t.setFdModelId(id());
		t.setFdKey("main");
		t.setFdIsCommon(true);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		service("lbpmTemplateService").add(t);
		LbpmProcessDefinition d = new LbpmProcessDefinition();
		d.setFdTemplateId(t.getFdId());
		d.setFdVersion(1L);
		d.setFdLoadType((short) 0);
		d.setFdIsCurrentVersion(true);
		d.setFdContent("<process><nodes/><lines/></process>");
		d.setFdCreateTime(new Date());
		TransactionUtils.doInNewTransaction(() -> {
			try {
				((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).add(d);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return t;
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
