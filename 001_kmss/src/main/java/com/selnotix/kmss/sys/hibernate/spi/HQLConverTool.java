/*
 * Rewrites an HQL query text by parsing it as SQL with JSqlParser, turning property paths of three
 * or more segments such as p.dept.company.name into explicit inner joins plus a two-part column
 * reference, and separately numbers bare ? placeholders. genSecondHql drives the flow:
 * addInnerJoin normalizes whitespace, swaps join fetch for outer join before parsing and back in
 * the output, and walks the select with the recursive three-argument selectVisit, which collects
 * path prefixes into JoinTable maps and appends joins. When such a path was found and a subquery
 * exists, reAliasForTable renames the join aliases inside subqueries. The instance fields
 * isCoverts, isExistSubSelect, newHQL and globalJoinTables carry results between these steps and
 * are never reset, so a reused instance starts with whatever its previous call left. The optional
 * IHQLConverter is looked up through ServiceLoader into a static field shared by all instances.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import com.selnotix.kmss.sys.hibernate.IHQLConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitorAdapter;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.GroupByVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HQL语句第二次转化工具类.
 */
public class HQLConverTool {

    private static final Logger log = LoggerFactory.getLogger(HQLConverTool.class);
    // 正则表达式
    private static final String NUMBER_REG = "^-?\\d+$";
    /**
     * The only placeholder character that addPlaceholderNumber looks for and numbers.
     */
    private static final String QUESTION_TAG = "?";
    private static String LEFT_JOIN_FETCH = "left join fetch";
    private static String LEFT_OUTER_JOIN = "left outer join";
    private static String RIGHT_JOIN_FETCH = "right join fetch";
    private static String RIGHT_OUTER_JOIN = "right outer join";
    /**
     * Regex character class matching tab, newline and carriage return; addInnerJoin replaces each
     * with a space before parsing.
     */
    private static String SPECIFIC_SYMBOL = "[\\t\\n\\r]";
    private static String OUTER_JOIN = "outer join";
    /**
     * columnDot is a regex for String.split, so the dot is escaped; symbolDot is the literal dot
     * used when joining or searching segments.
     */
    private static String columnDot = "\\.";
    private static String symbolDot = ".";
    // join表字段对应的表名，作为后面查询判断关联主表所用
    private Map<String, String> globalJoinTables = new Hashtable<>();

    /**
     * Static and filled by the first constructor call that finds a provider; while it stays null,
     * resetColumn skips the self-association check.
     */
    private static IHQLConverter hqlConverter;

    /**
     * 新HQL.
     */
    private String newHQL;

    /**
     * 是否要转换.
     */
    private boolean isCoverts = false;

    /**
     * 存在子查询.
     */
    private boolean isExistSubSelect = false;

    /**
     * 是否存在自关联.
     */
    private boolean isSelfAssociation = false;

    /**
     * 获取语句.
     * 
     * @param sql
     *            String
     * @return Statement
     */
    private Statement getStatement(String sql) {
        Statement statement = null;
        try {
            // A parse failure is swallowed and yields null; addInnerJoin and reAliasForTable treat
            // null as a reason to return the text unchanged.
            statement = CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            // 不需要处理
        }
        return statement;
    }

    /**
     * 获取表.
     * 
     * @param sql
     *            String
     * @return List
     */
    private List<String> getTablesNames(String sql) {
        // Parses the text again and lists the table names JSqlParser finds in it, subqueries
        // included; selectVisit only uses the count.
        Statement statement = getStatement(sql);
        TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
        return tablesNamesFinder.getTableList(statement);
    }

    /**
     * 设置结构名 如果存在继联查询，放入结构名.
     * 
     * @param columnSegments
     *            String[]
     * @param index
     *            从0计起，字段前一段
     * @return String
     */
    private String setSchemaName(String[] columnSegments, int index) {
        // Joins the first index segments, never the last one, with dots: for segments a, b, c,
        // name and index 2 the loop builds .a.b and the result is a.b; index 0 gives the empty
        // string.
        String schemaName = "";
        for (int i = 0; i < columnSegments.length - 1 && i < index; i++) {
            schemaName = schemaName + symbolDot + columnSegments[i];
        }
        if (StringUtils.isNoneBlank(schemaName) && schemaName.startsWith(symbolDot)) {
            // Drops the leading dot the loop adds before the first segment.
            schemaName = schemaName.substring(1, schemaName.length());
        }
        return schemaName;
    }

    /**
     * 内部类，存放join关联表.
     */
    private class JoinTable {
        /**
         * 关联的子表.
         */
        private Map<String, Table> joinTable = new Hashtable<>();

