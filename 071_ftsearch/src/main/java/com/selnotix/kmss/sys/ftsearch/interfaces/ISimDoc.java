package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 相似文档接口
 * 
 * 
 */
public interface ISimDoc {

	/**
	 * 获取模块中的相似文档
	 * 
	 * @param modelName
	 *            模块名称
	 * @param docKey
	 *            文档标识
	 * @param text
	 *            比对文本
	 * @param size
	 *            返回数量
	 * @return
	 */
	public List<Map<String, Object>> getSimilarDocuments(String modelName,String docKey,String text,int size);

	
}
