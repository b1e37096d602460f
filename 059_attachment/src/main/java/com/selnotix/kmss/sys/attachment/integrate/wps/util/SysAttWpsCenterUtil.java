/*
 * Gives static access to WPS Center online-office features and to the configuration switches that
 * decide which WPS Center mode is active. Most methods look up the "wpsCenterProvider" Spring bean
 * on every call and delegate to it. When that lookup yields null they return null, or do nothing
 * for void methods, so callers must handle a null result. The remaining methods read settings from
 * BaseAppconfigCache, WpsUtil and SysAttConfigUtil and combine them into boolean checks or timeout
 * values. No state is kept between calls.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsCenterOfficeProvider;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public class SysAttWpsCenterUtil {

	/**
	 * Stores the token through the provider; when the bean lookup yields null the token is
	 * silently not saved.
	 */
	public static void saveWpsToken(String wpsToken) throws Exception {
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			wpsCenterProvider.saveWpsToken(wpsToken);
		}
	}

	public static String getWpsToken() throws Exception {
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getWpsToken();
		}
		return null;
	}

	public static String getLongCallBackToken() throws Exception {
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			// Needs a logged-in user, since the current user's id is passed; the WPS token comes
			// from a second provider lookup through getWpsToken.
			return wpsCenterProvider.getLongCallBackToken(UserUtil.getUser().getFdId(), getWpsToken(), true);
		}
		return null;
	}

	/**
	 * Returns the short token lifetime in milliseconds: 5 minutes (300000) by default, or the
	 * configured thirdWpsShortTokenTimeOut in minutes times 60000, so "10" gives 600000. A
	 * non-numeric setting makes Integer.valueOf throw NumberFormatException.
	 */
	public static Long getShortTokenTimeOut(){
		Long timeOut = 5*60* 1000L;
		Map<String, String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsConfig");
		if(!dataMap.isEmpty() && StringUtil.isNotNull(dataMap.get("thirdWpsShortTokenTimeOut"))){
			timeOut = Integer.valueOf(dataMap.get("thirdWpsShortTokenTimeOut")) * 60L * 1000L;
		}
		return timeOut;
	}

	/**
	 * Same scheme for the long token, defaulting to 60 minutes (3600000 ms); a setting of "120"
	 * gives 7200000.
	 */
	public static Long getLongTokenTimeOut(){
		Long timeOut = 60*60* 1000L;
		Map<String, String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsConfig");
		if(!dataMap.isEmpty() && StringUtil.isNotNull(dataMap.get("thirdWpsLongTokenTimeOut"))){
			timeOut = Integer.valueOf(dataMap.get("thirdWpsLongTokenTimeOut")) * 60L * 1000L;
		}
		return timeOut;
	}

	/**
	 * Passes the header map, the URL and the parameters to the provider as given; nothing happens
	 * when the bean lookup yields null.
	 */
	public static void setSingure(Map<String, String> header, String shaUrl, Map parameter)throws Exception {
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			wpsCenterProvider.setSingure(header,shaUrl,parameter);
		}
	}

	public static JSONObject getWpsCenterViewAndEditUrl(String fdAttMainId,String fdMode)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getWpsCenterViewAndEditUrl(fdAttMainId,fdMode);
		}
		return null;
	}

	public static JSONObject getWpsCenterEditUrl(HttpServletRequest request)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getWpsCenterEditUrl(request);
		}
		return null;
	}

    public static String wpsCenterWrapHeader(List<Map<String,Object>> fileInfos,List<Map<String, Object>> fillDatas,String fdModelId,String fdModelName,String fdAttMainId,String type,String userId)throws Exception{
        ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
                .getBean("wpsCenterProvider");
        if (wpsCenterProvider != null) {
            return wpsCenterProvider.wpsCenterWrapHeader(fileInfos,fillDatas,fdModelId,fdModelName,fdAttMainId,type,userId);
        }
        return null;
    }

    public static String wpsCenterOperateClean(SysAttMain sysAttMain,String userId,String type)throws Exception{
        ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
                .getBean("wpsCenterProvider");
        if (wpsCenterProvider != null) {
            return wpsCenterProvider.wpsCenterOperateClean(sysAttMain,userId,type);
        }
        return null;
    }

	public static JSONObject getWpsCenterPreviewUrl(String fdAttMainId,String fdMode)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getWpsCenterPreviewUrl(fdAttMainId,fdMode);
		}
		return null;
	}
	/**
	 * Both thirdWpsCenterEnabled and wpsCenterSfs must hold exactly the string "true"; a missing
	 * key or any other value, such as "TRUE", gives false.
	 */
	public static boolean isWpsCenterSfs(){
		Map<String,String> dataMap = BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsConfig");
		if("true".equals(dataMap.get("thirdWpsCenterEnabled")) && "true".equals(dataMap.get("wpsCenterSfs"))){
			return true;
		}
		return false;
	}

	/**
	 * Gives the sdkVersion entry of the V6 configuration only while SysAttConfigUtil reports V6 as
	 * enabled; otherwise, or when the key is absent, the result is null.
	 */
	public static String getWpsCenterV6Sdk(){
		if(SysAttConfigUtil.isWpsCenterV6Enabled()){
			HashMap<String,String> map = new HashMap<>(BaseAppconfigCache.getCacheData("com.selnotix.kmss.third.wps.model.ThirdWpsCenterV6Config"));
			if(map==null) return null;
			return map.get("sdkVersion");
		}
		return null;

	}

	/**
	 * True only when the online tool type is "4" and thirdWpsCenterEnabled is "true"; unlike
	 * isWpsCenter it ignores the V6 setting.
	 */
	public static Boolean isEnable() throws Exception {
		Boolean flag = false;
		if ("4".equals(SysAttConfigUtil.getOnlineToolType())
				&& "true".equals(WpsUtil.configInfo("thirdWpsCenterEnabled"))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Requires the online reading setting "8" together with V6 being enabled; any exception while
	 * reading configuration is turned into false.
	 */
	public static Boolean isV6View(){
		try {
			String readOLConfig = SysAttConfigUtil.getReadOLConfig();
			boolean enabled = SysAttConfigUtil.isWpsCenterV6Enabled();
			if("8".equals(readOLConfig) && enabled){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Edit counterpart of isV6View: online tool type "6" plus V6 enabled, and false on any
	 * exception.
	 */
	public static Boolean isV6Edit(){
		try {
			String onlineToolType = SysAttConfigUtil.getOnlineToolType();
			boolean enabled = SysAttConfigUtil.isWpsCenterV6Enabled();
			if("6".equals(onlineToolType) && enabled){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Always false when isMobile is false. Otherwise each branch pairs one online tool type with
	 * the mobile reading setting it checks. Types "0", "3" and "1" accept "4" or "6" from
	 * isReadJGForMobile, type "4" needs "4" from isReadWPSCenterForMobile, and type "6" needs "6"
	 * from isReadWPSCenterV6ForMobile. For example, type "4" with isReadJGForMobile "4" gives
	 * false, because that branch reads the other setting.
	 */
	public static Boolean isWPSCenterEnableMobile(boolean isMobile) throws Exception {
		Boolean wpsCenter = false;
		if(isMobile && "0".equals(SysAttConfigUtil.getOnlineToolType()) && ("4".equals(SysAttConfigUtil.isReadJGForMobile())|| "6".equals(SysAttConfigUtil.isReadJGForMobile()))){
			wpsCenter = true;
		}
		//编辑设置为：WPSCenter V4 2021加密版 & 移动端阅读WPSCenter
		else if(isMobile && "3".equals(SysAttConfigUtil.getOnlineToolType()) && ("4".equals(SysAttConfigUtil.isReadJGForMobile())|| "6".equals(SysAttConfigUtil.isReadJGForMobile()))){
			wpsCenter = true;
		}
		//编辑为WPSCenter V4.0  & 移动端阅读为WPSCenter
		else if (isMobile && "4".equals(SysAttConfigUtil.getOnlineToolType()) && "4".equals(SysAttConfigUtil.isReadWPSCenterForMobile())) {
			wpsCenter = true;
		}
		//编辑为WPSCenter V6  & 移动端阅读为WPSCenter
		else if (isMobile && "6".equals(SysAttConfigUtil.getOnlineToolType()) && "6".equals(SysAttConfigUtil.isReadWPSCenterV6ForMobile())) {
			wpsCenter = true;
		}
		//编辑为WPS插件  & 移动端为JG 或 JGV6
		else if (isMobile && "1".equals(SysAttConfigUtil.getOnlineToolType()) && ("4".equals(SysAttConfigUtil.isReadJGForMobile()) || "6".equals(SysAttConfigUtil.isReadJGForMobile()))) {
			wpsCenter = true;
		}
		return wpsCenter;
	}

	/**
	 * Looks up conversion download data by task id; the overload below does the same by model id,
	 * model name and type instead.
	 */
	public static JSONObject getCovertDownload(String taskID)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getCovertDownload(taskID);
		}
		return null;
	}

	public static JSONObject getCovertDownload(String fdModelId,String fdModelName,String type)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.getCovertDownload(fdModelId,fdModelName,type);
		}
		return null;
	}

	/**
	 * Returns the provider's stream as is, or null when the bean lookup yields null, so callers
	 * need a null check before reading.
	 */
	public static InputStream downloadByTaskId(String taskId)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.downloadByTaskId(taskId);
		}
		return null;
	}

	public static String downloadUrlByTaskId(String taskId)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.downloadUrlByTaskId(taskId);
		}
		return null;
	}

	public static InputStream downloadByUrl(String wpsUrl)throws Exception{
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.downloadWithUrl(wpsUrl);
		}
		return null;
	}
	
	/**
	 * Delegates URL generation for the attachment id and user id to the provider's
	 * generateDownloadUrl.
	 */
	public static String getWpsDownloadUrl(String fdAttMainId, String userId) throws Exception {
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			return wpsCenterProvider.generateDownloadUrl(fdAttMainId, userId);
		}
		return null;
	}

	/**
	 * 更新授权到期的待办
	 */
	public static void updateAuthExpiredTodo(){
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			wpsCenterProvider.updateAuthExpiredTodo();
		}
	}

	/**
	 * 获取wps加载项地址
	 */
	public static String getWpsUrl(){
		// Unlike the other lookups, this one catches provider exceptions and prints their stack
		// trace. It returns an empty string rather than null, both on failure and when the bean
		// lookup yields null.
		ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
				.getBean("wpsCenterProvider");
		if (wpsCenterProvider != null) {
			try {
				return wpsCenterProvider.getWpsUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * True for either WPS Center mode: tool type "4" with thirdWpsCenterEnabled "true", as in
	 * isEnable, or tool type "6" with V6 enabled.
	 */
	public static Boolean isWpsCenter() throws Exception {
		Boolean flag = false;
		if ("4".equals(SysAttConfigUtil.getOnlineToolType())
				&& "true".equals(WpsUtil.configInfo("thirdWpsCenterEnabled"))) {
			flag = true;
		}else if ("6".equals(SysAttConfigUtil.getOnlineToolType())
				&& SysAttConfigUtil.isWpsCenterV6Enabled()) {
			flag = true;
		}
		return flag;
	}
}
