package com.selnotix.kmss.sys.modeling.base.space.jmodel;

public class FdChartConfig {
}
