/*
 * Starts one or more sub-process documents from a parent workflow node. execute first checks that
 * no earlier child started from this node is still below sub-status 2, builds a
 * StartNodeConfiguration from the node's config, resolves the drafters, and then creates a
 * StartSubProcess per drafter or per detail-table row. Each StartSubProcess switches to the
 * drafter's identity and fills a RequestContext with parent references, create parameters and
 * initial form values. It then creates and saves the sub-document, copies attachments, optionally
 * copies parent audit notes, and sends the stored notification. The three injected services must
 * be set through their setters before execute runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.exception.SubProcessStartException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.StartNodeConfiguration;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.constant.SubProcessConstant;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitParameterUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteReader;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 创建子流程节点内部实现处理类
 * 
 */
public class StartSubProcessNodeBehaviour extends AbstractSubProcessNodeBehaviour {

	/**
	 * Protected and shared with the inner StartSubProcess class, which logs through the outer
	 * instance.
	 */
	protected Logger logger = LoggerFactory
			.getLogger(StartSubProcessNodeBehaviour.class);

	/**
	 * Used by StartSubProcess.execute to run the whole sub-document creation under the drafter's
	 * person.
	 */
	private IBackgroundAuthService backgroundAuthService;

	/**
	 * Resolves dictionary models and field values of the parent main model, including detail-table
	 * row lists.
	 */
	private ISysMetadataParser sysMetadataParser;

	/**
	 * Clones attachments from the parent main model into the sub-process form.
	 */
	private ISysAttachmentService sysAttachmentService;

	/**
	 * Chooses how many sub-processes to launch from the count type. For DETAILS count with DETAILS
	 * identity there is one launch per drafter entry, with the list index used as the row index.
	 * For DETAILS count with another identity there is one launch per detail row, all as the first
	 * drafter. Otherwise getStartCount decides. Only the last branch writes the summary audit note
	 * and syncs read rights.
	 */
	@Override
	public void execute(TaskExecutionContext context) throws Exception {

		// Returning here starts nothing while a child launched from this node is still in
		// progress, so a re-entered node does not duplicate children.
		if (!canStartSubProcess(context)) {
			return;
		}

		// 启动节点配置信息
		StartNodeConfiguration configuration = new StartNodeConfiguration(
				((StartSubProcessNode) context.getNodeDefinition())
						.getConfigContent());

		// 取得发起人(若管理多个标识则可取得多个)
		List<SysOrgElement> drafters = getDrafters(context, configuration);

		// 判断：当数量设置为明细表行数时；标识-----明细表当前所在表行；明细表所在表当前行模型数据插入为表单的值这块的实现

		// 判断条件：当前节点 配置数量==明细表明细表行数，且标识bean类型为明细表Id
		// 满足条件：表单数据中明细表模型数据，明细表行数发起子流程
		if (configuration.getCountType() == StartNodeConfiguration.CountType.DETAILS) {
			// In this branch the drafter list came from getDetailDrafter, so entry i corresponds
			// to detail row i.
			StartNodeConfiguration.Identity identity = configuration
					.getIdentity();
			if (StartNodeConfiguration.IdentityType.DETAILS == identity
					.getType()) {
				// Example: drafters [A, null, C] start row 0 as A and row 2 as C. Row 1 is
				// skipped, but the index still advances, so rows stay aligned.
				for (int i = 0; i < drafters.size(); i++) {
					SysOrgElement element = drafters.get(i);
					if (element != null) {
						new StartSubProcess(identity
								.getDetailsIdValue(), Integer
								.valueOf(i)).execute(context, configuration,
								element);
					}
				}
			} else {
				List detailsData = (List) this.sysMetadataParser
						.getFieldValue(context.getMainModel(),
								identity.getDetailsIdValue(), false);
				// Nothing is started for an empty or missing table, and an empty drafter list also
				// stops here, which keeps drafters.get(0) below in range.
				if (detailsData == null || detailsData.isEmpty() || drafters.isEmpty()) {
					return;
				}
				// Example: 3 rows and drafters [P] give three launches, all as P, with rowIndex 0,
				// 1 and 2.
				for (int i = 0; i < detailsData.size(); i++) {
					SysOrgElement element = drafters.get(0);
					new StartSubProcess(identity
							.getDetailsIdValue(), Integer
							.valueOf(i)).execute(context, configuration,
							element);
				}
			}
		} else {
			// 判断需要启动的子流程数量
			int startCount = getStartCount(configuration, drafters);
			if (logger.isInfoEnabled()) {
				logger.debug("需要启动子流程数为：" + startCount);
			}
			// getStartCount never returns more than drafters.size(), so get(i) stays in range.
			for (int i = 0; i < startCount; i++) {
				SysOrgElement element = drafters.get(i);
				new StartSubProcess().execute(context, configuration, element);
			}

			// Runs even when startCount is 0, so the note records the number actually started.
			onNodeFinish(context, startCount);

			// 是否同步草稿权限给父流程的，查阅者
			setSubProcessDraftersAsParentReader(context, drafters);
		}
	}

