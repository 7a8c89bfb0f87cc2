/*
 * Keeps callbacks in last-in-first-out order on a LinkedBlockingDeque and caches the top one in
 * current, so peek reads that field rather than the deque.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class CallbackStack {

    private LinkedBlockingDeque<StackCallback<HashMap<String, Object>>> stack = new LinkedBlockingDeque<>();
    private StackCallback<HashMap<String, Object>> current;

    public CallbackStack() {
    }

    /**
     * A null callback is returned as is and never pushed. The state argument is not used.
     */
    public StackCallback<HashMap<String, Object>> push(final String state, StackCallback<HashMap<String, Object>> callback) {
        if (callback == null) {
            return callback;
        }

        stack.push(callback);
        current = callback;

        return callback;
    }

    public StackCallback<HashMap<String, Object>> peek() {
        return current;
    }

    /**
     * After each pop, current is reset to the new top, or to null once the deque is empty.
     */
    public StackCallback<HashMap<String, Object>> pop() {
        if (stack.isEmpty()) {
            return null;
        }

        StackCallback<HashMap<String, Object>> ret = stack.pop();
        if (stack.isEmpty()) {
            current = null;
        } else {
            current = stack.peek();
        }

        return ret;
    }

    public boolean clear() {
        stack.clear();
        return true;
    }

}
