/*
 * Serves two JSON endpoints for identity checks before a protected step. config reads the
 * password-security settings through handleParam and resolves the requested check types with
 * getValidateTypes. It then drops the types the current user is frozen on, lifting freezes whose
 * time has passed, and lists the rest with their pages. validate runs one submitted check through
 * its plugin bean and logs it. It marks the step as passed on success; on a failure while frozen,
 * it points the client to the next type in the list the client sent back. Both write their reply
 * straight to the response and return null, and an exception inside them becomes an errMsg field.
 */
package com.selnotix.kmss.sys.authentication.identity.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenUserfree;
import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityPlugin;
import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityValidatePluginData;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenRpLogService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenUserfreeService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenValidateLogService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysIdentityValidationService;
import com.selnotix.kmss.sys.authentication.identity.util.SysIdentityValidationUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 身份校验入口
 * 
 */
public class SysIdentityValidateAction extends ExtendAction {

	private Logger logger = LoggerFactory.getLogger(SysIdentityValidateAction.class);

	private ISysAuthenRpLogService sysAuthenRpLogService;

	private ISysAuthenUserfreeService sysAuthenUserfreeService;

	private ISysAuthenValidateLogService sysAuthenValidateLogService;

	/**
	 * Cached by getServiceImp on first call, so the Spring lookup happens once per action
	 * instance.
	 */
	private ISysIdentityValidationService sysIdentityValidationService;

	protected ISysAuthenRpLogService getSysAuthenRpLogService() {
		if (sysAuthenRpLogService == null) {
			sysAuthenRpLogService = (ISysAuthenRpLogService) getBean("sysAuthenRpLogService");
		}
		return sysAuthenRpLogService;
	}

	/**
	 * The getter name differs from the field; it caches the validate-log service that validate
	 * uses to record each attempt.
	 */
	protected ISysAuthenValidateLogService getSysAuthenVerilogService() {
		if (sysAuthenValidateLogService == null) {
			sysAuthenValidateLogService = (ISysAuthenValidateLogService) getBean("sysAuthenValidateLogService");
		}
		return sysAuthenValidateLogService;
	}

	/*
	 * 获取下一个校验方式
	 */
	private JSONObject getNextValidateType(JSONArray validateTypes, String currentValidateType) {
		// Scans in array order for the entry whose key is the current type and returns the entry
		// right after it; for [pwdAuthenVerify, phoneAuthenVerify] and current pwdAuthenVerify it
		// returns the phoneAuthenVerify entry, while a key in last place or not present yields
		// null.
		for (int i = 0; i < validateTypes.size(); i++) {
			JSONObject o = validateTypes.getJSONObject(i);
			String key = o.getString("key");
			if (key.equals(currentValidateType)) {
				if (i < validateTypes.size() - 1) {
					return validateTypes.getJSONObject(i + 1);
				} else {
					return null;
				}
			}
		}

		return null;
	}

