package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingImportProperty;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.context.ApplicationContext;

/**
 * State of one Excel import of a modeling model: the sheet's column titles, the import
 * properties matched to columns, and the primary key lookup. The import threads share one
 * context, so the row being imported, its messages and its error flag are kept per thread.
 * Row and cell errors are messages whose parameter is a JSON object with errRowNumber
 * (1-based), errColNumber and errInfo.
 */
public class ImportContext {

	private final Locale locale;

	private final String modelName;

	private final String modelId;

	private final List columnTitles = new ArrayList();

	private final List properties = new ArrayList();

	private final List notNullPropertyList = new ArrayList();

	private final ImportProperty keyProperty;

	private Sheet sheet;

	private boolean check;

	private final ThreadLocal<Integer> currentRowNum = ThreadLocal.withInitial(() -> 0);

	private final ThreadLocal<Boolean> currentRowError = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private final ThreadLocal<KmssMessages> messages = ThreadLocal.withInitial(KmssMessages::new);

	public ImportContext(ModelingImportConfig importConfig, Row titleRow, Locale locale,
			ApplicationContext applicationContext, SysDictModel dictModel) {
		this.locale = locale;
		ModelingAppModel appModel = importConfig.getFdModel();
		this.modelName = appModel.getFdMainModelName();
		this.modelId = appModel.getFdId();
		for (int i = 0; i < titleRow.getLastCellNum(); i++) {
			columnTitles.add(com.selnotix.kmss.sys.transport.service.spring.ImportUtil
					.getCellValue(titleRow.getCell(i)));
		}
		for (Iterator iter = importConfig.getPropertyList().iterator(); iter.hasNext();) {
			ImportProperty property = new ImportProperty((ModelingImportProperty) iter.next(),
					columnTitles, locale, applicationContext, dictModel);
			properties.add(property);
			if (property.getProperty() != null && property.getProperty().isNotNull()) {
				notNullPropertyList.add(property);
			}
		}
		this.keyProperty = new ImportProperty(importConfig, columnTitles, locale,
				applicationContext, dictModel);
	}

	public Locale getLocale() {
		return locale;
	}

	/** class name of the imported main model */
	public String getModelName() {
		return modelName;
	}

	/** id of the imported ModelingAppModel */
	public String getModelId() {
		return modelId;
	}

	public List getColumnTitles() {
		return columnTitles;
	}

	public int getColumnSize() {
		return columnTitles.size();
	}

	/** the ImportProperty of each imported property */
	public List getProperties() {
		return properties;
	}

	/** the ImportProperty of each required property */
	public List getNotNullPropertyList() {
		return notNullPropertyList;
	}

	/** the lookup of existing records by the config's primary keys */
	public ImportProperty getKeyProperty() {
		return keyProperty;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	/** a check run validates rows and saves nothing */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/** zero-based index of the row this thread imports */
	public int getCurrentRowNum() {
		return currentRowNum.get();
	}

	/** starts a row: its error flag is cleared */
	public void setCurrentRowNum(int rowNum) {
		currentRowNum.set(rowNum);
		currentRowError.set(Boolean.FALSE);
	}

	public boolean isCurrentRowError() {
		return currentRowError.get();
	}

	/** the messages of the row this thread imports */
	public KmssMessages getMessages() {
		return messages.get();
	}

	public void setMessages(KmssMessages messages) {
		this.messages.set(messages);
	}

	/** records an error of the whole current row */
	public void logErrorRow(String errInfo) {
		logError("", errInfo);
	}

	/** records an error of one cell (zero-based column index) of the current row */
	public void logErrorCell(int columnIndex, Exception e) {
		String errInfo = e.getMessage();
		if (StringUtil.isNull(errInfo)) {
			errInfo = e.getClass().getName();
		}
		logError(String.valueOf(columnIndex + 1), errInfo);
	}

	private void logError(String errColNumber, String errInfo) {
		JSONObject error = new JSONObject();
		error.put("errRowNumber", String.valueOf(getCurrentRowNum() + 1));
		error.put("errColNumber", errColNumber);
		error.put("errInfo", errInfo);
		getMessages().addError(new KmssMessage(null, error));
		currentRowError.set(Boolean.TRUE);
	}
}
