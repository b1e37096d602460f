package com.selnotix.kmss.sys.xform.base.service.parse;

/**
 * Returning true also keeps the element away from the executor's fallback handler, which always
 * runs last.
 */
public interface ParseHandler {
    /**
     * 处理ParseElement节点
     * 
     * @param elem
     *            ，指定标签node
     * @param context
     *            ，解析上下文
     * @return 中断标识位。当返回false时表示继续执行后序ParseHandler，true则停止执行后序的ParseHandler
     * @throws Exception
     */
    public abstract boolean parse(ParseElement elem,
            ParseContext context) throws Exception;
}