        /**
         * 子关联父表.
         */
        private Map<String, Table> parentJoinTable = new Hashtable<>();

        /**
         * 获取join table.
         *
         * @return Map
         */
        public Map<String, Table> getJoinTable() {
            // Both maps are keyed by the alias that a path segment becomes: joinTable collects
            // tables this select must join, parentJoinTable holds the joinTable map of the
            // enclosing select, or an empty map at the top level.
            return joinTable;
        }

        /**
         * 获取父表.
         *
         * @return the parentJoinTable
         */
        public Map<String, Table> getParentJoinTable() {
            return parentJoinTable;
        }

        /**
         * 设置子关联父表.
         * 
         * @param parentJoinTable
         *            Map<String, Table>
         */
        public void setParentJoinTable(Map<String, Table> parentJoinTable) {
            // Stores the given map itself, not a copy, so splitTable writing into parentJoinTable
            // changes the enclosing select's joinTable.
            this.parentJoinTable = parentJoinTable;
        }
    }

    /**
     * 拆分出来的表进行join.
     * 
     * @param parentTable
     *            父表
     * @param joinTables
     *            joinTable子表
     * @param column
     *            字段
     * @return 字段
     */
    private JoinTable splitTable(Table parentTable, JoinTable joinTables, Column column) {
        // Records in joinTables every path prefix of the column that must become a join and
        // returns the same JoinTable; single-segment columns add nothing, and the column itself is
        // not changed here.
        String columnString = column.getFullyQualifiedName();
        String[] columnSegments = columnString.split(columnDot);
        if (columnSegments.length >= 2) {
            // 关联的字段只要有一段直接进行关联，注关联关系忽略掉schema属性
            if (columnSegments.length == 2) {
                // Two segments, such as dept.name under main alias p: dept is added as table dept
                // with alias dept and schema p, a join on path p.dept, unless dept is the main
                // alias, is already in either map, or is the main alias of some select in
                // globalJoinTables.
                String tableName = columnSegments[0];
                String alisa = parentTable.getAlias().getName();
                if (!alisa.equals(tableName)
                        // 判断子表是否已经加入到关联表中
                        && !joinTables.getJoinTable().containsKey(tableName)
                        // 判断子表是否为父关联表
                        && !joinTables.getParentJoinTable().containsKey(tableName)) {
                    Table table = new Table();
                    Alias alias = new Alias(tableName);
                    table.setAlias(alias);
                    table.setName(tableName);
                    table.setSchemaName(alisa);
                    // 主表在globalJoinTables中不能加
                    if (!globalJoinTables.containsKey(tableName)) {
                        joinTables.getJoinTable().put(tableName, table);
                    }
                }
            } else {
                // 多级字段，前面各段作为schemaName
                for (int i = 0; i < columnSegments.length - 1; i++) {
                    // Each segment before the field becomes a candidate table: for a.b.c.name the
                    // candidates are a, then b with schema a, then c with schema a.b.
                    String tableName = columnSegments[i];
                    Table table = new Table();
                    Alias alias = new Alias(tableName);
                    table.setAlias(alias);
                    table.setName(tableName);
                    // 存在继承查询，放结构名
                    if (i > 0) {
                        table.setSchemaName(setSchemaName(columnSegments, i));
                    }

                    if (!joinTables.getJoinTable().containsKey(tableName)
                            && !joinTables.getParentJoinTable().containsKey(tableName)) {
                        // 如果继承名字是变动的，根据名字判断
                        if (null != table.getSchemaName()) {
                            // Takes the last segment of the schema, so for c with schema a.b it
                            // looks up b among the enclosing select's joins.
                            String schemaName = StringUtils
                                    .substringAfterLast(table.getSchemaName(), symbolDot);
                            if (joinTables.getParentJoinTable().containsKey(schemaName)) {
                                Table parentTabel = joinTables.getParentJoinTable().get(schemaName);
                                Table schemaTable = new Table();
                                Alias tableAlias = new Alias(tableName);
                                schemaTable.setAlias(tableAlias);
                                schemaTable.setName(tableName);
                                schemaTable.setSchemaName(parentTabel.getFullyQualifiedName());
                                // The segment goes into the shared parent map with the parent's
                                // full path as schema, so it is not added here; since that map is
                                // the enclosing select's joinTable, that select joins it when it
                                // finishes.
                                joinTables.getParentJoinTable().put(tableName, schemaTable);
                            }
                        } else {
                            // 没有关联的table加入到子关联表中
                            joinTables.getJoinTable().put(tableName, table);
                        }
                    } else {
                        // The segment is already known: if the enclosing select joins it under a
                        // different schema, this select still joins it itself as a separate path
                        // with the same alias.
                        Table pTable = joinTables.getParentJoinTable().get(tableName);
                        if (null != pTable) {
                            String parentJoinSchemaName = pTable.getSchemaName();
                            // 为二阶查询再找出来子表
                            if (null != table.getSchemaName()
                                    && !table.getSchemaName().equals(parentJoinSchemaName)
                                    && !joinTables.getJoinTable().containsKey(tableName)) {
                                joinTables.getJoinTable().put(tableName, table);
                            }
                        } else if (!joinTables.getJoinTable().containsKey(tableName)) {
                            joinTables.getJoinTable().put(tableName, table);
                        }
                    }

                    // Any segment still in neither map, such as one with a schema whose last part
                    // the enclosing select does not join, is joined here.
                    if (!joinTables.getJoinTable().containsKey(tableName)
                            && !joinTables.getParentJoinTable().containsKey(tableName)) {
                        // 没有关联的table加入到子关联表中
                        joinTables.getJoinTable().put(tableName, table);
                    }
                }
            }
        }
        return joinTables;
    }

