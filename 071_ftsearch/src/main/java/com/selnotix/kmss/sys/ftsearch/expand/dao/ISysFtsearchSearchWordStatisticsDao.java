/*
 * Search-word ranking contract outside IBaseDao: a top-N word list, a paged variant built from
 * HQLInfo, and a ranking refresh job.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.sunbor.web.tag.Page;

import java.util.List;

public interface ISysFtsearchSearchWordStatisticsDao {
	List<String> wordsRankingByTime(int _recordAmount);
	Page wordsRankingByTime(int _recordAmount, HQLInfo hqlInfo);
	void updateWordsRankingJob() throws Exception;
}
