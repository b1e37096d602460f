/*
 * Static formula function: when the parser's running data is a meeting main document, it returns a
 * list holding its place resource's keeper. Any other running data yields an empty list.
 */
package com.selnotix.kmss.km.imeeting.formula;

import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingRes;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;

import java.util.ArrayList;
import java.util.List;

public class ImeetingFunction {

    /**
     * 本方法的实现：先获取到当前运行环境(formulaparse，传会议主文档)，然后判断当前对象的资源获取设备管理员
     */
    @SuppressWarnings("unchecked")
    public static List getCurMeetingResKeeper() throws Exception {
        List list = new ArrayList();
        Object obj = FormulaParser.getRunningData();
        if (obj instanceof KmImeetingMain) {
            KmImeetingMain kmImeetingMain = (KmImeetingMain) obj;
            KmImeetingRes currImeeRes = kmImeetingMain.getFdPlace();
            // 当前资源
            if (currImeeRes != null) {
                // A null keeper is skipped, so no place or no keeper gives an empty list, never a
                // null element.
                if (currImeeRes.getDocKeeper() != null) {
                    list.add(currImeeRes.getDocKeeper());
                }
            }
            return list;
        }
        return list;
    }

}
