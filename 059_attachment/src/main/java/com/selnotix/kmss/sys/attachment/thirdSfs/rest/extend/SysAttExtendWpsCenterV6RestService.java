package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * A superset of the non-V6 interface. It has the same five operations plus historyList and
 * historyVer for version history. Keep the shared signatures in step by hand, because neither
 * interface extends the other.
 */
public interface SysAttExtendWpsCenterV6RestService extends SysAttExtendThirdRestService {


    /**
     * 获取文件信息
     *
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult getFileInfo(JSONObject params) throws Exception;

    /**
     * 获取用户信息
     *
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult getUserInfo(JSONObject params) throws Exception;

    /**
     * 续期
     *
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult expiring(JSONObject params) throws Exception;


    /**
     * 异步转换回调
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult dispatch(JSONObject params) throws Exception;

    /**
     * 审计日志获取批注截图和批注列表数据
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult auditShowHtml(JSONObject params) throws Exception;

    /**
     * 版本历史
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult historyList(JSONObject params) throws Exception;

    /**
     * 版本历史查看
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult historyVer(JSONObject params) throws Exception;


}
