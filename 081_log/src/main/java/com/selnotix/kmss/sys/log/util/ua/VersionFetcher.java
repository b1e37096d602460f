/*
 * Single-method contract that produces a Version from the given string.
 */
package com.selnotix.kmss.sys.log.util.ua;

interface VersionFetcher {

    public Version version(String pWordsAfterUA);

}
