/*
 * Keeps a static registry from string keys to callers' callbacks and defines the Parcelable data
 * types that carry those keys between screens. A BaseData registers its callback when built, gets
 * a key such as "cb1", and writes only that key into the Parcel; the receiving side looks the
 * callback up again with findCallback. The registry is static memory, so a key resolves only in
 * the process that registered it. Entries stay until removeCallback is called. All three registry
 * methods are static synchronized, so they share one lock on the class.
 */
package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.mpay.oversea.LoginCallback2;
import com.netease.mpay.oversea.LoginEntry;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What a caller hands to MpayActivity (Parcelable, in the intent's "data" bundle). The caller's callback cannot travel
 * in a Parcel, so it stays here under a key that the data carries.
 */
public class TransmissionData {
    /**
     * Holds a callback for as long as its key is registered, and each registration adds a new
     * entry.
     */
    private static final HashMap<String, LoginCallback2> callbacks = new HashMap<>();
    /**
     * Makes keys unique within the process: the first registration gets "cb1", the third "cb3".
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * A null callback stores nothing and yields a null key, which findCallback and removeCallback
     * in turn answer with null.
     */
    static synchronized String register(LoginCallback2 callback) {
        if (callback == null) {
            return null;
        }
        String key = "cb" + counter.incrementAndGet();
        callbacks.put(key, callback);
        return key;
    }

    /**
     * Null for a null key, an unknown key, or a key that has already been removed.
     */
    public static synchronized LoginCallback2 findCallback(String key) {
        return key == null ? null : callbacks.get(key);
    }

    public static synchronized LoginCallback2 removeCallback(String key) {
        return key == null ? null : callbacks.remove(key);
    }

    /**
     * The parcel holds scene, callbackKey and channel in that order; subclasses write their own
     * fields after these and must read them back in the same order.
     */
    public abstract static class BaseData implements Parcelable {
        public LoginScene scene;
        public String callbackKey;
        public String channel;

        /**
         * Registers on every construction, so two data objects built with the same callback get
         * two different keys.
         */
        protected BaseData(LoginScene scene, LoginCallback2 callback) {
            this.scene = scene;
            this.callbackKey = register(callback);
        }

        protected BaseData(Parcel in) {
            scene = (LoginScene) in.readSerializable();
            callbackKey = in.readString();
            channel = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // scene travels as a Serializable object, and the Parcel constructor casts it back to
            // LoginScene.
            dest.writeSerializable(scene);
            dest.writeString(callbackKey);
            dest.writeString(channel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCallbackKey() {
            return callbackKey;
        }
    }

    public static class LoginData extends BaseData {
        /** What shows the login's pages (it stays here, not in the Parcel): refresh shows them anew. */
        public interface Host {
            void refresh();
        }

        public String accountId;
        public String url;
        public String channelId;
        public String origin;
        public boolean showBack = true;
        public LoginEntry entry;
        /**
         * Not written to the Parcel, so a LoginData rebuilt from a Parcel has no host until
         * setHost is called; entry is not written either.
         */
        private Host host;
        private LoginType pendingType;
        private boolean autoClose;
        private boolean requireResult;

        public LoginData(LoginScene scene, LoginCallback2 callback) {
            super(scene, callback);
        }

        public LoginData(LoginScene scene, String accountId, LoginCallback2 callback) {
            super(scene, callback);
            this.accountId = accountId;
        }

        /**
         * Reads each field in exactly the order writeToParcel writes it, and booleans travel as
         * the ints 1 and 0.
         */
        protected LoginData(Parcel in) {
            super(in);
            accountId = in.readString();
            url = in.readString();
            channelId = in.readString();
            origin = in.readString();
            // This overwrites the field's default of true with whatever was written.
            showBack = in.readInt() == 1;
            pendingType = (LoginType) in.readSerializable();
            autoClose = in.readInt() == 1;
            requireResult = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(accountId);
            dest.writeString(url);
            dest.writeString(channelId);
            dest.writeString(origin);
            dest.writeInt(showBack ? 1 : 0);
            dest.writeSerializable(pendingType);
            dest.writeInt(autoClose ? 1 : 0);
            dest.writeInt(requireResult ? 1 : 0);
        }

        /** This login for a page at its own web address (a user centre tab's, the email channel's). */
        public LoginData atUrl(String url) {
            // The public constructor registers the same callback again under a new key, so a copy
            // of data keyed "cb4" may get "cb5". Only scene, accountId and url are carried over;
            // channel, origin, the flags and showBack return to their defaults. If the callback is
            // no longer registered, the copy's key is null.
            LoginData data = new LoginData(scene, accountId, getCallback());
            data.url = url;
            return data;
        }

        /**
         * Unlike atUrl, this and the setters below change this object and return it, so that calls
         * can be chained.
         */
        public LoginData withLoginType(LoginType type) {
            this.pendingType = type;
            return this;
        }

        public LoginData setAutoClose(boolean autoClose) {
            this.autoClose = autoClose;
            return this;
        }

        public LoginData setRequireResult(boolean requireResult) {
            this.requireResult = requireResult;
            return this;
        }

        public boolean isAutoClose() {
            return autoClose;
        }

        public LoginType getPendingType() {
            return pendingType;
        }

        public Host getHost() {
            return host;
        }

        public LoginData setHost(Host host) {
            this.host = host;
            return this;
        }

        /**
         * Null once the key has been removed from the registry or was never set.
         */
        public LoginCallback2 getCallback() {
            return findCallback(callbackKey);
        }

        /** The key of the caller's callback, under the names the pages use. */

        public String getExtras() {
            return callbackKey;
        }

        public String getArgs() {
            return callbackKey;
        }

        public String getSource() {
            return callbackKey;
        }

        public String getRequestKey() {
            return callbackKey;
        }

        public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
            @Override
            public LoginData createFromParcel(Parcel in) {
                return new LoginData(in);
            }

            @Override
            public LoginData[] newArray(int size) {
                return new LoginData[size];
            }
        };
    }

    /**
     * Carries a web page's address and title with the DYNAMIC_WEB scene and no callback, so its
     * callbackKey is null.
     */
    public static class VerifyWebData extends BaseData {
        public String url;
        public String title;

        public VerifyWebData(String url, String channel, String title) {
            // channel is set after super because BaseData's constructor does not take it.
            super(LoginScene.DYNAMIC_WEB, null);
            this.url = url;
            this.channel = channel;
            this.title = title;
        }

        /**
         * Reads url and title after BaseData's three fields, matching writeToParcel below.
         */
        protected VerifyWebData(Parcel in) {
            super(in);
            url = in.readString();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(url);
            dest.writeString(title);
        }

        public static final Creator<VerifyWebData> CREATOR = new Creator<VerifyWebData>() {
            @Override
            public VerifyWebData createFromParcel(Parcel in) {
                return new VerifyWebData(in);
            }

            @Override
            public VerifyWebData[] newArray(int size) {
                return new VerifyWebData[size];
            }
        };
    }
}
