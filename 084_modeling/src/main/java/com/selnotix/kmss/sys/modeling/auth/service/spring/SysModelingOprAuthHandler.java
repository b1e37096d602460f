/*
 * Builds URL access rules for modeling roles from the database and registers them with the global
 * configuration. handleRoleOpr opens a data source, and getModelingRoleOprs reads every role row
 * that has an alias and a type other than '2', together with its app model's flow flag. loadAuth
 * then splits the rows by that flag into two groups. addRequest turns each group into one request
 * rule whose queries pair an app model id and method with a role validator, and the finished
 * module is added through SysConfigs. A failed query or an empty result leaves the configuration
 * untouched.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgQuery;
import com.selnotix.kmss.sys.config.design.SysCfgRequest;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SysModelingOprAuthHandler {
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * 获得业务建模权限记录
	 */
	@SuppressWarnings("unchecked")
	private final List<Map<String, String>> getModelingRoleOprs(
			JdbcTemplate jt) {
		// The inner join keeps only roles whose app model exists, so fd_enable_flow is always the
		// owning model's flag.
		String sql = "select ar.fd_id,ar.fd_name,ar.fd_alias,ar.fd_type,ar.fd_url,ar.fd_opr_code,ar.fd_opr_name,"
				+ "ar.fd_app_id,am.fd_enable_flow from modeling_auth_role ar,modeling_app_model am "
				+ "where ar.fd_app_id=am.fd_id and fd_alias is not null and fd_type != '2'";

		try {
			List<Map<String,String>> list = jt.query(sql,  new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					Map<String,String> map = new HashMap<String,String>(3);
					map.put("fd_id", rs.getString("fd_id"));
					map.put("fd_name", rs.getString("fd_name"));
					map.put("fd_alias", rs.getString("fd_alias"));
					map.put("fd_type", rs.getString("fd_type"));
					map.put("fd_url", rs.getString("fd_url"));
					map.put("fd_opr_code", rs.getString("fd_opr_code"));
					map.put("fd_opr_name", rs.getString("fd_opr_name"));
					map.put("fd_app_id", rs.getString("fd_app_id"));
					map.put("fd_enable_flow", rs.getString("fd_enable_flow"));
					
					return map;
				}
			});
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("业务建模权限 ( ").append(list.size()).append(" ) 条").toString());
			}
			return list;
		} catch (Exception e) {
			log.error("业务建模权限加载失败", e);
			// Returning null instead of throwing makes loadAuth skip registration, so
			// handleRoleOpr completes without adding a module and the error is only logged.
			return null;
		}
	}

	public void handleRoleOpr() throws Exception {
		DataSource ds = KmssDataSourceFactory.createDataSource();
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		
		List<Map<String, String>> list = getModelingRoleOprs(jt);
		loadAuth(list);
	}

	/**
	 * 载入权限控制
	 * 
	 * @throws Exception
	 */
	private void loadAuth(List<Map<String, String>> list) throws Exception {
		if (list == null || list.isEmpty()) {
			return;
		}

		// 定义类映射配置
		SysCfgModule nm = new SysCfgModule();
		// URL前缀
		nm.setUrlPrefix("/sys/modeling/main/"); 
		// 角色
		StringBuffer roles = new StringBuffer();
		// 按非工作流下的和业务工作流下的分
		List<Map<String, String>> simples = new ArrayList<Map<String, String>>();
		List<Map<String, String>> lbpms = new ArrayList<Map<String, String>>();

		for (Map<String, String> map : list) {
			// The role list joins every alias with semicolons, e.g. aliases R1 and R2 give
			// "R1;R2"; duplicate aliases are kept.
			if (roles.length() > 0) {
				roles.append(";");
			}
			roles.append(map.get("fd_alias"));
			
			// Only the string "1" counts as flow-enabled; null or any other value goes to the
			// non-flow group.
			if("1".equals(map.get("fd_enable_flow"))){
				lbpms.add(map);
			} else {
				simples.add(map);
			}
		}

		nm.setRoles(roles.toString());
		// 内置非工作流下权限
		addRequest(simples, nm, "modelingAppSimpleMain*","recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain");
		// 添加工作流下权限
		addRequest(lbpms, nm, "modelingAppModelMain*","recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
		
		SysConfigs.getInstance().addModule(nm);
	}
	
	private void addRequest(List<Map<String, String>> list, SysCfgModule nm, String path, String param) {
		// An empty group adds no request to the module.
		if(list.isEmpty()) {
			return;
		}
		// 添加权限映射请求
		SysCfgRequest request = new SysCfgRequest();
		request.setValidatorParameter(param);
		request.setPath(path);

		for (Map<String, String> map : list) {
			String oprCode = map.get("fd_opr_code");
			if(StringUtil.isNull(oprCode)) {
				continue;
			}
			// Each semicolon-separated code becomes its own query. For example, fd_opr_code
			// "add;edit" with app id A and alias R yields fdAppModelId=A&method=add and
			// fdAppModelId=A&method=edit, and both are checked by roleValidator(role=R).
			String[] codes = oprCode.split(";");
			for (String code : codes) {
				SysCfgQuery query = new SysCfgQuery();
				String queryString = new StringBuilder(
						"fdAppModelId=").append(map.get("fd_app_id"))
						.append("&").append("method=").append(code).toString();
				String validator = new StringBuilder(
						"roleValidator(role=").append(map.get("fd_alias"))
						.append(")").toString();
				query.setQueryString(queryString);
				query.setValidator(validator);
				request.addQuery(query);
			}
		}

		nm.addRequest(request);
	}
}
