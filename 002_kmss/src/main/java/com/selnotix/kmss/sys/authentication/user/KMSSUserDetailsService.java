/*
 * Turns organization person records into authenticated user objects for Spring Security, and
 * tracks online users against license counts through application events. Lookups by login name, id
 * or keyword run through loadUserAndSaveLog, loadUser, findPerson, checkPersonLocked and
 * buildKMSSUser. buildKMSSUser combines cached authorization info, the login area, role aliases
 * and the org range, and each result is memoized for the current request. When the root context
 * starts, init creates or updates the admin accounts and roles and builds the anonymous and
 * everyone users. Login-success, per-request and session-destroyed events update online records
 * through dataAccessManager, sharing session attributes and the daily exceed history field.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.lic.SystemParameter;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationSuccessEvent;
import com.selnotix.kmss.sys.authentication.user.validate.Config;
import com.selnotix.kmss.sys.authentication.user.validate.HistoryExceed;
import com.selnotix.kmss.sys.authentication.user.validate.IDataAccessManager;
import com.selnotix.kmss.sys.authentication.user.validate.LogUtils;
import com.selnotix.kmss.sys.authentication.user.validate.UserInfoException;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.log.model.SysLogError;
import com.selnotix.kmss.sys.log.service.ISysLogErrorService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.eco.AuthOrgRange;
import com.selnotix.kmss.sys.organization.eco.IOrgRangeService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPersonPrivilege;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonRestrictService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.SpringSecurityFilterToBeanProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.security.access.event.PublicInvocationEvent;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * One bean both loads users and listens to every ApplicationEvent; onApplicationEvent picks out
 * the few event types it handles and ignores the rest.
 */
public class KMSSUserDetailsService implements IKmssUserDetailsService, ApplicationListener<ApplicationEvent> {

    private static Logger logger = LoggerFactory.getLogger(KMSSUserDetailsService.class);
	
    private ISysOrgCoreService orgService;
    
    private ISysAuthRoleService roleService;
    
    private ISysAuthDefaultAreaService sysAuthDefaultAreaService;
    
    private ISysAuthAreaService sysAuthAreaService;
    
    private ISysOrgPersonService sysOrgPersonService;
    
    /**
     * Session attribute name holding the epoch-millisecond time of the last online-record refresh.
     * getRefreshTime reads it and needRefresh compares against it.
     */
    private final String REFRESH_TIME_KEY = "REFRESH_TIME_KEY";
    
    /**
     * Stores and validates per-user online records and the exceed history, and counts current
     * users. All three event handlers depend on it, so it must be injected before any event
     * arrives.
     */
    private IDataAccessManager dataAccessManager;
    
    private ISysOrgPersonRestrictService sysOrgPersonRestrictService;
    
    private IOrgRangeService orgRangeService;
    
    /**
     * Used only during init, to encode the initial passwords of admin accounts that get created
     * there.
     */
    private PasswordEncoder passwordEncoder;

    
    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	public void setDataAccessManager(IDataAccessManager dataAccessManager) {
    	this.dataAccessManager = dataAccessManager;
    }
    
    public void setSysAuthDefaultAreaService(ISysAuthDefaultAreaService sysAuthDefaultAreaService) {
		this.sysAuthDefaultAreaService = sysAuthDefaultAreaService;
	}

	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public void setSysOrgPersonRestrictService(
			ISysOrgPersonRestrictService sysOrgPersonRestrictService) {
		this.sysOrgPersonRestrictService = sysOrgPersonRestrictService;
	}

    /**
     * Resolved lazily from the Spring bean named "orgRangeService" on first use instead of being
     * injected; later calls reuse the stored reference.
     */
    public IOrgRangeService getOrgRangeService() {
        if (orgRangeService == null) {
            orgRangeService = (IOrgRangeService) SpringBeanUtil.getBean(
                    "orgRangeService");
        }
        return orgRangeService;
    }

    /**
     * Checks the singleton cache first; on a miss it computes the info through orgService and
     * stores it before role aliases and the org range are filled in. buildKMSSUser hands the
     * completed info back to the cache at the end.
     */
    private UserAuthInfo getUserAuthInfo(SysOrgPerson person) throws Exception {
        KMSSUserAuthInfoCache userAuthInfoCache = KMSSUserAuthInfoCache.getInstance();
        UserAuthInfo authInfo = userAuthInfoCache.get(person);
        if (authInfo == null) {
            authInfo = orgService.getOrgsUserAuthInfo(person);
            userAuthInfoCache.set(person, authInfo);
        }
        return authInfo;
    }
    
	@Override
    public KMSSUser buildKMSSUser(SysOrgPerson person) throws Exception {
		if (person == null) {
			throw new UsernameNotFoundException("User not found");
		}
        // 任何人不受禁用影响
        boolean isEveryone = "1183b0b84ee4f581bba001c47a78b39d".equals(person.getFdId());
		// Unavailable persons get UsernameNotFoundException, so callers cannot tell them apart
		// from unknown users. Only the one fixed id above skips this check.
		if (!isEveryone && !person.getFdIsAvailable()) {
			throw new UsernameNotFoundException(person.getFdName() + " : User is not available");
		}
		//任何人在初始化时使用
		if(UserUtil.getEveryoneKMSSUser() != null && UserUtil.getEveryoneKMSSUser().getUserId().equals(person.getFdId())) {
			// Once init has set the everyone user, it is returned as built. Before that the method
			// falls through and builds it in full, which is how init creates it.
			return UserUtil.getEveryoneKMSSUser();
		}
		long start = System.currentTimeMillis();
		UserAuthInfo userAuthInfo = getUserAuthInfo(person);
		// The area must be resolved before role aliases are loaded, because the role lookup is
		// scoped by the area id.
		SysAuthArea authArea = getLoginArea(person, userAuthInfo.getAuthOrgIds());
		
		loadAuthRoleAliases(person, userAuthInfo, authArea);
		
		KMSSUser kmssUser = new KMSSUser(person, userAuthInfo);
		
		setKmssUserAuthArea(kmssUser, authArea);
		
		// Runs after the KMSSUser exists because the range service takes the user itself as input.
		loadAuthOrgRange(kmssUser);
		
		// 是否已经缓存
		KMSSUserAuthInfoCache.getInstance().cacheUserAuthInfoIfNecessary(person,
				kmssUser.getRawUserAuthInfo());
		
		// Elapsed time covers the auth-info, area, role and range steps, measured from the start
		// timestamp.
		if (logger.isDebugEnabled()) {
			logger.debug("构建人员权限信息耗时="
                    + (System.currentTimeMillis() - start) + "ms");
		}
		return kmssUser;
    }
	
