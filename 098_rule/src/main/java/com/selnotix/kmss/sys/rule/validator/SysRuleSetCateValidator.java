/*
 * Decides, as an authentication validator, whether the current user may edit or read a rule
 * category. validate first applies area isolation to edit checks. It then builds a category auth
 * service bound to the requested model's service bean and admin role, and validateService hands
 * off to that service's isEditors or isReaders. The inner service grants rights from a category's
 * creator and user lists, and also from its ancestors up to the root.
 */
package com.selnotix.kmss.sys.rule.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryAuthService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryAuthServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRuleSetCateValidator implements IAuthenticationValidator {

	/**
	 * A value of "editors", in any case, selects the edit check, and any other value selects the
	 * read check. It must be set before validate reaches a record check, because equalsIgnoreCase
	 * is called on it.
	 */
	private String fieldType;

	private Log logger = LogFactory.getLog(this.getClass());

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		IBaseModel recModel = validatorContext.getRecModel();
		// Area isolation only guards edits: an editor is refused when SysAuthAreaUtils rejects the
		// record under CHILD isolation.
		if (recModel != null
				&& SysAuthAreaUtils.isAreaEnabled(recModel.getClass()
						.getName())) {
			if (fieldType.equalsIgnoreCase("editors")) {
				boolean isAvailable = SysAuthAreaUtils.isAvailableModel(
						recModel, SysAuthConstant.AreaIsolation.CHILD);
				if (!isAvailable) {
					if (logger.isDebugEnabled()) {
						logger.debug("当前用户无权操作上级场所的数据，校验失败");
					}
					return false;
				}
			}
		}
		String model = validatorContext.getValidatorPara("model");
		String id = validatorContext.getValidatorParaValue("recid");
		String adminRoleName = validatorContext
				.getValidatorPara("adminRoleName");
		if (logger.isDebugEnabled()) {
			logger.debug("adminRoleName::" + adminRoleName);
		}
		SysDictModel dict = SysDataDict.getInstance().getModel(model);
		// A new service is created per call and wired to the service bean that the data dictionary
		// names for the requested model. isEditors and isReaders load categories by id through
		// that bean.
		ISysSimpleCategoryAuthService sysSimpleCategoryAuthService = new SysRuleSetCateAuthServiceImp();
		sysSimpleCategoryAuthService.setBaseService((IBaseService) SpringBeanUtil
				.getBean(dict.getServiceBean()));
		sysSimpleCategoryAuthService.setAdminRoleName(adminRoleName);
		// 分类模块才能利用公用校验器
		if (model.equals(sysSimpleCategoryAuthService.getModelName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("类别权限校验，校验角色访问权限"
						+ sysSimpleCategoryAuthService.getAdminRoleName());
			}
			// Admins pass without needing a record id.
			if (sysSimpleCategoryAuthService.isAdmin()) {
				return true;
			}
			if (StringUtil.isNull(id)) {
				if (logger.isDebugEnabled()) {
					logger.debug("获取不到类别树Id，校验失败");
				}
				return false;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("类别权限校验，校验类别访问权限" + id);
			}
			return validateService(id, fieldType,
					sysSimpleCategoryAuthService);
		}
		return false;
	}

	/**
	 * Routes to isEditors for "editors" and to isReaders for every other field type.
	 */
	private boolean validateService(String fdId, String fieldType,
			ISysSimpleCategoryAuthService sysSimpleCategoryAuthService)
			throws Exception {
		if (fieldType.equalsIgnoreCase("editors")) {
			return sysSimpleCategoryAuthService.isEditors(fdId);
		} else {
			return sysSimpleCategoryAuthService.isReaders(fdId);
		}

	}

	/**
	 * 规则分类的权限校验,沿分类及其上级分类逐级判断
	 */

	private class SysRuleSetCateAuthServiceImp extends
			SysSimpleCategoryAuthServiceImp {

		/**
		 * 规则集合的维护者只包括创建人和分类的维护者
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean isEditors(String id) throws Exception {
			// Grants edit if the user created the category or is one of its editors, then repeats
			// both tests on each ancestor up to the root. For example, an editor of the
			// grandparent passes.
			SysRuleSetCate categoryModel = (SysRuleSetCate) this
					.getBaseService().findByPrimaryKey(id);
			boolean editor = UserUtil.checkUserId(categoryModel.getFdCreator()
					.getFdId());
			if (editor) {
				return true;
			}
			editor = UserUtil.checkUserModels(categoryModel.getAuthEditors());
			if (editor) {
				return true;
			}
			while ((!editor) && (categoryModel.getFdParent() != null)) {
				categoryModel = categoryModel.getFdParent();
				editor = UserUtil.checkUserId(categoryModel.getFdCreator()
						.getFdId());
				if (editor) {
					// continue ends the loop, because the loop condition re-tests editor, so true
					// is returned.
					continue;
				}
				editor = UserUtil
						.checkUserModels(categoryModel.getAuthEditors());
			}
			return editor;

		}

		/**
		 * Read access is checked in three passes: the category's own creator and readers, then
		 * each ancestor's creator and editors, then each ancestor's creator and readers.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean isReaders(String id) throws Exception {
			SysRuleSetCate categoryModel = (SysRuleSetCate) this
					.getBaseService().findByPrimaryKey(id);
			boolean reader = UserUtil.checkUserId(categoryModel.getFdCreator()
					.getFdId());
			if (reader) {
				return true;
			}
			reader = UserUtil.checkUserModels(categoryModel.getAuthReaders());
			if (reader) {
				return true;
			}
			while (categoryModel.getFdParent() != null) {
				categoryModel = categoryModel.getFdParent();
				reader = UserUtil.checkUserId(categoryModel.getFdCreator()
						.getFdId());
				if (reader) {
					break;
				}
				reader = UserUtil.checkUserModels(categoryModel
						.getAuthEditors());
				if (reader) {
					break;
				}
			}
			if (reader) {
				return true;
			}
			// 再从当前分类起逐级校验上级分类的阅读者
			categoryModel = (SysRuleSetCate) this.getBaseService()
					.findByPrimaryKey(id);
			 // This walk needs the category reloaded above, because the first walk left
			 // categoryModel at the root. With no parent, reader stays false.
			 while (categoryModel.getFdParent() != null) { 
				 categoryModel = categoryModel.getFdParent(); 
				 reader = UserUtil.checkUserId(categoryModel.getFdCreator().getFdId());
				 if (reader) { break; } 
				reader = UserUtil.checkUserModels(categoryModel.getAuthReaders());
				 if (reader) { break; } 
			}
			return reader;
		}
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
