package com.selnotix.kmss.sys.ftsearch.interfaces;

import java.util.List;

/**
 * 同义词相关操作服务类
 * 
 */
public interface ISynonymSearchService {
	/**
	 * 添加同义词
	 * 
	 * @param name
	 *            同义词,格式为"词,同义词"
	 * @return
	 * @throws Exception
	 */
	public boolean addSynonym(String name)throws Exception;

	/**
	 * 更新同义词
	 * 
	 * @param oldName
	 *            原来词
	 * @param newName
	 *            新词
	 * @throws Exception 
	 */
	public boolean updateSynonym(String oldName, String newName)throws Exception;

	/**
	 * 根据词条信息查询
	 * 
	 * @param name
	 *            同义词信息,格式为"词"
	 * @param pageno
	 *            页数
	 * @param rowsize
	 *            每页条数
	 * @return
	 * @throws Exception 
	 */
	public List<String> querySynonymByWord(String name, int pageno, int rowsize)throws Exception;

	/**
	 * 删除同义词
	 * 
	 * @param name
	 *            删除的同义词,格式为"删除词,删除词2"
	 * @throws Exception
	 */
	public boolean deleteSynonym(String name)throws Exception;

	/**
	 * 全部结果分页查询结果
	 * 
	 * @param pageno
	 *            页数
	 * @param rowsize
	 *            每页条数
	 * @return 
	 * @throws Exception 
	 */
	public List<String> querySynonymByPage(int pageno, int rowsize)throws Exception;
}
