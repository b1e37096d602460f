package com.selnotix.kmss.sys.authentication.session.registry;

import java.security.Principal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.util.Assert;

/**
 * Static helpers for principals and session ids, and for the JSON form of SessionInformation
 * stored by the registries.
 */
public class KmssSessionRegistryUtils {


	/**
	 * spring-session data
	 */
	public static final String CHANGE_SESSION_BEAN_ID="changeSessionIdStrategy";
	public static final String COMPOSITE_SESSION_AUTH_STRATEGY_BEAN_ID="kmssCompositeSessionAuthenticationStrategy";
	public static final String SESSION_REGISTER_AUTH_STRATEGY_BEAN_ID="sessionRegisterStrategy";
	public static final String SESSION_LIMIT_AUTH_STRATEGY_BEAN_ID="sessionCountLimitStrategy";
	public static final String SPRING_SESSION_REGISTRY_BEAN_ID="springSessionBackedSessionRegistry";
	public static final String SESSION_REGISTRY_MANAGER_BEAN_ID="sessionRegistryManager";

	/**
	 * LOG
	 */
	private static Logger logger = LoggerFactory.getLogger(KmssSessionRegistryUtils.class);

	public static final String CONJUNCTION = "&";

	/**
	 * json
	 */
	private static final JsonValueProcessor	jsonValueProcessor = new SessionInformationJsonValueProcessor();

	private static final JsonConfig DEFAULT_SESSIONINFORMATION_JSCONFIG = new JsonConfig();

	/**
	 * Must match the property names that serialSessionInformation writes from SessionInformation's
	 * getters.
	 */
	private static final String SIF_lastRequest = "lastRequest";
	private static final String SIF_principal = "principal";
	private static final String SIF_sessionId = "sessionId";
	private static final String SIF_expired = "expired";

	static {

		// Dates are written as epoch milliseconds so that unserialSessionInformation can read them
		// with getLong; a Date 1000 ms after the epoch is stored as 1000.
		DEFAULT_SESSIONINFORMATION_JSCONFIG.registerJsonValueProcessor(Date.class, jsonValueProcessor);
	}

	/**
	 * Helper method used to obtain the authenticated principal from the specified <code>Authentication</code>.
	 * 
	 * @param authentication the authentication to obtain the principal from
	 * @return the authenticated principal (should not be <code>null</code>)
	 */
	public static Object obtainPrincipalFromAuthentication(Authentication authentication) {
		Assert.notNull(authentication, "Authentication required");
		Assert.notNull(authentication.getPrincipal(), "Authentication.getPrincipal() required");

		return authentication.getPrincipal();
	}

	/**
	 * <p>
	 * Helper method used to obtain the authenticated user id from the specified <code>Authentication</code>.
	 * </p>
	 * 
	 * <p>
	 * This logic will handle Spring Security's use of the <code>UserDetails</code> interface, the principal being set as a <code>String</code> (eg when
	 * using CAS), as well as a fallback to <code>Object.toString()</code>.
	 * </p>
	 * 
	 * @param authentication the authentication to obtain the user id from
	 * @return the userId (should not be <code>null</code>)
	 */
	public static String obtainUserIdFromAuthentication(Authentication authentication) {
		Assert.notNull(authentication, "Authentication required");
		Assert.notNull(authentication.getPrincipal(), "Authentication.getPrincipal() required");

		Object principal = authentication.getPrincipal();
		return obtainUserIdFromAuthentication(principal);
	}

