package com.selnotix.kmss.sys.ftsearch.db.forms;

public class SysFtearchBuilderForm {
}
