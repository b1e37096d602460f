/*
 * Application config for the three cache switches. Each getter and setter reads or writes a string
 * under its own key ("jdbcCache", "sapCache", "soapCache") through BaseAppConfig's getValue and
 * setValue. Values reach storage only when save is called, as the action does.
 */
package com.selnotix.kmss.tic.core.config.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreConfig extends BaseAppConfig {
	protected final static Log logger = LogFactory.getLog(TicCoreConfig.class);
	
	private String jdbcCache = null;
	private String sapCache = null;
	private String soapCache = null;

	public TicCoreConfig() throws Exception {
		super();
	}
	
	public String getJSPUrl(){
		return "";
	}

	public void setJdbcCache(String jdbcCache) {
		setValue("jdbcCache", jdbcCache);
	}

	public String getJdbcCache() {
		return getValue("jdbcCache");
	}

	public void setSapCache(String sapCache) {
		setValue("sapCache", sapCache);
	}

	public String getSapCache() {
		return getValue("sapCache");
	}

	public void setSoapCache(String soapCache) {
		setValue("soapCache", soapCache);
	}

	public String getSoapCache() {
		return getValue("soapCache");
	}

}
