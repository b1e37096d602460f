/*
 * Static helpers report whether WPS-based online office features are switched on, and pass
 * document work to a provider bean. The switch checks draw on two sources. One is the plugin keyed
 * "wpsCloudOffice" in the WPS web-office extension list, whose provider supplies the enabled flag,
 * URL, appid and appkey. The other is the attachment settings read through SysAttConfigUtil,
 * BaseAppconfigCache and WpsUtil. Every other method looks up the Spring bean "wpsCloudProvider"
 * on each call and delegates to it, returning null or false, or doing nothing, when the lookup
 * yields null. No state is held between calls, so each result reflects the configuration at call
 * time.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.integrate.wps.SysAttWpsWebOfficePlugin;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsCloudOfficeProvider;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsWebOfficeProvider;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class SysAttWpsCloudUtil {

	/**
	 * Returns true only when the wpsCloudOffice plugin's provider reports enabled and the online
	 * tool type is "1". The loop has no break, so if several plugins carry that key the last one
	 * decides the flag. Null entries are skipped.
	 */
	public static Boolean isEnable() throws Exception {
		Boolean flag = false;
		List<SysAttWpsWebOfficePlugin> plugins = SysAttWpsWebOfficePluginUtil
				.getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttWpsWebOfficePlugin plugin : plugins) {
				if (plugin == null) {
					continue;
				}
				String fdKey = plugin.getKey();
				if (StringUtil.isNotNull(fdKey)
						&& "wpsCloudOffice".equals(fdKey)) {
					ISysAttachmentWpsWebOfficeProvider provider = plugin
							.getProvider();
					flag = provider.isEnabled();
				}
			}
		}
		// Both conditions are required: an enabled plugin with tool type "3", or any value other
		// than "1", still gives false.
		if (flag && "1".equals(SysAttConfigUtil.getOnlineToolType())) {
			return true;
		}
		return false;

	}

	/**
	 * Reads only the tool type setting and does not consult plugin state, so "3" gives true even
	 * when no wpsCloudOffice plugin is enabled.
	 */
	public static Boolean isEnableWpsWebOffice() throws Exception {
		return "3".equals(SysAttConfigUtil.getOnlineToolType());
	}

	/**
	 * True needs the wpsCloudOffice plugin enabled and, for the current tool type, its mobile read
	 * setting equal to "2". Tool types map to settings as "0" to JG, "3" to WPS, "4" to WPS center
	 * and "1" to WPS cloud. Other tool types, or isMobile false, give false.
	 */
	public static Boolean isEnable(boolean isMobile) throws Exception {
		Boolean flag = false;
		List<SysAttWpsWebOfficePlugin> plugins = SysAttWpsWebOfficePluginUtil
				.getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttWpsWebOfficePlugin plugin : plugins) {
				String fdKey = plugin.getKey();
				if (StringUtil.isNotNull(fdKey)
						&& "wpsCloudOffice".equals(fdKey)) {
					ISysAttachmentWpsWebOfficeProvider provider = plugin
							.getProvider();
					flag = provider.isEnabled();
				}
			}
		}
		// Set by at most one branch; the branches are exclusive because each requires a different
		// tool type value.
		Boolean wpsCloud = false;

		// wps配置，移动端金格
		if (isMobile && "0".equals(SysAttConfigUtil.getOnlineToolType())
				&& "2".equals(SysAttConfigUtil.isReadJGForMobile())) {
			wpsCloud = true;
		} else if (isMobile && "3".equals(SysAttConfigUtil.getOnlineToolType())
				&& "2".equals(SysAttConfigUtil.isReadWPSForMobile())) { // 移动端wps要先开启wps，其次才是wps移动端配置开启
			wpsCloud = true;
		} else if (isMobile && "4".equals(SysAttConfigUtil.getOnlineToolType())
				&& "2".equals(SysAttConfigUtil.isReadWPSCenterForMobile())) {
			wpsCloud = true;
		} else if (isMobile && "1".equals(SysAttConfigUtil.getOnlineToolType())
				&& "2"
						.equals(SysAttConfigUtil
								.isReadWPSCloudForMobile())) {
			wpsCloud = true;
		} 
		// Example: isMobile true, tool type "4", WPS center mobile setting "2" and the plugin
		// enabled gives true; the same inputs with the plugin disabled give false.
		if (flag && wpsCloud) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same tool type to setting mapping as isEnable(boolean), but matches the value "1"
	 * and ignores plugin state. For any one configuration, this method and isEnable(boolean)
	 * therefore never both return true.
	 */
	public static Boolean isEnableMobile(boolean isMobile) throws Exception {
		Boolean wpsCloud = false;
		// wps配置，移动端金格
		if (isMobile && "0".equals(SysAttConfigUtil.getOnlineToolType())
				&& "1".equals(SysAttConfigUtil.isReadJGForMobile())) {
			wpsCloud = true;
		} else if (isMobile && "3".equals(SysAttConfigUtil.getOnlineToolType())
				&& "1".equals(SysAttConfigUtil.isReadWPSForMobile())) { // 移动端wps要先开启wps，其次才是wps移动端配置开启
			wpsCloud = true;
		} else if (isMobile && "4".equals(SysAttConfigUtil.getOnlineToolType())
				&& "1".equals(SysAttConfigUtil.isReadWPSCenterForMobile())) {
			wpsCloud = true;
		} else if (isMobile && "1".equals(SysAttConfigUtil.getOnlineToolType())
				&& "1".equals(SysAttConfigUtil.isReadWPSCloudForMobile())) {
			wpsCloud = true;
		}
		return wpsCloud;
	}

	/**
	 * True when the tool type is "0" and the JG mobile setting is "0", the value beside the "1"
	 * and "2" tested above. No mobile flag is taken, so callers decide whether the request is
	 * mobile.
	 */
	public static Boolean isKKMobileEnabel()throws Exception{
		Boolean kkMobile = false;
		if("0".equals(SysAttConfigUtil.getOnlineToolType()) 
				&& "0".equals(SysAttConfigUtil.isReadJGForMobile())){
			kkMobile = true;
		}
		return kkMobile;
	}

	public static String getUrl() throws Exception {
		List<SysAttWpsWebOfficePlugin> plugins = SysAttWpsWebOfficePluginUtil
				.getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttWpsWebOfficePlugin plugin : plugins) {
				String fdKey = plugin.getKey();
				if (StringUtil.isNotNull(fdKey)
						&& "wpsCloudOffice".equals(fdKey)) {
					ISysAttachmentWpsWebOfficeProvider provider = plugin
							.getProvider();
					if (StringUtil.isNotNull(provider.getUrl())) {
						String Url = provider.getUrl();
						if (Url.endsWith("/")) {
							Url = Url.substring(0, Url.length() - 1);
						}
						return Url;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Returns the appid of the first wpsCloudOffice plugin even when that appid is null or empty,
	 * without consulting later plugins that share the key. Also returns null when no plugin
	 * matches.
	 */
	public static String getAppid() throws Exception {
		List<SysAttWpsWebOfficePlugin> plugins = SysAttWpsWebOfficePluginUtil
				.getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttWpsWebOfficePlugin plugin : plugins) {
				String fdKey = plugin.getKey();
				if (StringUtil.isNotNull(fdKey)
						&& "wpsCloudOffice".equals(fdKey)) {
					ISysAttachmentWpsWebOfficeProvider provider = plugin
							.getProvider();
					return provider.getAppid();
				}
			}

		}
		return null;
	}

	/**
	 * Same first-match lookup as getAppid, returning that provider's appkey instead.
	 */
	public static String getAppkey() throws Exception {
		List<SysAttWpsWebOfficePlugin> plugins = SysAttWpsWebOfficePluginUtil
				.getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttWpsWebOfficePlugin plugin : plugins) {
				String fdKey = plugin.getKey();
				if (StringUtil.isNotNull(fdKey)
						&& "wpsCloudOffice".equals(fdKey)) {
					ISysAttachmentWpsWebOfficeProvider provider = plugin
							.getProvider();
					return provider.getAppkey();
				}
			}
		}
		return null;
	}

	/**
	 * Gives false when no provider bean is available, so an absent integration reads as not
	 * synchronised.
	 */
	public static Boolean isAttHadSyncByAttMainId(String fdFileId)
			throws Exception {
		// 是否同步到第三方云协同文档服务
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.isAttHadSyncByAttMainId(fdFileId);
		} else {
			return false;
		}
	}

	/**
	 * Without a provider bean nothing is synchronised and no error is raised, so callers get no
	 * signal that the call was skipped.
	 */
	public static void syncAttToAddByMainId(String fdAttMainId)
			throws Exception {
		// 同步到第三方云协同文档服务
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			wpsCloudOfficeProvider.syncAttToAddByMainId(fdAttMainId);
		}
	}

	/**
	 * A silent no-op, like the add sync, when the bean is absent.
	 */
	public static void syncAttToUpdateByMainId(String fdMainId) throws Exception {
		// 更新第三方云协同文档服务
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			wpsCloudOfficeProvider.syncAttToUpdateByMainId(fdMainId);
		}
	}
	
	/**
	 * Also a silent no-op without the provider bean.
	 */
	public static void updateAttByMainId(String fdMainId) throws Exception {
		// 协同后同步文档服务
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			wpsCloudOfficeProvider.updateAttByMainId(fdMainId);
		}
	}

	/**
	 * Returns null when no provider bean exists, so callers must check before reading the JSON.
	 */
	public static JSONObject getWpsCloudViewUrl(String fdAttMainId,
			boolean canEdit, String history) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsCloudViewUrl(fdAttMainId, canEdit,
					history);
		} else {
			return null;
		}
	}

	/**
	 * Adds contentFlag and passes all four arguments to the provider unchanged.
	 */
	public static JSONObject getWpsCloudViewUrl(String fdAttMainId,
			boolean canEdit, String history, boolean contentFlag)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsCloudViewUrl(fdAttMainId, canEdit,
					history, contentFlag);
		} else {
			return null;
		}
	}

	/**
	 * Returns the provider's view parameters for the given mode, or null without the bean.
	 */
	public static JSONObject getWpsCloudViewParam(String fdAttMainId,
			String mode) throws Exception {
		// 预览的网页地址
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsCloudViewParam(fdAttMainId,
					mode);
		} else {
			return null;
		}
	}

	/**
	 * The task result comes straight from the provider, or is null without the bean.
	 */
	public static String getResult(String taskID) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getResult(taskID);
		} else {
			return null;
		}
	}

	public static String opRevisions(String downurl, String fileId, String ext)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.opRevisions(downurl, fileId, ext);
		} else {
			return null;
		}

	}

	public static String opRevisions(String downurl, String fileId, String ext,
			String fdModelId, String fdModelName) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.opRevisions(downurl, fileId, ext,
					fdModelId, fdModelName);
		} else {
			return null;
		}

	}

	/**
	 * Takes type from the caller; the six-argument overload below fills in "1".
	 */
	public static String opRevisions(String downurl, String fileId, String ext,
			String fdModelId, String fdModelName, String fdAttMainId,
			String type) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.opRevisions(downurl, fileId, ext, fdModelId, fdModelName, fdAttMainId, type);
		} else {
			return null;
		}

	}

	/**
	 * Forwards to the seven-argument provider call with type fixed to "1", so this equals calling
	 * the overload above with "1".
	 */
	public static String opRevisions(String downurl, String fileId, String ext,
			String fdModelId, String fdModelName, String fdAttMainId)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.opRevisions(downurl, fileId, ext,
					fdModelId, fdModelName, fdAttMainId, "1");
		} else {
			return null;
		}

	}

	public static String setRed(List<Map<String, Object>> fileInfos,
			List<Map<String, Object>> fillDatas) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.setRed(fileInfos, fillDatas);
		} else {
			return null;
		}

	}

	public static String setRed(List<Map<String, Object>> fileInfos,
			List<Map<String, Object>> fillDatas, String fdModelId,
			String fdModelName) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.setRed(fileInfos, fillDatas, fdModelId,
					fdModelName);

		} else {
			return null;
		}

	}

	/**
	 * Passes the caller's type through; the five-argument overload below fixes it instead.
	 */
	public static String setRed(List<Map<String, Object>> fileInfos,
			List<Map<String, Object>> fillDatas, String fdModelId,
			String fdModelName, String fdAttMainId, String type)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.setRed(fileInfos, fillDatas, fdModelId,
					fdModelName, fdAttMainId, type);
		} else {
			return null;
		}

	}

	/**
	 * Fixes type to "2" before calling the six-argument provider setRed.
	 */
	public static String setRed(List<Map<String, Object>> fileInfos,
			List<Map<String, Object>> fillDatas, String fdModelId,
			String fdModelName, String fdAttMainId) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.setRed(fileInfos, fillDatas, fdModelId,
					fdModelName, fdAttMainId, "2");
		} else {
			return null;
		}

	}
	
	/**
	 * Always passes type "3" to the provider, placed after fileName.
	 */
	public static String setFormMappingWord(List<Map<String, Object>> fileInfos,
			List<Map<String, Object>> fillDatas, String fdModelId,
			String fdModelName, String fdAttMainId,String fileName) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.setFormMappingWord(fileInfos, fillDatas, fdModelId,
					fdModelName, fdAttMainId, fileName,"3");
		} else {
			return null;
		}

	}

	/**
	 * Two overloads: one takes model id, name and type, the other takes a task id; both return
	 * null without the bean.
	 */
	public static JSONObject getCovertDownload(String fdModelId,
			String fdModelName, String type) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getCovertDownload(fdModelId,
					fdModelName, type);
		} else {
			return null;
		}

	}

	public static JSONObject getCovertDownload(String taskID) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getCovertDownload(taskID);
		} else {
			return null;
		}

	}

	/**
	 * Download URL by main id from the provider, or null without the bean.
	 */
	public static String getWpsDownloadUrl(String fdMainId) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsDownloadUrl(fdMainId);
		}
		return null;
	}

	public static String getUpdateSysOrgPersonFdId(String fdMainId)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getUpdateSysOrgPersonFdId(fdMainId);
		}
		return null;
	}

	/**
	 * Returns null rather than false when the bean is absent, so unboxing the result in a boolean
	 * context would throw a NullPointerException.
	 */
	public static Boolean checkWpsVersion(String fdMainId) throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.checkWpsVersion(fdMainId);
		}
		return null;
	}

	/**
	 * True only when thirdWpsPreviewEnabled is exactly "true" and thirdWpsOS is exactly "windows".
	 * The comparisons are case-sensitive, so "Windows" gives false.
	 */
	public static Boolean checkWpsPreviewIsWindows() throws Exception {
		String isOn = WpsUtil.configInfo("thirdWpsPreviewEnabled");
		if (StringUtil.isNotNull(isOn) && "true".equals(isOn)) {
			String thirdWpsOS = WpsUtil.configInfo("thirdWpsOS");
			if (StringUtil.isNotNull(thirdWpsOS)
					&& "windows".equals(thirdWpsOS)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirrors the Windows check for "linux"; for one configuration at most one of the two returns
	 * true.
	 */
	public static Boolean checkWpsPreviewIsLinux() throws Exception {
		String isOn = WpsUtil.configInfo("thirdWpsPreviewEnabled");
		if (StringUtil.isNotNull(isOn) && "true".equals(isOn)) {
			String thirdWpsOS = WpsUtil.configInfo("thirdWpsOS");
			if (StringUtil.isNotNull(thirdWpsOS)
					&& "linux".equals(thirdWpsOS)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the SysAttConfig entry from the app config cache. An autosave value of "1" gives true
	 * for every model, and "0" defers to the prefix list. Any other value, a missing key, or "0"
	 * without a list gives false.
	 */
	public static Boolean checkWpsCloueAutoSaveByModelName(String modeName)
			throws Exception {
		Boolean flag = false;
		Map<String, String> dataMap = BaseAppconfigCache
				.getCacheData("com.selnotix.kmss.sys.attachment.model.SysAttConfig");
		// The empty default keeps both equals checks below false when the key is absent.
		String wpsCloudAutosave = "";
		if (!dataMap.isEmpty() && dataMap.get("wpsCloudAutosave") != null) {
			wpsCloudAutosave = dataMap.get("wpsCloudAutosave");
		}
		if ("1".equals(wpsCloudAutosave)) {// 开启自动保存
			return true;
		} else if ("0".equals(wpsCloudAutosave) && !dataMap.isEmpty()
				&& dataMap.get("wpsCloudAutoSaveExcept") != null) { // 不确定保存的业务模块

			// 获取排除的业务模块
			String wpsCloudAutoSaveExcept = dataMap
					.get("wpsCloudAutoSaveExcept");

			// With "0", only model names that start with a listed prefix return true. For example,
			// the list "/km/review;sys/news" gives "com.selnotix.kmss.km.review" and
			// "com.selnotix.kmss.sys.news", so "com.selnotix.kmss.km.review.model.KmReviewMain"
			// returns true.
			String[] exceptArray = wpsCloudAutoSaveExcept.split(";");
			for (int i = 0; i < exceptArray.length; i++) {
				String model = exceptArray[i];
				// Only one leading slash is removed: "//km" leaves "/km", which becomes
				// "com.selnotix.kmss..km" and matches no normal class name.
				if (model.startsWith("/")) {
					model = model.substring(1, model.length());
				}
				// Empty entries, as from a trailing ";" or from ";;", are skipped.
				if (StringUtil.isNotNull(model)) {
					model = "com.selnotix.kmss." + model.replace("/", ".");
					// This is a plain prefix test on the class name, so the entry "km/rev" would
					// also match names under "com.selnotix.kmss.km.review". The loop stops at the
					// first match.
					if (modeName.startsWith(model)) {
						flag = true;
						break;
					}

				}
			}
		}
		return flag;
	}

	/**
	 * The Windows preview URL comes from the provider by main id, or is null without the bean.
	 */
	public static String getWpsWindowPreviewUrl(String fdMainId)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsWindowPreviewUrl(fdMainId);
		} else {
			return null;
		}
	}

	/**
	 * The Linux preview URL is fetched the same way, and is null without the bean.
	 */
	public static String getWpsLinuxPreviewUrl(String fdMainId)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsLinuxPreviewUrl(fdMainId);
		} else {
			return null;
		}

	}

	/**
	 * The online download URL is also delegated, and is null when no provider bean is found.
	 */
	public static String getWpsOnlineDownloadUrl(String fdMainId)
			throws Exception {
		ISysAttachmentWpsCloudOfficeProvider wpsCloudOfficeProvider = (ISysAttachmentWpsCloudOfficeProvider) SpringBeanUtil
				.getBean("wpsCloudProvider");
		if (wpsCloudOfficeProvider != null) {
			return wpsCloudOfficeProvider.getWpsOnlineDownloadUrl(fdMainId);
		} else {
			return null;
		}

	}

	/**
	 * True for read-online config values "2" through "8". Values "0" and "1", null, or anything
	 * else give false.
	 */
	public static Boolean getUseWpsLinuxView() throws Exception {
		String readOlCOnfig = SysAttConfigUtil.getReadOLConfig();
		if ("2".equals(readOlCOnfig) || "3".equals(readOlCOnfig)
				|| "4".equals(readOlCOnfig) || "5".equals(readOlCOnfig)
				|| "6".equals(readOlCOnfig) || "7".equals(readOlCOnfig) || "8".equals(readOlCOnfig)) {
			return new Boolean(true);
		}
		return new Boolean(false);
	}

}
