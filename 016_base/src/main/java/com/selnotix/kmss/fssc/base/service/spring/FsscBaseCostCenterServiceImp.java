/*
 * Manages cost center records: it stamps creator and alteror data when a record is set up or
 * converted from a form, and finds centers by company, type, parent, code or a person's
 * organization. It enables or disables whole branches of the tree, and copies selected centers,
 * with their ancestors, into other companies. The copy builds maps keyed by code plus company code
 * to find existing centers and types. It creates whatever is missing, then links parents only
 * after every copy exists. The company and cost type services must be injected through their
 * setters before saveCopy or getDataList runs.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostType;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCostCenterService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCostTypeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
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
 * 费用成本中心数据层接口的实现
 */
public class FsscBaseCostCenterServiceImp extends FsscBaseBusinessServiceImp
		implements IFsscBaseCostCenterService, IXMLDataBean {
	/**
	 * Used only by saveCopy to load the target companies named in fdCompanyIds.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public void setFsscBaseCompanyService(IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}

	/**
	 * Used by getDataList for the costCenterType flag to list a company's available cost types.
	 */
	protected IFsscBaseCostTypeService fsscBaseCostTypeService;

	public void setFsscBaseCostTypeService(IFsscBaseCostTypeService fsscBaseCostTypeService) {
		this.fsscBaseCostTypeService = fsscBaseCostTypeService;
	}

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// The base conversion runs first, so the alter time and alteror set below end up as the
		// current time and user whatever the form carried.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof FsscBaseCostCenter) {
			FsscBaseCostCenter fsscBaseCostCenter = (FsscBaseCostCenter) model;
			fsscBaseCostCenter.setDocAlterTime(new Date());
			fsscBaseCostCenter.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		FsscBaseCostCenter fsscBaseCostCenter = new FsscBaseCostCenter();
		// 带入公司
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		// The company is preset only when the parameter is non-blank and the record exists; an
		// unknown id leaves the company unset without error.
		if (StringUtil.isNotNull(fdCompanyId)) {
			FsscBaseCompany company = (FsscBaseCompany) findByPrimaryKey(
					fdCompanyId, FsscBaseCompany.class, true);
			if (company != null) {
				fsscBaseCostCenter.setFdCompany(company);
			}
		}
		// 带入上级成本中心
		String parentId = requestContext.getParameter("parentId");
		// As with the company, an unknown parent id leaves the parent unset.
		if (StringUtil.isNotNull(parentId)) {
			FsscBaseCostCenter parent = (FsscBaseCostCenter) findByPrimaryKey(
					parentId, null, true);
			if (parent != null) {
				fsscBaseCostCenter.setFdParent(parent);
			}
		}
		// New cost centers start out available.
		fsscBaseCostCenter.setFdIsAvailable(Boolean.valueOf("true"));
		// 带出财务系统列表
		String fdFinancialSystem = FsscBaseUtil
				.getSwitchValue("fdFinancialSystem");
		if (StringUtil.isNotNull(fdFinancialSystem)) {
			// The switch holds a semicolon-separated list, so a value "A;B" becomes the list [A,
			// B] under the request attribute financialSystemList; a blank switch sets no
			// attribute.
			String[] property = fdFinancialSystem.split(";");
			requestContext.setAttribute("financialSystemList", ArrayUtil.convertArrayToList(property));
		}
		fsscBaseCostCenter.setDocCreateTime(new Date());
		fsscBaseCostCenter.setDocAlterTime(new Date());
		fsscBaseCostCenter.setDocCreator(UserUtil.getUser());
		fsscBaseCostCenter.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBaseCostCenter,
				requestContext);
		return fsscBaseCostCenter;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscBaseCostCenter fsscBaseCostCenter = (FsscBaseCostCenter) model;

	}

	@Override
	public List<FsscBaseCostCenter> findByFdCompany(FsscBaseCompany fdCompany)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Returns every center of the company, whether available or not.
		hqlInfo.setWhereBlock("fsscBaseCostCenter.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdCompany.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseCostCenter> findByFdType(FsscBaseCostType fdType)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBaseCostCenter.fdType.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdType.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public List<FsscBaseCostCenter> findByDocParent(
			FsscBaseCostCenter docParent) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Children are matched through the hbmParent mapping of the parent link.
		hqlInfo.setWhereBlock("fsscBaseCostCenter.hbmParent.fdId=:fdId");
		hqlInfo.setParameter("fdId", docParent.getFdId());
		return findList(hqlInfo);
	}

	/**
	 * 判断当前成本中心是否末级
	 * 
	 * @param costCenter
	 * @return
	 * @throws Exception
	 */
	public boolean checkIsLastStage(FsscBaseCostCenter costCenter)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder whereBlock = new StringBuilder();
		whereBlock.append(
				" fsscBaseCostCenter.docParent.fdId=:docParentId");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("docParentId", costCenter.getFdId());
		// Returns true exactly when no center names this one as its parent.
		return ArrayUtil.isEmpty(this.findList(hqlInfo));
	}

	/**
	 * 复制费用成本中心
	 */
    @Override
    public void saveCopy(String ids, String modelName,String fdCompanyIds) throws Exception{
        // Target company ids, semicolon-separated, used below as a query parameter list.
        List<String> comIds = Arrays.asList(fdCompanyIds.split(";"));
        // 查询所有选中成本中心
        List<FsscBaseCostCenter> selectedAccountList = findByPrimaryKeys(ids.split(";"));
        List<String> allIds = new ArrayList<String>();
        // 层级ID
        for (FsscBaseCostCenter account : selectedAccountList) {
            // The hierarchy id is a chain of ids joined by x; for "x1x2x" split gives "", "1", "2"
            // and the blank piece is skipped, so allIds gathers every id on each selected center's
            // path.
            String[] hids = account.getFdHierarchyId().split("x");
            for (String hid : hids) {
                if (StringUtil.isNotNull(hid)) {
                    allIds.add(hid);
                }
            }
        }
        // 查询需要的成本中心信息
        String hql = new StringBuilder("from ").append(FsscBaseCostCenter.class.getName()).append(" where fdId in(:ids)")
                .toString();
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameterList("ids", allIds);
        // The working set is replaced by all centers on those paths, so ancestors are copied as
        // well and parents can be rebuilt in the target companies.
        selectedAccountList = query.list();
        // 用于辅助处理已存在元素
        Map<String, FsscBaseCostCenter> oriExtendMap = new HashMap<String, FsscBaseCostCenter>();
        // 用于查找已经存在的成本类型
        List<String> typeList = new ArrayList<String>();
        // 用于查找已经存在的成本中心
        List<String> codeList = new ArrayList<String>();
        // codeList and oriExtendMap are keyed by code alone; if two loaded centers share a code,
        // the later one wins in oriExtendMap.
        for (FsscBaseCostCenter center : selectedAccountList) {
            FsscBaseCostType type = center.getFdType();
            codeList.add(center.getFdCode());
            oriExtendMap.put(center.getFdCode(), center);
            // Type codes are deduplicated before they are used as a query parameter.
            if (!typeList.contains(type.getFdCode())) {
                typeList.add(type.getFdCode());
            }
        }
        List<FsscBaseCostType> typeListExists = new ArrayList<FsscBaseCostType>();
        // With no loaded centers the type query is skipped and typeListExists stays empty.
        if (!ArrayUtil.isEmpty(typeList)) {
            hql = new StringBuilder("from ").append(FsscBaseCostType.class.getName())
                    .append(" where fdCode in(:codes) and fdCompany.fdId in(:fdCompanyIds)")
                    .toString();
            query = getBaseDao().getHibernateSession().createQuery(hql);
            query.setParameterList("codes", typeList);
            query.setParameterList("fdCompanyIds", comIds);
            typeListExists = query.list();
        }
        // 用于辅助成本类型的检查
        Map<String, FsscBaseCostType> typeMap = new HashMap<String, FsscBaseCostType>();
        for (FsscBaseCostType type : typeListExists) {
            // The key joins type code and company code, so type T01 in company C02 is stored under
            // "T01C02".
            typeMap.put(type.getFdCode() + type.getFdCompany().getFdCode(), type);
        }
        // 查找已存在的成本中心信息
        hql = new StringBuilder("from ").append(FsscBaseCostCenter.class.getName())
                .append(" where fdCode in(:codes) and fdCompany.fdId in(:fdCompanyIds)")
                .toString();
        query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameterList("codes", codeList);
        query.setParameterList("fdCompanyIds", comIds);
        List<FsscBaseCostCenter> existCenters = query.list();
        // 用于辅助成本中心的检查
        Map<String, FsscBaseCostCenter> centerMap = new HashMap<String, FsscBaseCostCenter>();
        for (FsscBaseCostCenter center : existCenters) {
            // centerMap is keyed by code plus company code, the same way as the skip check in the
            // copy loop.
            centerMap.put(center.getFdCode() + center.getFdCompany().getFdCode(), center);
        }
        // extendMap starts with the same entries as centerMap and is used later to resolve parents.
        Map<String, FsscBaseCostCenter> extendMap = new HashMap<String, FsscBaseCostCenter>(centerMap);
        // Order of coms sets the order in which copies are built for each source center.
        List<FsscBaseCompany> comps = fsscBaseCompanyService.findByPrimaryKeys(fdCompanyIds.split(";"));
        FsscBaseCostCenter newCenter = null;
        FsscBaseCompany coms[] = comps.toArray(new FsscBaseCompany[comps.size()]);
        FsscBaseCompany comp = null;
        String key = null;
        SysOrgPerson user = UserUtil.getUser();
        Date now = new Date();
        List<FsscBaseCostCenter> addList = new ArrayList<FsscBaseCostCenter>();
        List<FsscBaseCostType> relList = new ArrayList<FsscBaseCostType>();
        FsscBaseCostType newType = null;
        for (FsscBaseCostCenter center : selectedAccountList) {

            // Each source center is tried against each target company, so n centers and m
            // companies give at most n times m copies.
            for (int i = 0; i < coms.length; i++) {
                comp = coms[i];
                key = center.getFdCode() + comp.getFdCode();
                // 判断当前勾选的成本中心的编码，在选择的公司的存在情况，存在则跳过
                if (centerMap.containsKey(key)) {
                    continue;
                }
                // 复制新的成本中心
                newCenter = new FsscBaseCostCenter();
                // copyProperties copies every bean property, including type and parent, from the
                // source; the lines after it overwrite creator, times and company.
                BeanUtils.copyProperties(newCenter, center);
                BeanUtils.setProperty(newCenter, "docCreator", user);
                BeanUtils.setProperty(newCenter, "docCreateTime", now);
                BeanUtils.setProperty(newCenter, "docAlteror", user);
                BeanUtils.setProperty(newCenter, "docAlterTime", now);
                BeanUtils.setProperty(newCenter, "fdCompany", comp);
                // A null id makes saveOrUpdateAll insert the copy as a new row instead of updating
                // the source.
                newCenter.setFdId(null);
                // 第一责任人
                FsscBaseUtil.copyCollectionProperty(center, newCenter, "fdFirstCharger");
                // 第二责任人
                FsscBaseUtil.copyCollectionProperty(center, newCenter, "fdSecondCharger");
                // 成本中心管理员
                FsscBaseUtil.copyCollectionProperty(center, newCenter, "fdManager");
                // 预算管理员
                FsscBaseUtil.copyCollectionProperty(center, newCenter, "fdBudgetManager");
                // 关联组织
                FsscBaseUtil.copyCollectionProperty(center, newCenter, "fdEkpOrg");
                // 判断当前成本中心中的成本类型，在选择的公司的类型的存在情况
                key = center.getFdType().getFdCode() + comp.getFdCode();
                // The matched type is either one already in the target company or one created
                // earlier in this loop.
                if (typeMap.containsKey(key)) {
                    newCenter.setFdType(typeMap.get(key));
                } else {
                    newType = new FsscBaseCostType();
                    // A missing type is cloned into the target company and queued in relList for
                    // saving.
                    BeanUtils.copyProperties(newType, center.getFdType());
                    BeanUtils.setProperty(newType, "docCreator", user);
                    BeanUtils.setProperty(newType, "docCreateTime", now);
                    BeanUtils.setProperty(newType, "docAlteror", user);
                    BeanUtils.setProperty(newType, "docAlterTime", now);
                    BeanUtils.setProperty(newType, "fdCompany", comp);
                    newType.setFdId(null);
                    relList.add(newType);
                    newCenter.setFdType(newType);
                    // 将新复制的类型放入Map中（防止新添加的类型不一致的情况）
                    typeMap.put(newType.getFdCode() + comp.getFdCode(), newType);
                }
                // Centers whose code already exists in the target company were skipped above, so
                // existing target centers are never changed.
                addList.add(newCenter);
                // After this, the copy is reachable by its code plus its company code.
                extendMap.put(newCenter.getFdCode() + comp.getFdCode(), newCenter);
            }
        }
        // Parents are linked only after the loop because a parent copy may be created after its
        // child's copy.
        if (!ArrayUtil.isEmpty(addList)) {
            // 配置上级元素
            FsscBaseCostCenter parent = null;
            for (FsscBaseCostCenter center : addList) {
                // The copy kept its source code through copyProperties, so the code finds the
                // source center and its parent.
                parent = oriExtendMap.get(center.getFdCode()).getFdParent();
                if (parent != null) {
                    // For a copy in company C2 whose source parent has code A, the key is
                    // "A"+"C2"; it resolves to an existing C2 center or a new copy, and to null if
                    // neither exists.
                    center.setFdParent(extendMap.get(parent.getFdCode() + center.getFdCompany().getFdCode()));
                }
            }
            ((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
        }
        if (!ArrayUtil.isEmpty(relList)) {
            ((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(relList);
        }

    }

	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(RequestContext request) throws Exception {
		// The flag picks the answer: costCenterType gives available types of the company as
		// id/name maps; defaultCostCenter gives at most one id/name map; any other flag gives an
		// empty list.
		String flag = request.getParameter("flag");
		List rtnList = new ArrayList();

		if ("costCenterType".equals(flag)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock(
					"new Map(fsscBaseCostType.fdId as id,fsscBaseCostType.fdName as name)");
			hqlInfo.setWhereBlock(
					"fsscBaseCostType.fdIsAvailable=:fdIsAvailable and fsscBaseCostType.fdCompany.fdId=:fdCompanyId");
			hqlInfo.setParameter("fdIsAvailable", true);
			hqlInfo.setParameter("fdCompanyId",
					request.getParameter("fdCompanyId"));
			rtnList = fsscBaseCostTypeService.findList(hqlInfo);
		} else if ("defaultCostCenter".equals(flag)) {
			String fdCompanyId = request.getParameter("fdCompanyId");
			String fdPersonId = request.getParameter("fdPersonId");
			FsscBaseCostCenter defaultCostCenter = findCostCenterByUserId(fdCompanyId, fdPersonId);
			if (defaultCostCenter != null) {
				Map map = new HashMap();
				map.put("id", defaultCostCenter.getFdId());
				map.put("name", defaultCostCenter.getFdName());
				rtnList.add(map);
			}
		}
		return rtnList;
	}

	/**
	 * 启用费用成本中心
	 */
	@Override
	public void saveEnable(String ids, String modelName)
			throws Exception {

		List<FsscBaseCostCenter> selectedAccountList = findByPrimaryKeys(
				ids.split(";"));
		// 组装所有的父级处理
		List<String> allIds = new ArrayList<String>();
		// Collecting every id on each hierarchy path means enabling a center also enables all of
		// its ancestors.
		for (FsscBaseCostCenter account : selectedAccountList) {
			String[] hids = account.getFdHierarchyId().split("x");
			for (String hid : hids) {
				if (StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		// 处理状态变更
		selectedAccountList = findByPrimaryKeys(
				allIds.toArray(new String[allIds.size()]));
		for (FsscBaseCostCenter account : selectedAccountList) {
			account.setFdIsAvailable(true);
		}
		((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(
				selectedAccountList);

	}

	/**
	 * 禁用费用成本中心
	 */
	@Override
	public void saveDisable(String ids, String modelName)
			throws Exception {
		// 根据选择的成本中心进行处理
		List<FsscBaseCostCenter> selectedAccountList = findByPrimaryKeys(
				ids.split(";"));
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for (FsscBaseCostCenter account : selectedAccountList) {
			where.append("or fsscBaseCostCenter.fdHierarchyId like '")
					.append(account.getFdHierarchyId()).append("%' ");
		}
		// 组装全部children
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		selectedAccountList = findList(hqlInfo);
		for (FsscBaseCostCenter account : selectedAccountList) {
			account.setFdIsAvailable(false);
		}
		((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(
				selectedAccountList);

	}

	@Override
	public FsscBaseCostCenter getFsscBaseCostCenterByCode(String fdCompanyId, String fdCode) throws Exception {
		// Returns null when either argument is blank.
		if (StringUtil.isNull(fdCompanyId) || StringUtil.isNull(fdCode)) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Both the stored code and the argument are upper-cased, so the code match ignores case;
		// the first match is returned if several exist.
		hqlInfo.setWhereBlock(" fsscBaseCostCenter.fdCompany.fdId = :fdCompanyId and UPPER(fsscBaseCostCenter.fdCode) = :fdCode ");
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		hqlInfo.setParameter("fdCode", fdCode.toUpperCase());
		List<FsscBaseCostCenter> list = findList(hqlInfo);
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	/**
	 *  根据公司id及员工id获取其所在的EKP组织构架下挂关联的成本中心
	 */
	@Override
	public FsscBaseCostCenter findCostCenterByUserId(String fdCompanyId, String fdUserId) throws Exception {
		FsscBaseCostCenter center = null;
		if (StringUtil.isNull(fdCompanyId) || StringUtil.isNull(fdUserId)) {
			return center;
		}
		// Returns null when the person id is unknown.
		SysOrgPerson user = (SysOrgPerson)this.findByPrimaryKey(fdUserId, SysOrgPerson.class, true);
		if (user == null) {
			return center;
		}
		String hierarchyId = user.getFdHierarchyId();
		// The first and last characters are dropped and each x, with any surrounding whitespace,
		// becomes a semicolon, so "x1x2x3x" turns into "1;2;3" and then the id list [1, 2, 3].
		hierarchyId = hierarchyId.substring(1, hierarchyId.length() - 1).replaceAll("\\s*[x]\\s*", ";");
		List<String> idList = Arrays.asList(hierarchyId.split(";"));
		HQLInfo hql = new HQLInfo();
		StringBuffer whereBuffer = new StringBuffer();
		// The fetch join lets the filter below keep centers linked to any organization on the
		// person's path.
		hql.setJoinBlock(" left join fetch fsscBaseCostCenter.fdEkpOrg org");
		whereBuffer.append(" fsscBaseCostCenter.fdCompany.fdId=:fdCompanyId ");
		whereBuffer.append(" and " + HQLUtil.buildLogicIN("org.fdId", idList));
		whereBuffer.append(" and fsscBaseCostCenter.fdIsGroup=:fdIsGroup ");
		whereBuffer.append(" and fsscBaseCostCenter.fdIsAvailable=:fdIsAvailable ");
		hql.setWhereBlock(whereBuffer.toString());
		hql.setParameter("fdCompanyId", fdCompanyId);
		// Only available centers whose fdIsGroup equals the string "1" qualify.
		hql.setParameter("fdIsGroup", "1");
		hql.setParameter("fdIsAvailable", Boolean.TRUE);
		List<FsscBaseCostCenter> resList = this.findList(hql);
		// Only the first result is used, and the query sets no ordering, so if several centers
		// match, which one is picked is not fixed here.
		if (!resList.isEmpty()) {
			center = resList.get(0);
		}
		return center;
	}
}
