/*
 * Hooks into data import for process definitions. Before a definition is saved, it takes the
 * version after the template's current definition and marks that older one as no longer current.
 * Before an update, it deploys the stored definition XML as a new definition and returns that new
 * record in place of the incoming one. Null and models of other types go to the inherited
 * interceptor instead.
 */
package com.selnotix.kmss.sys.lbpmservice.support.init;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitDefaultInterceptor;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmProcessDefinitionDatainitInterceptor extends
        SysDatainitDefaultInterceptor {

    private static final Logger logger = LoggerFactory
            .getLogger(LbpmProcessDefinitionDatainitInterceptor.class);

    public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel) {
        if (baseModel != null && baseModel instanceof LbpmProcessDefinition) {
            // The inherited beforeSave runs first, and its result, cast back, is the object that
            // gets versioned and returned.
            LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) super
                    .beforeSave(baseDao, baseModel);
            try {
                // search template
                LbpmTemplate lbpmTemplate = (LbpmTemplate) baseDao
                        .findByPrimaryKey(lbpmProcessDefinition
                                .getFdTemplateId(), LbpmTemplate.class, true);
                // Only definitions whose template is already stored are versioned.
                if (lbpmTemplate != null) {
                    // find the current version of this template's definition
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo
                            .setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition");
                    hqlInfo
                            .setWhereBlock(" fdTemplateId=:fdTemplateId and fdIsCurrentVersion= :fdIsCurrentVersion ");
                    hqlInfo.setParameter("fdIsCurrentVersion", Boolean.TRUE);
                    hqlInfo
                            .setParameter("fdTemplateId", lbpmTemplate
                                    .getFdId());
                    LbpmProcessDefinition lbpmProcessDefinitionModel = (LbpmProcessDefinition) baseDao
                            .findFirstOne(hqlInfo);
                    // Example: if the template's current definition has version 3, it is updated
                    // with fdIsCurrentVersion false and the incoming one gets version 4. If none
                    // is current, the imported version is kept.
                    if (lbpmProcessDefinitionModel != null) {
                        lbpmProcessDefinitionModel
                                .setFdIsCurrentVersion(Boolean.FALSE);
                        baseDao.update(lbpmProcessDefinitionModel);
                        lbpmProcessDefinition
                                .setFdVersion(lbpmProcessDefinitionModel
                                        .getFdVersion() + 1L);
                    }
                    return lbpmProcessDefinition;
                } else {
                    // With no stored template, the inherited beforeSave is called again on the
                    // original model and that result is returned.
                    return super.beforeSave(baseDao, baseModel);
                }
            } catch (Exception e) {
                // Any failure in the lookup or in marking the old definition aborts the save with
                // an unchecked exception.
                throw new RuntimeException(
                        "set lbpmProcessDefinition version error");
            }
        }
        return super.beforeSave(baseDao, baseModel);
    }

    /**
     * The returned model stands in for the incoming one. It is either a newly deployed definition
     * or null.
     */
    public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel) {
        if (baseModel == null || ! (baseModel instanceof LbpmProcessDefinition)) {
            return super.beforeUpdate(baseDao, baseModel); 
        }
        try {
            LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) baseModel;
            // A definition not flagged as current gets null back instead of a model.
            if (! lbpmProcessDefinition
                    .getFdIsCurrentVersion()) {
                return null;
            }
            // The service is fetched by bean name from the Spring context and cast to the internal
            // interface.
            InternalProcessDefinitionService internalProcessDefinitionService = (InternalProcessDefinitionService) SpringBeanUtil
                    .getBean("lbpmProcessDefinitionService");
            // The latest stored definition for this one supplies the detailed XML. That XML is
            // redeployed under the same template id, template model name and key, and deployment
            // returns the new record's id.
            ProcessDefinitionInfo info = internalProcessDefinitionService
                    .getLastDefinitionByDefinition(lbpmProcessDefinition);
            String detailDefinitionXml = info
                    .getDetailDefinitionXml();
            String id = internalProcessDefinitionService
                    .deployNewDefinition(
                            lbpmProcessDefinition
                                    .getFdTemplateId(),
                            lbpmProcessDefinition
                                    .getFdTemplateModelName(),
                            lbpmProcessDefinition
                                    .getFdKey(),
                            detailDefinitionXml);
            // The incoming object is detached from the Hibernate session before the new record is
            // loaded, so its in-memory state is not flushed with the session.
            baseDao.getHibernateSession().evict(lbpmProcessDefinition);
            LbpmProcessDefinition modifyLbpmProcess = (LbpmProcessDefinition) baseDao
                    .findByPrimaryKey(id,
                            lbpmProcessDefinition.getClass(), true);
            
            // The creator of the incoming definition becomes the creator of the new record, and
            // the creation time is set to now.
            SysOrgElement fdAlteror = lbpmProcessDefinition.getFdCreator();
            modifyLbpmProcess.setFdCreator(fdAlteror);
            modifyLbpmProcess.setFdCreateTime(new Date());
            return modifyLbpmProcess;
        } catch (Exception e) {
            // Failures are logged and turned into a null return rather than thrown.
            logger.error("", e);
            return null;
        }
    }

}
