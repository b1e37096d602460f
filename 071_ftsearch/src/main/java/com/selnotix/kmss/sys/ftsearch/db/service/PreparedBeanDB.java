package com.selnotix.kmss.sys.ftsearch.db.service;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PreparedBeanDB {
	/**
	 * 查询时取回上次索引到当前索引的对象
	 * @param modelName 
	 * @param conditions 
	 * @param lastIndex 
	 * @param thisIndex 
	 * @param startIndex 
	 * @param maxRows 
	 * @return
	 */
	public List getLastIndexRecords(String modelName,Map conditions,
			Date lastIndex, Date thisIndex, int startIndex, int maxRows)
			throws Exception;
	
    /**
     * 查询时取回上次索引到当前索引的对象
     * @param conditions 
     * @param lastIndex 
     * @param thisIndex 
     * @param startIndex 
     * @param maxRows 
     * @return
     */
    public List getLastIndexRecords( Map conditions,
            Date lastIndex, Date thisIndex, int startIndex, int maxRows)
            throws Exception;
	public BaseModel getBaseModel(String modelName,String fdId)
			throws Exception;


	/**
	 * The person variants take the same time window and paging arguments, without a model name.
	 */
	public List getLastIndexRecordsForPerson(Map conditions,
			Date lastTime, Date neTttime, int startSize, int maxSize)

			throws Exception;

	public List getLastIndexRecordsForPersonInfo(Map conditions,
			Date lastTime, Date neTttime, int startSize,
			int maxSize) throws Exception;

	/**
	 * This takes the id of the last record in place of an upper time bound, and the offset and
	 * page size work as in getLastIndexRecords.
	 */
	public List getEndIndexRecords(String modelName,Map conditions,
			Date lastIndex, String lastId, int startIndex, int maxRows)
			throws Exception;

	public IBaseModel getPersonInfo(String fdId) throws Exception;
	
	/**
	 * 用于特殊配置，根据主文档id去差异中查其流程ID
	 * 
	 * @param fdModelId
	 * @return
	 * @throws Exception
	 */
	public List findProcessIdsByModelId(String fdModelId) throws Exception;
    
	/**
	 * This clears the persistence session, for use between large batches of records.
	 */
	public void clearSession();
}
