/*
 * Keeps account sets in a tree and links each one to companies through FsscBaseAccountsCom rows,
 * which are keyed by account code plus company and carry status "1" when enabled and "3" when
 * disabled. addByPost widens the selected accounts to their ancestors, then creates or reuses one
 * link row per account and company and rebuilds the parent links per company. saveEnable also
 * widens the selection to ancestors, and saveDisable widens it to descendants, using the
 * "x"-separated fdHierarchyId. Both flip fdIsAvailable on the accounts and bulk-update the link
 * rows by code across every company. Form conversion and new models stamp the current user and
 * time.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccounts;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseAccountsComService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseAccountsService;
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

public class FsscBaseAccountsServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseAccountsService {

	/**
	 * Link-table service, used for lookups, HQL bulk status updates and batch saves. Spring
	 * injects it through the setter below.
	 */
	private IFsscBaseAccountsComService fsscBaseAccountsComService;
	
	public void setFsscBaseAccountsComService(IFsscBaseAccountsComService fsscBaseAccountsComService) {
		this.fsscBaseAccountsComService = fsscBaseAccountsComService;
	}
	
	/**
	 * Used only by addByPost, to load the companies that were picked.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		// The base conversion runs first; only account models get the alteration time and user
		// stamped, and other models pass through unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseAccounts) {
			FsscBaseAccounts fsscBaseAccounts = (FsscBaseAccounts) model;
			// 当违反快照机制时，请修改该代码
			fsscBaseAccounts.setDocAlterTime(new Date());
			fsscBaseAccounts.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBaseAccounts fsscBaseAccounts = new FsscBaseAccounts();
		// A new account starts available, with the current user as both creator and alteror.
		fsscBaseAccounts.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBaseAccounts.setDocCreateTime(new Date());
		fsscBaseAccounts.setDocAlterTime(new Date());
		fsscBaseAccounts.setDocCreator(UserUtil.getUser());
		fsscBaseAccounts.setDocAlteror(UserUtil.getUser());
		// 獲取父文檔ID,設置上級
		String parentId = requestContext.getParameter("parentId");
		// parentId is optional. When present, the parent is set before the request values are
		// copied onto the model.
		if (StringUtil.isNotNull(parentId)) {
			FsscBaseAccounts parent = (FsscBaseAccounts) findByPrimaryKey(parentId, null, true);
			fsscBaseAccounts.setFdParent(parent);
		}
		FsscBaseUtil.initModelFromRequest(fsscBaseAccounts, requestContext);

		return fsscBaseAccounts;
	}

	/**
	 * Only casts the model, so a model of another type fails with ClassCastException.
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseAccounts fsscBaseAccounts = (FsscBaseAccounts) model;
	}

	@Override
	public List<FsscBaseAccounts> findByDocParent(FsscBaseAccounts docParent) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseAccounts.docParent.fdId=:fdId");
		// A null docParent fails here with NullPointerException.
		hqlInfo.setParameter("fdId", docParent.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseAccounts> findByFdCompanyList(FsscBaseCompany fdCompanyList) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The subquery joins accounts to their company lists. Wrapping it in "fdId in" returns
		// each account at most once instead of once per join row.
		hqlInfo.setWhereBlock("fsscBaseAccounts.fdId in (select account.fdId from com.selnotix.kmss.fssc.base.model.FsscBaseAccounts account join account.fdCompanyList comp where comp.fdId=:fdId)");
		hqlInfo.setParameter("fdId", fdCompanyList.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public void addByPost(String ids, String fdCompanyIds) throws Exception {
		// ids and fdCompanyIds are semicolon-separated primary keys.
		List<FsscBaseAccounts> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<String>();
		for (FsscBaseAccounts account : selectedAccountList) {
			// Splitting on "x" yields every id on the path, self included. For example, "x1x7x"
			// gives "", "1" and "7"; the empty piece is skipped.
			String[] hids = account.getFdHierarchyId().split("x");
			for (String hid : hids) {
				if (StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// Reloading with ancestors means a child is never pushed to a company without its parents.
		// Shared ancestors of several selections appear once per selection in allIds.
		selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));

		// 码值作为KEY存放账套，便于后面设置上下级
		Map<String, FsscBaseAccounts> publicMap = new HashMap<String, FsscBaseAccounts>();
		List<FsscBaseCompany> selectedCompList = fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";"));
		// 码值集合，用于查询是否存在该编号的账套
		List<String> codes = new ArrayList<String>();
		for (FsscBaseAccounts acc : selectedAccountList) {
			codes.add(acc.getFdCode());
			// 将新加的公司列表合入到原有的公司列表中
			if (acc.getFdCompanyList() == null) {
				acc.setFdCompanyList(new ArrayList<FsscBaseCompany>());
			}
			// 处理多选公司,合并公司列表
			ArrayUtil.concatTwoList(selectedCompList, acc.getFdCompanyList());
			// Keyed by code, so a later account with the same code replaces an earlier one.
			publicMap.put(acc.getFdCode(), acc);
		}
		// 在账套公司关联表中查询是否存在这些码值的账套
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setParameter("codes", codes);
		hqlInfo.setParameter("fdCompanyIds", Arrays.asList(fdCompanyIds.split(";")));
		// Only enabled link rows are found. A code and company pair whose row has status "3" is
		// absent from map, so the loop below creates a new row for it.
		hqlInfo.setWhereBlock("fsscBaseAccountsCom.fdCode in(:codes) and fsscBaseAccountsCom.fdCompany.fdId in(:fdCompanyIds) and fsscBaseAccountsCom.fdStatus='1' ");
		List<FsscBaseAccountsCom> existData = fsscBaseAccountsComService.findList(hqlInfo);
		// 组合码值+公司的方式形成键，便于后面查询使用
		Map<String, FsscBaseAccountsCom> map = new HashMap<String, FsscBaseAccountsCom>();
		// 用于设置父与子之间的关系
		Map<String, FsscBaseAccountsCom> comMap = new HashMap<String, FsscBaseAccountsCom>();
		for (FsscBaseAccountsCom account : existData) {
			// map uses code plus company id to test existence, for example "6601" and id "abc"
			// give "6601abc". comMap uses code plus company code, because parent resolution knows
			// only the parent's code and the company.
			map.put(account.getFdCode() + account.getFdCompany().getFdId(), account);
			comMap.put(account.getFdCode() + account.getFdCompany().getFdCode(), account);
		}
		FsscBaseAccountsCom acc = null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		List<FsscBaseAccountsCom> addList = new ArrayList<FsscBaseAccountsCom>();
		for (FsscBaseAccounts account : selectedAccountList) {
			// 往账套公司中间表中插入账套数据，每个公司插入一条记录
			for (FsscBaseCompany comp : selectedCompList) {
				// 已存在该公司账套时沿用原记录
				String key = account.getFdCode() + comp.getFdId();
				// The pair is re-queried through getAccountsCom. If no enabled row is found, the
				// entry put into map earlier in this same loop is reused. This keeps a repeated
				// account from producing a second row.
				if (map.containsKey(key)) {
					FsscBaseAccountsCom accCom = getAccountsCom(account.getFdCode(), comp.getFdId());
					if (accCom != null) {
						acc = accCom;
					} else {
						acc = map.get(key);
					}
				} else { // 不存在该公司账套时新建
					// Only new rows get a creator; reused rows keep theirs.
					acc = new FsscBaseAccountsCom();
					acc.setDocCreator(user);
					acc.setDocCreateTime(now);
				}

				// Every row, new or reused, is overwritten with the account's current code and
				// name and set enabled.
				acc.setFdCompany(comp);
				acc.setFdCode(account.getFdCode());
				acc.setFdName(account.getFdName());
				acc.setDocAlteror(user);
				acc.setDocAlterTime(now);
				// 设置启用
				acc.setFdStatus("1");
				addList.add(acc);

				// 将新加的加入map，否则后面循环存在相同编号时重复插入
				map.put(key, acc);
				// Registering rows created in this call lets a child created here find a parent
				// that was also created here.
				comMap.put(acc.getFdCode() + acc.getFdCompany().getFdCode(), acc);
			}
		}

		// Nothing is saved when no account or company was selected.
		if (!ArrayUtil.isEmpty(addList)) {
			FsscBaseAccounts pubAccount = null;
			// 处理上下级关系
			for (FsscBaseAccountsCom account : addList) {
				// For each link row, the source account is found by code. If that account has a
				// parent, the row is linked to the parent's row for the same company. For example,
				// a child of "66" under company "C1" looks up "66C1". A missing key leaves
				// fdParent null.
				if (publicMap.containsKey(account.getFdCode())) {
					pubAccount = publicMap.get(account.getFdCode());
					if (pubAccount.getFdParent() != null) {
						pubAccount = pubAccount.getFdParent();
						account.setFdParent(comMap.get(pubAccount.getFdCode() + account.getFdCompany().getFdCode()));
					}
				}
			}
			// Hierarchy ids are computed only after every row in addList has its parent set, since
			// setHierarchyId receives the whole list.
			for (FsscBaseAccountsCom account : addList) {
				if (account.getFdParent() != null) {
					// Extends the parent's hierarchy id. For example, parent "1x" and own id "7"
					// give "1x7x". A record without a parent keeps its current hierarchy id, or gets
					// "x" + id + "x" when it has none and is the parent of a new record.
					setHierarchyId(account, addList);
				}
			}
			
			((HibernateTemplateWrapper) fsscBaseAccountsComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
			((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
		}
	}

	/**
	 * Returns the first enabled link row for the code and company, or null. The query has no
	 * ordering, so which of several matches comes back is not fixed.
	 */
	public FsscBaseAccountsCom getAccountsCom(String fdCode, String fdCompanyId) throws Exception {
		// 在账套公司关联表中查询是否存在该码值的账套
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseAccountsCom.fdCode =:fdCode and fsscBaseAccountsCom.fdCompany.fdId =:fdCompanyId and fsscBaseAccountsCom.fdStatus='1' ");
		hqlInfo.setParameter("fdCode", fdCode);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		List<FsscBaseAccountsCom> list = fsscBaseAccountsComService.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			return list.get(0);
		}

		return null;
	}

	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		// Like addByPost, the selection is widened to all ancestors, so enabling a child also
		// enables its parents.
		List<FsscBaseAccounts> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		List<String> allIds = new ArrayList<String>();
		for (FsscBaseAccounts account : selectedAccountList) {
			String[] hids = account.getFdHierarchyId().split("x");
			for (String hid : hids) {
				if (StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
		// 启用账套时要选中已存在与公司中间表中的账套编号
		List<String> codes = new ArrayList<String>();
		for (FsscBaseAccounts account : selectedAccountList) {
			codes.add(account.getFdCode());
			account.setFdIsAvailable(true);
		}
		// Reads link rows for these codes regardless of status, so companies from disabled links
		// return to each account's company list.
		String hql = "select com.fdCode,com.fdCompany from com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom com where com.fdCode in(:codes)";
		Query query = fsscBaseAccountsComService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codes);
		@SuppressWarnings("unchecked")
		List<Object[]> selectedCompList = query.list();
		if (!ArrayUtil.isEmpty(selectedCompList)) {
			for (Object[] obj : selectedCompList) {
				FsscBaseCompany comp = (FsscBaseCompany) obj[1];
				for (FsscBaseAccounts account : selectedAccountList) {
					// obj[0] is the code and obj[1] is the company, in the order of the select
					// clause.
					if (account.getFdCode().equals(obj[0])) {
						if (account.getFdCompanyList() == null) {
							account.setFdCompanyList(new ArrayList<FsscBaseCompany>());
						}

						// A company already in the list is not added again.
						if (!account.getFdCompanyList().contains(comp)) {
							account.getFdCompanyList().add(comp);
						}
					}
				}
			}
		}
		
		// This bulk HQL update bypasses the loaded entities and sets every link row with these
		// codes to "1", in all companies.
		hql = "update com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom set fdStatus=:fdStatus where fdCode in(:codes)";
		query = fsscBaseAccountsComService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdStatus", "1");
		query.setParameterList("codes", codes);
		query.executeUpdate();
		
		((HibernateTemplateWrapper) fsscBaseAccountsComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		// The selected rows are widened to every descendant. The where clause starts with "1=2" so
		// that each hierarchy id can add an "or ... like" term. For example, "x1x" matches "x1x"
		// and "x1x7x". An empty selection matches nothing.
		List<FsscBaseAccounts> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for (FsscBaseAccounts account : selectedAccountList) {
			where.append("or fsscBaseAccounts.fdHierarchyId like '").append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		selectedAccountList = findList(hqlInfo);
		// 禁用账套时要禁用账套公司列表中的所有记录
		List<String> codes = new ArrayList<String>();
		for (FsscBaseAccounts account : selectedAccountList) {
			codes.add(account.getFdCode());
			account.setFdIsAvailable(false);
		}
		
		String hql = "update com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom set fdStatus=:fdStatus where fdCode in(:codes)";
		Query query = fsscBaseAccountsComService.getBaseDao().getHibernateSession().createQuery(hql);
		// Status "3" hides these link rows from addByPost's lookup and from getAccountsCom, for
		// every company.
		query.setParameter("fdStatus", "3");
		query.setParameterList("codes", codes);
		query.executeUpdate();
		
		((HibernateTemplateWrapper) fsscBaseAccountsComService.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}
}
