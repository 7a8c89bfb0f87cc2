// Stand-in for VK KNet's Cronet engine (com.vk.knet, not served; libcronet isn't there): takes its settings and
// does no network work.
package com.vk.knet.cornet;

import android.content.Context;

import com.vk.knet.cornet.experiment.CronetClient;

import kotlin.jvm.functions.Function1;

public class CronetKnetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder client(Function1<CronetClient.Builder, CronetClient.Builder> setup) {
            setup.invoke(new CronetClient.Builder());
            return this;
        }

        // the Kotlin-internal name the callers use
        public CronetKnetEngine build$cronet_release() {
            return new CronetKnetEngine();
        }
    }
}
