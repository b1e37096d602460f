/*
 * Serves operation-log records and exports them as a spreadsheet. exportData turns the request's
 * sort parameters into an order-by clause and runs the query through the log DAO. It hands the
 * rows to buildWorkBook, which lays out five localized columns and one row per log. ExcelOutputImp
 * then writes the workbook to the response.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingOperLogDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingOperLog;
import com.selnotix.kmss.sys.modeling.base.service.IModelingOperLogService;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingOperLogServiceImp extends ExtendDataServiceImp implements IModelingOperLogService {
	private static Logger logger = LoggerFactory.getLogger(ModelingOperLogServiceImp.class);

	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		// The DAO is cast here, so the injected DAO must implement IModelingOperLogDao or this
		// throws ClassCastException.
		return ((IModelingOperLogDao) getBaseDao()).createHbmQuery(hqlInfo);
	}

	@Override
	public void exportData(HQLInfo hqlInfo, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// only property paths are allowed in the order by clause
		if (orderby != null && !orderby.matches("[\\w.]+")) {
			orderby = null;
		}
		// Only "down", in any case, reverses the order, and only while a valid orderby remains.
		// For example, orderby "fdCreateTime" with ordertype "DOWN" yields "fdCreateTime desc",
		// while an orderby of "a b" is set to null before use.
		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		Query query = createHbmQuery(hqlInfo);
		// The export is capped at the first 5000 rows of the sorted result.
		query.setFirstResult(0);
		query.setMaxResults(5000);

		List<ModelingOperLog> exportList = query.list();

		ExcelOutputImp output = new ExcelOutputImp();
		// The title is both the sheet title and the file name, and it ends in a yyyyMMddHHmm
		// timestamp of the moment of export.
		String title = ResourceUtil.getString("sys-modeling-base:table.modelingOperLog")
				+ ResourceUtil.getString("sys-modeling-base:btn.exportData")
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

		output.output(buildWorkBook(request.getLocale(), exportList, title), request, response);
	}
	
	private WorkBook buildWorkBook(Locale locale, List<ModelingOperLog> exportList, String title) {
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);

		Sheet sheet = new Sheet();

		sheet.setTitle(title);

		sheet.addColumn(buildColumn("sys-modeling-base:modelingOperLog.fdCreator", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingOperLog.fdIp", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingOperLog.fdOperItemName", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingOperLog.subject", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingOperLog.fdCreateTime", "DateTime", locale));

		List<Object[]> contentList = new ArrayList<Object[]>();
		for (ModelingOperLog model : exportList) {
			// Array positions must match the order in which the columns were added above: creator,
			// IP, app-item, subject, create time.
			Object[] values = new Object[5];

			values[0] = model.getFdCreator().getFdName();
			values[1] = model.getFdIp();
			values[2] = model.getFdAppName() +"-"+ model.getFdOperItemName();
			// If the method label lookup throws, the error is logged and the subject starts with
			// an empty label instead of failing the whole export.
			String fdMethod = "";
			try {
				fdMethod = EnumerationTypeUtil.getColumnEnumsLabel("modeling_oper_log_method", model.getFdMethod());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			values[3] = fdMethod +"-"+ model.getFdModuleName() + "-" + model.getFdDataName();
			
			values[4] = model.getFdCreateTime();

			contentList.add(values);
		}

		sheet.setContentList(contentList);
		workbook.addSheet(sheet);

		workbook.setFilename(title);

		return workbook;
	}

	/**
	 * The column title is the message for messageKey in the given locale; the type is passed
	 * through as given, here "String" or "DateTime".
	 */
	private Column buildColumn(String messageKey, String type, Locale locale) {
		Column col = new Column();
		col.setTitle(ResourceUtil.getString(messageKey, locale));
		col.setType(type);
		return col;
	}

}
