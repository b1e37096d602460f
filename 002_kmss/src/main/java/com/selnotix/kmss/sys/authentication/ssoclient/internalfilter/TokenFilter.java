/*
 * Reads a signed login token from a cookie before the rest of the SSO chain runs, sets the current
 * user from it, and after the chain finishes either issues a fresh token cookie or deletes the old
 * one. init must run first, because it loads the key file that TokenGenerator needs to decode and
 * generate tokens. The token is kept under one key in two places in the context: the parameter,
 * reused on the next read to skip decoding, and the tmp parameter, holding this request's original
 * value for writeToken to compare against. When Redis is enabled, issued tokens are also recorded
 * there, and those records decide whether a cookie may be deleted.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import com.selnotix.kmss.sys.authentication.CredentialCache;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOChain;
import com.selnotix.kmss.sys.authentication.ssoclient.EKPSSOContext;
import com.selnotix.kmss.sys.authentication.ssoclient.Logger;
import com.selnotix.kmss.sys.authentication.ssoclient.SsoConfigUtil;
import com.selnotix.kmss.sys.authentication.ssoclient.redis.RedisPoolUtil;
import com.selnotix.kmss.sys.authentication.token.Token;
import com.selnotix.kmss.sys.authentication.token.TokenGenerator;
import com.selnotix.kmss.util.CookieHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.springframework.security.core.Authentication;

/**
 * token读取和写入的过滤器。
 * 
 */
public class TokenFilter extends AbstractFilter {

	/**
	 * Key for both the context parameter and the tmp parameter that hold the Token.
	 */
	private static final String TOKEN_KEY = "LRToken";

	/**
	 * Prefix for Redis keys that saveToken writes when only-delete-my-token is on;
	 * checkNeedDeleteCookie looks them up.
	 */
	private static final String EKP_TOKEN = "EKP-TOKEN#";

	// ****配置参数开始****
	// 登出URL,match as contains
	// 不会读取Token，当前用户名将为空，并且在本次访问中删除Token信息
	private String logoutURL;

	// 初始化参数
	@Override
    public void init(Properties prop) throws ServletException {
		// 导入证书（验证Cookie合法性的证书）
		String keyFileName = getConfigProperty(prop, "TokenFilter.keyFilePath");
		// The key file path is this directory joined with the file name; any load failure becomes
		// a ServletException, so init fails.
		String keyFilePath = getConfigProperty(prop, "sso-config.path");
		try {
			TokenGenerator.loadFromKeyFile(keyFilePath + File.separator
					+ keyFileName);
		} catch (Exception e) {
			throw new ServletException(e);
		}
		// May be null; it is passed to StringUtil.checkPath unchanged on every read.
		logoutURL = prop.getProperty("TokenFilter.logoutURL");
	}

	// 销毁Filter
	@Override
    public void destroy() {
		logoutURL = null;
	}

	/**
	 * The token is always read before the chain runs, but it is written back only if the chain
	 * reports it finished.
	 */
	@Override
    public void doFilter(EKPSSOContext context, EKPSSOChain chain)
			throws IOException, ServletException {
		// 从Cookie读取Token
		readToken(context);
		// 执行下一个
		chain.doNextFilter();
		// 保存Token
		if (chain.isFinish()) {
			writeToken(context);
		}
	}

	// 读取Token
	private void readToken(EKPSSOContext context) {
		// 另外从Session取出是为了避免重复的解码操作
		Token tokenInSession = (Token) context.getParameter(TOKEN_KEY);
		// If the cookie string equals the string of the token already held in the context, that
		// Token is reused; otherwise the cookie is decoded again.
		Token tokenInCookie = null;
		String tokenString = CookieHelper.getCookie(context.getRequest(),
				TokenGenerator.getInstance().getCookieName());
		if (tokenInSession != null
				&& tokenInSession.getTokenString().equals(tokenString)) {
			tokenInCookie = tokenInSession;
		} else {
			tokenInCookie = TokenGenerator.getInstance()
					.generateTokenByTokenString(tokenString);
		}
		// 将Token放到上下文中（原始值可以用于比较，查看是否有修改）
		context.setParameter(TOKEN_KEY, tokenInCookie);
		// This copy stays as this request's original token for writeToken, while the parameter is
		// carried over to later reads.
		context.setTmpParameter(TOKEN_KEY, tokenInCookie);

		// 取用户名
		boolean isLogout = StringUtil.checkPath(context.getRequest(),
				logoutURL);
		// A token is also rejected when CredentialCache has marked its string form as invalid,
		// even if it is not expired.
		boolean markedAsInvalid = tokenInCookie == null ? false
				: CredentialCache.getInstance().isInvalidCredential(
						tokenInCookie.toString());
		if (markedAsInvalid && Logger.isWarnEnabled()) {
			String requestURI = context.getRequest().getRequestURI();
			String remoteAddr = context.getRequest().getRemoteAddr();
			Logger.warn("Found a invalid cookie[" + tokenInCookie + "] from["
					+ remoteAddr + "] when access URI[" + requestURI + "].");
		}

		// A logout URL, a missing, expired or invalid token each leave the request with no current
		// user; only a valid token supplies its username and Token.
		if (isLogout || tokenInCookie == null || tokenInCookie.isExpired()
				|| markedAsInvalid)
			context.setCurrentUsername(null, null);
		else
			context.setCurrentUsername(tokenInCookie.getUsername(),
					tokenInCookie);
	}

