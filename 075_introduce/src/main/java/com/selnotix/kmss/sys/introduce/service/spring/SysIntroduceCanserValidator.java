/*
 * Acts as an authentication validator that decides whether the current user may act on a
 * recommendation. It first requires a role named in the validator's configuration. It then grants
 * access on the first of four checks to pass: either of two further configured roles, being the
 * introducer of the record whose id the request carries, or being an editor of the category of the
 * document the request names. Request parameter names and config keys come from the two inner
 * holder classes, and the recommendation service must be injected through its setter before
 * validate runs.
 */
package com.selnotix.kmss.sys.introduce.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIntroduceCanserValidator implements
		IAuthenticationValidator {
	private final static Logger logger = LoggerFactory
			.getLogger(SysIntroduceCanserValidator.class);

	/**
	 * Injected by setter; used both to load the recommendation record by id and to load the host
	 * document by its model name and id.
	 */
	private ISysIntroduceMainService sysIntroduceMainService;

	private ValidParamKey validParamKey = new ValidParamKey();

	private ReqParamKey reqParamKey = new ReqParamKey();

	/**
	 * Order matters: the builder role is a hard gate, so a user without it is refused even if they
	 * are the introducer or a category editor. Each later check short-circuits to true, so the
	 * role checks run before the checks that load records.
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {

		// 没拥有建设者角色直接false，一般不会出现
		if (!hasCanserRole(validatorContext)) {
			return false;
		}

		// 如果当前用户拥有新增推荐全部数据的角色则直接返回true
		if (hasCateExtRole(validatorContext)) {
			return true;
		}

		// 如果当前用户拥有增加推荐角色则直接返回true
		if (hasCateRole(validatorContext)) {
			return true;
		}

		// 判断条件二：如果当前用户是推荐数据的推荐人,返回true
		if (currentUserEqIntroducer(validatorContext)) {
			return true;
		}

		// 判断条件三：是否是分类管理员，如果是返回true，不是的话返回false;
		if (isCateAdmin(validatorContext)) {
			return true;
		}

		return false;
	}

	/**
	 * 如果当前用户是推荐数据的推荐人, 返回true
	 * @param validatorContext
	 * @return
	 * @throws Exception
	 */
	private boolean currentUserEqIntroducer(
			ValidatorRequestContext validatorContext) throws Exception {
		// A missing or blank introduceFdId means there is no record to check ownership of, so this
		// check fails instead of matching.
		String introduceId = validatorContext
				.getParameter(reqParamKey.KEY_REQ_INTRODUCE_ID);

		if (StringUtils.isBlank(introduceId)) {
			return false;
		}

		SysIntroduceMain sysIntroduceMain = (SysIntroduceMain) sysIntroduceMainService
				.findByPrimaryKey(introduceId, SysIntroduceMain.class, true);

		if (sysIntroduceMain == null) {
			return false;
		}

		// 判断当前用户是否是推荐数据的推荐人
		SysOrgElement introducer = sysIntroduceMain.getFdIntroducer();
		if (introducer == null) {
			return false;
		}
		// Compares org ids as strings; StringUtils.equals gives false rather than throwing when
		// the introducer's id is null and the user's is not.
		return StringUtils.equals(introducer.getFdId(), UserUtil.getUser()
				.getFdId());
	}

	/**
	 * 是否拥有建设者角色
	 * @param validatorContext
	 * @return
	 */
	private boolean hasCanserRole(ValidatorRequestContext validatorContext) {
		String roles = validatorContext
				.getValidatorPara(validParamKey.KEY_ROLE_CANSER_ROLE);

		return UserUtil.checkRole(roles);
	}

	/**
	 * 是否拥有新增推荐角色
	 * @param validatorContext
	 * @return
	 */
	private boolean hasCateRole(ValidatorRequestContext validatorContext) {
		String roles = validatorContext
				.getValidatorPara(validParamKey.KEY_ROLE_CATE_ROLE);

		return UserUtil.checkRole(roles);
	}

	/**
	 * 是否拥有新增推荐全部数据的角色
	 * @param validatorContext
	 * @return
	 */
	private boolean hasCateExtRole(ValidatorRequestContext validatorContext) {
		String roles = validatorContext
				.getValidatorPara(validParamKey.KEY_ROLE_CATE_EXT_ROLE);

		return UserUtil.checkRole(roles);
	}

	/**
	 * 是否是分类管理员
	 * @param validatorContext
	 * @return
	 * @throws Exception
	 */
	private boolean isCateAdmin(ValidatorRequestContext validatorContext)
			throws Exception {
		// 从入参中获取参数
		String fdModelId = validatorContext
				.getParameter(reqParamKey.KEY_REQ_FD_MODEL_ID);

		String fdModelName = validatorContext
				.getParameter(reqParamKey.KEY_REQ_FD_MODEL_NAME);

		// 从参数管理中获取配置的分类属性名
		String cateProperty = validatorContext
				.getValidatorPara(validParamKey.KEY_ROLE_CATE_PROPERTY);

		// All three values are needed, because the document is located from model name and id and
		// the configured property path then leads to its category; any blank one fails the check.
		if (StringUtils.isBlank(fdModelId) || StringUtils.isBlank(fdModelName)
				|| StringUtils.isBlank(cateProperty)) {
			return false;
		}

		// 判断条件三：分类管理员
		IBaseModel mainModel = sysIntroduceMainService.findByPrimaryKey(
				fdModelId, fdModelName, true);
		if (mainModel == null) {
			return false;
		}

		// Reads the category through the configured property path by bean introspection, e.g. a
		// cateProperty of docCategory reads mainModel.getDocCategory(); the value must be an
		// IBaseModel or the cast throws.
		IBaseModel cateory = (IBaseModel) PropertyUtils.getProperty(mainModel, cateProperty);
		if (cateory == null) {
			return false;
		}
		// Only simple-category models are checked, and any other category type gives no
		// category-admin access. The data dictionary entry for the category's class supplies the
		// Spring bean name of its service.
		if (cateory instanceof ISysSimpleCategoryModel) {
			SysDictModel dict = SysDataDict.getInstance().getModel(
					ModelUtil.getModelClassName(cateory));
			IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict
					.getServiceBean());
			return isEditors(cateory.getFdId(), service, dict);
		}
		return false;
	}

	/**
	 * 判断用户是否是编辑者
	 * @param id
	 * @param service
	 * @param dict
	 * @return
	 * @throws Exception
	 */
	private boolean isEditors(String id, IBaseService service, SysDictModel dict)
			throws Exception {
		ISysSimpleCategoryModel categoryModel = (ISysSimpleCategoryModel) service
				.findByPrimaryKey(id);
		// When the category model declares no authAllEditors property, editing rights fall back to
		// whether the current user is the category's creator.
		if (dict.getPropertyMap().get("authAllEditors") == null) {
			return UserUtil.checkUserModel(categoryModel.getDocCreator());
		}
		String modelName = dict.getModelName();
		String tableName = ModelUtil.getModelTableName(modelName);
		// Counts join rows between the category and its editor list, using the table name as the
		// HQL alias.
		String hql = "select count(*) from " + modelName + " "
				+ tableName + " inner join " + tableName
				+ ".authAllEditors editors where " + tableName
				+ ".fdId in (:categoryIds)";
		// Restricts the joined editors to the org ids held in the current user's authorization
		// info.
		String inBlock = HQLUtil.buildLogicIN("editors.fdId", UserUtil
				.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		hql += " and " + inBlock;
		Query query = service.getBaseDao().getHibernateSession()
				.createQuery(hql);
		// Each x-separated segment of the hierarchy id becomes a candidate category id, so an
		// editor match on any category along that path passes.
		query.setParameterList("categoryIds", Arrays.asList(categoryModel
				.getFdHierarchyId().split("x")));
		Long result = (Long) query.uniqueResult();
		// Any non-zero count means at least one matching editor row was found on the path.
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setSysIntroduceMainService(
			ISysIntroduceMainService sysIntroduceMainService) {
		this.sysIntroduceMainService = sysIntroduceMainService;
	}

	/**
	 * 用到的请求参数名称
	 *
	 */
	private class ReqParamKey {
		/**
		 * Request parameter names: the recommendation record id for the introducer check, and the
		 * host document's model name and id for the category check.
		 */
		public final String KEY_REQ_INTRODUCE_ID = "introduceFdId";
		public final String KEY_REQ_FD_MODEL_NAME = "fdModelName";
		public final String KEY_REQ_FD_MODEL_ID = "fdModelId";
	}

	/**
	 * 用到的参数管理Key
	 *
	 */
	private class ValidParamKey {
		/**
		 * Keys looked up in the validator's configured parameters: three role lists and the
		 * property path from a document to its category.
		 */
		public final String KEY_ROLE_CANSER_ROLE = "canserRole";
		public final String KEY_ROLE_CATE_ROLE = "cateRole";
		public final String KEY_ROLE_CATE_EXT_ROLE = "cateExtRole";
		public final String KEY_ROLE_CATE_PROPERTY = "cateProperty";
	}
}
