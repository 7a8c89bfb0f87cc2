// Stand-in for VK KNet (com.vk.knet, not served): the settings of its Cronet client.
package com.vk.knet.cornet.experiment;

import com.vk.knet.cornet.config.CronetQuic;

import java.util.concurrent.TimeUnit;

public class CronetClient {
    public static class Builder {
        public Builder enableHttp2(boolean enable) {
            return this;
        }

        public Builder enableQuic(CronetQuic quic) {
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            return this;
        }
    }
}
