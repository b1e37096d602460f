/*
 * Adds smart tag handling to the save, edit, copy and delete steps of any main model that
 * implements IKmsSmartTagModel, and ignores all others. convertFormToModel copies the sub-form
 * into a SmartTag on the model, or clears it and deletes the stored record when ids or names are
 * blank. add and update then create any missing tag-library entries before persisting the record
 * through kmsSmartTagService. convertModelToForm and cloneModelToForm read the stored record back
 * into the sub-form. Both services are injected by setter and must be set before any hook runs.
 */
package com.selnotix.kmss.kms.common.smartlabel.service.impl;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.kms.common.smartlabel.forms.SmartTagForm;
import com.selnotix.kmss.kms.common.smartlabel.interfaces.IKmsSmartTagCoreService;
import com.selnotix.kmss.kms.common.smartlabel.interfaces.IKmsSmartTagForm;
import com.selnotix.kmss.kms.common.smartlabel.interfaces.IKmsSmartTagModel;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;
import com.selnotix.kmss.kms.common.smartlabel.service.IKmsSmartTagService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsSmartTagCoreServiceImpl extends BaseCoreOuterServiceImp
        implements IKmsSmartTagCoreService, ICoreOuterService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private IKmsSmartTagService kmsSmartTagService;
    private ISysTagTagsService sysTagTagsService;

    /**
     * Saves a new record only when both the tag ids and the tag names are non-blank. The tag
     * library is written first, so an exception thrown there stops the record from being added.
     */
    public void add(IBaseModel model) throws Exception {
        if (!isSmartTagModel(model)) {
            return;
        }
        IKmsSmartTagModel kmsSmartTagModel = (IKmsSmartTagModel) model;
        SmartTag smartTag = kmsSmartTagModel.getSmartTag();
        if (smartTag == null 
                || StringUtils.isBlank(smartTag.getFdTagIds()) 
                || StringUtils.isBlank(smartTag.getFdTagNames())) {
            return;
        }
        //1.需要保存到标签库中去
        this.saveTagTags(smartTag.getFdTagNames());
        //2.保存到智能标签记录表中
        kmsSmartTagService.add(smartTag);
    }

    /**
     * Removes every smart tag record linked to the model through deleteCoreModels.
     */
    @Override
    public void delete(IBaseModel model) throws Exception {
        if (!isSmartTagModel(model)) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("删除相关的智能标签记录");
        }
        // 删除相关智能标签记录
        kmsSmartTagService.deleteCoreModels(model);
    }

    /**
     * Only a null SmartTag stops the update here; the blank check is done in convertFormToModel,
     * which sets the tag to null for blank input.
     */
    public void update(IBaseModel model) throws Exception {
        if (!isSmartTagModel(model)) {
            return;
        }
        IKmsSmartTagModel kmsSmartTagModel = (IKmsSmartTagModel) model;
        SmartTag smartTag = kmsSmartTagModel.getSmartTag();
        if (smartTag == null) {
            return;
        }
        // 1.需要保存到标签库中去
        this.saveTagTags(smartTag.getFdTagNames());
        // 2.更新智能标签记录表
        kmsSmartTagService.update(smartTag);
    }

    public void convertFormToModel(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        if (!(isSmartTagForm(form) && isSmartTagModel(model))) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("将智能标签机制设置从Form转成Model");
        }
        SmartTagForm smartTagForm = ((IKmsSmartTagForm) form)
                .getSmartTagForm();
        // The sub-form is stamped with the main model's id and class name so the SmartTag built
        // below is linked to this model.
        smartTagForm.setFdModelId(model.getFdId());
        smartTagForm.setFdModelName(ModelUtil.getModelClassName(model));
        IKmsSmartTagModel kmsSmartTagModel = (IKmsSmartTagModel) model;
        //如果前台为空
        if (StringUtils.isBlank(smartTagForm.getFdTagIds()) || StringUtils.isBlank(smartTagForm.getFdTagNames())) {
            // Blank input clears the model's tag and deletes any stored record. After that, add
            // and update both return early.
            kmsSmartTagService.deleteCoreModels(model);
            kmsSmartTagModel.setSmartTag(null);
            return;
        }
        // An existing stored record is reused so its other fields are kept; the five fields set
        // below, fdId included, are always overwritten from the sub-form.
        SmartTag smartTag = kmsSmartTagService.getCoreModel(model);
        if (smartTag == null) {
            smartTag = new SmartTag();
        }
        smartTag.setFdId(smartTagForm.getFdId());
        smartTag.setFdModelId(smartTagForm.getFdModelId());
        smartTag.setFdModelName(smartTagForm.getFdModelName());
        smartTag.setFdTagIds(smartTagForm.getFdTagIds());
        smartTag.setFdTagNames(smartTagForm.getFdTagNames());
        kmsSmartTagModel.setSmartTag(smartTag);
    }

    public void convertModelToForm(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        if (!(isSmartTagForm(form) && isSmartTagModel(model))) {
            return;
        }
        // When no record is stored, the sub-form is left as it was.
        SmartTag smartTag = kmsSmartTagService.getCoreModel(model);
        if (smartTag == null) {
            return;
        }
        SmartTagForm sForm = ((IKmsSmartTagForm) form)
                .getSmartTagForm();
        sForm.setFdId(smartTag.getFdId());
        sForm.setFdModelId(smartTag.getFdModelId());
        sForm.setFdModelName(smartTag.getFdModelName());
        sForm.setFdTagIds(smartTag.getFdTagIds());
        sForm.setFdTagNames(smartTag.getFdTagNames());
    }

    private boolean isSmartTagModel(IBaseModel model) {
        return model instanceof IKmsSmartTagModel;
    }

    private boolean isSmartTagForm(IExtendForm form) {
        return form instanceof IKmsSmartTagForm;
    }

    public IKmsSmartTagService getKmsSmartTagService() {
        return kmsSmartTagService;
    }

    public void setKmsSmartTagService(IKmsSmartTagService kmsSmartTagService) {
        this.kmsSmartTagService = kmsSmartTagService;
    }

    public ISysTagTagsService getSysTagTagsService() {
        return sysTagTagsService;
    }

    public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
        this.sysTagTagsService = sysTagTagsService;
    }

    /**
     * Splits the names on ';' and creates a library entry for each name that findByTagName returns
     * nothing for. A new entry gets both quote counts set to 1 and the current user as creator
     * when there is one. Existing tags are left unchanged, and a null string does nothing.
     * Example: "java;spring" with only "java" stored adds one entry, "spring". Java's split drops
     * trailing empty pieces, so "a;b;" gives two names, but "a;;b" yields an empty middle name
     * that is looked up too.
     */
    private void saveTagTags(String tagNamesParam) throws Exception {
        if (Objects.isNull(tagNamesParam)) {
            return;
        }
        List<String> tagNames = Arrays.asList(tagNamesParam.split(";"));
        for (String tagName : tagNames) {
            List<SysTagTags> sysTagTags = sysTagTagsService.findByTagName(tagName);
            if (CollectionUtils.isEmpty(sysTagTags)) {
                SysOrgPerson sysOrgPerson = UserUtil.getUser();
                SysTagTags toDBSysTagTags = new SysTagTags();
                toDBSysTagTags.setFdName(tagName);
                toDBSysTagTags.setFdCountQuoteTimes(new Integer(1));
                toDBSysTagTags.setFdQuoteTimes(new Integer(1));
                toDBSysTagTags.setFdStatus(Constant.SYS_TAG_STATUS_INTEGER_TRUE);
                toDBSysTagTags.setFdIsPrivate(Constant.SYS_TAG_INTEGER_PRIVATE);
                toDBSysTagTags.setDocCreateTime(new Date());
                if (sysOrgPerson != null) {
                    toDBSysTagTags.setDocCreator(sysOrgPerson);
                }
                sysTagTagsService.add(toDBSysTagTags);
            }
        }

    }

    /**
     * Fills the sub-form for a copy of the source document. fdId is cleared and fdModelId comes
     * from the form's own id, while the model name, tag ids and tag names are copied from the
     * source record.
     */
    public void cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        if (!(isSmartTagForm(form) && isSmartTagModel(model))) {
            return;
        }
        SmartTag smartTag = kmsSmartTagService.getCoreModel(model);
        if (smartTag == null) {
            return;
        }
        SmartTagForm sForm = ((IKmsSmartTagForm) form).getSmartTagForm();
        sForm.setFdId(null);
        sForm.setFdModelId(form.getFdId());
        sForm.setFdModelName(smartTag.getFdModelName());
        sForm.setFdTagIds(smartTag.getFdTagIds());
        sForm.setFdTagNames(smartTag.getFdTagNames());
    }
}
