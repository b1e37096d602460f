/*
 * Static helpers for form change logging. createChangeLog and createEmptyChangeLog build per-field
 * change log entries from JSON. The other helpers serve the log pages: they read the client IP,
 * build a paged and sorted query from request parameters, and use the data dictionary to resolve a
 * template's display name, its config module and its URL.
 */
package com.selnotix.kmss.sys.xform.base.service.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.xform.base.model.SysFormFieldModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormLogUtil {
	
	private static Log logger = LogFactory.getLog(SysFormLogUtil.class);
	
	public static final String TEMPLATE_PATH_SPLIT = "/";

	/**
	 * Parses fdChangeLog as a JSON array of objects and builds one field log per element, keeping
	 * array order. The list replaces any modified logs already set on the passed-in log, and that
	 * same instance is returned.
	 */
	public static SysFormModifiedLog createChangeLog(
			SysFormModifiedLog sysFormModifiedLog, String fdChangeLog) {
		List<SysFormFieldModifiedLog> fieldModifiedLogs = new ArrayList();
		//解析json，获取字段更改日志
		JSONArray changeLogArr = JSONArray.fromObject(fdChangeLog);
		for (int i = 0; i < changeLogArr.size(); i++) {
			JSONObject changeLogObj = (JSONObject) changeLogArr.get(i);
			SysFormFieldModifiedLog sysFormFieldModifiedLog = new SysFormFieldModifiedLog();
			// fdId, fdModifiedType and fdBusinessType are read without a presence check.
			// fdFieldLabel and changeDetailInfo are set only when the element has them.
			String fdId = changeLogObj.getString("fdId");
			sysFormFieldModifiedLog.setFdFieldId(fdId);
			String fdModifiedType = changeLogObj.getString("fdModifiedType");
			sysFormFieldModifiedLog.setFdModifiedType(fdModifiedType);
			String controlType = changeLogObj.getString("fdBusinessType");
			sysFormFieldModifiedLog.setFdBusinessType(controlType);
			// 字段显示name
			if (changeLogObj.containsKey("fdFieldLabel")) {
				String fdFieldLabel = changeLogObj.getString("fdFieldLabel");
				sysFormFieldModifiedLog.setFdFieldLabel(fdFieldLabel);
			}
			if (changeLogObj.containsKey("changeDetailInfo")) {
				String fdFieldLabel = changeLogObj.getString("changeDetailInfo");
				sysFormFieldModifiedLog.setFdChangeLog(fdFieldLabel);
			}
			fieldModifiedLogs.add(sysFormFieldModifiedLog);
		}
		sysFormModifiedLog.setModifiedLogs(fieldModifiedLogs);
		return sysFormModifiedLog;
	}

	public static SysFormFieldModifiedLog createEmptyChangeLog(SysFormModifiedLog formLog){
		// 字段变更日志
		SysFormFieldModifiedLog fieldModifiedLog = new SysFormFieldModifiedLog();
		// 字段ID给一个空值
		fieldModifiedLog.setFdFieldId("");
		// Marked as an update with an empty field id. The stored change log is the JSON text
		// {"describe":{"type":"3"}}.
		fieldModifiedLog.setFdModifiedType(SysFormLogConstant.MODIFIED_TYPE_UPDATE);
		// 变更内容
		JSONObject fdChangeLog = new JSONObject();
		JSONObject changeObj = new JSONObject();
		changeObj.put("type", "3");
		fdChangeLog.put("describe", changeObj);
		fieldModifiedLog.setFdChangeLog(fdChangeLog.toString());
		return fieldModifiedLog;
	}
	
	/**
	 * @param request HttpServletRequest 当前请求
	 * @return 返回客户端的IP地址，优先取x-forwarded-for请求头
	 */
	public static String getIpAddr(HttpServletRequest request) {
		// Falls back to the socket's remote address when StringUtil.isNull reports the header as
		// absent. The header value is returned as sent.
		String ip = request.getHeader("x-forwarded-for");
		if (StringUtil.isNull(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	
	/**
	 * 分页HQL查询
	 * @param request
	 * @return
	 */
	public static HQLInfo   buildBaseHQL(RequestContext request) {
        // Both pageno and rowsize go through Integer.parseInt, so non-numeric values throw
        // NumberFormatException. If they are absent, the page number is 0 and the row size comes
        // from SysConfigParameters.
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        // The sort field is dropped unless it is a dotted chain of Java identifiers. For example,
        // "docCreator.fdName" is kept and "fdName desc" is cleared to null.
        if (StringUtil.isNotNull(orderby) && !isPropertyPath(orderby)) {
            logger.warn("忽略无效的排序字段: " + orderby);
            orderby = null;
        }
        boolean isReserve = false;
        //倒序处理
        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // Descending order is applied only when a valid sort field is left. For example, orderby
        // "docCreateTime" with ordertype "DOWN" gives "docCreateTime desc".
        if (isReserve && StringUtil.isNotNull(orderby)) {
            orderby = orderby + " desc";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);

        return hqlInfo;
    }

    private static boolean isPropertyPath(String value) {
        // The -1 limit keeps trailing empty segments, so "a.", ".a" and "a..b" all fail the
        // empty-part check.
        for (String part : value.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取模板实体模块显示文件名称
     * @param templateModel 业务模板实体
     * @param templateName 业务模板Name,带model路径，如：com.selnotix.kmss.km.review.model.KmReviewTemplate
     * @return java.lang.String
     */
    public static String getTemplateName(IBaseModel templateModel,
			String templateName) {
		// Returns null when no display field resolves, when the property read throws, or when the
		// value is null. A non-String value makes the final cast throw ClassCastException.
		String dispField = getTemplateDisplayName(templateName);
		if (dispField == null) {
			return null;
		}
		// 获取model对应的name对应的值
		Object templateModelNameObj = null;
		try {
			templateModelNameObj = PropertyUtils.getProperty(templateModel,
					dispField);
		} catch (Exception e) {
			logger.warn("无法获取" + templateName + ",[modelName:"
					+ dispField + "]字段的值", e);
			return null;
		}
		if (templateModelNameObj == null) {
			logger.warn("无法获取" + templateName + ",[modelName:"
					+ dispField + "]字段的值");
			return null;
		}
		return (String) templateModelNameObj;
	}

    public static  String getTemplateDisplayName(String templateName) {
		// Takes the dictionary's display property and checks it with HibernateUtil.getColumnName.
		// That call is used here only for whether it throws.
		SysDictModel dict = SysDataDict.getInstance().getModel(templateName);
		if(dict==null){
			return null;
		}
        String dispField = dict.getDisplayProperty();
        
        try {
            HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
        }catch (Exception e){
            logger.warn("模板" + templateName + "的显示名称"+dispField+"不存在");
            //再检查name和docSubject是否存在
            try{
                // Fallback order is the dictionary's display property, then fdName, then
                // docSubject. The first one that resolves is returned, otherwise null.
                dispField = "fdName";
                HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
            }catch (Exception noneName){
                try{
                    dispField = "docSubject";
                    HibernateUtil.getColumnName(ClassUtils.forName(templateName), dispField);
                }catch (Exception noneSubject){
                    logger.warn("模板的兼容name fdName，docSubject也不存在" + templateName + "的显示名称"+dispField+"不存在，忽略该模板");
                    return null;
                }
            }
        }

        return dispField;
    }
    
    /**
     * Finds the module from the dictionary URL's leading segments. For the URL
     * "/km/review/main/view.do", the split gives "", "km", "review", ... and "/km/review/" is
     * tried first. If that is not found, "/km/review/main/" is tried next. Returns null for an
     * empty model name, a missing dictionary entry or an empty URL.
     */
    public static SysCfgModule getSysConfigModule(String fdModelName){
		SysCfgModule sysCfgModule = null;
		if(StringUtil.isNotNull(fdModelName)){
			SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
			if(dict != null) {
				String url = dict.getUrl();
				if(StringUtil.isNotNull(url)){
					String[] paths = url.split(TEMPLATE_PATH_SPLIT);
					// Fewer than three segments leave no two-level module path to build.
					if(paths.length < 3) {
						return sysCfgModule;
					}
					String modulePath = TEMPLATE_PATH_SPLIT + paths[1] +
							TEMPLATE_PATH_SPLIT + paths[2] + TEMPLATE_PATH_SPLIT;
					sysCfgModule = SysConfigs.getInstance().getModule(modulePath);
					if(sysCfgModule == null && paths.length > 3) {
						modulePath = TEMPLATE_PATH_SPLIT + paths[1] +
								TEMPLATE_PATH_SPLIT + paths[2] + TEMPLATE_PATH_SPLIT +
								paths[3] + TEMPLATE_PATH_SPLIT;
						sysCfgModule = SysConfigs.getInstance().getModule(modulePath);
					}
				}
			}else {
				logger.error("无法获取fdModelName： " + fdModelName + "数据字典");
			}
		}
		return sysCfgModule;
	}
    
    public static String getTemplateUrl(String fdModelName){
		// Returns an empty string when the model name is empty or has no dictionary entry.
		// Otherwise it returns the dictionary's URL as stored.
		String fdUrl = "";
		if(StringUtil.isNotNull(fdModelName)){
			SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
			if(dict != null) {
				fdUrl = dict.getUrl();
			}else {
				logger.error("无法获取fdModelName： " + fdModelName + "的数据字典");
			}
		}
		return fdUrl;
	}
	
}
