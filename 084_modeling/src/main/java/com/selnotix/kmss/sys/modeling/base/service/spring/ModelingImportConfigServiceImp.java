/*
 * Keeps Excel import settings for a modeling app model and runs imports with them. A setting holds
 * up to three primary-key properties and an ordered list of column properties, where foreign-key
 * columns carry lookup keys. buildWorkBook makes the template, and importData checks the header
 * row, splits the data rows into chunks for ModelingImportDataManager and waits on a
 * CountDownLatch. Each worker calls threadImportData, which runs importRowData per row through the
 * Spring bean; addNewRowModel and getValueForForeignKey fill the record. Row errors pile up in the
 * shared ImportContext, and saveExcelErrorJson later reads the context kept in a thread-local.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendDynamicProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.formDesign.util.ImportAddMainModelRunner;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportKey;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingTransportPrimaryKeyProperty;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingImportConfigService;
import com.selnotix.kmss.sys.modeling.base.thread.ModelingImportDataManager;
import com.selnotix.kmss.sys.modeling.base.util.ImportUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewActionUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerOperation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.hibernate.query.NativeQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 导入配置
 */
public class ModelingImportConfigServiceImp extends ModelingFieldMappingDataServiceImp
		implements IModelingImportConfigService, ApplicationContextAware {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * 当前行外键是否未查到
	 */
	private ThreadLocal<Boolean> notFoundRes = new ThreadLocal<>();

	/**
	 * 导入上下文
	 */
	private ThreadLocal<ImportContext> context = new ThreadLocal<>();

	/**
	 * The service fields from here on are filled lazily by their getters from a Spring bean lookup
	 * on first use, so they may be null until a getter runs.
	 */
	protected IModelingAppModelService modelingAppModelService;

	protected IModelingAppFlowService modelingAppFlowService;
	
	protected ILbpmProcessCoreService lbpmProcessCoreService;
	
	protected ICoreOuterService rightCoreService;

	private IBizTriggerOperation bizTriggerOperation;
	
	/**
	 * Has no lazy lookup: it must be injected through setModelingImportDataManager before
	 * importData runs, since importData calls it directly.
	 */
	private ModelingImportDataManager modelingImportDataManager;

	private IBackgroundAuthService backgroundAuthService;

	/**
	 * Looks up the bean on every call instead of caching it. Row imports call importRowData
	 * through this bean rather than on this instance, so whatever Spring wraps around the bean
	 * applies to each row.
	 */
	public IModelingImportConfigService getModelingImportConfigService() {
		return (IModelingImportConfigService) SpringBeanUtil
				.getBean("modelingImportConfigService");
	}
	
	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
					.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	public IModelingAppFlowService getModelingAppFlowService() {
		if (modelingAppFlowService == null) {
			modelingAppFlowService = (IModelingAppFlowService) SpringBeanUtil
					.getBean("modelingAppFlowService");
		}
		return modelingAppFlowService;
	}
	
	public ILbpmProcessCoreService getLbpmProcessCoreService() {
		if (lbpmProcessCoreService == null) {
			lbpmProcessCoreService = (ILbpmProcessCoreService) SpringBeanUtil
					.getBean("lbpmProcessCoreService");
		}
		return lbpmProcessCoreService;
	}
	
	public ICoreOuterService getRightCoreService() {
		if (rightCoreService == null) {
			rightCoreService = (ICoreOuterService) SpringBeanUtil.getBean("rightCoreService");
		}
		return rightCoreService;
	}
	
	protected IBizTriggerOperation getBizTriggerOperation() {
        if (bizTriggerOperation == null) {
            bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil.getBean("bizTriggerOperation");
        }
        return bizTriggerOperation;
    }
	
	public void setModelingImportDataManager(
			ModelingImportDataManager modelingImportDataManager) {
		this.modelingImportDataManager = modelingImportDataManager;
	}

	public IBackgroundAuthService getBackgroundAuthService() {
		if (backgroundAuthService == null) {
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil
					.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}

	/**
	 * Rebuilds the stored setting from the form: loads the setting named by the request's fdId,
	 * copies the form, then replaces both child lists before saving through update. An empty first
	 * foreign key only adds an error message; the loop still goes on and the setting is still
	 * saved.
	 */
	@Override
	public void updateOld(IExtendForm form, RequestContext requestContext,
			KmssMessages messages) throws Exception {
		ModelingImportConfigForm configForm = (ModelingImportConfigForm) form;
		String fdId = requestContext.getParameter("fdId");
		ModelingImportConfig config = (ModelingImportConfig) this
				.findByPrimaryKey(fdId);
		convertFormToModel(configForm, config, requestContext);
		ModelingAppModel appModel = (ModelingAppModel) getModelingAppModelService()
				.findByPrimaryKey(configForm.getFdModelId());
		// The existing collections are cleared and refilled in place rather than swapped for new
		// lists, so the collection instance held by the setting stays the same.
		List primaryKeyPropertyList = config.getPrimaryKeyPropertyList();
		primaryKeyPropertyList.clear();
		// Each filled primary-key field becomes a key with a fixed order: a blank primaryKey1 with
		// a filled primaryKey2 gives a single key with order 2, not 1.
		if (!StringUtil.isNull(configForm.getPrimaryKey1())) {
			ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
			primaryKeyProperty.setFdName(configForm.getPrimaryKey1());
			primaryKeyProperty.setFdOrder(1);
			primaryKeyPropertyList.add(primaryKeyProperty);
		}
		if (!StringUtil.isNull(configForm.getPrimaryKey2())) {
			ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
			primaryKeyProperty.setFdName(configForm.getPrimaryKey2());
			primaryKeyProperty.setFdOrder(2);
			primaryKeyPropertyList.add(primaryKeyProperty);
		}
		if (!StringUtil.isNull(configForm.getPrimaryKey3())) {
			ModelingTransportPrimaryKeyProperty primaryKeyProperty = new ModelingTransportPrimaryKeyProperty();
			primaryKeyProperty.setFdName(configForm.getPrimaryKey3());
			primaryKeyProperty.setFdOrder(3);
			primaryKeyPropertyList.add(primaryKeyProperty);
		}
		config.setPrimaryKeyPropertyList(primaryKeyPropertyList);
		// Column properties come from the semicolon-separated selected names, and each name is
		// looked up in the app model's dictionary.
		List propertyList = config.getPropertyList();
		propertyList.clear();
		String[] selectedOptions = configForm.getSelectedPropertyNames()
				.split(";");
		SysDictModel dictModel = ModelingAppListviewDictUtil
				.getSysDictModel(appModel.getFdMainModelName(), appModel.getFdId());
		Map propertyMap = dictModel.getPropertyMap();
		// The order is the position in the selection, so "a;b;c" stores orders 0, 1 and 2, and the
		// template columns follow that order.
		for (int i = 0; i < selectedOptions.length; i++) {
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(selectedOptions[i]);
			ModelingImportProperty property = new ModelingImportProperty();
			property.setFdName(commonProperty.getName());
			property.setFdOrder(new Integer(i));
			// For a foreign-key property, the request parameter named after the property gives the
			// key property names of the target model that are used to find the linked record.
			if (ImportUtil.isForeignKeyProperty(commonProperty)) {
				String[] keys = requestContext
						.getParameterValues(commonProperty.getName());
				// Only the first key value is checked for emptiness; later blank entries are
				// skipped silently when the key list is built.
				if (StringUtil.isNull(keys[0])) {
					String propertyDisplayName = ResourceUtil.getString(
							commonProperty.getMessageKey(),
							requestContext.getLocale());
					messages.addError(new KmssMessage(
							"sys-transport:sysTransport.error.foreignKeyProperty.empty",
							propertyDisplayName));
				}
				List keyList = new ArrayList();
				for (int j = 0; j < keys.length; j++) {
					if (!StringUtil.isNull(keys[j])) {
						ModelingImportKey key = new ModelingImportKey(keys[j]);
						keyList.add(key);
					}
				}
				property.setKeyList(keyList);
			}
			propertyList.add(property);
		}
		config.setPropertyList(propertyList);
		this.update(config);
	}

	/**
	 * Saving runs native deletes around super.update. Before it, lookup-key rows whose property
	 * has no setting, then property rows with no setting, are removed; after it, primary-key rows
	 * with no setting are removed.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Keys go before properties because the key rows are chosen by their fd_property_id in
		// modeling_import_property; once those property rows are deleted, the keys could no longer
		// be found this way.
		String keySql = "delete from modeling_import_key where fd_property_id in"
				+ " (select fd_id from modeling_import_property where fd_config_id is null)";
		NativeQuery importQuery = this.getBaseDao().getHibernateSession()
				.createNativeQuery(keySql);
		// The synchronized query spaces tell Hibernate which tables the native statement touches,
		// so its auto-flush and cache invalidation cover those tables.
		importQuery.addSynchronizedQuerySpace("modeling_import_key");
		importQuery.addSynchronizedQuerySpace("modeling_import_config");
		importQuery.addSynchronizedQuerySpace("modeling_import_property");
		importQuery.executeUpdate();

		String propertySql = "delete from modeling_import_property where fd_config_id is null";
		NativeQuery propertyQuery = this.getBaseDao().getHibernateSession()
				.createNativeQuery(propertySql);
		propertyQuery.addSynchronizedQuerySpace("modeling_import_property");
		propertyQuery.addSynchronizedQuerySpace("modeling_import_config");
		propertyQuery.executeUpdate();

		super.update(modelObj);

		// This cleanup runs after super.update, unlike the other two deletes, so it acts on the
		// state left by this save.
		String primaryPropSql = "delete from modeling_primary_key where fd_config_id is null";
		NativeQuery primaryQuery = this.getBaseDao().getHibernateSession()
				.createNativeQuery(primaryPropSql);
		primaryQuery.addSynchronizedQuerySpace("modeling_primary_key");
		primaryQuery.addSynchronizedQuerySpace("modeling_import_config");
		primaryQuery.executeUpdate();
	}

	/**
	 * Returns {"data":[{id,name,type,enableFlow}]} for every setting of the app model. enableFlow
	 * is the model's one flag, repeated on each entry.
	 */
	@Override
	public JSONObject findConfigs(String fdAppModelId) throws Exception {
		ModelingAppModel appModel = (ModelingAppModel) ViewActionUtil
				.getModelingAppModelService().findByPrimaryKey(fdAppModelId);
		Boolean enableFlow = appModel.getFdEnableFlow();
		List<ModelingImportConfig> list = this.findByAppModelId(fdAppModelId);
		JSONObject rtn = new JSONObject();
		JSONArray datas = new JSONArray();
		for (ModelingImportConfig config : list) {
			JSONObject node = new JSONObject();
			node.put("id", config.getFdId());
			node.put("name", config.getFdName());
			// The label key ends with the import type number, so a setting of type 3 reads
			// "modelingImportConfig.fdImportType.3" from the sys-modeling-base bundle.
			node.put("type", ResourceUtil.getString("sys-modeling-base:"
					+ "modelingImportConfig.fdImportType."
					+ config.getFdImportType()));
			node.put("enableFlow", enableFlow);
			datas.add(node);
		}
		rtn.put("data", datas);
		return rtn;
	}

	/**
	 * HQL with a named parameter that matches settings by their app model's id.
	 */
	@Override
	public List<ModelingImportConfig> findByAppModelId(String fdAppModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"modelingImportConfig.fdModel.fdId = :fdAppModelId");
		hqlInfo.setParameter("fdAppModelId", fdAppModelId);
		return this.findList(hqlInfo);
	}

	/**
	 * Same as findByAppModelId, but it matches on the id of the application that owns the app
	 * model.
	 */
	@Override
	public List<ModelingImportConfig> findByAppId(String fdAppId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"modelingImportConfig.fdModel.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		return this.findList(hqlInfo);
	}

	/**
	 * Deletes through this.delete one setting at a time, so per-entity delete handling runs for
	 * each; no match does nothing.
	 */
	@Override
	public void deleteByAppModelId(String fdAppModelId) throws Exception {
		List<ModelingImportConfig> models = this.findByAppModelId(fdAppModelId);
		if (models != null && !models.isEmpty()) {
			for (ModelingImportConfig model : models) {
				this.delete(model);
			}
		}
	}

	/**
	 * Builds an empty import template with one sheet. ImportUtil.buildSheet writes the column
	 * headers from the setting's property list, and checkPrimaryKey checks the primary keys
	 * against those columns.
	 */
	@Override
	public WorkBook buildWorkBook(String fdId, Locale locale,
			HttpServletRequest request) throws Exception {
		ModelingImportConfig config = (ModelingImportConfig) this
				.findByPrimaryKey(fdId);
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		SysDictModel dictModel = ImportUtil.getDictModel(config);
		Map propertyMap = dictModel.getPropertyMap();
		String title = ResourceUtil.getString(
				dictModel.getMessageKey(), locale);
		title += ResourceUtil.getString("sys-modeling-base:"
				+ "modelingTransport.import.data", locale);
		// The title built from the dictionary above is replaced here, so both the sheet title and
		// the file name come out as the setting's own name.
		title = config.getFdName();
		sheet.setTitle(title);
		Collection propertyNameCollection = ImportUtil.buildSheet(
				config.getPropertyList(), propertyMap, sheet);
		ImportUtil.checkPrimaryKey(config.getPrimaryKeyPropertyList(),
				propertyMap, locale, sheet, propertyNameCollection);
		sheet.setContentList(new ArrayList());
		workbook.addSheet(sheet);
		String reqBrowser = request.getHeader("User-Agent");
		// Whitespace is removed only when "firefox" appears after the first character of the
		// User-Agent (indexOf greater than 0). For example "Sales Order" becomes "SalesOrder".
		if (reqBrowser != null && reqBrowser.toLowerCase().indexOf("firefox") > 0) {
			title = title.replaceAll("\\s*", "");
		}
		workbook.setFilename(title);
		return workbook;
	}

	/**
	 * Runs the plain import and then, only when no error was collected, runs the business
	 * operation that getOperationByType returns for type "9" on this app model. That operation
	 * gets a freshly built main model as its current model and a RequestContext wrapping this
	 * request.
	 */
	@Override
	public KmssMessages importData(InputStream inputStream, String fdId,
			Locale locale, boolean checked, String dataStatus,String fdAppFlowId,HttpServletRequest request,String fdAppModelId)
			throws Exception {
		KmssMessages msg = this.importData(inputStream, fdId, locale, checked,
				dataStatus,fdAppFlowId,request);
		if (!msg.hasError()) {
			SysModelingOperation operation = getBizTriggerOperation().getOperationByType("9", fdAppModelId);
			if (operation != null) {
				OperationContext context = new OperationContext();
				context.setCurrentModel(ModelingFormulaUtil.newMainModel(
						operation.getModelMain().getFdMainModelName(), operation.getModelMain().getFdId()));
				context.setOperation(operation);
				context.setRequestContext(new RequestContext(request));
				getBizTriggerOperation().doOperation(context);
			}
		}
		return msg;
	}
	
	/**
	 * Imports the first sheet. Row 0 is the header, and data rows start at index 1. Rows are
	 * processed in parallel chunks, and the call returns only after every chunk finishes. A
	 * summary message with success and error counts is put at the head of the returned messages.
	 */
	@Override
	public KmssMessages importData(InputStream inputStream, String fdId,
			Locale locale, boolean checked, String dataStatus,String fdAppFlowId,HttpServletRequest request)
			throws Exception {
		// Clears any ImportContext left on this thread by an earlier import before a new one is
		// built, so saveExcelErrorJson cannot pick up a stale context.
		this.context.remove();
		ModelingImportConfig importConfig = (ModelingImportConfig) this
				.findByPrimaryKey(fdId);
		Workbook wb = null;
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		KmssMessages messages = new KmssMessages();
		// The outer try exists for its finally, which closes the workbook on every exit, including
		// the early returns for missing columns.
		try {
			try {
				wb = WorkbookFactory.create(inputStream);
				sheet = wb.getSheetAt(0);
			} catch (IOException e) {
				return ImportUtil.getImportIOEMsg(e);
			} catch (OfficeXmlFileException e) {
				return ImportUtil.getImportOXFEMsg(e);
			}
			// The header row is the one the ImportContext uses to map column titles to properties.
			Row row = sheet.getRow(0);
			SysDictModel dictModel = ImportUtil.getDictModel(importConfig.getFdModel());
			ImportContext context = new ImportContext(importConfig, row, locale, applicationContext, dictModel);
			this.context.set(context);
			SysOrgPerson user = UserUtil.getUser();
			// Stops before any row is read if a configured column title is missing from the header
			// row, and reports the missing titles.
			List missingPropertyNameList = this.containAllNecessaryPropertys(importConfig,
					row, locale, dictModel);
			if (missingPropertyNameList.size() > 0) {
				return ImportUtil.getMissPropertyMsg(missingPropertyNameList);
			}
			context.setCheck(checked);
			context.setSheet(sheet);
			// getLastRowNum is the 0-based index of the last row, so with a header in row 0 it
			// equals the number of data rows. Sheets under 100 rows use chunks of 25 instead of
			// 100.
			int rowSize = sheet.getLastRowNum();
			//每个线程处理的行数
			int count = 100;
			if(rowSize<count){
				count = 25;
			}
			// Example: 250 rows give count 100 and 3 chunks (1-100, 101-200, 201-250). 40 rows
			// give count 25 and 2 chunks (1-25, 26-40). At exactly 200 rows the last chunk is
			// 201-200 and reads no rows.
			int runSize = (rowSize / count)+1;
			// One latch count per chunk, including an empty last chunk, so each started chunk task
			// must count down the latch or await below never returns.
			CountDownLatch threadSize = new CountDownLatch(runSize);
			// A single thread context is shared by all chunks. It carries the shared message list,
			// the success and error counters, the latch, and the user captured here as the creator
			// of new records.
			ImportDataThreadContext importDataThreadContext = new ImportDataThreadContext(context,sheet,locale,importConfig,dataStatus,fdAppFlowId,threadSize,messages,getModelingImportConfigService(),user);
			//按行分段交给导入线程处理
			int startIdx= 0;
			int endIdx =0;
			// Each chunk covers its rows inclusively; only the last chunk is cut short at rowSize.
			for (int i = 0; i < runSize; i++) {
				if(i+1 == runSize){
					startIdx=i*count+1;
					endIdx=rowSize;
				}else{
					startIdx=i*count+1;
					endIdx=(i+1)*count;
				}
				modelingImportDataManager.start(importDataThreadContext, startIdx,endIdx);
			}
			// Blocks the request thread until every chunk has counted down the latch.
			threadSize.await();
			// The summary goes in at index 0 so it comes before the per-row errors the workers
			// added.
			if (messages.hasError()) {
				KmssMessage message = 
						new KmssMessage("sys-transport:sysTransport.import.format.msg",
								importDataThreadContext.getSucCount(), importDataThreadContext.getErrorCount());
				messages.getMessages().add(0, message);
				return messages;
			} else {
				KmssMessage message = 
						new KmssMessage("sys-transport:sysTransport.import.format.msg.succ",
								importDataThreadContext.getSucCount());
				messages.getMessages().add(0, message);
				return messages;
			}
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
	}

	/**
	 * 导入指定行区间的数据，由导入线程调用
	 * @param importDataThreadContext
	 * @param startRow
	 * @param endRow
	 * @throws Exception
	 */
	@Override
	public void threadImportData(ImportDataThreadContext importDataThreadContext,int startRow,int endRow) throws Exception {
		// Every chunk uses the same ImportContext, so current-row tracking and per-row messages go
		// through that one object.
		org.apache.poi.ss.usermodel.Sheet sheet = importDataThreadContext.getSheet();
		ImportContext context = importDataThreadContext.getImportContext();
		Row row =null;
		// The range is inclusive at both ends, as built by importData.
		for (int i = startRow; i <= endRow; i++) {
			row = sheet.getRow(i);
			if (row != null) {
				int j;
				// A row counts as blank when none of the first getColumnSize cells holds text; the
				// loop stops at the first non-empty cell, so j equal to the column count means the
				// whole row was empty.
				for (j = 0; j < context.getColumnSize(); j++) {
					if (!StringUtil.isNull(com.selnotix.kmss.sys.transport.service.spring.ImportUtil
							.getCellValue(row.getCell((short) j)))){
						break;
					}
				}
				if (j == context.getColumnSize()) {
					continue;
				}
			}
			if(row != null){
				context.setCurrentRowNum(i);
				// An exception from one row is logged as a row error and does not stop the rest of
				// the chunk.
				try {
					getModelingImportConfigService().importRowData(context, row,importDataThreadContext);
				} catch (Exception e) {
					context.logErrorRow(ResourceUtil.getString(
							"modelingAppModel.import.error.tips", "sys-modeling-base"));
					logger.error("导入一行数据出错", e);
				}
				// Every imported row adds exactly one to either the error count or the success
				// count, depending on whether it left messages in the context.
				if (!context.getMessages().getMessages().isEmpty()) {
					// Other chunks add to the same message list, so the copy is done while holding
					// that list's lock.
					synchronized (importDataThreadContext.getMessages()) {
						importDataThreadContext.getMessages().getMessages().addAll(context.getMessages().getMessages());
						importDataThreadContext.getMessages().setHasError();
					}
					// The context gets a fresh message list so the next row starts with no errors.
					context.setMessages(new KmssMessages());
					importDataThreadContext.getErrorCount().getAndIncrement();
				} else {
					importDataThreadContext.getSucCount().getAndIncrement();
				}
			}
		}
	}

	/**
	 * Imports one sheet row. It first looks up existing records by the setting's key columns, then
	 * decides: import type 1 creates only, 2 updates only, 3 does either. With type 3, no match
	 * means a new record and any match means every matched record is updated. In check mode
	 * nothing is saved.
	 */
	@Override
	public void importRowData(ImportContext context, Row row, ImportDataThreadContext importDataThreadContext)
			throws Exception {
		Locale locale = importDataThreadContext.getLocale();
		ModelingImportConfig importConfig = importDataThreadContext.getImportConfig();
		String dataStatus = importDataThreadContext.getDataStatus();
		String fdAppFlowId = importDataThreadContext.getFdAppFlowId();
		// getRowNum is 0-based, so the second sheet row is reported as row 2.
		int rowNumber = row.getRowNum() + 1;
		if (context.isCheck()) {
			validateNotNullProperties(context, row, locale, rowNumber);
		}
		// Passing true makes the lookup check required key columns by their own key property. It
		// returns null, not an empty list, when nothing matches and also in check mode, so in
		// check mode rows always go down the new-record path.
		List<ModelingAppModelMainBase> list= getModelByImportPropertyList(context, context.getKeyProperty(),
				row, true);
		ModelingAppModelMainBase newModel = null;
		if(list!=null && !list.isEmpty()){
			newModel = list.get(0);
		}
		// This only logs errors for a type mismatch; the decision below is made from the list
		// again.
		validateImportType(context, importConfig, rowNumber, newModel);
		int importType = importConfig.getFdImportType();
		boolean isNew = list == null
				&& (1 == importType || 3 == importType);
		boolean isUpdate = list != null
				&& (2 == importType || 3 == importType);
		// Example: type 2 with no matching record is neither new nor update, so the row stops here
		// after validateImportType has logged its error.
		if (!isNew && !isUpdate){
			return;
		}
		// The app model id, and the flow id when given, are passed to the record-creating code
		// through this RequestContext.
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdAppModelId",context.getModelId());
		if (StringUtil.isNotNull(fdAppFlowId)) {
			requestContext.setParameter("fdAppFlowId",fdAppFlowId);
		}
		// The service that saves records is the one named by the target model's dictionary entry,
		// not this service.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(context.getModelName());
		IExtendDataService targetService = 
				(IExtendDataService) SpringBeanUtil.getBean(dictModel.getServiceBean());
		// A new record is saved only when the row has no errors and this is not a check run.
		// Saving runs under the importing user through the background auth service, since that
		// user was captured on the request thread.
		if (isNew) {
			newModel = ModelingFormulaUtil.newMainModel(context.getModelName(),context.getModelId());
			addNewRowModel(newModel, context, row, locale, isNew, requestContext);
			if(!context.isCurrentRowError() && !context.isCheck() && !context.getMessages().hasError()){
				getBackgroundAuthService().switchUserById(importDataThreadContext.getCreator().getFdId(),
						new ImportAddMainModelRunner(newModel, requestContext,
								targetService, importDataThreadContext.getCreator(), dataStatus), null);
				return;
			}
		}
		// For updates, every record matching the keys gets the same row values. Every 100th index
		// flushes and clears the Hibernate session.
		if(list!=null){
			ModelingAppModelMainBase model =null;
			for (int i = 0;i< list.size();i++) {
				model = list.get(i);
				addNewRowModel(model,context, row, locale, isNew, requestContext);
				if(!context.isCurrentRowError() && !context.isCheck() && !context.getMessages().hasError()){
					targetService.update(model);
					if (i!=0 && i %100 == 0) {
						targetService.flushHibernateSession();
						targetService.clearHibernateSession();
					}
				}
			}
		}
	}
	
	/**
	 * Copies the row's values into the given model, one configured property at a time. The values
	 * map is stored as the INIT_MODELDATA_KEY request attribute before the loop and filled as
	 * properties are read, so anything holding that attribute sees every value read.
	 */
	public void addNewRowModel(ModelingAppModelMainBase newModel,ImportContext context, Row row, Locale locale, boolean isNew,
	        RequestContext requestContext) throws Exception{
		Map<String, Object> values = new HashMap<>();
		requestContext.setAttribute("INIT_MODELDATA_KEY",values);
		for (int i = 0; i < context.getProperties().size(); i++) {
			ImportProperty importPropertyContext = (ImportProperty) context.getProperties().get(i);
			SysDictCommonProperty property = importPropertyContext.getProperty();
			// The not-found flag is reset for each property, so a failed foreign lookup only
			// blocks the property it belongs to.
			notFoundRes.set(false);
			// Properties missing from the dictionary and read-only ones are never written.
			if (property == null || property.isReadOnly()) {
				continue;
			}
			Object value = getValueForForeignKey(importPropertyContext, context,
					row, locale,newModel);
			values.put(property.getName(), value);
			try {
				// Dynamic properties are written through the customPropMap mapped property,
				// whatever the value.
				if (property instanceof SysDictExtendDynamicProperty) {
					PropertyUtils.setProperty(newModel,
							"customPropMap(" + property.getName() + ")", value);
				} else if ((isNew || !property.isNotNull() || value != null) && notFoundRes.get() == false) {
					ModelingDictDataUtil.setProperty(newModel, property, value);
				}
			} catch (RuntimeException e) {
				// The bad value is HTML-escaped before it goes into the row error text.
				String columnTitle = ImportUtil.getShowName(property);
				String errorMsg = getMessageInfo(
						new KmssMessage("sys-transport:sysTransport.import.format.error", columnTitle,
								value instanceof String ? StringEscapeUtils.escapeHtml((String) value) : value));
				context.logErrorRow(errorMsg);
				// In check mode a set failure is only logged, so validation goes on to the
				// remaining columns; during a real import it is rethrown and threadImportData logs
				// the row as failed.
				if (!context.isCheck()) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Runs only for ModelingAppModelMain records. Dispatch settings use the record's app model;
	 * workflow and rights settings use its flow, all under the "modelingApp" keys.
	 */
	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
	    // a new import setting (add) is no record: it has no core settings of a record's form
	    if (!(model instanceof ModelingAppModelMain)) {
	        return;
	    }
	    ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain) model;
        dispatchCoreService.initFormSetting(form, "modelingApp", modelingAppModelMain.getFdModel(), "modelingApp", requestContext);
        // 工作流核心服务
        getLbpmProcessCoreService().initFormSetting(form, "modelingApp", modelingAppModelMain.getFdFlow(), "modelingApp", requestContext);
        // 权限核心服务
        getRightCoreService().initFormSetting(form, "modelingApp", modelingAppModelMain.getFdFlow(), "modelingApp", requestContext);
    }
	
	/**
     * 初始化业务模型与模块模型关系
     * @param modelBase
     * @param fdFlowId
     * @return
     * @throws Exception
     */
    protected ModelingAppModelMain initBizModelSetting(IBaseModel modelBase, String fdFlowId) throws Exception {
        // A model that is not a ModelingAppModelMainBase is replaced by a blank
        // ModelingAppModelMain, so the value returned may not be the object passed in.
        ModelingAppModelMain model = new ModelingAppModelMain();
        if (modelBase instanceof ModelingAppModelMainBase) {
            model = (ModelingAppModelMain) modelBase;
        }
        // The app model is reloaded by id, and the form extend file path is set from it through
        // XFormUtil.
        String modelId = model.getFdModel().getFdId();
        ModelingAppModel modelingAppModel = null;
        if(StringUtil.isNotNull(modelId)) {
        	modelingAppModel = (ModelingAppModel) getModelingAppModelService()
        			.findByPrimaryKey(modelId);
        	model.setFdModel(modelingAppModel);
            model.setExtendFilePath(
                    XFormUtil.getFileName(modelingAppModel, "modelingApp"));
        }
        // A given flow id must pass the flow service's auth check or the call throws an
        // access-denied KmssException. Without one, the app model's first flow is used, and no
        // flow is set when the list is empty.
        if(StringUtil.isNotNull(fdFlowId)) {
        	ModelingAppFlow modelingAppFlow = (ModelingAppFlow) getModelingAppFlowService()
        		.findByPrimaryKey(fdFlowId);
        	if(!getModelingAppFlowService().isAuthEnabled(modelingAppFlow)) {
        		throw new KmssException(new KmssMessage("global.accessDenied"));
        	}
        	model.setFdFlow(modelingAppFlow);
        }else{
        	if(modelingAppModel != null) {
	        	List<ModelingAppFlow> flowList = modelingAppModel.getFdFlows();
	        	if(flowList.size() > 0) {
	        		model.setFdFlow(flowList.get(0));
	        	}
        	}
        }
        return model;
    }
	
	/**
	 * Only prints the property name and value to standard output; nothing is set on the model.
	 */
	private void setRelationPropertyValue(IBaseModel model, SysDictCommonProperty property, Object value) {
		System.out.println("关联属性赋值：" + property.getName() + "，value：" + value);
	}
	
	/**
	 * Finds the import column mapped to the target model's display property and returns that
	 * cell's value as text. It returns "" when the model has no dictionary entry, no display
	 * property, or no matching column. A null cell value becomes the text "null" through
	 * String.valueOf.
	 */
	private String getDisplayPropertyValueFromImport(String modelName, ImportContext context, 
			Row row) throws Exception{
		String displayName = "";
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict != null) {
			String property = dict.getDisplayProperty();
            if (property != null) {
            	List properties = context.getProperties();
            	for (int i = 0; i < properties.size(); i++) {
        			ImportProperty importPropertyContext = 
        				(ImportProperty) context.getProperties().get(i);
        			SysDictCommonProperty propertyDict = 
        					importPropertyContext.getProperty();
        			if (propertyDict != null && property.equals(propertyDict.getName())) {
        				displayName = String.valueOf(
        						com.selnotix.kmss.sys.transport.service.spring.ImportUtil
								.getCellValue(row.getCell((short) importPropertyContext.getColumnIndex()), 
										propertyDict, context.getLocale()));
        				break;
        			}
            	}
            }
		}
		return displayName;
	}

	/**
	 * Type 1 (create only) logs an error when a record already matches; type 2 (update only) logs
	 * one when none does. Any other type is not checked here.
	 */
	protected void validateImportType(ImportContext context, ModelingImportConfig importConfig,
			int rowNumber, IBaseModel newModel) {
		String errorMsg;
		switch (importConfig.getFdImportType()) {
		case 1:
			if (newModel != null) {
				errorMsg = getMessageInfo(new KmssMessage(
						"sys-transport:sysTransport.import.dataError.expectNull"));
				context.logErrorRow(errorMsg);
			}
			break;

		case 2:
			if (newModel == null) {
				errorMsg = getMessageInfo(new KmssMessage(
						"sys-transport:sysTransport.import.dataError.expectNotNull"));
				context.logErrorRow(errorMsg);
			}
			break;
		}
	}

	/**
	 * For each required property, scans header titles left to right and checks the first column
	 * whose title starts with the property's display name. Titles like "Name(*)" match "Name" by
	 * prefix, so an earlier column titled "Name Extra" would be the one checked.
	 */
	protected void validateNotNullProperties(ImportContext context, Row row, Locale locale,
			int rowNumber) {
		String errorMsg;
		String columnTitle = "";
		Iterator iter = context.getNotNullPropertyList().iterator();
		while (iter.hasNext()) {
			ImportProperty importProperty = (ImportProperty) iter.next();
			String propertyName = ImportUtil.getShowName(importProperty
					.getProperty());
			int i = 0;
			boolean hasValue = false;
			// When no title matches, hasValue stays false. The error then names the last title
			// scanned, or "" if the row has no cells.
			while (i < row.getLastCellNum()) {
				Cell cell = row.getCell((short) i);
				String value = com.selnotix.kmss.sys.transport.service.spring.ImportUtil
						.getCellValue(cell);
				columnTitle = context.getColumnTitles().get(i).toString();
				if (!columnTitle.startsWith(propertyName)) {
					i++;
					continue;
				}
				hasValue = StringUtil.isNotNull(value);
				break;
			}
			if (!hasValue) {
				errorMsg = getMessageInfo(new KmssMessage(
						"sys-transport:sysTransport.import.dataError.null",
						new Object[] { StringEscapeUtils.escapeHtml(columnTitle) }));
				context.logErrorRow(errorMsg);
			}
		}
	}

	/**
	 * Turns a message into display text. When the first parameter is a JSONObject, the message
	 * key's text is used if set, and otherwise the object's errInfo. Parameters that are
	 * themselves KmssMessages are resolved recursively and written back into the same parameter
	 * array.
	 */
	@Override
	public String getMessageInfo(KmssMessage msg) {
		Object[] params = msg.getParameter();
		if (params != null) {
			if (params[0] instanceof JSONObject) {
				if (StringUtil.isNotNull(msg.getMessageKey())) {
					return ResourceUtil.getString(msg.getMessageKey());
				}
				return ((JSONObject) params[0]).getString("errInfo");
			}
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof KmssMessage) {
					params[i] = getMessageInfo((KmssMessage) params[i]);
				}
			}
			return ResourceUtil.getString(msg.getMessageKey(), null, null,
					params);
		}
		return ResourceUtil.getString(msg.getMessageKey());
	}

	/**
	 * Returns the display titles of configured columns missing from the header row; an empty list
	 * means all are present. Properties not found in the dictionary are skipped. Matching is
	 * exact, including the "(*)" suffix on required properties, so the header must match the
	 * template text.
	 */
	protected List containAllNecessaryPropertys(ModelingImportConfig importConfig,
			Row titleRow, Locale locale, SysDictModel dictModel)
					throws Exception {
		Set columnNameSet = new HashSet();
		for (int i = 0; i < titleRow.getLastCellNum(); i++) {
			columnNameSet
					.add(com.selnotix.kmss.sys.transport.service.spring.ImportUtil
							.getCellValue(titleRow.getCell((short) i)));
		}
		List missPropertyNameList = new ArrayList();
		SysDataDict dataDict = SysDataDict.getInstance();
		Map propertyMap = dictModel.getPropertyMap();
		List propertyList = importConfig.getPropertyList();
		Iterator iter = propertyList.iterator();
		while (iter.hasNext()) {
			ModelingImportProperty property = (ModelingImportProperty) iter
					.next();
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(property.getFdName());
			if (commonProperty == null) {
				continue;
			}
			String msg = ImportUtil.getShowName(commonProperty);
			// A foreign-key property needs one column per lookup key, titled "Property.Key". For
			// example, a required "Department" keyed by "Name" needs "Department.Name(*)".
			if (ImportUtil.isForeignKeyProperty(commonProperty)) {
				SysDictModel foreignKeyModel = dataDict
						.getModel(commonProperty.getType());
				Map keyMap = foreignKeyModel.getPropertyMap();
				List keyList = property.getKeyList();
				Iterator iterator = keyList.iterator();
				while (iterator.hasNext()) {
					ModelingImportKey key = (ModelingImportKey) iterator.next();
					SysDictCommonProperty keyCommonProperty = (SysDictCommonProperty) keyMap
							.get(key.getFdName());
					String keyMsg = msg + "."
							+ ImportUtil.getShowName(keyCommonProperty);
					// The "(*)" suffix depends on the owning property being required, not on the
					// key property.
					if (commonProperty.isNotNull()) {
						keyMsg = keyMsg + "(*)";
					}
					if (!columnNameSet.contains(keyMsg)) {
						missPropertyNameList.add(keyMsg);
					}
				}
				continue;
			}

			if (commonProperty.isNotNull()) {
				msg = msg + "(*)";
			}
			if (!columnNameSet.contains(msg)) {
				missPropertyNameList.add(msg);
			}
		}

		return missPropertyNameList;
	}

	/**
	 * Injected by Spring through ApplicationContextAware and handed to every ImportContext that
	 * importData builds.
	 */
	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

	/**
	 * Renders each message as an HTML span followed by a line break; the message text goes through
	 * getMessageInfo and is not escaped here.
	 */
	@Override
	public String saveExcelError(KmssMessages messages,
			HttpServletRequest request) {
		List<KmssMessage> msgList = messages.getMessages();
		StringBuilder rtnVal = new StringBuilder();
		for (int i = 0; i < msgList.size(); i++) {
			KmssMessage msg = msgList.get(i);

			String msgInfo = getMessageInfo(msg);
			rtnVal.append("<span class=msglist>");
			rtnVal.append(msgInfo);
			rtnVal.append("</span>");
			rtnVal.append("<br style=\"font-size:18px\">");
		}
		return rtnVal.toString();
	}

	/**
	 * Builds a JSON error table from the context the last importData left on this thread; with no
	 * context it falls back to the HTML list. The titles are "line number", the sheet's column
	 * titles, then "error details". Rows holding one or more errors are merged by row number and
	 * shown with their cell contents.
	 */
	@Override
	public String saveExcelErrorJson(KmssMessages messages,
			HttpServletRequest request) {
		ImportContext context = this.context.get();
		if (context == null) {
			return this.saveExcelError(messages, request);
		}
		JSONObject rtnObj = new JSONObject();

		List<KmssMessage> msgList = messages.getMessages();

		JSONArray titles = new JSONArray();
		// 第一个是“行号”
		titles.add(ResourceUtil.getString("sys-transport:sysTransport.lineNumber",
						request.getLocale()));
		// Column titles come from the header row stored in the context, so the table has the same
		// column order as the sheet.
		for (Object title : context.getColumnTitles()) {
			titles.add(title);
		}
		// 最后一个是“错误详情”
		titles.add(ResourceUtil.getString(
						"sys-transport:sysTransport.errorDetails",
						request.getLocale()));
		rtnObj.put("titles", titles);

		List<JSONObject> errRows = new ArrayList();
		List<String> otherErrors = new ArrayList();
		for (int i = 0; i < msgList.size(); i++) {
			if (msgList.get(i) == null) {
				continue;
			}
			// Messages whose first parameter is a JSONObject are cell or row errors carrying
			// errRowNumber, errColNumber and errInfo. All others become plain text in otherErrors.
			Object param = msgList.get(i).getParameter()[0];
			if (param instanceof JSONObject) {
				JSONObject obj = (JSONObject) param;
				// The first error for a row number creates a table row; later ones for the same
				// row number are merged into it.
				int index = indexErrorRow(errRows, obj);
				if (index <= -1) {
					obj.put("errColNumbers", obj.getString("errColNumber"));
					obj.put("errInfos", obj.getString("errInfo"));
					JSONArray contents = new JSONArray();
					// errRowNumber is 1-based, so row number 5 reads sheet row index 4. Blank
					// cells are stored as JSON null, and other cell text is HTML-escaped.
					int errRowNumber = Integer.parseInt(obj
							.getString("errRowNumber"));
					for (int j = 0; j < context.getColumnSize(); j++) {
						String val = StringEscapeUtils
								.escapeHtml(com.selnotix.kmss.sys.transport.service.spring.ImportUtil
										.getCellValue(context
												.getSheet()
												.getRow(errRowNumber - 1) != null ? context
														.getSheet()
														.getRow(errRowNumber - 1)
														.getCell(j) : null));
						if (StringUtil.isNull(val)) {
							contents.add(null);
						} else {
							contents.add(val);
						}
					}
					obj.put("contents", contents);
					errRows.add(obj);
				} else {
					// Merging joins column numbers with "," and error texts with "<br>", for
					// example "2,5" and "Bad date<br>Too long".
					JSONObject errRow = errRows.get(index);
					errRow.put("errColNumbers", errRow
							.getString("errColNumbers")
							+ "," + obj.getString("errColNumber"));
					errRow.put("errInfos", errRow.getString("errInfos")
							+ "<br>" + obj.getString("errInfo"));
				}
			} else {
				otherErrors.add(getMessageInfo(msgList.get(i)));
			}
		}

		rtnObj.put("rows", errRows);
		rtnObj.put("otherErrors", otherErrors);
		// The context is removed after one use, so a second call on this thread falls back to
		// saveExcelError.
		this.context.remove();
		String rtnStr = rtnObj.toString();
		// Works on the serialized JSON text: escaped \n and \r become "<br>", apostrophes become
		// ‘, and every remaining backslash is doubled. A "\r\n" pair matches \r first, so it turns
		// into two "<br>".
		rtnStr = rtnStr.replaceAll("\\\\n|\\\\r|\\\\r\\\\n", "<br>")
				.replaceAll("'", "‘").replaceAll("\\\\", "\\\\\\\\");
		return rtnStr;
	}

	/**
	 * Linear search comparing errRowNumber as strings; returns -1 when no table row has that
	 * number yet.
	 */
	private int indexErrorRow(List<JSONObject> errRows, JSONObject obj) {
		for (int i = 0; i < errRows.size(); i++) {
			JSONObject errRow = errRows.get(i);
			String errRowNumber = errRow.getString("errRowNumber");
			String nowRowNumber = obj.getString("errRowNumber");
			if (errRowNumber.equals(nowRowNumber)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads one property's value from the row. Foreign-key properties are resolved to existing
	 * records through their key columns; plain properties are read from their own cell. Errors are
	 * logged against the cell in the context and give null instead of being thrown. The model is
	 * needed for list properties and multi-language values.
	 */
	public Object getValueForForeignKey(
			ImportProperty importPropertyContext, ImportContext context,
			Row row, Locale locale, ModelingAppModelMainBase model) throws Exception {
		SysDictCommonProperty property = importPropertyContext.getProperty();
		Object value = null;

		if (importPropertyContext.isForeignProperty()) {
			Object cellValue = null;

			// Only the first key column decides whether the cell is empty and whether it holds
			// several values separated by ";".
			boolean isSysOrgPersons = false;
			cellValue = com.selnotix.kmss.sys.transport.service.spring.ImportUtil
					.getCellValue(
							row.getCell((short) importPropertyContext
									.getKeyColumnIndexes()[0]),
							importPropertyContext.getKeyProperties()[0], locale);

			if (cellValue == null) {
				return value;
			}
			
			// Several people or organizations in one cell ("a;b") are looked up one by one only
			// when the element property is flagged isMutiValueToDb.
			if (property.getType().startsWith("com.selnotix.kmss.sys.organization.model")
				&& cellValue.toString().contains(";")) {
				SysDictExtendElementProperty elementProperty = (SysDictExtendElementProperty) property;
				if (elementProperty.isMutiValueToDb()) {
					isSysOrgPersons = true;
				}
			}
			// With no key where block there is no way to query the target, so the value is null.
			if (StringUtil.isNull(importPropertyContext.getKeyWhereBlock())) {
				return value;
			}
			// A list property reuses the model's own list, cleared in place, and fills it with
			// every record that matches the key values.
			if (property instanceof SysDictListProperty) {
				List values = (List) ModelingDictDataUtil
						.getProperty(model, property);
				// The list is read from the model before it is cleared, so an update replaces the
				// old entries with the records found for this row.
				if (values == null) {
					values = new ArrayList();
				} else {
					values.clear();
				}
				// 获取导入项
				values.addAll(getModelListByImportProperty(context,
						importPropertyContext, row));
				value = values;
			} else {
				// A single-valued property takes the first matching record, or null when nothing
				// matched.
				if (isSysOrgPersons) {
					// 获取多个值
					value = getValueListByProperty(context,
							importPropertyContext, row, false);
				}else {
					// 获取导入项
					List found = getModelByImportPropertyList(context,
							importPropertyContext, row, false);
					value = found != null ? found.get(0) : null;
				}
			}
		} else {
			// -1 means the property has no column in the sheet, so nothing is read and null is
			// returned.
			if (importPropertyContext.getColumnIndex() == -1) {
				return (Object) null;
			}
			try {
	    		String cellValue = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue(
						row.getCell((short) importPropertyContext.getColumnIndex()));
	    		// An empty cell gives null unless the property is required, in which case a "can
	    		// not be null" error is logged for the column.
	    		if(StringUtil.isNull(cellValue)){
	    			if(property.isNotNull()){
	    				throw new Exception(ResourceUtil
	    						.getString("sys-transport:sysTransport.import.dataError.canNotNull", 
	    								null, locale, new Object[] { ResourceUtil.getString(property.getMessageKey(), locale) }));
	    			}
				} else {					
					value = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue( row
							.getCell((short) importPropertyContext.getColumnIndex()), property, context.getLocale());
				}
				// Length is checked in bytes of the platform default charset, so multi-byte
				// characters count more than once against the dictionary length. For example, a
				// 12-byte cell fails a length of 10.
				if ("String".equalsIgnoreCase(property.getType())
						&& (property instanceof SysDictExtendSimpleProperty)) {
					SysDictExtendSimpleProperty simpleProp = (SysDictExtendSimpleProperty) property;
					if (StringUtil.isNotNull(cellValue) && cellValue.getBytes().length > simpleProp.getLength()) {
						throw new Exception(ResourceUtil.getString(
								"sys-transport:sysTransport.import.dataError.tooLong2", null, locale, 
								new Object[] { ImportUtil.getShowName(property), Integer.valueOf(simpleProp.getLength()) }));
					}
				}
			} catch (Exception e) {
				// Any read or check failure drops the value and records the error on the cell's
				// column, so the caller goes on with the next property.
				value = null;
				context.logErrorCell(importPropertyContext.getColumnIndex(), e);
			}
			//多语言导入
			if(SysLangUtil.isLangEnabled() && property.isLangSupport()){
				String propertyTitle = ResourceUtil.getString(property.getMessageKey(), locale);
				Map<String, String> langs = SysLangUtil.getSupportedLangs();
				for(String lang : langs.keySet()){
					if(lang.equals(SysLangUtil.getOfficialLang())){
						continue;
					}
					int index = context.getColumnTitles().indexOf(propertyTitle+"(" + langs.get(lang) +")");
					if(index > -1){
						String langValue = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue(row.getCell(index));
						model.getDynamicMap().put(property.getName()+lang, langValue);		
					}
				}
			}
		}
		return value;
	}

	/**
	 * Finds every record that matches a list property's key columns. Each key cell may hold
	 * several values, so each placeholder becomes an IN list. It returns an empty list when a key
	 * cell gives no values, on a row error, or in check mode.
	 */
	protected List getModelListByImportProperty(ImportContext context,
			ImportProperty importProperty, Row row) throws Exception {

		if (!StringUtil.isNull(importProperty.getKeyWhereBlock())) {
			String whereSql = importProperty.getKeyWhereBlock();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereSql);
			Locale locale = context.getLocale();
			SysDictCommonProperty property = importProperty.getProperty();
			String title = ResourceUtil.getString(property.getMessageKey(), locale);
			List<String> pagePrarmList = new ArrayList<String>();
			Map<String, List> pagePrarmMap = new HashMap<String, List>();
			// Key columns with index -1 are not in the sheet and add no condition.
			for (int i = 0; i < importProperty.getKeyColumnIndexes().length; i++) {
				if (importProperty.getKeyColumnIndexes()[i] > -1) {
					List list = null;
					try {
						SysDictCommonProperty subProperty = importProperty
								.getKeyProperties()[i];
						String subTitle = ResourceUtil.getString(
								subProperty.getMessageKey(), locale);
						String cellValue = com.selnotix.kmss.sys.transport.service.spring.ImportUtil
								.getCellValue(row.getCell((short) importProperty
										.getKeyColumnIndexes()[i]));
						// An empty key cell is an error only when the owning property is required;
						// the message names it as "Title.SubTitle".
						if(StringUtil.isNull(cellValue)){									
							if(property.isNotNull()){
								throw new Exception(ResourceUtil.getString(
										"sys-transport:sysTransport.import.dataError.canNotNull", null, locale,
										title+"."+subTitle));
							}
						}	
						if (StringUtil.isNotNull(cellValue)){							
							list = com.selnotix.kmss.sys.transport.service.spring.ImportUtil
									.getCellValueList(row.getCell((short) importProperty
											.getKeyColumnIndexes()[i]), subProperty, null,locale);
						}
						// Duplicate cell values are removed before the values are bound.
						list = ImportUtil._distinctList(list);
					} catch (Exception e) {
						context.logErrorCell(
								importProperty.getKeyColumnIndexes()[i], e);
					}
					// An empty value list for any present key column ends the lookup with no
					// records, even when the property is optional.
					if (list == null || list.isEmpty()) {
						return new ArrayList();
					}
					// The placeholder ":prarm_i" is rewritten to "(:prarm_i)" so the list binds as
					// an IN list.
					String paramName = new StringBuilder("prarm_").append(i)
							.toString();
					//将单个参数替换为有(xx)的多参数
					hqlInfo.setWhereBlock(StringUtil.replace(hqlInfo.getWhereBlock(),
							new StringBuilder(":").append(paramName).toString(),
							new StringBuilder("(:").append(paramName).append(")").toString()));
					//单个参数超过1000个时改为分页查询，在内存中得到所需结果
					if(list.size()<=1000){
						// Example: 300 values are bound directly; 1500 values make the parameter
						// go to _getModelListByPage instead.
						hqlInfo.setParameter(paramName, list);
					}else{
						pagePrarmList.add(paramName);
						pagePrarmMap.put(paramName,list);
					}
				}
			}
			// No query is run once the row has an error or during a check run.
			if (!context.isCurrentRowError() && !context.isCheck()) {
				List resultList = null;
				IBaseService service = importProperty.getService();
				if(pagePrarmList.size() > 0){
					resultList = ImportUtil._getModelListByPage(pagePrarmList, pagePrarmMap, service, hqlInfo);
				}else{
					resultList = service.findList(hqlInfo);
				} 
				return resultList;
			}
			return new ArrayList();
		}
		return new ArrayList();
	}
	
	/**
	 * Looks up records whose key columns match the row, each key column bound as prarm_i.
	 * isSeachMainModel is true for the main record lookup, where required checks use the key
	 * property itself, and false for a foreign-key column, where they use the owning property. It
	 * returns a non-empty list or null, never an empty list.
	 */
	protected List getModelByImportPropertyList(ImportContext context, ImportProperty importProperty,
			Row row, boolean isSeachMainModel) throws Exception {
		if (!StringUtil.isNull(importProperty.getKeyWhereBlock())) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setJoinBlock(importProperty.getKeyJoinBlock());
			hqlInfo.setWhereBlock(importProperty.getKeyWhereBlock());
			Object cellValue = null;
			Locale locale = context.getLocale();
			SysDictCommonProperty property = null;
			String title = null;
			// For the main record lookup the key has no owning property, so its title is not
			// needed.
			if (!isSeachMainModel) {
				property = importProperty.getProperty();
				title = ImportUtil.getShowName(property);
			}
			StringBuffer cellVals = new StringBuffer();
			// cellVals gathers the raw key texts as ";a;b" for the not-found message.
			for (int i = 0; i < importProperty.getKeyColumnIndexes().length; i++) {
				if (importProperty.getKeyColumnIndexes()[i] > -1) {
					try {
						SysDictCommonProperty subProperty = importProperty
								.getKeyProperties()[i];
						String subTitle = ResourceUtil.getString(
								subProperty.getMessageKey(), null, locale);
						String cellVal = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue(
								row.getCell((short) importProperty
										.getKeyColumnIndexes()[i]));
						// A missing required key is logged on its cell and the loop goes on; the
						// row error then blocks the query below.
						if (StringUtil.isNull(cellVal)) {
							if (isSeachMainModel
									&& subProperty.isNotNull()) {
								throw new Exception(ResourceUtil.getString(
										"sys-transport:sysTransport.import.dataError.canNotNull", 
										null, locale,subTitle));
							}
							if (!isSeachMainModel
									&& property.isNotNull()) {
								throw new Exception(
										ResourceUtil.getString(
												"sys-transport:sysTransport.import.dataError.canNotNull", 
												null, locale, title + "."
														+ subTitle));
							}

						}
						cellVals.append(";").append(cellVal);
						if (StringUtil.isNotNull(cellVal)) {
							cellValue = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue(row
									.getCell((short) importProperty
											.getKeyColumnIndexes()[i]), subProperty, locale);
						} else {
							cellValue = null;
						}
						// Any empty key cell returns null at once: a row with a blank key matches
						// nothing, so for the main lookup it goes down the new-record path.
						if (cellValue != null) {
							hqlInfo.setParameter(
									"prarm_" + i, cellValue);
						} else {
							return null;
						}
					} catch (Exception e) {
						context.logErrorCell(
								importProperty.getKeyColumnIndexes()[i], e);
					}
				}
			}
			// Check mode and rows that already have errors skip the query and return null.
			if (!context.isCurrentRowError() && !context.isCheck()) {
				List rtnList = null;
				IBaseModel existingModel = null;
				try {
					if (existingModel != null) {
						return rtnList;
					}
					// 查询
					rtnList = importProperty.getService().findList(hqlInfo);
				} catch (Exception e) {
					// A failed query is logged with the texts of the KmssException messages joined
					// by ",", or the exception message otherwise, and then rethrown.
					logger.error("cellValue = " + cellValue);
					logger.error("row.NO = " + (row.getRowNum() + 1));
					StringBuffer msg = new StringBuffer();
					if (e instanceof KmssException) {
						KmssException kmssException = (KmssException)e;
						KmssMessages kms = kmssException.getKmssMessages();
						for (KmssMessage s : kms.getMessages()) {
							msg.append(ResourceUtil.getString(s.getMessageKey())).append(",");
						}
					}
					if (msg.length() > 0) {
						msg.deleteCharAt(msg.length() - 1);
					}else {
						msg.append(e.getMessage());
					}
					context.logErrorRow(msg.toString());
					throw e;
				}
				if (!rtnList.isEmpty()) {
					return rtnList;
				}
				// For a foreign lookup with values but no match, logs a not-found error naming the
				// column, the 1-based row and the key values, for example "Dept A;HQ", and sets
				// the not-found flag so addNewRowModel leaves the property unset.
				if (!isSeachMainModel && cellValue != null) {
					String columnTitle = ImportUtil
							.getShowName(importProperty.getProperty());
					if(cellVals.length() > 0){
						cellVals.deleteCharAt(0);
					}
					String errorMsg = getMessageInfo(new KmssMessage(
							"sys-transport:sysTransport.import.dataError.notFoundForeignKey", 
							new Object[] {
									columnTitle,
									Integer.valueOf(context
											.getCurrentRowNum() + 1),
									StringEscapeUtils.escapeHtml(cellVals.toString())}));
					context.logErrorRow(errorMsg);
					notFoundRes.set(true);
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * Resolves a cell holding several values separated by ";" one value at a time, keeping the
	 * first match for each. Example: "a;b;c" with b unknown returns two records and logs a
	 * not-found error for "b". Returns null in check mode, on a row error, or when there is no key
	 * where block.
	 */
	protected List getValueListByProperty(ImportContext context, ImportProperty importProperty,
			Row row, boolean isSeachMainModel) throws Exception {
		if (!StringUtil.isNull(importProperty.getKeyWhereBlock())) {
			List rtnList = new ArrayList();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setJoinBlock(importProperty.getKeyJoinBlock());
			hqlInfo.setWhereBlock(importProperty.getKeyWhereBlock());
			Object cellValue = null;
			Locale locale = context.getLocale();
			SysDictCommonProperty property = null;
			String title = null;
			String cellVal = com.selnotix.kmss.sys.transport.service.spring.ImportUtil.getCellValue(
					row.getCell((short) importProperty.getKeyColumnIndexes()[0]));
			if (!isSeachMainModel) {
				property = importProperty.getProperty();
				title = ImportUtil.getShowName(property);
			}
			List listValue = new ArrayList();
			// A cell without ";" is treated as a single value.
			if(cellVal.contains(";")) {
				String[] split = cellVal.split(";");
				listValue = Arrays.asList(split);
			}else {
				listValue.add(cellVal);
			}
			StringBuffer cellVals = new StringBuffer();
			
			//逐个值查询，部分值可能不存在
			for(int j = 0 ;j < listValue.size() ;j++) {
				// The same single value is bound to every key column's placeholder.
				for (int i = 0; i < importProperty.getKeyColumnIndexes().length; i++) {
					if (importProperty.getKeyColumnIndexes()[i] > -1) {
						try {
							SysDictCommonProperty subProperty = importProperty
									.getKeyProperties()[i];
							String subTitle = ResourceUtil.getString(
									subProperty.getMessageKey(), null, locale);
							if (StringUtil.isNull(cellVal)) {
								if (isSeachMainModel
										&& subProperty.isNotNull()) {
									throw new Exception(ResourceUtil.getString(
											"sys-transport:sysTransport.import.dataError.canNotNull", 
											null, locale,subTitle));
								}
								if (!isSeachMainModel
										&& property.isNotNull()) {
									throw new Exception(
											ResourceUtil.getString(
													"sys-transport:sysTransport.import.dataError.canNotNull", 
													null, locale, title + "."
															+ subTitle));
								}

							}
							// Values are bound as raw text and not converted to the key property's
							// type, unlike getModelByImportPropertyList.
							hqlInfo.setParameter("prarm_" + i,listValue.get(j));
						} catch (Exception e) {
							context.logErrorCell(importProperty.getKeyColumnIndexes()[i], e);
						}
					}
				}
				if (!context.isCurrentRowError() && !context.isCheck()) {
					IBaseModel existingModel = null;
					try {
						if (existingModel != null) {
							return rtnList;
						}
						// 查询
						List list = importProperty.getService().findList(hqlInfo);
						// Unmatched values are gathered for one combined error after the loop, and
						// the lookup carries on with the rest.
						if(list.isEmpty()) {
							cellVals.append(";").append(listValue.get(j));
						}else {
							rtnList.add(list.get(0));
						}
					} catch (Exception e) {
						logger.error("cellValue = " + cellValue);
						logger.error("row.NO = " + (row.getRowNum() + 1));
						StringBuffer msg = new StringBuffer();
						if (e instanceof KmssException) {
							KmssException kmssException = (KmssException)e;
							KmssMessages kms = kmssException.getKmssMessages();
							for (KmssMessage s : kms.getMessages()) {
								msg.append(ResourceUtil.getString(s.getMessageKey())).append(",");
							}
						}
						if (msg.length() > 0) {
							msg.deleteCharAt(msg.length() - 1);
						}else {
							msg.append(e.getMessage());
						}
						context.logErrorRow(msg.toString());
						throw e;
					}
					if (rtnList.isEmpty() && !isSeachMainModel && cellValue != null) {
						cellVals.append(";").append(listValue.get(j));
					}
				}else {
					return null;
				}
			}
			
			// One error covers all unmatched values. It also sets the not-found flag, so
			// addNewRowModel writes none of the matched records to a plain property.
			if(cellVals.length() > 0) {
				errorMsg(context, importProperty,cellVals);
			}
			
			return rtnList;
		} else {
			return null;
		}
	}
	
	/**
	 * Drops the leading ";" from the gathered values, logs the not-found error with the 1-based
	 * current row number, and sets the thread's not-found flag.
	 */
	private void errorMsg(ImportContext context,ImportProperty importProperty,StringBuffer cellVals) {
		String errorMsg;
		String columnTitle;
		columnTitle = ImportUtil
				.getShowName(importProperty.getProperty());
		if(cellVals.length() > 0){
			cellVals.deleteCharAt(0);
		}
		errorMsg = getMessageInfo(new KmssMessage(
				"sys-transport:sysTransport.import.dataError.notFoundForeignKey", 
				new Object[] {
						columnTitle,
						Integer.valueOf(context
								.getCurrentRowNum() + 1),
						StringEscapeUtils.escapeHtml(cellVals.toString())}));
		context.logErrorRow(errorMsg);
		notFoundRes.set(true);
	}

}