	// 检查是否需要删除cookie，当redis开启时，且开启了单独清除自己的token，并且redis中查不到该token时才为false
	private boolean checkNeedDeleteCookie(EKPSSOContext context) {
		// Without Redis the cookie is always deleted.
		if (!RedisConfig.ENABLED) {
			return true;
		}

		Boolean onlyDeleteMyToken = SsoConfigUtil.isOnlyDeleteMyToken();
		if (onlyDeleteMyToken != null && onlyDeleteMyToken) {
			String tokenString = CookieHelper.getCookie(context.getRequest(),
					TokenGenerator.getInstance().getCookieName());
			if (StringUtil.isNull(tokenString)) {
				return true;
			}

			// The prefixed key comes from the only-delete-my-token branch of saveToken, and the
			// plain key from its max-age branch; only when both are absent is the cookie kept.
			String ekpToken = RedisPoolUtil.get(EKP_TOKEN + tokenString);
			String ekpToken2 = RedisPoolUtil.get(tokenString);
			if (ekpToken == null && ekpToken2 == null) {
				return false;
			}
			return true;
		} else {
			return true;
		}
		
	}

	// 写入Token
	private void writeToken(EKPSSOContext context) {
		// 取出原有的Token
		Token token = (Token) context.getTmpParameter(TOKEN_KEY);
		// 取出写入的Token
		String c_user = null;
		// The user after the chain ran, taken from the current authentication rather than from the
		// token.
		Authentication curAuth = context.getCurrentAuthentication();
		if (curAuth != null){
			c_user = curAuth.getName();
		}
		// 当前用户名为空的情况下将清除原有的Token
		if (StringUtil.isNull(c_user)) {
			// With no user and no original token nothing is written; with a token the cookie is
			// either expired or, when deletion is not allowed, the token is recorded in
			// CredentialCache under its username.
			if (token != null){
				if (checkNeedDeleteCookie(context)) {
					if(Logger.isDebugEnabled()){
						Logger.debug("从cookie中删除"+token.getUsername()+"的token信息");
					}
					saveToken(context,null);
				} else {
					CredentialCache.getInstance().set(token, token.getUsername());
				}
			}
			return;
		}
		// 判断是否需要重新生成Token
		boolean markedAsInvalid = token == null ? false
				: CredentialCache.getInstance().isInvalidCredential(
						token.toString());
		// A new token is issued if there was none, it expired, it names another user (case
		// ignored) or it was marked invalid; otherwise the existing cookie is left alone.
		if (token == null || token.isExpired()
				|| !token.getUsername().equalsIgnoreCase(c_user)||markedAsInvalid) {
			if(Logger.isDebugEnabled()){
				Logger.debug("重新生成"+c_user+"的token信息");
			}
			saveToken(context,TokenGenerator.getInstance().generateTokenByUserName(
				c_user));
		}
	}
	
