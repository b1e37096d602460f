/*
 * Form bean carrying the three cache switches as strings between the config page and
 * TicCoreConfigAction, which copies them to and from TicCoreConfig by hand.
 */
package com.selnotix.kmss.tic.core.config.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TicCoreConfigForm extends ExtendForm{

		private String jdbcCache = null;
		private String sapCache = null;
		private String soapCache = null;

		public void setJdbcCache(String jdbcCache) {
			this.jdbcCache = jdbcCache;
		}

		public String getJdbcCache() {
			return jdbcCache;
		}

		public void setSapCache(String sapCache) {
			this.sapCache = sapCache;
		}

		public String getSapCache() {
			return sapCache;
		}

		public void setSoapCache(String soapCache) {
			this.soapCache = soapCache;
		}

		public String getSoapCache() {
			return soapCache;
		}

		@Override
		public void reset(ActionMapping mapping, HttpServletRequest request) {
			// Every switch is set to "true" before the parent reset, so a switch that the request
			// does not fill stays "true".
			jdbcCache = "true";
			sapCache = "true";
			soapCache = "true";
			super.reset(mapping, request);
		}

		@Override
		public Class getModelClass() {
			// No model class is tied to this form.
			return null;
		}
		
}
