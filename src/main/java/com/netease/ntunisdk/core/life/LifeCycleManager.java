/*
 * Composite LifeCycle: the host forwards its callbacks to one manager, which relays each call to
 * the registered LifeCycle objects in registration order. Registration, removal and dispatch all
 * use one unsynchronised ArrayList, so they are meant to run on the same thread. A listener must
 * not register or unregister from inside a callback, because the for-each loops would then throw
 * ConcurrentModificationException. The manager keeps no state besides that list; onDestroy does
 * not empty it, so clear or unRegisterLifeCycle must be called to drop members.
 */
package com.netease.ntunisdk.core.life;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;

public class LifeCycleManager implements LifeCycle {

    /**
     * Order here is dispatch order. Duplicates are allowed, so a LifeCycle registered twice
     * receives every callback twice.
     */
    private final ArrayList<LifeCycle> listeners = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onAttachedToWindow();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean backPressed = false;
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                boolean tempBack = listener.onBackPressed();
                if (tempBack) {
                    backPressed = tempBack;
                }
            }
        }
        return backPressed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onCreate(savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy() {
        // This line appears only when the shared Logger level is debug.
        LoggingCore.d("LifeCycleManager#onDestroy:enter");

        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onPause() {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onRestoreInstanceState(savedInstanceState, persistentState);
            }
        }
    }

    @Override
    public void onResume() {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onStart() {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifeCycle listener : listeners) {
            if (listener != null) {
                listener.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Null is rejected here, so the null checks in the dispatch loops only guard against nulls
     * already in the list.
     */
    public void registerLifeCycle(LifeCycle lifeCycle) {
        if (lifeCycle == null) {
            return;
        }
        listeners.add(lifeCycle);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a LifeCycle registered
     * twice stays registered once.
     */
    public void unRegisterLifeCycle(LifeCycle lifeCycle) {
        listeners.remove(lifeCycle);
    }

    public void clear() {
        listeners.clear();
    }
}
