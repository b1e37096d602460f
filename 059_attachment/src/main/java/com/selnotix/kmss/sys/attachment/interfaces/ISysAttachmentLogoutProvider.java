package com.selnotix.kmss.sys.attachment.interfaces;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;

/**
 * 登出的清理文件
 */
public interface ISysAttachmentLogoutProvider {

    /**
     * 登出成功后的处理
     *
     * @param user 登出的用户
     */
    void logout(KMSSUser user);

}
