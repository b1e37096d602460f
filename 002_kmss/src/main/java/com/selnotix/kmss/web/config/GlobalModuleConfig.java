/*
 * Keeps a registry of global forwards and looks up action configurations in the Spring container.
 * The constructor turns the raw name-to-path map into frozen, non-redirect ActionForward objects.
 * addForwardConfig can add more later, as ExtendModuleConfig does, but it rejects duplicate names.
 * transActionForwardToModelAndView turns a forward into a Spring view name with a forward: or
 * redirect: prefix. findActionConfig needs the context that setApplicationContext stores.
 */
package com.selnotix.kmss.web.config;

import com.selnotix.kmss.common.actions.IStrutsActionSupport;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForward;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.servlet.ModelAndView;

/**
 * 配置文件数据对象，该类依赖于Spring以及ApplicationContext容器
 * 
 ***********************************************************************/

public final class GlobalModuleConfig implements ModuleConfig,
		ApplicationContextAware {
	/**
	 * 该常量定义托管GlobalModuleConfig对象的bean名称
	 */
	final public static String GLOBAL_CONFIG_BEANID = "globalConfig";

	/**
	 * 存储用于构建的所有数据
	 */
	final private Map<String, String> forwards = new HashMap<String, String>();

	final private Map<String, ForwardConfig> forwardConfigMap = new HashMap<String, ForwardConfig>();

	/**
	 * 用于保存上下文容器引用
	 */
	private ApplicationContext applicationContext = null;

	/**
	 * 构造方法
	 * 
	 * @param forwards  forwards信息对象
	 */
	public GlobalModuleConfig(final Map<String, String> forwards) {
		// A null or empty map gives an empty registry, which addForwardConfig can still fill.
		if (forwards == null || forwards.isEmpty()) {
			return;
		}

		// 存储原始信息
		this.forwards.putAll(forwards);

		// 构造forwardConfig列表
		Set<java.util.Map.Entry<String, String>> entrySet = this.forwards
				.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			ActionForward actionForward = new ActionForward(entry.getKey(),
					entry.getValue(), false);
			actionForward.freeze();
			this.forwardConfigMap.put(entry.getKey(), actionForward);
		}
	}

	/**
	 * 返回forwards原始数据
	 * 
	 * @return
	 */
	public Map<String, String> getForwards() {
		// Returns a copy of the constructor's map only; forwards added later through
		// addForwardConfig are not in it.
		return new HashMap<String, String>(this.forwards);
	}

	/**
	 * 基于Spring的action实例查找，将path扩展为beanid
	 * 
	 * @param path 请求映射路径
	 * @return 对应action的配置对象，查找失败时返回<code>null</code>
	 */
	public IActionConfig findActionConfig(String path) {
		try {
			// The path is turned into a bean name, so "user/list" becomes "/user/list.do". Any
			// failure, such as a null path, no context yet, or no bean of that name and type, is
			// swallowed and null is returned.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			if (!path.endsWith(IActionConfig.DEFAULT_URL_SUFFIX)) {
				path += IActionConfig.DEFAULT_URL_SUFFIX;
			}
			IStrutsActionSupport kmssAction = this.applicationContext.getBean(path,
					IStrutsActionSupport.class);
			return kmssAction.getActionConfig();
		} catch (Exception e) {
			// 不做任何工作
		}
		return null;
	}

	public ForwardConfig findForwardConfig(String name) {
		return this.forwardConfigMap.get(name);
	}

	/**
	 * 拿到容器引用
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Return all registered <code>ForwardConfig</code> objects.
	 */
	public ForwardConfig[] findForwardConfigs() {
		// The presized array is filled in HashMap order, which is not the order of registration.
		ForwardConfig[] arr = new ForwardConfig[this.forwardConfigMap.size()];
		arr = this.forwardConfigMap.values().toArray(arr);
		return arr;
	}

	@Override
	public Map<String, ForwardConfig> findForwardConfigMap() {
		return new HashMap<String, ForwardConfig>(this.forwardConfigMap);
	}

	/**
	 * 将一个准备跳转的节点构造为一个ModelAndView对象，该对象用于从Controller层返回，<br>
	 * 包含了视图和数据模型，并控制了如何进行视图的分支转向。
	 * 
	 * @param name 预跳转使用的映射名称
	 * @return ModelAndView 根据name构造的数据承载体
	 */
	public ModelAndView transActionForwardToModelAndView(String name) {
		return this.transActionForwardToModelAndView(this.findForwardConfig(name));
	}

	/**
	 * 将一个准备跳转的节点构造为一个ModelAndView对象，该对象用于从Controller层返回，<br>
	 * 包含了视图和数据模型，并控制了如何进行视图的分支转向。
	 * 
	 * @param af ActionForward对象实例
	 * @return ModelAndView 根据name构造的数据承载体
	 */
	public ModelAndView transActionForwardToModelAndView(ForwardConfig af) {
		ModelAndView mv = null;
		String pre = "forward:";
		// The name wins over the path. Name "success" without redirect gives "forward:success"; a
		// null name with path "/a.jsp" and redirect gives "redirect:/a.jsp". A null forward, or
		// one with neither a name nor a path, yields null.
		if (af != null) {
			String name = af.getName();
			String path = null;
			boolean redirect = af.getRedirect();
			if (redirect) {
				pre = "redirect:";
			}
			// 优先使用name构造视图
			if (StringUtil.isNull(name)) {
				// 根据path查找
				path = af.getPath();
				if (StringUtil.isNull(path)) {
					return mv;
				}
				mv = new ModelAndView(pre + path);
			} else {
				mv = new ModelAndView(pre + name);
			}
		}
		return mv;
	}

	@Override
	public void addForwardConfig(ForwardConfig config) {
		if (config != null) {
			// A duplicate name throws and keeps the existing entry; a null config is ignored.
			if (this.forwardConfigMap.containsKey(config.getName())) {
				throw new IllegalStateException("存在同名的forward: [" + config.getName()
						+ ", " + config.getPath() + "]");
			}
			this.forwardConfigMap.put(config.name, config);
		}
	}

	@Override
	public void removeForwardConfig(ForwardConfig config) {
		// Removal goes by name only, so any config with that name removes the stored one; a null
		// config throws NullPointerException.
		this.forwardConfigMap.remove(config.getName());
	}
}
