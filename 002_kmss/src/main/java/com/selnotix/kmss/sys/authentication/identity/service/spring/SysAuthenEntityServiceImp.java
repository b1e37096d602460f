/*
 * Data service for the entity record that holds a model's stored check data, such as the password
 * digest and the mobile number the providers read. Form conversion and new-model setup set the
 * alteration and creation time and user. Both saveAndGetEntity methods run the same query by model
 * id and model name and add a new record when nothing matches, so callers get a persisted record
 * for that pair. The no-argument form takes the id from the current login user and uses the person
 * model class name.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 二次验证信息表 服务实现
 *
 */
public class SysAuthenEntityServiceImp extends ExtendDataServiceImp implements ISysAuthenEntityService {


    @Override
    public IBaseModel convertBizFormToModel(IExtendForm extendForm, IBaseModel baseModel, ConvertorContext convertorContext) throws Exception {
        // The parent copies the form fields first, and the alteration stamps are set afterwards so
        // form values cannot replace them.
        baseModel = super.convertBizFormToModel(extendForm, baseModel, convertorContext);
        if (baseModel instanceof SysAuthenEntity) {
            SysAuthenEntity sysAuthenEntity = (SysAuthenEntity) baseModel;
            sysAuthenEntity.setDocAlterTime(new Date());
            sysAuthenEntity.setDocAlteror(UserUtil.getUser());
        }
        return baseModel;
    }

    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        SysAuthenEntity sysAuthenEntity = new SysAuthenEntity();
        sysAuthenEntity.setDocCreateTime(new Date());
        sysAuthenEntity.setDocAlterTime(new Date());
        sysAuthenEntity.setDocCreator(UserUtil.getUser());
        sysAuthenEntity.setDocAlteror(UserUtil.getUser());
        // Request values are applied after the defaults, so any field they set replaces the stamps
        // above.
        SysAuthenUtil.initModelFromRequest(sysAuthenEntity, requestContext);
        return sysAuthenEntity;
    }

    public void initCoreServiceFormSetting(IExtendForm extendForm, IBaseModel baseModel, RequestContext requestContext) throws Exception {
        SysAuthenEntity sysAuthenEntity = (SysAuthenEntity) baseModel;
    }

    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    @Override
    public SysAuthenEntity saveAndGetEntity(String fdModelId, String fdmodelName) throws Exception{
        HQLInfo hqlInfo = new HQLInfo();
        // The id and name are bound as named parameters, not spliced into the query text.
        hqlInfo.setWhereBlock("\tsysAuthenEntity.fdModelId=:fdModelId   and sysAuthenEntity.fdModelName=:fdModelName ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        hqlInfo.setParameter("fdModelName", fdmodelName);

        // Only the first match is used; if several records share the pair, the others are ignored.
        Object obj = this.findFirstOne(hqlInfo);
        SysAuthenEntity sysAuthenEntity = null;
        if (obj != null) {
            sysAuthenEntity = (SysAuthenEntity) obj;
        }else {
            sysAuthenEntity = new SysAuthenEntity();
            sysAuthenEntity.setFdModelId(fdModelId);
            sysAuthenEntity.setFdModelName(fdmodelName);
            // The new record is saved before it is returned, so later calls with the same pair
            // find it instead of adding another.
            this.add(sysAuthenEntity);
        }

        return sysAuthenEntity;
    }

    @Override
    public SysAuthenEntity saveAndGetEntity() throws  Exception{

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("\tsysAuthenEntity.fdModelId=:fdModelId   and sysAuthenEntity.fdModelName=:fdModelName ");
        // Binds the record to the current login user's id and the person model class name.
        hqlInfo.setParameter("fdModelId", UserUtil.getKMSSUser().getUserId());
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.sys.organization.model.SysOrgPerson");

        Object obj = this.findFirstOne(hqlInfo);
        SysAuthenEntity sysAuthenEntity = null;
        if (obj != null) {
            sysAuthenEntity = (SysAuthenEntity) obj;
        }else {
            sysAuthenEntity = new SysAuthenEntity();
            // Example: for user id X with no record, a new entity with fdModelId X and the person
            // class name is added and returned, and the next call finds that same record.
            sysAuthenEntity.setFdModelId(UserUtil.getKMSSUser().getUserId());
            sysAuthenEntity.setFdModelName("com.selnotix.kmss.sys.organization.model.SysOrgPerson");
            this.add(sysAuthenEntity);
        }

        return sysAuthenEntity;

    }

}
