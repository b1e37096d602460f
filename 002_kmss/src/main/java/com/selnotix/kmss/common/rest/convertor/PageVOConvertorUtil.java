/*
 * Turns a list of "name:title" strings into an ordered set of column descriptors for a PageVO,
 * then adds an fdId column after them.
 */
package com.selnotix.kmss.common.rest.convertor;

import com.selnotix.kmss.common.dto.PageVO;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PageVOConvertorUtil {

    public static Set<PageVO.ColumnInfo> buildColumnInfos(List<String> props){
        Set<PageVO.ColumnInfo> columnInfoSet = new LinkedHashSet<>();
        for (String prop : props) {
            // [0]属性名 [1]属性标题
            String[] propertyInfo = prop.split(PropertyConvertorSupport.KEY_VALUE_DELEMITER);
            // Given "subject:Subject", the column gets the name subject and the title Subject. A
            // bare "subject" leaves the title unset, and for "a:b:c" only b becomes the title.
            PageVO.ColumnInfo columnInfo = new PageVO.ColumnInfo(propertyInfo[0]);
            if (propertyInfo.length > 1){
                columnInfo.setTitle(propertyInfo[1]);
            }
            columnInfoSet.add(columnInfo);
        }
        // 添加默认id字段
        columnInfoSet.add(new PageVO.ColumnInfo("fdId"));
        return columnInfoSet;
    }
}
