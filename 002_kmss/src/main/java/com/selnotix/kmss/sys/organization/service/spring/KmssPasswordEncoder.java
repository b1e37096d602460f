package com.selnotix.kmss.sys.organization.service.spring;

import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.util.MD5Util;

/**
 * Encodes passwords as the local login check reads them back (EKPValidateService compares
 * sys_org_person.fd_password with the MD5 digest of the typed password).
 */
public class KmssPasswordEncoder implements IKmssPasswordEncoder {

	@Override
	public String encodePassword(String rawPassword) {
		return rawPassword == null ? null : MD5Util.getMD5String(rawPassword);
	}

	@Override
	public String encode(CharSequence rawPassword) {
		return encodePassword(rawPassword == null ? null : rawPassword.toString());
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		return encodedPassword != null && rawPassword != null
				&& encodedPassword.equals(encode(rawPassword));
	}
}
