/*
 * Builds shared data once per class, then checks the monitor's screens as admin. The setup
 * registers two flows in the configuration cache and creates a template category and a process
 * template with a deployed three-node definition. It then adds two summary documents whose
 * processes reuse the document ids. The tests read the person list and its count, the module list,
 * the portlet and its REST paths, the per-version run counts, a node statistics call and the
 * analysis settings round trip.
 */
package com.selnotix.kmss.sys.lbpmmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.summary.model.KmSummaryMain;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmext.LbpmAuthorizeJobsTest;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The process monitor's screens as the administrator: his processes, the portlet, the template versions with their runs, the analysis settings. */
public class SysLbpmMonitorScreensJobsTest {

	/**
	 * P, V and A are action paths read through go; R is the portlet's REST prefix used with
	 * pageGet; SUMMARY is the document model shared by the flow, the processes and the queries.
	 */
	static final String P = "/sys/lbpmmonitor/sys_lbpmmonitor_person/sysLbpmMonitorPerson.do",
			V = "/sys/lbpmmonitor/sys_lbpmmonitor_flow_version/sysLbpmMonitorFlowVersion.do",
			A = "/sys/lbpmmonitor/lbpm_analysis_config/lbpmAnalysisConfig.do", R = "/data/sys-lbpmmonitor/sysLbpmMonitorPortlet/",
			SUMMARY = KmSummaryMain.class.getName();
	/**
	 * These are set in start and read by the tests, so every test depends on start having run
	 * first.
	 */
	static String run, templateId, categoryId;

