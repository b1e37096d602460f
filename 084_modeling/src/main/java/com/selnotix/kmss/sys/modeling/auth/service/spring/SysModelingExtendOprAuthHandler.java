/*
 * Builds the access rules for modeling URLs from role rows in the database and registers them as a
 * module in SysConfigs. handleRoleOpr reads the role rows joined with their app model, passes them
 * to loadAllAuth and then runs the loader init. loadAllAuth joins the aliases of type 0 and type 1
 * rows into one semicolon-separated role string. It groups the parsed JSON configs by requestPath,
 * turns each group into one request with a validator per query, and adds filter sets for the flow
 * and simple main models. loadAuth and loadAuth4Extend repeat the grouping for type 0 rows or type
 * 1 rows alone.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.SysCfgFilters;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgQuery;
import com.selnotix.kmss.sys.config.design.SysCfgRequest;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.sys.modeling.base.loader.LoaderHandler;
import com.selnotix.kmss.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SysModelingExtendOprAuthHandler {

	
	private final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Each row becomes a map of the eleven selected columns, keyed by column name. Any exception
	 * is logged and turned into a null result.
	 */
	private final List<Map<String, String>> getModelingRoleOprs(JdbcTemplate jt) {
		// Only rows with an alias and a type other than '2' are read, each paired with its app
		// model through fd_app_id.
		String sql = "select ar.fd_id,ar.fd_name,ar.fd_alias,ar.fd_type,ar.fd_auth_config,ar.fd_opr_code,ar.fd_opr_name,ar.fd_app_id,am.fd_enable_flow,ar.fd_operation_id,am.fd_application_id from modeling_auth_role ar,modeling_app_model am where ar.fd_app_id=am.fd_id and fd_alias is not null and fd_type != '2'";
		try {
			List<Map<String, String>> list = jt.query(sql,
					new RowMapper() {
						@Override
						public Object mapRow(ResultSet rs, int row)
								throws SQLException {
							Map<String, String> map = new HashMap<String, String>(3);
							map.put("fd_id", rs.getString("fd_id"));
							map.put("fd_name", rs.getString("fd_name"));
							map.put("fd_alias", rs.getString("fd_alias"));
							map.put("fd_type", rs.getString("fd_type"));
							map.put("fd_auth_config", rs.getString("fd_auth_config"));
							map.put("fd_opr_code", rs.getString("fd_opr_code"));
							map.put("fd_opr_name", rs.getString("fd_opr_name"));
							map.put("fd_app_id", rs.getString("fd_app_id"));
							map.put("fd_enable_flow", rs.getString("fd_enable_flow"));
							map.put("fd_operation_id", rs.getString("fd_operation_id"));
							map.put("fd_application_id", rs.getString("fd_application_id"));
							return map;
						}
					});
			if (log.isInfoEnabled()) {
				log.info("业务建模权限 ( " + list.size() + " ) 条");
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}

	public void handleRoleOpr() throws Exception {
		// A new data source and JdbcTemplate are created on every call.
		DataSource ds = KmssDataSourceFactory.createDataSource();
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		List<Map<String, String>> list = getModelingRoleOprs(jt);
		// A null or empty list makes loadAllAuth return without adding a module, and the loader
		// init still runs afterwards.
		this.loadAllAuth(list);
		loadAppData();
	}
	
	private void loadAppData() {
		LoaderHandler handler = new LoaderHandler();
		try {
			// Init failures are logged here and not rethrown, so handleRoleOpr does not fail
			// because of them.
			handler.init();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	
	private void loadAllAuth(List<Map<String, String>> list) throws Exception {
		if(list==null || list.isEmpty()){
			return;
		}
		SysCfgModule nm = new SysCfgModule();
		nm.setUrlPrefix("/sys/modeling/main/");
		StringBuffer roles = new StringBuffer();
		Map<String, List> all = new HashMap<String, List>();
		Set<String> reg = new HashSet<String>();
		JSONObject cfg = null;
		for (Map<String, String> map : list) {
			if ("0".equals(map.get("fd_type")) || "1".equals(map.get("fd_type"))) {
				if (roles.length() > 0) {
					roles.append(";");
				}
				// The alias is appended before its config is parsed, so a row with a blank or
				// malformed config still adds its role.
				roles.append(map.get("fd_alias"));
				if (StringUtil.isNotNull(map.get("fd_auth_config"))) {
					// Reset so that a parse failure cannot leave the previous row's config in cfg.
					cfg = null;
					try {
						cfg = JSONObject.fromObject(map.get("fd_auth_config"));
						// The application id travels inside the config so that addRequest can
						// build the business-admin role name from it.
						cfg.put("fd_application_id", map.get("fd_application_id"));
					} catch (Exception ex) {
						log.warn(map.get("fd_id") + "," + map.get("fd_name") + "," + map.get("fd_opr_name")
								+ "配置文件格式有错！");
						continue;
					}
					// This lies outside the try, so a config without requestPath throws out of
					// loadAllAuth and no module is added.
					String path = cfg.getString("requestPath");
					List<JSONObject> tmp = null;
					// Configs that share a path end up in one list. For example, two rows with
					// requestPath "/x.do" give one entry holding both configs, which later become
					// one request with two queries.
					if (all.containsKey(path)) {
						tmp = all.get(path);
						tmp.add(cfg);
					} else {
						tmp = new ArrayList<JSONObject>();
						tmp.add(cfg);
						all.put(path, tmp);
					}
				}
			}
		}
		// For example, aliases ROLE_A and ROLE_B give "ROLE_A;ROLE_B".
		nm.setRoles(roles.toString());
		if (log.isDebugEnabled()) {
			log.debug("roles:" + roles);
			log.debug("config:" + all);
		}
		for (Iterator<Entry<String, List>> ite = all.entrySet().iterator(); ite.hasNext();) {
			Entry<String, List> entry = ite.next();
			addRequest(nm, entry.getKey(), entry.getValue());
		}
		// Both filter builders read nm.getRoles(), so setRoles has to run before them.
		addFilters4Flow(nm);
		addFilters4Simple(nm);
		SysConfigs.getInstance().addModule(nm);
	}
	
	/**
	 * Same grouping as loadAllAuth, but only for type 0 rows and without adding fd_application_id
	 * to the configs. The roles and configs are logged at warn level.
	 */
	private void loadAuth(List<Map<String, String>> list) throws Exception {
		if(list==null || list.isEmpty()){
			return;
		}
		SysCfgModule nm = new SysCfgModule();
		nm.setUrlPrefix("/sys/modeling/main/");
		StringBuffer roles = new StringBuffer();
		Map<String, List> all = new HashMap<String, List>();
		JSONObject cfg = null;
		for (Map<String, String> map : list) {
			if ("0".equals(map.get("fd_type"))) {
				if (roles.length() > 0) {
					roles.append(";");
				}
				roles.append(map.get("fd_alias"));
				if (StringUtil.isNotNull(map.get("fd_auth_config"))) {
					cfg = null;
					try {
						cfg = JSONObject.fromObject(map.get("fd_auth_config"));
					} catch (Exception ex) {
						log.warn(map.get("fd_id") + "," + map.get("fd_name") + ","
								+ map.get("fd_opr_name") + "配置文件格式有错！");
						continue;
					}
					String path = cfg.getString("requestPath");
					List<JSONObject> tmp = null;
					if (all.containsKey(path)) {
						tmp = all.get(path);
						tmp.add(cfg);
					} else {
						tmp = new ArrayList<JSONObject>();
						tmp.add(cfg);
						all.put(path, tmp);
					}
				}
			}
		}
		nm.setRoles(roles.toString());
		log.warn("role:" + roles);
		log.warn("config:" + all);
		for (Iterator<Entry<String, List>> ite = all.entrySet().iterator(); ite.hasNext();) {
			Entry<String, List> entry = ite.next();
			addRequest(nm, entry.getKey(), entry.getValue());
		}
		addFilters4Flow(nm);
		addFilters4Simple(nm);
		SysConfigs.getInstance().addModule(nm);
	}

	/**
	 * Handles type 1 rows only and registers requests without adding any filter sets.
	 */
	private void loadAuth4Extend(List<Map<String, String>> list)
			throws Exception {
		if (list == null || list.isEmpty()) {
			return;
		}
		SysCfgModule nm = new SysCfgModule();
		nm.setUrlPrefix("/sys/modeling/main/");
		StringBuffer roles = new StringBuffer();
		Map<String, List> all = new HashMap<String, List>();
		JSONObject cfg = null;
		for (Map<String, String> map : list) {
			if ("1".equals(map.get("fd_type"))) {
				if (roles.length() > 0) {
					roles.append(";");
				}
				roles.append(map.get("fd_alias"));
				if (StringUtil.isNotNull(map.get("fd_auth_config"))) {
					cfg = null;
					try {
						cfg = JSONObject.fromObject(map.get("fd_auth_config"));
					} catch (Exception ex) {
						log.warn(map.get("fd_id") + "," + map.get("fd_name")
								+ "," + map.get("fd_opr_name") + "配置文件格式有错！");
						continue;
					}
					String path = cfg.getString("requestPath");
					List<JSONObject> tmp = null;
					if (all.containsKey(path)) {
						tmp = all.get(path);
						tmp.add(cfg);
					} else {
						tmp = new ArrayList<JSONObject>();
						tmp.add(cfg);
						all.put(path, tmp);
					}
				}
			}
		}
		nm.setRoles(roles.toString());
		for (Iterator<Entry<String, List>> ite = all.entrySet().iterator(); ite
				.hasNext();) {
			Entry<String, List> entry = ite.next();
			addRequest(nm, entry.getKey(), entry.getValue());
		}
		SysConfigs.getInstance().addModule(nm);
	}

	/**
	 * Turns one path's configs into a single request with one query per config. Each list passed
	 * in has at least one element, because a list is only created together with its first config.
	 */
	private void addRequest(SysCfgModule nm, String path, List<JSONObject> list) {
		if (list.isEmpty()) {
			return;
		}
		SysCfgRequest request = new SysCfgRequest();
		request.setPath(path);
		String requestParam = "";
		for (JSONObject js : list) {
			// The first config that has requestParam sets it for the whole request; any later
			// values are ignored.
			if (js.containsKey("requestParam")) {
				requestParam = js.getString("requestParam");
				break;
			}
		}
		if (StringUtil.isNotNull(requestParam)) {
			request.setValidatorParameter(requestParam);
		}
		for (JSONObject js : list) {
			SysCfgQuery query = new SysCfgQuery();
			query.setQueryString(js.getString("query"));
			if (js.containsKey("validator")) {
				String validator = js.getString("validator");
				// 非查看操作，追加业务管理员角色验证
				if (!"method=view".equals(query.getQueryString())) {
					// Only the exact query "method=view" skips the prefix. For example,
					// "method=edit" with validator V and application id abc gives
					// "roleValidator(role=ROLE_MODELING_BUSINESS_ADMIN_abc)|V", and
					// "method=view&x=1" is prefixed too.
					validator = "roleValidator(role=ROLE_MODELING_BUSINESS_ADMIN_"
									+ js.getString("fd_application_id")
									+ ")|" + validator;
				}
				query.setValidator(validator);
			}
			// A config without a validator still adds its query, just with no validator set.
			request.addQuery(query);
		}
		nm.addRequest(request);
	}

	// 流程建模添加的过滤规则
	private void addFilters4Flow(SysCfgModule nm) {
		// Fixed rules for the flow main model: a creator match on docCreator, reader rules on
		// authAllReaders and on authReaderFlag=1, and an editor rule on authAllEditors.
		SysCfgFilters filters = new SysCfgFilters();
		filters.setModelName("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
		SysCfgFilter filter = new SysCfgFilter();
		filter.setType("creator");
		filter.setExpression("authFieldFilter(field=docCreator.fdId)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_READER");
		filter.setExpression("authFieldFilter(field=authAllReaders.fdId)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_READER");
		filter.setExpression("flagFieldFilter(field=authReaderFlag,value=1)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_EDITOR");
		filter.setExpression("authFieldFilter(field=authAllEditors.fdId)");
		filters.addFilter(filter);
		// 如果当前应用有该应用的阅读者角色，则添加对应的只读过滤规则
		this.addModelingReaderFilter(nm, filters);
		nm.addFilters(filters);
	}

	/**
	 * Collects every role whose name contains ROLE_SYS_MODELING_READER. For example,
	 * "ROLE_SYS_MODELING_READER_a;ROLE_B" gives
	 * modelingRoleFilter(role=ROLE_SYS_MODELING_READER_a). If no role matches, or the role string
	 * is empty, no filter is added. Both filter builders call this, so the same reader rule goes
	 * into both sets.
	 */
	private void addModelingReaderFilter(SysCfgModule nm, SysCfgFilters filters) {
		if (StringUtil.isNotNull(nm.getRoles())) {
			String[] roles = nm.getRoles().split(";");
			StringBuffer sb = new StringBuffer();
			for (String role : roles) {
				if (role.indexOf("ROLE_SYS_MODELING_READER") != -1) {
					if (sb.length() > 0) {
						sb.append(";");
					}
					sb.append(role);
				}
			}
			if (sb.length() > 0) {
				SysCfgFilter filter = new SysCfgFilter();
				filter.setType("SYS_READER");
				filter.setExpression(
						"modelingRoleFilter(role=" + sb.toString() + ")");
				filters.addFilter(filter);
			}
		} else {
			return;
		}
	}

	// 简单应用添加的过滤规则
	private void addFilters4Simple(SysCfgModule nm) {
		// The same four rules as the flow set, applied to the simple main model.
		SysCfgFilters filters = new SysCfgFilters();
		filters.setModelName("com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
		SysCfgFilter filter = new SysCfgFilter();
		filter.setType("creator");
		filter.setExpression("authFieldFilter(field=docCreator.fdId)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_READER");
		filter.setExpression("authFieldFilter(field=authAllReaders.fdId)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_READER");
		filter.setExpression("flagFieldFilter(field=authReaderFlag,value=1)");
		filters.addFilter(filter);
		filter = new SysCfgFilter();
		filter.setType("SYS_EDITOR");
		filter.setExpression("authFieldFilter(field=authAllEditors.fdId)");
		filters.addFilter(filter);
		// 如果当前应用有该应用的阅读者角色，则添加对应的只读过滤规则
		this.addModelingReaderFilter(nm, filters);
		nm.addFilters(filters);
	}
}
