/*
 * Renders a CollectionQuery tree as a textual search expression. string() wraps each group in
 * parentheses and writes its AND children joined by " and ", then its OR children joined by " or
 * ", recursing into nested groups. Each leaf goes through string(BaseQuery), which checks and
 * escapes the values and then picks a renderer by the query's SearchType. Escaping rewrites the
 * values inside the queries themselves, so a tree rendered twice has its values escaped twice.
 */
package com.selnotix.kmss.third.ftsearch.utils;

import com.selnotix.kmss.spi.query.BaseQuery;
import com.selnotix.kmss.spi.query.CollectionQuery;
import com.selnotix.kmss.spi.query.SearchType;

import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class CriteriaQueryDecoratorUtil {
    private CollectionQuery cq;

    public CriteriaQueryDecoratorUtil(CollectionQuery cq) {
        this.cq = cq;
    }

    /**
     * Returns null for a group with no children, which the recursive calls below use to drop empty
     * nested groups instead of writing "()".
     */
    public String string() throws Exception {
        StringBuffer sb = new StringBuffer();
        List<BaseQuery> andList = cq.getAndList();
        List<BaseQuery> orList = cq.getOrList();
        if (andList.size() == 0 && orList.size() == 0) {
            return null;
        }

        if (andList.size() > 0 || orList.size() > 0) {
            sb.append("(");
            CriteriaQueryDecoratorUtil dec;
            for (int i = 0; i < andList.size(); i++) {
                BaseQuery bq = andList.get(i);
                if (bq.getType() == SearchType.LIST) {
                    dec = new CriteriaQueryDecoratorUtil((CollectionQuery) bq);
                    String nested = dec.string();
                    if (nested == null) {
                        continue;
                    }
                    // sb holds only "(" until a term is written, so the first term gets no
                    // connector: AND [a EQ 1, b EQ 2] with OR [c EQ 3] renders as (a == 1 and b ==
                    // 2 or c == 3).
                    if (sb.length() > 1) {
                        sb.append(" and " + nested);
                    } else {
                        sb.append(nested);
                    }
                } else {
                    if (sb.length() > 1) {
                        sb.append(" and " + string(bq));
                    } else {
                        sb.append(string(bq));
                    }

                }
            }

            // OR children follow all AND children inside the same parentheses, with no grouping
            // between the two kinds.
            for (int i = 0; i < orList.size(); i++) {
                BaseQuery bq = orList.get(i);
                if (bq.getType() == SearchType.LIST) {
                    dec = new CriteriaQueryDecoratorUtil((CollectionQuery) bq);
                    String nested = dec.string();
                    if (nested == null) {
                        continue;
                    }
                    if (sb.length() > 1) {
                        sb.append(" or " + nested);
                    } else {
                        sb.append(nested);
                    }
                } else {
                    if (sb.length() > 1) {
                        sb.append(" or " + string(bq));
                    } else {
                        sb.append(string(bq));
                    }

                }
            }
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Throws for a leaf with no values or with the BT operator, since neither can be rendered.
     */
    private String string(BaseQuery bq) throws Exception {
        List list = bq.getValues();
        if (list == null || list.size() < 1) {
            throw new Exception("表达式右参数不能为空.");
        }
        if (bq.getType() == SearchType.BT) {
            throw new Exception("搜索表达式不支持Between操作符.");
        }

        // Backslashes are doubled and single quotes become backslash-quote: O'Neil becomes O\'Neil.
        // Double quotes are escaped only for in, whose list sits inside a double-quoted literal.
        // The result is written back into the query's own value list, so the query itself changes.
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof String) {
                String s = ((String) obj).replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'");
                if (bq.getType() == SearchType.IN) {
                    s = s.replaceAll("\"", "\\\\\"");
                }
                list.set(i, s);
            }
        }
        if (bq.getType() == SearchType.IN) {
            return in(bq);
        } else if (bq.getType() == SearchType.EQ) {
            return eq(bq);
        } else if (bq.getType() == SearchType.LIKE) {
            return like(bq);
        } else if (bq.getType() == SearchType.PREFIX) {
            return prefix(bq);
        } else if (bq.getType() == SearchType.SUFFIX) {
            return suffix(bq);
        } else {
            // Other operators, such as the GE and LE bounds from CriteriaBuilderUtils, render the
            // field, the operator's getText value and the first value only: strings in single
            // quotes, Dates formatted as yyyy-MM-dd'T'HH:mm:ss in quotes, anything else bare.
            Object right = bq.getValues().get(0);
            if (right instanceof String) {
                return bq.getFiled() + " " + bq.getType().getText() + " '" + right + "'";
            } else if (right instanceof Date) {
                return bq.getFiled() + " " + bq.getType().getText() + " '"
                        + DateTimeUtils.ISO8601DateToString((Date) right, "yyyy-MM-dd'T'HH:mm:ss") + "'";
            } else {
                return bq.getFiled() + " " + bq.getType().getText() + " " + right;
            }
        }
    }

    /**
     * Always renders with ==, putting the whole list inside one double-quoted literal; the first
     * value's class picks the branch and later values are not checked. Numbers 1, 2, 3 give f ==
     * "1,2,3" and strings x, y give f == "'x','y'"; Dates use DateTimeUtils.DateToString, not the
     * ISO formatter used for single values.
     */
    private String in(BaseQuery bq) throws Exception {
        List<?> rvs = bq.getValues();
        String s = bq.getFiled() + " == ";
        if (rvs.get(0) instanceof Boolean || rvs.get(0) instanceof Number) {
            for (int i = 0; i < rvs.size(); i++) {
                if (i > 0) {
                    s += ("," + rvs.get(i));
                } else {
                    s += ("\"" + rvs.get(i));
                }
            }
            return (s + "\"");
        } else if (rvs.get(0) instanceof String) {
            for (int i = 0; i < rvs.size(); i++) {
                if (i > 0) {
                    s += (",'" + rvs.get(i) + "'");
                } else {
                    s += ("\"" + "'" + rvs.get(i) + "'");
                }
            }
            return (s + "\"");
        } else if (rvs.get(0) instanceof Date) {
            for (int i = 0; i < rvs.size(); i++) {
                if (i > 0) {
                    s += (",'" + DateTimeUtils.DateToString((Date) rvs.get(i))
                            + "'");
                } else {
                    s += ("\"" + "'"
                            + DateTimeUtils.DateToString((Date) rvs.get(i))
                            + "'");
                }
            }
            return (s + "\"");
        } else {
            // Values of any other class end here; a null first value also reaches this line and
            // throws NullPointerException from getClass.
            throw new Exception("搜索表达式不支持参数类型：[" + rvs.get(0).getClass().getName()
                    + "].");
        }
    }

    /**
     * Booleans and numbers are written bare and every other value is quoted via its toString, so a
     * Date here is not ISO formatted.
     */
    private String eq(BaseQuery bq) throws Exception {
        Object rv = bq.getValues().get(0);
        if (rv instanceof Boolean || rv instanceof Number) {
            return (bq.getFiled() + " == " + rv);
        } else {
            return (bq.getFiled() + " == " + "'" + rv + "'");
        }
    }

    /**
     * Wraps the value in * on both sides, so value ab gives f == '*ab*'; the cast requires a
     * String value.
     */
    private String like(BaseQuery bq) throws Exception {
        String rv = (String) bq.getValues().get(0);
        return (bq.getFiled() + " == " + "'" + "*" + rv + "*'");
    }

    /**
     * A String gets a trailing *; any other object is read by reflection for its fdHierarchyId
     * property and matched on field.fdHierarchyId, so field cat with fdHierarchyId x1x gives
     * cat.fdHierarchyId == 'x1x*'.
     */
    private String prefix(BaseQuery bq) throws Exception {
        Object rv = bq.getValues().get(0);
        if (rv instanceof String) {
            String rvStr = (String) rv;
            return (bq.getFiled() + " == " + "'" + rvStr + "*'");
        } else {
            return (bq.getFiled() + ".fdHierarchyId"
                    + " == " + "'" + PropertyUtils.getProperty(rv, "fdHierarchyId") + "*'");
        }
    }

    /**
     * Like like, but with a leading * only: value ab gives f == '*ab'.
     */
    private String suffix(BaseQuery bq) throws Exception {
        String rv = (String) bq.getValues().get(0);
        return (bq.getFiled() + " == " + "'" + "*" + rv + "'");
    }
}
