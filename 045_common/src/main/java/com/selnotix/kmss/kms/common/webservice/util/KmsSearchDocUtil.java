/*
 * Rewrites the request parameters of a web-service document search into indexed keys. For the i-th
 * search condition in the model's configuration, the keys are v0_i holding an operator keyword or
 * text value, v1_i holding a value or range start, and v2_i holding a range end. Dates, the
 * docExpire column, and other columns each take their own branch. Separately, the class turns a
 * date expression into HQL conditions with named parameters, widening single dates to the whole
 * day.
 */
package com.selnotix.kmss.kms.common.webservice.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在传递WebService过程中，查询一个RequestContext对象数据。
 */
public class KmsSearchDocUtil {

    /**
     * Used only by main.
     */
    private static Logger logger = LoggerFactory.getLogger(KmsSearchDocUtil.class);
    /**
     * 日期表达示。例如：>=2002-02-03;2003-01-03
     */
    private static final Pattern DATA_PATTERN = Pattern
            .compile("(\\W*)(\\d{4}-\\d{2}-\\d{2})\\;*(\\d{4}-\\d{2}-\\d{2})*");

    /**
     * This property name gets the numeric range handling, unless its value contains a date, which
     * the date branch takes first.
     */
    private static String specificColumnName = "docExpire";

    /**
     * One or more non-word characters, then digits; e.g. ">=3" gives group 1 ">=" and group 2 "3".
     * A bare "3" does not match.
     */
    private static final Pattern EXPIRE_COLUMN_PATTERN = Pattern.compile("(\\W+)([0-9]+)");

    /**
     * Maps operator text to a keyword; any other operator text, including an empty one, gives
     * null.
     */
    private static final Map<String, String> REPLACE_DATA_RAGE_MAP = new HashMap<String, String>();

    static {
        REPLACE_DATA_RAGE_MAP.put("=", "eq");
        REPLACE_DATA_RAGE_MAP.put(">", "gt");
        REPLACE_DATA_RAGE_MAP.put("<", "lt");
        REPLACE_DATA_RAGE_MAP.put(">=", "ge");
        REPLACE_DATA_RAGE_MAP.put("<=", "le");
    }