	/** Two documents of one template, each with its process (one running, one ended) started by the administrator. */
	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
		// the flows document modules declare in their design.xml (none does yet): given at run time, as in LbpmProcessJobsTest
		KmssCache loaded = new KmssCache(SysConfigs.class);
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		flow(SUMMARY, KmSummaryTemplate.class.getName(), "km-summary:table.kmSummaryMain");
		// Providers get a flow but no process, and getModule must still list them.
		flow(KmProviderMain.class.getName(), KmProviderCategory.class.getName(), "km-provider:module.km.provider");
		run = "mo" + System.nanoTime();
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		KmSummaryTemplate category = new KmSummaryTemplate();
		category.setFdName(run + "c");
		// The id is read right after construction and later given to the template and the view, so
		// the object carries its id before it is added.
		categoryId = category.getFdId();
		TransactionUtils.doInNewTransaction(() -> {
			try {
				dao.add(category);
			} catch (Exception e) {
				// The DAO's checked exception is wrapped in an unchecked one, so setup fails with
				// the cause.
				throw new IllegalStateException(e);
			}
		});
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(run + "t");
		// The template belongs to the category through its model name and id, uses the key main
		// like both flows, and is a defined, not common, template.
		t.setFdModelName(KmSummaryTemplate.class.getName());
		t.setFdModelId(categoryId);
		t.setFdKey("main");
		t.setFdIsCommon(false);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		((IBaseService) SpringBeanUtil.getBean("lbpmTemplateService")).add(t);
		templateId = t.getFdId();
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		// The definition has a start, a review and an end node joined by two lines, and its
		// process name is the run tag.
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(templateId, KmSummaryTemplate.class.getName(),
				"main", "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/><reviewNode id=\"N2\" name=\"r\"/>"
						+ "<endNode id=\"N3\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
						+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/></lines></process>"); });
		// A one-slot array carries the definition id out of the lambda, because captured locals
		// must be effectively final.
		String[] definition = new String[1];
		TransactionUtils.doInNewTransaction(() -> { definition[0] = ((ProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionService")).getLastDefinitionByModelTemplate(templateId).getDefinition().getFdId(); });
		String definitionId = definition[0];
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// Statuses 20 and 30 give one running and one ended process, which the version view counts
		// as two runs with one finished.
		for (String[] item : new String[][] { { "a", "20" }, { "b", "30" } }) {
			KmSummaryMain doc = new KmSummaryMain();
			doc.setDocSubject(run + item[0]);
			// a process has its document's id
			LbpmProcess process = new LbpmProcess();
			process.setFdId(doc.getFdId());
			process.setFdName(run + item[0]);
			process.setFdStatus(item[1]);
			process.setFdModelName(SUMMARY);
			process.setFdTemplateId(definitionId);
			process.setFdCreator(admin);
			process.setFdCreateTime(new Date());
			process.setFdLastHandleTime(new Date());
			process.setDocDeleteFlag(0);
			// Each document and its process are saved in one transaction, so every pair is
			// committed together.
			TransactionUtils.doInNewTransaction(() -> {
				try {
					dao.add(doc);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				access.save(process);
			});
		}
	}

	@AfterClass
	public static void removeFlows() {
		LbpmAuthorizeJobsTest.removeFlows();
	}

	/**
	 * Adds a flow keyed main that binds a document model to its template model and module message
	 * key.
	 */
	static void flow(String model, String template, String moduleKey) {
		SysCfgFlowDef flow = new SysCfgFlowDef();
		flow.setModelName(model);
		flow.setTemplateModelName(template);
		flow.setModuleMessageKey(moduleKey);
		flow.setKey("main");
		SysConfigs.getInstance().addFlowDef(flow);
	}

	@Test
	public void listsTheProcessesOfTheUser() throws Exception {
		// The user filter q.myDoc=start limits the list to processes admin started in the summary
		// model, and both setup processes must appear.
		String mine = go(P, "method", "listChildren", "q.myDoc", "start", "q.fdModelName", SUMMARY, "rowsize", "1000");
		assertTrue(mine, mine.contains(">" + run + "a</a>") && mine.contains(">" + run + "b</a>"));
		// getTotalOnly asks for the count alone: the total must be nonzero while the row part
		// shows the empty marker.
		String count = go(P, "method", "listChildren", "q.myDoc", "start", "q.fdModelName", SUMMARY, "getTotalOnly", "true");
		assertTrue(count, !count.contains("<span id=\"total\">0</span>") && count.contains("id=\"empty\""));
		// The module list is JSON of text and value pairs, and it includes the provider module
		// even though it has no process.
		String modules = go(P, "method", "getModule");
		assertTrue(modules, modules.contains("{\"text\":\"供应商\",\"value\":\"" + KmProviderMain.class.getName() + "\"}")
				&& modules.contains("\"value\":\"" + SUMMARY + "\""));
		String portlet = go(P, "method", "listPortlet", "myDoc", "start", "type", "type_module", "moduleName", SUMMARY,
				"rowsize", "1000");
		assertTrue(portlet, portlet.contains(">" + run + "b</a>"));
		// A page number that is not numeric must end in the failure page.
		assertTrue(go(P, "method", "listChildren", "pageno", "x").contains("操作失败"));
	}

	@Test
	public void answersThePortletOnItsRestPaths() throws Exception {
		String list = KmssServer.pageGet("admin", R + "listPortlet", "myDoc", "start", "moduleName", SUMMARY, "rowsize", "1000").body;
		assertTrue(list, list.contains("\"text\":\"" + run + "a\"") && list.contains("\"text\":\"" + run + "b\""));
		// fdModelNames repeats once per model; each model comes back with its name as fdId and its
		// module name resolved.
		String details = KmssServer.pageGet("admin", R + "details", "fdModelNames", SUMMARY, "fdModelNames",
				KmProviderMain.class.getName()).body;
		assertTrue(details, details.contains("\"fdId\":\"" + SUMMARY + "\"") && details.contains("\"moduleName\":\"供应商\""));
		// Called without any fdModelNames, the endpoint reports success false.
		assertTrue(KmssServer.pageGet("admin", R + "details").body.contains("\"success\":false"));
	}

	@Test
	public void countsTheRunsOfEachTemplateVersion() throws Exception {
		String list = go(V, "method", "listChildren", "modelName", SUMMARY, "rowsize", "1000");
		// The pattern uses (?s) so that .* crosses line breaks. It needs the template's row to
		// show the linked template name, one unchecked cell, the category name, and then the cells
		// 1, 2 and 1.
		assertTrue(list, list.matches("(?s).*<tr id=\"" + templateId + "\">\\s*<td><a[^>]*>" + run + "t</a></td>\\s*<td>[^<]*</td>\\s*<td>"
				+ run + "c</td>\\s*<td>1</td>\\s*<td>2</td>\\s*<td>1</td>.*"));
		// The view needs the category's class and id, besides the template id, to show the
		// category name.
		String view = go(V, "method", "view", "fdId", templateId, "fdTemplateName", KmSummaryTemplate.class.getName(),
				"fdTemplateId", categoryId);
		assertTrue(view, view.contains("<span id=\"templateName\">" + run + "c</span>")
				&& view.contains("<td class=\"runs\">2</td>") && view.contains("<td class=\"finished\">1</td>"));
		// Without an fdId, the view must fail.
		assertTrue(go(V, "method", "view").contains("操作失败"));
	}

	/** The statistics of the review nodes in progress, their handlers counted, for a module that has no process. */
	@Test
	public void countsTheNodesInProgressOfAModule() throws Exception {
		LbpmProcess module = new LbpmProcess();
		// The model name is wrapped in parentheses and quotes and holds only the fresh run tag,
		// which no process carries, so the list must be empty.
		module.setFdModelName("('" + run + "')");
		List<?>[] counts = new List<?>[1];
		TransactionUtils.doInNewTransaction(() -> {
			try {
				counts[0] = ((ISysLbpmMonitorFlowService) SpringBeanUtil.getBean("sysLbpmMonitorFlowService"))
						.getNodeUpcomingCountList(module);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(counts[0].isEmpty());
	}

	@Test
	public void keepsTheAnalysisSettings() throws Exception {
		String run = "ac" + System.nanoTime();
		// nodeDayOfPassRuleType is sent twice, so it holds two values, and each must come back in
		// its own field.
		assertTrue(go(A, "method", "saveLbpmAnalysisConfig", "nodeDayOfPassRuleType", run + "a", "nodeDayOfPassRuleType",
				run + "b", "transactionDayOfPassRuleType", run + "c").contains("配置已保存"));
		String page = go(A, "method", "lbpmAnalysisConfigPage");
		assertTrue(page, page.contains("name=\"nodeDayOfPassRuleType\" value=\"" + run + "a\"")
				&& page.contains("name=\"nodeDayOfPassRuleType\" value=\"" + run + "b\"")
				&& page.contains("name=\"transactionDayOfPassRuleType\" value=\"" + run + "c\""));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one is
		// exactly the number of text inputs: three, one per saved value.
		assertEquals(3, page.split("<input type=\"text\"", -1).length - 1);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