	/*
	 * 单个身份校验逻辑
	 * 
	 * @param request 提交身份校验的http请求
	 * 
	 * @param response http响应
	 * 
	 * @return 写入响应的Json串包含字段（可选字段打*）
	 * 
	 * {"validate_result": boolean 校验结果*, "validateType": string 校验类型*,
	 * "validatePage": string 页面地址*, "validatePageMobile": string 移动端页面地址*,
	 * "errMsg": string 错误信息*}
	 */
	public ActionForward validate(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		// Encoding and content type are set before anything is written, so both the success JSON
		// and the errMsg JSON from the catch go out as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		try {

			Map<String, String> dataMap = handleParam();
			// Only the key's presence is checked here; its value is what getValidateTypes later
			// splits.
			boolean needValidate_system = dataMap.containsKey("Identity.verifi.type");
			if (!needValidate_system) {
				throw new RuntimeException("未配置身份校验方式");
			}

			String validateType = request.getParameter("validateType");

			String datas = request.getParameter("data");
			// The data parameter carries config (modelName, modelId, fdKey, modelPath), the
			// client's validateTypes list, and submitData for the plugin.
			JSONObject jsonData = (JSONObject) JSONSerializer.toJSON(datas);

			JSONObject config = jsonData.getJSONObject("config");

			String modelName = config.containsKey("modelName") ? config.getString("modelName") : null;
			String modelId = config.containsKey("modelId") ? config.getString("modelId") : null;

			String fdKey = config.containsKey("fdKey") ? config.getString("fdKey") : null;
			if (StringUtil.isNull(validateType)) {
				throw new RuntimeException("校验方式异常");
			}
			String modelPath = config.getString("modelPath");

			// 只接受已配置且已启用的校验方式
			IdentityValidatePluginData data = null;
			// The requested type must resolve to an enabled plugin among the configured types, so
			// a client cannot pick an arbitrary type; getValidateTypes throws when none resolve,
			// which also ends in the catch as errMsg.
			for (IdentityValidatePluginData enabled : getValidateTypes(dataMap, dataMap.get("Identity.verifi.type"))) {
				if (enabled.getKey().equals(validateType)) {
					data = enabled;
					break;
				}
			}
			if (data == null) {
				throw new RuntimeException("校验方式异常");
			}
			// Checked before the plugin runs, so a user under an unexpired freeze for this module
			// path and type gets no attempt at all.
			if (isFrozen(modelPath, validateType)) {
				throw new RuntimeException("校验失败，已被冻结");
			}

			// This list comes from the client, normally the one config returned, and only serves
			// to pick the next type after a frozen one.
			JSONArray validateTypes = jsonData.getJSONArray("validateTypes");
			// The plugin bean decides the outcome from submitData alone.
			boolean validate_result = data.getValidateBean().validate(jsonData.getJSONObject("submitData"));

			// 记录日志
			getSysAuthenVerilogService().addLog(validateType, config.getString("modelPath"),
					"com.selnotix.kmss.sys.organization.model.SysOrgPerson", UserUtil.getUser().getFdId(), fdKey,
					request.getRemoteAddr(), null, validate_result);

			// Every attempt, pass or fail, has been logged above against the current person's id
			// and remote address before this branch.
			if (validate_result) {
				// 校验成功后，设置流程已经通过校验，等待后续流程.
				SysIdentityValidationUtil.putValidated(modelPath, modelName, modelId, fdKey);

				// On success the reply holds only validate_result:true.
				result.put("validate_result", validate_result);
				response.getWriter().write(result.toString());
				return null;
			}

			// 是否冻结
			boolean isDongjie = getSysAuthenUserfreeService().isDongjie(modelPath, validateType);

			// The freeze state is read again after the failed attempt, through the userfree
			// service rather than isFrozen.
			if (isDongjie) {
				JSONObject nextValidateType = this.getNextValidateType(validateTypes, validateType);
				// Frozen on the last type in the list: report the freeze and offer no next type.
				if (nextValidateType == null) {
					result.put("errMsg", "校验失败，已被冻结");
					result.put("validate_result", validate_result);
					response.getWriter().write(result.toString());
					return null;
				}
				// Otherwise the client is told which type to try next and where its desktop and
				// mobile pages are.
				result.put("validateType", nextValidateType.get("key"));

				result.put("validatePage", nextValidateType.get("page"));
				result.put("validatePageMobile", nextValidateType.get("pageMobile"));

				result.put("validate_result", validate_result);
				response.getWriter().write(result.toString());
				return null;
			} else {
				// Not frozen: the same type may be retried, so it is echoed back with a generic
				// failure message.
				result.put("validateType", validateType);
				result.put("validate_result", validate_result);
				result.put("errMsg", "校验失败");
			}
			response.getWriter().write(result.toString());
			return null;

		} catch (Exception e) {
			// Any thrown message, including those from the checks above, is returned as errMsg
			// with no validate_result field.
			e.printStackTrace();
			result.put("errMsg", e.getMessage());
			response.getWriter().write(result.toString());
			return null;
		}
	}

	/*
	 * 当前用户在该模块中的此校验方式是否处于冻结期
	 */
	private boolean isFrozen(String modelPath, String validateType) throws Exception {
		// Looks up the first userfree record for the current person, this module path and this
		// type.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				" sysAuthenUserfree.sysAuthenEntity.fdModelId=:fdModelId  and sysAuthenUserfree.sysAuthenEntity.fdModelName=:fdModelName  "
						+ "and sysAuthenUserfree.fdModelPath=:modelPath and sysAuthenUserfree.fdValidateType=:validateType");
		hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
		hqlInfo.setParameter("modelPath", modelPath);
		hqlInfo.setParameter("validateType", validateType);
		Object obj = getSysAuthenUserfreeService().findFirstOne(hqlInfo);
		if (obj == null) {
			return false;
		}
		SysAuthenUserfree sysUserfree = (SysAuthenUserfree) obj;
		// Frozen only while the flag is the string true, the end time is set, and that time is
		// still in the future; an end time one minute ago reads as not frozen, as does a missing
		// end time.
		return "true".equals(sysUserfree.getFdDongJie()) && sysUserfree.getFdEffeiceTime() != null
				&& sysUserfree.getFdEffeiceTime().after(new Date());
	}

	/*
	 * 读取密码安全配置中的身份校验参数
	 */
	public Map<String, String> handleParam() {
		// Builds the password-security config object by class name and returns its settings map;
		// the keys read in this class are Identity.verifi.type, Identity.priority.enabled and
		// Identity.order_ followed by a type key.
		BaseAppConfig appConfig = null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig")
					.newInstance();
		} catch (Exception e) {
			logger.error("处理配置请求异常", e);
		}

		return appConfig.getDataMap();

	}

	@Override
	protected ISysIdentityValidationService getServiceImp(HttpServletRequest request) {
		// Lazily fetched from Spring and cached in the field.
		if (sysIdentityValidationService == null) {
			sysIdentityValidationService = (ISysIdentityValidationService) SpringBeanUtil
					.getBean("sysIdentityValidationService");
		}
		return sysIdentityValidationService;
	}

	/*
	 * 获取组合身份的配置参数
	 * 
	 * @return 返回Json字符串
	 * 
	 * { "validateTypes": 校验类型string 【typeKey\page】：数组
	 * 
	 * }
	 * 
	 * 如果暂不支持或异常，返回errMsg
	 */
	public ActionForward config(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		JSONObject result = new JSONObject();
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		try {
			// modelPath scopes the freeze lookup; validateType may be blank, default, or a
			// semicolon-separated list of type keys.
			String modelPath = request.getParameter("modelPath");
			String validateTypeStr = request.getParameter("validateType");

			Map<String, String> dataMap = handleParam();
			String identityVifiType = dataMap.get("Identity.verifi.type");
			if (StringUtil.isNull(identityVifiType)) {
				throw new RuntimeException("don't need validate");
			}
			// default is swapped for the configured list, the same list a blank value falls back
			// to below.
			if ("default".equalsIgnoreCase(validateTypeStr)) {
				// 使用默认检验方式
				validateTypeStr = identityVifiType;
			}

			List<IdentityValidatePluginData> validateList = new ArrayList<IdentityValidatePluginData>();

			// A blank request keeps the configured string; a non-blank one, after the default
			// substitution, becomes the list to resolve.
			if (StringUtil.isNull(validateTypeStr)) {
				if (StringUtil.isNull(identityVifiType)) {
					throw new RuntimeException("未配置身份校验方式");
				}

			} else {
				identityVifiType = validateTypeStr;
			}
			// getValidateTypes keeps only requested types that also appear in the configuration
			// and have an enabled plugin, possibly reordered by priority.
			validateList = getValidateTypes(dataMap, identityVifiType);

			List<IdentityValidatePluginData> validateList_avail = new ArrayList<IdentityValidatePluginData>();
			// 检查状态，用户是否已冻结

			for (IdentityValidatePluginData data : validateList) {
				// Same lookup as isFrozen, repeated for each resolved type.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock(
						" sysAuthenUserfree.sysAuthenEntity.fdModelId=:fdModelId  and sysAuthenUserfree.sysAuthenEntity.fdModelName=:fdModelName  "
								+ "and sysAuthenUserfree.fdModelPath=:modelPath and sysAuthenUserfree.fdValidateType=:validateType");
				hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
				hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
				hqlInfo.setParameter("modelPath", modelPath);
				hqlInfo.setParameter("validateType", data.getKey());

				Object obj = getSysAuthenUserfreeService().findFirstOne(hqlInfo);
				if (obj != null) {
					SysAuthenUserfree sysUserfree = (SysAuthenUserfree) obj;
					// Unlike isFrozen, a missing end time counts as expired here.
					if ("true".equals(sysUserfree.getFdDongJie())) {
						// 冻结已过期则解冻
						if ((sysUserfree.getFdEffeiceTime() == null) || (!sysUserfree.getFdEffeiceTime().after(new Date()))) {
							// An elapsed freeze is cleared and saved, so config also writes to
							// storage, and the type becomes available again.
							sysUserfree.setFdDongJie("false");
							getSysAuthenUserfreeService().update(sysUserfree);
							validateList_avail.add(data);
						}
					} else {
						validateList_avail.add(data);
					}
				} else {
					validateList_avail.add(data);
				}
			}
			// If every type is frozen, the reply is just an errMsg naming the module path.
			if (validateList_avail.size() == 0) {
				throw new Exception("用户在模块" + modelPath + "中的身份验证已经被冻结");
			}
			JSONArray array = new JSONArray();

			for (IdentityValidatePluginData data : validateList_avail) {
				JSONObject o = new JSONObject();
				o.put("key", data.getKey());
				o.put("page", data.getValidatePage());
				o.put("pageMobile", data.getValidatePageMobile());
				// Phone and password checks are still listed but flagged enable:false with a
				// remind text when the person has no stored mobile number or verify password;
				// other types are always enabled.
				if("phoneAuthenVerify".equals(data.getKey())) {
					ISysAuthenEntityService sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil
							.getBean("sysAuthenEntityService");
					SysAuthenEntity sysAuthenEntity = sysAuthenEntityService.saveAndGetEntity();
					if(sysAuthenEntity != null && StringUtil.isNotNull(sysAuthenEntity.getFdMobileNo())) {
						o.put("enable", true);
					} else {
						o.put("enable", false);
						o.put("remind", "您尚未设置手机号码，请在设置手机号码后再完成此操作");
					}
				}else if("pwdAuthenVerify".equals(data.getKey())) {
					ISysAuthenEntityService sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil
							.getBean("sysAuthenEntityService");
					SysAuthenEntity sysAuthenEntity = sysAuthenEntityService.saveAndGetEntity();
					if(sysAuthenEntity != null && StringUtil.isNotNull(sysAuthenEntity.getFdVerifyPwd())) {
						o.put("enable", true);
					} else {
						o.put("enable", false);
						o.put("remind", "您尚未设置身份验证密码，请在设置验证密码后再完成此操作");
					}
				}else {
					o.put("enable", true);
				}
				array.add(o);
			}

			// Reply shape: {validateTypes:[{key, page, pageMobile, enable, remind when
			// disabled}]}, in resolved order.
			result.put("validateTypes", array);

			response.getWriter().write(result.toString());
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			result.put("errMsg", e.getMessage());
			response.getWriter().write(result.toString());
		}
		return null;
	}

	private List<IdentityValidatePluginData> getValidateTypes(final Map<String, String> dataMap, String identityVifiType)
			throws Exception {

		// The type string is semicolon-separated; pwdAuthenVerify;phoneAuthenVerify gives two
		// keys.
		String[] arr = identityVifiType.split(";");

		List<String> list = (List<String>) Arrays.asList(arr);
		// Fires only when the string holds nothing but semicolons, since split drops trailing
		// empty pieces.
		if (list.size() == 0) {
			throw new RuntimeException("配置的身份校验方式无效");
		}

		List<String> list_enabled = new ArrayList<String>();
		String defaultVifiType = dataMap.get("Identity.verifi.type");
		for (String validateType : list) {
			// A requested key is kept when it occurs as a substring of the configured string
			// rather than by exact item match; with configured pwdAuthenVerify;phoneAuthenVerify,
			// a request for phoneAuthenVerify is kept.
			if (defaultVifiType.contains(validateType)) {
				list_enabled.add(validateType);
			}
		}
		if (list_enabled.size() == 0) {
			throw new RuntimeException("don't need validate");
		}
		// With priority ordering on, keys sort ascending by Identity.order_ plus the key, a
		// missing value counting as 1000; with order 1 for phoneAuthenVerify and none for
		// pwdAuthenVerify, phone moves first. Collections.sort is stable, so equal priorities keep
		// their requested order, and a non-numeric value makes parseInt throw.
		if ("true".equals(dataMap.get("Identity.priority.enabled"))) {
			Collections.sort(list_enabled, new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					String priority1 = dataMap.get("Identity.order_" + o1);
					String priority2 = dataMap.get("Identity.order_" + o2);
					if (StringUtil.isNull(priority1)) {
						priority1 = "1000";
					}
					if (StringUtil.isNull(priority2)) {
						priority2 = "1000";
					}

					if (Integer.parseInt(priority1) > Integer.parseInt(priority2)) {
						return 1;
					} else if (Integer.parseInt(priority1) == Integer.parseInt(priority2)) {
						return 0;
					} else {
						return -1;
					}
				}
			});
		}

		List<IdentityValidatePluginData> list_result = new ArrayList<IdentityValidatePluginData>();
		// Each key maps to the first plugin with that key whose bean reports itself enabled; keys
		// with no such plugin are dropped.
		List<IdentityValidatePluginData> datas = IdentityPlugin.getExtensionList();
		for (String key : list_enabled) {

			// 每个校验方式只取第一个已启用的插件
			for (IdentityValidatePluginData data : datas) {
				if (data.getKey().equals(key) && data.getValidateBean().isValidateEnabled()) {
					list_result.add(data);
					break;
				}
			}
		}
		// Having no usable plugin is reported the same way as having no configuration.
		if (list_result.size() == 0) {
			throw new RuntimeException("don't need validate");
		}
		return list_result;
	}

	public ISysAuthenUserfreeService getSysAuthenUserfreeService() {
		if (sysAuthenUserfreeService == null) {
			// Lazily fetched from Spring and cached; public, unlike the other getters here.
			sysAuthenUserfreeService = (ISysAuthenUserfreeService) SpringBeanUtil.getBean("sysAuthenUserfreeService");
		}
		return sysAuthenUserfreeService;
	}

}
