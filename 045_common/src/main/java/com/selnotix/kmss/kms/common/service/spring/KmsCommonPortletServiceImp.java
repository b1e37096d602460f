/*
 * Returns portlet totals as strings: published latest-version knowledge and wiki documents, their
 * attachment downloads, and published latest-version documents of three further modules. The
 * document counts filter on status '30' and the newest-version flag. Every method adds a
 * created-since clause when type is 'month' and runs its query through a service bean fetched by
 * name. That clause starts from getMonthTime, which is midnight on the first day of the current
 * month.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsCommonPortletService;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KmsCommonPortletServiceImp implements IKmsCommonPortletService {
	
	@Override
	public String findKnowledgeDocTotal(String type) throws Exception {
		
		HQLInfo docHql = new HQLInfo();
		//查询知识与wiki 文档总数
		String whereBlock = "kmsKnowledgeBaseDoc.docStatus = :docStatus and kmsKnowledgeBaseDoc.docIsNewVersion =:docIsNewVersion ";
		if(SysRecycleUtil.isEnableSoftDelete("com.selnotix.kmss.kms.wiki.model.KmsWikiMain") ||
				SysRecycleUtil.isEnableSoftDelete("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge")){
			// The deleted-flag filter is added to the shared base-doc query once soft delete is on
			// for either wiki or multidoc.
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmsKnowledgeBaseDoc.docDeleteFlag = 0 ");
		}
		if("month".equals(type)){
			// The trailing space of the earlier where text separates this appended clause; without
			// that space the query text would run together.
			whereBlock += "and kmsKnowledgeBaseDoc.docCreateTime >=:startTime ";
			docHql.setParameter("startTime", getMonthTime());
		}
		docHql.setWhereBlock(whereBlock);
		docHql.setParameter("docStatus", "30");
		docHql.setParameter("docIsNewVersion", true);
		// With gettingCount set, the result is read as a list whose first element is the Long
		// total.
		docHql.setGettingCount(true);
		List<Long> docCount = ((IBaseService)SpringBeanUtil.getBean("kmsKnowledgeBaseDocService")).findValue(docHql);
		return docCount.get(0).toString();
	}
	
	/**
	 * The format pattern has the literal text 01 00:00:00 in place of day and time, so formatting
	 * and then parsing drops the time of day. Any moment in a month therefore gives midnight on
	 * that month's first day, in the default time zone, returned as a Timestamp.
	 */
	public static Date getMonthTime() throws ParseException{
		Calendar cal = Calendar.getInstance();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01 00:00:00");
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return new Timestamp(sdf.parse(sdf.format(cal.getTime())).getTime()); 
	}

	@Override
	public String findKnowledgeAttTotal(String type) throws Exception {
		HQLInfo downloadHql = new HQLInfo();
		// Setting the model name to the download log makes the query count download logs, even
		// though it runs through the knowledge base doc service.
		downloadHql.setModelName("com.selnotix.kmss.sys.attachment.model.SysAttDownloadLog");
		String whereBlock = " ";
		// Only downloads logged against the multidoc and wiki models are counted.
		whereBlock += " " + " sysAttDownloadLog.fdModelName in (:modelNameList) ";
		List<String> modelNameList=new ArrayList();
		modelNameList.add("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
		modelNameList.add("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		downloadHql.setParameter("modelNameList",modelNameList);
		if("month".equals(type)){
			whereBlock += "and sysAttDownloadLog.docCreateTime >=:startTime ";
			downloadHql.setParameter("startTime", getMonthTime());
		}
		downloadHql.setWhereBlock(whereBlock);
		downloadHql.setGettingCount(true);
		List<Long> monthDownloadCount = ((IBaseService)SpringBeanUtil.getBean("kmsKnowledgeBaseDocService")).findValue(downloadHql);
		return monthDownloadCount.get(0).toString();
	}

	@Override
	public String findKmtopicTotal(String type) throws Exception {
		HQLInfo docHql = new HQLInfo();
		// 查询文档总数
		String whereBlock = "kmsKmtopicMain.docStatus = :docStatus and kmsKmtopicMain.docIsNewVersion =:docIsNewVersion ";
		if("month".equals(type)){
			whereBlock += "and kmsKmtopicMain.docCreateTime >=:startTime ";
			docHql.setParameter("startTime", getMonthTime());
		}
		docHql.setWhereBlock(whereBlock);
		docHql.setParameter("docStatus", "30");
		docHql.setParameter("docIsNewVersion", true);
		docHql.setGettingCount(true);
		List<Long> docCount = ((IBaseService)SpringBeanUtil.getBean("kmsKmtopicMainService")).findValue(docHql);
		return docCount.get(0).toString();
	}

	@Override
	public String findKmapsTotal(String type) throws Exception {
		HQLInfo docHql = new HQLInfo();
		//查询文档总数
		String whereBlock = "kmsKmapsMain.docStatus = :docStatus and kmsKmapsMain.docIsNewVersion =:docIsNewVersion ";
		if("month".equals(type)){
			whereBlock += "and kmsKmapsMain.docCreateTime >=:startTime ";
			docHql.setParameter("startTime", getMonthTime());
		}
		docHql.setWhereBlock(whereBlock);
		docHql.setParameter("docStatus", "30");
		docHql.setParameter("docIsNewVersion", true);
		IBaseService iBaseService = (IBaseService)SpringBeanUtil.getBean("kmsKmapsMainService");
		// The total is the size of the loaded list of matching records, not the result of a count
		// query.
		List docCount = ((IBaseService)SpringBeanUtil.getBean("kmsKmapsMainService")).findList(docHql);
		return docCount.size()+"";
	}

	@Override
	public String findKemTotal(String type) throws Exception {
		HQLInfo docHql = new HQLInfo();
		// 查询文档总数
		String whereBlock = "kmsKemMain.docStatus = :docStatus and kmsKemMain.docIsNewVersion =:docIsNewVersion ";
		if("month".equals(type)){
			whereBlock += "and kmsKemMain.docCreateTime >=:startTime ";
			docHql.setParameter("startTime", getMonthTime());
		}
		docHql.setWhereBlock(whereBlock);
		docHql.setParameter("docStatus", "30");
		docHql.setParameter("docIsNewVersion", true);
		// As with the maps total, this total is the number of records loaded.
		List docCount = ((IBaseService)SpringBeanUtil.getBean("kmsKemMainService")).findList(docHql);
		return docCount.size()+"";
	}
}
