/*
 * Wraps two byte-level helpers. encryptData and decryptData pass straight through to Crypto with
 * the caller's key. rawDumpData and rawLoadData turn an object into Java serialization bytes and
 * back, and each returns null when the stream throws.
 */
package com.netease.ntunisdk.core.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Encipher {
    public static byte[] encryptData(byte[] data, String key) {
        return Crypto.encrypt2(data, key);
    }

    public static byte[] decryptData(byte[] data, String key) {
        return Crypto.decrypt2(data, key);
    }

    public static byte[] rawDumpData(Object value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(value);
            // Closing flushes the object stream's buffered data into bos, so the array read next
            // holds the complete record.
            out.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object rawLoadData(byte[] data) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
