/*
 * Manages modeling operations: it saves, updates and deletes them, keeps their linked permission
 * roles, view-operation links and list views in step, and creates each app model's default
 * operations. It also runs custom operations, pays for them and sends the browser where to go
 * next. doOperation either returns a user-input prompt or runs the trigger service once per record
 * id, then builds a redirect URL from the operation's view type. The payment path runs in three
 * calls: doCheckPayment, then doPayOperation, which creates an order under a key of the form
 * userId_recordId_key, then doUpdatePayInfo, which checks that key and writes the paid result back
 * to the form. Collaborating services are fetched from Spring by bean name on first use and cached
 * in fields. An fdType of "0" marks a default operation, which doCheckPayment, doPayOperation,
 * doUpdatePayInfo and doOperation all refuse.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.proxy.IDynamicProxy;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.auth.constant.ISysModelingAuthConstant;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.constant.ViewIncParamConstant;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewopersService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingOperationUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTriggerEle;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerOperation;
import com.selnotix.kmss.sys.modeling.main.service.operation.OperationReturn;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * add, update and delete are overridden to keep permission roles and view links in step, while
 * addPlain and updatePlain call the parent directly and skip that bookkeeping.
 */
public class SysModelingOperationServiceImp extends ModelingFieldMappingDataServiceImp implements ISysModelingOperationService, ISysModelingAuthConstant, ViewIncParamConstant {

	private static final Logger log = LoggerFactory.getLogger(SysModelingOperationServiceImp.class);

	/**
	 * Filled on first call to getSysNotifyMainCoreService, not by injection.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		return model;
	}

	private SysFormDictTreeVarService sysFormDictVarTree;

	/**
	 * Looks the bean up by name only while the field is still null and caches it, so later calls
	 * reuse the same instance.
	 */
	public SysFormDictTreeVarService getSysFormDictVarTree() {
		if (sysFormDictVarTree == null) {
			sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
		}
		return sysFormDictVarTree;
	}

	private IModelingAppViewService modelingAppViewService;


