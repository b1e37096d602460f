package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierAccountService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * 供应商账户 服务实现
 */
public class FsscBaseSupplierAccountServiceImp extends ExtendDataServiceImp implements IFsscBaseSupplierAccountService {

}
