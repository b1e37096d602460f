package com.selnotix.kmss.fssc.budgeting.util;

public class FsscBudgetingParseXmlUtil {
}
