package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.Message;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 发送消息 operation
 */
public class SendTriggerAction extends AddOrUpdateBaseAction implements IBizTriggerAction{
	public final static String TYPE_SCENES = "1";
	public final static String TYPE_ACTION = "2";

    /**
     * Null until getSysOrgCoreService first runs, so read it only through that getter.
     */
    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Filled lazily by getSysNotifyMainCoreService.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Filled lazily by getSysNotifyTodoProvider.
     */
    private ISysNotifyTodoProvider sysNotifyTodoProvider;


	@Override
	public void doExecute(TriggerActionContext context) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("开始消息发送:").append(context.getActionConfig().getTargetMainModelName()).toString());
		}

		String fdWhereType = context.getBehavior().getFdWhereType();
		TriggerActionConfig config = context.getActionConfig();
		String fdSqlWhereType =  config.getSqlWhereType();
		// The action is skipped only when all three conditions hold: the config has no where
		// conditions, the behavior's where type is not the "all" constant, and the SQL where type
		// is the N constant. For example, no conditions with where type "all" still proceeds.
		if(config.noWhere() && !ModelingHQLConstant.WHERE_TYPE_ALL.equals(fdWhereType)
				&& ModelingHQLConstant.SQL_WHERE_TYPE_N.equals(fdSqlWhereType)) {
			return;
		}

		// Returns either a single context that holds only the current model, or the contexts
		// produced by running the configured query.
		List<TriggerActionContext> contextList = buildMsgContext(context);

		// Collects each processed target model's fdId followed by ';', only for the closing debug
		// message.
		StringBuffer sb = new StringBuffer();
		for(TriggerActionContext c : contextList){
			if(c.getTargetModelList() == null || c.getTargetModelList().isEmpty()) {
				continue;
			}
			for(IBaseModel targetModel : c.getTargetModelList()){
				// The stop flag is checked on the original context before each target model, so a
				// manual stop aborts between models, not partway through a send.
				if(context.isStopRunning()) {
					throw new ModelingException(new RuntimeException("手动强制中止触发"), "MODELING_BEHAVIOR_MANUAL_STOP_RUNNING");
				}
				// Recipients are resolved per model because a formula identity is evaluated
				// against that specific model.
				List<SysOrgElement> targets = getSendTargets(config, targetModel);
				if(targets.isEmpty()) {
					logger.warn("消息接收人为空，不能发送消息");
					continue;
				}
				// Detail rule "2" sends only when a detail row matches; any other value sends
				// unconditionally.
				if("2".equals(config.getDetailRule())) {
					doSelectDetail(context, targetModel, targets);
				}else{
					sendNotify(context, targetModel, targets);
					// A null target model is still passed to sendNotify but gets no reader rights.
					if(targetModel != null) {
						addReaderRight(targetModel, targets, context.getTargetService());
					}
				}
				if(targetModel != null) {
					sb.append(targetModel.getFdId() + ";");
				}
			}
		}

		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("消息发送结束:").append(context.getActionConfig().getTargetMainModelName())
					.append(":").append(sb.toString()).toString());
		}
	}

	/**
	 * 构建消息发送时的环境参数
	 * @param ctx
	 * @return
	 */
	private List<TriggerActionContext> buildMsgContext(TriggerActionContext ctx) throws Exception{
		TriggerActionConfig config = ctx.getActionConfig();
		// The shortcut needs message type "2", exactly one where parameter, and a parameter type
		// value other than "4" or "1". For example, two where parameters always go to the query
		// path.
		if("2".equals(config.getMsg().getType())){
			List<Parameter> where = config.getWhere();
			if(where.size() == 1){
				Parameter w = where.get(0);
				if(!"4".equals(w.getType().getValue()) && !"1".equals(w.getType().getValue())){
					// 消息类型为 当前表单数据； 查询条件只有一个参数 且不为变量 ，不需要重新执行规则，查询。
					List<TriggerActionContext> contextList = new ArrayList<>();
					TriggerActionContext item = new TriggerActionContext(ctx,config, null, ctx.getTargetService());
					// The record that fired the trigger becomes the only target, so no rule or
					// query runs.
					item.putTargetModel(ctx.getCurrentModel());
					contextList.add(item);
					return contextList;
				}
			}
		}

		// Defined outside this class; used in every case that needs the configured query run.
		return buildContextAndExecution(ctx);
	}

	/**
	 * 明细表情况，消息提醒，需要根据数据进行讨论，某一条满足就继续执行。
	 * @param context
	 * @param targetModel
	 * @param targets
	 * @throws Exception
	 */
	private void doSelectDetail(TriggerActionContext context, IBaseModel targetModel, List<SysOrgElement> targets) throws Exception {
		TriggerActionConfig config = context.getActionConfig();
		List<DetailParameter> detailConfigList = config.getDetail();
		// Detail tables are tried in configured order, and the loop returns after the first one
		// with a match. A record therefore gets at most one notification and one reader update,
		// and none if no table matches.
		for(DetailParameter detailParameter : detailConfigList){
			if(context.isStopRunning()) {
				throw new ModelingException(new RuntimeException("手动强制中止触发"), "MODELING_BEHAVIOR_MANUAL_STOP_RUNNING");
			}
			String subTabId = detailParameter.getId();
			SysDictModel dictModel = getSysMetadataParser().getDictModel(targetModel);
			SysDictCommonProperty commonProperty = dictModel.getPropertyMap()
					.get(subTabId);
			// Ids that are absent from the target's property map, or are not sub-table properties,
			// are skipped without logging.
			if(commonProperty instanceof SysDictExtendSubTableProperty){
				Object subTable = getSysMetadataParser().getFieldValue(targetModel, subTabId, false);
				// Only a List value is treated as rows, and each row is read as a map from field
				// name to value.
				if(subTable != null && subTable instanceof List){
					List<HashMap> allTargetRows = (List<HashMap>)subTable;
					if(selectDetail(context.getCurrentModel(), detailParameter, allTargetRows, context.getCurrentModelDetailRowsMap())) {
						sendNotify(context, targetModel, targets);
						 addReaderRight(targetModel, targets, context.getTargetService());
						 return;
					}
				}else{
					if(logger.isDebugEnabled()){
						logger.debug(new StringBuilder("未获取目标表单的明细表数据::").append(subTabId).toString());
					}
				}
			}
		}
	}


	/**
	 * Returns true when any target row matches the detail conditions. When the conditions use
	 * current-model variables, each current detail row gets its own rebuilt condition list, and
	 * the union of matched ids decides. For example, if current row 0 matches nothing and row 1
	 * matches target row r1, the set is {r1} and the result is true.
	 */
	private boolean selectDetail(IBaseModel currentModel,
			DetailParameter detailParameter, List<HashMap> allTargetRows, Map<String,List> currentModelDetailRowsMap) throws Exception {
		List<Parameter> where = detailParameter.getWhere();
		detailParameter.getId();
		Set<String> findRowId = new HashSet<>();
		if(TriggerActionConfig.isDetailInparam(where)){
			// 含有变量的查询条件,数据处理
			String cDetailKey = ModelingFormulaUtil.getDetailKey(where);
			 List<?> cDetailData = getDetailData((ModelingAppModelMainBase)currentModel, cDetailKey, currentModelDetailRowsMap);
			 for(int i = 0 ; i< cDetailData.size() ;i ++ ){
				 Map<String,Object> row = (Map<String, Object>) cDetailData.get(i);
				 // The row and its index i are passed so the conditions are rebuilt against that
				 // single current row.
				 List<Parameter> whereDetail = swapWhereDetailParameter(currentModel,where,row,Integer.valueOf(i));
				 List<HashMap> findRow = findRowsByCondition(whereDetail,allTargetRows,detailParameter);
				 putListIdToSet(findRow,findRowId);
			 }

		}else{
			// 无变量的处理
			List<HashMap> findRow = findRowsByCondition(where,allTargetRows,detailParameter);
			 putListIdToSet(findRow,findRowId);
		}
		// Matched rows without an fdId key add nothing, so matches made up only of such rows give
		// false.
		if(findRowId != null && !findRowId.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the fdId of each row that has that key; rows without it are skipped, and a non-String
	 * fdId throws ClassCastException on the cast.
	 */
	private void putListIdToSet(List<HashMap> list, Set<String> sets) {
		if(list !=null && !list.isEmpty()) {
		if(sets == null) {
			sets = new HashSet<String>();
		}
		for(int i= 0 ;i<list.size();i++) {
			Map<String,Object> row = list.get(i);
			if(row.containsKey("fdId")) {
				Object id = row.get("fdId");
				sets.add((String) id);
			}
		}
		}
	}

	/**
	 * 单条发送内容的处理
	 *
	 * @param context
	 * @param targetModel
	 * @param targets
	 * @throws Exception
	 */
	private void sendNotify(TriggerActionContext context,
			IBaseModel targetModel, List<SysOrgElement> targets) throws Exception{

		String doMsgType = context.getDoMsgType();
		if(StringUtil.isNotNull(doMsgType) && "remove".equals(doMsgType)) {
			// 删除操作发送的消息
			removeNotify(context.getBehavior(),targetModel, targets,context.getFdScenesType());
			return ;
		}


		Message msg = context.getActionConfig().getMsg();
		// In json-lib, getString throws when the key is absent, so the notify config must contain
		// "ways".
		String notifyType = msg.getNotify().getString("ways");
		NotifyContext ctx =  getSysNotifyMainCoreService().getContext("");
		// The flag defaults to 2, and only notify type "0" switches it to 1. The optional key is
		// copied only for flag 1, so type "1" with key "k" gives flag 2 and no key.
		int  todoOrRead = 2;
		if(msg.getNotify().containsKey("type")) {
			String tmp = msg.getNotify().getString("type");
			if("0".equals(tmp)) {
				todoOrRead = 1;
			}
		}
		ctx.setFlag(todoOrRead);
		ctx.setNotifyTarget(targets);
		if(todoOrRead == 1) {
			if(msg.getNotify().containsKey("key")) {
					ctx.setKey(msg.getNotify().getString("key"));
			}
		}
		if(StringUtil.isNull(notifyType) || "0".equals(notifyType)){
			notifyType = "todo";
		}
		ctx.setNotifyType(notifyType);
		String subject = msg.getExpression().getValue();
		// The subject is URL-decoded as UTF-8 before evaluation. A non-null result replaces it and
		// is cut to 799 characters when it is 800 or longer, so 1000 characters become 799. With a
		// null model or a null result, the decoded text is sent as it is.
		subject = URLDecoder.decode(subject,"UTF-8");
		if(targetModel != null) {
			Object value = ModelingFormulaUtil.getValueByExpression(targetModel, subject);
			if(value != null) {
				subject = value.toString();
				if(subject.length() >= 800) {
					subject = subject.substring(0, 799);
				}
			}
		}
		ctx.setSubject(subject);
		// A null or empty link falls back to the model's standard URL.
		String link = getLink(context,targetModel);
		if(StringUtil.isNotNull(link)) {
			ctx.setLink(link);
		}else {
			ctx.setLink(ModelUtil.getModelUrl(targetModel));
		}

		// The cast requires a ModelingAppModelMainBase target; any other model type throws
		// ClassCastException.
		getSysNotifyMainCoreService().sendNotify((ModelingAppModelMainBase)targetModel, ctx, null);

	}

	/**
	 * 删除消息
	 * @param behavior
	 * @param mainModel
	 * @param targets
	 * @param fdScenesType
	 */
	private void removeNotify(SysModelingBehavior behavior, IBaseModel mainModel,
			List<SysOrgElement> targets,String fdScenesType) throws Exception{
		// Reads the notify settings from the behavior's raw action JSON, not from the parsed
		// config held by the context.
		JSONObject param = JSONObject.fromObject(behavior.getFdAction());
		JSONObject msg = param.getJSONObject("msg");
		if(msg.containsKey("notify")){
			JSONObject notify = msg.getJSONObject("notify");
			if(notify.containsKey("type") && notify.containsKey("key")) {
				// In json-lib, getString throws when "key" is absent, so both "type" and "key" are
				// checked.
				String key = notify.getString("key");
				// Only models implementing ISysNotifyModel are handled; for other models nothing
				// is removed.
				if(mainModel instanceof ISysNotifyModel) {
						ISysNotifyModel nm = (ISysNotifyModel)mainModel;
						// Scene type "0" expands the recipient elements to persons and removes all
						// of them; any other scene type removes only the current user's entry for
						// the key.
						if("0".equals(fdScenesType)) {
							List ps = getSysOrgCoreService().expandToPerson(targets);
							getSysNotifyTodoProvider().removePersons(nm, key, ps);
						}else {
							getSysNotifyTodoProvider().removePerson(nm, key, UserUtil.getUser());
						}
				}
			}
		}

	}

	/**
	 * Returns an empty string when no message or link is configured. It returns null when a
	 * non-custom link needs a missing target model. Otherwise the URL depends on the link type:
	 * "2" a custom url, "0" a view link, "1" the record's edit page, "3" an add page. An unknown
	 * type gives an empty string.
	 */
	private String getLink(TriggerActionContext context,
			IBaseModel targetModel) {
		StringBuffer sb = new StringBuffer();
		Message msg = context.getActionConfig().getMsg();
		if(msg == null || msg.getLink() == null){
			return sb.toString();
		}
		JSONObject link = msg.getLink();
		String type = link.getString("type");

		if("2".equals(type)){
			// 自定义地址
			return link.getString("url");
		}
		if(targetModel == null){
			logger.warn(new StringBuilder("消息发送失败:")
						.append(context.getActionConfig().getTargetMainModelName()).append("，未找到消息链接").toString());
			return null;
		}
		// Type "0" without a "view" key yields an empty string, which sendNotify replaces with the
		// model URL.
		if("0".equals(type) && link.containsKey("view")){
			JSONObject view = link.getJSONObject("view");
			sb.append(ModelingPcAndMobileUtil.getLink(view, targetModel, context.getActionConfig().getTargetMainModelName()));
		}
		if("1".equals(type)){
			// Simple-main models need only fdId. Other models also carry modelName, so id "a1"
			// gives "...method=edit&fdId=a1&modelName=" followed by the target model name.
			if("com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain".equals(context.getActionConfig().getTargetMainModelName())){
				sb.append("/sys/modeling/main/modelingAppSimpleMain.do?method=edit");
				sb.append("&fdId=" + targetModel.getFdId());
			}else{
				sb.append("/sys/modeling/main/modelingAppModelMain.do?method=edit");
				sb.append("&fdId=" + targetModel.getFdId());
				sb.append("&modelName=" + context.getActionConfig().getTargetMainModelName());
			}
			return sb.toString();
		}
		// The add page is keyed by the app model id, plus the flow id for non-simple models, not
		// by the record.
		if("3".equals(type)){
			if("com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain".equals(context.getActionConfig().getTargetMainModelName())){
				sb.append("/sys/modeling/main/modelingAppSimpleMain.do?method=add");
				sb.append("&fdAppModelId=" + context.getActionConfig().getTargetAppModelId());
			}else{
				sb.append("/sys/modeling/main/modelingAppModelMain.do?method=add");
				sb.append("&fdAppModelId=" + context.getActionConfig().getTargetAppModelId());
				sb.append("&fdAppFlowId=" + context.getActionConfig().getTargetAppFlowId());
			}
			return sb.toString();
		}
		return sb.toString();
	}

	/*
	 *  添加阅读权限
	 */
	private void addReaderRight(IBaseModel model, List<SysOrgElement> targets, IBaseService targetService) throws Exception{
		// Only IBaseAuthModel models get readers, and a null reader list is replaced with a new
		// list attached to the model. Each recipient not already present, by equals, is appended.
		// The model is saved only when something was added, so repeat sends to the same recipients
		// cause no update.
		if(model instanceof IBaseAuthModel) {
			IBaseAuthModel am = (IBaseAuthModel)model;
			 List authOtherReaders = am.getAuthOtherReaders();
			 if(authOtherReaders == null) {
				 authOtherReaders = new ArrayList();
				 am.setAuthOtherReaders(authOtherReaders);
			 }
			 boolean flag = false;
			 for(SysOrgElement reader : targets) {
				 if(!authOtherReaders.contains(reader)) {
					 if(authOtherReaders.add(reader)) {
						 flag = true;
					 }
				 }
			 }
			 if(flag) {
				 targetService.getBaseDao().update(am);
			 }
		}
	}

	/**
	 * 获取消息发送目标
	 * @param config
	 * @param model
	 * @return
	 */
	private List<SysOrgElement> getSendTargets(TriggerActionConfig config, IBaseModel model) throws Exception{
		// Returns an empty list when no target element or value is set, when a formula identity
		// has a null model, or when the formula yields null.
		List<SysOrgElement> targets = new ArrayList<>();
		MetaData identity = config.getMsg().getTargetElement();
		if(identity == null || StringUtil.isNull(identity.getValue())){
			return targets;
		}

		switch(config.getIdentityType(identity)){
			case ORG_ELEMENT:
				// Ids may be separated by ';' or ','; for example, "a;b,c" looks up three keys.
				targets.addAll(getSysOrgCoreService().findByPrimaryKeys(identity.getValue().split(";|,")));
				break;
			case FORMULA:
				if(model == null){
					break;
				}
				IRuleProvider provider =  ModelingFormulaUtil.getRuleProvider(model);
				RuleFact fact = new RuleFact(model);
				fact.setScript(identity.getValue());
				 Object  persons = provider.executeRules(fact);
				 if(persons ==null) {
					 // 未获取相应人员
					 return targets;
				 }
				 // A single SysOrgElement result is wrapped; any other non-null result is cast as
				 // a collection, so a non-collection result throws ClassCastException.
				 if(persons instanceof SysOrgElement) {
					 targets.add((SysOrgElement)persons);
				 }else {
					 targets.addAll((Collection<? extends SysOrgElement>) persons);
				 }
				break;
		}

		return targets;
	}


	@Override
	public ISysOrgCoreService getSysOrgCoreService() {
		// Looks up the "sysOrgCoreService" bean on first call and caches it; this overrides the
		// inherited getter.
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}


	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		// Looks up the "sysNotifyMainCoreService" bean on first use and then returns the cached
		// instance.
		if(sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}


	@Override
	public ISysNotifyTodoProvider getSysNotifyTodoProvider() {
		// Looks up the "sysNotifyTodoProvider" bean on first use; this overrides the inherited
		// getter.
		if(sysNotifyTodoProvider == null) {
			sysNotifyTodoProvider =	(ISysNotifyTodoProvider)SpringBeanUtil.getBean("sysNotifyTodoProvider");
		}
		return sysNotifyTodoProvider;
	}



}
