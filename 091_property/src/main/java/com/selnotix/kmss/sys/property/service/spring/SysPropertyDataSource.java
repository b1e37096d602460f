/*
 * Supplies the option list for a data-source selector. The first entry has a blank key and is
 * labelled as the local connection. It is followed by one entry per configured CompDbcp
 * connection, keyed and labelled by its name. The default value is the empty string, matching the
 * local entry.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 自定义属性 指定获取数据源插件
 */
public class SysPropertyDataSource implements ICustomizeDataSource {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private ICompDbcpService compDbcpService = null;

	/**
	 * Resolved from the Spring context on first use and reused afterwards.
	 */
	protected ICompDbcpService getCompDbcpService() {
		if (compDbcpService == null) {
			compDbcpService = (ICompDbcpService) SpringBeanUtil
					.getBean("compDbcpService");
		}
		return compDbcpService;
	}

	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("", ResourceUtil.getString("global.localConnect",
				"component-dbop"));
		List<?> result = null;
		try {
			result = getCompDbcpService().findList(new HQLInfo());
		} catch (Exception e) {
			// A failed lookup is logged, and the map is still returned with only the local entry.
			logger.error("获取数据源失败！", e);
		}
		if (result != null) {
			int size = result.size();
			for (int i = 0; i < size; i++) {
				CompDbcp dbcp = (CompDbcp) result.get(i);
				// LinkedHashMap keeps insertion order. Two connections with the same name collapse
				// into one entry.
				map.put(dbcp.getFdName(), dbcp.getFdName());
			}
		}
		return map;
	}
}
