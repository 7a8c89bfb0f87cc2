/*
 * Turns a download exception into the ItemTask's finishState and httpCode, and for DNS failures
 * may trigger a synchronous HTTP DNS lookup for the failing host. setErrorCode runs the exception
 * through one type chain, then applies a socket-timeout override, and finally reports a changed
 * httpCode, with the host, to the owning group's ner record. HTTP DNS runs only when the base
 * config's hostOption has resolveMode 1. The host comes from the caller or, failing that, from the
 * task URL mapped through the config for the current mirror.
 */
package com.dev.downloader.utils;

import android.os.Process;
import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.exception.JvmOOMException;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.HttpDnsTask2;
import com.dev.downloader.task.ItemTask;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * 错误状态工具类
 */
public class ErrorStateUtil {

    public static void setErrorCode(ItemTask task, Exception e, String host) {
        // A task whose state is 12 is left untouched.
        if (12 == task.state) {
            return;
        }
        // Kept so the end of the method can tell whether this call changed httpCode.
        short errorcode0 = task.httpCode;

        if (e instanceof DnsTimeoutException) {
            task.finishState = ErrorState.DnsTimeout;
            task.httpCode = HttpCodeConst.Extras.DnsTimeout.code;
            // Both kinds of DNS failure refresh host resolution through HTTP DNS when the config
            // asks for it.
            doHttpDnsIfNeed(task, host);
        } else if (e instanceof UnknownHostException) {
            task.finishState = ErrorState.InvalidDomain;
            task.httpCode = HttpCodeConst.Extras.UnknownHost.code;
            doHttpDnsIfNeed(task, host);
        } else if (e instanceof ConnectException) {
            // 连接失败
            task.finishState = ErrorState.LinkError;
            task.httpCode = HttpCodeConst.Extras.ConnectFail.code;
        } else if (e instanceof InterruptedIOException || e instanceof SocketTimeoutException) {
            // 超时
            task.finishState = (task.state == -1) ? ErrorState.ReadContentTimeout : ErrorState.LinkError;
        } else if (e instanceof NoNetworkException) {
            //网络断开
            task.finishState = ErrorState.LinkError;
        } else if (e instanceof SSLPeerUnverifiedException || e instanceof SSLHandshakeException) {
            //ssl 校验失败
            task.finishState = ErrorState.CertificateError;

            task.httpCode = HttpCodeConst.Extras.SslError.code;
            // Any failure while reading the reference time keeps the plain SslError code.
            try {
                //https错误时，统计一次本地与服务器时间差是否超过3小时
                long curSysSecond = System.currentTimeMillis() / 1000;
                // 10800 seconds; a local clock that differs by that much or more from
                // UniBaseUtil's time gets SslErrorWhenDiffTime instead.
                long sslErrorNum = 3 * 60 * 60;
                long uniBaseTimeSecond = UniBaseUtil.getUniBaseTimeInUnix();
                if (Math.abs(curSysSecond - uniBaseTimeSecond) >= sslErrorNum) {
                    task.httpCode = HttpCodeConst.Extras.SslErrorWhenDiffTime.code;
                }
            } catch (Throwable throwable) {
                // do nothing
            }
        } else if (e instanceof JvmOOMException) {  // JVM 内存不足
            task.finishState = ErrorState.InternalMemoryNotEnough;
        } else {
            task.finishState = ErrorState.UnknownError;
        }

        // SocketTimeoutException is also an InterruptedIOException, so it first gets its
        // finishState from the timeout branch above and only here gets its httpCode, plus a log of
        // URL, path, range and status.
        if (e instanceof SocketTimeoutException) {
            task.httpCode = HttpCodeConst.Extras.SocketTimeout.code;
            DownFile downFile = task.downFile;
            LogUtil.i("ErrorStateUtil", "(" + Process.myPid() + ") Download Params=\"" + downFile.targeturl +
                    " Filepath=\"" + downFile.filepath + "\" Range=" + task.range + " Status==" + (int) task.finishState.code + " Error=\"timeout\"");
        }

        // Only a changed code is reported, and only while the group held by groupRef still exists.
        if (errorcode0 != task.httpCode && task.groupRef != null && task.groupRef.get() != null) {
            task.groupRef.get().ner.append(task.httpCode, host);
        }
    }

    private static boolean shouldDoHttpDns(ItemTask task) {
        ConfigModel3 config = task.downFile.base.config;
        // A missing config or hostOption means no HTTP DNS.
        return config != null && config.hostOption != null && 1 == config.hostOption.resolveMode;
    }

    private static String pickHost(ItemTask task, String host) {
        if (!TextUtils.isEmpty(host)) {
            return host;
        }

        host = Untitles.simpleGetHostFromUrl(task.downFile.targeturl);
        // config is read here without a null check; this holds because pickHost is only reached
        // after shouldDoHttpDns has confirmed that config is non-null.
        return task.downFile.base.config.pickHost(host, task.downFile.getMirrorIndex());
    }

    private static void doHttpDnsIfNeed(ItemTask task, String host) {
        if (shouldDoHttpDns(task)) {
            host = pickHost(task, host);
            // An empty host skips the lookup.
            if (!TextUtils.isEmpty(host)) {
                new HttpDnsTask2(task.downFile.base, host).syncReqIfNecessary();
            }
        }
    }
}
