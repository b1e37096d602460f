/*
 * Saves application version records and keeps their modifier and update time current. add fills in
 * the creator and creation time when they are missing. ModelingBaseDaoImp and
 * ModelingApplicationDaoImp call updateVersionInfo after their writes. That method walks from the
 * changed object up to its application's version, stamps it with the current user and time, and
 * saves it. Nothing is stamped for anonymous users or for objects whose version cannot be
 * resolved. Exceptions are logged and not passed on to the caller.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppVersionDao;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Extends BaseDaoImp, not ModelingBaseDaoImp, so the update of the version at the end of
 * updateVersionInfo does not start another version refresh.
 */
public class ModelingAppVersionDaoImp extends BaseDaoImp implements IModelingAppVersionDao{

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppVersion modelingAppVersion = (ModelingAppVersion) modelObj;
        // Versions use Fd-prefixed creator fields where the other modeling records use
        // Doc-prefixed ones, and a value that is already set is kept.
        if(modelingAppVersion.getFdCreator() == null){
            modelingAppVersion.setFdCreator(UserUtil.getUser());
        }
        if(modelingAppVersion.getFdCreateTime() == null){
            modelingAppVersion.setFdCreateTime(new Date());
        }
        return super.add(modelingAppVersion);
    }
    
    /**
     * The instanceof chain is checked in order, and the first matching type decides how the
     * version is reached.
     */
    @Override
    public void updateVersionInfo(IBaseModel model) {
        // When the current user's login name is anonymous, the method returns before any lookup
        // and only writes a debug message.
        if("anonymous".equals(UserUtil.getUser().getFdLoginName())) {
            if(logger.isDebugEnabled()) {
                logger.debug("匿名用户不更新版本：" + model.getClass().getName() + "(" + model.getFdId() + ")");
            }
            return;
        }
        try {
            ModelingAppVersion fdVersion = null;
            
            // Each branch follows the object's links to its application. An application uses its
            // own version. Flows, list views, views and mobile list views go through fdModel.
            // Portlet configs, behaviours, operations, relations and scenes go through modelMain.
            // Models, navs and mobile pages use fdApplication. Right configs go through
            // fdModelingAppModel.
            if(model instanceof ModelingApplication) {
                fdVersion = ((ModelingApplication) model).getFdVersion();
            }else if(model instanceof ModelingAppFlow) {
                fdVersion = ((ModelingAppFlow) model).getFdModel().getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppListview) {
                fdVersion = ((ModelingAppListview) model).getFdModel().getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppModel) {
                fdVersion = ((ModelingAppModel) model).getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppNav) {
                fdVersion = ((ModelingAppNav) model).getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppView) {
                fdVersion = ((ModelingAppView) model).getFdModel().getFdApplication().getFdVersion();
            }else if(model instanceof ModelingPortletCfg) {
                fdVersion = ((ModelingPortletCfg) model).getModelMain().getFdApplication().getFdVersion();
            }else if(model instanceof SysModelingBehavior) {
                fdVersion = ((SysModelingBehavior) model).getModelMain().getFdApplication().getFdVersion();
            }else if(model instanceof SysModelingOperation) {
                fdVersion = ((SysModelingOperation) model).getModelMain().getFdApplication().getFdVersion();
            }else if(model instanceof SysModelingRelation) {
                fdVersion = ((SysModelingRelation) model).getModelMain().getFdApplication().getFdVersion();
            }else if(model instanceof SysModelingScenes) {
                fdVersion = ((SysModelingScenes) model).getModelMain().getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppMobile) {
                fdVersion = ((ModelingAppMobile) model).getFdApplication().getFdVersion();
            }else if(model instanceof ModelingAppMobileListView) {
                fdVersion = ((ModelingAppMobileListView) model).getFdModel().getFdApplication().getFdVersion();
            }else if(model instanceof SysModelingAuthRole) {
                // An auth role may have no app model, and then fdVersion stays null.
                ModelingAppModel appModel = ((SysModelingAuthRole) model).getFdModelingAppModel();
                if(appModel != null) {
                    fdVersion = appModel.getFdApplication().getFdVersion();
                }
            }else if(model instanceof SysModelingRightConfig) {
                fdVersion = ((SysModelingRightConfig) model).getFdModelingAppModel().getFdApplication().getFdVersion();
            }
            
            // A null version covers three cases: a type not listed above, an auth role without a
            // model, and an application with no version set. In each case nothing is saved.
            if(fdVersion == null) {
                // Auth roles are left out of this debug message because a null version for them
                // already follows from the missing app model handled above.
                if(logger.isDebugEnabled() && !(model instanceof SysModelingAuthRole)) {
                    logger.debug("根据model未找到对应version（不需更新版本修改信息的Dao不应继承ModelingAppVersionDaoImp）："+ model.getClass().getName() + "(" + model.getFdId() + ")");
                }
                return;
            }
            // The time and modifier are set before update, so both are written in one save.
            fdVersion.setFdUpdateTime(new Date());
            fdVersion.setFdModifier(UserUtil.getUser());
            update(fdVersion);
        }catch(Exception e) {
            logger.error("", e);
        }
        
    }
}
