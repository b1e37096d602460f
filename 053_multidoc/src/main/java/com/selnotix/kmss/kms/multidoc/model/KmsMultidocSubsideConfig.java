/*
 * Application configuration for multidoc document conversion, whose values are read by key through
 * BaseAppConfig.getValue. The getters expose three raw keys: convertType, subsideType and mainDoc.
 * Two derived methods switch on the converter and combine those keys into a conversion key. The
 * HTML key falls back to the main-document type when subsideType is "none"; the attachment key
 * gives null instead.
 */
package com.selnotix.kmss.kms.multidoc.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsMultidocSubsideConfig extends BaseAppConfig {
	private static final Logger logger = LoggerFactory.getLogger(KmsMultidocSubsideConfig.class);

	public KmsMultidocSubsideConfig() throws Exception {
		super();
	}

	/**
	 * Logs the exception text and returns null when the constructor throws, so callers must check
	 * the result for null.
	 */
	public static KmsMultidocSubsideConfig newInstance() {
		KmsMultidocSubsideConfig config = null;
		try {
			config = new KmsMultidocSubsideConfig();
		} catch (Exception e) {
			logger.error(e.toString());
		}
		return config;
	}

	/**
	 * A null convertType gives null.
	 * aspose always gives "toPDF". For the other known converters, a subsideType of "none" falls
	 * back to the mainDoc type. E.g. wps with "none" returns getMainDocType(). Unknown converters
	 * give null.
	 */
	public String getHtmlConvertKey() {
        String convertType = this.getConvertType();
        String subsideType = this.getSubsideType();
        String mainDocType = this.getMainDocType();
		// Checked before the switch, because switching on a null String throws
		// NullPointerException.
		if (convertType == null) {
			return null;
		}
		switch (convertType) {
		case "dianju":
			// 未设置附件转换类型则取主文档转换类型
			return "none".equals(subsideType) ? mainDocType : subsideType;
		case "aspose":
			// aspose转换固定为pdf
			return "toPDF";
		case "wps":
			// 未设置附件转换类型则取主文档转换类型
			return "none".equals(subsideType) ? mainDocType : subsideType;
		case "foxit":
			// 未设置附件转换类型则取主文档转换类型
			return "none".equals(subsideType) ? mainDocType : subsideType;
		case "wpsCenter":
			// 未设置附件转换类型则取主文档转换类型
			return "none".equals(subsideType) ? mainDocType : subsideType;
		}
		return null;
	}

	/**
	 * Same dispatch as getHtmlConvertKey, except that a subsideType of "none" gives null. For
	 * example, foxit with "none" returns null, foxit with any other subsideType returns that
	 * value, aspose returns "toPDF", and an unknown converter returns null.
	 */
	public String getAttConvertKey() {
        String convertType = this.getConvertType();
        String subsideType = this.getSubsideType();
		// Needed because a switch on a null String throws NullPointerException.
		if (convertType == null) {
			return null;
		}
		switch (convertType) {
		case "dianju":
			// 未设置附件转换类型则返回null
			return "none".equals(subsideType) ? null : subsideType;
		case "aspose":
			// aspose转换固定为pdf
			return "toPDF";
		case "wps":
			// 未设置附件转换类型则返回null
			return "none".equals(subsideType) ? null : subsideType;
		case "foxit":
			// 未设置附件转换类型则返回null
			return "none".equals(subsideType) ? null : subsideType;
		case "wpsCenter":
			// 未设置附件转换类型则返回null
			return "none".equals(subsideType) ? null : subsideType;
		}
		return null;
	}

	/**
	 * 使用何种版式转换
	 * 
	 */
	public String getConvertType() {
		// Both derived key methods switch on this raw value.
		return getValue("convertType");
	}

	/**
	 * 附件转换文档类型
	 * 
	 */
	public String getSubsideType() {
		return getValue("subsideType");
	}

	/**
	 * 主文档转换文档类型
	 */
	public String getMainDocType() {
		// Stored under the key "mainDoc"; getHtmlConvertKey uses it as the fallback when
		// subsideType is "none".
		return getValue("mainDoc");
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil.getString("kms-multidoc:kmsMultidoc.config.title");
	}

	@Override
	public String getJSPUrl() {
		return "/kms/multidoc/kms_multidoc_subside/subsideConfig.jsp";
	}
}