    /**
     * 重置字段.
     * 
     * @param joinTables
     *            子级关联表
     * @param column
     *            字段
     * @return 字段
     */
    private Column resetColumn(Map<String, Table> joinTables, Column column) {
        // Rewrites a path column to its last two segments without schema: a.b.c.name becomes
        // c.name, matching the alias c that splitTable registered for the prefix.
        String fullyQualifiedName = column.getFullyQualifiedName();
        String[] columnSegments = fullyQualifiedName.split(columnDot);
        int length = columnSegments.length;
        if (columnSegments.length >= 2) {
            Table table = new Table();
            // 不使用schemaName，统一使用别名
            table.setName(columnSegments[length - 2]);
            column.setTable(table);
            column.setColumnName(columnSegments[length - 1]);
        }
        // 表的层级大于等于2级的都要判断自关联
        if (columnSegments.length >= 3 && null != hqlConverter) {
            // The loaded converter decides from this select's joins, the main-table aliases and
            // the already shortened column; only the result for the latest such column is kept in
            // isSelfAssociation.
            isSelfAssociation = hqlConverter.isSelfAssociation(joinTables, globalJoinTables,
                    column);
        }
        return column;
    }

    /**
     * 转换.
     * 
     * @param parentTable
     *            主表
     * @param joinTables
     *            子级相关联表
     * @param existJoinTables
     *            父级相关表，别名为表名
     * @param existTablesAlias
     *            相关表别名
     * @param column
     *            字段
     * @return 字段
     */
    private Column columnConverts(Table parentTable, JoinTable joinTables,
            Map<String, Table> existJoinTables, List<String> existTablesAlias, Column column) {
        // 表名加字段
        String fullyQualifiedName = column.getFullyQualifiedName();
        // Qualified columns are handled by path length and bare names get the main-table alias;
        // the column is changed in place and the same object is returned.
        if (null != column.getTable()) {
            String[] columnSegments = fullyQualifiedName.split(columnDot);
            // 表的层级必须大于等于2级才需要关联语句，单级的不能满足条件
            if (columnSegments.length >= 2) {
                // splitTable must see the full path, so it runs before resetColumn cuts the column
                // down to two segments.
                splitTable(parentTable, joinTables, column);
                column = resetColumn(joinTables.getJoinTable(), column);
                // 多级字段需要转换
                if (columnSegments.length > 2) {
                    // Only three or more segments mark the query as changed; a two-segment column
                    // such as dept.name may register a join but alone leaves newHQL as the
                    // original text.
                    isCoverts = true;
                }
            }
        } else if (!"true".equals(fullyQualifiedName)
                && !"false".equals(fullyQualifiedName)
                && !fullyQualifiedName.matches(NUMBER_REG)) {
            // 直接字段，不需要关联，但是要加上当前表所在别名
            Iterator<String> iterator = existTablesAlias.iterator();
            // A bare name stays as is when no aliases are known or when it is itself an alias, as
            // in count(p); otherwise the loop ends after one pass with the first alias, always the
            // main table's, so name under main alias p becomes p.name. true, false and integer
            // literals were excluded above.
            String alisa;
            do {
                if (!iterator.hasNext()) {
                    return column;
                }
                alisa = iterator.next();
                if (existTablesAlias.contains(fullyQualifiedName)
                        // 是主表的字段
                        || fullyQualifiedName.equals(parentTable.getAlias().getName())) {
                    return column;
                }
            } while (alisa.equals(fullyQualifiedName));
            Table table = new Table();
            Alias alias = new Alias(alisa);
            table.setAlias(alias);
            table.setName(alisa);
            column.setTable(table);
        }
        return column;
    }

