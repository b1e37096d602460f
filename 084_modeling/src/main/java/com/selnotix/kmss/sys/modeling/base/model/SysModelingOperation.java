/*
 * Persistent settings of a modeling operation: links to a main model, a rule
 * (SysModelingBehavior), a scene and several kinds of view (view, list, collection, mobile list
 * and two PC/mobile configurations), plus string-coded options, payment values and input and
 * output parameter text. Conversion to SysModelingOperationForm uses one static property map,
 * built on first use and shared by all instances, that flattens each linked object into name and
 * id form fields. Five text fields, the two parameter texts and three payment values, go through
 * the parent's lazy-field hooks, while the other fields are plain. Field mappings come from
 * MappingOperationUtil applied to this instance.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataAbstract;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingOperationUtil;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingOperationForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

public class SysModelingOperation extends ModelingFieldMappingDataAbstract
		implements InterceptFieldEnabled {
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<SysModelingOperationForm> getFormClass() {
		return SysModelingOperationForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once on first call and then reused by every instance; the parent's entries are
		// copied first, and this class's entries are added after them.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The creation time is converted as a full date-time value, not as a date alone.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// Each linked object contributes two entries, a name and an id, for example
			// fdScenes.fdName goes to fdScenesName and fdScenes.fdId goes to fdScenesId.
			toFormPropertyMap.put("fdScenes.fdName", "fdScenesName");
			toFormPropertyMap.put("fdScenes.fdId", "fdScenesId");
			toFormPropertyMap.put("fdBehavior.fdName", "fdBehaviorName");
			toFormPropertyMap.put("fdBehavior.fdId", "fdBehaviorId");
			toFormPropertyMap.put("modelMain.fdName", "modelMainName");
			toFormPropertyMap.put("modelMain.fdId", "modelMainId");
			// viewModel is flattened the same way as the view objects, under viewModelName and
			// viewModelId.
			toFormPropertyMap.put("viewModel.fdName", "viewModelName");
			toFormPropertyMap.put("viewModel.fdId", "viewModelId");
			toFormPropertyMap.put("fdView.fdName", "fdViewName");
			toFormPropertyMap.put("fdView.fdId", "fdViewId");
			// The two PC/mobile configurations and the mobile list view get their own name and id
			// pairs, alongside the plain view, list view and collection view.
			toFormPropertyMap.put("fdPamView.fdName", "fdPamViewName");
			toFormPropertyMap.put("fdPamView.fdId", "fdPamViewId");
			toFormPropertyMap.put("fdListView.fdName", "fdListViewName");
			toFormPropertyMap.put("fdListView.fdId", "fdListViewId");
			toFormPropertyMap.put("fdCollectionView.fdName", "fdCollectionViewName");
			toFormPropertyMap.put("fdCollectionView.fdId", "fdCollectionViewId");
			toFormPropertyMap.put("fdMobileListView.fdName", "fdMobileListViewName");
			toFormPropertyMap.put("fdMobileListView.fdId", "fdMobileListViewId");
			toFormPropertyMap.put("fdPamListView.fdName", "fdPamListViewName");
			toFormPropertyMap.put("fdPamListView.fdId", "fdPamListViewId");
			// The application id here is reached through the main model, whereas
			// SysModelingBehavior reaches it through its target model.
			toFormPropertyMap.put("modelMain.fdApplication.fdId",
					"fdApplicationId");
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// Adds no behavior beyond the parent's recalculation.
		super.recalculateFields();
	}

	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	private String fdDesc;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	private Date docCreateTime;

	/**
	 * 创建时间
	 */
	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	private SysOrgPerson docCreator;

	@Override
	public SysOrgPerson getDocCreator() {
		return this.docCreator;
	}
	@Override
	public void setDocCreator(SysOrgPerson creator) {
		this.docCreator = creator;
	}

	/**
	 * 操作类型
	 */
	private String fdTriggerType; // 0 查看模式 1 快速搜索

	public String getFdTriggerType() {
		return fdTriggerType;
	}

	public void setFdTriggerType(String fdTriggerType) {
		this.fdTriggerType = fdTriggerType;
	}

	/**
	 * 选择场景
	 */
	private SysModelingScenes fdScenes;

	public SysModelingScenes getFdScenes() {
		return fdScenes;
	}

	public void setFdScenes(SysModelingScenes fdScenes) {
		this.fdScenes = fdScenes;
	}

	/**
	 * 执行的规则
	 */
	private SysModelingBehavior fdBehavior;

	/**
	 * Holds the rule entity this operation runs; the form map exposes only its name and id.
	 */
	public SysModelingBehavior getFdBehavior() {
		return fdBehavior;
	}

	public void setFdBehavior(SysModelingBehavior fdBehavior) {
		this.fdBehavior = fdBehavior;
	}

	/**
	 * 前置参数
	 */
	private String fdInParam;

	public String getFdInParam() {
		// Read through readLazyField instead of returning the field directly, like the other four
		// hooked text fields.
		return (String) readLazyField("fdInParam", fdInParam);
	}

	public void setFdInParam(String fdInParam) {
		// The field takes writeLazyField's return value, not the argument directly.
		this.fdInParam = (String) writeLazyField("fdInParam", this.fdInParam, fdInParam);
	}

	/**
	 * 视图渠道位置
	 */
	private String fdViewLocation;

	public String getFdViewLocation() {
		return fdViewLocation;
	}

	public void setFdViewLocation(String fdViewLocation) {
		this.fdViewLocation = fdViewLocation;
	}

	/**
	 * 操作场景
	 */
	private String fdOperationScenario;

	public String getFdOperationScenario() {
		return fdOperationScenario;
	}

	public void setFdOperationScenario(String fdOperationScenario) {
		this.fdOperationScenario = fdOperationScenario;
	}

	/**
	 * 付款类型
	 */
	private String fdPayType;

	public String getFdPayType() {
		return fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	/**
	 * 付款方式
	 */
	private String fdPayMethod;

	public String getFdPayMethod() {
		return fdPayMethod;
	}

	public void setFdPayMethod(String fdPayMethod) {
		this.fdPayMethod = fdPayMethod;
	}

	/**
	 * 收款商户
	 */
	private String fdPayeeMerchant;
	public String getFdPayeeMerchant() {
		// Read through the lazy-field hook; the setter below stores writeLazyField's return value.
		return (String) readLazyField("fdPayeeMerchant", fdPayeeMerchant);
	}

	public void setFdPayeeMerchant(String fdPayeeMerchant) {
		this.fdPayeeMerchant = (String) writeLazyField("fdPayeeMerchant", this.fdPayeeMerchant, fdPayeeMerchant);
	}

	/**
	 * 付款人
	 */
	private String fdPayUser;
	public String getFdPayUser() {
		// Read through the lazy-field hook, the same way as the merchant and amount fields.
		return (String) readLazyField("fdPayUser", fdPayUser);
	}

	public void setFdPayUser(String fdPayUser) {
		this.fdPayUser = (String) writeLazyField("fdPayUser", this.fdPayUser, fdPayUser);
	}

	/**
	 * 支付金额
	 */
	private String fdPayMoney;
	public String getFdPayMoney() {
		// The amount is kept as text, and no numeric parsing or range check happens in this class.
		return (String) readLazyField("fdPayMoney", fdPayMoney);
	}

	public void setFdPayMoney(String fdPayMoney) {
		this.fdPayMoney = (String) writeLazyField("fdPayMoney", this.fdPayMoney, fdPayMoney);
	}

	/**
	 * 输出参数
	 */
	private String fdOutParam;
	public String getFdOutParam() {
		// Read through the lazy-field hook; the setter below stores writeLazyField's return value.
		return (String) readLazyField("fdOutParam", fdOutParam);
	}

	public void setFdOutParam(String fdOutParam) {
		this.fdOutParam = (String) writeLazyField("fdOutParam", this.fdOutParam, fdOutParam);
	}

	/**
	 * 视图定义
	 */
	private Boolean fdViewDef;

	/**
	 * A Boolean wrapper, so besides true and false the value can also be null when it was never
	 * set.
	 */
	public Boolean getFdViewDef() {
		return fdViewDef;
	}

	public void setFdViewDef(Boolean fdViewDef) {
		this.fdViewDef = fdViewDef;
	}

	/**
	 * 视图类型
	 */
	private String fdViewType;

	public String getFdViewType() {
		return fdViewType;
	}

	public void setFdViewType(String fdViewType) {
		this.fdViewType = fdViewType;
	}

	/**
	 * 视图菜单
	 */
	private ModelingAppView fdView;

	/**
	 * The view references are independent fields, and nothing in this class ties which of them is
	 * set to fdViewType or fdViewLocation.
	 */
	public ModelingAppView getFdView() {
		return fdView;
	}

	public void setFdView(ModelingAppView fdView) {
		this.fdView = fdView;
	}

	/**
	 * 列表视图
	 */
	private ModelingAppListview fdListView;

	public ModelingAppListview getFdListView() {
		return fdListView;
	}

	public void setFdListView(ModelingAppListview fdListView) {
		this.fdListView = fdListView;
	}

	/**
	 * 汇总视图
	 */
	private ModelingAppCollectionView fdCollectionView;

	public ModelingAppCollectionView getFdCollectionView() {
		return fdCollectionView;
	}

	public void setFdCollectionView(ModelingAppCollectionView fdCollectionView) {
		this.fdCollectionView = fdCollectionView;
	}

	/**
	 * 模型
	 */
	private ModelingAppModel modelMain;

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	/**
	 * 定义类型
	 */
	private String fdDefType;

	public String getFdDefType() {
		return fdDefType;
	}

	public void setFdDefType(String fdDefType) {
		this.fdDefType = fdDefType;
	}

	/**
	 * 类型（判断配置）
	 */
	private String fdJudgeConfig;
	public String getFdJudgeConfig() {
		return fdJudgeConfig;
	}

	public void setFdJudgeConfig(String fdJudgeConfig) {
		this.fdJudgeConfig = fdJudgeConfig;
	}

	/**
	 * 关联视图
	 */
	private ModelingAppModel viewModel;

	public ModelingAppModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(ModelingAppModel viewModel) {
		this.viewModel = viewModel;
	}

	/**
	 * 类型（判断类型）
	 */
	private String fdJudgeType;
	public String getFdJudgeType() {
		return fdJudgeType;
	}

	public void setFdJudgeType(String fdJudgeType) {
		this.fdJudgeType = fdJudgeType;
	}

	
	/**
	 * A new operation starts with the text "0" here instead of null until the setter changes it.
	 */
	private String fdListViewIdValid = "0";
	public String getFdListViewIdValid() {
		return fdListViewIdValid;
	}

	public void setFdListViewIdValid(String fdListViewIdValid) {
		this.fdListViewIdValid = fdListViewIdValid;
	}

	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		// A new MappingOperationUtil is built on each call, so nothing is cached between calls.
		MappingOperationUtil mappingOperationUtil = new MappingOperationUtil(this);
		return mappingOperationUtil.fieldMappings();
	}
	
	/**
	 * 移动端PC端一致类型
	 */
	private String fdPcAndMobileType;
	public String getFdPcAndMobileType() {
		return fdPcAndMobileType;
	}
	public void setFdPcAndMobileType(String fdPcAndMobileType) {
		this.fdPcAndMobileType = fdPcAndMobileType;
	}
	
	/**
	 * pc移动流视图配置
	 */
	private ModelingPcAndMobileView fdPamView;
	/**
	 * Flattened in the form map as fdPamViewName and fdPamViewId.
	 */
	public ModelingPcAndMobileView getFdPamView() {
		return fdPamView;
	}
	public void setFdPamView(ModelingPcAndMobileView fdPamView) {
		this.fdPamView = fdPamView;
	}
	
	/**
	 * 移动端应用--手机列表视图
	 */
	private ModelingAppMobileListView fdMobileListView;
	/**
	 * Flattened in the form map as fdMobileListViewName and fdMobileListViewId.
	 */
	public ModelingAppMobileListView getFdMobileListView() {
		return fdMobileListView;
	}
	public void setFdMobileListView(ModelingAppMobileListView fdMobileListView) {
		this.fdMobileListView = fdMobileListView;
	}
	
	/**
	 * pc移动流列表视图配置
	 */
	private ModelingPcAndMobileListView fdPamListView;
	/**
	 * Flattened in the form map as fdPamListViewName and fdPamListViewId.
	 */
	public ModelingPcAndMobileListView getFdPamListView() {
		return fdPamListView;
	}
	public void setFdPamListView(ModelingPcAndMobileListView fdPamListView) {
		this.fdPamListView = fdPamListView;
	}
	
}
