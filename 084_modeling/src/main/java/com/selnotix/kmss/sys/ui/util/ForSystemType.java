package com.selnotix.kmss.sys.ui.util;

public enum ForSystemType {
}
