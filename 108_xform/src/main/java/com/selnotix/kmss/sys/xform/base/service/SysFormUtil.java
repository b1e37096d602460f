/*
 * Two static helpers for form documents: one asks the workflow engine whether a document counts as
 * a draft, the other parses a possibly HTML-escaped string into a JSON object.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormUtil {

	private static Log logger = LogFactory.getLog(SysFormUtil.class);

	/**
	 * 判断文档是否处于草稿状态
	 *
	 * @param fdId 当前文档id
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean isDraft(String fdId) throws Exception {

		Boolean isDraft = false;
		// A null or empty id is logged and rejected with a KmssException before the process
		// service is looked up.
		if (StringUtil.isNull(fdId)) {
			logger.error("当前文档id不能为空");
			throw new KmssException(
					new KmssMessage("sys-xform-base:sysFormMain.currentDocIdNotNull"));
		}
		ProcessInstanceInfo processInstanceInfo = ((ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService")).load(fdId);
		// A document with no process instance is treated as a draft; otherwise the instance's
		// isDrafter result decides.
		if (processInstanceInfo != null) {
			isDraft = processInstanceInfo.isDrafter();
		} else {
			isDraft = true;
		}
		return isDraft;
	}

	/**
	 * 字符串转json对象
	 * @param str
	 * @return
	 */
	public static JSONObject transStr2JSON(String str){
		JSONObject rs = new JSONObject();
		if(StringUtil.isNotNull(str)){
			try{
				// "&quot;" is replaced before the bare "quot;" form, otherwise the second replace
				// would leave a stray & before each quote; on empty input or a parse failure rs
				// stays an empty object.
				rs = JSONObject.fromObject(str.replace("&quot;","\"").replace("quot;","\""));
			}catch (Exception e) {
				if(logger.isDebugEnabled()){
					logger.warn("字符串转换为json时失败!" + str);
				}
			}
		}
		return rs;
	}
}
