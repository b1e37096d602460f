package com.selnotix.kmss.web.action;

import java.io.Serializable;

/**
 * 表示一个校验错误，当校验处理过程中出现问题时返回这个对象。每个对象都有一个key，该key是一个i18n消息key。另外也支持传入
 * 1至4个用于替换消息内容的参数。 ActionError与ActionMessage的区别就是，ActionError是代表的错误信息，
 * 而ActionMessage是代表的一般信息。如果要添加错误信息，必须使用ActionError表示。
 * <p>
 * <b>使用示例：</b>
 * <p>
 * 
 * <pre>
 * public class MyForm extends ActionForm {
 * 	// 在校验错误的时候也同时返回校验结果集
 * 	// 所有的校验错误信息将会存储在ActionError中
 * 	public ActionErrors validate(ActionMapping mapping, IRequestContext context) {
 * 		ActionErrors errors = new ActionErrors();
 * 		if (!company.exists())
 * 			// 返回错误信息，这里是返回了一条信息为"Company is required"的错误。这里的"Company
 * 			// is required"为错误的i18n资源key。
 * 			errors.add(&quot;company&quot;, new ActionError(&quot;Company is required&quot;));
 * 		if (!division.equals(&quot;general&quot;))
 * 			// 这里也返回一条错误信息。此错误为两个参数的i18n资源key，参数分别为第2和第3个。
 * 			errors.add(&quot;division&quot;, new ActionError(
 * 					&quot;Department not defined&quot;, division, company));
 * 		return errors;
 * 	}
 * }
 * </pre>
 * 
 * 
 * @see ActionErrors
 * @see ActionMessage
 * 
 ***********************************************************************/

public class ActionError extends ActionMessage implements Serializable {

	/**
	 * Every constructor only passes the key and its replacement values to ActionMessage. Nothing
	 * is stored here; only the subclass type marks the message as an error.
	 */
	public ActionError(String key) {
		super(key);
	}

	public ActionError(String key, Object value0) {
		super(key, value0);
	}

	/**
	 * The replacement values fill the message placeholders in argument order. value0 is the first.
	 */
	public ActionError(String key, Object value0, Object value1) {
		super(key, value0, value1);
	}

	public ActionError(String key, Object value0, Object value1, Object value2) {
		super(key, value0, value1, value2);
	}

	public ActionError(String key, Object value0, Object value1, Object value2,
			Object value3) {
		super(key, value0, value1, value2, value3);
	}

	/**
	 * Use the array form when a message needs more than four replacement values.
	 */
	public ActionError(String key, Object values[]) {
		super(key, values);
	}
}
