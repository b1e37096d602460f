/*
 * Holds a message-resource key together with optional arguments, an optional throwable and a type
 * flag, so one object carries everything needed to build the message. The key and arguments are
 * fixed at construction. The throwable and type setters return the same instance, so they can be
 * chained after a constructor.
 */
package com.selnotix.kmss.util;

import java.io.Serializable;

/**
 * Kmss 消息，封装消息Key、参数及异常，供系统的业务层、控制层统一调用国际化资源文件
 */

public class KmssMessage implements Serializable {
    private static final long serialVersionUID = 202012071131L;

    /**
     * Type values for messageType. A new message starts as MESSAGE_COMMON (0) until setMessageType
     * is called.
     */
    public static final int MESSAGE_ERROR = 1;
    public static final int MESSAGE_COMMON = 0;

    private int messageType = 0; //消息类型

    //消息资源文件中定义的消息Key,如：error.kmss.FormNullError,error.kmss.FormFormatError
    private String messageKey;

    private Throwable throwable = null;

    private Object[] parameter = null;

    public KmssMessage(String messageKey) {
        this.messageKey = messageKey;
    }

    public KmssMessage(String messageKey, Object param1) {
        this.messageKey = messageKey;
        parameter = new Object[] { param1 };
    }

    public KmssMessage(String messageKey, Object param1, Object param2) {
        this.messageKey = messageKey;
        parameter = new Object[] { param1, param2 };
    }

    public KmssMessage(String messageKey, Object param1, Object param2,
            Object param3) {
        this.messageKey = messageKey;
        parameter = new Object[] { param1, param2, param3 };
    }

    /**
     * The array is stored as given, not copied, so later changes to it show through getParameter.
     */
    public KmssMessage(String messageKey, Object[] params) {
        this.messageKey = messageKey;
        parameter = params;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getParameter() {
        return parameter;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public KmssMessage setThrowable(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public int getMessageType() {
        return messageType;
    }

    public KmssMessage setMessageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    @Override
    public String toString() {
        // Shows the key and its non-null arguments in braces; for example, key "k" with ("a",
        // null, "b") gives "{k(a,b)}". When every argument is null it gives "{k()}", and with no
        // arguments it gives "{k}".
        String s = "{" + messageKey;
        if (parameter != null && parameter.length > 0) {
            s += "(";
            for (int i = 0; i < parameter.length; i++) {
                if (parameter[i] != null) {
                    s += parameter[i].toString() + ",";
                }
            }
            if (s.endsWith(",")) {
                s = s.substring(0, s.length() - 1);
            }
            s += ")";
        }
        s += "}";
        return s;
    }

}
