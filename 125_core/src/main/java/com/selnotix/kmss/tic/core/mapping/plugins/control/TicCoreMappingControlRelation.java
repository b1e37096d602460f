/*
 * Serves a form relation control from an integration function record (TicCoreTransSett) found by
 * the id after the first underscore of the key. getParamsTemplate flattens the record's JSON input
 * and output parameter trees into leaf fields, each keyed by the Base64 of its dotted path.
 * execute decodes those keys back into paths and builds a JSON request from the submitted values.
 * It then runs the function through the middleware and spreads each output path's values into one
 * field copy per row. When the record's cache flag is set, results are stored in table
 * tic_core_mapp_control_field under the conditions UUID and served from there, using the Hibernate
 * session's JDBC connection directly.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.tic.core.util.RecursionUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Gets currentSession() and logger from HibernateDaoSupport; currentSession() supplies the raw
 * JDBC connection used by the cache methods.
 */
public class TicCoreMappingControlRelation extends HibernateDaoSupport implements SysFormRelation {

    /**
     * Injected through the setter; both public methods call it without a null check, so it must be
     * set first.
     */
    private ITicCoreTransSettService ticCoreTransSettService;

    /**
     * 构建参数
     *
     * @param paramsFields
     * @param searchFields
     * @param field
     * @param parentId
     * @param parentName
     */
    private void bulidRelationParamsFields(List<RelationParamsField> paramsFields, List<RelationOuterSearchParams> searchFields,
                                           JSONObject field, String parentId, String parentName) {
        // 获取数据
        String id = field.getString("name");
        String name = field.getString("title");
        // Builds the dotted id path and dotted title path together, e.g. parent "user"/"User" with
        // child "name"/"Name" gives "user.name" and "User.Name".
        if (StringUtil.isNotNull(parentId)) {
            parentId += "." + id;
            parentName += "." + name;
        } else {
            parentId = id;
            parentName = name;
        }
        // Only leaves become fields: a node with a non-empty children array contributes just its
        // descendants, while an empty array counts as a leaf.
        if (field.getJSONArray("children") != null && !field.getJSONArray("children").isEmpty()) {
            // 拥有子元素，则递归迭代
            JSONArray array = field.getJSONArray("children");
            for (Object o : array) {
                bulidRelationParamsFields(paramsFields, searchFields, (JSONObject) o, parentId, parentName);
            }
            return;
        }
        // 添加新节点
        paramsFields.add(bulidRelationParamsField(field, parentId, parentName));
        // 构建查询条件
        if (searchFields != null && field.containsKey("isSearch") && field.getBooleanValue("isSearch")) {
            // A null searchFields list makes the isSearch flag ignored for that pass, which is how
            // getParamsTemplate picks whether search fields come from inputs or outputs.
            searchFields.add(bulidSearchParamsField(field, parentId, parentName));
        }
    }

    /**
     * Gives a search field the same Base64 path key as its output or input field so both can be
     * matched later; names show the dotted title path, and the description prefers the leaf's own
     * title.
     */
    private RelationOuterSearchParams bulidSearchParamsField(JSONObject field, String id, String name) {
        RelationOuterSearchParams paramsField = new RelationOuterSearchParams();
        // 路径经base64编码后作为标识
        paramsField.setUuid(new String(Base64.encode(id.getBytes())));
        paramsField.setTagName(name);
        paramsField.setColumnName(name);
        paramsField.setStype("0");
        paramsField.setStypeData(field.getString("type"));
        paramsField.setSdesc(StringUtil.isNull(field.getString("title")) ? name : field.getString("title"));
        return paramsField;
    }

    private RelationParamsField bulidRelationParamsField(JSONObject field, String id, String name) {
        RelationParamsField paramsField = new RelationParamsField();
        // 路径经base64编码后作为标识
        paramsField.setUuId(new String(Base64.encode(id.getBytes())));
        // The xpath and field id keep the plain dotted path, unlike isCache, which sets fieldId to
        // the Base64 key.
        paramsField.set_xpath(id);
        paramsField.setFieldId(id);
        String ctype = field.getString("type");
        String isoptional = field.getString("isoptional");
        paramsField.set_multi("0");
        paramsField.set_ctype(ctype);
        paramsField.set_minlength("0");
        paramsField.setFieldName(name);
        return paramsField;
    }

