/*
 * Read-count queries over the read-log table and the documents it points at: which documents were
 * read in a period, their stored read counts, the earliest read time and the model names seen.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.Date;
import java.util.List;

public interface ISysFtsearchDocReadCountDao extends IBaseDao {
	List<Object[]> getReadLogCount(Date start, Date end) throws Exception;

	long getMainModelCount(String fdModelId, String fdModelName) throws Exception;

	Date getReadLogMinDate() throws Exception;

	List<String> getModelNames() throws Exception;

	List<String> getMainDocIds(String fdModelName, Date start, Date end, int maxResults,
			int firstResult) throws Exception;

	List<Object[]> getMainModelCountByIds(String fdModelName, String fdIds)
			throws Exception;
}
