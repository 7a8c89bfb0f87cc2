/*
 * Turns a package archive file into a PluginInfo. It reads the archive's package info through the
 * package manager and builds resources over a new asset manager pointed at the file, using the
 * requested locale. It also creates a DexClassLoader for the archive's code and collects MD5
 * digests of its signing certificates. Digests are reported only when every non-META-INF entry
 * carries the same certificate set as the manifest. Signature errors yield an empty list, while an
 * archive the package manager cannot parse makes loadPlugin return null.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.ReflectUtil;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class PluginParser {

    private final Context mHostContext;
    private static final String TAG = "PluginParser";

    public PluginParser(Context hostContext) {
        mHostContext = hostContext;
    }

    /**
     * pluginContext supplies the package manager and the code cache directory. The host context
     * passed to the constructor supplies the wrapper, the class loader directories and the base
     * resources.
     */
    public PluginInfo loadPlugin(Context pluginContext, File pluginFile, PluginLanguage pluginLanguage) {
        PackageManager pluginPkgManager = pluginContext.getPackageManager();
        PackageInfo packageInfo = pluginPkgManager.getPackageArchiveInfo(pluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            PluginLogger.e(TAG, "loadPlugin cannot parse : " + pluginFile.getAbsolutePath());
            return null;
        }
        PluginInfo pluginInfo = new PluginInfo();
        // Only selected fields are copied into a fresh PackageInfo, with an empty permission list.
        // sourceDir is set on the shared applicationInfo so it describes the file on disk.
        pluginInfo.mPackageInfo = new PackageInfo();
        pluginInfo.mPackageInfo.applicationInfo = packageInfo.applicationInfo;
        pluginInfo.mPackageInfo.applicationInfo.sourceDir = pluginFile.getAbsolutePath();
        pluginInfo.mPackageInfo.packageName = packageInfo.packageName;
        pluginInfo.mPackageInfo.versionCode = packageInfo.versionCode;
        pluginInfo.mPackageInfo.versionName = packageInfo.versionName;
        pluginInfo.mPackageInfo.permissions = new PermissionInfo[0];
        if (Build.VERSION.SDK_INT >= 21) {
            pluginContext.getCodeCacheDir().setReadOnly();
        }

        // The wrapper reads its resources and class loader from pluginInfo on each call, so it
        // sees the values assigned on the following lines.
        pluginInfo.mPluginContext = new PluginContext(mHostContext, pluginInfo);
        pluginInfo.mResources = createResources(pluginFile, packageInfo.packageName, pluginLanguage);
        pluginInfo.mAssetManager = pluginInfo.mResources.getAssets();
        pluginInfo.mClassLoader = createClassLoader(pluginFile);
        pluginInfo.mSignatures = getApkSignatures(pluginFile);
        return pluginInfo;
    }

    /**
     * Returns hex MD5 digests of the manifest's certificates. The list is empty if the file is
     * missing, unsigned, inconsistently signed or unreadable.
     */
    private ArrayList<String> getApkSignatures(File mCoverFile) {
        ArrayList<String> mSignatures = new ArrayList<>();
        if (!mCoverFile.exists()) {
            return mSignatures;
        }
        // One buffer is reused for every entry, since only the act of reading matters, not the
        // bytes.
        byte[] readBuffer = new byte[2048];
        Certificate[] certs = null;
        try {
            JarFile jarFile = new JarFile(mCoverFile);
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            if (je != null) {
                // the entry must be read before its certificates are available
                certs = readEntryCertificates(jarFile, je, readBuffer);
                // If any entry differs, all certificates are dropped, so the package yields no
                // digests and fails the allowed-signature match.
                if (certs != null && !allEntriesSignedBy(jarFile, certs, readBuffer)) {
                    PluginLogger.detail("skin checkSignature: entries not signed by the same certificates");
                    certs = null;
                }
                if (certs != null) {
                    for (Certificate c : certs) {
                        byte[] bytes = c.getEncoded();
                        if (bytes != null) {
                            String signature = SkinUtils.hexBytesToString(SkinUtils.md5(bytes));
                            PluginLogger.detail("skin signature: " + signature);
                            mSignatures.add(signature);
                        }
                    }
                }
            }
        }catch (Exception e) {
            PluginLogger.detail("skin checkSignature throw Exception");
            PluginLogger.logStackTrace(e);
        }catch (Throwable t) {
            PluginLogger.detail("skin checkSignature throw Throwable");
            PluginLogger.logStackTrace(t);
        }
        PluginLogger.detail("skin checkSignature:" + false);
        return mSignatures;
    }

    /**
     * JarFile checks an entry against the signature files only when its stream is read to the end.
     * getCertificates returns null before that and for unsigned entries, and a tampered entry
     * throws during the read.
     */
    private Certificate[] readEntryCertificates(JarFile jarFile, JarEntry entry, byte[] readBuffer) throws IOException {
        InputStream is = jarFile.getInputStream(entry);
        try {
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                // read fully so that the entry digest is verified
            }
        } finally {
            is.close();
        }
        return entry.getCertificates();
    }

    /**
     * Certificates are compared as sets, so order and duplicates do not matter. Directories and
     * META-INF entries are skipped. Example: manifest {A} with classes.dex {A} passes; classes.dex
     * {A,B} or no certificates fails.
     */
    private boolean allEntriesSignedBy(JarFile jarFile, Certificate[] certs, byte[] readBuffer) throws IOException {
        HashSet<Certificate> expected = new HashSet<>(Arrays.asList(certs));
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Certificate[] entryCerts = readEntryCertificates(jarFile, entry, readBuffer);
            if (entryCerts == null || !expected.equals(new HashSet<>(Arrays.asList(entryCerts)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Optimised code goes to the host's private "dex" directory, and native libraries are looked
     * up in "valibs". The parent loader is the one that loaded Context, so the package's classes
     * do not resolve through the host app's class loader.
     */
    private ClassLoader createClassLoader(File pluginFile) {

        File note = mHostContext.getDir("dex", 0);
        File libsNote = mHostContext.getDir("valibs", 0);
        return new DexClassLoader(pluginFile.getAbsolutePath(), note.getAbsolutePath(), libsNote.getAbsolutePath(), Context.class.getClassLoader());
    }

    /**
     * Uses the host display metrics and configuration. When a PluginLanguage is given, the locale
     * is replaced with the package locale.
     */
    private Resources createResources(File pluginFile, String packageName, PluginLanguage pluginLanguage) {
        Resources hostResources = mHostContext.getResources();
        AssetManager assetManager = createAssetManager(pluginFile);
        Configuration configuration = hostResources.getConfiguration();
        Resources applicationResource = mHostContext.getApplicationContext().getResources();
        if (pluginLanguage != null && pluginLanguage.getPluginLocale() != null) {
            // API levels above 17 use setLocale; 17 and below assign the locale field directly.
            if (Build.VERSION.SDK_INT > 17) {
                configuration.setLocale(pluginLanguage.getPluginLocale());
            } else {
                configuration.locale = pluginLanguage.getPluginLocale();
            }
        }

        return new PluginResources(applicationResource, assetManager, hostResources.getDisplayMetrics(), configuration, packageName, true, false);
      }

    /**
     * Creates an AssetManager by reflection and adds the archive as an asset path through the
     * hidden addAssetPath method. Any failure is logged and null is returned.
     */
    private AssetManager createAssetManager(File pluginFile) {
        try {
            AssetManager pluginAssetManager = AssetManager.class.newInstance();
            ReflectUtil.invokeMethod(AssetManager.class, pluginAssetManager, "addAssetPath", new Class[]{String.class}, pluginFile.getAbsolutePath());
            return pluginAssetManager;
        } catch (Exception e) {
            PluginLogger.e(TAG, "createAssetManager Exception : " + e.getMessage());
        }

        return null;
    }
}
