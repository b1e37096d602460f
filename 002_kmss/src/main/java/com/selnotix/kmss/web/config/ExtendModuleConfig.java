/*
 * Holds a module's extra forwards and hands them to the global registry. The constructor copies
 * the raw name-to-path map and builds one frozen, non-redirect ActionForward per entry. After that
 * both maps are only read, and the getters return copies. When the root Spring context finishes
 * refreshing, every built forward is added to the GlobalModuleConfig bean.
 */
package com.selnotix.kmss.web.config;

import com.selnotix.kmss.web.action.ActionForward;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 配置文件数据对象的相关扩展，通过Spring机制实现
 * 
 ***********************************************************************/

public final class ExtendModuleConfig implements ApplicationListener {
	/**
	 * 存储用于构建的所有数据
	 */
	final private Map<String, String> forwards = new HashMap<String, String>();

	final private Map<String, ForwardConfig> forwardConfigMap = new HashMap<String, ForwardConfig>();

	private GlobalModuleConfig globalModuleConfig;

	/**
	 * 构造方法
	 * 
	 * @param forwards
	 */
	public ExtendModuleConfig(final Map<String, String> forwards) {
		// A null or empty map leaves both maps empty, so the later refresh adds nothing.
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

	public Map<String, String> getForwardConfigMap() {
		return new HashMap<String, String>(this.forwards);
	}

	/**
	 * 返回根据原始参数创建的转向对象<br>
	 * 
	 * @return HashMap
	 */
	public Map<String, ForwardConfig> getForwards() {
		return new HashMap<String, ForwardConfig>(this.forwardConfigMap);
	}

	/*
	 * 将某个子模块的转向节点映射到GlobalModuleConfig的全局转向管理中
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (ContextRefreshedEvent.class.isInstance(event)) {
			// 仅在根容器刷新完成时处理，确保全局映射管理对象已生成
			ContextRefreshedEvent instance = ContextRefreshedEvent.class
					.cast(event);
			// Refresh events from child contexts, which have a parent, are ignored.
			if (instance.getApplicationContext().getParent() == null) {
				// A missing or mistyped bean is swallowed; on the first event the field then stays
				// null and the method returns.
				try {
					globalModuleConfig = (GlobalModuleConfig) instance
							.getApplicationContext().getBean(
									GlobalModuleConfig.GLOBAL_CONFIG_BEANID);
				} catch (Exception e) {
					// 获取不到全局配置时不做任何处理
				}
				if (globalModuleConfig == null) {
					return;
				}

				// 将本对象中所有的转向信息当做全局转向信息纳入到GlobalModuleConfig中
				Collection<ForwardConfig> configs = this.forwardConfigMap
						.values();
				for (ForwardConfig config : configs) {
					// GlobalModuleConfig rejects a name it already holds with
					// IllegalStateException, which propagates out of this listener.
					globalModuleConfig.addForwardConfig(config);
				}
			}
		}
	}
}
