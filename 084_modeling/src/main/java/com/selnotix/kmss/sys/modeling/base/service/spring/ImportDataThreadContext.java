/*
 * Holds the state that one import run shares with its worker threads: the POI sheet, locale,
 * import config, target data status, flow id, creator, message collector and import-config
 * service. The constructor sets every value except the two counters, which start at zero. The
 * latch and the atomic counters are shared objects, so several threads holding the same context
 * can count down and add to the success and error totals without locking. The setters replace
 * references, so a holder that reads a getter before a setter runs keeps the old object.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.service.IModelingImportConfigService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.KmssMessages;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.ss.usermodel.Sheet;

public class ImportDataThreadContext {

	private ImportContext importContext;
	
	private Sheet sheet;
	
	private Locale locale;
	
	private ModelingImportConfig importConfig;
	
	private String dataStatus;
	
	private String fdAppFlowId;
	
	/**
	 * Shared CountDownLatch supplied by the creator of the context. Counting down through any
	 * holder lowers the one count that a waiting thread sees.
	 */
	private CountDownLatch threadSize;
	
	/**
	 * AtomicInteger so that concurrent workers can call incrementAndGet without losing updates.
	 * Calling setSucCount gives later readers a new object, separate from the one earlier holders
	 * still update.
	 */
	private AtomicInteger sucCount = new AtomicInteger(0);;
	
	private AtomicInteger errorCount = new AtomicInteger(0);;
	
	private KmssMessages messages;
	
	private IModelingImportConfigService modelingImportConfigService;
	
	public static final int IMPORT_DATA_COUNT = 100;

	private SysOrgPerson creator;

	public IModelingImportConfigService getModelingImportConfigService() {
		return modelingImportConfigService;
	}

	public void setModelingImportConfigService(IModelingImportConfigService modelingImportConfigService) {
		this.modelingImportConfigService = modelingImportConfigService;
	}

	/**
	 * Counters are not parameters; each new context starts both at zero.
	 */
	public ImportDataThreadContext(ImportContext importContext,
			Sheet sheet,
			Locale locale,
			ModelingImportConfig importConfig,
			String dataStatus,
			String fdAppFlowId,
			CountDownLatch threadSize,
			KmssMessages messages,
								   IModelingImportConfigService modelingImportConfigService,
								   SysOrgPerson creator) {
		this.importContext = importContext;
		this.sheet = sheet;
		this.locale = locale;
		this.importConfig = importConfig;
		this.dataStatus = dataStatus;
		this.fdAppFlowId = fdAppFlowId;
		this.threadSize = threadSize;
		this.messages = messages;
		this.modelingImportConfigService = modelingImportConfigService;
		this.creator=creator;
	}

	public ImportContext getImportContext() {
		return importContext;
	}

	public void setImportContext(ImportContext importContext) {
		this.importContext = importContext;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public ModelingImportConfig getImportConfig() {
		return importConfig;
	}

	public void setImportConfig(ModelingImportConfig importConfig) {
		this.importConfig = importConfig;
	}

	public String getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public String getFdAppFlowId() {
		return fdAppFlowId;
	}

	public void setFdAppFlowId(String fdAppFlowId) {
		this.fdAppFlowId = fdAppFlowId;
	}

	/**
	 * Returns the shared latch itself, not a copy, so a count-down here is seen by every holder.
	 */
	public CountDownLatch getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(CountDownLatch threadSize) {
		this.threadSize = threadSize;
	}

	public AtomicInteger getSucCount() {
		return sucCount;
	}

	public void setSucCount(AtomicInteger sucCount) {
		this.sucCount = sucCount;
	}

	public AtomicInteger getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(AtomicInteger errorCount) {
		this.errorCount = errorCount;
	}

	public KmssMessages getMessages() {
		return messages;
	}

	public void setMessages(KmssMessages messages) {
		this.messages = messages;
	}

	public SysOrgPerson getCreator() {
		return creator;
	}

	public void setCreator(SysOrgPerson creator) {
		this.creator = creator;
	}
}
