/*
 * Provides static, stateless helpers for relation forms and views. They prune empty entries and
 * conditions from a relation form and escape text for use inside a JS or JSON string literal. They
 * also strip HTML to plain text, order row maps by a string key using Chinese collation, and find
 * a model's creator. The methods do not depend on one another, except that replaceStrongStyle
 * builds on getInnerText.
 */
package com.selnotix.kmss.sys.relation.util;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.forms.SysRelationConditionForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.util.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.htmlparser.Parser;
import org.htmlparser.beans.StringBean;
import org.htmlparser.util.ParserException;

public class SysRelationUtil {

    /**
     * Opening and closing tags for highlighted hit text; replaceStrongStyle removes such markup,
     * because getInnerText strips all tags.
     */
    public static final String STYLE_STRONG_LEFT = "<strong class=\"lksHit\">";
    public static final String STYLE_STRONG_RIGHT = "</strong>";

    /**
     * 去除null元素
     * 
     * @param sysRelationMainForm
     */
    public static void removeNullObject(SysRelationMainForm sysRelationMainForm) {
        // A null form is ignored; a non-null form is changed in place.
        if (sysRelationMainForm == null)
            return;
        // Removal goes through the iterator so entries can be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<?> iter = sysRelationMainForm.getSysRelationEntryFormList()
                .iterator();
        while (iter.hasNext()) {
            SysRelationEntryForm entryForm = (SysRelationEntryForm) iter.next();
            // 模块为空的去除掉
            if (StringUtil.isNull(entryForm.getFdModuleName())) {
                iter.remove();
            } else {
                // Kept entries then have their conditions pruned; a condition is dropped only when
                // all three parameters and the variable name are empty.
                Iterator<?> cIter = entryForm.getSysRelationConditionFormList()
                        .iterator();
                while (cIter.hasNext()) {
                    SysRelationConditionForm conditionForm = (SysRelationConditionForm) cIter
                            .next();
                    // 参数值全为空的也去除
                    if (StringUtil.isNull(conditionForm.getFdParameter1())
                            && StringUtil.isNull(conditionForm.getFdParameter2())
                            && StringUtil.isNull(conditionForm.getFdParameter3())
                            && StringUtil.isNull(conditionForm.getFdVarName())) {
                        cIter.remove();
                    }
                }
            }
        }
    }

    public static String replaceJsonQuotes(String s) {
        // Null or empty input gives "". Otherwise backslashes, control characters and both quote
        // types get a leading backslash, so the text fits inside a JS or JSON string literal.
        if (StringUtil.isNull(s))
            return "";
        // Backslashes must be doubled first; doing this later would also double the backslashes
        // added by the following steps. For example, a"b becomes a\"b, and a\b becomes a\\b.
        s = s.replaceAll("\\\\", "\\\\\\\\");
        s = s.replaceAll("\r", "\\\\r");
        s = s.replaceAll("\n", "\\\\n");
        s = s.replaceAll("\t", "\\\\t");
        s = s.replaceAll("\b", "\\\\b");
        s = s.replaceAll("\f", "\\\\f");
        s = s.replaceAll("\"", "\\\\\"");
        s = s.replaceAll("'", "\\\\'");
        return s;
    }

    /**
     * Strips tags and trims; null input, or text that is empty after stripping, gives null. For
     * example, "<strong class="lksHit">doc</strong> " gives "doc".
     */
    public static String replaceStrongStyle(String str) {
        if (str == null) {
            return null;
        }
        str = getInnerText(str);
        if (StringUtil.isNull(str)) {
            return null;
        }
        return str.trim();
    }

    /**
     * 剥离Html字符串，提取纯文本
     * 
     * @param htmlStr
     * @return
     */
    public static String getInnerText(String htmlStr) {
        // On a ParserException the input comes back unchanged, so callers may still receive
        // markup.
        try {
            Parser parse = new Parser();
            parse.setEncoding("UTF-8");
            parse.setInputHTML(htmlStr);
            StringBean sb = new StringBean();
            // 设置属性自动转换换行字符等字符
            sb.setCollapse(true);
            sb.setLinks(false);
            sb.setReplaceNonBreakingSpaces(true);
            parse.visitAllNodesWith(sb);
            return sb.getStrings();
        } catch (ParserException e) {
            return htmlStr;
        }
    }

    /**
     * 功能说明：解决中文按照拼音排序的问题
     *
     * @param sortList
     * @param sortKey
     * @return
     */
    public static List<Map<String, Object>> sortByChina(
            List<Map<String, Object>> sortList, String sortKey) {
        // Rows are grouped by their key value, and every row's key, duplicates included, goes into
        // one list. The keys are sorted with a Chinese-locale Collator, and for each sorted key
        // the next row of its group is taken. Rows sharing a key therefore keep their input order.
        // For example, rows r1, r2, r3 with keys b, a, b come out as r2, r1, r3.
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        Map<String, List<Map<String, Object>>> correspondMap = new HashMap<String, List<Map<String, Object>>>();
        List<String> keyList = new ArrayList<String>();
        for (Map<String, Object> map : sortList) {
            List<Map<String, Object>> rows = correspondMap.get((String) map.get(sortKey));
            if (rows == null) {
                rows = new ArrayList<Map<String, Object>>();
                correspondMap.put((String) map.get(sortKey), rows);
            }
            rows.add(map);
            // 拼音比较对象按中国拼音排序,从小到大排序，所以需要加进去的是value
            keyList.add((String) map.get(sortKey));
        }
        String[] sortArray = keyList.toArray(new String[keyList.size()]);
        Comparator cmp = Collator.getInstance(Locale.CHINA);
        // 将map.value排好序
        Arrays.sort(sortArray, cmp);

        for (String text : sortArray) {
            // Each key appears in sortArray as many times as rows carried it, so remove(0) empties
            // each group exactly once, in arrival order.
            rtnList.add(correspondMap.get(text).remove(0));
        }
        return rtnList;
    }

    /**
     * Models implementing IBaseCreateInfoModel give getDocCreator. Other models are probed by
     * reflection, fdCreator first and then docCreator, and a value that is not a SysOrgPerson
     * gives null. Reflection exceptions propagate to the caller.
     */
    public static SysOrgPerson getCreator(IBaseModel model) throws Exception {
        SysOrgPerson creator = null;
        if (model == null) {
            return creator;
        }
        if (model instanceof IBaseCreateInfoModel) {
            IBaseCreateInfoModel createInfo = (IBaseCreateInfoModel) model;
            creator = createInfo.getDocCreator();
        } else {
            Object obj = null;
            if (PropertyUtils.isReadable(model, "fdCreator")) {
                obj = PropertyUtils.getProperty(model, "fdCreator");
            } else if (PropertyUtils.isReadable(model, "docCreator")) {
                obj = PropertyUtils.getProperty(model, "docCreator");
            }
            if (obj != null && obj instanceof SysOrgPerson) {
                creator = (SysOrgPerson) obj;
            }
        }

        return creator;
    }

}
