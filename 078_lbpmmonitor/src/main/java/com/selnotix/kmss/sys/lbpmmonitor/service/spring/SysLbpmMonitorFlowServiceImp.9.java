package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements ISysLbpmMonitorFlowService {

	private static final Log logger = LogFactory.getLog(SysLbpmMonitorFlowServiceImp.class);

	private ProcessExecuteService processExecuteService;

	private ILbpmProcessService lbpmProcessService;

	private ISysCategoryMainService sysCategoryMainService;

	protected ILbpmExpecterLogService expecterLogService = null;

	private ProcessServiceManager processServiceManager;

	private ISysOrgElementService sysOrgElementService;

	private AccessManager accessManager;

	private ILbpmTemplateService lbpmTemplateService;

	@Override
	public void updateProcessExpired(String processIds, String auditNode, String operationType, String notifyType, String method)
			throws Exception {
		Assert.notNull(processIds, "流程Id不能为空");
		String[] processIdArray = processIds.split(",");
		for (String processId : processIdArray) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);
			List<String> nodeIds = null;
			// 判断流程Id是否仍在对应的待审超时流程中
			if ("getLimitExpired".equals(method)) {
				if (!getLimitExpired().contains(processId)) {
					logger.debug(processId + "对应的流程不是待审超时的流程已经被移除,忽略......");
					continue;
				}
				nodeIds = getLimitExpiredNode();
			}
			if ("getExpired".equals(method)) {
				if (!getExpired().contains(processId)) {
					logger.debug(processId + "对应的流程不是待审超时的流程已经被移除,忽略......");
					continue;
				}
				nodeIds = getExpiredNode(null);
			}
			// If method matches neither known value, or the lookup gives null, the list stays
			// empty. No node then matches, and nothing is executed or logged for that process.
			if (nodeIds == null) {
				nodeIds = new ArrayList<String>();
			}
			List<LbpmNode> nodes = process.getFdNodes();
			for (LbpmNode node : nodes) {
				// 之前待审超时的节点，重新判断是否还在新的待审超时节点内
				if (nodeIds.contains(node.getFdId())) {
					// 构建doProcessExecute所需的参数
					JSONObject operationParam = new JSONObject();
					operationParam.put("operationType", operationType);
					operationParam.put("activityType", node.getFdNodeType());
					operationParam.put("taskId", node.getFdId());
					JSONObject params = new JSONObject();
					params.put("auditNote", auditNode);// 处理意见
					params.put("notifyType", notifyType);// 通知方式
					operationParam.put("param", params);
					// The operation runs before the logs are written. If execute throws, this node
					// gets no log, and the exception ends the loop for all remaining process ids.
					doProcessExecute(processId, process.getFdModelName(), operationParam);// 执行流程操作
					// 记录操作日志
					ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
							.getBean("lbpmProcessOverTimeOperationLogService");
					LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService
							.addNotifyOperationLog(process, node);// 插入操作日志
					// The operator log is linked to the operation log returned above, so it must
					// be written second.
					ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
							.getBean("lbpmProcessOverTimeOperatorLogService");
					processOverTimeOperatorLogService.addNotifyOperatorLog(node, fdProcessOperatingLog);
				}
			}
		}
	}

	@Override
	public void doProcessExpiredToDo(SysQuartzJobContext context) throws Exception {
		List<String> expiredProcessIds = getExpired();
		// Returns before reading the system notify type when there is nothing to remind.
		if (expiredProcessIds.isEmpty()) {
			return;
		}
		LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
		String notifyType = lbpmBaseInfo.getSystemNotifyType();
		for (String processId : expiredProcessIds) {
			LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(processId);
			List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
			List<LbpmNode> nodes = process.getFdNodes();
			for (LbpmNode node : nodes) {
				if (getExpiredNode(null).contains(node.getFdId())) {
					List<LbpmExpecterLog> expecterLogs = expecterLogService.findActiveByProcessId(processId, true);
					for (LbpmExpecterLog expecterLog : expecterLogs) {
						// Handlers are collected only from active expecter logs whose fact id
						// equals the node's fact node id. Duplicates are not removed from the
						// target list.
						if (expecterLog.getFdFactId().equals(node.getFdFactNodeId())) {
							targets.add(expecterLog.getFdHandler());
						}
					}
				}
			}
			// A notification is sent only when at least one handler was found for the process.
			if (targets != null && !targets.isEmpty()) {
				NotifyContext notifyContext = new NotifyContext(targets, notifyType, 2, process, "3");
				// 通知内容
				notifyContext.setNotifyMessageKey(buildNotifyMessageKey(process));
				notifyContext.setDocCreator(processServiceManager.getOrgParseService().getAdminPerson());
				notifyContext.setParameter1("support_moretimes_send_todo");
				processServiceManager.getNotifyService().send(notifyContext);
			}
		}

	}

	/**
	 * Expects the process to have a creator, whose name fills the docCreator parameter of the
	 * message.
	 */
	private NotifyMessageKey buildNotifyMessageKey(LbpmProcess process) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey("sys-lbpmmonitor:sysLbpmMonitor.notify.reminder.currhandler");
		messageKey.addReplaceParameter("docCreator", new NotifyTextHolder(process.getFdCreator().getFdName(), "$org.fdName$",
				new Object[] { process.getFdCreator() }));
		return messageKey;
	}

	/**
	 * 执行流程操作功能
	 */
	private void doProcessExecute(String fdModelId, String fdModelName, JSONObject operationParamJson) throws Exception {
		OperationParameters operParameters = new OperationParameters(fdModelId, operationParamJson.getString("operationType"),
				operationParamJson.getString("activityType"), operationParamJson.getString("taskId"),
				operationParamJson.getString("param"));
		ExecuteParameters exeParameters = new ExecuteParameters(fdModelName, fdModelId);
		processExecuteService.execute(operParameters, exeParameters, null);
	}

	@SuppressWarnings("unchecked")
	private LbpmErrorQueue getErrorQueue(String fdProcessId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue");
		hqlInfo.setWhereBlock("lbpmErrorQueue.fdProcessId=:fdProcessId");
		hqlInfo.setParameter("fdProcessId", fdProcessId);
		List<LbpmErrorQueue> list = (List<LbpmErrorQueue>) findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}
	@Override
	public void updatePrivileger(String processIds, String targetOrgElemIds, String type) {
		Assert.notNull(processIds, "流程Id不能为空");
		Assert.notNull(targetOrgElemIds, "新处理人不能为空");
		String[] processIdArr = processIds.split(",");
		String[] orgIdArr = targetOrgElemIds.split(";");
		List<String> fdProcessIds = ArrayUtil.convertArrayToList(processIdArr);
		if ("1".equals(type)) {
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				addLbpmRtNodeHandlersDefine(fdProcessIds, element, false);
			}
		} else if ("2".equals(type)) {
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				this.deleteAllByAttributeAndProcessIdAndHandler(fdProcessIds, element);
			}
		} else if ("3".equals(type)) {
			// The delete runs first, so the adds below can pass reset=true and skip the duplicate
			// check: the rows were just removed.
			this.deleteAllByAttributeAndProcessId(fdProcessIds);
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId) ? null
						: getLbpmOrgParseService().findByPrimaryKey(orgId);
				this.addLbpmRtNodeHandlersDefine(fdProcessIds, element, true);
			}
		}

	}

	private void deleteAllByAttributeAndProcessIdAndHandler(List<String> processIds, SysOrgElement element) {
		// An empty id list issues no delete and touches no read rights.
		if (processIds.isEmpty()) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
		params.put("handlerId", element.getFdId());
		accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessIdAndHandler", params);
		/**
		 * 移除文档阅读权限
		 */
		for (String pid : processIds) {
			LbpmProcess entity = (LbpmProcess) accessManager.get(LbpmProcess.class, pid);
			IBaseModel model = null;
			// Processes with no entity, or whose model lookup returns null or throws, are skipped
			// without error.
			if (entity != null) {
				try {
					model = getBaseDao().findByPrimaryKey(entity.getFdId(), entity.getFdModelName(), true);
					if (model == null) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			} else {
				continue;
			}
			// Read rights of draft documents are left alone, matching addLbpmRtNodeHandlersDefine,
			// which grants none for drafts.
			boolean isDraft = "10".equals(entity.getFdStatus());
			if (isDraft) {
				continue;
			}
			// A handler with any history workitem counted for this document keeps read access.
			// Only pure privilegers lose it.
			boolean isRelatedHandler = isRelatedHandler(entity.getFdModelId(), element.getFdId());
			if (isRelatedHandler) {
				continue;
			}
			IBaseModel mModel = this.getMainModelPerstenceService().findByPrimaryKey(entity.getFdModelId(),
					entity.getFdModelName(), true);
			if (mModel != null) {
				List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
				readers.add(element);
				IBaseAuthModel baseAuthModel = (IBaseAuthModel) mModel;
				boolean flag = false;
				List<?> authOtherReaders = baseAuthModel.getAuthOtherReaders();
				// removeAll returns true only when the list changed, so the document is updated
				// only if the handler really was a reader.
				if (authOtherReaders != null && authOtherReaders.removeAll(readers)) {
					flag = true;
				}
				if (flag) {
					accessManager.update(baseAuthModel);
				}
			}
		}

	}

	private void deleteAllByAttributeAndProcessId(List<String> processIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
		accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessId", params);
	}

	private void addLbpmRtNodeHandlersDefine(List<String> processIds, SysOrgElement element, boolean reset) {
		for (String pid : processIds) {
			LbpmProcess entity = (LbpmProcess) accessManager.get(LbpmProcess.class, pid);
			IBaseModel model = null;
			if (entity != null) {
				try {
					model = getBaseDao().findByPrimaryKey(entity.getFdId(), entity.getFdModelName(), true);
					if (model == null) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
			} else {
				continue;
			}
			// With reset the runtime rows were already cleared, so the count stays 0 and every
			// process gets a new row.
			int count = 0;
			if (!reset) {
				count = findRtCountByProcessIdAndAttributeAndHandler(entity.getFdId(), element.getFdId());
			}
			if (count == 0) {
				LbpmRtNodeHandlersDefine dh = new LbpmRtNodeHandlersDefine();
				dh.setFdAttribute("privilegerIds");
				dh.setFdFactId("00");
				dh.setFdHandler(element);
				dh.setFdProcess(entity);
				// The index is the count of existing privileger rows before this save. For
				// example, 2 existing rows give index 2, placing the new row last.
				dh.setFdIndex(findCountByProcessIdAndAttribute(pid));
				accessManager.save(dh);
				// 给文档加阅读权限
				boolean isDraft = "10".equals(entity.getFdStatus());
				if (!isDraft) {
					IBaseModel mModel = this.getMainModelPerstenceService().findByPrimaryKey(entity.getFdModelId(),
							entity.getFdModelName(), true);
					if (mModel != null) {
						List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
						readers.add(element);
						this.getMainModelPerstenceService().addMainModelReadRight(mModel, readers);
					}
				}
			}
		}

	}

	private int findCountByProcessIdAndAttribute(String fdProcessId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttribute", params);
	}

	/**
	 * This counts through the node-definition handler query, not the runtime table used by
	 * findRtCountByProcessIdAndAttributeAndHandler.
	 */
	private int findCountByProcessIdAndAttributeAndHandler(String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		params.put("handlerId", handlerId);
		return accessManager.findCount("LbpmNodeDefinitionHandler.findCountByProcessIdAndAttributeAndHandler", params);
	}

	private int findRtCountByProcessIdAndAttributeAndHandler(String fdProcessId,String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		params.put("handlerId", handlerId);
		return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttributeAndHandler", params);
	}

	private boolean isRelatedHandler(String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("handlerId", handlerId);
		Integer count = accessManager.findCount("LbpmHistoryWorkitem.findCountByProcessIdAndExpecterId", params);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void updateUnavailableProcess(String modelName) throws Exception {
		// 模块是否存在，如果存在，返回
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(modelName);
		// Only models with no flow definition in the system configuration have their processes
		// deleted.
		if (sysCfgFlowDef != null) {
			return;
		}
		// 模块不存在，则将该模块相关的流程实例删除掉
		@SuppressWarnings("unchecked")
		List<String> fdIds = lbpmProcessService.getBaseDao().getHibernateSession()
				.createQuery("select fdId from LbpmProcess where fdModelName=:modelName").setString("modelName", modelName)
				.list();
		if (!fdIds.isEmpty()) {
			logger.warn("[" + modelName + "]" + "对应的模块已不存在，将删除此域模型相关流程实例");
		}
		for (String fdId : fdIds) {
			// The guard avoids building the message when debug logging is off.
			if (logger.isDebugEnabled()) {
				logger.debug("删除【文档不存在】的流程实例:{\"fdId\":" + fdId + ",\"modelName\":" + modelName + "}");
			}
			// Each process is deleted separately. An exception stops the remaining deletions.
			processExecuteService.delete(fdId);
		}
	}

	@Override
	public IBaseModel findModel(String modelId, String modelName) {
		IBaseModel baseModel = processServiceManager.getMainModelPerstenceService().findByPrimaryKey(modelId, modelName,
				true);
		return baseModel;
	}

	public void setProcessExecuteService(ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setSysCategoryMainService(ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public void setExpecterLogService(ILbpmExpecterLogService expecterLogService) {
		this.expecterLogService = expecterLogService;
	}

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public IMainModelPerstenceService getMainModelPerstenceService() {
		return processServiceManager.getMainModelPerstenceService();
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setLbpmTemplateService(ILbpmTemplateService lbpmTemplateService) {
		this.lbpmTemplateService = lbpmTemplateService;
	}

	public ILbpmOrgParseService getLbpmOrgParseService() {
		return processServiceManager.getOrgParseService();
	}

	@Override
	public Page getStatusError(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
		String fdModelName = "";
		String statusErrorType = "";
		CriteriaValue cv = new CriteriaValue(requestInfo.getRequest());
		fdModelName = cv.poll("fdModelName");
		statusErrorType = cv.poll("statusErrorType");
		// 模型名会拼入查询语句，只接受类名格式
		if (StringUtil.isNotNull(fdModelName) && fdModelName.matches("[A-Za-z0-9_.$]+")) {
			String whereBlock = hqlInfo.getWhereBlock();
			String modelName = fdModelName;
			int i = fdModelName.lastIndexOf('.');
			if (i > -1) {
				modelName = fdModelName.substring(i + 1);
			}
			// Worked example of the alias: "com.a.FooBar" becomes "fooBar1", so the join reads
			// ",com.a.FooBar fooBar1".
			String tableName = modelName.substring(0, 1).toLowerCase() + modelName.substring(1) + "1";
			StringBuffer buff = new StringBuffer();
			if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
				buff.append(hqlInfo.getJoinBlock());
			}
			// The main model is added as a comma join. The fdId equality added below is what ties
			// each document to its process row, so the join and that condition must stay together.
			buff.append("," + fdModelName + " " + tableName);
			hqlInfo.setJoinBlock(buff.toString());
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdId=" + tableName + ".fdId");
			// 只查询正常的流程
			whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.docDeleteFlag=0");
			// "flow" and "doc" each select one status mismatch between the process and the
			// document. Any other value, including empty, selects either mismatch.
			if ("flow".equals(statusErrorType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus='" + "20" + "' "
						+ "and " + tableName + ".docStatus='" + "30" + "'");
			} else if ("doc".equals(statusErrorType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdStatus='" + "30" + "' "
						+ "and " + tableName + ".docStatus='" + "20" + "'");
			} else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"(" + "(lbpmProcess.fdStatus='" + "20" + "' and " + tableName
								+ ".docStatus='" + "30" + "') or "
								+ "(lbpmProcess.fdStatus='" + "30" + "' and " + tableName
								+ ".docStatus='" + "20" + "')" + ")");
			}
			hqlInfo.setWhereBlock(whereBlock);
			return this.findPage(requestInfo, hqlInfo);
		}
		// A missing model name, or one that fails the class-name pattern, returns an empty page
		// instead of querying without the join.
		return Page.getEmptyPage();
	}
}
