/*
 * Converts user-operation log forms to and from a '#'-separated text line, and turns forms into
 * model objects. format fills defaults, the operation list, end time, module and source on the
 * form. It then writes 21 base fields and 12 version-2 fields and appends an MD5 signature, so the
 * line has 34 fields. parseValue reads 22-field version-1 or 34-field version-2 lines back by
 * position, so the field order in buildBaseLog, format, setFormBaseValue and parseValue must stay
 * in step. Helpers escape '#' and line breaks on output and map empty strings to null on input.
 */
package com.selnotix.kmss.sys.log.msg;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.constant.SysLogOperation;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class UserOperDataConverter {

	private static final Log logger = LogFactory
			.getLog(UserOperDataConverter.class);

	/**
	 * 21 base fields (indexes 0 to 20) plus the trailing signature.
	 */
	public static final int VERSION1_FIELD_LENGTH = 22;

	/**
	 * 21 base fields, 12 version-2 fields (indexes 21 to 32) and the signature at index 33.
	 */
	public static final int VERSION2_FIELD_LENGTH = 34;

	/**
	 * Read once at class load and appended to the text before hashing in sign, so a line's
	 * signature depends on this license value.
	 */
	private static final String KEYT = LicenseUtil.get("license-customer-id");

	/**
	 * 点(.)
	 */
	public static final String DOT = ".";
	/**
	 * 模块链接
	 */
	public static final String MODULE_LINK = "/";
	/**
	 * 模块模块最多为三级
	 */
	public static final int MODEL_MAX_LEVE = 3;

	/**
	 * Captures the lowercase dotted segments between a fixed package prefix and ".model", e.g.
	 * "sys.hr" from a model class name in package "<prefix>.sys.hr.model".
	 */
	private static final Pattern subSystemPattern = Pattern.compile(
			"com\\.landray\\.kmss\\.([\\.a-z]+)\\.model");

	@SuppressWarnings("deprecation")
	public static String format(SysLogBaseForm sysLogBaseForm) {
		StringBuilder builder = new StringBuilder();
		// Any other log type leaves the builder empty, so the result is just "#" followed by the
		// signature of the empty string.
		if (sysLogBaseForm
				.getFdLogType() == LogConstant.LogType.USER_OPER) {
			SysLogUserOperForm sysLogUserOperForm = (SysLogUserOperForm) sysLogBaseForm;
			// These defaults are written back into the caller's form, not only into the output
			// line.
			if (sysLogUserOperForm.getFdSuccess() == null) {
				sysLogUserOperForm.setFdSuccess(LogConstant.LogSuccess.FAIL.getVal());
				logger.warn(sysLogUserOperForm.getFdEventType() + "\t" + sysLogUserOperForm.getFdId() + " 成功状态为空");
			}
			if (sysLogUserOperForm.getFdStatus() == null) {
				sysLogUserOperForm.setFdStatus(LogConstant.LogStatus.WAIT_AUDITED.getVal());
				logger.warn(sysLogUserOperForm.getFdEventType() + "\t" + sysLogUserOperForm.getFdId() + " 日志状态为空");
			}
			// The first condition is constant false and the second constant true, so the version-2
			// layout is always written.
			if("1".equals("2")){
				buildBaseLog(builder, sysLogUserOperForm);
			}else if("2".equals("2")){
				// getOpts appends to the form's own operation list, which must be non-null, and
				// returns that same list.
				sysLogUserOperForm.setFdOperation(getOpts(sysLogUserOperForm));
				// 一次性写入日志，结束时间就是现在
				sysLogUserOperForm.setFdEndDate(new Date().getTime());
				// setModule may leave the module fields unchanged; replaceStr then writes them as
				// empty strings.
				setModule(sysLogUserOperForm);
				sysLogUserOperForm.setFdSource(SysLogConfig.logSource);
				buildBaseLog(builder, sysLogUserOperForm);
				// These 12 appends fill indexes 21 to 32 that parseValue reads back; reorder only
				// together with parseValue.
				builder.append("#")
						.append(replaceStr(sysLogUserOperForm.getFdTenantId()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdServiceIp()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdModule()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdTraceId()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdSource()))
						.append("#").append(JSONArray.fromObject(sysLogUserOperForm.getFdOperation()))
						.append("#").append(sysLogUserOperForm.getFdEndDate())
						.append("#").append(replaceStr(sysLogUserOperForm.getFdReferer()))
						.append("#").append(sysLogUserOperForm.getFdCreateDate())
						.append("#").append(replaceStr(sysLogUserOperForm.getFdModuleDesc()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdFullUrl()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdGroup()));
			}

		}
		// The signature is taken over the line before it is appended, so a reader checks it by
		// re-signing everything before the last '#'. Because the signature is the last field and
		// never empty, String.split in parseValue cannot drop trailing empty fields.
		String text = builder.toString();

		text = sign(text);
		builder.append("#").append(text);
		return builder.toString();
	}

	/**
	 * 设置模块信息 com.selnotix.kmss.sys.webservices.provider.model Sys
	 * com.selnotix.kmss.sys.hr.model
	 * 
	 * @param form
	 */
	private static void setModule(SysLogUserOperForm form) {
		if (StringUtil.isNotNull(form.getFdModelName())) {
			// find, not matches, so the pattern may occur anywhere inside the full class name.
			Matcher m = subSystemPattern.matcher(form.getFdModelName());
			if (!m.find()) {
				return;
			}

			String moduleCode = m.group(1);

			if (StringUtils.isBlank(moduleCode)) {
				return;
			}

			// split drops trailing empty strings, so a captured group of only dots, e.g. ".",
			// yields an empty array; the length check below catches that.
			String[] modules = moduleCode.split("\\.");

			if (modules == null || modules.length <= 0) {
				return;
			}

			// 1、用全部层级匹配模块
			String modulePath = getModulePath(modules, modules.length);

			SysCfgModule module = SysConfigs.getInstance().getModule(modulePath);

			// 2、如果没有取出 查看层级是否为3
			if (module == null && modules.length == MODEL_MAX_LEVE) {
				// 2.1层级为3 用前两级匹配模块
				modulePath = getModulePath(modules, modules.length - 1);
				module = SysConfigs.getInstance().getModule(modulePath);
			}

			// 3.校验module是否为空 不为空取出该模块下messageKey 内容
			if (module != null) {
				String moduleName = ResourceUtil
						.getString(module.getMessageKey());
				// The full captured code is stored even when only the two-level path matched.
				form.setFdModule(moduleCode);
				form.setFdModuleDesc(moduleName);
			}
		}
	}

	/**
	 * 标准模块连接语名称
	 * 
	 * @param modules
	 *            模块
	 * @param length
	 *            层级(从1开始)
	 * @return
	 */
	private static String getModulePath(String[] modules, Integer length) {
		// Joins the first length segments with a leading and trailing slash, e.g. ["sys","hr"]
		// with 2 gives "/sys/hr/". A null argument or a length longer than the array yields "".
		StringBuilder result = new StringBuilder();
		if (modules != null && length != null && modules.length >= length) {
			for (int i = 0; i < length; i++) {
				result.append(MODULE_LINK).append(modules[i]);
			}
			result.append(MODULE_LINK);
		}
		return result.toString();
	}

	private static void buildBaseLog(StringBuilder builder,
			SysLogUserOperForm sysLogUserOperForm) {

		// Field 0 is the version "2". Fields written through strNotNull are not escaped, so their
		// values must not contain '#' or the field count changes. getFdLogType and getFdCreateTime
		// must be non-null or this throws NullPointerException.
		builder.append("2").append("#").
				append(sysLogUserOperForm.getFdLogType().getVal())
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdId()))
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdIp()))
						.append("#")
						.append(sysLogUserOperForm.getFdCreateTime().getTime())
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdEventType()))
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdSecret()))
						.append("#").append(sysLogUserOperForm.getFdStatus())
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdUrl()))
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdEquipment()))
						.append("#")
						.append(strNotNull(sysLogUserOperForm.getFdMethod()))
						.append("#")
						.append(strNotNull(sysLogUserOperForm
								.getFdParaMethod()))
						.append("#")
						.append(replaceStr(sysLogUserOperForm.getFdUserAgent()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdOperator()))
						.append("#")
						.append(replaceStr(sysLogUserOperForm.getFdOperLoginName()))
						.append("#").append(strNotNull(sysLogUserOperForm.getFdOperatorId()))
						.append("#").append(sysLogUserOperForm.getFdUserGrade())
						.append("#").append(replaceStr(sysLogUserOperForm.getFdModelDesc()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdModelName()))
						.append("#").append(replaceStr(sysLogUserOperForm.getFdOperContent()))
						.append("#").append(sysLogUserOperForm.getFdSuccess());
	}

	/**
	 * 记录操作类型:增、删、改、查
	 *
	 * @param sysLogUserOperForm
	 * @return
	 */
	private static List<String> getOpts(SysLogUserOperForm sysLogUserOperForm) {
		// Adds one value per non-empty add, update, delete or find collection, in that order.
		List<String> opts = sysLogUserOperForm.getFdOperation();
		if (!CollectionUtils.isEmpty(sysLogUserOperForm.getFdOperAdd())) {
			opts.add(SysLogOperation.ADD.getValue());
		}
		if (!CollectionUtils.isEmpty(sysLogUserOperForm.getFdOperUpdate())) {
			opts.add(SysLogOperation.UPDATE.getValue());
		}
		if (!CollectionUtils.isEmpty(sysLogUserOperForm.getFdOperDelete())) {
			opts.add(SysLogOperation.DELETE.getValue());
		}
		if (!CollectionUtils.isEmpty(sysLogUserOperForm.getFdOperFind())) {
			opts.add(SysLogOperation.FIND.getValue());
		}
		return opts;
	}

	public static SysLogUserOperForm parseValue(String paramStr) {
		SysLogUserOperForm sysLogUserOperForm = null;
		// Field positions here mirror format; the length check below is the only guard before
		// indexes up to 33 are read.
		String[] params = paramStr.split("#");
		if (params == null) {
			logger.error("数据长度错误，请检查-----");
			return sysLogUserOperForm;
		}
		String version = params[0];
		if (!"1".equals(version) && !"2".equals(version)) {
			logger.error("版本错误，请检查-----");
			return sysLogUserOperForm;
		}
		// The length is checked separately from the version, so a line with either count passes
		// for either version.
		if (params.length != VERSION1_FIELD_LENGTH && params.length != VERSION2_FIELD_LENGTH) {
			logger.error("数据长度错误，请检查-----");
			return sysLogUserOperForm;
		}
		// A non-numeric type throws NumberFormatException. Any type other than user operation
		// returns null.
		int logType = Integer.parseInt(params[1]);
		if (LogConstant.LogType.USER_OPER.getVal() == logType) {
			sysLogUserOperForm = new SysLogUserOperForm();
			if("1".equals(version)){
				setFormBaseValue(sysLogUserOperForm, params);
				sysLogUserOperForm.setFdSign(params[21]);
				sysLogUserOperForm.setFdVersion(version);
			}else if("2".equals(version)){
				setFormBaseValue(sysLogUserOperForm, params);
				sysLogUserOperForm.setFdTenantId(strToNull(params[21]));
				sysLogUserOperForm.setFdServiceIp(strToNull(params[22]));
				sysLogUserOperForm.setFdModule(strToNull(params[23]));
				sysLogUserOperForm.setFdTraceId(strToNull(params[24]));
				sysLogUserOperForm.setFdSource(strToNull(params[25]));
				List<String> operation = new ArrayList<>();
				// An empty operation field gives an empty list rather than null.
				if(StringUtil.isNotNull(params[26])){
					operation = new ArrayList<>(JSONArray.fromObject(params[26]));
				}
				sysLogUserOperForm.setFdOperation(operation);
				// Long.valueOf throws NumberFormatException on an empty or non-numeric field.
				sysLogUserOperForm.setFdEndDate(Long.valueOf(params[27]));
				sysLogUserOperForm.setFdReferer(strToNull(params[28]));
				sysLogUserOperForm.setFdCreateDate(Long.valueOf(params[29]));
				sysLogUserOperForm.setFdModuleDesc(strToNull(params[30]));
				sysLogUserOperForm.setFdFullUrl(strToNull(params[31]));
				sysLogUserOperForm.setFdGroup(strToNull(params[32]));
				sysLogUserOperForm.setFdSign(params[33]);
				sysLogUserOperForm.setFdVersion(version);
			}
		}


		return sysLogUserOperForm;

	}

	private static void setFormBaseValue(SysLogUserOperForm sysLogUserOperForm,String[] params){
		// Fields 13 to 15 are kept as read, so an empty operator stays "" while other text fields
		// become null through strToNull.
		sysLogUserOperForm.setFdId(params[2]);
		sysLogUserOperForm.setFdIp(strToNull(params[3]));
		sysLogUserOperForm
				.setFdCreateTime(new Date(Long.valueOf(params[4])));
		sysLogUserOperForm.setFdEventType(strToNull(params[5]));
		sysLogUserOperForm.setFdSecret(strToNull(params[6]));
		sysLogUserOperForm.setFdStatus(strToInt(params[7]));
		sysLogUserOperForm.setFdUrl(strToNull(params[8]));
		sysLogUserOperForm.setFdEquipment(strToNull(params[9]));
		sysLogUserOperForm.setFdMethod(strToNull(params[10]));
		sysLogUserOperForm
				.setFdParaMethod(strToNull(params[11]));
		sysLogUserOperForm
				.setFdUserAgent(strToNull(params[12]));
		sysLogUserOperForm.setFdOperator(params[13]);
		sysLogUserOperForm.setFdOperLoginName(params[14]);
		sysLogUserOperForm.setFdOperatorId(params[15]);
		sysLogUserOperForm
				.setFdUserGrade(strToInt(params[16]));
		sysLogUserOperForm
				.setFdModelDesc(strToNull(params[17]));
		sysLogUserOperForm
				.setFdModelName(strToNull(params[18]));
		sysLogUserOperForm
				.setFdOperContent(strToNull(params[19]));
		sysLogUserOperForm
				.setFdSuccess(strToInt(params[20]));
	}

	public static String sign(String str) {
		// Example: "a#b#c" is hashed as "abc" followed by the license value, so moving text across
		// a separator keeps the same signature.
		String text = str.replaceAll("#", "");
		return MD5Util.getMD5String(text + KEYT);
	}

	/**
	 * 特殊字符转换 处理# 以及换行符
	 *
	 * @param value
	 * @return
	 */
	public static String replaceStr(String value) {
		String v = value;
		// '#' becomes "%23" and CR or LF become a literal backslash sequence, e.g. "a#b\n" turns
		// into "a%23b" plus backslash and n. Blank input skips escaping: null gives "", whitespace
		// is kept as is.
		if (StringUtils.isNotBlank(v)) {
			v = StringUtils.replace(v, "#", "%23");
			v = replaceNewLineChar(v);
			return v;
		}
		return strNotNull(value);
	}

	/**
	 * 特殊消息字符转换
	 *
	 * @param value
	 * @return
	 */
	public static String replaceNewLineChar(String value) {
		String v = value;
		if (StringUtils.isNotBlank(v)) {
			// Carriage return is replaced before line feed, so "\r\n" becomes the four characters
			// backslash r backslash n.
			v = StringUtils.replace(v, "\r", "\\r");
			v = v.replace("\n", "\\n");

			return v;
		}
		return strNotNull(value);
	}

	public static String strNotNull(Object value) {
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	/**
	 * Only the empty string maps to null; a null argument throws NullPointerException from
	 * toString.
	 */
	public static String strToNull(Object value) {
		if ("".equals(value)) {
			return null;
		}
		return value.toString();
	}

	public static Integer strToInt(String value) {
		// Returns null for blank or non-numeric text, logging the parse error instead of throwing.
		if (StringUtils.isNotBlank(value)) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				logger.error("数据转换错误", e);
			}
		}
		return null;
	}

	public static SysLogUserOper fromToModel(SysLogBaseForm form) {
		SysLogUserOper sysLogUserOper = null;
		if (form != null) {
			// Returns null for a null form or any non user-operation log type.
			if (LogConstant.LogType.USER_OPER == form.getFdLogType()) {
				sysLogUserOper = new SysLogUserOper();
				SysLogUserOperForm sysLogUserOperForm = (SysLogUserOperForm) form;
				try {
					// On a copy failure the error is logged and the partly filled model is still
					// returned.
					BeanUtils.copyProperties(sysLogUserOper, sysLogUserOperForm);
				} catch (IllegalAccessException | InvocationTargetException e) {
					logger.error("userOper数据copy 异常", e);
				}
				// Only non-blank request fields are put into the map, so absent values leave no
				// keys.
				Map<String, Object> reqMap = new HashMap<>();
				if (StringUtils.isNotBlank(sysLogUserOperForm.getFdUrl())) {
					reqMap.put("fdUrl", sysLogUserOperForm.getFdUrl());
				}
				if (StringUtils.isNotBlank(sysLogUserOperForm.getFdMethod())) {
					reqMap.put("fdMethod", sysLogUserOperForm.getFdMethod());
				}
				if (StringUtils.isNotBlank(sysLogUserOperForm.getFdUserAgent())) {
					reqMap.put("fdUserAgent",
							sysLogUserOperForm.getFdUserAgent());
				}
				if (StringUtils.isNotBlank(sysLogUserOperForm.getFdReferer())) {
					reqMap.put("fdReferer", sysLogUserOperForm.getFdReferer());
				}
				if (StringUtils.isNotBlank(sysLogUserOperForm.getFdFullUrl())) {
					reqMap.put("fdFullUrl", sysLogUserOperForm.getFdFullUrl());
				}
				sysLogUserOper.setFdRequest(reqMap);
				// The operation content must be JSON object text for fastjson to parse it.
				sysLogUserOper
						.setFdContent(JSONObject.parseObject(
								sysLogUserOperForm.getFdOperContent()));
				sysLogUserOper.setFdVersion(form.getFdVersion());
				sysLogUserOper.setFdReportTime(new Date());
				sysLogUserOper.setFdLogType(form.getFdLogType());
			}
		}
		return sysLogUserOper;
	}

	/**
	 * Shows that real CR/LF characters are escaped while text already holding backslash sequences
	 * passes through unchanged.
	 */
	public static void main(String[] args) {
		String p = "aaa\r\n";
		System.out.println(p);
		String s = replaceNewLineChar(p);
		System.out.println(s);

		p = "aaa\\r\\n";
		System.out.println(p);
		s = replaceNewLineChar(p);
		System.out.println(s);
	}
}
