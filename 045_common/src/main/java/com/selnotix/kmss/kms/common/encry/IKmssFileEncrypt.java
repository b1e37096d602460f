/*
 * Declares file encryption in two forms, by source and destination paths or by streams, each with
 * or without an explicit key; decryption returns an InputStream from a path or a stream, again
 * optionally keyed.
 */
package com.selnotix.kmss.kms.common.encry;

import java.io.InputStream;
import java.io.OutputStream;

public interface IKmssFileEncrypt {
    void encrypt(String srcPath, String destPath) throws Exception;
    
    void encrypt(InputStream in, OutputStream out) throws Exception;
    
    void encrypt(String srcPath, String destPath, String key)  throws Exception;
    
    void encrypt(InputStream in, OutputStream out, String key) throws Exception;
    
    InputStream decrypt(String path) throws Exception;
    
    InputStream decrypt(InputStream in) throws Exception;
    
    InputStream decrypt(String path, String key) throws Exception;
    
    InputStream decrypt(InputStream in, String key) throws Exception;
}
