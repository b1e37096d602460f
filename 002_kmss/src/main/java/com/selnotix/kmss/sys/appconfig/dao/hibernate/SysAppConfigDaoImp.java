/*
 * Stores a settings object as one SysAppConfig row per field under a shared fdKey, and reads it
 * back as a field-to-value map. add merges: fields already stored are updated, new ones are
 * inserted, and fields absent from dataMap keep their rows.
 */
package com.selnotix.kmss.sys.appconfig.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统应用配置DAO：一个配置的各字段各存一行（SysAppConfig）
 */
public class SysAppConfigDaoImp extends BaseCoreInnerDaoImp implements
		ISysAppConfigDao {

	/**
	 * 保存配置的各字段，已有的字段更新值
	 */
	@Override
	public void add(String fdKey, Map dataMap) throws Exception {
		Map<String, SysAppConfig> rows = findRows(fdKey);
		for (Object obj : dataMap.entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) obj;
			// Keys and values are stored as text: an Integer key 5 becomes the field "5", while a
			// null value stays null rather than becoming "null".
			String field = String.valueOf(entry.getKey());
			String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
			SysAppConfig config = rows.get(field);
			if (config == null) {
				config = new SysAppConfig();
				config.setFdKey(fdKey);
				config.setFdField(field);
				config.setFdValue(value);
				add(config);
			} else {
				config.setFdValue(value);
				update(config);
			}
		}
	}

	/**
	 * @return 字段名到值的对应，没有数据时为空Map
	 */
	@Override
	public Map findByKey(String fdKey) throws Exception {
		Map<String, String> dataMap = new HashMap<String, String>();
		for (SysAppConfig config : findRows(fdKey).values()) {
			dataMap.put(config.getFdField(), config.getFdValue());
		}
		return dataMap;
	}

	private Map<String, SysAppConfig> findRows(String fdKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysAppConfig.class.getName());
		hqlInfo.setWhereBlock("sysAppConfig.fdKey=:fdKey");
		hqlInfo.setParameter("fdKey", fdKey);
		hqlInfo.setOrderBy("sysAppConfig.fdId");
		List<?> list = findList(hqlInfo);
		Map<String, SysAppConfig> rows = new HashMap<String, SysAppConfig>();
		for (Object obj : list) {
			SysAppConfig config = (SysAppConfig) obj;
			// Rows arrive ordered by fdId, so if a field has several rows the first in that order
			// wins; add updates only that row and findByKey reads only it.
			if (!rows.containsKey(config.getFdField())) {
				rows.put(config.getFdField(), config);
			}
		}
		return rows;
	}

}
