/*
 * Defines the log module constants, each pairing a value string with a bundle and a key, and
 * resolves a value string back to its constant by a linear scan over values(). The one-argument
 * lookup returns null for blank input, and the two-argument lookup returns the caller's default
 * when nothing matches.
 */
package com.selnotix.kmss.kms.log.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public enum KmsLogModuleEnum {

    KMS_INTEGRAL("kmsIntegral", "kms-integral", "module.kms.integral");

    private String value;

    private String bundle;

    private String key;

    private KmsLogModuleEnum(final String value, final String bundle,
            final String key) {
        this.value = value;
        this.bundle = bundle;
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public String getBundle() {
        return this.bundle;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * 根据操作类型value获取枚举类
     * 
     * @param value
     * @param def
     * @return
     */
    public static KmsLogModuleEnum formatByValue(String value,
            KmsLogModuleEnum def) {
        if (value == null) {
            return def;

        }
        // Matching is exact and case-sensitive, so "kmsIntegral" returns KMS_INTEGRAL while
        // "KmsIntegral" falls through to def.
        for (KmsLogModuleEnum t : KmsLogModuleEnum.values()) {
            if (value.equals(t.getValue())) {
                return t;
            }
        }
        return def;
    }
	
	/**
	 * 获取所有系统设置的模块
	 *
	 * @return
	 * */
	public static List<String> getAllSysConfigModules() {
		List<String> moduleList = new ArrayList<String>();
		// values() yields the constants in declaration order, so the list keeps that order.
		for (KmsLogModuleEnum t : KmsLogModuleEnum.values()) {
			moduleList.add(t.getValue());
		}
		return moduleList;
	}

	/**
	 * 根据操作类型value获取枚举类
	 *
	 * @param value
	 * @return
	 */
	public static KmsLogModuleEnum formatByValue(String value) {
		// Whitespace-only input counts as blank here, so " " returns null without a scan.
		if (StringUtils.isBlank(value)) {
			return null;
		}
		return formatByValue(value, null);
	}
}
