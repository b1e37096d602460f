package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

import org.json.simple.JSONArray;

/**
 * Uses org.json.simple.JSONArray, not the net.sf.json types used by most other imissive services.
 * The two are different classes and cannot be passed for one another.
 */
public interface IKmImissiveRedHeadTemplateService extends IBaseService {
	/**
	 * 签发置灰，给WPS插入对应的书签
	 * @param fdId
	 * @param docFileName
	 * @param fileId
	 * @param fdFileType
	 * @param fdFileKey
	 * @param mainId
	 * @throws Exception
	 */
	public JSONArray saveSetRedByWps(String fdId,String docFileName,String fileId, String fdFileType, String fdFileKey, String mainId) throws Exception;

	/**
	 * Same first three arguments as saveSetRedByWps, but without file type and key, and it returns
	 * nothing.
	 */
	public void saveSetRedAttTrac(String fdId,String docFileName,String fileId, String mainId) throws Exception;
	
	public void saveClearDraftAttTrac(String fdId,String docFileName,String fileId, String mainId) throws Exception;

	/**
	 * Same argument shape as saveClearDraftAttTrac: id, file name, file id, main id.
	 */
	public void saveClearDraftInit(String fdId,String docFileName,String fileId, String mainId) throws Exception;

	/**
	 * 签报签发、回文，内容转文稿数据时，给WPS插入对应的书签
	 * @param fdId
	 * @param processId
	 * @param dataStr
	 * @param sourceType
	 * @return
	 * @throws Exception
	 */
	JSONArray saveSetBookByWps(String fdId, String processId, String dataStr, String sourceType) throws Exception;
}
