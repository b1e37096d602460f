package com.selnotix.kmss.sys.cluster.remoting.util.concurrent;

import java.util.concurrent.Delayed;

/**
 * 可索引的延迟的上下文
 */
public interface IndexableDelayed extends Delayed {

    /** 获取当前的索引位置 */
    int getIndex();

    /** 设置当前的索引 */
    void setIndex(int i);

}
