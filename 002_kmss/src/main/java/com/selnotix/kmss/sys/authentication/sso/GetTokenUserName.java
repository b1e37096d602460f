/*
 * Reads the user name out of a single sign-on token cookie on an incoming servlet request.
 * getTokenUserName loads the shared TokenGenerator from a key file under the web app's WEB-INF/lib
 * when it is not yet initialized. It then reads the cookie name from that same file, takes that
 * cookie's value from the raw Cookie header and asks the generator to rebuild a token from it. The
 * web content root, the key file path and the cookie name are cached in static fields once worked
 * out, so later calls reuse them.
 */
package com.selnotix.kmss.sys.authentication.sso;

import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  
 * 获取LTPA_Token中的 用户名
 * 
 * */
public class GetTokenUserName {
	
	
	private static Logger logger = LoggerFactory
	.getLogger(GetTokenUserName.class);

	/**
	 * Parses the raw Cookie header rather than request.getCookies(). It splits on ';', trims each
	 * pair and compares the text before the first '=' to the wanted name, ignoring case. It
	 * returns everything after that first '=' of the first match, so "a=1; LtpaToken=x=y" with
	 * name "ltpatoken" gives "x=y". Returns null when the header is empty or no pair matches.
	 */
	private static String getCookie(HttpServletRequest request, String cookieName) {
		String cookieHeader = request.getHeader("Cookie");
		if (StringUtil.isNotNull(cookieHeader)) {
			String cookies[] = cookieHeader.split(";");
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					String cookie = cookies[i].trim();
					if (cookie.indexOf("=") > -1) {
						if(cookie.substring(0, cookie.indexOf("=")).equalsIgnoreCase(cookieName))
							return cookie.substring(cookie.indexOf("=") + 1, cookie.length());
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the user name held in the token rebuilt from the request's cookie, or null when the
	 * generator yields no token.
	 */
	public static String getTokenUserName(ServletRequest req, ServletResponse res)
			throws IOException, ServletException {
		 HttpServletRequest request = (HttpServletRequest)req;

		// 初始化Token生成器
		if (!TokenGenerator.isInitialized()) {
			// 初始化Token生成器
			initTokenGenerator();
		}
		 
		String cookieName = getCookieName();
		String tokenString = getCookie(request, cookieName);
		// tokenString is null when no matching cookie exists; it is passed on as is.
		Token tokens = TokenGenerator.getInstance().generateTokenByTokenString(tokenString);
		if(tokens!=null){
			String username=tokens.getUsername();
			 
			return username;
		}else{
			return null;
		}
		
	}

	/**
	 * 初始化Token生成器
	 * 
	 * @return void 返回类型
	 */
	private static void initTokenGenerator() {
		// A key file load failure is wrapped in ServletException and then caught by the outer
		// block, so every failure reaches the caller as IllegalArgumentException.
		try {
			try {
				// 装载Token密钥文件
				TokenGenerator.loadFromKeyFile(getTokenConfigPath());
			} catch (Exception e) {
				// 抛出异常
				throw new ServletException(e);
			}
		} catch (Exception e) {
			// 日志错误信息
			String errorMsg = null;
			// The path is fetched again only to build the message; if that lookup throws too, the
			// message stays null.
			try {
				errorMsg = "无法加载配置文件：" + getTokenConfigPath();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error(e1.getMessage());
			}
			logger.error(errorMsg);
			// 抛出异常
			throw new IllegalArgumentException(errorMsg);
		}
	}

	/**
	 * Web content root, cached after the first successful lookup; null means not yet found.
	 */
	private static String webContentPath = null;

	/**
	 * Key file path, built once from the web content root.
	 */
	private static String tokenPath = null;

	/**
	 * Cookie name, cached once read from the key file or set to the fallback.
	 */
	private static String cookieName = null;

	/**
	 * 获取项目运行路径
	 * 
	 * @return String 返回类型
	 */
	public static String getWebContentPath() {
		// Searches the class-path roots named "/" for one ending in WEB-INF/classes/, adding a
		// trailing slash first so roots without one still match. It keeps the part before
		// "/WEB-INF/" and drops any "file:" prefix, so "/opt/app/WEB-INF/classes/" gives
		// "/opt/app". If no root matches, getWebContentPath2 is used. Exceptions are only printed
		// and leave the field null, so the next call tries again.
		if (webContentPath == null) {
			URL url = null;

			try {
				Enumeration urls = Thread.currentThread().getContextClassLoader()
						.getResources("/");

				while (urls.hasMoreElements()) {
					URL tmpUrl = (URL) urls.nextElement();
					String tmpPath = tmpUrl.getPath();

					if (!tmpPath.endsWith("/")) {
						tmpPath += "/";
					}

					if (tmpPath.endsWith("WEB-INF/classes/")) {
						url = tmpUrl;
						break;
					}
				}

				if (url != null) {
					String path = url.getPath().substring(0,
							url.getPath().lastIndexOf("/WEB-INF/"));

					if (path.startsWith("file:")) {
						path = path.substring(5);
					}

					webContentPath = path;
				} else {
					webContentPath = getWebContentPath2();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return webContentPath;
	}

	/**
	 * Finds this class's own .class resource and keeps its path up to the last "/WEB-INF/",
	 * stripping "file:". For a class inside a jar,
	 * "file:/opt/app/WEB-INF/lib/x.jar!/com/.../GetTokenUserName.class" gives "/opt/app". The
	 * result is not cached here.
	 */
	public static String getWebContentPath2() {
		URL url = Thread.currentThread().getContextClassLoader()
				.getResource(
						GetTokenUserName.class.getName()
								.replace('.', '/')
								+ ".class");
		String webContentPath = url.getPath().substring(0,
				url.getPath().lastIndexOf("/WEB-INF/"));

		if (webContentPath.startsWith("file:")) {
			webContentPath = webContentPath.substring(5);
		}

		return webContentPath;
	}

	/**
	 * 获取Token配置文件路径
	 * 
	 * @return
	 * @throws Exception
	 *             String 返回类型
	 */
	public static String getTokenConfigPath() throws Exception {
		// The key file is always WEB-INF/lib/LRToken under the web content root. When the root is
		// unknown this throws, and nothing is cached.
		if (tokenPath == null) {
			String contentPath = getWebContentPath();
			if (contentPath == null) {
				throw new Exception("无法获取项目运行路径");
			}
			tokenPath = contentPath + "/WEB-INF/lib/LRToken";
		}

		return tokenPath;
	}

	/**
	 * 获取Token配置文件属性
	 * 
	 * @param prop
	 * @param key
	 * @return
	 * @throws ServletException
	 *             String 返回类型
	 */
	public static String getConfigProperty(Properties prop, String key)
			throws ServletException {
		// Throws ServletException naming the key when StringUtil.isNull reports the value as
		// missing.
		String value = prop.getProperty(key);

		// 判断key是否存在
		if (StringUtil.isNull(value)) {
			throw new ServletException("SSO客户端配置文件中，未配置" + key + "属性");
		}
		return value;
	}

	/**
	 * 获取cookie设定名称
	 * 
	 * @return
	 *             String 返回类型
	 */
	public static String getCookieName() {
		// Loads the LRToken file as a properties file and takes domino.cookie.name, closing the
		// stream in finally. Any failure caches "LtpaToken" instead. If the property is absent,
		// the field stays null and the file is read again on the next call.
		if (cookieName == null) {
			Properties prop = new Properties();
			try {
				File configFIle = new File(getTokenConfigPath());
				FileInputStream in = new FileInputStream(configFIle);
				try {
					prop.load(in);
				} finally {
					in.close();
				}
				cookieName =  prop.getProperty("domino.cookie.name");
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				cookieName = "LtpaToken";
			}
		}
		return cookieName;
	}

}
