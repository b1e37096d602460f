/*
 * Holds a signed-in person's identity, department, posts, locale and authorization data as a
 * Spring Security User. The constructor copies these from a SysOrgPerson and the UserAuthInfo
 * passed with it, and setLocale later re-reads the person to relabel names in the new language.
 * getUserAuthInfo prefers KMSSUserAuthInfoCache, which may rebuild the info from the person, and
 * falls back to the snapshot taken at construction.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;

/**
 * kmss系统内部使用的用户信息。替代org.springframework.security.userdetail.User
 * 
 */
public class KMSSUser extends User {

	private static Logger logger = LoggerFactory.getLogger(KMSSUser.class);

	private static final long serialVersionUID = -2003697633217185907L;

	public static final int LOCALE_TYPE_ORG = 0;

	public static final int LOCALE_TYPE_SPEC = 1;

	/**
	 * Person id from getFdId; KMSSUserAuthInfoCache keys both its Redis entries and its local map
	 * by this value.
	 */
	private final String userId;

	private final String userName;

	/**
	 * Snapshot given to the constructor; getUserAuthInfo returns it only when the cache is off,
	 * does not apply to this user, or yields nothing.
	 */
	private final UserAuthInfo userAuthInfo;

	/**
	 * Fixed at construction from whether the snapshot's role aliases contain SYSROLE_ADMIN;
	 * isAdmin can still report false.
	 */
	private final boolean admin;

	private final boolean privilege;

	/**
	 * True only when the login name is exactly "anonymous"; the everyone flag works the same way
	 * with "everyone".
	 */
	private final boolean anonymous;

	private final boolean everyone;

	private Locale locale;

	private String authAreaId;

	private String authAreaName;

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns userNameLang, the name in the current locale once setLocale has run, rather than the
	 * userName field captured at construction.
	 */
	public String getUserName() {
		return this.userNameLang;
	}

	public SysOrgPerson getPerson() {
		return UserUtil.getUser(this);
	}

	public UserAuthInfo getRawUserAuthInfo() {
		return userAuthInfo;
	}

	/**
	 * Lookup order is KMSSUserAuthInfoCache.get (a local entry under one second old, else Redis),
	 * then a full rebuild through load, then the constructor snapshot; the cache steps run only
	 * when isCacheEnabled accepts this user.
	 */
	public UserAuthInfo getUserAuthInfo() {
		KMSSUserAuthInfoCache userAuthInfoCache = KMSSUserAuthInfoCache
				.getInstance();
		if (userAuthInfoCache.isCacheEnabled(this)) {
			UserAuthInfo authInfo = userAuthInfoCache.get(this);
			if (authInfo != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("getUserAuthInfo " + this.getUserId()
							+ " from cache");
				}
				return authInfo;
			}
			// A Redis miss rebuilds the info from the person, which may also store it in Redis and
			// publishes a reload event; a null result falls through to the snapshot.
			authInfo = userAuthInfoCache.load(this.getPerson());
			if (logger.isDebugEnabled()) {
				logger.debug("getUserAuthInfo " + this.getUserId()
						+ " from database");
			}
			if (authInfo != null) {
				return authInfo;
			}
		}

