package com.selnotix.kmss.elec.core.seal;

import com.selnotix.kmss.elec.core.certification.ICertificationModel;

/**
 * 印章信息提供接口，负责印章的数字证书信息提供
 *
 */
public interface ISealInfoService {

    /**
     * 获取数字证书
     * @param evidTag 存证标识
     * @return 该印章(实体印章或电子印章)的数字证书对象
     */
    ICertificationModel getCert(String evidTag) throws Exception;
}