    /**
     * 替换关键字，去除表join fetch的参与.
     * 
     * @param hql
     *            String
     * @param reversal
     *            boolean
     * @return String
     */
    private String replaceKeyWordForFetch(String hql, boolean reversal) {
        // With reversal true, all-lower and all-upper join fetch become outer join; with false the
        // reverse, and mixed-case spellings are not touched. The false direction also hits any
        // outer join in the text, which is why addInnerJoin stops early on queries that already
        // contain one.
        if (reversal) {
            hql = hql.replace(LEFT_JOIN_FETCH, LEFT_OUTER_JOIN);
            hql = hql.replace(RIGHT_JOIN_FETCH, RIGHT_OUTER_JOIN);

            hql = hql.replace(LEFT_JOIN_FETCH.toUpperCase(), LEFT_OUTER_JOIN.toUpperCase());
            hql = hql.replace(RIGHT_JOIN_FETCH.toUpperCase(), RIGHT_OUTER_JOIN.toUpperCase());
        } else {
            hql = hql.replace(LEFT_OUTER_JOIN, LEFT_JOIN_FETCH);
            hql = hql.replace(RIGHT_OUTER_JOIN, RIGHT_JOIN_FETCH);

            hql = hql.replace(LEFT_OUTER_JOIN.toUpperCase(), LEFT_JOIN_FETCH.toUpperCase());
            hql = hql.replace(RIGHT_OUTER_JOIN.toUpperCase(), RIGHT_JOIN_FETCH.toUpperCase());
        }
        return hql;
    }

