/*
 * Holds a flow definition's message keys, model and template names, and the variables shown for
 * it. addVariant admits a variable only when its dependency passes. A named validator bean from
 * Spring is asked first; without one, the dependency is checked against files under the config
 * path. Variables that fail are dropped. So are variables whose validator cannot be found or
 * throws, and those also write an error log.
 */
package com.selnotix.kmss.sys.config.design;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysCfgFlowDef implements Serializable{
	public final static Logger logger = LoggerFactory.getLogger(SysCfgFlowDef.class);

	private String messageKey;
	private String modelName;
	private String key;
	private String type;
	private String templatePropertyName;
	private String moduleMessageKey;
	private String templateModelName;
	
	public String createDocTemplateIdName;
	
	public String getMessageKey() {
		return messageKey;
	}
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTemplatePropertyName() {
		return templatePropertyName;
	}
	public void setTemplatePropertyName(String templatePropertyName) {
		this.templatePropertyName = templatePropertyName;
	}
	public String getModuleMessageKey() {
		return moduleMessageKey;
	}
	public void setModuleMessageKey(String moduleMessageKey) {
		this.moduleMessageKey = moduleMessageKey;
	}
	public String getTemplateModelName() {
		return templateModelName;
	}
	public void setTemplateModelName(String templateModelName) {
		this.templateModelName = templateModelName;
	}
	public String getCreateDocTemplateIdName() {
		return createDocTemplateIdName;
	}
	public void setCreateDocTemplateIdName(String createDocTemplateIdName) {
		this.createDocTemplateIdName = createDocTemplateIdName;
	}
	
	/**
	 * Defaults to true until the setter changes it.
	 */
	private boolean show = true;

	public boolean isShow() {
		return show;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	
	private List<SysCfgFlowVariant> variants = new ArrayList<SysCfgFlowVariant>();

	public List<SysCfgFlowVariant> getVariants() {
		return variants;
	}

	/**
	 * Replaces the list wholesale, bypassing the dependency filter in addVariant.
	 */
	public void setVariants(
			List<SysCfgFlowVariant> variants) {
		this.variants = variants;
	}
	
	public void addVariant(SysCfgFlowVariant variant) {
		String depend = variant.getDepend();
		String validator = variant.getValidator();
		// 过滤掉不需显示的模块
		if (StringUtil.isNotNull(depend)){
			if (!StringUtil.isNull(validator)) {
				try {
					// The bean name comes from the variant's validator attribute. A failed lookup,
					// or a bean of the wrong type, lands in the catch below and drops the variant.
					ISysFlowDefVariantValidator validatorBean = (ISysFlowDefVariantValidator) SpringBeanUtil
							.getBean(validator);
					boolean result = validatorBean.isValid(variant.getName(),
							depend);
					if (!result)
						return;
				} catch (Exception e) {
					logger.error("flowDef标签中variant属性解析失败，name:"
							+ variant.getName() + ", key:" + variant.getKey()
							+ ", depend:" + variant.getDepend()
							+ ", validator:" + variant.getValidator(), e);
					return;
				}
			} else {
				if (!sysExistModule(depend))
					return;
			}
		}
		variants.add(variant);
	}
	
	/**
	 * Splits on "|" and returns true as soon as any part exists under the config path. For
	 * example, "sys/a|/km/b" tests <configPath>/sys/a and then <configPath>/km/b. A null or empty
	 * input counts as present.
	 */
	private boolean sysExistModule(String depends) {
		if (StringUtil.isNull(depends))
			return true;
		String[] dependVars = depends.split("\\|");
		for (String d : dependVars) {
			// A leading slash is added only when missing, so "x" and "/x" resolve to the same
			// file.
			File file = new File(PluginConfigLocationsUtil.getKmssConfigPath() + (d.startsWith("/") ? d : "/" + d));
			boolean flag = file.exists();
			if (flag)
				return true;
		}
		return false;
	}
}
