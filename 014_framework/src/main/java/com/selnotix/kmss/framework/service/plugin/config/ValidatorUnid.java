/*
 * Validates "unid" values only when an extension is being checked, not a point definition. The
 * value must be non-empty and match the optional pattern. It must also differ from the resolved
 * value of the same-named element in every other extension definition with the same item name,
 * across all models of the point. The checks run in that order and the first failure is reported.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 校验唯一ID
 * <p>
 * 校验分成两步，一是校验是否符合正则， 二是校验是否在扩展点中重复,两者必须同时满足<br>
 */
public class ValidatorUnid extends AbstractKindValidator{
	
	public boolean supports(String kind) {
		return "unid".equals(kind);
	}	
	
	@Override
	protected boolean doValidate(ValidateContext cxt) throws Exception {
		
		// 在扩展点定义情况下不作处理
		if(cxt.getExtension() == null)
			return true;

		String value = cxt.getValueString();
		if(StringUtil.isNull(value)){
			cxt.setValidateValueError("是唯一标识，不能为空");
			return false;
		}		
		
		String patternEx = cxt.getRule().getAttribute(PARAM_PATTERN_ATTRIBUTE);
		if(patternEx != null && !Pattern.matches(patternEx, value)){
			cxt.setValidateValueError(value,"不满足正则表达式[" + patternEx + "]");
			return false;
		}	
		
		// Without a point definition or an enclosing extension definition there is nothing to
		// compare against, so the value passes.
		IExtensionPointDefinition pointDefinition = cxt.getInfo().getExtensionPointDefinition();
		if(pointDefinition == null)
			return true;
		
		IExtensionDefinition extElement = getExtensionDefinition(cxt.getExtension());
		if(extElement == null)
			return true;
		
		// itemName is the enclosing definition's item, and extensionName is the element's own
		// name, used to find its counterpart in other definitions.
		String itemName = extElement.getAttribute("name");
		String extensionName = cxt.getExtension().getAttribute("name");
		
		Collection<String> models = pointDefinition.getModelList();
		for(String model:models){
			Collection<IExtensionDefinition> definitions = pointDefinition.getExtensionList(model);
			for(IExtensionDefinition definition:definitions){
				if(itemName.equals(definition.getAttribute("name"))){
					IConfigurationElement element = ConfigUtil.getConfigurationElement(definition, extensionName);
					// Skips the element under validation, so it is not counted as its own
					// duplicate.
					if(element != null && !element.equals(cxt.getExtension())){
						String valueToUse = ConfigUtil.getValue(element.getAttribute("value"));
						// The resolved values are compared, e.g. two "x" items whose same-named
						// elements both resolve to "a1" fail on "a1".
						if(valueToUse != null && valueToUse.equals(value)){
							cxt.setValidateValueError(value,"不是所在扩展点的唯一");
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}

}
