/*
 * Maintains company-owned cash-flow items that form a tree through a parent link and a hierarchy
 * id string. New models get availability, creator and time defaults and an optional company and
 * parent from request parameters, and edits restamp the alteration time and user. Enabling reloads
 * every id named in the selected items' hierarchy ids. Disabling matches every item whose
 * hierarchy id starts with a selected one. Copying clones the selected items and the items named
 * in their hierarchy ids into target companies, skips codes already there and relinks parents by
 * code within each target company.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCashFlow;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCashFlowService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.Query;

public class FsscBaseCashFlowServiceImp
		extends FsscBaseBusinessServiceImp implements IFsscBaseCashFlowService {
	
	/**
	 * Injected by setter; saveCopy uses it to load the target companies.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;
	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}
	
	/**
	 * Runs the inherited form-to-model conversion first, then stamps the current time and user as
	 * last alteration, so a save through a form always records who edited it.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseCashFlow) {
			FsscBaseCashFlow fsscBaseCashFlow = (FsscBaseCashFlow) model;
			fsscBaseCashFlow.setDocAlterTime(new Date());
			fsscBaseCashFlow.setDocAlteror(UserUtil.getUser());
        }
		return model;
	}

	/**
	 * Builds an unsaved cash-flow item for a new form: company and parent are set only when their
	 * ids are present and resolve to a record, otherwise they stay unset.
	 */
	@Override                           
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseCashFlow fsscBaseCashFlow = new FsscBaseCashFlow();
		String fdCompanyId = requestContext.getParameter("fdCompanyId");	
		if(StringUtil.isNotNull(fdCompanyId)){
			FsscBaseCompany company = (FsscBaseCompany)findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if(company!=null){
				fsscBaseCashFlow.setFdCompany(company);
			}
		}
		String parentId = requestContext.getParameter("parentId");
		if(StringUtil.isNotNull(parentId)){
			FsscBaseCashFlow parent = (FsscBaseCashFlow)findByPrimaryKey(parentId, null, true);
			if(parent!=null){
				fsscBaseCashFlow.setFdParent(parent);
			}
		}
		// Boolean.valueOf("true") yields TRUE, so new items start available.
		fsscBaseCashFlow.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseCashFlow.setDocCreateTime(new Date());
		fsscBaseCashFlow.setDocAlterTime(new Date());
		fsscBaseCashFlow.setDocCreator(UserUtil.getUser());
		fsscBaseCashFlow.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseCashFlow, requestContext);
		return fsscBaseCashFlow;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscBaseCashFlow fsscBaseCashFlow = (FsscBaseCashFlow) model;
	}

	/**
	 * Loads every item of the given company by its id; a null company throws a
	 * NullPointerException at getFdId.
	 */
	@Override
	public List<FsscBaseCashFlow> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseCashFlow.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}
	
	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		List<FsscBaseCashFlow> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<>();
		for(FsscBaseCashFlow account :selectedAccountList) {
			// Each hierarchy id is split on "x" and empty pieces are dropped, so "xaxb" yields "a"
			// and "b", and every listed id is loaded and enabled.
			String[] hids= account.getFdHierarchyId().split("x");
			for(String hid:hids) {
				if(StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
		for(FsscBaseCashFlow account: selectedAccountList) {
			account.setFdIsAvailable(true);
		}
		((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}
	
	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		List<FsscBaseCashFlow> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		//选中的项目及其所有下级项目一并禁用
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for(FsscBaseCashFlow account :selectedAccountList) {
			where.append("or fsscBaseCashFlow.fdHierarchyId like '").append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		selectedAccountList = findList(hqlInfo);
		for(FsscBaseCashFlow account: selectedAccountList) {
			account.setFdIsAvailable(false);
		}
		((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}
	
	
	@Override
	public void saveCopy(String ids, String modelName,String fdCompanyIds) throws Exception {
		// Target company ids, ";"-separated like the item ids.
		List<String> comIds = Arrays.asList(fdCompanyIds.split(";"));
		List<FsscBaseCashFlow> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<>();
		// Collects each selected item and every id in its hierarchy id, so the copied set carries
		// the ids named along each selected item's path.
		for(FsscBaseCashFlow account :selectedAccountList) {
			String[] hids= account.getFdHierarchyId().split("x");
			for(String hid:hids) {
				if(StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		String hql = new StringBuilder("from ")
				.append(FsscBaseCashFlow.class.getName())
				.append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("ids", allIds);
		selectedAccountList = query.list();
		// Keyed by code alone, so when two loaded items share a code the later one wins.
		Map<String, FsscBaseCashFlow> oriExtendMap = new HashMap<>();
		List<String> codeList = new ArrayList<>();
		for (FsscBaseCashFlow order : selectedAccountList) {
			codeList.add(order.getFdCode());
			oriExtendMap.put(order.getFdCode(), order);
		}
		// Finds items in the target companies that already have one of the copied codes.
		hql = new StringBuilder("from ")
				.append(FsscBaseCashFlow.class.getName())
				.append(" where fdCode in(:codes) and fdCompany.fdId in(:fdCompanyIds)").toString();
		query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codeList);
		query.setParameterList("fdCompanyIds", comIds);
		List<FsscBaseCashFlow> existCenters = query.list();
		Map<String, FsscBaseCashFlow> centerMap = new HashMap<>();
		for (FsscBaseCashFlow order : existCenters) {
			// Key is the item code joined with its company code, for example code "101" in company
			// "HQ" gives "101HQ".
			centerMap.put(order.getFdCode() + order.getFdCompany().getFdCode(),
					order);
		}
		// Maps a code joined with its company code to an item that already exists in a target
		// company (the same entries as centerMap), so new copies can attach to existing parents.
		Map<String, FsscBaseCashFlow> extendMap = new HashMap<>(centerMap);
		List<FsscBaseCompany> comps = fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";"));
		FsscBaseCashFlow newOrder = null;
		String key = null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		List<FsscBaseCashFlow> addList = new ArrayList<>();
		// Every source item is paired with every target company; a pair is skipped when that code
		// already exists in that company.
		for (FsscBaseCashFlow order : selectedAccountList) {
			for (FsscBaseCompany comp : comps) {
				key = order.getFdCode() + comp.getFdCode();
				if (centerMap.containsKey(key)) {
					continue;
				}
				newOrder = new FsscBaseCashFlow();
				// copyProperties(dest, orig) copies every readable property, including id, parent
				// and company, so the following setters override the values that must differ.
				BeanUtils.copyProperties(newOrder, order);
				BeanUtils.setProperty(newOrder, "docCreator", user);
				BeanUtils.setProperty(newOrder, "docCreateTime", now);
				BeanUtils.setProperty(newOrder, "docAlterTime", now);
				BeanUtils.setProperty(newOrder, "fdCompany", comp);
				BeanUtils.setProperty(newOrder, "fdCompany", comp);
				// Clearing the id makes the save insert a new row instead of updating the source.
				newOrder.setFdId(null);
				addList.add(newOrder);
				//这里同时设置extendMap
				extendMap.put(newOrder.getFdCode() + comp.getFdCode(), newOrder);
			}
		}
		if (!ArrayUtil.isEmpty(addList)) {
			//这里处理上下级关系，设置parent
			FsscBaseCashFlow parent = null;
			for (FsscBaseCashFlow order : addList) {
				// The source item's parent is found by code and replaced with the item of the same
				// code in the copy's company; if none exists, the lookup returns null and the copy
				// gets no parent.
				parent = oriExtendMap.get(order.getFdCode()).getFdParent();
				if (parent != null) {
					order.setFdParent(extendMap.get(parent.getFdCode() + order.getFdCompany().getFdCode()));
				}
			}
			((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
		}
	}

	/**
	 * Returns the first item matching both the account and the company, or null when none matches;
	 * no ordering is set, so with several matches the choice is whatever the query returns.
	 */
	@Override
	public FsscBaseCashFlow getFsscBaseCashFlow(String fdAccountId, String fdCompanyId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseCashFlow.fdAccountsCom.fdId=:fdAccountId and fsscBaseCashFlow.fdCompany.fdId=:fdCompanyId");
		hqlInfo.setParameter("fdAccountId", fdAccountId);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		List<FsscBaseCashFlow> list = findList(hqlInfo);
		if(list.size()>0) {
			return list.get(0);
		}
		return null;
	}

}
