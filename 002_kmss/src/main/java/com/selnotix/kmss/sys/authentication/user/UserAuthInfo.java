/*
 * Carries one user's authorization data in a form that can be serialized and cached: org ids, role
 * aliases, direct parent department and organization ids, the visible org range and a privilege
 * flag. authChanged and hqlInfoModelMap are transient and listed in EXCLUDE_PROPERTY_NAMES, so
 * both Java serialization and exclusion-aware serializers drop them. The map is recreated empty on
 * demand after the object is read back.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnotix.kmss.sys.organization.eco.AuthOrgRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户的权限信息：授权组织ID（本人、上级、岗位、所属群组）、角色别名、组织可见范围，
 * 以及按模型缓存的权限过滤HQL片段（不参与序列化）
 */
public class UserAuthInfo implements Serializable {

	private static final long serialVersionUID = 4172036525016447331L;

	/**
	 * 序列化时排除的属性
	 */
	public static final String[] EXCLUDE_PROPERTY_NAMES = new String[] {
			"hqlInfoModelMap", "authChanged" };

	/**
	 * The lists start empty, so the getters return non-null until a setter passes null.
	 */
	private List<String> authOrgIds = new ArrayList<String>();

	private List<String> authRoleAliases = new ArrayList<String>();

	/**
	 * 直接上级（所在部门及岗位所在部门）的ID
	 */
	private List<String> directParentIds = new ArrayList<String>();

	/**
	 * 直接所属机构（本人及岗位所属机构）的ID
	 */
	private List<String> directParentorgIds = new ArrayList<String>();

	private AuthOrgRange authOrgRange;

	private boolean privilege;

	/**
	 * 权限信息是否有变化，有变化时需要重新放入缓存
	 */
	private transient boolean authChanged;

	/**
	 * A ConcurrentHashMap allows puts from several threads on a shared cached object. It rejects
	 * null keys and values.
	 */
	private transient Map<String, Object> hqlInfoModelMap = new ConcurrentHashMap<String, Object>();

	public List<String> getAuthOrgIds() {
		return authOrgIds;
	}

	public void setAuthOrgIds(List<String> authOrgIds) {
		this.authOrgIds = authOrgIds;
	}

	public List<String> getAuthRoleAliases() {
		return authRoleAliases;
	}

	public void setAuthRoleAliases(List<String> authRoleAliases) {
		this.authRoleAliases = authRoleAliases;
	}

	public List<String> getDirectParentIds() {
		return directParentIds;
	}

	public void setDirectParentIds(List<String> directParentIds) {
		this.directParentIds = directParentIds;
	}

	public List<String> getDirectParentorgIds() {
		return directParentorgIds;
	}

	public void setDirectParentorgIds(List<String> directParentorgIds) {
		this.directParentorgIds = directParentorgIds;
	}

	public AuthOrgRange getAuthOrgRange() {
		return authOrgRange;
	}

	public void setAuthOrgRange(AuthOrgRange authOrgRange) {
		this.authOrgRange = authOrgRange;
	}

	/**
	 * @return 是否特权人员
	 */
	public boolean isPrivilege() {
		return privilege;
	}

	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}

	@JsonIgnore
	public boolean isAuthChanged() {
		return authChanged;
	}

	public void setAuthChanged(boolean authChanged) {
		this.authChanged = authChanged;
	}

	/**
	 * @return 按“检查类型_模型名”缓存的权限过滤片段
	 */
	@JsonIgnore
	public Map<String, Object> getHqlInfoModelMap() {
		// Java deserialization does not restore transient fields, so the map is null on a copy
		// read back from the cache; it is recreated here.
		if (hqlInfoModelMap == null) {
			hqlInfoModelMap = new ConcurrentHashMap<String, Object>();
		}
		return hqlInfoModelMap;
	}

}
