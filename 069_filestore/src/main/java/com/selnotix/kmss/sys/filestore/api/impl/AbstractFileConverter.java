/*
 * Base for converters that gives subclasses one server call, setViewerParam. The call sends the
 * fileId, this converter's key, viewerId and viewerParam as a "setViewerParam" request over the
 * task queue's client, then checks the reply. The client is reached through the
 * FileConverterManager injected by that manager's constructor.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.interfaces.IFileConverter;
import com.selnotix.kmss.sys.filestore.api.net.NettyFileClient;
import com.selnotix.kmss.sys.filestore.api.util.CommandUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：文件转换器-抽象类。 说明：在该类中定义公共配置
 */
public abstract class AbstractFileConverter implements IFileConverter
{
    protected static Log logger = LogFactory.getLog(AbstractFileConverter.class);

    /**
     * One converter instance is shared by all tasks, so each new manager overwrites this field.
     * The chain still reaches one client because all managers share one TaskProcessing.
     */
    private FileConverterManager converterManager;
    
    public void setConverterManager(FileConverterManager converterManager)
    {
        this.converterManager = converterManager;
    }

    private NettyFileClient getClient()
    {
        // Throws NullPointerException if no manager has been attached yet.
        return this.converterManager.getTaskProcessing().getTaskQueue().getClient();
    }
    
    protected final void setViewerParam(String fileId, String viewerId, String viewerParam) throws Exception
    {
        try {
            Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
            req.getExtFields().put("command", "setViewerParam");
            req.getExtFields().put("fileId", fileId);
            req.getExtFields().put("converterId", getKey());
            req.getExtFields().put("viewerId", viewerId);
            req.getExtFields().put("viewerParam", viewerParam);
            Command resp = getClient().write2(req);
            // Only the key's presence counts as failure, even with a blank value, unlike the
            // manager's checks. Any exception is logged and rethrown to the converter.
            if (resp.getExtFields().containsKey("setTaskViewerParamError")) {
                throw new Exception("Server setTaskViewerParamError");
            }
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

}
