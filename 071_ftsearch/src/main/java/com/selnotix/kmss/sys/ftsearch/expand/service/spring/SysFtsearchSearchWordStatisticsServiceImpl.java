/*
 * Serves search-word ranking lists for the previous day, week and month, and starts the job that
 * rebuilds those rankings. The three hot-word methods each pass a fixed day offset (-1, -7, -30)
 * to wordsRanking, which reads ranking rows through the base DAO. wordsRankingByTime and
 * updateWordsRankingJob go to the injected statisticsDao, which must be set through
 * setStatisticsDao before either is called.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchSearchWordStatisticsDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.FtsearchWordRanking;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchSearchWordStatisticsService;
import com.sunbor.web.tag.Page;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFtsearchSearchWordStatisticsServiceImpl extends BaseServiceImp implements ISysFtsearchSearchWordStatisticsService {

	private ISysFtsearchSearchWordStatisticsDao statisticsDao;
	
	private static Log logger = LogFactory.getLog(SysFtsearchSearchWordStatisticsServiceImpl.class);
	@Override
	public List<FtsearchWordRanking> yesterdayHotWords(int total) {
		try {
			return wordsRanking(-1, total);
		} catch (Exception e) {
			logger.error("获取搜索词日排行出错", e);
		}
		// When the query fails, the error is only logged and callers get null rather than an empty
		// list.
		return null;
	}
	
	@Override
	public List<FtsearchWordRanking> lastWeekHotWords(int total) {
		try {
			return wordsRanking(-7, total);
		} catch (Exception e) {
			logger.error("获取搜索词周排行出错", e);
		}
		return null;
	}
	
	@Override
	public List<FtsearchWordRanking> lastMonthHotWords(int total) {
		try {
			return wordsRanking(-30, total);
		} catch (Exception e) {
			logger.error("获取搜索词月排行出错", e);
		}
		return null;
	}
	
	/**
	 * The day offset is matched against fdType, so lastWeekHotWords(10) selects rows with fdType
	 * -7, sorted by fdNum descending, and asks for one page of 10 rows.
	 */
	private List<FtsearchWordRanking> wordsRanking(int day, int total) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(0);
		hqlInfo.setRowSize(total);
		hqlInfo.setWhereBlock("1 = 1 AND ftsearchWordRanking.fdType = :fdType");
		hqlInfo.setParameter("fdType", day);
		hqlInfo.setOrderBy("ftsearchWordRanking.fdNum DESC");	
		return getBaseDao().findPage(hqlInfo).getList();		
	}
	
	@Override
	public Page wordsRankingByTime(int day, HQLInfo hqlInfo) {
		return statisticsDao.wordsRankingByTime(day, hqlInfo);
	}

	@Override
	public void updateWordsRankingJob() {
		try {
			statisticsDao.updateWordsRankingJob();
		} catch (Exception e) {
			// Failures of the ranking job are logged and not rethrown, so the caller of the job
			// sees no exception.
			logger.error("统计搜索词排行出错", e);
		}
	}

	public void setStatisticsDao(ISysFtsearchSearchWordStatisticsDao statisticsDao) {
		this.statisticsDao = statisticsDao;
	}

	public ISysFtsearchSearchWordStatisticsDao getStatisticsDao() {
		return statisticsDao;
	}
}
