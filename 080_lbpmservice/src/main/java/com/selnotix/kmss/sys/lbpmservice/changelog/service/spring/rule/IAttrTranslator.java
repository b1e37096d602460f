package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import net.sf.json.JSONObject;

/**
 * Turns one changed-attribute log entry, together with its attribute config, into display text.
 */
public interface IAttrTranslator {
	/**
	 * 获取修改属性的文本描述
	 * @param changeLog
	 * @param attrConfig
	 * @return
	 */
	public String translate(JSONObject changeLog,JSONObject attrConfig);
	
	public String translate(LbpmChangeLogTranslateContext translateContext);
	/**
	 * 获取枚举的值的文本描述
	 * @param messageKey
	 * @param val
	 * @return
	 */
	public String translateValue(String messageKey,String val,JSONObject config);
	
}
