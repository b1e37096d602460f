package com.selnotix.kmss.fssc.base.imp.validator;

public class FsscBaseValidateContext {
}
