/*
 * Serializable holder for one variant of a flow definition: its key, its name, the module it
 * depends on, and the bean name that decides whether it applies. It only stores these strings;
 * nothing here checks the dependency or calls the validator.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 流程配置（flowDef）中的流程变体：depend指定依赖的模块，由validator（Bean名）判断是否有效
 */
public class SysCfgFlowVariant implements Serializable {

	private String key;

	private String name;

	/**
	 * 依赖的模块
	 */
	private String depend;

	/**
	 * 判断变体是否有效的Bean名
	 */
	private String validator;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepend() {
		return depend;
	}

	public void setDepend(String depend) {
		this.depend = depend;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

}