    /**
     * 翻译文档搜索的查询参数;
     *
     * @param request 请求上下文对象
     * @param modelName 打算查询的模块。 例如：com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc
     * @throws Exception
     */
    public static void translateRequestContextParameter(
            RequestContext request, String modelName) throws Exception {
        //文档搜索配置文件对象
        SysCfgSearch cfgSearch = SysConfigs.getInstance().getSearch(modelName);

        //文档搜索配置文件中所支持的查询属性
        List entries = cfgSearch.getAllConditions();

        //调用webservice进行查询的过程中，传递的查询属性
        Map parameterMap = request.getParameterMap();

        // The index i is the condition's position in the configuration, so the generated keys
        // depend on that order.
        for (int i = 0; i < entries.size(); i++) {

            //文档搜索的其中一个字段
            SysDictCommonProperty property = ((SearchConditionEntry) entries.get(i)).getProperty();

            //用户打算查询的该属性字段的值
            String[] parameterValues = (String[]) parameterMap.get(property.getName());

            String parameterValue = null;

            // Only the first value of a repeated parameter is used.
            if (parameterValues != null) {
                parameterValue = parameterValues[0];

                // The original name is removed, so only the indexed keys remain for this
                // condition.
                parameterMap.remove(property.getName());//删除旧的键值对

                // find() accepts a date anywhere in the value; ">=2002-02-03" gives group 1 ">=",
                // while "2002-02-03;2003-01-03" gives an empty group 1.
                Matcher matcher = DATA_PATTERN.matcher(parameterValue);
                if (matcher.find()) {//查询属性为日期的类型

                    //通过";"进行分割，如果分割后长度大于1，则为范围查询
                    String[] betweenDatas = parameterValue.split(";");

                    // Only the first two parts are used; any further ";" parts are ignored.
                    if (betweenDatas.length > 1) {//查询数据为日期范围

                        //属性范围起始日期关键字。 例如： v0
                        parameterMap.put(new StringBuilder("v0_").append(i).toString(),
                                new String[]{"bt"});

                        //属性范围起始日期。 例如：v1 : 2002-02-03
                        parameterMap.put(new StringBuilder("v1_").append(i).toString(),
                                new String[]{betweenDatas[0]});

                        //属性范围结束日期。 例如：v2 : 2003-02-03
                        parameterMap.put(new StringBuilder("v2_").append(i).toString(),
                                new String[]{betweenDatas[1]});

                        //例如将该字符串：
                        //docCreateTime=2002-02-03;2003-01-03
                        //翻译成:
                        //v0_2=bt
                        //v1_2=2002-02-03
                        //v2_2=2003-01-03
                    } else {//查询数据为等于、大于、小于

                        //只含有=、>、<、>=、<=中的一个关键字
                        String replaceSymbol = REPLACE_DATA_RAGE_MAP.get(matcher.group(1));

                        //查询属性关键字。 例如： v0
                        parameterMap.put(new StringBuilder("v0_").append(i).toString(),
                                new String[]{replaceSymbol});

                        //查询属性关键字对应的日期。 例如：v1 : 2002-02-03
                        parameterMap.put(new StringBuilder("v1_").append(i).toString(),
                                new String[]{matcher.group(2)});

                        //例如将该字符串：
                        //docCreateTime=>2002-02-03
                        //翻译成:
                        //v0_2=gt
                        //v1_2=2002-02-03
                    }


                } else if (specificColumnName.equals(property.getName())) {//针对docExpire特定要求的，正对有效期，需要特殊处理，例如docExpire=1;2

                    //通过";"进行分割，如果分割后长度大于1，则为范围查询
                    String[] betweenDatas = parameterValue.split(";");

                    // Split on ";"; only the first two parts are used, as in the date branch.
                    if (betweenDatas.length > 1) {//查询数据为范围

                        //范围查询关键字。 例如： v0
                        parameterMap.put(new StringBuilder("v0_").append(i).toString(),
                                new String[]{"bt"});

                        //例如将该字符串：
                        //docExpire=1;2
                        //翻译成:
                        //v0_2=bt
                        //v1_2=1
                        //v2_2=2
                        //属性范围起始值。 例如：v1 : 1
                        parameterMap.put(new StringBuilder("v1_").append(i).toString(),
                                new String[]{betweenDatas[0]});

                        //属性范围结束值。 例如：v2 : 2
                        parameterMap.put(new StringBuilder("v2_").append(i).toString(),
                                new String[]{betweenDatas[1]});
                    } else {//查询单独数据：>=3
                        // A value with no leading operator, such as "3", does not match, and no
                        // v0_i or v1_i key is added for this condition.
                        Matcher matcherObj = EXPIRE_COLUMN_PATTERN.matcher(parameterValue);
                        // An operator outside the map, e.g. "!=5", still matches, but v0_i then
                        // holds null.
                        if (matcherObj.find()) {

                            //只含有=、>、<、>=、<=中的一个关键字
                            String replaceSymbol = REPLACE_DATA_RAGE_MAP.get(matcherObj.group(1));

                            //查询属性关键字。 例如： v0
                            parameterMap.put(new StringBuilder("v0_").append(i).toString(),
                                    new String[]{replaceSymbol});

                            //查询属性关键字对应的值。 例如：v1 : 3
                            parameterMap.put(new StringBuilder("v1_").append(i).toString(),
                                    new String[]{matcherObj.group(2)});

                            //例如将该字符串：
                            //docExpire>=3
                            //翻译成:
                            //v0_2=ge
                            //v1_2=3
                        }

                    }
                } else {//查询属性为非日期的类型
                    // For this branch, only the key name depends on the property's type.
                    String index = null;
                    // String and RTF properties put the decoded text under v0_i, and other types
                    // put it under v1_i.
                    if ("String".equals(property.getType()) || "RTF".equals(property.getType())) {
                        //v0
                        index = new StringBuilder("v0_").append(i).toString();
                    } else {
                        //v1
                        index = new StringBuilder("v1_").append(i).toString();
                    }


                    //解码参数值
                    parameterValue = WSUtils.decodeParameterByValue(parameterValue,
                            request.getRequest());

                    //解码后的值重新赋值
                    parameterMap.put(index, new String[]{parameterValue});
                }

            } else {//该属性字段没有需要搜索的关键字段

                //顾名思义，其中i=2的案例如下：
                //v0_2= null
                parameterMap.put(new StringBuilder("v0_").append(i).toString(), null);
            }
        }
    }

