// Stand-in for Cronet (org.chromium.net; the served cronet-api needs a native provider that isn't there):
// an engine with no network stack of its own; QuicH3's CronetInterceptor passes requests on to OkHttp.
package org.chromium.net;

import android.content.Context;

public class CronetEngine {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder enableHttp2(boolean enable) {
            return this;
        }

        /**
         * Ignored here; Cronet's builder applies the setting to the engine.
         */
        public Builder enableQuic(boolean enable) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
