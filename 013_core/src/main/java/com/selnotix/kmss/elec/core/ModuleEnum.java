/*
 * Fixed list of modules, each pairing a path-like code such as elec/pseal with the elec-core
 * resource key for its display name.
 */
package com.selnotix.kmss.elec.core;

public enum ModuleEnum implements IEnum {

	/**
	 * The resource keys share the elec-core:enums.module prefix and differ only by their trailing
	 * number.
	 */
	ELEC_PSEAL("elec/pseal", "elec-core:enums.module.1"),
	ELEC_ESEAL("elec/eseal", "elec-core:enums.module.2"),
	KM_AGREEMENT("km/agreement", "elec-core:enums.module.3"),
	ELEC_PSEAL_BORROW("elec/psealB", "elec-core:enums.module.4"),
	ELEC_PSEAL_PLUS("elec/psealP", "elec-core:enums.module.5");

	private final String code;

	// Internationalization resourceKey
	private final String resourceKey;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getResourceKey() {
		return resourceKey;
	}

	/**
	 * 参数含义:
	 * 模块 {@code code}
	 * 模块 {@code resourceKey}
	 */
	ModuleEnum(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;
	}
}
