/*
 * Checks a username and password for callers outside the login filter. It tries every
 * authentication filter registered as a plugin extension first, and falls back to the password
 * hash stored in the local organization tables. The filter list is built lazily under the object's
 * lock from the extensions sorted by their order parameter, and each filter is initialised. A
 * filter match still requires an existing, available person, and the local fallback can be limited
 * by configuration to listed users.
 */
package com.selnotix.kmss.sys.authentication.interfaces;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class EKPValidateService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * When this setting is "true", the local database check is allowed only for the users named in
	 * excludeUser.
	 */
	private static String filterDisable = ResourceUtil
			.getKmssConfigString("kmss.authentication.processing.filter.disable");

	/**
	 * Names are separated by commas or semicolons with optional spaces, e.g. "admin, ops;guest"
	 * gives admin, ops and guest.
	 */
	private static String excludeUser = ResourceUtil
			.getKmssConfigString("kmss.authentication.processing.filter.exclude.user");

	private List<AbstractAuthenticationProcessingFilter> processingFilterList;

	private ISysOrgCoreService orgService;

	/**
	 * Rebuilds the list from scratch on every call, so repeated calls replace the filters rather
	 * than adding duplicates.
	 */
	public synchronized void initProcessingFilterList() throws Exception {
		processingFilterList = new ArrayList<AbstractAuthenticationProcessingFilter>();

		IExtension[] globalExtensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.authentication", "*",
				"authenticationProcessingFilter");

		// The list is a view over the array, so sorting reorders the extensions in place; lower
		// order values come first.
		List<IExtension> enabledExtensions = Arrays.asList(globalExtensions);

		Collections.sort(enabledExtensions, new Comparator<IExtension>() {
			@Override
			public int compare(IExtension o1, IExtension o2) {
				// The order parameter may arrive as an Integer or a String; the type of the first
				// extension decides how both values are read.
				Object obj1 = Plugin.getParamValue(o1, "order");
				Object obj2 = Plugin.getParamValue(o2, "order");
				int order1 = 0;
				int order2 = 0;
				if (obj1 instanceof Integer) {
					order1 = (Integer) obj1;
					order2 = (Integer) obj2;
				} else {
					order1 = Integer.valueOf((String) obj1);
					order2 = Integer.valueOf((String) obj2);
				}

				return order1 - order2;
			}
		});

		for (IExtension extesion : enabledExtensions) {
			String beanName = Plugin.getParamValueString(extesion, "bean");

			Object bean = SpringBeanUtil.getBean(beanName);
			// Every configured bean must be a Filter, or initialisation stops with an exception;
			// Filters that are not processing filters are accepted but not kept.
			if (!(bean instanceof Filter)) {
				throw new Exception(new StringBuilder("the bean:").append(
						beanName).append(
						" must implements the interface:Filter").toString());
			}
			if (bean instanceof AbstractAuthenticationProcessingFilter) {
				this.processingFilterList
						.add((AbstractAuthenticationProcessingFilter) bean);
			}
		}

		// The filters are initialised with a null FilterConfig.
		this.init(null);
	}

	public void init(FilterConfig config) throws ServletException {
		for (AbstractAuthenticationProcessingFilter filter : this.processingFilterList) {
			filter.init(config);
		}
	}

	/**
	 * Returns true when any filter accepts the credentials and the person exists and is available;
	 * otherwise the local database decides.
	 */
	public boolean validate(String username, String password) throws Exception {
		// 扩展校验机制
		if (validatePasswordFilter(username, password)) {
			SysOrgPerson person = getOrgService().findByLoginName(username);
			if (person == null) {
				return false;
			}
			if (!person.getFdIsAvailable()) {
				return false;
			}
			return true;
		}
		return validateLocalDatabase(username, password);
	}

	/**
	 * Matches case-insensitively by lowercasing the stored login name; the username is also
	 * lowercased and trimmed before binding.
	 */
	private static String sql = "select sys_org_person.fd_password from sys_org_person left join sys_org_element on sys_org_person.fd_id = sys_org_element.fd_id "
			+ " where sys_org_element.fd_is_available = ? and lower(sys_org_person.fd_login_name) = ?";

	private boolean validateLocalDatabase(String username, String password)
			throws SQLException {

		// A null username here means local checks are turned off for this user.
		username = obtainUsername(username);
		if (username == null) {
			return false;
		}
		// 本地校验机制，需要验证本地用户
		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");

		Connection conn = null;
		PreparedStatement psselect = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			psselect = conn.prepareStatement(sql);
			if (StringUtil.isNotNull(username)) {
				username = username.toLowerCase().trim();
			}
			psselect.setBoolean(1, true);
			psselect.setString(2, username);
			rs = psselect.executeQuery();
			// Only the first matching row is read.
			boolean rcd = rs.next();
			if (!rcd) {
				return false;
			}
			String dbpassword = rs.getString(1);
			// An empty password is compared as-is to the stored value instead of being hashed.
			if ("".equals(password)) {
				if (password.equals(dbpassword)) {
					return true;
				}
				return false;
			}
			if (!StringUtil.isNotNull(dbpassword)) {
				return false;
			}
			// Otherwise the stored value must equal the MD5 string of the given password.
			if (!dbpassword.equals(MD5Util.getMD5String(password))) {
				return false;
			}
		} catch (SQLException e) {
			logger.error(new StringBuilder("校验本地数据库发生异常：").append(e).toString());
			// The SQL error is logged and rethrown, while finally still closes the result set,
			// statement and connection.
			throw e;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(psselect);
			JdbcUtils.closeConnection(conn);
		}
		return true;
	}

	/**
	 * Builds the list on the first call; the reference is read under the lock, but the loop runs
	 * outside it, and the first filter in order that accepts the credentials ends the search.
	 */
	public boolean validatePasswordFilter(String username, String password)
			throws Exception {
		List<AbstractAuthenticationProcessingFilter> filters;
		synchronized (this) {
			if (this.processingFilterList == null) {
				this.initProcessingFilterList();
			}
			filters = this.processingFilterList;
		}
		for (AbstractAuthenticationProcessingFilter filter : filters) {
			if (filter.validatePassword(username, password)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the username unchanged unless filterDisable is "true"; then only names listed in
	 * excludeUser pass, e.g. "ops" with list "admin,ops", and all others get null.
	 */
	protected String obtainUsername(String username) {
		if (!StringUtil.isNotNull(filterDisable)
				|| !"true".equalsIgnoreCase(filterDisable)) {
			return username;
		}
		if (StringUtil.isNotNull(excludeUser)) {
			String[] excludeUsers = excludeUser.split("\\s*[,;]\\s*");
			for (int i = 0; i < excludeUsers.length; i++) {
				if (excludeUsers[i].equals(username)) {
					return username;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Fetches the bean on every call and stores it, so a value given through setOrgService is
	 * replaced on the next call.
	 */
	public ISysOrgCoreService getOrgService() {
		orgService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		return orgService;
	}

	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}
}
