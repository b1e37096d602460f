/*
 * Keeps each user's search-word history. It lists recent words as suggestion tips, hides a word
 * from those tips, purges old history and read logs on a configured cycle, and saves new word
 * records. queryHistorys and updateHistoryFlag both look back seven days for the current user and
 * share the hideInHistoryTips flag, which one sets and the other filters on.
 * clearFtsearchWordHistrory needs the injected ftsearchReadLogDao and a base DAO that is an
 * ISysFtsearchWordDao.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchReadLogDao;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchWordDao;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchWordService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysFtsearchWordServiceImp extends BaseServiceImp implements
		ISysFtsearchWordService {
	private static final Log logger = LogFactory.getLog(SysFtsearchWordServiceImp.class);

	private ISysFtsearchReadLogDao ftsearchReadLogDao;
	
	public ISysFtsearchReadLogDao getFtsearchReadLogDao() {
		return ftsearchReadLogDao;
	}

	public void setFtsearchReadLogDao(ISysFtsearchReadLogDao ftsearchReadLogDao) {
		this.ftsearchReadLogDao = ftsearchReadLogDao;
	}

	@Override
	public void updateHistoryFlag(String word) {
		Date date = new Date();
		int day = -7;
		// Only records newer than seven days ago are flagged, which matches the window
		// queryHistorys reads; older records of the same word keep their flag.
		Date startTime = DateUtil.getNextDay(date, day);
		String userId = UserUtil.getUser().getFdId();
		String sqlStr = "update SysFtsearchWord set hideInHistoryTips = true" +
				" where fdUserId = :fdUserId and fdSearchTime > :fdSearchTime and fdSearchWord = :fdSearchWord";
		Query query = getBaseDao().getHibernateSession().createQuery(sqlStr);
		query.setTimestamp("fdSearchTime", startTime);
		query.setParameter("fdUserId", userId);
		query.setParameter("fdSearchWord", word);
		query.executeUpdate();
	}

	@Override
	public JSONObject queryHistorys() {
		JSONObject jsonObject = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		String userId = UserUtil.getUser().getFdId();
		Date date = new Date();
		int day = -7;
		Date startTime = DateUtil.getNextDay(date, day);
		int rowSize = 9;
		hqlInfo.setSelectBlock("sysFtsearchWord.fdSearchWord");
		// Rows whose flag is null count as visible, so records saved without the flag still
		// appear.
		hqlInfo.setWhereBlock("sysFtsearchWord.fdUserId = :fdUserId and sysFtsearchWord.fdSearchTime > :fdSearchTime" +
				" and (sysFtsearchWord.hideInHistoryTips = false or sysFtsearchWord.hideInHistoryTips is null)");
		hqlInfo.setParameter("fdUserId", userId);
		hqlInfo.setParameter("fdSearchTime", startTime);
		hqlInfo.setOrderBy("sysFtsearchWord.fdSearchTime DESC");
		// Fetching 27 rows for at most 9 results leaves room for repeats, because duplicates are
		// removed before the list is cut to 9.
		hqlInfo.setRowSize(rowSize * 3);
		hqlInfo.setPageNo(0);
		try {
			Page page = getBaseDao().findPage(hqlInfo);
			List<String> list = page.getList();
			if(list!=null){
				Map<String, Integer> existWords = new HashMap<String, Integer>();
				List<String> history = new ArrayList<>();
				// 先去重
				for(String word : list){
					// Words are trimmed before they are compared, so " java" and "java" collapse
					// into one entry that keeps the position of its most recent search.
					if(word != null && existWords.get(word.trim()) == null){
						existWords.put(word.trim(), 1);
						history.add(word.trim());
					}
				}
				// 最多返回rowSize条
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < history.size() && i < rowSize; i++) {
					String word = history.get(i);
					JSONObject wordJson = new JSONObject();
					wordJson.put("label", word);
					wordJson.put("value", word);
					jsonArray.add(wordJson);
				}
				jsonObject.put("result", jsonArray);
				return jsonObject;
			}
			
		} catch (Exception e) {
			logger.error("", e);
		}
		// On a query error, or a null list, the result is an empty JSON object with no result key.
		return jsonObject;
	}
	@Override
	public void clearFtsearchWordHistrory() throws Exception {
		SysFtsearchExpandConfig ftsearchConfig=new SysFtsearchExpandConfig();
		// The default is a span of 3 with unit 0. Unit 0 means years, 1 means months and 2 means
		// days, so a span of 6 with unit 1 moves the cutoff six months back from now. A
		// non-numeric setting makes parseInt throw.
		int clearSpan = 3;
		if(StringUtils.isNotBlank(ftsearchConfig.getClearSpan())){
			clearSpan = Integer.parseInt(ftsearchConfig.getClearSpan());
		}
		int clearUnit = 0;
		if(StringUtils.isNotBlank(ftsearchConfig.getClearSpanUnit())){
			clearUnit = Integer.parseInt(ftsearchConfig.getClearSpanUnit());
		}
		// A zero or negative span is rejected before anything is deleted.
		if(clearSpan<=0){
			throw new Exception("时间周期设置错误");
		}
		Calendar cal=Calendar.getInstance();
		cal.setTime(new Date());
		switch(clearUnit){
		case 0:
			cal.add(Calendar.YEAR, -clearSpan);
			break;
		case 1:
			cal.add(Calendar.MONTH, -clearSpan);
			break;
		case 2:
			cal.add(Calendar.DAY_OF_YEAR, -clearSpan);
			break;
		}
		Date time = cal.getTime();
		((ISysFtsearchWordDao)getBaseDao()).clearHistorySearchWord(time);
		ftsearchReadLogDao.clearSearchReadLog(time);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = getBaseDao().add(modelObj);
		// The record is written through the base DAO first and then passed to dispatchCoreService
		// when one is set; the id from the DAO is returned.
		if (dispatchCoreService != null) {
			dispatchCoreService.add(modelObj);
		}
		return rtnVal;
	}
}
