/*
 * Builds the operation-log object for one form-to-model conversion and then records field values
 * into it, reading per-request state (convert context and log config) from SysLogOperThreadLocal.
 * createOper picks either a mechanism log, for an IBaseCoreInnerModel whose class differs from the
 * configured fdModel, or a main-document add/update log, and stores it on the ConvertorContext,
 * where later calls on the same context find it. A mechanism log is created from the main
 * document's existing log, looked up by main id and by "add" or "update". putSimple and
 * convertCommon then append values to that object. Every public method first checks that the
 * thread's convert context exists and allows conversion.
 */
package com.selnotix.kmss.sys.log.util;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserAddOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.log.util.oper.UserUpdateOper;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.log.xml.model.SysLogOperConfig;
import com.selnotix.kmss.util.ModelUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 操作日志转换的对外工具类
 *
 */
public class UserOperConvertHelper {

	private static final Log logger = LogFactory.getLog(UserOperConvertHelper.class);

	/**
	 * 转换主文档日志对象：主文档增加、主文档修改
	 * 
	 * @param ctx
	 * @param model
	 * @param form
	 */
	public static void createOper(ConvertorContext ctx, IBaseModel model, IExtendForm form) {
		// The thread-local convert context must be set up earlier in the request; if it is absent
		// or forbids conversion, no log object is created.
		LogConvertContext logContext = SysLogOperThreadLocal.getConvertContext();
		if (logContext == null || !logContext.isConvertAllow()) {
			logger.info("日志线程上下文对象未初始化，不创建操作日志对象");
			return;
		}

		SysLogOperConfig config = SysLogOperThreadLocal.getConfig();
		if (config == null) {
			logger.info("未获取到本次请求对应的日志配置，不创建操作日志对象");
			return;
		}

		if (ctx == null) {
			logger.error("转换上下文对象不可为空，不创建操作日志对象");
			return;
		}

		IUserOper currentOper = ctx.getLogOper();

		// 其他地方已经创建了对象，不再处理，目前是取最外层的转换对象
		if (currentOper != null) {
			return;
		}

		// The mechanism branch runs only for an IBaseCoreInnerModel whose class name differs from
		// the config's fdModel; a null model, a non-inner model or a model of the configured class
		// goes to the main-document branch.
		try {
			// 创建机制对象
			if (model != null && model instanceof IBaseCoreInnerModel && !ModelUtil.getModelClassName(model).equals(config.getFdModel())) {

				String mainModelName = ((IBaseCoreInnerModel) model).getFdModelName();

				// 【机制原则上不应该使用】model取不到主文档类型, 则取form
				if (StringUtil.isNull(mainModelName)) {
					if (form instanceof BaseCoreInnerForm) {
						mainModelName = ((BaseCoreInnerForm) form).getFdModelName();
					} else {
						// PropertyUtils reads fdModelName through the form's getter by reflection;
						// a form without that property throws, and the catch below logs it.
						mainModelName = (String) PropertyUtils.getProperty(form, "fdModelName");
					}
				}

				// 主文档类型不被机制使用时不记录
				if (!UserOperHelper.isMechesUsedModelName(mainModelName)) {
					if (logger.isDebugEnabled()) {
						logger.debug("当前操作对应的主文档类型与机制对应的主文档不一致, 不记录本次机制操作日志");
					}
					return;
				}

				// Yields null when no main id is found or when the main document has no log yet
				// for the current add/update.
				currentOper = createMechanicsOper(ctx, model, form);

				if (currentOper == null) {
					logger.warn("未成功创建机制操作日志对象");
					return;
				}
			} else {// 主文档(即日志配置的模块)

				// currentOper is still null here and stays null if the context is neither add nor
				// update.
				currentOper = createMainModelOper(ctx, model, form, logContext, currentOper);

				if (currentOper == null) {
					logger.error("未成功创建主文档操作日志对象");
					return;
				}
			}
		} catch (Exception e) {
			logger.error("记录操作日志发生错误", e);
		}

		// Runs after the try, so whatever value was reached is stored on ctx for later
		// convertCommon calls to read.
		ctx.setLogOper(currentOper);

	}

	/**
	 * 创建机制操作日志
	 * 
	 * @param ctx
	 * @param model
	 * @param form
	 * @return 机制操作日志对象
	 */
	private static IUserOper createMechanicsOper(ConvertorContext ctx, IBaseModel model, IExtendForm form) {
		IUserOper currentOper;
		// The main id is taken from the model first; the form is read only when the model has none
		// and the form is a BaseCoreInnerForm.
		String fdMainModelId = ((IBaseCoreInnerModel) model).getFdModelId();

		// model中取不到主文档id时，从form中获取
		if (StringUtil.isNull(fdMainModelId) && form instanceof BaseCoreInnerForm) {
			
			fdMainModelId = ((BaseCoreInnerForm) form).getFdModelId();
			
			String mechsName = ((IBaseCoreInnerModel) model).getMechanismName();
			String fdId = form.getFdId();
			// In this branch the own id and display name come from the form, while the mechanism
			// name and class name come from the model.
			String displayName = ParseObjUtil.getDisplayName(form);

			if (StringUtil.isNull(fdMainModelId)) {
				logger.warn("fdMainModelId不可为空，创建机制操作日志对象失败");
				return null;
			}

			currentOper = UserOperConvertHelper.createOper4Mechs(mechsName, fdMainModelId, fdId, displayName, ModelUtil.getModelClassName(model));
		}

		else {
			// The model-only overload reads the mechanism name, main id, own id and display name
			// all from the model.
			currentOper = UserOperConvertHelper.createOper4Mechs((IBaseCoreInnerModel) model);
		}

		LogConvertContext logContext = SysLogOperThreadLocal.getConvertContext();

		// The log type on ctx follows the thread's add/update state; if neither is set, ctx keeps
		// its previous log type.
		if (logContext.isAdd()) {
			ctx.setLogType("add");
		}

		else if (logContext.isUpdate()) {
			ctx.setLogType("update");
		}

		return currentOper;
	}

