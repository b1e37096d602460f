/*
 * Plain holder that pairs an int value with its position; both fields are public and set directly.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

/**
 * 一个值及其位置
 */
class ValueSet {
    public int value;

    public int pos;
}
