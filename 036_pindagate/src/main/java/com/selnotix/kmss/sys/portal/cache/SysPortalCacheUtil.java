package com.selnotix.kmss.sys.portal.cache;

import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.organization.service.spring.SysOrgCoreServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers of portlets that cache their lists for all users and filter them per user.
 */
public class SysPortalCacheUtil {

	private static final Logger logger = LoggerFactory.getLogger(SysPortalCacheUtil.class);

	/** Applies the settings to the cache configuration of each named class. */
	public static void updateCacheConfig(CacheConfigMessage message) {
		for (String className : message.getClassNames()) {
			try {
				CacheConfig config = CacheConfig.get(Class.forName(className));
				if (message.getMaxElementsInMemory() > 0) {
					config.maxElementsInMemory = message.getMaxElementsInMemory();
				}
				if (message.getCacheType() > 0) {
					config.setCacheType(message.getCacheType());
				}
			} catch (ClassNotFoundException e) {
				logger.warn("No class {} for the portlet cache settings", className);
			}
		}
	}

	/** Whether the current user sees every cached entry unfiltered (administrators). */
	public static Boolean getPermission(String className) {
		return UserUtil.getKMSSUser() != null && UserUtil.getKMSSUser().isAdmin();
	}

	/** Whether the organisation ids include "everyone". */
	public static boolean isContainsEveryone(List<String> orgIds) {
		return orgIds != null && orgIds.contains(SysOrgCoreServiceImp.EVERYONE_ID);
	}

	/**
	 * The organisation ids of each document from a rights table: the rows of table whose
	 * docColumn is one of the documents' ids, by document id.
	 */
	public static Map<String, List<String>> getAuthIdsByModel(List models, String table, String docColumn,
			String orgColumn) throws Exception {
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		if (models == null || models.isEmpty()) {
			return result;
		}
		List<String> ids = new ArrayList<String>();
		for (Object model : models) {
			String id = (String) PropertyUtils.getProperty(model, "fdId");
			ids.add(id);
			result.put(id, new ArrayList<String>());
		}
		SessionFactory sessionFactory = (SessionFactory) SpringBeanUtil.getBean("sessionFactory");
		List<?> rows = sessionFactory.getCurrentSession()
				.createNativeQuery("select " + docColumn + ", " + orgColumn + " from " + table + " where "
						+ docColumn + " in (:ids)")
				.setParameterList("ids", ids).list();
		for (Object row : rows) {
			Object[] cols = (Object[]) row;
			List<String> orgIds = result.get(String.valueOf(cols[0]));
			if (orgIds != null && cols[1] != null) {
				orgIds.add(String.valueOf(cols[1]));
			}
		}
		return result;
	}
}
