/*
 * Manages personal bank accounts, each owned by a person and optionally flagged as that person's
 * default. New records start available and default for the current user. Before saving, add and
 * update keep the default flag single by demoting one other default account of the same person.
 * getDefaultFsscBaseAccountByPersonId finds the available default account, and getDataList exposes
 * it to data-bean callers as a name-value map. Form conversion stamps the last alteration time and
 * user.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccount;
import com.selnotix.kmss.fssc.base.service.IFsscBaseAccountService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class FsscBaseAccountServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseAccountService, IXMLDataBean {

    @Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        // Only an FsscBaseAccount gets the alteration stamp; any other model returned by the
        // parent conversion passes through unchanged.
        if (model instanceof FsscBaseAccount) {
            FsscBaseAccount fsscBaseAccount = (FsscBaseAccount) model;
            fsscBaseAccount.setDocAlterTime(new Date());
            fsscBaseAccount.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    @Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscBaseAccount fsscBaseAccount = new FsscBaseAccount();
        // New accounts start available and default, so saving one through add demotes the owner's
        // existing default.
        fsscBaseAccount.setFdIsAvailable(Boolean.valueOf("true"));
        fsscBaseAccount.setFdIsDefault(Boolean.valueOf("true"));
        fsscBaseAccount.setDocCreateTime(new Date());
        fsscBaseAccount.setDocAlterTime(new Date());
        SysOrgPerson user = UserUtil.getUser();
        fsscBaseAccount.setDocCreator(user);
        fsscBaseAccount.setDocAlteror(user);
        // The current user becomes creator, alteror and account owner, and the request is applied
        // only after these defaults through FsscBaseUtil.initModelFromRequest.
        fsscBaseAccount.setFdPerson(user);
        FsscBaseUtil.initModelFromRequest(fsscBaseAccount, requestContext);
        return fsscBaseAccount;
    }

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
        FsscBaseAccount fsscBaseAccount = (FsscBaseAccount) model;
    }


    @Override
    public String add(IBaseModel modelObj) throws Exception {
         FsscBaseAccount fsscBaseAccount = (FsscBaseAccount) modelObj;
         Boolean fdIsDefault = fsscBaseAccount.getFdIsDefault();
         // fdIsDefault must be non-null, because unboxing a null Boolean here throws
         // NullPointerException. Example: person P already has default account A; adding default
         // account B clears A's flag, then saves B as the default.
         if (fdIsDefault) {
             HQLInfo hqlInfo = new HQLInfo();
             hqlInfo.setWhereBlock("fsscBaseAccount.fdPerson.fdId=:fdPersonId and fsscBaseAccount.fdIsDefault=:fdIsDefault");
             hqlInfo.setParameter("fdPersonId",
                     fsscBaseAccount.getFdPerson() == null ? "" : fsscBaseAccount.getFdPerson().getFdId());
             hqlInfo.setParameter("fdIsDefault", Boolean.valueOf(true));
             List<FsscBaseAccount> accountList = findList(hqlInfo);
             if (!ArrayUtil.isEmpty(accountList)) {
                 // Only the first match is demoted. Its update call reaches this class's update
                 // with fdIsDefault false, so no further search runs.
                 FsscBaseAccount account = accountList.get(0);
                 account.setFdIsDefault(false);
                 update(account);
             }
         }
        return super.add(modelObj);
    }

 @Override
    public void update(IBaseModel modelObj) throws Exception {
         FsscBaseAccount fsscBaseAccount = (FsscBaseAccount) modelObj;
         Boolean fdIsDefault = fsscBaseAccount.getFdIsDefault();
         if (fdIsDefault) {
             HQLInfo hqlInfo = new HQLInfo();
             // Excluding the record's own fdId stops an account that is already default from
             // demoting itself when it is saved again.
             hqlInfo.setWhereBlock("fsscBaseAccount.fdPerson.fdId=:fdPersonId and fsscBaseAccount.fdId<>:fdId and fsscBaseAccount.fdIsDefault=:fdIsDefault");
             hqlInfo.setParameter("fdPersonId",
                     fsscBaseAccount.getFdPerson() == null ? "" : fsscBaseAccount.getFdPerson().getFdId());
             hqlInfo.setParameter("fdId", fsscBaseAccount.getFdId());
             hqlInfo.setParameter("fdIsDefault", Boolean.valueOf(true));
             List<FsscBaseAccount> accountList = findList(hqlInfo);
             if (!ArrayUtil.isEmpty(accountList)) {
                 FsscBaseAccount account = accountList.get(0);
                 account.setFdIsDefault(false);
                 update(account);
             }
         }
        super.update(modelObj);
    }

 @Override
	public FsscBaseAccount getDefaultFsscBaseAccountByPersonId(String fdPersonId) throws Exception {
		// A null or empty person id returns null without querying. Otherwise only an account that
		// is both available and default qualifies, and the first one found is returned.
		if (StringUtil.isNotNull(fdPersonId)) {
			HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("fsscBaseAccount.fdIsAvailable=:fdIsAvailable and fsscBaseAccount.fdPerson.fdId=:fdPersonId and fsscBaseAccount.fdIsDefault=:fdIsDefault");
			hqlInfo.setParameter("fdIsAvailable", Boolean.valueOf(true));
			hqlInfo.setParameter("fdPersonId", fdPersonId);
            hqlInfo.setParameter("fdIsDefault", Boolean.valueOf(true));
			List<FsscBaseAccount> accountList = findList(hqlInfo);
			if (!ArrayUtil
					.isEmpty(accountList)) {
				return accountList.get(0);
			}
		}
		return null;
	}

    @Override
    public List<FsscBaseImportMessage> saveImport(FormFile fdFile, String modelName) throws Exception {
        // The base import's messages are returned unchanged.
        List<FsscBaseImportMessage> messages= super.saveImport(fdFile,modelName);
        if(messages.size()==0){
            String hql = new StringBuilder().append("select acc.fdPerson.fdId,max(acc.fdId) from ")
                    .append(FsscBaseAccount.class.getName())
                    .append(" acc where acc.fdIsDefault=:fdIsDefault and acc.fdIsAvailable=:fdIsAvailable group by acc.fdPerson.fdId").toString();
            Query query = getBaseDao().getHibernateSession().createQuery(hql);
            query.setParameter("fdIsDefault", true);
            query.setParameter("fdIsAvailable", true);
        }


        return messages;
    }

	@Override
	public List<Map<String, String>> getDataList(RequestContext request) throws Exception {
		// Only type "default" yields data: a list with at most one map holding the person's
		// default account id, name, bank name and bank account. Any other type, or a person with
		// no default account, gives an empty list.
		List<Map<String, String>> rtnList = new ArrayList<>();
		String type = request.getParameter("type");
		String fdPersonId = request.getParameter("fdPersonId");
		if("default".equals(type)) {
			FsscBaseAccount acc = getDefaultFsscBaseAccountByPersonId(fdPersonId);
			if(acc!=null) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("fdAccountId", acc.getFdId());
				map.put("fdAccountName",acc.getFdName());
				map.put("fdBankName",acc.getFdBankName());
				map.put("fdBankAccount",acc.getFdBankAccount());
				rtnList.add(map);
			}
		}
		return rtnList;
	}
	
	
}
