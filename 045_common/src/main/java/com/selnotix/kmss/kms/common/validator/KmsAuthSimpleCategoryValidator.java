/*
 * Decides whether the current user may read or edit a simple category, or a document through its
 * category. fieldType selects editor or reader checks. validate applies rules in a fixed order,
 * and the first rule that applies decides the result: area isolation can deny editing, a
 * configured role or admin status grants access, and otherwise the category is found by id or
 * through a document property. The editor check counts joins against the category hierarchy. The
 * reader check falls back to the editor check.
 */
package com.selnotix.kmss.kms.common.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.AuthSimpleCategoryValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单分类的权限校验器
 * 如果类别没有authAllEditors属性，则校验该用户是否类别创建人。
 *
 * 1、具有指定角色的用户校验通过；
 * 2、管理员或具有指定管理角色的用户校验通过；
 * 3、根据类别ID校验编辑者/阅读者权限；
 * 4、根据文档的类别属性校验编辑者/阅读者权限。
 */
public class KmsAuthSimpleCategoryValidator extends AuthSimpleCategoryValidator {

	private Logger logger = LoggerFactory.getLogger(KmsAuthSimpleCategoryValidator.class);

	/**
	 * Compared case-insensitively with "editors". Any other value, including null, leads to the
	 * reader check.
	 */
	private String fieldType;	//校验类型：editors 或 readers

	/**
	 * The order matters: the area-isolation denial runs before the role and admin grants, so with
	 * isolation on, even an admin cannot edit data belonging to a higher-level area.
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {

		// ====================权限区域隔离 BEGIN ===========================
		IBaseModel recModel = validatorContext.getRecModel();

		/* 如果fieldType等于编辑权限且开启了权限区域隔离，当前用户无法操作上级场所的数据 */
		if (recModel != null && SysAuthAreaUtils.isAreaEnabled(recModel.getClass().getName())
				&& "editors".equalsIgnoreCase(fieldType)) {
			// 当前场所数据是否可操作
			boolean isAvailable = SysAuthAreaUtils.isAvailableModel(recModel, SysAuthConstant.AreaIsolation.CHILD);
			if (!isAvailable) {
				if (logger.isDebugEnabled()) {
					logger.debug("当前用户无权操作上级场所的数据，校验失败");
				}
				return false;
			}
		}

		// ====================权限区域隔离 END ===========================



