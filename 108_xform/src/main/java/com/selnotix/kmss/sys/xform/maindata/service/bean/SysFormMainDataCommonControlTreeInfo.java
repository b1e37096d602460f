/*
 * Builds tree nodes for a data-source picker: categories of data sets, and the records filed under
 * them, each wrapped with the caller's plugin key. Category queries run as hand-built HQL on the
 * Hibernate session of the category service's DAO. Admins see every category, while other users
 * only see categories flagged readable by all or listing one of their org ids as a reader. Record
 * lists are built as an HQLInfo and passed to the common service. That HQLInfo filters by category
 * hierarchy or by visible category ids, optionally by a subject keyword, and for the in-system
 * model also by boolean range flags. Both services must be injected before any method is called.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcControlTreeVo;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetCategoryService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCommonService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * 自定义数据，系统数据控件-数据列表数据
 *
 */
//公共数据源查询数据
public class SysFormMainDataCommonControlTreeInfo  extends HibernateDaoSupport {

	public ISysFormJdbcDataSetCategoryService getxFormJdbcDataSetCategoryService() {
		return xFormJdbcDataSetCategoryService;
	}

	public void setxFormJdbcDataSetCategoryService(
			ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService) {
		this.xFormJdbcDataSetCategoryService = xFormJdbcDataSetCategoryService;
	}

	/**
	 * Its DAO's Hibernate session runs the raw category queries in getCateInfo and
	 * findCategoryIds.
	 */
	private ISysFormJdbcDataSetCategoryService xFormJdbcDataSetCategoryService;

	public ISysFormMainDataCommonService getSysFormMainDataCommonService() {
		return sysFormMainDataCommonService;
	}

	public void setSysFormMainDataCommonService(
			ISysFormMainDataCommonService sysFormMainDataCommonService) {
		this.sysFormMainDataCommonService = sysFormMainDataCommonService;
	}

	/**
	 * Runs the HQLInfo record queries built by getFuncDataList and searchDataList.
	 */
	private ISysFormMainDataCommonService sysFormMainDataCommonService;
	
