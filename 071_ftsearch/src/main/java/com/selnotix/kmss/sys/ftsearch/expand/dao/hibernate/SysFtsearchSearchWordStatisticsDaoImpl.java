/*
 * Ranks search words by how often they were searched in a time window, counting sys_ftsearch_word
 * rows per word with native SQL, highest count first. wordsRankingByTime serves live queries over
 * the last 100 days, either as one page or as the top 100 words, and turns each row into a
 * SysFtsearchWord. updateWordsRankingJob rebuilds the ftsearch_word_ranking table: it empties it,
 * then stores the rankings for the last 1, 7 and 30 days as FtsearchWordRanking rows tagged with
 * their day offset. Both paths share sqlStr, whose first parameter is the end time and whose
 * second is the start time.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchSearchWordStatisticsDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.FtsearchWordRanking;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class SysFtsearchSearchWordStatisticsDaoImpl extends BaseDaoImp implements ISysFtsearchSearchWordStatisticsDao {
	
	/**
	 * Counts rows in the half-open window start <= fd_search_time < end. Words with equal counts
	 * come back in whatever order the database gives.
	 */
	private static String sqlStr = "SELECT word.fd_search_word, count(*) AS num "
			+ "FROM sys_ftsearch_word word WHERE word.fd_search_time < ? "
			+ "AND word.fd_search_time >= ? "
			+ "GROUP BY word.fd_search_word "
			+ "ORDER BY num DESC";

	@Override
	public List wordsRankingByTime(int day) {
		return wordsRankingByTime(day, null).getList();
	}

	@Override
	public Page wordsRankingByTime(int day, HQLInfo hqlInfo) {
		
		int total = 100; // 默认查询前100条
		// 实际能查询到的条数
		String sqlCountStr = new StringBuilder("SELECT COUNT(*) total FROM (").append(sqlStr).append(") AS temp_table").toString();
		Date startTime = DateUtil.getNextDay(new Date(), -100); // 默认只查询一百天之内的搜索记录
		Date endTime = new Date();
		SQLQuery cq = this.getHibernateSession()
				.createSQLQuery(sqlCountStr);
		// Index 0 binds the upper bound and index 1 the lower, matching the order of the
		// placeholders in sqlStr.
		cq.setParameter(0, endTime);
		cq.setParameter(1, startTime);
		
		// 表示数据库查询结果是int型
		int count = (Integer) cq.addScalar("total", StandardBasicTypes.INTEGER).uniqueResult();

		SQLQuery query = this.getHibernateSession()
				.createSQLQuery(sqlStr);
		
		query.setParameter(0, endTime);
		query.setParameter(1, startTime);
		Page page = new Page();
		if (hqlInfo != null) {
			page.setRowsize(hqlInfo.getRowSize());
			page.setPageno(hqlInfo.getPageNo());
			// Caps the row total at 100. With 250 distinct words the pager sees 100, and with 37
			// it sees 37, so paging never goes past the top 100.
			page.setTotalrows(total < count ? total : count);
			page.excecute();
			query.setFirstResult(page.getStart());
			query.setMaxResults(page.getRowsize());
		} else {
			// Without paging information, the first 100 ranked words are returned in one list.
			query.setFirstResult(0);
			query.setMaxResults(total);
		}
		List list = query.list();
		List<SysFtsearchWord> results = new ArrayList<>();
		for (Object record : list) {
			String word = String.valueOf(((Object[]) record)[0]);
			// The count is parsed from its string form, so this works whatever numeric type the
			// driver returns for count(*).
			int num = Integer.valueOf(((Object[]) record)[1].toString());
			SysFtsearchWord obj = new SysFtsearchWord();
			obj.setFdSearchWord(word);
			obj.setNum(num);
			results.add(obj);
		}
		page.setList(results);
		return page;
	}

	@Override
	public void updateWordsRankingJob() throws Exception {
		//每次做定时之前都要清空表数据
		String deleteSql = "DELETE FROM ftsearch_word_ranking";
		// Every run starts from an empty table, so the three windows are rebuilt rather than
		// appended to. The delete runs on the same Hibernate session as the inserts below.
		Query dq = this.getHibernateSession().createSQLQuery(deleteSql);
		dq.executeUpdate();
		String maxStatisticsNum = new SystemFtsearchSearchWordsConfig().getMaxStatisticsWordsNum();
		// Limit per window: "50" keeps the top 50; empty, missing or "0" keeps 1000. Text that
		// does not parse gives -1, which, like any negative number, leaves the query unlimited.
		int total = 0; // 实际能查询到的条数
		// 未配置时为0（取前1000条），配置无法解析时为-1（不限条数）
		try {
			if (maxStatisticsNum == null || maxStatisticsNum.length() == 0) {
				total = 0;
			} else {
				total = Integer.parseInt(maxStatisticsNum);
			}
		} catch (Exception e) {
			total = -1;
		}
		
		int[] days = new int[] {-1, -7, -30}; // 昨天、最近七天、最近30天

		for (int day : days) {
			Date startTime = DateUtil.getNextDay(new Date(), day);
			Date endTime = new Date();
			SQLQuery query = this.getHibernateSession()
					.createSQLQuery(sqlStr);
			query.setParameter(0, endTime);
			query.setParameter(1, startTime);
			if (total > 0) {
				query.setFirstResult(0);
				query.setMaxResults(total);
			}
			if (total == 0) {
				query.setFirstResult(0);
				query.setMaxResults(1000);
			}
			List list = query.list();
			List<FtsearchWordRanking> results = new ArrayList<>();
			for (Object record : list) {
				String word = String.valueOf(((Object[]) record)[0]);
				int num = Integer.valueOf(((Object[]) record)[1].toString());
				FtsearchWordRanking obj = new FtsearchWordRanking();
				obj.setFdId(IDGenerator.generateID());
				obj.setFdSearchWord(word);
				obj.setFdNum(num);
				// fdType stores the negative offset (-1, -7 or -30), which is how the rows of one
				// window are told apart.
				obj.setFdType(day);
				super.add(obj);
			}
		}
	}
	
	
}