    /**
     * 递归遍历.
     * 
     * @param hql
     *            需要处理的SQL
     * @param selectBody
     *            select的相关信息
     * @param parentJoinTables
     *            父亲关联的表
     */
    private void selectVisit(String hql, SelectBody selectBody, JoinTable parentJoinTables) {
        // Rewrites one PlainSelect in place; hql is the text of this select alone and is only used
        // to count its tables. parentJoinTables is null at the top level and the enclosing
        // select's JoinTable for a subquery.
        PlainSelect plainSelect = (PlainSelect) selectBody;

        // join表信息
        JoinTable joinTables = new JoinTable();
        // The child reads, and may extend, the parent's live joinTable map.
        if (null != parentJoinTables) {
            joinTables.setParentJoinTable(parentJoinTables.getJoinTable());
        }
        // 父表信息
        Map<String, Table> existJoinTables = new Hashtable<>();
        // 父表别名信息
        List<String> existTablesAlias = new ArrayList<>();
        // 主表
        Table parentTable = (Table) plainSelect.getFromItem();
        // A single table without alias has nothing to qualify; the count covers all tables in the
        // text, so a subquery's tables make the visit go on.
        List<String> tables = getTablesNames(hql);
        if (null == parentTable.getAlias() && 1 == tables.size()) {
            // 主表没有别名且只有一张表的不需要处理
            return;
        }
        // 主表没有别名时以表名作为别名
        if (null == parentTable.getAlias()) {
            // From here on every select has a main alias; an unaliased Person gets the alias
            // Person, which is also written into the parsed tree and the output.
            Alias alias = new Alias(parentTable.getName());
            parentTable.setAlias(alias);
        }

        // 放入父表
        existJoinTables.put(parentTable.getAlias().getName(), parentTable);
        // Registers the main alias for every nesting level, so no select adds a join named after
        // the main alias of an outer or already visited inner select.
        globalJoinTables.put(parentTable.getAlias().getName(), parentTable.getFullyQualifiedName());
        existTablesAlias.add(parentTable.getAlias().getName());

        // 判断是否存在join，join表放入到子关联表
        List<Join> joins = plainSelect.getJoins();
        if (null != joins) {
            for (Join join : joins) {
                // Declared join aliases count as tables already in scope; a join without alias
                // gets the part after the last dot of its path as alias, so p.dept becomes dept.
                Table table = (Table) join.getRightItem();
                Alias alias = table.getAlias();
                if (null == alias) {
                    String subTableName = StringUtils
                            .substringAfterLast(table.getFullyQualifiedName(), ".");
                    alias = new Alias(subTableName);
                    table.setAlias(alias);
                }
                existJoinTables.put(alias.getName(), table);
                existTablesAlias.add(table.getAlias().getName());
            }
        }

        // selectItem里的字段
        List<SelectItem> selectItemlist = plainSelect.getSelectItems();
        if (null != selectItemlist) {
            for (SelectItem item : selectItemlist) {
                // Only plain columns and function calls among the select items are visited; each
                // column inside is converted in place.
                SelectExpressionItem sei = (SelectExpressionItem) item;
                Expression expressionColumn = sei.getExpression();
                // 属性字段
                if (expressionColumn instanceof Column) {
                    expressionColumn.accept(new ExpressionVisitorAdapter() {
                        @Override
                        public void visit(Column column) {
                            super.visit(column);
                            columnConverts(parentTable, joinTables, existJoinTables, existTablesAlias,
                                    column);
                        }
                    });
                }

                if (expressionColumn instanceof Function) {
                    expressionColumn.accept(new ExpressionVisitorAdapter() {
                        // 方法里有属性字段
                        @Override
                        public void visit(Column column) {
                            super.visit(column);
                            columnConverts(parentTable, joinTables, existJoinTables, existTablesAlias,
                                    column);
                        }
                    });
                }
            }
        }

        // where语句处理
        Expression where = plainSelect.getWhere();
        // WHERE columns are converted, and each subquery is handled by recursion with this
        // select's joinTables as its parent, before this select appends its own joins.
        if (null != where) {
            where.accept(new ExpressionVisitorAdapter() {
                @Override
                public void visit(Column column) {
                    super.visit(column);
                    columnConverts(parentTable, joinTables, existJoinTables, existTablesAlias,
                            column);
                }

                @Override
                public void visit(SubSelect subSelect) {
                    super.visit(subSelect);
                    isExistSubSelect = true;
                    String hql = subSelect.toString();
                    // Strips the outer parentheses from the subquery text, so (select x from Y y)
                    // becomes select x from Y y, for the table count in the recursive call.
                    hql = StringUtils.substringAfter(hql, "(");
                    hql = StringUtils.substringBeforeLast(hql, ")");
                    selectVisit(hql, subSelect.getSelectBody(), joinTables);
                }
            });
        }

        // group语句
        GroupByElement groupByElement = plainSelect.getGroupBy();
        if (null != groupByElement) {
            groupByElement.accept(new GroupByVisitor() {
                @Override
                public void visit(GroupByElement groupBy) {
                    List<Expression> groupList = groupBy.getGroupByExpressions();
                    for (Expression expression : groupList) {
                        expression.accept(new ExpressionVisitorAdapter() {
                            @Override
                            public void visit(Column column) {
                                super.visit(column);
                                columnConverts(parentTable, joinTables, existJoinTables,
                                        existTablesAlias, column);
                            }
                        });
                    }

                }

            });
        }

        // order语句的处理
        List<OrderByElement> orderList = plainSelect.getOrderByElements();
        if (CollectionUtils.isNotEmpty(orderList)) {
            for (OrderByElement element : orderList) {
                Expression orderBy = element.getExpression();
                orderBy.accept(new ExpressionVisitorAdapter() {
                    @Override
                    public void visit(Column column) {
                        super.visit(column);
                        columnConverts(parentTable, joinTables, existJoinTables,
                                existTablesAlias, column);
                    }
                });
            }

        }

        // 处理原sql不存在关联语句的情况
        if (joins == null) {
            // A select without joins gets an empty list attached so the generated joins can be
            // appended below.
            joins = new ArrayList<>();
            plainSelect.setJoins(joins);
        }

        // 删除掉已经存在的表
        Set<Map.Entry<String, Table>> entryExistTables = existJoinTables.entrySet();
        // Path prefixes that are this select's own main or declared join aliases are already in
        // scope and are not joined again.
        for (Map.Entry<String, Table> entry : entryExistTables) {
            Table table = entry.getValue();
            joinTables.getJoinTable().remove(table.getAlias().getName());
        }

        // Main aliases of every select visited so far are removed too, which includes those of
        // subqueries processed above.
        globalJoinTables.forEach((key, value) -> {
            joinTables.getJoinTable().remove(key);
        });

        // 筛选出来的表都要加入join
        Set<Map.Entry<String, Table>> entryJoinTables = joinTables.getJoinTable().entrySet();
        // Each remaining prefix becomes an inner join on path schema.name under its alias. When
        // the enclosing select holds a table with the same name, the join is added only if the
        // schemas differ, so the same path is not joined at both levels.
        for (Map.Entry<String, Table> entry : entryJoinTables) {
            // 子join table被父join table包含，做过转换的需要变更schema
            Table schema = joinTables.getParentJoinTable().get(entry.getValue().getName());
            if (null != schema) {
                String schemaName = schema.getSchemaName();
                // 不等于才需要做join
                if (!entry.getValue().getSchemaName().equals(schemaName)) {
                    Join join = new Join();
                    join.setRightItem((FromItem) entry.getValue());
                    join.setInner(true);
                    joins.add(join);
                }
            } else {
                Join join = new Join();
                join.setRightItem((FromItem) entry.getValue());
                join.setInner(true);
                joins.add(join);
            }
        }

        // isCoverts is set by a three-segment path anywhere in the query; the whole select is then
        // printed with join fetch restored. A subquery sets newHQL first and the outer select
        // overwrites it afterwards.
        if (isCoverts) {
            newHQL = selectBody.toString();
            newHQL = replaceKeyWordForFetch(newHQL, false);
        }
    }

