/*
 * Builds the list of target modules a record can be pushed to, using plugin extension data loaded
 * into two static maps when the class loads. "push" extensions map a source model name to its
 * target module ids. "bepush" extensions map each target id to a semicolon-joined descriptor
 * holding the push URL, subject message key, image path, category model name and role expression.
 * getPushModules reads modelName and fdId from the request, keeps only targets that have a
 * descriptor and pass the role check, and stores the result on the request in both list and JSON
 * form; getPushURL returns a descriptor's first field.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.service.IKmsCommonDataPushService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 数据推送和接收
 * 
 * @ClassName KmsCommonDataPushUtil
 */
public class KmsCommonDataPushUtil {

	/**
	 * Source model name (the extension's unid) to its ordered target module ids, filled from
	 * "push" extensions.
	 */
	private static Map<String, List<String>> PUSH_MODULES = new HashMap<String, List<String>>();

	/**
	 * Target module id to "pushURL;name;img;cateModelName;auths", filled from "bepush" extensions
	 * and read back by splitting on ";".
	 */
	private static Map<String, String> PUSH_MODUL_URL = new HashMap<String, String>();

	private static final String EXTENSION_POINT = "com.selnotix.kmss.kms.common.datapush";

	static {
		// Fills both maps once, at class initialisation, so they exist before any request method
		// runs.
		getModules();
	}

	/**
	 * Each kept target yields a list [id, subject, image URL] for "pushModelList" and a JSON
	 * object for "lui-source". "pushModelList" is set to null when the model has no push targets,
	 * but "lui-source" is always set.
	 */
	public static void getPushModules(HttpServletRequest request)
			throws Exception {
		String modelName = request.getParameter("modelName");
		List<String> module = PUSH_MODULES.get(modelName);
		String mname = "";
		List<String> list = null;
		List<List<String>> pushModelList = null;
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		String fdId = request.getParameter("fdId");
		if (module != null) {
			pushModelList = new ArrayList<List<String>>();
			IKmsCommonDataPushService service = (IKmsCommonDataPushService) SpringBeanUtil
					.getBean("kmsCommonDataPushService");
			for (int i = 0; i < module.size(); i++) {
				list = new ArrayList<String>();
				mname = module.get(i);
				list.add(mname);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("modelName", mname);
				jsonObj.put("fdId", fdId);
				String url = PUSH_MODUL_URL.get(mname);
				if (StringUtil.isNotNull(url)) {
					// 格式: pushURL;name;img;cateModelName;auths
					String[] name = url.split(";", -1);
					// A target whose role expression fails is dropped from both outputs, not just
					// hidden.
					if (UserUtil.checkRole(name[4])) {
						list.add(ResourceUtil.getString(name[1]));
						jsonObj.put("modelSubject",
								ResourceUtil.getString(name[1]));
						list.add(request.getContextPath() + name[2]);
						jsonObj.put("imgUrl",
								request.getContextPath() + name[2]);
						jsonObj.put("cateModelName", name[3]);
						jsonObj.put("isPushed",
								service.isPushed(fdId, mname));
						pushModelList.add(list);
						jsonArray.add(jsonObj);
					}
				}
			}
		}
		request.setAttribute("pushModelList", pushModelList);
		// The targets go under the key "unsolveAskList", so whatever reads "lui-source" must use
		// that key.
		json.accumulate("unsolveAskList", jsonArray);
		json.accumulate("datapush", ResourceUtil
				.getString("kms-common:kmsCommonDataPush.datapush.title"));
		request.setAttribute("lui-source", json);
	}

	/**
	 * 获取推送URL
	 * 
	 * @param modelName
	 * @return
	 * @throws Exception
	 */
	public static String getPushURL(String modelName) throws Exception {
		// The model name must have a "bepush" descriptor. Element 0 of the split is the push URL.
		String url = PUSH_MODUL_URL.get(modelName).split(";")[0];
		return url;
	}

	public static void getModules() {
		// Loads only while the source map is empty, so calls after a successful load do nothing.
		if ((PUSH_MODULES == null) || (PUSH_MODULES.size() == 0)) {
			initModule();
		}
	}

	/**
	 * Synchronized so that concurrent loads do not interleave their writes to the shared maps. An
	 * extension whose unid repeats replaces the earlier entry in either map.
	 */
	public static synchronized void initModule() {

		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
				"push");
		List<String> list = null;
		for (IExtension extension : extensions) {
			String unid = (String) Plugin.getParamValue(extension, "unid");
			Collection<String> collection = Plugin.getParamValues(extension,
					"pushModules");
			// The configured collection is copied into a new list before it is stored in the map.
			list = new ArrayList<String>(collection);
			PUSH_MODULES.put(unid, list);
		}

		extensions = Plugin.getExtensions(EXTENSION_POINT, "*", "bepush");
		for (IExtension extension : extensions) {
			list = new ArrayList<String>();
			String unid = (String) Plugin.getParamValue(extension, "unid");
			String pushURL = (String) Plugin.getParamValue(extension,
					"pushURL");
			String name = (String) Plugin.getParamValue(extension, "name");
			String img = (String) Plugin.getParamValue(extension, "img");
			String cateModelName = (String) Plugin.getParamValue(extension,
					"cateModelName");
			String auths = (String) Plugin.getParamValue(extension, "auths");
			PUSH_MODUL_URL
					.put(unid,
							pushURL + ";" + name + ";" + img + ";"
									+ cateModelName + ";" + auths);
		}

	}

}
