/*
 * Shared base for modeling documents, covering both the full workflow kind and the simple kind. It
 * holds the owning module, subject, number, filing and circulation flags, custom business readers
 * and editors, extension data, attachments, tree links and print log. It supplies the
 * model-to-form property map, which subclasses extend, and fills transient info with module paths
 * derived from the module's application. Its temporary access records are of the class named in
 * getTemporaryAuthTMainClass.
 */
package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintLogModel;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.sys.right.interfaces.TemporaryAuthModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 自定义表单
 *
 */
public class ModelingAppModelMainBase extends TemporaryAuthModel implements IAttachment,
        IExtendDataModel, IDocSubjectModel, ISysNotifyModel,
        ISysPrintLogModel, ISysCirculationModel {
    private static final long serialVersionUID = 1L;

    /**
     * 模块
     */
    private ModelingAppModel fdModel;

    @Override
    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * 模块ID
     */
    public String getFdAppModelId() {
        // Derived from the linked module rather than read from the fdAppModelId field, and returns
        // an empty string when no module is set.
        String rtn = "";
        if (this.fdModel != null) {
            rtn = this.fdModel.getFdId();
        }
        return rtn;
    }

    public Date getFdLastModifiedTime() {
        // On first read with no value, the current time is stored and kept, so later reads return
        // that same moment instead of a new time.
        if (this.fdLastModifiedTime == null) {
            this.fdLastModifiedTime = new Date();
        }
        return this.fdLastModifiedTime;
    }

    private String docSubject;

    private String fdAppModelId;

    public String getDocSubjectRegulation() {
        return docSubjectRegulation;
    }

    public void setDocSubjectRegulation(String docSubjectRegulation) {
        this.docSubjectRegulation = docSubjectRegulation;
    }

    private String docSubjectRegulation;

    private String fdNumber;

    public String getFdNumber() {
        return fdNumber;
    }

    public void setFdNumber(String fdNumber) {
        this.fdNumber = fdNumber;
    }

    public ModelingAppModel getFdModel() {
        return fdModel;
    }

    public void setFdModel(ModelingAppModel fdModel) {
        this.fdModel = fdModel;
    }

    /**
     * 是否归档
     */
    protected Boolean fdIsFiling = Boolean.FALSE;

    public Boolean getFdIsFiling() {
        return fdIsFiling;
    }

    public void setFdIsFiling(Boolean fdIsFiling) {
        this.fdIsFiling = fdIsFiling;
    }

    /**
     * 自定义可阅读者
     */
    protected List<SysOrgElement> authBusReaders = new ArrayList<SysOrgElement>();

    /**
     * Starts as an empty list. The setter replaces the list object itself, and the subclass
     * combines this list with all readers during permission recalculation.
     */
    public List<SysOrgElement> getAuthBusReaders() {
        return authBusReaders;
    }

    public void setAuthBusReaders(List<SysOrgElement> authBusReaders) {
        this.authBusReaders = authBusReaders;
    }

    /**
     * 自定义可编辑者
     */
    protected List<SysOrgElement> authBusEditors = new ArrayList<SysOrgElement>();

    /**
     * Starts as an empty list, like the readers, and is combined with all editors in the
     * subclass's editor recalculation.
     */
    public List<SysOrgElement> getAuthBusEditors() {
        return authBusEditors;
    }

    public void setAuthBusEditors(List<SysOrgElement> authBusEditors) {
        this.authBusEditors = authBusEditors;
    }

    @Override
    public Class getFormClass() {
        return ModelingAppModelMainForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built once on first call and then shared. It copies the parent's entries, then maps
        // module and creator fields. For example, fdModel.fdId becomes the form property
        // fdModelId, and docCreator.fdName becomes docCreatorName. Subclasses copy this whole map
        // before adding their own entries.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // 模块
            toFormPropertyMap.put("fdModel.fdName",
                    new ModelConvertor_Common("fdModelName"));
            toFormPropertyMap.put("fdModel.fdId",
                    new ModelConvertor_Common("fdModelId"));
            // 所有者
            toFormPropertyMap.put("docCreator.fdId",
                    new ModelConvertor_Common("docCreatorId"));
            toFormPropertyMap.put("docCreator.fdName",
                    new ModelConvertor_Common("docCreatorName"));
        }
        return toFormPropertyMap;
    }

    /**
     * Created per instance with a reference back to this document.
     */
    private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(
            this);

    @Override
    public ExtendDataModelInfo getExtendDataModelInfo() {
        return extendDataModelInfo;
    }

    private String extendDataXML;

    public String getExtendDataXML() {
        // Read through the lazy-field mechanism, so the value may be loaded on demand rather than
        // taken straight from the field.
        return (String) readLazyField("extendDataXML", extendDataXML);
    }

    public void setExtendDataXML(String extendDataXML) {
        // Both the old and the new value go to writeLazyField, and its return value is what gets
        // stored.
        this.extendDataXML = (String) writeLazyField("extendDataXML",
                this.extendDataXML, extendDataXML);
    }

    private String extendFilePath;

    public String getExtendFilePath() {
        return extendFilePath;
    }

    @Override
    public void setExtendFilePath(String extendFilePath) {
        this.extendFilePath = extendFilePath;
    }

    /*
     * 建模附件
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    @Override
    public AutoHashMap getAttachmentForms() {
        // Returns the same map instance on every call. The map is built for AttachmentDetailsForm
        // entries, so callers change the document's attachments in place.
        return autoHashMap;
    }

    /**
     * 树结构关联
     */
    private List<ModelingAppModelMainTree> modelingAppModelMainTrees = new ArrayList<ModelingAppModelMainTree>();
    private String fdTreeNodeData;

    public List<ModelingAppModelMainTree> getModelingAppModelMainTrees() {
        return modelingAppModelMainTrees;
    }

    public void setModelingAppModelMainTrees(
            List<ModelingAppModelMainTree> modelingAppModelMainTrees) {
        this.modelingAppModelMainTrees = modelingAppModelMainTrees;
    }

    public String getFdTreeNodeData() {
        return fdTreeNodeData;
    }

    public void setFdTreeNodeData(String fdTreeNodeData) {
        this.fdTreeNodeData = fdTreeNodeData;
    }

    private SysPrintLog sysPrintLog = null;

    public SysPrintLog getSysPrintLog() {
        return sysPrintLog;
    }

    public void setSysPrintLog(SysPrintLog sysPrintLog) {
        this.sysPrintLog = sysPrintLog;
    }

    // 是否可流转
    protected Boolean fdCanCircularize;

    public Boolean getFdCanCircularize() {
        // An unset flag counts as true, so documents can be circulated unless the flag is
        // explicitly set to false.
        return (fdCanCircularize == null) ? true : fdCanCircularize;
    }

    public void setFdCanCircularize(Boolean fdCanCircularize) {
        this.fdCanCircularize = fdCanCircularize;
    }

    @Override
    public Map<String, Object> getTransientInfoMap() {
        // Module entries are added only when a module is linked. Otherwise the parent's map is
        // returned unchanged.
        Map<String, Object> rtn = super.getTransientInfoMap();
        if (fdModel != null) {
            rtn.put("custom_module_name",
                    fdModel.getFdApplication().getFdAppName());
            // The prefix is built from the application's id, for example an id of app1 gives
            // sys/modeling/app1.
            String preUrl = new StringBuilder("sys/modeling/")
                    .append(fdModel.getFdApplication().getFdId()).toString();
            rtn.put("custom_module_preUrl", preUrl);
            rtn.put("custom_module_path", "sys/modeling");
        }
        return rtn;
    }


    @Override
    public String getCirculationSeparate() {
        // Always null, and the matching setter ignores its argument, so no circulation separation
        // value is ever kept.
        return null;
    }

    @Override
    public void setCirculationSeparate(String circulationSeparate) {

    }

    @Override
    public String getTemporaryAuthTMainClass() {
        // Fully qualified name given as a string, so it must be updated by hand if
        // ModelingAppModelAuthMain is renamed or moved.
        return "com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelAuthMain";
    }
}
