/*
 * Builds and runs one native SQL query that lists the child categories of a parent, or the root
 * categories when there is no parent, for a template model. Each row carries the count of
 * non-deleted documents filed under it. Under a parent it also adds the templates placed directly
 * there, each with its own count. The SQL is first written with placeholders such as
 * (_mainTableName) and (_isnull). replacePart swaps these for table names and dialect function
 * names. Named parameters are then bound under the same conditions that inserted them. The session
 * factory and dialect are fetched from Spring on first use and cached.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.category.dao.ISysCategoryCountTreeDao;
import com.selnotix.kmss.sys.category.rest.api.bo.SQLInfo;
import com.selnotix.kmss.sys.hibernate.spi.KmssSessionFactoryProxy;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.util.SysOrgUtil;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.internal.NativeQueryImpl;
import org.hibernate.transform.Transformers;

public class SysCategoryCountTreeDao extends BaseDaoImp implements ISysCategoryCountTreeDao  {

    private KmssSessionFactoryProxy kmssSessionFactoryProxy;

    /**
     * Consulted only to learn which SQL function names the database dialect registers.
     */
    private Dialect dialect;

    /**
     * Candidate names in preference order; the first one is used when the dialect registers none
     * of them.
     */
    private final String[] substringFuncCompare = new String[] { "substr", "substring" };

    private final String[] lengthFuncCompare = new String[] { "length", "len" };

    private final String[] isnullFuncCompare = new String[] { "isnull", "nvl" };

    public KmssSessionFactoryProxy getKmssSessionFactoryProxy() {
        if (kmssSessionFactoryProxy == null) {
            kmssSessionFactoryProxy = (KmssSessionFactoryProxy) SpringBeanUtil.getApplicationContext()
                    .getBean("sessionFactory");
        }
        return kmssSessionFactoryProxy;
    }

    public Dialect getDialect() {
        if (dialect == null) {
            dialect = getKmssSessionFactoryProxy().getJdbcServices().getDialect();
        }
        return dialect;
    }

    /**
     * The outer query joins the category list to cateNum, which counts documents per category
     * hierarchy id, and sums those counts per listed category.
     */
    @Override
    public List<Map<String, Object>> listTree(String fdParentId, String templateName, String modelName, Locale locale,
            SQLInfo sqlInfo) throws Exception {
        // A document counts toward a category when its category's hierarchy id, cut to len
        // characters, equals that category's hierarchy id. For example, with len 4, a document
        // under "ABCDEF" counts for "ABCD". Only one len is used, taken from a single sibling, so
        // the roll-up is right only when sibling hierarchy ids have equal length. (_isnull) turns
        // a missing sum into 0 for empty categories.
        StringBuilder sqlsb = new StringBuilder("select cate.fd_id, cate.fd_name, " ).append(ifLang("cate.fd_name_lang,")).append(" cate.fd_order, "
                + "(_isnull)(sum(cateNum.num), 0) num, 'category' as node_type from ( "
                + "   select distinct cate.fd_id fd_id, cate.fd_hierarchy_id fd_hierarchy_id, cate.fd_name, ").append(ifLang("cate.(_langFieldName) fd_name_lang,"))
                .append(" cate.fd_order fd_order from sys_category_main cate "
                + "   where cate.FD_MODEL_NAME = :templateName ")
                .append(buildCateParentPart(fdParentId))
                 .append(buildAuthAreePart(modelName))
                 .append(" ) cate")
                .append(" left join ("
                + "   select distinct count(*) num, cate.fd_hierarchy_id fd_hierarchy_id, "
                + "   ("
                )
                .append(buildHirerachyLengthPart(fdParentId))
                .append("   ) len"
                + "   from (_mainTableName) (_mainTableAlias) "
                + "   left join (_templateTableName) tmp on (_mainTableAlias).FD_TEMPLATE_ID = tmp.FD_ID "
                + "   left join SYS_CATEGORY_MAIN cate on tmp.fd_category_id = cate.fd_id ")
                .append(sqlInfo.getJoinBlock())
                .append(buildModelAuthJoinPart(modelName,sqlInfo))
                .append("   where (_mainTableAlias).DOC_DELETE_FLAG = 0 ")
                .append(buildAuthAreePart(modelName))
                .append(buildAuthWherePart(modelName,sqlInfo))
                .append(sqlInfo.getWhereBlock())
                .append("   GROUP BY cate.fd_hierarchy_id ")
                .append(" ) cateNum ")
                .append(" on"
                + " (_substring)(cateNum.fd_hierarchy_id, 1, cateNum.len) in (cate.fd_hierarchy_id) "
                + " GROUP BY cate.fd_id, cate.fd_name, ").append(ifLang("cate.fd_name_lang,")).append(" cate.fd_order ")
                    .append(buildTemplatePart(fdParentId,modelName,sqlInfo));


        String sql = sqlsb.toString();

        // Placeholders must be replaced before the query is created, because the SQL text is fixed
        // once it is parsed.
        sql = replacePart(sql, templateName, modelName, locale);

        NativeQuery query = this.getHibernateSession().createSQLQuery(sql);

        // :fdParentId exists in the SQL only when a parent is given, so it is bound under the same
        // test.
        if (StringUtil.isNotNull(fdParentId)) {
            query.setParameter("fdParentId", fdParentId);
        }
        if (StringUtil.isNotNull(templateName)) {
            query.setParameter("templateName", templateName);
        }

        // 是否开启分区
        if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
            // Same condition as buildAuthAreePart, so :auth_area_id is bound exactly when the area
            // filter was written in.
            ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaTarget");
            List<Object[]> accessibleArea = sysAuthAreaService.getAccessibleArea();
            query.setParameterList("auth_area_id", accessibleArea);
        }

        // Mirrors the conditions in buildModelAuthJoinPart and buildAuthWherePart, which add the
        // :auth_all_reader_id filter.
        if (!isModuleAdmin(modelName) && sqlInfo.getAllCheck() != SysAuthConstant.AllCheck.NO) {
            List<String> roleList = SysOrgUtil.getPersonRelatedIds();
            query.setParameterList("auth_all_reader_id", roleList);
        }
        // Extra parameters used by the caller's join and where blocks; collections are bound as
        // lists so they can fill IN clauses.
        if (!sqlInfo.getParameter().isEmpty()) {
            sqlInfo.getParameter().forEach((_k, _v) -> {
                if(_v instanceof Collection) {
                    query.setParameterList(_k,(Collection)_v);
                }else {
                    query.setParameter(_k, _v);
                }
            });
        }


        // Each row comes back as a map keyed by column alias, such as fd_id, num and node_type.
        query.unwrap(NativeQueryImpl.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        return query.list();
    }


    /**
     * Returns an empty string when multilingual support is off, so the language column drops out
     * of the select and the group by together.
     */
    private String ifLang(String clause) {
        return SysLangUtil.isLangEnabled() ? clause : "";
    }

    /**
     * Fixes the main and template tables to km_review_main and km_review_template. The
     * placeholders contain parentheses, so they are escaped for replaceAll's regex.
     */
    private String replacePart(String sql, String templateName, String modelName, Locale locale) {

        String mainTableName = "km_review_main";
        String mainTableAlias = "kmReviewMain";
        String templateTableName = "km_review_template";

        sql = sql.replaceAll("\\(_mainTableName\\)", mainTableName);

        sql = sql.replaceAll("\\(_templateTableName\\)", templateTableName);

        sql = sql.replaceAll("\\(_mainTableAlias\\)", mainTableAlias);

        if (SysLangUtil.isLangEnabled()) {
            // Language column name built from fd_name, an underscore and the locale's country
            // code.
            String langFieldName = StringUtil.linkString("fd_name", "_", locale.getCountry());
            sql = sql.replaceAll("\\(_langFieldName\\)", langFieldName);
        }

        String substringFunc = substringFuncCompare[0];
        String lengthFunc = lengthFuncCompare[0];
        String isnullFunc = isnullFuncCompare[0];

        Map<String, SQLFunction> functions = getDialect().getFunctions();
        // The substring search stops at the first registered name; the length and isnull loops
        // have no break, so the last registered name wins. For example, if both isnull and nvl are
        // registered, nvl is used.
        for (String func : substringFuncCompare) {
            if (functions.containsKey(func)) {
                substringFunc = func;
                break;
            }
        }
        for (String func : lengthFuncCompare) {
            if (functions.containsKey(func)) {
                lengthFunc = func;
            }
        }
        for (String func : isnullFuncCompare) {
            if (functions.containsKey(func)) {
                isnullFunc = func;
            }
        }
        sql = sql.replaceAll("\\(_substring\\)", substringFunc);
        sql = sql.replaceAll("\\(_length\\)", lengthFunc);
        sql = sql.replaceAll("\\(_isnull\\)", isnullFunc);

        return sql;

    }

    /**
     * Empty at root level. Otherwise it appends a UNION ALL branch listing the parent's templates
     * with per-template document counts. It also supplies the ORDER BY, so rows are sorted only
     * when a parent is given.
     */
    private String buildTemplatePart(String fdParentId, String modelName, SQLInfo sqlInfo) {
        if (StringUtil.isNull(fdParentId)) {
            return "";
        }
        return new StringBuilder(" union all ")
                .append(" select tmp.fd_id, tmp.fd_name fd_name, ")
                .append(ifLang(" tmp.fd_name_lang fd_name_lang, "))
                .append(" tmp.fd_order, (_isnull)(sum(tmpNum.num), 0) num, 'template' as nodeType from ( " +
                        "   select distinct tmp.fd_id fd_id, tmp.fd_name fd_name,  ")
                .append(ifLang("tmp.(_langFieldName) fd_name_lang, ")).append("tmp.fd_order fd_order from (_templateTableName) tmp "
                        + "   where tmp.fd_category_id = :fdParentId ")
                .append(" ) tmp ")
                .append(" left join ( "
                + "  select distinct tmp.fd_id fd_id, count((_mainTableAlias).fd_id) num from (_mainTableName) (_mainTableAlias)" +
                "  left join (_templateTableName) tmp on (_mainTableAlias).FD_TEMPLATE_ID = tmp.FD_ID "
                        + "  left join SYS_CATEGORY_MAIN cate on tmp.fd_category_id = cate.fd_id ")
                .append(sqlInfo.getJoinBlock())
                .append(buildModelAuthJoinPart(modelName,sqlInfo))
                .append(" where ").append(" (_mainTableAlias).DOC_DELETE_FLAG = 0 ")
                .append(buildAuthAreePart(modelName))
                .append(buildAuthWherePart(modelName,sqlInfo))
                .append(sqlInfo.getWhereBlock())
                .append("  GROUP BY tmp.fd_id ")
                .append(" ) tmpNum ")
                .append(" on tmpNum.fd_id = tmp.fd_id ")
                .append(" GROUP BY tmp.fd_id, tmp.fd_name, ").append(ifLang(" tmp.fd_name_lang, "))
                .append(" tmp.fd_order ").
                        append(" ORDER BY node_type, fd_order, fd_id").toString();
    }

    private boolean isModuleAdmin(String modelName) {
        return SimpleCategoryUtil.isAdmin(modelName);
    }

    /**
     * Module admins, and checks with AllCheck.NO, see every document; everyone else is limited to
     * documents whose reader ids include one of their related ids.
     */
    private String buildAuthWherePart(String modelName, SQLInfo sqlInfo) {
        if (isModuleAdmin(modelName)) {
            return "";
        }
        if (sqlInfo.getAllCheck() == SysAuthConstant.AllCheck.NO) {
            return "";
        }

        return " and areader.auth_all_reader_id in :auth_all_reader_id";
    }


    /**
     * Joins the reader table named after the main table plus "_areader", km_review_main_areader
     * after replacement. It must appear together with buildAuthWherePart, which uses the areader
     * alias.
     */
    private String buildModelAuthJoinPart(String modelName, SQLInfo sqlInfo) {
        if (isModuleAdmin(modelName)) {
            return "";
        }
        if (sqlInfo.getAllCheck() == SysAuthConstant.AllCheck.NO) {
            return "";
        }
        return " left join (_mainTableName)_areader areader on areader.fd_doc_id = (_mainTableAlias).fd_id";
    }

    /**
     * Used both in the category list and in the counting subquery; in each, cate is the category
     * table.
     */
    private String buildAuthAreePart(String modelName) {
        // 是否开启分区
        if (SysAuthAreaUtils.isAreaEnabled(modelName) && ISysAuthConstant.IS_ISOLATION_ENABLED) {
            return " and cate.auth_area_id in :auth_area_id";
        }

        return "";
    }

    /**
     * Picks first-row-only syntax from the configured dialect name. A name containing "oracle"
     * gets "and rownum = 1", one containing "sqlserver" gets "top 1" after select, and any other
     * gets "limit 1". For example, SQLServer2012Dialect yields " select top 1
     * (_length)(cate.fd_hierarchy_id) ...".
     */
    private String buildHirerachyLengthPart(String fdParentId) {
        String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect").toLowerCase();
        String select = "";
        String end = "";
        if (dialect.contains("oracle")) {
            end = " and rownum = 1 ";
        } else if (dialect.contains("mysql") || dialect.contains("dmdialect")) {
            end = " limit 1 ";
        } else if (dialect.contains("sqlserver")) {
            select = " top 1 ";
        } else {
            end = " limit 1 ";
        }

        StringBuilder builder = new StringBuilder(" select");
        builder.append(select).append(" (_length)(cate.fd_hierarchy_id) from sys_category_main cate"
                            + " where cate.FD_MODEL_NAME = :templateName")
                .append(buildCateParentPart(fdParentId))
                 .append(end);

        return builder.toString();
    }

    /**
     * A null or empty parent selects root categories, which have no parent id; otherwise children
     * of :fdParentId.
     */
    private String buildCateParentPart(String fdParentId) {
        String parentPart;
        if (StringUtil.isNull(fdParentId)) {
            parentPart = " and cate.FD_PARENT_ID is null";
        } else {
            parentPart = " and cate.FD_PARENT_ID = :fdParentId";
        }
        return parentPart;
    }

}