	/**
	 * Builds the drafter list from the identity type: the document creator, the previous handler
	 * from temp parameters, fixed org ids, a rule script result, or detail-table person fields.
	 * Afterwards non-null elements whose org type is not 8 are removed, while nulls stay so
	 * positions keep matching detail rows. Example: [P(type 8), D(other type), null] becomes [P,
	 * null]. An identity type not handled by the switch yields an empty list.
	 */
	private List<SysOrgElement> getDrafters(TaskExecutionContext context,
			StartNodeConfiguration configuration) throws Exception {

		List<SysOrgElement> drafters = new ArrayList<SysOrgElement>();
		StartNodeConfiguration.Identity identity = configuration.getIdentity();
		switch (identity.getType()) {
		case DRAFTSMAN:
			drafters.add(((IBaseCreateInfoModel) context.getMainModel())
					.getDocCreator());
			break;
		case PRE_HANDLER:
			// Reads the id placed in temp parameters under previousHandlerId, and adds whatever
			// findByPrimaryKey returns for it.
			String handlerId = (String) context.getExecuteParameters()
					.getTempParameters().get("previousHandlerId");
			drafters.add(context.getServiceManager().getOrgParseService()
					.findByPrimaryKey(handlerId));
			break;
		case ORG_ELEMENT:
			// Ids are split on either semicolon or comma, so "a;b,c" gives three lookups.
			drafters.addAll(context
					.getServiceManager().getOrgParseService().findByPrimaryKeys(
							identity.getValues().split("[;,]")));
			break;
		case FORMULA:
			IRuleProvider provider = this.getRuleProvider(context);
			RuleFact fact = this.getRuleFact(context);
			fact.setScript(identity.getValues());
			// The script result is either one element or a collection. Any other non-null type
			// fails the Collection cast with ClassCastException.
			Object persons = provider.executeRules(fact);
			if (persons instanceof SysOrgElement) {
				drafters.add((SysOrgElement) persons);
			} else {
				drafters.addAll((Collection) persons);
			}
			break;
		case DETAILS:
			// 明细表人员
			drafters
					.addAll(getDetailDrafter(context.getMainModel(), configuration));
			break;

		}

		// An Iterator is used so elements can be removed during the scan without a
		// ConcurrentModificationException.
		Iterator<SysOrgElement> iter = drafters.iterator();
		while (iter.hasNext()) {
			SysOrgElement element = iter.next();
			// 空元素保留，用于对应明细表行号
			if (element != null && element.getFdOrgType().intValue() != 8) {
				iter.remove();
			}
		}

		return drafters;
	}

	/**
	 * 获取明细表人员
	 * 
	 * @param model
	 * @param configuration
	 * @return
	 */
	private List<SysOrgElement> getDetailDrafter(IBaseModel model,
			StartNodeConfiguration configuration) throws Exception {
		// Returns one entry per detail row, in row order, with null where a row has no person id.
		// The address id is stripped of everything up to its first dot, so "table.person" becomes
		// "person", and that key is used to read each row's map. A missing detail table gives an
		// empty list. The looked-up properties must exist, or the chained calls throw
		// NullPointerException.
		ILbpmOrgParseService lbpmOrgParseService = (ILbpmOrgParseService) SpringBeanUtil
				.getBean("lbpmOrgParseService");
		SysDictModel dictModel = sysMetadataParser.getDictModel(model);
		StartNodeConfiguration.Identity identity = configuration
				.getIdentity();
		// With no dot, indexOf gives -1, so substring(0) keeps the whole id.
		String strAddressId = identity.getAddressIdValue().substring(
				identity.getAddressIdValue().indexOf(".") + 1);

		SysDictExtendSubTableProperty sysDictExtendSubTableProperty = (SysDictExtendSubTableProperty) dictModel
				.getPropertyMap().get(identity.getDetailsIdValue());
		SysDictCommonProperty address = sysDictExtendSubTableProperty
				.getElementDictExtendModel().getPropertyMap().get(
						strAddressId);
		address.getType();
		List detailsData = (List) sysMetadataParser.getFieldValue(model,
				identity.getDetailsIdValue(), false);

		List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
		for (int i = 0; detailsData != null && i < detailsData.size(); i++) {
			Map row = (Map) detailsData.get(i);
			Map addressMap = (Map) row.get(strAddressId);
			SysOrgElement sysOrgElement = null;
			// Rows whose address value is missing or has no "id" still add null, so the result
			// size equals the row count.
			if (addressMap != null && addressMap.get("id") != null) {
				sysOrgElement = lbpmOrgParseService.findByPrimaryKey(
						(String) addressMap.get("id"));
			}
			orgList.add(sysOrgElement);
		}
		return orgList;
	}

	/**
	 * 获取需要启动的流程数
	 * 
	 * @param configuration
	 * @param drafters
	 * @return
	 */
	private int getStartCount(StartNodeConfiguration configuration,
			List<SysOrgElement> drafters) {

		// ONE gives min(1, size), DRAFTSMAN gives size, and any other count type leaves 0.
		// Example: 3 drafters with ONE gives 1, with DRAFTSMAN gives 3, and 0 drafters gives 0 in
		// both cases.
		StartNodeConfiguration.CountType countType = configuration
				.getCountType();
		int startCount = 0;
		switch (countType) {
		case ONE:
			startCount = drafters.size() > 1 ? 1 : drafters.size();
			break;
		case DRAFTSMAN:
			startCount = drafters.size();
			break;
		}
		return startCount;
	}

