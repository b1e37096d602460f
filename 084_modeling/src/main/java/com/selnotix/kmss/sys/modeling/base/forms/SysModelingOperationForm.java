/*
 * Holds the request fields of a preset modeling operation and describes how they map onto the
 * SysModelingOperation entity. The setters fill the string fields, and reset clears them between
 * uses. getToModelPropertyMap builds a conversion map once per class and shares it: ten ID fields
 * are linked to entity references, and docCreateTime is registered as a no-convert property.
 * getRealName works out a display name from a resource bundle keyed by the definition type, and
 * falls back to the stored operation name when the lookup comes back empty.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 预置操作
 */
public class SysModelingOperationForm extends ExtendForm {

    // 数据传输对象（HibernateVO）的属性描述对象
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Returns the form to its empty state. Every field assigned here becomes null except
     * fdListViewIdValid, which goes back to "0", the same value its initializer gives, so a reset
     * form and a new form agree on that field. realName, viewModelName and fdApplicationId are not
     * assigned here, so they keep whatever values they held before the reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdType = null;
        fdDesc = null;
        fdDefType = null;
        fdTriggerType = null;
        fdScenesId = null;
        fdScenesName = null;
        fdBehaviorId = null;
        fdBehaviorName = null;
        fdInParam = null;
        fdViewDef = null;
        fdViewType = null;
        fdListViewId = null;
        fdListViewName = null;
        fdViewName = null;
        fdViewId = null;
        fdViewLocation = null;
        fdOperationScenario = null;
        fdPayType = null;
        fdPayMethod = null;
        fdPayeeMerchant = null;
        fdPayUser = null;
        fdPayMoney = null;
        fdOutParam = null;
        fdListViewIdValid = "0";
        fdPcAndMobileType = null;
        fdMobileListViewId =null;
        fdMobileListViewName =null;
        fdPamListViewId =null;
        fdPamListViewName =null;
        fdPamViewId =null;
        fdPamViewName =null;
        fdCollectionViewId =null;
        fdCollectionViewName =null;
        viewModelId = null;
        modelMainId = null;
        modelMainName = null;
        docCreateTime = null;
        docCreatorId = null;
        docCreatorName = null;
        super.reset(mapping, request);
    }

    /**
     * Ties this form to SysModelingOperation as its entity type.
     */
    @Override
    public Class<SysModelingOperation> getModelClass() {
        return SysModelingOperation.class;
    }

    /**
     * 获取或生成数据传输对象（HibernateVO）的属性描述对象
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // 使数据传输对象（HibernateVO）的属性描述对象（toModelPropertyMap）只生成一次
        if (toModelPropertyMap == null) {
            // 生成数据传输对象（HibernateVO）的属性描述对象
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries are copied first, and the ID entries below are added after
            // them. The map is kept in a static field, so it is built on the first call and the
            // same instance serves every form object afterwards; any change made here affects all
            // of them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // docCreateTime is registered with addNoConvertProperty, so this map gives it no
            // convertor, unlike the ID fields that follow.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // Each ID entry pairs a form field with a FormConvertor_IDToModel that holds a model
            // property name and an entity class. Here modelMainId is paired with modelMain of type
            // ModelingAppModel.
            toModelPropertyMap.put("modelMainId",
                    new FormConvertor_IDToModel("modelMain",
                            ModelingAppModel.class));
            // viewModelId also targets ModelingAppModel, so the two fields of the same entity type
            // are kept apart only by their property names, modelMain and viewModel.
            toModelPropertyMap.put("viewModelId",
                    new FormConvertor_IDToModel("viewModel",
                            ModelingAppModel.class));
            // Only the scene ID gets an entry; fdScenesName, like the other name fields, has no
            // convertor in this map.
            toModelPropertyMap.put("fdScenesId",
                    new FormConvertor_IDToModel("fdScenes",
                            SysModelingScenes.class));
            // fdBehaviorId is linked to fdBehavior of type SysModelingBehavior, and fdBehaviorName
            // gets no entry of its own.
            toModelPropertyMap.put("fdBehaviorId",
                    new FormConvertor_IDToModel("fdBehavior",
                            SysModelingBehavior.class));
            // This entry and the next two map fdListViewId, fdMobileListViewId and fdPamListViewId
            // onto three different list-view classes. The form can therefore carry one ID of each
            // kind at the same time.
            toModelPropertyMap.put("fdListViewId",
                    new FormConvertor_IDToModel("fdListView",
                            ModelingAppListview.class));
            toModelPropertyMap.put("fdMobileListViewId",
                    new FormConvertor_IDToModel("fdMobileListView",
                            ModelingAppMobileListView.class));
            toModelPropertyMap.put("fdPamListViewId",
                    new FormConvertor_IDToModel("fdPamListView",
                            ModelingPcAndMobileListView.class));
            // The collection view follows the same pattern, with fdCollectionViewId linked to
            // fdCollectionView of type ModelingAppCollectionView.
            toModelPropertyMap.put("fdCollectionViewId",
                    new FormConvertor_IDToModel("fdCollectionView",
                            ModelingAppCollectionView.class));
            // The form view IDs are split the same way as the list views: fdViewId goes to
            // ModelingAppView and fdPamViewId to ModelingPcAndMobileView.
            toModelPropertyMap.put("fdViewId",
                    new FormConvertor_IDToModel("fdView",
                            ModelingAppView.class));
            toModelPropertyMap.put("fdPamViewId",
                    new FormConvertor_IDToModel("fdPamView",
                            ModelingPcAndMobileView.class));
        }
        // Returns the shared map itself, so anything a caller adds to it shows up for every
        // instance of this form class.
        return toModelPropertyMap;
    }

    // 操作名称（fdName）
    private String fdName;

    // 操作类型（fdType）
    private String fdType;

    // 备注/描述（fdDesc）
    private String fdDesc;

    // 操作定义类型（fdDefType）
    private String fdDefType;

    // 触发（动作）类型（fdTriggerType)
    private String fdTriggerType;

    // 场景ID（fdScenesId）
    private String fdScenesId;

    // 场景名称（fdScenesName）
    private String fdScenesName;

    // 行为ID（fdBehaviorId）
    private String fdBehaviorId;

    // 行为名称（fdBehaviorName）
    private String fdBehaviorName;

    // 输入参数（fdInParam）
    private String fdInParam;

    // 操作触发点（fdViewLocation）
    private String fdViewLocation;

    // 操作场景（fdOperationScenario）
    private String fdOperationScenario;

    // 付款类型（fdPayType）
    private String fdPayType;

    // 付款方式（fdPayMethod）
    private String fdPayMethod;

    // 收款商家（fdPayeeMerchant）
    private String fdPayeeMerchant;

    // 付款人（fdPayUser）
    private String fdPayUser;

    // 支付金额（fdPayMoney）
    private String fdPayMoney;

    // 输出参数（fdOutParam）
    private String fdOutParam;
    
    // 本地化名称
    private String realName;

    /**
     * Starts as "0", and reset puts "0" back, so this field is null only if setFdListViewIdValid
     * is passed null.
     */
    private String fdListViewIdValid = "0";

    // 视图的清单视图配置项
    private Boolean fdViewDef;
    
    // 视图类型
    private String fdViewType;

    /**
     * No conversion map entry exists for this field, so it is handled only by whatever the
     * inherited entries provide.
     */
    private String fdPcAndMobileType;

    // 清单视图ID（fdListViewId）
    private String fdListViewId;

    // 清单视图名称（fdListViewName）
    private String fdListViewName;

    /**
     * Turned into the fdMobileListView reference by its entry in getToModelPropertyMap.
     */
    private String fdMobileListViewId;

    /**
     * Name companion of fdMobileListViewId; reset clears both together, and only the ID has a
     * convertor entry.
     */
    private String fdMobileListViewName;

    /**
     * Turned into the fdPamListView reference of type ModelingPcAndMobileListView by its map
     * entry.
     */
    private String fdPamListViewId;

    /**
     * Cleared together with fdPamListViewId in reset; only the ID has a convertor entry.
     */
    private String fdPamListViewName;
    
    // 收藏视图ID（fdCollectionViewId）
    private String fdCollectionViewId;

    // 收藏视图名称（fdCollectionViewName）
    private String fdCollectionViewName;

    // 表单视图名称（fdViewName）
    private String fdViewName;

    // 表单视图ID（fdViewId）
    private String fdViewId;
    
    /**
     * Turned into the fdPamView reference of type ModelingPcAndMobileView by its map entry.
     */
    private String fdPamViewId;

    /**
     * Cleared together with fdPamViewId in reset; it has no entry in the conversion map.
     */
    private String fdPamViewName;

    // 视图模块ID（viewModelId）
    private String viewModelId;

    // 视图模块名称（viewModelName）
    private String viewModelName;

    // 主应用模块ID（modelMainId）
    private String modelMainId;

    // 主应用模块名称（modelMainName）
    private String modelMainName;

    // 文档创建时间（docCreateTime）
    private String docCreateTime;

    // 文档创建者ID（docCreatorId）
    private String docCreatorId;

    // 文档创建者名称（docCreatorName）
    private String docCreatorName;
    
    // 所属应用ID
    private String fdApplicationId;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    /**
     * Whatever string is stored here is not given a convertor by the map, because docCreateTime is
     * registered as a no-convert property.
     */
    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdTriggerType() {
        return fdTriggerType;
    }

    public void setFdTriggerType(String fdTriggerType) {
        this.fdTriggerType = fdTriggerType;
    }

    public String getFdScenesId() {
        return fdScenesId;
    }

    /**
     * The ID stored here is the value that the fdScenes convertor in getToModelPropertyMap reads.
     */
    public void setFdScenesId(String fdScenesId) {
        this.fdScenesId = fdScenesId;
    }

    public String getFdScenesName() {
        return fdScenesName;
    }

    public void setFdScenesName(String fdScenesName) {
        this.fdScenesName = fdScenesName;
    }

    public String getFdBehaviorId() {
        return fdBehaviorId;
    }

    public void setFdBehaviorId(String fdBehaviorId) {
        this.fdBehaviorId = fdBehaviorId;
    }

    public String getFdBehaviorName() {
        return fdBehaviorName;
    }

    public void setFdBehaviorName(String fdBehaviorName) {
        this.fdBehaviorName = fdBehaviorName;
    }

    public String getFdInParam() {
        return fdInParam;
    }

    public void setFdInParam(String fdInParam) {
        this.fdInParam = fdInParam;
    }

    public String getFdViewLocation() {
        return fdViewLocation;
    }

    public void setFdViewLocation(String fdViewLocation) {
        this.fdViewLocation = fdViewLocation;
    }

    public String getFdOperationScenario() {
        return fdOperationScenario;
    }

    public void setFdOperationScenario(String fdOperationScenario) {
        this.fdOperationScenario = fdOperationScenario;
    }

    public String getFdPayType() {
        return fdPayType;
    }

    public void setFdPayType(String fdPayType) {
        this.fdPayType = fdPayType;
    }

    public String getFdPayMethod() {
        return fdPayMethod;
    }

    public void setFdPayMethod(String fdPayMethod) {
        this.fdPayMethod = fdPayMethod;
    }

    public String getFdPayeeMerchant() {
        return fdPayeeMerchant;
    }

    public void setFdPayeeMerchant(String fdPayeeMerchant) {
        this.fdPayeeMerchant = fdPayeeMerchant;
    }

    public String getFdPayUser() {
        return fdPayUser;
    }

    public void setFdPayUser(String fdPayUser) {
        this.fdPayUser = fdPayUser;
    }

    public String getFdPayMoney() {
        return fdPayMoney;
    }

    public void setFdPayMoney(String fdPayMoney) {
        this.fdPayMoney = fdPayMoney;
    }

    public String getFdOutParam() {
        return fdOutParam;
    }

    public void setFdOutParam(String fdOutParam) {
        this.fdOutParam = fdOutParam;
    }

    /**
     * fdViewDef is the only Boolean field and is null after reset, so a caller that unboxes the
     * result must handle null first.
     */
    public Boolean getFdViewDef() {
        return fdViewDef;
    }

    public void setFdViewDef(Boolean fdViewDef) {
        this.fdViewDef = fdViewDef;
    }

    public String getFdViewType() {
        return fdViewType;
    }

    public void setFdViewType(String fdViewType) {
        this.fdViewType = fdViewType;
    }

    public String getFdListViewId() {
        return fdListViewId;
    }

    /**
     * The value is linked to fdListView through the conversion map, while fdListViewName and
     * fdListViewIdValid are plain fields beside it.
     */
    public void setFdListViewId(String fdListViewId) {
        this.fdListViewId = fdListViewId;
    }

    public String getFdListViewName() {
        return fdListViewName;
    }

    public void setFdListViewName(String fdListViewName) {
        this.fdListViewName = fdListViewName;
    }

    public String getFdCollectionViewId() {
        return fdCollectionViewId;
    }

    public void setFdCollectionViewId(String fdCollectionViewId) {
        this.fdCollectionViewId = fdCollectionViewId;
    }

    public String getFdCollectionViewName() {
        return fdCollectionViewName;
    }

    public void setFdCollectionViewName(String fdCollectionViewName) {
        this.fdCollectionViewName = fdCollectionViewName;
    }

    public String getFdViewName() {
        return fdViewName;
    }

    public void setFdViewName(String fdViewName) {
        this.fdViewName = fdViewName;
    }

    public String getFdViewId() {
        return fdViewId;
    }

    public void setFdViewId(String fdViewId) {
        this.fdViewId = fdViewId;
    }

    public String getViewModelId() {
        return viewModelId;
    }

    public void setViewModelId(String viewModelId) {
        this.viewModelId = viewModelId;
    }

    public String getViewModelName() {
        return viewModelName;
    }

    public void setViewModelName(String viewModelName) {
        this.viewModelName = viewModelName;
    }

    public String getModelMainId() {
        return modelMainId;
    }

    /**
     * The ID set here is resolved through the modelMain entry of the conversion map; modelMainName
     * has no entry.
     */
    public void setModelMainId(String modelMainId) {
        this.modelMainId = modelMainId;
    }

    public String getModelMainName() {
        return modelMainName;
    }

    public void setModelMainName(String modelMainName) {
        this.modelMainName = modelMainName;
    }

    public String getFdDefType() {
        return fdDefType;
    }

    public void setFdDefType(String fdDefType) {
        this.fdDefType = fdDefType;
    }

    public String getFdListViewIdValid() {
        return fdListViewIdValid;
    }

    /**
     * Any string is accepted here; the form only supplies the "0" default, from both the
     * initializer and reset.
     */
    public void setFdListViewIdValid(String fdListViewIdValid) {
        this.fdListViewIdValid = fdListViewIdValid;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    /**
     * fdApplicationId is neither cleared by reset nor listed in the conversion map, so a value set
     * here survives a reset of the form.
     */
    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdPcAndMobileType() {
        return fdPcAndMobileType;
    }

    public void setFdPcAndMobileType(String fdPcAndMobileType) {
        this.fdPcAndMobileType = fdPcAndMobileType;
    }

    public String getFdMobileListViewId() {
        return fdMobileListViewId;
    }

    public void setFdMobileListViewId(String fdMobileListViewId) {
        this.fdMobileListViewId = fdMobileListViewId;
    }

    public String getFdMobileListViewName() {
        return fdMobileListViewName;
    }

    public void setFdMobileListViewName(String fdMobileListViewName) {
        this.fdMobileListViewName = fdMobileListViewName;
    }

    public String getFdPamListViewId() {
        return fdPamListViewId;
    }

    public void setFdPamListViewId(String fdPamListViewId) {
        this.fdPamListViewId = fdPamListViewId;
    }

    public String getFdPamListViewName() {
        return fdPamListViewName;
    }

    public void setFdPamListViewName(String fdPamListViewName) {
        this.fdPamListViewName = fdPamListViewName;
    }

    public String getFdPamViewId() {
        return fdPamViewId;
    }

    public void setFdPamViewId(String fdPamViewId) {
        this.fdPamViewId = fdPamViewId;
    }

    public String getFdPamViewName() {
        return fdPamViewName;
    }

    public void setFdPamViewName(String fdPamViewName) {
        this.fdPamViewName = fdPamViewName;
    }

    /**
     * Works out the name on every call from fdDefType and fdName, so the result follows later
     * changes to either field.
     */
    public String getRealName() {
        // With fdDefType "3", the key is "enums.operation.def.3", looked up in the
        // sys-modeling-base bundle. With fdDefType null, string concatenation gives
        // "enums.operation.def.null".
        String key = "enums.operation.def."+fdDefType;
        String rtn = ResourceUtil.getString(key,"sys-modeling-base");
        // When StringUtil.isNull reports the lookup result as empty, the stored operation name is
        // returned instead. If fdName is also null, the method returns null.
        if (StringUtil.isNull(rtn)) {
            rtn = fdName;
        }
        return rtn;
    }
}
