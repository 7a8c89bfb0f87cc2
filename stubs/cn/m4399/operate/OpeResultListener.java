// Stand-in for the 4399 operate SDK (cn.m4399.operate, not served by any registry): the answer to a support query.
package cn.m4399.operate;

public interface OpeResultListener {
    void onResult(int code, String msg);
}
