/*
 * Authentication validator that allows a request only if the current user could GET the view URL
 * of the document it points to. It reads the model name and id from the request URL's query
 * parameters and looks the model up in the data dictionary. It then puts the id into the model's
 * URL template and hands the check to UserUtil. A missing name, id, model or URL yields false.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.UserUtil;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 根据当前用户对文档的查看权限进行校验
 *
 */
public class SysCirculateViewModelValidator implements IAuthenticationValidator {
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		List<NameValuePair> reqParams = URLEncodedUtils.parse(
				validatorContext.getRequestUrl(), Charset.forName("utf8"));
		String fdModelName = null;
		String fdModelId = null;
		// 获取文档ID和名称
		for (NameValuePair pair : reqParams) {
			if (StringUtils.isEmpty(fdModelName)
					&& StringUtils.equals(pair.getName(), "fdModelName")) {
				fdModelName = pair.getValue();
			} else if (StringUtils.isEmpty(fdModelName)
					&& StringUtils.equals(pair.getName(),
							validatorContext.getValidatorPara("paramName"))) {
				fdModelName = pair.getValue();
			} else if (StringUtils.isEmpty(fdModelId)
					&& StringUtils.equals(pair.getName(), "fdModelId")) {
				fdModelId = pair.getValue();
			} else if (StringUtils.isEmpty(fdModelId)
					&& StringUtils.equals(pair.getName(),
							validatorContext.getValidatorPara("paramId"))) {
				fdModelId = pair.getValue();
			}
		}
		if (StringUtils.isEmpty(fdModelId) || StringUtils.isEmpty(fdModelName)) {
			return false;
		}
		// 获取文档的URL
		SysDataDict dict = SysDataDict.getInstance();
		SysDictModel dictModel = dict.getModel(fdModelName);
		if (dictModel == null) {
			return false;
		}
		String url = dictModel.getUrl();
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		// Example: a template ending in fdId=${fdId} with id x1 ends in fdId=x1.
		url = url.replace("${fdId}", fdModelId);
		// 判断访问权限
		return UserUtil.checkAuthentication(url, "GET");
	}
}
