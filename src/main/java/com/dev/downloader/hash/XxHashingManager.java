/*
 * Chooses an xxHash wrapper by bit width, with the seed defaulting to 0. Both methods are static
 * synchronized, so concurrent calls are serialized on the class.
 */
package com.dev.downloader.hash;

public class XxHashingManager {

    public static synchronized XxHashingInterface createInstance(int bit) {
        return createInstance(bit, 0);
    }

    // 1 and 2 are accepted as aliases for 64 and 128; anything else yields 32-bit
    public static synchronized XxHashingInterface createInstance(int bit, int seed) {
        switch (bit) {
            case 1:
                return new XxHash64Orbit(seed);
            case 2:
            case 128:
                return new XxHash128Orbit(seed);
            case 64:
                return new XxHash64Orbit(seed);
        }
        return new XxHash32Orbit(seed);
    }

}
