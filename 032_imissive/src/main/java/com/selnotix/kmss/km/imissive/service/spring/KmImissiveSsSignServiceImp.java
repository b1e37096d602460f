/*
 * Converts a document body into an OFD file for online signing and reports whether that worked.
 * The work is delegated to the surread provider bean with the fixed conversion type
 * "ofdSursenSign". The method then marks the returned JSON with a "result" flag. On success it
 * also places the download URL, the model id and the current user id on the request as attributes.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSsSignService;
import com.selnotix.kmss.km.imissive.service.ISurreadProviderService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 正文在线签批表 服务层实现类
 */
public class KmImissiveSsSignServiceImp implements IKmImissiveSsSignService {
	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveSsSignServiceImp.class);

	@Override
	public JSONObject convertBodyToOFDFile(HttpServletRequest request)
			throws Exception {
		String fdModelId = request.getParameter("fdId");
		String contentKey = request.getParameter("contentKey");
		String fdModelName = request.getParameter("modelName");
		//特定格式转换
		String convertId = request.getParameter("convertId");
		// The provider is looked up by bean name on every call rather than injected through a
		// setter.
		ISurreadProviderService surreadProviderService = (ISurreadProviderService) SpringBeanUtil
				.getBean("surreadProviderService");
		JSONObject jsonObject = surreadProviderService.getOfdInfo(fdModelId,
				fdModelName, contentKey, "ofdSursenSign", convertId);
		// The presence of restDownloadUrl is the only success test. The result is stored as the
		// string "true" or "false", not as a boolean.
		Object restDownloadUrl = jsonObject.get("restDownloadUrl");
		logger.info("restDownloadUrl======" + restDownloadUrl);
		if (restDownloadUrl != null) {
			jsonObject.put("result", "true");
			request.setAttribute("ofdFile", restDownloadUrl);
			request.setAttribute("fdModelId", fdModelId);
			// Code reading this attribute must use the key exactly as spelled here, "persionId".
			request.setAttribute("persionId", UserUtil.getKMSSUser().getUserId());
		}else{
			jsonObject.put("result", "false");
		}
		return jsonObject;
	}

}
