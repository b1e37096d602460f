/*
 * Works out the audit note text to use when a manual node times out. getCustomizTimeOutAuditNote
 * reads node-level settings from the JSON in the node's lbpmCustomizeContentJson extended
 * attribute, while getTimeOutAuditNote reads defaults from LbpmUsageContent. In both, a system
 * timeout flag of "true" wins and yields the marker "systemTimeOut"; otherwise the timeout content
 * is returned when its own flag is "true". With multiple languages enabled, the content comes from
 * a JSON array of lang/value entries matched against the user's locale tag, and every miss or
 * parse error yields an empty string.
 */
package com.selnotix.kmss.sys.lbpmservice.support.util;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsageContent;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayOfPassAuditNoteUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(DayOfPassAuditNoteUtil.class);

	public String getCustomizTimeOutAuditNote(ManualNodeDefinition node) {
		// 节点配置的自定义字段：自定义超时处理
		String customizeTimeOutValue = this
				.getAttribute("customizeTimeOutValue", node);
		// 节点配置的自定义字段：系统超时处理
		String customizeSystemTimeOutValue = this
				.getAttribute("customizeSystemTimeOutValue", node);
		// Flags are compared with the string "true", so a missing or other value counts as off;
		// the system flag is checked before the custom one.
		if ("true".equals(customizeSystemTimeOutValue)) {
			return "systemTimeOut";
		} else if ("true".equals(customizeTimeOutValue)) {
			return this.getApprovalCommentsByAttriKey(node,
					"customizeUsageContent_timeOut");
		} else {
			return "";
		}
	}

	/**
	 * 超时处理 返回意见类型
	 * 
	 * @param node
	 * @return
	 * @throws Exception
	 */
	public String getTimeOutAuditNote(ManualNodeDefinition node)
			throws Exception {
		LbpmUsageContent lbpmUsageContent = new LbpmUsageContent();
		String defaultTimeOutValue = lbpmUsageContent.getDefaultTimeOutValue(); // 默认超时处理值（自定义超时处理内容）
		String systemTimeOutValue = lbpmUsageContent.getSystemTimeOutValue(); // 系统默认超时处理值
		// 优先级：系统默认超时处理 >> 默认超时处理内容
		if ("true".equals(systemTimeOutValue)) { // 系统默认超时处理
			return "systemTimeOut";
		} else if ("true".equals(defaultTimeOutValue)) { // 默认超时处理
			boolean isLangEnabled = SysLangUtil.isLangEnabled();
			if (isLangEnabled) {
				String defaultTimeOutValue_lang = lbpmUsageContent
						.getDefaultUsageContent_timeOut4Lang();
				if (StringUtil.isNotNull(defaultTimeOutValue_lang)) {
					JSONArray customizeUsageContentLangArray;
					try {
						customizeUsageContentLangArray = JSONArray
								.fromObject(defaultTimeOutValue_lang);
						Locale locale = ResourceUtil.getLocaleByUser();
						String lang = locale.getLanguage();
						// Builds a tag such as zh-CN: getLanguage gives zh, and toString gives
						// zh_CN, which becomes zh-CN. A locale with no country ends as en-, which
						// matches only an entry with exactly that tag.
						if (!lang.contains("-")) {
							lang = locale.toString().replace("_", "-");
						}
						if (!lang.contains("-")) {
							lang = locale.getLanguage() + "-"
									+ locale.getCountry();
						}
						if (customizeUsageContentLangArray != null) {
							for (int i = 0; i < customizeUsageContentLangArray
									.size(); i++) {
								JSONObject langRepeatJump = customizeUsageContentLangArray
										.getJSONObject(i);
								// Returns the first entry whose lang equals the tag exactly; no
								// match gives an empty string rather than falling back to the
								// single-language value.
								if (langRepeatJump != null
										&& lang.equals(langRepeatJump
												.getString("lang"))) {
									return langRepeatJump
											.getString("value");
								}
							}
							return "";
						} else {
							return "";
						}
					} catch (Exception e) {
						logger.error("lbpmCustomizeContentJson parse error");
						return "";
					}
				}
				return "";
			} else {
				return lbpmUsageContent.getDefaultUsageContent_timeOut();
			}
		} else {
			return "";
		}
	}

	/**
	 * Reads attriKey plus _lang when languages are enabled, for example
	 * customizeUsageContent_timeOut_lang, and the bare attriKey otherwise; the lookup by locale is
	 * the same as in getTimeOutAuditNote.
	 */
	private String getApprovalCommentsByAttriKey(ManualNodeDefinition node,
			String attriKey) {
		String defaultUsageContent_repeatJump = "";
		boolean isLangEnabled = SysLangUtil.isLangEnabled();
		if (isLangEnabled) {
			String customizeUsageContent_repeatJump_lang = this
					.getAttribute(attriKey + "_lang", node);
			if (StringUtil.isNotNull(customizeUsageContent_repeatJump_lang)) {
				JSONArray customizeUsageContentLangArray;
				try {
					customizeUsageContentLangArray = JSONArray
							.fromObject(customizeUsageContent_repeatJump_lang);
					Locale locale = ResourceUtil.getLocaleByUser();
					String lang = locale.getLanguage();
					if (!lang.contains("-")) {
						lang = locale.toString().replace("_", "-");
					}
					if (!lang.contains("-")) {
						lang = locale.getLanguage() + "-"
								+ locale.getCountry();
					}
					if (customizeUsageContentLangArray != null) {
						for (int i = 0; i < customizeUsageContentLangArray
								.size(); i++) {
							JSONObject langRepeatJump = customizeUsageContentLangArray
									.getJSONObject(i);
							if (langRepeatJump != null
									&& lang.equals(langRepeatJump
											.getString("lang"))) {
								return langRepeatJump
										.getString("value");
							}
						}
						return "";
					} else {
						return "";
					}
				} catch (Exception e) {
					logger.error("lbpmCustomizeContentJson parse error");
					return "";
				}
			}
			return "";
		} else {
			defaultUsageContent_repeatJump = this.getAttribute(attriKey, node);
		}
		return defaultUsageContent_repeatJump;
	}

	/**
	 * Returns one key from the node's customize JSON, or an empty string for a null node, a
	 * missing key, or JSON that fails to parse.
	 */
	private String getAttribute(String attrNameTemp, ManualNodeDefinition node) {
		if (node == null) {
			return "";
		}
		String lbpmCustomizeContentJson = "";
		List<ExtAttribute> extAttributes = node.getExtAttributes();
		// Takes the first lbpmCustomizeContentJson attribute whose value is non-empty and not the
		// text undefined.
		for (ExtAttribute attribute : extAttributes) {
			String attrName = attribute.getName();
			String attrValue = attribute.getValue();
			if (StringUtil.isNotNull(attrValue)
					&& !"undefined".equals(attrValue)) {
				if ("lbpmCustomizeContentJson".equals(attrName)) {
					lbpmCustomizeContentJson = attrValue;
					break;
				}
			}
		}
		// Unescapes XML entities in the value before it is parsed as JSON.
		if (StringUtil.isNotNull(lbpmCustomizeContentJson)) {
			lbpmCustomizeContentJson = StringUtil
					.XMLUnEscape(lbpmCustomizeContentJson);
		}

		try {
			JSONObject jsonObject = net.sf.json.JSONObject
					.fromObject(lbpmCustomizeContentJson);
			return jsonObject.optString(attrNameTemp);
		} catch (Exception e) {
			logger.error("lbpmCustomizeContentJson parse error");
			return "";
		}
	}

}
