/*
 * Records which data item (keydataId) is used by which document (modelId) of which form
 * (formName), keeping one row per triple by looking it up before adding. It also answers reverse
 * queries that return the ids of documents using a form, or a form and data item pair. All queries
 * are HQL where clauses built from the given values.
 */
package com.selnotix.kmss.km.keydata.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataUsed;
import com.selnotix.kmss.km.keydata.base.service.IKmKeydataUsedService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 *数据操作记录服务ServiceImp实现
 */

public class KmKeydataUsedServiceImp extends BaseServiceImp implements IKmKeydataUsedService {


	/**
	 * Returns every row for the form and document pair; the list can be empty, and only a null
	 * result from findList gives null.
	 */
	@Override
	public List<KmKeydataUsed> findByFormName(String formName, String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = new StringBuilder(" kmKeydataUsed.formName='")
				.append(formName).append("' and kmKeydataUsed.modelId='")
				.append(modelId).append("'").toString();
		hqlInfo.setWhereBlock(whereBlock);
		List<KmKeydataUsed> list =findList(hqlInfo);
		if(list==null ){
			return null;
		}else
		 return list;
	}

	@Override
	public void addKmKeydataUsed(String keydataId, String formName,
			String modelId) throws Exception {
		// A row is added only when none exists for the triple, so repeated calls with the same
		// values add nothing and write no log entry.
		KmKeydataUsed kmKeydataUsed =findKmKeydata(keydataId,formName,modelId);
		if(kmKeydataUsed==null){
			kmKeydataUsed = new KmKeydataUsed();
			kmKeydataUsed.setFormName(formName);
			kmKeydataUsed.setKeydataId(keydataId);
			kmKeydataUsed.setModelId(modelId);
			kmKeydataUsed.setCreateTime(new Date());
			add(kmKeydataUsed);
			if (UserOperHelper.allowLogOper(
					"addKmKeydataUsed", this.getModelName())) {
				UserOperContentHelper.putAdd(kmKeydataUsed, new String[]{"formName","keydataId","modelId","createTime"});
			}
		}
	}

	@Override
	public KmKeydataUsed findKmKeydata(String keydataId, String formName,
			String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = new StringBuilder(" kmKeydataUsed.formName='")
				.append(formName).append("' and kmKeydataUsed.modelId='")
				.append(modelId).append("' and kmKeydataUsed.keydataId='")
				.append(keydataId).append("'").toString();
		hqlInfo.setWhereBlock(whereBlock);
		List list =findList(hqlInfo);
		if(list==null || list.size()==0 ){
			return null;
		}else
		 return (KmKeydataUsed)list.get(0);
	}

	@Override
	public List<String> getModelIds(String formName, String keydataId) throws Exception{
		String whereBlock = "";
		// A blank form name returns null without running a query.
		if (StringUtil.isNull(formName)) {
			return null;
		}
		whereBlock = new StringBuilder(" kmKeydataUsed.formName='").append(
				formName).append("'").toString();
		// keydataId is an optional extra filter. With formName "f" and a blank keydataId, only
		// formName='f' is applied.
		if (StringUtil.isNotNull(keydataId)) {
			whereBlock = new StringBuilder(whereBlock).append(
					" and kmKeydataUsed.keydataId='").append(keydataId).append(
					"'").toString();
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Selecting just modelId makes findList return the document ids rather than entities.
		hqlInfo.setSelectBlock("kmKeydataUsed.modelId");
		hqlInfo.setWhereBlock(whereBlock);
		return findList(hqlInfo);
	}

}