    /**
     * 重置字段..
     * 
     * @param reNameJoinTable
     *            需要保持的字段，第一个是原表名或结构名,第二个是重命名
     * @param column
     *            字段
     */
    private void reNameColumn(Map<String, String> reNameJoinTable, Column column) {
        // 表名加字段
        if (null != column.getTable()) {
            // Renames through the map built from subquery joins: two-segment columns such as
            // dept.name become dept_.name by table name, three-segment ones are looked up by
            // schema name; other lengths and unmapped names stay as they are.
            String fullyQualifiedName = column.getFullyQualifiedName();
            String[] columnSegments = fullyQualifiedName.split(columnDot);
            if (columnSegments.length == 2) {
                String tableName = reNameJoinTable.get(column.getTable().getName());
                if (null != tableName) {
                    column.getTable().setName(tableName);
                }
            } else if (columnSegments.length == 3) {
                String tableName = reNameJoinTable.get(column.getTable().getSchemaName());
                if (null != tableName) {
                    column.getTable().setSchemaName(tableName);
                }
            }
        }
    }

    /**
     * 递归遍历.
     * 
     * @param selectBody
     *            select的相关信息
     */
    private void selectVisit(SelectBody selectBody) {
        // Second pass, run by genSecondHql only on rewritten queries that contain a subquery. It
        // only looks into subqueries of this select's WHERE, and one map of renamed aliases is
        // shared by all of them.
        PlainSelect plainSelect = (PlainSelect) selectBody;

        // 需要置换的表
        Map<String, String> reNameJoinTable = new Hashtable<>();

        // where语句处理
        Expression where = plainSelect.getWhere();
        if (null != where) {
            where.accept(new ExpressionVisitorAdapter() {

                @Override
                public void visit(SubSelect subSelect) {
                    super.visit(subSelect);
                    // Joins are processed first and in order, so the map is complete before the
                    // select items, WHERE, GROUP BY and ORDER BY columns of the subquery are
                    // renamed.
                    PlainSelect plainSelect = (PlainSelect) subSelect.getSelectBody();
                    List<Join> joins = plainSelect.getJoins();

                    // 处理join语句
                    if (null != joins) {
                        for (Join join : joins) {
                            Table table = (Table) join.getRightItem();
                            // 先替换结构名
                            String schemaName = table.getSchemaName();
                            // Only joins with a schema, meaning path joins such as p.dept dept,
                            // can start at a renamed alias.
                            if (null != schemaName && null != table.getFullyQualifiedName()) {
                                String[] tables = table.getFullyQualifiedName().split(columnDot);
                                // Joins are handled in order, so a join whose path starts at an
                                // alias renamed by an earlier join has that first segment renamed.
                                if (reNameJoinTable.containsKey(tables[0])) {
                                    tables[0] = reNameJoinTable.get(tables[0]);
                                    // The replacement shares the old Alias object, so the suffix
                                    // added just below also shows on it.
                                    Table renamed = new Table(Arrays.asList(tables));
                                    renamed.setAlias(table.getAlias());
                                    join.setRightItem(renamed);
                                }
                            }
                            // 表别名需要置换
                            Alias alias = table.getAlias();
                            if (null != alias) {
                                // Every aliased join gets an underscore appended, dept becoming
                                // dept_, and the old name is mapped to the new one for later joins
                                // and columns.
                                String reName = alias.getName() + "_";
                                reNameJoinTable.put(alias.getName(), reName);
                                alias.setName(reName);
                            }
                            // on语句的处理
                            Expression onExpression = join.getOnExpressions().isEmpty() ? null : join.getOnExpression();
                            // ON conditions are renamed right after their own join, so they see
                            // the renames made up to this join.
                            if (null != onExpression) {
                                onExpression.accept(new ExpressionVisitorAdapter() {
                                    @Override
                                    public void visit(Column column) {
                                        super.visit(column);
                                        reNameColumn(reNameJoinTable, column);
                                    }
                                });
                            }
                        }
                    }

                    // Select items are visited as in the three-argument selectVisit: plain columns
                    // and function arguments only.
                    List<SelectItem> selectItemlist = plainSelect.getSelectItems();
                    if (null != selectItemlist) {
                        for (SelectItem item : selectItemlist) {
                            SelectExpressionItem sei = (SelectExpressionItem) item;
                            Expression expressionColumn = sei.getExpression();
                            // 属性字段
                            if (expressionColumn instanceof Column) {
                                expressionColumn.accept(new ExpressionVisitorAdapter() {
                                    @Override
                                    public void visit(Column column) {
                                        super.visit(column);
                                        reNameColumn(reNameJoinTable, column);
                                    }
                                });
                            }

                            if (expressionColumn instanceof Function) {
                                expressionColumn.accept(new ExpressionVisitorAdapter() {
                                    // 方法里有属性字段
                                    @Override
                                    public void visit(Column column) {
                                        super.visit(column);
                                        reNameColumn(reNameJoinTable, column);
                                    }
                                });
                            }
                        }

                    }

                    // The subquery's own WHERE columns are renamed; a nested subquery gets its
                    // WHERE columns renamed with this map and then goes through this method again,
                    // with a fresh map, for its own subqueries.
                    Expression where = plainSelect.getWhere();
                    if (null != where) {
                        where.accept(new ExpressionVisitorAdapter() {
                            @Override
                            public void visit(Column column) {
                                super.visit(column);
                                reNameColumn(reNameJoinTable, column);
                            }

                            @Override
                            public void visit(SubSelect subSelect) {
                                super.visit(subSelect);
                                PlainSelect plainSelect = (PlainSelect) subSelect.getSelectBody();
                                Expression where = plainSelect.getWhere();
                                if (null != where) {
                                    where.accept(new ExpressionVisitorAdapter() {
                                        @Override
                                        public void visit(Column column) {
                                            super.visit(column);
                                            reNameColumn(reNameJoinTable, column);
                                        }
                                    });
                                }

                                String hql = subSelect.toString();
                                hql = StringUtils.substringAfter(hql, "(");
                                hql = StringUtils.substringBeforeLast(hql, ")");
                                selectVisit(subSelect.getSelectBody());

                            }
                        });
                    }

                    // GROUP BY columns of the subquery are renamed after its WHERE.
                    GroupByElement groupByElement = plainSelect.getGroupBy();
                    if (null != groupByElement) {
                        groupByElement.accept(new GroupByVisitor() {

                            @Override
                            public void visit(GroupByElement groupBy) {
                                List<Expression> groupList = groupBy.getGroupByExpressions();
                                for (Expression expression : groupList) {
                                    expression.accept(new ExpressionVisitorAdapter() {
                                        @Override
                                        public void visit(Column column) {
                                            super.visit(column);
                                            reNameColumn(reNameJoinTable, column);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    // ORDER BY columns of the subquery are renamed last.
                    List<OrderByElement> orderList = plainSelect.getOrderByElements();
                    if (CollectionUtils.isNotEmpty(orderList)) {
                        for (OrderByElement element : orderList) {
                            Expression orderBy = element.getExpression();
                            orderBy.accept(new ExpressionVisitorAdapter() {
                                @Override
                                public void visit(Column column) {
                                    super.visit(column);
                                    reNameColumn(reNameJoinTable, column);
                                }
                            });
                        }

                    }
                }
            });

        }

        // Prints the whole top select with join fetch restored; this is what reAliasForTable
        // returns.
        if (isCoverts) {
            newHQL = plainSelect.toString();
            newHQL = replaceKeyWordForFetch(newHQL, false);
        }
    }

    /**
     * 转换.
     * 
     * @param hql
     *            原hql
     * @return String
     */
    private String addInnerJoin(String hql) {
        // newHQL starts as the untouched input, so each early return and any query without a
        // three-segment path yields the original text.
        newHQL = hql;
        // A query already written with outer join is returned as is; the check runs on the text
        // before fetch joins are rewritten to outer join below.
        if (0 < hql.indexOf(OUTER_JOIN) || 0 < hql.indexOf(OUTER_JOIN.toUpperCase())) {
            return hql;
        }
        // Tabs and line breaks become spaces before parsing, so a rewritten query is printed on
        // one line.
        hql = hql.replaceAll(SPECIFIC_SYMBOL, " ");
        hql = hql.replaceAll(SPECIFIC_SYMBOL, " ");
        // Fetch joins are parsed as outer joins and turned back into fetch joins when newHQL is
        // printed.
        hql = replaceKeyWordForFetch(hql, true);
        String rehql = hql;
        Statement statement = getStatement(rehql);
        // Text the parser rejects is returned unchanged.
        if (null == statement) {
            return newHQL;
        }
        // 递归遍历
        statement.accept(new StatementVisitorAdapter() {

            // Only SELECT statements are visited; for any other statement the adapter does nothing
            // and newHQL stays the input.
            @Override
            public void visit(Select select) {
                // 没有父关联表
                selectVisit(rehql, select.getSelectBody(), null);
            }
        });

        return newHQL;
    }

    /**
     * 对表及表字段进行重命名.
     * 
     * @param hql
     *            原hql
     * @return String
     */
    private String reAliasForTable(String hql) {
        // Parses the already rewritten text again and runs the renaming pass; unparseable text
        // comes back as given.
        Statement statement = getStatement(hql);
        if (null == statement) {
            return hql;
        }
        // 递归遍历
        statement.accept(new StatementVisitorAdapter() {

            @Override
            public void visit(Select select) {
                selectVisit(select.getSelectBody());
            }
        });

        // genSecondHql calls this only when isCoverts is true, so for a SELECT the visit above
        // always sets newHQL.
        return newHQL;
    }

    /**
     * 构造方法初始化该实现，如果实现类不存在就不处理.
     * 
     */
    public HQLConverTool() {
        // Searches for a converter only while the shared field is still null and keeps the first
        // provider found; without a provider, each later constructor searches again.
        if (null == hqlConverter) {
            ServiceLoader<IHQLConverter> loaders = ServiceLoader.load(IHQLConverter.class);
            Iterator<IHQLConverter> iterator = loaders.iterator();
            if (iterator.hasNext()) {
                IHQLConverter converter = iterator.next();
                hqlConverter = converter;
            }
        }
    }

    /**
     * 创建新实例.
     * 
     * @return HQLConverTool
     */
    public static HQLConverTool instance() {
        // Each call gives a new object, so its join maps are empty and both flags are false.
        return new HQLConverTool();
    }

    /**
     * hql 第二次转化，将别名替换为正常值.
     *
     * @param hql
     *            原hql语句
     * @return 新的hql语句
     */
    public String genSecondHql(String hql) {
        // addInnerJoin must run before the checks below because it sets isCoverts and
        // isExistSubSelect, which decide whether the renaming pass runs; union all is detected
        // only in all-upper or all-lower case and after position 0.
        log.debug("");
        log.debug("before the conversion --> [" + hql + "].");
        // union 集合不处理
        if (hql.indexOf("UNION ALL") > 0 || hql.indexOf("union all") > 0) {
            return hql;
        }

        hql = addInnerJoin(hql);

        // 带子查询的转换需要处理表别名
        if (isCoverts && isExistSubSelect) {
            // Rewritten text with a subquery gets its subquery join aliases renamed; this path
            // returns without the after-conversion log line.
            hql = reAliasForTable(hql);
            return hql;
        }

        if (isCoverts) {
            log.debug("after the conversion --> [" + hql + "].");
        } else {
            log.debug("not need conversion.");
        }
        return hql;
    }

    /**
     * Set placeholder parameters for uncontrolled parameters.
     * 
     * @param hql
     *            原hql语句
     * @return 新的hql语句
     */
    public String addPlaceholderNumber(String hql) {
        // Numbers bare placeholders: a = ? and b = ? becomes a = ?0 and b = ?1. Null, or text
        // without a question mark after position 0, is returned as is.
        if (null == hql || !(hql.indexOf(QUESTION_TAG) > 0)) {
            return hql;
        }
        int hqlLength = hql.length();
        String originalHql = hql;
        boolean hqlIsRight = false;
        StringBuilder sb = new StringBuilder();
        int styleOrder = 0;
        for (int i = 0; i < hql.length(); i++) {
            char c = hql.charAt(i);

            // Each ? is replaced by itself plus the running counter, including a ? at the very end
            // where no next character exists.
            if (String.valueOf(c).equals(QUESTION_TAG)) {
                if (i + 1 != hqlLength) {
                    char number = hql.charAt(i + 1);
                    String str = String.valueOf(number);
                    // A ? directly followed by a digit means the text is already numbered: the
                    // scan stops and the original is returned, so x = ?1 and y = ? stays
                    // unchanged.
                    if (str.matches(NUMBER_REG)) {
                        hqlIsRight = true;
                        break;
                    }
                    sb.append(String.valueOf(c) + styleOrder);
                } else {
                    sb.append(String.valueOf(c) + styleOrder);
                }
                styleOrder++;
            } else {
                sb.append(c);
            }
        }
        if (hqlIsRight) {
            hql = originalHql;
            return hql;
        }
        hql = sb.toString();
        return hql;
    }

}
