/*
 * Implements the topic document service on top of the extend-data base service. New documents get
 * the current user, time and client address stamped on them, and a blank document can be prepared
 * from the category named by the request's categoryId. A workflow-finish event stamps the publish
 * time and persists the document. Other operations fill catelog content entries from a lookup JSON
 * object, bulk-write extended field values to several documents, and move documents to another
 * category while carrying over same-named custom fields. Attachment access is checked against a
 * switch field, then a user list, then the model's URL permission.
 */
package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicCatelogContentForm;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicCatelogForm;
import com.selnotix.kmss.kms.kmtopic.forms.KmsKmtopicMainForm;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCategoryService;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicMainService;
import com.selnotix.kmss.sys.attachment.service.spring.SysAttachmentValidator;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmsKmtopicMainServiceImp extends ExtendDataServiceImp implements IKmsKmtopicMainService, ApplicationListener {

    private IKmsKmtopicCategoryService kmsKmtopicCategoryService;

    public IKmsKmtopicCategoryService getKmsKmtopicCategoryService() {
        return kmsKmtopicCategoryService;
    }

    public void setKmsKmtopicCategoryService(IKmsKmtopicCategoryService kmsKmtopicCategoryService) {
        this.kmsKmtopicCategoryService = kmsKmtopicCategoryService;
    }

    /**
     * Loads the category through the injected category service; the cast expects that service to
     * return KmsKmtopicCategory objects.
     */
    public KmsKmtopicCategory getKmsKmtopicCategory(String categoryId) throws Exception {
        return (KmsKmtopicCategory) getKmsKmtopicCategoryService().findByPrimaryKey(categoryId);
    }

    @Override
    public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        // The form is saved first, then reloaded by its new id so the creator, creation time and
        // client IP of the current request overwrite whatever the form carried, which costs a
        // second update.
        String id = super.add(form, requestContext);
        KmsKmtopicMain kmsKmtopicMain = (KmsKmtopicMain) findByPrimaryKey(id);
        kmsKmtopicMain.setDocCreator(UserUtil.getUser());
        kmsKmtopicMain.setDocCreateTime(new Date());
        kmsKmtopicMain.setDocCreatorClientIp(requestContext.getRemoteAddr());
        getBaseDao().update(kmsKmtopicMain);
        return id;
    }

    protected void initCoreServiceFormSetting(IExtendForm form,
                                              IBaseModel model, RequestContext requestContext) throws Exception {
        KmsKmtopicMain mainModel = (KmsKmtopicMain) model;
        // The document's category drives the form setting initialisation, so a model with no
        // category passes null here.
        dispatchCoreService.initFormSetting(form, "kmtopic", mainModel.getDocCategory(), "kmtopic", requestContext);
    }

    protected IBaseModel initBizModelSetting(RequestContext request) throws Exception {
        // Without a categoryId parameter no model is prepared and null is returned.
        String templateId = request.getParameter("categoryId");
        if (StringUtil.isNull(templateId)) {
            return null;
        }
        KmsKmtopicCategory docCategory = getKmsKmtopicCategory(templateId);
        // 根据模板来创建文档对象
        KmsKmtopicMain model = new KmsKmtopicMain();
        model.setDocCategory(docCategory);
        model.setDocCreator(UserUtil.getUser());
        model.setDocCreateTime(new Date());
        model.setDocDept(UserUtil.getUser().getFdParent());
        // Copies the category's posts into a new list, so later edits to the document's posts do
        // not touch the category's collection.
        model.setDocPosts(new ArrayList<>(docCategory.getDocPosts()));
        // The extend file path comes from the category, so the custom fields follow that
        // category's template.
        model.setExtendFilePath(SysPropertyUtil.getExtendFilePath(docCategory));

        return model;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmsKmtopicMain mainModel = (KmsKmtopicMain) modelObj;
        mainModel.setDocCreator(UserUtil.getUser());
        mainModel.setDocCreateTime(new Date());
        mainModel.setDocAlteror(UserUtil.getUser());
        mainModel.setDocAlterTime(new Date());
        // Reads the extended data map before saving it into the model, then leaves persistence to
        // the base add.
        mainModel.getExtendDataModelInfo().getModelData();
        mainModel.getExtendDataModelInfo().saveModelData();
        return super.add(mainModel);
    }

    private static Log logger = LogFactory.getLog(SysDocBaseInfoServiceImp.class);

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Null events, and events whose source is not a topic document, are ignored.
        if (event == null) {
            return;
        }
        Object obj = event.getSource();

        if (!(obj instanceof KmsKmtopicMain)) {
            return;
        }
        // Only a workflow-finish event sets the publish time and updates; a failed update is
        // logged and rethrown as a runtime exception, so the event publisher sees the failure.
        if ((Object) event instanceof Event_SysFlowFinish) {
            KmsKmtopicMain kmtopicMain = (KmsKmtopicMain) obj;
            kmtopicMain.setDocPublishTime(new Date());
            if (kmtopicMain instanceof KmsKmtopicMain) {
                try {
                    update(kmtopicMain);
                } catch (Exception e) {
                    logger.error(e);
                    throw new KmssRuntimeException(e);
                }
            }
        }
    }

    @Override
    public void getAttToDocInfo(JSONObject infoList, KmsKmtopicMainForm form) throws Exception {
        // A null lookup object leaves the form unchanged.
        if (infoList == null) {
            return;
        }
        List<KmsKmtopicCatelogForm> cateLogList = form.getFdCatelogList();
        for (KmsKmtopicCatelogForm kmtopicCatelogForm : cateLogList) {
            List<KmsKmtopicCatelogContentForm> catelogContentFormList = kmtopicCatelogForm.getFdCatelogContentList();
            for (KmsKmtopicCatelogContentForm catelogContent : catelogContentFormList) {
                String fdKmId = catelogContent.getFdKmId();
                // The lookup maps each content's fdKmId to an array of [new doc id, author name];
                // for example key "k1" mapped to ["d1","X"] yields fdKmId "d1", author "X" and the
                // link ending in fdId=d1&fdKnowledgeType=1. Entries with no key are left as they
                // are.
                JSONArray jsonArray = (JSONArray) infoList.get(fdKmId);
                if (jsonArray != null) {
                    String docId = (String) jsonArray.get(0);
                    String authorName = (String) jsonArray.get(1);
                    catelogContent.setFdKmAuthor(authorName);
                    // The old fdKmId is replaced by the mapped document id, so the lookup key is
                    // not kept.
                    catelogContent.setFdKmId(docId);
                    StringBuilder kmLinkBuilder = new StringBuilder("/kms/knowledge/kms_knowledge_base_doc/kmsKnowledgeBaseDoc.do?method=view&fdId=");
                    kmLinkBuilder.append(docId);
                    kmLinkBuilder.append("&fdKnowledgeType=1");
                    String kmLink = kmLinkBuilder.toString();
                    catelogContent.setFdKmLink(kmLink);
                }
            }
        }
    }

    @Override
    public void updateProperty(IExtendForm form, RequestContext requestContext) throws Exception {
        // The ids come as a comma-separated list; empty items are skipped in the loop below.
        String idList = ((KmsKmtopicMainForm) form).getIdList();
        String[] ids = idList.split(",");
        if (ids.length <= 0) {
            return;
        }
        // Field names and values are turned into two arrays taken from the same map and paired by
        // index j.
        Map<String, Object> newValueMap = ((KmsKmtopicMainForm) form).getExtendDataFormInfo().getFormData();
        Object[] obKey = newValueMap.keySet().toArray();
        Object[] obvalue = newValueMap.values().toArray();
        // 数据赋值
        int length = obKey.length;
        String[] extendModelKeyItem = new String[length];
        System.arraycopy(obKey, 0, extendModelKeyItem, 0, length);
        for (int i = 0; i < ids.length; i++) {
            if (!StringUtil.isNull(ids[i])) {
                KmsKmtopicMain kmtopic = (KmsKmtopicMain) this.findByPrimaryKey(ids[i], null, true);
                for (int j = 0; j < extendModelKeyItem.length; j++) {
                    // 取得表单自定义控件类型
                    SysDictExtendProperty extendProperty = (SysDictExtendProperty) this.getExtendPropertyType(
                            extendModelKeyItem[j], kmtopic);
                    Object oValue = sysMetadataParser.formatInputValue(
                            obvalue[j], extendProperty);
                    // With a single id every value is written, so a blank clears the field; with
                    // several ids only non-empty values are written, so for ids "a,b" a value of
                    // "" leaves both documents' field as it was. Map values count only when they
                    // hold entries.
                    if (ids.length == 1 ||
                            (!(oValue instanceof HashMap) && null != oValue && !"".equals(oValue)) ||
                            (oValue instanceof HashMap && !((Map<?, ?>) oValue).isEmpty())) {
                        kmtopic.getExtendDataModelInfo().getModelData().put(extendModelKeyItem[j], oValue);
                    }
                }
                // Each document is persisted on its own, after all its fields are set.
                this.getBaseDao().update(kmtopic);
            }
        }
    }

    // 得到自定义控件类型
    private SysDictCommonProperty getExtendPropertyType(String key, IBaseModel model) throws Exception {
        // Looks the key up in the property map of the model's dictionary.
        return (this.getDictExtendModelMap(model)).get(key);
    }

    private ISysMetadataParser sysMetadataParser;

    public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
        this.sysMetadataParser = sysMetadataParser;
    }

    /**
     * Returns null when the model's dictionary is not an extend model, so it has no custom
     * property map.
     */
    private Map<String, SysDictCommonProperty> getDictExtendModelMap(IBaseModel model) throws Exception {
        SysDictModel dictModel = sysMetadataParser.getDictModel(model);
        if (!((Object) dictModel instanceof SysDictExtendModel)) {
            return null;
        }
        SysDictExtendModel dictExtendModel = (SysDictExtendModel) (Object) dictModel;
        return dictExtendModel.getPropertyMap();
    }

    @Override
    public void updateChgCate(String docIds, String templateId, RequestContext requestInfo) throws Exception {

        // Ids may be separated by commas or semicolons with spaces around them, so "a ; b,c" gives
        // a, b and c.
        String[] ids = docIds.split("\\s*[;,]\\s*");
        List<?> docs = this.findByPrimaryKeys(ids);
        for (int i = 0; i < docs.size(); i++) {
            KmsKmtopicMain mainModel = (KmsKmtopicMain) docs.get(i);
            // 获得之前的自定义字段的值
            Map<String, Object> map = mainModel.getExtendDataModelInfo()
                    .getModelData();
            // 先清掉xml中的自定义字段
            mainModel.setExtendDataXML(null);
            // The old XML and stored extend data are removed before the category changes, so no
            // fields of the old template remain.
            deleteExtendData(mainModel);
            mainModel.setDocCategory(getKmsKmtopicCategory(templateId));
            // 重新修改扩展数据附件信息
            mainModel.setExtendFilePath(SysPropertyUtil
                    .getExtendFilePath(mainModel.getDocCategory()));
            // A fresh extend data holder is bound to the document with its new category and then
            // initialised from the request.
            mainModel.setExtendDataModelInfo(new ExtendDataModelInfo(mainModel));
            sysMetadataService.initModelSetting(requestInfo, mainModel);
            // Loads the new template's field map, which setPropertyValue uses to decide which keys
            // to carry over.
            mainModel.getExtendDataModelInfo().getModelData();
            // 给新模板中同名的自定义字段赋值
            this.setPropertyValue(map, mainModel);
            this.update(mainModel);
        }
    }

    /**
     * 更换文档模板时调用，把原文中的自定义字段值复制到新文档中
     *
     * @param map   旧文档中自定义字段和值的映射MAP
     * @param model 更换模板后的文档
     */
    private void setPropertyValue(Map<String, Object> map, IBaseModel model)
            throws Exception {

        KmsKmtopicMain mainModel = (KmsKmtopicMain) model;

        Map<String, Object> mmap = mainModel.getExtendDataModelInfo()
                .getModelData();
        // Nothing is copied when either the old values or the new template's fields are null or
        // empty.
        if (map == null || map.isEmpty() || mmap == null || mmap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Object>> iter2 = map.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, Object> structure = iter2.next();
            // Only keys the new template also has are copied; for example old {a:1, b:2} and new
            // fields {a, c} give a = 1 with c untouched, and b is dropped.
            if (mmap.containsKey(structure.getKey())) {
                mmap.put(structure.getKey(), structure.getValue());
            }
        }
        // The changed map is saved back into the model before updateChgCate persists it.
        mainModel.getExtendDataModelInfo().saveModelData();
    }

    private Log loggerCheck = LogFactory.getLog(SysAttachmentValidator.class);

    @Override
    public boolean checkModelAuth(IBaseModel baseModel, String signalField,
                                  String listField) throws Exception {
        // A null model is always denied.
        if (baseModel == null) {
            return false;
        }
        if (loggerCheck.isDebugEnabled()) {
            loggerCheck.debug("开始校验附件的主model的开关," + "signalField=" + signalField);
        }
        // 开关字段为true时不允许访问
        Object value = null;
        try {
            // A model without the switch property is treated as having no switch; a true value
            // denies access, and the cast expects a Boolean.
            value = PropertyUtils.getProperty(baseModel, signalField);
        } catch (NoSuchMethodException e) {
        }
        if (value != null && ((Boolean) value).booleanValue()) {
            return false;
        }
        if (loggerCheck.isDebugEnabled()) {
            loggerCheck.debug("开始校验附件的主model的list," + "signalField=" + signalField);
        }
        // 有授权列表时按列表校验当前用户
        Object values = null;
        try {
            values = PropertyUtils.getProperty(baseModel, listField);
        } catch (NoSuchMethodException e) {
        }
        // A non-empty user list decides the result outright; a missing or empty list falls through
        // to the URL check.
        if (values != null) {
            List<?> list = (List<?>) values;
            if (!list.isEmpty()) {
                return UserUtil.checkUserModels(list);
            }
        }
        if (loggerCheck.isDebugEnabled()) {
            loggerCheck.debug("为限制权限,获取附件的主model的URL权限");
        }
        // If the model has no URL in its dictionary, access is denied with a warning; otherwise
        // the current user needs GET permission on that URL.
        if (StringUtil.isNull(ModelUtil.getModelUrl(baseModel))) {
            loggerCheck.warn(ModelUtil.getModelClassName(baseModel)
                    + "对应的数据字典没有配置URL，附件权限校验失败！");
            return false;
        }
        return UserUtil.checkAuthentication(ModelUtil.getModelUrl(baseModel),
                "GET");
    }
}
