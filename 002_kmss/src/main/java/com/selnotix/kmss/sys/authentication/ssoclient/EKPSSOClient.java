/*
 * Servlet filter that runs a configurable chain of EKPSSOFilter instances before the rest of the
 * servlet chain. init reads a properties file under WEB-INF, hands it to SsoConfigUtil, and
 * creates the classes named in filter.chain into the static processingFilters array, which destroy
 * empties. Per request, doFilter wraps the current Spring Security authentication and binds an
 * EKPSSOContext to the thread. It then runs an EKPSSOChain over the filters and passes the request
 * on only when the chain finished. The context is unbound afterwards in all cases.
 */
package com.selnotix.kmss.sys.authentication.ssoclient;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.authentication.TempMultiCredentialAuthentication;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.ClassUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * EKP SSO客户端过滤器，按配置文件中的责任链依次执行各SSO过滤器
 */
public class EKPSSOClient implements Filter {
	/**
	 * 过滤器责任链
	 */
	static EKPSSOFilter[] processingFilters;

	// session key
	private final static String SESSION_KEY = new StringBuilder(
			EKPSSOClient.class.getName()).append(".SK").toString();
	// 登陆用户保留于session中的参数
	private final static String USERNAME_KEY = "EKPSSOClient.USERNAME";

	// 标记内部过滤器的短包名
	private final static String INTERNAL_FILTER_PACKAGE_PATH = ".internalfilter.";

	// 责任链标记
	private final static String CONFIG_FILTER_CHAIN = "filter.chain";
	// 日志等级标记
	private final static String CONFIG_LOG_LVL = "log.level";
	// sso配置文件所在路径
	private final static String CONFIG_SSO_PATH = "sso-config.path";
	

	// 配置文件字段
	private final static String CONFIG_FILTER_FILE = "filterConfigFile";

	@Override
	public void init(FilterConfig config) throws ServletException {
		String configFileName = null;
		// A null FilterConfig yields a null file name, which init(String) rejects.
		if (config == null) {
			configFileName = null;
		} else {
			configFileName = config.getInitParameter(CONFIG_FILTER_FILE);
		}

		init(configFileName);
	}

