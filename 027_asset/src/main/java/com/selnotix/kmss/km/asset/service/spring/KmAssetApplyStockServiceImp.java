/*
 * Handles stock applications: numbering them on add and update, and parsing an uploaded .xls sheet
 * into JSON rows for a stock form. add and update copy the model into a plain KmAssetApplyBase and
 * take a flow number from getSysNumberFlowService(); fdNo is not set for status "10". loadExcel
 * reads the first sheet row by row with POI's HSSF API. It uses getCellValue for every cell,
 * getStockerByName to resolve the stocker column to a person, and getProviderByName to resolve the
 * provider column to a provider record.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyStockService;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyStockServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyStockService{

	/**
	 * Injected by setter; only getProviderByName uses it.
	 */
	protected IKmProviderMainService kmProviderMainService;

	public void setKmProviderMainService(
			IKmProviderMainService kmProviderMainService) {
		this.kmProviderMainService = kmProviderMainService;
	}

	/**
	 * Injected by setter; getStockerByName queries persons through it.
	 */
	protected ISysOrgPersonService sysOrgPersonService;

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	private ISysOrgElementService sysOrgElementService;
	/**
	 * Looks the bean up by the name "sysOrgElementService" on first call and caches it in the
	 * field.
	 */
	protected ISysOrgElementService getSysOrgElementServiceImp() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		
		if (modelObj instanceof KmAssetApplyBase) {	
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
			String baseName = modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			String fdNo = getSysNumberFlowService()
					.generateFlowNumber(cloneModel);
			// Models with status "10" still cause a number to be drawn, but it is not stored;
			// models that are not KmAssetApplyBase reach super.add unchanged.
			if (!"10".equals(baseModel.getDocStatus())) {
				baseModel.setFdNo(fdNo);
			}
		}
		
		return super.add(modelObj);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof KmAssetApplyBase) {
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
			// An existing fdNo is kept; a number is drawn only when none is set and the status is
			// not "10".
			if (!"10".equals(baseModel.getDocStatus()) && StringUtil.isNull(baseModel.getFdNo())) {
				String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
				KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
						.forName(baseName).newInstance();
				BeanUtils.copyProperties(cloneModel, modelObj);
				baseModel.setFdNo(getSysNumberFlowService().generateFlowNumber(cloneModel));
			}
		}
		super.update(modelObj);
	}
	
	//读取Excel
	@Override
	public JSONArray loadExcel(FormFile file) throws Exception{
		JSONArray jsonArr = new JSONArray();
		// An empty upload returns null, not an empty array, so callers must handle both.
		if (file.getFileSize() == 0) {
			return null;
		}
		POIFSFileSystem fs = new POIFSFileSystem(file.getInputStream());
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		HSSFSheet sheet = wb.getSheetAt(0);
		// Row 0 is treated as a header and needs at least 8 cells; with no data row the method
		// also returns null.
		if(sheet.getLastRowNum()>=1 && sheet.getRow(0).getLastCellNum() >= 8){
			HSSFCell cell = null;
			// Today's date, preformatted once, is the fallback for rows whose date cell is missing
			// or blank.
			String date = DateUtil.convertDateToString(new Date(),"date",null);
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				// 忽略空行
				if (skipBlankLine(sheet.getRow(i), 9)) {
					continue;
				}
				JSONObject jsonObj = new JSONObject();
				cell = sheet.getRow(i).getCell(0);
				jsonObj.put("fdName", getCellValue(cell));
				cell = sheet.getRow(i).getCell(1);
				jsonObj.put("fdStandard", getCellValue(cell));
				cell = sheet.getRow(i).getCell(2);
				jsonObj.put("fdMeasure", getCellValue(cell));
				cell = sheet.getRow(i).getCell(3);
				// Numeric cells come back via String.valueOf(double), so an amount typed as 5 is
				// stored as "5.0".
				jsonObj.put("fdStockAmount", getCellValue(cell));
				cell = sheet.getRow(i).getCell(4);
				jsonObj.put("fdPrice", getCellValue(cell));
				cell = sheet.getRow(i).getCell(5);
				// Column 5 holds the stocker; when no person matches, both stocker keys are
				// omitted.
				SysOrgPerson person = getStockerByName(getCellValue(cell));
				if (person != null) {
					jsonObj.put("fdStockerId", person.getFdId());
					jsonObj.put("fdStockerName", person.getFdName());
				}
				cell = sheet.getRow(i).getCell(6);
				KmProviderMain provider = getProviderByName(getCellValue(cell));
				if(provider != null){
					jsonObj.put("fdProviderId", provider.getFdId());
					jsonObj.put("fdProviderName", provider.getFdName());
				}
				cell = sheet.getRow(i).getCell(7);
				String stockDate = getCellValue(cell);
				if(stockDate == null){
					stockDate = date;
				} else {
					try{
						// A numeric date cell reads as a string such as "43831.0" and is converted
						// as an Excel day serial. A text cell fails the Double parse, and the
						// empty catch keeps the text as typed.
						Date tempDate = HSSFDateUtil.getJavaDate(new Double(stockDate));
						stockDate = DateUtil.convertDateToString(tempDate, "date", null);
					} catch(Exception e){
					}
				}
				jsonObj.put("fdStockDate", stockDate);
				cell = sheet.getRow(i).getCell(8);
				jsonObj.put("fdRemark", getCellValue(cell));
				
				// When operation logging is allowed for "loadExcel", each parsed row is recorded
				// as found content.
				if(UserOperHelper.allowLogOper("loadExcel", this.getModelName())){
					UserOperContentHelper.putFind("", jsonObj
							.toString(), this.getModelName());
				}
				jsonArr.add(jsonObj);
			}
		} else {
			return null;
		}
		return jsonArr;
	}
	
	private KmProviderMain getProviderByName(String fdName) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdName=:fdName");
		hqlInfo.setParameter("fdName", fdName);
		// No order is set, so with duplicate provider names the query's first row wins; an empty
		// result gives null.
		List<KmProviderMain> providers = kmProviderMainService.findList(hqlInfo);
		if(providers.isEmpty()){
			return null;
		}
		return providers.get(0);
	}
	
	/**
	 * Accepts either a bare person name or a slash-separated path whose last segment may end in
	 * "|loginName". It returns the first available matching person, or null when the name is empty
	 * or nothing matches.
	 */
	private SysOrgPerson getStockerByName(String name) throws Exception{
		if (StringUtil.isNotNull(name)) {
			String[] pathArray = name.split("/");
			String fdNames = name.replaceAll("/", "_");
			// A bare name skips the login split, so "Tom|tom1" on its own is searched as that
			// literal name.
			if (pathArray.length == 1) {
				// 根据节点名称查找人员
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdName=:fdName");
				hqlInfo.setParameter("fdName", pathArray[0]);
				hqlInfo.setOrderBy("fdId");
				List listOrgs = sysOrgPersonService.findList(hqlInfo);
				if (listOrgs != null && listOrgs.size() > 0) {
					for (int i = 0; i < listOrgs.size(); i ++) {
						SysOrgPerson org = (SysOrgPerson) listOrgs.get(i);
						//过滤掉不可用人员
						if (org.getFdIsAvailable()) {
							return org;
						}
					}
				} else {
					return null;
				}
			} else {
				
				int length = pathArray.length - 1;
				String[] inName = pathArray[length].split("\\|");
				String fdName = inName[0];
				String loginName = null;
				if (inName.length > 1) {
					loginName = inName[1];
					// For "A/B/Tom|tom1", fdNames first becomes "A_B_Tom|tom1". Cutting at the
					// last segment and appending "Tom" yields "A_B_Tom", and loginName becomes
					// "tom1".
					fdNames = fdNames.substring(0, fdNames.lastIndexOf(pathArray[length])) + fdName;
				}
				// 根据节点名称查找人员
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("fdName=:fdName");
				hqlInfo.setParameter("fdName", fdName);
				hqlInfo.setOrderBy("fdId");
				List listOrgs = sysOrgPersonService.findList(hqlInfo);
				if (listOrgs != null && listOrgs.size() > 0) {
					for (int i = 0; i < listOrgs.size(); i ++) {
						SysOrgPerson person = (SysOrgPerson) listOrgs.get(i);
						// The parents name and person name joined by "_" must equal fdNames, so
						// "A_B_Tom" matches a person named "Tom" whose getFdParentsName() is
						// "A_B".
						String currNames = person.getFdParentsName() + "_" + person.getFdName();
						//过滤掉不可用人员
						if (person.getFdIsAvailable() && currNames.equals(fdNames)) {
							//如果登录名为空
							if (StringUtil.isNull(loginName)) {
								//那么返回符合的人员
								return person;
							} else {
								//如果登录名相等
								if (loginName.equals(person.getFdLoginName())) {
									return person;
								}
							}
						}
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null for missing and blank cells; an empty text cell yields "" and therefore counts
	 * as filled in skipBlankLine.
	 */
	private String getCellValue(HSSFCell cell){
		String value = "";
		if(cell == null){
			value = null;
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC){
			value = String.valueOf(cell.getNumericCellValue());
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_BLANK){
			value = null;
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN){
			value = String.valueOf(cell.getBooleanCellValue());
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA){
			// A formula cell is first read as text; POI throws IllegalStateException when the
			// cached result is numeric, and the number is then used instead.
			try{
				value = cell.getStringCellValue();
			} catch(IllegalStateException e){
				value = String.valueOf(cell.getNumericCellValue());
			}
		}else{
			value = cell.getStringCellValue();
		}
		return value;
	}
	
	/**
	 * A missing row counts as blank; otherwise the loop stops at the first non-null cell.
	 */
	private boolean skipBlankLine(HSSFRow row, int columnCount) {
		boolean result = true;
		if (row == null) {
			return result;
		}
		// 判断该行所有列的值为空白时跳过
		int i = 0;
		HSSFCell cell = null;
		for (i = 0; i < columnCount; i++) {
			cell = row.getCell(i);
			if (getCellValue(cell) != null) {
				break;
			}
		}
		// i reaches columnCount only when every checked cell was null, so for columnCount 9 the
		// row is blank only if cells 0 through 8 are all empty.
		if (i == columnCount) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
