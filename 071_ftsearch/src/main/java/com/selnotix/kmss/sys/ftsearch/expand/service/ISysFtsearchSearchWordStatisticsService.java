package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.ftsearch.expand.model.FtsearchWordRanking;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 搜索词统计服务接口
 */
public interface ISysFtsearchSearchWordStatisticsService extends IBaseService {

	/**
	 * 昨日热点搜索，返回搜索词排名列表
	 * 
	 * @param count
	 *            返回排名的数量
	 * @return 返回词条排名列表
	 */
	public List<FtsearchWordRanking> yesterdayHotWords(int count);

	/**
	 * 最近7天热点搜索，返回搜索词排名列表
	 * 
	 * @param count
	 *            返回排名的数量
	 * @return 返回词条排名列表
	 */
	public List<FtsearchWordRanking> lastWeekHotWords(int count);

	/**
	 * 最近30天热点搜索，返回搜索词排名列表
	 * 
	 * @param count
	 *            返回排名的数量
	 * @return 返回词条排名列表
	 */
	public List<FtsearchWordRanking> lastMonthHotWords(int count);

	/**
	 * 按时间返回搜索列表
	 * 
	 * @param howManyDaysBefore
	 *            指定的天数
	 * @param hqlinfo
	 *            分页信息
	 * @return 返回词条排名列表
	 */
	Page wordsRankingByTime(int howManyDaysBefore, HQLInfo hqlinfo);

	/**
	 * 更新搜索词排名的定时任务
	 */
	public void updateWordsRankingJob();

}
