/*
 * Persists institution knowledge documents and keeps the portlet cache in step with them. add,
 * update and delete hand off to the document-base DAO and then evict cache entries that match the
 * template hierarchy of the document. update also reads the hierarchy stored before the change
 * over plain JDBC, so both the old and the new category are evicted.
 */
package com.selnotix.kmss.km.institution.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.institution.dao.IKmInstitutionKnowledgeDao;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.service.spring.KmInstitutionKnowledgePortlet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.doc.dao.hibernate.SysDocBaseInfoDaoImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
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

import org.hibernate.Query;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 制度知识库 Dao
 */
public class KmInstitutionKnowledgeDaoImp extends SysDocBaseInfoDaoImp
		implements IKmInstitutionKnowledgeDao {

	/**
	 * 批量更新文档所属模板
	 */
	@Override
	public int updateDocumentTemplate(String ids,String templateId)throws Exception{
		// ids go through HQLUtil.replaceToSQLString and are written into the IN clause text, while
		// templateId is bound as a named parameter. The result is the count of updated rows. As a
		// bulk update this does not pass through update() below, so no cache eviction runs.
		String hql = new StringBuilder(
		"update KmInstitutionKnowledge kmdoc set kmInstitutionTemplate.fdId")
				.append("=:templateId").append(
						" where kmdoc.fdId in(").append(
								HQLUtil.replaceToSQLString(ids))
				.append(")").toString();
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("templateId", templateId);
		
		return query.executeUpdate();
	}

	@Override
	public int updateAbolish(String id,Date fdAbolishTime) throws Exception{
		// The abolisher and the time are saved with super.update, which skips this class's
		// override and its eviction. docStatus is then set to '50' by a separate bulk update whose
		// row count is returned.
		KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge)this.findByPrimaryKey(id);
		kmInstitutionKnowledge.setFdAbolisher(UserUtil.getUser());
		kmInstitutionKnowledge.setFdAbolishTime(fdAbolishTime);
		
		super.update(kmInstitutionKnowledge);
		
		String hql = new StringBuilder(
		"update KmInstitutionKnowledge kmIns set docStatus='50'"
				).append("").append(
						" where kmIns.fdId=:fdId").toString();
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("fdId", id);
		
		return query.executeUpdate();
	}
	
	// =====================================================================
	// 设定文档是否置顶
	// =====================================================================

	@Override
	public void updateTopAgent() throws Exception {
		// Only rows whose end time is earlier than now are reset. Rows with a null fdTopEndTime
		// fail the SQL comparison and keep their top flags.
		String hql = "update KmInstitutionKnowledge "
				+ "set fdTopTime=null, fdTopEndTime=null, fdIsTop=:fdIsTop "
				+ "where fdTopEndTime<:now";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("now", new Date());
		query.setParameter("fdIsTop", Boolean.FALSE);
		query.executeUpdate();
	}
	
	/**
	 * 根据制度知识库ID，查询其原始分类节点ID
	 */
	private String qryPreTemplateHierarchyIdByMainDocFdId(String mainDocFdId){
		 // Runs on its own connection from the dataSource bean, not the Hibernate session, so it
		 // reads stored rows rather than unflushed changes. It returns the last matching
		 // fd_hierarchy_id, or "" when no row matches or the query fails; a failure is logged, not
		 // thrown.
		 String oldHierarchyId = "";
		 DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		 Connection conn = null;
		 PreparedStatement pstatement_qry = null;
		 ResultSet rs_qry = null;
		 try {
			 conn = dataSource.getConnection();				
			 pstatement_qry = conn.prepareStatement("SELECT a.fd_hierarchy_id FROM km_inst_template a,km_inst_knowledge b  where a.fd_id = b.fd_template_id and b.fd_id = ? ");
			 pstatement_qry.setString(1, mainDocFdId);
		     rs_qry = pstatement_qry.executeQuery();	
		     while(rs_qry.next()){
		    	 oldHierarchyId = rs_qry.getString("fd_hierarchy_id");
		     }	     
		 } catch (Exception e) {
			 logger.error(e.getMessage(), e);
		 } finally {
			 JdbcUtils.closeResultSet(rs_qry);
			 JdbcUtils.closeStatement(pstatement_qry);
			 JdbcUtils.closeConnection(conn);
		 }
		 
		 return oldHierarchyId;
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		super.add(modelObj);
		KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge)modelObj;
		String fdHierarchyId = kmInstitutionKnowledge.getKmInstitutionTemplate()
				.getFdHierarchyId();
		// 仅已发布的文档，保存的时候清除缓存
		if( kmInstitutionKnowledge.getDocStatus().charAt(0) >= '3') {
			clearCache(fdHierarchyId);
		}
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// This must run before super.update to capture the hierarchy held before the change. If
		// nothing was stored it is "", which differs from the new id, so clearCache("") evicts
		// only the "all" pattern.
		String fdOldHierarchyId = qryPreTemplateHierarchyIdByMainDocFdId(modelObj.getFdId());
		
		super.update(modelObj);

		KmInstitutionKnowledge kmInstitutionKnowledge = (KmInstitutionKnowledge)modelObj;
		String fdHierarchyId = kmInstitutionKnowledge.getKmInstitutionTemplate()
				.getFdHierarchyId();
		// 仅已发布的文档，更新的时候清除缓存
		if(kmInstitutionKnowledge.getDocStatus().charAt(0) >= '3') {
			// 修改前后所属模板的缓存均清除
			clearCache(fdHierarchyId);
			
			if(!fdHierarchyId.equals(fdOldHierarchyId)){
				clearCache(fdOldHierarchyId);
			}
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);

		String fdHierarchyId = ((KmInstitutionKnowledge) modelObj)
				.getKmInstitutionTemplate().getFdHierarchyId();
		// Unlike add and update, delete evicts whatever the status is. The template must still be
		// set on the model.
		clearCache(fdHierarchyId);
	}

	private void clearCache(String fdHierarchyId) {
		KmssCache cache = new KmssCache(KmInstitutionKnowledgePortlet.class);

		List<String> keys;
		if (StringUtil.isNotNull(fdHierarchyId)) {
			// Example: "xAxBx" splits to "", "A", "B" because the trailing empty part is dropped.
			// Once "all" is added and the empty key is skipped, the patterns are "%A%", "%B%" and
			// "%all%".
			keys = ArrayUtil.convertArrayToList(fdHierarchyId.split("x"));
		} else {
			keys = new ArrayList<String>();
		}
		keys.add("all");
		List<String> newkeys = new ArrayList<String>();
		for (String key : keys) {
			if (StringUtil.isNotNull(key)) {
				newkeys.add(new StringBuilder("%").append(key).append("%").toString());
			}
		}
		cache.removePattern(newkeys);
	}
}
