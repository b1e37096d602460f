/*
 * Admin action for the global sensitive-word list, the front-end sensitive-word check switch, and
 * an 18-digit ID number check. The word list is stored in a single SysProfileSensitiveWord record
 * reached through a lazily fetched service. The switch, the module list and the acquire flag are
 * read from a new SysCommonSensitiveConfig. edit and update copy the word list between that record
 * and the inherited app-config form. The check and ID endpoints write JSON or a boolean directly
 * and return no forward.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.sys.appconfig.actions.SysAppConfigAction;
import com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.sys.profile.model.SysProfileSensitiveWord;
import com.selnotix.kmss.sys.profile.service.ISysProfileSensitiveWordService;
import com.selnotix.kmss.sys.profile.util.SensitiveWordCheckUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 全局敏感词和敏感词前端校验开关
 * 
 */
public class SysCommonSensitiveConfigAction extends SysAppConfigAction {

	private ISysProfileSensitiveWordService sysProfileSensitiveWordService;

	public ISysProfileSensitiveWordService
	getSysProfileSensitiveWordService() {
		// The bean is looked up by name on first use and then cached in the field for later calls.
		if (sysProfileSensitiveWordService == null) {
			sysProfileSensitiveWordService = (ISysProfileSensitiveWordService) getBean(
					"sysProfileSensitiveWordService");
		}
		return sysProfileSensitiveWordService;
	}

	@Override
	public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SysCommonSensitiveConfig sysCommonSensitiveConfig = new SysCommonSensitiveConfig();
		String fdSensitiveWord = null;
		// The word list is read from the record returned by findOne and exposed as
		// "fdSensitiveWord" for the edit page. The inherited edit then loads the remaining config
		// values.
		SysProfileSensitiveWord sysProfileSensitiveWord = getSysProfileSensitiveWordService().findOne();
		fdSensitiveWord = sysProfileSensitiveWord.getFdSensitiveWord();
		if (StringUtil.isNotNull(fdSensitiveWord)) {
			request.setAttribute("fdSensitiveWord", fdSensitiveWord);
		} else {
			request.setAttribute("fdSensitiveWord", sysProfileSensitiveWord.getFdSensitiveWord());
		}

		request.setAttribute("sysCommonSensitiveConfig", sysCommonSensitiveConfig);

		return super.edit(mapping, form, request, response);
	}

	/**
	 * Returns {"flag":true,"senWords":...} only when the check is switched on, the "formName"
	 * parameter is listed in moduleConfig, and the URL-decoded "content" contains a configured
	 * word. Every other case returns {"flag":false}.
	 */
	public ActionForward getIsHasSensitiveword(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		JSONObject json = new JSONObject();
		SysCommonSensitiveConfig sysCommonSensitiveConfig = new SysCommonSensitiveConfig();
		String isSensitiveCheck = sysCommonSensitiveConfig.getIsSensitiveCheck();
		// 如果是true，检查内容是否含有匹配的敏感词
		if (isSensitiveCheck.equals("true")) {
			// moduleConfig holds form names separated by ";", and the request's formName must
			// equal one of them exactly.
			String[] formNames = sysCommonSensitiveConfig.getValue("moduleConfig").split(";");
			List<String> formNameList = Arrays.asList(formNames);
			if (formNameList.contains(request.getParameter("formName"))) {
				String content = request.getParameter("content");
				content = URLDecoder.decode(content, "UTF-8");
				String fdSensitiveWord = sysCommonSensitiveConfig.getFdSensitiveWord();
				// An empty word list in the config falls back to the stored record. If that is
				// empty too, the empty string is used.
				if (StringUtil.isNull(fdSensitiveWord)) {
					String value = getSysProfileSensitiveWordService().findOne().getFdSensitiveWord();
					fdSensitiveWord = StringUtil.isNotNull(value) ? value : "";
				}
				// Splits on ASCII or full-width semicolons and trims whitespace around each one,
				// so "a ; b；c" becomes a, b and c.
				String[] keyWords = fdSensitiveWord.split("\\s*[;；]\\s*");
				Set<String> senWords;
				// The class lock keeps setting the static isNeedAcquire flag, the lookup, and
				// clearing the flag together against other requests that take the same lock. If
				// the flag is "true" after the lookup, the persisted config flag is set to "false"
				// and saved, and the static flag is reset.
				synchronized (SensitiveWordCheckUtil.class) {
					if (sysCommonSensitiveConfig.getIsNeedAcquire().equals("true")) {
						SensitiveWordCheckUtil.isNeedAcquire = "true";
					}
					senWords = SensitiveWordCheckUtil.getSensitiveWord(content, keyWords);
					if (SensitiveWordCheckUtil.isNeedAcquire.equals("true")) {
						sysCommonSensitiveConfig.setIsNeedAcquire("false");
						sysCommonSensitiveConfig.save();
						SensitiveWordCheckUtil.isNeedAcquire = "false";
					}
				}
				if (senWords.size() > 0) {
					json.put("flag", true);
					json.put("senWords", senWords.toString());
				} else {
					json.put("flag", false);
				}
			} else {
				json.put("flag", false);
			}

		} else {
			json.put("flag", false);
		}
		out.print(json.toString());
		return null;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SysAppConfigForm appConfigForm = (SysAppConfigForm) form;
		// The word list is saved to the separate record first. It is then set to null in the form,
		// so the value passed to super.update for that key is null.
		String fdSensitiveWord = (String) appConfigForm.getValue("fdSensitiveWord");
		SysProfileSensitiveWord sysProfileSensitiveWord = getSysProfileSensitiveWordService().findOne();
		sysProfileSensitiveWord.setFdSensitiveWord(fdSensitiveWord);
		getSysProfileSensitiveWordService().update(sysProfileSensitiveWord);
		appConfigForm.setValue("fdSensitiveWord", null);
		return super.update(mapping, form, request, response);
	}

	/**
	 * Prints true only for an 18-character number whose last character matches the checksum. Any
	 * other input, or an exception, prints false.
	 */
	public ActionForward isIdCardNo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		boolean idCardFlag = false;
		try {
			String idCardNo = request.getParameter("idCardNo");
			// 只校验18位身份证号
			if (StringUtil.isNotNull(idCardNo) && idCardNo.length() == 18) {
				// The first 17 characters are weighted by these coefficients. A non-digit
				// character yields -1 from Character.digit and still adds to the sum.
				int coefficientArr[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 }; // 系数数组
				int remainderArr[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }; // 余数数组
				int lastArr[] = { 1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2 }; // 除以11后，剩余数对应的验证码最后一位
				int sum = 0;
				String matchDigit = "";
				// 循环加和
				for (int i = 0; i < coefficientArr.length; i++) {
					sum += Character.digit(idCardNo.charAt(i), 10) * coefficientArr[i];
				}
				for (int i = 0; i < remainderArr.length; i++) {
					// The remainder sum % 11 selects the expected last character. For example, a
					// sum of 36 gives 36 % 11 = 3, so lastArr[3] = 9 and the number must end in
					// "9". Values above 57 are emitted as the character with that code, not as
					// digits.
					if (remainderArr[i] == sum % 11) {
						matchDigit = String.valueOf(lastArr[i]);
						if (lastArr[i] > 57) {
							matchDigit = String.valueOf((char) lastArr[i]);
						}
					}
				}
				// The comparison ignores case, so a letter check character matches in either case.
				if (matchDigit.equalsIgnoreCase(idCardNo.substring(idCardNo.length() - 1))) {
					idCardFlag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.print(idCardFlag);
		return null;
	}
}
