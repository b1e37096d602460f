/*
 * Saves, updates and deletes votes, and after each change drops cached entries for the vote's
 * category from the KmssCache scoped to KmVoteMainPortletService. clearCache turns a category
 * hierarchy id into removal patterns, one for each segment plus one for "all". Add and update
 * clear the cache only when the status's first character is '3' or higher, while delete always
 * clears it. Update reads the vote's previous category hierarchy with plain JDBC before saving, so
 * a vote moved between categories clears both the old and the new category's entries.
 */
package com.selnotix.kmss.km.vote.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.vote.dao.IKmVoteMainDao;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.service.spring.KmVoteMainPortletService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;

public class KmVoteMainDaoImp extends BaseDaoImp implements IKmVoteMainDao {
	/**
	 * 查询旧投票的目录层级
	 * 
	 * @param mainDocFdId
	 * @return
	 */
	private String qryPreTemplateHierarchyIdByMainDocFdId(String mainDocFdId) {
		// Returns "" when no row matches or when the query fails; the error is only logged. If
		// several rows come back, the last one read wins.
		String oldHierarchyId = "";
		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");
		Connection conn = null;
		PreparedStatement pstatement_qry = null;
		ResultSet rs_qry = null;
		try {
			conn = dataSource.getConnection();
			pstatement_qry = conn
					.prepareStatement("SELECT a.fd_hierarchy_id FROM km_vote_category a,km_vote_main b  where a.fd_id = b.fd_category_id and b.fd_id = ? ");
			pstatement_qry.setString(1, mainDocFdId);
			rs_qry = pstatement_qry.executeQuery();
			while (rs_qry.next()) {
				oldHierarchyId = rs_qry.getString("fd_hierarchy_id");
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			// These close calls run in the finally block, on success and on failure, in the
			// reverse order of opening.
			JdbcUtils.closeResultSet(rs_qry);
			JdbcUtils.closeStatement(pstatement_qry);
			JdbcUtils.closeConnection(conn);
		}
		return oldHierarchyId;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmVoteMain kmVoteMain = (KmVoteMain) modelObj;
		kmVoteMain.setDocCreateTime(new Date());
		kmVoteMain.setDocCreator(UserUtil.getUser());
		super.add(kmVoteMain);
        String fdHierarchyId=kmVoteMain.getFdVoteCategory().getFdHierarchyId();
		
		// This compares the code of the first character. A status such as "30" gives '3' and
		// clears the cache, while "10" gives '1' and does not. An empty status throws
		// StringIndexOutOfBoundsException.
		int docStatus=kmVoteMain.getDocStatus().charAt(0);
		if(docStatus>='3'){
			clearCache(fdHierarchyId);
		}
		// Returns the id held by the model after super.add, not the value super.add returned.
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// This must run before super.update so that it captures the category the vote had before
		// this change.
		String fdOldHierarchyId = qryPreTemplateHierarchyIdByMainDocFdId(modelObj.getFdId());
		
		super.update(modelObj);
		KmVoteMain kmVoteMain = (KmVoteMain)modelObj;
		String fdHierarchyId = kmVoteMain.getFdVoteCategory().getFdHierarchyId();
		
		int docStatus = kmVoteMain.getDocStatus().charAt(0);
		if (docStatus >= '3') {
			clearCache(fdHierarchyId);
			
			//添加对移动目录的支持
			if(!fdHierarchyId.equals(fdOldHierarchyId)){
				// When the old lookup returned "", this call still removes the "all" pattern,
				// because clearCache always adds that key.
				clearCache(fdOldHierarchyId);
			}
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The cache is cleared whatever the status, using the category still referenced by the
		// deleted object.
		super.delete(modelObj);
		KmVoteMain kmVoteMain=(KmVoteMain)modelObj;
		String fdHierarchyId=kmVoteMain.getFdVoteCategory().getFdHierarchyId();
		clearCache(fdHierarchyId);
	}
	
	private void clearCache(String fdHierarchyId) {
		KmssCache cache = new KmssCache(KmVoteMainPortletService.class);
		List<String> keys;
		// Example: "x1ax2bx" splits into "", "1a" and "2b". After "all" is appended and the empty
		// segment is skipped, this gives "%1a%", "%2b%" and "%all%".
		if(StringUtil.isNotNull(fdHierarchyId)){
			// 这里涉及到子目录的展现所以切割fdheirachyid
			keys = ArrayUtil.convertArrayToList(fdHierarchyId.split("x"));
		}else{
			// With no hierarchy id, only the "all" pattern is removed.
			keys = new ArrayList<String>();
		}
		//更新二个地方缓存就可以了，例如所有投票
		keys.add("all");
		List<String> newkeys = new ArrayList<String>();
		for (String key:keys) {
			if (StringUtil.isNotNull(key)) {
				newkeys.add(new StringBuilder("%").append(key).append("%").toString());
			}
		}
		cache.removePattern(newkeys);
	}
}
