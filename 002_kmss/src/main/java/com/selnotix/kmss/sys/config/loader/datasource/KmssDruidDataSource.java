/*
 * Druid connection pool that only activates when the KMSS configuration selects JDBC with
 * kmss.jdbc.datasource set to druidDataSource. Otherwise afterPropertiesSet and init both return
 * without doing anything, so the bean can stay declared while unused. When it is active and no
 * validationQuery is set, it uses ServiceLoader to find the IDataBaseAdapter matching
 * hibernate.dialect and takes that adapter's connection test query, warning when it finds none.
 * When kmss.jdbc.stat.enabled is true, it also adds Druid's stat filter and
 * KmssDruidDataSourceLogFilter.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.SQLException;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 检测初始化字段是否齐全
 * 
 */
public class KmssDruidDataSource extends DruidDataSource implements
		InitializingBean {

	private static final long serialVersionUID = -4156213868123544797L;

	private static final Logger logger = LoggerFactory
			.getLogger(KmssDruidDataSource.class);

	/**
	 * 检验jdbc配置和druid配置
	 * 
	 * @see #init()
	 */
	private boolean checkNecessary() {
		// Both conditions must hold; the druidDataSource name is compared ignoring case.
		if ("jdbc".equals(IKmssDataSourceConstant.KMSS_CONNECTION_TYPE)
				&& "druidDataSource"
						.equalsIgnoreCase(ResourceUtil
								.getKmssConfigString("kmss.jdbc.datasource"))) {
			return true;
		}
		return false;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (!checkNecessary()) {
			return;
		}

		if (StringUtil.isNull(this.getValidationQuery())) {
			String dialect = ResourceUtil
					.getKmssConfigString("hibernate.dialect");

			ServiceLoader<IDataBaseAdapter> loaders = ServiceLoader
					.load(IDataBaseAdapter.class);
			// The first adapter whose dialect equals the configured one is stored in
			// HibernateContext, where other code can read it.
			for (IDataBaseAdapter dbAdapter : loaders) {
				if (dbAdapter.dialect().equals(dialect)) {
					HibernateContext.setDataBaseAdapter(dbAdapter);
					break;
				}
			}
			// This checks HibernateContext rather than the loop result, so an adapter already
			// stored there is used even when no loaded adapter matched.
			if (HibernateContext.getDataBaseAdapter() != null) {
				String connectionTestQuery = HibernateContext.getDataBaseAdapter()
						.getConnectionTestQuery();
				// A null test query leaves validationQuery unset and logs the same warning as a
				// missing adapter.
				if(connectionTestQuery!=null) {
					this.setValidationQuery(connectionTestQuery);
				}else {
					logger.warn(new StringBuilder().append("\r\n\r\n\r\n")
							.append("无法自动识别数据库方言[hibernate.dialect=").append(dialect).append("] 对应的校验语句，")
							.append("可能会导致数据库断链后无法重连，请手动设置/KmssConfig/sys/common/spring.xml中的")
							.append("druidDataSource的validationQuery，具体SQL因数据库而异，请查询数据库资料。")
							.append("\r\n\r\n\r\n")
							.toString());
				}
			} else {
				logger.warn(new StringBuilder().append("\r\n\r\n\r\n")
							.append("无法自动识别数据库方言[hibernate.dialect=").append(dialect).append("] 对应的校验语句，")
							.append("可能会导致数据库断链后无法重连，请手动设置/KmssConfig/sys/common/spring.xml中的")
							.append("druidDataSource的validationQuery，具体SQL因数据库而异，请查询数据库资料。")
							.append("\r\n\r\n\r\n")
							.toString());
			}
		}

		// The stat filter records the per-connection data that KmssDruidDataSourceLogFilter dumps
		// when taking a connection times out.
		if ("true".equalsIgnoreCase(ResourceUtil
				.getKmssConfigString("kmss.jdbc.stat.enabled"))) {
			this.addFilters("stat");
			// The log filter is appended directly to the filters list, after the stat filter.
			super.filters.add(new KmssDruidDataSourceLogFilter());
		}
	}

	@Override
	public void init() throws SQLException {
		// 仅在配置使用druid连接池时才初始化
		if (checkNecessary()) {
			// Skipping super.init means the pool creates no connections when Druid is not
			// selected.
			super.init();
		}
	}
}
