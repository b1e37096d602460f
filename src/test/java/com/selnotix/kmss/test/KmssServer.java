package com.selnotix.kmss.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * The program as the host starts it (target/webapp: web.xml and every part's configuration) in an
 * embedded Jetty on the MariaDB of kmssconfig.properties, once per test JVM, and the requests a
 * browser sends to it.
 */
public final class KmssServer {

	private static String base;

	private static WebAppContext webApp;

	/** The header naming the user a request of {@link #page} runs as; only the test filter reads it. */
	private static final String AS_USER = "X-Test-As-User";

	/** One answer: status, redirect target and body. */
	public static final class Response {
		public final int status;
		public final String location;
		public final String body;
		public final byte[] bytes;
		public final String cookie;

		Response(HttpURLConnection conn) throws Exception {
			status = conn.getResponseCode();
			location = conn.getHeaderField("Location");
			String set = conn.getHeaderField("Set-Cookie");
			cookie = set == null ? null : set.split(";")[0];
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream i = in) {
					i.transferTo(out);
				}
			}
			bytes = out.toByteArray();
			body = new String(bytes, StandardCharsets.UTF_8);
		}
	}

	private KmssServer() {
	}

	/**
	 * Starts the program once in this JVM, for every test class that runs in it, and answers its base URL. The test
	 * JVMs start it on MariaDB one at a time (its named lock): the first start on an empty database makes the
	 * administrator and the other accounts.
	 */
	public static synchronized String start() throws Exception {
		if (base == null) {
			ownWebContent();
			boolean mariaDb = ResourceUtil.getKmssConfigString("hibernate.connection.url").startsWith("jdbc:mariadb:");
			try (Connection lock = mariaDb ? namedLock("kmss.test.start") : null) {
				startNow();
			}
		}
		return base;
	}

	private static void startNow() throws Exception {
		Server server = new Server(0);
		// the web content the program reads its settings from (this JVM's own copy of target/webapp, or of that of KmssSettings)
		webApp = new WebAppContext(PluginConfigLocationsUtil.getWebContentPath(), "/");
		// the classes are the test class path's (target/classes and the dependencies)
		webApp.setParentLoaderPriority(true);
		webApp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		FilterHolder asUser = new FilterHolder(new AsUserFilter());
		asUser.setName("testAsUser");
		webApp.getServletHandler().addFilter(asUser);
		FilterMapping mapping = new FilterMapping();
		mapping.setFilterName("testAsUser");
		mapping.setPathSpec("/*");
		mapping.setDispatcherTypes(EnumSet.of(DispatcherType.REQUEST));
		webApp.getServletHandler().prependFilterMapping(mapping);
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * The test JVMs run side by side, and the program writes into its web content (a designed form's pages, and the
	 * mapping files of the form tables, which each table's publish deletes and writes again before it reads them):
	 * each JVM starts on web content of its own, hard links of the shared one, as each node of a cluster has its own.
	 */
	private static void ownWebContent() throws Exception {
		Path own = Paths.get("target", "kmss-jvm-" + ProcessHandle.current().pid(), "webapp").toAbsolutePath();
		KmssSettings.delete(own.getParent());
		KmssSettings.link(Paths.get(PluginConfigLocationsUtil.getWebContentPath()), own);
		Field path = PluginConfigLocationsUtil.class.getDeclaredField("webContentPath");
		path.setAccessible(true);
		path.set(null, own.toString().replace('\\', '/'));
	}

	/** Logs in through the login form; answers the session cookie, or null when refused. */
	public static String login(String user, String password) throws Exception {
		Response r = post(null, "/j_acegi_security_check", "j_username", user, "j_password", password);
		return r.location != null && !r.location.contains("login_error") ? r.cookie : null;
	}

	public static Response get(String cookie, String path) throws Exception {
		return new Response(open(cookie, path));
	}

	/** A form post of name, value pairs. */
	public static Response post(String cookie, String path, String... nameValues) throws Exception {
		try (Connection lock = systemInitLock(nameValues)) {
			return postNow(cookie, path, nameValues);
		}
	}

	private static Response postNow(String cookie, String path, String... nameValues) throws Exception {
		HttpURLConnection conn = open(cookie, path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Response(conn);
	}

	/**
	 * Sends a form post into the running server as the given user, entering behind the login and
	 * licence filters the way {@link #dispatch} does: the action runs in the servlet container and
	 * its forward is rendered by the JSP engine. The answer holds the status, redirect and page.
	 */
	public static Response page(String user, String path, String... nameValues) throws Exception {
		return send(null, user, "POST", path, nameValues);
	}

	/** As page, in the session of an earlier answer (its cookie). */
	public static Response pageIn(String cookie, String user, String path, String... nameValues) throws Exception {
		return send(cookie, user, "POST", path, nameValues);
	}

	/** As page, sent as a GET with the pairs in the query string. */
	public static Response pageGet(String user, String path, String... nameValues) throws Exception {
		return send(null, user, "GET", path, nameValues);
	}

	private static Response send(String cookie, String user, String httpMethod, String path, String[] nameValues)
			throws Exception {
		try (Connection lock = systemInitLock(nameValues)) {
			return sendNow(cookie, user, httpMethod, path, nameValues);
		}
	}

	/**
	 * Test code only: the scheduler's system init rewrites the job table that the test JVMs, run side by side,
	 * share; a request asking for it waits for MariaDB's named lock, which closing the connection gives back.
	 */
	static Connection systemInitLock(String[] nameValues) throws Exception {
		return Arrays.asList(nameValues).contains("systemInit") ? namedLock("kmss.test.systemInit") : null;
	}

	/** Waits for MariaDB's named lock; the lock is held until the answered connection closes (or the JVM ends). */
	public static Connection namedLock(String name) throws Exception {
		Connection db = DriverManager.getConnection(ResourceUtil.getKmssConfigString("hibernate.connection.url"),
				ResourceUtil.getKmssConfigString("hibernate.connection.userName"),
				ResourceUtil.getKmssConfigString("hibernate.connection.password"));
		try (PreparedStatement statement = db.prepareStatement("select get_lock(?, 3600)")) {
			statement.setString(1, name);
			statement.executeQuery().close();
		}
		return db;
	}

	/**
	 * Held while a test changes the password security settings or logs in through the login form: the settings,
	 * which the test JVMs share, decide whether a login needs a code or locks its user. This JVM then reads them from
	 * the database again.
	 */
	public static Connection loginSettingsLock() throws Exception {
		return settingsLock(PasswordSecurityConfig.class);
	}

	/**
	 * Held while a test changes a settings row that tests of other JVMs change too (each save writes all its values):
	 * the JVMs take turns, and this one then reads the row from the database again.
	 */
	public static Connection settingsLock(Class<? extends BaseAppConfig> settings) throws Exception {
		start();
		Connection lock = namedLock("kmss.test." + settings.getName());
		new KmssCache(BaseAppConfig.class).remove(settings.getName(), true);
		return lock;
	}

	private static Response sendNow(String cookie, String user, String httpMethod, String path, String[] nameValues)
			throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		boolean get = "GET".equals(httpMethod);
		HttpURLConnection conn = open(cookie, get && form.length() > 0 ? path + "?" + form : path);
		conn.setRequestProperty(AS_USER, user);
		if (!get) {
			conn.setRequestMethod(httpMethod);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Response(conn);
	}

	/**
	 * Test code only: a request that names its user in the AS_USER header is handed, as that user,
	 * straight to its servlet (a forward, which the program's REQUEST filters do not see).
	 */
	static final class AsUserFilter implements Filter {
		@Override
		public void init(FilterConfig config) {
		}

		@Override
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws java.io.IOException,
				javax.servlet.ServletException {
			HttpServletRequest request = (HttpServletRequest) req;
			String user = request.getHeader(AS_USER);
			if (user == null) {
				chain.doFilter(req, res);
				return;
			}
			request.setCharacterEncoding("UTF-8");
			KMSSUser kmssUser = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
					.loadUserByUsername(user);
			SecurityContextHolder.getContext().setAuthentication(
					new UsernamePasswordAuthenticationToken(kmssUser, null, kmssUser.getAuthorities()));
			String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
			try {
				request.getRequestDispatcher(path).forward(req, res);
			} finally {
				SecurityContextHolder.clearContext();
			}
		}

		@Override
		public void destroy() {
		}
	}

	private static HttpURLConnection open(String cookie, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * Hands a request straight to the program's dispatcher servlet in this JVM, as the given user
	 * (loaded by the program's user service): where a request arrives once the filters in front of
	 * it (login, licence check) have let it through. The answer holds the forward or redirect.
	 */
	public static MockHttpServletResponse dispatch(String user, String path, String... nameValues)
			throws Exception {
		return dispatch("POST", user, path, nameValues);
	}

	/** As dispatch, sent as a GET (for the methods that answer only GET, such as delete). */
	public static MockHttpServletResponse dispatchGet(String user, String path, String... nameValues)
			throws Exception {
		return dispatch("GET", user, path, nameValues);
	}

	private static MockHttpServletResponse dispatch(String httpMethod, String user, String path,
			String[] nameValues) throws Exception {
		start();
		MockHttpServletRequest request = new MockHttpServletRequest(webApp.getServletContext(), httpMethod, path);
		request.setServletPath(path);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		KMSSUser kmssUser = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername(user);
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(kmssUser, null, kmssUser.getAuthorities()));
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			webApp.getServletHandler().getServlet("dispatcher").getServlet().service(request, response);
		} finally {
			RequestContextHolder.resetRequestAttributes();
			SecurityContextHolder.clearContext();
		}
		return response;
	}

	/** As page, posting the JSON text as the body (for handlers that read a @RequestBody). */
	public static Response pageJson(String user, String path, String json) throws Exception {
		HttpURLConnection conn = open(null, path);
		conn.setRequestProperty(AS_USER, user);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new Response(conn);
	}

	/** A command-line main, run here. */
	public interface Main {
		void run() throws Exception;
	}

	/** What a main prints on standard output (UTF-8), trimmed. */
	public static String printed(Main main) throws Exception {
		java.io.PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setOut(new java.io.PrintStream(bytes, true, "UTF-8"));
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8").trim();
	}
}
