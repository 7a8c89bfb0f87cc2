/*
 * Process-wide singleton that serves resources either from a loaded skin package or from the host
 * app, choosing per call through isSkinReady. init queues callbacks, fills originSkin through
 * prepare, and starts a SkinLoadTask thread that runs SkinLoader. The result comes back through
 * SkinLoadCallback, which swaps in both skins and sets state to STATE_READY or STATE_IDLE. It then
 * posts to a main-thread Handler that runs and clears the queued callbacks. Getters such as
 * getColor and getLayout translate a host id to the skin's id by entry name through getId, and
 * reset drops the skin so the next init loads again.
 */
package com.netease.ntunisdk.core.skins;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.skins.audio.SoundBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {
    /**
     * Created lazily by getInstance; SkinResources and SkinUtils2 also reach this instance through
     * getInstance.
     */
    private static SkinManager instance = null;
    public static final String SUPPORT_SKIN_VERSION = "1.0.0";
    /**
     * Skin in use; getters read from it only while state is STATE_READY, otherwise from
     * originSkin.
     */
    private Skin currentSkin;
    private String fontPath;
    /**
     * Host app's resources, filled by prepare and replaced by the hostSkin of a successful load;
     * getters that fall back to it need prepare or init to have run first.
     */
    private Skin originSkin;
    private String skinPath;
    /**
     * True from init until the load result reaches the main thread; a second init during that time
     * only queues its callback.
     */
    private boolean loading = false;
    private String language = "en";
    private String country = "US";
    private boolean loadAsync = true;
    private int state = SkinState.STATE_IDLE;
    /**
     * Set in init from whether currentSkin is complete, then by the load callback from whether
     * loading worked.
     */
    private final AtomicBoolean resourcesReady = new AtomicBoolean(false);
    /**
     * Set once any load attempt reports back, whether or not it worked; copyAssetFile reads it
     * through hasLoaded to decide whether to recopy a bundled skin.
     */
    private final AtomicBoolean loadCompleted = new AtomicBoolean(false);
    /**
     * Callbacks waiting on the current init; each is run once and the list is then cleared.
     */
    private final ArrayList<SkinInitCallback> callbacks = new ArrayList<>();

    /**
     * Runs on the main thread after an async load, or on the caller's thread when the skin is
     * already complete or no load is started.
     */
    public interface SkinInitCallback {
        void onFinish();
    }

    /**
     * Receives null for both arguments when loading failed.
     */
    interface SkinLoadCallback {
        void onLoaded(Skin skin, Skin hostSkin);
    }

    private SkinManager() {
    }

    /**
     * Resolves an id's entry name against the host resources, calling prepare first when
     * originSkin is missing and a Context is given; with a null Context and no originSkin it
     * returns null.
     */
    private String getEntryName(Context context, int id) {
        if (this.originSkin == null && context != null) {
            prepare(context);
        }
        if (this.originSkin == null) {
            return null;
        }
        return this.originSkin.mRes.getResourceEntryName(id);
    }

    /**
     * Both the synchronized static method and the inner block lock SkinManager.class, so only one
     * instance is ever created.
     */
    public static synchronized SkinManager getInstance() {
        SkinManager skinManager;
        synchronized (SkinManager.class) {
            if (instance == null) {
                instance = new SkinManager();
            }
            skinManager = instance;
        }
        return skinManager;
    }

    public AssetManager getAssetManager() {
        // Returns the skin's AssetManager only when a skin is ready, otherwise the host's, or null
        // when prepare has never run.
        return (!isSkinReady() || this.currentSkin == null) ? this.originSkin != null ? this.originSkin.mAssetManager : null : this.currentSkin.mAssetManager;
    }

    /**
     * In the skin branch the id is first mapped by getId; a failing lookup in either branch
     * returns -1, which as an ARGB int equals opaque white.
     */
    public int getColor(int resId) {
        if (isSkinReady()) {
            int id = getId(resId);
            try {
                return this.currentSkin.mRes.getColor(id);
            } catch (Exception e) {
                return -1;
            }
        }
        try {
            return this.originSkin.mRes.getColor(resId);
        } catch (Exception e2) {
            return -1;
        }
    }

    public int getDimensionPixelOffset(int id) {
        // Only the skin branch remaps the id through getId; the host branch uses it as given.
        return isSkinReady() ? this.currentSkin.mRes.getDimensionPixelOffset(getId(id)) : this.originSkin.mRes.getDimensionPixelOffset(id);
    }

    public int getDimensionPixelOffset(String name) {
        // getResId applies the same readiness test, so the id belongs to the resources used next;
        // an unknown name gives 0, and getDimensionPixelOffset then throws
        // Resources.NotFoundException.
        int resId = getResId(name, "dimen");
        return isSkinReady() ? this.currentSkin.mRes.getDimensionPixelOffset(resId) : this.originSkin.mRes.getDimensionPixelOffset(resId);
    }

    /**
     * Maps a host resource id to the id of the same entry in the skin, looked up by entry name and
     * type in the skin package. Any other id, or any id while no skin is ready, comes back
     * unchanged; an entry missing from the skin gives 0 from getIdentifier.
     */
    public int getId(int id) {
        if (!isSkinReady()) {
            return id;
        }
        // only ids from the application package space can be mapped to skin resources
        if ((id >> 24) < 127) {
            return id;
        }
        // Ids reaching here have a top byte of at least 127, e.g. 0x7f020001 >> 24 is 127, while a
        // framework id such as 0x01080000 gives 1 and was returned above; the null Context means
        // prepare is not attempted.
        String entryName = getEntryName(null, id);
        if (entryName == null) {
            return id;
        }
        // Only entries whose name contains noah_game__ are looked up in the skin.
        if (!entryName.contains("noah_game__")) {
            return id;
        }
        // The type name comes from the host, so the skin must hold an entry with the same name and
        // type.
        String resourceTypeName = this.originSkin.mRes.getResourceTypeName(id);
        return this.currentSkin.mRes.getIdentifier(entryName, resourceTypeName, this.currentSkin.mPackageName);
    }

    public int getInteger(int id) {
        return isSkinReady() ? this.currentSkin.mRes.getInteger(getId(id)) : this.originSkin.mRes.getInteger(id);
    }

    /**
     * Inflates the skin's version of a layout when a skin is ready and the entry name contains
     * noah_game__, then applies the skin typeface to every TextView in it; otherwise, or when that
     * inflation throws, it inflates the host layout id.
     */
    public View getLayout(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the Context lets getEntryName call prepare when originSkin is not set yet.
        String entryName = getEntryName(context, layoutId);
        if (!isSkinReady() || entryName == null || !entryName.contains("noah_game__")) {
            return inflater.inflate(layoutId, root, attachToRoot);
        }
        try {
            View view = inflater.inflate(getInstance().getId(layoutId), root, attachToRoot);
            replaceFont(view, this.currentSkin != null ? this.currentSkin.mTypeface : null);
            return view;
        } catch (Exception e) {
            // This fallback skips replaceFont, so the skin typeface is applied only on the skin
            // path.
            return inflater.inflate(layoutId, root, attachToRoot);
        }
    }

    public Skin getOrigin() {
        return this.originSkin;
    }

    public Resources getOriginResources() {
        if (this.originSkin == null) {
            return null;
        }
        return this.originSkin.mRes;
    }

    /**
     * Looks the name up in the skin package while ready, else in the host package; getIdentifier
     * returns 0 when the name or type is not found.
     */
    public int getResId(String name, String type) {
        return isSkinReady() ? this.currentSkin.mRes.getIdentifier(name, type, this.currentSkin.mPackageName) : this.originSkin.mRes.getIdentifier(name, type, this.originSkin.mPackageName);
    }

    public Skin getSkinProxy() {
        return this.currentSkin;
    }

    /**
     * Null whenever no skin is ready, unlike getAssetManager, which falls back to the host.
     */
    public Resources getSkinResources() {
        if (isSkinReady()) {
            return this.currentSkin.mRes;
        }
        return null;
    }

    public Typeface getTypeFace() {
        if (isSkinReady()) {
            return this.currentSkin.mTypeface;
        }
        return null;
    }

    /**
     * True after any load attempt has reported back, success or failure, until reset.
     */
    public boolean hasLoaded() {
        return this.loadCompleted.get();
    }

    /**
     * Three paths end here. An already complete currentSkin is rebuilt for this activity and the
     * callbacks run at once. Otherwise a worker thread loads the skin and the callbacks run later
     * on the main thread. With a null activity or loadAsync off, state returns to STATE_IDLE and
     * the callbacks run at once.
     */
    public synchronized void init(Activity activity, SkinInitCallback skinInitCallback) {
        if (skinInitCallback != null) {
            this.callbacks.add(skinInitCallback);
        }
        // A load is in flight; the callback just added runs when that load's message reaches the
        // Handler.
        if (this.loading) {
            return;
        }
        if (activity != null) {
            prepare(activity);
        }
        this.state = SkinState.STATE_LOADING;
        this.loading = true;
        if (activity != null && this.loadAsync) {
            // Runs on the main looper after the worker's result; it clears loading and runs and
            // clears the callbacks there, so in this path onFinish does not run on the loading
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override // android.os.Handler
                public final void handleMessage(Message message) {
                    SkinManager.this.loading = false;
                    Iterator<SkinInitCallback> it = SkinManager.this.callbacks.iterator();
                    while (it.hasNext()) {
                        it.next().onFinish();
                    }
                    SkinManager.this.callbacks.clear();
                }
            };
            boolean skinLoaded = false;
            // A currentSkin counts as loaded only with resources, assets and theme all set; reset
            // nulls currentSkin, so after reset a full load follows.
            if (this.currentSkin != null && this.currentSkin.mRes != null && this.currentSkin.mAssetManager != null && this.currentSkin.mTheme != null) {
                skinLoaded = true;
            }
            this.resourcesReady.set(skinLoaded);
            if (this.resourcesReady.get()) {
                // Resources are rebuilt on this activity's Resources and locale, and the typeface
                // from its assets, reusing the skin's AssetManager without reading the file again.
                this.currentSkin.mRes = SkinUtils2.createResources(activity.getResources(), this.currentSkin.mAssetManager, this.country, this.language);
                this.currentSkin.mTypeface = SkinUtils2.createTypeface(this.fontPath, activity.getAssets());
                this.state = SkinState.STATE_READY;
                this.loading = false;
                Iterator<SkinInitCallback> it = this.callbacks.iterator();
                while (it.hasNext()) {
                    it.next().onFinish();
                }
                this.callbacks.clear();
                return;
            }
            // The task captures skinPath, fontPath, country and language as they are now; setter
            // calls made later affect only the next load.
            new Thread(new SkinLoadTask(activity, this.skinPath, this.fontPath, this.country, this.language, new SkinLoadCallback() {
                @Override // com.netease.ntunisdk.core.skins.SkinManager.SkinLoadCallback
                public final synchronized void onLoaded(Skin skin, Skin hostSkin) {
                    // Set first, so hasLoaded is true even for a failed load.
                    SkinManager.this.loadCompleted.set(true);
                    // A failed load leaves currentSkin and originSkin as they were and returns to
                    // STATE_IDLE, so getters keep using the host resources.
                    if (skin == null || hostSkin == null) {
                        SkinManager.this.resourcesReady.set(false);
                        SkinManager.this.state = SkinState.STATE_IDLE;
                    } else {
                        SkinManager.this.resourcesReady.set(true);
                        SkinManager.this.currentSkin = skin;
                        SkinManager.this.originSkin = hostSkin;
                        SkinManager.this.state = SkinState.STATE_READY;
                        // Called only after the new skins and STATE_READY are in place.
                        SoundBox.getInstance().loadSounds();
                    }
                    // The message number carries no data; handleMessage ignores it.
                    handler.sendEmptyMessage(1000);
                    SkinManager.this.loading = false;
                }
            }), "skin-loading—thread").start();
            return;
        }
        // Reached when activity is null or loadAsync is false: no load runs and state goes back to
        // STATE_IDLE, even if a skin was ready before.
        this.state = SkinState.STATE_IDLE;
        this.loading = false;
        Iterator<SkinInitCallback> it2 = this.callbacks.iterator();
        while (it2.hasNext()) {
            it2.next().onFinish();
        }
        this.callbacks.clear();
    }

    /**
     * Both checks matter: during a reload state is STATE_LOADING, so getters fall back to the host
     * even though the old currentSkin is still set.
     */
    public boolean isSkinReady() {
        if (this.currentSkin == null) {
            return false;
        }
        return this.state == SkinState.STATE_READY;
    }

    /**
     * Refreshes host resources, assets and theme from the Context on every call, but looks up the
     * package name only while it is empty, so a failed lookup is retried on the next call; path ""
     * marks the host skin.
     */
    public void prepare(Context context) {
        if (this.originSkin == null) {
            this.originSkin = new Skin();
        }
        this.originSkin.mRes = context.getResources();
        this.originSkin.mAssetManager = context.getAssets();
        this.originSkin.mTheme = context.getTheme();
        this.originSkin.path = "";
        if (TextUtils.isEmpty(this.originSkin.mPackageName)) {
            try {
                this.originSkin.mPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                this.originSkin.mPackageName = "";
            }
        }
    }

    /**
     * Walks the view tree depth-first; the TextView check also covers subclasses such as Button
     * and EditText, and a null view or typeface does nothing.
     */
    public void replaceFont(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                replaceFont(viewGroup.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Clears the skin's fields in place before dropping it, so any holder of that Skin object,
     * such as a caller of getSkinProxy, loses them too. Because loadCompleted turns false, the
     * next load recopies a bundled skin from assets; originSkin is kept.
     */
    public synchronized void reset() {
        if (this.currentSkin != null) {
            this.currentSkin.reset();
        }
        this.currentSkin = null;
        this.resourcesReady.set(false);
        this.loadCompleted.set(false);
        this.loading = false;
        this.state = SkinState.STATE_IDLE;
        // Called after currentSkin is null and state is STATE_IDLE.
        SoundBox.getInstance().loadSounds();
    }

    public void setCountry(String country, String language) {
        this.language = language;
        this.country = country;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setSkinPath(String skinPath) {
        this.skinPath = skinPath;
    }

    /**
     * Runnable for the loading thread: builds a SkinLoader, hands its two skins to the callback,
     * and drops its Context however it ends, so the task no longer holds the Activity.
     */
    static final class SkinLoadTask implements Runnable {
        SkinLoadCallback callback;
        Context context;
        private String country;
        private String fontPath;
        private String language;
        String skinPath;

        SkinLoadTask(Context context, String skinPath, String fontPath, String country, String language, SkinLoadCallback skinLoadCallback) {
            this.callback = skinLoadCallback;
            this.context = context;
            this.skinPath = skinPath;
            this.fontPath = fontPath;
            this.country = country;
            this.language = language;
            LoggingCore.d("skin path:" + skinPath);
        }

        @Override // java.lang.Runnable
        public final void run() {
            try {
                try {
                    SkinLoader skinLoader = new SkinLoader(this.context, this.skinPath, this.fontPath, this.country, this.language);
                    Skin skin = skinLoader.skin;
                    Skin hostSkin = skinLoader.hostSkin;
                    if (this.callback != null) {
                        // The callback runs on this worker thread and moves the UI work to the
                        // main thread through its Handler.
                        this.callback.onLoaded(skin, hostSkin);
                    }
                    this.context = null;
                } catch (Exception e) {
                    // Any Exception or Error reports a failed load as (null, null).
                    if (this.callback != null) {
                        this.callback.onLoaded(null, null);
                    }
                    this.context = null;
                } catch (Error e2) {
                    if (this.callback != null) {
                        this.callback.onLoaded(null, null);
                    }
                    this.context = null;
                }
            } catch (Throwable th) {
                this.context = null;
                throw th;
            }
        }
    }

    /**
     * Int constants for SkinManager.state; init, its load callback and reset are the places that
     * assign it.
     */
    static final class SkinState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_READY = 3;
        private static final int[] ALL_STATES = {STATE_IDLE, STATE_LOADING, STATE_READY};

        protected SkinState() {
        }
    }
}
