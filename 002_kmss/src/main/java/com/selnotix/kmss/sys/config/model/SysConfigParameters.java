/*
 * Holds list paging sizes that are read from kmss config once, when the class loads. Config
 * changes after that are not seen by getRowSize or getMaxRowSize.
 */
package com.selnotix.kmss.sys.config.model;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SysConfigParameters
 * 	配置文件参数
 *
 */
public class SysConfigParameters {

    private static final Logger logger = LoggerFactory
            .getLogger(SysConfigParameters.class);

    /**
     * 每页显示行数
     */
    private static int rowSize = 0;

    /**
     * 页面限定的最大行数
     */
    private static int maxRowSize = 500;

    static {
        if (StringUtil.isNotNull(getFdRowSize())) {
            try {
                // A non-integer value such as "abc" is logged and leaves the default in place: 0
                // for rowSize, 500 for maxRowSize.
                rowSize = Integer.parseInt(getFdRowSize());
            } catch (Exception e) {
                logger.error("admin.do中[视图默认显示行数]必需为整数", e);
            }
        }


        if(StringUtil.isNotNull(getFdMaxRowSize())){
            try{
                maxRowSize=Integer.parseInt(getFdMaxRowSize());
            }catch(Exception e){
                logger.error("admin.do中[findPage分页行数最大值]必需为整数", e);
            }
        }

    }

    public static int getRowSize() {
        return rowSize;
    }

    public static int getMaxRowSize() {
        return maxRowSize;
    }

    /**
     * Unlike the cached int getters, these return the raw config string on every call, without
     * parsing.
     */
    public static String getFdRowSize() {
        return ResourceUtil.getKmssConfigString("kmss.listpage.rowsize");
    }

    public static String getFdMaxRowSize() {
        return ResourceUtil.getKmssConfigString("kmss.listpage.max.rowsize");
    }

}
