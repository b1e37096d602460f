package com.selnotix.kmss.third.ecalendar;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * Settings of the exchange calendar link (calendar.integrate.* keys), kept in the application config.
 */
public class EcalendarConfig extends BaseAppConfig {

	public EcalendarConfig() throws Exception {
		super();
	}

	/**
	 * This part has no settings page.
	 */
	@Override
	public String getJSPUrl() {
		return null;
	}

	/** A setting of this part, null when it is not set. */
	@Override
	public String getValue(String key) {
		return super.getValue(key);
	}
}