	/**
	 * <p>
	 * Helper method used to obtain the user id from a principal
	 * </p>
	 * 
	 * <p>
	 * This logic will handle Spring Security's use of the <code>UserDetails</code> interface, the principal being set as a <code>String</code> (eg when
	 * using CAS), as well as a fallback to <code>Object.toString()</code>.
	 * </p>
	 * 
	 * @param principal the authentication to obtain the user id from
	 * @return the user id (should not be <code>null</code>)
	 */
	public static String obtainUserIdFromAuthentication(Object principal) {
		// UserDetails is checked before Principal, so an object that is both yields its username.
		Assert.notNull(principal, "principal required");
		
		if (principal instanceof UserDetails) {
			return ((UserDetails) principal).getUsername();
		}

		if (principal instanceof Principal) {
			return ((Principal) principal).getName();
		}
		return principal.toString();
	}

	
	/**
	 * Helper method used to obtain the userDetails username from the specified <code>Authentication</code>.
	 * 
	 * @param authentication the authentication to obtain the userDetails username from
	 * @return the userDetails username (should not be <code>null</code>)
	 */
	public static String obtainUsernameFromAuthentication(Authentication authentication) {
		Assert.notNull(authentication, "Authentication required");
		Assert.notNull(authentication.getPrincipal(), "Authentication.getPrincipal() required");

		Object principal = authentication.getPrincipal();

		if (principal instanceof UserDetails) {
			UserDetails userDetails = UserDetails.class.cast(principal);
			return userDetails.getUsername();
		}

		// Never returns null here, because the principal was asserted non-null above.
		return String.valueOf(principal);
	}

	/**
	 * Helper method used to obtain the sessionId from a <code>Authentication.details</code>. <br/> This method assumes the <code>Authentication</code>'s details object is
	 * a {@link org.springframework.security.web.authentication.WebAuthenticationDetails}; otherwise an empty string is returned.
	 * @param authentication
	 * @return sessionId
	 */
	public static String obtainSessionIdFromAuthentication(Authentication authentication){
		String sessionId ="";
		// Gives an empty string when authentication or its details is null, or when the details
		// are not WebAuthenticationDetails; a null id from the details is returned as null.
		try {
			sessionId = WebAuthenticationDetails.class.cast(authentication.getDetails()).getSessionId();
		}catch(Exception ignored) {
			if(logger.isInfoEnabled()) {
				logger.info("Ignored exception:"+ignored.toString());
			}
		}

		return sessionId;
	}

	public static String obtainSessionIdFromRequest(HttpServletRequest request) {
		String sessionId = "";
		if(request != null) {
			// Passing false means this never creates a session; the result is empty when the
			// request is null or has no session.
			HttpSession session = request.getSession(false);
			if (session != null) {
				sessionId = session.getId();
			}
		}
		return sessionId;
	}


	public static void invalidateSessionQuietly(HttpSession session) {
		try {
			// An already invalidated session throws IllegalStateException, which is swallowed, so
			// repeated calls are harmless; the session itself must not be null.
			session.invalidate();
		}
		catch(IllegalStateException ignored) {
			if(logger.isInfoEnabled()) {
				logger.info("Ignored exception:"+ignored.toString());
			}
		}
	}

	
	/**
	 * 序列化 sessionInformation
	 */
	public static final String serialSessionInformation(SessionInformation info) {
		JSONObject jObj = JSONObject.fromObject(info, DEFAULT_SESSIONINFORMATION_JSCONFIG);
		return jObj.toString();
	}


	/**
	 * 反序列化为SessionInformation
	 */
	public static final SessionInformation unserialSessionInformation(String jsonInfo) {
		JSONObject fromObject = JSONObject.fromObject(jsonInfo);
		Date _lastRequest = new Date(fromObject.getLong(SIF_lastRequest));
		// The principal comes back as a String, never as the original principal object.
		String _principal= fromObject.getString(SIF_principal);
		String _sessionId= fromObject.getString(SIF_sessionId);
		boolean _expired= fromObject.getBoolean(SIF_expired);
		SessionInformation info = new SessionInformation(_principal,_sessionId,_lastRequest);
		// The constructor takes no expired flag, so expiry is restored afterwards.
		if(_expired) {
			info.expireNow();
		}
		return info;
	}


	/**
	 * Registered only for Date, so it turns each Date into its epoch milliseconds.
	 */
	private static final class SessionInformationJsonValueProcessor implements JsonValueProcessor{

		@Override
		public Object processArrayValue(Object array, JsonConfig jsonConfig) {

			// Arrays pass through unchanged.
			return array;
		}

		@Override
		public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
			if(value instanceof Date) {
				Date vd = Date.class.cast(value);
				long time = vd.getTime();
				return time;
			}
			return null;
		}
	}
}
