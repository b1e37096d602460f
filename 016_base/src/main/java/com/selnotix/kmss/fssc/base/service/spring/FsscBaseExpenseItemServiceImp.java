/*
 * Service for expense items: it builds new items from request parameters, stamps who changed an
 * item and when on form-to-model conversion, finds items by parent, company, budget item or
 * account, and runs batch copy, enable and disable actions. The batch actions walk the tree
 * through fdHierarchyId. Copy and enable split it on "x" to reach each selected item's ancestors.
 * Disable matches it as a prefix to reach descendants. saveCopy copies the selected items and
 * their ancestors into target companies, skips code and company pairs that already exist, and
 * relinks parents by code inside each target company.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseExpenseItemForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseExpenseItemService;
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

/**
 * 费用项目接口实现
 */
public class FsscBaseExpenseItemServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseExpenseItemService {

	/**
	 * Injected through the setter below and used only by saveCopy, to load the target companies.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;
	public void setFsscBaseCompanyService(
			IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		// The base conversion runs first. Only expense items then get the current time and user as
		// alteration data. Other model types come back unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseExpenseItem) {
			FsscBaseExpenseItem fsscBaseExpenseItem = (FsscBaseExpenseItem) model;
			fsscBaseExpenseItem.setDocAlterTime(new Date());
			fsscBaseExpenseItem.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext) throws Exception {
		FsscBaseExpenseItemForm mainForm = (FsscBaseExpenseItemForm) super.initFormSetting(form, requestContext);
		return mainForm;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// A company or parent is attached only when its request parameter is present and the
		// lookup returns an object, so a bad id leaves the field empty instead of failing.
		FsscBaseExpenseItem fsscBaseExpenseItem = new FsscBaseExpenseItem();

		// 所属公司
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		if (StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany) findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
			if (company != null) {
				fsscBaseExpenseItem.setFdCompany(company);
			}
		}

		// 上级费用类别
		String parentId = requestContext.getParameter("parentId");
		if (StringUtil.isNotNull(parentId)) {
			FsscBaseExpenseItem parent = (FsscBaseExpenseItem) findByPrimaryKey(parentId, null, true);
			if (parent != null) {
				fsscBaseExpenseItem.setFdParent(parent);
			}
		}
		
		//状态，默认为启用
		fsscBaseExpenseItem.setFdIsAvailable(Boolean.valueOf("true"));
		
		// Creation and alteration data both start as the current time and user.
		fsscBaseExpenseItem.setDocCreateTime(new Date());
		fsscBaseExpenseItem.setDocAlterTime(new Date());
		fsscBaseExpenseItem.setDocCreator(UserUtil.getUser());
		fsscBaseExpenseItem.setDocAlteror(UserUtil.getUser());
		
		// Runs after the defaults above, so values it copies from the request are applied on top
		// of them.
		FsscBaseUtil.initModelFromRequest(fsscBaseExpenseItem, requestContext);
		return fsscBaseExpenseItem;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		// The cast throws ClassCastException when the model is not an expense item; nothing else
		// is done with it.
		FsscBaseExpenseItem fsscBaseExpenseItem = (FsscBaseExpenseItem) model;
	}

	@Override
	public List<FsscBaseExpenseItem> findByDocParent(FsscBaseExpenseItem docParent) throws Exception {
		// The same pattern is used by each finder below: one id equality on a single association.
		// A null argument throws NullPointerException when its id is read.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseExpenseItem.hbmParent.fdId=:fdId");
		hqlInfo.setParameter("fdId", docParent.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseExpenseItem> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseExpenseItem.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseExpenseItem> findByFdBudgetItems(FsscBaseBudgetItemCom fdBudgetItems) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseExpenseItem.fdBudgetItems.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdBudgetItems.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseExpenseItem> findByFdAccounts(FsscBaseAccountsCom fdAccounts) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseExpenseItem.fdAccounts.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdAccounts.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public void saveCopy(String ids, String modelName, String fdCompanyIds) throws Exception {
		// ids and fdCompanyIds are semicolon-separated. An item whose hierarchy id is "xAxBx"
		// splits into "", "A", "B", "". The empty parts are dropped, so both A and B are
		// collected.
		List<String> comIds = Arrays.asList(fdCompanyIds.split(";"));
		List<FsscBaseExpenseItem> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds=new ArrayList<>();
		for(FsscBaseExpenseItem account:selectedAccountList) {
			String[] hids = account.getFdHierarchyId().split("x");
			for(String hid:hids){
				if(StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// Reloads the selected items together with all their ancestors in one query. An id
		// repeated in allIds has no effect inside the IN list.
		String hql=new StringBuilder("from ").append(FsscBaseExpenseItem.class.getName())
				.append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("ids", allIds);
		selectedAccountList = query.list();
		// Keyed by item code. If two source items share a code, the later one overwrites the
		// earlier.
		Map<String,FsscBaseExpenseItem> oriExtendMap=new HashMap<>();
		List<String> codeList=new ArrayList<>();
		for(FsscBaseExpenseItem order:selectedAccountList) {
			codeList.add(order.getFdCode());
			oriExtendMap.put(order.getFdCode(), order);
		}
		// Finds items with the same codes that already exist in any target company.
		hql=new StringBuilder("from ").append(FsscBaseExpenseItem.class.getName())
				.append(" where fdCode in(:codes) and fdCompany.fdId in(:fdCompanyIds)").toString();
		query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codeList);
		query.setParameterList("fdCompanyIds", comIds);
		List<FsscBaseExpenseItem> existCenters = query.list();
		Map<String,FsscBaseExpenseItem> centerMap=new HashMap<>();
		for(FsscBaseExpenseItem order:existCenters) {
			// The key is the item code followed directly by the company code, so code "E1" in
			// company "C2" gives "E1C2".
			centerMap.put(new StringBuilder(String.valueOf(order.getFdCode())).append(order.getFdCompany().getFdCode()).toString(), order);
		}
		// Maps item code plus company code to an item that already exists in a target company,
		// starting from the same entries as centerMap. Parents of new copies are resolved through
		// this map.
		Map<String,FsscBaseExpenseItem> extendMap=new HashMap<>(centerMap);
		List<FsscBaseCompany> comps = fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";"));
		FsscBaseExpenseItem newOrder = null;
		String key=null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		List<FsscBaseExpenseItem> addList=new ArrayList<>();
		for(FsscBaseExpenseItem order:selectedAccountList) {
			for(FsscBaseCompany comp:comps) {
				key=new StringBuilder(String.valueOf(order.getFdCode())).append(comp.getFdCode()).toString();
				// An item whose code already exists in that company is not copied again.
				if(centerMap.containsKey(key)) {
					continue;
				}
				newOrder = new FsscBaseExpenseItem();
				// Commons BeanUtils copies from the second argument into the first. The parent
				// reference is copied too and is replaced in the second pass below.
				BeanUtils.copyProperties(newOrder, order);
				BeanUtils.setProperty(newOrder,"docCreator" , user);
				BeanUtils.setProperty(newOrder,"docCreateTime" , now);
				BeanUtils.setProperty(newOrder,"docAlterTime" , now); 
				BeanUtils.setProperty(newOrder,"fdCompany" , comp);
				// Clearing the id makes the save insert a new row. Accounts and budget items are
				// not carried across companies.
				newOrder.setFdId(null);
				newOrder.setFdAccounts(null);
				newOrder.setFdBudgetItems(null);
				addList.add(newOrder);
				// Registers the new copy under its code and target company, so later parent
				// lookups in that company see the copy.
				extendMap.put(key, newOrder);
			}
		}
		// Parents are set only after every copy has been registered in extendMap, so a parent is
		// found whatever its position in addList. If no item with the parent's code exists or was
		// copied in that company, the lookup returns null and the copy is saved without a parent.
		if(!ArrayUtil.isEmpty(addList)) {
			FsscBaseExpenseItem parent=null;
			for(FsscBaseExpenseItem  order:addList) {
				// A copy keeps its source's code, so this finds the source item and reads its
				// parent.
				parent = (FsscBaseExpenseItem) oriExtendMap.get(order.getFdCode()).getFdParent();
				if(parent!=null) {
					// The parent is matched by code, not id, within the copy's target company.
					order.setFdParent(extendMap.get(new StringBuilder(String.valueOf(parent.getFdCode())).append(order.getFdCompany().getFdCode()).toString()));
				}
			}
			((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
		}
	}

	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		// Enables the selected items and all their ancestors, found by splitting each hierarchy id
		// as saveCopy does. Descendants are left as they are.
		List<FsscBaseExpenseItem> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds=new ArrayList<>();
		for(FsscBaseExpenseItem account:selectedAccountList) {
			String[] hids = account.getFdHierarchyId().split("x");
			for(String hid:hids){
				if(StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// Reloads the selected items together with their ancestors, so every item on each path
		// gets the flag.
		selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
		for(FsscBaseExpenseItem account:selectedAccountList) {
			account.setFdIsAvailable(true);
		}
		((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		// Disables the selected items and every descendant: each item whose hierarchy id starts
		// with a selected item's hierarchy id, which includes that item itself.
		List<FsscBaseExpenseItem> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		StringBuffer where=new StringBuffer();
		where.append("1=2 ");
		for(FsscBaseExpenseItem account:selectedAccountList) {
			where.append("or fsscBaseExpenseItem.fdHierarchyId like '")
			.append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		selectedAccountList = this.findList(hqlInfo);
		for(FsscBaseExpenseItem account:selectedAccountList) {
			account.setFdIsAvailable(false);
		}
		((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}
	
}
