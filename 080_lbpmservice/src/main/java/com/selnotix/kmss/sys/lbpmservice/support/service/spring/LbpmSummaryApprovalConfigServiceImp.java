package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterSummaryConfigCreate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterSummaryConfigUpdate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeSummaryConfigDelete;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.annotation.FieldComparable;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSummaryApprovalConfigService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

public class LbpmSummaryApprovalConfigServiceImp extends BaseServiceImp implements ILbpmSummaryApprovalConfigService, ApplicationEventPublisherAware {

	private static final Logger logger = LoggerFactory
			.getLogger(LbpmSummaryApprovalConfigServiceImp.class);

	private ProcessServiceManager processServiceManager;
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	/**
	 * Injected by Spring through ApplicationEventPublisherAware; add, update, delete and
	 * updateOldConfig all publish through it.
	 */
	private ApplicationEventPublisher applicationEventPublisher;

	@Override
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
		this.applicationEventPublisher = applicationEventPublisher;
	}

	/**
	 * Looked up from the Spring context when this object is constructed, so the named beans must
	 * already be resolvable at that point.
	 */
	protected AccessManager accessManager = (AccessManager) SpringBeanUtil
			.getBean("accessManager");

	private ILbpmTemplateService lbpmTemplateService = (ILbpmTemplateService) SpringBeanUtil
			.getBean("lbpmTemplateService");

	private ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
			.getBean("lbpmProcessExecuteService");

	private InternalProcessDefinitionService internalProcessDefinitionService = (InternalProcessDefinitionService) SpringBeanUtil
			.getBean("lbpmProcessDefinitionService");

	/**
	 * One shared helper per service instance; getProcessDatas asks it for the operations each
	 * workitem offers.
	 */
	private final InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();

	@Override
	@SuppressWarnings("rawtypes")
	public String add(IBaseModel modelObj) throws Exception {
		// Creation time and creator are stamped on the model before persisting, overriding any
		// values it already carried.
		LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = (LbpmSummaryApprovalConfig) modelObj;
		lbpmSummaryApprovalConfig.setDocCreateTime(new Date());
		lbpmSummaryApprovalConfig.setDocCreator(UserUtil.getUser());
		String fdId = super.add(modelObj);
		// The create event is published only when the base add returned a non-empty id.
		if (StringUtil.isNotNull(fdId)) {
			applicationEventPublisher.publishEvent(new Event_AfterSummaryConfigCreate((LbpmSummaryApprovalConfig) modelObj));
		}
		return fdId;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
		// Published after the change is persisted, so listeners see the stored state.
		applicationEventPublisher.publishEvent(new Event_AfterSummaryConfigUpdate((LbpmSummaryApprovalConfig) modelObj));
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Published before the row is removed, so listeners can still read the config.
		applicationEventPublisher.publishEvent(new Event_BeforeSummaryConfigDelete((LbpmSummaryApprovalConfig) modelObj));
		super.delete(modelObj);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String oldId = form.getFdId();
		String newId = IDGenerator.generateID();
		int count = getTodoListCount(oldId);

		// 如果活动流程待办数不为零, 则概要审批配置视为需要变化的
		boolean change = count > 0;
		if(!change) {
			IBaseModel oldConfig = findByPrimaryKey(oldId, LbpmSummaryApprovalConfig.class, true);
			// The form id is switched before conversion so the converted model carries newId; it
			// is restored at the next branch if nothing changed.
			form.setFdId(newId);
			IBaseModel newConfig = convertFormToModel(form, null, requestContext);

			if(oldConfig != null && newConfig != null) {
				change = isChange(oldConfig, newConfig);
			}
		}

		// 若概要未发生变化, 则不更新数据库状态为无效并新增配置, 直接更新
		if(!change) {
			// Restores the id overwritten above, otherwise the in-place update would target newId.
			form.setFdId(oldId);
			super.update(form, requestContext);
		}

		else {
			// The old row is invalidated, and its before-delete event fired, before the new
			// version is added.
			updateOldConfig(oldId);
			form.setFdId(newId);
			add(form, requestContext);
		}
	}

	// 比较新概要和老概要的字段值来判断是否有变化
	private boolean isChange(IBaseModel oldConfig, IBaseModel newConfig) {
		// 只比较基类中标注了FieldComparable的字段
		Field[] fields = oldConfig.getClass().getSuperclass().getDeclaredFields();
		for(Field field : fields) {
			FieldComparable annotation = field.getAnnotation(FieldComparable.class);

			if(annotation != null) {
				int result = new BeanComparator(field.getName()).compare(oldConfig, newConfig);
				if(result != 0) return true;
			}
		}

		return false;
	}

	/**
	 * A missing id is ignored silently. Status 0 marks the config invalid while keeping its row,
	 * and listeners get the same event as a real delete.
	 */
	private void updateOldConfig(String oldId) throws Exception {
		// 更新老概要的状态为无效
		LbpmSummaryApprovalConfig oldConfig = (LbpmSummaryApprovalConfig) findByPrimaryKey(oldId, LbpmSummaryApprovalConfig.class, true);
		if(oldConfig == null) return;

		oldConfig.setFdStatus(0);

		applicationEventPublisher.publishEvent(new Event_BeforeSummaryConfigDelete(oldConfig));
		super.update(oldConfig);
	}

	@Override
	public int getTodoListCount(String id) throws Exception {
		LbpmSummaryApprovalConfig config = (LbpmSummaryApprovalConfig) findByPrimaryKey(id, LbpmSummaryApprovalConfig.class, true);
		if(config == null) return 0;

		List todoList = processServiceManager.getNotifyService().getTodoList(config);
		return todoList.size();
	}

	@Override
	public void updateBatch(String[] ids) throws Exception {
		for(int i = 0; i < ids.length; i++) {
			// The session is flushed between items, not before the first, so earlier invalidations
			// are written before the next one is loaded. An empty array does nothing.
			if(i > 0) flushHibernateSession();
			updateOldConfig(ids[i]);
		}
	}

	@Override
	public void updateOne(String id) throws Exception {
		updateOldConfig(id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteInvalidConfig() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdStatus = 0");

		List<LbpmSummaryApprovalConfig> configs = findList(hqlInfo);
		List<String> ids = new ArrayList<>();

		for(LbpmSummaryApprovalConfig config : configs) {
			int count = getTodoListCount(config.getFdId());
			if(count == 0) ids.add(config.getFdId());
		}

		if(!ArrayUtil.isEmpty(ids)) {
			delete(ArrayUtil.toStringArray(ids.toArray()));
		}
	}

    /**
     * Scheduled job whose parameter is a config id; an empty parameter ends the run at once. Any
     * exception is logged and swallowed, so a failed run stops silently without reaching the
     * scheduler.
     */
    @Override
    public void execute(SysQuartzJobContext jobContext) {
		try {
			String parameter = jobContext.getParameter();
			if (StringUtil.isNull(parameter))
				return;
			LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = (LbpmSummaryApprovalConfig) findByPrimaryKey(
					parameter);

			processServiceManager.getNotifyService().setTodoDone(lbpmSummaryApprovalConfig, null, null);
			// Each row is {processId, factId, handlerId}, in the order of the select block built
			// in buildHqlInfo.
			List datas = getProcessDatas(lbpmSummaryApprovalConfig, "sendNotify", null);
			if (datas.isEmpty())
				return;

			// map中的key为fdNodeFactId、value为该节点factId下的处理人集合
			Map<String, List<SysOrgElement>> map = new HashMap<String, List<SysOrgElement>>();
			for (int i = 0; i < datas.size(); i++) {
				Object[] value = (Object[]) datas.get(i);
				String fdFactId = (String) value[1];
				// 判断流程节点factid是否被包含在所需factids配置当中
				if (ArrayUtil.asList(lbpmSummaryApprovalConfig.getFdNodeFactIds().split(";")).contains(fdFactId)) {
					SysOrgElement handler = accessManager
							.get(SysOrgElement.class, (String) value[2], true);
					List<SysOrgElement> handlers = null;
					if (map.containsKey(fdFactId)) {
						handlers = map.get(fdFactId);
					} else {
						handlers = new ArrayList<SysOrgElement>();
					}
					// A handler with workitems on the same node in several processes is added
					// once, by list equality. A null handler is skipped but its node key is still
					// mapped.
					if(handler != null && !handlers.contains(handler)){
						handlers.add(handler);
					}
					map.put(fdFactId, handlers);
				}
			}

			Set<String> keys = map.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String fdFactId = it.next();
				List<SysOrgElement> notifyTargets = map.get(fdFactId);
				// One sendNotify call per node fact id; a node whose list is empty sends nothing.
				sendNotify(lbpmSummaryApprovalConfig, notifyTargets, fdFactId);
			}

		} catch (Exception e) {
			logger.error("执行定时任务失败：", e);
		}
    }

	/**
	 * For type "setTodoDone", a row is kept only if its process currently sits on the row's node,
	 * that node is a manual node, and some handler workitem there offers pass, sign, refuse or
	 * superRefuse. Any other type returns the query rows unfiltered.
	 */
	@Override
	public List getProcessDatas(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig, String type, String fdNodeFactId)
			throws Exception {

		List datas = new ArrayList();
		HQLInfo hqlInfo = buildHqlInfo(lbpmSummaryApprovalConfig, type, fdNodeFactId);
		List values = findValue(hqlInfo);
		if ("setTodoDone".equals(type)) {
			for (int i = 0; i < values.size(); i++) {
				Object[] value = (Object[]) values.get(i);
				String processId = (String) value[0];
				String fdFactId = (String) value[1];
				boolean isContain = false;
				ProcessInstanceInfo info = processExecuteService.load(processId);
				List<NodeInstanceInfo> nodeinfos = info.getCurrentNodeInfos();
				for(NodeInstanceInfo nodeinfo : nodeinfos){
					// Current nodes other than the row's fact node are ignored.
					if(!fdFactId.equals(nodeinfo.getNodeInstance().getFdFactNodeId())) continue;
					List<WorkitemInstanceInfo> workitemInstanceInfos = nodeinfo.getHandlerWrokitemInfos();
					for(WorkitemInstanceInfo workitemInstanceInfo : workitemInstanceInfos){
						// The returned workitem is not used.
						workitemInstanceInfo.getWorkitem();
						List<OperationInfo> workitemOperations = operationInfo.getWorkitemOperationInfos(workitemInstanceInfo);
						NodeDefinition nodeDef = nodeinfo.getNodeDefinitionInfo().getDefinition();
						// A non-manual node leaves the workitem loop for this node, and the search
						// moves to the next current node.
						if (!(nodeDef instanceof AbstractManualNode)) {
							break;
						}
						// This loop variable shadows the operationInfo field inside the loop.
						for (OperationInfo operationInfo : workitemOperations) {
							String operType = operationInfo.getType();
							if ("handler_pass".equals(operType) || "handler_sign".equals(operType)
									|| "handler_refuse".equals(operType) || "handler_superRefuse".equals(operType)) {
								isContain = true;
								break;
							}
						}
						if(isContain) {break;}
					}
					if(isContain) break;
				}
				// A row is added at most once, however many workitems match.
				if(isContain) datas.add(value);
			}
			return datas;
		}
		return values;
	}

	/**
	 * The name from the template's latest process definition wins. The config's stored names are
	 * the fallback when no definition is found or no node there has this fact id.
	 */
	private String getNodeFactName(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig, String fdFactId)
			throws Exception {
		LbpmProcessDefinition processDefinition = getLastProcessDefinitionByModelId(
				lbpmSummaryApprovalConfig.getFdTemplateId());
		if (processDefinition == null)
			return getNodeFactNameByConfig(lbpmSummaryApprovalConfig, fdFactId);
		List<LbpmNodeDefinition> nodeDefinitions = processDefinition.getNodeDefinitions();
		for (LbpmNodeDefinition lbpmNodeDefinition : nodeDefinitions) {
			if (lbpmNodeDefinition.getFdFactId().equals(fdFactId)) {
				return lbpmNodeDefinition.getFdFactName();
			}
		}
		return getNodeFactNameByConfig(lbpmSummaryApprovalConfig, fdFactId);
	}

	@Override
	public String getNodeFactNameByConfig(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig, String fdFactId) {
		String fdNodeFactIds = lbpmSummaryApprovalConfig.getFdNodeFactIds();
		String fdNodeFactNames = lbpmSummaryApprovalConfig.getFdNodeFactNames();
		List<String> fdNodeFactIdList = ArrayUtil.asList(fdNodeFactIds.split(";"));
		List<String> fdNodeFactNameList = ArrayUtil.asList(fdNodeFactNames.split(";"));
		for (int i = 0; i < fdNodeFactIdList.size(); i++) {
			String fdNodeFactId = fdNodeFactIdList.get(i);
			if (fdNodeFactId.equals(fdFactId))
				return fdNodeFactNameList.get(i);
		}
		return "";
	}

	@Override
	public LbpmProcessDefinition getLastProcessDefinitionByModelId(String id) throws Exception {
		// The id is first tried as a template primary key; failing that, it is treated as a model
		// id. The resolved template, or its common template when fdCommon is set, supplies the
		// definition. Errors reading the latest definition are logged and null is returned.
		LbpmProcessDefinition processDefinition = null;
		LbpmTemplate lbpmTemplate = (LbpmTemplate) lbpmTemplateService.findByPrimaryKey(id, null, true);
		if (lbpmTemplate != null) {
			InternalProcessDefinitionInfo internalProcessDefinitionInfo = internalProcessDefinitionService
					.getDefinitionByDefinitionTemplateId(lbpmTemplate.getFdId());
			try {
				processDefinition = internalProcessDefinitionInfo.getLast().getDefinitionEntity();
			} catch (Exception e) {
				logger.error(new StringBuilder("获取id为").append(id).append("的模板的流程定义失败").toString(), e);
			}
		} else {
			LbpmTemplate template = lbpmTemplateService.getLbpmTemplateByModel(id);
			InternalProcessDefinitionInfo internalProcessDefinitionInfo = null;
			if (template.getFdCommon() == null) {
				internalProcessDefinitionInfo = internalProcessDefinitionService
						.getDefinitionByDefinitionTemplateId(template.getFdId());
			} else {
				internalProcessDefinitionInfo = internalProcessDefinitionService
						.getDefinitionByDefinitionTemplateId(template.getFdCommon().getFdId());
			}
			try {
				processDefinition = internalProcessDefinitionInfo.getLast().getDefinitionEntity();
			} catch (Exception e) {
				logger.error(new StringBuilder("获取id为").append(id).append("的模板的流程定义失败").toString(), e);
			}
		}
		return processDefinition;
	}

	private void sendNotify(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig, List<SysOrgElement> notifyTargets,
			String nodeFactId) throws Exception {
		String nodeName = getNodeFactName(lbpmSummaryApprovalConfig, nodeFactId);
		// Notify type, tomorrow's date number (the fdTime parameter) and today's yyyy-MM-dd string
		// are computed once and shared by every target.
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		String fdTime = new StringBuilder(
				String.valueOf(DateUtil.getDateNumber(DateUtil.getNextDay(new Date(), 1)))).toString();

		String replaceTime = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
		for (SysOrgElement target : notifyTargets) {
			// One context per person, so each message carries its own notifyTargetId parameter.
			List<SysOrgElement> targets = new ArrayList();
			targets.add(target);
			NotifyContext notifyContext = new NotifyContext(lbpmSummaryApprovalConfig, targets,
					"sys-lbpmservice-support:lbpmSummaryApprovalConfig.notify.message", notifyType, 1, null,
					"3");
			JSONObject params = new JSONObject();
			params.put("fdNodeFactId", nodeFactId);
			params.put("fdTime", fdTime);
			params.put("notifyTargetId", target.getFdId());
			notifyContext.setParameter1(params.toString());
			notifyContext.putReplaceText("time", replaceTime);
			notifyContext.putReplaceText("template", lbpmSummaryApprovalConfig.getFdTemplateName());
			notifyContext.putReplaceText("node", nodeName);
			processServiceManager.getNotifyService().send(notifyContext);
		}
	}

	/**
	 * Queries LbpmExpecterLog rows joined to processes and workitems for the config's template,
	 * plus its key when set. Process status is "20" and the process is not deleted. Workitems are
	 * top-level review or sign items with status "20" whose id and type match the log row.
	 * Processes that have queue tasks are excluded.
	 */
	private HQLInfo buildHqlInfo(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig, String type, String fdNodeFactId)
			throws Exception {
		String templateId = lbpmSummaryApprovalConfig.getFdTemplateId();
		String templateKey = lbpmSummaryApprovalConfig.getFdTemplateKey();

		// The instance is built only so ModelUtil can give the model class name and the alias used
		// in the select and join conditions.
		LbpmExpecterLog lbpmExpecterLog = LbpmExpecterLog.class.newInstance();
		String modelName = ModelUtil.getModelClassName(lbpmExpecterLog);
		String tableName = ModelUtil.getModelTableName(lbpmExpecterLog);

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);

		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(StringUtil.isNotNull(hqlInfo.getWhereBlock())
				? new StringBuilder(String.valueOf(hqlInfo.getWhereBlock())).append(" and ").toString(): "");
		whereBlock.append("lbpmProcess.fdTemplateModelId = :templateId and ");
		hqlInfo.setParameter("templateId", templateId);
		if (StringUtil.isNotNull(templateKey)) {
			whereBlock.append("lbpmProcess.fdKey = :fdKey and ");
			hqlInfo.setParameter("fdKey", templateKey);
		}

		String[] status = { "20" };
		whereBlock.append(
				new StringBuilder(String.valueOf(HQLUtil.buildLogicIN("lbpmProcess.fdStatus", ArrayUtil.asList(status))))
						.append(" and ").toString());

		whereBlock.append("lbpmProcess.docDeleteFlag=0 and ");

		String[] taskType = { "reviewWorkitem", "signWorkitem" };
		whereBlock.append(
				new StringBuilder(String.valueOf(HQLUtil.buildLogicIN("lbpmWorkitem.fdActivityType", ArrayUtil.asList(taskType))))
						.append(" and ").toString());

		whereBlock.append("lbpmWorkitem.fdParent is null and ");
		String joinBlock = ", com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess lbpmProcess";
		// The where block stops here without a trailing "and", because getExcludeIds appends its
		// own conditions to this exact text.
		whereBlock.append("lbpmProcess.fdId=lbpmWorkitem.fdProcess.fdId");

		// The excluded-id subquery reuses the :templateId and :fdKey placeholders, so
		// getExcludeIds binds the same parameters.
		if ("sendNotify".equals(type)) {
			List<String> excludeIds = getExcludeIds("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem",
					"lbpmWorkitem", whereBlock.toString(), joinBlock, templateId, templateKey);
			if (!excludeIds.isEmpty()) {
				whereBlock.append(new StringBuilder(" and ")
						.append(HQLUtil.buildLogicIN("lbpmWorkitem.fdId not", excludeIds)).toString());
			}
		} else if ("setTodoDone".equals(type)) {
			// setTodoDone narrows the rows to workitems on one node fact id.
			whereBlock.append(" and lbpmWorkitem.fdNode.fdFactNodeId = :nodeFactId");
			hqlInfo.setParameter("nodeFactId", fdNodeFactId);
		}

		// Any process with a queued task is dropped from the results.
		List<String> lbpmQueueProcessIds = getLbpmQueueProcessIds();

		if (lbpmQueueProcessIds != null && !lbpmQueueProcessIds.isEmpty()) {
			whereBlock.append(new StringBuilder(" and ")
					.append(HQLUtil.buildLogicIN("lbpmProcess.fdId not", lbpmQueueProcessIds)).toString());
		}

		whereBlock.append(new StringBuilder(" and lbpmWorkitem.fdId = ").append(tableName)
				.append(".fdTaskId and lbpmWorkitem.fdActivityType=").append(tableName).append(".fdTaskType")
				.toString());

		String[] workitemStatus = { "20" };
		whereBlock.append(new StringBuilder(" and ")
				.append(HQLUtil.buildLogicIN("lbpmWorkitem.fdStatus", ArrayUtil.asList(workitemStatus))).toString());

		hqlInfo.setWhereBlock(whereBlock.toString());

		hqlInfo.setSelectBlock(new StringBuilder(String.valueOf(tableName)).append(".fdProcessId,").append(tableName)
				.append(".fdFactId,").append(tableName).append(".fdHandler.fdId").toString());
		joinBlock = new StringBuilder(String.valueOf(joinBlock))
				.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem lbpmWorkitem").toString();
		hqlInfo.setJoinBlock(joinBlock);
		// Distinct selection collapses duplicate (process, fact, handler) rows produced by the
		// joins.
		hqlInfo.setDistinctType(1);
		return hqlInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getLbpmQueueProcessIds() throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueTask");
		hqlInfo.setSelectBlock("lbpmQueueTask.fdProcessId");
		List processIds = findValue(hqlInfo);
		return processIds;
	}

	/**
	 * Runs the caller's where and join again, joined with LbpmProcessParameter. It returns the ids
	 * of workitems that have the commission, addition-sign or admin handler-change flag set to
	 * 'true'. The tableName argument here is the workitem alias.
	 */
	private List<String> getExcludeIds(String modelName, String tableName, String where, String joinBlock,
			String templateId, String templateKey)
			throws Exception {

		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(where);
		whereBlock.append(" and ");
		whereBlock.append(new StringBuilder(String.valueOf(tableName))
				.append(".fdId=lbpmProcessParameter.fdTaskId and lbpmProcess.fdId=lbpmProcessParameter.fdProcess.fdId and ")
				.toString());
		whereBlock.append(
				"((lbpmProcessParameter.fdKey = 'isCommissionWorkitem' and lbpmProcessParameter.fdValue = 'true') or ");

		whereBlock.append("(lbpmProcessParameter.fdKey = 'isAdditionSignWorkitem' and lbpmProcessParameter.fdValue = 'true') or ");

		whereBlock.append("(lbpmProcessParameter.fdKey = 'isAdminChangeHandlerOperation' and lbpmProcessParameter.fdValue = 'true'))");

		joinBlock = new StringBuilder(String.valueOf(joinBlock))
				.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter lbpmProcessParameter")
				.toString();
		hqlInfo.setModelName(modelName);
		hqlInfo.setSelectBlock(new StringBuilder(String.valueOf(tableName)).append(".fdId").toString());
		hqlInfo.setJoinBlock(joinBlock);
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setDistinctType(1);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		hqlInfo.setParameter("templateId", templateId);
		if (StringUtil.isNotNull(templateKey)) {
			hqlInfo.setParameter("fdKey", templateKey);
		}
		List values = findValue(hqlInfo);
		List<String> excludeIds = new ArrayList();
		for (int i = 0; i < values.size(); i++) {
			excludeIds.add((String) values.get(i));
		}
		return excludeIds;
	}
}
