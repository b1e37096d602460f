/*
 * Pulls a fixed set of CSS properties out of an inline style string into a JSON object keyed by
 * property name. Each property has its own precompiled pattern, the first match of each wins, and
 * only properties that are present get a key. The result feeds the Excel layout generator, which
 * reads these same keys.
 */
package com.selnotix.kmss.sys.xform.impt.resolve;

import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class SysFormMainImportCssStyleResolveImp implements
        ISysFormMainImportCssStyleResolve {
    /**
     * Shared by all instances and filled once in the static block. Each key is the JSON key that
     * resolve writes.
     */
    private static Map<String, Pattern> stylePatterns = new HashMap<>();

    static {
        Pattern fontFamilyPattern = Pattern
                .compile("\\w*((?i)font-family\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("font-family", fontFamilyPattern);

        Pattern colorPattern = Pattern
                .compile("\\w*((?i)(?<![\\w-])color\\s*:\\s*(rgb\\(\\d+,\\s*\\d+,\\s*\\d+\\))\\s*(;)?)\\w*");
        stylePatterns.put("color", colorPattern);

        Pattern textAlignPattern = Pattern
                .compile("\\w*((?i)text-align\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("text-align", textAlignPattern);

        Pattern fontWeightPattern = Pattern
                .compile("\\w*((?i)font-weight\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("font-weight", fontWeightPattern);

        Pattern fontSizePattern = Pattern
                .compile("\\w*((?i)font-size\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("font-size", fontSizePattern);

        Pattern fontStylePattern = Pattern
                .compile("\\w*((?i)font-style\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("font-style", fontStylePattern);

        Pattern textDecorationPattern = Pattern
                .compile("\\w*((?i)text-decoration\\s*:\\s*(\\S+)\\s*(;)?)\\w*");
        stylePatterns.put("text-decoration", textDecorationPattern);

        Pattern backGroundColorPattern = Pattern
                .compile("\\w*((?i)background-color\\s*:\\s*(rgb\\(\\d+,\\s*\\d+,\\s*\\d+\\))\\s*(;)?)\\w*");
        stylePatterns.put("background-color", backGroundColorPattern);
    }

    @Override
    public JSONObject resolve(String style) throws Exception {

        // 创建返回的容器
        JSONObject styleObj = new JSONObject();
        // A null or empty style gives an empty object, never null.
        if (StringUtil.isNull(style)) {
            return styleObj;
        }

        // HashMap order is unspecified, but each key is matched on its own, so the order does not
        // change the result.
        Set<String> styleList = stylePatterns.keySet();
        for (String styleKey : styleList) {
            Pattern pattern = stylePatterns.get(styleKey);
            Matcher mathcer = pattern.matcher(style);
            if (mathcer.find()) {
                int groupCount = mathcer.groupCount();
                if (groupCount >= 2) {
                    // Group 2 is the value. Because \S+ also matches ";", "font-size:14px;"
                    // captures "14px;", so the code below strips the semicolon and stores "14px".
                    String styleVal = mathcer.group(2);
                    if (StringUtil.isNotNull(styleVal)) {
                        // 判断去掉最后的分号
                        if (styleVal.lastIndexOf(";") == styleVal.length() - 1) {
                            styleVal = styleVal.substring(0,
                                    styleVal.length() - 1);
                            styleObj.put(styleKey, styleVal);
                        } else {
                            styleObj.put(styleKey, styleVal);
                        }
                    }
                }
            }
        }
        return styleObj;
    }
}
