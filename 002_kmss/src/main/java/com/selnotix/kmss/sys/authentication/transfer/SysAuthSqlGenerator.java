/*
 * Finds the data-dictionary models whose reader access is driven by design filters, and builds the
 * SQL needed to move each one's reader flag into its reader table. A model is kept only if it has
 * an authAllReaders property and its SYS_READER filters include both a flagFieldFilter on
 * authReaderFlag and an authFieldFilter on authAllReaders.fdId. For each kept model, it looks up
 * the Hibernate mapping and requires an authReaderFlag property and a two-column authAllReaders
 * collection table. It then returns one map per model, keyed by the PARAM_* constants, holding an
 * insert, a delete and two count statements. The checker and the task read these maps.
 */
package com.selnotix.kmss.sys.authentication.transfer;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterLoader;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.Subclass;
import org.hibernate.mapping.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

/**
 * Package-private, so only callers in this package use it; the checker and the task each create a
 * new instance on every call.
 */
class SysAuthSqlGenerator implements SysOrgConstant {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Keys of each map that generate returns: PARAM_DICT maps to the SysDictModel, and every other
	 * key maps to a String table name or SQL text.
	 */
	public static final String PARAM_DICT = "dict";

	public static final String PARAM_MAIN_TABLE = "mainTable";

	public static final String PARAM_AUTH_TABLE = "authTable";

	public static final String PARAM_UPGRADE_SQL = "upgradeSql";

	public static final String PARAM_DEGRADE_SQL = "degradeSql";

	public static final String PARAM_MAIN_STATISTICS_SQL = "mainStatisticsSql";

	public static final String PARAM_AUTH_STATISTICS_SQL = "authStatisticsSql";

	SysAuthSqlGenerator() {
		// 初始化
		SysConfigs.getInstance();
		SysDataDict.getInstance();
	}

