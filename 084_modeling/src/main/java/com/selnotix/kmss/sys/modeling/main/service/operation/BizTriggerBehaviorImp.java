/*
 * Runs a configured business trigger behavior, either by queueing it or by executing it at once,
 * and keeps a behavior log in step. doBehavior picks the path. The asynchronous path serialises
 * the context parameters into a queue record, and the id of that record becomes the log id. The
 * synchronous path reuses or creates a log id, then executeBehavior finds the target model's
 * service and dispatches to an action bean chosen by the behavior type. The log id also keys
 * ModelingBehaviorLogUtil.logBehaviorContextMap: executeBehavior puts the action context there,
 * and the finally block of doBehavior removes it.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.service.IModelingQueueExecuteService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.action.IBizTriggerAction;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class BizTriggerBehaviorImp extends AbstractBizTrigger
		implements IBizTriggerBehavior {

	private ISysModelingBehaviorService sysModelingBehaviorService;

	private IModelingQueueExecuteService modelingQueueExecuteService;

	@Override
	public void doBehavior(BehaviorContext context) throws Exception {

		// A context without a behavior is skipped with a warning and no log entry.
		if (context.getBehavior() == null) {
			logger.warn("触发为空不执行");
			return;
		}
		String logId = null;
		Date nowDate = new Date();
		try {
			if (context.isAsynch()) {
				// 异步 写队列服务
				// 扩展转义参数
				// 存入队列 获取logId
				logId = addQueue(context);
				// Nothing runs on this path; the log row is created under the queue record id that
				// addQueue returns.
				ModelingBehaviorLogUtil.addBehaviorLog(logId, context, nowDate);

			} else {
				// 同步 直接执行
				// 存入日志（执行中）
				if (StringUtil.isNotNull(context.getScenesQueueId())) {
					// 从scenneslog 过来，取行为的log，更新状态
					logId = context.getScenesQueueId() + "_"
							+context.getBehavior().getFdId();
					ModelingBehaviorLogUtil.updateBehaviorLog(logId, 1, context,
							null);
				} else if(StringUtil.isNotNull(context.getBehaviorQueueId())){
					// 从behaviorLog 过来，取已有log，更新状态
					logId = context.getBehaviorQueueId();
					ModelingBehaviorLogUtil.updateBehaviorLog(logId, 1, context,
							null);
				} else {
					logId = IDGenerator.generateID(DbUtils.getDbTime());
					ModelingBehaviorLogUtil.addBehaviorLog(logId, context,
							nowDate);
				}
				// executeBehavior reads the log id back from the context to register the action
				// context, so it must be set first.
				context.setBehaviorLogId(logId);
				executeBehavior(context);

			}
		} catch(ModelingException me) {
			// The exception context string separates a manual stop, logged with status 4, from
			// other failures, logged with status 3. In both cases the exception is rethrown.
			if("MODELING_BEHAVIOR_MANUAL_STOP_RUNNING".equals(me.getExceptionModelingContext())) {
				logger.error("触发执行被强制中止:fdId:\t" + context.getBehavior().getFdId()+ "\tfdName:\t" + context.getBehavior().getFdName(), me);
				ModelingBehaviorLogUtil.updateBehaviorLog(logId, 4, context,
						ExceptionUtil.getExceptionString(me));
			}else {
				logger.error("触发执行发生异常:fdId:\t" + context.getBehavior().getFdId()+ "\tfdName:\t" + context.getBehavior().getFdName(), me);
				ModelingBehaviorLogUtil.updateBehaviorLog(logId, 3, context,
						ExceptionUtil.getExceptionString(me));
			}
			throw me;
		}catch (Exception e) {
			// Any other exception or throwable is logged with status 3 and rethrown unchanged.
			logger.error("触发执行发生异常:fdId:\t" + context.getBehavior().getFdId()+ "\tfdName:\t" + context.getBehavior().getFdName(), e);
			ModelingBehaviorLogUtil.updateBehaviorLog(logId, 3, context,
					ExceptionUtil.getExceptionString(e));
			throw e;
		}catch(Throwable tab) {
			logger.error("触发执行发生异常:fdId:\t" + context.getBehavior().getFdId()+ "\tfdName:\t" + context.getBehavior().getFdName(), tab);
			ModelingBehaviorLogUtil.updateBehaviorLog(logId, 3, context,
					ExceptionUtil.getExceptionString(tab));
			throw tab;
		} finally {
			// Runs on both paths and on failure, and drops the context entry that executeBehavior
			// added under this id.
			ModelingBehaviorLogUtil.logBehaviorContextMap.remove(logId);
		}
		// Status 2 is written only after a synchronous run that threw nothing; a queued behavior
		// gets no status update here.
		if (!context.isAsynch()) {
			ModelingBehaviorLogUtil.updateBehaviorLog(logId, 2, context, null);
		}
	}



	/**
	 * Builds the queue payload
	 * {"inputs":{"where":{...},"target":{"vars":{...},"const":{...}}},"behaviorId":...,"msgType":...}.
	 * Null or empty maps are left out, but "target" is always present, even as {}.
	 */
	private String addQueue(BehaviorContext context) {
		SysModelingQueue sysModelingQueue = new SysModelingQueue();
		JSONObject queueJsonObject = new JSONObject();
		JSONObject inputsJsonObject = new JSONObject();
		JSONObject constJsonObject = new JSONObject();
		if (context.getWhereVars() != null && !context.getWhereVars().isEmpty()) {
			 JSONObject whereJSONObject = new JSONObject();
			 whereJSONObject.putAll(context.getWhereVars());
			 inputsJsonObject.put("where", whereJSONObject);
		}

		if (context.getVars() != null && !context.getVars().isEmpty()) {
			JSONObject whereJSONObject = new JSONObject();
			whereJSONObject.putAll(context.getVars());
			constJsonObject.put("vars", whereJSONObject);
		}

		if (context.getConstVars() != null && !context.getConstVars().isEmpty()) {
			JSONObject whereJSONObject = new JSONObject();
			whereJSONObject.putAll(context.getConstVars());
			constJsonObject.put("const", whereJSONObject);
		}

		inputsJsonObject.put("target", constJsonObject);
		queueJsonObject.put("inputs", inputsJsonObject);
		queueJsonObject.put("behaviorId", context.getBehavior().getFdId());
		queueJsonObject.put("msgType", context.getDoMsgType());
		sysModelingQueue.setFdJson(queueJsonObject.toString());
		// The model id and class name are stored only when there is a current record.
		if (context.getCurrentModel() != null) {
			sysModelingQueue.setFdModelId(context.getCurrentModel().getFdId());
			sysModelingQueue.setFdModelName(ModelUtil.getModelClassName(context.getCurrentModel()));
		}
		sysModelingQueue.setFdExecutor("behaviorExecutor");
		sysModelingQueue.setFdType("1");
		sysModelingQueue.setFdKey("modelingBizTrigger");
		// The current milliseconds set the execution order, while fdTime sets when the queue entry
		// becomes runnable.
		sysModelingQueue.setFdOrder(System.currentTimeMillis());// 执行时间排序
		sysModelingQueue.setFdTime(DateUtil.getDateQueue().getTime());// 当前队列可执行时间
		sysModelingQueue.setFdUserId(UserUtil.getKMSSUser().getUserId());
		getModelingQueueExecuteService().add(sysModelingQueue);
		// doBehavior uses this queue record id as the behavior log id.
		return sysModelingQueue.getFdId();
	}


	/**
	 * 执行触发行为
	 * @param context
	 * @throws Exception
	 */

	private void executeBehavior(BehaviorContext context) throws Exception {

		//设置字典标记为行为
		DictLoadService.threadLocal.set("behavior_sign");
		if(logger.isDebugEnabled()){
			logger.debug("run begin time::"+ new Date());
		}
		// Declared outside the try so the finally block can release the service's thread-local
		// config.
		IExtendDataService targetService = null;
		try {
			// The behavior context becomes a trigger config. Its target model names the
			// dictionary, and the dictionary names the service bean that reads and writes the
			// target data.
			TriggerActionConfig config = ParameterUtil.swapToTriggerActionConfig(context);
			SysDictModel dictModel =  getSysDictModel(config);
			if(logger.isDebugEnabled()){
				logger.debug("run json::"+ config.toString());
			}
			targetService = (IExtendDataService) SpringBeanUtil.getBean(dictModel.getServiceBean());
			// A modeling main service gets its thread-local config set up here and released in
			// finally. A failed release is only logged, so it cannot replace the real outcome.
			if(targetService instanceof IModelingAppModelMainBaseService){
				IModelingAppModelMainBaseService modelingAppModelMainBaseService = (IModelingAppModelMainBaseService)targetService;
				modelingAppModelMainBaseService.initThreadLocalConfig();
			}
			IExtendDataService preModelService = null;
			// A service for the previous model is found only when both its model name and its app
			// model id are set; otherwise the action context gets null.
			if(StringUtil.isNotNull(config.getPreMainModelName()) && StringUtil.isNotNull(config.getPreAppModelId())){
				SysDictModel preDictModel = ModelingAppListviewDictUtil.getSysDictModel(config.getPreMainModelName(),config.getPreAppModelId());
				preModelService = (IExtendDataService) SpringBeanUtil.getBean(preDictModel.getServiceBean());
			}
			TriggerActionContext ctx = new TriggerActionContext(context, config, null, targetService, preModelService, null, null);

			//当type为5时候 直接从fdAction 获取spring Bean 然后调用execute
			if("5".equals(context.getBehavior().getFdType()) && StringUtil.isNotNull(context.getBehavior().getFdAction())){
				// Type "5" runs the bean named by "beanId" in the fdAction JSON; a missing or
				// empty beanId runs nothing. Type "5" matches no case of the switch below, so the
				// method then returns before the context is put in the log map.
				JSONObject paramJson = JSONObject.parseObject(context.getBehavior().getFdAction());
				if(paramJson.containsKey("beanId")){
					String beanId = paramJson.getString("beanId");
					if(StringUtil.isNotNull(beanId)){
						IBizTriggerAction action =  (IBizTriggerAction)SpringBeanUtil.getBean(beanId);
						action.execute(ctx);
					}
				}
			}

			// 本地业务触发类型：数据新增，数据更新，数据删除，发送消息
			IBizTriggerAction action = null;
			// Built-in types map to beans as "0" send, "1" add, "3" update and "2" delete. Any
			// other type leaves action null, and the method returns.
			switch (context.getBehavior().getFdType()) {
				case "0":
					action = (IBizTriggerAction) SpringBeanUtil
							.getBean("sendTriggerAction");
					break;
				case "1":
					action = (IBizTriggerAction) SpringBeanUtil
							.getBean("addTriggerAction");
					break;
				case "3":
					action = (IBizTriggerAction) SpringBeanUtil
							.getBean("updateTriggerAction");
					break;
				case "2":
					action = (IBizTriggerAction) SpringBeanUtil
							.getBean("deleteTriggerAction");
					break;
			}
			if(action == null){
				return;
			}
			// Putting the context in the map under the log id before execute makes it reachable
			// through the log map while the action runs; doBehavior removes it afterwards.
			ModelingBehaviorLogUtil.logBehaviorContextMap.put(context.getBehaviorLogId(), ctx);
			ctx.setBehaviorLogId(context.getBehaviorLogId());
			action.execute(ctx);
		} catch (Exception e) {
			// A manual-stop ModelingException passes through unchanged, so doBehavior logs it as a
			// stop. Every other exception, other ModelingExceptions included, is wrapped as a
			// generic action failure.
			if(e instanceof ModelingException && "MODELING_BEHAVIOR_MANUAL_STOP_RUNNING".equals(((ModelingException) e).getExceptionModelingContext())) {
				throw e;
			}else {
				throw new ModelingException(e,"业务触发动作执行失败");
			}
		}finally {
			try {
				if(targetService instanceof IModelingAppModelMainBaseService){
					IModelingAppModelMainBaseService modelingAppModelMainBaseService = (IModelingAppModelMainBaseService)targetService;
					modelingAppModelMainBaseService.releaseThreadLocalConfig();
				}
			}catch(Exception e){
				logger.error("释放业务触发的线程变量失败", e);
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("run end time::"+ new Date());
		}

	}

	@Override
	public SysModelingBehavior getBehaviorById(String fdId) throws Exception {
		return (SysModelingBehavior) getSysModelingBehaviorService()
				.findByPrimaryKey(fdId);
	}

	protected ISysModelingBehaviorService getSysModelingBehaviorService() {
		if (sysModelingBehaviorService == null) {
			sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil
					.getBean("sysModelingBehaviorService");
		}
		return sysModelingBehaviorService;
	}

	protected IModelingQueueExecuteService getModelingQueueExecuteService(){
		if(modelingQueueExecuteService == null){
			modelingQueueExecuteService = (IModelingQueueExecuteService)SpringBeanUtil.getBean("modelingQueueExecuteService");
		}
		return modelingQueueExecuteService;
	}

}
