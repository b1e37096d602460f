package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.fssc.base.model.FsscBaseCashFlow;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;

import java.util.List;

/**
 * 现金流量服务接口类
 * */
public interface IFsscBaseCashFlowService extends IFsscBaseBusinessService {

	/**
	 * 查询可用的公司
	 * */
	public List<FsscBaseCashFlow> findByFdCompany(FsscBaseCompany fsscBaseCompany)
			throws Exception;

	/**
	 * @Description:根据Code获取现金流量
	 * @param code
	 * @return
	 */
	public FsscBaseCashFlow getFsscBaseCashFlow(String code, String fdBizType) throws Exception;
}
