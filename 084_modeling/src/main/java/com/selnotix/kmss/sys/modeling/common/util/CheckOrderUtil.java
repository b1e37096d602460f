/*
 * Fixes the order in which license checks run. A static table maps five check class names to ranks
 * 1 to 5, and getOrder reads it. sortDataList sorts checks ascending by rank, breaking ties by
 * class name. Because ModelingLicenseCheckAbstract passes the runtime class name, a subclass of a
 * listed class is not found and ranks 0.
 */
package com.selnotix.kmss.sys.modeling.common.util;

import com.selnotix.kmss.sys.modeling.common.service.IModelingLicenseCheck;
import com.selnotix.kmss.sys.modeling.common.service.spring.ModelingAppCdKeyFormalCheck;
import com.selnotix.kmss.sys.modeling.common.service.spring.ModelingAppCdKeyLegitimateCheck;
import com.selnotix.kmss.sys.modeling.common.service.spring.ModelingAppEndTimeCheck;
import com.selnotix.kmss.sys.modeling.common.service.spring.ModelingAppMappingCheck;
import com.selnotix.kmss.sys.modeling.common.service.spring.ModelingAppSelfBuildNumCheck;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据状态排序，针对授权处理逻辑
 */
public class CheckOrderUtil {
    private static final Logger logger = LoggerFactory.getLogger(CheckOrderUtil.class);

    // 类名和order的关系
    private static final Map<String, Integer> ORDER_MAP = new HashMap<>();
    static {
        // Rank 1 runs first. The legitimacy check therefore precedes the mapping check, the
        // self-built count, the formal check and finally the end-time check.
        ORDER_MAP.put(ModelingAppCdKeyLegitimateCheck.class.getName(), 1);
        ORDER_MAP.put(ModelingAppMappingCheck.class.getName(), 2);
        ORDER_MAP.put(ModelingAppSelfBuildNumCheck.class.getName(), 3);
        ORDER_MAP.put(ModelingAppCdKeyFormalCheck.class.getName(), 4);
        ORDER_MAP.put(ModelingAppEndTimeCheck.class.getName(), 5);
    }

    private static Map<String, Integer> getOrderMap() {
        return ORDER_MAP;
    }

    /**
     * 获取验证顺序，未登记的类返回0
     * 
     * @param modelClass
     * @return
     */
    public static int getOrder(String modelClass) {
        // Unregistered names return 0, which sorts them ahead of every registered check.
        if (getOrderMap().containsKey(modelClass)) {
            return getOrderMap().get(modelClass);
        }
        return 0;
    }

    /**
     * 根据class排序 （为了优化各授权类别优先级）
     * 
     * @param dataList
     */
    public static void sortDataList(List<IModelingLicenseCheck> dataList) {
        if (ArrayUtil.isEmpty(dataList)) {
            return;
        }
        // Sorts the caller's list in place. Example: checks ranked 3, 0 and 1 end up as 0, 1, 3,
        // and two checks both at 0 are ordered by their class names.
        dataList.sort((o1, o2) -> {

            // 获取order值并比较
            int o1order = o1.getOrder();
            int o2order = o2.getOrder();
            return o1order < o2order ? -1
                    : o1order == o2order ? compareFdId(o1, o2) : 1;
        });
    }

    /**
     * Compares fully qualified class names so that checks sharing a rank get a deterministic
     * order.
     */
    private static int compareFdId(IModelingLicenseCheck o1, IModelingLicenseCheck o2) {

        String o1fdId = o1.getClass().getName();
        String o2fdId = o2.getClass().getName();

        return o1fdId.compareTo(o2fdId);
    }
}
