/*
 * Fills a meeting scheme model from request parameters and narrows scheme queries to records in
 * the current user's approval flow. It uses the same dictionary-driven copy and id-list query
 * steps as the meeting helper, against the scheme service fetched lazily from Spring. The query
 * method edits the passed HQLInfo and returns it.
 */
package com.selnotix.kmss.km.imeeting.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingSchemeService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class KmImeetingSchemeUtil {

	/**
	 * Stays null until getKmImeetingSchemeService first looks up the bean, then is reused by every
	 * later call.
	 */
	private static IKmImeetingSchemeService kmImeetingSchemeService;

	public static IKmImeetingSchemeService getKmImeetingSchemeService() {
		if (kmImeetingSchemeService == null) {
			kmImeetingSchemeService = (IKmImeetingSchemeService) SpringBeanUtil
					.getBean("kmImeetingSchemeService");
		}
		return kmImeetingSchemeService;
	}
	
	
	
	/**
	 * Only "i."-prefixed parameters with a non-blank first value reach the model. They are applied
	 * only for properties that have a setter and that the data dictionary lists as not read-only
	 * and displayable.
	 */
	public static void initModelFromRequest(IBaseModel model,
			RequestContext request) throws Exception {
		if (request.getParameterMap() == null) {
			return;
		}
		String modelName = ModelUtil.getModelClassName(model);
		SysDataDict dataDict = SysDataDict.getInstance();
		Map<String, SysDictCommonProperty> propMap = dataDict.getModel(
				modelName).getPropertyMap();
		Iterator it = request.getParameterMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) it
					.next();
			String key = entry.getKey();
			if (key.length() < 3 || !key.startsWith("i."))
				continue;
			String[] values = entry.getValue();
			if (values == null || values.length == 0
					|| StringUtil.isNull(values[0]))
				continue;
			// Strips the "i." prefix, so "i.fdName" targets the fdName property.
			String propName = key.substring(2);
			// 属性只读时，不处理，保护数据安全
			if (!PropertyUtils.isWriteable(model, propName))
				continue;
			SysDictCommonProperty prop = propMap.get(propName);
			if (prop != null && !prop.isReadOnly() && prop.isCanDisplay()) {
				if (prop instanceof SysDictSimpleProperty) {
					BeanUtils.copyProperty(model, propName, values[0]);
				} else if (prop instanceof SysDictModelProperty) {
					// A reference property's value is read as a primary key and loaded through the
					// service the dictionary names for the target type; if either is missing, the
					// parameter is skipped.
					SysDictModel dictModel = dataDict.getModel(prop.getType());
					if (dictModel == null)
						continue;
					IBaseService service = null;
					String beanName = dictModel.getServiceBean();
					if (StringUtil.isNotNull(beanName)) {
						service = (IBaseService) SpringBeanUtil.getBean(beanName);
					}
					if (service == null)
						continue;
					IBaseModel value = service.findByPrimaryKey(values[0]);
					BeanUtils.copyProperty(model, propName, value);
				}
			}
		}
	}

	/**
	 * Builds two fdId lists, schemes the current user approved and schemes awaiting their
	 * approval. It then adds an IN condition on their union to the caller's where block.
	 */
	public static HQLInfo bulidApprovalForMeHql(HQLInfo hqlInfo) throws Exception{
		// 我已审批的
		String selectBlock = "kmImeetingScheme.fdId";
		HQLInfo approvedHqlInfo  = new HQLInfo();
		approvedHqlInfo.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproved("kmImeetingScheme",approvedHqlInfo);
		List approvedIds = getKmImeetingSchemeService().findValue(approvedHqlInfo);
		// 待我审批的
		HQLInfo approvalHqlInfo  = new HQLInfo();
		approvalHqlInfo.setSelectBlock(selectBlock);
		SysFlowUtil.buildLimitBlockForMyApproval("kmImeetingScheme",approvalHqlInfo);
		List approvalIds = getKmImeetingSchemeService().findValue(approvalHqlInfo);
		//将我已处理的和待我审批的放到一起
		List allIds = approvalIds;
		ArrayUtil.concatTwoList(approvedIds, allIds);
		if (allIds != null && !allIds.isEmpty()) {
			// 拼接hql
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					HQLUtil.buildLogicIN("kmImeetingScheme.fdId", allIds));
			hqlInfo.setWhereBlock(whereBlock);
		}else {
			// When both lists are empty, the where block is replaced by a never-true condition, so
			// the query yields nothing.
			String whereBlock = "1 = 2";
			hqlInfo.setWhereBlock(whereBlock);
		}
		return hqlInfo;
	}

}
