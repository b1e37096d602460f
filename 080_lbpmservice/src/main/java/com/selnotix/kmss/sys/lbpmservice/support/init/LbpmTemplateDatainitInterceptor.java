/*
 * Hooks into data import for process templates and stops an incoming template from becoming a
 * second default for its document model name, and for its key when it has one. Before save and
 * before update, checkDefault looks for another stored default template with those values. If one
 * exists, it clears the incoming template's default flag. Both hooks return the same model,
 * whether it was changed or not.
 */
package com.selnotix.kmss.sys.lbpmservice.support.init;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitInterceptor;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程模板文件导入拦截器
 * 
 */
public class LbpmTemplateDatainitInterceptor implements ISysDatainitInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(LbpmTemplateDatainitInterceptor.class);

	public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel) {
	    // A new template is not yet stored, so no id needs to be excluded.
	    checkDefault(baseDao, baseModel, false);
		return baseModel;
	}

	public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel) {
	   // On update, the template's own id is excluded so that its stored copy is not counted as
	   // the existing default.
	   checkDefault(baseDao, baseModel, true);
		return baseModel;
	}

    private void checkDefault(IBaseDao baseDao, IBaseModel baseModel,
            boolean isUpdate) {
        if (baseModel == null) {
           return; 
        }
	    LbpmTemplate tpl = (LbpmTemplate)baseModel;
	    // Boolean.TRUE.equals treats a null flag as not default, so such templates skip the check.
	    if (Boolean.TRUE.equals(tpl.getFdIsDefault())) {
            if (logger.isDebugEnabled()) {
                logger.debug("导入的模板是默认模板，检查系统中是否已经存在默认模板，有则把当前模板置为false");
            }
	        HQLInfo hql = new HQLInfo();
            hql.setModelName(LbpmTemplate.class.getName());
	        String where = "fdIsDefault = :fdIsDefault and fdModelName = :fdModelName ";
	        String fdKey = tpl.getFdKey();
	        // Example: an incoming default with model name M and key "a" is unmarked if a default
	        // with M and "a" exists, but not one with M and "b". Without a key, any default with M
	        // counts.
	        if(StringUtil.isNotNull(fdKey)){
	            where += "and fdKey = :fdKey";
	            hql.setParameter("fdKey", fdKey);
	        }
            if (isUpdate) {
               where += " and fdId <> :fdId";
               hql.setParameter("fdId", tpl.getFdId());
            }
	        hql.setWhereBlock(where);
            hql.setParameter("fdIsDefault", Boolean.TRUE);
            hql.setParameter("fdModelName", tpl.getFdModelName());
	        try {
	            Object findObj = baseDao.findFirstOne(hql);
	            if (findObj != null) {
	                if (logger.isWarnEnabled()) {
                        logger.warn(tpl.getFdModelName() + " 已经存在默认流程模板，当前模板["+ tpl.getFdName() + "]置为false");
                    }
	                tpl.setFdIsDefault(Boolean.FALSE);
	            }
	        } catch (Exception e) {
	            // A query failure is only logged and leaves the default flag as imported.
	            logger.warn(tpl.getFdModelName() + "查询默认流程模板出错：" + e.getMessage(), e);
	        }
	    }
    }
}
