package com.selnotix.kmss.km.imissive.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * Preview lookups for a document attachment. Every method takes the document id, attachment id and
 * file name, and returns a fastjson JSONObject.
 */
public interface ISurreadProviderService extends IBaseService {
	/**
	 * 根据文件id获取文件预览地址
	 * 
	 * @param docId
	 *            文档对象id：KmImissiveMain id
	 * @param fileId
	 *            文件id：SysAttmain id
	 * @param fileName
	 *            文件名字一般是.doc .txt之类的
	 * @return json格式的数据 例如： { "Surread_URL" :
	 *         "http://203.0.113.10:8081/km/imissive/km_imissive_surread/SurreadForm.jsp",
	 *         "Surread_COOKIE" :
	 *         "http://203.0.113.10:8081/km/imissive/km_imissive_surread/kmImissiveSurread.do?method=getSurreadCookie&filed=c3dea8f336e629db32d6b1e4fd88ec89&identity=SysAttmain"
	 *         }
	 */
	public JSONObject getSurreadInfo(String docId, String fileId, String fileName) throws Exception;

	/**
	 * 获取点聚ofd的预览地址
	 * 
	 * @param docId
	 *            文档对象id：KmImissiveMain id
	 * @param fileId
	 *            文件id：SysAttmain id
	 * @param fileName
	 *            文件名字一般是.doc .txt之类的
	 * @return json格式的数据
	 */
	public JSONObject getDianJuOfdInfo(String docId, String fileId, String fileName) throws Exception;
	
	/** 
	 * 获取点聚pdf的预览地址
	 * 
	 * @param docId
	 *            文档对象id：KmImissiveMain id
	 * @param fileId
	 *            文件id：SysAttmain id
	 * @param fileName
	 *            文件名字一般是.doc .txt之类的
	 * @return json格式的数据
	 */
	public JSONObject getDianJuPdfInfo(String docId, String fileId, String fileName) throws Exception;
	
	/**
	 * 获取服务器的预览地址
	 * 
	 * @param docId
	 *            文档对象id：KmImissiveMain id
	 * @param fileId
	 *            文件id：SysAttmain id
	 * @param fileName
	 *            文件名字一般是.doc .txt之类的
	 * @param appName
	 * @param type
	 * @return json格式的数据
	 */
	public JSONObject getOfdInfo(String docId, String fileId, String fileName, String appName,String type) throws Exception;
	
}
