package com.selnotix.kmss.sys.attachment.thirdSfs.rest.extend;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.thirdSfs.rest.SysAttExtendThirdRestService;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;

/**
 * Has the same five methods as the V6 interface but no historyList or historyVer. The two
 * interfaces declare their methods separately, so a signature change in one is not carried to the
 * other.
 */
public interface SysAttExtendWpsCenterRestService extends SysAttExtendThirdRestService{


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
     * Has no doc here. The V6 interface documents its method of the same name as the asynchronous
     * conversion callback.
     */
    ThirdSfsResponseResult dispatch(JSONObject params) throws Exception;

    /**
     * 审计日志获取批注截图和批注列表数据
     * @param params
     * @return
     * @throws Exception
     */
    ThirdSfsResponseResult auditShowHtml(JSONObject params) throws Exception;
}
