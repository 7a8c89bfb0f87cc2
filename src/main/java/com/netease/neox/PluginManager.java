/*
 * Keeps plugins in registration order and forwards each activity lifecycle, result, permission,
 * intent, configuration, back and focus event to every registered plugin in that order. A plugin
 * receives only events fired after it is registered, so registration belongs before onCreate. If
 * one plugin throws, the plugins after it in the list do not get that event.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    /**
     * Duplicates are allowed, so a plugin registered twice receives every event twice.
     */
    private List<IPlugin> m_plugins = new ArrayList<IPlugin>();

    public void register(IPlugin plugin) {
        // The list is iterated directly while events are forwarded, so registering from inside a
        // plugin callback throws ConcurrentModificationException.
        m_plugins.add(plugin);
    }

    /**
     * Linear search that returns the first plugin whose getName() equals name; a null name or no
     * match returns null.
     */
    public IPlugin getPlugin(String name) {
        for (IPlugin plugin : m_plugins) {
            if (name != null && name.equals(plugin.getName())) {
                return plugin;
            }
        }
        return null;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (IPlugin plugin : m_plugins) {
            plugin.onCreate(activity, savedInstanceState);
        }
    }

    public void onRestart(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onRestart(activity);
        }
    }

    public void onStart(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : m_plugins) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Unlike the other events, this one carries no Activity, so plugins get only the request code
     * and the results.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IPlugin plugin : m_plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (IPlugin plugin : m_plugins) {
            plugin.onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (IPlugin plugin : m_plugins) {
            plugin.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onBackPressed(Activity activity) {
        for (IPlugin plugin : m_plugins) {
            plugin.onBackPressed(activity);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (IPlugin plugin : m_plugins) {
            plugin.onSaveInstanceState(activity, outState);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (IPlugin plugin : m_plugins) {
            plugin.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
