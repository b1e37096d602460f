/*
 * Drives the workflow service's admin pages and JSON data endpoints as the admin user, and checks
 * the HTML or JSON they return. Each test makes its own rows: names carry a nanoTime suffix and
 * ids come from the id generator, so assertions find this run's records among earlier ones.
 * Records are set up directly through Spring beans, then read back through the pages with the go,
 * rest and pageGet helpers. Two tests check service logic directly: the order of a template's
 * change log, and the line ids given when a spreadsheet is imported into a chart.
 */
package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLogDetail;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmTemplateChangeLogService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** The core screens of the workflow service as the administrator. */
public class LbpmServiceJobsTest {

	/**
	 * Action paths shared by the tests; OK is the success text that save, update and setDefault
	 * pages are expected to contain.
	 */
	static final String OPS = "/sys/lbpmservice/support/lbpm_operations/lbpmOperations.do",
			TEMPLATE = "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do",
			SETTING = "/sys/lbpmservice/support/lbpm_setting/lbpmSetting.do",
			WORKITEM = "/sys/lbpmservice/support/lbpm_history_workitem/lbpmHistoryWorkitem.do", OK = "操作成功";

	@Test
	public void operations() throws Exception {
		KmssServer.start();
		LbpmOperMain main = new LbpmOperMain();
		// one and two are fixed before saving so that view and update can later address these
		// exact rows.
		String run = "op" + System.nanoTime(), one = id(), two = id();
		main.setFdName(run);
		main.setFdNodeType("reviewNode");
		// The operator record is saved first because its generated fdId becomes fdOperatorId of
		// both operations saved below.
		service("lbpmOperMainService").add(main);
		assertTrue(go(OPS, "method", "add").contains("name=\"fdOperName\""));
		assertTrue(go(OPS, "method", "save", "fdId", one, "fdOperName", run + "a", "fdOperType", "handler_pass",
				"fdHandlerType", "handler", "fdOrder", "1", "fdOperatorId", main.getFdId()).contains(OK));
		assertTrue(go(OPS, "method", "save", "fdId", two, "fdOperName", run + "b", "fdOperType", "handler_refuse",
				"fdHandlerType", "handler", "fdOrder", "2", "fdOperatorId", main.getFdId()).contains(OK));
		// A row size of 1000 keeps both new rows on the first page even when earlier runs left
		// many rows.
		String list = go(OPS, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(OPS, "method", "view", "fdId", two);
		// The view of the second operation shows its type and the name of the operator record it
		// points to.
		assertTrue(view.contains("<td id=\"fdOperType\">handler_refuse</td>") && view.contains(">" + run + "</td>"));
		// A non-numeric order "x" is expected to be rejected, with the page naming the fdOrder
		// field.
		assertTrue(go(OPS, "method", "update", "fdId", one, "fdOperName", run + "c", "fdOperType", "handler_pass",
				"fdHandlerType", "handler", "fdOrder", "x", "fdOperatorId", main.getFdId()).contains("fdOrder"));
		// A freshly generated id matches no record, so the view reports a missing or deleted
		// record.
		assertTrue(go(OPS, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
	}

	@Test
	public void templates() throws Exception {
		KmssServer.start();
		String run = "tpl" + System.nanoTime();
		LbpmTemplate one = template(run + "a"), two = template(run + "b");
		// Both templates get the run prefix as model name, so filtering on it lists exactly these
		// two templates.
		String list = go(TEMPLATE, "method", "list", "rowsize", "1000", "fdModelName", run);
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		String view = go(TEMPLATE, "method", "view", "fdId", one.getFdId());
		// The stored process XML appears escaped in the view, hence the check for "&lt;nodes".
		assertTrue(view.contains("<td id=\"fdName\">" + run + "a</td>") && view.contains("&lt;nodes"));
		assertTrue(KmssServer.pageGet("admin", TEMPLATE, "method", "setDefault", "fdId", two.getFdId()).body.contains(OK));
		// The flag is read back from the service, not the page, to prove setDefault was persisted.
		assertEquals(Boolean.TRUE, ((LbpmTemplate) service("lbpmTemplateService").findByPrimaryKey(two.getFdId()))
				.getFdIsDefault());
		// without a template the action goes back to the (empty) view
		assertTrue(KmssServer.pageGet("admin", TEMPLATE, "method", "setDefault").body.contains("<td id=\"fdName\"></td>"));
	}

	@Test
	public void settings() throws Exception {
		assertTrue(go(SETTING, "method", "update", "modelName", LbpmSetting.class.getName(),
				"value(showSendNodeInfo)", "true").contains(OK));
		// A new setting object reads the stored value, so this checks the update was saved and not
		// just echoed.
		assertEquals("true", new LbpmSetting().getShowSendNodeInfo());
		assertTrue(go(SETTING, "method", "edit", "modelName", LbpmSetting.class.getName())
				.contains("name=\"value(showSendNodeInfo)\" value=\"true\""));
		// An unknown config class name makes the edit page fail.
		assertTrue(go(SETTING, "method", "edit", "modelName", "no.such.Config").contains("操作失败"));
		assertTrue(rest("lbpmSettingInfo/getDataList", "{}").contains("\"showSendNodeInfo\":\"true\""));
		// the creator and privileger switches report their own values, not the modify-note switch
		assertTrue(go(SETTING, "method", "update", "modelName", LbpmSetting.class.getName(), "value(isModifyAuditNote)",
				"false", "value(isCreatorModify)", "true", "value(isPrivilegerModify)", "true").contains(OK));
		// The data is read before the switch is set back to false, so the assertion sees the
		// values as updated while the reset still runs if it fails.
		String data = rest("lbpmSettingInfo/getDataList", "{}");
		go(SETTING, "method", "update", "modelName", LbpmSetting.class.getName(), "value(isPrivilegerModify)", "false");
		assertTrue(data, data.contains("\"isCreatorModify\":\"true\"") && data.contains("\"isPrivilegerModify\":\"true\""));
	}

	@Test
	public void restServices() throws Exception {
		KmssServer.start();
		// The real ids of the admin and everyone accounts are looked up so the handler parser can
		// resolve names.
		ISysOrgCoreService org = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		String admin = org.findByLoginName("admin").getFdId(), everyone = org.findByLoginName("everyone").getFdId();
		// the handlers of a node, named
		String names = rest("lbpmHandlerParse/getDataList",
				"{\"drafterId\":\"" + admin + "\",\"handlerIds\":\"" + admin + ";" + everyone + "\"}");
		assertTrue(names, names.contains("管理员") && names.contains("Everyone"));
		// An unknown handler id yields an empty data array rather than an error.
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
		// A GET without any parameters redirects with the failure key.
		assertTrue(KmssServer.pageGet("admin", assign, "method", "doAssign").body.contains("&operationKey=failure"));
		assertTrue(go(assign, "method", "doAssign", "fdModelId", id(), "fdAssignItemId", id()).contains("&operationKey=failure"));
		assertEquals("{\"sucess\":false,\"msg\":\"处理出错.\"}", go(assign, "method", "doAssign4Mobile", "fdModelId", id(),
				"fdAssignItemId", id()));
	}

	/** A template's change log lists the change of the process itself before those of its nodes. */
	@Test
	public void listsTheProcessChangeBeforeItsNodes() throws Exception {
		KmssServer.start();
		LbpmTemplateChangeLog log = new LbpmTemplateChangeLog();
		List<LbpmTemplateChangeLogDetail> details = new ArrayList<>();
		// The process detail is added ahead of N2, so the check holds only if translating keeps it
		// first.
		for (String node : new String[] { "process", "N2" }) {
			LbpmTemplateChangeLogDetail detail = new LbpmTemplateChangeLogDetail();
			detail.setFdNodeId(node);
			details.add(detail);
		}
		log.setChangeLogDetails(details);
		((ILbpmTemplateChangeLogService) SpringBeanUtil.getBean("lbpmTemplateChangeLogService")).translateLog(log);
		assertEquals("process", log.getChangeLogDetails().get(0).getFdNodeId());
	}

	/** A sheet adding a branch to a chart whose line L2 was deleted before gives each new line an id of its own. */
	@Test
	public void importsASheetIntoAChart() throws Exception {
		KmssServer.start();
		HSSFWorkbook book = new HSSFWorkbook();
		// The first row is a header and the last a note; each node row holds id, name, type, two
		// empty cells and the next nodes, with ";" separating several.
		String[][] rows = { { "节点编号" }, { "N1", "s", "开始节点", "", "", "N2" }, { "N2", "d", "起草节点", "", "", "N4" },
				{ "N4", "m", "人工决策", "", "", "N3;N5" }, { "N5", "c", "抄送节点", "", "", "N3" }, { "N3", "e", "结束节点" }, { "说明" } };
		book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = book.getSheetAt(0).createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// Empty strings create no cell at all, leaving those columns blank in the sheet.
				if (!rows[i][j].isEmpty()) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		// The chart has lines L1, L3 and L4, with no L2, and no N5; the sheet adds N5 between N4
		// and N3.
		String chart = "<process><nodes><startNode id=\"N1\" name=\"s\" x=\"200\" y=\"40\"/><draftNode id=\"N2\" name=\"d\" x=\"200\" "
				+ "y=\"120\"/><manualBranchNode id=\"N4\" name=\"m\" x=\"200\" y=\"200\"/><endNode id=\"N3\" name=\"e\" x=\"200\" y=\"280\"/>"
				+ "</nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L3\" startNodeId=\"N2\" endNodeId=\"N4\"/>"
				+ "<line id=\"L4\" startNodeId=\"N4\" endNodeId=\"N3\"/></lines></process>";
		// The chart XML is URL-encoded because its quotes, spaces and angle brackets would break
		// the query string.
		JSONObject loaded = LbpmServiceActionsJobsTest.chart(LbpmServiceActionsJobsTest.upload("/sys/lbpmservice/flowchartimport/"
				+ "lbpmFlowchartImport.do?method=loadExcel&flag=1&flowChartXml=" + URLEncoder.encode(chart, "UTF-8"), "uploadFile",
				xls.toByteArray()));
		// the three kept lines and the two new ones (N4 to N5, N5 to N3)
		Set<String> lines = new HashSet<>();
		// Only id attributes of the form L plus digits are captured; startNodeId and endNodeId
		// differ in case and node ids start with N.
		Matcher m = Pattern.compile("\\bid=\"(L\\d+)\"").matcher(loaded.getString("process"));
		while (m.find()) {
			lines.add(m.group(1));
		}
		// Three kept lines plus two new ones give 5; a new line reusing an existing id would
		// shrink the set to 4.
		assertEquals(loaded.toString(), 5, lines.size());
	}

	/**
	 * Posts the JSON body as admin to the sys-lbpmservice data endpoint under path and returns
	 * only the body, dropping the status.
	 */
	static String rest(String path, String json) throws Exception {
		return KmssServer.pageJson("admin", "/data/sys-lbpmservice/" + path, json).body;
	}

	static LbpmTemplate template(String name) throws Exception {
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(name);
		// The model name is the name minus its last character, so "tpl42a" and "tpl42b" share
		// model name "tpl42".
		t.setFdModelName(name.substring(0, name.length() - 1));
		t.setFdModelId(id());
		t.setFdKey("main");
		t.setFdIsCommon(true);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		service("lbpmTemplateService").add(t);
		// A current version-1 definition with empty nodes and lines gives the template view
		// process XML to show.
		LbpmProcessDefinition d = new LbpmProcessDefinition();
		d.setFdTemplateId(t.getFdId());
		d.setFdVersion(1L);
		d.setFdLoadType((short) 0);
		d.setFdIsCurrentVersion(true);
		d.setFdContent("<process><nodes/><lines/></process>");
		d.setFdCreateTime(new Date());
		// The definition is added in a new transaction; the DAO's checked exception is wrapped
		// because the callback cannot throw it.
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

	/**
	 * Looks up a Spring bean by name and casts it to the base service type, so the name must refer
	 * to a bean of that type.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Requests an admin page with alternating parameter names and values and returns only the
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
