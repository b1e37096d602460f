/*
 * Manages projects, which form a per-company tree through fdParent and an fdHierarchyId path of
 * ids separated by "x". New records take their company and parent from request parameters, and
 * forms get the company name. saveCopy copies the selected projects, together with every project
 * on their paths, into other companies. It skips codes those companies already hold and relinks
 * parents by code. saveEnable turns on the selected projects and every project on their paths,
 * saveDisable turns off each project whose path starts with a selected one's, and code lookup
 * ignores case.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseProjectForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseProjectService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.sys.hibernate.spi.HibernateTemplateWrapper;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.Query;

public class FsscBaseProjectServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseProjectService {

	/**
	 * Injected through the setter below; used only by saveCopy to load the target companies.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof FsscBaseProject){
			FsscBaseProject fsscBaseProject = (FsscBaseProject)model;
			fsscBaseProject.setDocAlterTime(new Date());
			fsscBaseProject.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext) throws Exception{
		FsscBaseProjectForm mainForm = (FsscBaseProjectForm)super.initFormSetting(form,requestContext);
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		FsscBaseCompany comp = (FsscBaseCompany)this.findByPrimaryKey(fdCompanyId,FsscBaseCompany.class,true);
		// The form's company id and name are filled only when the lookup returns a company.
		if(comp!=null){
			mainForm.setFdCompanyId(fdCompanyId);
			mainForm.setFdCompanyName(comp.getFdName());
		}
		return mainForm;
	}


	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseProject fsscBaseProject = new FsscBaseProject();
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		if(StringUtil.isNotNull(fdCompanyId)){
			FsscBaseCompany company = (FsscBaseCompany)this.findByPrimaryKey(fdCompanyId,FsscBaseCompany.class,true);
			if(company!=null){
				fsscBaseProject.setFdCompany(company);
			}
		}
		// 查询父型项目
		String parentId = requestContext.getParameter("parentId");
		if(StringUtil.isNotNull(parentId)){
			// A parentId preselects the parent; an id that finds nothing leaves the new project
			// with no parent.
			FsscBaseProject parent = (FsscBaseProject)this.findByPrimaryKey(parentId,null,true);
			if(parent!=null){	
				fsscBaseProject.setFdParent(parent);
			}
		}
		// New projects start available.
		fsscBaseProject.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseProject.setDocCreateTime(new Date());
		fsscBaseProject.setDocAlterTime(new Date());
		fsscBaseProject.setDocCreator(UserUtil.getUser());
		fsscBaseProject.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseProject, requestContext);
		return fsscBaseProject;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception {
		FsscBaseProject fsscBaseProject = (FsscBaseProject)model;
	}

	@Override
	public List<FsscBaseProject> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseProject.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId",fdCompany.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public void saveCopy(String ids, String modelName, String fdCompanyIds) throws Exception {
		// Both ids and fdCompanyIds are ";"-separated lists of primary keys.
		List<String> comIds = Arrays.asList(fdCompanyIds.split(";"));
		List sourceRootProjects = this.findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<String>();
		for (Iterator iterator = sourceRootProjects.iterator(); iterator.hasNext();) {
			FsscBaseProject account = (FsscBaseProject) iterator.next();
			// Example: an fdHierarchyId of "xAxBx" splits into "", "A", "B"; the empty part is
			// dropped, so A and B are added.
			String[] hids = account.getFdHierarchyId().split("x");
			for (String hid : hids) {
				if (StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// 查询出所有选中的项目
		String hql = new StringBuilder("from ")
			.append(FsscBaseProject.class.getName())
			.append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("ids", allIds);
		// Reloading every id on the selected paths means copying a child also copies its
		// ancestors. Ids repeated across paths only repeat inside the in-list.
		sourceRootProjects = query.list();
		Map<String,FsscBaseProject> oriExtendMap = new HashMap<String, FsscBaseProject>();
		List<String> codeList = new ArrayList<String>();
		for (Iterator iterator = sourceRootProjects.iterator(); iterator.hasNext();) {
			FsscBaseProject project = (FsscBaseProject) iterator.next();
			codeList.add(project.getFdCode());
			// oriExtendMap is keyed by code alone, so among source projects sharing a code the
			// last one read wins.
			oriExtendMap.put(project.getFdCode(), project);
		}
		// 查询已存在的项目
		hql = new StringBuilder("from ").append(FsscBaseProject.class.getName()).append(" where fdCode in(:codes) and fdCompany.fdId in(:fdCompanyIds)").toString();
		query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codeList);
		query.setParameterList("fdCompanyIds", comIds);
		List<FsscBaseProject> existCenters = query.list();
		Map<String, FsscBaseProject> centerMap = new HashMap<String, FsscBaseProject>();
		for (Iterator iterator = existCenters.iterator(); iterator.hasNext();) {
			FsscBaseProject center = (FsscBaseProject) iterator.next();
			// Keys join the project code and the company code, e.g. project P01 in company C9
			// gives "P01C9".
			centerMap.put(center.getFdCode()+center.getFdCompany().getFdCode(), center);
		}
		// extendMap starts from the projects already in the target companies, so a copy can be
		// parented under one of them as well as under a fresh copy.
		Map<String, FsscBaseProject> extendMap = new HashMap<String, FsscBaseProject>(centerMap);
		
		List<FsscBaseCompany> comps = this.fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";"));
		FsscBaseProject newProject = null;
		String key = null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		List<FsscBaseProject> addList = new ArrayList<FsscBaseProject>();
		for (Iterator iterator = sourceRootProjects.iterator(); iterator.hasNext();) {
			FsscBaseProject project = (FsscBaseProject) iterator.next();
			for (Iterator<FsscBaseCompany> it = comps.iterator(); it.hasNext();) {
				FsscBaseCompany comp = it.next();
				key = project.getFdCode()+comp.getFdCode();
				// 如果不存在
				if (!centerMap.containsKey(key)) {
					newProject = new FsscBaseProject();
					// All properties are copied, fdParent included, so each copy still points at
					// the source parent until it is relinked below.
					BeanUtils.copyProperties(newProject, project);
					BeanUtils.setProperty(newProject, "docCreator", user);
					BeanUtils.setProperty(newProject, "docCreateTime", now);
					BeanUtils.setProperty(newProject, "docAlteror", user);
					BeanUtils.setProperty(newProject, "docAlterTime", now);
					BeanUtils.setProperty(newProject, "fdCompany", comp);
					// A null id makes saveOrUpdateAll insert the copy as a new row.
					newProject.setFdId(null);
					addList.add(newProject);
					extendMap.put(newProject.getFdCode()+comp.getFdCode(), newProject);
				}
			}
		}
		if (!ArrayUtil.isEmpty(addList)) {
			// 按原项目的父项目编码设置新项目的父项目
			FsscBaseProject parent = null;
			for (FsscBaseProject project : addList) {
				// The parent is looked up as source parent code plus target company code. Example:
				// B under A copied to C9 gets extendMap["AC9"]; when that key is missing, the
				// copy's parent becomes null.
				parent = oriExtendMap.get(project.getFdCode()).getFdParent();
				if(parent!=null) {
					project.setFdParent(extendMap.get(parent.getFdCode()+project.getFdCompany().getFdCode()));
				}
			}
			((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
		}
	}

	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		List selectedAccountList = this.findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<String>();
		for (Iterator iterator = selectedAccountList.iterator(); iterator.hasNext();) {
			FsscBaseProject account = (FsscBaseProject) iterator.next();
			String[] hids = account.getFdHierarchyId().split("x");
			for (String hid : hids) {
				if (StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// Every project on each selected path is reloaded and enabled, so enabling a child also
		// enables its ancestors.
		selectedAccountList = this.findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
		for (Iterator iterator = selectedAccountList.iterator(); iterator.hasNext();) {
			FsscBaseProject account = (FsscBaseProject) iterator.next();
			account.setFdIsAvailable(true);
		}
		((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		List selectedAccountList = this.findByPrimaryKeys(ids.split(";"));
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for (Iterator iterator = selectedAccountList.iterator(); iterator.hasNext();) {
			FsscBaseProject account = (FsscBaseProject) iterator.next();
			where.append("or fsscBaseProject.fdHierarchyId like '").append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		selectedAccountList = this.findList(hqlInfo);
		for (Iterator iterator = selectedAccountList.iterator(); iterator.hasNext();) {
			FsscBaseProject account = (FsscBaseProject) iterator.next();
			// No save call follows; the change depends on the loaded entities staying managed by
			// the Hibernate session.
			account.setFdIsAvailable(false);
		}
	}
	
	
	@Override
	public FsscBaseProject getFsscBaseProjectByCode(String fdCompanyId,String fdCode) throws Exception{
		if(StringUtil.isNull(fdCompanyId) || StringUtil.isNull(fdCode)){
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Both sides are upper-cased, so a code of "p01" matches a stored "P01".
		hqlInfo.setWhereBlock(" fsscBaseProject.fdCompany.fdId = :fdCompanyId and UPPER(fsscBaseProject.fdCode) = :fdCode");
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		hqlInfo.setParameter("fdCode", fdCode.toUpperCase());
		List<FsscBaseProject> list = findList(hqlInfo);
		// The first match is returned, or null when the code is not found in that company.
		return ArrayUtil.isEmpty(list)?null:list.get(0);
	}

}