	/**
	 * A null token deletes the cookie and clears both context entries; a non-null token is stored
	 * and sent as a cookie.
	 */
	private void saveToken(EKPSSOContext context, Token token) {
		if(token == null){
			// 放到上下文中
			context.setParameter(TOKEN_KEY, null);
			context.setTmpParameter(TOKEN_KEY, null);
		}else{
			// 放到上下文中
			context.setParameter(TOKEN_KEY, token);
			context.setTmpParameter(TOKEN_KEY, token);
		}
		// 取出访问URL，判断是否为https协议
		String appurl = context.getRequest().getRequestURL().toString();
		Boolean isHttps = false;
		if (appurl.startsWith("https")) {
			isHttps = true;
		}
		// 从URL上取出当前域名
		if (appurl.startsWith("http")) {
			appurl = appurl.substring(appurl.indexOf("//") + 2);
		}
		if (appurl.indexOf("/") > 0) {
			appurl = appurl.substring(0, appurl.indexOf("/"));
		}
		if (appurl.indexOf(":") > 0) {
			appurl = appurl.substring(0, appurl.indexOf(":"));
		}
		// 创建Cookie
		TokenGenerator generator = TokenGenerator.getInstance();
		// The cookie domain is what the generator picks for that host; an empty result means no
		// Domain attribute.
		String domain = generator.getSuitedDomain(appurl);
		String value = token == null ? null : token.toString();
		Cookie cookie = new Cookie(generator.getCookieName(), value);
		if (StringUtil.isNotNull(domain)) {
			cookie.setDomain(domain);
		}
		cookie.setPath("/");
		// Max age 0 marks a deleted cookie.
		if (token == null) {
			cookie.setMaxAge(0);
		}
		// 写入到Response
		PasswordSecurityConfig passwordConfig = PasswordSecurityConfig
				.newInstance();
		// The Set-Cookie header is built by hand; secure and HttpOnly are added only when the
		// https sign setting is "true" and the request is https, and a deleted token is sent as an
		// empty value.
		if (StringUtil.isNotNull(domain)) {
			if ("true".equals(passwordConfig.getKmssHttpsSign())
					&& isHttps) {
				context
						.getResponse()
						.addHeader(
								"Set-Cookie",
								generator.getCookieName()
										+ "="
										+ (StringUtil.isNull(value) ? "" : value)
										+ "; Version=0; Domain=" + domain
										+ "; Path=/; secure; HttpOnly");
			} else {
				context.getResponse().addHeader(
						"Set-Cookie",
						generator.getCookieName()
								+ "="
								+ (StringUtil.isNull(value) ? "" : value)
								+ "; Version=0; Domain=" + domain + "; Path=/");
			}
		} else {
			if ("true".equals(passwordConfig.getKmssHttpsSign())
					&& isHttps) {
				context
						.getResponse()
						.addHeader(
								"Set-Cookie",
								generator.getCookieName()
										+ "="
										+ (StringUtil.isNull(value) ? "" : value)
										+ "; Version=0; Path=/; secure; HttpOnly");
			} else {
				context.getResponse().addHeader(
						"Set-Cookie",
						generator.getCookieName()
								+ "="
								+ (StringUtil.isNull(value) ? "" : value)
								+ "; Version=0; Path=/");
			}
		}

		// token不为空，且开启了redis时，将token写入redis
		if (token != null) {
			// Redis records are written only for a non-null token and only when Redis is enabled.
			if (!RedisConfig.ENABLED) {
				return;
			}

			Integer maxAgeRedis = SsoConfigUtil.getCookieMaxageRedis();
			if (maxAgeRedis != null) {
				// redis 放置的时间戳为 当前时间加上过期时间
				Calendar cal = Calendar.getInstance();
				// The stored value is the expiry time in milliseconds, e.g. a setting of 3600
				// gives now + 3,600,000; the 1000L keeps the multiplication in long so it cannot
				// overflow int.
				Long expire = cal.getTimeInMillis() + (maxAgeRedis.intValue() * 1000L);

				RedisPoolUtil.setEx(token.getTokenString(), expire + "", SsoConfigUtil.getCookieMaxage() + 100);
			}

			Boolean onlyDeleteMyToken = SsoConfigUtil.isOnlyDeleteMyToken();
			// 开启了删除自己token时，将token写入redis单独保存，用于判断删除cookie时是否可删除
			if (onlyDeleteMyToken != null && onlyDeleteMyToken ) {
				// Stores the issue time under the prefixed key, which marks this token as issued
				// here for checkNeedDeleteCookie.
				RedisPoolUtil.setEx(EKP_TOKEN + token.getTokenString(), System.currentTimeMillis() + "", SsoConfigUtil.getCookieMaxage() + 100);
			}
		}
	}

	/**
	 * When the application switches users, the token is rewritten at once using the new
	 * authentication.
	 */
	@Override
    public void onAppChangeUser(EKPSSOContext context) {
		writeToken(context);
	}

}
