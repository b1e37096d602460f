/*
 * A checked exception that carries a code and a desc next to its message. The constructors differ
 * only in how the message and cause are formed, and each one stores code and desc for the getters.
 */
package com.selnotix.kmss.sys.modeling.base.exception;

public class SysModelingSettingException extends Exception {

	private static final long serialVersionUID = -8341823264953158337L;

	private String code;

	private String desc;

	public SysModelingSettingException(String code, String desc) {
		// The message joins code and desc with "::", so ("NULL", "找不到目标") gives "NULL::找不到目标".
		super(code + "::" + desc);

		this.code = code;
		this.desc = desc;
	}

	public SysModelingSettingException(String message, String code, String desc) {
		super(message);

		this.code = code;
		this.desc = desc;
	}

	/**
	 * Copies code and desc from an existing exception and adds the extra message after a newline;
	 * settingError must not be null.
	 */
	public SysModelingSettingException(SysModelingSettingException settingError, String message) {
		super(settingError.getCode() + "::" + settingError.getDesc() + "\n" + message);

		this.code = settingError.getCode();
		this.desc = settingError.getDesc();
	}

	public SysModelingSettingException(Throwable cause, String code, String desc) {
		super(cause);

		this.code = code;
		this.desc = desc;
	}

	public SysModelingSettingException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, String code, String desc) {
		super(message, cause, enableSuppression, writableStackTrace);

		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
