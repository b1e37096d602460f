/*
 * Executes a configured operation. It turns the operation's input parameter JSON and the user's
 * inputs into three parameter maps on the context, then passes them to a single behavior or to a
 * scene, depending on the operation's trigger type. The result goes back through an
 * OperationReturn that carries an error code. The behavior runner, the scene runner and the
 * operation service are Spring beans fetched on first use.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTrigger;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTriggerEle;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizTriggerOperationImp extends AbstractBizTrigger implements IBizTriggerOperation {

	private ISysModelingOperationService sysModelingOperationService;

	private IBizTriggerBehavior bizTriggerBehavior;

	private IBizTriggerScenes bizTriggerScenes;

	@Override
	public OperationReturn doOperation(OperationContext context) throws Exception {

		OperationReturn ret = new OperationReturn(context.getOperation());
		ret.setCurrentModel(context.getCurrentModel());

		try {
			// Parameters must be converted first, because both branches copy the context maps into
			// the new behavior or scene context.
			this.swapVars(context,ret);
			if (logger.isDebugEnabled()) {
				logger.debug("vars::" + context.getVars());
				logger.debug("whereVars::" + context.getWhereVars());
				logger.debug("userVars::" + context.getUserInputVars());
			}
			// Trigger type "1" runs one behavior and "0" runs a scene. Any other value runs
			// nothing but still returns error code "0".
			if("1".equals(context.getOperation().getFdTriggerType())){
				BehaviorContext behaviorContext = new BehaviorContext(context.getRequestContext(),
						context.getCurrentModel(),context.getOperation().getFdBehavior());
				behaviorContext.setVars(context.getVars());
				behaviorContext.setConstVars(context.getConstVars());
				behaviorContext.setWhereVars(context.getWhereVars());
				this.getBizTriggerBehavior().doBehavior(behaviorContext);
			}else if("0".equals(context.getOperation().getFdTriggerType())){
				ScenesContext scenesContext = new ScenesContext(context.getRequestContext(),
						context.getCurrentModel(),context.getOperation().getFdScenes());
				scenesContext.setVars(context.getVars());
				scenesContext.setConstVars(context.getConstVars());
				scenesContext.setWhereVars(context.getWhereVars());
				this.getBizTriggerScenes().doScenes(scenesContext);
			}
			ret.setErrorCode("0");
			return ret;
		} catch (Exception ex) {
			// The error code and message are set on ret, but the exception is rethrown, so the
			// caller gets the exception rather than ret.
			ret.setErrorCode("1");
			ret.setErrorMsg(ex.getMessage());
			logger.error(ex.getMessage(),ex);
			throw ex;
		}

	}


	/**
	 * 转义整合参数
	 * @param context
	 * @param ret
	 * @throws Exception
	 */
	protected void swapVars(OperationContext context,OperationReturn ret) throws Exception{
		// The maps are rebuilt only when fdInParam is non-empty and holds a "trigger" array;
		// otherwise the context keeps the maps it already had.
		if (StringUtil.isNotNull(context.getOperation().getFdInParam())) {
			Map<String, Object> vars = new HashMap<String,Object>();
			Map<String,Object> constVars = new HashMap<String,Object>();
			Map<String,String> whereVars = new HashMap<String,String>();
			JSONObject userInput = context.getUserInputVars();
			net.sf.json.JSONObject paramJson = net.sf.json.JSONObject.fromObject(context.getOperation().getFdInParam());
			if(paramJson.containsKey("trigger")) {
				List<OperateTrigger> triggerList =  OperateTrigger.swapArrayList(paramJson, "trigger");
				for(int i=0;i<triggerList.size();i++) {
					OperateTrigger trigger = triggerList.get(i);
					OperateTriggerEle ele = trigger.getEle();
					// Triggers without an element are skipped. For a "target" element, a value the
					// user supplied wins and goes into constVars, formatted by widget type;
					// otherwise the expression value goes into vars. Every other element type
					// feeds whereVars. Example: user input {"f1":"x"}, with target triggers f1 and
					// f2 and a non-target f3, gives constVars {f1: formatted "x"}, vars {f2: expr}
					// and whereVars {f3: expr}. A repeated id overwrites the earlier entry.
					if(ele != null) {
						TextValue expression = trigger.getExpression();// 获取参数值
						String key = ele.getId();
						if("target".equals(ele.getType())){
							// 修改参数
							if(userInput != null &&userInput.containsKey(key)) {
								Object obj = this.formatValue(userInput.get(key), ele.getWidgetType());
								constVars.put(key, obj);
							} else {
								vars.put(key,expression.getValue());
							}
						} else {
							whereVars.put(key,expression.getValue());
						}
					}
				}
				context.setConstVars(constVars);
				context.setVars(vars);
				context.setWhereVars(whereVars);

				// ret gets an empty vars map only when its map is still null; an existing map is
				// kept.
				if (ret.getVars() == null) {
					ret.setVars(new HashMap<>());
				}
			}
		}
	}


	@Override
	public SysModelingOperation getOperationById(String fdId) throws Exception {
		return (SysModelingOperation) getSysModelingOperationService()
				.findByPrimaryKey(fdId);
	}

	@Override
	public SysModelingOperation getOperationByType(String type,String fdAppModelId) throws Exception {
		// The type is wrapped in a one-element array, and no match yields null.
		Object obj = getSysModelingOperationService().getDefOperationOne4Trigger(fdAppModelId, new String[] { type });
		if (obj != null) {
			return (SysModelingOperation) obj;
		}
		return null;
	}

	protected ISysModelingOperationService getSysModelingOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
					.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	protected IBizTriggerBehavior getBizTriggerBehavior(){
		if(bizTriggerBehavior==null){
			bizTriggerBehavior = (IBizTriggerBehavior) SpringBeanUtil.getBean("bizTriggerBehavior");
		}
		return bizTriggerBehavior;
	}

	protected IBizTriggerScenes getBizTriggerScenes(){
		if(bizTriggerScenes==null){
			bizTriggerScenes = (IBizTriggerScenes) SpringBeanUtil.getBean("bizTriggerScenes");
		}
		return bizTriggerScenes;
	}
}
