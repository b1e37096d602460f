/*
 * Translates a pair of handler-duplication flags stored as "a;b" into a single resource text, by
 * collapsing the two flags into one code.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.StringUtil;

/**
 * 匹配字段值
 *
 */
public class LbpmHandlerSameAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translateValue(String messageKey, String val) {
		//[仅忽略处理人重复,相邻节点处理人重复]
		String[] valArr = val.split(";");
		// A value with no ";" splits into one part and falls back to the "default" code.
		if(valArr.length< 2) {
			return super.translateValue(messageKey,"default");
		}
		String canApplyVal = calculate(valArr[0],valArr[1]);
		return super.translateValue(messageKey,canApplyVal);
	}

	/**
	 * Each flag counts as 1 when it is empty or "true". Both flags at 1 give "1", both at 0 give
	 * "0", first 1 with second 0 gives "2", and first 0 with second 1 gives "". Example:
	 * "true;false" becomes 1 and 0, which gives "2".
	 */
	private String calculate(
			String ignoreOnHandlerSameVal,
			String onAdjoinHandlerSameVal) {
		int convertValue1 = convertValue(ignoreOnHandlerSameVal);
		int convertValue = convertValue(onAdjoinHandlerSameVal);
		if((convertValue1&convertValue) == 1){
			return "1";
		}
		if((convertValue1|convertValue) == 0) {
			return "0";
		}
		if(convertValue1 == 1 && convertValue == 0) {
			return "2";
		}
		return "";
	}

	//空或true 1  其他 0
	private int convertValue(String value) {
		if(StringUtil.isNull(value) || "true".equals(value)) {
			return 1;
		}
		return 0;
	}

}
