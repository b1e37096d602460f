/*
 * Runtime exception with a fixed message: its only constructor takes no arguments and always
 * passes the same KmssMessage key.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.exception;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;

/**
 * 公用组件对象引用异常
 *
 */
public class FragmentSetRefException extends KmssRuntimeException {
    public FragmentSetRefException() {
        super(
                new KmssMessage(
                        "sys-xform-fragmentSet:errors.FragmentSetRefferenced"));
    }
}
