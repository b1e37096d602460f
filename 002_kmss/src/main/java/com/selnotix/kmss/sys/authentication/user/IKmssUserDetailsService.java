/*
 * Declares a Spring Security user-details service in which every lookup, whether by login name,
 * user id or a single keyword, returns a KMSSUser, plus buildKMSSUser for turning a SysOrgPerson
 * into one.
 */
package com.selnotix.kmss.sys.authentication.user;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public interface IKmssUserDetailsService extends UserDetailsService {

	KMSSUser buildKMSSUser(SysOrgPerson user) throws Exception;

	KMSSUser loadUserByUserId(String userId) throws UsernameNotFoundException;

	@Override
	KMSSUser loadUserByUsername(String loginName)
			throws UsernameNotFoundException;

	KMSSUser loadUserByUserKeyword(String looginNameOrUserIdOrPhoneNo)
			throws UsernameNotFoundException;
}
