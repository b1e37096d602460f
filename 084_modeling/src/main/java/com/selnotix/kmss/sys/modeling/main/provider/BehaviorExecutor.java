/*
 * Runs one queued business-trigger behavior task. It parses the queue entry's JSON payload and
 * acts only on entries of type "1". It also requires that no model name is set or that
 * ModelUtil.isModelMerge accepts the entry's model name and id, and that the "behaviorId" in the
 * payload names an existing behavior record. It then loads the optional main model and the
 * behavior, builds a BehaviorContext from the payload and runs it synchronously through the
 * trigger engine. The service and the engine are looked up from Spring on first use and cached in
 * fields.
 */
package com.selnotix.kmss.sys.modeling.main.provider;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.interfaces.IModelingExecutor;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerBehavior;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BehaviorExecutor implements IModelingExecutor {
	
	/**
	 * Filled lazily by getBizTriggerBehavior; always read through that getter.
	 */
	private IBizTriggerBehavior bizTriggerBehavior;
	
	/**
	 * Filled lazily by getSysModelingBehaviorService; always read through that getter.
	 */
	private ISysModelingBehaviorService sysModelingBehaviorService;

	
	private static final Logger logger = LoggerFactory.getLogger(BehaviorExecutor.class);
	
	/**
	 * 业务触发动作任务执行入口
	 * @param modelingQueue 参数中包含了任务的执行内容
	 */
	@Override
	public void execute(SysModelingQueue modelingQueue) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("@@enter ").append(BehaviorExecutor.class.getSimpleName()).append(" ").append(modelingQueue.getFdType()).append(" executing.....................").toString());
		}
		// Parsed outside the try, so a parse exception propagates as it is rather than being
		// wrapped in ModelingException.
		JSONObject json = JSONObject.parseObject(modelingQueue.getFdJson());
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("@@JSON ").append(modelingQueue.getFdJson()).toString());
		}
		try {
			//业务动作队列
			if("1".equals(modelingQueue.getFdType())) {
				// 判断模块是否被删除
				if (!StringUtil.isNotNull(modelingQueue.getFdModelName()) || ModelUtil.isModelMerge(modelingQueue.getFdModelName(), modelingQueue.getFdModelId())) {
					// A blank or unknown id only logs an error and returns normally, so the queue
					// entry finishes without an exception.
					String behaviorId = json.getString("behaviorId");
					if (StringUtil.isNotNull(behaviorId) && getSysModelingBehaviorService().getBaseDao()
							.isExist(SysModelingBehavior.class.getName(), behaviorId)) {
						// Stays null when either the model id or the model name is blank, for
						// example when the model name is unset and the deleted-module check above
						// passed for that reason.
						IBaseModel mainModel = null;
						// 主域可能为空
						if (StringUtil.isNotNull(modelingQueue.getFdModelId())
								&& StringUtil.isNotNull(modelingQueue.getFdModelName())) {
							mainModel = ModelingFormulaUtil.findMainModel(modelingQueue.getFdModelName(),
									modelingQueue.getFdModelId());
						}
						SysModelingBehavior behavior = (SysModelingBehavior) getSysModelingBehaviorService()
								.findByPrimaryKey(behaviorId, SysModelingBehavior.class, true);
						// The fdId request parameter carries the queue entry's model id, which may
						// be null when there is no main model.
						RequestContext requestContext = new RequestContext();
						requestContext.setParameter("fdId", modelingQueue.getFdModelId());
						// A null main model casts without error; a model of another type throws
						// ClassCastException, which the generic catch wraps.
						BehaviorContext behaviorContext = new BehaviorContext(requestContext,
								(ModelingAppModelMainBase) mainModel, behavior);
						// The scene context argument is null because only a behavior context is
						// filled from the payload here.
						ParameterUtil.buildBehaviorOrSceneContext(json.toString(), behaviorContext, null);
						// 同步执行业务触发动作
						behaviorContext.setAsynch(false);
						// The queue entry's own id is placed on the context next to the behavior.
						behaviorContext.setBehaviorQueueId(modelingQueue.getFdId());
						getBizTriggerBehavior().doBehavior(behaviorContext);
					} else {
						logger.error("找不到业务动作的记录：" + behaviorId + "!请检查记录是否存在！");
					}
				} else {
					if(logger.isDebugEnabled()) {
						logger.debug("主域模块已删除，忽略业务触发执行");
					}
				}
			}
		} catch(ModelingException me) {
			// Rethrown unchanged so an existing ModelingException is not wrapped a second time.
			throw me;
		} catch(Exception e) {
			// Any other exception, including runtime ones from the lookups or the engine, becomes
			// a ModelingException that keeps the cause.
			throw new ModelingException(e,"业务触发动作执行失败");
		} catch(Throwable et) {
			// Errors are logged and rethrown.
			logger.error(et.getMessage(),et);
			throw et;
		}
	}

	/**
	 * 获取事件执行引擎
	 */
	protected IBizTriggerBehavior getBizTriggerBehavior(){
		// On the first call the bean named "bizTriggerBehavior" is fetched from Spring; later
		// calls reuse the cached field.
		if(bizTriggerBehavior == null){
			this.bizTriggerBehavior = 
					(IBizTriggerBehavior)SpringBeanUtil.getBean("bizTriggerBehavior");
		}
		return bizTriggerBehavior;
	}
	
	public ISysModelingBehaviorService getSysModelingBehaviorService() {
		// On the first call the bean named "sysModelingBehaviorService" is fetched from Spring;
		// this public getter is also used by execute for the existence check and the load.
		if(sysModelingBehaviorService == null){
			this.sysModelingBehaviorService = 
					(ISysModelingBehaviorService)SpringBeanUtil.getBean("sysModelingBehaviorService");
		}
		return sysModelingBehaviorService;
	}

}
