package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.fssc.fee.model.FsscFeeLedger;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMain;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Fee application documents: ledger queries, closing, totals and portal lists, mostly keyed by the
 * document id string.
 */
public interface IFsscFeeMainService extends IExtendDataService {

	/**
	 * Returns every fee document built from the given template.
	 */
	public List<FsscFeeMain> findByDocTemplate(FsscFeeTemplate fsscFeeTemplate)
			throws Exception;

	/**
	 * 在我操作查询费用台账
	 * 
	 * @param docId
	 * @param fdOptRecord
	 * @return
	 */
	public List<FsscFeeLedger> getLedgerData(String docId, String fdOptRecord)
			throws Exception;

	/**
	 * 判断费用申请单是否可以关闭
	 * 
	 * @param docId
	 * @return
	 */
	public Boolean checkCanCloseFee(String docId) throws Exception;

	/**
	 * 判断费用申请单是否完结：把完结状态修改为 1
	 * 
	 * @param docId
	 */
	public void updateCloseFee(String docId) throws Exception;

	/**
	 * 获取该单据的报销总金额
	 * 
	 * @param docId
	 * @return
	 */
	public Double getTotalMoney(String docId) throws Exception;

	/**
	 * Reads its paging and filter input from the servlet request, so it needs a live web request.
	 */
	public Page listPortlet(HttpServletRequest request) throws Exception;

	/**
	 * 我的费用申请 门户 数据列表
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, String>> getAttData(HttpServletRequest request)
			throws Exception;

	/**
	 * 判断费用申请的明细是否需要预算 true:需要 false:不需要
	 * 
	 * @param json
	 * @return
	 */
	public Boolean getIsNeedBudgetByItem(JSONObject json) throws Exception;

}
