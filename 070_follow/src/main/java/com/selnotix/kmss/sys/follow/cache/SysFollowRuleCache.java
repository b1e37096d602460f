/*
 * Holds enabled follow rules in a static map keyed by rule type, loaded lazily from the
 * sysFollowPersonConfigService bean and rebuilt on demand. Reads and reloads both lock configSync,
 * so a reader never sees a map while it is being filled. After a successful load the node
 * broadcasts a SysFollowCacheMessage naming this class and reloadFollowRule, which
 * SysFollowMessageReceiver invokes reflectively on the receiving node.
 */
package com.selnotix.kmss.sys.follow.cache;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.util.EnStruts;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;

public class SysFollowRuleCache {
	private static Log logger = LogFactory.getLog(SysFollowRuleCache.class);

	private static Map<String, ArrayList<SysFollowPersonConfig>> configs = null;

	private static byte[] configSync = new byte[0];

	private static String beanName = ModelUtil
			.getModelClassName(new SysFollowRuleCache());

	public static List<SysFollowPersonConfig> getConfigs(String type) {
		synchronized (configSync) {
			if (configs == null) {
				reloadFollowRule();
			}
			// Null stays in place after a failed load, so callers get null both for a failed load
			// and for a type with no enabled rules.
			return configs == null ? null : configs.get(type);
		}
	}

	/**
	 * 重新载入规则
	 * 
	 */
	public static void reloadFollowRule() {
		synchronized (configSync) {
			boolean loaded = false;
			try {
				configs = new HashMap<String, ArrayList<SysFollowPersonConfig>>();
				IBaseService bean = (IBaseService) SpringBeanUtil
						.getBean("sysFollowPersonConfigService");
				List<SysFollowPersonConfig> list = bean.findList(null, null);

				combination(list);
				loaded = true;

				// 通知集群中其它节点
				sendToOther("reloadFollowRule");
			} catch (Exception e) {
				// loaded becomes true only after combination finishes, so a failure while querying
				// or grouping clears the map and the next getConfigs retries; a failure in the
				// broadcast keeps the loaded map.
				if (!loaded) {
					configs = null;
				}
				logger.error("重新加载订阅规则错误,请检查");
				e.printStackTrace();
			}
		}

	}

	private static void combination(List<SysFollowPersonConfig> list) {
		for (SysFollowPersonConfig config : list) {
			// Only rules whose fdStatus equals the ENABLED ordinal as a string are cached; a null
			// fdStatus throws here, which makes the whole reload fail.
			if (config.getFdStatus().equals(
					String.valueOf(EnStruts.ENABLED.ordinal()))) {
				if (configs.get(config.getFdType()) == null) {
					configs.put(config.getFdType(),
							new ArrayList<SysFollowPersonConfig>());
				}

				// Forces the follower to load now, so code that reads cached configs later, such
				// as notifyFollowr, can call getFollower.
				Hibernate.initialize(config.getFollower());
				configs.get(config.getFdType()).add(config);
			}
		}
	}

	/**
	 * 广播消息
	 * 
	 * @param methodName
	 */
	private static void sendToOther(String methodName) throws Exception {
		MessageCenter center = MessageCenter.getInstance();
		center.sendToOther(new SysFollowCacheMessage(beanName, methodName));
	}

}
