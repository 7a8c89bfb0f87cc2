/*
 * Routes events from any thread to observers on the Android main thread, grouped by a string key.
 * post wraps the payload in an EventTask and queues it for one lazily started daemon thread,
 * HandOutExecutor. That thread looks up the key's observer list in the shared map, copies the task
 * once per live observer and sends each copy through MainHandler, so onEvent runs on the main
 * looper. Observers are held softly by default, or strongly when registered with weak false, and
 * cleared references are pruned during registration, unregistration and dispatch. The key "once"
 * is special: its observers are dropped after the first event posted to it, and destroy stops the
 * thread and empties the map, after which a later post builds a fresh executor.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 基于观察者模式实现的事件总线，提供事件监听和统一的事件分发组件
 * 1、支持观察事件的多渠道监听或广播方式
 * 2、支持动态注销监听
 * 3、支持事件变量传递
 *
 * - Thread-Jobs
 * - 默认不强持有 Observer 的引用
 */
public class EventBus {

    /**
     * Single shared bus, created on the first getInstance call.
     */
    private static EventBus instance;
    /**
     * Static, but assigned in the private constructor, which runs once for the singleton; bound to
     * the main looper so every delivery lands on the main thread.
     */
    private static MainHandler mainHandler;
    /**
     * Dispatch thread, created on the first post through getExecutor and set back to null by
     * destroy.
     */
    private HandOutExecutor handOutExecutor;

    /**
     * 事件通道monitor事件map
     */
    private final Map<String, List<Reference<Observer>>> observers;

    /**
     * 观察者 引用缓存队列
     */
    private final ReferenceQueue<Observer> referenceQueue;

    private EventBus() {
        // A concurrent map lets register, unregister and the dispatch thread read and replace
        // per-key lists at the same time.
        observers = new ConcurrentHashMap<>();
        referenceQueue = new ReferenceQueue<>();
        mainHandler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * Logs two fixed detail lines and reads no observer state.
     */
    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }

    /**
     * Check, lock, recheck creation of the dispatch thread; creating it does not start it, because
     * post does that under the executor's own lock.
     */
    private HandOutExecutor getExecutor() {
        if (handOutExecutor == null) {
            synchronized (this) {
                if (handOutExecutor == null) {
                    handOutExecutor = new HandOutExecutor();
                }
            }
        }
        return handOutExecutor;
    }

    /**
     * 获取EventBus 全局单例对象。
     *
     * @return EventBus
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 内部资源释放，以及调度线程停止
     */
    public void destroy() {

        // Setting stopped before interrupt makes the run loop exit whether it is blocked in take
        // or between tasks; clearing the queue drops pending events instead of delivering them.
        if (handOutExecutor != null) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            handOutExecutor.stopped = true;
            handOutExecutor.started = false;
            handOutExecutor.interrupt();
            if (handOutExecutor.queue != null) {
                handOutExecutor.queue.clear();
                handOutExecutor.queue = null;
            }
            handOutExecutor = null;
        }

