/*
 * Migrates custom main data records from the old format, where their items sit as a JSON array in
 * fdExtendData, into SysFormMainDataCustomList entries. run selects each record whose isOldVersion
 * is null or "true", ordered by fdId, and converts them one by one. A failure in one record is
 * logged and the loop goes on; only a failure of the query itself gives an error result. A cascade
 * record first converts its parent, so that each of its items can point to the parent item whose
 * value equals its "cascade" key. A record is flagged "false" and saved after its items are built,
 * and that flag stops a parent converted early from being converted again.
 */
package com.selnotix.kmss.sys.xform.maindata.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataCustomService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单主数据的自定义旧数据执行数据迁移实现
 * 
 */

public class SysFormMainDataCustomTransferTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		
		ISysFormMainDataCustomService sysFormMainDataCustomService = (ISysFormMainDataCustomService) SpringBeanUtil.getBean("sysFormMainDataCustomService");
		try {
			// 1、查询旧版本的自定义数据
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(sysFormMainDataCustomService.getBaseDao()
					.getModelName());
			String tableName = hqlInfo.getModelTable();
			hqlInfo
					.setWhereBlock(tableName + ".isOldVersion = null or "
							+ tableName
							+ ".isOldVersion=:isOldVersion");
			hqlInfo
					.setParameter("isOldVersion", "true");
			hqlInfo.setOrderBy(tableName+".fdId");
			List results = sysFormMainDataCustomService.findList(hqlInfo);
			for (int i = 0; i < results.size(); i ++) {
				SysFormMainDataCustom sysFormMainDataCustom = (SysFormMainDataCustom) results.get(i);
				try {
					// Checked again because a record may already have been converted as another
					// record's cascade parent. When the loaded object shows "false", it is
					// skipped.
					if(StringUtil.isNull(sysFormMainDataCustom.getIsOldVersion())||sysFormMainDataCustom.getIsOldVersion().equals("true")) {
						transferCustom(sysFormMainDataCustom,sysFormMainDataCustomService);
						}
				} catch (Exception e) {
					logger.error("自定义记录："+sysFormMainDataCustom.getDocSubject()+"转换时出现错误！");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			logger.error("表单主数据中的自定义数据执行数据迁移报错", e);
			e.printStackTrace();
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "表单主数据中的自定义数据执行数据迁移失败！");
		}
		return SysAdminTransferResult.OK;
	}
	//单条转换
		private void transferCustom(SysFormMainDataCustom sysFormMainDataCustom,ISysFormMainDataCustomService sysFormMainDataCustomService) throws Exception {
			//1、迁移旧自定义成list
			transferExtendDataToList(sysFormMainDataCustom,sysFormMainDataCustomService);
			//2、改为新数据
			sysFormMainDataCustom.setIsOldVersion("false");
			// The record is saved as new even when some of its items failed to parse and were left
			// out by transferExtendDataToList.
			sysFormMainDataCustomService.update(sysFormMainDataCustom);			
		}
	
	//转为新的自定义
	private void transferExtendDataToList(SysFormMainDataCustom sysFormMainDataCustom,ISysFormMainDataCustomService sysFormMainDataCustomService) {

		// New items are appended to the list the record already holds.
		List sysFormMainDataCustomList = sysFormMainDataCustom.getSysFormMainDataCustomList();
		String extendData = sysFormMainDataCustom.getFdExtendData();
		if(StringUtil.isNotNull(extendData)) {
			// Each element must be a JSON object with "value" and a "valueText" object keyed by
			// language, for example {"value":"a","order":"2","valueText":{"EN-US":"A"}}. A missing
			// required key makes getString throw, and only that item is skipped.
			JSONArray datas = JSONArray.fromObject(extendData);
			for (int i = 0; i < datas.size(); i ++) {
				JSONObject data = (JSONObject) datas.get(i);
				try {
					SysFormMainDataCustomList dataCustomdata = new SysFormMainDataCustomList();
					dataCustomdata.setSysFormMainDataCustom(sysFormMainDataCustom);
					if("true".equals(sysFormMainDataCustom.getIsCascade())) {
						SysFormMainDataCustom parent = sysFormMainDataCustom.getCascadeCustom();
						// 级联的父级尚未迁移时先迁移父级
						if(!"false".equals(parent.getIsOldVersion())) {
							transferCustom(parent,sysFormMainDataCustomService);
						}
						// A cascade record's item needs a "cascade" key. Without it, getString
						// throws and the item is dropped.
						updateCascade(data.getString("cascade"),dataCustomdata,parent);
					}
					// optString gives an empty string when "order" is absent, so no order is set.
					// A non-numeric order makes Long.valueOf throw and drops the item.
					String order = data.optString("order");
					if(StringUtil.isNotNull(order))
						dataCustomdata.setFdOrder(Long.valueOf(order));
					dataCustomdata.setFdValue(data.getString("value"));
					dataCustomdata.setFdValueText(
							getLangValueText(JSONObject.fromObject(
									data.getString("valueText"))));
					sysFormMainDataCustomList.add(dataCustomdata);
					
				} catch (Exception e) {
					logger.error("自定义记录："+sysFormMainDataCustom.getDocSubject()+" 里面实际值为"+data.optString("value")+"的记录转换时出现错误！");
					e.printStackTrace();
				}
			}
		}
	}
	
		/**
		 * Links the item to the first parent item whose value equals key. When none matches,
		 * fdCascade stays unset and the item is still added.
		 */
		private void updateCascade(String key,SysFormMainDataCustomList dataCustomdata,SysFormMainDataCustom parent) {
			List parentCustomList = parent.getSysFormMainDataCustomList();
			for(int j = 0; j < parentCustomList.size(); j++) {
				SysFormMainDataCustomList parentItem = (SysFormMainDataCustomList) parentCustomList.get(j);
				if(parentItem.getFdValue().equals(key)) {
					dataCustomdata.setFdCascade(parentItem);
					break;
				}
			}
		}
	
		//获取多语言
	private String getLangValueText(JSONObject valueText) {
		// Picks the label's language key. If kmss.lang.official contains "|", the part after the
		// first "|" is upper-cased, so "a|en-US" gives "EN-US". If it is set without "|", the
		// result stays empty. If it is unset, the user's locale is used, so en_US gives "EN-US". A
		// missing key yields "".
		String result = "";
		String language = UserUtil.getKMSSUser().getLocale().toString()
				.replace('_', '-').toUpperCase();
		String officialLang = ResourceUtil
				.getKmssConfigString("kmss.lang.official");
		if(StringUtil.isNotNull(officialLang)) {
			if(officialLang.contains("|")) {
				language = officialLang.substring(officialLang.indexOf("|") + 1).toUpperCase();
				result = valueText.optString(language);
			}
		} else {
			if(valueText.containsKey(language)){
				result = valueText.getString(language);
			}
		}
		return result;
	}
}
