/*
 * Stores interface call logs and exports them to Excel. exportData reads the request's sort column
 * and direction and keeps the column only if it is a plain property path. It appends " desc" for
 * "down" and runs the caller's HQL through the DAO, capped at 5000 rows. buildWorkBook then writes
 * one sheet with five localized columns, filling each row's values in the same order the columns
 * are added.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingInterfaceLogDao;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingInterfaceLog;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingInterfaceLogService;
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

public class SysModelingInterfaceLogServiceImp extends ExtendDataServiceImp
		implements ISysModelingInterfaceLogService {

	protected Logger logger = LoggerFactory
			.getLogger(SysModelingInterfaceLogServiceImp.class);

	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		// Relies on the base DAO being an ISysModelingInterfaceLogDao; any other DAO makes the
		// cast throw ClassCastException.
		return ((ISysModelingInterfaceLogDao) getBaseDao())
				.createHbmQuery(hqlInfo);
	}

	/**
	 * 数据导出excel
	 */
	@Override
	public void exportData(HQLInfo hqlInfo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// only plain property paths may reach the HQL order clause
		if (orderby != null && !orderby.matches("[\\w.]+")) {
			orderby = null;
		}
		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		// e.g. orderby=fdName&ordertype=DOWN gives "fdName desc"; a rejected or missing column
		// leaves the order null.
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		Query query = createHbmQuery(hqlInfo);
		// Only the first 5000 matching rows are exported; any further rows are left out without
		// notice.
		query.setFirstResult(0);
		query.setMaxResults(5000);
		List<SysModelingInterfaceLog> exportList = query.list();

		ExcelOutputImp output = new ExcelOutputImp();
		String title = ResourceUtil
				.getString("sys-modeling-base:table.modelingInterfaceLog")
				+ ResourceUtil.getString("sys-modeling-base:btn.exportData")
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		output.output(
				buildWorkBook(request.getLocale(), exportList, title),
				request, response);
	}

	/**
	 * 导出数据编辑
	 * 
	 * @param locale
	 * @param exportList
	 * @param title
	 * @return
	 */
	private WorkBook buildWorkBook(Locale locale,
			List<SysModelingInterfaceLog> exportList, String title) {
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		sheet.setTitle(title);

		// 设置表头
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingInterfaceLog.docCreator", "String",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingInterfaceLog.docCreateTime", "DateTime",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingInterfaceLog.fdName", "String",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingInterfaceLog.fdConsumeTime",
				"String", locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingInterfaceLog.fdStatus", "String",
				locale));

		// 设置内容
		List<Object[]> contentList = new ArrayList<Object[]>();
		for (SysModelingInterfaceLog model : exportList) {
			Object[] values = new Object[5];
			// Each log must have a creator; a null creator throws NullPointerException and aborts
			// the export.
			values[0] = model.getDocCreator().getFdName();
			// The creation time goes in as a Date for the DateTime column, while consume time
			// becomes text such as "120ms".
			values[1] = model.getDocCreateTime();
			values[2] = model.getFdName();
			values[3] = model.getFdConsumeTime() + "ms";
			String fdStatus = "";
			// The status label comes from the sys_modeling_interface_exec enumeration; a failed
			// lookup is logged and leaves the cell empty instead of stopping the export.
			try {
				fdStatus = EnumerationTypeUtil
						.getColumnEnumsLabel(
								"sys_modeling_interface_exec", model.getFdStatus() + "");
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			values[4] = fdStatus;
			contentList.add(values);
		}
		sheet.setContentList(contentList);
		workbook.addSheet(sheet);
		workbook.setFilename(title);
		return workbook;
	}

	/**
	 * 本地转换
	 * 
	 * @param messageKey
	 * @return
	 */
	private Column buildColumn(String messageKey, String type, Locale locale) {
		// Resolves the header text in the requester's locale.
		Column col = new Column();
		col.setTitle(ResourceUtil.getString(messageKey, locale));
		col.setType(type);
		return col;
	}

}