        // Removes every key, including strongly held observers; the singleton itself stays usable
        // afterwards.
        if (observers != null) {
            observers.clear();
        }
    }


    /**
     * 事件发送
     * 默认 KEY 事件发送
     *
     * @param eventData 事件数据
     */
    public void post(Object eventData) {
        // Goes to observers registered under "default", which is also where a null or empty key
        // lands.
        post("default", eventData);
    }

    /**
     * Key 事件广播
     * <p>
     * 1. Key 为 null 或者 空字符串时，改为默认观察者"default"
     * 2. 清空已被回收的软引用 Observer
     *
     * @param key   事件管道Key
     * @param event 事件变量
     */
    public void post(final String key, Object event) {

        // 清空ReferenceQueue中已被回收的引用
        SoftReference reference;
        // Drains soft references the collector has already cleared and enqueued; their get()
        // returns null, so this loop only logs, and the lists themselves are pruned elsewhere.
        while ((reference = (SoftReference) referenceQueue.poll()) != null) {
            LoggingCore.detail("EventBus clearObserverCache: " + reference.get());
        }

        // A null or empty key becomes "default", matching registerObserver and unregisterObserver.
        String eventName = TextUtils.isEmpty(key) ? "default" : key;
        HandOutExecutor executor = getExecutor();

        EventTask eventTask = new EventTask(eventName, event);
        // Check, lock, recheck so start() is called at most once per executor; a second
        // Thread.start would throw IllegalThreadStateException.
        if (!executor.started) {
            synchronized (executor) {
                if (!executor.started) {
                    executor.started = true;
                    executor.start();
                }
            }
        }
        // 入队事件
        LoggingCore.detail("EventBus HandOutExecutor offer: " + eventTask);
        try {
            // The queue is unbounded, so add does not fail for capacity; any exception here is
            // only logged and the event is not delivered.
            executor.queue.add(eventTask);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    /**
     * 以软引用方式注册监听
     * @param observer ob
     */
    public void registerObserver(Observer observer) {
        registerObserver("default", observer);
    }

    /**
     * Defaults to soft holding, so an observer with no other strong reference can be collected and
     * silently stop receiving events.
     */
    public void registerObserver(String key, Observer observer) {
        registerObserver(key, observer, true);
    }

    /**
     * 注册以 Key 为标识的 观察者
     *
     * @param key      事件管道Key
     * @param observer 观察者
     * @param weak     true 以软引用持有，false 以强引用持有
     */
    public void registerObserver(String key, Observer observer, boolean weak) {
        // A null observer is ignored.
        if (observer == null) {
            return;
        }
        LoggingCore.detail("EventBus registerObserver: " + key + " " + observer);

        key = TextUtils.isEmpty(key) ? "default" : key;
        List<Reference<Observer>> observerList = observers.get(key);

        // The list must be a CopyOnWriteArrayList: the dispatch thread casts it to that type, and
        // removing during a for-each is allowed because iteration walks a snapshot.
        if (observerList == null) {
            observerList = new CopyOnWriteArrayList<Reference<Observer>>();
            observers.put(key, observerList);
        }

        // The duplicate check is by identity, so registering the same instance twice under one key
        // keeps one entry, and the holding mode of the first registration wins; cleared entries
        // found on the way are removed.
        boolean found = false;
        for (final Reference<Observer> obsItem : observerList) {
            if (obsItem.get() == null) {
                observerList.remove(obsItem);
                continue;
            }
            if (obsItem.get() == observer) {
                found = true;
            }
        }

        // Soft references are tied to referenceQueue so post can see when they are cleared;
        // StrongReference passes no queue and keeps the observer alive until it is unregistered or
        // destroy runs.
        if (!found) {
            // 注册引用到事件总线队列
            Reference<Observer> strongReference = weak ?
                    new SoftReference<>(observer, referenceQueue) :
                    new StrongReference<>(observer);
            observerList.add(strongReference);
        }

        printObservers();
    }

    /**
     * 注册一次性事件：被消费后收自动删除
     * @param observer observer
     */
    public void registerOnceObserver(Observer observer) {
        // Observers under "once" receive the next event posted with key "once" and are then
        // removed by the dispatch thread; they are always held softly.
        registerObserver("once", observer);
    }

    /**
     * 注销事件监听，根据当前注册实例的地址或者监听 holds 的实例信息来判断
     *
     * @param observer observer
     */
    public void unregisterObserver(Observer observer) {
        // Removes the observer only from the "default" key; registrations under other keys stay.
        unregisterObserver("default", observer);
    }

    /**
     * 注销指定key事件数组
     *
     * @param key key
     */
    public void unregisterObserver(String key) {
        LoggingCore.detail("EventBus unregisterObserver: " + key);
        String eventName = TextUtils.isEmpty(key) ? "default" : key;
        // Drops the whole list for the key, strong and soft entries alike.
        observers.remove(eventName);
    }

    /**
     * 注销指定key事件数组的ob
     *
     * @param key      key
     * @param observer ob
     */
    public void unregisterObserver(String key, Observer observer) {
        if (observer == null) {
            return;
        }
        LoggingCore.detail("EventBus unregisterObserver: " + key + " " + observer);

        String eventName = TextUtils.isEmpty(key) ? "default" : key;
        List<Reference<Observer>> observerList = observers.get(eventName);
        if (observerList == null) {
            return;
        }

        // Also prunes cleared entries; an observer that is not present leaves the list unchanged.
        for (final Reference<Observer> obsItem : observerList) {
            if (obsItem.get() == null || obsItem.get() == observer) {
                observerList.remove(obsItem);
            }
        }
        printObservers();
    }

    /**
     * Single consumer of the event queue; one thread per executor, so events are handed out in
     * posting order.
     */
    final class HandOutExecutor extends Thread {

        volatile boolean stopped = false;
        volatile boolean started = false;
        BlockingQueue<EventTask> queue;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            // Daemon, so it does not keep the process alive.
            this.setDaemon(true);
            queue = new LinkedBlockingQueue<EventTask>();
        }

        @Override
        public final void run() {
            // take blocks until a task arrives; stopped is volatile, so the write made by destroy
            // is seen by this loop.
            while (!stopped) {
                try {
                    EventTask eventTask = queue.take();
                    LoggingCore.detail("EventBus HandOutExecutor handOut: " + eventTask);

                    printObservers();

                    String key = eventTask.key;

                    // 分发数据到主线程
                    CopyOnWriteArrayList<Reference<Observer>> obsArray = (CopyOnWriteArrayList<Reference<Observer>>) observers.get(key);
                    // The cast relies on registerObserver storing only CopyOnWriteArrayList; a key
                    // with no list means the event is dropped.
                    if (obsArray != null) {
                        if ("once".equals(key)) {
                            // Every reference is removed after its turn, cleared or not, so each
                            // "once" observer fires at most one time.
                            for (final Reference<Observer> obs : obsArray) {
                                if (obs.get() != null) {
                                    EventTask onceEventTask = new EventTask(eventTask);
                                    onceEventTask.observer = obs.get();
                                    try {
                                        mainHandler.obtainMessage(MainHandler.EVENT_MAIN_THREAD, onceEventTask).sendToTarget();
                                    } catch (Exception e) {
                                        LoggingCore.logStacktrace(e);
                                    }
                                }
                                obsArray.remove(obs);
                            }
                            // Skips the normal dispatch below for this task.
                            continue;
                        }

                        for (final Reference<Observer> obs : obsArray) {
                            if (obs.get() == null) {
                                obsArray.remove(obs);
                                continue;
                            }
                            // A fresh copy per observer is needed because the copy constructor
                            // does not carry observer, and sharing one task would let later
                            // observers overwrite earlier ones before the main thread runs them.
                            EventTask finalEventTask = new EventTask(eventTask);
                            finalEventTask.observer = obs.get();
                            try {
                                mainHandler.obtainMessage(MainHandler.EVENT_MAIN_THREAD, finalEventTask).sendToTarget();
                            } catch (Exception e) {
                                LoggingCore.logStacktrace(e);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from destroy ends the loop; interrupted() then clears the
                    // thread's interrupt flag.
                    stopped = true;
                    interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }
    }

    /**
     * Runs on the main looper; each message carries one EventTask whose observer is already set.
     */
    static final class MainHandler extends Handler {

        public final static int EVENT_MAIN_THREAD = 0x1;

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Other what values are ignored; the data is passed through the raw Observer type,
                // so a payload of the wrong type surfaces as ClassCastException inside onEvent.
                case EVENT_MAIN_THREAD: {
                    EventTask onEventTask = (EventTask) msg.obj;
                    if (onEventTask.observer != null) {
                        LoggingCore.detail("EventBus EventTask onEvent: " + onEventTask.observer + " <- " + onEventTask.data);
                        onEventTask.observer.onEvent(onEventTask.data);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A SoftReference that never releases: super gets a null referent and the real value sits in a
     * plain field, so get() always returns it and the collector has nothing to clear or enqueue.
     */
    static final class StrongReference<T> extends SoftReference<T> {

        private T value;

        public StrongReference(T value) {
            super((T) null);
            this.value = value;
        }

        @Override
        public final T get() {
            return value;
        }

    }
}
