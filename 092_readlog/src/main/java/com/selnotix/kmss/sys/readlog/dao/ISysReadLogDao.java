/*
 * Declares data access for document read logs: counting and deleting a document's entries by model
 * id and name, listing its readers, paging its read entries, and updating docReadCount, either for
 * one model or for every document read between two dates.
 */
package com.selnotix.kmss.sys.readlog.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

public interface ISysReadLogDao extends IBaseCoreDao{

	/**
	 * 获取阅读日志的数量
	 *
	 * @param fdModelId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public int getReadLogCount(String fdModelId, String fdModelName)
			throws Exception;

	/**
	 * 删除阅读日志
	 * @param fdModelId
	 * @param fdModelName
	 * @throws Exception
	 */
	public void delete(String fdModelId, String fdModelName) throws Exception;
    
    public List getReaderList(String fdModelId, String fdModelName)
			throws Exception;

	public void updateMainModelReadCount(ISysReadLogAutoSaveModel model)
			throws Exception;

	public void updateMainModelReadCount(Date startDate, Date endDate) throws Exception;
	
	public Page getReadeLogPage(String fdModelId, String fdModelName, int pageNo,int rowSize,String...whereStrs)  throws Exception;

}
