/*
 * Copies one time window [lastTime, oneNewTime) of full-text search activity into the KMS log
 * tables. updateSearchLog first inserts one kms_log_search row per user and search word with
 * native SQL. It then builds a word-to-id map for the same window. Finally it pages through that
 * window's read logs and stores each one as a KmsLogSearchDoc, linked to its word's search row
 * through the map. All three services are injected by setters and are needed before
 * updateSearchLog runs.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.model.KmsLogSearchDoc;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchDocService;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchService;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchReadLog;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchReadLogService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchWordService;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsLogSearchServiceImp extends BaseServiceImp implements IKmsLogSearchService {

	private ISysFtsearchReadLogService sysFtsearchReadLogService;
	private IKmsLogSearchDocService kmsLogSearchDocService;
	private ISysFtsearchWordService sysFtsearchWordService;
	

	@SuppressWarnings("unchecked")
	@Override
	public void updateSearchLog(Date lastTime, Date oneNewTime)
			throws Exception {
		// Each group keeps its largest fd_id and latest search time, and the ip column is left
		// empty. The operator name is looked up from sys_org_element by user id. The upper bound
		// is exclusive, so a row at exactly oneNewTime falls into the next window.
		this.getBaseDao()
				.getHibernateSession()
				.createSQLQuery(
						"insert into kms_log_search(fd_id,fd_search_key,fd_create_time,fd_ip,fd_operator,fd_operator_name) (select max(s.fd_id),s.fd_search_word,"
								+ "max(s.fd_search_time),'',s.fd_user_id,"
								+ "(select org.fd_name from sys_org_element org where org.fd_id=s.fd_user_id) "
								+ "from sys_ftsearch_word s "
								+ "where fd_search_time>=:lastUpdateTime and "
								+ "fd_search_time<:nowTime "
								+ "GROUP BY s.fd_user_name,"
								+ "s.fd_search_word,s.fd_user_id)")
				.setTimestamp("lastUpdateTime", lastTime)
				.setTimestamp("nowTime", oneNewTime).executeUpdate();

		// The largest id for a word across all groups is also the max fd_id of one of those
		// groups, so a mapped id names a row inserted just above.
		Map<String,String> nameOrFdId = getNameOrFdIdMap(lastTime, oneNewTime);
		
		// 分页控制
		int pageNo = 0;
		int rowSize = 1000;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdReadTime>=:lastUpdateTime and "
				+ "fdReadTime<:nowTime ");
		hqlInfo.setParameter("lastUpdateTime", lastTime);
		hqlInfo.setParameter("nowTime", oneNewTime);
		hqlInfo.setRowSize(rowSize);
		hqlInfo.setOrderBy("fdReadTime asc");
		Page page = null;
		KmsLogSearchDoc kmsLogSearchDoc = null;
		SysFtsearchReadLog sysFtsearchReadLog = null;
		// Pages are 1-based, and the loop stops once pageNo * rowSize reaches the total. For
		// example, 2500 read logs give pages 1, 2 and 3, then stop because 2500 is not above 3000.
		// With no logs, one empty page is fetched.
		do {
			pageNo++;
			hqlInfo.setPageNo(pageNo);
			page = sysFtsearchReadLogService.findPage(hqlInfo);
			List<SysFtsearchReadLog> recordList = page.getList();
			for(int i=0;i<recordList.size();i++){
				sysFtsearchReadLog = recordList.get(i);
				kmsLogSearchDoc = new KmsLogSearchDoc();
				// The doc reuses the read log's id as its own key.
				kmsLogSearchDoc.setFdId(sysFtsearchReadLog.getFdId());
				kmsLogSearchDoc.setFdModelId(sysFtsearchReadLog.getFdModelId());
				kmsLogSearchDoc.setFdModelName(sysFtsearchReadLog.getFdModelName());
				kmsLogSearchDoc.setFdCreateTime(sysFtsearchReadLog.getFdReadTime());
				// A read log whose word is not in the map gets a null search id.
				kmsLogSearchDoc.setFdSearchId(nameOrFdId.get(sysFtsearchReadLog.getFdSearchWord()));
				kmsLogSearchDoc.setDocSubject(sysFtsearchReadLog.getFdDocSubject());
				kmsLogSearchDocService.add(kmsLogSearchDoc);
			}
		} while (page.getTotal() > pageNo * rowSize);

	}

	/**
	 * Maps each search word to a search id within the window. When a word occurs more than once,
	 * the largest id inserted for that word is used.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getNameOrFdIdMap(Date lastTime, Date oneNewTime) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(" fdSearchTime>=:lastUpdateTime and "
				+ "fdSearchTime<:nowTime "
				+ "GROUP BY fdSearchWord");
		hql.setParameter("lastUpdateTime", lastTime);
		hql.setParameter("nowTime", oneNewTime);
		hql.setSelectBlock("fdSearchWord,max(fdId)");
		List searchWordList = sysFtsearchWordService.findList(hql);
		Map<String,String> nameOrFdId = new HashMap<String, String>();
		Object[] obj = null;
		for(int i=0;i<searchWordList.size();i++){
			obj = (Object[])searchWordList.get(i);
			// Each row is [fdSearchWord, max(fdId)] in select-block order. Because GROUP BY makes
			// the words unique, no put overwrites another.
			nameOrFdId.put(obj[0].toString(), obj[1].toString());
		}
		return nameOrFdId;
	}

	public void setSysFtsearchWordService(
			ISysFtsearchWordService sysFtsearchWordService) {
		this.sysFtsearchWordService = sysFtsearchWordService;
	}

	public void setSysFtsearchReadLogService(
			ISysFtsearchReadLogService sysFtsearchReadLogService) {
		this.sysFtsearchReadLogService = sysFtsearchReadLogService;
	}

	public void setKmsLogSearchDocService(
			IKmsLogSearchDocService kmsLogSearchDocService) {
		this.kmsLogSearchDocService = kmsLogSearchDocService;
	}
}
