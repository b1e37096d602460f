/*
 * Publishes a source document anonymously and keeps the anonymous copy in step with it. The source
 * is loaded first and a SysAnonymMain record is built from the form and saved. Its fields are then
 * copied into a configured extension model, and its attachments are cloned onto that copy. Each
 * publish or cancel writes a SysAnonymLog entry that also records the current workflow node. The
 * per-model settings come from SysAnonymPluginUtil.getSourceModelExts(), keyed by source model
 * class name, and supply targetModelName, fieldMap and optionally attContentKey. Batch publish and
 * cancel run bulk HQL updates on both the main table and the target table, then log each id.
 */
package com.selnotix.kmss.sys.anonym.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.anonym.coper.ClassCopiers;
import com.selnotix.kmss.sys.anonym.data.AnonymExtModel;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymMainForm;
import com.selnotix.kmss.sys.anonym.mapper.BaseMapper;
import com.selnotix.kmss.sys.anonym.model.SysAnonymLog;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymLogService;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymPluginUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.hibernate.Session;
import org.springframework.beans.BeanUtils;

public class SysAnonymMainServiceImp extends BaseCoreInnerServiceImp
        implements ISysAnonymMainService {

    /**
     * Injected through the setter below; saveRelationMapper uses it to find attachments on the
     * source document, clone them and save the clones.
     */
    public ISysAttMainCoreInnerService sysAttMainService;

    public void setSysAttMainService(
            ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }

    /**
     * Builds a target entity by copying the source through a BaseMapper between the source and
     * target classes, stamps it with the main record's id, status, keys and times, and persists
     * it. It then clones every mapped attachment group from the source onto the new entity. The
     * sysAnonymMain must already be saved, because its fdId becomes the target's fdAnonymId.
     */
    @Override
    public void saveRelationMapper(IBaseModel source, String modelName,
            SysAnonymMain sysAnonymMain) throws Exception {
        Class<?> sourceModel = ClassUtils.forName(modelName);
        // A modelName with no configured entry yields a null map here, and the next line then
        // throws a NullPointerException.
        Map<String, String> sourceProps = (Map) SysAnonymPluginUtil
                .getSourceModelExts().get(modelName);
        String targetModelName = sourceProps.get("targetModelName");
        Class<?> targetModel = ClassUtils.forName(targetModelName);
        BaseMapper baseMapper = new BaseMapper();
        baseMapper.setSourceClass(sourceModel);
        baseMapper.setTargetClass(targetModel);
        // 添加配置的字段映射
        String fieldMap = sourceProps.get("fieldMap");
        // fieldMap holds pairs separated by ";", each written as "first:second". For example,
        // "docSubject:fdTitle;x;a:b:c" gives {docSubject=fdTitle, a=b}. Here "x" is dropped
        // because it has no colon, and the extra ":c" is ignored.
        if (!"".equals(fieldMap)) {
            String[] props = fieldMap.split(";");
            Map<String, String> propsMap = new HashMap<String, String>();
            for (int i = 0; i < props.length; i++) {
                String prop = props[i];
                String[] kv = prop.split(":");
                if (kv.length > 1) {
                    propsMap.put(kv[0], kv[1]);
                }
            }
            baseMapper.putAll(propsMap);
        }
        // The cast requires the copier's output, an instance of the configured target class, to be
        // an AnonymExtModel.
        AnonymExtModel anonymTarget = (AnonymExtModel) ClassCopiers
                .create(baseMapper).copy(source, "fdId");
        // 额外属性的设置
        anonymTarget.setSysAnonymCate(sysAnonymMain.getFdCategory());
        anonymTarget.setFdAnonymId(sysAnonymMain.getFdId());
        anonymTarget.setFdStatus(sysAnonymMain.getFdStatus());
        anonymTarget.setFdDelete(sysAnonymMain.getFdDelete());
        // 属性与主表属性的交换设置
        anonymTarget.setFdModelId(sysAnonymMain.getFdModelId());
        anonymTarget.setFdModelName(sysAnonymMain.getFdModelName());
        // 添加标识key
        anonymTarget.setFdKey(sysAnonymMain.getFdKey());
        // 时间的同步
        anonymTarget.setDocCreateTime(sysAnonymMain.getDocCreateTime());
        anonymTarget.setDocAlterTime(sysAnonymMain.getDocAlterTime());
        anonymTarget.setDocPublishTime(sysAnonymMain.getDocPublishTime());
        // The service is resolved from the data dictionary by the target's runtime class name. The
        // target is added before the attachment loop, which reads anonymTarget.getFdId() to point
        // the clones at it.
        IBaseService commonService = getServiceImpByModelName(
                anonymTarget.getClass().getName());
        commonService.add(anonymTarget);
        // 附件的复制关联
        Map<String, String> fileKeys = anonymTarget.getFileKeys();
        // 附件Contents(正文)的key设置
        if (sourceProps.containsKey("attContentKey")) {
            fileKeys.put(sourceProps.get("attContentKey"), "fileContentKey");
        }
        for (Map.Entry<String, String> entry : fileKeys.entrySet()) {
            String sourceKey = entry.getKey();
            String targetKey = entry.getValue();
            // Entries with a null or empty key or value are skipped.
            if (StringUtil.isNotNull(sourceKey)
                    && StringUtil.isNotNull(targetKey)) {
                List<SysAttMain> list = sysAttMainService
                        .findByModelKey(modelName, source.getFdId(), sourceKey);
                // 有图片附件时设置标记
                if ("filePicKey".equals(targetKey) && list != null
                        && list.size() > 0) {
                    anonymTarget.setHasImage(true);
                }
                // Each clone is moved to the target key, model id and model class, then saved with
                // update. The source attachments are left as they are.
                for (SysAttMain sysAttMain : list) {
                    SysAttMain cloneAtt = sysAttMainService.clone(sysAttMain);
                    cloneAtt.setFdKey(targetKey);
                    cloneAtt.setFdModelId(anonymTarget.getFdId());
                    cloneAtt.setFdModelName(anonymTarget.getClass().getName());
                    sysAttMainService.update(cloneAtt);
                }
            }
        }
    }

    /**
     * Looks up the dictionary entry for the model class name, then fetches its service bean from
     * Spring by the bean name recorded there.
     */
    @Override
    public IBaseService getServiceImpByModelName(String modelName) {
        SysDictModel modelDict = SysDataDict.getInstance().getModel(modelName);
        return (IBaseService) SpringBeanUtil
                .getBean(modelDict.getServiceBean());
    }

    /**
     * Returns an empty list unless both arguments are non-empty. Otherwise it returns every main
     * record linked to that source document through named HQL parameters.
     */
    @Override
    public List<SysAnonymMain> getAnonymListByModelInfo(String fdModelId,
            String fdModelName) throws Exception {
        List<SysAnonymMain> anonymList = new ArrayList<SysAnonymMain>();
        if (StringUtil.isNotNull(fdModelId)
                && StringUtil.isNotNull(fdModelName)) {
            String whereBlock = "";
            HQLInfo hqlInfo = new HQLInfo();
            whereBlock += "sysAnonymMain.fdModelId = :fdModelId and sysAnonymMain.fdModelName = :fdModelName";
            hqlInfo.setParameter("fdModelId", fdModelId);
            hqlInfo.setParameter("fdModelName", fdModelName);
            hqlInfo.setWhereBlock(whereBlock);
            anonymList = this.findList(hqlInfo);
        }
        return anonymList;

    }

    /**
     * Order matters here. The source is loaded first so its name can fill the form, and the main
     * record is saved and logged before saveRelationMapper links the target to its id. The method
     * always returns null.
     */
    @Override
    public String addManualAnonym(IExtendForm form,
            RequestContext requestContext) throws Exception {
        // 设置主表信息 form表单
        SysAnonymMainForm sysAnonymMainForm = (SysAnonymMainForm) form;
        String result = null;
        try {
            String fdModelId = sysAnonymMainForm.getFdModelId();
            String fdModelName = sysAnonymMainForm.getFdModelName();
            // 文档信息
            Class<?> modelInfo = ClassUtils.forName(fdModelName);
            // Loads the source document by its id and class, taken from the form's fdModelId and
            // fdModelName.
            IBaseModel source = this.findByPrimaryKey(fdModelId,
                    modelInfo, false);
            // 设置基本数据
            setAnonymBaseInfo(modelInfo, source, sysAnonymMainForm);
            SysAnonymMain sysAnonymMain = (SysAnonymMain) this
                    .convertFormToModel(sysAnonymMainForm, null, requestContext);
            // 附加实体属性
            sysAnonymMain.setDocCreateTime(new java.util.Date());
            sysAnonymMain.setDocPublishTime(new java.util.Date());
            sysAnonymMain.setDocAlterTime(new java.util.Date());
            sysAnonymMain.setDocCreator(UserUtil.getUser());
            // New manual entries start with fdStatus 1, the value updateBatchPublish treats as
            // published, and with fdDelete 1.
            sysAnonymMain.setFdStatus(1);
            sysAnonymMain.setFdDelete(1);
            super.update(sysAnonymMain);
            String fdOptInfo = ResourceUtil
                    .getMessage("{sys-anonym:button.publish.label}");
            addSysAnonymLog(sysAnonymMain, fdOptInfo, requestContext);
            saveRelationMapper(source, fdModelName, sysAnonymMain);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * 实体类的获取
     * 
     * @param id
     * @param request
     */
    private IBaseModel getProcess(String id, ServletRequest request)
            throws Exception {
        // The request attribute "_wfCache" is checked first, as a map keyed by id. When it is
        // missing or has no entry, the process is loaded through the lbpmProcessService bean.
        Map<?, ?> wfCache = (Map<?, ?>) request.getAttribute("_wfCache");
        IBaseModel model = null;
        if ((wfCache != null) && (wfCache.get(id) != null)) {
            model = (IBaseModel) wfCache.get(id);
        } else {
            ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
                    .getBean("lbpmProcessService");
            model = lbpmProcessService.findByPrimaryKey(id, null, true);
        }
        return model;
    }

    /**
     * The bean is fetched from Spring on each call rather than held in a field.
     */
    private ILbpmProcessCurrentInfoService getProcessCurrentInfoService() {
        return (ILbpmProcessCurrentInfoService) SpringBeanUtil
                .getBean("lbpmProcessCurrentInfoService");
    }

    /**
     * Writes one log entry per operation. Category, key, model reference, name and status are
     * copied from the main record, while the operator and time come from the current user and
     * clock. fdDelete is always 1.
     */
    @Override
    public void addSysAnonymLog(SysAnonymMain sysAnonymMain, String fdOptInfo,
            RequestContext requestContext) throws Exception {
        ISysAnonymLogService sysAnonymLogService = (ISysAnonymLogService) SpringBeanUtil
                .getBean("sysAnonymLogService");
        SysAnonymLog sysAnonymLog = new SysAnonymLog();
        sysAnonymLog.setNowCategory(sysAnonymMain.getFdCategory());
        sysAnonymLog.setDocOptTime(new Date());
        sysAnonymLog.setDocOptor(UserUtil.getUser());
        sysAnonymLog.setFdKey(sysAnonymMain.getFdKey());
        sysAnonymLog.setFdModelId(sysAnonymMain.getFdModelId());
        sysAnonymLog.setFdModelName(sysAnonymMain.getFdModelName());
        sysAnonymLog.setSysAnonymMain(sysAnonymMain);
        sysAnonymLog.setFdOptInfo(fdOptInfo);
        sysAnonymLog.setFdStatus(sysAnonymMain.getFdStatus());
        sysAnonymLog.setFdDelete(1);
        sysAnonymLog.setFdName(sysAnonymMain.getFdName());
        // 设置流程信息以及操作信息
        IBaseModel model = getProcess(sysAnonymMain.getFdModelId(),
                requestContext.getRequest());
        // The node name is recorded only when the lookup returns an LbpmProcess; otherwise
        // fdOptNode is left unset.
        if (model != null && model instanceof LbpmProcess) {
            LbpmProcess lp = (LbpmProcess) model;
            ILbpmProcessCurrentInfoService s = getProcessCurrentInfoService();
            String fdOptNode = s.getCurNodesName(lp);
            sysAnonymLog.setFdOptNode(fdOptNode);
        }
        sysAnonymLogService.add(sysAnonymLog);
    }

    /**
     * Reads the source's fdName and docSubject properties through their bean getters, if the class
     * has them. The form gets fdName when it is not "", else docSubject. For example, fdName ""
     * with docSubject "Q3 report" sets "Q3 report".
     */
    private void setAnonymBaseInfo(Class<?> modelInfo, IBaseModel baseModel,
            SysAnonymMainForm sysAnonymMainForm) {
        String fdName = "";
        String docSubject = "";
        PropertyDescriptor fdNameSP = BeanUtils.getPropertyDescriptor(modelInfo,
                "fdName");
        PropertyDescriptor docSubjectSP = BeanUtils
                .getPropertyDescriptor(modelInfo, "docSubject");
        Method getFdNameMethod = null;
        Method getDocSubjectMethod = null;
        try {
            if (fdNameSP != null) {
                getFdNameMethod = fdNameSP.getReadMethod();
                // The getter is made accessible when its declaring class is not public, so invoke
                // does not fail on access checks.
                if (!Modifier.isPublic(
                        getFdNameMethod.getDeclaringClass().getModifiers())) {
                    getFdNameMethod.setAccessible(true);
                }
                fdName = (String) getFdNameMethod.invoke(baseModel);
            }
            if (docSubjectSP != null) {
                getDocSubjectMethod = docSubjectSP.getReadMethod();
                if (!Modifier.isPublic(
                        getDocSubjectMethod.getDeclaringClass().getModifiers())) {
                    getDocSubjectMethod.setAccessible(true);
                }
                docSubject = (String) getDocSubjectMethod.invoke(baseModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!"".equals(fdName)) {
            sysAnonymMainForm.setFdName(fdName);
        } else {
            sysAnonymMainForm.setFdName(docSubject);
        }
    }

    /**
     * Bulk HQL updates change the main rows by fdId and the target rows by fdAnonymId, which
     * saveRelationMapper set to the main record's id. The target entity name is taken from
     * configuration. A status of 1 stamps both the alter time and the publish time; a status of 0
     * stamps only the alter time. Any other status updates nothing but is still logged.
     */
    @Override
    public void updateBatchPublish(String[] ids, String fdModelName,
            Integer fdStatus, RequestContext requestContext) throws Exception {
        Map<String, String> sourceProps = (Map) SysAnonymPluginUtil
                .getSourceModelExts().get(fdModelName);
        String targetModelName = sourceProps.get("targetModelName");
        Session session = getBaseDao().getHibernateSession();
        if (fdStatus == 1) {// 发布公告
            String hqlUpdateSysAnonymMain = "update SysAnonymMain sam set sam.docAlterTime = :docAlterTime , sam.docPublishTime = :docPublishTime , sam.fdStatus = :fdStatus where sam.fdId in (:fdIds)";
            String hqlUpdateAnonymExtModel = "update " + targetModelName
                    + " tmn set tmn.docAlterTime = :docAlterTime , tmn.docPublishTime = :docPublishTime , tmn.fdStatus = :fdStatus where tmn.fdAnonymId in (:fdIds)";
            session.createQuery(hqlUpdateSysAnonymMain)
                    .setTimestamp("docAlterTime", new Date())
                    .setTimestamp("docPublishTime", new Date())
                    .setInteger("fdStatus", fdStatus)
                    .setParameterList("fdIds", ids).executeUpdate();
            session.createQuery(hqlUpdateAnonymExtModel)
                    .setTimestamp("docAlterTime", new Date())
                    .setTimestamp("docPublishTime", new Date())
                    .setInteger("fdStatus", fdStatus)
                    .setParameterList("fdIds", ids).executeUpdate();
        } else if (fdStatus == 0) {// 取消公告
            String hqlUpdateSysAnonymMain = "update SysAnonymMain sam set sam.docAlterTime = :docAlterTime , sam.fdStatus = :fdStatus where sam.fdId in (:fdIds)";
            String hqlUpdateAnonymExtModel = "update " + targetModelName
                    + " tmn set tmn.docAlterTime = :docAlterTime , tmn.fdStatus = :fdStatus where tmn.fdAnonymId in (:fdIds)";
            session.createQuery(hqlUpdateSysAnonymMain)
                    .setTimestamp("docAlterTime", new Date())
                    .setInteger("fdStatus", fdStatus)
                    .setParameterList("fdIds", ids).executeUpdate();
            session.createQuery(hqlUpdateAnonymExtModel)
                    .setTimestamp("docAlterTime", new Date())
                    .setInteger("fdStatus", fdStatus)
                    .setParameterList("fdIds", ids).executeUpdate();
        }
        // 记录操作日志
        SysAnonymMain sysAnonymMain = null;
        // Any count other than one uses the batch messages and logs each id. For example, three
        // ids with status 0 give three "batchcancel" entries. A single id uses the "cancelpub" or
        // "repub" message instead. Every status other than 0 picks the publish wording.
        if (ids.length != 1) {
            String fdOptInfo = fdStatus == 0
                    ? ResourceUtil
                            .getMessage("{sys-anonym:sysAnonymMain.btn.batchcancel}")
                    : ResourceUtil
                            .getMessage("{sys-anonym:sysAnonymMain.btn.batchpub}");
            for (int i = 0; i < ids.length; i++) {
                // Each main record is reloaded by id so the log can copy its category, key and
                // name.
                sysAnonymMain = (SysAnonymMain) this.findByPrimaryKey(ids[i]);
                this.addSysAnonymLog(sysAnonymMain, fdOptInfo, requestContext);
            }
            return;
        } else {
            String fdOptInfo = fdStatus == 0
                    ? ResourceUtil
                            .getMessage("{sys-anonym:sysAnonymMain.btn.cancelpub}")
                    : ResourceUtil
                            .getMessage("{sys-anonym:sysAnonymMain.btn.repub}");
            sysAnonymMain = (SysAnonymMain) this.findByPrimaryKey(ids[0]);
            this.addSysAnonymLog(sysAnonymMain, fdOptInfo, requestContext);
        }
    }

    /**
     * Returns, in input order, the ids whose stored fdStatus equals _fdStatus. For example, ids
     * [a, b] with statuses 1 and 0, checked against 1, give [a]. Each id triggers one primary-key
     * lookup.
     */
    @Override
    public List<String> checkBatchToAnonym(String[] ids, String fdModelName,
            Integer _fdStatus, RequestContext requestContext) throws Exception {
        List<String> _ids = new ArrayList<String>();
        SysAnonymMain sysAnonymMain = null;
        for (int i = 0; i < ids.length; i++) {
            sysAnonymMain = (SysAnonymMain) this.findByPrimaryKey(ids[i]);
            if (_fdStatus.equals(sysAnonymMain.getFdStatus())) {
                _ids.add(ids[i]);
            }
        }
        return _ids;
    }

}
