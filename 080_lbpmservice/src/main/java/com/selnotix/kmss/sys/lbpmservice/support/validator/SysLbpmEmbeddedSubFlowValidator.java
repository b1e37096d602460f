/*
 * Decides whether the current user may act on an embedded subflow record by running up to three
 * checks in sequence, with the first failure returning false. Records whose class has area
 * isolation enabled must first be available to the user under CHILD isolation. Next, for
 * LbpmEmbeddedSubFlow records only, the user must read the record's category or hold the module
 * admin role. Finally, the user must be on the record's edit list or be its creator, unless that
 * list is empty. Null records and all other types are refused.
 */
package com.selnotix.kmss.sys.lbpmservice.support.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryAuthService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryAuthServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 嵌入子流程权限校验
 */
public class SysLbpmEmbeddedSubFlowValidator implements IAuthenticationValidator{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		IBaseModel recModel = validatorContext.getRecModel();
		//1、上级场所权限校验
		if (recModel != null && SysAuthAreaUtils.isAreaEnabled(recModel.getClass().getName())) {
			// When this returns false the method ends at once, and the failure is only visible
			// with debug logging on.
			boolean isAvailable = SysAuthAreaUtils.isAvailableModel( recModel, SysAuthConstant.AreaIsolation.CHILD );
			if (!isAvailable) {
				if (logger.isDebugEnabled()) {
					logger.debug("当前用户无权操作上级场所的数据，校验失败");
				}
				return false;
			}
		}
		//2、嵌入子流程上级分类权限保护
		if (recModel != null && (recModel instanceof LbpmEmbeddedSubFlow)) {
			LbpmEmbeddedSubFlow subflow = (LbpmEmbeddedSubFlow) recModel;
			//获取字典表
			SysDictModel dict = SysDataDict.getInstance().getModel(LbpmEmbeddedSubFlowCategory.class.getName());
			//实例化分类树服务
			ISysSimpleCategoryAuthService sysSimpleCategoryAuthService = new SysSimpleCategoryAuthServiceImp();
			// A fresh category auth service is built per call and backed by the service bean named
			// in the LbpmEmbeddedSubFlowCategory dictionary entry.
			sysSimpleCategoryAuthService.setBaseService((IBaseService) SpringBeanUtil.getBean(dict.getServiceBean()));
			sysSimpleCategoryAuthService.setAdminRoleName("ROLE_SYS_LBPM_BASE_MODULE_ADMIN");
			// Reading rights on the subflow's category and the admin role are alternatives;
			// lacking both rejects. The category must be non-null because it is used without a
			// check.
			if (!sysSimpleCategoryAuthService.isReaders(subflow.getDocCategory().getFdId()) && !sysSimpleCategoryAuthService.isAdmin()) {
				return false;
			}
			//3、上级分类下的编辑授权校验
			List authEditors = subflow.getAuthEditors();
			// With no editors listed, passing the category check is enough; otherwise only listed
			// editors or the creator pass.
			if (ArrayUtil.isEmpty(authEditors)) {
				return true;
			}
			boolean editor = UserUtil.checkUserModels(authEditors);//可编辑者
			boolean creator = UserUtil.checkUserModel(((LbpmEmbeddedSubFlow) recModel).getFdCreator());//创建者
			if (editor || creator) {
				return true;
			}
		} else {
			// Covers a null record and any model that is not an LbpmEmbeddedSubFlow.
			return false;
		}
		// Only reached when editors are listed but the current user is neither one of them nor the
		// creator.
		return false;
	}

}
