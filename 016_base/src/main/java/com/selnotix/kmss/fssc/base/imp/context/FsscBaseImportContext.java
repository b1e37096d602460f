package com.selnotix.kmss.fssc.base.imp.context;

public class FsscBaseImportContext {
}