    /**
     * 拆分日期字符串表达式。例如
     * 1、 = 2009-01-01
     * 2、>= 2009-01-01
     * 3、< 2009-01-01
     * 4、2009-01-01;2009-02-01
     *
     * @param queryStr 日期字符串表达式
     * @return 拆分后的日期字符串数组
     */
    public static String[] splitDateExpression(String queryStr) {
        // Returns null when no date is found, [null, whole string] when no operator precedes the
        // date, and [operator, first date] otherwise; e.g. "<2009-01-01" gives ["<",
        // "2009-01-01"], and "2009-01-01;2009-02-01" gives [null, "2009-01-01;2009-02-01"].
        Matcher matcher = DATA_PATTERN.matcher(queryStr);
        String[] expressions = null;
        if (matcher.find()) {
            expressions = new String[2];
            expressions[0] = matcher.group(1);

            // Without an operator the whole input is kept, so a range survives for the caller to
            // split.
            if (StringUtil.isNull(expressions[0])) {
                expressions[0] = null;
                expressions[1] = queryStr;
            } else {
                expressions[0] = matcher.group(1);
                expressions[1] = matcher.group(2);
            }
        }
        return expressions;
    }

    /**
     * 针对于非检索机制的sql进行查询时屏蔽的时间差
     *
     * @param queryStr          日期字符串表达式
     * @param info
     * @param request
     * @param whereBlockBuilder 查询sql语句
     * @param queryCondition    查询字段
     */
    public static void buildDateForNotSearchMechanismSql(String queryStr, HQLInfo info,
                                                         HttpServletRequest request, StringBuilder whereBlockBuilder, String queryCondition) {
        // Nothing is appended when the text contains no date.
        String[] expression = splitDateExpression(queryStr);
        if (expression == null) {
            return;
        }
        // Joins with conditions already in the builder, so the caller can chain several fields.
        if (whereBlockBuilder.length() > 0) {
            whereBlockBuilder.append(" and ");
        }
        String symbol = expression[0];
        String value = expression[1];
        String[] betweenDatas = value.split(";");

        // An inclusive range from the start of the first date to 23:59:59 of the second.
        if (betweenDatas.length > 1) {  //范围查询
            Date startTime = DateUtil.convertStringToDate(betweenDatas[0], "date", request.getLocale());
            Date entTimeNotFormat = DateUtil.convertStringToDate(betweenDatas[1], "date", request.getLocale());
            // The end date is pushed to 23:59:59 so the last day is fully included.
            Date endTime = setDayEndTimeFormat(entTimeNotFormat);
            whereBlockBuilder.append(queryCondition).append(">=:startTime");
            info.setParameter("startTime", startTime);
            whereBlockBuilder.append(" and ").append(queryCondition).append("<=:endTime");
            info.setParameter("endTime", endTime);

        } else {   //单条属性查询
            Date startTime = DateUtil.convertStringToDate(value, "date", request.getLocale());
            Date endTime = setDayEndTimeFormat(startTime);

            // Equality matches the whole day, from its start to 23:59:59.
            if (symbol == null || "=".equals(symbol)) { //如果等于运算符
                whereBlockBuilder.append(queryCondition).append(">=:startTime");
                info.setParameter("startTime", startTime);
                whereBlockBuilder.append(" and ").append(queryCondition).append("<=:endTime");
                info.setParameter("endTime", endTime);
            } else if (">".equals(symbol) || "<=".equals(symbol)) { //大于或小于等于
                info.setParameter("queryTime", endTime);
                whereBlockBuilder.append(queryCondition).append(symbol).append(":queryTime");
            } else { 					//小于或大于等于
                info.setParameter("queryTime", startTime);
                whereBlockBuilder.append(queryCondition).append(symbol).append(":queryTime");
            }
        }
    }

    /**
     * 将日期时间格式化yyyy-MM-dd 23:59:59
     *
     * @param date
     * @return
     */
    public static Date setDayEndTimeFormat(Date date) {
        // Adds 23 h 59 min 59 s to the given time, so a date at midnight becomes 23:59:59 of the
        // same day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.HOUR, 23);
        c.add(Calendar.MINUTE, 59);
        c.add(Calendar.SECOND, 59);
        return c.getTime();
    }

    /**
     * Logs group 1 of ">=22", which is ">=".
     */
    public static void main(String[] args) {
        Matcher m = EXPIRE_COLUMN_PATTERN.matcher(">=22");
        if (m.find()) {
            logger.info(m.group(1));
        }
    }
}
