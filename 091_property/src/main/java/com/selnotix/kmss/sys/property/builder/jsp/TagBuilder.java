/*
 * Chooses the tag builder for one property reference and delegates to it. A plugin registered for
 * the template's module, the property type and the display type comes first; otherwise the default
 * builder for the display type is used.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.builder.BuilderContext;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.util.PluginUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagBuilder implements ITagBuilder {

	private static final Logger logger = LoggerFactory.getLogger(TagBuilder.class);
	
	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {
		
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		SysPropertyTemplate sysPropertyTemplate = sysPropertyReference.getFdTemplate();
		
		ITagBuilder tagBuilder = PluginUtil.getTagBuilder(
				sysPropertyTemplate.getFdModelName(), 
				sysPropertyDefine.getFdType(), 
				sysPropertyDefine.getFdDisplayType());
		
		// The fallback lookup uses only the display type, ignoring both module and property type.
		if (tagBuilder == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName() + " 使用默认的tag生成器");
			}
			//使用默认的tag构造器
			tagBuilder = BuilderContext.getInstance().getTagBuilder(sysPropertyReference.getFdDefine().getFdDisplayType());
		}
		
		return tagBuilder.build(sysPropertyReference);
	}
}
