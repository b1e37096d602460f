/*
 * Serves two kinds of picker data from stored custom-table records, depending on whether the
 * request names a table. Without a tableId it looks up the custom tables registered for the module
 * name and key and returns three-element string rows. With a tableId it looks up that table's
 * columns and returns one map per column with "value", "text" and "id" entries. The result always
 * comes back as a list, which is empty when nothing matches.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbColumnService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.NameUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 获取自定义表的明细表或字段的Service
 */
public class SysFormDbTableColumnListService implements IXMLDataBean {

	/**
	 * Injected through its setter and used only in the column branch, where it finds the columns
	 * that belong to a table.
	 */
	private ISysFormDbColumnService sysFormDbColumnService;

	public void setSysFormDbColumnService(
			ISysFormDbColumnService sysFormDbColumnService) {
		this.sysFormDbColumnService = sysFormDbColumnService;
	}

	/**
	 * Injected through its setter and used only in the table branch, where it finds the tables for
	 * a module name and key.
	 */
	private ISysFormDbTableService sysFormDbTableService;

	public void setSysFormDbTableService(
			ISysFormDbTableService sysFormDbTableService) {
		this.sysFormDbTableService = sysFormDbTableService;
	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Object> rtn = new ArrayList<Object>();
		// When StringUtil.isNull reports tableId as empty, the method lists tables. Otherwise
		// tableId is taken as a table's id, and its columns are listed.
		String table = requestInfo.getParameter("tableId"); //table , column 的ID
		if (StringUtil.isNull(table)) {
			String modelName = requestInfo.getParameter("fdModelName"); //模块名称
			String key = requestInfo.getParameter("fdKey"); //模板前缀
			HQLInfo info = new HQLInfo();
			// Both fdModelName and fdKey must match. A missing parameter is still bound as a query
			// parameter, so it does not widen the search.
			info.setWhereBlock("fdModelName = :modelName and fdKey = :key");
			info.setParameter("modelName", modelName);
			info.setParameter("key", key);
			List<?> list = sysFormDbTableService.findList(info);
			if (!ArrayUtil.isEmpty(list)) {
				for (Iterator<?> it = list.iterator(); it.hasNext();) {
					SysFormDbTable t = (SysFormDbTable) it.next();
					String[] tab = new String[3];
					tab[0] = t.getFdId();
					tab[1] = t.getFdName();
					// The display label joins the name and the physical table with " - ". For
					// example, name "Order" and table "T_ORDER" give "Order - T_ORDER".
					// String.valueOf turns a null name into the text "null" instead of throwing.
					tab[2] = new StringBuilder(String.valueOf(t.getFdName())).append(" - ")
							.append(t.getFdTable()).toString();
					rtn.add(tab);
				}
				return rtn;
			}

		} else {
			HQLInfo info = new HQLInfo();
			// Columns are matched through their parent table's id, so only the columns of the
			// requested table come back.
			info.setWhereBlock("fdParent.fdId = :tableId");
			info.setParameter("tableId", table);
			List<?> list = sysFormDbColumnService.findList(info);
			if (!ArrayUtil.isEmpty(list)) {
				for (Iterator<?> it = list.iterator(); it.hasNext();) {
					SysFormDbColumn c = (SysFormDbColumn) it.next();
					HashMap<String, String> col = new HashMap<String, String>();
					// The "value" entry is the stored column name passed through NameUtil.getName,
					// while "text" keeps the display name.
					col.put("value", NameUtil.getName(c.getFdColumn()));
					col.put("text", c.getFdName());
					col.put("id", c.getFdId());
					rtn.add(col);
				}
				return rtn;
			}
		}
		// Reached only when the query returned no rows, so the caller gets an empty list rather
		// than null.
		return rtn;
	}
}
