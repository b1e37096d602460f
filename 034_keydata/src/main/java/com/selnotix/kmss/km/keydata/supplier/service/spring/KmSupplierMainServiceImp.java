/*
 * Stores suppliers and applies supplier records sent by a synchronization source. add and update
 * take a CommonKeydata that must be a CommonSupplierData. Both copy its fields onto a
 * KmSupplierMain through updateKmSupplierMainValue and save it with the inherited add or update.
 * add stores the source's fdType and modelId, and findByModelId later queries that pair, which is
 * how update finds the record. getCategory loads a supplier category by id.
 */
package com.selnotix.kmss.km.keydata.supplier.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.keydata.base.service.spring.KmKeydataBaseServiceImp;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierCategory;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierMain;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierCategoryService;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierMainService;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonSupplierData;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

public class KmSupplierMainServiceImp extends KmKeydataBaseServiceImp implements
		IKmSupplierMainService,IKeydataSyncHandleService{

	/**
	 * Injected through its setter; in this class only getCategory uses it.
	 */
	protected IKmSupplierCategoryService kmSupplierCategoryService;
    
    /**
     * Copies the shared fields first. Then it sets a new generated id, a code from the number flow
     * service, and the type, model id, model name and creator that later updates match on.
     */
    @Override
    public void add(CommonKeydata keydata) throws Exception {
        CommonSupplierData supplierData = (CommonSupplierData)keydata;
        KmSupplierMain supplierMain = new KmSupplierMain();
        updateKmSupplierMainValue(supplierData, supplierMain);

        //添加供应商主文档
        supplierMain.setFdId(IDGenerator.generateID());
        supplierMain.setFdName(supplierData.getFdName());
        String newNo = getSysNumberFlowService().generateFlowNumber(supplierMain);
        // An empty generated number leaves fdCode unset.
        if (StringUtil.isNotNull(newNo)) {
            supplierMain.setFdCode(newNo);
        }
        supplierMain.setFdType(supplierData.getFdType());
        supplierMain.setModelId(supplierData.getModelId());
        supplierMain.setModelName(supplierData.getModelName());
        supplierMain.setDocCreator(supplierData.getDocCreator());

        this.add(supplierMain);

    }
    
    @Override
    public void update(CommonKeydata keydata) throws Exception {
        CommonSupplierData supplierData = (CommonSupplierData)keydata;
        // The stored supplier must have been created with the same type and model id, normally by
        // add.
        KmSupplierMain supplierMain = findByModelId(supplierData.getFdType(), supplierData.getModelId());
        updateKmSupplierMainValue(supplierData, supplierMain);

        // 更新供应商文档
        this.update(supplierMain);
    }

    /**
     * Overwrites each copied field, so a null in the incoming data clears the stored value.
     * docAlterTime is set to the current time. The id, code, category and creator are left as they
     * are.
     */
    private void updateKmSupplierMainValue(CommonSupplierData supplierData,
            KmSupplierMain supplierMain) throws Exception {
        supplierMain.setFdName(supplierData.getFdName());
        supplierMain.setDocAlterTime(new Date());
        supplierMain.setFdAccountBank(supplierData.getFdAccountBank());
        supplierMain.setFdAccountName(supplierData.getFdAccountName());
        supplierMain.setFdAccountNo(supplierData.getFdAccountNo());
        supplierMain.setFdAddress(supplierData.getFdAddress());
        supplierMain.setFdContactPerson(supplierData.getFdContactPerson());
        supplierMain.setFdEmail(supplierData.getFdEmail());
        supplierMain.setFdEstablishedDate(supplierData.getFdEstablishedDate());
        supplierMain.setFdFax(supplierData.getFdFax());
        supplierMain.setFdIsAvailable(true);
        supplierMain.setFdLegal(supplierData.getFdLegal());
        supplierMain.setFdPhone(supplierData.getFdPhone());
        supplierMain.setFdPost(supplierData.getFdPost());
        supplierMain.setFdRegMoney(supplierData.getFdRegMoney());
        supplierMain.setFdSummary(supplierData.getFdSummary());
        supplierMain.setFdUrl(supplierData.getFdUrl());   
        supplierMain.setFdIsAvailable(supplierData.getFdIsAvailable());
    }
	
	
	public IKmSupplierCategoryService getKmSupplierCategoryService() {
		return kmSupplierCategoryService;
	}

	public void setKmSupplierCategoryService(
			IKmSupplierCategoryService kmSupplierCategoryService) {
		this.kmSupplierCategoryService = kmSupplierCategoryService;
	}
	
	/**
	 * The entity is cast, so the id must belong to a supplier category.
	 */
	@Override
	public KmSupplierCategory getCategory(String templateId) throws Exception {
		return (KmSupplierCategory)
				kmSupplierCategoryService.findByPrimaryKey(templateId);
	}

    // 转义HQL字符串常量中的单引号
    private static String escapeHql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Both values are escaped and matched exactly. With no match the result is null; with several
     * matches, the first in query order is returned.
     */
    @Override
    public KmSupplierMain findByModelId(String fdType, String modelId)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = " kmSupplierMain.fdType='" + escapeHql(fdType) + "' and kmSupplierMain.modelId='"
                + escapeHql(modelId) + "'";
        hqlInfo.setWhereBlock(whereBlock);
        List list = findList(hqlInfo);

        if (list == null || list.size() == 0) {
            return null;
        } else {
            return ((KmSupplierMain) list.get(0));
        }
    }

    
}
