/*
 * Before an extension point is loaded, this rewrites rule parameters that carry a "from"
 * attribute. Each one gets a "default" attribute built from parameter values in the extensions of
 * another extension point. doLoad first walks every child of every rule, and only then passes the
 * point down the chain. The inner FromValueObtain parses each colon-separated "from" string and
 * resolves the referenced point through the plugin factory, so setPluginFactory must be called
 * before doLoad. It then gathers matching values for each model of the loading point into one
 * string.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.AbstractAttributeElement;
import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.plugin.core.event.IPluginFactoryAware;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

import java.util.Collection;

/**
 * 用来处理fromAttr的拦截器
 * <p>
 * 在加载扩展点前，把规则中配置了from属性的参数的默认值初始化为所引用扩展点中的参数值。
 */
public class FromAttributeInterceptor implements ILoadPointInterceptor,
		IPluginFactoryAware {

	private static final String ITEM_NAME_ATTRIBUTE = "name";

	private static final String PARAM_FROM_ATTRIBUTE = "from";

	/**
	 * Plugin factory used to look up the referenced extension point; FromValueObtain dereferences
	 * it whenever a point id is parsed.
	 */
	private IListablePluginFactory factory;

	public IExtensionPoint doLoad(IExtensionPointDefinition point,
			ILoadPointChain chain) throws Exception {
		// Runs before delegating so the point handed down the chain already carries the rewritten
		// defaults.
		initElementsOfFromAttr(point);
		return chain.doLoad(point);
	}

	private void initElementsOfFromAttr(IExtensionPointDefinition point) {
		IExtensionRuleDefinition[] rules = point.getExtensionRuleElements();
		for (IExtensionRuleDefinition rule : rules) {
			IConfigurationElement[] params = rule.getChildren();
			for (IConfigurationElement param : params) {
				String from = param.getAttribute(PARAM_FROM_ATTRIBUTE);
				if (from != null) {
					// The string is split on colons with surrounding whitespace dropped, so "p :
					// item : param" gives three parts; a count other than three or four leaves the
					// point unresolved and no default is written.
					FromValueObtain obtain = new FromValueObtain(point.getModelList(),from.split("\\s*[:]\\s*"));
					updateDefaultAttrValue(param,obtain.getFromAttrValues());
				}				
			}
		}
	}

	private void updateDefaultAttrValue(IConfigurationElement param,String values) {
		// A null result means the referenced point was not resolved, so the parameter keeps its
		// current attributes.
		if(values == null)
			return;
		// Only elements of this type can take a new attribute here; other element types are left
		// unchanged.
		if(param instanceof AbstractAttributeElement){
			AbstractAttributeElement element = (AbstractAttributeElement)param;
			element.addAttribute("default","fromAtt://" + values);
		}		
	}

	public void setPluginFactory(IListablePluginFactory factory) {
		this.factory = factory;
	}

	/**
	 * 用来获取fromAttr属性实际的key值
	 * <p>
	 * 模式 extensionPoint:testPoint:id:id_testP
	 */
	private class FromValueObtain {

		private final Collection<String> models;

		/**
		 * Set in the four-part form to match the extension "id"; in the three-part form it becomes
		 * an accept-all filter only once the point resolves.
		 */
		private ExtensionFilter filter = null;

		private IExtensionPoint point = null;
		
		private String itemName;
		
		private String paramName;

		public FromValueObtain(Collection<String> models,String[] fromParam) {
			this.models = models;
			initParams(fromParam);
		}

		private void initParams(String[] fromParam) {
			String pointId = null;
			// Three parts are point id, item name and parameter name; four parts put an extension
			// id third, e.g. "p:item:ext1:param" keeps only extensions whose "id" is "ext1".
			if (fromParam.length == 3) {// 支持简洁的表达
				pointId = fromParam[0];
				itemName = fromParam[1];
				paramName = fromParam[2];
			} else if (fromParam.length == 4) {
				pointId = fromParam[0];
				itemName = fromParam[1];
				paramName = fromParam[3];
				// 设置过滤器
				filter = new ExtensionFilter() {

					public boolean doFilter(IExtension extension) {
						if (fromParam[2] != null
								&& fromParam[2].equals(extension
										.getAttribute("id")))
							return true;
						return false;
					}

				};
			}
			if (pointId != null) {
				point = factory.getExtensionPoint(pointId);
			}
			// Because getFromAttrValues returns early when point is null, doFilter never runs with
			// a null filter.
			if (point != null && filter == null) {
				filter = new ExtensionFilter() {

					public boolean doFilter(IExtension extension) {
						return true;
					}

				};
			}
		}

		private String getFromAttrValues() {
			if (point == null)
				return null;

			StringBuffer buff = new StringBuffer();
			// For each model of the loading point, appends a newline-led "model:values" entry
			// before ConfigUtil.getSafeBuffer processes the buffer with the newline separator.
			for(String model:models){
				buff.append("\n");
				buff.append(model).append(":").append(this.getFromAttrValues(model));
			}
			return ConfigUtil.getSafeBuffer(buff,"\n");		
		}
		
		@SuppressWarnings("deprecation")
		private String getFromAttrValues(String model) {

			StringBuffer buff = new StringBuffer();
			if (point == null)
				return "";

			IExtension[] extensions = point.getExtensions();
			// Each extension that passes doFilter and yields a non-null value adds ";" plus that
			// value.
			for(IExtension extension:extensions){
				String value = doFilter(extension,model) ? getParamValue(extension) : null;
				if(value != null)
					buff.append(";").append(value);
			}
			return ConfigUtil.getSafeBuffer(buff,";");
		}

		private String getParamValue(IExtension extension) {
			// Takes the value set on the extension; if absent, falls back to the rule default that
			// ConfigUtil resolves for the extension's model.
			String value = Plugin.getParamValueString(extension,paramName);
			if(value == null){
				IConfigurationElement ruleElement = ConfigUtil.getRuleElement(extension, paramName, point);				
				if(ruleElement != null){
					value = ConfigUtil.getDefaultValue(ruleElement,extension.getModel());
				}
			}
			return value;
		}
		
		private boolean doFilter(IExtension extension,String model) {
			String extModel = extension.getModel();
			// Matches when the extension's "name" equals itemName, its model is "*" or starts with
			// the given model, and the id filter passes; e.g. model "km" matches extension model
			// "km/doc" but not "sys".
			if (itemName.equals(extension
					.getAttribute(ITEM_NAME_ATTRIBUTE))
					&& ("*".equals(extModel) || extModel.startsWith(model))
					&&filter.doFilter(extension))
				return true;
			return false;
		}
	}

	private interface ExtensionFilter {

		boolean doFilter(IExtension extension);

	}

}
