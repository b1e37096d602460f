/*
 * Contract for the WPS cloud office integration, keyed by attachment main ids or WPS file ids,
 * covering view and preview URLs, syncing and uploading attachments, revision and red-header
 * operations, conversions and downloads. Every method declares throws Exception, so callers must
 * handle or rethrow a checked Exception.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 附件WPS组件版本接口
 * 
 *
 */
public interface ISysAttachmentWpsCloudOfficeProvider {

	String getViewUrl(String truePath) throws Exception;

	String getCode() throws Exception;

	Boolean isAttHadSyncByAttMainId(String attMainId) throws Exception;

	void syncAttToAddByMainId(String attId) throws Exception;

	void syncAttToUpdateByMainId(String attMainId) throws Exception;

	Boolean checkIsWpsUser() throws Exception;

	Boolean uploadToWpsCloud(String attId) throws Exception;

	void updateAttByMainId(String attId) throws Exception;

	/**
	 * The four-argument overload adds a watermark flag, and both forms return a JSONObject rather
	 * than a plain URL string.
	 */
	JSONObject getWpsCloudViewUrl(String fileId, boolean savePermission, String userId) throws Exception;

	JSONObject getWpsCloudViewUrl(String fileId, boolean savePermission, String userId, boolean hasWatermark) throws Exception;

	JSONObject getWpsCloudViewParam(String fileId, String userId) throws Exception;

	String getResult(String taskId) throws Exception;

	/**
	 * setRed is overloaded three times below, and each longer form adds file and user ids, and
	 * then user name and open id, to the same two lists of maps.
	 */
	String setRed(List<Map<String, Object>> users, List<Map<String, Object>> colors)throws Exception;

	/**
	 * opRevisions has three forms: the longer ones add user name and revision ids, then start and
	 * end positions, all as strings.
	 */
	String opRevisions(String fileId, String userId, String type) throws Exception;

	String opRevisions(String fileId, String userId, String type, String userName, String revIds) throws Exception;

	String setRed(List<Map<String, Object>> users, List<Map<String, Object>> colors, String fileId, String userId) throws Exception;

	JSONObject getCovertDownload(String fileId) throws Exception;

	JSONObject getCovertDownload(String fileId, String userId, String userName) throws Exception;

	String getWpsDownloadUrl(String fileId) throws Exception;

	String opRevisions(String fileId, String userId, String type, String userName, String revIds, String startPos, String endPos) throws Exception;

	String setRed(List<Map<String, Object>> users, List<Map<String, Object>> colors, String fileId, String userId, String userName, String openId) throws Exception;

	String setFormMappingWord(List<Map<String, Object>> statistics, List<Map<String, Object>> tags, String fileId, String userId, String userName, String openId, String fdId) throws Exception;

	String getUpdateSysOrgPersonFdId(String orgEkpPersonId) throws Exception;

	Boolean checkWpsVersion(String attId) throws Exception;

	String getWpsWindowPreviewUrl(String fileId) throws Exception;

    String getWpsLinuxPreviewUrl(String fileId) throws Exception;

	String getWpsOnlineDownloadUrl(String attMainId) throws Exception;
}