    /**
     * Splits the key at its first underscore, e.g. "abc_123" gives source "TIC_abc" and function
     * id "123". A key without an underscore makes substring(0, -1) throw, which ends in the catch
     * and a null return.
     */
    @Override
    public RelationParamsTemplate getParamsTemplate(String key) {
        try {
            String source = key.substring(0, key.indexOf("_"));
            String funcId = key.substring(key.indexOf("_") + 1);
            RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
            paramsTemplate.set_source("TIC_" + source);
            paramsTemplate.set_key(funcId);
            // 获取接入函数
            TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) ticCoreTransSettService.findByPrimaryKey(funcId, null, true);
            // 是否使用缓存中的参数构建显示
            boolean isCache = ticCoreTransSett.getFdCache();
            String paraIn = ticCoreTransSett.getFdParaIn();
            String paraOut = ticCoreTransSett.getFdParaOut();
            JSONArray arrayIn = JSONArray.parseArray(paraIn);
            JSONArray arrayOut = JSONArray.parseArray(paraOut);
            List<RelationParamsField> insParamsField = new ArrayList<>();
            List<RelationParamsField> outsParamsField = new ArrayList<>();
            List<RelationOuterSearchParams> outSearchs = new ArrayList<>();
            // With caching, search fields come from outputs marked isSearch and later filter the
            // cached rows in SQL. Without it, they come from inputs marked isSearch and are sent
            // to the function as request values.
            if (isCache) {
                //查询输入参数
                for (Object o : arrayIn) {
                    bulidRelationParamsFields(insParamsField, null, (JSONObject) o, null, null);
                }
                //查询输出参数，并从中收集查询条件
                for (Object o : arrayOut) {
                    bulidRelationParamsFields(outsParamsField, outSearchs, (JSONObject) o, null, null);
                }
            } else {
                //查询输入参数
                for (Object o : arrayIn) {
                    bulidRelationParamsFields(insParamsField, outSearchs, (JSONObject) o, null, null);
                }
                //查询输出参数
                for (Object o : arrayOut) {
                    bulidRelationParamsFields(outsParamsField, null, (JSONObject) o, null, null);
                }
                // When no input is marked for search, the middleware supplies search fields for
                // the base function; it may return null, which is then stored as the template's
                // search list.
                if (outSearchs.isEmpty()) {
                    //重新获取查询参数，用于模糊查询
                    TicMiddlewareService service = (TicMiddlewareService) SpringBeanUtil
                            .getBean("ticMiddlewareService");
                    outSearchs = service.getOutSearchFields(ticCoreTransSett.getFdFuncBaseId());
                    if (outSearchs != null) {
                        paramsTemplate.setOuterSearchs(outSearchs);
                    }
                }
            }
            paramsTemplate.setIns(insParamsField);
            paramsTemplate.setOuts(outsParamsField);
            paramsTemplate.setOuterSearchs(outSearchs);
            return paramsTemplate;
        } catch (Exception e) {
            // Any failure (missing record, malformed parameter JSON, bad key) is printed and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Container type names yield empty JSONObject or JSONArray and ignore value. Numeric types
     * parse value and throw NumberFormatException on bad text, Boolean.valueOf yields false for
     * anything but "true" ignoring case, and other types yield null.
     */
    private Object createElementByType(String type, String value) {
        if ("object".equals(type)) {
            return new JSONObject();
        }
        if ("array".equals(type)) {
            return new JSONArray();
        }
        if ("arrayObject".equals(type)) {
            return new JSONArray();
        }
        if ("arrayInt".equals(type)) {
            return new JSONArray();
        }

        if ("arrayDouble".equals(type)) {
            return new JSONArray();
        }
        if ("arrayBoolean".equals(type)) {
            return new JSONArray();
        }
        if ("arrayString".equals(type)) {
            return new JSONArray();
        }
        if ("boolean".equals(type)) {
            return Boolean.valueOf(value);
        }
        if ("int".equals(type)) {
            return Integer.valueOf(value);
        }
        if ("long".equals(type)) {
            return Long.valueOf(value);
        }
        if ("double".equals(type)) {
            return Double.valueOf(value);
        }
        return null;
    }

    /**
     * Looks only at the top-level entries' "name", not inside children; a null or empty array
     * gives false.
     */
    private boolean isContainsField(JSONArray array_in, String fieldName) {
        if (array_in == null || array_in.size() == 0) {
            return false;
        }
        for (int i = 0; i < array_in.size(); i++) {
            JSONObject o = array_in.getJSONObject(i);
            if (fieldName.equals(o.getString("name"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the part after the first underscore is used; with no underscore indexOf gives -1, so
     * the whole key becomes the function id.
     */
    @Override
    public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
        try {
            String funcId = key.substring(key.indexOf("_") + 1);
            // 获取接入函数
            TicCoreTransSett ticCoreTransSett = (TicCoreTransSett) ticCoreTransSettService
                    .findByPrimaryKey(funcId, null, true);
            String paraIn = ticCoreTransSett.getFdParaIn();
            // 将模板参数解析成in具体值
            JSONArray array_in = JSONArray.parseArray(paraIn);
            List<RelationParamsField> inFieldList = params.getIns();
            Map<String, List<String>> paramsMap = new HashMap<>();
            Set<String> fieldsSet = new HashSet<>();
            // Every prefix of each path is added to fieldsSet, e.g. "a.b.c" adds "a", "a.b" and
            // "a.b.c". Values are grouped per path, so repeated paths keep all their values in
            // input order.
            for (RelationParamsField inField : inFieldList) {
                String xpath = new String(Base64.decode(inField.getUuId().getBytes("UTF-8")), "UTF-8");
                String[] paths = xpath.split("\\.");
                String pathStr = "";
                for (String path : paths) {
                    pathStr += path + ".";
                    fieldsSet.add(pathStr.substring(0, pathStr.length() - 1));
                }
                if (!paramsMap.containsKey(xpath)) {
                    paramsMap.put(xpath, new ArrayList<>());
                }
                paramsMap.get(xpath).add(inField.getFieldValueForm());
            }
            boolean isCache = ticCoreTransSett.getFdCache();
            // Without caching, search values are merged into the request like input values; with
            // caching they are applied later as SQL filters in isCache instead.
            if (!isCache) {
                List<RelationOuterSearchParams> outerSearchs = params.getOuterSearchs();
                for (RelationOuterSearchParams searchField : outerSearchs) {
                    String xpath = new String(Base64.decode(searchField.getUuid().getBytes("UTF-8")), "UTF-8");
                    String[] paths = xpath.split("\\.");
                    String pathStr = "";
                    for (String path : paths) {
                        pathStr += path + ".";
                        fieldsSet.add(pathStr.substring(0, pathStr.length() - 1));
                    }
                    if (!paramsMap.containsKey(xpath)) {
                        paramsMap.put(xpath, new ArrayList<>());
                    }
                    paramsMap.get(xpath).add(searchField.getValue());
                }
            }
            // Both RecursionUtil calls receive the input schema, the per-path values and, for the
            // second, the prefix set; the request object is created ordered so keys keep insertion
            // order.
            Map<String, JSONArray> arraysMap = RecursionUtil.buildArrayFields(array_in, paramsMap);
            JSONObject data_in = new JSONObject(true);
            RecursionUtil.recursionPaseArrayJsonToJson("", array_in, data_in, paramsMap, fieldsSet, arraysMap);
            // In this class getPageSize() is read as the current page number and getPageNum() as
            // rows per page; isCache and executeFunction use the same reading.
            int pageNum = params.getPageSize();
            int pageSize = params.getPageNum();
            TicMiddlewareService service = (TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
            Integer funcType = service.getFuncType(ticCoreTransSett);
            // Paging values are sent only when not caching, the function type is known, and both
            // controlPageSize and controlPageNum are declared as top-level inputs.
            if (!isCache && funcType != null) {
                if (isContainsField(array_in, "controlPageSize")
                        && isContainsField(array_in, "controlPageNum")) {
                    data_in.put("controlPageSize", pageSize);
                    data_in.put("controlPageNum", pageNum);
                }
            }
            if (!isCache) {
                executeFunction(data_in, params, funcId);
                return params;
            }
            //是否缓存过该字段页面
            boolean flag = isCache(params);
            if (!flag) {
                executeFunction(data_in, params, funcId);
                insertCache(params);
                isCache(params);
            }
            return params;
        } catch (Exception e) {
            // Any failure is printed and null is returned instead of params.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Results come out grouped field by field: each output template field gets one clone per value
     * found at its path, with a 0-based rowIndex. For example, outs "list.name" and a result
     * {"list":[{"name":"a"},{"name":"b"}]} give clones with rows 0 and 1.
     */
    private void executeFunction(JSONObject data_in, RelationParamsTemplate params, String funcId) throws Exception {
        logger.debug(data_in);
        TicMiddlewareService service = (TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
        String result = service.executeFromExecSource(data_in, funcId,
                TicCoreLogConstant.TIC_CORE_LOG_SOURCE_CONTROLE.toString());
        // 解析返回结果
        logger.debug(result);
        // A null or empty result leaves params.outs as the unexpanded template fields.
        if (StringUtil.isNotNull(result)) {
            JSONObject data_out = JSONObject.parseObject(result, Feature.OrderedField);
            List<RelationParamsField> outs = params.getOuts();
            List<RelationParamsField> outs_result = new ArrayList<>();
            for (RelationParamsField out : outs) {
                String uuid = out.getUuId();
                String xpath = new String(Base64.decode(uuid.getBytes("UTF-8")), "UTF-8");
                List values = new ArrayList<>();
                buildValues(data_out, xpath, values);
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    // Cloning keeps the template field unchanged, so each of its values gets its
                    // own copy.
                    RelationParamsField field = (RelationParamsField) out.clone();
                    field.setRowIndex(i);
                    field.setFieldValue(value.toString());
                    outs_result.add(field);
                }
            }
            // controlTotalCount is used as is; otherwise controlTotalPage is multiplied by rows
            // per page, e.g. 5 pages at 20 rows gives 100.
            if (data_out.containsKey("controlTotalCount")) {
                String totalCount = (String) data_out.get("controlTotalCount");
                if (StringUtil.isNotNull(totalCount)) {
                    params.setTotalrows(Integer.parseInt(totalCount));
                }
            } else if (data_out.containsKey("controlTotalPage")) {
                String totalPage = (String) data_out.get("controlTotalPage");
                if (StringUtil.isNotNull(totalPage)) {
                    params.setTotalrows(Integer.parseInt(totalPage) * params.getPageNum());
                }
            }
            params.setOuts(outs_result);
        }
    }

    /**
     * Runs buildValues on {"test":[1,2]} with path "test" and prints 2, one value per array
     * element.
     */
    public static void main(String[] args) {
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        a.add(1);
        a.add(2);
        o.put("test", a);
        String xpath = "test";
        List values = new ArrayList<>();
        buildValues(o, xpath, values);
        System.out.println(values.size());
    }

    /**
     * Walks the dotted path through nested objects; a missing key ends the walk without adding
     * anything. On an array, each object element is walked with the rest of the path, e.g.
     * "list.name" gives one value per list entry, while scalar elements are added as strings and
     * nulls as "".
     */
    private static void buildValues(JSONObject data_out, String xpath, List values) {
        JSONObject result = data_out;
        String[] paths = xpath.split("\\.");
        Object value = null;
        String currentPath = "";
        for (int i = 0; i < paths.length; i++) {
            if (!result.containsKey(paths[i])) {
                return;
            }
            // Each segment is prefixed with a dot, so currentPath's length also skips the
            // separator: after "a" in "a.b.c", currentPath is ".a" and substring(2) is "b.c".
            currentPath += "." + paths[i];
            value = result.get(paths[i]);
            if (value instanceof JSONObject) {
                result = (JSONObject) value;
            } else if (value instanceof JSONArray) {
                // 遇到数组
                JSONArray array = (JSONArray) value;
                for (Object o : array) {
                    if (o instanceof JSONObject) {
                        buildValues((JSONObject) o, xpath.substring(currentPath.length()), values);
                    } else {
                        if (o == null) {
                            values.add("");
                        } else {
                            values.add(o.toString());
                        }
                    }
                }
            } else {
                // A scalar is added as its own object rather than a string, and null becomes "";
                // executeFunction converts it with toString().
                values.add(value == null ? "" : value);
            }
        }
    }

    /**
     * Keeps a 1-based counter per field key, e.g. three values for one key get 1, 2 and 3. Stored
     * rows are therefore 1-based, which the row_index=1 check and page ranges in isCache depend
     * on.
     */
    private int getRowIndex(Map<String, Integer> rowIndexs, String uuid) {
        int rowIndex = 1;
        if (rowIndexs.containsKey(uuid)) {
            rowIndex = rowIndexs.get(uuid) + 1;
        }
        rowIndexs.put(uuid, rowIndex);
        return rowIndex;
    }

    /**
     * 将字段的数据缓存到数据库中
     *
     * @param params
     */
    private void insertCache(RelationParamsTemplate params) {
        // Writes on the session's connection, which is not closed here, with auto-commit off so
        // batches are committed explicitly. The previous auto-commit setting is restored in
        // finally. An SQLException is printed and batches already committed stay in the table.
        PreparedStatement ps = null;
        Connection conn = null;
        String conditionsUuid = params.getConditionsUUID();
        List<RelationParamsField> outFieldList = params.getOuts();
        String sql = "insert into tic_core_mapp_control_field(fd_id, uu_id, conditions_uuid, "
                + " field_value, row_index, doc_create_time) values (?, ?, ?, ?, ?, ?)";
        conn = ((SessionImplementor) currentSession()).connection();
        boolean autoCommit = true;
        try {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            // rowIndex更新
            Map<String, Integer> rowIndexs = new HashMap<String, Integer>();
            int i = 0;
            for (RelationParamsField outField : outFieldList) {
                ps.setString(1, IDGenerator.generateID());
                ps.setString(2, outField.getUuId());
                ps.setString(3, conditionsUuid);
                String value = outField.getFieldValue();
                // Values longer than 4000 characters are cut to 3995 plus "...", 3998 characters
                // in all.
                if (StringUtil.isNotNull(value) && value.length() > 4000) {
                    value = value.substring(0, 3995) + "...";
                }
                ps.setString(4, value);
                ps.setInt(5, getRowIndex(rowIndexs, outField.getUuId()));
                ps.setTimestamp(6, new Timestamp(new Date().getTime()));
                ps.addBatch();
                i++;
                // Flushes and commits every 3000 rows; for 7000 rows that is at 3000 and 6000, and
                // the last 1000 go through the block below.
                if (i != 0 && i % 3000 == 0) {
                    ps.executeBatch();
                    conn.commit();
                    ps.clearBatch();
                }
            }
            if (i > 0 && i % 3000 != 0) {
                ps.executeBatch();
                conn.commit();
                ps.clearBatch();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            JdbcUtils.closeStatement(ps);
            try {
                conn.setAutoCommit(autoCommit);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置缓存查询的参数
     */
    private void setQueryParams(PreparedStatement ps, String conditionsUuid, String searchUuid, String searchValue)
            throws SQLException {
        // Parameter order follows the SQL text: the main conditions UUID first, then, only when a
        // search applies, the subquery's conditions UUID, field key and like pattern.
        ps.setString(1, conditionsUuid);
        if (searchValue != null) {
            ps.setString(2, conditionsUuid);
            ps.setString(3, searchUuid);
            ps.setString(4, searchValue);
        }
    }

    /**
     * 根据条件是否已存在缓存
     *
     * @param params
     * @return
     * @throws SQLException
     */
    private boolean isCache(RelationParamsTemplate params) throws SQLException {
        // Returns true when rows for the conditions UUID exist, after replacing params.outs with
        // the matching stored rows and setting the total. An empty conditions UUID returns false
        // without querying.
        boolean flag = false;
        String conditionsUuid = params.getConditionsUUID();
        if (StringUtil.isNull(conditionsUuid)) {
            return flag;
        }
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
        Connection conn = null;
        boolean autoCommit = true;
        try {
            List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();
            // 显示到字段表需求的字段集合
            List<RelationParamsField> outFieldList = params.getOuts();
            conn = ((SessionImplementor) currentSession()).connection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            // Existence is checked through any stored field at row 1.
            String checkedSql = "select fd_id from tic_core_mapp_control_field"
                    + " where conditions_uuid=? and row_index=1";
            ps = conn.prepareStatement(checkedSql);
            ps.setString(1, conditionsUuid);
            rs = ps.executeQuery();
            if (rs.next()) {
                // 存在缓存,构建数据
                int currentPageNum = params.getPageSize();
                int pageNum = params.getPageNum();
                String sql = "select uu_id, field_value, row_index from tic_core_mapp_control_field"
                        + " where conditions_uuid=? ";
                String sql_count = "select COUNT(DISTINCT(row_index)) from tic_core_mapp_control_field"
                        + " where conditions_uuid=? ";
                String searchUuid = null;
                String searchValue = null;
                List<RelationOuterSearchParams> outerSearchs = params.getOuterSearchs();
                if (outerSearchs != null && !outerSearchs.isEmpty()) {
                    // Only the first search field with a value applies, as a "%value%" pattern,
                    // e.g. "ab" becomes "%ab%". Every stored field of each row whose value in that
                    // field matches is returned, and paging is turned off.
                    for (RelationOuterSearchParams searchParam : outerSearchs) {
                        //查询条件：按第一个有值的查询字段模糊匹配
                        String uuid = searchParam.getUuid();
                        String value = searchParam.getValue();
                        if (StringUtil.isNotNull(value)) {
                            String where_value = " and row_index in (select DISTINCT(row_index) from tic_core_mapp_control_field where conditions_uuid=?"
                                    + " and uu_id=? and field_value like ?)";
                            sql += where_value;
                            sql_count += where_value;
                            searchUuid = uuid;
                            searchValue = "%" + value + "%";
                            currentPageNum = 0;
                            break;
                        }
                    }
                }
                // Rows are picked by row_index range, e.g. page 2 with 20 rows per page gives
                // row_index greater than 20 and at most 40. The numbers are appended to the SQL
                // text, not bound.
                if (currentPageNum > 0) {
                    // 分页查询
                    sql += " and row_index>" + (currentPageNum - 1) * pageNum + " and row_index<=" + currentPageNum * pageNum;
                }

                ps2 = conn.prepareStatement(sql);
                setQueryParams(ps2, conditionsUuid, searchUuid, searchValue);
                rs2 = ps2.executeQuery();
                while (rs2.next()) {
                    String uu_id = rs2.getString(1);
                    String field_value = rs2.getString(2);
                    int row_index = rs2.getInt(3);
                    // 根据uu_id 匹配 outFieldList,并更新新的属性值
                    for (RelationParamsField outField : outFieldList) {
                        // Stored rows whose key matches no output template field are dropped; the
                        // first matching template is cloned.
                        if (uu_id.equals(outField.getUuId())) {
                            //复制字段，不修改原对象
                            RelationParamsField newField = (RelationParamsField) outField.clone();
                            newField.setFieldId(uu_id);
                            newField.setFieldValue(field_value);
                            newField.setRowIndex(row_index);
                            newFieldList.add(newField);
                            break;
                        }
                    }
                }
                flag = true;
                // The outs list is emptied and refilled in place, so the caller's params see only
                // the loaded rows.
                outFieldList.clear();
                if (newFieldList.size() > 0) {
                    outFieldList.addAll(newFieldList);
                }
                // The count query carries any search filter but no page range, so it counts all
                // distinct rows. When paging is off, because of a search or a non-positive page
                // number, the total is set to 1.
                if (currentPageNum > 0) {
                    ps3 = conn.prepareStatement(sql_count);
                    setQueryParams(ps3, conditionsUuid, searchUuid, searchValue);
                    rs3 = ps3.executeQuery();
                    if (rs3.next()) {
                        Integer totalCount = rs3.getInt(1);
                        params.setTotalrows(totalCount);
                    }
                } else {
                    params.setTotalrows(1);
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown; if the failure comes after flag is set, true is
            // still returned.
            logger.error(e.getMessage(), e);
        } finally {
            // Restores auto-commit and closes statements and result sets, but leaves the
            // connection to the session; a close failure propagates as SQLException.
            if (conn != null) {
                conn.setAutoCommit(autoCommit);
            }
            if (ps != null) {
                ps.close();
            }
            if (ps2 != null) {
                ps2.close();
            }
            if (ps3 != null) {
                ps3.close();
            }
            if (rs != null) {
                rs.close();
            }
            if (rs2 != null) {
                rs2.close();
            }
            if (rs3 != null) {
                rs3.close();
            }
        }
        return flag;
    }

    public ITicCoreTransSettService getTicCoreTransSettService() {
        return ticCoreTransSettService;
    }

    /**
     * Setter used to inject the service read by getParamsTemplate and execute.
     */
    public void setTicCoreTransSettService(ITicCoreTransSettService ticCoreTransSettService) {
        this.ticCoreTransSettService = ticCoreTransSettService;
    }
}
