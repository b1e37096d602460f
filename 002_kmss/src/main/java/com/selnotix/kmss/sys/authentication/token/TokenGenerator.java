package com.selnotix.kmss.sys.authentication.token;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.util.ClassUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for token generators, and the process-wide holder of the one in use.
 * loadFromKeyFile reads a properties file and creates the subclass named by instance.class, a
 * simple name resolved in this package that defaults to LRTokenGenerator. It copies the cookie
 * name, domain and max age, splits the domain list on ';', and lets the subclass read its keys
 * through init. Only then does it publish the object in the volatile static field that getInstance
 * returns, so getInstance throws until a load succeeds. storeToKeyFile writes the same properties
 * back, and the subclass adds its key lines so the file can be loaded again.
 */
public abstract class TokenGenerator {

	public static final String COOKIE_NAME = "cookie.name";

	public static final String COOKIE_MAXAGE = "cookie.maxAge";

	public static final String COOKIE_DOMAIN = "cookie.domain";

	public static final String INSTANCE_CLASS = "instance.class";

	private static Logger logger = LoggerFactory
			.getLogger(TokenGenerator.class);

	/**
	 * volatile makes a generator assigned by one thread visible to callers of getInstance on other
	 * threads.
	 */
	private static volatile TokenGenerator generator;

	private String cookieName;

	private String domain;

	public static TokenGenerator getInstance() throws IllegalAccessError {
		if (generator == null) {
			throw new IllegalAccessError(
					"Token生成器尚未初始化，请在调用该代码之前先调用方法：TokenGenerator.loadFromKeyFile");
		}
		return generator;
	}

	public static boolean isInitialized() {
		if (generator != null) {
			return true;
		}
		return false;
	}

	public static TokenGenerator loadFromKeyFile(String filePath)
			throws Exception {
		Properties prop = new Properties();
		SysConfigAdminUtil.loadProperties(prop,
				SysConfigAdminUtil.loadTokenKeyFileProperties(filePath,
						SysConfigAdminUtil.isEncryptEnabled()), null);
		String cls = prop.getProperty(INSTANCE_CLASS);
		if (StringUtil.isNull(cls)) {
			cls = "LRTokenGenerator";
		}

		// For example, "LRTokenGenerator" becomes
		// "com.selnotix.kmss.sys.authentication.token.LRTokenGenerator".
		cls = new StringBuilder(TokenGenerator.class.getPackage().getName())
				.append(".").append(cls).toString();

		// The static field is assigned only after the settings below are applied.
		TokenGenerator loaded = (TokenGenerator) ClassUtils.forName(cls).newInstance();
		loaded.cookieName = prop.getProperty(COOKIE_NAME);
		loaded.domain = prop.getProperty(COOKIE_DOMAIN);
		// cookie.maxAge and cookie.domain must be present: a missing or non-numeric age, or a
		// missing domain, throws here. Any failure in these steps leaves a previously published
		// generator in place.
		loaded.maxAge = Integer.parseInt(prop.getProperty(COOKIE_MAXAGE));
		loaded.domains = loaded.domain.split(";");
		loaded.init(prop);
		generator = loaded;

		return generator;
	}

	protected abstract void init(Properties prop) throws Exception;

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * The default is 43200 seconds, or 12 hours. LRTokenGenerator adds this many seconds to the
	 * issue time to set expiry, and loadFromKeyFile replaces it with cookie.maxAge.
	 */
	private long maxAge = 12 * 60 * 60;

	public long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	public abstract Token generateTokenByTokenString(String tokenString);

	public abstract Token generateTokenByUserName(String username);

	/**
	 * Writes the simple class name so loadFromKeyFile can resolve it in this package again. Lines
	 * end in CRLF, and an existing file is overwritten.
	 */
	public void storeToKeyFile(String filename) throws Exception {
		String instance = getClass().getName();
		int index = instance.lastIndexOf('.');
		instance = instance.substring(index + 1);
		StringBuffer sb = new StringBuffer();
		sb.append(INSTANCE_CLASS).append("=").append(instance).append("\r\n");
		sb.append(COOKIE_NAME).append("=").append(cookieName).append("\r\n");
		sb.append(COOKIE_MAXAGE).append("=").append(maxAge).append("\r\n");
		sb.append(COOKIE_DOMAIN).append("=").append(domain).append("\r\n");
		sb.append(getKeyFileString());

		File keyFile = new File(filename);
		PrintWriter writer = new PrintWriter(new FileWriter(keyFile));
		writer.print(sb);
		writer.close();
	}

	protected abstract String getKeyFileString();

	public static void main(String[] args) throws Exception {

		// Loads the "LRToken" resource next to this class, issues a token for a sample user and
		// logs it. It then tries to parse a fixed token string and logs the result only when
		// parsing does not return null.
		String path = TokenGenerator.class.getResource("LRToken").getPath();
		TokenGenerator generator = TokenGenerator.loadFromKeyFile(path);

		logger.info("通过用户名生成Token");
		String username = "test01";
		Token token = generator.generateTokenByUserName(username);

		logger.info("{}", token.getUsername());
		logger.info("通过用户名生成Token {}", token.isExpired());
		logger.info("{}", token.toString());

		logger.info("反解释前面生成的Token");
		String tokenstr = token.toString();
		logger.info("{}", token.getUsername());
		logger.info("反解释前面生成的Token {}", token.isExpired());
		logger.info("{}", token.toString());

		logger.info("用Token字符串生成Token");
		tokenstr = "AAECAzRDQTJERTdDNENBMkU1ODRDTj10ZXN0MDEvTz13b3JsZLZw8JEQfGFQUBPmhihSve2SIfR0";
		token = generator.generateTokenByTokenString(tokenstr);
		if (token != null) {
			logger.info("{}", token.getUsername());
			logger.info("用Token字符串生成Token {}", token.isExpired());
			logger.info("{}", token.toString());
		}
	}

	private String[] domains;

	/**
	 * Returns the first trimmed domain that ends the given URL. With domains "a.com" and " b.com",
	 * the URL "x.b.com" gives "b.com". The result is null when no domains were set or none
	 * matches.
	 */
	public String getSuitedDomain(String appurl) {
		if (domains == null) {
			return null;
		}
		for (String domain : domains) {
			if (appurl.endsWith(domain.trim())) {
				return domain.trim();
			}
		}
		return null;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	public String[] getDomains() {
		return domains;
	}
}
