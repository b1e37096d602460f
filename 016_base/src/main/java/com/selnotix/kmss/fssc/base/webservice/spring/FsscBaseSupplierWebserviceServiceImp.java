/*
 * Receives a POSTed JSON array of supplier rows, validates every row, and saves nothing unless all
 * rows pass; then it creates new suppliers or updates matching ones along with their bank
 * accounts. outsideBaseSupplier parses and checks each row and builds an FsscBaseSupplier for it
 * through getSupplier, joining the messages from all rows into one error text. When that text is
 * empty, addSupplier saves the list. It matches existing records through per-company maps that
 * getSupplierCache builds, keyed by supplier code plus company code. Each path answers with a JSON
 * object whose result is "0" on success, or "1" with an errormsg.
 */
package com.selnotix.kmss.fssc.base.webservice.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplierAccount;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierAccountService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSupplierService;
import com.selnotix.kmss.fssc.base.webservice.IFsscBaseSupplierWebserviceService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/fssc-base/fsscBaseSupplierWebserviceService", method = RequestMethod.POST)
@RestApi(docUrl = "/fssc/base/fssc_base_supplier_webservice/fsscBaseSupplier_webserviceHelp.jsp", name = "fsscBaseSupplierRestService", resourceKey = "fssc-base:fsscBaseSupplierWebserviceService.title")
public class FsscBaseSupplierWebserviceServiceImp implements IFsscBaseSupplierWebserviceService{
	
