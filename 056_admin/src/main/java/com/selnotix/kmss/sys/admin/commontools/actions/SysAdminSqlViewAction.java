/*
 * Generates a SQL script that replaces a module's local tables with views onto tables in another
 * database. index fills the request with the detected database type, the modules declared by
 * "views" extensions of the commontools point, and the submitted form values. genSql does the same
 * and then builds the script into the "genSql" attribute. For each selected module it looks up the
 * table list, builds a remote table reference from dblink, schema and database type, and expands a
 * per-table template. Exceptions become messages and send the request to the "failure" forward.
 */
package com.selnotix.kmss.sys.admin.commontools.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAdminSqlViewAction extends BaseAction {

	@Override
    protected ActionForward unspecified(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        return this.index(mapping, form, request, response);
    }
	
	/**
	 * Saves the return page even when there is no error, then picks "view" or "failure" depending
	 * on whether binding threw.
	 */
	public ActionForward index(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
        TimeCounter.logCurrentTime("Action-index",true,getClass());
        KmssMessages messages = new KmssMessages();
        try {
            bindValue(request);        	
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        TimeCounter.logCurrentTime("Action-index",false,getClass());
        if(messages.hasError()) {
            return mapping.findForward("failure");
        }
        else {
            return mapping.findForward("view");
        }
    }
	
	public ActionForward genSql(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception {
        TimeCounter.logCurrentTime("Action-index",true,getClass());
        KmssMessages messages = new KmssMessages();
        try {
            bindValue(request);
            // bindValue runs first, so the form values are echoed back even if script generation
            // throws.
            genSql(request);
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        TimeCounter.logCurrentTime("Action-index",false,getClass());
        if(messages.hasError()) {
            return mapping.findForward("failure");
        }
        else {
            return mapping.findForward("view");
        }
    }

	
	private void genSql(HttpServletRequest request) {
		
		StringBuilder sb = new StringBuilder();
		String dblink = request.getParameter("dblink");
		String schema = request.getParameter("schema");
		// At least one of dblink and schema is needed to name the remote table.
		if (StringUtil.isNull(dblink) && StringUtil.isNull(schema)) {
			throw new RuntimeException("dblink 和 schema 不能都为空");
		}
		String[] moduels = request.getParameterValues("modules");
		if (moduels != null && moduels.length > 0) {
			for (int j = 0; j < moduels.length; j++) {
				
				String module = moduels[j];
				String[] tables = getTables(module);
				
				if (tables != null) {
					for (int i=0; i<tables.length; i++) {
						String table = tables[i];
						String refTable = "";
						//dblink为空，说明模块在同一个实例中				
						if (StringUtil.isNull(dblink)) {
							refTable = schema + "." + table;
						}else {
							
							// getDbType returns a capitalised name such as "Oracle", so it is
							// lower-cased before comparing. A type that matches none of the four
							// leaves refTable empty.
							String dbtype = getDbType();
							
							if (dbtype.toLowerCase().equals("oracle")) {
								// For example, table sys_log_app with dblink LNK gives
								// "sys_log_app@LNK" on Oracle, "LNK.<schema>.sys_log_app" on SQL
								// Server and "LNK.sys_log_app" on DB2.
								refTable = table + "@" + dblink;
							}
							else if (dbtype.toLowerCase().equals("sqlserver")) {				
								refTable = dblink + "." + schema + "." + table;
							}
							else if (dbtype.toLowerCase().equals("db2")) {
								refTable = dblink +"." + table;
							}
							else if (dbtype.toLowerCase().equals("mysql")) {
								if (StringUtil.isNull(schema)) {
									throw new RuntimeException("MySQL 数据库下 schema 不能为空");
								}
								refTable = schema +"." + table;
							}
						}
						// The template is rebuilt for each table from the s_data and s_drop flags,
						// then both placeholders are replaced with this table's names.
						String view = viewSqlTemplate(request);
						view = view.replace( "[tablename]", table);
						view = view.replace("[reftable]", refTable);
						sb.append(view);
					}					
				}
			}
		}
		request.setAttribute("genSql", sb.toString());
	}
	
	/**
	 * Returns the "tables" values of the first "views" extension whose "module" equals the given
	 * name. It returns null when none matches, and that module then adds nothing to the script.
	 */
	private String[] getTables(String module) {
		IExtension[] extensions = Plugin
				.getExtensions(
						"com.selnotix.kmss.sys.admin.commontools",
						"*", "views");
		for (int i=0; i< extensions.length; i++) {
			String mod = Plugin.getParamValue(extensions[i], "module").toString();
			if (mod.equals(module)) {
				Object[] values = Plugin.getParamValues(extensions[i], "tables").toArray();
				String[] result = new String[values.length];
				
				for(int j=0; j<values.length; j++){
					result[j] = values[j].toString();
				}
				return result;
			}			
		}
		return null;
	}
	
	private String viewSqlTemplate(HttpServletRequest request) {
		String view="";
		// The order matters: data is copied to the remote table before the local table is dropped,
		// and the drop comes before a view with the same name is created.
		if (request.getParameter("s_data") != null && request.getParameter("s_data").equals("true")) {
			view +="-- 导入数据到中心数据库  \r\n"
				+"insert into [reftable] select * from [tablename];\r\n";
		}
		if (request.getParameter("s_drop") != null && request.getParameter("s_drop").equals("true")) {
			view += "-- 删除本地表 \r\n"
				+"drop table [tablename];\r\n";					
		}
		// The create-view statement is always emitted, while the insert and drop parts appear only
		// when their flag is exactly "true".
		view +="-- 在本地创建视图  \r\n"
			+"create view [tablename] as select * from [reftable];\r\n";
		return view;
	}

	/**
	 * Copies the submitted values into request attributes so the page can redisplay them after
	 * either action.
	 */
	private void bindValue(HttpServletRequest request) {
        request.setAttribute("dbtype", getDbType());
        request.setAttribute("modules", this.getExtension(request
                .getParameterValues("modules")));
        request.setAttribute("dblink", request.getParameter("dblink"));
		request.setAttribute("schema", request.getParameter("schema"));
		request.setAttribute("s_data", request.getParameter("s_data"));
		request.setAttribute("s_drop", request.getParameter("s_drop"));
    }

	private String getDbType() {
		String dbtype = "";
		// Picks the type by a case-insensitive substring of the configured Hibernate dialect; for
		// example, org.hibernate.dialect.OracleDialect yields "Oracle". A dialect matching none of
		// the four yields "".
		String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
		if (dialect.toLowerCase().indexOf("sqlserver") > 0)
			dbtype = "SqlServer";
		else if (dialect.toLowerCase().indexOf("mysql") > 0)
			dbtype = "Mysql";
		else if (dialect.toLowerCase().indexOf("oracle") > 0)
			dbtype = "Oracle";
		else if (dialect.toLowerCase().indexOf("db2") > 0)
			dbtype = "DB2";

		return dbtype;
	}

	/**
	 * Returns one {module, "true"/"false"} pair per "views" extension, marking whether that module
	 * is among the submitted ones.
	 */
	private List<String[]> getExtension(String[] selected) {

        List<String[]> modules = new ArrayList<String[]>();
        IExtension[] extensions = Plugin.getExtensions(
                "com.selnotix.kmss.sys.admin.commontools", "*", "views");

        for (int i = 0; i < extensions.length; i++) {
            String[] value=new String[2];
            value[0] = Plugin.getParamValue(extensions[i], "module").toString();
            value[1]=this.isSelected(selected, value[0]).toString();
            modules.add(value);

        }

        return modules;
    }

	private Boolean isSelected(String[] selected, String val) {
		// When no modules were submitted, every module is marked as selected.
		if (selected == null || selected.length == 0) {
			return true;
		}
		
		for (int i=0; i< selected.length; i++) {
			if (selected[i].equals(val)) {
				return  true;
			}
		}
		
		return false;
	}
}
