/*
 * Exposes typed string accessors over the BaseAppConfig key-value store for three settings:
 * aiguanhuaiEnable, uniqueFlag and hmacKey.
 */
package com.selnotix.kmss.third.aiguanhuai.config;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class AiguanhuaiConfig extends BaseAppConfig {

	public AiguanhuaiConfig() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

	public void setAiguanhuaiEnable(String aiguanhuaiEnable)
	{
		setValue("aiguanhuaiEnable", aiguanhuaiEnable);
	}

	public String getAiguanhuaiEnable()
	{
		return getValue("aiguanhuaiEnable");
	}
	public void setUniqueFlag(String uniqueFlag)
	{
		setValue("uniqueFlag", uniqueFlag);
	}

	public String getUniqueFlag()
	{
		return getValue("uniqueFlag");
	}
	public void setHmacKey(String hmacKey)
	{
		setValue("hmacKey", hmacKey);
	}

	public String getHmacKey()
	{
		return getValue("hmacKey");
	}
}
