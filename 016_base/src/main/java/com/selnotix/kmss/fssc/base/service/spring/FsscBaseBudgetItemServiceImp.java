/*
 * Manages budget items that form a parent/child tree and their per-company copies
 * (FsscBaseBudgetItemCom), which are matched to an item by code plus company. addByPost widens a
 * selection to every id in each item's "x"-separated fdHierarchyId and creates or refreshes an
 * enabled copy for each item in each chosen company. It then links each copy to its parent's copy
 * in the same company and saves both the copies and the items. saveEnable and saveDisable set
 * fdIsAvailable on the items and bulk-update fdStatus on every copy sharing their codes ("1" to
 * enable, "3" to disable). Both injected services must be set before the batch methods run.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetItemComService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetItemService;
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

import org.hibernate.Query;

public class FsscBaseBudgetItemServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseBudgetItemService {

	/**
	 * Used to query, bulk-update and batch-save the per-company copies.
	 */
	private IFsscBaseBudgetItemComService fsscBaseBudgetItemComService;
	
	/**
	 * Loads the chosen companies in addByPost; its DAO's template also saves the items there.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public void setFsscBaseBudgetItemComService(IFsscBaseBudgetItemComService fsscBaseBudgetItemComService) {
		this.fsscBaseBudgetItemComService = fsscBaseBudgetItemComService;
	}

	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	/**
	 * Runs the base form conversion first, then stamps the current time and user as last
	 * alteration, but only when the result is an FsscBaseBudgetItem.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof FsscBaseBudgetItem){
			FsscBaseBudgetItem fsscBaseBudgetItem = (FsscBaseBudgetItem) model;
			fsscBaseBudgetItem.setDocAlterTime(new Date());
			fsscBaseBudgetItem.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}
	/**
	 * 初始化 fssc预算科目表 信息（新建）
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// New items start available, with the current user as both creator and alteror.
		FsscBaseBudgetItem fsscBaseBudgetItem = new FsscBaseBudgetItem();
		fsscBaseBudgetItem.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseBudgetItem.setDocCreateTime(new Date());
		fsscBaseBudgetItem.setDocAlterTime(new Date());
		fsscBaseBudgetItem.setDocCreator(UserUtil.getUser());
		fsscBaseBudgetItem.setDocAlteror(UserUtil.getUser());
		String parentId = requestContext.getParameter("parentId");
		// A blank parentId leaves the item at the top level.
		if(StringUtil.isNotNull(parentId)){
			FsscBaseBudgetItem parent = (FsscBaseBudgetItem) this.findByPrimaryKey(parentId,null,true);
			fsscBaseBudgetItem.setFdParent(parent);
		}
		// Runs last, so anything it sets from the request lands after the defaults above.
		FsscBaseUtil.initModelFromRequest(fsscBaseBudgetItem, requestContext);
		return fsscBaseBudgetItem;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseBudgetItem fsscBaseBudgetItem = (FsscBaseBudgetItem) model;
	}

	/**
	 * Matches on docParent's id, so a null docParent throws before any query runs.
	 */
	@Override
	public List<FsscBaseBudgetItem> findByDocParent(FsscBaseBudgetItem docParent) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseBudgetItem.docParent.fdId=:fdId");
		hqlInfo.setParameter("fdId", docParent.getFdId());
		return (List<FsscBaseBudgetItem>)findList(hqlInfo);
	}

	/**
	 * The in-subquery joins each item's fdCompanyList, so an item linked to the company is
	 * returned once however the join repeats.
	 */
	@Override
	public List<FsscBaseBudgetItem> findByFdCompanyList(FsscBaseCompany fdCompanyList) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseBudgetItem.fdId in (select item.fdId from com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItem item join item.fdCompanyList comp where comp.fdId=:fdId)");
		hqlInfo.setParameter("fdId", fdCompanyList.getFdId());
		return (List<FsscBaseBudgetItem>)findList(hqlInfo);
	}

	
	/**
	 * Both arguments are ";"-separated id lists. Selected items are first expanded through their
	 * hierarchy ids, so the copies are made for those items as well.
	 */
	@Override
	public void addByPost(String ids, String fdCompanyIds) throws Exception {
		List<FsscBaseBudgetItem> selectedAccountList=this.findByPrimaryKeys(ids.split(";"));//当前域下所选科目
		List<String> allIds = new ArrayList<String>();
		for(FsscBaseBudgetItem account:selectedAccountList){
			// For example "xAxB" splits into "", "A" and "B"; the empty leading piece is skipped,
			// leaving ids A and B.
			String[] hids = account.getFdHierarchyId().split("x");
			for(String hid:hids){
				if(StringUtil.isNotNull(hid)){
					allIds.add(hid);
				}
			}
		}
		// Reloads by the collected ids, so an id shared by several selections yields one item.
		selectedAccountList = this.findByPrimaryKeys(allIds.toArray(new String[allIds.size()])); //包含上级科目
		Map<String,FsscBaseBudgetItem> publicMap = new HashMap<String,FsscBaseBudgetItem>();//上级科目map
		
		List<FsscBaseCompany> selectedCompList=fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";")); //当前域下所选公司
		List<String> codes = new ArrayList<String>();
		for(FsscBaseBudgetItem acc:selectedAccountList){
			codes.add(acc.getFdCode());
			// A null company list is replaced first so the concat below has a list to write into.
			if(acc.getFdCompanyList()==null){
				acc.setFdCompanyList(new ArrayList<FsscBaseCompany>());
			}
			ArrayUtil.concatTwoList(selectedCompList,acc.getFdCompanyList());
			// Keyed by code, used later to find each copy's item and that item's parent.
			publicMap.put(acc.getFdCode(), acc);
		}
		
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setParameter("codes", codes);
		hqlInfo.setParameter("fdCompanyIds", Arrays.asList(fdCompanyIds.split(";")));
		// Finds only enabled copies ('1') for these codes in the chosen companies; copies in other
		// states are not reused and get a new copy instead.
		hqlInfo.setWhereBlock("fsscBaseBudgetItemCom.fdCode in(:codes) and fsscBaseBudgetItemCom.fdCompany.fdId in(:fdCompanyIds) and fsscBaseBudgetItemCom.fdStatus='1' ");
		List<FsscBaseBudgetItemCom> existData = fsscBaseBudgetItemComService.findList(hqlInfo);//查找所选科目 已存在的私有科目
		Map<String,FsscBaseBudgetItemCom> map = new HashMap<String,FsscBaseBudgetItemCom>(); //已存在的私有科目map
		Map<String,FsscBaseBudgetItemCom> comMap = new HashMap<String,FsscBaseBudgetItemCom>(); //已存在的私有科目map (已处理的)
		for(FsscBaseBudgetItemCom account:existData){
			// map is keyed by code plus company id, e.g. "6601" and "c1" give "6601c1"; comMap
			// uses code plus company code because parent links below are resolved by company code.
			map.put(account.getFdCode()+account.getFdCompany().getFdId(), account);
			comMap.put(account.getFdCode()+account.getFdCompany().getFdCode(), account);
		}
		
		FsscBaseBudgetItemCom acc = null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		List<FsscBaseBudgetItemCom> addList= new ArrayList<FsscBaseBudgetItemCom>();
		for(FsscBaseBudgetItem account:selectedAccountList){//生成私有科目
			for(FsscBaseCompany comp:selectedCompList){
				String key = account.getFdCode()+comp.getFdId();
				//如果私有科目已存在，则修改，否则新增
				if(map.containsKey(key)){
					// A fresh query for the first enabled copy is preferred, with the preloaded
					// entry as fallback.
					FsscBaseBudgetItemCom accCom = getBudgetItemCom(account.getFdCode(), comp.getFdId());
					if(accCom != null) {
						acc = accCom;
					} else {
						acc = map.get(key);
					}
				}else {
					acc = new FsscBaseBudgetItemCom();
					acc.setDocCreator(user);
					acc.setDocCreateTime(now);
				}
				// Fields are overwritten on existing and new copies alike, so a re-post re-enables
				// them and copies the item's current name.
				acc.setFdCompany(comp);
				acc.setFdCode(account.getFdCode());
				acc.setFdName(account.getFdName());
				acc.setDocAlteror(user);
				acc.setDocAlterTime(now);
				acc.setFdStatus("1");//设置为启用
                addList.add(acc);
                // Both maps are updated so copies made in this loop are found as parents later in
                // the batch.
                map.put(key, acc);
                comMap.put(acc.getFdCode()+acc.getFdCompany().getFdCode(), acc);
			}
		}
		
		// With an empty batch nothing is saved, including the item changes made above.
		if(!ArrayUtil.isEmpty(addList)){
			FsscBaseBudgetItem pubAccount = null;
			for(FsscBaseBudgetItemCom account:addList){
				if(publicMap.containsKey(account.getFdCode())){
					pubAccount = publicMap.get(account.getFdCode());
					// The parent copy is looked up as parent code plus this copy's company code;
					// it stays null when that parent has no enabled copy in the same company.
					if(pubAccount.getFdParent() != null){
						pubAccount = pubAccount.getFdParent();
						account.setFdParent(comMap.get(pubAccount.getFdCode()+account.getFdCompany().getFdCode()));
					}
				}
			}
			// Runs only after every parent link is set, so each hierarchy id is computed with
			// parents already assigned.
			for(FsscBaseBudgetItemCom account:addList){
				if(account.getFdParent() != null){
					setHierarchyId(account, addList);
				}
			}
			((HibernateTemplateWrapper) fsscBaseBudgetItemComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);// 保存所有私有科目信息
			((HibernateTemplateWrapper) fsscBaseCompanyService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);// 保存公共科目
		}
	}


	/**
	 * Returns the first enabled copy for the code and company, or null when none exists; with
	 * several matches the pick depends on query order, as none is given.
	 */
	public FsscBaseBudgetItemCom getBudgetItemCom(String fdCode,String fdCompanyId) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseBudgetItemCom.fdCode =:fdCode and fsscBaseBudgetItemCom.fdCompany.fdId =:fdCompanyId and fsscBaseBudgetItemCom.fdStatus='1' ");
		hqlInfo.setParameter("fdCode", fdCode);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		List<FsscBaseBudgetItemCom> list = fsscBaseBudgetItemComService.findList(hqlInfo);
		if(!ArrayUtil.isEmpty(list)) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Like addByPost, the selection is widened to every id in each item's hierarchy id before
	 * anything is enabled.
	 */
	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		List<FsscBaseBudgetItem> selectedAccountList=this.findByPrimaryKeys(ids.split(";"));//当前域下所选科目
		List<String> allIds = new ArrayList<String>();
		for(FsscBaseBudgetItem account:selectedAccountList){
			String[] hids = account.getFdHierarchyId().split("x");
			for(String hid:hids){
				if(StringUtil.isNotNull(hid)){
					allIds.add(hid);
				}
			}
		}

		selectedAccountList = this.findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));//包含上级科目
		List<String> codes = new ArrayList<String>();
		for(FsscBaseBudgetItem account:selectedAccountList){
			codes.add(account.getFdCode());
			account.setFdIsAvailable(true);
		}
		
		// Reads code/company pairs of every copy with these codes, whatever its status, so the
		// companies already holding a copy are restored to the items.
		String hql = "select com.fdCode,com.fdCompany from com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom com where com.fdCode in(:codes)";
		Query query =this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codes);
		List<Object[]> selectedCompList = query.list(); //查询出所有机构科目信息 
		if(!ArrayUtil.isEmpty(selectedCompList)){
			for(Object[] obj:selectedCompList){
				FsscBaseCompany comp = (FsscBaseCompany) obj[1];
				for(FsscBaseBudgetItem account:selectedAccountList){
					if(account.getFdCode().equals(obj[0])){
						if(account.getFdCompanyList() == null){
							account.setFdCompanyList(new ArrayList<FsscBaseCompany>());
						}
						// The contains check relies on company equality and keeps a company from
						// being listed twice.
						if(!account.getFdCompanyList().contains(comp)){
							account.getFdCompanyList().add(comp);//保存相关公司
						}
					}
				}
			}
		}
		
		// Re-enables every copy with these codes in all companies, not only the ones just read.
		hql = "update com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom set fdStatus=:fdStatus where fdCode in(:codes)";
		query =fsscBaseBudgetItemComService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdStatus", "1");
		query.setParameterList("codes", codes);
		query.executeUpdate();
		((HibernateTemplateWrapper) fsscBaseBudgetItemComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		List<FsscBaseBudgetItem> selectedAccountList=this.findByPrimaryKeys(ids.split(";"));//当前域下所选科目
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for(FsscBaseBudgetItem account:selectedAccountList){
			where.append("or fsscBaseBudgetItem.fdHierarchyId like '").append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		// Prefix matching on fdHierarchyId returns each selected item itself plus every item whose
		// hierarchy id starts with its own.
		selectedAccountList = this.findList(hqlInfo);//所选科目包含子科目
		List<String> codes = new ArrayList<String>();
		for(FsscBaseBudgetItem account:selectedAccountList){
			codes.add(account.getFdCode());
			account.setFdIsAvailable(false);
		}
		String hql = "update com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom set fdStatus=:fdStatus where fdCode in(:codes)";
		Query query =fsscBaseBudgetItemComService.getBaseDao().getHibernateSession().createQuery(hql);
		// Status "3" is applied to every copy with these codes in any company.
		query.setParameter("fdStatus", "3");
		query.setParameterList("codes", codes);
		query.executeUpdate();
		((HibernateTemplateWrapper) fsscBaseBudgetItemComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

}
