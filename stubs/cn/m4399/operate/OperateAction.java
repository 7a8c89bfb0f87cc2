// Stand-in for the 4399 operate SDK (cn.m4399.operate, not served by any registry): no 4399 app store on this device,
// so no action is supported and none is performed.
package cn.m4399.operate;

public final class OperateAction {
    public static void support(String key, OpeResultListener listener) {
        listener.onResult(1, "not supported: no 4399 app store");
    }

    public static void perform(String key) {
    }
}
