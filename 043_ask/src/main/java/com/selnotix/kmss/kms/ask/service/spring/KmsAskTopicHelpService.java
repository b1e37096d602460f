/*
 * Supplies the options for an xform field from the fdPosterType enumeration as a value-to-label
 * map. Values 1 and 2 are offered only when the /kms/expert plugin is present. No default value is
 * given.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsAskTopicHelpService implements ICustomizeDataSource{
	Log log = LogFactory.getLog(KmsAskTopicHelpService.class);	

	public String getDefaultValue() {
		return null;
	}

	public Map<String, String> getOptions() {
		HashMap<String,String> rtn = new HashMap<String,String>();
		try {
			List labels = EnumerationTypeUtil.getColumnEnumsByType("fdPosterType");
			for(int i=0;i<labels.size();i++){
				ValueLabel valueLabel = (ValueLabel) labels.get(i);
				// Every other value is always kept; 1 and 2 pass only through the plugin check.
				if(PluginUtil.isExist("/kms/expert")||!("1".equals(valueLabel.getValue()) || "2".equals(valueLabel.getValue()))){
					rtn.put(valueLabel.getValue(), valueLabel.getLabel());
				}
			}
		} catch (Exception e) {
			// On failure the error is logged, and whatever options were collected so far, possibly
			// none, are still returned.
			log.error("获取爱问求助类型出错", e);
			e.printStackTrace();
		}
		return rtn;
	}
}
