/*
 * Translates choice values by returning the stored value unchanged as display text.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

/**
 * 单/多 选处理器
 */
public class LbpmValueAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translateValue(String messageKey, String value) {
		return value;
	}

}