	/**
	 * Works in two passes: first it picks models from the dictionary by their properties and
	 * filters, then it checks each one against its Hibernate mapping. A model that fails a mapping
	 * check is logged and skipped rather than aborting the run, so the result keeps dictionary
	 * order but may be shorter than the first pass, or empty.
	 */
	List<Map<String, Object>> generate() {
		// 获取所有业务模型
		List<SysDictModel> sysDictModels = new ArrayList<SysDictModel>();
		SysDataDict sysDataDict = SysDataDict.getInstance();
		List<String> modelInfoList = sysDataDict.getModelInfoList();
		for (String modelInfo : modelInfoList) {
			SysDictModel sysDictModel = sysDataDict.getModel(modelInfo);
			
			// 判断业务模型是否存在property：authAllReaders
			if (!sysDictModel.getPropertyMap().containsKey("authAllReaders")) {
				continue;
			}
			// 获取业务模型的过滤器配置
			Map<String, List<SysCfgFilter>> filters = SysCfgFilterLoader.getNativeFilter(sysDictModel);
			// A model with no design filters cannot have SYS_READER filters, so it is skipped
			// before isAuthFilter runs.
			if (filters == null || filters.isEmpty()) {
				continue;
			}
			// 判断业务模型之前是否通过设计器管理阅读者
			if (isAuthFilter(sysDictModel, filters)) {
				sysDictModels.add(sysDictModel);
			}
		}
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>(15);
		Map<String, Object> rtnMap;
		Iterator<SysDictModel> iter = sysDictModels.iterator();
		getConfiguration();
		while (iter.hasNext()) {
			SysDictModel sysDictModel = iter.next();
			String modelName = sysDictModel.getModelName();
			// 获取模型的mapping
			PersistentClass persistentClass = HibernateWrapper
					.getClassMapping(modelName);
			if (persistentClass == null) {
				logger.error("hibernate映射配置  [".concat(modelName).concat("]不存在"));
				continue;
			}
			// 获取表所拥有的property列表
			boolean authReaderFlag = false;
			// Only the mapped class's own properties are scanned, and the scan stops at the first
			// authReaderFlag match.
			Iterator<?> iterator = persistentClass.getPropertyIterator();
			while (iterator.hasNext()) {
				Property property = (Property) iterator.next();
				if ("authReaderFlag".equals(property.getName())) {
					authReaderFlag = true;
					break;
				}
			}
			if (!authReaderFlag) {
				// 未定义authReaderFlag属性
				continue;
			}
			String table = persistentClass.getTable().getName();
			Collection collection = null;
			// 子类的authAllReaders取自定义该属性的类
			if (persistentClass instanceof RootClass) {
				collection = HibernateWrapper.getCollectionMapping(modelName
						.concat(".authAllReaders"));
			} else if (persistentClass instanceof Subclass) {
				Subclass subclass = (Subclass) persistentClass;
				Iterator<?> iters = subclass.getPropertyClosureIterator();
				while (iters.hasNext()) {
					Property property = (Property) iters.next();
					if ("authAllReaders".equals(property.getName())) {
						PersistentClass propertyClass = property
								.getPersistentClass();
						collection = HibernateWrapper
								.getCollectionMapping(propertyClass
										.getEntityName().concat(
												".authAllReaders"));
						break;
					}
				}
			}
			if (collection == null) {
				logger.error("hibernate映射配置role  [".concat(modelName).concat(
						".authAllReaders]不存在"));
				continue;
			}
			Table colTable = collection.getCollectionTable();
			String authTable = colTable.getName();
			// Exactly two columns are required so that positions 1 and 2 (Hibernate's 1-based
			// getColumn) are unambiguously the owner key and the element column.
			if (colTable.getColumnSpan() != 2) {
				logger.error("hibernate映射配置role  [".concat(modelName).concat(
						".authAllReaders]不正确"));
				continue;
			}
			String column = colTable.getColumn(1).getName();
			String elementColumn = colTable.getColumn(2).getName();
			// One row is inserted per flagged main record, pairing its fd_id with the fixed
			// element literal. For example, with table t, authTable t_r and columns a and b, it
			// builds "insert into t_r (a, b) select main_.fd_id, '…' from t main_ where
			// main_.auth_reader_flag = true".
			StringBuffer upgradeSql = new StringBuffer();
			upgradeSql.append("insert into ").append(authTable);
			upgradeSql.append(" (").append(column).append(", ").append(
					elementColumn).append(")");
			upgradeSql
					.append(" select main_.fd_id, '1183b0b84ee4f581bba001c47a78b39d' from ");
			upgradeSql
					.append(table).append(" main_");
			upgradeSql
					.append(" where main_.auth_reader_flag = true");

			// Deletes every row carrying the literal in the element column, whatever its owner, so
			// running delete then insert leaves exactly one such row per flagged record.
			StringBuffer degradeSql = new StringBuffer();
			degradeSql.append("delete from ").append(authTable);
			degradeSql.append(" where ").append(elementColumn).append(" = '1183b0b84ee4f581bba001c47a78b39d'");

			// Counts the flagged main rows, while authStatisticsSql counts the literal rows
			// already in the reader table; the checker decides from these two numbers.
			StringBuffer mainStatisticsSql = new StringBuffer();
			mainStatisticsSql.append("select count(*) from ").append(table)
					.append(" where auth_reader_flag = true");
			StringBuffer authStatisticsSql=new StringBuffer();
			authStatisticsSql.append("select count(*) from ").append(authTable)
			.append(" where ").append(elementColumn).append(" = '1183b0b84ee4f581bba001c47a78b39d'");

			rtnMap = new HashMap<String, Object>();
			rtnMap.put(PARAM_DICT, sysDictModel);
			rtnMap.put(PARAM_MAIN_TABLE, table);
			rtnMap.put(PARAM_UPGRADE_SQL, upgradeSql.toString());
			rtnMap.put(PARAM_DEGRADE_SQL, degradeSql.toString());
			rtnMap.put(PARAM_MAIN_STATISTICS_SQL,mainStatisticsSql.toString());
			rtnMap.put(PARAM_AUTH_STATISTICS_SQL, authStatisticsSql.toString());
			rtnList.add(rtnMap);
		}
		return rtnList;
	}

