/*
 * Stores and checks a per-user flag record, keyed by the linked entity record's model id and name
 * plus a model path and a validation type. addDongjie sets fdDongJie to "true" with an expiry of
 * now plus the configured milliseconds. It updates the matching record, or creates one linked to
 * the user's entity record. isDongjie returns true only while a matching record is flagged and its
 * expiry lies in the future, so the flag lapses on its own once the time has passed.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenUserfree;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenUserfreeService;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 用户冻结信息 服务实现
 *
 */
public class SysAuthenUserfreeServiceImp extends ExtendDataServiceImp implements ISysAuthenUserfreeService {


    @Override
    public IBaseModel convertBizFormToModel(IExtendForm extendForm, IBaseModel baseModel, ConvertorContext convertorContext) throws Exception {
        baseModel = super.convertBizFormToModel(extendForm, baseModel, convertorContext);
        if (baseModel instanceof SysAuthenUserfree) {
            SysAuthenUserfree sysAuthenUserfree = (SysAuthenUserfree) baseModel;
        }
        return baseModel;
    }

    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        SysAuthenUserfree sysAuthenUserfree = new SysAuthenUserfree();
        // Only request values are applied; unlike the entity service, no creation or alteration
        // stamps are set.
        SysAuthenUtil.initModelFromRequest(sysAuthenUserfree, requestContext);
        return sysAuthenUserfree;
    }

    public void initCoreServiceFormSetting(IExtendForm extendForm, IBaseModel baseModel, RequestContext requestContext) throws Exception {
        SysAuthenUserfree sysAuthenUserfree = (SysAuthenUserfree) baseModel;
    }

    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    @Override
    public void addDongjie(String modelPath,String validateType) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The user is matched through the linked entity record, and together with path and type
        // this gives one record per combination.
        hqlInfo.setWhereBlock(" sysAuthenUserfree.sysAuthenEntity.fdModelId=:fdModelId   and sysAuthenUserfree.sysAuthenEntity.fdModelName=:fdModelName  and sysAuthenUserfree.fdModelPath=:modelPath and sysAuthenUserfree.fdValidateType=:validateType");
        // The id here comes from getUser().getFdId(), while isDongjie uses
        // getKMSSUser().getUserId(); both must give the same value, or a flag set here will not be
        // found.
        hqlInfo.setParameter("fdModelId", UserUtil.getUser().getFdId());
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
        hqlInfo.setParameter("modelPath", modelPath);
        hqlInfo.setParameter("validateType", validateType);
        Object obj = this.findFirstOne(hqlInfo);
        // Expiry is now plus getDongJieMilsec(). For example, 600000 set at 10:00:00 expires at
        // 10:10:00. Repeated calls restart the period from the current time rather than adding to
        // the old expiry.
        Date fdEffeiceTime = new Date(new Date().getTime() + PasswordSecurityConfig.newInstance().getDongJieMilsec());
        if (obj != null) {
            SysAuthenUserfree sysUserfree = (SysAuthenUserfree) obj;
            sysUserfree.setFdDongJie("true");
            sysUserfree.setFdEffeiceTime(fdEffeiceTime);
            // An existing record is flagged again and its expiry replaced, so repeated calls keep
            // a single record per combination.
            this.update(sysUserfree);
        }else {
            SysAuthenUserfree sysUserfree = new SysAuthenUserfree();
            sysUserfree.setFdEffeiceTime(fdEffeiceTime);
            sysUserfree.setFdDongJie("true");
            sysUserfree.setFdModelPath(modelPath);

            // The entity record is fetched or created first, so the new flag row has an owner for
            // later queries to join through.
            SysAuthenEntity sysAuthenEntity = getSysAuthenEntityService().saveAndGetEntity(UserUtil.getUser().getFdId(), "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
            sysUserfree.setSysAuthenEntity(sysAuthenEntity);
            sysUserfree.setFdValidateType(validateType);
            this.add(sysUserfree);
        }
    }

    @Override
    public boolean isDongjie(String modelPath, String validateType) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" sysAuthenUserfree.sysAuthenEntity.fdModelId=:fdModelId   and sysAuthenUserfree.sysAuthenEntity.fdModelName=:fdModelName  and sysAuthenUserfree.fdModelPath=:modelPath and sysAuthenUserfree.fdValidateType=:validateType");
        hqlInfo.setParameter("fdModelId", UserUtil.getKMSSUser().getUserId());
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");
        hqlInfo.setParameter("modelPath", modelPath);
        hqlInfo.setParameter("validateType", validateType);
        Object obj = this.findFirstOne(hqlInfo);
        if (obj != null) {
            SysAuthenUserfree sysUserfree = (SysAuthenUserfree) obj;
            // The flag is compared as the string "true"; any other value, null included, reads as
            // not set.
            if ("true".equals(sysUserfree.getFdDongJie())) {

                // A missing expiry counts as not set, and the comparison is strict, so at the
                // exact expiry instant the result is already false.
                if (sysUserfree.getFdEffeiceTime() != null && sysUserfree.getFdEffeiceTime().after(new Date())) {
                    return true;
                }
            }
        }
        // No matching record, a cleared flag or a passed expiry all give false.
        return false;
    }

    private ISysAuthenEntityService sysAuthenEntityService;
    /**
     * Fetched by bean name on the first call and cached in the field after that.
     */
    public ISysAuthenEntityService getSysAuthenEntityService() {
        if (sysAuthenEntityService == null) {
            sysAuthenEntityService = (ISysAuthenEntityService) SpringBeanUtil.getBean("sysAuthenEntityService");
        }
        return sysAuthenEntityService;
    }
}