	/**
	 * 判断是否可以启动子流程（因为可能上一次启动子流程因故挂起）
	 * 
	 */
	private boolean canStartSubProcess(TaskExecutionContext context) {
		// Returns true when the instance has no children, or when temp parameter
		// isRecoverPassedSubprocess is the string "true". Otherwise it returns false as soon as a
		// child whose parent node id matches this node's fact node id, ignoring case, has
		// fdSubStatus below 2. Children of other nodes never block.
		if (context.getProcessInstance().getFdChildren().isEmpty()) {
			return true;
		}
		if ("true"
				.equals(context.getExecuteParameters().getTempParameters(
						"isRecoverPassedSubprocess"))) {
			return true;
		}
		for (Iterator iterator = context.getProcessInstance().getFdChildren()
				.iterator(); iterator.hasNext();) {
			LbpmProcess sub = (LbpmProcess) iterator.next();
			if (this.logger.isDebugEnabled()) {
				this.logger.debug(new StringBuilder()
						.append("当前子流程状态：").append("fdId = ").append(
								sub.getFdId()).append("; ").append(
										"parentNodeId = ").append(
												sub.getFdParentNodeId())
						.append("; ").append("fdStatus = ").append(
								sub.getFdStatus()).append("; ").append(
										"fdSubStatus = ").append(
												sub.getFdSubStatus()).toString());
			}
			// Only children launched from this same fact node are considered. Children of other
			// sub-process nodes are ignored.
			if (context.getNodeInstance().getFdFactNodeId()
					.equalsIgnoreCase(sub.getFdParentNodeId())) {
				if (sub.getFdSubStatus().intValue() < 2) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 设置子流程发起人为父流程文档的阅读者
	 * 
	 * @param context
	 * @param drafters
	 */
	private void setSubProcessDraftersAsParentReader(
			TaskExecutionContext context, List<SysOrgElement> drafters)
			throws Exception {
		// Read rights are granted only when the node definition enables right synchronization.
		if (!((StartSubProcessNode) context.getNodeDefinition())
				.isSynchronizeRight()) {
			return;
		}

		context
				.getServiceManager()
				.getMainModelPerstenceService()
				.addMainModelReadRight(context, drafters);
	}

	/**
	 * 节点执行完毕后回调
	 * 
	 * @param context
	 */
	protected void onNodeFinish(TaskExecutionContext context, int startCount) {
		// The action-info text carries the started count after "%%", so a count of 2 gives
		// "...subprocess.start.process%%2". Protected so subclasses can change the note written
		// when the node finishes.
		AuditNoteContext auditNoteContext = new AuditNoteContext(context,
				"{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;"
						+ "sys-lbpmservice:lbpmOperations.fdOperType.processor.start",
				"sys-lbpmservice:lbpmNode.opInfo.subprocess.start.process%%" + startCount);
		context
				.getServiceManager()
				.getLbpmAuditNoteAccessService()
				.add(auditNoteContext);
	}

	/**
	 * 往子流程中添加一条事记分发项，载体为父流程中部分节点对应的事记，非必需
	 * 
	 * @param context
	 * @param subForm
	 * @throws Exception
	 */
	private void distributeParentNote(TaskExecutionContext context,
			IExtendForm subForm) throws Exception {
		// Copies selected parent audit notes into the new sub-process. It only runs when the node
		// enables distribution, and it needs the sub form id, so it must be called after
		// initFormSetting. A header note under fact node "N1" is created with fresh execution ids
		// and the display name. Each parent note whose fact node id is listed is then added,
		// overwritten with the parent note's properties, re-pointed to the child process, and
		// linked to the header's execution id. Every copied note is marked with isDistributeNote.
		StartSubProcessNode startSubProcessNode = (StartSubProcessNode) context
				.getNodeDefinition();
		if (!startSubProcessNode.isDistributeParentNote()) {
			return;
		}
		LbpmProcess lbpmProcess = context.getProcessInstance();
		ILbpmAuditNoteService auditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
				.getBean("lbpmAuditNoteService");
		List<LbpmAuditNote> lbpmAuditNotes = auditNoteService
				.findAllByProcessId(lbpmProcess.getFdId());

		// A null id list becomes an empty array, so no notes are copied, but the header note is
		// still written. Example: "N2;N5" keeps notes from those two fact nodes.
		String[] distributeNoteNodeIds = startSubProcessNode
				.getDistributeNoteNodeIds() == null ? new String[0]
						: startSubProcessNode.getDistributeNoteNodeIds().split(";");
		List<String> distributeNoteNodeIdList = Arrays
				.asList(distributeNoteNodeIds);
		lbpmAuditNotes = lbpmAuditNotes.stream()
				.filter(note -> distributeNoteNodeIdList
						.contains(note.getFdFactNodeId()))
				.collect(Collectors.toList());

		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
				.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo load = processExecuteService
				.load(subForm.getFdId());

		ILbpmAuditNoteAccessService lbpmAuditNoteAccessService = context
				.getServiceManager().getLbpmAuditNoteAccessService();

		Boolean isLangSupportEnabled = NodeInstanceUtils
				.isLangSuportEnabled();

		String distributeDisplayName = startSubProcessNode
				.getDistributeParentDisplayName();
		// A non-empty display formula replaces the static display name with the formula's result.
		if (StringUtil.isNotNull(
				startSubProcessNode.getDistributeParentDisplayId())) {
			distributeDisplayName = parseRule(context,
					startSubProcessNode.getDistributeParentDisplayId());
		}

		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;"
				+ "sys-lbpmservice-node-subprocess:FlowChartObject.Lang.Node.distributeParentNote";
		ISysOrgElementService ese = (ISysOrgElementService) SpringBeanUtil
				.getBean("sysOrgElementService");
		SysOrgElement orgElement = (SysOrgElement) ese
				.findByPrimaryKey("1183b0b84ee4f581bba001c47a78b39d");
		// add returns the persisted note, and the fields set below move it onto the child process
		// before it is updated.
		LbpmAuditNote distributeAuditNote = (LbpmAuditNote) lbpmAuditNoteAccessService
				.add(new AuditNoteContext(context, "distributeNote", actName,
						"", ""));

		distributeAuditNote.setFdProcess((LbpmProcess) load.getProcessInstance());
		distributeAuditNote.setFdFactNodeId("N1");
		distributeAuditNote.setFdWorkitemId(null);
		distributeAuditNote.setFdNodeId(null);
		distributeAuditNote.setFdExecutionId(IDGenerator.generateID());
		distributeAuditNote.setFdFactNodeName(distributeDisplayName);

		// The parent execution id is also a new id, so the header is not nested under any existing
		// execution.
		distributeAuditNote.setFdParentExecutionId(IDGenerator.generateID());

		if (isLangSupportEnabled) {
			this.resetDistributeLangs(distributeAuditNote,
					distributeDisplayName);
		}

		List<LbpmAuditNoteReader> readerList = distributeAuditNote
				.getReaderList();
		// The header's reader list is emptied in place before it is saved.
		readerList.clear();
		auditNoteService.update(distributeAuditNote);

		for (LbpmAuditNote auditNote : lbpmAuditNotes) {
			AuditNoteContext noteContext = new AuditNoteContext(context, null,
					auditNote.getFdActionName(), auditNote.getFdActionInfo(),
					auditNote.getFdAuditNote());
			LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) lbpmAuditNoteAccessService
					.add(noteContext);
			String fdId = lbpmAuditNote.getFdId();
			// copyProperties overwrites every matching property, including the id, so the new
			// note's id is captured first and restored afterwards.
			BeanUtils.copyProperties(auditNote, lbpmAuditNote);
			lbpmAuditNote.setFdId(fdId);
			lbpmAuditNote.setFdProcess((LbpmProcess) load.getProcessInstance());
			lbpmAuditNote.setFdFactNodeId("N1");
			lbpmAuditNote.setFdWorkitemId(null);
			lbpmAuditNote.setFdExecutionId(distributeAuditNote.getFdExecutionId());

			lbpmAuditNote.setFdParentExecutionId(distributeAuditNote.getFdExecutionId());

			// Creation time is reset to now rather than kept from the parent note.
			lbpmAuditNote.setFdCreateTime(new Date());

			// Concurrent-branch notes keep their own execution id. Notes with a parent execution
			// id keep both ids. All other notes hang under the header.
			if ("_concurrent_branch".equals(auditNote.getFdActionKey())) {
				lbpmAuditNote.setFdExecutionId(auditNote.getFdExecutionId());
			} else if (StringUtil.isNotNull(auditNote.getFdParentExecutionId())) {
				lbpmAuditNote.setFdExecutionId(auditNote.getFdExecutionId());
				lbpmAuditNote
						.setFdParentExecutionId(auditNote.getFdParentExecutionId());
			}

			lbpmAuditNote.setRtReaderList(new ArrayList<>());

			lbpmAuditNote.setReaderList(new ArrayList<>());

			// Existing extra info is parsed and kept, and an absent value starts an empty JSON
			// object.
			JSONObject extInfo = null;
			if (StringUtil.isNotNull(auditNote.getFdExtInfo())) {
				extInfo = JSONObject.fromObject(auditNote.getFdExtInfo());
			} else {
				extInfo = new JSONObject();
			}
			// put replaces any existing isDistributeNote value.
			extInfo.put("isDistributeNote", "true");

			lbpmAuditNote.setFdExtInfo(extInfo.toString());

			auditNoteService.update(lbpmAuditNote);
		}

	}

	/**
	 * When fdLangs holds a non-empty value other than the literal "null", every entry in the JSON
	 * array gets its "value" replaced by displayName. Example: [{"value":"x"},{"value":"y"}]
	 * becomes two entries both set to displayName. Otherwise fdLangs is left untouched.
	 */
	protected void resetDistributeLangs(LbpmAuditNote auditNote,
			String displayName) {
		// 处理多语相关
		String langs = auditNote.getFdLangs();
		if (StringUtil.isNotNull(langs) && !"null".equals(langs)) {
			NodeInstanceUtils.getUserLangKey();
			JSONArray array = JSONArray.fromObject(langs);
			for (int i = 0; i < array.size(); i++) {
				JSONObject jo = array.getJSONObject(i);
				jo.put("value", displayName);
			}
			auditNote.setFdLangs(array.toString());
		}
	}

	/**
	 * 公式规则解析
	 */
	protected String parseRule(TaskExecutionContext context, String script) {
		// Runs the script as a String-typed rule against the parent main model, with the
		// LbpmFunction parser added. If evaluation throws, the error is logged and the fixed
		// placeholder text set below is returned. A null script result is returned as null.
		IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
				.getRuleProvider(context.getExecuteParameters());
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		RuleFact fact = new RuleFact(context.getMainModel());
		fact.setScript(script);
		fact.setReturnType("String");
		String distributeDisplayName = "未解析到父分组名";
		try {
			distributeDisplayName = (String) ruleProvider.executeRules(fact);
		} catch (Exception e) {
			logger.error("公式解析出错", e);
		}
		return distributeDisplayName;
	}

	/**
	 * 通知子流程发起人
	 * 
	 * @param context
	 * @param mainModel
	 * @throws Exception
	 */
	private void sendNotifyToDrafter(TaskExecutionContext context,
			IBaseModel mainModel) throws Exception {
		// Removing the context from temp data means the stored notification is consumed by this
		// call. The sub-document's model is attached before sending.
		NotifyContext notifyContext = (NotifyContext) context.getProcessInstance()
				.getTempData().remove("subProcessDraftNotify");
		notifyContext.setMainModel(mainModel);
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * One instance per launched sub-process. detailRowTableId and rowIndex are set only for
	 * detail-row launches. While rowIndex is null, detail fields resolve to values from all rows
	 * instead of one row.
	 */
	class StartSubProcess {
		// 当前启动子流程，表单值的循环行数
		private Integer rowIndex = null;

		// 当前启动子流程，表单值的循环明细表标识
		private String detailRowTableId;

		StartSubProcess() {
		}

		StartSubProcess(String detailRowTableId, Integer rowIndex) {
			this.detailRowTableId = detailRowTableId;
			this.rowIndex = rowIndex;

		}

		/**
		 * 设置启动流程流程参数
		 * 
		 * @param context
		 * @param requestContext
		 * @param configuration
		 */
		private void setProcessParameter(TaskExecutionContext context,
				RequestContext requestContext,
				StartNodeConfiguration configuration) {
			// Passes the parent process, node, temp parameters, main model and notify level
			// through request attributes. The parent identity is passed only when the drafter is
			// the document creator.
			requestContext.setAttribute(SubProcessConstant.PARENT_KEY,
					context.getProcessInstance());
			requestContext.setAttribute(SubProcessConstant.PARENT_NODE_KEY,
					context.getNodeInstance());
			requestContext.setAttribute(
					SubProcessConstant.PARENT_TEMP_PARAMETERS_KEY,
					context.getExecuteParameters().getTempParameters());
			requestContext.setAttribute(SubProcessConstant.PARENT_MAIN_MODEL,
					context.getMainModel());
			/** 把通知级别带到子流程 */
			requestContext.setAttribute("notifyLevel",
					context.getNotifyLevel());
			if (StartNodeConfiguration.IdentityType.DRAFTSMAN == configuration
					.getIdentity().getType()) {
				requestContext
						.setAttribute(
								SubProcessConstant.PARENT_IDENTITY,
								context
										.getProcessInstance().getFdIdentity());
			}

		}

		/**
		 * 设置子流程创建属性参数
		 * 
		 * @param info
		 * @param requestContext
		 */
		private void setCreateParameter(
				StartNodeConfiguration.SubProcessInfo info,
				RequestContext requestContext) {
			// Parses the create-parameter string, for example "a=1&b=2@c=3" sets a=1, b=2 and c=3.
			// Pieces that do not split into exactly two parts, such as "flag" or "x=1=2", are
			// ignored. Because split drops trailing empty strings, "x=" is ignored as well.
			String paramsStr = info.getCreateParam();
			String[] params = StringUtil.isNull(paramsStr) ? new String[0]
					: paramsStr.split("&");
			for (String paramStr : params) {
				if (paramStr.indexOf("@") != -1) { // 多个值情况下
					String[] two = paramStr.split("@");
					for (String one : two) {
						String[] param = one.split("=");
						if (param.length == 2) {
							requestContext.setParameter(param[0], param[1]);
						}
					}
				} else {
					String[] param = paramStr.split("=");
					if (param.length == 2) {
						requestContext.setParameter(param[0], param[1]);
					}
				}
			}
		}

		/**
		 * 设置表单参数
		 * 
		 * @param configuration
		 * @param requestContext
		 * @param context
		 */
		@SuppressWarnings("unchecked")
		private void setFormParameter(StartNodeConfiguration configuration,
				RequestContext requestContext, TaskExecutionContext context) {
			// 表单字段信息
			Map<String, Object> values = new HashMap<String, Object>();
			// The map is registered before it is filled. Later puts still reach the request
			// because the same map object is stored, and the attachment step reads it back through
			// this key.
			requestContext.setAttribute("INIT_MODELDATA_KEY", values);
			// Skipping the draft node sets docStatus "20", otherwise "10".
			if (configuration.isSkipDraftNode()) { // 跳过草稿状态
				values.put("docStatus", "20");
			} else {
				values.put("docStatus", "10");
			}

			IRuleProvider provider = StartSubProcessNodeBehaviour.this.getRuleProvider(context);
			RuleFact fact = StartSubProcessNodeBehaviour.this.getRuleFact(context);
			// Each parameter first tries a "$field$" form value, and only a null result falls back
			// to running the expression as a rule script. The single RuleFact is reused, with its
			// script replaced for each parameter. Null values are never put.
			for (Paramenter paramenter : configuration.getParamenters()) { // 传递参数
				String script = paramenter.getExpression().getValue();
				Object value = null;
				value = getFieldExpressionValue(context.getMainModel(),
						script);
				if (value == null) {
					fact.setScript(script);
					value = provider.executeRules(fact);
				}
				if (value != null) {
					String name = paramenter.getName().getValue();
					values.put(name, value);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("传递参数数据：" + "name=" + paramenter
							.getName().getValue() + " | " + "value=" + value);
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("开始启动子流程...").append("\r\n")
						.append("@子流程启动参数为:").append("\r\n").append("@子流程表单参数为:")
						.append(values).toString());
			}
			// 处理明细表行数子流程表单值的设置
			if (StringUtil.isNotNull(this.detailRowTableId) && this.rowIndex != null) {

				// Row parameters are read after the general ones, so a name used by both ends up
				// with the row value.
				for (Paramenter paramenter : configuration
						.getRowParamTableParamenters()) { // 传递参数
					String script = paramenter.getExpression().getValue();
					Object value = null;
					value = getFieldExpressionValue(context.getMainModel(),
							script);

					if (value != null) {
						String name = paramenter.getName().getValue();
						// 设置数据至当前启动子流程表单属性上
						if (name.indexOf(".") < 0 && value instanceof List) {
							// A plain name receives the first list element, or "" for an empty
							// list. Example: [100] gives 100.
							values.put(name,
									((List) value).isEmpty() ? ""
											: ((List) value).get(0));
						} else if (configuration
								.getCountType() == StartNodeConfiguration.CountType.DETAILS
								&& StartNodeConfiguration.IdentityType.DETAILS == configuration
										.getIdentity().getType()
								&& name.indexOf(".") >= 0 && value instanceof List
								&& ((List) value).size() > 1) {
							// 启动参数的关联的多行 设置为 一对一赋值
							values.put(name,
									((List) value).isEmpty() ? ""
											: ((List) value).get(0));
						} else {
							// Dotted names keep the whole value, except in detail-row mode where a
							// list of more than one element is cut to its first element.
							values.put(name, value);
						}

					}
					if (logger.isDebugEnabled()) {
						logger.debug("明细表行启动子流程传递参数数据：" + "name="
								+ paramenter
										.getName().getValue()
								+ " | " + "value=" + value);
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("明细表行启动子流程...")
							.append("\r\n").append("@子流程启动参数为:")
							.append("\r\n").append("@子流程表单参数为:")
							.append(values).toString());
				}
				return;
			}
		}

		/**
		 * 表单值的获取
		 * 
		 * @param model
		 * @param expression
		 * @return
		 */
		@SuppressWarnings("unchecked")
		private Object getFieldExpressionValue(IBaseModel model,
				String expression) {
			// Only expressions wrapped in "$" are resolved, and anything else gives null.
			// "$tab.f$" reads field f of sub-table tab, returning a list of non-null values from
			// every row. For the table being iterated, it returns a one-element list holding the
			// current row's value instead. An empty list becomes null. "$f$" reads an extend
			// property from the model data. Relevance fields are formatted, and exceptions are
			// logged and give null.
			String fieldName = null;
			// 不是变量则不处理
			if ((expression.startsWith("$")) && (expression.endsWith("$"))) {
				fieldName = expression.substring(1, expression.length() - 1);
				// 根据变量id获取值
				try {
					SysDictModel dictModel = StartSubProcessNodeBehaviour.this.sysMetadataParser
							.getDictModel(model);
					if (dictModel == null) {
						return null;
					}
					ISysFormRelevanceService sysFormRelevanceService = (ISysFormRelevanceService) SpringBeanUtil
							.getBean("sysFormRelevanceService");

					// 判断是不是明细表内字段（包含一个点）
					if (fieldName.indexOf('.') > -1) {
						int index = fieldName.indexOf(".");
						String firstPropertyName = fieldName.substring(0, index);
						String subPropertyName = fieldName.substring(index + 1);
						SysDictCommonProperty commonProperty = dictModel
								.getPropertyMap().get(firstPropertyName);
						// 明细表内的值
						if (commonProperty instanceof SysDictExtendSubTableProperty) {
							Object subTable = StartSubProcessNodeBehaviour.this.sysMetadataParser
									.getFieldValue(model,
											firstPropertyName,
											false);

							if (subTable != null) {
								if (subTable instanceof List) {
									List<?> subList = (List<?>) subTable;
									List<Object> vs = new ArrayList<Object>();
									// Example: rows [{f:"a"},{f:null}] with rowIndex null give
									// ["a"]. With rowIndex 1 on the same table, the current-row
									// branch gives [null].
									if (this.rowIndex == null
											|| !this.detailRowTableId
													.equals(firstPropertyName)) {
										for (int i = 0; i < subList.size(); i++) {
											Map<String, Object> row = (Map<String, Object>) subList
													.get(i);

											Object obj = row.get(subPropertyName);
											if (obj != null) {
												SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty) commonProperty;
												SysDictCommonProperty sysDictCommonProperty = sub
														.getElementDictExtendModel()
														.getPropertyMap()
														.get(subPropertyName);
												if ((sysDictCommonProperty != null)
														&& ("relevance"
																.equals(sysDictCommonProperty
																		.getBusinessType()))) {
													obj = sysFormRelevanceService
															.formatRelevanceInfo(
																	obj);
												}
												vs.add(obj);
											}
										}
									} else {
										// 给明细表当前行值赋值
										Map<String, Object> row = (Map<String, Object>) subList
												.get(this.rowIndex.intValue());
										Object obj = row.get(subPropertyName);
										if (obj != null) {
											SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty) commonProperty;
											SysDictCommonProperty sysDictCommonProperty = sub
													.getElementDictExtendModel()
													.getPropertyMap()
													.get(subPropertyName);
											if ((sysDictCommonProperty != null)
													&& ("relevance"
															.equals(sysDictCommonProperty
																	.getBusinessType()))) {
												obj = sysFormRelevanceService
														.formatRelevanceInfo(
																obj);
											}
										}
										// The current-row value is added even when null, so this
										// branch always returns a one-element list.
										vs.add(obj);
									}

									if (!vs.isEmpty()) {
										return vs;
									}
								}
							}
						}
					} else { // 明细表外
						SysDictCommonProperty commonProperty = dictModel
								.getPropertyMap().get(fieldName);
						// Non-dotted fields are read only when they are extend properties and the
						// model carries extend data, and any other case falls through to null.
						if ((commonProperty instanceof SysDictExtendProperty)
								&& ((model instanceof IExtendDataModel))) {
							Map<String, Object> modelData = ((IExtendDataModel) model)
									.getExtendDataModelInfo().getModelData();
							Object rtnVal = modelData.get(fieldName);
							if ("relevance".equals(
									commonProperty.getBusinessType())) {
								rtnVal = sysFormRelevanceService
										.formatRelevanceInfo(rtnVal);
							}
							return rtnVal;
						}
					}
				} catch (Exception e) {
					logger.error("根据变量id获取表单数据时出错！");
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 设置流程参数
		 * 
		 * @param context
		 * @param subForm
		 * @throws Exception
		 */
		private void setLbpmFlowParameter(TaskExecutionContext context,
				IExtendForm subForm)
						throws Exception {
			// The sub form must implement ISysLbpmMainFormAdapter, or the cast throws
			// ClassCastException.
			DrafterSubmitParameterUtils.setParameter(
					(AbstractExecutionContext) context,
					(ISysLbpmMainFormAdapter) subForm);
		}

		private void setLbpmSubFlowParameter(TaskExecutionContext context,
				IExtendForm subForm)
						throws Exception {

			// Records the detail row on the parent instance under a key built from node id and sub
			// form id. Example: node "N3", form "abc", row 2 give key "SPInx_N3_abc" with value
			// "2". It is called only in detail-row mode, where the constructor set rowIndex.
			context
					.getProcessParameters()
					.addInstanceParamValue(
							context
									.getProcessInstance(),
							"SPInx_"
									+ context.getNodeDefinition().getId()
									+ "_" + subForm.getFdId(),
							this.rowIndex + "");
		}

		/**
		 * 执行启动子流程
		 * 
		 * @param context
		 * @param configuration
		 * @param element
		 */
		void execute(final TaskExecutionContext context,
				final StartNodeConfiguration configuration,
				final SysOrgElement element) {
			// Runs the whole creation as the drafter, in order. The request is built before
			// initFormSetting because the form is initialised from it. Note distribution and flow
			// parameters need the new form id. Attachments and auth area go onto the form before
			// add saves it. The session is flushed before the saved model is reloaded for
			// notification. Any failure is logged and rethrown as SubProcessStartException naming
			// the fact node id and name.
			try {
				SysOrgPerson person = StartSubProcessNodeBehaviour.this.format(context, element);
				StartSubProcessNodeBehaviour.this.backgroundAuthService.switchUser(person,
						new Runner() {
							@Override
							public Object run(Object parameter)
									throws Exception {
								RequestContext requestContext = new RequestContext();
								StartNodeConfiguration.SubProcessInfo info = configuration
										.getSubProcessInfo();
								setProcessParameter(context, requestContext,
										configuration);
								setCreateParameter(info, requestContext);
								setFormParameter(configuration, requestContext,
										context);
								// The target module's service bean is resolved from the data
								// dictionary entry for the configured model name.
								SysDictModel dictModel = SysDataDict
										.getInstance().getModel(info
												.getModelName());
								IExtendDataService targetService = (IExtendDataService) SpringBeanUtil
										.getBean(dictModel.getServiceBean());
								// 创建子流程表单主文档
								IExtendForm subForm = targetService
										.initFormSetting(null, requestContext);
								// 向子流程注入一条分发项
								distributeParentNote(context, subForm);
								// 设置流程参数
								setLbpmFlowParameter(context, subForm);
								// 明细表行启动子流程标识
								if (configuration.getCountType() == StartNodeConfiguration.CountType.DETAILS
										&& StartNodeConfiguration.IdentityType.DETAILS == configuration
												.getIdentity().getType()) {
									setLbpmSubFlowParameter(context,
											subForm);
								}

								// 处理附件
								if ((context.getMainModel() instanceof IAttachment)
										&& (subForm instanceof IAttachmentForm)) {
									IAttachmentForm attachmentForm = (IAttachmentForm) subForm;
									for (Paramenter paramenter : configuration
											.getAttachmentParamenters()) {
										String key = paramenter
												.getExpression()
												.getValue();
										// 处理明细表内字段（包含一个点的变量）
										if (key.indexOf("$") != -1
												&& key.indexOf(".") != -1) {
											Object value = getFieldExpressionValue(
													context.getMainModel(),
													key);
											String newKey = paramenter
													.getName().getValue();
											if (value instanceof List) {
												List list = (List) value;
												if (!list.isEmpty()) {
													String dkey = (String) list
															.get(0);
													Map map = StartSubProcessNodeBehaviour.this.sysAttachmentService
															.getCloneAttachmentMapForModel(
																	(IAttachment) context
																			.getMainModel(),
																	info.getModelName(),
																	null,
																	dkey);
													map.put(newKey, map
															.remove(dkey));
													attachmentForm
															.getAttachmentForms()
															.putAll(map);
												}
											}
										} else { // 普通变量
											// Plain keys are cloned directly, and the entry is
											// renamed from the source key to the configured target
											// name.
											Map map = StartSubProcessNodeBehaviour.this.sysAttachmentService
													.getCloneAttachmentMapForModel(
															(IAttachment) context
																	.getMainModel(),
															info.getModelName(),
															null,
															key);
											String newKey = paramenter
													.getName()
													.getValue();
											map.put(newKey, map.remove(key));
											attachmentForm
													.getAttachmentForms()
													.putAll(map);
										}
									}
									// 明细表内附件：按已传递的附件标识逐个复制
									for (Paramenter paramenter : configuration
											.getAttachmentParamenters4DetailAttachment()) {
										String detailAttIdName = paramenter
												.getName().getValue();
										Map<String, Object> values = (Map<String, Object>) requestContext
												.getAttribute("INIT_MODELDATA_KEY");
										List detailAttIdValues = (List) values
												.get(detailAttIdName);
										if (detailAttIdValues != null) {
											for (int i = 0; i < detailAttIdValues
													.size(); i++) {
												String key = (String) detailAttIdValues
														.get(i);
												Map map = StartSubProcessNodeBehaviour.this.sysAttachmentService
														.getCloneAttachmentMapForModel(
																(IAttachment) context
																		.getMainModel(),
																info.getModelName(),
																null,
																key);
												attachmentForm
														.getAttachmentForms()
														.putAll(map);
											}
										}
									}

								} else {
									StartSubProcessNodeBehaviour.this.logger
											.warn("模块"
													+ info.getModelName()
													+ "不支持附件");
								}

								// 子流程沿用父流程文档的所属场所
								replaceSubProcessAuthArea(context, subForm);

								// add saves the sub form, and flushHibernateSession then writes
								// pending changes before the saved model is looked up by id.
								targetService.add(subForm, requestContext);
								targetService.getBaseDao()
										.flushHibernateSession();
								// 通知发起人
								IBaseModel mainModel = context
										.getServiceManager()
										.getMainModelPerstenceService()
										.findByPrimaryKey(subForm.getFdId(),
												info
														.getModelName(),
												true);
								sendNotifyToDrafter(context, mainModel);
								if (logger.isDebugEnabled()) {
									logger.debug("子流程启动完毕！");
								}
								return null;
							}
						}, null);
			} catch (Exception e) {
				// Logs the parent process and node, then wraps the error so the caller's
				// transaction sees the failure.
				logger.error(
						"启动子流程出错，回滚事务 process id = "
								+ context.getProcessInstance().getFdId()
								+ ", node = " + context.getNodeInstance()
										.getFdFactNodeId(),
						e);
				throw new SubProcessStartException(
						context.getNodeInstance().getFdFactNodeId() + "."
								+ context.getNodeInstance().getFdFactNodeName(),
						e);
			}
		}

		/**
		 * 将父流程文档的所属场所设置到子流程表单上
		 * 
		 * @param context
		 * @param subForm
		 */
		private void replaceSubProcessAuthArea(TaskExecutionContext context,
				IExtendForm subForm) {
			// The area is copied only when area support is on and both the parent model and the
			// sub form support areas. A parent without an area leaves the form unchanged.
			IBaseModel parentModel = context.getMainModel();
			if (ISysAuthConstant.IS_AREA_ENABLED && parentModel != null
					&& parentModel instanceof ISysAuthAreaModel
					&& subForm instanceof ISysAuthAreaForm) {
				SysAuthArea authArea = ((ISysAuthAreaModel) parentModel)
						.getAuthArea();
				if (authArea != null) {
					((ISysAuthAreaForm) subForm).setAuthAreaId(
							authArea.getFdId());
					((ISysAuthAreaForm) subForm).setAuthAreaName(
							authArea.getFdName());
				}
			}
		}
	}

	/**
	 * Injection setter. execute needs this service, so it must be set first.
	 */
	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setSysMetadataParser(
			ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}

	public void setSysAttachmentService(
			ISysAttachmentService sysAttachmentService) {
		this.sysAttachmentService = sysAttachmentService;
	}

}
