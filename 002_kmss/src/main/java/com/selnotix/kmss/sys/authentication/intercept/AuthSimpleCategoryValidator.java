/*
 * Decides whether the current user may edit or read a record through its simple category. validate
 * tries its checks in a fixed order (area isolation for editors, a module-wide role, an admin
 * role, a category id from the request, then a category property of the record), and the first
 * check that decides returns. Category checks go through validateCategory, which picks isEditors
 * or isReaders by the configured fieldType. isReaders falls back to isEditors, so editors can
 * always read. Any request that no check matches is denied.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.util.SysOrgEcoUtil;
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

/*******************************************************************************
 * 描述：分类模块权限校验
 *******************************************************************************/
public class AuthSimpleCategoryValidator implements IAuthenticationValidator {
	private Logger logger = LoggerFactory
			.getLogger(AuthSimpleCategoryValidator.class);

	// 要校验的字段类型：editors/readers
	private String fieldType;

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// 文档
		IBaseModel recModel = validatorContext.getRecModel();
		// 区域与场所校验
		if (recModel != null) {
			// The area check runs only when area isolation is enabled for the record's class and
			// fieldType is editors, so readers never reach it.
			boolean isEnabled = SysAuthAreaUtils
					.isAreaEnabled(recModel.getClass().getName());
			if (isEnabled && "editors".equalsIgnoreCase(fieldType)) {
				// If isAvailableModel rejects the record under CHILD isolation, editing is refused
				// here, before the role or admin checks below could grant it.
				boolean isAvailable = SysAuthAreaUtils
						.isAvailableModel(recModel, SysAuthConstant.AreaIsolation.CHILD);
				if (!isAvailable) {
					if (logger.isDebugEnabled()) {
						logger.debug("当前用户无权操作上级场所的数据，校验失败");
					}
					return false;
				}
			}

		}
		// 本模块是否具有所有权限
		String role = validatorContext.getValidatorPara("role");
		// A configured role that the user holds grants access for the whole module, with no
		// category lookup.
		if (StringUtil.isNotNull(role) && UserUtil.checkRole(role)) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前用户具有所有范围的操作权限，校验通过");
			}
			return true;
		}
		// 管理员权限校验
		String adminRoleName = validatorContext
				.getValidatorPara("adminRoleName");
		// isAdmin passes for system admins or holders of adminRoleName, regardless of category.
		if (isAdmin(adminRoleName)) {
			if (logger.isDebugEnabled()) {
				logger.debug("adminRoleName::" + adminRoleName);
			}
			logger.debug("当前用户具有所有类别维护的操作权限，校验通过");
			return true;
		}
		// cateid
		String cateModel = validatorContext
				.getValidatorPara("cateModel");
		// The cateId parameter only has to be configured here; its resolved value is read below.
		// If that value is empty, readers are let through but editors are denied.
		if (StringUtil.isNotNull(cateModel)
				&& StringUtil
						.isNotNull(validatorContext.getValidatorPara("cateId"))) {
			// 类别ID 校验
			if (logger.isDebugEnabled()) {
				logger.debug("类别ID校验权限");
			}
			// The dictionary entry for cateModel supplies the service bean used to load the
			// category by id.
			SysDictModel dict = SysDataDict.getInstance().getModel(cateModel);
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
					.getServiceBean());
			String cateId = validatorContext
					.getValidatorParaValue("cateId");
			if (StringUtil.isNotNull(cateId)) {
				return validateCategory(cateId, service, dict);
			} else {
				if ("readers".equalsIgnoreCase(fieldType)) {
					return true;
				}
				return false;
			}
		}
		// 文档 校验
		String property = validatorContext
				.getValidatorPara("property");
		if (StringUtil.isNotNull(property) && recModel != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("文档ID校验权限");
			}
			// PropertyUtils reads the category from the record by the configured property name.
			IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(
					recModel, property);
			if (cateory != null) {
				// A property value that is not an ISysSimpleCategoryModel falls through to the
				// final denial.
				if (cateory instanceof ISysSimpleCategoryModel) {
					SysDictModel dict = SysDataDict.getInstance().getModel(
							ModelUtil.getModelClassName(cateory));
					IBaseService service = (IBaseService) SpringBeanUtil
							.getBean(dict.getServiceBean());
					return validateCategory(cateory.getFdId(), service, dict);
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

	// 校验类别权限
	private boolean validateCategory(String fdId, IBaseService service,
			SysDictModel dict) throws Exception {
		// 校验可编辑权限
		if ("editors".equalsIgnoreCase(fieldType)) {

			return isEditors(fdId, service, dict);
		}
		// 校验可访问权限
		return isReaders(fdId, service, dict);
	}

	// 校验管理员
	private boolean isAdmin(String adminRoleName) throws Exception {
		if (UserUtil.getKMSSUser().isAdmin()
				|| UserUtil.checkRole(adminRoleName)) {
			return true;
		}
		return false;
	}

	// 校验可编辑权限
	private boolean isEditors(String id, IBaseService service, SysDictModel dict)
			throws Exception {
		// If the dictionary has no authAllEditors property, only the category's creator counts as
		// an editor.
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel) service
				.findByPrimaryKey(id);
		// 无编辑人属性，校验维护人
		if (dict.getPropertyMap().get("authAllEditors") == null) {
			return UserUtil.checkUserModel(categoryModel.getDocCreator());
		}
		String modelName = dict.getModelName();
		String tableName = ModelUtil.getModelTableName(modelName);
		// The HQL counts editor links between any of the given category ids and the org ids in the
		// user's auth info. One match is enough.
		String hql = "select count(*) from " + modelName + " " + tableName
				+ " inner join " + tableName + ".authAllEditors editors where "
				+ tableName + ".fdId in (:categoryIds)";
		String inBlock = HQLUtil.buildLogicIN("editors.fdId",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		hql += " and " + inBlock;
		Query query = service.getBaseDao().getHibernateSession()
				.createQuery(hql);
		// The hierarchy id is split on "x", so editor rights on any category it lists also count.
		// For example, "x1x2" becomes "", "1" and "2".
		query.setParameterList("categoryIds",
				Arrays.asList(categoryModel.getFdHierarchyId().split("x")));
		Long result = (Long) query.uniqueResult();
		if (result > 0) {
			return true;
		}
		return false;
	}

	// 校验可访问权限
	private boolean isReaders(String id, IBaseService service, SysDictModel dict)
			throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel) service
				.findByPrimaryKey(id);
		boolean reader = false;

		List readers = categoryModel.getAuthAllReaders();
		// External eco users must be listed as readers even when the list is empty. Other users
		// pass when no readers are set.
		if (SysOrgEcoUtil.IS_ENABLED_ECO && SysOrgEcoUtil.isExternal()) {
			reader = UserUtil.checkUserModels(categoryModel.getAuthAllReaders());
		} else if (CollectionUtils.isEmpty(readers)) {
			reader = true;
		} else {
			reader = UserUtil.checkUserModels(categoryModel.getAuthAllReaders());
		}
		if (reader) {
			return true;
		}
		// A user who is not a reader can still read as an editor of the category or one of its
		// ancestors.
		return isEditors(id, service, dict);
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
