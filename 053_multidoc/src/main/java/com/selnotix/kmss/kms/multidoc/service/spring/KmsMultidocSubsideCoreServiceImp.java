/*
 * Links a main document model to its attached KmsMultidocSubside record and hands all storage and
 * form conversion to the injected IKmsMultidocSubsideService. There are two routes to that record:
 * models that implement IKmsMultidocSubsideModel expose it directly, and other models for which
 * ModuleDictUtil.isRequired is true reach it through ModuleCenter's mechanism lookup. Before add
 * and update, the record is stamped with the owner's id, class name and a key. Form conversion
 * uses the same two routes. The service setter must run before any of these calls.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocSubsideForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideCoreService;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideModel;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmsMultidocSubsideCoreServiceImp extends BaseCoreOuterServiceImp implements IKmsMultidocSubsideCoreService {

    /**
     * Every method delegates to this service, so it must be injected through the setter before the
     * first call.
     */
    private IKmsMultidocSubsideService kmsMultidocSubsideService;

    public void setKmsMultidocSubsideService(
            IKmsMultidocSubsideService kmsMultidocSubsideService) {
        this.kmsMultidocSubsideService = kmsMultidocSubsideService;
    }

    @Override
    public void add(IBaseModel model) throws Exception {
        // Direct route first, mechanism route second. Both helpers return null for a record
        // without fdId, and then nothing is added.
        if (model instanceof IKmsMultidocSubsideModel) {
            KmsMultidocSubside subside = getTemple(model);
            if(subside != null) {
                kmsMultidocSubsideService.add(subside);
            }
        } else if (ModuleDictUtil.isRequired(model, IKmsMultidocSubsideModel.class)) {
            KmsMultidocSubside subside = getTemplateCarefully(model);
            if(subside != null) {
                kmsMultidocSubsideService.add(subside);
            }
        }
    }

    @Override
    public void update(IBaseModel model) throws Exception {
        // Same routing as add. A missing record, or one with a null fdId, is skipped silently and
        // not updated.
        if (model instanceof IKmsMultidocSubsideModel) {
            KmsMultidocSubside subside = getTemple(model);
            if(subside != null) {
                kmsMultidocSubsideService.update(subside);
            }
        } else if (ModuleDictUtil.isRequired(model, IKmsMultidocSubsideModel.class)) {
            KmsMultidocSubside subside = getTemplateCarefully(model);
            if(subside != null) {
                    kmsMultidocSubsideService.update(subside);
            }
        }
    }

    @Override
    public void delete(IBaseModel model) throws Exception {
        // No record is extracted here. deleteCoreModels receives the owner model itself, for
        // either route.
        if (model instanceof IKmsMultidocSubsideModel || ModuleDictUtil.isRequired(model, IKmsMultidocSubsideModel.class))
            kmsMultidocSubsideService.deleteCoreModels(model);
    }

    @Override
    public void convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        // This branch needs both the form and the model to implement the interfaces. If only one
        // does, control falls through to the mechanism check on the form.
        if (form instanceof IKmsMultidocSubsideForm
                && model instanceof IKmsMultidocSubsideModel) {
            IKmsMultidocSubsideForm mainForm = (IKmsMultidocSubsideForm) form;
            IKmsMultidocSubsideModel mainModel = (IKmsMultidocSubsideModel) model;
            KmsMultidocSubsideForm templeForm = mainForm.getKmsMultidocSubsideForm();
            KmsMultidocSubside templeModel = mainModel.getKmsMultidocSubSide();
            // Ties the record form to its owner before conversion. The owner id comes from the
            // main form's fdId and the owner name from the model's class name.
            templeForm.setFdModelId(form.getFdId());
            templeForm.setFdModelName(ModelUtil.getModelClassName(model));
            // Runs before the service converts, so whatever it sets on templeForm and templeModel
            // is already there when convertFormToModel reads them.
            associateMech2Main(model, templeForm, templeModel);
            // The model returned by the service is the one set back on the owner.
            templeModel = (KmsMultidocSubside) kmsMultidocSubsideService.convertFormToModel(templeForm, templeModel, requestContext);
            mainModel.setKmsMultidocSubside(templeModel);
        } else if (ModuleDictUtil.isRequired(form, IKmsMultidocSubsideModel.class)) {
            KmsMultidocSubsideForm templateForm = ModuleCenter.enhanceBean(form).getMechanismForm(KmsMultidocSubsideForm.class);
            KmsMultidocSubside template = ModuleCenter.enhanceBean(model).getMechanismModel(KmsMultidocSubside.class);

            // A missing mechanism form is replaced by an empty one, so conversion and setMechanism
            // still run.
            if (templateForm == null) {
                templateForm = new KmsMultidocSubsideForm();
            }

            associateMech2Main(model, templateForm, template);
            template = (KmsMultidocSubside) kmsMultidocSubsideService.convertFormToModel(templateForm, template, requestContext);
            ModuleCenter.enhanceBean(model).setMechanism(template);
        }
    }

    @Override
    public void convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        if (form instanceof IKmsMultidocSubsideForm
                && model instanceof IKmsMultidocSubsideModel) {
            IKmsMultidocSubsideForm mainForm = (IKmsMultidocSubsideForm) form;
            IKmsMultidocSubsideModel mainModel = (IKmsMultidocSubsideModel) model;
            KmsMultidocSubsideForm templeForm = mainForm.getKmsMultidocSubsideForm();
            // Only the first record found for the owner is copied into the form. A null or empty
            // list leaves the form as it was.
            List list = kmsMultidocSubsideService.getCoreModels(mainModel, null);
            if (list != null && list.size() > 0) {
                kmsMultidocSubsideService.convertModelToForm(templeForm, (IBaseModel) list.get(0), requestContext);
            }
        } else if (ModuleDictUtil.isRequired(model, IKmsMultidocSubsideModel.class)) {
            KmsMultidocSubsideForm templateForm = ModuleCenter.enhanceBean(form).getMechanismForm(KmsMultidocSubsideForm.class);
            List list = kmsMultidocSubsideService.getCoreModels(model, null);
            if (list != null && list.size() > 0) {
                kmsMultidocSubsideService.convertModelToForm(templateForm, (IBaseModel) list.get(0), requestContext);
            }
        }
    }

    /**
     * Used only after add or update has checked instanceof IKmsMultidocSubsideModel, so the cast
     * holds. Returns null when no record is attached or its fdId is null.
     */
    private KmsMultidocSubside getTemple(IBaseModel model) {
        IKmsMultidocSubsideModel mainModel = (IKmsMultidocSubsideModel) model;
        KmsMultidocSubside kmsKnowledgeSubside = mainModel.getKmsMultidocSubSide();
        if (kmsKnowledgeSubside != null && kmsKnowledgeSubside.getFdId() != null)
            return initTemplate(model, kmsKnowledgeSubside);
        return null;
    }

    /**
     * Mechanism counterpart of getTemple, with the same null rule for a missing record or fdId.
     */
    private KmsMultidocSubside getTemplateCarefully(IBaseModel model) {
        KmsMultidocSubside subside = ModuleCenter.enhanceBean(model).getMechanismModel(KmsMultidocSubside.class);
        if (subside != null && subside.getFdId() != null)
            return initTemplate(model, subside);

        return null;
    }

    /**
     * Changes the given record in place and returns it. fdKey keeps its value when
     * StringUtil.isNotNull holds, otherwise it takes the record's own fdId. For example, an empty
     * key with fdId "a1" gives fdKey "a1".
     */
    private KmsMultidocSubside initTemplate(IBaseModel model, KmsMultidocSubside kmsKnowledgeSubside) {
        String modelId = model.getFdId();
        String mdoelName = ModelUtil.getModelClassName(model);
        String fdKey = StringUtil.isNotNull(kmsKnowledgeSubside.getFdKey()) ? kmsKnowledgeSubside.getFdKey() : kmsKnowledgeSubside.getFdId();
        kmsKnowledgeSubside.setFdModelId(modelId);
        kmsKnowledgeSubside.setFdModelName(mdoelName);
        kmsKnowledgeSubside.setFdKey(fdKey);
        return kmsKnowledgeSubside;
    }
}
