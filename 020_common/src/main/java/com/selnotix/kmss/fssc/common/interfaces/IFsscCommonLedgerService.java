package com.selnotix.kmss.fssc.common.interfaces;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Per the notes, updateInvoice updates when the main record's fdVoucherNum is set and adds
 * otherwise.
 */
public interface IFsscCommonLedgerService {
	
	/**
	 * 
	 * 参数：be:modelName主表明、ytableName：明细表名称、parent_id、PDFId(非空)、fr3_PDFId;
	 * 主表 fdVoucherNum 不为空时走更新，否则为新增。
	 * 返回：success fail
	 * 
	 * @param nmap
	 * @return
	 * @throws Exception
	 */
	public  Map<String,Object> updateInvoice(Map<String,Object> nmap) throws Exception;
	
	/**
	 * 
	 * 发票验重  “modelName”：“com.eashen.fidtd.bstd.fticket.model.FticketDetailBstd”
        "invoiceNumber": "11111",
        " invoiceCode ": "11111"
 	  (String modelName, String 发票号码,String 发票代码)
	 * @param nmap
	 * @return false，true
	 * @throws Exception：
	 */
	public  Boolean hasInvoice(Map<String,String> nmap) throws Exception;
	
	/**
	 * 
	 *  根据提供的pdfID覆盖发票 、同时需要该表单字段反写。
	 *  reverseWritingField
	 * 	 fdVoucherNum、fdVoucherDetailId、fdVoucherCreatorName、fdRecId
	 * 	传入参数：
	 *  {"modelPojoName":"","modelFormName":"","CreateOcr":"1","formid":"1","pdfIds":["3"],
	 *  "conditions": [
	 *    {
	 *      "modelPojoName": "test",
	 *      "CreateOcr": "1",
	 *      "formid": "test",
	 *      "pageFormId["5","6"]
	 *    },{
	 *      "modelPojoName": "test1",
	 *      "CreateOcr": "0",
	 *      "formid": "test1",
	 *      "pageFormId":["3","4"]
	 *    }
	 *  ]}
	 * 
	 * @param nmap
	 * @return
	 * @throws Exception
	 */
	public String addOrUpdateInvoiceByPdf(Map<String,String> nmap) throws Exception ;	
	
	/**
	 * Reports its result as a String rather than throwing on an ordinary outcome.
	 */
	public  String deleteInvoice(Map<String,String> nmap) throws Exception;
	
	/**
	 * 
	 * 返回字符串化（ recIds、pojo、PdfId ）
	 * 
	 * @param nmap
	 * @return
	 * @throws Exception
	 */
	public String findInvoice(Map<String,String> nmap) throws Exception;  
	
	/**
	 * 提交到知识地图审批完成后，更新Coverservice里面的数据
	 * @param ArrayString 
	 * @param update json
	 * @throws Exception
	 */
	public void updatePropertys(String[] ArrayString,JSONObject update) throws Exception;
	
	public String saveInvoice(String invoiceId) throws Exception;
	
	public Map<String,Object> checkPoolIsInLedger(Map<String,String> nmap) throws Exception;
	
	public JSONObject clearInvoiceModel(JSONObject json) throws Exception;
	
	@SuppressWarnings("unchecked")
	public List getInvoiceInfoByCode(String fdModelName, String fdInvoiceNumber) throws Exception;
	
	public JSONObject getInvoiceInfoById(String fdModelId) throws Exception;
	
	public JSONObject getInvoiceByPerson(String userId) throws Exception;
	
	public String checkInvoiceDetail(JSONObject json) throws Exception;
	
	/**
	 * Takes a list of user ids even though the parameter is named userId.
	 */
	public JSONObject getCheckStatusJson(List<String> userId) throws Exception;
	
	public List<String> getInvoiceList(List<String> userId) throws Exception;
	
	public JSONObject saveOrUpdateInvoice(String modelInfo) throws Exception;
	
	/**
	 * The only method here that declares no checked exception.
	 */
	public JSONObject getFsscLedgerInvoiceDetail(String fdModelName,String fdModelId);

	public com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice getInvoice(Map<String, String> paramMap) throws Exception;

	public net.sf.json.JSONArray getInvoiceInfo(List<String> noteIdList) throws Exception;

	public JSONObject getInvoiceId(List<String> keyList) throws Exception;

	public void updateCheckStatus(String[] fdInvoiceIds, JSONObject dataJson) throws Exception;
}
