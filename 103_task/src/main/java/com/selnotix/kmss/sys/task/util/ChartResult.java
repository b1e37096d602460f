package com.selnotix.kmss.sys.task.util;

public class ChartResult {
}
