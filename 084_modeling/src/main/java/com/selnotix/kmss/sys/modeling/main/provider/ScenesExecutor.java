/*
 * Runs one queued business-scene task inside a transaction that it begins itself. It acts only on
 * entries of type "0" whose "scenesId" in the JSON names an existing scene record. For those it
 * loads the optional main model and the scene, builds a ScenesContext from the payload and runs it
 * synchronously through the scene engine. The transaction is committed at the end of the try, also
 * when the entry was skipped. Any throwable from the try rolls it back before leaving. The service
 * and the engine are looked up from Spring on first use and cached.
 */
package com.selnotix.kmss.sys.modeling.main.provider;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.main.interfaces.IModelingExecutor;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerScenes;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class ScenesExecutor implements IModelingExecutor {
	
	/**
	 * Filled lazily by getBizTriggerScenes.
	 */
	private IBizTriggerScenes bizTriggerScenes;
	
	/**
	 * Filled lazily by getSysModelingScenesService.
	 */
	private ISysModelingScenesService sysModelingScenesService;

	
	private static final Logger logger = LoggerFactory.getLogger(ScenesExecutor.class);
	
	/**
	 * 业务触发场景任务执行入口
	 * @param modelingQueue 参数中包含了任务的执行内容
	 */
	@Override
	public void execute(SysModelingQueue modelingQueue) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("@@enter ").append(ScenesExecutor.class.getSimpleName()).append(" ").append(modelingQueue.getFdType()).append(" executing.....................").toString());
		}
		//新建独立事务
		TransactionStatus scenesStatus = TransactionUtils.beginNewTransaction();
		// Every catch handler sets this flag. The finally block then rolls back before
		// the exception leaves the method.
		boolean isError = false;
		// The payload is parsed once; the scene context is built from its re-serialized form via
		// json.toString().
		JSONObject json = JSONObject.parseObject(modelingQueue.getFdJson());
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("@@JSON ").append(modelingQueue.getFdJson()).toString());
		}
		try {
			//业务场景队列
			if("0".equals(modelingQueue.getFdType())) {
				
				String scenesId = json.getString("scenesId");
				// A missing or unknown scene id only logs an error, and the empty transaction is
				// then committed normally.
				if(StringUtil.isNotNull(scenesId) && getSysModelingScenesService().getBaseDao().isExist(SysModelingScenes.class.getName(), scenesId)) {
					// Stays null unless both the model id and the model name are set.
					IBaseModel mainModel = null;
					//主域可能为空
					if(StringUtil.isNotNull(modelingQueue.getFdModelId()) && StringUtil.isNotNull(modelingQueue.getFdModelName())) {
						mainModel = ModelingFormulaUtil.findMainModel(modelingQueue.getFdModelName(), modelingQueue.getFdModelId());
					}
					SysModelingScenes scenes = (SysModelingScenes) getSysModelingScenesService().findByPrimaryKey(scenesId, SysModelingScenes.class, true);
					RequestContext requestContext = new RequestContext();
					requestContext.setParameter("fdId", modelingQueue.getFdModelId());
					// A null main model casts without error; a model of another type throws
					// ClassCastException and leads to a rollback.
					ScenesContext scenesContext = new ScenesContext(requestContext, (ModelingAppModelMainBase) mainModel, scenes);
					// The behavior context argument is null because only the scene context is
					// filled here.
					ParameterUtil.buildBehaviorOrSceneContext(json.toString(), null, scenesContext);
					//同步执行业务触发场景
					scenesContext.setAsynch(false);
					scenesContext.setQueueId(modelingQueue.getFdId());
					// The scene runs synchronously inside the transaction begun above, so its work
					// is committed or rolled back with it.
					getBizTriggerScenes().doScenes(scenesContext);
				} else {
					logger.error("找不到业务场景的记录：" + scenesId +"!请检查记录是否存在！");
				}
			}
			// Reached on every success path, including skipped entries, so the transaction is
			// committed whenever the try completes.
			TransactionUtils.getTransactionManager().commit(scenesStatus);
		} catch(ModelingException me) {
			isError = true;
			// Rethrown unchanged so the exception is not wrapped twice.
			throw me;
		} catch(Exception e) {
			isError = true;
			// Other exceptions are wrapped with the cause kept; the flag set above still triggers
			// the rollback.
			throw new ModelingException(e,"业务触发场景执行失败");
		} catch(Throwable et) {
			// Errors are logged, marked for rollback and rethrown.
			isError = true;
			logger.error(et.getMessage(),et);
			throw et;
		} finally {
			// Rollback happens only after a failure; on success the commit above has already ended
			// the transaction.
			if(isError) {
				TransactionUtils.getTransactionManager().rollback(scenesStatus);
			}
		}
	}

	/**
	 * 获取场景执行引擎
	 */
	protected IBizTriggerScenes getBizTriggerScenes(){
		// On the first call the bean named "bizTriggerScenes" is fetched from Spring; later calls
		// reuse the cached field.
		if(bizTriggerScenes == null){
			this.bizTriggerScenes = 
					(IBizTriggerScenes)SpringBeanUtil.getBean("bizTriggerScenes");
		}
		return bizTriggerScenes;
	}
	
	public ISysModelingScenesService getSysModelingScenesService() {
		// On the first call the bean named "sysModelingScenesService" is fetched from Spring;
		// execute uses this getter for both the existence check and the load.
		if(sysModelingScenesService == null){
			this.sysModelingScenesService = 
					(ISysModelingScenesService)SpringBeanUtil.getBean("sysModelingScenesService");
		}
		return sysModelingScenesService;
	}

}
