/*
 * Lightweight Authentication that carries just a username and an ordered set of credentials
 * gathered during one request. It grants no authorities and has no details. equals and hashCode
 * depend on the name alone, so two instances with different credentials still count as the same
 * user.
 */
package com.selnotix.kmss.sys.authentication;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;

/**
 * SSO客户端使用的临时认证信息：只记录用户名，以及一次请求中各SSO过滤器收集到的多个凭证。
 * 两个对象的用户名相同即视为同一用户。
 */
public class TempMultiCredentialAuthentication implements Authentication {

	private static final long serialVersionUID = -2869146427542816223L;

	private final String name;

	/**
	 * Insertion-ordered set, so credentials keep the order they were added and a duplicate (by
	 * equals) is stored once.
	 */
	private final Set<Object> credentials = new LinkedHashSet<Object>();

	private boolean authenticated = false;

	/**
	 * 包装已有的认证信息，保留其用户名和凭证
	 */
	public TempMultiCredentialAuthentication(Authentication authentication) {
		this(authentication.getName(), authentication.getCredentials());
		// Set after this(...), so the copied flag replaces the default false.
		this.authenticated = authentication.isAuthenticated();
	}

	public TempMultiCredentialAuthentication(String name, Object credential) {
		this.name = name;
		addCredential(credential);
	}

	/**
	 * 追加凭证，集合中的凭证逐个追加，null被忽略
	 */
	public void addCredential(Object credential) {
		if (credential == null) {
			return;
		}
		// A Collection is expanded one level: a list [a, null, b] adds a and b, and a collection
		// nested inside it is added as a single element.
		if (credential instanceof Collection) {
			for (Object item : (Collection<?>) credential) {
				if (item != null) {
					credentials.add(item);
				}
			}
		} else {
			credentials.add(credential);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return 收集到的全部凭证（只读集合）
	 */
	@Override
	public Object getCredentials() {
		// The returned set is a read-only view, so credentials added later through addCredential
		// also show up in it.
		return Collections.unmodifiableSet(credentials);
	}

	@Override
	public Object getPrincipal() {
		return name;
	}

	@Override
	public Object getDetails() {
		return null;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return Collections.emptyList();
	}

	@Override
	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public void setAuthenticated(boolean isAuthenticated)
			throws IllegalArgumentException {
		this.authenticated = isAuthenticated;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TempMultiCredentialAuthentication)) {
			return false;
		}
		String other = ((TempMultiCredentialAuthentication) obj).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder("TempMultiCredentialAuthentication[")
				.append(name).append("]").toString();
	}

}