	/**
	 * Anonymous users never get a range. For others, the service is called only when the raw info
	 * has no range yet. A null result is replaced by an empty AuthOrgRange, so later builds see a
	 * non-null range and skip the service. setAuthChanged(true) marks the info as changed for
	 * cacheUserAuthInfoIfNecessary.
	 */
	private void loadAuthOrgRange(KMSSUser kmssUser) {
	    // 如果权限信息没有变化，就只能用缓存中的对象
        if (!kmssUser.isAnonymous()) {
			if (kmssUser.getRawUserAuthInfo() == null
					|| kmssUser.getRawUserAuthInfo().getAuthOrgRange() == null) {
                AuthOrgRange range = getOrgRangeService().getAuthOrgRange(kmssUser);
                if (range == null) {
                    range = new AuthOrgRange();
                }
				kmssUser.getRawUserAuthInfo().setAuthOrgRange(range);
				kmssUser.getRawUserAuthInfo().setAuthChanged(true);
			}
		}
	}

    /**
     * A null area leaves the user's area id, name and hierarchy id unset. This happens when areas
     * are disabled or none is found.
     */
    private void setKmssUserAuthArea(KMSSUser kmssUser, SysAuthArea authArea) {
        if (authArea != null) {
            kmssUser.setAuthAreaId(authArea.getFdId());
            kmssUser.setAuthAreaName(authArea.getFdName());
            kmssUser.setAuthAreaHierarchyId(authArea.getFdHierarchyId());
            if (logger.isDebugEnabled()) {
				logger.debug("登录场所：" + authArea.getFdName());
            }
        }
    }

