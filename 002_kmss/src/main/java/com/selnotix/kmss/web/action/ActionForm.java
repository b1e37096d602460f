package com.selnotix.kmss.web.action;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个基类为页面上的表单提供了一些公共的部分。 <b>用户在继承这个基类的时候，最重要的一点就是在子类中添加所有的属性来表示表单中的
 * 字段。只要这些属性具有公共的 JavaBean 获取器方法和设置器方法（其属性名必须与表单bean的字段名匹配），系统就会为它们填充相应的值。</b>
 * 接下来就可以通过使用表单bean对应的获取器方法在jsp中检索这些属性。而实现这些获取器方法可以将存储在其中的属性值转换为表单中使用的
 * 字符串的适当形式。所有HTTP请求参数在引入的过程中都会被原样看待。
 * <p>
 * 一旦一个 ActionForm 被使用，就需要保持请求的正确性，否则不要使用。除非为子类编写代码用以检测请求参数的例外输入，比如非法字符等
 * 等。所有的字符串字段都不能被包括在命令形参中。
 * <p>
 * 可以通过通过使用struts的配置文件action节点的input属性指定错误输入。
 * <p>
 * <b>典型的使用方式（通常由ActionExecutor执行器来触发这些方法，而不需要手工进行这些工作）：</b>
 * <ul>
 * <li>如果需要，为ActionMapping实例调用getAttribute()方法来获取表单bean
 * <li>如果不存在表单bean，而且已经为对应的ActionMapping定义了表单bean的话，则根据MappingName创建一个新的表单bean。
 * <li>调用表单bean的reset()方法。
 * <li>在xxxForm.setAttribute()调用中指定session的作用域或request作用域
 * <li>利用request参数设置表单bean的属性
 * <li>如果ActionMapping中指定为需要校验的话，则调用表单bean的validate()方法。
 * <li>如果validate()方法出现任何校验方面的错误，则将请求定向到ActionMapping中指定的输入资源，不会执行其下面的操作。
 * <li>调用Action的execute方法。
 * </ul>
 * 
 * @see ActionMapping
 * 
 ***********************************************************************/

public abstract class ActionForm implements Serializable {

	/**
	 * 构造方法。
	 */
	public ActionForm() {
		// The class declares no abstract methods; subclasses only add bean properties. The default
		// reset below does nothing, so a subclass must override it to clear fields such as
		// checkboxes before request parameters are applied. An unchecked box sends no parameter,
		// so its old value would otherwise remain.
		super();
	}

	/**
	 * 将某一个表单bean的状态重置成一个初始状态。本方法在表单bean刚被创建完毕的时候将会被调用，system在每一个请求命名属性的集合中为相应
	 * 的属性进行请求参数的赋值之前，都需要先调用这个方法进行初始化。所以，子类任何时候都不需要由用户手工调用这个方法。 < <b>注意</b>：任何从
	 * request中检索的东西如果被错误处理了的话，表单bean将会变成<strike>目的</strike>
	 * 。request的所有部分都有必要被刷新以方便随后的重试。一旦request 属性被重置了，仅仅也只有被重置的部分的select、checkbox
	 * 或radio的数值都必须被读取。
	 * 
	 * @param mapping
	 *            当前表单bean所选定的ActionMapping实例
	 * @param request
	 *            当前HTTP请求实例
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// empty
	}
}
