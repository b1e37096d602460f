/*
 * Spring service for provider records. It checks that a provider code is unique, imports providers
 * from an .xls workbook, lists the ids of valid providers, and lists providers changed since a
 * given time. saveExcel reads the first sheet row by row and checks the required cells. It
 * resolves the category from a slash-joined path of category names and requires the current user
 * to have rights on that category. It then adds or updates the provider through the base DAO,
 * logging the operation when logging is allowed. The helper methods below exist only for that
 * import.
 */
package com.selnotix.kmss.km.provider.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.provider.service.IKmProviderCategoryService;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class KmProviderMainServiceImp extends BaseServiceImp implements IKmProviderMainService,ICheckUniqueBean {

	@Override
	public String checkUnique(RequestContext requestInfo) throws Exception {
		String fdCode=requestInfo.getParameter("fdCode");
		String fdId = requestInfo.getParameter("fdId");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmProviderMain.fdCode=:fdCode and fdId!=:fdId");
		hqlInfo.setParameter("fdCode", fdCode);
		hqlInfo.setParameter("fdId", fdId);
		List<KmProviderMain> lists = findList(hqlInfo);
		String result="";
		if(!lists.isEmpty()){
			result+=lists.get(0).getFdCode();
		}
		return result;
	}

	@Override
	public JSONObject saveExcel(FormFile file, Boolean isUpdate) throws Exception {
		// The three counters are only added after the sheet passes the header check, so an empty
		// or malformed file yields JSON holding msg alone, under key "0".
		Map<String, Object> result = new HashMap<String, Object>();
		Integer failure = 0;
		Integer success = 0;
		Integer ignore = 0;
		Map<String, String> msg = new HashMap<String, String>();
		String notNULLStr = ResourceUtil.getString("kmProviderMain.attr.notNull","km-provider");
		String existObjStr = ResourceUtil.getString("kmProviderMain.object.existObj","km-provider");
		String notExistStr = ResourceUtil.getString("kmProviderMain.object.Notexist","km-provider");
		// 1.校验数据的正确性
		if (file.getFileSize() == 0) {
			msg.put("0", ResourceUtil
					.getString("kmProviderMain.warnning.file.empty", "km-provider"));
		} else {
			InputStream is = file.getInputStream();
			// HSSF reads the binary .xls format only, and only the first sheet is used.
			POIFSFileSystem fs = new POIFSFileSystem(is);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			HSSFSheet sheet = wb.getSheetAt(0);
			// 判断sheet页中是否有数据和标题
			if (sheet.getLastRowNum() < 1
					|| sheet.getRow(0).getLastCellNum() < 18) {
				msg.put("0", ResourceUtil.getString(
						"kmProviderMain.warnning.file.errorFile",
								"km-provider"));
			} else { // sheet中有数据或者标题
				// Row 0 is the header. Messages use i + 1 so that they match the row number shown
				// in Excel; for example, sheet index 1 is reported as row "2".
				for (int i = 1; i <= sheet.getLastRowNum(); i++) {
					// A fresh object per row; it is replaced by the stored provider only in the
					// update case below.
					KmProviderMain provider = new KmProviderMain();
					HSSFRow row = sheet.getRow(i);
					// Rows with nothing in columns 0 to 18 are skipped without being counted.
					if(skipBlankLine(sheet.getRow(i),19)){
						continue;
					}
					//供应商编号
					String fdCode=getCellValue(row.getCell(1));
					KmProviderMain existProvider = null;
					if(fdCode==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdCode",
										"km-provider") + "&"
										+ notNULLStr);
						continue;
					}
					existProvider = getProviderByKey("fdCode", fdCode);
					if (existProvider != null) {
						// In insert-only mode an existing code counts as ignored, not as a
						// failure, and the row is not validated further.
						if(!isUpdate){
							ignore++;
							msg.put("" + (i + 1),
									ResourceUtil.getString("kmProviderMain.fdCode",
											"km-provider") + "&" 
											+ existObjStr);
							continue;
						}
						else{
							// Optional cells are only written when they have a value, so a blank
							// optional cell keeps the stored value on update. A row missing a later
							// required cell keeps a new object, so the stored provider is not changed.
							if(!hasBlankCell(row, 10, 11, 13, 15, 17)){
								provider = existProvider;
							}
						}
					}else{
						// Only a new provider gets its code set here; an existing provider already
						// carries the same code.
						provider.setFdCode(fdCode);
					}
					//供应商名称
					String fdName=getCellValue(row.getCell(0));
					// Each required-field failure increments failure once and skips the rest of
					// the row, so a row records at most one message.
					if(fdName==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdName",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					//分类信息
					String docCategory=getCellValue(row.getCell(2));
					if(docCategory==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.docCategory",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					// A null result means either that no category path matches or that the user
					// lacks rights on the matching category; both are reported with the same
					// not-exist message.
					KmProviderCategory category = getCategoryByName(docCategory);
					if(category==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.docCategory",
										"km-provider")+ "&"
										+ notExistStr);
						continue;
					}
					// Category and name are set only after both have passed validation, before the
					// optional columns are read.
					provider.setDocCategory(category);
					provider.setFdName(fdName);
					//法定代表人
					String fdBiao =getCellValue(row.getCell(3));					
					if(fdBiao!=null){
						provider.setFdBiao(fdBiao);
					}
					//法人联系电话
					String fdLegal =getCellValue(row.getCell(4));					
					if(fdLegal!=null){
						 provider.setFdLegal(fdLegal);
					}
					//成立日期
					HSSFCell fdCreateDate =sheet.getRow(i).getCell(5);
					if(fdCreateDate!=null){
						// A cell that does not hold a date leaves the date unset.
						try {
							// getDateCellValue interprets the cell's numeric value as an Excel
							// date.
							provider.setFdCreateDate(fdCreateDate.getDateCellValue());
						} catch (RuntimeException e) {
						}
					}
					//资质等级
					String fdRegMoney =getCellValue(row.getCell(6));
					if(fdRegMoney!=null){
						provider.setFdRegMoney(fdRegMoney);
					}
				    //注册资本								
					String fdPersonNum =getCellValue(row.getCell(7));
					if(fdPersonNum!=null){
						 provider.setFdPersonNum(fdPersonNum);
					}
					//法定代表人证件号
					String fdAddress =getCellValue(row.getCell(8));					
					if(fdAddress!=null){
						provider.setFdAddress(fdAddress);
					}
					//法定代表人证件有效期
					String fdPost =getCellValue(row.getCell(9));					
					if(fdPost!=null){
						provider.setFdPost(fdPost);
					}
					//供应商联系人
					String fdContactPerson=getCellValue(row.getCell(10));
					// Columns 10, 11, 13, 15 and 17 are required. They match the columns passed to
					// hasBlankCell, so an update row that fails here never reaches the stored
					// provider.
					if(fdContactPerson==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdContactPerson",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					provider.setFdContactPerson(fdContactPerson);
					//联系人手机号
					String fdPhoneNo =getCellValue(row.getCell(11));
					if(fdPhoneNo==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdPhoneNo",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					provider.setFdPhoneNo(fdPhoneNo);
				    //联系人邮箱								
					String fdEmail =getCellValue(row.getCell(12));
					if(fdEmail!=null){
						 provider.setFdEmail(fdEmail);
					}
					//开户名称
					String fdAccountName=getCellValue(row.getCell(13));
					if(fdAccountName==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdAccountName",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					provider.setFdAccountName(fdAccountName);
					//纳税人识别号
					String fdTaxationNo=getCellValue(row.getCell(14));
					if(fdTaxationNo!=null){
						provider.setFdTaxationNo(fdTaxationNo);
					}
					//开户银行全称
					String fdAccountBank=getCellValue(row.getCell(15));
					if(fdAccountBank==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdAccountBank",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					provider.setFdAccountBank(fdAccountBank);
					//开户银行支行名称
					String fdAccountPoint=getCellValue(row.getCell(16));
					if(fdAccountPoint!=null){
						provider.setFdAccountPoint(fdAccountPoint);
					}
					//银行账号
					String fdAccountNo=getCellValue(row.getCell(17));
					if(fdAccountNo==null){
						failure++;
						msg.put("" + (i + 1),
								ResourceUtil.getString("kmProviderMain.fdAccountNo",
										"km-provider")+ "&"
										+ notNULLStr);
						continue;
					}
					provider.setFdAccountNo(fdAccountNo);
					String fdRemark=getCellValue(row.getCell(18));
					if(fdRemark!=null){
						provider.setFdRemark(fdRemark);
					}
					// Only a row whose code already exists, with isUpdate true, reaches the update
					// branch; every other row that gets this far has a new code and is added.
					if(isUpdate&&existProvider!=null){
						// In the update log, each cell value that was read is recorded as the new
						// value, with null as the old value.
						if(UserOperHelper.allowLogOper("saveExcel", getModelName())){
							IUserUpdateOper updateOper = UserOperContentHelper.putUpdate(provider);
							if (fdCode != null) {
								updateOper.putSimple("fdCode", null, fdCode);
							}
							if (fdName != null) {
								updateOper.putSimple("fdName", null, fdName);
							}
							if (docCategory != null) {
								updateOper.putSimple("docCategory", null, docCategory);
							}
							if (fdBiao != null) {
								updateOper.putSimple("fdBiao", null, fdBiao);
							}
							if (fdLegal != null) {
								updateOper.putSimple("fdLegal", null, fdLegal);
							}
							if (fdCreateDate != null) {
								updateOper.putSimple("fdCreateDate", null, fdCreateDate);
							}
							if (fdRegMoney != null) {
								updateOper.putSimple("fdRegMoney", null, fdRegMoney);
							}
							if (fdPersonNum != null) {
								updateOper.putSimple("fdPersonNum", null, fdPersonNum);
							}
							if (fdAddress != null) {
								updateOper.putSimple("fdAddress", null, fdAddress);
							}
							if (fdPost != null) {
								updateOper.putSimple("fdPost", null, fdPost);
							}
							if (fdContactPerson != null) {
								updateOper.putSimple("fdContactPerson", null, fdContactPerson);
							}
							if (fdPhoneNo != null) {
								updateOper.putSimple("fdPhoneNo", null, fdPhoneNo);
							}
							if (fdEmail != null) {
								updateOper.putSimple("fdEmail", null, fdEmail);
							}
							if (fdAccountName != null) {
								updateOper.putSimple("fdAccountName", null, fdAccountName);
							}
							if (fdTaxationNo != null) {
								updateOper.putSimple("fdTaxationNo", null, fdTaxationNo);
							}
							if (fdAccountBank != null) {
								updateOper.putSimple("fdAccountBank", null, fdAccountBank);
							}
							if (fdAccountPoint != null) {
								updateOper.putSimple("fdAccountPoint", null, fdAccountPoint);
							}
							if (fdAccountNo != null) {
								updateOper.putSimple("fdAccountNo", null, fdAccountNo);
							}
							if (fdRemark != null) {
								updateOper.putSimple("fdRemark", null, fdRemark);
							}
						}
						// The stored entity was modified in place above, so updating it persists
						// the changed fields.
						getBaseDao().update(provider);
					}
					else{
						// Imported new providers are marked valid, which makes them appear in
						// getAllAvailableDataIds.
						provider.setFdIsvalidate(true);
						if(UserOperHelper.allowLogOper("saveExcel", getModelName())){
							UserOperContentHelper.putAdd(provider,
									"fdCode",
									"fdName",
									"docCategory",
									"fdBiao",
									"fdLegal",
									"fdCreateDate",
									"fdRegMoney",
									"fdPersonNum",
									"fdAddress",
									"fdPost",
									"fdContactPerson",
									"fdPhoneNo",
									"fdEmail",
									"fdAccountName",
									"fdTaxationNo",
									"fdAccountBank",
									"fdAccountPoint",
									"fdAccountNo",
									"fdRemark");
						}
						getBaseDao().add(provider);
					}
					// Counted only after the add or update call returns.
					success++;
				}
				result.put("failure", failure);
				result.put("success", success);
				result.put("ignore", ignore);
			}
		}
		result.put("msg", msg);
		return JSONObject.fromObject(result);
	}
		
	
	/**
	 * 根据key和value查找供应商类信息
	 * @throws Exception 
	 */
	private KmProviderMain getProviderByKey(String key,String value) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(key+"=:"+key);
		hqlInfo.setParameter(key, value);
		List<KmProviderMain> providers = (List<KmProviderMain>) this.getBaseDao().findValue(hqlInfo);
		if(providers.isEmpty()){
			return null;
		}else {
			return providers.get(0);
		}
	}
	

	/**
	 * 获取当前用户有权限的供应商类
	 * @param categoryName 分类路径
	 * @return 无此分类或无权限时返回null
	 * @throws Exception
	 */
	private KmProviderCategory getCategoryByName(String categoryName) throws Exception{
		// Combines the path lookup with the rights check, so callers cannot tell an unknown path
		// from a forbidden one.
		KmProviderCategory category = getProviderCategoryByCategoryName(categoryName);
		if(category!=null){
			if(checkAuth(category)){
				return category;
			}
		}
		return null;
	}

	/**
	 *查询供应商类
	 * @param categoryName 分类路径
	 * @return 未找到时返回null
	 */
	private KmProviderCategory getProviderCategoryByCategoryName(String categoryName){
		// Loads every category ordered by fdId and rebuilds each one's name path, returning the
		// first whose path equals the trimmed input. Any exception is printed and leads to null.
		try {
			IKmProviderCategoryService service = (IKmProviderCategoryService) SpringBeanUtil
					.getBean("kmProviderCategoryService");
			List<KmProviderCategory> list = service.findList(null, "fdId");
			for (KmProviderCategory kmProviderCategory : list) {
				// The comparison is exact and case-sensitive against a path such as "Goods/Steel",
				// built by getTemplatePath.
				if (getTemplatePath(kmProviderCategory.getFdHierarchyId()).equals(categoryName.trim())) {
					return kmProviderCategory;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a readable path from a hierarchy id string made of ids separated by "x". For example,
	 * "xa1xb2x" splits into "", "a1" and "b2". The empty part is skipped. If a1 is named "Goods"
	 * and b2 "Steel", the result is "Goods/Steel".
	 */
	private String getTemplatePath(String strFdHierarchyId) {
		String[] fdHierarchyIds = strFdHierarchyId.split("x");
		StringBuffer categoryNames = new StringBuffer("");
		KmProviderCategory category = null;
		for (int i=0;i< fdHierarchyIds.length;i++){
			String fdHierarchyId = fdHierarchyIds[i];
			if (StringUtil.isNotNull(fdHierarchyId)){
				try {
					// Each segment costs one service lookup, so a full path lookup runs one query
					// per level for every category.
					IKmProviderCategoryService service = (IKmProviderCategoryService) SpringBeanUtil
							.getBean("kmProviderCategoryService");
					category = (KmProviderCategory) service.findByPrimaryKey(fdHierarchyId);
				} catch (Exception e) {
					e.printStackTrace();
					category = null;
				}
				// Segments whose category cannot be found are left out of the path without any
				// error.
				if(category!=null)
				categoryNames.append(category.getFdName()).append("/");
			}
		}
		
		String strCategoryNames ="";
		// Drops the trailing "/" appended after the last name; an empty result stays empty.
		if(categoryNames.toString().length()>1)
			strCategoryNames = categoryNames.toString().substring(0, categoryNames.length()-1);
		else
			strCategoryNames = categoryNames.toString();
		return strCategoryNames;
	}

	/**
	 * Grants access if the user holds the admin role for the category's model, if the category is
	 * open to all readers, if the user is among the listed readers, or if the user created the
	 * category.
	 */
	private boolean checkAuth(KmProviderCategory category) {
		String modelName = ModelUtil.getModelClassName(category);
		boolean admin = CategoryUtil.isAdminRole(modelName),
		reader = false;
		if(category.getAuthReaderFlag()){
			reader = true;
		}else{
			reader = UserUtil.checkUserModels(category.getAuthAllReaders());
		}
		boolean creator = UserUtil.checkUserModel(category.getDocCreator());
		if (admin || reader || creator) {
			return true;
		} else {
			return false;
		}
	}

	private String getCellValue(HSSFCell cell){
		// Returns null for a missing or blank cell. Numeric cells are written without a trailing
		// fraction or exponent, so 5 becomes "5" and 13812345678 becomes "13812345678".
		// Other cell types are read as strings.
		String value="";
		if(cell==null){
			value=null;
		}
		else if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC){//数字
			value=BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_BLANK){
			value=null;
		}else{//字符串
			value=cell.getStringCellValue();
		}
		return value;
	}
	
	/**
	 * Returns true as soon as one listed column is missing or blank; with no columns given it
	 * returns false.
	 */
	private boolean hasBlankCell(HSSFRow row, int... columns){
		for (int column : columns) {
			if (getCellValue(row.getCell(column)) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for a null row or when cells 0 to columnCount - 1 all read as null. With
	 * columnCount 19, a row whose only value is the remark in column 18 is still kept.
	 */
	private boolean skipBlankLine(HSSFRow row,int columnCount){
		boolean result=true;
		if(row==null){
			return result;
		}
		int i=0;
		for( i =0;i<columnCount;i++){
			HSSFCell cell = row.getCell(i);
			if(getCellValue(cell)!=null){
				break;
			}
		}
		// The loop leaves i equal to columnCount only when no non-empty cell was found.
		if(i==columnCount){
			result=true;
		}else{
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns the fdId of every provider with fdIsvalidate set to true, rather than whole
	 * entities.
	 */
	public List<String> getAllAvailableDataIds() throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmProviderMain.fdIsvalidate=:fdIsvalidate");
		hqlInfo.setParameter("fdIsvalidate", true);
		hqlInfo.setSelectBlock("kmProviderMain.fdId");
		return (List<String>) this.findList(hqlInfo);
	}

	//更改时间大于等于输入参数的供应商信息
	public List<KmProviderMain> getUpdatedDatas(Date timestamp) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		// A null timestamp adds no filter, so every provider is returned.
		if(timestamp != null){
			hqlInfo.setWhereBlock(" kmProviderMain.docAlterTime >=:timestamp");
			hqlInfo.setParameter("timestamp", timestamp);
		}
		return (List<KmProviderMain>) this.findList(hqlInfo);
		
	}

}
