/*
 * Fills the {day}, {hour} and {min} placeholders of a resource message from a semicolon-separated
 * value.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ResourceUtil;

public class LbpmJsonArrayAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translateValue(String messageKey, String val) {
		String[] valArr = val.split(";");
		// For example "1;2" splits into two parts, so the parent's translation of "default" is
		// used; parts past the third are ignored.
		if (valArr.length < 3) {
			return super.translateValue(messageKey, "default");
		}
		String day = valArr[0];
		String hour = valArr[1];
		String min = valArr[2];
		String valueText = ResourceUtil.getString(messageKey);
		valueText = valueText.replace("{day}", day);
		valueText = valueText.replace("{hour}", hour);
		valueText = valueText.replace("{min}", min);
		return valueText;
	}

}
