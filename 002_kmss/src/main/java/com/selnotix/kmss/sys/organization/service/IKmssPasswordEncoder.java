package com.selnotix.kmss.sys.organization.service;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * The encoder of stored passwords (bean passwordEncoder).
 */
public interface IKmssPasswordEncoder extends PasswordEncoder {

	public String encodePassword(String rawPassword);
}
