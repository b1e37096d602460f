/*
 * Stores one search record per search of a tag and reads those records back by day. The save entry
 * points take tag ids, tag names, tag objects or a list of tag objects. Each of them funnels into
 * saveRecordsByTagObj, which redirects a tag that has a main tag id to that main tag. It then
 * stores a record, stamped with the current user and time, only for a tag whose quote count is
 * above zero. saveClearSearchRecord is a scheduled job that bulk-deletes old records.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.tag.model.SysTagSearchRecord;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagSearchRecordService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.sys.tag.util.TagDateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.hibernate.Query;
import org.hibernate.Session;

public class SysTagSearchRecordServiceImp extends BaseServiceImp implements
		ISysTagSearchRecordService {
	
    /**
     * Injected through setSysTagTagsService; it must be set before any save method runs.
     */
    private ISysTagTagsService sysTagTagsService = null;
	
	public void saveRecordsByTagId(String tagId) throws Exception {
		SysTagTags sysTagTags=(SysTagTags)sysTagTagsService.findByPrimaryKey(tagId);
		// Concatenating with an empty string turns a null status into "null", so only status 1
		// passes, and the check never throws on a null status.
		if("1".equals(""+sysTagTags.getFdStatus())){
			saveRecordsByTagObj(sysTagTags);
		}
	}

	public void saveRecordsByTagIds(String[] tagIds) throws Exception {
		for(int i=0;i<tagIds.length;i++){
			String tagId=tagIds[i];
			// Null or empty ids are skipped instead of being looked up.
			if(StringUtil.isNotNull(tagId)){
				saveRecordsByTagId(tagId);
			}
		}
	}

	public void saveRecordsByTagNames(String[] tagNames) throws Exception {
		for(int i=0;i<tagNames.length;i++){
			String tagName=tagNames[i];
			tagName=tagName.trim();
			// Names are trimmed before lookup, and when several tags share the name only the first
			// one returned is used.
			List<SysTagTags> sysTagTagsList=this.sysTagTagsService.findByTagName(tagName);
			if(sysTagTagsList.size()>0){
				SysTagTags sysTagTags=sysTagTagsList.get(0);
				if(sysTagTags.getFdStatus().toString().equals("1")){
					this.saveRecordsByTagObj(sysTagTags);
				}
			}
		}
	}

	public void saveRecordsByTagObj(SysTagTags sysTagTags) throws Exception {
		if(sysTagTags!=null){
			// A tag with a main tag id records nothing itself. The call repeats on the main tag
			// until it reaches a tag without one, or until the lookup returns null. That main
			// tag's status is not checked.
			if(StringUtil.isNull(sysTagTags.getFdMainTagId())){
				// Tags with a quote count of zero or less get no record.
				if(sysTagTags.getFdQuoteTimes()>0){
					SysOrgElement fdSearcher=UserUtil.getUser();
					Date fdSearchTime=new Date();
					SysTagSearchRecord sysTagSearchRecord=new SysTagSearchRecord();
					sysTagSearchRecord.setFdSysTagTags(sysTagTags);
					sysTagSearchRecord.setFdSearcher(fdSearcher);
					sysTagSearchRecord.setFdSearchTime(fdSearchTime);
					this.add(sysTagSearchRecord);
				}
			}else{
				String fdMainTagId=sysTagTags.getFdMainTagId();
				SysTagTags tempObj=(SysTagTags)this.sysTagTagsService.findByPrimaryKey(fdMainTagId);
				this.saveRecordsByTagObj(tempObj);
			}
		}
	}

	public void saveRecordsByTagObjs(List<SysTagTags> sysTagTagsList) throws Exception {
		Iterator<SysTagTags> itera=sysTagTagsList.iterator();
		while(itera.hasNext()){
			SysTagTags sysTagTags=itera.next();
			this.saveRecordsByTagObj(sysTagTags);
		}
	}

	/**
	 * Groups the records of one day window by tag id. The window runs from getDate(date) to
	 * getDate(date, 1), start inclusive and end exclusive. Each result row is an Object array
	 * holding the tag id and its record count.
	 */
	public List findRecordsByDate_(Date date) throws Exception {
		Date startDate=TagDateUtil.getDate(date);
		Date endDate=TagDateUtil.getDate(date, 1);
		HQLInfo hql=new HQLInfo();
		String selectBlock="select sysTagSearchRecord.fdSysTagTags.fdId ,count(sysTagSearchRecord.fdSearchTime) ";
		selectBlock +=" from SysTagSearchRecord sysTagSearchRecord ";
		String whereBlock="where sysTagSearchRecord.fdSearchTime >=:startDate and sysTagSearchRecord.fdSearchTime <:endDate ";
		String sql=selectBlock+" "+whereBlock;
		sql=sql+" group by sysTagSearchRecord.fdSysTagTags.fdId";
		Session session=this.getBaseDao().getHibernateSession();
		Query query=session.createQuery(sql);
		query.setParameter("startDate",startDate);
		query.setParameter("endDate",endDate);
		List rtnList=query.list();
		return rtnList;
	}
	
	/**
	 * Returns the full record entities for the same one-day window as findRecordsByDate_.
	 */
	public List<SysTagSearchRecord> findRecordsByDate(Date date) throws Exception {
		Date startDate=TagDateUtil.getDate(date);
		Date endDate=TagDateUtil.getDate(date, 1);
		HQLInfo hql=new HQLInfo();
		String whereBlock="sysTagSearchRecord.fdSearchTime >=:startDate and sysTagSearchRecord.fdSearchTime <:endDate ";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("startDate", startDate);
		hql.setParameter("endDate", endDate);
		List<SysTagSearchRecord> rtnList=this.findList(hql);
		return rtnList;
	}
	
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}
	
	public void saveClearSearchRecord(SysQuartzJobContext jobContext) {
		try {
			Date date=new Date();
			// The cutoff is 30 days before now as computed by TagDateUtil.getDate, and records
			// strictly older than it are deleted.
			Date endDate=TagDateUtil.getDate(date, -30);
			String hql="delete from SysTagSearchRecord  where fdSearchTime < :endDate";
			Session session=this.getBaseDao().getHibernateSession();
			Query query=session.createQuery(hql);
			query.setParameter("endDate",endDate);
			int i = query.executeUpdate();
			session.flush();
			// The deleted row count from executeUpdate is passed as the argument of the localized
			// job message.
			jobContext.logMessage(ResourceUtil.getString("sysTag.quartz.clearSearchRecord.message", "sys-tag", Locale.getDefault(),i));
		} catch (Exception e) {
			// A failure is written to the job log and not rethrown, so the scheduler sees the job
			// finish normally.
			jobContext.logError(e);
		}
	}
}
