/*
 * Implements the RC4 stream cipher: initState runs key scheduling over a 256-entry permutation,
 * and process generates the keystream and XORs it with the input. Each crypt call builds a fresh
 * cipher and state, so no keystream carries over between calls. Because the step is an XOR, the
 * same call both encrypts and decrypts.
 */
package com.netease.environment.chinese;

public class Rc4Cipher {
    private byte[] key = new byte[255];

    static class KeyLengthException extends RuntimeException {
        public KeyLengthException(String message) {
            super(message);
        }
    }

    private Rc4Cipher(String key) {
        setKey(key);
    }

    public static byte[] crypt(byte[] data, String key) {
        return new Rc4Cipher(key).process(data);
    }

    private int[] initState(byte[] key) {
        int[] state = new int[256];
        int j = 0;
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0; i < 256; i++) {
            // Masking with 255 keeps j in 0..255 even when a signed key byte is negative, so each
            // byte acts as its unsigned value.
            j = (((j + state[i]) + key[i % key.length]) & 255) % 256;
            swap(i, j, state);
        }
        return state;
    }

    public byte[] process(byte[] input) {
        int i;
        int offset;
        int[] state = initState(this.key);
        byte[] output = new byte[input.length];
        int counter = 0;
        int j = 0;
        for (offset = 0; offset < input.length; offset++) {
            counter++;
            i = counter % 256;
            j = (j + state[i]) % 256;
            swap(i, j, state);
            output[offset] = (byte) ((state[(state[i] + state[j]) % 256]) ^ input[offset]);
            counter = i;
        }
        return output;
    }

    private void swap(int a, int b, int[] state) {
        int tmp = state[a];
        state[a] = state[b];
        state[b] = tmp;
    }

    public void setKey(String key) {
        // Counts chars, not encoded bytes; a null key throws NullPointerException here.
        if (key.length() < 5 || key.length() >= 256) {
            throw new KeyLengthException("Key length has to be between 5 and 255");
        }
        this.key = key.getBytes();
    }
}
