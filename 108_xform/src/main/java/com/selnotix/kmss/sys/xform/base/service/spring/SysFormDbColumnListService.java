/*
 * Lists a database table's columns as string maps and adds key and relation details. The base
 * class calls getTableResultSet for the column metadata and getValue for each row to build
 * {column, dataType, type, maxLength}. It then calls filtData, which marks primary keys (falling
 * back to fd_id) and appends one map for each many-to-many link table. filtData also tags
 * foreign-key columns as manyToOne and names the data dictionary model when the referenced table
 * is registered. getSysDictMap builds the table-to-model lookup used for that naming.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.ClobStringType;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormDbColumnListService extends
        SysFormDbTableBaseService<Map<String, String>> implements IXMLDataBean {

    @SuppressWarnings("unchecked")
    private Map<String, SysDictModel> getSysDictMap() {
        Map<String, SysDictModel> map = new HashMap<String, SysDictModel>();
        SysDataDict dict = SysDataDict.getInstance();
        List<String> dictNames = dict.getModelInfoList();
        for (String name : dictNames) {
            SysDictModel model = dict.getModel(name);
            if (model != null
                    && StringUtil.isNotNull(model.getTable())) {
                map.put(model.getTable().toUpperCase(), model);
            }
        }
        map.put("SYS_ORG_ELEMENT",
                dict.getModel(
                        "com.selnotix.kmss.sys.organization.model.SysOrgElement"));
        return map;
    }

    @Override
    protected ResultSet getTableResultSet(RequestContext requestInfo,
            DatabaseMetaData dmd) throws Exception {
        String table = requestInfo.getParameter("table");
        String schema = null;
        String catalog = null;
        // Drivers without Connection.getSchema throw AbstractMethodError. Any failure here leaves
        // schema and catalog null, and also catalog when getSchema fails first, so the metadata
        // query does not narrow by them.
        try {
            // 驱动未实现getSchema时忽略
            schema = dmd.getConnection().getSchema();
            catalog = dmd.getConnection().getCatalog();
        } catch (AbstractMethodError abs) {

        } catch (Exception e) {
        }
        // A missing table parameter fails here on toUpperCase.
        ResultSet columns = dmd.getColumns(catalog, schema,
                table.toUpperCase(), "%");
        // The upper-cased name is tried first; for example, "km_doc" is tried as "KM_DOC". If it
        // has rows, the set is reopened because next() consumed the first row that getResultList
        // still needs. Otherwise the name is retried exactly as given.
        if (columns.next()) {
            try {
                columns.close();
            } catch (SQLException e) {
            }
            columns = dmd.getColumns(catalog, schema,
                    table.toUpperCase(), "%");
        } else {
            try {
                columns.close();
            } catch (SQLException e) {
            }
            columns = dmd.getColumns(catalog, schema,
                    table, "%");
        }
        return columns;
    }

    @Override
    protected Map<String, String> getValue(ResultSet rs) throws Exception {
        Map<String, String> col = new HashMap<String, String>();
        col.put("column", rs.getString("COLUMN_NAME"));
        col.put("dataType", rs.getString("TYPE_NAME"));
        // DATA_TYPE is a java.sql.Types code, and getJavaType turns it into a Java class name.
        int type = rs.getInt("DATA_TYPE");
        col.put("type", getJavaType(type));
        col.put("maxLength", rs.getString("COLUMN_SIZE"));
        return col;
    }

    /**
     * All integer and floating SQL types map to Double, while DECIMAL alone maps to BigDecimal.
     * For example, INTEGER gives "java.lang.Double", and an unlisted type such as BLOB falls back
     * to String.
     */
    private String getJavaType(int sqlType) {
        switch (sqlType) {
        case Types.BIGINT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
        case Types.REAL:
            return Double.class.getName();
        case Types.CHAR:
        case Types.VARCHAR:
            return String.class.getName();
        case Types.DECIMAL:
            return BigDecimal.class.getName();
        case Types.TIMESTAMP:
        case Types.DATE:
        case Types.TIME:
            return Date.class.getName();
        case Types.LONGVARCHAR:
        case Types.CLOB:
            return ClobStringType.class.getName();
        default:
            return String.class.getName();
        }
    }

    /**
     * Treats tableName as a link table only if it has exactly two columns. Of its foreign keys,
     * the one pointing at orgTable gives mainColumn, and the other must point at a
     * dictionary-registered table. For example, a link table with fd_doc_id to the main table and
     * fd_org_id to SYS_ORG_ELEMENT yields a map with modelName from SysOrgElement, elementColumn
     * fd_org_id and mainColumn fd_doc_id. If every key points at the main table, the map holds
     * only mainColumn.
     */
    private void addManyRelationColumn(String tableName,
            List<Map<String, String>> list, Map<String, SysDictModel> dictMap,
            String orgTable) throws Exception {
        DatabaseMetaData dmd = getDatabaseMetaData();
        ResultSet rs = dmd.getColumns(null, null, tableName, "%");
        // 明细列表表中字段只能有2个（1个对主表的外键、1个对组&人员的外键）
        int colSize = 0;
        while (rs.next()) {
            // Counting stops at three, which is enough to tell that a table has more than two
            // columns.
            if (++colSize > 2) {
                break;
            }
        }
        rs.close();
        if (colSize != 2) {
            return;
        }

        rs = dmd.getImportedKeys(null, null, tableName);
        String mainColumn = "";
        Map<String, String> col = new HashMap<String, String>();
        while (rs.next()) {
            String mainTable = rs.getString("PKTABLE_NAME");
            if (mainTable.equalsIgnoreCase(orgTable)) {
                mainColumn = rs.getString("FKCOLUMN_NAME");
                continue;
            }
            String elementColumn = rs.getString("FKCOLUMN_NAME");
            SysDictModel model = dictMap.get(mainTable.toUpperCase());
            // A reference to an unregistered table drops the whole link table: the set is closed
            // and nothing is added.
            if (model == null) {
                rs.close();
                return;
            }
            col.put("modelName", model.getModelName());
            col.put("modelText", ResourceUtil.getString(model.getMessageKey()));
            col.put("tableName", tableName);
            col.put("elementColumn", elementColumn);
            col.put("relation", "manyToMany");
        }
        rs.close();
        col.put("mainColumn", mainColumn);
        list.add(col);
    }

    @Override
    protected void filtData(List<Map<String, String>> list,
            RequestContext requestInfo, DatabaseMetaData dmd) throws Exception {
        String table = requestInfo.getParameter("table");

        Map<String, SysDictModel> dictMap = getSysDictMap();

        ResultSet rs = null;

        // 获取主键
        rs = dmd.getPrimaryKeys(null, null, table);
        // Primary keys are looked up with the table name exactly as given, without the upper-case
        // probing used for the columns.
        while (rs.next()) {
            String column = rs.getString("COLUMN_NAME");
            Map<String, String> col = getColumn(list, column);
            if (col == null) {
                continue;
            }
            col.put("isPk", "true");
        }
        rs.close();

        // 表没有设置主键时，默认fd_id列为主键
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> col = list.get(i);
            if ("true".equals(col.get("isPk"))) {
                break;
            }
            if (i == list.size() - 1) {
                col = getColumn(list, "fd_id");
                if (col == null) {
                    continue;
                }
                col.put("isPk", "true");
            }
        }

        // 获取多对多关系 ：当前表为主表，外键表为多对多的中间表
        rs = dmd.getExportedKeys(null, null, table);
        while (rs.next()) {
            String otherTable = rs.getString("FKTABLE_NAME");
            addManyRelationColumn(otherTable, list, dictMap, table);
        }
        rs.close();

        // 获取多对一关系
        rs = dmd.getImportedKeys(null, null, table);
        // Foreign-key columns missing from the list are skipped. A registered target adds
        // modelName and modelText, and an unregistered one adds its raw tableName.
        while (rs.next()) {
            String otherTable = rs.getString("PKTABLE_NAME");
            String column = rs.getString("FKCOLUMN_NAME");
            SysDictModel model = dictMap.get(otherTable.toUpperCase());
            Map<String, String> col = getColumn(list, column);
            if (col == null) {
                continue;
            }
            if (model != null) {
                col.put("modelName", model.getModelName());
                col.put("modelText",
                        ResourceUtil.getString(model.getMessageKey()));
                col.put("relation", "manyToOne");
            } else {
                col.put("tableName", otherTable);
                col.put("relation", "manyToOne");
            }
        }
        rs.close();
    }

    /**
     * Returns the first map whose column name matches without regard to case, or null if none
     * does.
     */
    private Map<String, String> getColumn(List<Map<String, String>> list,
            String colName) {
        for (Map<String, String> col : list) {
            if (colName.equalsIgnoreCase(col.get("column"))) {
                return col;
            }
        }
        return null;
    }

}
