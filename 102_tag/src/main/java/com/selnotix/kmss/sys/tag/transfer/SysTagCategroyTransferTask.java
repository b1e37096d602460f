/*
 * Migrates tags to the multi-category model and turns private tags into a staff yellow-pages
 * group. When the legacy fd_category_id column exists, it copies each tag's category into the
 * sys_tags_tags_category link table. It then links every tag that still has no link to a fixed
 * category id. When tags with fdIsPrivate 2 exist, it builds one SysTagGroup with one detail per
 * category used by active tags of that kind, then sets those tags to fdIsPrivate 1. Any exception
 * is logged and returned as an error result.
 */
package com.selnotix.kmss.sys.tag.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.sys.tag.model.SysTagGroupDetail;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagGroupService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 标签多分类迁移
 * 
 */
public class SysTagCategroyTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());
	
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		ISysTagTagsService tagsService = 
			(ISysTagTagsService)SpringBeanUtil.getBean("sysTagTagsService");
		ISysTagCategoryService tagCategoryService = 
		(ISysTagCategoryService) SpringBeanUtil.getBean("sysTagCategoryService");
		
		ISysTagGroupService groupService = (ISysTagGroupService) SpringBeanUtil
				.getBean("sysTagGroupService");
        try{
        	
        	Session session = tagsService.getBaseDao().getHibernateSession();
        	Object count =null;
        	try{
        		// A missing column ends the whole task as OK, so the private-tag step below is
        		// skipped too.
        		if(!DbUtils.isExitTableInfo("sys_tag_tags", "fd_category_id")){
        			return SysAdminTransferResult.OK;
        		}
        		String sql = "select count(*) from sys_tag_tags tag " +
        				"	where tag.fd_category_id = '' or 1=1";
				count = session.createSQLQuery(sql).uniqueResult();
			}catch(Exception e){
				logger.debug("表sys_tag_tags不存在字段 fd_category_id");
			}
			
			if(count !=null && Long.valueOf(count.toString())>0){
				// Null and empty category ids are skipped, and the not-exists clause stops a rerun
				// from inserting the same tag/category pair twice.
				String sql = " insert into sys_tags_tags_category(fd_tag_id, fd_category_id)  " +
								"select tag.fd_id, tag.fd_category_id from sys_tag_tags tag " +
								" where tag.fd_category_id is not null and tag.fd_category_id <> '' " +
								"and not exists  (select * from sys_tags_tags_category tc" +
								"	where tc.fd_tag_id = tag.fd_id and tc.fd_category_id = tag.fd_category_id)";
				session.createSQLQuery(sql).executeUpdate();
				
				// This runs after the copy, so only tags left with no link at all get the fixed
				// category.
				String noCat = "insert into sys_tags_tags_category(fd_tag_id,fd_category_id) "+
								" select tag.fd_id,'15a38f51c4442416006cbac4015835a1' from sys_tag_tags tag" +
								" where tag.fd_id not in (select tc.fd_tag_id from sys_tags_tags_category tc)" ;
				session.createSQLQuery(noCat).executeUpdate();
			}
			String hql ="select count(*) " +
					" from com.selnotix.kmss.sys.tag.model.SysTagTags tags where tags.fdIsPrivate = 2";
			Object psize = session.createQuery(hql).uniqueResult();
			
			if(Long.valueOf(psize.toString())>0){/* 个人黄页 */
				HQLInfo cateInfo = new HQLInfo();
				// Picks the categories of active (fdStatus 1) tags flagged 2, ordered by fdOrder
				// so that the group's details follow category order.
				cateInfo.setWhereBlock("sysTagCategory.fdId in (select distinct category.fdId "
                +" from com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags "
                +" left join sysTagTags.fdCategorys category where "
                +" sysTagTags.fdIsPrivate = 2 "
                +" and sysTagTags.fdStatus = 1)");
				cateInfo.setOrderBy("sysTagCategory.fdOrder asc");
				List<SysTagCategory> cateList = tagCategoryService.findList(cateInfo);
				// With no matching category no group is created, but the flag reset below still
				// runs.
				if (!ArrayUtil.isEmpty(cateList)) {
					SysTagGroup newGroup = new SysTagGroup();
					newGroup.setFdCreateTime(new Date());
					newGroup.setDocCreator(UserUtil.getUser());
					// The group id is set here because each detail refers to this group object
					// before it is saved.
					newGroup.setFdId(IDGenerator.generateID());
					newGroup.setFdEnabled(true);
					newGroup.setFdName("员工黄页");
					newGroup
							.setFdModelName("com.selnotix.kmss.sys.zone.model.SysZonePersonInfo");
					newGroup.setFdOrder(1);
					int size = cateList.size();
					List<SysTagGroupDetail> details = new ArrayList<SysTagGroupDetail>();
					for (int i = 0; i < size; i++) {
						SysTagCategory category = cateList.get(i);
						SysTagGroupDetail newDetail = new SysTagGroupDetail();
						newDetail.setFdGroup(newGroup);
						newDetail.setFdId(IDGenerator.generateID());
						newDetail.setFdName(category.getFdName());
						// Detail order starts at 1. For example, three categories get orders 1, 2
						// and 3 in their fdOrder sequence.
						newDetail.setFdOrder(i + 1);
						List<SysTagCategory> detailCates = new ArrayList<SysTagCategory>();
						detailCates.add(category);
						// Each detail wraps exactly one category, and the detail takes that
						// category's name.
						newDetail.setFdCates(detailCates);
						details.add(newDetail);
					}
					newGroup.setFdDetails(details);
					// The details are attached to the group before this single add call.
					groupService.add(newGroup);
				}
				
				// Resetting flag 2 to 1 stops the checker from finding these tags again, so the
				// group is not built a second time.
				String phql = " update com.selnotix.kmss.sys.tag.model.SysTagTags" +
						" sysTagTags set  sysTagTags.fdIsPrivate = 1 where sysTagTags.fdIsPrivate = 2";
				session.createQuery(phql).executeUpdate();
			}
        }catch(Exception e){
        	// The error result carries the error constant and a fixed message in place of OK.
        	logger.error(e);
        	return new SysAdminTransferResult(
    				ISysAdminTransferConstant.TASK_RESULT_ERROR, "标签多分类迁移错误");
        }
		return SysAdminTransferResult.OK;
	}

}
