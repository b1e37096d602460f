/*
 * Runs the authorization pages and services of the workflow extension against a started server, as
 * the admin user. Before the tests it registers summary and provider flows in the SysConfigs
 * cache, and it removes them afterwards. The first test writes an authorization, its history and a
 * pending proxy straight to the database, then lists and recovers them through the history page.
 * The second walks the scope picker. The third calls the REST model and draft-node services on
 * templates it deploys itself.
 */
package com.selnotix.kmss.sys.lbpmext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.IBaseDao;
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
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Authorizations as the administrator: the tasks handled under them, the scopes to pick them in, and the REST services on the modules with a workflow. */
public class LbpmAuthorizeJobsTest {

	/**
	 * H serves the authorization histories and S the scope picker. PROVIDER is the provider
	 * module's message key; pathList is later asked about it and must echo it.
	 */
	static final String H = "/sys/lbpmext/authorize/lbpmAuthorizeHistory.do", S = "/sys/lbpmext/authorize/lbpmAuthorizeScope.do",
			PROVIDER = "km-provider:module.km.provider";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
		// the flows document modules declare in their design.xml (none does): given at run time, as in LbpmProcessJobsTest
		KmssCache loaded = new KmssCache(SysConfigs.class);
		// Each map is created only if the cache lacks it, so entries already loaded are kept and
		// removeFlows can cast both names to Map.
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		// The model and template class names given here are exactly the keys removeFlows takes out
		// again.
		flow(KmSummaryMain.class.getName(), KmSummaryTemplate.class.getName(), "km-summary:table.kmSummaryMain");
		flow(KmProviderMain.class.getName(), KmProviderCategory.class.getName(), PROVIDER);
	}

	/** The summary and provider flows given at run time go again: the next class in this JVM finds the modules' own. */
	@AfterClass
	public static void removeFlows() {
		// Removes only the four keys start added: the two main models from flowDefByMain and the
		// two template models from flowDefByTemplate. Other entries stay.
		KmssCache loaded = new KmssCache(SysConfigs.class);
		((Map<?, ?>) loaded.get("flowDefByMain")).keySet()
				.removeAll(Arrays.asList(KmSummaryMain.class.getName(), KmProviderMain.class.getName()));
		((Map<?, ?>) loaded.get("flowDefByTemplate")).keySet()
				.removeAll(Arrays.asList(KmSummaryTemplate.class.getName(), KmProviderCategory.class.getName()));
	}

	/**
	 * The flow key "main" is the same key that template() gives its templates and deployed
	 * definitions.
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
	public void listsAndRecoversTheTasksHandledUnderAnAuthorization() throws Exception {
		// The nanoTime suffix keeps this run's subject and task ids apart from those of earlier
		// runs on the same database.
		String run = "ah" + System.nanoTime();
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		LbpmAuthorize authorize = new LbpmAuthorize();
		authorize.setFdAuthorizer(admin);
		authorize.setFdAuthorizedPerson(admin);
		authorize.setFdCreateTime(new Date());
		KmSummaryMain doc = new KmSummaryMain();
		doc.setDocSubject(run);
		// a process has its document's id
		LbpmProcess process = new LbpmProcess();
		process.setFdId(doc.getFdId());
		process.setFdName(run);
		process.setFdStatus("20");
		process.setFdModelName(KmSummaryMain.class.getName());
		// Two tasks give two history rows; only the first also gets a working proxy below.
		String[] tasks = { run + "a", run + "b" };
		// A single new transaction commits the document, authorization, process, histories and
		// proxy before any page is read. The checked exception from adding the document is
		// rethrown unchecked, since the lambda cannot throw it.
		TransactionUtils.doInNewTransaction(() -> {
			try {
				((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).add(doc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			access.save(authorize);
			access.save(process);
			for (String task : tasks) {
				LbpmAuthorizeHistory history = new LbpmAuthorizeHistory();
				history.setFdAuthorizeId(authorize.getFdId());
				history.setFdAuthorizeType("proxy");
				history.setFdProcessId(process.getFdId());
				history.setFdTaskId(task);
				history.setFdAuthorizer(admin);
				history.setFdAuthorizedPerson(admin);
				history.setFdCreateTime(new Date());
				access.save(history);
			}
			// the first task is still in the proxy's hands
			LbpmWorkingproxy proxy = new LbpmWorkingproxy();
			// The proxy has the same task id as the first history, so only that row is expected to
			// offer recovery.
			proxy.setFdTaskId(tasks[0]);
			proxy.setFdProcess(process);
			proxy.setFdExpecter(admin);
			proxy.setFdProxy(admin);
			access.save(proxy);
		});
		String list = go(H, "method", "list", "authorizeId", authorize.getFdId(), "rowsize", "1000");
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
		// the matches. For example, "x>R</a>y>R</a>" splits into three parts, which is two links,
		// one per history.
		assertEquals(list, 2, list.split(">" + run + "</a>", -1).length - 1);
		assertEquals(list, 1, list.split("method=recoverProxy", -1).length - 1);
		// (?s) lets the dots cross lines. The tempered part cannot pass a row end, so $1 is the
		// last hex id attribute in the row that holds the recover link.
		String id = list.replaceAll("(?s).*id=\"([0-9a-f]+)\">(?:(?!</tr>).)*method=recoverProxy.*", "$1");
		assertEquals("true", go(H, "method", "recoverProxy", "fdId", id));
		// Once recovered, no row offers the recover link any more.
		assertTrue(go(H, "method", "list", "authorizeId", authorize.getFdId()).indexOf("method=recoverProxy") < 0);
		// an unknown history is not recovered
		assertEquals("false", go(H, "method", "recoverProxy", "fdId", run));
	}

	@Test
	public void picksTheScopesOfAnAuthorization() throws Exception {
		// With top=1 the answer must carry the provider module's label and a link parameter for
		// the summary model.
		String modules = go(S, "method", "getAllList", "top", "1");
		assertTrue(modules, modules.contains("\"label\":\"供应商\"")
				&& modules.contains("&modelName=" + KmSummaryMain.class.getName()));
		// the asset applications' twelve flows share their module: it is listed once
		assertEquals(modules, 1, modules.split("\"label\":\"资产管理\"", -1).length - 1);
		// For the provider module, the first entry must be its main model, and the entries must
		// carry the module key back in their param.
		String path = go(S, "method", "pathList", "moduleKey", PROVIDER);
		assertTrue(path, path.startsWith("[{\"fdId\":\"&modelName=" + KmProviderMain.class.getName())
				&& path.contains("\"param\":\"&moduleKey=" + PROVIDER + "\""));
		// the module is required
		assertTrue(go(S, "method", "pathList").contains("操作失败"));
	}

	@Test
	public void answersOnTheRestPaths() throws Exception {
		// The summary entry is matched as one exact JSON object, so key order and the three values
		// all count. The provider is only checked by its table.
		String models = KmssServer.pageJson("admin", "/api/sys-lbpmext/modelRestInfoService/getModelInfo", "{}").body;
		assertTrue(models, models.contains("{\"model_table\":\"km_summary_main\",\"modelName\":\"" + KmSummaryMain.class.getName()
				+ "\",\"subject_column\":\"doc_subject\"}") && models.contains("\"model_table\":\"km_provider_main\""));
		// of two categories' templates, the one whose flow decides a branch when drafting
		String run = "dn" + System.nanoTime(), deciding = IDGenerator.generateID(), plain = IDGenerator.generateID();
		// The deciding template's review node carries decidedBranchOnDraft; the plain template has
		// the same flow without it.
		template(run, deciding, " decidedBranchOnDraft=\"true\"");
		template(run, plain, "");
		// Both category ids go in one comma-separated fdTemplateId, and the answer must list only
		// the deciding one.
		String draft = KmssServer.pageJson("admin", "/api/sys-lbpmext/draftNodeInfoService/getDrafNodeInfo",
				"[{\"fdTemplateId\":\"" + deciding + "," + plain + "\"}]").body;
		assertEquals("[\"" + deciding + "\"]", draft);
		// a category without a template: the engine refuses
		assertEquals(500, KmssServer.pageJson("admin", "/api/sys-lbpmext/draftNodeInfoService/getDrafNodeInfo",
				"[{\"fdTemplateId\":\"" + run + "\"}]").status);
	}

	/**
	 * Creates a non-common summary template bound to categoryId under key main. It then deploys a
	 * three-node flow to it: start, review and end, joined by two lines. reviewAttribute is
	 * spliced raw into the review node's tag.
	 */
	static void template(String name, String categoryId, String reviewAttribute) throws Exception {
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(name);
		t.setFdModelName(KmSummaryTemplate.class.getName());
		t.setFdModelId(categoryId);
		t.setFdKey("main");
		t.setFdIsCommon(false);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		((com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil.getBean("lbpmTemplateService")).add(t);
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		String content = "<process name=\"" + name + "\"><nodes><startNode id=\"N1\" name=\"s\"/><reviewNode id=\"N2\" name=\"r\""
				+ reviewAttribute + "/><endNode id=\"N3\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
				+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/></lines></process>";
		// The deployment runs in its own transaction, so the definition is committed before the
		// draft-node service is asked about it.
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(t.getFdId(),
				KmSummaryTemplate.class.getName(), "main", content); });
	}

	/**
	 * Fetches the path as the admin user, with the arguments taken as alternating names and
	 * values, and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