		/* 规则1：判断用户是否具有某项角色的权限，校验通过 */
		String role = validatorContext.getValidatorPara("role");
		// Passes immediately when the "role" parameter is configured and the user holds that role,
		// whatever the category.
		if (StringUtil.isNotNull(role) && UserUtil.checkRole(role)) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前用户具有所有范围的操作权限，校验通过");
			}
			return true;
		}

		/* 规则2：管理员或具有指定的可以操作所有类别的角色，校验通过 */
		String adminRoleName = validatorContext.getValidatorPara("adminRoleName");
		// isAdmin also passes when the user holds adminRoleName, not only for system
		// administrators.
		if (isAdmin(adminRoleName)) {
			if (logger.isDebugEnabled()) {
				logger.debug("adminRoleName::" + adminRoleName);
			}
			logger.debug("当前用户具有所有类别维护的操作权限，校验通过");
			return true;
		}

		/* 规则3：根据传入的类别的id值进行判断 */
		String cateModel = validatorContext.getValidatorPara("cateModel");
		// Checks that both "cateModel" and "cateId" parameters are configured. The cateId value
		// itself is resolved afterwards by getValidatorParaValue.
		if (StringUtil.isNotNull(cateModel) && StringUtil.isNotNull(validatorContext.getValidatorPara(
				"cateId"))) {
			if (logger.isDebugEnabled()) {
				logger.debug("类别ID校验权限");
			}
			// The dictionary entry for cateModel supplies the service bean used to load the
			// category.
			SysDictModel dict = SysDataDict.getInstance().getModel(cateModel);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			String cateId = validatorContext.getValidatorParaValue("cateId");
			if (StringUtil.isNotNull(cateId)) {
				return validateCategory(cateId, service, dict);
			} else {
				/* cateId为空时，仅阅读权限校验通过 */
				return "readers".equalsIgnoreCase(fieldType);
			}
		}

		/* 规则4：根据传入的property值取文档类别进行判断 */
		String property = validatorContext.getValidatorPara("property");
		if (StringUtil.isNotNull(property) && recModel != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("文档ID校验权限");
			}
			// The property may be a nested bean path. If the value found there is not an
			// ISysSimpleCategoryModel, this rule returns nothing and the method falls through to
			// false.
			IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(recModel, property);
			if (cateory != null) {
				if (cateory instanceof ISysSimpleCategoryModel) {
					SysDictModel dict = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(cateory));
					IBaseService service = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
					return	validateCategory(cateory.getFdId(),
							service, dict);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("文档分类为空，校验失败");
				}
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("找不到任何合适的校验方式，校验失败");
		}

		return false;
	}

	/**
	 * 类别权限的校验逻辑
	 * @param fdId
	 * @param service
	 * @param dict
	 * @return
	 * @throws Exception
	 */
	private boolean validateCategory(String fdId, IBaseService service,
									 SysDictModel dict) throws Exception {
		// Editor checks are used only for "editors". Every other fieldType goes through isReaders,
		// which can itself fall back to isEditors.
		return "editors".equalsIgnoreCase(fieldType) ? isEditors(fdId,
				service, dict) : isReaders(fdId, service, dict);
	}

	/**
	 * 判断用户是否管理员
	 * @return
	 * @throws Exception
	 */
	private boolean isAdmin(String adminRoleName) throws Exception {
		// Returns false only when the user is neither an admin nor a holder of adminRoleName.
		if (!UserUtil.getKMSSUser().isAdmin()
				&& !UserUtil.checkRole(adminRoleName)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断用户是否编辑者
	 * @param id
	 * @param service
	 * @param dict
	 * @return
	 * @throws Exception
	 */
	private boolean isEditors(String id, IBaseService service,
							  SysDictModel dict) throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel)service.findByPrimaryKey(id);
		/**
		 * 类别没有编辑者属性时，只校验当前用户是否类别创建者
		 */
		if (dict.getPropertyMap().get("authAllEditors") == null) {
			return UserUtil.checkUserModel(categoryModel.getDocCreator());
		}
		String modelName = dict.getModelName();
		String tableName = ModelUtil.getModelTableName(modelName);
		/**
		 * 校验当前用户（含其所属组织）是否为该类别或其任一上级类别的编辑者
		 */
		StringBuilder hql = new StringBuilder("select count(*)");
		hql.append(" from ");
		hql.append(modelName);
		hql.append(" ");
		hql.append(tableName);
		hql.append(" inner join ");
		hql.append(tableName);
		hql.append(".authAllEditors editors");
		hql.append(" where ");
		hql.append(tableName);
		hql.append(".fdId in (:categoryIds)");
		String inBlock = HQLUtil.buildLogicIN("editors.fdId",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		hql.append(" and ");
		hql.append(inBlock);
		Query query = service.getBaseDao().getHibernateSession().createQuery(
				hql.toString());
		// fdHierarchyId is split on "x" to give the id list bound to :categoryIds.
		query.setParameterList("categoryIds", Arrays.asList(categoryModel
				.getFdHierarchyId().split("x")));
		Long result = (Long) query.uniqueResult();
		// Any matching editor row, even just one, grants edit rights.
		if (result.longValue() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断用户是否是阅读者
	 * 1、阅读者为空时默认所有人可见，临时类型的基础数据除外；
	 * 2、不是阅读者时，再判断是否编辑者。
	 * @param id
	 * @param service
	 * @param dict
	 * @return
	 * @throws Exception
	 */
	private boolean isReaders(String id, IBaseService service,
							  SysDictModel dict) throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel)service.findByPrimaryKey(id);
		boolean reader = false;
		List readers = categoryModel.getAuthAllReaders();
		// 组织生态外部用户只按阅读者校验
		if (SysOrgEcoUtil.IS_ENABLED_ECO && SysOrgEcoUtil.isExternal()) {
			// External ecosystem users skip the empty-readers default, so an empty reader list
			// does not grant them access.
			reader = UserUtil.checkUserModels(categoryModel.getAuthAllReaders());
		} else if (CollectionUtils.isEmpty(readers)) {
			// 阅读者为空，则默认为所有人可见
			// 但是如果是临时类型的基础数据且设置了无阅读者标记，则不可见
			if(categoryModel instanceof BaseAuthTmpModel) {
				// A temporary-auth model with the no-reader flag set is denied outright, without
				// any editor fallback.
				BaseAuthTmpModel authTmpModel = (BaseAuthTmpModel)categoryModel;
				if(authTmpModel.getAuthNotReaderFlag()) {
					return false;
				}
			}
			reader = true;
		} else {
			reader = UserUtil.checkUserModels(categoryModel.getAuthAllReaders());
		}
		// In every branch except the no-reader-flag return, a user who is not a reader is still
		// accepted if isEditors passes.
		return reader ? true : isEditors(id, service, dict);
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
