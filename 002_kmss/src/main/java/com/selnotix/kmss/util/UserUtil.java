package com.selnotix.kmss.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidateCore;
import com.selnotix.kmss.sys.authentication.background.BackgroundTempUserHolder;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

/**
 * 当前用户工具类。The user is the KMSSUser principal of the Spring Security context; without a
 * logged-in user it is the anonymous user that KMSSUserDetailsService sets at start.
 */
public class UserUtil {

	private static KMSSUser anonymousUser;

	private static KMSSUser everyoneKMSSUser;

	public static KMSSUser getAnonymousUser() {
		return anonymousUser;
	}

	public static void setAnonymousUser(KMSSUser user) {
		anonymousUser = user;
	}

	public static KMSSUser getEveryoneKMSSUser() {
		return everyoneKMSSUser;
	}

	public static void setEveryoneKMSSUser(KMSSUser user) {
		everyoneKMSSUser = user;
	}

	private static ISysOrgCoreService getOrgCoreService() {
		return (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
	}

	private static KMSSUser toKMSSUser(Authentication auth) {
		if (auth != null && auth.getPrincipal() instanceof KMSSUser) {
			return (KMSSUser) auth.getPrincipal();
		}
		return null;
	}

	/**
	 * The logged-in user, else the background user of the thread (BackgroundTempUserHolder), else
	 * the anonymous user.
	 */
	public static KMSSUser getKMSSUser() {
		KMSSUser user = toKMSSUser(SecurityContextHolder.getContext().getAuthentication());
		if (user == null) {
			user = BackgroundTempUserHolder.get();
		}
		return user == null ? anonymousUser : user;
	}

	/**
	 * The user of the request's session, else as getKMSSUser().
	 */
	public static KMSSUser getKMSSUser(HttpServletRequest request) {
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				Object ctx = session.getAttribute(
						HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
				if (ctx instanceof SecurityContext) {
					KMSSUser user = toKMSSUser(((SecurityContext) ctx).getAuthentication());
					if (user != null) {
						return user;
					}
				}
			}
		}
		return getKMSSUser();
	}

	/**
	 * The person record of the user, read through the organisation service.
	 */
	public static SysOrgPerson getUser(KMSSUser user) {
		return user == null ? null : getUser(user.getUserId());
	}

	/**
	 * The person with that id, or null.
	 */
	public static SysOrgPerson getUser(String personId) {
		if (StringUtil.isNull(personId)) {
			return null;
		}
		try {
			return (SysOrgPerson) getOrgCoreService().findByPrimaryKey(personId);
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}

	public static SysOrgPerson getUser() {
		return getUser(getKMSSUser());
	}

	public static SysOrgPerson getUser(HttpServletRequest request) {
		return getUser(getKMSSUser(request));
	}

	/**
	 * The display name of the request's user.
	 */
	public static String getUserName(HttpServletRequest request) {
		KMSSUser user = getKMSSUser(request);
		return user == null ? null : user.getUserName();
	}

	/**
	 * The built-in "everyone" element, which stands for all users in reader lists.
	 */
	public static SysOrgPerson getEveryoneUser() {
		if (everyoneKMSSUser != null) {
			return getUser(everyoneKMSSUser);
		}
		try {
			return getOrgCoreService().getEveryonePerson();
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}

	/**
	 * Whether the user may open the url with that method, by the validators configured for it.
	 */
	public static boolean checkAuthentication(String url, String method) {
		return ((IAuthenticationValidateCore) SpringBeanUtil.getBean("authenticationValidateCore"))
				.checkAuthentication(url, method);
	}

	/**
	 * Whether the user holds one of the roles; several roles are separated by ";" or ",".
	 */
	public static boolean checkRole(String roles) {
		if (StringUtil.isNull(roles)) {
			return false;
		}
		return checkRoles(ArrayUtil.convertArrayToList(roles.trim().split("\\s*[;,]\\s*")));
	}

	public static boolean checkRoles(List<String> roles) {
		KMSSUser user = getKMSSUser();
		if (user == null || roles == null) {
			return false;
		}
		return ArrayUtil.isListIntersect(user.getUserAuthInfo().getAuthRoleAliases(), roles);
	}

	/**
	 * Whether the id is the user or one of the org elements the user belongs to (department,
	 * posts, groups ...).
	 */
	public static boolean checkUserId(String id) {
		KMSSUser user = getKMSSUser();
		if (user == null || id == null) {
			return false;
		}
		return id.equals(user.getUserId())
				|| user.getUserAuthInfo().getAuthOrgIds().contains(id);
	}

	public static boolean checkUserIds(List<String> ids) {
		KMSSUser user = getKMSSUser();
		if (user == null || ids == null) {
			return false;
		}
		return ids.contains(user.getUserId())
				|| ArrayUtil.isListIntersect(user.getUserAuthInfo().getAuthOrgIds(), ids);
	}

	public static boolean checkUserModel(SysOrgElement element) {
		return element != null && checkUserId(element.getFdId());
	}

	/**
	 * Whether one of the elements is the user or one the user belongs to.
	 */
	public static boolean checkUserModels(List<?> elements) {
		if (elements == null) {
			return false;
		}
		for (Object element : elements) {
			if (element instanceof SysOrgElement && checkUserModel((SysOrgElement) element)) {
				return true;
			}
		}
		return false;
	}
}