	public IModelingAppViewService getModelingAppViewService() {
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		}
		return modelingAppViewService;
	}

	/**
	 * Sets the creation time and the current user as creator before request values are copied onto
	 * the new operation.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		SysModelingOperation sysModelingOperation = new SysModelingOperation();
		sysModelingOperation.setDocCreateTime(new Date());
		sysModelingOperation.setDocCreator(UserUtil.getUser());
		// 默认设置：
		SysModelingUtil.initModelFromRequest(sysModelingOperation, requestContext);
		return sysModelingOperation;
	}

	/**
	 * Intentionally empty: no form preparation is needed beyond what the parent service does.
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {

	}

	/**
	 * Matches on the behavior's id, so fdBehaviors must be non-null; a null argument throws
	 * NullPointerException when getFdId is called.
	 */
	@Override
	public List<SysModelingOperation> findByFdBehaviors(SysModelingBehavior fdBehaviors) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingOperation.fdBehaviors.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdBehaviors.getFdId());
		return findList(hqlInfo);
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public String addPlain(IBaseModel modelObj) throws Exception {
		// Saves without creating a permission role, unlike add.
		return super.add(modelObj);
	}

	/**
	 * 新建操作，非默认操作同时生成权限角色
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {

		// The operation is saved first so the role built below refers to an operation that has
		// been persisted; the id returned by the parent is passed back unchanged.
		String fdId = super.add(modelObj);

		SysModelingOperation operation = (SysModelingOperation) modelObj;

		// Default operations (fdType "0") get no role here; any other type, e.g. "1", gets an
		// extend role built with that type value.
		if (!"0".equals(operation.getFdType())) {
			SysModelingAuthRole role=SysModelingAuthUtils.createAuthRole4Extend(operation,operation.getFdType());
			getSysModelingAuthRoleService().add(role);
		}

		return fdId;
	}

	@Override
	public void updatePlain(IBaseModel modelObj) throws Exception {
		// Saves the operation without renaming its permission role, unlike update.
		super.update(modelObj);
	}


	/**
	 * 更新操作，同步更新权限角色的操作名称
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 1.基础属性保存
		SysModelingOperation operation = (SysModelingOperation) modelObj;
		// A collection view is kept only if it belongs to the same model as the operation's view
		// model; e.g. a view of model B on an operation whose view model is A is cleared before
		// saving. getViewModel must be non-null whenever a collection view is set, or the
		// comparison throws.
		if(operation.getFdCollectionView()!=null){
			if(!operation.getFdCollectionView().getFdModel().getFdId().equals(operation.getViewModel().getFdId())){
				operation.setFdCollectionView(null);
			}
		}
		super.update(operation);
		// After the save, the single role tied to this operation, if any, is renamed to the
		// operation's current name.
		SysModelingAuthRole role = getSysModelingAuthRoleService().getRoleByOperId(operation.getFdId());
		if (role != null) {
			role.setFdOprName(operation.getFdName());
			getSysModelingAuthRoleService().update(role);
		}
	}

	/**
	 * 删除操作及其关联的权限角色和视图引用
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {

		// References are removed before the operation itself: first every role tied to it, then
		// its view-operation links, then its list-view entries, and the row is deleted last.
		List<SysModelingAuthRole> roles = getSysModelingAuthRoleService().getRolesByOperId(modelObj.getFdId());
		if (roles != null) {
			Iterator<SysModelingAuthRole> iter = roles.iterator();
			while (iter.hasNext()) {
				getSysModelingAuthRoleService().delete(iter.next());
			}
		}

		// View-operation rows are kept and only unlinked by setting their operation to null and
		// saving them again.
		List<ModelingAppViewopers> mvos = getModelingAppViewopersService().getAppViewOpersByOperId(modelObj.getFdId());
		if (mvos != null) {
			Iterator<ModelingAppViewopers> iter = mvos.iterator();
			while (iter.hasNext()) {
				ModelingAppViewopers viewopers = iter.next();
				viewopers.setFdOperation(null);
				getModelingAppViewopersService().update(viewopers);
			}
		}

		// 从关联视图中删除此操作
		getModelingAppListviewService().deleteOprsByOprId(modelObj.getFdId());

		// Deleted last so nothing still points at it when it is removed.
		super.delete(modelObj);

	}

	/**
	 * Returns the fdDefType values of the app model's default operations (fdType "0"), used by
	 * initAppDefaultOperations as the set of default kinds that already exist.
	 */
	private List<String> hasInited(String appId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysModelingOperation.fdDefType");
		hqlInfo.setWhereBlock("sysModelingOperation.modelMain.fdId=:appId and sysModelingOperation.fdType=:fdType");
		hqlInfo.setParameter("appId", appId);
		hqlInfo.setParameter("fdType", "0");
		return findList(hqlInfo);
	}

	@Override
	public void initAppDefaultOperations(ModelingAppModel app) throws Exception {
		// Each block below creates one default kind only if its fdDefType string is missing, so
		// repeated calls do not duplicate it; e.g. with ["0","3"] already present, kinds 0 and 3
		// are skipped and the rest are created. Each new operation is saved through the parent add
		// so that add's own role creation does not run, and the matching role is created
		// explicitly instead.
		List<String> initedTypes = hasInited(app.getFdId());

		// String.valueOf turns the kind number into the string form stored in fdDefType, so 0 is
		// compared as "0".
		if (!initedTypes.contains(String.valueOf(0))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(0);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Add(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(3))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(3);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Edit(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(5))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(5);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Delete(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(6))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(6);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4BatchDelete(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(7))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(7);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Export(operation);
			getSysModelingAuthRoleService().add(role);
		}

		if (!initedTypes.contains(String.valueOf(2))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(2);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4View(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(8))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(8);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Print(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(10))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(10);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4BatchPrint(operation);
			getSysModelingAuthRoleService().add(role);
		}
		if (!initedTypes.contains(String.valueOf(9))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(9);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Import(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// Kind 1 is created without a permission role.
		if (!initedTypes.contains(String.valueOf(1))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(1);
			operation.setModelMain(app);
			super.add(operation);
		}
		// Kind 4 is also created without a permission role.
		if (!initedTypes.contains(String.valueOf(4))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(4);
			operation.setModelMain(app);
			super.add(operation);
		}

		if (!initedTypes.contains(String.valueOf(12))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(12);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Sediment(operation);
			getSysModelingAuthRoleService().add(role);
		}

		if (!initedTypes.contains(String.valueOf(11))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(11);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4PoFile(operation);
			getSysModelingAuthRoleService().add(role);
		}

		if (!initedTypes.contains(String.valueOf(13))) {
			SysModelingOperation operation = ModelingOperationUtil
					.getDefRelation(13);
			operation.setModelMain(app);
			super.add(operation);
			SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4Circulation(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 复制流程数据
		if (app.getFdEnableFlow()) {
			// Kind 14 is considered only when the app model has flow enabled, so models without
			// flow never get it.
			if (!initedTypes.contains(String.valueOf(14))) {
				SysModelingOperation operation = ModelingOperationUtil
						.getDefRelation(14);
				operation.setModelMain(app);
				super.add(operation);
				SysModelingAuthRole role = SysModelingAuthUtils.createAuthRole4CopyFlowDoc(operation);
				getSysModelingAuthRoleService().add(role);
			}
		}

	}

	@Override
	public void addAppDefaultOperations(ModelingAppModel app) throws Exception {

		// Unlike initAppDefaultOperations, this decides what is missing by looking up the app's
		// type "0" roles by alias rather than by operation fdDefType. Existing create, delete,
		// reader and copy-flow roles get their auth config rebuilt; existing sediment, po-file and
		// circulation roles get a validator appended; existing editor, batch-delete, export,
		// print, batch-print and import roles are left as they are. Kinds 1 and 4 are never
		// created here.
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer sb = new StringBuffer();

		sb.append(" sysModelingAuthRole.fdType = :type");
		hqlInfo.setParameter("type", "0");

		sb.append(" and sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
		hqlInfo.setParameter("appId", app.getFdId());
		hqlInfo.setWhereBlock(sb.toString());
		List<SysModelingAuthRole> roles = getSysModelingAuthRoleService().findList(hqlInfo);

		// 将已存在的应用角色转成map
		Map<String, SysModelingAuthRole> rolekeys = new HashMap<String, SysModelingAuthRole>();
		// Roles are keyed by alias; if two roles share an alias, the one read later replaces the
		// earlier in the map.
		for (SysModelingAuthRole authRole : roles) {
			rolekeys.put(authRole.getFdAlias(), authRole);
		}

		// 创建文档权限
		SysModelingOperation operation = null;
		// operation and role are reused by every block below and hold whatever the last block
		// assigned.
		SysModelingAuthRole role = null;

		// Aliases are a fixed prefix plus the app id, e.g. "ROLE_SYS_MODELING_CREATE_" followed by
		// the id of the app passed in.
		if (!rolekeys
				.containsKey("ROLE_SYS_MODELING_CREATE_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(0);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Add(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// For an existing create role, the config is rebuilt from its operation and saved; a
			// role with no linked operation is left untouched.
			role = rolekeys.get("ROLE_SYS_MODELING_CREATE_" + app.getFdId());
			if(role!=null&&role.getFdModelingOperation()!=null) {
				JSONObject config = SysModelingAuthUtils.getAuthRoleConfig4Add(role.getFdModelingOperation(),role);
				role.setFdAuthConfig(config.toString());
				getSysModelingAuthRoleService().update(role);
			}
		}

		// 更新自己创建的文档
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_EDITOR_" + app.getFdId())) {

			// Editor role and operation are created when missing; an existing editor role is not
			// refreshed.
			operation = ModelingOperationUtil.getDefRelation(3);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Edit(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 删除自己创建的文档
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_DELETE_" + app.getFdId())) {

			operation = ModelingOperationUtil.getDefRelation(5);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Delete(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// For an existing delete role, the auth config is regenerated from its linked
			// operation, the same way as for the create role.
			role = rolekeys.get("ROLE_SYS_MODELING_DELETE_" + app.getFdId());
			if(role!=null&&role.getFdModelingOperation()!=null) {
				JSONObject config = SysModelingAuthUtils.getAuthRoleConfig4Delete(role.getFdModelingOperation(),role);
				role.setFdAuthConfig(config.toString());
				getSysModelingAuthRoleService().update(role);
			}
		}

		// 批量删除
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_BATCH_DELETE_" + app.getFdId())) {
			// Batch delete, export, print, batch print and import below only create what is
			// missing and never change existing roles.
			operation = ModelingOperationUtil.getDefRelation(6);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4BatchDelete(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 导出
		if (!rolekeys.containsKey("ROLE_SYS_MODELING_EXPORT_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(7);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Export(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 打印
		if (!rolekeys.containsKey("ROLE_SYS_MODELING_PRINT_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(8);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Print(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 批量打印
		if (!rolekeys.containsKey("ROLE_SYS_MODELING_PRINT_BATCH_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(10);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4BatchPrint(operation);
			getSysModelingAuthRoleService().add(role);
		}
		// 导入
		if (!rolekeys.containsKey("ROLE_SYS_MODELING_IMPORT_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(9);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Import(operation);
			getSysModelingAuthRoleService().add(role);
		}

		// 阅读者查看权限
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_READER_" + app.getFdId())) {

			operation = ModelingOperationUtil.getDefRelation(2);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4View(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// For an existing reader role, the view auth config is regenerated and saved.
			role = rolekeys.get("ROLE_SYS_MODELING_READER_" + app.getFdId());
			if(role!=null&&role.getFdModelingOperation()!=null) {
				JSONObject config = SysModelingAuthUtils.getAuthRoleConfig4View(role.getFdModelingOperation(),role);
				role.setFdAuthConfig(config.toString());
				getSysModelingAuthRoleService().update(role);
			}
		}

		// 自主归档
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_SEDIMENT_" + app.getFdId())) {

			operation = ModelingOperationUtil.getDefRelation(12);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Sediment(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// For an existing sediment role, the config is not rebuilt; adapterValidator only
			// appends the modeling validator if it is absent.
			role = rolekeys
					.get("ROLE_SYS_MODELING_SEDIMENT_" + app.getFdId());
			this.adapterValidator(role,"validator","sysModelingAuthValidator","|sysModelingAuthValidator()");
		}

		// 电子签章(缺省)
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_POFIE_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(11);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4PoFile(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// Existing po-file role gets the same validator top-up as the sediment role.
			role = rolekeys
					.get("ROLE_SYS_MODELING_POFIE_" + app.getFdId());
			this.adapterValidator(role,"validator","sysModelingAuthValidator","|sysModelingAuthValidator()");
		}

		// 文档流转(缺省)
		if (!rolekeys
				.containsKey(
						"ROLE_SYS_MODELING_CIRCULATION_" + app.getFdId())) {
			operation = ModelingOperationUtil.getDefRelation(13);
			operation.setModelMain(app);
			super.add(operation);
			role = SysModelingAuthUtils.createAuthRole4Circulation(operation);
			getSysModelingAuthRoleService().add(role);
		}else {
			// Existing circulation role gets the same validator top-up.
			role = rolekeys
					.get("ROLE_SYS_MODELING_CIRCULATION_" + app.getFdId());
			this.adapterValidator(role,"validator","sysModelingAuthValidator","|sysModelingAuthValidator()");
		}

		// 复制流程数据
		if (app.getFdEnableFlow()) {

			// Copy-flow roles are only created or refreshed when flow is enabled; roles already
			// present are left alone when flow is off.
			if (!rolekeys
					.containsKey(
							"ROLE_SYS_MODELING_COPYFLOWDOC_" + app.getFdId())) {
				operation = ModelingOperationUtil.getDefRelation(14);
				operation.setModelMain(app);
				super.add(operation);
				role = SysModelingAuthUtils.createAuthRole4CopyFlowDoc(operation);
				getSysModelingAuthRoleService().add(role);
			}else {
				role = rolekeys.get("ROLE_SYS_MODELING_COPYFLOWDOC_" + app.getFdId());
				if(role!=null&&role.getFdModelingOperation()!=null) {
					JSONObject config = SysModelingAuthUtils.getAuthRoleConfig4CopyFlowDoc(role.getFdModelingOperation(),role);
					role.setFdAuthConfig(config.toString());
					getSysModelingAuthRoleService().update(role);
				}
			}
		}

		// Records a publish log entry for the app after every role has been processed.
		OperLogUtil.log(app, "oprRolePublish");
	}

	/**
	 * Appends value to the string stored under key in the role's JSON auth config unless it
	 * already contains expression, so repeated calls leave the config unchanged. optString returns
	 * "" for a missing key, so a config without a validator ends up holding just value. For
	 * example "a()" becomes "a()|sysModelingAuthValidator()". Any exception is logged and
	 * swallowed so one bad config does not stop publishing the other roles.
	 */
	private void adapterValidator(SysModelingAuthRole role,String key,String expression,String value) {
		if (role == null) {
			return;
		}
		try {
			String fdAuthConfig = role.getFdAuthConfig();
			JSONObject authConfig = JSONObject.fromObject(fdAuthConfig);
			if (authConfig != null) {
				String validator = authConfig.optString(key);
				if (validator != null && !validator.contains(expression)) {
					validator = validator+value;
					authConfig.put(key,validator);
					role.setFdAuthConfig(authConfig.toString());
					getSysModelingAuthRoleService().update(role);
				}
			}
		} catch (Exception e) {
			log.error("操作发布权限报错",e);
		}
	}

	private ISysModelingAuthRoleService sysModelingAuthRoleService;

	/**
	 * Looks the role service up by bean name on first use and caches it; the other role, view and
	 * list-view lookups below follow the same pattern.
	 */
	public ISysModelingAuthRoleService getSysModelingAuthRoleService() {
		if (sysModelingAuthRoleService == null) {
			sysModelingAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
					.getBean("sysModelingAuthRoleService");
		}
		return sysModelingAuthRoleService;
	}

	private IModelingAppViewopersService modelingAppViewopersService;

	public IModelingAppViewopersService getModelingAppViewopersService() {
		if (modelingAppViewopersService == null) {
			modelingAppViewopersService = (IModelingAppViewopersService) SpringBeanUtil
					.getBean("modelingAppViewopersService");
		}
		return modelingAppViewopersService;
	}

	private IModelingAppListviewService modelingAppListviewService;

	public IModelingAppListviewService getModelingAppListviewService() {
		if (modelingAppListviewService == null) {
			modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
					.getBean("modelingAppListviewService");
		}
		return modelingAppListviewService;
	}

	// 执行具体表单操作方法
	private IBizTriggerOperation bizTriggerOperation;

	/**
	 * The cached trigger service runs the actual operation logic for each record in
	 * doOperationSingle.
	 */
	public IBizTriggerOperation getBizTriggerOperation() {

		if (bizTriggerOperation == null) {
			bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil.getBean("bizTriggerOperation");
		}

		return bizTriggerOperation;
	}

	/**
	 * 判断是否是付费操作
	 * 
	 */
	@Override
	public JSONObject doCheckPayment(HttpServletRequest request, String fdOprId) throws Exception {

		// status is true only when the operation's scenario is "1". A default operation returns
		// just a title with no status key, and an unknown id returns status false with that same
		// title.
		JSONObject json = new JSONObject();

		// 获得操作 fdOprId
		SysModelingOperation operation = (SysModelingOperation) findByPrimaryKey(fdOprId, null, true);
		if (operation != null) {

			// 0: 默认操作，1：自定义操作
			if ("0".equals(operation.getFdType())) {
				json.put("title", "操作失败,默认操作调用路径异常");
				return json;
			}

			String fdOperationScenario = operation.getFdOperationScenario();// 操作场景，1为付费操作
			
			if("1".equals(fdOperationScenario)) {
				json.put("status", true);
			}else {
				json.put("status", false);
			}

			return json;
		}

		json.put("status", false);
		json.put("title", "操作失败,默认操作调用路径异常");
		return json;
	}

	/**
	 * 微信支付操作
	 * 
	 * @param fdOprId
	 *            所属操作id
	 * @param fdId
	 *            当前对象id
	 * @param tradeType
	 *            交易类型
	 * @throws Exception
	 */
	@Override
	public JSONObject doPayOperation(HttpServletRequest request, String fdOprId, String fdId, String tradeType)
			throws Exception {

		// Creates or reuses a payment order through the optional third-party payment utility and
		// returns what the page needs to show the pay code. The record must name the current user
		// as payer, and both the amount and the payer must resolve from the record's form values.
		JSONObject json = new JSONObject();

		// 获得操作 fdOprId
		SysModelingOperation operation = (SysModelingOperation) findByPrimaryKey(fdOprId, null, true);
		if (operation != null) {
			
			// Whether flow is enabled decides how the amount and payer fields are read from the
			// record.
			Boolean isFlow = operation.getModelMain().getFdEnableFlow();

			// 0: 默认操作，1：自定义操作
			if ("0".equals(operation.getFdType())) {
				json.put("status", false);
				json.put("title", "操作失败,默认操作调用路径异常");
				return json;
			}

			// 获取关键参数
			// 基础参数
			String modelName = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel";
			// The record id passed in becomes the order's model id, paired with the fixed
			// ModelingAppModel class name; doUpdatePayInfo later expects that same pair.
			String modelId = fdId;// 应用模块id
			String paymentWay = "wxworkpay";// wxworkpay：企业微信支付
			Integer paymentService = 1;// 默认支付产品id

			// 支付方式
			if (StringUtil.isNotNull(operation.getFdPayMethod())) {
				// A non-numeric pay method string makes Integer.parseInt throw
				// NumberFormatException; when no pay method is set, product 1 is used.
				paymentService = Integer.parseInt(operation.getFdPayMethod());
			}

			String desc = operation.getFdName();// 默认为操作名称

			// 付款金额 （是一个表单数字字段的值）
			String fdFdPayMoney = operation.getFdPayMoney();
			Object fdFdPayMoneyValue = ModelingOperationUtil.getOperationValue(fdFdPayMoney, fdId,isFlow);
			// The field value is cast straight to BigDecimal; a value of any other type throws
			// ClassCastException.
			BigDecimal payMoney = (java.math.BigDecimal) fdFdPayMoneyValue;
			Double money = null;
			if (payMoney != null) {
				// Converts to the smallest currency unit, e.g. 12.34 becomes 1234 and is passed on
				// as the double 1234.0.
				payMoney = payMoney.multiply(new java.math.BigDecimal(100));// 金额乘以100
				money = payMoney.doubleValue();
			}

			// 待支付人
			String fdFdPayuser = operation.getFdPayUser();// 数据源获取的待支付人
			SysOrgPerson toUser = ModelingOperationUtil.getPayuser(fdFdPayuser, fdId,isFlow);

			// 支付商户
			String FdPayeeMerchant = operation.getFdPayeeMerchant();
			String merchantId = ModelingOperationUtil.getMerchantId(FdPayeeMerchant);

			// 调用统一下单接口所需参数
			String fdKey = "";// 格式：用户id_fdId_key

			if (toUser != null && money != null && StringUtil.isNotNull(money.toString())) {
				// 待支付人和操作者必须是同一个人
				SysOrgPerson user = UserUtil.getUser();
				// Only the payer may start the payment. The key ties the order to user and record,
				// e.g. user u1 and record r9 give "u1_r9_key".
				if (toUser.getFdId().equals(user.getFdId())) {
					fdKey = user.getFdId() + "_" + fdId + "_key";

					com.alibaba.fastjson.JSONObject orderJson = new com.alibaba.fastjson.JSONObject();
					String errcode = "";
					String codeUrl = "";

					// 调用统一下单接口，获取提单信息
					IDynamicProxy staticProxy = null;
					// The payment utility is looked up through a static proxy only if that class
					// exists. Without it, orderJson stays empty, errcode stays "", neither branch
					// below runs, and the method returns json with no status.
					if (ModelUtil.isExisted("com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil")) {
						staticProxy = ModuleCenter.getStaticProxy("com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil");
					}
					if (staticProxy != null) {
						orderJson = (com.alibaba.fastjson.JSONObject) staticProxy.invoke("unifiedorder", new Object[] { modelName, modelId, fdKey, paymentWay, paymentService, desc, money, toUser, merchantId, tradeType });
					}

					if (orderJson.containsKey("errcode")) {
						errcode = orderJson.get("errcode").toString();
					}

					// 交易订单获取成功
					if (("0").equals(errcode)) {
						if (orderJson.get("data") != null) {
							codeUrl = orderJson.getJSONObject("data").getString("codeUrl");
						}
						json.put("modelName", modelName);
						json.put("modelId", modelId);
						json.put("fdKey", fdKey);
						json.put("fdOprId", fdOprId);// 操作id
						json.put("codeUrl", codeUrl);
						json.put("status", true);
					} else if ("102".equals(errcode)) {// 订单已存在
						// 查询订单详情：支付状态、提单码等
						String orderStatus = "";// 支付状态
						com.alibaba.fastjson.JSONObject ddJson = new com.alibaba.fastjson.JSONObject();

						if (staticProxy != null) {
							ddJson = (com.alibaba.fastjson.JSONObject) staticProxy.invoke("getOrderJson", new Object[] { modelName, modelId, fdKey });
						}

						if (ddJson.containsKey("paymentStatus")) {
							orderStatus = (String) ddJson.get("paymentStatus");
						}
						if (ddJson.containsKey("codeUrl")) {
							codeUrl = (String) ddJson.get("codeUrl");
						}

						// 是否是未支付状态
						// 提单状态 已支付 SUCCESS
						if (StringUtil.isNotNull(orderStatus)) {
							// Any non-empty status other than "SUCCESS" counts as still payable;
							// "SUCCESS" returns the already-paid message instead.
							if (!"SUCCESS".equals(orderStatus)) {
								json.put("modelName", modelName);
								json.put("codeUrl", codeUrl);
								json.put("modelId", modelId);
								json.put("fdKey", fdKey);
								json.put("fdOprId", fdOprId);// 操作id
								json.put("status", true);
							} else {
								json.put("status", false);
								json.put("title", ResourceUtil.getString("modeling.has.payment", "sys-modeling-base"));
							}
						} else {
							json.put("status", false);
							json.put("title", ResourceUtil.getString("modeling.payment.fail.nodorder", "sys-modeling-base"));
						}
					}
				} else {
					json.put("status", false);
					json.put("title", ResourceUtil.getString("modeling.currentuser.doesnotneed.topay", "sys-modeling-base"));
				}
			} else {
				json.put("status", false);
				json.put("title", ResourceUtil.getString("modeling.payment.param.iserror", "sys-modeling-base"));
			}

			return json;
		}

		json.put("status", false);
		json.put("title", "操作失败,默认操作调用路径异常");
		return json;
	}

	/**
	 * 查询支付结果并更新表单数据
	 * 
	 * @param fdOprId
	 *            所属操作id
	 * @param modelId
	 *            当前对象id
	 * @param modelName
	 *            模型名
	 * @param fdKey
	 *            订单key
	 * @throws Exception
	 */
	@Override
	public JSONObject doUpdatePayInfo(HttpServletRequest request, String fdOprId, String modelId, String modelName,
			String fdKey) throws Exception {

		// Queries the order and, when it is paid, writes the configured output fields back to the
		// record. Every failure path returns status false with the payment-error message, except
		// the default-operation check, which returns only a title.
		JSONObject json = new JSONObject();
		boolean isSuccess = false;

		// 获得操作 fdOprId
		SysModelingOperation operation = (SysModelingOperation) findByPrimaryKey(fdOprId, null, true);
		if (operation != null) {
			Boolean isFlow = operation.getModelMain().getFdEnableFlow();

			// 0: 默认操作，1：自定义操作
			if ("0".equals(operation.getFdType())) {
				json.put("title", "操作失败,默认操作调用路径异常");
				return json;
			}

			// 订单须为当前用户针对当前表单下的单
			SysOrgPerson currentUser = UserUtil.getUser();
			// Rejects queries for any other model class or for a key not built from the current
			// user and record. For example user u1 can only query "u1_r9_key" for record r9, so
			// the key cannot be used to read someone else's order.
			if (StringUtil.isNull(modelId) || currentUser == null
					|| !"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel".equals(modelName)
					|| !(currentUser.getFdId() + "_" + modelId + "_key").equals(fdKey)) {
				json.put("status", false);
				json.put("title", ResourceUtil.getString("modeling.payment.error", "sys-modeling-base"));
				return json;
			}

			com.alibaba.fastjson.JSONObject orderJson = new com.alibaba.fastjson.JSONObject();

			// 查询订单详情
			IDynamicProxy staticProxy = null;
			if (ModelUtil.isExisted("com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil")) {
				staticProxy = ModuleCenter.getStaticProxy("com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil");
			}
			if (staticProxy != null) {
				orderJson = (com.alibaba.fastjson.JSONObject) staticProxy.invoke("orderQuery", new Object[] { modelName, modelId, fdKey });
			}
			// 提单状态 已支付 SUCCESS

			String paymentStatus = "";
			// The fastjson data object is re-parsed into a net.sf JSONObject before trade_state is
			// read; a missing data or trade_state leaves the status empty and counts as unpaid.
			if (orderJson.containsKey("data")) {
				JSONObject data = JSONObject.fromObject(orderJson.get("data"));
				if (data.containsKey("trade_state")) {
					paymentStatus = (String) data.get("trade_state");
				}
			}
			if ("SUCCESS".equals(paymentStatus)) {
				// 根据出参把订单信息写回表单
				String fdOutParam = operation.getFdOutParam();
				// fdOutParam maps order fields to form fields. The resulting values are written
				// either through the flow or the non-flow updater, matching how the model stores
				// its data.
				String formValues = ModelingOperationUtil.getFormValues(fdOutParam, orderJson);
				if (isFlow) {
					isSuccess = ModelingOperationUtil.updateHasFlowFormValue(modelId, formValues);
				} else {
					isSuccess = ModelingOperationUtil.updateNoFlowFormValue(modelId, formValues);
				}
				if (isSuccess) {
					json.put("status", true);
					json.put("title", ResourceUtil.getString("modeling.payment.success", "sys-modeling-base"));
				} else {
					json.put("status", false);
					json.put("title", ResourceUtil.getString("modeling.payment.error", "sys-modeling-base"));
				}
			} else {
				json.put("status", false);
				json.put("title", ResourceUtil.getString("modeling.payment.error", "sys-modeling-base"));
			}
		} else {
			json.put("status", false);
			json.put("title", ResourceUtil.getString("modeling.payment.error", "sys-modeling-base"));
		}
		return json;
	}

	/**
	 * 执行操作
	 * 
	 * @throws Exception
	 */
	@Override
	public JSONObject doOperation(HttpServletRequest request, String fdOprId, String fdId, String[] ids)
			throws Exception {
		// The response starts as a failure and is only overwritten by later steps, so an early
		// return still reports status false.
		JSONObject json = new JSONObject();

		json.put("status", false);
		json.put("title", "操作失败");

		SysModelingOperation operation = (SysModelingOperation) findByPrimaryKey(fdOprId);
		if ("0".equals(operation.getFdType())) {
			json.put("title", "操作失败,默认操作调用路径异常");
			return json;
		}
		// userInput "true" marks the second call, made after the user confirmed the input dialog;
		// the entered values are collected by widget id into inputVars.
		String userInputFLag = request.getParameter("userInput");
		JSONObject inputVars = new JSONObject();
		if ("true".equals(userInputFLag)) {
			JSONObject callbackParams = ModelingOperationUtil.buildCallBackParam(request);
			// 如果是点击输入的确定按钮返回，获取输入值
			List<OperateTriggerEle> operateTriggerEleList = OperateTriggerEle.swapArrayList(callbackParams,
					"inputVars", OperateTriggerEle.class);
			for (int i = 0; i < operateTriggerEleList.size(); i++) {
				OperateTriggerEle triggerEle = operateTriggerEleList.get(i);
				String key = triggerEle.getId();
				Object val = triggerEle.getWidgetValue();
				inputVars.put(key, val);
			}
			// When neither a record id nor ids were passed, the list rows selected before the
			// dialog opened are taken from List_Selected.
			if (fdId == null && (ids == null || ids.length == 0)) {
				// 获取List选中的值
				JSONArray idsArray = callbackParams.getJSONArray("List_Selected");
				if(idsArray!=null&&!idsArray.isEmpty()){
					ids = new String[idsArray.size()];
					for(int i=0;i<idsArray.size();i++) {
						ids[i] = idsArray.getString(i);
					}
				}
			}
		} else {

			// On a first call, if the operation declares user inputs, the prompt is returned and
			// nothing runs until the user confirms.
			List<OperateTriggerEle> userVars = new ArrayList<>();
			// 如果配置自定义输入框，则需要点击“确定”按钮
			if (ModelingOperationUtil.needUserInputByDoOperation(
					operation,userVars)) {
				ModelingOperationUtil.buildUserInputReturn(json, userVars, operation,
						fdId, ids);
				return json;
			}
		}
		// Any non-empty ids array takes the batch path, even when fdId is also set.
		if (ids != null && ids.length > 0) {
			doOperationList(request, ids, operation, json, inputVars);
		} else {
			doOperationSingle(request, fdId, operation, json, inputVars);
		}
		return json;
	}

	private void doOperationSingle(HttpServletRequest request, String fdId, SysModelingOperation operation,
			JSONObject json, JSONObject inputVars) throws Exception {

		// If the record does not exist, a new, unsaved main model of the app's model class is used
		// so the operation can still run; without an app model it fails with a message instead.
		OperationContext context = buildOperationContext(request, fdId, operation);
		if (context.getCurrentModel() == null) {
			if (operation.getModelMain() == null) {
				json.put("title", "操作失败，未正确能找到当前表单");
				return;
			}
			context.setCurrentModel(ModelingFormulaUtil.newMainModel(operation.getModelMain().getFdMainModelName(),
					operation.getModelMain().getFdId()));
		}
		// 设置输入的变量，后续编写脚本
		context.setUserInputVars(JSON.parseObject(inputVars.toString()));
		// Runs the trigger and merges its result into json before the redirect keys are added.
		OperationReturn doOperation = getBizTriggerOperation().doOperation(context);
		ModelingOperationUtil.buildOperationResult(doOperation, json, operation);
		String oldInParam = operation.getFdInParam();
		operation.setFdInParam(oldInParam);
		// Builds the redirect for this single record; in batch mode the caller builds it again
		// afterwards.
		buildViewReturn(json, operation, new String[] { fdId }, request);
	}

	private void doOperationList(HttpServletRequest request, String[] ids, SysModelingOperation operation,
			JSONObject json, JSONObject inputVars) throws Exception {
		// Every id goes through the single path with the same json, so each run overwrites keys
		// written by the one before it; the final state reflects the last record.
		for (String fdId : ids) {
			doOperationSingle(request, fdId, operation, json, inputVars);
		}
		// Rebuilds the redirect with all ids, replacing the one written for the last single
		// record; e.g. for [a,b] the URL built for b is replaced by one built from [a,b].
		buildViewReturn(json, operation, ids, request);
	}

	private OperationContext buildOperationContext(HttpServletRequest request, String fdId,
			SysModelingOperation operation) throws Exception {
		// The record is loaded only if it exists in the app's main model table; otherwise the
		// context gets a null model that doOperationSingle replaces.
		String fdMainModelName = operation.getModelMain().getFdMainModelName();
		ModelingAppModelMainBase currentModel = null;
		if(getBaseDao().isExist(fdMainModelName, fdId)) {
			// 数据存在时才加载当前表单
			currentModel = (ModelingAppModelMainBase) findByPrimaryKey(fdId, fdMainModelName, false);
		}
		RequestContext requestContext = new RequestContext(request);
		return new OperationContext(requestContext, currentModel, operation);
	}

	/**
	 * 构建操作执行后的页面跳转信息
	 * 
	 * @param json
	 * @param operation
	 * @param fdIds
	 * @param request 
	 * @throws Exception
	 */
	public void buildViewReturn(JSONObject json, SysModelingOperation operation, String[] fdIds, HttpServletRequest request)
			throws Exception {

		// Only custom operations (fdType "1") get a redirect; other types, and view types other
		// than "0", "1" and "2", leave json unchanged. fdIds must have at least one element
		// because its first entry is read.
		if ("1".equals(operation.getFdType())) {// 自定义操作
			// 逻辑1： 弹框选择表单 停留在当前页打开
			// 逻辑2： 弹框选择流程 或者 无需弹框 表单类型
			if ("1".equals(operation.getFdViewType()) || "0".equals(operation.getFdViewType())) {
				// 弹窗选择表单打开或者表单类型打开
				json.put("url", getModelingAppViewService().buildDoOperationUrl(fdIds[0],operation,request));
				json.put("type", "open");
				json.put("status", true);
			} else if ("2".equals(operation.getFdViewType())) { // 弹框选择流程启动流程 支持批量
				// The first id is used by default; if the in-param sets newViewAddType to "1", all
				// ids are joined with ";", e.g. [a,b,c] gives "a;b;c" so several new pages open.
				String ids = fdIds[0];
				if(StringUtil.isNotNull(operation.getFdInParam())) {
					com.alibaba.fastjson.JSONObject inParamJsonObject = JSON.parseObject(operation.getFdInParam());
					if ("1".equals(inParamJsonObject.getString("newViewAddType"))) {//批量->打开多个新建页面
						for (int i = 1; i < fdIds.length; i++) {
							ids += ";" + fdIds[i];
						}
					}
				}
				json.put("url", getAddCallUrl(ids, operation, json));
				json.put("title", "选择流程");
				json.put("status", true);
			}
		}
	}

	/**
	 * Builds the URL for creating a record in the target model. The target model id comes from the
	 * view model or the viewModelId in fdInParam; the model's flow setting picks a flow dialog or
	 * a direct add page, and a model with exactly one flow skips the dialog.
	 */
	private String getAddCallUrl(String fdId, SysModelingOperation operation, JSONObject json) throws Exception {
		// 判断模型是不是开启了流程
		boolean isFlow = false;
		String fdModelId = null;
		String fdInParam = operation.getFdInParam();
		String fdAppFlowId = "";
		// A null record id is sent as an empty incFdId parameter.
		if (fdId == null) {
			fdId = "";
		}
		// 附加入参
		if (StringUtil.isNull(fdInParam)) {
			Log.warn("操作入参字段为空：" + operation.getFdName() + "(id=" + operation.getFdId() + ")");
			isFlow = false;
		} else {
			JSONObject inParamJson = JSONObject.fromObject(fdInParam);
			if (operation.getViewModel() != null) {
				fdModelId = operation.getViewModel().getFdId();
			}else {
				fdModelId = inParamJson.getString("viewModelId");
			}
			if (StringUtil.isNotNull(fdModelId)) {
				String name = ModelingAppModel.class.getName();
				// Flow settings and flows are read only when the target model exists; otherwise
				// isFlow stays false and the non-flow add URL is built.
				if (getBaseDao().isExist(name, fdModelId)) {
					ModelingAppModel model = (ModelingAppModel) findByPrimaryKey(fdModelId, name, false);
					isFlow = model.getFdEnableFlow();
					HQLInfo hql = new HQLInfo();
					hql.setModelName(ModelingAppFlow.class.getName());
					IModelingAppFlowService modelingAppFlowService = (IModelingAppFlowService) SpringBeanUtil.getBean("modelingAppFlowService");
					List<ModelingAppFlow> records = modelingAppFlowService.getListByModelId(fdModelId, hql);
					// 只有一条流程时直接获取流程id
					if (records.size() == 1) {
						fdAppFlowId = records.get(0).getFdId();
					}
				}
			}

		}
		if (isFlow) { // 流程模式
			// The dialog response also carries the operation id, record id and source model id for
			// the page that initializes the flow chooser; the source model id here is the
			// operation's own model, while the URL uses the target model id.
			json.put("type", "dlg");
			// 用于触发流程选择框初始化目标模块id
			json.put("fdOprId", operation.getFdId());
			json.put("incFdId", fdId);
			json.put("fdModelId", operation.getModelMain().getFdId());
			String callUrl = "/sys/modeling/main/flow_dialog.jsp";
			callUrl = callUrl + "?fdAppModelId=" + fdModelId;
			callUrl = callUrl + "&fdOprId=" + operation.getFdId() + "";
			callUrl = callUrl + "&incFdId=" + fdId + "";
			if (StringUtil.isNotNull(fdAppFlowId)) { // 表示只有一条流程 则直接获取流程id
				// A single known flow replaces the dialog with a direct add URL that already names
				// that flow.
				json.put("type", "open");
				callUrl = "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId=" + fdModelId
						+ "&fdAppFlowId=" + fdAppFlowId + "";
				callUrl = callUrl + "&fdOprId=" + operation.getFdId() + "";
				callUrl = callUrl + "&incFdId=" + fdId + "";
			}
			return callUrl;
		} else {
			// Without flow, the simple add page is opened with the same operation and record
			// parameters.
			json.put("type", "open");
			String callUrl = "/sys/modeling/main/modelingAppSimpleMain.do?method=add";
			callUrl = callUrl + "&fdAppModelId=" + fdModelId + "";
			callUrl = callUrl + "&fdOprId=" + operation.getFdId() + "";
			callUrl = callUrl + "&incFdId=" + fdId + "";
			return callUrl;
		}
	}

	@Override
	public List<SysModelingOperation> getDefOperation(String fdAppModelId, String[] type) throws Exception {
		// Returns the app model's default operations (fdType "0"), limited to the given fdDefType
		// values when type is non-null; a null type returns every default operation.
		HQLInfo hqlInfo = new HQLInfo();

		if (type != null) {
			hqlInfo.setWhereBlock(
					"sysModelingOperation.fdType = :fdType and sysModelingOperation.modelMain.fdId = :mId and sysModelingOperation.fdDefType in (:defType)");
			hqlInfo.setParameter("defType", Arrays.asList(type));
		} else {
			hqlInfo.setWhereBlock(
					"sysModelingOperation.fdType = :fdType and sysModelingOperation.modelMain.fdId = :mId");
		}
		hqlInfo.setParameter("fdType", "0");
		hqlInfo.setParameter("mId", fdAppModelId);
		return findList(hqlInfo);
	}

	@Override
	public Object getDefOperationOne4Trigger(String fdAppModelId, String[] type) throws Exception {
		// Same filter as getDefOperation but returns only the first match.
		HQLInfo hqlInfo = new HQLInfo();

		if (type != null) {
			hqlInfo.setWhereBlock(
					"sysModelingOperation.fdType = :fdType and sysModelingOperation.modelMain.fdId = :mId and sysModelingOperation.fdDefType in (:defType)");
			hqlInfo.setParameter("defType", Arrays.asList(type));
		} else {
			hqlInfo.setWhereBlock(
					"sysModelingOperation.fdType = :fdType and sysModelingOperation.modelMain.fdId = :mId");
		}
		hqlInfo.setParameter("fdType", "0");
		hqlInfo.setParameter("mId", fdAppModelId);
		return findFirstOne(hqlInfo);
	}

	@Override
	public void delteModelOperation(String modelId, boolean exceptDef) throws Exception {
		// Each match is removed through this class's delete, so its roles, view links and
		// list-view entries go with it; exceptDef true keeps the default operations (fdType "0").
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setJoinBlock("left join sysModelingOperation.modelMain modelMain ");
		if (exceptDef) {
			hqlInfo.setWhereBlock("modelMain.fdId = :modelId and sysModelingOperation.fdType!='0' ");
		} else {
			hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		}
		hqlInfo.setParameter("modelId", modelId);
		List<SysModelingOperation> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}

	}

	@Override
	public void delteAppOperation(String fdAppId, boolean exceptDef) throws Exception {
		// Same as delteModelOperation but matches every operation under any model of the given
		// application.
		HQLInfo hqlInfo = new HQLInfo();
		if (exceptDef) {
			hqlInfo.setWhereBlock(
					"sysModelingOperation.modelMain.fdApplication.fdId = :fdAppId and sysModelingOperation.fdType!='0' ");
		} else {
			hqlInfo.setWhereBlock("sysModelingOperation.modelMain.fdApplication.fdId = :fdAppId");
		}
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<SysModelingOperation> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}
	}

	/**
	 * @Description 获取主表单
	 * @param modelMainId
	 * @return
	 * @throws Exception
	 */
	@Override
	public SysFormTemplate getFormByModelId(String modelMainId) throws Exception {
		// Looks the form up by the given id with the fixed "template" key and casts the result to
		// SysFormTemplate.
		return (SysFormTemplate) getSysFormDictVarTree()
				.getFormByTempId(modelMainId, "template");
	}

	/**
	 * @Description 获取主表在表单位置显示的自定义操作
	 * @param modelMainId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getOperationsByModelId(String modelMainId) throws Exception {
		// Returns raw rows of fdId, fdName and fdListViewIdValid for operations of type "1" or "2"
		// shown at view location "0" on the given model.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdId,fdName,fdListViewIdValid");
		hqlInfo.setWhereBlock("fdViewLocation='0' and modelMain.fdId=:fdModelId and fdType in('1','2')");
		hqlInfo.setParameter("fdModelId", modelMainId);
		return findValue(hqlInfo);
	}

	/**
	 * @Description 获取主表的全部操作
	 * @param fdModelId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<SysModelingOperation> findTipsOperationByFdModelId(String fdModelId) throws Exception {
		// Returns every operation of the model regardless of type or location.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return findList(hqlInfo);
	}

}
