/*
 * Pages the raw rows of a table in a configured data source for display. findPageByData first
 * checks the table name and requires that both the temp function and the data source exist. It
 * then counts the rows, reads one primary key column from JDBC metadata, and builds
 * dialect-specific paging SQL by filling placeholders in a template. The rows come back as maps
 * from column name to value. Each helper opens its own DataSet on the data source name and closes
 * it again, so one request opens several separate connections in turn.
 */
package com.selnotix.kmss.tic.core.sync.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;
import com.selnotix.kmss.tic.core.sync.service.ITicCoreSyncTempFuncService;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreSyncTempFuncServiceImp extends BaseServiceImp implements ITicCoreSyncTempFuncService {

    private static final Log logger = LogFactory.getLog(TicCoreSyncTempFuncServiceImp.class);

    // 表名只允许字母、数字、下划线、点、$和#，防止拼接SQL时被注入
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("^[\\w.$#]+$", Pattern.UNICODE_CHARACTER_CLASS);

    /**
     * Data source lookup service, injected through its setter.
     */
    protected ICompDbcpService compDbcpService;

    @Override
    public Page findPageByData(String dbID, String tableName, String tempId, int pageno, int rowsize, String orderby) throws Exception {
        // A non-null table name containing any character outside the pattern, for example a space
        // or a quote, returns an empty page before any database is touched.
        if (tableName != null && !TABLE_NAME_PATTERN.matcher(tableName.trim()).matches()) {
            return Page.getEmptyPage();
        }
        TicCoreSyncTempFunc ticCoreSyncTempFunc = (TicCoreSyncTempFunc) findByPrimaryKey(tempId);
        CompDbcp compDbcp = (CompDbcp) compDbcpService.findByPrimaryKey(dbID);
        Page page = new Page();
        // The temp function only has to exist; none of its fields are used to build the query.
        if (ticCoreSyncTempFunc != null && compDbcp != null) {
            int total = getTotalCount(compDbcp, tableName);
            String primaryKey = getPrimaryKeysName(compDbcp, tableName);
            page.setRowsize(rowsize);
            page.setPageno(pageno);
            page.setTotalrows(total);
            // Row size, page number and total are set before excecute, and the SQL below is built
            // from values read back from the page rather than from the raw arguments.
            page.excecute();
            String pageSql = this.getfindListSql(page.getStart(), page.getRowsize(), page.getPageno(), tableName, compDbcp.getFdType(), primaryKey, total);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // For a database type that getfindListSql does not recognise, the SQL is empty, so the
            // page gets an empty list instead of failing.
            if (StringUtil.isNotNull(pageSql)) {
                list = this.findPage(pageSql, compDbcp);
            }
            page.setList(list);
        } else {
            page = Page.getEmptyPage();
        }
        return page;
    }


    /**
     * 获取表的主键名称
     *
     * @param compDbcp
     * @param tableName
     * @return
     * @throws Exception
     */
    private String getPrimaryKeysName(CompDbcp compDbcp, String tableName) throws Exception {
        DataSet dataSet = new DataSet(compDbcp.getFdName());
        DatabaseMetaData dbmd = dataSet.getConnection().getMetaData();
        // The lookup passes null for catalog and schema and uses the upper-cased, trimmed name.
        // For a composite key the loop keeps only the last column returned; with no key it returns
        // null, and the paging SQL then has no ORDER BY.
        ResultSet rs = dbmd.getPrimaryKeys(null, null, tableName.toUpperCase().trim());
        String keyName = null;
        while (rs.next()) {
            keyName = rs.getString("COLUMN_NAME");
        }
        dataSet.close();
        return keyName;
    }

    /**
     * 获取数据条数
     *
     * @param compDbcp
     * @param tableName
     * @return
     * @throws Exception
     */
    private int getTotalCount(CompDbcp compDbcp, String tableName) throws Exception {
        DataSet dataSet = null;
        ResultSet rs = null;
        Statement statement = null;
        int totalCount = 0;
        try {
            dataSet = new DataSet(compDbcp.getFdName());
            // The table name is appended verbatim, so callers must pass a name that was already
            // checked against TABLE_NAME_PATTERN.
            StringBuilder sqlStr = new StringBuilder("select count(*) from ");
            sqlStr.append(tableName);
            String findCountSql = sqlStr.toString();
            statement = dataSet.getStatement();
            rs = statement.executeQuery(findCountSql);
            while (rs.next()) {
                totalCount = rs.getInt(1);
            }
            return totalCount;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        } finally {
            // Each resource is closed in its own try block, in the order result set, statement,
            // data set, so a failure closing one still closes the others.
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                    statement = null;
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            if (dataSet != null) {
                try {
                    dataSet.close();
                    dataSet = null;
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 获取分页查询语句
     *
     * @param start
     * @param rowsize
     * @param pageno
     * @param tableName
     * @param dbType
     * @param primaryKey
     * @param total
     * @return
     */
    private String getfindListSql(int start, int rowsize, int pageno, String tableName, String dbType, String primaryKey, int total) {
        String findPageSql = "";
        // When there is no primary key, both ORDER BY clauses are empty strings and the rows come
        // back in whatever order the database returns.
        String orderBy = StringUtil.isNotNull(primaryKey) ? new StringBuilder("ORDER BY ").append(primaryKey).append(" ASC").toString() : "";
        String orderByDesc = StringUtil.isNotNull(primaryKey) ? new StringBuilder("ORDER BY ").append(primaryKey).append(" DESC").toString() : "";
        // Example: rowsize 10 and pageno 3 give preNum 20 and curNum 30, so the Oracle and DB2
        // templates select row numbers 21 to 30; pageno 0 makes curNum equal to rowsize, so the
        // first page is returned.
        int preNum = (rowsize * (pageno - 1));
        int curNum = (rowsize * pageno == 0) ? rowsize : rowsize * pageno;
        // Only the MySQL type name is matched ignoring case; the other three must match exactly.
        if ("MY SQL".equalsIgnoreCase(dbType)) {
            // 开始数|返回的行数
            findPageSql = "SELECT * FROM !{tableName} !{orderBy} limit !{start} , !{rowsize} ";
        } else if ("MS SQL Server".equals(dbType)) {
            // 返回的行数|当前页行数|表名|orderBy; the last page returns only the rows left after preNum
            findPageSql = "SELECT * FROM (SELECT TOP !{pageRows} * from (SELECT TOP  !{curNum} * from !{tableName} !{orderBy}  ) A !{orderByDesc} ) C !{orderBy} ";
        } else if ("Oracle".equals(dbType)) {
            // 表名|orderBy|当前页行数|前页行数
            findPageSql = "SELECT * FROM ( SELECT B.* ,ROWNUM RN FROM ( SELECT * FROM !{tableName} !{orderBy} ) B WHERE ROWNUM <=!{curNum} ) WHERE RN> !{preNum} ";
        } else if ("DB2".equals(dbType)) {
            // orderBy|表名|前页行数|当前页行数
            findPageSql = "SELECT * FROM ( SELECT B.* ,ROWNUMBER() OVER(!{orderBy}) AS RN FROM (SELECT * FROM !{tableName}  ) AS B ) AS A WHERE A.RN > !{preNum} AND A.RN <= !{curNum} ";
        }
        // Every placeholder is replaced whether or not the chosen template uses it, so unused ones
        // have no effect. pageRows limits the last SQL Server page: total 25, rowsize 10 and
        // pageno 3 give min(10, 25 - 20) = 5.
        findPageSql = findPageSql.replace("!{start}", new StringBuilder().append(start).toString()).
                replace("!{rowsize}", new StringBuilder().append(rowsize).toString()).
                replace("!{pageRows}", new StringBuilder().append(Math.min(rowsize, total - preNum)).toString()).
                replace("!{curNum}", new StringBuilder().append(curNum).toString()).
                replace("!{preNum}", new StringBuilder().append(preNum).toString()).
                replace("!{tableName}", tableName).
                replace("!{orderByDesc}", orderByDesc).
                replace("!{orderBy}", orderBy);
        return findPageSql;

    }

    /**
     * Unlike getTotalCount, this method prints any failure and returns the rows gathered so far
     * instead of throwing, and it always closes the DataSet in finally.
     */
    private List findPage(String sql, CompDbcp compDbcp) throws Exception {
        DataSet dataSet = null;
        List<Map<String, Object>> resultTable = new ArrayList<Map<String, Object>>();
        try {
            dataSet = new DataSet(compDbcp.getFdName());
            ResultSet rs = dataSet.getStatement().executeQuery(sql);
            while (rs.next()) {
                ResultSetMetaData rsmd = rs.getMetaData();
                // Each row goes into a HashMap, so column order is lost, and a repeated column
                // name keeps only its last value.
                Map<String, Object> field = new HashMap<String, Object>();
                // JDBC columns are numbered from 1, hence i + 1.
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    String key = rsmd.getColumnName(i + 1);
                    Object value = rs.getObject(i + 1);
                    field.put(key, value);
                }
                resultTable.add(field);
            }
            return resultTable;
        } catch (Exception e) {
            e.printStackTrace();
            return resultTable;
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    public ICompDbcpService getCompDbcpService() {
        return compDbcpService;
    }

    public void setCompDbcpService(ICompDbcpService compDbcpService) {
        this.compDbcpService = compDbcpService;
    }

}
