package com.selnotix.kmss.web.action;

import java.io.Serializable;

/**
 * ActionErrors管理校验过程中的错误消息。校验过程中的错误信息由ActionError所持有。ActionErrors用于保存一个消息组
 * 之外，同时也为这些消息和其相关联的属性名建立一个映射关系。使ActionErrors的重要目的在于向用户呈现一系列的关于
 * 校验错误的有用信息。对于每个错误，都对应着一个校验错误描述i18n资源键，用于绑定到对应的属性。
 * <p>
 * 使用示例：
 * <p>
 * 
 * <pre>
 * ActionErrors errors = new ActionErrors();
 * if (userName.length() &gt; 3)
 * 	errors.add(&quot;author&quot;, new ActionError(&quot;errors.maxlength&quot;, &quot;Author&quot;, &quot;3&quot;));
 * 
 * if (description.length() &gt; 15)
 * 	errors.add(
 * 			&quot;description&quot;,
 * 			new ActionError(&quot;errors.maxlength&quot;, &quot;Description&quot;,
 * 					&quot;15&quot;));
 * 
 * getContext().setAttribute(Globals.ERROR_KEY, errors);
 * </pre>
 * 
 * 
 * @see ActionError
 * 
 ***********************************************************************/

public class ActionErrors extends ActionMessages implements Serializable {

	/**
	 * 创建一个空的ActionErrors对象
	 */
	public ActionErrors() {
		super();
	}

	/**
	 * 通过指定的ActionErrors对象创建一个新的ActionErrors对象
	 * 
	 * @param messages
	 */
	public ActionErrors(ActionErrors messages) {
		// Builds the new collection through the ActionMessages copy constructor, starting from the
		// given errors.
		super(messages);
	}

	/**
	 * 将一个错误属性与一个错误消息内容以key-value的形式进行关联绑定。
	 * 
	 * @param property
	 *            错误属性名，通常为某个Form Bean的field名
	 * @param error
	 *            用于描述校验错误的错误消息
	 */
	public void add(String property, ActionError error) {
		// This overload only accepts ActionError at compile time, so errors added through it are
		// always error messages. Storage and grouping by property are left to ActionMessages.
		super.add(property, error);
	}
}