	/**
	 * 获取分类数据
	 * @param selectId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> getCateInfo(String selectId, String pluginKey) throws Exception{
		List<SysFormJdbcControlTreeVo> cateList =new ArrayList<>(1);
		// Admins skip the reader-permission join entirely.
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		StringBuffer hql = new StringBuffer();
		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory";
		String tableName = ModelUtil.getModelTableName(modelName);
		Query query = null;
		if(isAdmin){
			hql.append("select "+tableName+".fdId,"+tableName+".fdName from "+modelName+" "+tableName+" where ");
			// With no selectId the root categories (no parent) are listed; otherwise only the
			// direct children of selectId.
			if(StringUtil.isNull(selectId)){
				hql.append(" sysFormJdbcDataSetCategory.hbmParent is null ");
			}else{
				hql.append(" sysFormJdbcDataSetCategory.hbmParent.fdId=:hbmParentFdId ");
			}
			query = xFormJdbcDataSetCategoryService.getBaseDao().getHibernateSession().createQuery(hql.toString());
		}else{
			// The join yields one row per reader, so distinct keeps a category readable through
			// two of the user's orgs from appearing twice.
			hql.append("select distinct "+tableName+".fdId,"+tableName+".fdName from "+modelName+" "+tableName+" left join "+tableName+".authAllReaders readers where ");
			if(StringUtil.isNull(selectId)){
				hql.append(" sysFormJdbcDataSetCategory.hbmParent is null ");
			}else{
				hql.append(" sysFormJdbcDataSetCategory.hbmParent.fdId=:hbmParentFdId ");
			}
			// A category passes if it is open to all readers or one of its readers is among the
			// user's authorised org ids.
			hql.append(" and ("+tableName+".authReaderFlag=1 or readers.fdId in (:orgIds))");
			query = xFormJdbcDataSetCategoryService.getBaseDao().getHibernateSession().createQuery(hql.toString());
			query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
		
		// The parent parameter is bound only when the matching placeholder was appended, in either
		// branch.
		if(StringUtil.isNotNull(selectId)){
			query.setParameter("hbmParentFdId",selectId);
		}
		// Each row is an Object[] of {fdId, fdName} in select order.
		List result = query.list();
		for(int i=0;i<result.size();i++) {
			SysFormJdbcControlTreeVo sysCateVo =new SysFormJdbcControlTreeVo((String)((Object[])result.get(i))[0],(String)((Object[])result.get(i))[1],pluginKey);
			cateList.add(sysCateVo);
		}
		return cateList;
	}
	
	/**
	 * 根据分类id获取子数据（单表）
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> getFuncDataList(String cateId, String pluginKey,String modelName,List<String> fdRanges)throws Exception {
		List<SysFormJdbcControlTreeVo> sysFuncVos =new ArrayList<SysFormJdbcControlTreeVo>();
		HQLInfo hqlFunc = new HQLInfo();
		hqlFunc.setModelName(modelName);
		String tableName = hqlFunc.getModelTable();
		// A blank cateId returns an empty list without running any query.
		if(StringUtil.isNotNull(cateId)){
			// The like on fdHierarchyId matches the category itself and every category whose
			// hierarchy id contains cateId, so records in descendant categories are included.
			hqlFunc.setWhereBlock(tableName+".docCategory.fdId in (select sysFormJdbcDataSetCategory.fdId from com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory sysFormJdbcDataSetCategory where sysFormJdbcDataSetCategory.fdHierarchyId like :fdHierarchyId )");
			hqlFunc.setParameter("fdHierarchyId", "%"+cateId+"%");
			// 权限设置
			if ("com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem".equalsIgnoreCase(modelName)) {
				String whereBlock = hqlFunc.getWhereBlock();
				// A null or empty fdRanges leaves the where block unchanged, so no range flag is
				// required.
				if (fdRanges != null && !fdRanges.isEmpty()) {
					StringBuffer sb = new StringBuffer();
					sb.append("(");
					for (String fdRange : fdRanges) {
						// For ranges [fdRangeXform, fdRangeA] on table t this builds "( or
						// t.fdRangeXform = :fdRangeXform or t.fdRangeA = :fdRangeA", and each flag
						// is bound to true.
						sb.append(" or ").append(tableName).append(".").append(fdRange).append(" = :").append(fdRange);
						hqlFunc.setParameter(fdRange, true);
					}
					// Deleting chars 1 to 4 strips the leading " or ", leaving "( t.fdRangeXform =
					// :fdRangeXform or t.fdRangeA = :fdRangeA)" after the closing bracket.
					sb.delete(1, 5);
					sb.append(")");
					whereBlock = StringUtil.linkString(whereBlock, " and ", sb.toString());
				}
				hqlFunc.setWhereBlock(whereBlock);
			}
			// Records come back sorted by fdNewOrder.
			hqlFunc.setOrderBy(tableName+".fdNewOrder ");
			List<IBaseModel> resList = getSysFormMainDataCommonService().findList(hqlFunc);
			Iterator<IBaseModel> iterator = resList.iterator();
			while (iterator.hasNext()) {
				IBaseModel baseModel = iterator.next();
				// Models without a subject get an empty label rather than null.
				String subject = "";
				if(baseModel instanceof IDocSubjectModel){
					subject = ((IDocSubjectModel)baseModel).getDocSubject();
				}
				SysFormJdbcControlTreeVo treeVo = new SysFormJdbcControlTreeVo(baseModel.getFdId(),subject,pluginKey);
				sysFuncVos.add(treeVo);
			}
		}
		return sysFuncVos;
	}
	
	/**
	 * 根据分类id获取子数据（只展示系统数据）
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> getFuncDataList(String cateId, String pluginKey,String modelName)throws Exception {
		// Defaults to requiring only the fdRangeXform flag.
		List<String> fdRanges = new ArrayList<String>();
		fdRanges.add("fdRangeXform");
		return getFuncDataList(cateId, pluginKey, modelName, fdRanges);
	}

	/**
	 * 根据搜索条件获取子数据（只展示系统数据）
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> searchDataList(String cateId, String pluginKey,String modelName, String keyword, List<String> fdRanges)throws Exception {
		List<SysFormJdbcControlTreeVo> sysFuncVos =new ArrayList<SysFormJdbcControlTreeVo>();
		HQLInfo hqlFunc = new HQLInfo();
		hqlFunc.setModelName(modelName);
		String tableName = hqlFunc.getModelTable();
		
		// Only categories the user can read are searched; a blank cateId means every readable
		// category.
		List<String> cateIds = findCategoryIds(cateId);
		// With no readable category, the empty list is returned and no record query runs.
		if (ArrayUtil.isEmpty(cateIds)) {
			return sysFuncVos;
		}
		hqlFunc.setWhereBlock(tableName + ".docCategory.fdId in (:cateIds)");
		hqlFunc.setParameter("cateIds", cateIds);
		// The keyword is wrapped as %keyword%, so "tax" matches the subject "Sales tax rate".
		if (StringUtil.isNotNull(keyword)) {
			String whereBlock = hqlFunc.getWhereBlock();
			if (StringUtil.isNotNull(whereBlock)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", tableName + ".docSubject like :keyword");
			} else {
				whereBlock = tableName + ".docSubject like :keyword";
			}
			hqlFunc.setWhereBlock(whereBlock);
			hqlFunc.setParameter("keyword", '%' + keyword + '%');
		}
		// 权限设置
		if ("com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem".equalsIgnoreCase(modelName)) {
			String whereBlock = hqlFunc.getWhereBlock();
			if (fdRanges != null && !fdRanges.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				sb.append("(");
				for (String fdRange : fdRanges) {
					sb.append(" or ").append(tableName).append(".").append(fdRange).append(" = :").append(fdRange);
					hqlFunc.setParameter(fdRange, true);
				}
				sb.delete(1, 5);
				sb.append(")");
				whereBlock = StringUtil.linkString(whereBlock, " and ", sb.toString());
			}
			hqlFunc.setWhereBlock(whereBlock);
		}
		
		hqlFunc.setOrderBy(tableName+".fdNewOrder ");
		List<IBaseModel> resList = getSysFormMainDataCommonService().findList(hqlFunc);
		Iterator<IBaseModel> iterator = resList.iterator();
		while (iterator.hasNext()) {
			IBaseModel baseModel = iterator.next();
			String subject = "";
			if(baseModel instanceof IDocSubjectModel){
				subject = ((IDocSubjectModel)baseModel).getDocSubject();
			}
			SysFormJdbcControlTreeVo treeVo = new SysFormJdbcControlTreeVo(baseModel.getFdId(),subject,pluginKey);
			sysFuncVos.add(treeVo);
		}

		return sysFuncVos;
	}

	/**
	 * 根据搜索条件获取子数据（只展示系统数据）
	 * @param cateId
	 * @param pluginKey
	 * @return
	 * @throws Exception
	 */
	public List<SysFormJdbcControlTreeVo> searchDataList(String cateId, String pluginKey,String modelName, String keyword)throws Exception {
		// Defaults to requiring only the fdRangeXform flag.
		List<String> fdRanges = new ArrayList<String>();
		fdRanges.add("fdRangeXform");
		return searchDataList(cateId, pluginKey, modelName, keyword, fdRanges);
	}
	