	/**
	 * 加载解析配置文件
	 */
	public void init(String filterConfigFile) throws ServletException {
		if (StringUtil.isNull(filterConfigFile)) {
			String errorMsg = "未正确配置filterConfigFile初始参数。";
			Logger.error(errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
		
		Properties prop = new Properties();
		try {
			
			String webContentPath = PluginConfigLocationsUtil.getWebContentPath();
			// The name is appended to WEB-INF with no separator, so it must begin with one:
			// "/sso.properties" resolves to the web content path plus "/WEB-INF/sso.properties".
			File configFIle = new File(webContentPath+"/WEB-INF"+filterConfigFile);
			try (FileInputStream configIn = new FileInputStream(configFIle)) {
				// The file's parent directory is stored under sso-config.path before
				// SsoConfigUtil.init sees the properties.
				prop.load(configIn);
			}
			// 保存文件路径
			prop.put(CONFIG_SSO_PATH, configFIle.getParent());
			//解析配置文件
			SsoConfigUtil.init(prop);
		} catch (Exception e) {
			// Any failure while reading or parsing is logged with its cause, then rethrown as
			// IllegalArgumentException carrying only the message.
			String errorMsg = new StringBuilder("无法加载配置文件：")
					.append(filterConfigFile).toString();
			Logger.error(errorMsg, e);
			throw new IllegalArgumentException(errorMsg);
		}

		String logLevel = prop.getProperty(CONFIG_LOG_LVL);
		if (StringUtil.isNotNull(logLevel)) {// 不为空字符串且不为空
			Logger.setLevel(logLevel);
		}

		String filterChain = prop.getProperty(CONFIG_FILTER_CHAIN);
		// With no filter.chain entry this returns before processingFilters is touched, so it keeps
		// whatever it held before.
		if (filterChain == null || filterChain.length() < 1) {
			return;
		}

		String[] filterClassFullNames = filterChain.split(";");
		// 去重并补全内置（没指定包路径的）过滤器类名
		filterClassFullNames = distinctAndReplenish(filterClassFullNames);
		// The array is static, so it is shared by every instance of this filter and by every
		// request thread.
		processingFilters = new EKPSSOFilter[filterClassFullNames.length];// 重新指定

		for (int i = 0; i < filterClassFullNames.length; i++) {
			String clzName = filterClassFullNames[i];
			EKPSSOFilter filter = null;
			try {
				Class<?> filterClass = ClassUtils.forName(clzName);
				// Each class needs a public no-arg constructor and must implement EKPSSOFilter; it
				// is stored in the array before init(prop) runs.
				filter = (EKPSSOFilter) filterClass.newInstance();
				processingFilters[i] = filter;
				filter.init(prop);
			} catch (Exception e) {
				Logger.error(new StringBuilder("加载过滤器 ").append(clzName)
						.append(" 发生错误！").toString(), e);
				// The first filter that fails to load or initialise aborts init for the whole
				// client.
				throw new ServletException(e);
			}
		}
	}

	/**
	 * A name without a dot gets the internal filter package prepended. For example, "Foo" becomes
	 * com.selnotix.kmss.sys.authentication.ssoclient.internalfilter.Foo. Order is kept.
	 */
	private String[] distinctAndReplenish(String[] filterClassFullNames) {
		if (filterClassFullNames != null && filterClassFullNames.length > 0) {
			// 没指定包路径的，为内部的filter
			Set<String> names = new LinkedHashSet<>();
			String packageName = new StringBuilder(getClass().getPackage().getName())
				.append(INTERNAL_FILTER_PACKAGE_PATH).toString();
			for (int i = 0; i < filterClassFullNames.length; i++) {
				String clzName = filterClassFullNames[i];
				if (clzName.indexOf(".") == -1) {
					clzName = new StringBuilder(packageName).append(clzName).toString();
				}
				// LinkedHashSet keeps the first occurrence and the declared order; names are
				// compared after prefixing, so "Foo" and the fully qualified internal Foo count as
				// duplicates.
				if (names.add(clzName) == false && Logger.isWarnEnabled()) {
					Logger.warn(new StringBuilder("发现重复声明的过滤器类名：").append(clzName).toString());
				}
			}
			filterClassFullNames = names.toArray(new String[names.size()]);
		}
		return filterClassFullNames;
	}

	@Override
	public void destroy() {
		if (processingFilters != null) {
			for (int i = 0; i < processingFilters.length; i++) {
				// Errors from one filter's destroy are ignored so the remaining filters are still
				// destroyed and released.
				try {
					processingFilters[i].destroy();
				} catch (Exception e) {
					// 忽略错误
				}
				processingFilters[i] = null;
			}
			processingFilters = null;
		}
	}

	public static EKPSSOFilter[] getProcessingFilters() {
		return processingFilters;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {

		if (processingFilters == null || processingFilters.length == 0) {// 未配置过滤器则跳过插件
			chain.doFilter(req, res);
			return;
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		// getSession(false) never creates a session; without an existing one, SSO processing is
		// skipped and the request simply proceeds.
		HttpSession session = request.getSession(false);
		if (session == null) {
			Logger.warn("无法获取Session对象，EKP SSO客户端无法正常运行！");
			chain.doFilter(req, res);
			return;
		}

		if (Logger.isDebugEnabled()) {
			Logger.debug("   before=====session found");
			Logger.debug(request.getRequestURL().toString());
		}

		// 获取原认证信息
		Authentication prevAuthentication = SecurityContextHolder.getContext().getAuthentication();
		TempMultiCredentialAuthentication tempAuth = null;
		// With no prior authentication, tempAuth stays null and the context is initialised with
		// null.
		if (prevAuthentication !=null) {
			tempAuth = new TempMultiCredentialAuthentication(prevAuthentication);
		}
		if (Logger.isDebugEnabled()) {
			Logger.debug(new StringBuilder(
							"get from session attribute prevAuthentication=======")
							.append(prevAuthentication).toString());
		}

		//初始化上下文
		EKPSSOContext context = EKPSSOContext.initThreadLocal(tempAuth,
                new HashMap<>(), request, response);

		try {

			//初始化用户共享区数据
			EKPSSOUserData.getInstance()
					.setOriginAuthentication(context.getOriginAuthentication());
			
			// A new chain is built per request because it holds its own position counter.
			EKPSSOChain ssoChain = new EKPSSOChain(context, processingFilters);
			ssoChain.doNextFilter();

			// 责任链全部执行完毕才继续后续过滤
			if (ssoChain.isFinish()) {
				TempMultiCredentialAuthentication currentAuthentication = context.getCurrentAuthentication();

				// The final authentication is kept in the context parameters under
				// "EKPSSOClient.USERNAME".
				context.setParameter(USERNAME_KEY, currentAuthentication);
				if (Logger.isDebugEnabled()) {
					Logger.debug(new StringBuilder(
							"put parameter[EKPSSOClient.USERNAME , ")
							.append(currentAuthentication).append("]").toString());
				}

				chain.doFilter(request, response);
			}
		} finally {
			// Unbinding in finally keeps this context from leaking to the next request handled on
			// the same thread, even when a filter throws.
			EKPSSOContext.removeThreadLocal();
		}

	}
}
