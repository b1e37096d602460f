/*
 * Adapts provider records for key-data synchronization. Id listing and change queries are passed
 * to the injected main service, and each changed record is converted into a CommonSupplierData.
 * The service is used without a null check, so it must be injected through the setter before
 * either method is called. Several properties are renamed along the way: the founding date becomes
 * the established date, the web address becomes the URL, and the validity flag becomes
 * availability.
 */
package com.selnotix.kmss.km.provider.keydata;

import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonSupplierData;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncProvider;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmProviderKdsProvider implements IKeydataSyncProvider<CommonSupplierData>{
	/**
	 * Package-private, so it is reachable within this package as well as through the getter and
	 * setter.
	 */
	IKmProviderMainService kmProviderMainService;
	
	public IKmProviderMainService getKmProviderMainService() {  
		return kmProviderMainService;  
	}
	
	public void setKmProviderMainService(
			IKmProviderMainService kmProviderMainService) {
		this.kmProviderMainService = kmProviderMainService;
	}
	
	@Override
	public List<String> getAllAvailableDataIds() throws Exception {
		return kmProviderMainService.getAllAvailableDataIds();
	}

	@Override
	public List<CommonSupplierData> getUpdatedDatas(Date startTime)
			throws Exception {
		// Records changed since startTime come from the service, and the output keeps the order of
		// the service's list.
		List<KmProviderMain> kmProviderMains = kmProviderMainService.getUpdatedDatas(startTime);
		List<CommonSupplierData> commonSupplierDatas = new ArrayList<CommonSupplierData>();
		for(KmProviderMain kmProviderMain : kmProviderMains) {
			// The record is identified by its runtime class name, id, name and code; the setters
			// below copy the remaining attributes.
			CommonSupplierData data = new CommonSupplierData(kmProviderMain.getClass().getName(), kmProviderMain.getFdId(), kmProviderMain.getFdName(), kmProviderMain.getFdCode());
			data.setDocCreator(kmProviderMain.getDocCreator());
			data.setFdAccountBank(kmProviderMain.getFdAccountBank());
			data.setFdAccountName(kmProviderMain.getFdAccountName());
			data.setFdAccountNo(kmProviderMain.getFdAccountNo());
			data.setFdAddress(kmProviderMain.getFdAddress());
			data.setFdContactPerson(kmProviderMain.getFdContactPerson());
			data.setFdEmail(kmProviderMain.getFdEmail());
			// The founding date (fdCreateDate) fills the established date; the record's own
			// creation time is not used.
			data.setFdEstablishedDate(kmProviderMain.getFdCreateDate());
			data.setFdFax(kmProviderMain.getFdFax());
			//法人代表
			data.setFdLegal(kmProviderMain.getFdLegal());
			data.setFdPhone(kmProviderMain.getFdPhoneNo());
			//邮政区码
			data.setFdPost(kmProviderMain.getFdPost());
			//注册资金
			data.setFdRegMoney(kmProviderMain.getFdRegMoney());
			//描述
			data.setFdSummary(kmProviderMain.getFdSummary());
			data.setFdUrl(kmProviderMain.getFdWwwAddress());
			// The Boolean validity flag is copied as is, so a null value stays null in the
			// synchronized data.
			data.setFdIsAvailable(kmProviderMain.getFdIsvalidate());
			commonSupplierDatas.add(data);	
		}
		return commonSupplierDatas;
	}

}
