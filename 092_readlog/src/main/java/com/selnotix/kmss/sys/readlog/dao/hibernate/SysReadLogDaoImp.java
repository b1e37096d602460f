/*
 * Reads and maintains document read logs kept in two tables, sys_read_log and sys_readprocess_log,
 * which are handled together: counts and deletes hit both, and listings union them before joining
 * reader names from sys_org_element. The paged and per-reader listings run a count query first and
 * run the row query only when it is positive; both queries take four positional parameters. When a
 * non-official locale is active, localized name columns are selected and copied over the default
 * names. A batch pass rewrites docReadCount for documents read in a time window, then hands the
 * collected ids to registered update services.
 */
package com.selnotix.kmss.sys.readlog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.dao.ISysReadLogDao;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogUpdInfoService;
import com.selnotix.kmss.sys.readlog.util.SysReadLogUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;

public class SysReadLogDaoImp extends BaseCoreInnerDaoImp
		implements ISysReadLogDao {

	private static final Log logger = LogFactory
			.getLog(SysReadLogDaoImp.class);

	/**
	 * Sums two native counts for the same model id and name, one per log table; e.g. 3 rows in
	 * sys_read_log and 2 in sys_readprocess_log give 5. No matches yield 0, since count(*) always
	 * returns one row.
	 */
	@Override
    public int getReadLogCount(String fdModelId, String fdModelName)
			throws Exception {
		int total = ((Number) getSession()
				.createSQLQuery(
						"select count(*) from sys_read_log log0 "
								+ "where log0.fd_model_id = :fdModelId and log0.fd_model_name = :fdModelName")
				.setString("fdModelId", fdModelId)
				.setString("fdModelName", fdModelName).uniqueResult())
						.intValue();
		total += (((Number) getSession()
				.createSQLQuery(
						"select count(*) from sys_readprocess_log log1 "
								+ "where log1.fd_model_id = :fdModelId and log1.fd_model_name = :fdModelName")
				.setString("fdModelId", fdModelId)
				.setString("fdModelName", fdModelName).uniqueResult())
						.intValue());
		return total;
	}

	/**
	 * Removes the document's entries from both log tables; the second delete runs only if the
	 * first did not throw.
	 */
	@Override
	public void delete(String fdModelId, String fdModelName) throws Exception {
		getSession().createSQLQuery("delete from sys_read_log where fd_model_id = ? and fd_model_name = ?")
			.setString(0, fdModelId)
			.setString(1, fdModelName)
			.executeUpdate();
		getSession().createSQLQuery("delete from sys_readprocess_log where fd_model_id = ? and fd_model_name = ?")
			.setString(0, fdModelId)
			.setString(1, fdModelName)
			.executeUpdate();
	}
	
	/**
	 * Returns one row per reader: reader id, name, optionally the localized names, and latest read
	 * time, ordered by that time ascending so the most recent reader comes last. An empty list
	 * comes back when the count query returns no row or zero.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getReaderList(String fdModelId, String fdModelName)
		   throws Exception {
		 Query query2 = null;
		 List<Object[]> list = new ArrayList<Object[]>();
		 // Parameters 0–3 follow the two union branches in the generated SQL: model id and name
		 // for sys_read_log, then the same pair for sys_readprocess_log.
		 query2 = getHibernateSession().createSQLQuery(getSqlForReaderList(true));
		 query2.setParameter(0, fdModelId);
		 query2.setParameter(1, fdModelName);
		 query2.setParameter(2, fdModelId);
		 query2.setParameter(3, fdModelName);
		 List count = query2.list();
		 if(count.isEmpty()) {
		  return list;
		 }
		 Query query4;
		 int	counts =  ((Number) count.get(0)).intValue();
		 if (counts > 0) {
			query4 = getHibernateSession().createSQLQuery(getSqlForReaderList(false));
			query4.setParameter(0, fdModelId);
			query4.setParameter(1, fdModelName);
			query4.setParameter(2, fdModelId);
			query4.setParameter(3, fdModelName);
			List<Object[]> listTemp = query4.list();
			// When the first cell of the first row is a BigInteger, every row is treated as
			// carrying an extra leading column, which is dropped by copying cells 1..n-1 into a
			// shorter array; e.g. [7, id, name, time] becomes [id, name, time].
			if(listTemp != null && !listTemp.isEmpty() && listTemp.get(0)[0] instanceof BigInteger){
				for(int i = 0; i < listTemp.size(); i++) {
					Object obj[] = listTemp.get(i);
					Object newObj[] = new Object[obj.length - 1];
					for(int j = 0; j<obj.length; j++) {
						if(j==0) {
							continue;
						}
						newObj[j-1] = obj[j];
					}
					list.add(newObj);
				}
			}else {
				list.addAll(listTemp);
			}
			// Rows longer than three cells only arise when localized columns were selected:
			// [readerId, orgname, orgnameLang, pnameLang, maxTime]. A non-empty orgnameLang at
			// index 2 then replaces the name at index 1; unlocalized rows have three cells and
			// stay as they are.
			if(list != null && !list.isEmpty() && list.get(0).length > 3) {
				for(Object[] o : list) {
					if(o[2] == null) {
						continue;
					}
					String orgnameLang = (String) o[2];
					if(StringUtil.isNotNull(orgnameLang)) {
						o[1] = orgnameLang;
					}
				}
			    return list;
			}
		 }
		 return list;
		 
	}

	/**
	 * Pages a document's individual read entries, newest first, with total rows from a separate
	 * count query; each whereStr becomes a leading select column, so rows are [whereStrs...,
	 * orgname, pname, readTime, readType] plus two localized names when active.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Page getReadeLogPage(String fdModelId, String fdModelName, int pageNo, int rowSize,String... whereStrs)
			throws Exception {
		Page page = new Page();
		// Zero falls back to 10 rows per page and page 1; negative values pass through unchanged.
		rowSize = rowSize == 0 ? 10 : rowSize;
		pageNo = pageNo == 0 ? 1 : pageNo;
		page.setPageno(pageNo);
		page.setRowsize(rowSize);
		Query query2 = null;
		query2 = getHibernateSession().createSQLQuery(getSqlForReadlog(true,whereStrs));
		query2.setParameter(0, fdModelId);
		query2.setParameter(1, fdModelName);
		query2.setParameter(2, fdModelId);
		query2.setParameter(3, fdModelName);
		List count = query2.list();
		if(count.isEmpty()) {
			page.setTotalrows(0);
		  return page;
		}
		Query query4 ;
		int counts = ((Number) count.get(0)).intValue();
		if (counts > 0) {
		query4 = getHibernateSession().createSQLQuery(getSqlForReadlog(false,whereStrs));
		query4.setParameter(0, fdModelId);
		query4.setParameter(1, fdModelName);
		query4.setParameter(2, fdModelId);
		query4.setParameter(3, fdModelName);
		page.setTotalrows(counts);
		// Offset is rowSize * (pageNo - 1); page 3 with 10 rows starts at row 20.
		query4.setFirstResult(rowSize * (pageNo - 1));
		query4.setMaxResults(rowSize);
		page.setList(query4.list());
		List<Object[]> listTemp = page.getList();
		List<Object[]> list = new ArrayList<Object[]>();
		if(listTemp != null && !listTemp.isEmpty() && listTemp.get(0)[0] instanceof BigInteger){
			for(int i = 0; i < listTemp.size(); i++) {
				Object obj[] = listTemp.get(i);
				Object newObj[] = new Object[obj.length - 1];
				for(int j = 0; j<obj.length; j++) {
					if(j==0) {
						continue;
					}
					newObj[j-1] = obj[j];
				}
				list.add(newObj);
			}
		}else {
			list.addAll(listTemp);
		}
		page.setList(list);
		if(ArrayUtil.isEmpty(list)) {
			return page;
		}
		// With k extra columns the localized names sit at 4+k and 5+k and the defaults at k and
		// 1+k; a row longer than 5+k proves they were selected. For k = 1 a 7-cell row has o[5]
		// overwrite o[1] and o[6] overwrite o[2], each only when non-empty.
		if(whereStrs.length  > 0 && list.get(0).length > 5 + whereStrs.length) {
			for(Object[] o : list) {
			String orgnameLang = (String) o[4 + whereStrs.length];
			if(StringUtil.isNotNull(orgnameLang)) {
				o[0 + whereStrs.length] = orgnameLang;
			}
			String pnameLang = (String) o[5 + whereStrs.length];
			if(StringUtil.isNotNull(pnameLang)) {
				o[1 + whereStrs.length] = pnameLang;
			}
		 }
		return page;
		}
	   // Same replacement without extra columns: a 6-cell row copies o[4] into o[0] and o[5] into
	   // o[1].
	   if(whereStrs.length  <=0 && list.get(0).length > 5) {
		for(Object[] o : list) {
			String orgnameLang = (String) o[4];
			if(StringUtil.isNotNull(orgnameLang)) {
				o[0] = orgnameLang;
			}
			String pnameLang = (String) o[5];
			if(StringUtil.isNotNull(pnameLang)) {
				o[1] = pnameLang;
			}
		}

			return page;
		 }
		} else {
			page.setTotalrows(0);
		}
		 return page;
	}

	/**
	 * @param getCount
	 * @param whereStrs  可变参数，用名接收相应的字段。
	 * @return
	 */
	private String getSqlForReadlog(boolean getCount,String... whereStrs) {
		// Localized columns are used only when multilingual support is on, SysOrgElement.fdName
		// supports it, and the current locale country is non-empty and differs from the official
		// language; that country code then names the column fd_name_<country>.
		String lang = "";
		if (SysLangUtil.isLangEnabled()
				&& SysLangUtil.isPropertyLangSupport(SysOrgElement.class.getName(), "fdName")) {
			String localCountry = SysLangUtil.getCurrentLocaleCountry();
			String officialCountry = SysLangUtil.getOfficialLang();
			if (StringUtil.isNotNull(localCountry) && !localCountry.equals(officialCountry)) {
				lang = localCountry;
			}
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		// Count mode selects only count(fd_read_time) and skips the joins and ordering, so it
		// counts union rows with a non-null read time; row mode emits each whereStr verbatim as a
		// select expression, in the given order.
		if (!getCount) {
			for(String whereStr:whereStrs) {
				sql.append("    "+whereStr+", ");
			}
			sql.append("    sysorg.orgname, ");
			sql.append("    sysorgdept.pname, ");
			sql.append("    sysreadlog.fd_read_time, ");
			sql.append("    sysreadlog.fd_read_type");
			if (StringUtil.isNotNull(lang)) {
				sql.append(", sysorg.orgnameLang, sysorgdept.pnameLang");
			}
		} else {
			sql.append("    count(sysreadlog.fd_read_time) ");
		}
		sql.append(" from ");
		sql.append("    ( ");
		sql.append("        select ");
		sql.append("            fd_read_type, ");
		sql.append("            fd_reader_id, ");
		sql.append("           	fd_read_time, ");
		sql.append("            fd_id");
		sql.append("        from ");
		sql.append("            sys_read_log ");
		sql.append("        where ");
		// The four placeholders appear in this order, which is why callers bind id, name, id, name
		// at positions 0–3.
		sql.append("            fd_model_id = ? ");
		sql.append("            and fd_model_name = ? ");
		sql.append("    union all select ");
		sql.append("            fd_read_type, ");
		sql.append("            fd_reader_id, ");
		sql.append("            fd_read_time, ");
		sql.append("            fd_id ");
		sql.append("        from ");
		sql.append("           sys_readprocess_log ");
		sql.append("        where ");
		sql.append("            fd_model_id = ? ");
		sql.append("            and fd_model_name = ? ");
		sql.append("    ) sysreadlog ");
		if (!getCount) {
			String orgname_lang = "";
			String pname_lang = "";
			if (StringUtil.isNotNull(lang)) {
				orgname_lang = ", fd_name_" + lang + " as orgnameLang ";
				pname_lang = ", fd_name_" + lang + " as pnameLang ";
			}
			// Left outer joins keep entries whose reader or parent element is absent, giving null
			// names; sysorg resolves the reader and sysorgdept the reader's parent element.
			sql.append("	left outer join (select fd_id as orgid, fd_name as orgname,"
							+ "		fd_parentid as parentid" + orgname_lang + " from sys_org_element) sysorg ");
			sql.append("    on sysreadlog.fd_reader_id = sysorg.orgid ");
			sql.append("	left outer join (select fd_id as pId, fd_name as pname " + pname_lang);
			sql.append("		from sys_org_element) sysorgdept ");
			sql.append("    on sysorg.parentid = sysorgdept.pId ");
			sql.append("order by ");
			// fd_id breaks ties between entries with equal read times, so page order is
			// deterministic.
			sql.append("    sysreadlog.fd_read_time desc, ");
			sql.append("    sysreadlog.fd_id desc ");
		}
		return sql.toString();
	}
	
	/**
	 * Same union as getSqlForReadlog but grouped by reader, one row each with the latest read
	 * time; pname itself is not selected, only pnameLang when localized.
	 */
	private String getSqlForReaderList(boolean getCount) {
		String lang = "";
		if (SysLangUtil.isLangEnabled()
				&& SysLangUtil.isPropertyLangSupport(SysOrgElement.class.getName(), "fdName")) {
			String localCountry = SysLangUtil.getCurrentLocaleCountry();
			String officialCountry = SysLangUtil.getOfficialLang();
			if (StringUtil.isNotNull(localCountry) && !localCountry.equals(officialCountry)) {
				lang = localCountry;
			}
		}
	
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		if (getCount) {
			sql.append("    count(sysreadlog.fd_read_time) ");
		} else {
			sql.append("    sysreadlog.fd_reader_id, ");
			sql.append("    sysorg.orgname, ");
			if (StringUtil.isNotNull(lang)) {
				sql.append(" sysorg.orgnameLang, sysorgdept.pnameLang,");
			}
      		sql.append("    MAX(sysreadlog.fd_read_time) ");
		}
		sql.append(" from ");
		sql.append("    ( ");
		sql.append("        select ");
		sql.append("            fd_read_type, ");
		sql.append("            fd_reader_id, ");
		sql.append("           	fd_read_time, ");
		sql.append("            fd_id");
		sql.append("        from ");
		sql.append("            sys_read_log ");
		sql.append("        where ");
		sql.append("            fd_model_id = ? ");
		sql.append("            and fd_model_name = ? ");
		sql.append("    union all select ");
		sql.append("            fd_read_type, ");
		sql.append("            fd_reader_id, ");
		sql.append("            fd_read_time, ");
		sql.append("            fd_id ");
		sql.append("        from ");
		sql.append("           sys_readprocess_log ");
		sql.append("        where ");
		sql.append("            fd_model_id = ? ");
		sql.append("            and fd_model_name = ? ");
		sql.append("    ) sysreadlog ");
		if (!getCount) {
			String orgname_lang = "";
			String pname_lang = "";
			if (StringUtil.isNotNull(lang)) {
				orgname_lang = ", fd_name_" + lang + " as orgnameLang ";
				pname_lang = ", fd_name_" + lang + " as pnameLang ";
			}
			sql.append("	left outer join (select fd_id as orgid, fd_name as orgname,"
					+ "		fd_parentid as parentid" + orgname_lang + " from sys_org_element) sysorg ");
			sql.append("    on sysreadlog.fd_reader_id = sysorg.orgid ");
			sql.append("	left outer join (select fd_id as pId, fd_name as pname " + pname_lang);
			sql.append("		from sys_org_element) sysorgdept ");
			sql.append("    on sysorg.parentid = sysorgdept.pId ");
		    // Each non-aggregated select column, including the localized ones, is listed here so
		    // the grouping is valid.
		    sql.append(" group by ");
		    sql.append("    sysreadlog.fd_reader_id , ");
		    sql.append("    sysorg.orgname ");
		    if (StringUtil.isNotNull(lang)) {
				sql.append(", sysorg.orgnameLang, sysorgdept.pnameLang ");
			}
		    sql.append(" order by ");
		    sql.append("    MAX(sysreadlog.fd_read_time) ");
		}
		return sql.toString();
	}

	/**
	 * Writes the passed model's in-memory docReadCount plus one, treating null as zero, through an
	 * HQL update on its entity class; e.g. a loaded count of 7 writes 8. The stored value is not
	 * re-read.
	 */
	@Override
    public void updateMainModelReadCount(
			ISysReadLogAutoSaveModel model)
			throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		Long readCount = model.getDocReadCount();

		if (readCount == null) {
			readCount = new Long(1);
		} else {
			readCount = new Long(readCount.longValue() + 1);
		}
		// 执行更新
		String hql = "update " + modelName + " set docReadCount=:readCount "
				+ "where fdId=:fdId";

		Query query = getSession().createQuery(hql);
		query.setParameter("readCount", readCount);
		query.setParameter("fdId", model.getFdId());
		query.executeUpdate();
	}
	
	/**
	 * The where clause starts at 1=1 so each optional filter can be appended with " and ..."; an
	 * empty id or name adds neither filter nor parameter.
	 */
	private HQLInfo buildHQLInfo(String fdModelId, String fdModelName) {
        HQLInfo hqlInfo = new HQLInfo();
        String where = "1=1";

        if (StringUtil.isNotNull(fdModelId)) {
			where += " and sysReadLog.fdModelId=:fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
        }
        if (StringUtil.isNotNull(fdModelName)) {
        	where += " and sysReadLog.fdModelName=:fdModelName";
        	hqlInfo.setParameter("fdModelName", fdModelName);
        }
       
        hqlInfo.setWhereBlock(where);
        hqlInfo.setSelectBlock("count(sysReadLog.fdId)");
        return hqlInfo;
    }
	
	/**
	 * 获取需要统计阅读次数的主文档集合
	 * @param startDate		起始日期
	 * @param endDate		结束日期
	 * @return	需要统计阅读次数的主文档集合
	 */
	@SuppressWarnings("unchecked")
	private Set<ReadLogModel> getReadLogModel(Date startDate, Date endDate) {
		long s = 0L;
		if (logger.isDebugEnabled()) {
			logger.debug("开始获取需要统计阅读次数的主文档。");
			s = System.currentTimeMillis();
		}
		String[] tables = {"sys_read_log", "sys_readprocess_log"};
		// %s is filled with each table name in turn; the window excludes startDate and includes
		// endDate, and a null startDate leaves it open below. Grouping returns each model id and
		// name pair once per table.
		StringBuffer buf = new StringBuffer("select fd_model_id, fd_model_name from %s");
		buf.append(" where fd_read_time <= :end");
		if (startDate != null) {
			buf.append(" and fd_read_time > :start");
		}
		buf.append(" group by fd_model_id, fd_model_name");
		List<Object[]> list = new ArrayList<Object[]>();
		Query query= null;
		for (String table : tables) {
			query = getSession().createSQLQuery(String.format(buf.toString(), table)).setParameter("end", endDate);
			if(startDate != null){
				query.setParameter("start", startDate);
			}
			list.addAll(query.list());
		}

		// LinkedHashSet merges pairs found in both tables through ReadLogModel equality while
		// keeping first-seen order.
		Set<ReadLogModel> set = new LinkedHashSet<ReadLogModel>();
		for (Object[] data : list) {
			set.add(new ReadLogModel(data[0].toString(), data[1].toString()));
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
				.append("获取需要统计阅读次数的主文档结束，共取到主文档数量：").append(set.size())
				.append("个，用时：").append(System.currentTimeMillis() - s).append("毫秒。")
				.toString()
			);
		}
		return set;
	}

	/**
	 * For each document read in the window, overwrites docReadCount with the full count from both
	 * tables, not only the window's entries, then passes collected ids to update services. Any
	 * failure is logged with the SQL and id and rethrown, stopping the loop before the services
	 * run.
	 */
	@Override
    public void updateMainModelReadCount(Date startDate, Date endDate)
			throws Exception {
		logger.debug("读取阅读日志...");
		String sql = "update %s set docReadCount = :readCount where fdId = :fdId";
		String _sql = null;
		String modelName = null;
		Set<ReadLogModel> readInfoList = getReadLogModel(startDate, endDate);

		Long readCount;

		long s = 0L;
		if (logger.isDebugEnabled()) {
			logger.debug("开始更新主文档阅读次数。");
			s = System.currentTimeMillis();
		}
		Map<String, List<String>> modelFdIds = new HashMap<String, List<String>>();
		Set<String> modelSet = new HashSet<String>();
		// modelSet is handed to queryUpdExtensions before the loop and then consulted per document
		// to decide which ids to collect.
		Map<String, ISysReadLogUpdInfoService> serviceMap = SysReadLogUtil
				.queryUpdExtensions(modelSet);
		
		for (ReadLogModel log : readInfoList) {
			if (log.getModelId() == null || log.getModelName() == null) {
				continue;
			}
			try {
				modelName = log.getModelName();
				// Counted under the original model name; the remapping below only changes which
				// entity's docReadCount is written, while fdId stays the logged document id.
				readCount = (long) getReadLogCount(log.getModelId(), modelName);
				//同步知识推荐的阅读数到知识
				if("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge".equals(modelName) || "com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(modelName)){
					modelName = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc"; 
				}
				//同步人事档案变更阅读次数到本人的档案更新信息下文档
				if (StringUtil.isNotNull(modelName)
						&& modelName.contains("com.selnotix.kmss.hr.ratify.model.HrRatify")) {
					modelName = "com.selnotix.kmss.hr.ratify.model.HrRatifyMain";
				}
				_sql = String.format(sql, modelName);

				getSession().createQuery(_sql).setParameter("readCount", readCount)
						.setParameter("fdId", log.getModelId()).executeUpdate();
				/*
				 * 如果注册了阅读更新的扩展点，需要执行对应的扩展点处理逻辑
				 */
				if (modelSet.contains(modelName)) {
					// Ids are grouped under the remapped name, matching the keys looked up in
					// serviceMap afterwards.
					List<String> fdIds = modelFdIds.get(modelName);
					if (fdIds == null) {
						fdIds = new ArrayList<String>();
						modelFdIds.put(modelName, fdIds);
					}
					fdIds.add(log.getModelId());
				}
				
				

			} catch (HibernateException e) {
				logger.warn("更新阅读数定时任务：（更新阅读数）出错，sql=" + _sql + ";fdId="
						+ log.getModelId());
				throw e;
			} catch (Exception e) {
				logger.warn("更新阅读数定时任务：（更新阅读数）出错，sql=" + _sql + ";fdId="
						+ log.getModelId());
				throw e;
			}
		}
		/*
		 * 如果注册了阅读更新的扩展点，需要执行对应的扩展点处理逻辑
		 */
		Set<Map.Entry<String, ISysReadLogUpdInfoService>> serviceSet = serviceMap.entrySet();
		for (Map.Entry<String, ISysReadLogUpdInfoService> entry : serviceSet) {
			String thisModelName = entry.getKey();
			ISysReadLogUpdInfoService service = entry.getValue();
			// A service whose model collected no ids receives null from this lookup.
			service.updateReadInfo(modelFdIds.get(thisModelName));
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder()
				.append("主文档阅读次数更新结束，用时：").append(System.currentTimeMillis() - s).append("毫秒。")
				.toString()
			);
		}
	}

	/**
	 * Key for a model id and name pair; equality also requires the same outer DAO instance, and
	 * hashCode folds in those three values to stay consistent with equals.
	 */
	private class ReadLogModel{
		private String modelId;
		private String modelName;

		public ReadLogModel(String modelId, String modelName) {
			this.modelId = modelId;
			this.modelName = modelName;
		}

		public String getModelId() {
			return modelId;
		}

		public String getModelName() {
			return modelName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((modelId == null) ? 0 : modelId.hashCode());
			result = prime * result
					+ ((modelName == null) ? 0 : modelName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ReadLogModel other = (ReadLogModel) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (modelId == null) {
				if (other.modelId != null) {
					return false;
				}
			} else if (!modelId.equals(other.modelId)) {
				return false;
			}
			if (modelName == null) {
				if (other.modelName != null) {
					return false;
				}
			} else if (!modelName.equals(other.modelName)) {
				return false;
			}
			return true;
		}

		private SysReadLogDaoImp getOuterType() {
			return SysReadLogDaoImp.this;
		}

	}
}
