/*
 * Builds Okio sinks that hash whatever is written to them and pass the bytes on to a blackhole, so
 * the data is digested and then discarded. Callers write stream data into getSink() and read
 * getResult() as hex afterwards. The 128-bit xxHash sink has a reflective fallback for when its
 * factory method cannot be called.
 */
package com.dev.downloader.hash;

import com.dev.downloader.model.Chf;
import com.netease.ntunisdk.okio.CrcHashingSink;
import com.netease.ntunisdk.okio.HashingSink;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Sink;
import com.netease.ntunisdk.okio.XxHashingSink;

import java.lang.reflect.Constructor;

public class HashSinkFactory {

    /**
     * Uses the same Chf mapping as HashBytesFactory.createImpl: aliases share an implementation
     * and unlisted values fall back to MD5.
     */
    public static HashSinkInterface createImpl(Chf type) {
        switch (type) {
            case SHA1:
                return new HashSinkSha1();
            case SHA256:
                return new HashSinkSha256();
            case SHA512:
                return new HashSinkSha512();
            case CRC:
            case CRC32:
                return new HashSinkCrc();
            case XXHASH:
            case XXHASH32:
                return new HashSinkXxHash32();
            case XXHASH64:
                return new HashSinkXxHash64();
            case XXHASH128:
                return new HashSinkXxHash128();
            default:
                return new HashSinkMd5();
        }
    }

    /**
     * Base for the MessageDigest-backed sinks. The SHA subclasses only replace the protected
     * hashingSink in their constructors, after this constructor has already built an MD5 sink.
     */
    public static class HashSinkMd5 implements HashSinkInterface {
        protected HashingSink hashingSink;

        HashSinkMd5() {
            hashingSink = HashingSink.md5(Okio.blackhole());
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }

        @Override
        public String getResult() {
            return hashingSink.hash().hex();
        }
    }

    public static class HashSinkSha1 extends HashSinkMd5 {
        HashSinkSha1() {
            hashingSink = HashingSink.sha1(Okio.blackhole());
        }
    }

    public static class HashSinkSha256 extends HashSinkMd5 {
        HashSinkSha256() {
            hashingSink = HashingSink.sha256(Okio.blackhole());
        }
    }

    public static class HashSinkSha512 extends HashSinkMd5 {
        HashSinkSha512() {
            hashingSink = HashingSink.sha512(Okio.blackhole());
        }
    }

    /**
     * The CRC sink is a separate type because its result comes from hexHash rather than
     * hash().hex().
     */
    public static class HashSinkCrc implements HashSinkInterface {
        private final CrcHashingSink hashingSink;

        HashSinkCrc() {
            hashingSink = new CrcHashingSink(Okio.blackhole());
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }

        @Override
        public String getResult() {
            return hashingSink.hexHash();
        }
    }

    /**
     * The field is protected so the 64- and 128-bit subclasses can replace the 32-bit sink built
     * here.
     */
    public static class HashSinkXxHash32 implements HashSinkInterface {
        protected XxHashingSink hashingSink;

        HashSinkXxHash32() {
            hashingSink = XxHashingSink.xx32(Okio.blackhole());
        }

        @Override
        public Sink getSink() {
            return hashingSink;
        }

        @Override
        public String getResult() {
            return hashingSink.hexHash();
        }

    }

    public static class HashSinkXxHash64 extends HashSinkXxHash32 {
        HashSinkXxHash64() {
            hashingSink = XxHashingSink.xx64(Okio.blackhole());
        }
    }

    public static class HashSinkXxHash128 extends HashSinkXxHash32 {
        /**
         * A static cache shared by every instance. It is filled on the first fallback and reused
         * after that.
         */
        private static Constructor<?> constructor;

        HashSinkXxHash128() {
            // Catching Throwable also covers linkage errors such as NoSuchMethodError, which are
            // not Exceptions.
            try {
                hashingSink = XxHashingSink.xx128(Okio.blackhole());
            } catch (Throwable e) {
                // Fall back to the (Sink, int) constructor when the xx128 factory is unavailable
                hashingSink = xx128(Okio.blackhole());
            }
        }

        /**
         * Reflectively calls the (Sink, int) constructor with width 128. On any failure it prints
         * the stack trace and returns null, and that null becomes hashingSink.
         */
        private XxHashingSink xx128(Sink blackhole) {
            XxHashingSink sink = null;
            try {
                if (constructor == null) {
                    constructor = XxHashingSink.class.getDeclaredConstructor(Sink.class, int.class);
                    // setAccessible lets the constructor be called even if it is not public.
                    constructor.setAccessible(true);
                }
                sink = (XxHashingSink) constructor.newInstance(blackhole, 128);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return sink;
        }
    }
}
