/*
 * Creates the file encryption implementation lazily. setEncryClass stores the class, and the first
 * getFileEncryptInstance call instantiates it through its no-argument constructor and caches the
 * object for later calls.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.encry.IKmssFileEncrypt;
import com.selnotix.kmss.kms.common.service.IKmsEncryFileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsEncryFileServiceImpl implements IKmsEncryFileService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private Class<IKmssFileEncrypt> encryClass = null;

    private IKmssFileEncrypt kmssFileEncrypt;

    public void setEncryClass(Class<IKmssFileEncrypt> encryClass) {
        this.encryClass = encryClass;
        logger.info("KmsEncryFileService load class success");
    }

    @Override
    public IKmssFileEncrypt getFileEncryptInstance() {
        // If instantiation fails, the error is only logged and null is returned; the field stays
        // null, so the next call tries again.
        if (kmssFileEncrypt == null) {
            try {
                kmssFileEncrypt = encryClass.newInstance();
                logger.info("KmsEncryFileService instance success");
            } catch (Exception e) {
                logger.error("实例化kmssFileEncrypt错误", e);
            }
        }
        return kmssFileEncrypt;
    }

}
