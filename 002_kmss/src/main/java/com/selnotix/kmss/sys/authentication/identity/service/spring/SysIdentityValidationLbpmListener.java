/*
 * A workflow event listener that stops the flow when a node requires identity checks that the
 * current user has not passed. It reads the check types from the node's extra attributes and asks
 * SysIdentityValidationUtil whether a check is needed. It then looks for a passed check for the
 * main model, keyed by model path, class name and id, and throws if none is found.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.util.SysIdentityValidationUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIdentityValidationLbpmListener implements IEventListener{

	private static final Logger logger = LoggerFactory.getLogger(SysIdentityValidationLbpmListener.class);
	
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		logger.debug("SysIdentityValidationLbpmListener.handleEvent");
		try {
			NodeDefinition def = execution.getNodeDefinition();
			// Nodes without a definition or without extra attributes need no check.
			if(def == null){
				return;
			}
			
			List<ExtAttribute> attrs = def.getExtAttributes();
			if(attrs == null || attrs.isEmpty())
				return;
			logger.debug("validateTypes");
			List<String> validateTypes = new ArrayList<String>();
			for(ExtAttribute e:attrs){
				String name=e.getName();
				String value=e.getValue();
				// Only attributes whose value is exactly "true" count. The 9-character "identity_"
				// prefix is removed, so "identity_xyz" adds the type "xyz".
				if(name.startsWith("identity_")&&"true".equals(value)){
					validateTypes.add(name.substring(9));
				}
			}
			boolean needValidate = SysIdentityValidationUtil.checkNeedValidate(validateTypes);
			
			logger.debug("needValidate:"+needValidate);			
			if(!needValidate){
				return;
			}
			
			IBaseModel baseModel=execution.getMainModel();
			String modelName=ModelUtil.getModelClassName(baseModel);
			String modelId=baseModel.getFdId();
			String modelPath=null;
			try{
				// Models without a readable modelPath property fall through here; the exception is
				// ignored and the path stays null.
				modelPath=(String)PropertyUtils.getProperty(baseModel, "modelPath");
			}catch(Exception e){}
			
			if(StringUtil.isNull(modelPath)){
				// "lbpm" is used as the path when the model has none or it is empty, so checks
				// recorded for workflow models must use the same path.
				modelPath="lbpm";
			}
			logger.debug(modelPath+"-"+modelName+"-"+modelId);
			// fdKey is passed as null, so only checks recorded with a null key for this model
			// path, class and id can match.
			boolean validated = SysIdentityValidationUtil.hasValidated(modelPath, modelName, modelId, null);
			if(!validated){
				logger.error("身份校验失败，"+modelPath+"-"+modelName+"-"+modelId);
				throw new Exception("身份校验失败，"+modelPath+"-"+modelName+"-"+modelId);
			}else{
				logger.debug("身份校验成功，"+modelPath+"-"+modelName+"-"+modelId);				
			}
		} catch (Exception e) {
			logger.error(e.toString());
			throw e;
		}
	}

}
