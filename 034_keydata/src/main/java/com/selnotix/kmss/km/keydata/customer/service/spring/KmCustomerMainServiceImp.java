/*
 * Implements customer storage on top of the shared keydata service and handles customer data
 * synchronized from other systems. add builds a new record from CommonCustomerData; update finds
 * the existing record by its source type and model ID and overwrites it. Both copy the same field
 * set through one helper. findByModelId ties the two together by matching records on the fdType
 * and modelId that add stored.
 */
package com.selnotix.kmss.km.keydata.customer.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.keydata.base.service.spring.KmKeydataBaseServiceImp;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerCategory;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerMain;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerCategoryService;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerMainService;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonCustomerData;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * Service实现： 客户信息
 */
public class KmCustomerMainServiceImp extends KmKeydataBaseServiceImp implements IKmCustomerMainService, IKeydataSyncHandleService {
	protected IKmCustomerCategoryService kmCustomerCategoryService;
	
	/**
	 * Copies the synced fields, gives the record a new ID, then asks the number-flow service for a
	 * code. The code is set only when the service returns a non-empty value; otherwise fdCode
	 * stays unset. Source type, model ID, model name and creator are written only here, so later
	 * updates keep them.
	 */
	@Override
	public void add(CommonKeydata keydata) throws Exception {
        CommonCustomerData customerData = (CommonCustomerData)keydata;
        KmCustomerMain customerMain = new KmCustomerMain();
        updateKmCustomerMainValue(customerData,customerMain);
        customerMain.setFdId(IDGenerator.generateID());
        //自动编号
		String newNo = getSysNumberFlowService().generateFlowNumber(customerMain);
		if (StringUtil.isNotNull(newNo)){
			customerMain.setFdCode(newNo);
		}		
        customerMain.setFdType(customerData.getFdType());
        customerMain.setModelId(customerData.getModelId());//主数据的主键
        customerMain.setModelName(customerData.getModelName());
        //设置创建人
        customerMain.setDocCreator(customerData.getDocCreator());
		// Delegates to the inherited add that takes a model, not to this overload.
		this.add(customerMain);
	}

	/**
	 * Locates the record by the same fdType and modelId pairing that add stored, then overwrites
	 * the synced fields; code, creator and category stay as they were.
	 */
	@Override
	public void update(CommonKeydata keydata) throws Exception {
		CommonCustomerData customerData = (CommonCustomerData)keydata;
		KmCustomerMain customerMain = this.findByModelId(customerData.getFdType(),customerData.getModelId());
		updateKmCustomerMainValue(customerData,customerMain);
		this.update(customerMain);
	}
	
	/**
	 * Writes every synced field as given, so a null in the incoming data clears the stored value.
	 * It also marks the record available on every call, which re-enables a record that was
	 * disabled.
	 */
	private void updateKmCustomerMainValue(CommonCustomerData customerData,KmCustomerMain customerMain){
		customerMain.setFdAddress(customerData.getFdAddress());
        customerMain.setFdBrief(customerData.getFdBrief());
        customerMain.setFdCredit(customerData.getFdCredit());
        customerMain.setFdDescription(customerData.getFdDescription());
        customerMain.setFdEnglishName(customerData.getFdEnglishName());
        customerMain.setFdFax(customerData.getFdFax());
        customerMain.setFdIsAvailable(true);//数据同步过来的默认为启用
        customerMain.setFdName(customerData.getFdName());
        customerMain.setFdPayNo(customerData.getFdPayNo());
        customerMain.setFdPhone(customerData.getFdPhone());
        customerMain.setFdPinyin(customerData.getFdPinyin());
        customerMain.setFdPostcode(customerData.getFdPostcode());
        customerMain.setFdUrl(customerData.getFdUrl());
        //客户经理
        customerMain.setFdCustomerManager(customerData.getFdCustomerManager());
	}
	
	public void setKmCustomerCategoryService(
			IKmCustomerCategoryService kmCustomerCategoryService) {
		this.kmCustomerCategoryService = kmCustomerCategoryService;
	}
	
	public IKmCustomerCategoryService getKmCustomerCategoryService() {
		return kmCustomerCategoryService;
	}
	
	/**
	 * Casts the category service's lookup result for the given ID.
	 */
	public KmCustomerCategory getCategory(String templateId) throws Exception {
		return (KmCustomerCategory)kmCustomerCategoryService.findByPrimaryKey(templateId);
	}

	/**
	 * Builds an HQL where clause with both values quoted and escaped, and returns the first
	 * matching record, or null when none match. If several records match, which one comes first
	 * depends on the order the list query returns.
	 */
	@Override
	public KmCustomerMain findByModelId(String fdType,String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = " kmCustomerMain.fdType='"+escapeHql(fdType)+"' and kmCustomerMain.modelId='"+escapeHql(modelId)+"'";
		hqlInfo.setWhereBlock(whereBlock);
		List list =this.findList(hqlInfo);
		if(list == null || list.size() == 0){
			return null;
		}
		return (KmCustomerMain)list.get(0);
	}

	// 转义HQL字符串字面量中的单引号
	private static String escapeHql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
