/*
 * Decides whether the current user may edit a rule set document. validate applies area isolation
 * to any record. For a SysRuleSetDoc it then checks the document's creator, then its own editor
 * list, and finally the editors of its category chain or a fixed admin role, using an inner
 * category auth service. That service grants rights from each category's creator and user lists
 * and from its ancestors up to the root.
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
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryAuthService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryAuthServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRuleSetDocValidator implements IAuthenticationValidator {

	private Log logger = LogFactory.getLog(this.getClass());

	@SuppressWarnings("unchecked")
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		IBaseModel recModel = validatorContext.getRecModel();
		// Unlike the category validator, this area check applies to every record, not only to
		// edits.
		if (recModel != null
				&& SysAuthAreaUtils.isAreaEnabled(recModel.getClass()
						.getName())) {
				boolean isAvailable = SysAuthAreaUtils.isAvailableModel(
						recModel, SysAuthConstant.AreaIsolation.CHILD);
				if (!isAvailable) {
					if (logger.isDebugEnabled()) {
						logger.debug("当前用户无权操作上级场所的数据，校验失败");
					}
					return false;
				}
		}

		// Any record that is not a SysRuleSetDoc, including null, is refused.
		if (recModel != null && recModel instanceof SysRuleSetDoc) {
			SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) recModel;
			SysDictModel dict = SysDataDict.getInstance().getModel(
					SysRuleSetCate.class.getName());
			// The service is bound to the rule category's service bean, so isEditors loads
			// categories by id through it.
			ISysSimpleCategoryAuthService sysSimpleCategoryAuthService = new SysRuleSetCateAuthServiceImp();
			sysSimpleCategoryAuthService.setBaseService((IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean()));
			// Fixed admin role name used for rule set documents.
			sysSimpleCategoryAuthService.setAdminRoleName("ROLE_SYSRULE_ADMIN");
			boolean creator = UserUtil
					.checkUserModel(((SysRuleSetDoc) recModel)
							.getDocCreator());
			if (creator) {
				return true;
			}
			List authEditors = sysRuleSetDoc.getAuthEditors();
			// A non-empty document editor list decides alone: when it is set, category editors and
			// admins are not consulted.
			if (!ArrayUtil.isEmpty(authEditors)) {
				return UserUtil.checkUserModels(authEditors);
			}
			// Parsed as (category set && category editor) || admin, so an admin passes even when
			// the document has no category.
			if (sysRuleSetDoc.getSysRuleSetCate() != null
					&& sysSimpleCategoryAuthService.isEditors(sysRuleSetDoc
							.getSysRuleSetCate().getFdId())
					|| sysSimpleCategoryAuthService.isAdmin()) {
				return true;
			}
		}
		return false;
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
			// Edit right comes from being the creator or a listed editor of the category,
			// otherwise of any ancestor up to the root.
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
					// Ends the loop, because the loop condition re-tests editor.
					continue;
				}
				editor = UserUtil
						.checkUserModels(categoryModel.getAuthEditors());
			}
			return editor;

		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean isReaders(String id) throws Exception {
			// Read right is checked first against the category's own creator or readers, then
			// against the ancestors' creators or editors, and then, after a reload, against the
			// ancestors' creators or readers.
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
			 // This walk starts from the reloaded category, because the previous walk stopped at
			 // the root.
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

}
