/*
 * Shared service behind the fssc base-data screens, where each call names its target entity by
 * fully qualified model name and the name is spliced into HQL. It bulk-enables or bulk-disables
 * records, copies records into other companies, and cascades status changes through tree models on
 * update. It also builds Excel templates and exports, and runs two import paths. The full import
 * feeds spreadsheet rows through a fill, duplicate, validate, parse and default pipeline before
 * saving. The detail import turns rows into JSON using a column map built by getDetailProps, which
 * getDataList and getImportIndex also use to assign and find sheet columns. In the spreadsheets
 * shown, column 0 always holds a serial number and data columns start at 1.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.BaseModelConvertor;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.fssc.base.imp.FsscBaseImportUtil;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportColumn;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportContext;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.imp.validator.FsscBaseValidateContext;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBusinessService;
import com.selnotix.kmss.fssc.base.service.IFsscBaseDetailImportValidator;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;
import com.selnotix.kmss.sys.hibernate.spi.HibernateTemplateWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.Query;

/**
 * 公共业务接口实现
 */
public class FsscBaseBusinessServiceImp extends ExtendDataServiceImp implements IFsscBaseBusinessService, IXMLDataBean {
	/**
	 * Runs as one HQL bulk update, so entities already loaded in the current Hibernate session
	 * keep their old fdIsAvailable value in memory.
	 */
	@Override
	public void saveEnable(String ids, String modelName) throws Exception {
		// Must run before modelName is concatenated into the HQL, because only names defined in
		// the data dictionary get past it.
		checkModelName(modelName);
		String hql = new StringBuilder("update ").append(modelName).append(" set fdIsAvailable=:fdIsAvailable")
				.append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdIsAvailable", true);
		// The ids arrive as one semicolon-separated string, so "a;b" becomes the list [a, b]. An
		// empty string still yields a one-element list holding "".
		query.setParameterList("ids", Arrays.asList(ids.split(";")));
		query.executeUpdate();
	}

	/**
	 * Builds the model through the inherited business initializer and then lets sysMetadataService
	 * add its metadata settings. When the initializer gives null, that null is returned without
	 * the metadata step.
	 */
	public IBaseModel initModelSetting(RequestContext requestContext) throws Exception {
        IBaseModel model = initBizModelSetting(requestContext);
        if(model!=null) {
        	sysMetadataService.initModelSetting(requestContext, model);
        }
        return model;
	}

	/**
	 * Same bulk update as saveEnable, but it writes false, so the same session-cache caveat
	 * applies.
	 */
	@Override
	public void saveDisable(String ids, String modelName) throws Exception {
		checkModelName(modelName);
		String hql = new StringBuilder("update ").append(modelName).append(" set fdIsAvailable=:fdIsAvailable")
				.append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdIsAvailable", false);
		query.setParameterList("ids", Arrays.asList(ids.split(";")));
		query.executeUpdate();
	}
	