	/**
	 * Returns true only when the SYS_READER list holds both required filters. A blank expression
	 * is logged and skipped, and once either flag is set, later filters of that kind are no longer
	 * parsed.
	 */
	private boolean isAuthFilter(SysDictModel sysDictModel,
			Map<String, List<SysCfgFilter>> filters) {
		List<SysCfgFilter> filtersList = filters
				.get("SYS_READER");
		if (filtersList != null && !filtersList.isEmpty()) {
			boolean flagFied = false;// 是否配置了flagFieldFilter
			boolean authField = false;// 是否配置了authFieldFilter
			for (int i = 0; i < filtersList.size(); i++) {
				SysCfgFilter sysCfgFilter = filtersList.get(i);
				String expression = sysCfgFilter.getExpression();
				if (StringUtil.isNull(expression)) {
					logger.error("design.xml:["
							.concat(sysDictModel.getModelName())
							.concat("] 过滤器参数'expression'配置不能为空"));
					continue;
				}
				String filterName = SysCfgFilterUtil
						.getFilterName(expression);
				// Qualifies only if a "field" value is exactly authReaderFlag and "value" is
				// exactly "1" or "true". Because the comparison is case-sensitive, a value of
				// "TRUE" leaves flagFied false.
				if (!flagFied && "flagFieldFilter".equals(filterName)) {
					Map<String, String[]> parameterMap = SysCfgFilterUtil
							.getParameterMap(expression);
					String[] fields = SysCfgFilterUtil.getParameterValues(
							parameterMap, "field");
					String value = SysCfgFilterUtil.getParameterValue(
							parameterMap, "value");
					for (int n = 0; n < fields.length; n++) {
						if ("authReaderFlag".equals(fields[n])) {
							if ("1".equals(value) || "true".equals(value)) {
								flagFied = true;
								break;
							}
						}
					}
				} else if (!authField
						&& "authFieldFilter".equals(filterName)) {
					Map<String, String[]> parameterMap = SysCfgFilterUtil
							.getParameterMap(expression);
					String[] fields = SysCfgFilterUtil.getParameterValues(
							parameterMap, "field");
					for (int n = 0; n < fields.length; n++) {
						if ("authAllReaders.fdId".equals(fields[n])) {
							authField = true;
							break;
						}
					}
				}
			}
			// Equivalent to flagFied && authField.
			return flagFied && authField ? true : false;
		}
		return false;
	}

	/**
	 * The "&" prefix asks Spring for the LocalSessionFactoryBean itself rather than the
	 * SessionFactory it produces. On any failure, it instead builds a Configuration from the
	 * hibernate.xml locations under the web content path, applying each location in turn before
	 * buildMappings.
	 */
	private Configuration getConfiguration() {
		try {
			LocalSessionFactoryBean sessionFactoryBean = (LocalSessionFactoryBean) SpringBeanUtil
					.getBean("&sessionFactory");
			return sessionFactoryBean.getConfiguration();
		} catch (Exception e) {
			logger.debug("{}",e);
			String path = ConfigLocationsUtil.getWebContentPath();
			String[] configs = ConfigLocationsUtil.getConfigLocationArray(path,
					"hibernate.xml", "file:///".concat(path));
			Configuration configuration = new HibernateConfiguration();
			PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
			for (int i = 0; i < configs.length; i++) {
				configuration.configure(getResourceUrl(resourcePatternResolver,
						configs[i]));
			}
			configuration.buildMappings();
			return configuration;
		}
	}

	/**
	 * Resolves the given config location to a URL.
	 * 
	 * @param resolver
	 *            The resource resolver
	 * @param configLocation
	 *            The config location
	 * @return The URL of the resource
	 * @throws org.hibernate.HibernateException
	 *             Unable to resolve the config location.
	 */
	private URL getResourceUrl(PathMatchingResourcePatternResolver resolver,
			String configLocation) throws HibernateException {
		try {
			// Wraps the IOException from an unresolvable location in a HibernateException whose
			// message names that location.
			return resolver.getResource(configLocation).getURL();
		} catch (IOException ioe) {
			throw new HibernateException("could not configure from URL: "
					.concat(configLocation), ioe);
		}
	}

	/**
	 * Runs generate once outside the transfer framework; the returned list is discarded.
	 */
	public static void main(String[] args) {
		new SysAuthSqlGenerator().generate();
	}
}