	/**
	 * 查找可见分类id
	 * 
	 * @param selectId
	 * @return
	 * @throws Exception
	 */
	private List<String> findCategoryIds(String selectId) throws Exception {
		List<String> categoryIds = new ArrayList<String>();
		// Admins get all categories; other users get only readable ones.
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		StringBuffer hql = new StringBuffer();
		String modelName = "com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory";
		String tableName = ModelUtil.getModelTableName(modelName);
		Query query = null;
		if(isAdmin){
			hql.append("select "+tableName+".fdId,"+tableName+".fdName from "+modelName+" "+tableName);
			// The hierarchy like matches selectId and all categories beneath it.
			if(StringUtil.isNotNull(selectId)) {
				hql.append(" where sysFormJdbcDataSetCategory.fdHierarchyId like :selectedId");
			}
			query = xFormJdbcDataSetCategoryService.getBaseDao().getHibernateSession().createQuery(hql.toString());
		}else{
			// Without distinct, one id may be added once per matching reader row; repeats do not
			// change the IN filter this list feeds.
			hql.append("select "+tableName+".fdId,"+tableName+".fdName from "+modelName+" "+tableName+" left join "+tableName+".authAllReaders readers where ");
			if(StringUtil.isNotNull(selectId)){
				// The trailing "and" joins the reader condition appended next; without selectId
				// that condition stands alone after "where".
				hql.append(" sysFormJdbcDataSetCategory.fdHierarchyId like :selectedId and ");
			}
			hql.append(" ("+tableName+".authReaderFlag=1 or readers.fdId in (:orgIds))");
			query = xFormJdbcDataSetCategoryService.getBaseDao().getHibernateSession().createQuery(hql.toString());
			query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
		if(StringUtil.isNotNull(selectId)){
			// Wildcards on both sides match selectId anywhere in the hierarchy id.
			query.setParameter("selectedId",'%' + selectId + '%');
		}
		List result = query.list();
		for(int i = 0; i < result.size(); i++) {
			// fdId
			categoryIds.add((String)((Object[])result.get(i))[0]);
		}
		return categoryIds;
	}
}
