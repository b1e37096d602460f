/*
 * Tracks which main data entries a document links to, and logs deletions of some documents. On add
 * and update, the fields of models registered with the my-data plugin are scanned for links to the
 * main data show page. Each link's fdId, modelName, defType and defId become a use model, and the
 * whole set is passed to the use service under the document id with relate way "RTF". On delete,
 * the document's recorded uses are removed, and a delete log is written for the person info model
 * name or for models that have a main data show entry. The three services are injected through the
 * setters and must be set before any of these calls.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.organization.actions.SysOrgPersonInfoAction;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseData;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataDeleteLog;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.plugin.SysFormMyData;
import com.selnotix.kmss.sys.xform.maindata.plugin.SysFormMyDataPlugin;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataDeleteLogService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataUseService;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMyDataCoreService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMyDataCoreServiceImp extends BaseCoreOuterServiceImp implements
		ISysFormMyDataCoreService {
	private Log logger = LogFactory.getLog(this.getClass());
	private ISysFormMainDataUseService sysFormMainDataUseService;
	private ISysFormMainDataShowService sysFormMainDataShowService;
	private ISysFormMainDataDeleteLogService sysFormMainDataDeleteLogService;

	public ISysFormMainDataShowService getSysFormMainDataShowService() {
		return sysFormMainDataShowService;
	}

	public void setSysFormMainDataShowService(ISysFormMainDataShowService sysFormMainDataShowService) {
		this.sysFormMainDataShowService = sysFormMainDataShowService;
	}

	public ISysFormMainDataDeleteLogService getSysFormMainDataDeleteLogService() {
		return sysFormMainDataDeleteLogService;
	}

	public void setSysFormMainDataDeleteLogService(ISysFormMainDataDeleteLogService sysFormMainDataDeleteLogService) {
		this.sysFormMainDataDeleteLogService = sysFormMainDataDeleteLogService;
	}

	public ISysFormMainDataUseService getSysFormMainDataUseService() {
		return sysFormMainDataUseService;
	}

	public void setSysFormMainDataUseService(ISysFormMainDataUseService sysFormMainDataUseService) {
		this.sysFormMainDataUseService = sysFormMainDataUseService;
	}

	@Override
	public void add(IBaseModel modelObj) throws Exception {
		handleMainDataUse(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		handleMainDataUse(modelObj);
	}

	/**
	 * Only models registered with the my-data plugin are scanned. Each configured field is read as
	 * a string, and every main data show link found in it is collected into one set. addUses is
	 * also called with an empty set when a request was present, so old uses are replaced when no
	 * link is left; without a request the fields were not parsed and old uses are kept.
	 */
	private void handleMainDataUse(IBaseModel modelObj)
			throws IllegalStateException, Exception {
		if (modelObj == null) {
			return;
		}

		String modelName = modelObj.getClass().getName();
		SysFormMyData myData = SysFormMyDataPlugin.getFormMyDataPluginData(modelName);
		
		if (myData != null) {//具有我的数据插件
			Set<SysFormMainDataUseModel> mainDataModelSet = new HashSet<SysFormMainDataUseModel>();
			//1、 解析插件中指定的RTF字段
			for (String field : myData.getFields()) {
				// BeanUtils returns the property converted to a String, so any field type can be
				// listed in the plugin. A field name the model does not have makes this throw,
				// which aborts the whole add or update.
				String value = BeanUtils.getProperty(modelObj, field);
				if (StringUtil.isNull(value)) {
					continue;
				}
				// The request is looked up for each non-empty field because its context path is
				// part of the link pattern. A link is recognized only when its href starts with
				// the current application's context path.
				HttpServletRequest request = Plugin.currentRequest();
				if (request != null) {
					analysisSysFormMainDataUseSet(value,
							request.getContextPath(), mainDataModelSet);
				} else {
					logger.warn("request为空");
				}
			}
			//2、 保存解析出的主数据引用
			if (mainDataModelSet.size() > 0 || Plugin.currentRequest() != null) {
				// Uses are stored against the document's id and its runtime class name, which is
				// the same name used for the plugin lookup.
				SysFormMainDataUseData mainDataUseData = new SysFormMainDataUseData(modelObj.getFdId(),modelName);
				mainDataUseData.setRelateWay("RTF");
				mainDataUseData.setMainDataModelSet(mainDataModelSet);
				sysFormMainDataUseService.addUses(mainDataUseData);
			}
		}
		return;
	}

	/**
	 * 解析属性值，将引用的主数据信息加入集合
	 * 
	 * @param value
	 *            属性值
	 * @param contextPath
	 *            应用上下文路径
	 * @param set
	 *            主数据信息集合
	 * @throws Exception 
	 */
	private void analysisSysFormMainDataUseSet(String value, String contextPath,Set<SysFormMainDataUseModel> set) throws Exception {

		// This matches, case-insensitively, any a tag whose href points to the show action under
		// this context path. Group 1 captures the rest of the query after method=show, for example
		// "&amp;fdId=1&amp;modelName=x".
		StringBuilder _pattern = new StringBuilder();// 匹配地址
		_pattern.append("(?i)<a[^>]*?href=\"");
		_pattern.append(contextPath);
		_pattern.append("/sys/xform/maindata/main_data_show/sysFormMainDataShow\\.do\\?method=show([^\"]*)\"[^>]*>");// 主数据展示地址
		Pattern pattern = Pattern.compile(_pattern.toString(),Pattern.DOTALL);

		Matcher matcher = pattern.matcher(value);
		String[] strs ;
		Map<String, String> map =null ;

		// These are reassigned from a fresh map on every match, so values never leak from one link
		// into the next.
		String mainDataId = null, mainDataModelName = null, mainDataDefinitionType = null, mainDataDefinitionId = null;


		while (matcher.find()) {// 遍历所有a标签
			// Parameters are split on the HTML-escaped "&amp;", so a raw "&" does not split them.
			// "&amp;fdId=1&amp;modelName=x" gives "", "fdId=1" and "modelName=x"; the empty
			// leading piece is skipped below.
			strs = matcher.group(1).split("&amp;");
			map = new HashMap<String, String>();

			for(String val : strs) {
				if (val != null && val.length() > 0) {
					// val为fdId=123,modelName=xxx,defType=xxx,defId=xxx等索引
					String[] items = val.split("=");
					if (items != null && items.length > 1) {
						map.put(items[0].trim(), items[1].trim());
					}
				}
			}
			if (map!=null && map.size()>0) {
				mainDataId = map.get("fdId");
				mainDataModelName = map.get("modelName");
				mainDataDefinitionType = map.get("defType");
				mainDataDefinitionId = map.get("defId");
				// defType and defId are optional and may be stored as null. Without both fdId and
				// modelName, the link is logged and ignored.
				if (StringUtil.isNotNull(mainDataId) && StringUtil.isNotNull(mainDataModelName)) {
					SysFormMainDataUseModel log = new SysFormMainDataUseModel(mainDataId, mainDataModelName);   
					log.setMainDataDefinitionId(mainDataDefinitionId);
					log.setMainDataDefinitionType(mainDataDefinitionType);
					set.add(log);
				} else {
					logger.warn("获取主数据信息失败，一个主数据至少要包含“fdId”和“modelName”属性");
				}
			}
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		if (modelObj == null) {
			return;
		}
		
		String modelName = ModelUtil.getModelClassName(modelObj);
		SysFormMyData myData = SysFormMyDataPlugin.getFormMyDataPluginData(modelName);
		//1、 删除所有SysFormMainDataUse数据
		if (myData != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除SysFormMainDataUse数据：modelName="
						+ modelName + ", modelId=" + modelObj.getFdId());
			}
			// Uses are removed by document id alone, matching the id they were stored under in
			// handleMainDataUse.
			sysFormMainDataUseService.deleteByDocId(modelObj.getFdId());
		}
		//2、 如果是人员信息，记录删除日志
		if(modelName.equals(SysOrgPersonInfoAction.class.getName())){
			this.addDeleteLog(modelName, modelObj.getFdId());
		}
		//3、 如果主数据展示中包含此页面，记录删除日志
		SysFormMainDataShow sysFormMainDataShow = sysFormMainDataShowService.findByModelName(modelName, null);
		if(sysFormMainDataShow!=null){
			// When the model name meets both conditions, addDeleteLog runs twice and two log
			// records are added.
			this.addDeleteLog(modelName, modelObj.getFdId());
		}
	}	
	/**
	 * Stamps the log with the current time and returns whatever the log service's add returns;
	 * delete ignores that value.
	 */
	private String addDeleteLog(String modelName,String modelId) throws Exception{
		SysFormMainDataDeleteLog log = new SysFormMainDataDeleteLog();
		log.setFdModelId(modelId);
		log.setFdModelName(modelName);
		log.setFdDeleteTime(new Date());
		return sysFormMainDataDeleteLogService.add(log);
	}
}
