/*
 * Context for sending a dynamic message about a document model. Subject, creator, creator names,
 * category, category name and URL each come from an explicit setter or are worked out from the
 * model on the first get, then kept in a field. Lookup uses model interfaces first, then the data
 * dictionary's property map, then the flow definition's template property. Reflection failures are
 * rethrown as RuntimeException.
 */
package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 发送动态消息上下文接口
 *
 */
public class SendDynamicInfoContext {
    /**
     * Property names looked up in the model's dictionary entry when the model does not implement
     * the matching interface.
     */
    public static final String DOC_SUBJECT = "docSubject";//string 主题
    public static final String DOC_CREATOR = "docCreator";//SysOrgPerson
    public static final String DOC_CATEGORY = "docCategory";//IBaseModel如果实现了 ISysSimpleCategoryModel或者IBaseTemplateModel 接口会调用其fdName属性
    private IBaseModel model;
    private String docSubject;
    private String docCreatorName;
    private String docCreatorLoginName;
    private SysOrgPerson docCreator;
    private IBaseModel docCategory;
    private String docCategoryName;
    /**
     * Created lazily by getProperties, so it stays null until first read or set.
     */
    private Map<String, Object> properties;

    private String docUrl;

    /**
     * With the no-argument constructor the model stays null, so every getter returns only what its
     * setter stored.
     */
    public SendDynamicInfoContext(IBaseModel model) {
        this.model = model;
    }

    public SendDynamicInfoContext() {
    }

    private SysDictModel getModelDictData() {
        if (model == null) {
            return null;
        }
        // The dictionary entry is cached on the model itself, so later calls, from this or any
        // other context, skip the SysDataDict lookup.
        if (model.getSysDictModel() != null) {
            return model.getSysDictModel();
        }
        SysDictModel dict = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
        model.setSysDictModel(dict);
        return dict;
    }

    public String getDocSubject() {
        // A value is only cached when it is non-null; a model without a subject is looked up again
        // on every call.
        if (docSubject == null
                && model != null) {
            try {
                // Lookup order: the IDocSubjectModel interface, then a docSubject property, then
                // fdName. A model with none of these leaves the subject null.
                if (model instanceof IDocSubjectModel) {
                    docSubject = ((IDocSubjectModel) model).getDocSubject();
                } else if (getModelDictData().getPropertyMap().containsKey(DOC_SUBJECT)) {
                    docSubject = (String) PropertyUtils.getProperty(model, DOC_SUBJECT);
                } else if (getModelDictData().getPropertyMap().containsKey("fdName")) {
                    docSubject = (String) PropertyUtils.getProperty(model, "fdName");
                }
            } catch (Exception e) {
                // Any reflection failure, or a non-String property value, surfaces as this
                // unchecked exception.
                throw new RuntimeException("can't find docSubject form model", e);
            }
        }
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getDocCreatorName() {
        // Derived from the creator and cached, so a later setDocCreator does not change a name
        // already read.
        if (docCreatorName == null
                && getDocCreator() != null) {
            docCreatorName = getDocCreator().getFdName();
        }
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreatorLoginName() {
        if (docCreatorLoginName == null
                && getDocCreator() != null) {
            docCreatorLoginName = getDocCreator().getFdLoginName();
        }
        return docCreatorLoginName;
    }

    public void setDocCreatorLoginName(String docCreatorLoginName) {
        this.docCreatorLoginName = docCreatorLoginName;
    }

    public SysOrgPerson getDocCreator() {
        if (docCreator == null
                && model != null) {
            try {
                // The interface is checked before the dictionary, so a model with both uses
                // getDocCreator directly.
                if (model instanceof IBaseCreateInfoModel) {
                    docCreator = ((IBaseCreateInfoModel) model).getDocCreator();
                } else if (getModelDictData().getPropertyMap().containsKey(DOC_CREATOR)) {
                    SysOrgElement creator = (SysOrgElement) PropertyUtils.getProperty(model, DOC_CREATOR);
                    if (creator instanceof SysOrgPerson) {
                        docCreator = (SysOrgPerson) creator;
                    } else {
                        ISysOrgCoreService service = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
                        // A creator that is not already a SysOrgPerson goes through the core
                        // service's format before the cast. A result that is not a person throws
                        // ClassCastException, which the catch wraps.
                        docCreator = (SysOrgPerson) service.format(creator);
                    }

                }
            } catch (Exception e) {
                throw new RuntimeException("can't find docCreator form model", e);
            }
        }
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public IBaseModel getDocCategory() {
        if (docCategory == null
                && model != null) {
            try {


                // The category is the template property named by the flow definition for the
                // model's class. Without a flow definition or template property name it stays
                // null.
                SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByMain(ModelUtil.getModelClassName(model));
                if (flowDef != null) {
                    String propName = flowDef.getTemplatePropertyName();
                    if (propName != null) {
                        docCategory = (IBaseModel) PropertyUtils.getProperty(model, propName);
                    }
                }

            } catch (Exception e) {
                throw new RuntimeException("can't find docCreator form model", e);
            }
        }
        return docCategory;
    }

    public void setDocCategory(IBaseModel docCategory) {
        this.docCategory = docCategory;
    }

    public String getDocCategoryName() {
        if (docCategoryName == null
                && getDocCategory() != null) {
            IBaseModel docCategory = getDocCategory();
            // Only template or simple-category models give a name; other category types leave it
            // null.
            if (docCategory instanceof IBaseTemplateModel) {
                docCategoryName = ((IBaseTemplateModel) docCategory).getFdName();
            } else if (docCategory instanceof ISysSimpleCategoryModel) {
                docCategoryName = ((ISysSimpleCategoryModel) docCategory).getFdName();
            }
        }
        return docCategoryName;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
    }

    /**
     * 自定义业务设计时用到的其他属性
     */
    public Map<String, Object> getProperties() {
        if (properties == null) {
            // The getter never returns null; after setProperties(null) a new empty map is created
            // on the next read.
            properties = new HashMap<String, Object>();
        }
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public IBaseModel getModel() {
        return model;
    }

    public void setModel(IBaseModel model) {
        // Values already cached from the previous model are kept; only fields still null are
        // derived from the new one.
        this.model = model;
    }

    public String getDocUrl() {
        if (docUrl == null
                && model != null) {
            // The URL comes from ModelUtil for the model and is then kept until setDocUrl replaces
            // it.
            docUrl = ModelUtil.getModelUrl(model);
        }

        return docUrl;
    }

    public void setDocUrl(String url) {
        docUrl = url;
    }
}
