package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * Sys Ftsearch  自动生成词库
 */
public class SysFtsearchParticipleMessage implements IMessage {

}
