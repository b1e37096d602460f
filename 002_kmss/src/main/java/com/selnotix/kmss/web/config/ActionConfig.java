package com.selnotix.kmss.web.config;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 模块配置文件解析工具中对应的Action简单实现，作为数据存储对象传输使用。
 * 
 ***********************************************************************/

public class ActionConfig implements IActionConfig, Serializable {

	private static final long serialVersionUID = -8641233430305L;
	/**
	 * configured - Have we been configured yet?
	 */
	private boolean configured = false;
	/**
	 * The set of forward configurations for this action, keyed by name.
	 */
	private HashMap<String, ForwardConfig> forwards = new HashMap<String, ForwardConfig>();
	/**
	 * 表单bean名称
	 */
	private String formType;
	/**
	 * 参数标识
	 */
	private String parameter = "method";
	/**
	 * 表单对应名称
	 */
	private String formName;

	/**
	 * path - 请求映射的路径，使用的时候必须有一个`/'开始字符
	 */
	private String path;

	/**
	 * Return the Java class name of the form bean associated with this action
	 * mapping (if any).
	 */
	@Override
	public String getFormType() {
		return formType;
	}

	/**
	 * Set the Java class name of the form bean associated with this action
	 * mapping (if any).
	 * 
	 * @param formType
	 *            (可空) 指定表单bean的名称
	 */
	@Override
	public void setFormType(String formType) {
		// Only formType and forward changes are guarded by freeze. formName, parameter and path
		// stay writable afterwards.
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		this.formType = formType;
	}

	// ---------------------------------------------- ForwardConfig Properties
	/**
	 * Add a <code>ForwardConfig</code> with an existing key, the previous
	 * <code>ForwardConfig</code> will be replaced.
	 * 
	 * @param forward
	 * @throws IllegalStateException
	 *             if the configuration is frozen.
	 */
	@Override
	public void addForwardConfig(ForwardConfig forward) {
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		// Keyed by name, so a forward with an existing name replaces the earlier one. A null
		// forward throws NullPointerException.
		forwards.put(forward.getName(), forward);
	}

	@Override
	public ForwardConfig findForwardConfig(String name) {
		return forwards.get(name);
	}

	@Override
	public ForwardConfig[] findForwardConfigs() {
		ForwardConfig[] results = new ForwardConfig[forwards.size()];
		// Order follows HashMap iteration, not registration order.
		return forwards.values().toArray(results);
	}

	/**
	 * Freeze the configuration of this ApplicationWebModuleElement against
	 * further changes.
	 */
	public void freeze() {
		// 直接更改标示位，以锁死配置
		this.configured = true;
		// 对映射下的所有转向节点进行锁定
		ForwardConfig[] fconfigs = findForwardConfigs();
		// configured is set first, so forwards cannot be added while this loop freezes the
		// existing ones.
		for (int i = 0; i < fconfigs.length; i++) {
			fconfigs[i].freeze();
		}
	}

	@Override
	public void removeForwardConfig(ForwardConfig config) {
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		// Removes by name, so whichever forward holds that name is dropped, not only this
		// instance.
		forwards.remove(config.getName());
	}

	/**
	 * 获得表单的名称，当未设置formName属性，则根据formType的简单类名（首字母小写）自动生成。
	 */
	@Override
	public String getFormName() {
		// Derived once and then cached. A later setFormType does not change a name already
		// computed. If formType is null or empty, the name stays null and is derived again on the
		// next call. Example: com.x.MyForm gives myForm.
		if (formName == null) {
			String formType = this.getFormType();
			if (StringUtil.isNotNull(formType)) {
				formName = formType.substring(formType.lastIndexOf('.') + 1);
				formName = formName.substring(0, 1).toLowerCase()
						+ formName.substring(1);
			}
		}
		return formName;
	}

	/**
	 * 设置表单的名称
	 */
	@Override
	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Override
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String getParameter() {
		return parameter;
	}

	/**
	 * 获得一个拷贝映射对象，该对象只读
	 */
	@Override
	public ActionMapping getMapping() {
		// Each call creates a new ActionMapping that reads through to this config.
		return new ActionMapping(this);
	}

	/**
	 * @return the path.
	 */
	@Override
	public String getPath() {
		if (StringUtil.isNull(path)) {
			return path;
		} else {
			// The suffix is stripped on read; for example, /km/doc.do returns /km/doc. A null or
			// empty path is returned unchanged.
			if (path.endsWith(IActionConfig.DEFAULT_URL_SUFFIX)) {
				return path.substring(0, path.length()
						- IActionConfig.DEFAULT_URL_SUFFIX.length());
			} else {
				return path;
			}
		}
	}

	/**
	 * @param path
	 *            The path to set.
	 */
	@Override
	public void setPath(String path) {
		this.path = path;
	}
}
