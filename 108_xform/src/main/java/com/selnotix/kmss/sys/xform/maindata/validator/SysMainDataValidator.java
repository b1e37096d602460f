/*
 * Decides whether the current request may act on a main-data document by first finding the
 * category record that governs it and then checking rights on that category. The request parameter
 * "method" picks how the category is found. For add and list, the recid value is loaded directly
 * as a category. For deleteall, the selected record is loaded and its fdTemplate property is read.
 * Otherwise the document comes from the context, or is loaded, and its fdTemplate property is
 * read. The category found then goes through an area isolation check and a simple-category editor
 * check, and any unresolved case ends in false.
 */
package com.selnotix.kmss.sys.xform.maindata.validator;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryAuthService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryAuthServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysMainDataValidator implements IAuthenticationValidator {

    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public boolean validate(ValidatorRequestContext validatorContext)
            throws Exception {
        String method = validatorContext.getParameter("method"); // 请求方式
        String categorymodel = validatorContext
                .getValidatorPara("categorymodel"); // 分类模块类名
        String fdTemplate = validatorContext.getValidatorPara("fdTemplate"); // 对应文档属性名
        IBaseModel cateModel = null; // 当前文档分类模型
        // For add and list the recid value is taken as the category's own id, so it is loaded with
        // the categorymodel class rather than a document class.
        if (method.equalsIgnoreCase("add") || method.equalsIgnoreCase("list")) {
            // 目的是为了获取分类权限id
            String id = validatorContext.getValidatorParaValue("recid"); // 文档id
            IBaseService baseService = (IBaseService) SpringBeanUtil
                    .getBean("KmssBaseService");
            cateModel = baseService.findByPrimaryKey(id, categorymodel, true);
        } else if (method.equalsIgnoreCase("deleteall")) {
            // List_Selected is used as one id and looked up with the validator's "model" parameter
            // as the document class; an empty value leaves cateModel null.
            String id = validatorContext.getParameter("List_Selected"); // 待删除文档id
            if (StringUtil.isNotNull(id)) {
                IBaseService baseService = (IBaseService) SpringBeanUtil
                        .getBean("KmssBaseService");
                IBaseModel model = baseService.findByPrimaryKey(id,
                        validatorContext.getValidatorPara("model"), true);
                // The category is read only when fdTemplate names a readable property, so a
                // missing or misspelled property leaves cateModel null instead of throwing.
                if (StringUtil.isNotNull(fdTemplate)) {
                    if (model != null
                            && PropertyUtils.isReadable(model, fdTemplate))
                        cateModel = (IBaseModel) PropertyUtils
                                .getProperty(model, fdTemplate);
                }
            }
        } else {
            IBaseModel recModel = null; // 文档模型
            String isRef = validatorContext.getValidatorPara("isRef"); // 文档是否是后台引用
            // Any isRef value other than the exact string "true", including null, uses the record
            // already held by the context.
            if (!"true".equals(isRef)) {
                // 前台编辑测试，recid是URL中传入的recid
                recModel = validatorContext.getRecModel();
            } else {
                // 后台调用引用，recModel为空，需要从URL中获取model和recid再获取到文档模型
                if (recModel == null) {
                    String modelName = validatorContext
                            .getValidatorParaValue("model");
                    String id = validatorContext
                            .getValidatorParaValue("recid");
                    if (StringUtil.isNotNull(modelName)
                            && StringUtil.isNotNull(id)) {
                        IBaseService baseService = (IBaseService) SpringBeanUtil
                                .getBean("KmssBaseService");
                        recModel = baseService.findByPrimaryKey(id, modelName,
                                true);
                    }
                }
            }

            if (StringUtil.isNotNull(fdTemplate)) {
                if (recModel != null
                        && PropertyUtils.isReadable(recModel, fdTemplate))
                    cateModel = (IBaseModel) PropertyUtils.getProperty(recModel,
                            fdTemplate);
            }
        }
        // The area check runs only when a category was found and area isolation is enabled for its
        // class; otherwise the category check below decides.
        if (cateModel != null
                && SysAuthAreaUtils.isAreaEnabled(cateModel.getClass().getName())) {
            // 如果当前“场所”开启，校验用户没有权限的场所的数据
            boolean isAvailable = SysAuthAreaUtils.isAvailableModel(cateModel,
                    SysAuthConstant.AreaIsolation.CHILD);
            if (!isAvailable) {
                if (logger.isDebugEnabled())
                    logger.debug("当前用户无权操作上级场所的数据，校验失败");
                return false;
            }
        }
        // A categorymodel unknown to the data dictionary denies access before any category service
        // is built.
        SysDictModel dict = SysDataDict.getInstance().getModel(categorymodel);
        if (dict == null) {
            return false;
        }
        // A new auth service is created on each call and wired to the service bean named in the
        // dictionary entry, so its lookups use the categorymodel's own service.
        ISysSimpleCategoryAuthService sysSimpleCategoryAuthService = new SysSimpleCategoryAuthServiceImp();
        sysSimpleCategoryAuthService.setBaseService((IBaseService) SpringBeanUtil
            .getBean(dict.getServiceBean()));
        // Editor rights are checked only when categorymodel equals the model the auth service
        // handles and a category was found; every other combination returns false.
        if (categorymodel.equals(sysSimpleCategoryAuthService.getModelName())
                && cateModel != null) {
            if (logger.isDebugEnabled())
                logger.debug("类别权限校验，校验类别访问权限" + cateModel.getFdId());
            // 文档存在类别权限，则需要进行类别权限校验
            return sysSimpleCategoryAuthService.isEditors(cateModel.getFdId());
        } else {
            // IF 分类模块类名为空，说明该应用模块是非分类架构
            // ELSE
            // 分类模块类名和当前分类模块类名不相同。说明有可能出现以下情况，
            // 1)传入的类别模块类名不规范，请检查分类的DMP中类别模块类名（categorymodel）
            // 2)该应用模块是非分类架构
            return false;
        }
    }

}
