/*
 * Static helpers for formulas. Three of them query a database over plain JDBC, on a connection
 * from a DataSet named by dataSourceStr. Each of these returns null for blank input or on any
 * error, which is logged, and closes the result set, statement and connection in finally. The
 * other two reformat date strings between patterns, and formatDateTime applies
 * formatDateTimeString to a single value or to each item of a JSON array or object array.
 */
package com.selnotix.kmss.tic.core.formula.provider.function;

import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class TableFunction {

	private static final Log logger = LogFactory.getLog(TableFunction.class);
	
	private static DataSource dataSource = null;

	/**
	 * 自定义函数：根据属性查询任意表任意列某行值
	 * @param table 查询的表名
	 * @param attributeInName 已知列属性名
	 * @param attributeInValue 已知列属性值
	 * @param attributeOutName 被查询的列名
	 * @param dataSourceStr 数据源
	 * @return
	 */
	public static String getAttributeByArritbute(String table, String attributeInName,
			String attributeInValue, String attributeOutName, String dataSourceStr) {
		
		// Table, both column names and the input value must all be non-blank; otherwise null is
		// returned without touching the database.
		if (StringUtil.isNotNull(table) && StringUtil.isNotNull(attributeInName) 
				&& StringUtil.isNotNull(attributeInValue) && StringUtil.isNotNull(attributeOutName)) {
			
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				// Only the input value is bound as a parameter; table and column names go into the
				// text, e.g. table T, in column a, out column b gives "select b from T where a=?
				// ".
				String sql = new StringBuilder("select ").append(attributeOutName)
						.append(" from ").append(table).append(" where ")
						.append(attributeInName).append("=").append("? ").toString();
				
				conn = getDataSource(dataSourceStr);
				
				ps = conn.prepareStatement(sql);
				ps.setObject(1, attributeInValue);
				rs = ps.executeQuery();
				// Only the first column of the first matching row is read; no row, or a SQL NULL,
				// gives null.
				if (rs.next()) {
					Object outValue = rs.getObject(1);
					return outValue == null ? null : String.valueOf(outValue);
				}
				
			} catch (Exception e) {
				logger.error("查询任意表异常", e);
			} finally {
				JdbcUtils.closeResultSet(rs);
				JdbcUtils.closeStatement(ps);
				JdbcUtils.closeConnection(conn);
			}
		}
		
		return null;
	}
	
	

	/**
	 * 自定义函数：根据SQL动态执行任意查询，并返回给定表的所有的记录，格式为:[JSONObject1,JSONObject2...]
	 * @param sql
	 * @param dataSourceStr
	 * @return
	 */
	 public static JSONArray getAllRecoredBySql(String sql, String dataSourceStr) {
		
		if(StringUtil.isNotNull(sql)) {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = getDataSource(dataSourceStr);
				ps = conn.prepareStatement(sql);
		    	rs = ps.executeQuery();
		    	JSONArray array = new JSONArray();
		    	// Each row becomes a JSONObject keyed by column label, the alias if one is given,
		    	// with every value read as a string; a query with no rows gives an empty array,
		    	// not null.
		    	ResultSetMetaData rsmd = rs.getMetaData();
	            int count = rsmd.getColumnCount();
		    	if(count > 0){
		    		while (rs.next()) {
		    			JSONObject obj = new JSONObject();
		    			for (int i = 1; i <= count; i++ ){
		    				String columnName = rsmd.getColumnLabel(i);
		    				String value = rs.getString(columnName);
		    				obj.put(columnName, value);
		    			}
		    			array.add(obj);
		    		}
		    		
		    		return array;
		    	}

		    	return array;
			}catch (Exception e) {
				logger.error("查询任意表异常", e);
			} finally {
				JdbcUtils.closeResultSet(rs);
				JdbcUtils.closeStatement(ps);
				JdbcUtils.closeConnection(conn);
			}
		}
		return null;
	}

	/**
	 * 自定义函数：根据SQL动态执行任意查询，并返回给定表的某列的值
	 * @param sql
	 * @param dataSourceStr
	 * @return
	 */
	 public static String getAttributeBySql(String sql, String dataSourceStr) {
		if(StringUtil.isNotNull(sql)) {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = getDataSource(dataSourceStr);
				ps = conn.prepareStatement(sql);
		    	rs = ps.executeQuery();
				// Reads the first column of the first row of caller-supplied SQL, which runs
				// without parameters; no row or a SQL NULL gives null.
				if (rs.next()) {
					Object objValue = rs.getObject(1);
					return objValue == null ? null : String.valueOf(objValue);
				}

			}catch (Exception e) {
				logger.error("查询任意表异常", e);
			} finally {
				JdbcUtils.closeResultSet(rs);
				JdbcUtils.closeStatement(ps);
				JdbcUtils.closeConnection(conn);
			}
		}
		
		return null;
	}

	 public static Connection getDataSource(String dataSourceStr) {
		DataSet dataSet = null;
		try {
			dataSet = new DataSet(dataSourceStr);
		} catch (Exception e) {
			// Failure to build the DataSet is rethrown unchecked; the query methods catch it and
			// return null.
			throw new RuntimeException(e);
		}

		return dataSet.getConnection();
	}
	 
	 
	 
	public static String formatDateTimeString(String value, String sourceFormat, String resultFormat){
	
		// A blank value gives null; blank source or result formats default to yyyyMMdd.
		if(StringUtil.isNull(value)) {
			return null;
		}
		
		if(StringUtil.isNull(sourceFormat)){
			sourceFormat = "yyyyMMdd";
		}
		
		if(StringUtil.isNull(resultFormat)){
			resultFormat = "yyyyMMdd";
		}
		
		Date date = null;
		// The pseudo-format "timeStamp" means epoch milliseconds; a non-numeric value makes
		// Long.parseLong throw NumberFormatException, which is not caught in this method.
		if(sourceFormat.equals("timeStamp")){
			date = new Date(Long.parseLong(value));
		} else {
			SimpleDateFormat sourceFormater = null;
			// Patterns starting with EEE are parsed with the English locale so English day and
			// month names match whatever the default locale is.
			if(sourceFormat!=null && sourceFormat.startsWith("EEE")){
				sourceFormater = new SimpleDateFormat(sourceFormat,Locale.ENGLISH);
			} else {
				sourceFormater = new SimpleDateFormat(sourceFormat);
			}
					
			try {
				date = sourceFormater.parse(value);
			} catch (ParseException e) {
				e.printStackTrace();
				logger.error(e);
				// A value that cannot be parsed is returned unchanged, not null.
				return value;
			}
		}
		
		// "timeStamp" as result gives epoch milliseconds as text; any other pattern is formatted
		// with the default locale, e.g. yyyyMMdd to yyyy-MM-dd only inserts the dashes.
		if(resultFormat.equals("timeStamp")){
			return date.getTime()+"";
		} else {
		
			SimpleDateFormat resultFormater = new SimpleDateFormat(resultFormat);
			return resultFormater.format(date);
		}
		
	}
	
	public static Object formatDateTime(Object value, String sourceFormat, String resultFormat){
		
		// A JSONArray gives a JSONArray and an Object[] gives a String[] of the same length, with
		// null items kept null; anything else is formatted through its toString.
		Object result = "";
		if(value == null){
			return null;
		} else if (value instanceof JSONArray) {
			JSONArray valueArray = (JSONArray) value;
			JSONArray resultArray = new JSONArray();
			for(int i=0;i<valueArray.size();i++){
				String source = valueArray.getString(i);
				resultArray.add(formatDateTimeString(source,sourceFormat,resultFormat));
			}
			result = resultArray;
			
		} else if (value instanceof Object[]){
			Object[] valueArray = (Object[])value;
			String[] resultArray = new String[valueArray.length];
			for(int i=0;i<valueArray.length;i++){
				String source = valueArray[i] == null ? null : valueArray[i].toString();
				resultArray[i] = formatDateTimeString(source,sourceFormat,resultFormat);
			}
			result = resultArray;
			
		} else {
			result =  formatDateTimeString(value.toString(),sourceFormat,resultFormat);
		} 

		return result;
		
	}
	
	public static void main(String[] args) throws ParseException  {
		
		SimpleDateFormat parserSDF=new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy");

		Date date = parserSDF.parse("Wed Oct 16 00:00:00 CEST 2013");
		System.out.println(date);
	}
}