	private final Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Company, supplier and account services, set through the setters below; they are used without
	 * null checks, so each must be set before a request arrives.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;
	private IFsscBaseSupplierService fsscBaseSupplierService;
	private IFsscBaseSupplierAccountService fsscBaseSupplierAccountService;
	public void setFsscBaseCompanyService(
			IFsscBaseCompanyService fsscBaseCompanyService) {
		this.fsscBaseCompanyService = fsscBaseCompanyService;
	}
	public void setFsscBaseSupplierService(
			IFsscBaseSupplierService fsscBaseSupplierService) {
		this.fsscBaseSupplierService = fsscBaseSupplierService;
	}
	public void setFsscBaseSupplierAccountService(
			IFsscBaseSupplierAccountService fsscBaseSupplierAccountService) {
		this.fsscBaseSupplierAccountService = fsscBaseSupplierAccountService;
	}
	/**
	 * Validation runs over all rows before anything is saved, so one bad row rejects the whole
	 * batch and the reply lists every message found; for example, two rows each missing fdName
	 * give that message twice, with result "1".
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/outsideBaseSupplier")
	public String outsideBaseSupplier(@RequestBody String jsonData) {
		logger.info("请求的数据:" + jsonData);
		StringBuilder returnMsg= new StringBuilder();
		JSONArray jsonArray=null;
		List<FsscBaseSupplier> slist = new ArrayList<FsscBaseSupplier>();
		FsscBaseSupplier supplier = new FsscBaseSupplier();
		String fdCompanyCode = null;
		String fdName=null;
		String fdCode=null;
		String fdTaxNo=null;
		String fdSourceLink=null;
		String fdErpNo=null;
		String fdAddress=null;
		String fdPhoneNo=null;
		String fdType=null;
		String accountDetail=null;
		String fdIsAvailable=null;
		try {
			// A parse failure here is caught below and reported as result "1" together with the
			// exception text.
			jsonArray = JSONArray.fromObject(jsonData);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					// getString throws when a key is absent, so every row must carry all eleven
					// keys, even empty ones; one missing key aborts the whole request through the
					// catch.
					fdCompanyCode = json.getString("fdCompanyCode");
					fdName=json.getString("fdName");
					fdCode=json.getString("fdCode");
					fdTaxNo=json.getString("fdTaxNo");
					fdSourceLink=json.getString("fdSourceLink");
					fdErpNo=json.getString("fdErpNo");
					fdAddress=json.getString("fdAddress");
					fdPhoneNo=json.getString("fdPhoneNo");
					fdType=json.getString("fdType");
					fdIsAvailable=json.getString("fdIsAvailable");
					accountDetail=json.getString("accountDetail");
					if(StringUtil.isNull(fdCompanyCode)){
						returnMsg.append(ResourceUtil.getString("message.isNull.fdCompany", "fssc-base"));		 
                     }else {
                    	 // The company must already exist, and this check is what guarantees that
                    	 // addSupplier can call getFdCompany() on every saved supplier without
                    	 // getting null.
                    	 FsscBaseCompany fsscBaseCompany = fsscBaseCompanyService.getFsscBaseCompanyByCode(fdCompanyCode);
 						if (fsscBaseCompany == null) {
 							returnMsg.append(ResourceUtil.getString("message.isNotExist.fdCompany", "fssc-base"));
 						}
					}
					// Supplier-level messages carry no row number, unlike the account messages
					// below.
					if(StringUtil.isNull(fdName)){
						returnMsg.append(ResourceUtil.getString("message.isNull.fdName", "fssc-base"));
					 } 
					if(StringUtil.isNull(fdCode)){
						returnMsg.append(ResourceUtil.getString("message.isNull.fdCode", "fssc-base"));
					 }
					// fdType accepts only "1", "2" or "3"; a blank value and an out-of-range value
					// share the same message.
					if(StringUtil.isNull(fdType)|| (!"1".equals(fdType)&&!"2".equals(fdType)&&!"3".equals(fdType))){
						returnMsg.append(ResourceUtil.getString("message.isNull.fdType", "fssc-base"));
					 }
					 // accountDetail is itself a JSON array string nested inside the row; each
					 // account is checked according to its fdSupplierArea, and a blank area skips
					 // the checks for that account.
					 if(StringUtil.isNotNull(accountDetail)){
						 JSONArray accountJson = JSONArray.fromObject(accountDetail);
						 if(accountJson.size()>0){
							 for (int j = 0; j < accountJson.size(); j++) {
								JSONObject acc=accountJson.getJSONObject(j);
								if(StringUtil.isNotNull(acc.getString("fdSupplierArea"))){
									if(!"0".equals(acc.getString("fdSupplierArea"))&&!"1".equals(acc.getString("fdSupplierArea"))){
										// %rowNum% is the 1-based supplier row i+1, not the
										// account index j, so every bad account of the second
										// supplier reports row 2.
										returnMsg.append(ResourceUtil.getString("message.isError.fdSupplierArea", "fssc-base").replace("%rowNum%", (i+1)+""));
									}else if("0".equals(acc.getString("fdSupplierArea"))){
					                	// Area "0" needs account name, bank name and bank account.
					                	if(StringUtil.isNull(acc.getString("fdAccountName"))||StringUtil.isNull(acc.getString("fdBankName"))||StringUtil.isNull(acc.getString("fdBankAccount"))){
					                		returnMsg.append(ResourceUtil.getString("message.isNull.fdSupplierArea.0", "fssc-base").replace("%rowNum%", (i+1)+""));
					                	}
									}else if("1".equals(acc.getString("fdSupplierArea"))){
										// Area "1" needs the three area "0" fields plus SWIFT
										// code, receiving company, receiving bank name and
										// receiving bank address.
										if(StringUtil.isNull(acc.getString("fdAccountName"))||StringUtil.isNull(acc.getString("fdBankName"))||StringUtil.isNull(acc.getString("fdBankAccount"))||StringUtil.isNull(acc.getString("fdBankSwift"))||StringUtil.isNull(acc.getString("fdReceiveCompany"))||StringUtil.isNull(acc.getString("fdReceiveBankName"))||StringUtil.isNull(acc.getString("fdReceiveBankAddress"))){
					                		returnMsg.append(ResourceUtil.getString("message.isNull.fdSupplierArea.1", "fssc-base").replace("%rowNum%", (i+1)+""));
					                	}
									}
								}
							}
						 }
					 }
					// The supplier is built even for rows that failed validation, but slist is
					// saved only when no message was collected.
					supplier=getSupplier(fdCompanyCode,fdName,fdCode,fdTaxNo,fdSourceLink,fdErpNo,fdAddress,fdPhoneNo,fdType,accountDetail,fdIsAvailable);
					slist.add(supplier);
				}
				 
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("传输的JSON串格式不正确" + e);
			returnMsg.append("传输的JSON串格式不正确,详细 :" + e);
		}

		JSONObject retJson = new JSONObject();
		// Any collected message, whether from validation or from the catch, blocks saving; only an
		// empty buffer reaches addSupplier.
		if (StringUtil.isNotNull(returnMsg.toString())) {
			retJson.put("result", "1");
			retJson.put("errormsg", returnMsg.toString());
		} else {
			retJson=addSupplier(slist);
		}
		return retJson.toString();
	}
	/**
	 * Copies one row into a new, unsaved FsscBaseSupplier and looks the company up again by code.
	 * Optional text fields whose value is blank or the literal text "null" are stored as empty
	 * strings, while name, code and type are left unset when blank. fdIsAvailable is false only
	 * for "0"; any other non-blank value, such as "2", gives true, and a blank value leaves it
	 * unset.
	 */
	@SuppressWarnings("unchecked")
	public FsscBaseSupplier getSupplier(String fdCompanyCode,String fdName,String fdCode,String fdTaxNo,String fdSourceLink,String fdErpNo,String fdAddress,String fdPhoneNo,String fdType,String accountDetail,String fdIsAvailable) throws Exception {
		FsscBaseSupplier supplier= new FsscBaseSupplier();
		FsscBaseSupplierAccount account=null;
		List<FsscBaseSupplierAccount> accountList =new ArrayList<FsscBaseSupplierAccount>();
		if(StringUtil.isNotNull(fdCompanyCode)){
			FsscBaseCompany fsscBaseCompany = fsscBaseCompanyService.getFsscBaseCompanyByCode(fdCompanyCode);
				if (fsscBaseCompany != null) {
					supplier.setFdCompany(fsscBaseCompany);
				}
		}
		if(StringUtil.isNotNull(fdName)){
			supplier.setFdName(fdName);
		 } 
		if(StringUtil.isNotNull(fdCode)){
			supplier.setFdCode(fdCode);
		 }
		if(StringUtil.isNotNull(fdTaxNo)&&!"null".equals(fdTaxNo)){
			supplier.setFdTaxNo(fdTaxNo);
		 }else {
			supplier.setFdTaxNo("");
		}
		if(StringUtil.isNotNull(fdSourceLink)&&!"null".equals(fdSourceLink)){
			supplier.setFdSourceLink(fdSourceLink);
		 }else {
			supplier.setFdSourceLink("");
		}
		if(StringUtil.isNotNull(fdErpNo)&&!"null".equals(fdErpNo)){
			supplier.setFdErpNo(fdErpNo);
		 }else {
			supplier.setFdErpNo("");
		}
		if(StringUtil.isNotNull(fdAddress)&&!"null".equals(fdAddress)){
			supplier.setFdAddress(fdAddress);
		 }else {
			supplier.setFdAddress("");
		}
		if(StringUtil.isNotNull(fdPhoneNo)&&!"null".equals(fdPhoneNo)){
			supplier.setFdPhoneNo(fdPhoneNo);
		 }else {
			supplier.setFdPhoneNo("");
		}
		if(StringUtil.isNotNull(fdType)){
			supplier.setFdType(fdType);
		 }
		if(StringUtil.isNotNull(fdIsAvailable)){
			if("0".equals(fdIsAvailable)){
				supplier.setFdIsAvailable(false);
			 }else {
				supplier.setFdIsAvailable(true);
			}
		}
		 // An accountDetail of "[]" still attaches an empty list, which addSupplier treats as
		 // replacing the stored accounts with none.
		 if(StringUtil.isNotNull(accountDetail)){
			 JSONArray accountJson = JSONArray.fromObject(accountDetail);
			 if(accountJson.size()>0){
				 for (int i = 0; i < accountJson.size(); i++) {
					JSONObject accObj=accountJson.getJSONObject(i);
					account=new FsscBaseSupplierAccount();
					if(StringUtil.isNotNull(accObj.getString("fdSupplierArea"))){
						account.setFdSupplierArea(accObj.getString("fdSupplierArea"));
					}
					if(StringUtil.isNotNull(accObj.getString("fdAccountName"))){
						account.setFdAccountName(accObj.getString("fdAccountName"));
					}
					if(StringUtil.isNotNull(accObj.getString("fdBankName"))){
						account.setFdBankName(accObj.getString("fdBankName"));
					}
					// fdBankNo, fdBankSwift, the receiving fields and fdInfo default to empty
					// strings, whereas area, account name, bank name and bank account stay unset
					// when blank.
					if(StringUtil.isNotNull(accObj.getString("fdBankNo"))&&!"null".equals(accObj.getString("fdBankNo"))){
						account.setFdBankNo(accObj.getString("fdBankNo"));
					}else {
						account.setFdBankNo("");
					}
					if(StringUtil.isNotNull(accObj.getString("fdBankAccount"))){
						account.setFdBankAccount(accObj.getString("fdBankAccount"));
					}
					if(StringUtil.isNotNull(accObj.getString("fdBankSwift"))&&!"null".equals(accObj.getString("fdBankSwift"))){
						account.setFdBankSwift(accObj.getString("fdBankSwift"));
					}else {
						account.setFdBankSwift("");
					}
					if(StringUtil.isNotNull(accObj.getString("fdReceiveCompany"))&&!"null".equals(accObj.getString("fdReceiveCompany"))){
						account.setFdReceiveCompany(accObj.getString("fdReceiveCompany"));
					}else {
						account.setFdReceiveCompany("");
					}
					
					if(StringUtil.isNotNull(accObj.getString("fdReceiveBankName"))&&!"null".equals(accObj.getString("fdReceiveBankName"))){
						account.setFdReceiveBankName(accObj.getString("fdReceiveBankName"));
					}else {
						account.setFdReceiveBankName("");
					}
					if(StringUtil.isNotNull(accObj.getString("fdReceiveBankAddress"))&&!"null".equals(accObj.getString("fdReceiveBankAddress"))){
						account.setFdReceiveBankAddress(accObj.getString("fdReceiveBankAddress"));
					}else {
						account.setFdReceiveBankAddress("");
					}
					if(StringUtil.isNotNull(accObj.getString("fdInfo"))&&!"null".equals(accObj.getString("fdInfo"))){
						account.setFdInfo(accObj.getString("fdInfo"));
					}else {
						account.setFdInfo("");
					}
					 
					 
					accountList.add(account);
				}
			 }
			 supplier.setFdAccountList(accountList);
		 }
		return supplier;
	}
	/**
	 * Saves the validated suppliers in list order, updating a stored supplier whose supplier code
	 * and company code match and adding the rest. It stops at the first exception and reports it
	 * as result "1"; add and update calls already made for earlier rows are not undone here.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject addSupplier(List<FsscBaseSupplier> slist) {
		JSONObject rtn = new JSONObject();
		List<FsscBaseSupplierAccount> accountList=new ArrayList<FsscBaseSupplierAccount>();
		Map<String,List<FsscBaseSupplierAccount>> accountMap=new HashMap<String,List<FsscBaseSupplierAccount>>();
		Map<String,FsscBaseSupplier> supplierMap=new HashMap<String,FsscBaseSupplier>();
		Map<String,Boolean>comMap = new HashMap<String,Boolean>();
		Map<String,Map<String,FsscBaseSupplier>>sMap=new HashMap<String,Map<String,FsscBaseSupplier>>();
		try{
			for (FsscBaseSupplier supplier : slist) {
				// reuse the cached supplier map of a company once, otherwise reload it
				if(comMap.get(supplier.getFdCompany().getFdCode())!=null&&comMap.get(supplier.getFdCompany().getFdCode())){
					supplierMap=sMap.get(supplier.getFdCompany().getFdCode());
					comMap.put(supplier.getFdCompany().getFdCode(), false);
				}else{
					supplierMap = getSupplierCache(supplier.getFdCompany().getFdCode());
					sMap.put(supplier.getFdCompany().getFdCode(), supplierMap);
					comMap.put(supplier.getFdCompany().getFdCode(), true);
				}
				FsscBaseSupplier supp = new FsscBaseSupplier();
				// Keyed by supplier code only; the entry is written and read for the same row, so
				// the current row's account list is the one used.
				accountMap.put(supplier.getFdCode(), supplier.getFdAccountList());
				// The lookup key is supplier code followed by company code; for example, code
				// "S01" in company "C1" gives "S01C1", matching the keys built by
				// getSupplierCache.
				supp= supplierMap.get(supplier.getFdCode()+supplier.getFdCompany().getFdCode());
				if(supp!=null){
					// A non-null incoming list replaces the stored accounts: the existing list is
					// cleared and the incoming accounts appended, so an empty incoming list
					// removes them all.
					if(accountMap.containsKey(supp.getFdCode())&&accountMap.get(supp.getFdCode())!= null){
						 accountList = supp.getFdAccountList();
						if(!ArrayUtil.isEmpty(accountList)){
							supp.getFdAccountList().clear();
						}else {
							accountList=new ArrayList<FsscBaseSupplierAccount>();
						}
						supp.getFdAccountList().addAll(accountMap.get(supp.getFdCode()));
					}else{
						// Reached when the row brought a null account list; the stored accounts
						// are cleared when ArrayUtil.isEmpty judges that list empty.
						if(ArrayUtil.isEmpty(supplier.getFdAccountList())){
							supp.getFdAccountList().clear();
						}
						
					}
					// The remaining scalar fields overwrite the stored supplier, while company and
					// code stay as stored because they formed the match key.
					supp.setFdName(supplier.getFdName());
					supp.setFdAddress(supplier.getFdAddress());
					supp.setFdErpNo(supplier.getFdErpNo());
					supp.setFdPhoneNo(supplier.getFdPhoneNo());
					supp.setFdSourceLink(supplier.getFdSourceLink());
					supp.setFdTaxNo(supplier.getFdTaxNo());
					supp.setFdIsAvailable(supplier.getFdIsAvailable());
					supp.setFdType(supplier.getFdType());		 
					fsscBaseSupplierService.update(supp);
				}else {
					fsscBaseSupplierService.add(supplier);
					// Putting the new supplier into the current map lets a later row with the same
					// key in this batch update it instead of adding a second copy, as long as that
					// row uses this same map.
					supplierMap.put(supplier.getFdCode()+supplier.getFdCompany().getFdCode(), supplier);
				}
				
				
			}
		}catch(Exception e){
			e.printStackTrace();
			rtn.put("result", "1");
			rtn.put("errormsg", e.toString());
			return rtn;
		}
		
		// Returned when every row has been saved without an exception.
		rtn.put("result", "0");
		rtn.put("errormsg", "");
		return rtn;
	}
	
	/**
	 * Loads the suppliers of one company and indexes them by supplier code plus company code; a
	 * blank company code leaves the where block empty, so no company filter is applied.
	 */
	public Map<String, FsscBaseSupplier> getSupplierCache(String fdCompanyCode) throws Exception{
		Map<String, FsscBaseSupplier> map=new HashMap<String, FsscBaseSupplier>();
		HQLInfo hqlInfo = new HQLInfo();
		String where = "";
		if (StringUtil.isNotNull(fdCompanyCode)) {
			where = "fsscBaseSupplier.fdCompany.fdCode=:fdCompanyCode ";
			hqlInfo.setParameter("fdCompanyCode", fdCompanyCode);
		}
		hqlInfo.setWhereBlock(where);
		List<FsscBaseSupplier> dataList = fsscBaseSupplierService.findList(hqlInfo);
		// keyed by supplier code followed by company code
		for (FsscBaseSupplier supplier : dataList) {
			map.put(supplier.getFdCode()+supplier.getFdCompany().getFdCode(), supplier);
		}
		return map;
	}
}
