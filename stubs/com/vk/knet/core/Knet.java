// Stand-in for VK KNet (com.vk.knet, not served): a client over an engine with no network stack of its own.
package com.vk.knet.core;

public class Knet {
    public static class Builder {
        public Builder(Object engine) {
        }

        public Knet build() {
            return new Knet();
        }
    }

    public void shutdown() {
    }
}
