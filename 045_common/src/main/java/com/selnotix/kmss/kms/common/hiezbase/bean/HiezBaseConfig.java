/*
 * Reads a module's settings by key through the inherited getValue and turns the raw strings for
 * enable and expres into typed values. Each instance is tagged with the module name passed to the
 * constructor, which is used in error text and returned by getSourceModule.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * description 应用配置信息  
 */
public abstract class HiezBaseConfig extends BaseAppConfig {
    protected String sourceModule;
	public HiezBaseConfig(String sourceModule) throws Exception {
       this.sourceModule = sourceModule;
    }
	public boolean isEnable() throws HiezBizException {
		String value = getValue("enable");
		if (StringUtils.isBlank(value)) {
			return false;
		}
		// Only the exact lowercase strings pass; "TRUE" or "yes" raise HiezBizException naming the
		// module.
		if (!"true".equals(value) && !"false".equals(value)) {
			throw new HiezBizException(sourceModule + " error: key[ " + "enable" + "]为非boolean值");
		}
		return Boolean.valueOf(value);
	}
	
	public String getAppId() throws HiezBizException {
		return getValue("appId");
	}
	public String getAppName() throws HiezBizException {
		return getValue("appName");
	}
	public String getAppKey() throws HiezBizException {
		return getValue("appKey");
	}
	public Integer getExpres() throws HiezBizException {
		String value = getValue("expres");
		if (StringUtils.isBlank(value)) {
			// A missing, blank or unparsable expres all fall back to 3; e.g. "abc" makes
			// Integer.valueOf throw, and the final return is reached.
			return Integer.valueOf("3");
		}
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
		}
		return Integer.valueOf("3");
	}
	/**
	 * 模块标记
	 * @return
	 */
	public String getSourceModule(){
       return this.sourceModule;
    }
}
