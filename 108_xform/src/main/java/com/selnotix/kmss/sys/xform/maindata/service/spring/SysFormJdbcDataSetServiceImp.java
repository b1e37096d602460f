/*
 * Answers an HTTP request with a JSON description of the columns of one database table.
 * loadDbtableDatas reads the data-source id and the table name from request parameters, then opens
 * a connection through getCreateConn. It runs a select on the table and turns the result metadata
 * into entries holding column name, type and display size. The CompDbcp record behind the data
 * source is fetched from the Hibernate session twice: once for the connection settings and once
 * for the database type written into the reply. Every outcome, success or failure, is written to
 * the response as one JSON object whose status is "00" or "01".
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import bsh.This;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormJdbcDataSetService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormJdbcDataSetServiceImp extends BaseServiceImp implements ISysFormJdbcDataSetService {
	private static final Log logger = LogFactory.getLog(This.class);

	// 表名只允许由字母、数字及 _ $ . # 组成，防止拼接SQL时被注入
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[\\p{L}\\p{N}_$.#]+");

	@Override
	public void loadDbtableDatas(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdDataSource = request.getParameter("fdDataSource");
		String fdDbtable = request.getParameter("fdDbtable");
		JSONObject result = new JSONObject();
		// Both parameters must be present, and the table name must match TABLE_NAME_PATTERN before
		// it is joined into SQL. For example, "HR.EMPLOYEE" passes, while "emp; x" fails on the
		// space and the semicolon and goes straight to the message2 error.
		if(StringUtil.isNotNull(fdDataSource) && StringUtil.isNotNull(fdDbtable) && isValidTableName(fdDbtable)){
			String fdSqlExpression = (new StringBuilder()).append("select * from ").append(fdDbtable).toString();
			Connection conn = null;
			PreparedStatement pstmtAllCol = null;
			ResultSet rsAllCol = null;
			PreparedStatement pstmtCol = null;
			ResultSet rsCol = null;
			try{
                //如果fdDataSource为空，取默认系统数据源
                if (StringUtil.isNotNull(fdDataSource)) {
                	conn = getCreateConn(fdDataSource);
                } else {
                	conn = ((org.hibernate.engine.spi.SessionImplementor) getSession()).connection();
                }

				// Only the metadata of this query is read below and no rows are iterated, so the
				// reply lists the columns even when the table is empty.
				pstmtAllCol = conn.prepareStatement(fdSqlExpression);
				rsAllCol = pstmtAllCol.executeQuery();
				if(rsAllCol != null){
					JSONArray datas = new JSONArray();
					ResultSetMetaData metaData = rsAllCol.getMetaData();
					int length = metaData.getColumnCount();
					for(int i =1; i<=length;i++){
						JSONObject data = new JSONObject();
						data.put("columnName",metaData.getColumnLabel(i));
						data.put("columnType",metaData.getColumnTypeName(i));
						// The display size is sent as a string rather than as a number.
						data.put("length",String.valueOf(metaData.getColumnDisplaySize(i)));
						datas.add(data);
					}
					result.put("status","00");
					result.put("datas",datas);
					// Loads the CompDbcp record a second time to report its database type
					// alongside the columns.
					result.put("dbtype",getCompDbcpType(fdDataSource));
				}else{
					result.put("status","01");
					result.put("errlog", ResourceUtil.getString(request, "sysFormMainDataInsystem.jdbcDataSet.message3", "sys-xform-maindata", new String[]{fdDbtable}));
				}
			}catch(Exception e){
				// Every failure ends here with status "01" and the exception text appended to the
				// message. This includes an unknown data-source id, because its null CompDbcp
				// makes getCreateConn throw.
				logger.error("方法loadDbtableDatas获取数量列表发生异常："+e);
				result.put("status","01");
				result.put("errlog",ResourceUtil.getString("sysFormMainDataInsystem.jdbcDataSet.message1","sys-xform-maindata")+e);
			}finally {
				// Everything is closed here whatever happened. JdbcUtils ignores null arguments,
				// so resources that were never opened are skipped.
				JdbcUtils.closeResultSet(rsAllCol);
				JdbcUtils.closeStatement(pstmtAllCol);
				JdbcUtils.closeResultSet(rsCol);
				JdbcUtils.closeStatement(pstmtCol);
				JdbcUtils.closeConnection(conn);
			}
		}else{
			result.put("status","01");
			result.put("errlog",ResourceUtil.getString("sysFormMainDataInsystem.jdbcDataSet.message2","sys-xform-maindata"));
		}
		// The encoding must be set before getWriter is obtained, or it would not apply to the JSON
		// text written below.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(result.toString());
	}

	private boolean isValidTableName(String tableName) {
		return TABLE_NAME_PATTERN.matcher(tableName).matches();
	}

	private Session getSession(){
		return getBaseDao().getHibernateSession();
	}

	/**
	 * Opens a new connection with DriverManager, using the driver, URL and credentials stored on
	 * the CompDbcp record. The driver class is loaded first so it can register itself. The caller
	 * owns the returned connection and closes it.
	 */
	private Connection getCreateConn(String fdDataSource) throws Exception {
		CompDbcp compDbcps = getCompDbcp(fdDataSource);
		ClassUtils.forName(compDbcps.getFdDriver());
		return DriverManager.getConnection(compDbcps.getFdUrl(), compDbcps.getFdUsername(),compDbcps.getFdPassword());
	}

	private String getCompDbcpType(String fdDataSource) {
		CompDbcp compDbcps = getCompDbcp(fdDataSource);
		return compDbcps.getFdType();
	}

	/**
	 * Looks up the data-source record by primary key in the current Hibernate session. The result
	 * is null when no record has that id.
	 */
	private CompDbcp getCompDbcp(String fdDataSource) {
		return getSession().get(CompDbcp.class,fdDataSource);
	}
}
