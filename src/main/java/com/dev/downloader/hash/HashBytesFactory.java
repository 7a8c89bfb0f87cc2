/*
 * Builds hashers for in-memory byte arrays, chosen by a Chf value. Each one returns its digest as
 * a lowercase hex string. Callers either feed chunks through update and then call getResult(), or
 * hash one buffer with a single getResult call, and use reset to begin again. The variants differ
 * in what reading a result does: the MessageDigest ones reset themselves, because digest() does
 * so. The CRC one keeps accumulating until reset is called.
 */
package com.dev.downloader.hash;

import com.dev.downloader.model.Chf;
import com.dev.downloader.utils.LogUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.CRC32;

public class HashBytesFactory {

    /**
     * CRC and CRC32 share one CRC-32 hasher, XXHASH and XXHASH32 share the 32-bit xxHash, and any
     * value not listed falls back to MD5. A null type throws NullPointerException from the enum
     * switch.
     */
    public static HashBytesInterface createImpl(Chf type) {
        switch (type) {
            case SHA1:
                return new HashBytesSha1();
            case SHA256:
                return new HashBytesSha256();
            case SHA512:
                return new HashBytesSha512();
            case CRC:
            case CRC32:
                return new HashBytesCrc();
            case XXHASH:
            case XXHASH32:
                return new HashBytesXxHash32();
            case XXHASH64:
                return new HashBytesXxHash64();
            case XXHASH128:
                return new HashBytesXxHash128();
            default:
                return new HashBytesMd5();
        }
    }

    /**
     * Shared MessageDigest wrapper. If the JVM lacks the named algorithm, the failure is only
     * logged and digest stays null. From then on every method either does nothing or returns an
     * empty string.
     */
    public static class HashBytesMDBase implements HashBytesInterface {
        protected MessageDigest digest;

        HashBytesMDBase(String algorithm) {
            try {
                digest = MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.w("HashBytes-" + algorithm, "" + e);
            }
        }

        /**
         * Signum 1 reads the bytes as an unsigned magnitude. The width of twice the byte count
         * restores leading zeros, so bytes 0x00 0x0F format as "%04X" and give "000f", and a
         * 16-byte digest always gives 32 digits.
         */
        private String toHex(byte[] bytes) {
            BigInteger bi = new BigInteger(1, bytes);
            return String.format("%0" + (bytes.length << 1) + "X", bi).toLowerCase(Locale.US);
        }

        @Override
        public String getResult(byte[] bytesBuffer) {
            // A null buffer throws NullPointerException here, before the null-digest check.
            return getResult(bytesBuffer, 0, bytesBuffer.length);
        }

        @Override
        public String getResult(byte[] bytesBuffer, int offset, int count) {
            if (digest == null) return "";
            digest.update(bytesBuffer, offset, count);
            // digest() also resets the MessageDigest. The result therefore includes any bytes fed
            // earlier through update, and the object is left ready for a fresh hash.
            return toHex(digest.digest());
        }

        @Override
        public String getResult() {
            if (digest == null) return "";
            // This finishes the chunks fed through update and resets the state, so calling it
            // twice in a row gives the hash of empty input the second time.
            return toHex(digest.digest());
        }

        @Override
        public void update(byte[] bytesBuffer, int offset, int count) {
            if (digest != null) {
                digest.update(bytesBuffer, offset, count);
            }
        }

        @Override
        public void reset() {
            if (digest != null) {
                digest.reset();
            }
        }
    }

    public static class HashBytesMd5 extends HashBytesMDBase {
        HashBytesMd5() {
            super("MD5");
        }
    }

    public static class HashBytesSha1 extends HashBytesMDBase {
        HashBytesSha1() {
            super("SHA-1");
        }
    }

    public static class HashBytesSha256 extends HashBytesMDBase {
        HashBytesSha256() {
            super("SHA-256");
        }
    }

    public static class HashBytesSha512 extends HashBytesMDBase {
        HashBytesSha512() {
            super("SHA-512");
        }
    }

    /**
     * CRC-32 from java.util.zip. Long.toHexString drops leading zeros, so a checksum of 0x0000ABCD
     * prints as "abcd", unlike the zero-padded digest outputs.
     */
    public static class HashBytesCrc implements HashBytesInterface {
        private final CRC32 crc32;

        HashBytesCrc() {
            crc32 = new CRC32();
        }

        @Override
        public String getResult(byte[] bytesBuffer) {
            return getResult(bytesBuffer, 0, bytesBuffer.length);
        }

        @Override
        public String getResult(byte[] bytesBuffer, int offset, int count) {
            crc32.update(bytesBuffer, offset, count);
            // getValue does not reset the checksum, so later updates keep extending it until reset
            // is called.
            return Long.toHexString(crc32.getValue());
        }

        @Override
        public String getResult() {
            return Long.toHexString(crc32.getValue());
        }

        @Override
        public void update(byte[] bytesBuffer, int offset, int count) {
            crc32.update(bytesBuffer, offset, count);
        }

        @Override
        public void reset() {
            crc32.reset();
        }
    }

    /**
     * Delegates to an instance from XxHashingManager. The field is protected so the 64- and
     * 128-bit subclasses can swap in a wider hasher.
     */
    public static class HashBytesXxHash32 implements HashBytesInterface {
        protected XxHashingInterface xxHashing;

        HashBytesXxHash32() {
            xxHashing = XxHashingManager.createInstance(32);
        }

        @Override
        public String getResult(byte[] bytesBuffer) {
            return getResult(bytesBuffer, 0, bytesBuffer.length);
        }

        @Override
        public String getResult(byte[] bytesBuffer, int offset, int count) {
            xxHashing.update(bytesBuffer, offset, count);
            return xxHashing.getResult();
        }

        @Override
        public String getResult() {
            return xxHashing.getResult();
        }

        @Override
        public void update(byte[] bytesBuffer, int offset, int count) {
            xxHashing.update(bytesBuffer, offset, count);
        }

        @Override
        public void reset() {
            // XxHashingInterface has no reset, so a new seed-0 instance replaces the old one. Each
            // subclass overrides this to keep its own width.
            xxHashing = XxHashingManager.createInstance(32);
        }

    }

    public static class HashBytesXxHash64 extends HashBytesXxHash32 {
        HashBytesXxHash64() {
            // The implicit super constructor has already built a 32-bit instance, and it is
            // replaced here before any use.
            xxHashing = XxHashingManager.createInstance(64);
        }

        @Override
        public void reset() {
            // This must match the constructor's width, or a reset would fall back to the inherited
            // 32-bit hasher.
            xxHashing = XxHashingManager.createInstance(64);
        }
    }

    public static class HashBytesXxHash128 extends HashBytesXxHash32 {
        HashBytesXxHash128() {
            xxHashing = XxHashingManager.createInstance(128);
        }

        @Override
        public void reset() {
            xxHashing = XxHashingManager.createInstance(128);
        }
    }
}