	/**
	 * Copies each selected record into each selected company and skips any pair where that company
	 * already holds a record with the same key value. The copies are saved together at the end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void saveCopy(String ids, String modelName, String fdCompanyIds) throws Exception {
		checkModelName(modelName);
		// The key property is fdCode when the model class exposes it. Otherwise it falls back to
		// the dictionary's display property.
		String keyProperty = "fdCode";
		try {
			// The probe needs a public no-argument constructor. Any exception from reading fdCode,
			// including a missing property, switches to the display property.
			BeanUtils.getProperty(Class.forName(modelName).newInstance(), keyProperty);
		}catch (Exception e) {
			keyProperty = SysDataDict.getInstance().getModel(modelName).getDisplayProperty();
		}
		String hql = new StringBuilder("from ").append(modelName).append(" where fdId in(:ids)").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("ids", Arrays.asList(ids.split(";")));
		List<IBaseModel> list = query.list();
		List<IBaseModel> addList = new ArrayList<IBaseModel>();

		// Target companies are loaded as entities because each copy needs a company reference, and
		// the company code is used to build the duplicate-check key.
		hql = "from com.selnotix.kmss.fssc.base.model.FsscBaseCompany where fdId in(:ids)";
		query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("ids", Arrays.asList(fdCompanyIds.split(";")));
		List<FsscBaseCompany> companys = query.list();

		List<String> codes = new ArrayList<String>();
		for(IBaseModel model:list) {
			codes.add(BeanUtils.getProperty(model, keyProperty));
		}
		// Finds records already present in the target companies with any of the source key values.
		// The model therefore needs an fdCompany association.
		hql = new StringBuilder("from ").append(modelName)
				.append(" where ").append(keyProperty).append(" in(:codes) and fdCompany.fdId in(:ids)").toString();
		query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("codes", codes);
		query.setParameterList("ids", Arrays.asList(fdCompanyIds.split(";")));
		List<IBaseModel> existData = query.list();
		Map<String,IBaseModel> existMap = new HashMap<String, IBaseModel>();
		for (IBaseModel model : existData) {
			String code = BeanUtils.getProperty(model, keyProperty);
			FsscBaseCompany comp = (FsscBaseCompany) PropertyUtils.getProperty(model, "fdCompany");
			// The lookup key is the key value followed directly by the company code, with no
			// separator. For example, code "A01" in company "C1" gives "A01C1".
			existMap.put(new StringBuilder(String.valueOf(code)).append(comp.getFdCode()).toString(), model);
		}

		IBaseModel copyModel = null;
		SysOrgPerson user = UserUtil.getUser();
		Date now = new Date();
		// Collection properties whose type names a fssc model array are excluded from the copy, so
		// a copy does not reference the source's child collection.
		List<String> ignoreProperties = new ArrayList<String>();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		for (SysDictCommonProperty property : dict.getPropertyList()) {
			if (ModelUtil.getPropertyType(modelName, property.getName()).indexOf("[]") > -1 && ModelUtil
					.getPropertyType(modelName, property.getName()).indexOf(".fssc.") > -1) {
				ignoreProperties.add(property.getName());
			}
		}
		// fdId and fdHierarchyId are left out so the copy does not take over the source record's
		// identifier or tree path.
		ignoreProperties.add("fdId");
		ignoreProperties.add("fdHierarchyId");
		for (IBaseModel model : list) {
			for (FsscBaseCompany company : companys) {
				// Built exactly like the existMap keys, so a code already in that company is
				// matched and skipped.
				String key = new StringBuilder(String.valueOf(BeanUtils.getProperty(model, keyProperty))).append(company.getFdCode()).toString();
				if(existMap.containsKey(key)) {
					continue;
				}
				copyModel = (IBaseModel) Class.forName(modelName).newInstance();
				// Spring's copyProperties makes a shallow copy of every readable and writable
				// property that is not in the ignore list.
				org.springframework.beans.BeanUtils.copyProperties(model, copyModel,
						ignoreProperties.toArray(new String[ignoreProperties.size()]));
				// Audit fields get the current user and one shared timestamp. fdCompany is then
				// replaced with the target company, which overwrites the value copied from the
				// source.
				BeanUtils.setProperty(copyModel, "docCreator", user);
				BeanUtils.setProperty(copyModel, "docCreateTime", now);
				BeanUtils.setProperty(copyModel, "docAlteror", user);
				BeanUtils.setProperty(copyModel, "docAlterTime", now);
				BeanUtils.setProperty(copyModel, "fdCompany", company);
				addList.add(copyModel);
			}

		}

		// Saves only when at least one new copy was built. If every pair already existed, nothing
		// is written.
		if(!ArrayUtil.isEmpty(addList)) {
			((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
		}
	}

	/**
	 * Pipeline order: read rows, fill missing company codes, check duplicates, validate, parse
	 * into add and update lists, apply defaults, then save. It returns the messages, and an empty
	 * list means the data was saved.
	 */
	@Override
	public List<FsscBaseImportMessage> saveImport(FormFile fdFile, String modelName) throws Exception {
		List<IBaseModel> addList = new ArrayList<IBaseModel>();
		List<IBaseModel> updateList = new ArrayList<IBaseModel>();
		List<List<Object>> dataList = FsscBaseImportUtil.getDataList(fdFile, modelName);
		// 校验导入数据前处理
		beforeImportValidate(modelName, dataList);
		List<FsscBaseImportMessage> messages = null;
		messages = checkRepeatData(modelName, dataList);
        // Field validation runs only when no duplicate rows were found, so a file with duplicates
        // reports only those.
        if(messages==null || messages.size()==0){
			messages = FsscBaseImportUtil.validateData(dataList, modelName);
        }
		// Nothing is parsed or saved when any message exists.
		if(messages.size()==0){
			// New rows are not saved for the two group-shared models (budget item and accounts)
			// while the fdIsOpenIssued switch is "1". Their updates are still saved.
			FsscBaseImportUtil.parseData(dataList, addList, updateList, modelName);
			// 校验导入数据
			afterImportValidate(modelName, addList, updateList,dataList);
			// 集团共享数据不进行保存
			if (!ArrayUtil.isEmpty(addList)
					&& !(("com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom".equals(modelName)
					|| "com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom".equals(modelName))
					&& "1".equals(FsscBaseUtil.getSwitchValue("fdIsOpenIssued")))) {
				((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(addList);
			}
			if (!ArrayUtil.isEmpty(updateList)) {
				((HibernateTemplateWrapper) this.getBaseDao().getHibernateTemplate()).saveOrUpdateAll(updateList);
			}
		}
		return messages;
	}

	/**
	 * 校验数据集合
	 * @param modelName
	 * @param addList
	 * @param updateList
	 * @param dataList
	 * @throws Exception
	 */
	@Override
	public void afterImportValidate(String modelName, List<IBaseModel> addList, List<IBaseModel> updateList,List<List<Object>> dataList) throws Exception {
		// 对有些字段进行默认赋值
		Date now = new Date();
		SysOrgPerson user = UserUtil.getUser();
		Map<String, SysDictCommonProperty> dictMap = SysDataDict.getInstance().getModel(modelName).getPropertyMap();
		// In new rows, fdStatus is set to "1" when the model has it, together with fdIsAvailable
		// when that exists too. Models without fdStatus get fdIsAvailable=true. Creator, alteror
		// and both times get the current user and one timestamp.
		for (IBaseModel model : addList) {
			if (dictMap.containsKey("fdStatus")) {
				BeanUtils.setProperty(model, "fdStatus", "1");
				if (dictMap.containsKey("fdIsAvailable")) {
					BeanUtils.setProperty(model, "fdIsAvailable", true);
				}
			}else {
				BeanUtils.setProperty(model, "fdIsAvailable", true);
			}
			BeanUtils.setProperty(model, "docCreateTime", now);
			BeanUtils.setProperty(model, "docAlterTime", now);
			BeanUtils.setProperty(model, "docCreator", user);
			BeanUtils.setProperty(model, "docAlteror", user);
		}
		// Updated rows get the same status defaults but only alteration fields, so their original
		// creator and creation time are kept.
		for (IBaseModel model : updateList) {
			if (dictMap.containsKey("fdStatus")) {
				BeanUtils.setProperty(model, "fdStatus", "1");
				if (dictMap.containsKey("fdIsAvailable")) {
					BeanUtils.setProperty(model, "fdIsAvailable", true);
				}
			}else {
				BeanUtils.setProperty(model, "fdIsAvailable", true);
			}
			BeanUtils.setProperty(model, "docAlterTime", now);
			BeanUtils.setProperty(model, "docAlteror", user);
		}

		// Tree relations are recalculated after defaults are applied. The raw rows are passed
		// along with both lists.
		FsscBaseImportUtil.recalucateTreeRelations(modelName, addList, updateList,dataList);
	}

	/**
	 * Does nothing unless the import layout has an fdCompany column. Otherwise every row whose
	 * company cell is blank gets all available company codes joined by ";". For example, companies
	 * C1 and C2 give "C1;C2", and the row is then applied to both.
	 */
	@Override
	public void beforeImportValidate(String modelName, List<List<Object>> dataList) throws Exception {
		FsscBaseImportContext context = FsscBaseImportUtil.getImportContext(modelName);
		if (context.getColumnByProperty("fdCompany") == null) {
			return;
		}
		String hql = "select fdCode from com.selnotix.kmss.fssc.base.model.FsscBaseCompany where fdIsAvailable=:fdIsAvailable";
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdIsAvailable", true);
		List<String> codes = query.list();
		String codeString = StringUtil.join(codes, ";");
		// getFdColumn is used directly as the position in each row list, with no serial-number
		// offset.
		int index = context.getColumnByProperty("fdCompany").getFdColumn();
		for (List<Object> data : dataList) {
			// The company cell must be a String or null, otherwise the cast throws.
			String value = (String) data.get(index );
			if (StringUtil.isNull(value)) {
				data.set(index, codeString);
			}
		}

	}

	/* 校验是否有重复的数据 */
	public List<FsscBaseImportMessage> checkRepeatData(String modelName, List<List<Object>> dataList)
			throws Exception {
		// One message object collects every duplicate pair and is returned only if at least one
		// pair was found.
		List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();
		FsscBaseImportMessage msg = new FsscBaseImportMessage();
		FsscBaseImportContext context = FsscBaseImportUtil.getImportContext(modelName);
		// The key columns are stored as column names separated by ";".
		String[] arr = context.getFdKeyColumn().split(";");
		// 寻找keyList
		List<Integer> indexList = new ArrayList<Integer>();
		// indexList holds each key column's position in the column list. If a name appears twice
		// in fdKeyColumn, its position is added twice.
		for (int i = 0; i < context.getFdColumns().size(); i++) {
			for (int j = 0; j < arr.length; j++) {
				if (context.getFdColumns().get(i).getFdName().equals(arr[j])) {
					indexList.add(i);
				}
			}
		}

		// Compares every pair of rows i<j. A pair is a duplicate only when all key columns match.
		// If no key column was found, every pair counts as a duplicate.
		for (int i = 0; i < dataList.size(); i++) {
			for (int j = (i + 1); j < dataList.size(); j++) {
				boolean same = true;
				for (int k = 0; k < indexList.size(); k++) {
					// The +1 follows the sheet layout, where column 0 is the serial number and
					// import column i sits at position i+1. String.valueOf turns null into "null",
					// so two blank cells compare equal.
					String leftPart = String.valueOf(dataList.get(i).get(indexList.get(k) + 1));
					String rightPart = String.valueOf(dataList.get(j).get(indexList.get(k) + 1));
					if (!leftPart.equals(rightPart)) {
						same = false;
					}
				}
				if (same) {
					// Row numbers are reported 1-based. For example, list positions 0 and 2 fill
					// {0} with 1 and {1} with 3.
					msg.addMoreMsg(ResourceUtil.getString("message.validation.repeat", "fssc-base")
							.replace("{0}", String.valueOf(i + 1)).replace("{1}", String.valueOf(j + 1)));
				}
			}
		}

		// The summary fail message is added only when duplicates were found. Otherwise an empty
		// list is returned, which lets saveImport continue.
		if (!ArrayUtil.isEmpty(msg.getMoreMessages())) {
			msg.addFailMsg(ResourceUtil.getString("message.validation.dataNum", "fssc-base"));
			messages.add(msg);
		}
		return messages;
	}
	
	/**
	 * 下载模板
	 */
	@Override
	public void downloadTemplate(HttpServletResponse response, String modelName) throws Exception {
		FsscBaseImportContext context = FsscBaseImportUtil.getImportContext(modelName);
		List<FsscBaseImportColumn> cols = context.getFdColumns();
		SysDictModel dict = context.getFdDict();
		// 创建Excel
		String filename = dict.getMessageKey();
		filename = ResourceUtil.getString(filename.split(":")[1], filename.split(":")[0]);
		// The localized name's GBK bytes are reinterpreted as ISO-8859-1 so they pass through the
		// response header unchanged. The sheet name below reverses this to get readable text back.
		filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
		// The stream is fetched before reset. reset clears headers and buffered output, and the
		// headers set after it are the ones sent.
		OutputStream outputStream = response.getOutputStream();
		// 清空响应
		response.reset();
		// 设定响应内容的类型
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		// 设定浏览器下载
		response.addHeader("Content-Disposition", "attachment;filename=" + filename);
		Workbook workBook = new HSSFWorkbook();
		String sheetName = new String(filename.getBytes("ISO8859-1"), "GBK");
		Sheet sheet = workBook.createSheet(sheetName);
		// 包括序号
		sheet.addValidationData(FsscBaseImportUtil.setString(cols.size() + 1));
		for (int i = 0; i <= cols.size(); i++) {
			sheet.setColumnWidth((short)i,4000);
		}
		CellStyle style = FsscBaseImportUtil.getTitleStyle(workBook);
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		cell.setCellValue(ResourceUtil.getString("page.serial"));
		// Reads the bank switch value. Its "result" text decides whether the account-area columns
		// appear and whether fdPayBankBelong is marked required.
		JSONObject obj = this.bankOpenOrClose();
		cell.setCellStyle(style);
		for (int i = 0; i < cols.size(); i++) {
			String name = cols.get(i).getFdName();
			// Account-area columns get a header only when the switch value contains "CMB".
			// Otherwise their position i+1 is still reserved but left empty, so later headers keep
			// their positions.
			if (obj.optString("result").indexOf("CMB") != -1
					|| (!name.equals("fdAccountAreaId") && !name.equals("fdAccountAreaName"))) {
				cell = row.createCell(i + 1);
				String text = FsscBaseImportUtil.getTitleText(context, cols.get(i));
				// A required marker is appended for each "required" validator on columns not typed
				// "Unused". fdPayBankBelong gets the marker only when the bank switch value is
				// non-empty.
				if (!"Unused".equals(cols.get(i).getFdType())) {
					List<FsscBaseValidateContext> validators = cols.get(i).getFdValidators();
					for (FsscBaseValidateContext val : validators) {
						if ("required".contentEquals(val.getFdName())) {
							if (!StringUtil.isNull(obj.optString("result")) || !"fdPayBankBelong".equals(name)) {
								text += ResourceUtil.getString("py.required", "fssc-base");
							}
						}
					}
				}
				cell.setCellValue(text);
				cell.setCellStyle(style);
			}
		}
		// The workbook is written straight to the response, and the stream is closed here, so
		// nothing more can be sent afterwards.
		workBook.write(outputStream);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * 导出数据
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void exportData(HttpServletResponse response, String modelName, String fdCompanyId) throws Exception {
		// Rejects names not in the dictionary before modelName is concatenated into HQL.
		checkModelName(modelName);
		FsscBaseImportContext context = FsscBaseImportUtil.getImportContext(modelName);
		List<FsscBaseImportColumn> cols = context.getFdColumns();
		SysDictModel dict = context.getFdDict();
		// 先查询当前数据
		String hql = new StringBuilder("from ").append(modelName).toString();
		if (dict.getPropertyMap().containsKey("fdIsAvailable")) {
			hql = new StringBuilder(hql).append(" where fdIsAvailable=:fdIsAvailable").toString();
		} else if (dict.getPropertyMap().containsKey("fdStatus")) {
			hql = new StringBuilder(hql).append(" where fdStatus=:fdStatus").toString();
		}
		if (StringUtil.isNotNull(fdCompanyId)) {
			hql = new StringBuilder(hql).append(hql.contains(" where ") ? " and" : " where").append(" fdCompany.fdId=:fdCompanyId").toString();
		}
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		// Parameter binding repeats the same branch order as the HQL building above. Both must
		// stay in step or a named parameter is left unbound or does not exist.
		if (dict.getPropertyMap().containsKey("fdIsAvailable")) {
			query.setParameter("fdIsAvailable", true);
		} else if (dict.getPropertyMap().containsKey("fdStatus")) {
			query.setParameter("fdStatus", "1");
		}
		if (StringUtil.isNotNull(fdCompanyId)) {
			query.setParameter("fdCompanyId", fdCompanyId);
		}
		
		List<IBaseModel> models = query.list();
		// 创建Excel
		String filename = dict.getMessageKey();
		filename = ResourceUtil.getString(filename.split(":")[1], filename.split(":")[0]);
		filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
		OutputStream outputStream = response.getOutputStream();
		// 清空响应
		response.reset();
		// 设定响应内容的类型
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		// 设定浏览器下载
		response.addHeader("Content-Disposition", "attachment;filename=" + filename);
		Workbook workBook = new HSSFWorkbook();
		String sheetName = new String(filename.getBytes("ISO8859-1"), "GBK");
		Sheet sheet = workBook.createSheet(sheetName);
		for (int i = 0; i <= cols.size(); i++) {
			sheet.setColumnWidth((short) i, 4000);
		}
		CellStyle title = FsscBaseImportUtil.getTitleStyle(workBook);
		CellStyle content = FsscBaseImportUtil.getNormalStyle(workBook);
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		cell.setCellValue(ResourceUtil.getString("page.serial"));
		JSONObject obj = this.bankOpenOrClose();
		cell.setCellStyle(title);
		for (int i = 0; i < cols.size(); i++) {
			String name = cols.get(i).getFdName();
			// The header uses the same CMB rule as the data rows below, so each title stays above
			// its values.
			if (obj.optString("result").indexOf("CMB") != -1
					|| (!name.equals("fdAccountAreaId") && !name.equals("fdAccountAreaName"))) {
				cell = row.createCell(i + 1);
				cell.setCellValue(FsscBaseImportUtil.getTitleText(context,cols.get(i)));
				cell.setCellStyle(title);
			}
		}
		// Data rows start at sheet row 1. After the post-increment, index-1 is that row number, so
		// the serial numbers run 1, 2, 3 and so on.
		int index = 1;
		for (IBaseModel model : models) {
			row = sheet.createRow(index++);
			cell = row.createCell(0);
			cell.setCellValue(index - 1);
			cell.setCellStyle(content);
			for (int i = 0; i < cols.size(); i++) {
				String name = cols.get(i).getFdName();
				if (obj.optString("result").indexOf("CMB") != -1
						|| (!name.equals("fdAccountAreaId") && !name.equals("fdAccountAreaName"))) {
					cell = row.createCell(i + 1);
					cell.setCellValue(FsscBaseImportUtil.getContentText(context, cols.get(i), model));
					cell.setCellStyle(content);
				}
			}
		}
		workBook.write(outputStream);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * For tree models that have fdParent, the status change is cascaded with bulk HQL before the
	 * record itself is updated. Models without fdParent or without a status field go straight to
	 * the normal update.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		String modelName = ModelUtil.getModelClassName(modelObj);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict.getPropertyMap().containsKey("fdParent")) {//结构化处理，启用停用时，自上而下操作。
			// 修改数据时，批量修改子数据
			String statusName = "";
			if (dict.getPropertyMap().containsKey("fdIsAvailable")) {
				statusName = "fdIsAvailable";
			}
			// When a model has both fields, fdStatus wins because it is checked last.
			if (dict.getPropertyMap().containsKey("fdStatus")) {
				statusName = "fdStatus";
			}
			if (StringUtil.isNotNull(statusName)) {
				// The status value must not be null, because toString is called on it below.
				Object status = PropertyUtils.getProperty(modelObj, statusName);
				// The hierarchy id is a chain of ids with "x" around each one, from the root down
				// to this record, such as "xAxBx".
				String fdHierarchyId = PropertyUtils.getProperty(modelObj, "fdHierarchyId").toString();
				// Enabling also enables every ancestor and the record itself. "xAxBx".split("x")
				// gives ["", "A", "B"], and the empty entry matches no fdId.
				if ("true".equals(status.toString()) || "1".equals(status.toString())) {
					Query query = this.getBaseDao().getHibernateSession().createQuery(new StringBuilder("update ")
							.append(modelName).append(" set ").append(statusName).append("=:status")
							.append(" where fdId in(:ids)").toString());
					query.setParameter("status", status);
					query.setParameterList("ids", Arrays.asList(fdHierarchyId.split("x")));
					query.executeUpdate();
				} else if ("false".equals(status.toString()) || "2".equals(status.toString())) {
					Query query = this.getBaseDao().getHibernateSession()
							.createQuery(new StringBuilder("update ").append(modelName).append(" set ").append(statusName)
									.append("=:status").append(" where fdHierarchyId like :fdHierarchyId").toString());
					query.setParameter("fdHierarchyId", new StringBuilder(fdHierarchyId).append("%").toString());
					query.setParameter("status", status);
					query.executeUpdate();
				}
			}

		}
		// The record is persisted last, after the bulk cascade has run.
		super.update(modelObj);

	}

	/*
	 * 校验是否可以启用，返回已启用数据的编码
	 */
	@Override
	public List<String> checkEnable(String ids, String modelName) {
		checkModelName(modelName);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		String status = "fdIsAvailable";
		String field = "model.fdCode";
		if (dict.getPropertyMap().containsKey("fdStatus")) {
			status = "fdStatus";
		}
		if (dict.getPropertyMap().containsKey("fdCompany")) {
			field = "concat(model.fdCompany.fdId,model.fdCode)";
		}
		String sql = new StringBuilder("select ").append(" model.fdCode").append(" from ").append(modelName)
				.append(" model where ").append(" model.").append(status).append(" = 1 ").append(" and ").append(field)
				.append(" in (:ids )").toString();
		Query query = this.getBaseDao().getHibernateSession().createQuery(sql);
		query.setParameterList("ids", Arrays.asList(ids.split(";")));
		return query.list();
	}

	/**
	 * Reads the first sheet of the upload and turns each row after the header into a JSON object
	 * keyed by form field names, always including fdCompanyId. A row with errors is still added to
	 * data, and its errors go into a per-row message.
	 */
	@Override
	public Map<String, Object> detailImport(FormFile fdFile, String modelName, String properties, String fdCompanyId,
			String docTemplateId) throws Exception {
		JSONObject cols = new JSONObject();
		List<SysDictCommonProperty> props = getDetailProps(modelName, properties, cols);
		// The stream is closed in finally, so it is released even if the workbook cannot be
		// parsed.
		InputStream in = fdFile.getInputStream();
		Workbook wb;
		try {
			wb = WorkbookFactory.create(in);
		} finally {
			in.close();
		}
		Sheet sheet = wb.getSheetAt(0);
		// 行数，去掉标题那一行
		JSONArray data = new JSONArray();
		List<FsscBaseImportMessage> messages = new ArrayList<FsscBaseImportMessage>();
		Row row = null;
		// Each entry carries a field name and the sheet column index that getDataList assigned.
		JSONArray _properties = JSONArray.fromObject(properties);
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			JSONObject obj = new JSONObject();
			obj.put("fdCompanyId", fdCompanyId);
			FsscBaseImportMessage message = new FsscBaseImportMessage();
			row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			Integer k = 1;
			for (SysDictCommonProperty property : props) {
				// A null index means the property is not in the requested list, so it is skipped.
				k = getImportIndex(_properties, property, cols);
				if (k == null) {
					continue;
				}
				String value = FsscBaseImportUtil.getCellStringValue(row.getCell(k));
				// List and model properties continue even when the name cell is blank, because
				// their value comes from the code cell next to it.
				if (property instanceof SysDictListProperty || property instanceof SysDictModelProperty) {
				} else {
					if (StringUtil.isNull(value)) {
						obj.put(property.getName(), "");
						continue;
					}
				}

				// A value that cannot be parsed adds a message and leaves the field unset in the
				// row object.
				if ("Double".equals(property.getType())) {
					try {
						obj.put(property.getName(), Double.valueOf(value));
					} catch (Exception e) {
						message.addMoreMsg(
								new StringBuilder(String.valueOf(ResourceUtil.getString(property.getMessageKey().split(":")[1],
										property.getMessageKey().split(":")[0]))).append(" : ")
												.append(ResourceUtil.getString("py.format.number.illigeal", "fssc-base"))
												.toString());
					}
				} else if ("Integer".equals(property.getType())) {
					try {
						obj.put(property.getName(), Integer.valueOf(value));
					} catch (Exception e) {
						message.addMoreMsg(
								new StringBuilder(String.valueOf(ResourceUtil.getString(property.getMessageKey().split(":")[1],
										property.getMessageKey().split(":")[0]))).append(" : ")
												.append(ResourceUtil.getString("py.format.integer.illigeal", "fssc-base"))
												.toString());
					}
				} else if ("String".equals(property.getType())) {
					// Each ";"-separated label is mapped to its stored enum value, and the values
					// are joined with no separator. For example, labels "A;B" with values "1" and
					// "2" give "12".
					if (StringUtil.isNotNull(property.getEnumType())) {
						try {
							String[] _value = value.split(";");
							String enumValues = "";
							for (String val : _value) {
								enumValues += EnumerationTypeUtil.getColumnValueByLabel(property.getEnumType(), val);
							}
							obj.put(property.getName(), enumValues);
						} catch (Exception e) {
							message.addMoreMsg(new StringBuilder(String.valueOf(
									ResourceUtil.getString(property.getMessageKey().split(":")[1],
											property.getMessageKey().split(":")[0]))).append(" : ")
													.append(ResourceUtil.getString("py.notAvailable", "fssc-base"))
													.toString());
						}
					} else {
						obj.put(property.getName(), value);
					}

				} else if ("Date".equals(property.getType())) {
					try {
						// The text is only checked against the date pattern. The original string,
						// not the parsed date, goes into the row object.
						DateUtil.convertStringToDate(value, DateUtil.PATTERN_DATE);
						obj.put(property.getName(), value);
					} catch (Exception e) {
						message.addMoreMsg(
								new StringBuilder(String.valueOf(ResourceUtil.getString(property.getMessageKey().split(":")[1],
										property.getMessageKey().split(":")[0]))).append(" : ")
										.append(ResourceUtil.getString("py.date.number.illigeal", "fssc-base"))
												.toString());
					}
				} else if ("Boolean".equals(property.getType())) {
					try {
						// Boolean cells are read as labels of the common_yesno enumeration.
						obj.put(property.getName(), EnumerationTypeUtil.getColumnValueByLabel("common_yesno", value));
					} catch (Exception e) {
						message.addMoreMsg(new StringBuilder(String.valueOf(
								ResourceUtil.getString(property.getMessageKey().split(":")[1],
										property.getMessageKey().split(":")[0]))).append(" : ")
												.append(ResourceUtil.getString("py.notAvailable", "fssc-base"))
												.toString());
					}
				} else {
					// 模型
					String code = FsscBaseImportUtil.getCellStringValue(row.getCell(k + 1));
					JSONObject col = cols.getJSONObject(property.getName());
					// A blank code clears both the id and name form fields and skips the lookup.
					if (StringUtil.isNull(code)) {
						obj.put(col.get("fdFieldId"), "");
						obj.put(col.get("fdFieldName"), "");
						continue;
					}
					String type = property.getType();
					// The validator is optional, and when one is found it runs only after the
					// dictionary lookup has succeeded.
					IFsscBaseDetailImportValidator validator = getImportValidator(type, modelName);
					SysDictModel typeModel = SysDataDict.getInstance().getModel(type);
					if (property instanceof SysDictListProperty) {
						// The lookup key depends on the type: organization types match fdNo or
						// fdLoginName, fssc base types match fdCode, and others match the display
						// property. Company, availability and docStatus="30" filters are added
						// when the target model has those properties.
						String hql = new StringBuilder("from ").append(type).append(" where 1=1").toString();
						if (type.contains("SysOrg")) {
							hql = new StringBuilder(hql).append(" and (fdNo=:fdCode or fdLoginName=:fdCode)").toString();
						} else if (type.contains("fssc.base")) {
							hql = new StringBuilder(hql).append(" and fdCode=:fdCode").toString();
						} else {
							String key = typeModel.getDisplayProperty();
							hql = new StringBuilder(hql).append(" and ").append(key).append("=:fdCode").toString();
						}
						if (typeModel.getPropertyMap().containsKey("fdCompany")) {
							hql = new StringBuilder(hql).append(" and fdCompany.fdId=:fdCompanyId").toString();
						}
						if (typeModel.getPropertyMap().containsKey("fdIsAvailable")) {
							hql = new StringBuilder(hql).append(" and fdIsAvailable=:fdIsAvailable").toString();
						}
						if (typeModel.getPropertyMap().containsKey("docStatus")) {
							hql = new StringBuilder(hql).append(" and docStatus=:docStatus").toString();
						}

						String ids = "", names = "";
						String[] _code = code.split(";");
						// Each ";"-separated code is looked up on its own. Codes that are not
						// found or that fail validation are reported and left out. The rest are
						// joined, so codes "A;B" found as ids idA and idB give "idA;idB".
						for (String val : _code) {
							Query query = this.getBaseDao().getHibernateSession().createQuery(hql)
									.setParameter("fdCode", val);
							if (typeModel.getPropertyMap().containsKey("fdCompany")) {
								query.setParameter("fdCompanyId", fdCompanyId);
							}
							if (typeModel.getPropertyMap().containsKey("fdIsAvailable")) {
								query.setParameter("fdIsAvailable", true);
							}
							if (typeModel.getPropertyMap().containsKey("docStatus")) {
								query.setParameter("docStatus", "30");
							}
							List list = query.list();
							if (ArrayUtil.isEmpty(list)) {
								message.addMoreMsg(new StringBuilder(String.valueOf(
										ResourceUtil.getString(property.getMessageKey().split(":")[1],
												property.getMessageKey().split(":")[0]))).append(" : ").append(val)
														.append("无效或不存在").toString());
								continue;
							}
							// 通过自定义校验来校验是否正确
							Boolean valdatePass = true;
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("docTemplateId", docTemplateId);
							params.put("fdCompanyId", fdCompanyId);
							if (validator != null && !validator.validate(params, val)) {
								valdatePass = false;
								message.addMoreMsg(new StringBuilder(String.valueOf(
										ResourceUtil.getString(property.getMessageKey().split(":")[1],
												property.getMessageKey().split(":")[0]))).append(" : ").append(code)
														.append("无效或不存在").toString());
							}
							if (valdatePass) {
								if (StringUtil.isNotNull(ids)) {
									ids += ";";
									names += ";";
								}
								// Only the first matching record is used when the lookup returns
								// several.
								ids += PropertyUtils.getProperty(list.get(0), col.getString("fdModelPropertyId"));
								names += PropertyUtils.getProperty(list.get(0), col.getString("fdModelPropertyName"));
							}

						}
						obj.put(col.get("fdFieldId"), ids);
						obj.put(col.get("fdFieldName"), names);
					} else {
						// A single reference uses the same lookup rules for one code. If the
						// lookup finds nothing, the fields stay unset, while a validator failure
						// writes empty strings to both.
						String hql = new StringBuilder("from ").append(type).append(" where 1=1 ").toString();
						if (typeModel.getPropertyMap().containsKey("fdIsAvailable")) {
							hql = new StringBuilder(hql).append(" and fdIsAvailable=:fdIsAvailable").toString();
						}
						if (type.contains("SysOrg")) {
							hql = new StringBuilder(hql).append(" and (fdNo=:fdCode or fdLoginName=:fdCode)")
									.toString();
						} else if (type.contains("fssc.base")) {
							hql = new StringBuilder(hql).append(" and fdCode=:fdCode").toString();
						} else {
							String key = typeModel.getDisplayProperty();
							hql = new StringBuilder(hql).append(" and ").append(key).append("=:fdCode").toString();
						}
						if (typeModel.getPropertyMap().containsKey("fdCompany")) {
							hql = new StringBuilder(hql).append(" and fdCompany.fdId=:fdCompanyId").toString();
						}
						if (typeModel.getPropertyMap().containsKey("docStatus")) {
							hql = new StringBuilder(hql).append(" and docStatus=:docStatus").toString();
						}
						Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
						query.setParameter("fdCode", code);
						if (typeModel.getPropertyMap().containsKey("docStatus")) {
							query.setParameter("docStatus", "30");
						}
						if (typeModel.getPropertyMap().containsKey("fdIsAvailable")) {
							query.setParameter("fdIsAvailable", true);
						}
						if (typeModel.getPropertyMap().containsKey("fdCompany")) {
							query.setParameter("fdCompanyId", fdCompanyId);
						}
						List list = query.list();
						if (ArrayUtil.isEmpty(list)) {
							message.addMoreMsg(new StringBuilder(String.valueOf(
									ResourceUtil.getString(property.getMessageKey().split(":")[1],
											property.getMessageKey().split(":")[0]))).append(" : ").append(code)
													.append("无效或不存在").toString());
							continue;
						}
						// 通过自定义校验来校验是否正确
						Boolean valdatePass = true;
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("docTemplateId", docTemplateId);
						params.put("fdCompanyId", fdCompanyId);
						if (validator != null && !validator.validate(params, code)) {
							valdatePass = false;
							message.addMoreMsg(new StringBuilder(String.valueOf(ResourceUtil
									.getString(property.getMessageKey().split(":")[1], property.getMessageKey().split(":")[0]))).append(" : ")
											.append(code).append("无效或不存在").toString());
						}
						String fdModelPropertyId = col.getString("fdModelPropertyId");
						String fdModelPropertyName = col.getString("fdModelPropertyName");
						if (valdatePass) {
							obj.put(col.get("fdFieldId"), PropertyUtils.getProperty(list.get(0), fdModelPropertyId));
							obj.put(col.get("fdFieldName"), PropertyUtils.getProperty(list.get(0), fdModelPropertyName));
						} else {
							obj.put(col.get("fdFieldId"), "");
							obj.put(col.get("fdFieldName"), "");
						}
					}
				}
			}
			// The row number in the message is the sheet row index, so the first data row after
			// the header is 1.
			if (!ArrayUtil.isEmpty(message.getMoreMessages())) {
				message.addFailMsg(ResourceUtil.getString("message.validation.rowNum", "fssc-base").replace("{0}", String.valueOf(i)));
				messages.add(message);
			}
			data.add(obj);
		}
		Map<String, Object> rtn = new HashMap<String, Object>();
		rtn.put("data", data);
		rtn.put("cols", cols);
		rtn.put("messages", messages);
		return rtn;
	}

	/**
	 * 校验模型名是否为数据字典中已定义的模型
	 */
	private void checkModelName(String modelName) {
		// Null, empty or unknown names throw IllegalArgumentException before any HQL is built.
		if (StringUtil.isNull(modelName) || SysDataDict.getInstance().getModel(modelName) == null) {
			throw new IllegalArgumentException("unknown model: " + modelName);
		}
	}

	/**
	 * 通过类型获取对应对应类型的业务校验器
	 * 
	 * @param type
	 * @param model
	 * @return
	 */
	private IFsscBaseDetailImportValidator getImportValidator(String type, String model) {
		// Scans every extension of the detail-import point. Each extension's children are name and
		// value pairs for model, type and service, and the first extension matching both model and
		// type returns its Spring bean.
		IExtension[] exts = Plugin.getExtensions("com.selnotix.kmss.fssc.base.import.detail", "*");
		if (exts.length > 0) {
			for (IExtension ext : exts) {
				IConfigurationElement[] children = ext.getChildren();
				String modelName = "";
				String typeName = "";
				String service = "";
				for (IConfigurationElement ele : children) {
					if (ele.getAttribute("name").equals("model")) {
						modelName = ele.getAttribute("value");
					}
					if (ele.getAttribute("name").equals("type")) {
						typeName = ele.getAttribute("value");
					}
					if (ele.getAttribute("name").equals("service")) {
						service = ele.getAttribute("value");
					}
				}
				if (model.equals(modelName) && type.equals(typeName)) {
					return (IFsscBaseDetailImportValidator) SpringBeanUtil.getBean(service);
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * 获取导入列的序号
	 * 
	 * @param _properties
	 * @param property
	 * @param cols
	 * @return
	 */
	private Integer getImportIndex(JSONArray _properties, SysDictCommonProperty property, JSONObject cols) {
		// The column is found by comparing each requested name with the property's form field name
		// (fdFieldName) when the column has one, and with the property name otherwise. If cols has
		// no entry for the property, null is returned.
		for (int i = 0; i < _properties.size(); i++) {
			JSONObject prop = _properties.getJSONObject(i);
			JSONObject col = cols.getJSONObject(property.getName());
			if (col != null) {
				if (col.containsKey("fdFieldName")) {
					String fdFieldName = col.getString("fdFieldName");
					if (prop.getString("name").equals(fdFieldName)) {
						return prop.getInt("index");
					}
				} else {
					if (prop.getString("name").equals(property.getName())) {
						return prop.getInt("index");
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取详细导入字段
	 * 
	 * @param modelName
	 * @param properties
	 * @return
	 * @throws Exception
	 */
	private List<SysDictCommonProperty> getDetailProps(String modelName, String properties, JSONObject cols)
			throws Exception {
		// For each requested name, a dictionary property gets a direct column entry. Otherwise the
		// model's ToFormPropertyMap is searched for the form field, and a name with no match is
		// dropped without any error.
		List<SysDictCommonProperty> rtn = new ArrayList<SysDictCommonProperty>();
		JSONArray propList = JSONArray.fromObject(properties);
		IBaseModel model = (IBaseModel) Class.forName(modelName).newInstance();
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		for (int i = 0; i < propList.size(); i++) {
			JSONObject field = (JSONObject) propList.get(i);
			String name = field.getString("name");
			JSONObject col = new JSONObject();
			// The required flag is copied from the requested field into the column entry, where
			// downloadDetailTemplate reads it.
			col.put("required", field.get("required"));
			if (!dict.getPropertyMap().containsKey(name)) { // 是转字段
				// 直接的map
				ModelToFormPropertyMap mmap = model.getToFormPropertyMap();
				SysDictCommonProperty property = null;
				Iterator<String> it = mmap.getPropertyMap().keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Object convertor = mmap.getPropertyMap().get(key);
					// A plain string mapping such as "fdDept.fdName" to "fdDeptName" resolves to
					// dictionary property "fdDept", taken from the part before the dot.
					if (convertor instanceof String) {
						if (convertor.equals(name)) {
							property = dict.getPropertyMap().get(key.split("\\.")[0]);
							rtn.add(property);
							break;
						}
					} else if (convertor instanceof BaseModelConvertor) {
						BaseModelConvertor mctx = (BaseModelConvertor) convertor;
						if (mctx instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString _ctx = (ModelConvertor_ModelListToString) mctx;
							// The source and target names have the form "idProperty:nameProperty".
							// A match is made on the target name part.
							String[] sproperty = _ctx.getSPropertyName().split("\\:");
							String[] tproperty = _ctx.getTPropertyName().split("\\:");
							if (tproperty[1].equals(name)) {
								property = dict.getPropertyMap().get(key); // 这个是列表。
								col.put("fdName", property.getName());
								col.put("fdType", property.getType());
								col.put("fdIsMulti", true);
								col.put("fdFieldId", tproperty[0]);
								col.put("fdFieldName", tproperty[1]);
								col.put("fdModelPropertyId", sproperty[0]);
								col.put("fdModelPropertyName", sproperty[1]);
								rtn.add(property);
								cols.put(property.getName(), col);
								break;
							}
						}
					}
				}
				if (property != null) {
					// Every map key prefixed with the property name fills the column entry. For
					// example, "fdDept.fdId" to "fdDeptId" sets fdFieldId and fdModelPropertyId
					// "fdId", and "fdDept.fdName" to "fdDeptName" sets fdFieldName and
					// fdModelPropertyName "fdName".
					it = mmap.getPropertyMap().keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						if (key.startsWith(new StringBuilder(String.valueOf(property.getName())).append(".").toString())) { // 表示这个是对应值
							String value = (String) mmap.getPropertyMap().get(key);
							// Reusing the stored entry merges the id and name keys into one
							// column. For the first key, col is still the entry that holds the
							// required flag.
							if (cols.containsKey(property.getName())) {
								col = cols.getJSONObject(property.getName());
							}
							col.put("fdName", property.getName());
							col.put("fdType", property.getType());
							col.put("fdIsMulti", false);
							if (key.contains("Id")) {
								col.put("fdFieldId", value);
								col.put("fdModelPropertyId", key.split("\\.")[1]);
							} else {
								col.put("fdFieldName", value);
								col.put("fdModelPropertyName", key.split("\\.")[1]);
							}
							cols.put(property.getName(), col);
						}
					}
				}
			} else {
				SysDictCommonProperty property = dict.getPropertyMap().get(name);
				rtn.add(property);
				col.put("fdName", property.getName());
				col.put("fdType", property.getType());
				col.put("fdIsMulti", false);
				col.put("fdFieldName", property.getName());
				cols.put(property.getName(), col);
			}
		}
		return rtn;
	}

	/**
	 * The header row has the serial column, then one name column per property. List and model
	 * properties get an extra code column right after, which is the layout detailImport and
	 * getDataList expect.
	 */
	@Override
	public void downloadDetailTemplate(HttpServletResponse response, String modelName, String properties)
			throws Exception {
		JSONObject cols = new JSONObject();
		List<SysDictCommonProperty> props = getDetailProps(modelName, properties, cols);
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		// 创建Excel
		String filename = dict.getMessageKey();
		filename = ResourceUtil.getString(filename.split(":")[1], filename.split(":")[0]);
		filename = new String(filename.getBytes("GBK"), "ISO-8859-1") + ".xls";
		OutputStream outputStream = response.getOutputStream();
		// 清空响应
		response.reset();
		// 设定响应内容的类型
		response.setContentType("application/vnd.ms-excel; charset=UTF-8");
		// 设定浏览器下载
		response.addHeader("Content-Disposition", "attachment;filename=" + filename);
		Workbook workBook = new HSSFWorkbook();
		String sheetName = new String(filename.getBytes("ISO8859-1"), "GBK");
		Sheet sheet = workBook.createSheet(sheetName);
		// 包括序号
		for (int i = 0; i <= props.size(); i++) {
			sheet.setColumnWidth((short) i, 4000);
		}
		CellStyle title = FsscBaseImportUtil.getTitleStyle(workBook);
		Row row = sheet.createRow(0);
		Cell cell = row.createCell(0);
		cell.setCellValue(ResourceUtil.getString("page.serial"));
		cell.setCellStyle(title);
		int cellIndex = 1;
		for (int i = 0; i < props.size(); i++) {
			JSONObject col = cols.getJSONObject(props.get(i).getName());
			String val = props.get(i).getMessageKey();
			cell = row.createCell(cellIndex++);
			String msg = ResourceUtil.getString(val.split(":")[1], val.split(":")[0]);
			// On the name column, the required marker is added only for simple types, those with
			// no "." in the type name. The code column gets the marker whenever the field is
			// required.
			if (props.get(i).getType().indexOf(".") == -1) { // 表示是非模型
				if (col.getBoolean("required")) {
					msg += ResourceUtil.getString("py.required","fssc-base");
				}
			}
			cell.setCellValue(msg);
			cell.setCellStyle(title);
			if (props.get(i) instanceof SysDictListProperty || props.get(i) instanceof SysDictModelProperty) {
				val = props.get(i).getMessageKey();
				cell = row.createCell(cellIndex++);
				msg = ResourceUtil.getString(val.split(":")[1], val.split(":")[0]) + "编码";
				if (col.getBoolean("required")) {
					msg += ResourceUtil.getString("py.required","fssc-base");
				}
				cell.setCellValue(msg);
				cell.setCellStyle(title);
			}
		}
		workBook.write(outputStream);
		outputStream.flush();
		outputStream.close();
	}
	/**
	 * 查询银行开关（fdUseBank）的取值
	 */
	public JSONObject bankOpenOrClose() throws Exception {
		JSONObject obj = new JSONObject();
		String sql = "select fsscBaseSwitch.fdValue from com.selnotix.kmss.fssc.base.model.FsscBaseSwitch fsscBaseSwitch where fsscBaseSwitch.fdProperty=:fdProperty ";
		Query query = this.getBaseDao().getHibernateSession().createQuery(sql);
		query.setParameter("fdProperty", "fdUseBank");
		List list = query.list();
		if (list.isEmpty()) {
			obj.put("result", "");
		} else {
			String fdValue = new StringBuilder().append(list.get(0)).toString();
			obj.put("result", fdValue);
		}

		return obj;
	}

	/**
	 * Only the "getDetailImportCol" request type is handled, and any other type returns an empty
	 * list. It writes into each requested property the sheet column index matching the detail
	 * template layout.
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
		String type = requestInfo.getParameter("type");
		List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
		if ("getDetailImportCol".equals(type)) {
			String properties = requestInfo.getParameter("properties");
			String modelName = requestInfo.getParameter("modelName");
			checkModelName(modelName);
			JSONArray arr = JSONArray.fromObject(properties);
			JSONObject cols = new JSONObject();
			List<SysDictCommonProperty> props = getDetailProps(modelName, properties, cols);
			// Each entry advances index by one, and an entry matched through fdFieldName advances
			// it once more for its code column. For example, [fdMoney, fdDeptName] gives fdMoney
			// index 1 and fdDeptName index 2, with the code column at 3.
			int index = 1;
			for (int i = 0; i < arr.size(); i++) {
				JSONObject p = arr.getJSONObject(i);
				for (SysDictCommonProperty prop : props) {
					if (prop.getName().equals(p.get("name"))) {
						p.put("index", index);
						break;
					}
					if (!cols.containsKey(prop.getName())) {
						continue;
					}
					JSONObject col = cols.getJSONObject(prop.getName());
					if (col.containsKey("fdFieldName")) {
						if (col.getString("fdFieldName").equals(p.get("name"))) {
							p.put("index", index);
							index++;
							break;
						}
					}
				}
				index++;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("properties", arr.toString());
			rtn.add(map);
			return rtn;
		}
		return rtn;
	}

	/**
	 * Sets the hierarchy id of a company record to its parent's hierarchy id plus its own id and
	 * "x", first doing the same for the parent when the parent is also in addList. A record
	 * without a parent keeps its hierarchy id, or gets "x" + id + "x" when it has none.
	 */
	protected void setHierarchyId(IBaseTreeModel com, List<? extends IBaseTreeModel> addList) {
		IBaseTreeModel parent = com.getFdParent();
		if (parent == null) {
			if (com.getFdHierarchyId() == null) {
				com.setFdHierarchyId("x" + com.getFdId() + "x");
			}
			return;
		}
		// When the parent is also new, its path is computed first so the child can build on it.
		// Any other parent must already hold a hierarchy id.
		if (addList.contains(parent)) {
			setHierarchyId(parent, addList);
		}
		// For example, a parent with "xAx" and a record with id B gives "xAxBx".
		com.setFdHierarchyId(parent.getFdHierarchyId() + com.getFdId() + "x");
	}
}
