/*
 * Reads a skin package file's package name and version through PackageManager and checks the file
 * before loading. verifySkin accepts it only when its version code is at least 315 and a
 * certificate on its AndroidManifest.xml entry, hashed with MD5 over its encoded form, matches one
 * of the listed values. The package name read here becomes the skin's package for resource
 * lookups.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.security.SecurityUtils;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SkinSecurity {
    /**
     * Hex MD5 values, compared case-insensitively with each certificate's digest.
     */
    private static final String[] validSignatures = {"d88039b97a993573bb6a2eccefbbe205", "e54eb91a3c7e3493bf3fa0d739dd56f3"};
    String packageName;
    String versionName;
    long versionCode = 0;

    /**
     * getPackageArchiveInfo returns null for an archive it cannot parse, so the field access
     * throws; the catch leaves the names null and versionCode 0, which verifySkin rejects.
     */
    public SkinSecurity(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, 1);
            this.packageName = packageArchiveInfo.packageName;
            this.versionName = packageArchiveInfo.versionName;
            // getLongVersionCode exists from API 28; older releases use the int versionCode field.
            if (Build.VERSION.SDK_INT >= 28) {
                this.versionCode = packageArchiveInfo.getLongVersionCode();
            } else {
                this.versionCode = packageArchiveInfo.versionCode;
            }
        } catch (Throwable th) {
            LoggingCore.logStacktrace(th);
            this.versionName = null;
            this.packageName = null;
        }
        LoggingCore.d("skin version:" + this.versionName + ", packagename:" + this.packageName);
    }

    private static boolean checkSignature(String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        try {
            JarFile jarFile = new JarFile(file);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if (jarEntry != null) {
                byte[] buffer = new byte[2048];
                InputStream inputStream = jarFile.getInputStream(jarEntry);
                // The entry is read to the end and its data discarded, because JarFile verifies an
                // entry and attaches its certificates only once the data has been fully read.
                while (inputStream.read(buffer, 0, buffer.length) != -1) {
                }
                inputStream.close();
                // certificates of an entry are only available after its data has been read
                Certificate[] certificates = jarEntry.getCertificates();
                if (certificates != null) {
                    for (Certificate certificate : certificates) {
                        byte[] encoded = certificate.getEncoded();
                        if (encoded != null) {
                            LoggingCore.d("skin signature:" + SecurityUtils.hexlify(SecurityUtils.md5(encoded)));
                            String signatureMd5 = SecurityUtils.hexlify(SecurityUtils.md5(encoded));
                            // One matching certificate is enough; a missing file, a missing
                            // manifest entry, an unsigned entry or any exception ends in false.
                            for (String validSignature : validSignatures) {
                                if (signatureMd5.equalsIgnoreCase(validSignature)) {
                                    LoggingCore.d("skin checkSignature:true");
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        LoggingCore.d("skin checkSignature:false");
        return false;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean verifySkin(String apkPath) {
        boolean supported = false;
        try {
            // With versionCode 0 from an unreadable archive, 0 >= 315 is false.
            supported = this.versionCode >= 315L;
            LoggingCore.d("skin isSupport:" + supported + ",minVersionCode:315");
        } catch (Exception e) {
            supported = TextUtils.equals(SkinManager.SUPPORT_SKIN_VERSION, getVersionName());
        }
        // checkSignature is evaluated first, so a failed signature returns false whatever the
        // version.
        return checkSignature(apkPath) && supported;
    }
}
