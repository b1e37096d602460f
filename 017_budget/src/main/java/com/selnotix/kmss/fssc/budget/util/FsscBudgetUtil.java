package com.selnotix.kmss.fssc.budget.util;

public class FsscBudgetUtil {
}
