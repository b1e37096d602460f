/*
 * Serves the navigation items shown under "more" on mobile for a given model.
 * getFilePathByModelName finds the JSON config file registered for the model name on an extension
 * point. dataNavItem reads that file, appends the model name and id to each item's url, resolves
 * each text as a resource key, and publishes the array as lui-source.
 */
package com.selnotix.kmss.sys.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.springframework.util.ResourceUtils;

public class SysMobileModuleNavItemConfigAction extends ExtendAction {

	/**
	 * Extensions on this point are matched by their modelName parameter and supply a filePath
	 * parameter.
	 */
	private final String extendPoint = "com.selnotix.kmss.sys.mobile.more.navItem.config";

	/**
	 * 根据modelName查出对应的json配置文件路径
	 * 
	 * @param modelName
	 */
	private String getFilePathByModelName(String modelName) {
		// Returns null when the point is not registered or no extension matches; the caller turns
		// that into the emptyJson error.
		IExtensionPoint point = Plugin.getExtensionPoint(extendPoint);
		if (point == null) {
			return null;
		}
		IExtension extension = Plugin.getExtension(point.getExtensions(),
				"modelName", modelName);
		if (extension == null) {
			return null;
		}
		return Plugin.getParamValueString(extension, "filePath");

	}

	/**
	 * 根据modelName和modelId获取配置，并解析配置的url，使之带上modelName和modelId，然后再返回。
	 */
	public ActionForward dataNavItem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

        TimeCounter.logCurrentTime("Action-data", true, getClass());
		
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelName = request.getParameter("fdModelName");
			String fdModelId = request.getParameter("fdModelId");
			String filePath = getFilePathByModelName(fdModelName);
			if (StringUtil.isNull(filePath)) {
				throw new KmssException(
						new KmssMessage("sys-mobile:mui.error.emptyJson"));

			}
			String kmssConfigPath = ConfigLocationsUtil.getWebContentPath();
			// Plain concatenation with no separator added between the web content path and the
			// configured path.
			filePath = kmssConfigPath + filePath;
			File navItemCfFile = ResourceUtils.getFile(filePath);
			String navItemCfStr = FileUtils.readFileToString(navItemCfFile,
					StandardCharsets.UTF_8.name());
			// The file must hold a JSON array of objects with url, text and iconClassName.
			JSONArray navItemCfArr = JSONArray.fromObject(navItemCfStr);
			JSONArray array = new JSONArray();
			for (int i = 0; i < navItemCfArr.size(); i++) {
				JSONObject navItemConfig = navItemCfArr.getJSONObject(i);
				// optString gives an empty string for a missing url, which then becomes just the
				// query part.
				String url = navItemConfig.optString("url");
				// Example: url /a.jsp?x=1 with model M and id 7 becomes
				// /a.jsp?x=1&modelName=M&modelId=7, while /a.jsp becomes
				// /a.jsp?modelName=M&modelId=7.
				if (url.contains("?")) {
					url += "&modelName=" + fdModelName + "&modelId="
							+ fdModelId;
				} else {
					url += "?modelName=" + fdModelName + "&modelId=" +
							fdModelId;
				}
				// The configured text is a resource key, not display text.
				String text = ResourceUtil
						.getString(navItemConfig.optString("text"));
				String iconClassName = navItemConfig.optString("iconClassName");
				JSONObject obj = new JSONObject();
				obj.accumulate("url", url).accumulate("text", text)
						.accumulate("iconClassName",
								iconClassName);
				array.add(obj);
			}

			request.setAttribute("lui-source", array);

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-data", false, getClass());
		
		// Any failure, including a missing file or bad JSON, saves the messages and forwards to
		// failure.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
	/**
	 * No base service is used by this action.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
}
