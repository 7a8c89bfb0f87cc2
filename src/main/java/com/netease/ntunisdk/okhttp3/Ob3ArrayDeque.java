package com.netease.ntunisdk.okhttp3;

import java.util.ArrayDeque;

/**
 * 双端队列
 * 使用 {@link ArrayDeque} 继承实现
 * 当队列添加的是一个 {@link RealCall.AsyncCall}的实例
 * 则检查其请求的 Boolean 类型 tag 是否为 true
 * 如果是的话，则将其插入队列头
 *
 */
public class Ob3ArrayDeque<E> extends ArrayDeque<E> {
    public static Ob3ArrayDeque<RealCall.AsyncCall> newAsyncCallInstance() {
        return new Ob3ArrayDeque<>();
    }

    @Override
    public boolean add(E e) {
        // Calls whose request has a Boolean tag of true go to the head, so a later flagged call
        // runs before an earlier one; everything else appends.
        if (e instanceof RealCall.AsyncCall) {
            RealCall.AsyncCall call = (RealCall.AsyncCall) e;
            Boolean is = call.request().tag(Boolean.class);
            if (is != null && is)
                super.addFirst(e);
            else
                return super.add(e);
            return true;
        }
        return super.add(e);
    }
}
