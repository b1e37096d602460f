/*
 * Maintains account subjects arranged in a tree whose path is stored in fdHierarchyId. New records
 * get the current user as creator and alteror. When the fdIsOpenIssued switch is off, they also
 * get a preset company, parent and enabled status from request parameters. Enabling a selection
 * also enables every account named in its hierarchy path. Disabling spreads to every account whose
 * path starts with a selected one's, and both save the changed records in one saveOrUpdateAll
 * call. Lookups cover parent, company and a case-insensitive code.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseAccountsComService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.sys.hibernate.spi.HibernateTemplateWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsscBaseAccountsComServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseAccountsComService {

    @Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscBaseAccountsCom) {
            FsscBaseAccountsCom fsscBaseAccountsCom = (FsscBaseAccountsCom) model;
            fsscBaseAccountsCom.setDocAlterTime(new Date());
            fsscBaseAccountsCom.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    @Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscBaseAccountsCom fsscBaseAccountsCom = new FsscBaseAccountsCom();

		// 读取fdIsOpenIssued开关，未设置或为0时才预置公司、上级和状态
		String fdIsOpenIssued = FsscBaseUtil.getSwitchValue("fdIsOpenIssued");

		// Example: a switch value of "1" skips this block, leaving company, parent and fdStatus
		// unset for the request to fill.
		if (StringUtil.isNull(fdIsOpenIssued) || "0".equals(fdIsOpenIssued)) {
			String fdCompanyId = requestContext.getParameter("fdCompanyId");
			if (StringUtil.isNotNull(fdCompanyId)) {
				// 查询所属公司
				FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId, FsscBaseCompany.class,
						true);
				if (company != null) {
					fsscBaseAccountsCom.setFdCompany(company);
				}
			}
			String parentId = requestContext.getParameter("parentId");
			if (StringUtil.isNotNull(parentId)) {
				FsscBaseAccountsCom parent = (FsscBaseAccountsCom) this.findByPrimaryKey(parentId, null, true);
				if (parent != null) {
					fsscBaseAccountsCom.setFdParent(parent);
				}
			}
			// 默认启用
			fsscBaseAccountsCom.setFdStatus("1");
		}

        fsscBaseAccountsCom.setDocCreateTime(new Date());
        fsscBaseAccountsCom.setDocAlterTime(new Date());
        fsscBaseAccountsCom.setDocCreator(UserUtil.getUser());
        fsscBaseAccountsCom.setDocAlteror(UserUtil.getUser());

        FsscBaseUtil.initModelFromRequest(fsscBaseAccountsCom, requestContext);
        return fsscBaseAccountsCom;
    }

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseAccountsCom fsscBaseAccountsCom = (FsscBaseAccountsCom) model;
    }

	@Override
	public List<FsscBaseAccountsCom> findByDocParent(FsscBaseAccountsCom docParent)
			throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseAccountsCom.docParent.fdId=:fdId");
        // docParent must be non-null, and the filter compares only its fdId.
        hqlInfo.setParameter("fdId", docParent.getFdId());
        return findList(hqlInfo);
	}

    @Override
    public List<FsscBaseAccountsCom> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscBaseAccountsCom.fdCompany.fdId=:fdId");
        // fdCompany must be non-null, and records are matched on its fdId.
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
        return findList(hqlInfo);
    }


	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		// ids is a semicolon-separated list of primary keys.
		List<FsscBaseAccountsCom> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		
		List<String> allIds = new ArrayList<String>();
		for(FsscBaseAccountsCom account : selectedAccountList) {
			// Splitting "xAxBx" on "x" gives "", "A" and "B". The empty segment is dropped, so A
			// and B are reloaded and enabled along with the rest of the path.
			String[] hids = account.getFdHierarchyId().split("x");
			for(String hid : hids) {
				if(StringUtil.isNotNull(hid)) {
					allIds.add(hid);
				}
			}
		}
		selectedAccountList = findByPrimaryKeys(allIds.toArray(new String[allIds.size()]));
		for(FsscBaseAccountsCom account : selectedAccountList) {
			// 状态为3的保持不变
			if( "3".equals(account.getFdStatus())) {
				continue;
			}
			// Every other reloaded account becomes "1", whatever its status was.
			account.setFdStatus("1");
		}
		((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		List<FsscBaseAccountsCom> selectedAccountList = findByPrimaryKeys(ids.split(";"));
		
		StringBuffer where = new StringBuffer();
		where.append("1=2 ");
		for(FsscBaseAccountsCom account : selectedAccountList) {
			where.append("or fsscBaseAccountsCom.fdHierarchyId like '").append(account.getFdHierarchyId()).append("%' ");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(where.toString());
		
		// The prefix match returns each selected account and every account whose hierarchy id
		// begins with its own; for example, prefix "xAx" also matches "xAxBx".
		selectedAccountList = findList(hqlInfo);
		for(FsscBaseAccountsCom account : selectedAccountList) {
			// Unlike saveEnable, status "3" is not exempt here, so every matched account becomes
			// "2".
			account.setFdStatus("2");
		}
		((HibernateTemplateWrapper) getBaseDao().getHibernateTemplate()).saveOrUpdateAll(selectedAccountList);
	}

    @Override
    public FsscBaseAccountsCom getFsscBaseAccountsComByCode(String fdCode) throws Exception {
        // A null or empty code returns null without querying.
        if(StringUtil.isNull(fdCode)){
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        // Both sides are upper-cased, so "ab01" finds a record stored as "AB01". The first match
        // is returned, or null when none exists.
        hqlInfo.setWhereBlock(" UPPER(fsscBaseAccountsCom.fdCode) = :fdCode ");
        hqlInfo.setParameter("fdCode", fdCode.toUpperCase());
        List<FsscBaseAccountsCom> list = this.findList(hqlInfo);
        return ArrayUtil.isEmpty(list) ? null : list.get(0);
    }
}
