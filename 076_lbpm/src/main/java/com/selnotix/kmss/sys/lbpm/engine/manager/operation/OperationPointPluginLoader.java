/*
 * Registers approval operation types from plugin extensions and then links them to node and task
 * types. doLoad lets the chain load the extension point. Each extension named "operation" becomes
 * an OperationType through addOperationType and is added to the shared OperationTypeManager
 * singleton. bindRelation runs only after every type is added, so the bindings see the full set.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

public class OperationPointPluginLoader implements ILoadPointInterceptor {
	
	private static final String NODE_POINT = "com.selnotix.kmss.lbpm.engine.node";
	
	@Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition, ILoadPointChain chain) throws Exception {
		// The returned point is discarded; the call runs ahead of bindRelation, which reads the
		// node type list.
		Plugin.getExtensionPoint(NODE_POINT);
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for(IExtension opera : extensions) {
			String itemName = opera.getAttribute("name");
			if("operation".equals(itemName)) {
				addOperationType(opera, point);
			}
		}
		// Runs once per load, after all adds, because it rebuilds the manager's lookup maps from
		// the whole type list.
		OperationTypeManager.getInstance().bindRelation();
		// The loaded point is not handed back; the caller receives null.
		return null;
	}

	//添加相应的审批操作类型
	private void addOperationType(IExtension opera, IExtensionPoint params) throws Exception {
		OperationType type = new OperationType(getValue(opera, "type", params), opera.getModel());
		type.setMessageKey(Plugin.getParamValueString(opera, "messageKey"));
		type.setBehaviour((IOperationChecker)Plugin.getParamValue(opera, "behaviour", params));
		type.setBinder((IOperationBinder)Plugin.getParamValue(opera, "binder", params));
		type.setAccessor((IOperationParamAccessor)Plugin.getParamValue(opera, "accessor", params));
		String dataClass = Plugin.getParamValueString(opera, "approveDataClass");
		if(StringUtil.isNotNull(dataClass))
			type.setApproveDataClass(ClassUtils.forName(dataClass));
		type.setReviewJs(getValue(opera, "reviewJs", params));
		type.setMobileReviewJs(getValue(opera, "mobileReviewJs", params));
		String handlerType = getValue(opera, "handlerType", params);
		type.setHandlerType(handlerType);
		type.setApiHelpPage(getValue(opera, "apiHelpPage", params));
		// Operations for admin, branchadmin or system handlers, and any whose behaviour is an
		// addition behaviour, are hidden whatever their display parameter says.
		if("admin".equals(handlerType)
				|| "branchadmin".equals(handlerType)
				|| "system".equals(handlerType)
				|| type.getBehaviour() instanceof IAdditionOperationBehaviour ){
			type.setDisplay(false);
		}else{
			// These Boolean and Integer casts are unboxed into primitive setters, so display,
			// isPassType and order must resolve to non-null values.
			type.setDisplay((Boolean)Plugin.getParamValue(opera, "display", params));
		}
		type.setPassType((Boolean)Plugin.getParamValue(opera, "isPassType", params));
		type.setOrder((Integer)Plugin.getParamValue(opera, "order", params));
		// addType dereferences the behaviour, so the behaviour parameter must resolve to an
		// object.
		OperationTypeManager.getInstance().addType(type);
	}
	
	private String getValue(IExtension extension, String paramName, IExtensionPoint params) {
		return (String)Plugin.getParamValue(extension, paramName, params);
	}

}
