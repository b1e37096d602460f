/*
 * Authentication token that is already marked authenticated when it is built, holding the
 * principal and credentials it was given.
 */
package com.selnotix.kmss.sys.authentication;

import java.util.Collection;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * EKP自动登录（单点、免密）后放入安全上下文的已认证令牌，保留登录时使用的凭证
 */
public class EKPAuthenticationToken extends AbstractAuthenticationToken {

	private static final long serialVersionUID = -3196218127932434102L;

	private final Object principal;

	private final Object credentials;

	private final int keyHash;

	public EKPAuthenticationToken(String key, Object principal,
			Collection<? extends GrantedAuthority> authorities,
			Object credentials) {
		super(authorities);
		// The empty check on principal only catches an empty String; any other non-null object
		// passes.
		if (key == null || "".equals(key) || principal == null
				|| "".equals(principal)) {
			throw new IllegalArgumentException(
					"Cannot pass null or empty values to constructor");
		}
		// Only the key's hash is stored, so the key itself is never held by the token; getKeyHash
		// is what callers can compare against.
		this.keyHash = key.hashCode();
		this.principal = principal;
		this.credentials = credentials;
		setAuthenticated(true);
	}

	@Override
	public Object getCredentials() {
		return this.credentials;
	}

	@Override
	public Object getPrincipal() {
		return this.principal;
	}

	public int getKeyHash() {
		return this.keyHash;
	}

}
