package com.selnotix.kmss.eop.basedata.imp.context;

import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;

/**
 * 基础数据导入消息（与费控基础数据的导入消息相同）
 */
public class EopBasedataImportMessage extends FsscBaseImportMessage {
}
