/*
 * Gives a read-only view over an IActionConfig: each getter and forward lookup delegates to the
 * wrapped config, while the setters and the forward add and remove methods are final and do
 * nothing. The constructor keeps the reference instead of copying, so later changes to the wrapped
 * config show through the mapping.
 */
package com.selnotix.kmss.web.action;

import com.selnotix.kmss.web.config.ActionConfig;
import com.selnotix.kmss.web.config.ForwardConfig;
import com.selnotix.kmss.web.config.IActionConfig;

/**
 * 数据传输对象，用于记载与某个指定的Action实例对应的配置参数，这里作用是将IActionConfig实例<code>ac</code>中的定义的参数 一一进行原样映射。
 * <p>
 * <b>简言之：是为某个Action单元设置的一组配置项</b>
 * <p>
 * NOTE:构造此类时需要传入具体的IActionConfig实例对象
 * 
 * 
 ***********************************************************************/

public class ActionMapping extends ActionConfig implements IActionConfig {

	private static final long serialVersionUID = 7737498179414L;

	/**
	 * 构造方法，需要指定IActionConfig实例
	 * 
	 * @param ac
	 *            IActionConfig实例对象
	 */
	public ActionMapping(IActionConfig ac) {
		// The wrapped config must not be null, or every delegating method throws
		// NullPointerException.
		this.principal = ac;
	}

	/**
	 * A missing name yields null; a stored forward that is not an ActionForward throws
	 * ClassCastException here.
	 */
	public ActionForward findForward(String name) {
		ForwardConfig config = principal.findForwardConfig(name);
		return (ActionForward) config;
	}

	public ForwardConfig findForwardConfig(String name) {
		return this.principal.findForwardConfig(name);
	}

	public ForwardConfig[] findForwardConfigs() {
		return this.principal.findForwardConfigs();
	}

	public String getFormType() {
		return principal.getFormType();
	}

	public String getParameter() {
		return principal.getParameter();
	}

	public String getFormName() {
		return principal.getFormName();
	}

	public String getPath() {
		return principal.getPath();
	}

	/**
	 * 私有成员，用于表示某一个原始的action信息
	 */
	private IActionConfig principal;

	/**
	 * These calls are silently ignored rather than rejected, unlike a frozen ActionConfig, which
	 * throws IllegalStateException.
	 */
	public final void setFormType(String formType) {
		// nothing
	}

	public final void setParameter(String parameter) {
		// nothing
	}

	public final void setFormName(String formName) {
		// nothing
	}

	public final void setPath(String path) {
		// nothing
	}

	public final void addForwardConfig(ForwardConfig config) {
		// nothing
	}

	public final void removeForwardConfig(ForwardConfig config) {
		// nothing
	}
}
