package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 分词相关操作服务
 * 
 */
public interface IParticipleSynchronization {
	/**
	 * 向自定义词库中添加词语
	 * 
	 * @param name
	 *            新增的词语
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean addUserParticiple(String name, String analyzerName)
			throws Exception;

	/**
	 * 向高频词库中添加词语
	 * 
	 * @param name
	 *            新增的词语
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean addAmbParticiple(String name, String analyzerName)
			throws Exception;

	/**
	 * 删除自定义词库中的词语
	 * 
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean delUserParticiple(String analyzerName) throws Exception;

	/**
	 * 删除高频词库中的词语
	 * 
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean delAmbParticiple(String analyzerName) throws Exception;

	/**
	 * 更新自定义词语
	 * 
	 * @param oldName
	 *            旧词语
	 * @param newName
	 *            新词语
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean updateUserParticiple(String oldName, String newName,
			String analyzerName) throws Exception;

	/**
	 * 更新高频词语
	 * 
	 * @param oldName
	 *            旧词语
	 * @param newName
	 *            新词语
	 * @param analyzerName
	 *            分词器名称
	 * @return
	 * @throws Exception
	 */
	public boolean updateAmbParticiple(String oldName, String newName,
			String analyzerName) throws Exception;
}
