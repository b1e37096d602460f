/*
 * Serves the full-text search hot-word list: hot words are added or edited through forms,
 * saveHotWord rebuilds the unpinned ones from recent search records, and getHotword returns a
 * merged list for display. A word with an fdWordOrder is pinned to that 1-based slot. The
 * remaining slots are filled from unpinned words ranked by fdSearchFrequency, which saveHotWord
 * refreshes. The kmss.ftsearch.hotwordNum setting, default 5, is read by both getHotword and
 * getHotwordOrder, so display size and selectable slots agree.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchHotwordDao;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchHotwordForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchHotword;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchHotwordService;
import com.selnotix.kmss.sys.ftsearch.util.HtmlEscaper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class SysFtsearchHotwordServiceImp extends BaseServiceImp implements ISysFtsearchHotwordService {

	private static final Log logger = LogFactory.getLog(SysFtsearchHotwordServiceImp.class);

	/**
	 * Filled lazily by getSysFtsearchHotwordDao and null until its first call, so code here should
	 * read it through that getter.
	 */
	private ISysFtsearchHotwordDao sysFtsearchHotwordDao;

	public ISysFtsearchHotwordDao getSysFtsearchHotwordDao() {
		if (null == sysFtsearchHotwordDao)
			sysFtsearchHotwordDao = (ISysFtsearchHotwordDao) SpringBeanUtil.getBean("sysFtsearchHotwordDao");
		return sysFtsearchHotwordDao;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		UserOperHelper.logAdd(form.getModelClass().getName());
		SysFtsearchHotwordForm hotwordForm = (SysFtsearchHotwordForm) form;
		hotwordForm.setFdUserId(UserUtil.getUser().getFdId());
		hotwordForm.setFdUserName(UserUtil.getUser().getFdName());
		hotwordForm.setFdCreatTime(DateUtil.convertDateToString(new Date(), ""));
		IBaseModel model = convertFormToModel(form, null, requestContext);
		return add(model);
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		UserOperHelper.logUpdate(form.getModelClass().getName());
		SysFtsearchHotwordForm hotwordForm = (SysFtsearchHotwordForm) form;
		hotwordForm.setFdUserId(UserUtil.getUser().getFdId());
		hotwordForm.setFdUserName(UserUtil.getUser().getFdName());
		IBaseModel model = convertFormToModel(form, null, requestContext);
		update(model);
	}

	@Override
	public List<String> getHotword() throws Exception {
		String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.hotwordNum");
		int hotNum = 5;
		if (null != value && !"".equals(value)) {
			hotNum = Integer.parseInt(value);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysFtsearchHotword.fdHotWord,sysFtsearchHotword.fdWordOrder");
		hqlInfo.setOrderBy("fdWordOrder");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(hotNum);
		// Only pinned orders within 1..hotNum count, so with hotNum 5 a word pinned at order 7 is
		// ignored. Shielded and disabled words are excluded.
		hqlInfo.setWhereBlock("(fdShieldFlag is null or fdShieldFlag != :fdShieldFlag) " + "and fdWordOrder is not null and fdWordOrder <= :size AND (fdDisabled = '0' OR fdDisabled IS NULL) ");
		hqlInfo.setParameter("size", hotNum);
		hqlInfo.setParameter("fdShieldFlag", Boolean.TRUE);
		Page page = findPage(hqlInfo);
		Page page2 = null;
		// The frequency query runs only when the pinned words leave a slot free; otherwise page2
		// stays null and reList starts empty.
		if (null == page.getList() || page.getList().size() < hotNum) {
			// 计算获取页面大小
			HQLInfo hqlInfo2 = new HQLInfo();
			hqlInfo2.setSelectBlock("sysFtsearchHotword.fdHotWord");
			hqlInfo2.setOrderBy("fdSearchFrequency desc");
			hqlInfo2.setPageNo(1);
			// Asks only for the free slots. For example, hotNum 5 with 2 pinned rows requests 3
			// frequency-ranked words.
			hqlInfo2.setRowSize(hotNum - (null == page.getList() ? 0 : page.getList().size()));
			hqlInfo2.setWhereBlock("(fdShieldFlag is null or fdShieldFlag != :fdShieldFlag) " + "and fdWordOrder is null AND (fdDisabled = '0' OR fdDisabled IS NULL) ");
			hqlInfo2.setParameter("fdShieldFlag", Boolean.TRUE);
			page2 = findPage(hqlInfo2);
		}
		List<String> reList = null;

		if (null == page2) {
			reList = new ArrayList<String>();
		} else {
			reList = new ArrayList<String>();
			if (null != page2.getList()) {
				for (Object word : page2.getList()) {
					// Each word is escaped by transValue and then passed through cleanXSS. A null
					// word is kept as a null entry, so it still occupies a slot position.
					reList.add(null == word ? null : HtmlEscaper.cleanXSS(transValue((String) word)));
				}
			}
		}
		if (null != page.getList() && page.getList().size() > 0) {
			Iterator iterator = page.getList().iterator();
			while (iterator.hasNext()) {
				// Two columns are selected, so each row is an Object[] of word and order, and rows
				// arrive in ascending order.
				Object[] obj = (Object[]) iterator.next();
				// A pinned row is inserted at index order-1, or appended when the list is still
				// shorter than its order. Example: frequency words [x,y,z] with a at order 2 and b
				// at order 4. Inserting a at index 1 gives [x,a,y,z], then b at index 3 gives
				// [x,a,y,b,z]. Because rows are processed in ascending order, a later insert never
				// shifts an earlier pinned word.
				if (reList.size() < (Integer) obj[1]) {
					reList.add(reList.size(), HtmlEscaper.cleanXSS(transValue((String) obj[0])));
				} else {
					reList.add((Integer) obj[1] - 1, HtmlEscaper.cleanXSS(transValue((String) obj[0])));
				}
			}
			return reList;
		} else {
			return reList;
		}

	}

	/**
	 * Escapes HTML characters by literal replacement. The & must be replaced first, or the &
	 * inside later entities such as &lt; would become &amp;lt;. Newlines become <br> only after <
	 * and > are escaped, so the tag itself survives. Example: "a<b c" becomes a&lt;b&nbsp;c.
	 */
	private static String transValue(String content) {
		content = content.replaceAll("&", "&amp;");
		content = content.replaceAll("<", "&lt;");
		content = content.replaceAll(" ", "&nbsp;");
		content = content.replaceAll(">", "&gt;");
		content = content.replaceAll("\n", "<br>");
		content = content.replaceAll("\"", "&quot;");
		return content;
	}

	@Override
	public void saveHotWord() throws Exception {
		logger.info("热词同步开始！");
		Long startTime = System.currentTimeMillis();
		try {
			// 1.清除未指定排序的热词
			HQLInfo hqlinfo = new HQLInfo();
			// Only unpinned, unshielded, enabled words are deleted. Pinned, shielded and disabled
			// rows survive, and they later block re-adding the same word.
			hqlinfo.setWhereBlock("(fdShieldFlag is null or fdShieldFlag != :fdShieldFlag) and fdWordOrder is null and (fdDisabled IS NULL OR fdDisabled = '0')");
			hqlinfo.setParameter("fdShieldFlag", Boolean.TRUE);
			List delWords = findList(hqlinfo);
			for (Iterator iterator = delWords.iterator(); iterator.hasNext();) {
				SysFtsearchHotword model = (SysFtsearchHotword) iterator.next();
				delete(model);
			}
			// 2.仅同步点击搜索按钮的热词
			String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.hotword.timeframe");
			int timeFrame = 30;
			if (null != value && !"".equals(value)) {
				timeFrame = Integer.parseInt(value);
			}
			Calendar cal = Calendar.getInstance();
			// With the default of 30, only searches from the last 30 days are counted, measured
			// from the current time of day.
			cal.add(Calendar.DAY_OF_MONTH, -timeFrame); // 取 timeFrame 天之前

			StringBuilder sb = new StringBuilder();
			// Counts only searches made with the search button whose fdContainSpace is null or
			// false. Results are grouped by word, ranked by count and capped at 100 words by
			// setMaxResults.
			sb.append("select fdSearchWord,count(*) from SysFtsearchWord ");
			sb.append(" where fdSearchTime >= :startDate");
			sb.append(" and fdSearchByButton = :fdSearchByButton ");
			sb.append(" and (fdContainSpace is null or fdContainSpace = :fdContainSpace)");
			sb.append(" group by fdSearchWord ");
			sb.append(" order by count(*) desc ");
			Query query = this.getBaseDao().getHibernateSession().createQuery(sb.toString());
			query.setParameter("fdSearchByButton", Boolean.TRUE);
			query.setParameter("fdContainSpace", Boolean.FALSE);
			query.setTimestamp("startDate", cal.getTime());
			query.setFirstResult(0);
			query.setMaxResults(100);// 限制100条

			// 3.将新的热词插入热词表（确保热词为新词）
			List addWords = query.list();
			for (Iterator iterator = addWords.iterator(); iterator.hasNext();) {
				Object[] obj = (Object[]) iterator.next();
				String word = null == obj[0] ? "" : (String) obj[0];
				// HQL returns count(*) as a Long, hence the narrowing to int; a null word is
				// stored as "".
				int frequency = null == obj[1] ? 0 : ((Long) obj[1]).intValue();
				// 查询是否热词表中是否已经存在
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdHotWord = :fdHotWord");
				hqlInfo.setParameter("fdHotWord", word);
				// The existence check matches any row with this word, whatever its shield, pin or
				// disabled state, so this sync adds no second row for a word already present.
				List list = this.findList(hqlInfo);
				if (null == list || list.size() == 0) {
					SysFtsearchHotword model = new SysFtsearchHotword();
					model.setFdHotWord(word);
					model.setFdSearchFrequency(frequency);
					model.setFdCreatTime(new Date());
					model.setFdShieldFlag(false);
					this.add(model);
				}
			}
		} catch (Exception e) {
			logger.info("热词同步失败", e);
			throw e;
		}

		Long endTime = System.currentTimeMillis();
		logger.info("热词同步完成！耗时:" + (endTime - startTime) / 1000 + "秒");

		logger.info("屏蔽7天前的搜索历史开始");
		long hisStart = System.currentTimeMillis();
		Date date = new Date();
		int day = -7;
		Date hisStartTime = DateUtil.getNextDay(date, day);
		// A bulk HQL update flags every search record older than seven days from now. It runs
		// outside the try, so its own failure propagates without the sync failure log.
		String sqlStr = "update SysFtsearchWord set hideInHistoryTips = true where fdSearchTime < :fdSearchTime";
		Query query = this.getBaseDao().getHibernateSession().createQuery(sqlStr);
		query.setTimestamp("fdSearchTime", hisStartTime);
		query.executeUpdate();
		logger.info("屏蔽7天前的搜索历史完成，耗时：" + (System.currentTimeMillis() - hisStart) / 1000 + "秒");
	}

	@Override
	public Map<String, List<String>> getHotwordOrder() throws Exception {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		String value = ResourceUtil.getKmssConfigString("kmss.ftsearch.hotwordNum");
		int hotNum = 5;
		if (null != value && !"".equals(value)) {
			hotNum = Integer.parseInt(value);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysFtsearchHotword.fdWordOrder");
		hqlInfo.setOrderBy("fdWordOrder");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(hotNum);
		hqlInfo.setWhereBlock("fdWordOrder is not null " + "and fdWordOrder <= :size ");
		hqlInfo.setParameter("size", hotNum);
		Page page = findPage(hqlInfo);
		List<String> canSelectedList = new ArrayList<String>();
		List<String> hadSelectedList = new ArrayList<String>();
		for (int i = 1; i <= hotNum; i++) {
			canSelectedList.add(i + "");
		}
		Iterator iterator = page.getList().iterator();
		while (iterator.hasNext()) {
			int order = (Integer) iterator.next();
			// The String argument matters here. Passing the int would call List.remove(int) and
			// remove by index instead of by value.
			canSelectedList.remove(String.valueOf(order));
			hadSelectedList.add(String.valueOf(order));
		}
		map.put("canSelectedList", canSelectedList);
		map.put("hadSelectedList", hadSelectedList);
		return map;
	}

	@Override
	public void updateDisabled(String[] ids, String disabled) {
		getSysFtsearchHotwordDao().updateDisabled(ids, disabled);
	}

}