    /**
     * Aliases are loaded only while the list is empty, so info that already has aliases is reused.
     * Non-anonymous users always get SYSROLE_USER, except under tripartite admin, where only
     * general users get it and SYSROLE_ADMIN is removed for every user. Example with tripartite on
     * and a non-general login holding [SYSROLE_ADMIN, R1]: the result is [R1].
     */
    private void loadAuthRoleAliases(SysOrgPerson person,
            UserAuthInfo authInfo, SysAuthArea authArea) throws Exception {
		// 如果权限信息没有变化，就只能用缓存中的对象
		if (ArrayUtil.isEmpty(authInfo.getAuthRoleAliases())) {
            List<String> aliases = roleService.getRoleAliasesByOrgIds(person,
                        authInfo.getAuthOrgIds(), authArea != null
                                ? authArea.getFdId() : null);
            // For the anonymous person the list is stored exactly as returned, possibly null or
            // empty, so the next build queries the role service again.
            if (!person.isAnonymous()) {
				if (aliases == null) {
					aliases = new ArrayList<String>();
				}
                // 开启三员管理时，普通用户在登录过程中，添加基本角色，不再添加后台管理信息
                if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
                    if (TripartiteAdminUtil.isGeneralUser(person.getFdLoginName())) {
                        aliases.add("SYSROLE_USER");
                    }
                    // The removal happens after the add and applies to general users and
                    // tripartite admin accounts alike.
                    aliases.remove("SYSROLE_ADMIN");
                } else {
                    aliases.add("SYSROLE_USER");
                }
			}
			authInfo.setAuthRoleAliases(aliases);
			authInfo.setAuthChanged(true);//通知保存角色信息，代表信息变化
		}
	}

    /**
     * The type is matched case-insensitively. Any other type returns null, which loadUser reports
     * as "User not found" and records as a cached miss.
     */
    public SysOrgPerson findPerson(String type, String value)
            throws Exception {
        if ("username".equalsIgnoreCase(type)) {
			return orgService.findByLoginName(value);
        } else if ("id".equalsIgnoreCase(type)) {
			return (SysOrgPerson) orgService.findByPrimaryKey(
                    value, SysOrgPerson.class, true);
        } else if ("keyword".equalsIgnoreCase(type)) {
			return (SysOrgPerson) orgService.findByKeyword(value);
			
		}
		return null;
	}

	@Override
    public KMSSUser loadUserByUserKeyword(String keyword)
			throws UsernameNotFoundException {
        return loadUserAndSaveLog("keyword", keyword);
	}

	@Override
    public KMSSUser loadUserByUserId(String userId) throws UsernameNotFoundException {
        return loadUserAndSaveLog("id", userId);
	}

	@Override
    public KMSSUser loadUserByUsername(String username)
			throws UsernameNotFoundException {
        return loadUserAndSaveLog("username", username);
	}
	
    /**
     * Any failure from loadUser is written as a failed user operation carrying the lookup type and
     * value, then rethrown unchanged. No throws clause is needed because loadUser throws only
     * unchecked exceptions, so the precise rethrow of the caught Exception compiles.
     */
    @SuppressWarnings("rawtypes")
    private KMSSUser loadUserAndSaveLog(String type, String value) {
        try {
            return loadUser(type, value);
        } catch (Exception e) {
            // 记录登录失败日志
            if (UserOperHelper.isLogEnabled()) {
                UserOperHelper.setOperSuccess(false);
                UserOperHelper.getParam().put("type", type);
                UserOperHelper.getParam().put("value", value);
                UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
                // The localized lock label is appended to the event type so that locked-account
                // attempts are counted separately from other failures.
                if (e instanceof LockedException) {
                    // 标记事件类型，便于统计
                    UserOperHelper.setEventType(UserOperHelper.getEventType() + "(" 
                    		+ ResourceUtil.getString("sys-organization:sysOrgPerson.lock") + ")");
                }
                UserOperHelper.saveLog();
            }
            throw e;
        }
    }
	
	/**
	 * Memoizes results per request in a map stored as a request attribute, keyed "type:value".
	 * Example: loadUserByUsername("alice") followed by loadUserByUserId with alice's id in the
	 * same request returns the entry stored under "id:<fdId>". Without a current request, as on a
	 * background thread, nothing is cached and each call queries again.
	 */
	private KMSSUser loadUser(String type, String value) {
        HttpServletRequest request = Plugin.currentRequest();
        Map<String, KMSSUser> cache = null;
        if (request != null) {
            cache = (Map) request
                    .getAttribute("KMSSUSER_CACHE_KEY");
            if (cache == null) {
                cache = new HashMap<String, KMSSUser>();
                request.setAttribute("KMSSUSER_CACHE_KEY",
                        cache);
            }
            // containsKey tells a cached miss, stored as null, apart from a key never looked up. A
            // cached miss throws right away without querying again.
            if (cache.containsKey(type + ":" + value)) {
                KMSSUser user = cache.get(type + ":" + value);
                if (user == null) {
					throw new UsernameNotFoundException("User not found");
				}
				return user;
			}
        }
		try {
			SysOrgPerson person = findPerson(type, value);
			if (person == null) {
                if (cache != null) {
                    // Only the requested key is recorded as a miss, because the other keys for the
                    // same person are unknown.
                    cache.put(type + ":" + value, null);
                }
				//原始传递出的登录信息通过UserOperHelper记录在日志文件中，用于问题排查
				UserOperHelper.loginInfo(Plugin.currentRequest(), value);
				throw new UsernameNotFoundException("User not found");
			} else {
                // Lock and license checks run before the build, so a rejected person is never
                // built or cached.
                checkPersonLocked(person);
			}
			KMSSUser user = buildKMSSUser(person);
            if (request != null) {
                // Makes the built user available as a request attribute to other code handling the
                // same request.
                request.setAttribute("SelnotixLangUser", user);
            }
            // The user is cached under all three keys, so a later lookup of any kind in this
            // request reuses it. A null keyword yields the key "keyword:null".
            if (cache != null) {
				// id为key
                cache.put("id:" + person.getFdId(), user);
				// username为key
                cache.put("username:" + person.getFdLoginName(), user);
				// keyword为key
                cache.put("keyword:" + person.getFdKeyword(), user);
			}
			return user;
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new KmssRuntimeException(e);
		}
	}
	
	/**
	 * Checks run in a fixed order: lock time, then the can-login flag, then the privilege
	 * exemption, then the license restriction. Without a current request every check is skipped.
	 */
	private void checkPersonLocked(SysOrgPerson person) {
		// 不是web请求（比如免密码登录），跳过以下检查
        HttpServletRequest request = Plugin.currentRequest();
        if (request == null) {
			return;
		}
		// 检查是否被锁定
        int time = LoginConfig.lockTime(person);
        // A positive lock time records the attempt and rejects the login. The "{0}" placeholder in
        // the message is replaced by the number, so a time of 5 puts "5" in the text.
        if (time > 0) {
            // 锁定期间登录出错，按照log错误登录次数的逻辑，把错误存入
            UserOperHelper.loginInfo(Plugin.currentRequest(), person);
            String message = ResourceUtil.getString(request.getSession(),
                    "login.error.locked");
            message = StringUtil.replace(message, "{0}", String.valueOf(time));
            throw new org.springframework.security.authentication.LockedException(
                    message);
		}
        // 检查是否允许登录
        if (!BooleanUtils.isTrue(person.getFdCanLogin())) {
            throw new LockedException(
                    ResourceUtil.getString("login.error.noLogin"));
        }
        // A privilege record exempts the person from the license restriction check below. A lookup
        // failure is swallowed and falls through to that check.
        try {
            SysOrgPersonPrivilege privilege = sysOrgPersonService.getByPerson(person.getFdId());
            if (privilege != null) {
                return;
            }
        } catch (Exception e) {
        }
        boolean isRestrict = sysOrgPersonRestrictService.isRestrict(person
                .getFdId());

		// A restricted person gets an error-log entry with operator, IP, method and login URL
		// before the LockedException. A failure to save the entry is ignored, so the rejection
		// still happens.
		if (isRestrict) {
            RequestContext requestContext = new RequestContext(request);
            ISysLogErrorService sysLogErrorService = (ISysLogErrorService) SpringBeanUtil
                    .getBean("sysLogErrorService");
            SysLogError sysLogError = new SysLogError();
            sysLogError.setFdOperatorId(person.getFdId());
            sysLogError.setFdOperator(person.getFdName());
            sysLogError.setFdCreateTime(new Date());
            sysLogError.setFdIp(requestContext.getRemoteAddr());
            String urlPrefix = ResourceUtil.getKmssConfig("kmss.urlPrefix")
                    .get("kmss.urlPrefix");
            // The logged URL is the configured prefix followed by the login-check path.
            sysLogError.setFdUrl(urlPrefix + "j_acegi_security_check");
            sysLogError.setFdMethod(requestContext.getMethod());
            sysLogError.setFdErrorInfo(ResourceUtil
                    .getString("login.error.license.restrict"));
            try {
                sysLogErrorService.add(sysLogError);
            } catch (Exception e) {
            }
            throw new LockedException(ResourceUtil
                    .getString("login.error.license.restrict"));
        }
	}

	
	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}

	public void setRoleService(ISysAuthRoleService roleService) {
		this.roleService = roleService;
	}
	
	/**
	 * Order matters here. Admin accounts and roles come first, then the anonymous user, then the
	 * everyone user. The everyone user goes through a full build because UserUtil does not hold it
	 * yet. Any failure is logged and rethrown as KmssRuntimeException.
	 */
	public void init() {
		try {
			initAdminAndRole();
            KMSSUser user = buildKMSSUser(orgService
                    .getAnonymousPerson());
			UserUtil.setAnonymousUser(user);
            user = buildKMSSUser(
                    orgService.getEveryonePerson());
            UserUtil.setEveryoneKMSSUser(user);
        } catch (Exception e) {
            logger.error("系统管理员账号初始化失败", e);
            throw new KmssRuntimeException(e);
        }
    }
	
	/**
	 * Fixed primary key of the built-in logical admin account. initAdminAndRole creates, enables
	 * or disables that account.
	 */
	private String adminId = "1183b0b84ee4f581bba001c47a78b2d9";
	
    /**
     * With tripartite admin on, the three admin kinds must be configured and are enabled, and the
     * logical admin is disabled and gets no role. With it off, configured tripartite login names
     * are disabled, and the logical admin is created or re-enabled and given the SYSROLE_ADMIN
     * role.
     */
    private void initAdminAndRole() throws Exception {
        SysOrgPerson adminPerson = null;
        // 启用三员管理中的三员账号
        if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
            // 系统管理员
            initTripartiteAdmin("系统管理员", TripartiteAdminUtil.ADMIN_SYSTEM_NAMES, true);
            // 安全保密管理员
            initTripartiteAdmin("安全保密管理员", TripartiteAdminUtil.ADMIN_SECURITY_NAMES, true);
            // 安全审计管理员
            initTripartiteAdmin("安全审计管理员", TripartiteAdminUtil.ADMIN_AUDITOR_NAMES, true);
            // 禁用逻辑管理员
            initAdmin(adminId, null, null, null, false);
        } else {
            // 系统管理员
            initTripartiteAdmin("系统管理员", TripartiteAdminUtil.ADMIN_SYSTEM_NAMES, false);
            // 安全保密管理员
            initTripartiteAdmin("安全保密管理员", TripartiteAdminUtil.ADMIN_SECURITY_NAMES, false);
            // 安全审计管理员
            initTripartiteAdmin("安全审计管理员", TripartiteAdminUtil.ADMIN_AUDITOR_NAMES, false);
            // 逻辑管理员
            adminPerson = initAdmin(adminId, "管理员", "admin", passwordEncoder.encode("1"), true);
		// 初始化系统管理角色
            initRole(adminPerson, "SYSROLE_ADMIN");
        }
    }
    
    /**
	 * 判断三员账号是否充足，更新三员账号
	 */
    private void initTripartiteAdmin(String name, List<String> loginNames, boolean isAvailable) throws Exception {
        // When enabling, each login name either activates and enables the existing person or
        // creates a new one with a generated id. The encoded password is computed once and shared
        // by every account created in the loop. An empty list throws and aborts init. When
        // disabling, all listed names are handled in one update, and a null or empty list does
        // nothing.
        if (isAvailable) {
            if (loginNames == null || loginNames.isEmpty()) {
                throw new Exception("您已经开启三员管理功能，必须要在admin.do中设置好“" + name + "”的账号！");
            }
            String password = passwordEncoder.encode("password");
            for (String loginName : loginNames) {
                // The person is looked up by login name; a match is updated in place and no new
                // account is created.
                Object obj = sysOrgPersonService.findFirstOne("fdLoginName = '" + loginName + "'", null);
                if (obj != null) {
                    SysOrgPerson adminPerson = (SysOrgPerson) obj;
                    // 启用账号
                    sysOrgPersonService.updateTripartiteAdminActivation(adminPerson.getFdId());
                    // 设置启用状态
                    updateAdminAvailable(adminPerson.getFdId(), isAvailable);
                    continue;
                }
                initAdmin(IDGenerator.generateID(), name, loginName, password, isAvailable);
            }
        } else if (loginNames != null && !loginNames.isEmpty()) {
            updateAdminAvailableByLoginNames(loginNames, isAvailable);
        }
    }
    
    /**
     * When enabling, a missing person is created and a disabled one is re-enabled. When disabling,
     * only an existing person is updated. The method returns the found or created person, or null
     * when disabling a missing one. A re-enabled person is returned as loaded, with its
     * availability field still false, because the update runs as SQL.
     */
    private SysOrgPerson initAdmin(String fdId, String fdName, String fdLoginName, String fdPassword, boolean isAvailable) throws Exception {
        SysOrgPerson adminPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(fdId, null, true);
        if (isAvailable) {
            if (adminPerson == null) {
                adminPerson = new SysOrgPerson();
                adminPerson.setFdId(fdId);
                adminPerson.setFdName(fdName);
                adminPerson.setFdLoginName(fdLoginName);
                adminPerson.setFdPassword(fdPassword);
                adminPerson.setFdIsBusiness(new Boolean(false));
                adminPerson.setFdIsAvailable(isAvailable);
                adminPerson.setFdIsActivated(isAvailable);
                sysOrgPersonService.add(adminPerson);
            } else if (!adminPerson.getFdIsAvailable()) {
                updateAdminAvailable(fdId, isAvailable);
            }
        } else if (adminPerson != null) {
            updateAdminAvailable(fdId, isAvailable);
        }
        return adminPerson;
    }
    
    /**
     * Runs a native SQL update on the element table in its own transaction. A failure is printed
     * and rolled back but not propagated, so init carries on. Because it bypasses the entity,
     * person objects already loaded keep their old availability value.
     */
    private void updateAdminAvailable(String fdId, boolean isAvailable) {
        TransactionStatus status = TransactionUtils.beginTransaction();
        try {
            String sql = "update sys_org_element set fd_is_available = :isAvailable where fd_id = :fdId";
            sysOrgPersonService.getBaseDao().getHibernateSession()
                    .createSQLQuery(sql)
                    .setParameter("isAvailable", isAvailable)
                    .setParameter("fdId", fdId)
                    .executeUpdate();
            TransactionUtils.commit(status);
        } catch (Exception e) {
            e.printStackTrace();
            TransactionUtils.rollback(status);
        }
    }

    /**
     * Same as updateAdminAvailable, but for every person whose login name is in the list.
     * setParameterList expands the list into the IN clause.
     */
    private void updateAdminAvailableByLoginNames(List<String> loginNames, boolean isAvailable) {
        TransactionStatus status = TransactionUtils.beginTransaction();
        try {
            String sql = "update sys_org_element set fd_is_available = :isAvailable where fd_id in (select fd_id from sys_org_person where fd_login_name in (:loginNames))";
            sysOrgPersonService.getBaseDao().getHibernateSession()
                    .createSQLQuery(sql)
                    .setParameter("isAvailable", isAvailable)
                    .setParameterList("loginNames", loginNames)
                    .executeUpdate();
            TransactionUtils.commit(status);
        } catch (Exception e) {
            e.printStackTrace();
            TransactionUtils.rollback(status);
        }
    }
    
    /**
     * Nothing happens for a null person, which is the tripartite case. The role is created only if
     * no role with that alias exists. An existing role is left as it is, so the person is not
     * added to it. The name and description are alias-derived keys, such as "SYSROLE_ADMIN.name".
     */
    private void initRole(SysOrgPerson adminPerson, String roleAlias) throws Exception {
		if(adminPerson!= null){
			List rtnList = roleService.findList("sysAuthRole.fdAlias = '"+ roleAlias +"'", null);
			if(rtnList.isEmpty()){
				SysAuthRole adminAuthRole = new SysAuthRole();
				adminAuthRole.setFdId(IDGenerator.generateID());
				adminAuthRole.setFdName(roleAlias+".name");
				adminAuthRole.setFdAlias(roleAlias);
				adminAuthRole.setFdDescription(roleAlias+".description");
				adminAuthRole.setFdModulePath("/sys/common/");
				List<SysAuthUra> authUraList = new ArrayList<SysAuthUra>();
				SysAuthUra authUra = new SysAuthUra();
				authUra.setAuthRole(adminAuthRole);
				authUra.setOrgElement(adminPerson);
				authUraList.add(authUra);
				adminAuthRole.setAuthUra(authUraList);
				adminAuthRole.setFdCreator(adminPerson);
				adminAuthRole.setFdType("0");
				roleService.add(adminAuthRole);				
			}
		}
	}
    
    /**
     * Returns null when areas are disabled. Otherwise the person's default-area record wins, and
     * the area service chooses from the org ids only when there is no such record.
     */
    private SysAuthArea getLoginArea(SysOrgPerson person,
            List<String> orgIds) throws Exception {
        SysAuthArea authArea = null;
		if (ISysAuthConstant.IS_AREA_ENABLED) {
            SysAuthDefaultArea authDefArea = sysAuthDefaultAreaService.findValue(person.getFdId());
            if (authDefArea == null) {
                authArea = sysAuthAreaService.getLoginArea(person, orgIds);
            } else {
                authArea = authDefArea.getAuthArea();
            }
		}
		return authArea;
	}
    
    /**
     * Refresh interval in seconds; needRefresh multiplies it by 1000. The default of 600 gives 10
     * minutes.
     */
    private int refreshIntervalTime = 600;

    public void setRefreshIntervalTime(int refreshIntervalTime) {
		this.refreshIntervalTime = refreshIntervalTime;
	}
    
    /**
     * Exceed history shared by all requests through this single bean. Only handleLoginEvent
     * assigns it, reloading it at most once per day number, and handleEvent relies on that value.
     */
    private HistoryExceed exceed = null;
    
    @Override
    public void onApplicationEvent(ApplicationEvent event) {

        if (event instanceof ApplicationContextEvent) {
            if (((ApplicationContextEvent) event).getApplicationContext()
                    .getParent() == null) {
                init();
                ApplicationContext ac = ((ApplicationContextEvent) event)
                        .getApplicationContext();
                ac.publishEvent(new KmssUserInitedEvent(""));
            }
		}
		if (Config.getIsDisabled()) {
			return ;
		}
        // Events without a source carry nothing to handle and are ignored.
        if (event == null || event.getSource() == null) {
            return;
        }

        if (event instanceof PublicInvocationEvent) {
            handleEvent((PublicInvocationEvent) event);
        }else if (event instanceof InteractiveAuthenticationSuccessEvent) {
            handleLoginEvent();
        }else if (event instanceof EKPAuthenticationSuccessEvent) {
            handleLoginEvent();
        }else if (event instanceof HttpSessionDestroyedEvent) {
            handleEvent((HttpSessionDestroyedEvent)event);
        }
    }

    /**
     * 每次请求时触发，根据许可配置参数对在线用户进行验证，
     * 并在达到刷新间隔时间后（默认10分钟）更新刷新时间。
     * 
     * @param publicInvocationEvent
     */
    protected void handleEvent(PublicInvocationEvent publicInvocationEvent) {
        // Only filter invocations are handled. Anonymous users, and sessions that handleLoginEvent
        // has not marked as logged in, skip every check below.
        Object obj = publicInvocationEvent.getSource();
        if (!(obj instanceof FilterInvocation)) {
            // 对于暂不支持的方法调用，直接返回
            return;
        }
        FilterInvocation filterInvocation = (FilterInvocation) obj;
        KMSSUser kmssUser = UserUtil.getKMSSUser(filterInvocation.getHttpRequest());
        HttpSession httpSession = filterInvocation.getHttpRequest().getSession();
        if (kmssUser.isAnonymous()) {
            LogUtils.debug("匿名用户例外");
        	return; 
		}else {
			String userInfoLogin = (String)httpSession.getAttribute(Config.USER_INFO_LOING);
			if(!StringUtil.isNull(userInfoLogin) && "isLogin".equals(userInfoLogin)) {
			}else {
				return;
			}
		}
		// 根据userId查询用户授权表中的信息，验证其状态和时间：
		// 1、人数已经超限
		// 1.1、是管理员或特权人员，更新统计信息
		// 1.2、不是管理员或特权人员，session中放入超限信息，抛出错误
		// 2、人数未超限，更新统计信息
        Boolean isExternal = kmssUser.getFdIsExternal();
        // External users are checked against their own license count, and -1 means unlimited. When
        // unlimited, the online record is refreshed only once per interval. Example with a 600 s
        // interval, last sync at 100000 ms and now at 800000 ms: the 700000 ms gap exceeds 600000,
        // so the record refreshes.
        int licCount = Config.getLicCount();
        if (isExternal) {
            licCount = Config.getLicExtCount();
        }
        Long syncTime = getRefreshTime(httpSession);
        long currentTime = System.currentTimeMillis();
        if (licCount == -1) {
            if (needRefresh(currentTime, syncTime)) {
                setRefreshTime(httpSession, currentTime);
                dataAccessManager.updateInfo(kmssUser, Boolean.TRUE);
            }
        } else {
            // The query string is stripped before Ant-pattern matching, so "/a/b.jsp?x=1" is
            // tested as "/a/b.jsp". Any match skips the license checks for that request.
            String[] anonymousPaths = Config.anonymousPaths;
            if (anonymousPaths != null) {
                String url = filterInvocation.getRequestUrl();
                PathMatcher pathMatcher = new AntPathMatcher();
                int index = url.indexOf('?');
                if (index > -1) {
                    url = url.substring(0, index);
                }
                for (int i = 0; i < anonymousPaths.length; i++) {
                    if (pathMatcher.match(anonymousPaths[i], url)) {
                        return; 
                    }
                }   
            }
            // session中已有超限或异常标记时拒绝访问
            String userInfo = (String) httpSession
                    .getAttribute(Config.USER_INFO_KEY);
            if (!StringUtil.isNull(userInfo)) {
                throw new UserInfoException(userInfo);
            }
            // The record must pass validateInfo and the first status-and-time check, or the
            // session is marked "exception". Passing the second check with TRUE means the record
            // is current and needs only the periodic refresh. Failing it sends the user through
            // the license count comparison.
            BaseModel baseModel = dataAccessManager.getByUserId(kmssUser.getUserId());
            if (dataAccessManager.validateInfo(baseModel)) {
                // 验证用户状态和时间
                if (dataAccessManager.validateStatusAndTime(baseModel, 0L, 720L, null)) {
                    if (dataAccessManager.validateStatusAndTime(baseModel, 0L,30L, Boolean.TRUE)) {
                        if (needRefresh(currentTime, syncTime)) {
                            setRefreshTime(httpSession, currentTime);
                            dataAccessManager.updateInfo(kmssUser, Boolean.TRUE);
                        }
                    } else {
                        long num = dataAccessManager.getCurNum(isExternal);
                        // When the current count has reached the license count, exceed.mark is
                        // consulted and the history is saved when it returns true. isExceeded then
                        // decides whether to block. Admins and privileged users are still
                        // refreshed right away; others get the session marked "overtime" and are
                        // rejected.
                        if (num >= licCount) {
                            if (exceed.mark(isExternal)) {
                                dataAccessManager.saveHistoryExceed(exceed);
                            }
                            if (exceed.isExceeded(isExternal)) {
                                // 超限之后，管理员和特权人员依然可以访问
								if (kmssUser.isAdmin() || kmssUser.isPrivilege()) {
                                    LogUtils.debug(kmssUser.isAdmin() ? "管理员例外" : "特权人员例外");
                                    setRefreshTime(httpSession, currentTime);
                                    dataAccessManager.updateInfo(kmssUser, Boolean.TRUE);
								} else {
                                    httpSession.setAttribute(Config.USER_INFO_KEY, "overtime");
                                    throw new UserInfoException("overtime");
								}
                            } else {
                                // Not yet exceeded: the record is refreshed immediately, without
                                // the interval check, so the user is counted.
                                setRefreshTime(httpSession, currentTime);
                                dataAccessManager.updateInfo(kmssUser, Boolean.TRUE);
                            }
                        } else {
                            setRefreshTime(httpSession, currentTime);
                            dataAccessManager.updateInfo(kmssUser, Boolean.TRUE);
                        }
                    }
                } else {
                    httpSession.setAttribute(Config.USER_INFO_KEY, "exception");
                    throw new UserInfoException("exception when validate info status and time");
                }
            } else {
                httpSession.setAttribute(Config.USER_INFO_KEY, "exception");
                throw new UserInfoException("exception when validate info status and time");
            }
        }
	}
	

    /**
     * 用户认证成功时触发
     */
    protected void handleLoginEvent() {
        
        // Without a current request there is nothing to record. License parameters are refreshed
        // before Config counts are read below.
        HttpServletRequest httpServletRequest = Plugin.currentRequest();
        if (httpServletRequest == null) {
            return;
        }
        
        // 刷新许可信息
        SystemParameter.refresh();
        
        KMSSUser kmssUser = UserUtil.getKMSSUser(httpServletRequest);
		if (kmssUser.isAnonymous()) {
            LogUtils.debug("匿名用户例外");
            return;
		}
		// Both success event types can fire for one login. The request attribute makes the
		// handling run once per request.
		if (httpServletRequest.getAttribute("KMSSUserLoginEventHandled") == null) {
        	httpServletRequest.setAttribute("KMSSUserLoginEventHandled", Boolean.TRUE);
		} else {
			return; 
		}
        try {
            // 获取session上下文
            HttpSession httpSession = httpServletRequest.getSession();
            // 管理员登录时检查注册用户数是否超限
            if (kmssUser.isAdmin() && dataAccessManager.checkOverflow()){
            	// The encoded notice is stored in the session unchanged, only for admins and only
            	// when dataAccessManager reports an overflow.
            	String notifyContents = "%E6%82%A8%E5%A5%BD%EF%BC%8C%E8%B4%B5%E5%8F%B8%E8%B4%AD%E4%B9%B0%E7%9A%84%E8%93%9D%E5%87%8C%E8%BD%AF%E4%BB%B6%E4%BA%A7%E5%93%81%E6%B3%A8%E5%86%8C%E7%94%A8%E6%88%B7%E6%95%B0%E5%B7%B2%E8%B6%85%E5%87%BA%E8%AE%B8%E5%8F%AF%E9%99%90%E5%88%B6%EF%BC%8C%E8%AF%B7%E7%99%BB%E5%BD%95%E6%9C%8D%E5%8A%A1%E7%BD%91%E7%AB%99%E8%B4%AD%E4%B9%B0%E6%96%B0%E7%9A%84%E8%AE%B8%E5%8F%AF%EF%BC%8C%E6%88%96%E4%B8%8E%E8%93%9D%E5%87%8C%E5%AE%A2%E6%9C%8D%E8%81%94%E7%B3%BB%EF%BC%8C%E6%9C%8D%E5%8A%A1%E7%83%AD%E7%BA%BF%EF%BC%9A4006-222-312%E8%BD%AC2%E5%8F%B7%E7%BA%BF";
            	httpSession.setAttribute("KMSS_NOTIFY_REGIST_OVERFLOW", notifyContents);
            }
            
            // Day number since the epoch, by integer division by 86,400,000 ms. Example:
            // 1,700,000,000,000 ms gives 19675. Database time is preferred, and the server clock
            // is the fallback.
            long today;
            try {
                today = DbUtils.getDbTime().getTime()
						/ (1000 * 60 * 60 * 24);
			} catch (Exception e) {
                if (LogUtils.isWarnEnabled()) {
					LogUtils.warn("获取当前数据库时间失败，取当前服务器时间！", e);
				}
				today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
			}
            Boolean isExternal = kmssUser.getFdIsExternal();
            int licCount = Config.getLicCount();
            if (isExternal) {
                licCount = Config.getLicExtCount();
            }
            // When unlimited, the login is always recorded. The history is reloaded once per day
            // number and the configuration is saved as -1, -1 and an empty date.
            if (licCount == -1) {
                setRefreshTime(httpSession, System.currentTimeMillis());
                dataAccessManager.addOrUpdateInfo(kmssUser, httpServletRequest
                        .getRemoteAddr(),httpServletRequest);
                if (exceed == null
						|| exceed.getToday() != today) {
					exceed = dataAccessManager.loadHistoryExceed();
                    dataAccessManager.saveConfigInfo(-1L, -1L, "");
				}
            } else {
                // Reloaded once per day number. When the license count is at or below the recorded
                // exceed count, the remaining days are lazy days minus the days since the exceed
                // date. Example: 30 lazy days, exceed day 19660, today 19675 gives 15, which is
                // saved and sent to admins. A negative result saves nothing, and a date of 0 or
                // less saves -1.
                if (exceed == null
						|| exceed.getToday() != today) {
					exceed = dataAccessManager.loadHistoryExceed();
                    int exceedCount = exceed.getCount();
                    if (isExternal) {
                        exceedCount = exceed.getExtCount();
                    }
                    if (licCount <= exceedCount) {
                        // 剩余多少天
                        long date = exceed.getDate();
                        if (date > 0) {
                            long remain = Config.getLazyDay() - (today - date);
                            if (remain >= 0) {
                                dataAccessManager.saveConfigInfo(Config
                                        .getLicCount(), remain, DateUtil
                                        .convertDateToString(new Date(
                                                date * (1000 * 60 * 60 * 24)),
                                                null));
                                dataAccessManager.notifyAdmin(remain);
                            }
                        } else {
                            dataAccessManager.saveConfigInfo(Config
                                    .getLicCount(), -1, "");
                        }
                    } else {
                        dataAccessManager.saveConfigInfo(Config.getLicCount(),
                                -1, "");
                    }
                }
                BaseModel baseModel = dataAccessManager.getByUserId(kmssUser.getUserId());
                // Follows the same count logic as handleEvent, but mobile clients are exempt as
                // well. When over the limit, the session is marked "overcount" without throwing,
                // so the login completes and the next filtered request throws on that marker.
                if (dataAccessManager.validateInfo(baseModel)
                        && dataAccessManager.validateStatusAndTime(baseModel, 0L, 30L, Boolean.TRUE)) {
                    setRefreshTime(httpSession, System.currentTimeMillis());
                    dataAccessManager.addOrUpdateInfo(kmssUser, httpServletRequest
                            .getRemoteAddr(), httpServletRequest);
                } else {
                    long num = dataAccessManager.getCurNum(isExternal);
                    if (num >= licCount) {
                        if (exceed.mark(isExternal)) {
                            dataAccessManager.saveHistoryExceed(exceed);
                        }
                        if (exceed.isExceeded(isExternal)) {
                            // 超限之后，移动端、管理员和特权人员依然可以访问
   							HttpServletRequest request = Plugin.currentRequest();
                            boolean isMobile = false;
   							if (request != null) {
                                int clientType = MobileUtil
                                        .getClientType(request);
								// 是否是手机浏览器
                                isMobile = clientType >= 0 && clientType != 20;
   							}
                            if (isMobile || kmssUser.isAdmin() || kmssUser.isPrivilege()) {
   								if (isMobile) {
                                    LogUtils.debug("移动端登录");
   								} else {
                                    LogUtils.debug(kmssUser.isAdmin() ? "管理员例外" : "特权人员例外");
   								}
                                setRefreshTime(httpSession, System.currentTimeMillis());
                                dataAccessManager.addOrUpdateInfo(kmssUser, httpServletRequest
                                        .getRemoteAddr(), httpServletRequest);
                            } else {
                                httpSession.setAttribute(Config.USER_INFO_KEY, "overcount");
   							}
                        } else {
                            setRefreshTime(httpSession, System.currentTimeMillis());
                            dataAccessManager.addOrUpdateInfo(kmssUser, httpServletRequest
                                                    .getRemoteAddr(), httpServletRequest);
                        }
                    } else {
                        setRefreshTime(httpSession, System.currentTimeMillis());
                        dataAccessManager.addOrUpdateInfo(kmssUser, httpServletRequest
                                                .getRemoteAddr(), httpServletRequest);
                    }
                }
            }
            // 标记用户已完成登录处理
            httpSession.setAttribute(Config.USER_INFO_LOING, "isLogin");
		} catch (Exception e) {
            // Failures are only logged at debug level. The session is then never marked "isLogin",
            // so handleEvent skips its checks for that session.
            if (LogUtils.isDebugEnabled()) {
				LogUtils.debug("刷新时间失败！[用户登录]", e);
			}
		}
	}
	
	/**
     * HttpSession销毁时触发，更新用户信息并移除session中的刷新时间
     * 
     * @param httpSessionDestroyedEvent
     */
	protected void handleEvent(HttpSessionDestroyedEvent httpSessionDestroyedEvent) {
        // Only sessions flagged "true" under CONFIG_LOGOUT_TYPE are handled. An authenticated
        // KMSSUser principal's online record is marked offline (FALSE), and the refresh time is
        // removed in the finally block even if that update fails. The flag is cleared on every
        // path inside this branch.
        HttpSession httpSession = httpSessionDestroyedEvent.getSession();
        if ("true".equals(httpSession.getAttribute(Config.CONFIG_LOGOUT_TYPE))) {
			Authentication authentication = SpringSecurityFilterToBeanProxy
					.getAuthentication(httpSession);
			if (authentication != null) {
				if (authentication.isAuthenticated()) {
					if ((authentication.getPrincipal() == null)
							|| !(authentication.getPrincipal() instanceof KMSSUser)) {
						httpSession
								.removeAttribute(Config.CONFIG_LOGOUT_TYPE);
						return;
					}
                    KMSSUser kmssUser = (KMSSUser) authentication.getPrincipal();
					try {
                        dataAccessManager.updateInfo(kmssUser, Boolean.FALSE);// 设置为退出
					} catch (Exception e) {
                        if (LogUtils.isDebugEnabled()) {
							LogUtils.warn("刷新时间失败！[用户正常退出或者Session过期]", e);
						}
					} finally {
						removeRefreshTime(httpSession);
					} 
				}
			}
			httpSession.removeAttribute(Config.CONFIG_LOGOUT_TYPE);
		}
	}
	
    /**
     * A null sync time, on the first request of a session, always refreshes. Otherwise the gap
     * must strictly exceed the interval: with 600 s, a gap of exactly 600000 ms returns false.
     */
    private boolean needRefresh(long currentTime, Long syncTime) {
        if (syncTime == null) {
        	return true;
		}
        if ((currentTime - syncTime) > (refreshIntervalTime * 1000)) {
			return true;
        } else {
			return false;
		}
	}

	/**
	 * The value was stored as an autoboxed long by setRefreshTime, so the cast to Long holds; it
	 * is null when the attribute is not set.
	 */
	private Long getRefreshTime(HttpSession httpSession) {
        return (Long) httpSession.getAttribute(REFRESH_TIME_KEY);
	}

	private void setRefreshTime(HttpSession httpSession, long syncTime) {
        httpSession.setAttribute(REFRESH_TIME_KEY, syncTime);
    }
    
    /**
     * Called when a session ends so that the stale sync time is cleared along with the offline
     * update.
     */
    private void removeRefreshTime(HttpSession httpSession) {
        httpSession.removeAttribute(REFRESH_TIME_KEY);
	}

}
