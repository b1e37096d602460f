/*
 * Records and presents change logs for workflow process templates. saveChangeLog runs in the
 * calling request: it skips shared templates and their clones, picks the two highest-versioned
 * definitions, and captures their XML, the user, the IP and the open history record into an
 * LbpmTemplateChangeLog. It then hands that log to a singleton thread pool. On the worker, doRun
 * compares the two XML texts and, only when differences exist, stores the log with one detail per
 * difference in a new transaction. Read paths page logs by history id or definition id, and
 * translateLog sorts a log's details and turns each stored change into readable descriptions.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.background.BackgroundTempUserHolder;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLogDetail;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmProcessDefinitionCompareService;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmTemplateChangeLogService;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.IAttrTranslator;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.ILbpmTemplateChangeLogConstant;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.INodeTranslator;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.LbpmChangeLogTranslateContext;
import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogPluginUtil;
import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.service.util.SysFormLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.ClassUtils;

public class LbpmTemplateChangeLogServiceImp extends BaseServiceImp implements
		ILbpmTemplateChangeLogService, ILbpmTemplateChangeLogConstant {

	private static Logger logger = LoggerFactory
			.getLogger(LbpmTemplateChangeLogServiceImp.class);


	/**
	 * Injected through its setter. doRun uses it to diff two definition XML texts, and
	 * doTranslateLog uses it to look up per-attribute translator configuration.
	 */
	private ILbpmProcessDefinitionCompareService lbpmProcessDefinitionCompareService;

	public void setLbpmProcessDefinitionCompareService(
			ILbpmProcessDefinitionCompareService lbpmProcessDefinitionCompareService) {
		this.lbpmProcessDefinitionCompareService = lbpmProcessDefinitionCompareService;
	}

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private InternalProcessDefinitionService internalProcessDefinitionService;

	public void setInternalProcessDefinitionService(
			InternalProcessDefinitionService internalProcessDefinitionService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
	}

	/**
	 * Fetched by bean name on first use of the getter and cached in this field afterwards.
	 */
	private IKmssUserDetailsService kmssUserDetailsService;

	public IKmssUserDetailsService getKmssUserDetailsService() {
		if (kmssUserDetailsService == null) {
			kmssUserDetailsService = (IKmssUserDetailsService) SpringBeanUtil
					.getBean("kmssUserDetailsService");
		}
		return kmssUserDetailsService;
	}

	/**
	 * Carries one prepared log into the pool; run does nothing but delegate to doRun, so all logic
	 * and error handling live there.
	 */
	private class LbpmTemplateChangeLogThread extends Thread {

		LbpmTemplateChangeLog lbpmTemplateChangeLog;

		public LbpmTemplateChangeLogThread(
				LbpmTemplateChangeLog lbpmTemplateChangeLog) {
			this.lbpmTemplateChangeLog = lbpmTemplateChangeLog;
		}

		@Override
		public void run() {
			logger.debug("lbpm_template_changelog_thread start...");
			doRun(lbpmTemplateChangeLog);
			logger.debug("lbpm_template_changelog_thread finish...");
		}
	}

	/**
	 * Runs off the request thread, so every value it needs must already be on the log. The
	 * comparison happens before any transaction, so unchanged definitions cost no transaction and
	 * store nothing. Exceptions are logged with the history id and swallowed; the caller of
	 * saveChangeLog never sees them.
	 */
	private void doRun(LbpmTemplateChangeLog lbpmTemplateChangeLog) {
		logger.debug("===开始记录 流程模板更改日志===");
		TransactionStatus status = null;
		try {
			String fdNewXmlContent = lbpmTemplateChangeLog.getFdNewXmlContent();
			String fdOldXmlContent = lbpmTemplateChangeLog.getFdOldXmlContent();
			JSONArray compareResult = lbpmProcessDefinitionCompareService
					.compare(fdNewXmlContent, fdOldXmlContent);

			// An empty diff means the two versions are equivalent for logging purposes, so no log
			// row is written.
			if (ArrayUtil.isEmpty(compareResult)) {
				return;
			}

			// 开启事务
			status = TransactionUtils.beginNewTransaction();
			// 当前用户

			String fdCreatorId = lbpmTemplateChangeLog.getFdCreatorId();
			SysOrgPerson sysOrgPerson = (SysOrgPerson) findByPrimaryKey(
					fdCreatorId, SysOrgPerson.class, true);
			// The worker has no request user, so the creator id captured in saveChangeLog is
			// reloaded and installed as the background user before the save.
			KMSSUser user = getKmssUserDetailsService()
					.buildKMSSUser(sysOrgPerson);
			// 设置
			BackgroundTempUserHolder.set(user);

			// 组装-流程模板变更日志对象
			buildChangeLogDetails(compareResult, lbpmTemplateChangeLog);
			// 存储
			super.add(lbpmTemplateChangeLog);
			// Flushing inside the transaction writes the log and its cascaded details before
			// commit; clearing detaches them from this background session.
			flushHibernateSession();
			clearHibernateSession();
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			// status is still null when compare or beginNewTransaction failed, so rollback runs
			// only for a transaction that was actually opened.
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
			}
			logger.error("记录流程版本变更日志异常lbpmTemplateId: "
					+ lbpmTemplateChangeLog.getFdTemplateId(), e);
		}
		logger.debug("===结束记录 流程模板更改日志===");
	}

	/**
	 * A null definition yields an empty string rather than null. Otherwise it takes the detail XML
	 * of the last definition info the engine holds for that definition.
	 */
	private String getXmlContent(LbpmProcessDefinition lbpmProcessDefinition) {
		if (lbpmProcessDefinition != null) {
			ProcessDefinitionInfo info = internalProcessDefinitionService
					.getLastDefinitionByDefinition(lbpmProcessDefinition);
			return info.getDetailDefinitionXml();
		}
		return "";
	}

	/**
	 * Only records when a current HTTP request exists and the template has at least two process
	 * definitions. It returns as soon as the job is submitted, so success here does not mean a log
	 * was stored.
	 */
	@Override
	public void saveChangeLog(LbpmTemplate lbpmTemplate) throws Exception {
		// 公共模板克隆的流程模板不记录变更
		if (lbpmTemplate.getFdCommon() != null) {
			return;
		}

		// 公共模板不记录变更
		if (lbpmTemplate.getFdIsCommon()) {
			return;
		}

		// The client IP is read from this request, and without one the log would have no origin,
		// so recording is skipped.
		HttpServletRequest currentRequest = Plugin.currentRequest();
		if (currentRequest == null) {
			logger.info("流程变更日志获取请求异常,不记录变更");
			return;
		}

		String ipAddr = SysFormLogUtil.getIpAddr(currentRequest);

		List<LbpmProcessDefinition> definitions = getDefinitionsByTemplate(lbpmTemplate);

		// getDefinitionsByTemplate returns null for non-DEFINE_TEMPLATE types, which lands here
		// too. With versions 3, 2, 1 the list is already descending, so index 0 is version 3 (new)
		// and index 1 is version 2 (old).
		if (ArrayUtil.isEmpty(definitions) || definitions.size() < 2) {
			logger.info("获取到的流程定义数小于2,不记录版本变更!");
			return;
		}

		// 最新的流程定义
		LbpmProcessDefinition newDefinition = definitions.get(0);

		// 最新定义信息
		String fdNewXmlContent = getXmlContent(newDefinition);

		// 原先定义
		LbpmProcessDefinition oldDefinition = definitions.get(1);

		// 原先定义信息
		String fdOldXmlContent = getXmlContent(oldDefinition);

		logger.debug("开始组装更改日志，newDefinitionId=" + newDefinition.getFdId()
				+ "; oldDefinition=" + oldDefinition.getFdId() + "; lbpmTemplateId="
				+ lbpmTemplate.getFdId());

		// 获取流程模板更改历史记录
		LbpmTemplateChangeHistory lastLbpmTemplateHistory = getLastLbpmTemplateHistory(lbpmTemplate);

		// Creator and time come from the request thread; fdCreatorId is what doRun later uses to
		// rebuild the user on the worker.
		LbpmTemplateChangeLog lbpmTemplateChangeLog = new LbpmTemplateChangeLog();
		lbpmTemplateChangeLog.setDocCreateTime(new Date());
		lbpmTemplateChangeLog.setDocCreator(UserUtil.getUser());
		lbpmTemplateChangeLog.setFdCreatorId(UserUtil.getUser().getFdId());

		// fdTemplateId stores the id of the open change-history record, not the template id.
		// findChangeLog, deleteCoreModels and buildTranslateContext all query by this history id,
		// and it is null when no history is open.
		lbpmTemplateChangeLog
				.setFdTemplateId(lastLbpmTemplateHistory == null ? null
						: lastLbpmTemplateHistory.getFdId());

		lbpmTemplateChangeLog.setFdKey(lbpmTemplate.getFdKey());

		lbpmTemplateChangeLog.setFdModelId(lbpmTemplate.getFdModelId());
		lbpmTemplateChangeLog.setFdModelName(lbpmTemplate.getFdModelName());

		// Only the newer definition's id is kept. buildTranslateContext later finds the older one
		// as the next entry in the version-sorted list.
		lbpmTemplateChangeLog.setFdProcessDefinitionId(newDefinition.getFdId());

		lbpmTemplateChangeLog.setFdIp(ipAddr);
		// Both XML texts are copied onto the log here because the worker compares them without
		// reloading the definitions.
		lbpmTemplateChangeLog.setFdNewXmlContent(fdNewXmlContent);
		lbpmTemplateChangeLog.setFdOldXmlContent(fdOldXmlContent);

		// 放入线程池异步记录

		// 获得线程池管理对象
		LbpmTemplateChangeLogThreadPoolManager threadPool = LbpmTemplateChangeLogThreadPoolManager
				.getInstance();
		// 启动线程池
		threadPool.start();
		// 实例化任务
		LbpmTemplateChangeLogThread thread = new LbpmTemplateChangeLogThread(
				lbpmTemplateChangeLog);
		// 提交任务
		threadPool.submit(thread);
		// 关闭线程池
		threadPool.shutdown();
	}

	/**
	 * Creates one detail per compare entry, in array order, each pointing back to the parent log.
	 * An empty or null array leaves the details unset.
	 */
	private void buildChangeLogDetails(JSONArray changes,
			LbpmTemplateChangeLog lbpmTemplateChangeLog) {
		if (!ArrayUtil.isEmpty(changes)) {
			List<LbpmTemplateChangeLogDetail> changeLogDetails = new ArrayList<LbpmTemplateChangeLogDetail>();
			for (int i = 0; i < changes.size(); i++) {
				JSONObject nodeChange = (JSONObject) changes.get(i);
				LbpmTemplateChangeLogDetail changeLogDetail = buildChangeLogDetail(
						nodeChange, lbpmTemplateChangeLog);
				changeLogDetails.add(changeLogDetail);
			}

			lbpmTemplateChangeLog.setChangeLogDetails(changeLogDetails);
		}
	}

	/**
	 * Builds a compact JSON list (id, creator name, formatted time) of the logs whose definition
	 * id and key match this definition. It stores the list as a string under "changeLogs"; on any
	 * error the map is left without that key and the error is only logged.
	 */
	@Override
	public void detailWithLog(Map definitionInfo,
			LbpmProcessDefinition lbpmProcessDefinition) {
		try {
			// The service is fetched from the Spring context by bean name rather than called on
			// this instance.
			ILbpmTemplateChangeLogService lbpmTempllateChangeLogService = (ILbpmTemplateChangeLogService) SpringBeanUtil.getBean("lbpmTemplateChangeLogService");
			Page changeLogPage = lbpmTempllateChangeLogService.findChangeLogByDefinition(lbpmProcessDefinition);
			List changLogs = changeLogPage.getList();
			JSONArray returnChangeLogs = new JSONArray();
			for (int i = 0; i < changLogs.size(); i++) {
				LbpmTemplateChangeLog changeLog = (LbpmTemplateChangeLog) changLogs.get(i);
				
				JSONObject cLog = new JSONObject();
				cLog.put("fdId", changeLog.getFdId());
				cLog.put("fdAlterorName",changeLog.getDocCreator().getFdName());
				cLog.put("fdAlterTime",DateUtil.convertDateToString(changeLog.getDocCreateTime(), ResourceUtil.getString("date.format.datetime")));
				returnChangeLogs.add(cLog);
			}
			definitionInfo.put("changeLogs", returnChangeLogs.toString());
		} catch (Exception e) {
			logger.error("根据历史流程定义id="+lbpmProcessDefinition.getFdId()+"获取变更日志异常", e);
		}
	}

	/**
	 * Each of the four keys is copied only when present, so a missing key leaves that field null
	 * instead of failing.
	 */
	private LbpmTemplateChangeLogDetail buildChangeLogDetail(
			JSONObject changeLog, LbpmTemplateChangeLog lbpmTemplateChangeLog) {
		LbpmTemplateChangeLogDetail changeLogDetail = new LbpmTemplateChangeLogDetail();
		if (changeLog.containsKey("nodeId")) {
			String fdNodeId = changeLog.getString("nodeId");
			changeLogDetail.setFdNodeId(fdNodeId);
		}
		if (changeLog.containsKey("change")) {
			String changeResult = changeLog.getString("change");
			changeLogDetail.setFdChangeLog(changeResult);
		}
		if (changeLog.containsKey("changeType")) {
			String changeType = changeLog.getString("changeType");
			changeLogDetail.setFdChangeType(changeType);
		}
		if (changeLog.containsKey("nodeName")) {
			String nodeName = changeLog.getString("nodeName");
			changeLogDetail.setFdNodeName(nodeName);
		}

		changeLogDetail.setLbpmTemplateChangeLog(lbpmTemplateChangeLog);

		return changeLogDetail;
	}

	/**
	 * Returns the first history entry, in list order, whose end date is null; it returns null when
	 * all are ended or the list is empty.
	 */
	private LbpmTemplateChangeHistory getLastLbpmTemplateHistory(
			LbpmTemplate lbpmTemplate) {
		List<LbpmTemplateChangeHistory> fdChangeHistorys = lbpmTemplate
				.getFdChangeHistorys();

		if (!ArrayUtil.isEmpty(fdChangeHistorys)) {
			for (LbpmTemplateChangeHistory lbpmTemplateChangeHistory : fdChangeHistorys) {
				// 没有结束的则返回
				Date fdEndDate = lbpmTemplateChangeHistory.getFdEndDate();
				if (fdEndDate == null) {
					return lbpmTemplateChangeHistory;
				}
			}
		}

		return null;
	}

	/**
	 * For each history record of the template, loads the logs whose fdTemplateId equals that
	 * record's id and deletes them one by one. The history list must be non-null, since it is
	 * iterated without a check.
	 */
	@Override
	public void deleteCoreModels(LbpmTemplate lbpmTemplate) throws Exception {
		List<LbpmTemplateChangeHistory> fdChangeHistorys = lbpmTemplate
				.getFdChangeHistorys();
		for (int i = 0; i < fdChangeHistorys.size(); i++) {
			LbpmTemplateChangeHistory lbpmTemplateHistory = fdChangeHistorys
					.get(i);

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fdTemplateId = :fdTemplateId");
			hqlInfo.setParameter("fdTemplateId", lbpmTemplateHistory.getFdId());
			List<LbpmTemplateChangeLog> logList = findList(hqlInfo);
			if (logList == null || logList.size() == 0) {
				continue;
			}
			for (LbpmTemplateChangeLog changeLog : logList) {
				delete(changeLog);
			}
		}
	}

	public void delete(LbpmTemplateChangeLog changeLog) throws Exception {
		super.delete(changeLog);
	}

	/**
	 * The "lbpmTemplate" request parameter is matched against fdTemplateId, so callers must pass
	 * the history record id. Paging and ordering come from SysFormLogUtil.buildBaseHQL.
	 */
	@Override
	public Page findChangeLog(RequestContext requestContext) throws Exception {
		String lbpmTemplateId = requestContext.getParameter("lbpmTemplate");
		String fdKey = requestContext.getParameter("fdKey");

		HQLInfo hqlInfo = SysFormLogUtil.buildBaseHQL(requestContext);
		hqlInfo.setWhereBlock("fdTemplateId = :fdTemplateId and fdKey = :fdKey");
		hqlInfo.setParameter("fdTemplateId", lbpmTemplateId);
		hqlInfo.setParameter("fdKey", fdKey);

		Page pages = getBaseDao().findPage(hqlInfo);

		return pages;
	}

	/**
	 * A fresh RequestContext carries no parameters, so the page uses whatever defaults
	 * LbpmTemplateChangeLogUtil.buildBaseHQL applies.
	 */
	@Override
	public Page findChangeLogByDefinition(LbpmProcessDefinition processDefinition)
			throws Exception {
		String fdId = processDefinition.getFdId();
		String fdKey = processDefinition.getFdKey();

		HQLInfo hqlInfo = LbpmTemplateChangeLogUtil.buildBaseHQL(new RequestContext());
		hqlInfo.setWhereBlock("fdProcessDefinitionId = :fdProcessDefinitionId and fdKey = :fdKey");
		hqlInfo.setParameter("fdProcessDefinitionId", fdId);
		hqlInfo.setParameter("fdKey", fdKey);

		Page pages = getBaseDao().findPage(hqlInfo);

		return pages;
	}


	/**
	 * Returns definitions only for DEFINE_TEMPLATE templates, highest version first, and null for
	 * any other type or a null template. Both saveChangeLog and buildTranslateContext rely on
	 * index order meaning newer-to-older.
	 */
	public List<LbpmProcessDefinition> getDefinitionsByTemplate(LbpmTemplate lbpmTemplate)
			throws Exception {
		if (lbpmTemplate == null) {
			return null;
		}

		if (lbpmTemplate.getFdType().intValue() == LbpmTemplate.DEFINE_TEMPLATE) {
			String fdTemplateId = lbpmTemplate.getFdId();
			List<LbpmProcessDefinition> definitions = accessManager
					.find("LbpmProcessDefinition.findProcessDefinitionByTemplateId",
							new Object[]{fdTemplateId});

			//按照fdVersion降序排序
			Collections.sort(definitions, new Comparator<LbpmProcessDefinition>() {
				@Override
				public int compare(LbpmProcessDefinition o1, LbpmProcessDefinition o2) {
					// Subtracting o1 from o2 gives descending order: with o1 at version 2 and o2
					// at version 5 the result is 3, so o1 sorts after o2.
					return (int) (o2.getFdVersion() - o1.getFdVersion());
				}
			});

			return definitions;
		}

		return null;
	}

	/**
	 * Resolves the history record named by the log, then its main template and definition list,
	 * and locates the definition stored on the log. It puts that definition's info and the info of
	 * the next (older) entry into the context. If any link is missing, the context is left without
	 * definition info.
	 */
	public void buildTranslateContext(LbpmTemplateChangeLog lbpmTemplateChangeLog,
			LbpmChangeLogTranslateContext translateContext) {
		String fdHistoryTemplateId = lbpmTemplateChangeLog.getFdTemplateId();
		try {
			LbpmTemplateChangeHistory lbpmTemplateChangeHistory = (LbpmTemplateChangeHistory) findByPrimaryKey(
					fdHistoryTemplateId,
					ClassUtils.getQualifiedName(LbpmTemplateChangeHistory.class),
					true);
			if (lbpmTemplateChangeHistory != null) {
				LbpmTemplate fdMain = lbpmTemplateChangeHistory.getFdMain();

				String processDefinitionId = lbpmTemplateChangeLog
						.getFdProcessDefinitionId();

				if (fdMain != null) {
					List<LbpmProcessDefinition> definitions = getDefinitionsByTemplate(
							fdMain);

					if (!ArrayUtil.isEmpty(definitions)) {
						for (int i = 0; i < definitions.size(); i++) {
							LbpmProcessDefinition lbpmProcessDefinition = definitions
									.get(i);
							String fdId = lbpmProcessDefinition.getFdId();
							// When the match is the last, oldest entry, get(i + 1) throws; the
							// catch below logs it and the context keeps no definition info.
							if (fdId.equals(processDefinitionId)) {
								// 列表按版本降序，下一个即为变更前的定义
								ProcessDefinitionInfo oldDefinitionInfo = internalProcessDefinitionService
										.getLastDefinitionByDefinition(
												definitions.get(i + 1));

								ProcessDefinitionInfo newDefinitionInfo = internalProcessDefinitionService
										.getLastDefinitionByDefinition(
												lbpmProcessDefinition);

								translateContext
										.setNewProcessDefinitionInfo(
												newDefinitionInfo);
								translateContext.setOldProcessDefinitionInfo(
										oldDefinitionInfo);
							}
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			logger.error("构建流程模板变更日志翻译上下文异常", e);
		}
	}

	/**
	 * Sorts the details in place before translating, so callers reading getChangeLogDetails
	 * afterwards see the sorted order. Each detail receives its description JSON in
	 * fdChangeLogDesc.
	 */
	@Override
	public void translateLog(LbpmTemplateChangeLog lbpmTemplateChangeLog) {
		List<LbpmTemplateChangeLogDetail> changeLogDetails = lbpmTemplateChangeLog
				.getChangeLogDetails();
		if (!ArrayUtil.isEmpty(changeLogDetails)) {
			String fdModelName = lbpmTemplateChangeLog.getFdModelName();
			String fdKey = lbpmTemplateChangeLog.getFdKey();
			LbpmChangeLogTranslateContext translateContext = new LbpmChangeLogTranslateContext(
					fdModelName, fdKey);
			buildTranslateContext(lbpmTemplateChangeLog, translateContext);

			//排序处理
			sort(changeLogDetails);

			for (LbpmTemplateChangeLogDetail changeLogDetail : changeLogDetails) {
				doTranslateLog(changeLogDetail, translateContext);
			}
		}
	}

	/**
	 * Orders details as: "process" entries first, then N-prefixed nodes by numeric suffix, then
	 * everything else, with ties left equal. Numeric parsing puts N2 before N10, where plain
	 * string order would not.
	 */
	private void sort(List<LbpmTemplateChangeLogDetail> changeLogDetails) {
		final String nodePrefix = "N";
		final String processName = "process";
		final Comparator comp = new Comparator<LbpmTemplateChangeLogDetail>() {

			@Override
			public int compare(LbpmTemplateChangeLogDetail change1,
					LbpmTemplateChangeLogDetail change2) {
				String fdNodeId1 = change1.getFdNodeId();
				String fdNodeId2 = change2.getFdNodeId();

				//process放在前面
				boolean isProcess1 = processName.equalsIgnoreCase(fdNodeId1);
				boolean isProcess2 = processName.equalsIgnoreCase(fdNodeId2);
				if (isProcess1 || isProcess2) {
					// Two "process" entries compare equal; otherwise the "process" one goes first.
					return isProcess1 == isProcess2 ? 0 : (isProcess1 ? -1 : 1);
				}

				boolean isNode1 = fdNodeId1.startsWith(nodePrefix);
				boolean isNode2 = fdNodeId2.startsWith(nodePrefix);
				if (isNode1 && isNode2) {
					// replace strips every "N", not just the prefix. A remainder that is not an
					// integer makes parseInt throw NumberFormatException out of the sort.
					fdNodeId1 = fdNodeId1.replace(nodePrefix, "");
					fdNodeId2 = fdNodeId2.replace(nodePrefix, "");
					int node1 = Integer.parseInt(fdNodeId1);
					int node2 = Integer.parseInt(fdNodeId2);
					if (node1 > node2) {
						return 1;
					} else if (node1 < node2) {
						return -1;
					}
					return 0;
				}
				// Exactly one side is an N-node, and it sorts ahead of the non-node.
				if (isNode1 != isNode2) {
					return isNode1 ? -1 : 1;
				}
				return 0;
			}
		};
		Collections.sort(changeLogDetails, comp);
	}

	/**
	 * fdChangeLog holds a JSON array of change objects. Entries of change type "2" go through the
	 * translator named in their attribute configuration; all others go through the
	 * lbpmNodeTranslator bean. The collected descriptions are written back as a JSON string, and
	 * an empty array leaves fdChangeLogDesc unchanged.
	 */
	private void doTranslateLog(
			LbpmTemplateChangeLogDetail changeLogDetail,
			LbpmChangeLogTranslateContext translateContext) {
		String fdChangeLog = changeLogDetail.getFdChangeLog();
		if (StringUtil.isNotNull(fdChangeLog)) {
			JSONArray changeLogs = JSONArray.fromObject(fdChangeLog);
			JSONArray changeLogDescs = new JSONArray();
			if (!ArrayUtil.isEmpty(changeLogs)) {
				for (int i = 0; i < changeLogs.size(); i++) {
					JSONObject changeObj = (JSONObject) changeLogs.get(i);

					String fdChangeType = changeLogDetail.getFdChangeType();
					if ("2".equals(fdChangeType)) {
						// 按属性配置的翻译器逐个翻译
						String name = changeObj.getString("name");
						String tagName = changeObj.getString("elementType");
						JSONObject attrConfig = lbpmProcessDefinitionCompareService
								.getConfigByName(tagName, name);
						// Attributes with no translator configured, or whose translator name
						// resolves to null, add no description, so the result can hold fewer
						// entries than changeLogs.
						if (attrConfig.containsKey("translator")) {
							String translatorName = attrConfig.getString(
									"translator");
							String groupText = ResourceUtil.getString(
									attrConfig.getString("group"));
							IAttrTranslator translator = LbpmTemplateChangeLogPluginUtil
									.getTranslatorByName(translatorName);
							if (translator != null) {
								// translateContext中放入当前翻译上下文对象
								translateContext.setAttrConfig(attrConfig);
								translateContext.setChangeLog(changeObj);
								String desc = translator.translate(
										translateContext);

								JSONObject descObj = new JSONObject();
								descObj.put("desc", desc);
								descObj.put("group", groupText);

								changeLogDescs.add(descObj);

							}
						}
					} else {
						INodeTranslator nodeTranslator = (INodeTranslator) SpringBeanUtil
								.getBean("lbpmNodeTranslator");
						// Node translations get no context; null is passed as the second argument.
						String desc = nodeTranslator.translate(changeObj, null);
						JSONObject descObj = new JSONObject();
						descObj.put("desc", desc);
						changeLogDescs.add(descObj);
					}
				}

				changeLogDetail.setFdChangeLogDesc(changeLogDescs.toString());
			}
		}
	}

}
