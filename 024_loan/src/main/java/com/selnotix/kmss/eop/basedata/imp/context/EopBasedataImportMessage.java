package com.selnotix.kmss.eop.basedata.imp.context;

public class EopBasedataImportMessage {
}
