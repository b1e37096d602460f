package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.common.dao.HQLInfo;

public class StatHqlInfo extends HQLInfo {
}