	/**
	 * 创建主文档操作日志对象
	 * 
	 * @param ctx
	 * @param model
	 * @param form
	 * @param logContext
	 * @param currentOper
	 * @return 主文档操作日志对象
	 */
	private static IUserOper createMainModelOper(ConvertorContext ctx, IBaseModel model, IExtendForm form, LogConvertContext logContext, IUserOper currentOper) {
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder("createMainModelOper: logContext（").append(JSON.toJSONString(logContext)).append("), isAdd=").append(logContext.isAdd())
					.append(", isUpdate=").append(logContext.isUpdate()).toString());
		}

		// An add is built from the form alone (id, display name, class name); an update is built
		// by putUpdate.
		if (logContext.isAdd()) {
			currentOper = putAdd(form);
			ctx.setLogType("add");
		}

		else if (logContext.isUpdate()) {
			currentOper = putUpdate(model, form);
			ctx.setLogType("update");
		}

		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder("currentOper: ").append(currentOper).append(", LogType: ").append(ctx.getLogType()).toString());
		}

		return currentOper;
	}

	/**
	 * putUpdate
	 * 
	 * @param model
	 * @param form
	 * @return putUpdate返回对象
	 */
	private static IUserOper putUpdate(IBaseModel model, IExtendForm form) {
		IUserOper currentOper;

		// model存在且id存在 直接用
		if (model != null && !StringUtil.isNull(model.getFdId())) {
			currentOper = UserOperContentHelper.putUpdate(model);
		}

		else {
			currentOper = UserOperContentHelper.putUpdate(form);
		}

		return currentOper;
	}

	/**
	 * putAdd
	 * 
	 * @param form
	 * @return putAdd返回对象
	 */
	private static IUserOper putAdd(IExtendForm form) {
		String displayName = ParseObjUtil.getDisplayName(form);
		return UserOperContentHelper.putAdd(form.getFdId(), displayName, ParseObjUtil.getClassName(form));
	}

	/**
	 * 创建机制的操作对象
	 * 
	 * @param mechsName:
	 *            日志中fdMechanismName字段
	 * @param fdMainModelId:
	 *            主文档id，可对机制内容进行合并
	 * @param fdId:
	 *            当前操作对应文档id
	 * @param displayName：
	 *            当前操作对应文档名
	 * @param mechModelName:
	 *            当前机制对应类型
	 * @return 操作日志对象
	 */
	public static IUserOper createOper4Mechs(String mechsName, String fdMainModelId, String fdId, String displayName, String mechModelName) {

		// Without an allowed convert context this returns a new UserAddOper holding only fdId and
		// displayName, not linked to any main log.
		LogConvertContext logContext = SysLogOperThreadLocal.getConvertContext();

		if (logContext == null || !logContext.isConvertAllow()) {
			if (logger.isWarnEnabled()) {
				StringBuilder warn = new StringBuilder("未获取到本次请求对应的日志配置，不创建操作日志对象: ").append(',').append(mechsName).append(',').append(fdMainModelId)
						.append(',').append(fdId).append(',').append(displayName).append(',').append(mechModelName);
				logger.warn(warn.toString());
			}
			return new UserAddOper(fdId, displayName);
		}
		
		IUserOper mechsOper = null;
		IUserOper mainOper = null;
		
		// A null main id returns null. For example, with isAdd true and main id "X", the main
		// "add" log for "X" is looked up; if there is none, null is returned.
		if(fdMainModelId != null){
			if (logContext.isAdd()) {
				mainOper = UserOperContentHelper.findMainModelOperById(fdMainModelId, "add");
			}

			else if (logContext.isUpdate()) {
				mainOper = UserOperContentHelper.findMainModelOperById(fdMainModelId, "update");
			}
			
			if (mainOper != null) {
				// The main document's log creates the child, so mechanism content is grouped under
				// the main document log.
				mechsOper = mainOper.createOper4Mechs(fdId, displayName, mechsName, mechModelName);
			}
		}
		

		return mechsOper;
	}

	/**
	 * 根据机制名和IBaseCoreInnerModel对象创建机制的操作对象
	 * 
	 * @param mechsName:
	 *            日志中fdMechanismName字段
	 * @param coreInnerModel
	 *            任意的继承自IBaseCoreInnerModel的对象
	 * @return 操作日志对象
	 */
	public static IUserOper createOper4Mechs(String mechsName, IBaseCoreInnerModel coreInnerModel) {
		if (coreInnerModel == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("coreInnerModel对象不可为空，创建操作日志对象失败");
			}
			// Invalid input gives an empty UserAddOper instead of null, so callers that chain on
			// the result still get an object.
			return new UserAddOper(null, null);
		}

		String fdMainModelId = coreInnerModel.getFdModelId();
		// Without a main id there is no main log to attach to, so an empty UserAddOper is
		// returned.
		if (StringUtil.isNull(fdMainModelId)) {
			if (logger.isWarnEnabled()) {
				logger.warn("coreInnerModel中fdModelId不可为空，创建操作日志对象失败");
			}
			return new UserAddOper(null, null);
		}
		String displayName = ParseObjUtil.getDisplayName(coreInnerModel);
		return createOper4Mechs(mechsName, fdMainModelId, coreInnerModel.getFdId(), displayName, ModelUtil.getModelClassName(coreInnerModel));
	}

	/**
	 * 通过IBaseCoreInnderModel对象创建机制的操作对象
	 * 
	 * @param coreInnerModel
	 *            任意的继承自IBaseCoreInnerModel的对象
	 * @return 操作日志对象
	 */
	public static IUserOper createOper4Mechs(IBaseCoreInnerModel coreInnerModel) {
		if (coreInnerModel == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("coreInnerModel对象不可为空，创建操作日志对象失败");
			}
			return new UserAddOper(null, null);
		}
		// The mechanism name is taken from the model itself.
		return createOper4Mechs(coreInnerModel.getMechanismName(), coreInnerModel);
	}

	/**
	 * 添加一般属性
	 * 
	 * @param oper
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 * @return 操作日志对象
	 */
	public static IUserOper putSimple(IUserOper oper, String fieldName, Object oldValue, Object newValue) {
		if (oper == null) {
			if (logger.isWarnEnabled()) {
				logger.warn(new StringBuilder("IUserOper对象为空，无法记录字段[").append(fieldName).append("]的变更日志").toString());
			}
			// A fresh empty UserAddOper is returned so that callers chaining putSimple get a
			// non-null result.
			return new UserAddOper(null, null);
		}

		// 日志线程上下文不允许转换时，不记录字段变更
		LogConvertContext logContext = SysLogOperThreadLocal.getConvertContext();
		if (logContext == null || !logContext.isConvertAllow()) {
			if (logger.isWarnEnabled()) {
				logger.warn(new StringBuilder("未获取到本次请求对应的日志配置，无法记录字段[").append(fieldName).append("]的变更日志").toString());
			}
			return new UserAddOper(null, null);
		}

		// 以下逻辑就是往对应的操作日志中添加字段值修改内容了
		if (oper instanceof IUserAddOper) {// 添加只记录新值即可
			// The branch is chosen by the operation's runtime type; any other kind is returned
			// unchanged with a warning.
			return ((IUserAddOper) oper).putSimple(fieldName, newValue);
		} else if (oper instanceof UserUpdateOper) {// 修改需要记录新值和旧值
			return ((IUserUpdateOper) oper).putSimple(fieldName, oldValue, newValue);
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("本次请求为非add/非update操作，插入操作日志内容失败");
			}
			return oper;
		}

	}

	/**
	 * 判断是否可以转换日志
	 * 
	 * @return 是否允许转换
	 */
	public static boolean isConvertAllow() {
		// This gate is shared by both convertCommon overloads.
		LogConvertContext context = SysLogOperThreadLocal.getConvertContext();
		if (context == null || !context.isConvertAllow()) {
			logger.info("日志线程上下文对象未初始化，不进行转换");
			return false;
		}
		return true;
	}

	/**
	 * Passes null as the old value. It delegates to ParseObjUtil only when conversion is allowed
	 * and ctx already holds an operation from createOper; ctx itself must be non-null.
	 */
	public static void convertCommon(ConvertorContext ctx, Object tObject, String tPropertyName, Object sObject,
			String sPropertyName, Object newV) {
		if (!isConvertAllow()) {
			return;
		}
		IUserOper oper = ctx.getLogOper();
		if (oper == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("转换上下文对象不可为空，不创建操作日志对象");
			}
			return;
		}
		ParseObjUtil.convertCommon(ctx, tObject, tPropertyName, sObject, sPropertyName, newV, null);
	}

	/**
	 * Same as the overload above, but passes an explicit old value through to ParseObjUtil.
	 */
	public static void convertCommon(ConvertorContext ctx, Object tObject, String tPropertyName, Object sObject,
			String sPropertyName, Object newV, Object oldV) {
		if (!isConvertAllow()) {
			return;
		}
		IUserOper oper = ctx.getLogOper();
		if (oper == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("转换上下文对象不可为空，不创建操作日志对象");
			}
			return;
		}
		ParseObjUtil.convertCommon(ctx, tObject, tPropertyName, sObject, sPropertyName, newV, oldV);
	}

}