		return getRawUserAuthInfo();

	}

	public boolean isAdmin() {

		// With tripartite administration enabled, no user is reported as admin, whatever the
		// SYSROLE_ADMIN role says.
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			return false;
		}

		return admin;
	}

	public boolean isPrivilege() {
		return privilege;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public boolean isEveryone() {
		return everyone;
	}

	public Locale getLocale() {
		return this.locale == null ? Locale.CHINA : this.locale;
	}

	/**
	 * The locale is stored even when the person cannot be resolved; names are relabelled only when
	 * getPerson returns a person.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
		SysOrgPerson person = getPerson();
		if (person == null) {
			return;
		}
		this.deptId = person.getHbmParent() != null
				? person.getHbmParent().getFdId()
				: "";
		this.deptName = person.getHbmParent() != null
				? person.getHbmParent().getFdName(this.locale)
				: "";
		this.userNameLang = person.getFdName(this.locale);
		List posts = person.getFdPosts();
		// With no posts, the previous postIds and postNames arrays are kept rather than cleared.
		if (posts != null && posts.size() > 0) {
			this.postIds = new String[posts.size()];
			this.postNames = new String[posts.size()];
			for (int i = 0; i < posts.size(); i++) {
				SysOrgElement ele = (SysOrgElement) posts.get(i);
				this.postIds[i] = ele.getFdId();
				this.postNames[i] = ele.getFdName(this.locale);
			}
		}
	}

	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	public String getAuthAreaName() {
		return authAreaName;
	}

	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	private boolean isCurrentlyInAuthArea = false;

	private String deptId;

	private String deptName;

	private String[] postIds;

	private String[] postNames;

	private String authAreaHierarchyId;

	private Date lastChangePwd;

	private String fdVerification;

	private String userNameLang;

	private Boolean fdIsExternal;

	private String fdHierarchyId;

	public boolean isCurrentlyInAuthArea() {
		return isCurrentlyInAuthArea;
	}

	public void setCurrentlyInAuthArea(boolean isCurrentlyInAuthArea) {
		this.isCurrentlyInAuthArea = isCurrentlyInAuthArea;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public String[] getPostIds() {
		return postIds;
	}

	public String[] getPostNames() {
		return postNames;
	}

	public String getAuthAreaHierarchyId() {
		return authAreaHierarchyId;
	}

	public void setAuthAreaHierarchyId(String authAreaHierarchyId) {
		this.authAreaHierarchyId = authAreaHierarchyId;
	}

	public Date getLastChangePwd() {
		return lastChangePwd;
	}

	public void setLastChangePwd(Date lastChangePwd) {
		this.lastChangePwd = lastChangePwd;
	}

	public String getFdVerification() {
		return this.fdVerification;
	}

	public void setFdVerification(String fdVerification) {
		this.fdVerification = fdVerification;
	}

	public KMSSUser(SysOrgPerson person, UserAuthInfo userAuthInfo) {
		// Spring User arguments: login name, the stored password or "0" when it is empty, enabled
		// from fdIsAvailable, the three non-expired and non-locked flags fixed at true, and no
		// granted authorities.
		super(person.getFdLoginName(),
				StringUtil.isNull(person.getFdPassword()) ? "0"
						: person.getFdPassword(),
				person.getFdIsAvailable(), true, true, true,
				AuthorityUtils.NO_AUTHORITIES);
		this.userId = person.getFdId();
		this.userName = person.getFdName();
		this.userNameLang = person.getFdName();
		this.fdIsExternal = Boolean.TRUE.equals(person.getFdIsExternal());
		this.userAuthInfo = userAuthInfo;
		this.admin = userAuthInfo.getAuthRoleAliases()
				.contains("SYSROLE_ADMIN");
		this.privilege = userAuthInfo.isPrivilege();
		this.anonymous = "anonymous".equals(person.getFdLoginName());
		this.everyone = "everyone".equals(person.getFdLoginName());
		this.fdHierarchyId = person.getFdHierarchyId();
		// A missing default language is filled from kmss.lang.official and written back onto the
		// person object itself as language-country, e.g. language zh with country CN gives
		// "zh-CN".
		if (StringUtil.isNull(person.getFdDefaultLang())) {
			String officialLang = ResourceUtil
					.getKmssConfigString("kmss.lang.official");
			if (StringUtil.isNotNull(officialLang)) {
				Locale locale = ResourceUtil.getLocale(officialLang);
				person.setFdDefaultLang(
						locale.getLanguage() + '-' + locale.getCountry());
			}
		}
		this.locale = ResourceUtil.getLocale(person.getFdDefaultLang());
		this.deptId = person.getHbmParent() != null
				? person.getHbmParent().getFdId()
				: "";
		this.deptName = person.getHbmParent() != null
				? person.getHbmParent().getFdName()
				: "";
		this.lastChangePwd = person.getFdLastChangePwd();

		// postIds[i] and postNames[i] describe the same post; both arrays stay null when the
		// person has no posts.
		List posts = person.getFdPosts();
		if (posts != null && posts.size() > 0) {
			this.postIds = new String[posts.size()];
			this.postNames = new String[posts.size()];
			for (int i = 0; i < posts.size(); i++) {
				SysOrgElement ele = (SysOrgElement) posts.get(i);
				this.postIds[i] = ele.getFdId();
				this.postNames[i] = ele.getFdName();
			}
		}
	}

	public String getUserNameLang() {
		return this.userNameLang;
	}

	public void setUserNameLang(String userNameLang) {
		this.userNameLang = userNameLang;
	}

	/**
	 * Filled from the person when the field is null, then kept.
	 */
	public boolean getFdIsExternal() {
		if (this.fdIsExternal == null) {
			this.fdIsExternal = Boolean.TRUE.equals(getPerson().getFdIsExternal());
		}
		return this.fdIsExternal;
	}

	public String getFdHierarchyId() {
		// A null hierarchy id copied at construction makes each call ask the person again until a
		// non-null value comes back.
		if (this.fdHierarchyId == null) {
			this.fdHierarchyId = getPerson().getFdHierarchyId();
		}
		return fdHierarchyId;
	}

}
