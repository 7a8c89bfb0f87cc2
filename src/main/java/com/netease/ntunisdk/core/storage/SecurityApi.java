/*
 * Encrypts and decrypts byte arrays with a string key; implemented by the stores in this package.
 */
package com.netease.ntunisdk.core.storage;

public interface SecurityApi {
    byte[] decryptData(String key, byte[] encryptedData);
    byte[] encryptData(String key, byte[] content);
}
