/*
 * Models one file to download, built from a JSON object or a positional string array. Construction
 * turns the input into a resolved URL, an absolute local path, a byte range or size, an expected
 * hash and an optional etag, plus a temp file named from a hash of those values. check validates
 * the result, and split cuts it into consecutive byte ranges. The lifecycle calls onDlStart,
 * onDlFinish and dlFinished handle the temp-to-final rename and cache whether the file is
 * complete; resetDlState clears that cache. Hashing of local files goes to a DigestIo created on
 * first use, and an optional single merge file redirects both the temp and final paths.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.exception.InvalidParamException;
import com.dev.downloader.io.DigestIo;
import com.dev.downloader.io.ParamFileIo;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.Untitles;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个下载文件的model，包括文件的url（targetUrl）、文件的本地路径(filePath）、分片下载的范围、预期的文件大小、md5和etag等
 */
public class DownFile implements Cloneable {
    private final static String TAG = DownFile.class.getSimpleName();
    public String targeturl; //文件的下载url
    public String filepath;//文件的本地路径
    public String filepathOrigin;//文件的原始路径，即参数中传入的filepath
    public long   first;//分片起点，若为-1则为整文件模式
    public long   last;//分片终点，若为-1则为整文件模式
    public String hash;//hash
    public String etag;//etag
    public String tmpfilepath;//临时文件路径
    public String wholefilepath;//整文件合并路径
    public String tmpwholefilepath;//整文件合并的临时路径
    public long cachedTmpLength;//缓存当前的文件临时文件长度
    public boolean preemptive = false;
    public BaseModel base;
    /**
     * Cache for dlFinished. None means not yet checked. After the first check it holds Correct or
     * Invalid until resetDlState or onDlFinish changes it.
     */
    private DfOgState ogDownloaded = DfOgState.None;
    private short mirrorIndex = -1; //信源的schedule的id
    public MirrorBit mirrorBit = null;//只有信源schedule类型时有意义，标识和记录了当前DownFile出现过的信源id
    public short priority;//下载的优先级
    public String cachedLocalDlHash;//临时文件的哈希值，用来在重试时不用重复计算
    public String cachedLocalOgHash;//最终文件的哈希值，用来在重试时不用重复计算
    public DownloadType subType;//当前url对应的DownloadType，和baseModel.type不同，后者仅标记一次任务的多unit下载模式
    /**
     * Zero means not yet computed; see simpleHashCode.
     */
    public int cachedHashCode;//缓存此downFile的hashcode值，用来重试时共用
    private long size;//文件大小
    private DigestIo digest;//计算哈希的对象
    public String historyListKey;//若使用历史etag，则记录dlHash的key
    public Chf chf;//默认的哈希计算的方式，由base提供

    /**
     * 用BaseModel作为参数构造
     *
     * @param base 上层bean
     */
    public DownFile(BaseModel base) {
        this.base = base;
    }

    @Override
    public String toString() {
        // Reads base.downloadid, so base must be non-null when this is printed.
        return "[targeturl='" + targeturl + '\''
              + ", filepath='" + filepath + '\''
              + ", size=" + size
              + ", first=" + first
              + ", last=" + last
              + ", hash='" + hash + '\''
              + ", etag='" + etag + '\''
              + ", mirrorIndex=" + mirrorIndex
              + ", downloadid='" + base.downloadid + '\''
              + ']';
    }
    /**
     * 单条方式构造DownFile
     *
     * @param base 上层bean
     * @param df   单条json（{targeturl, filepath, size, first, last, hash, etag,...}）
     * @return DownFile（不一定有效）
     * @throws InvalidParamException if param invalid
     */
    public static DownFile newInstance(BaseModel base, JSONObject df,
            short defaultpriority) throws InvalidParamException {
        DownFile f = new DownFile(base);
        String targeturl = df.optString("targeturl");
        // A target URL that neither contains the root URI nor starts with "http" is treated as
        // relative and appended to rooturi. The result is then encoded.
        if (null != base.rooturi && !targeturl.contains(base.rooturi.toString())
              && !targeturl.startsWith("http")) {
            Uri u = Uri.withAppendedPath(
                  base.rooturi, targeturl);
            f.targeturl = u.toString();
        } else {
            f.targeturl = df.optString("targeturl");
        }
        f.targeturl = Untitles.getEncodedUrl(f.targeturl);
        f.filepath = df.optString("filepath");
        // Either size or first/last must be present. Missing values default to -1, which size()
        // and isFirstLastType read as not set.
        if (!(df.has("size") ||
                    df.has("first") || df.has("last"))) {
            // size(low priority) or first/last field must exist
            throw new InvalidParamException("invalid downfile param: size or first/last must exist");
        }
        f.size = Untitles.get(df.optString("size", "-1"));
        f.first = Untitles.get(df.optString("first", "-1"));
        f.last = Untitles.get(df.optString("last", "-1"));
        if (!(df.has("hash") || df.has("md5"))) {
            // hash field must exist
            throw new InvalidParamException("invalid downfile param: hash or md5 must exist");
        }
        f.chf = base.chf;
        // hash falls back to the md5 field. An etag is read only when hash is the literal "etag".
        f.hash = df.optString("hash", df.optString("md5"));
        if (Untitles.equalsIgnoreCase(f.hash, "etag")) {
            f.etag = df.optString("etag");
        }
        f.filepathOrigin = f.filepath;
        File ff;
        // A path that does not already contain rootpath is resolved under it. A path that stays
        // relative and starts with "automated/" is rebased under the app's external files
        // directory.
        if (!f.filepathOrigin.contains(base.rootpath)) {
            ff = new File(base.rootpath, f.filepathOrigin);
        } else {
            ff = new File(f.filepathOrigin);
        }
        if (ff.getPath().startsWith("automated" + File.separator)) {
            // automated path: set file path to external files dir
            ff = new File(ContextRef.getInstance(null).get().getExternalFilesDir(null),
                  ff.getPath());
        }
        f.filepath = ff.getPath();
        // The temp file sits beside the final file. Its name comes from simpleHash, which caches a
        // hash of the URL, path, size and range as they are at this point.
        f.tmpfilepath = new File(ff.getParentFile(), f.tmpFileName()).getPath();
        f.subType = DownloadTypeUtil.parseType(f.targeturl);
        // The first file whose URL type is not Other sets base.type while base is still None;
        // later files do not change it.
        if (DownloadType.None == base.getType() && DownloadType.Other != f.subType) {
            base.type = f.subType;
        }
        // Priority comes from the entry, else the batch default, and is capped at
        // BaseModel.getMaxPriority(). Anything above 5 marks the file preemptive.
        f.priority = (short) Math.min(
              df.optInt("priority", defaultpriority), BaseModel.getMaxPriority());
        f.preemptive = f.priority > 5;
        return f;
    }
    /**
     * 多个单条方式构造DownFile
     *
     * @param base 上层bean
     * @param arr  参数集合
     * @return DownFile（不一定有效）
     */
    public static DownFile newInstance(BaseModel base, String[] arr,
            short defaultpriority) {
        // arr layout: [0] url, [1] first, [2] last, [3] size, [4] hash, [5] file path, and
        // optionally [6] etag. first, last and size go through Long.parseLong, so non-numeric
        // values throw NumberFormatException.
        DownFile f = new DownFile(base);
        if (null != base.rooturi && !arr[0].contains(base.rooturi.toString())
              && !arr[0].startsWith("http")) {
            Uri u = Uri.withAppendedPath(
                  base.rooturi, arr[0]);
            f.targeturl = u.toString();
        } else {
            f.targeturl = arr[0];
        }
        f.targeturl = Untitles.getEncodedUrl(f.targeturl);
        f.first = Long.parseLong(arr[1]);
        f.last = Long.parseLong(arr[2]);
        // An empty size becomes 0 and records an error on base, which checkDlList reports later.
        if (TextUtils.isEmpty(arr[3])) {
            arr[3] = "0";
            base.dlListError = "invalid param [size], [first-last] or [size] must set one";
        }
        f.size = Long.parseLong(arr[3]);
        // If first, last and size are all negative, the size becomes 0. If all three are 0, first
        // and last become -1, so the entry is whole-file mode with size 0.
        if (0 > f.first && 0 > f.last && 0 > f.size) {
            f.size = 0;
        }
        if (0 == f.first && 0 == f.last && 0 == f.size) {
            f.first = f.last = -1;
        }
        f.chf = base.chf;
        f.hash = arr[4];
        // The etag is taken only when hash is "etag", the array has at least seven entries and the
        // task is not a renew.
        if (Untitles.equalsIgnoreCase(f.hash, "etag") && arr.length > 6 && !base.isrenew) {
            f.etag = arr[6];
        }
        f.filepathOrigin = arr[5];
        File ff;
        if (!f.filepathOrigin.contains(base.rootpath)) {
            ff = new File(base.rootpath, f.filepathOrigin);
        } else {
            ff = new File(f.filepathOrigin);
        }
        if (ff.getPath().startsWith("automated" + File.separator)) {
            // automated path: set file path to external files dir
            ff = new File(ContextRef.getInstance(null).get().getExternalFilesDir(null),
                  ff.getPath());
        }
        f.filepath = ff.getPath();
        f.tmpfilepath = new File(ff.getParentFile(), f.tmpFileName()).getPath();
        f.subType = DownloadTypeUtil.parseType(f.targeturl);
        if (DownloadType.None == base.getType() && DownloadType.Other != f.subType) {
            base.type = f.subType;
        }
        // Unlike the JSON form, the default priority is used as given, without the max cap.
        f.priority = defaultpriority;
        f.preemptive = f.priority > 5;
        return f;
    }
    /**
     * 将下载文件切片，切成count份
     *
     * @param count  切片成多少份
     * @param length 按count等分以得到每片大小的长度
     * @return 切片完成的DownFile数组
     */
    public DownFile[] split(int count, long length) {
        // The first slice runs from upper up to totalSize - blockSize*(count-1) + upper, so it
        // absorbs the division remainder. Example: count 3, length 100, size 100, first -1 gives
        // blockSize 33, upper 0 and start 34, so the slices are [0,34], [34,67] and [67,100].
        DownFile[] ds = new DownFile[count];
        long totalSize = size();
        long blockSize = length / count;
        long upper = first > 0 ? first : 0;
        long start = totalSize - blockSize * (count - 1) + upper;
        // Slices carry the "NotMD5" hash, which isHashEquals and dlFinished accept without
        // hashing.
        String hash = "NotMD5";//分段MD5暂不校验
        // The first slice uses this file's temp path as its own file path. The others get a
        // "-slice-start-end.orbit.tmp" path next to the final file. Each slice's size is "-1", so
        // its size() comes from last - first.
        ds[0] = DownFile.newInstance(base, new String[] {
              targeturl, "" + upper, "" + start, "-1", hash, tmpfilepath
        }, base.priority);
        for (int i = 1; i < ds.length - 1; i++) {
            //说明：第一段长度为totalSize - blockSize * (count - 1)，后面的都按照blockSize来切割，代码中都基于[first, last]来预期的大小
            long end = start + blockSize;
            ds[i] = DownFile.newInstance(base, new String[] {
                  targeturl, "" + start, "" + end, "-1", hash, filepath + "-slice-" + start + "-" + end + ".orbit.tmp"
            }, base.priority);
            start += blockSize;
        }
        long end = upper + totalSize;
        ds[ds.length - 1] = DownFile.newInstance(base, new String[] {
              targeturl, "" + start, "" + end, "-1", hash, filepath + "-slice-" + start + "-" + end + ".orbit.tmp"
        }, base.priority);
        // Slices copy the current mirror index directly, without touching their mirrorBit.
        for (DownFile f : ds) {
            f.mirrorIndex = this.mirrorIndex;
        }
        return ds;
    }
    /**
     * 多条批量方式构造DownFile
     *
     * @param base 上层bean
     * @param json  {downfile:[], downlist:{filelist, offset, count}, priority, expired}
     *
     * @return DownFile（不一定有效）
     */
    public static List<DownFile> newInstances(BaseModel base, JSONObject json) throws
          InvalidParamException {
        List<DownFile> list = new LinkedList<>();
        // The batch priority, defaulting to BaseModel.getDefaultPriority(), becomes the default
        // for each entry.
        short sp = (short) json.optInt("priority", BaseModel.getDefaultPriority());
        JSONArray arr;
        // Null elements of the downfile array are skipped. An invalid entry throws, which aborts
        // the whole batch.
        if (null != (arr = json.optJSONArray("downfile")) && arr.length() > 0) {
            for (int i = 0; i != arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (null != o) {
                    list.add(DownFile.newInstance(base, o, sp));
                }
            }
        }
        // A file list set on base, when not in batch mode, takes precedence over the downlist
        // object. Either source is read only if it is a non-empty regular file.
        if (!TextUtils.isEmpty(base.dltFilelist) && !base.withBatch) {
            File file = new File(base.dltFilelist);
            if (file.isFile() && 0 < file.length()) {
                new ParamFileIo().read(base, sp, file, list);
            }
        } else if (json.has("downlist")) {
            JSONObject downlist = json.optJSONObject("downlist");
            if (null != downlist) {
                String filelist = downlist.optString("filelist");
                File file = new File(filelist);
                int count = downlist.optInt("count");
                int offset = downlist.optInt("offset");
                if (file.isFile() && 0 < file.length()) {
                    new ParamFileIo().read(base, file, list, offset, count, sp);
                }
            }
        }
        return list;
    }

    /**
     * 检查json中的downlist字段
     *
     * @param base 上层bean
     * @param json  {downfile:[], downlist:{filelist, offset, count}, priority, expired}
     * @return 若不合法，返回错误字符串，否则返回null
     */
    public static String checkDlList(BaseModel base, JSONObject json, int blockCount) {
        JSONObject downlist = json.optJSONObject("downlist");
        String error = null;
        if (null != downlist) {
            int count = downlist.optInt("count");
            int offset = downlist.optInt("offset");
            // Example: count 10, offset 2 and blockCount 5 give 8 > 5, so this is a count error.
            if (0 >= count || count - offset > blockCount) {
                error = "invalid [count] in downlist";
                LogUtil.e(TAG, error);
            }
            if (0 > offset) {
                error = "invalid [offset] in downlist";
                LogUtil.e(TAG, error);
            }
            // Later checks overwrite earlier ones. A dlListError on base therefore wins, then a
            // bad offset, then a bad count.
            if (!TextUtils.isEmpty(base.dlListError)) {
                error = base.dlListError;
                LogUtil.e(TAG, error);
            }
        }
        return error;
    }
    /**
     * 校验下载文件字段是否合法
     *
     * @return 若不合法，返回错误字符串，合法则返回空字符串
     */
    public String check() {
        // Each failing check overwrites error, so only the last failing rule is reported, followed
        // by this file's toString.
        String error = "";
        if (first >= last && last >= 0) {
            error = "invalid param [first], [first] must be smaller than [last]";
        }
        if (last > 0 && first < 0) {
            error = "invalid param [first], [first] and [last] should not be less than 0 either";
        }
        // When both a range and a size are given, the size is dropped to -1 here. From then on
        // isFirstLastType is true for that range, which the list-mode checks below depend on.
        if (last > 0 && size > 0) {
            LogUtil.i(TAG, "invalid param [last], [first-last] mode should not work with [size]");
            size = -1;
        }
        if (TextUtils.isEmpty(targeturl)) {
            error = "invalid param [targeturl]: " + targeturl + " must be a valid url";
        }
        // Any type other than Other rejects plain http.
        if (!isOtherType() && targeturl.startsWith("http:")) {
            error = "invalid param [targeturl]: list/patch mode do not support http, https is required";
        }
        if (!targeturl.startsWith("http")) {
            error = "invalid param [targeturl]: url https is required";
        }
        if (TextUtils.isEmpty(filepath) && !base.rammode) {
            error = "invalid param [filepath]";
        }
        if (isListType() && isFirstLastType()) {
            error = "invalid param [first/last], list mode not support [first/last] mode";
        }
        if (isFirstLastType() && (DownloadType.Update == subType || DownloadType.List == subType)) {
            error = "[" + targeturl + "] may be list type url, but first/last set";
        }
        if (!TextUtils.isEmpty(error)) {
            error += ": " + this;
            LogUtil.e(TAG, error);
        }
        return error;
    }

    public long size() {
        // Example: first 100 and last 300 give 200. With first and last both -1, the stored size
        // is returned, which may be -1 for unknown.
        return last > first ? last - first : size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public short getMirrorIndex() {
        return mirrorIndex;
    }

    public void setMirrorIndex(short mirrorIndex) {
        // Setting the same index again does nothing. Otherwise each non-negative index is recorded
        // in mirrorBit, which is created on the first change even when the new index is negative.
        if (mirrorIndex != this.mirrorIndex) {
            this.mirrorIndex = mirrorIndex;
            if (null == mirrorBit) {
                mirrorBit = new MirrorBit();
            }
            if (this.mirrorIndex >= 0) {
                mirrorBit.set(this.mirrorIndex);
            }
        }
    }

    public boolean isFirstLastType() {
        // last greater than first, and size not greater than 0
        return 0 >= size && last > first;
    }

    public void tryDeleteTmp() {
        File tmp = new File(tmpfilepath);
        // The temp length is remembered before deletion, but only when positive. If deletion
        // fails, later writes go to a retry-named temp file beside it.
        long len = tmp.length();
        if (0 < len) {
            cachedTmpLength = len;
        }
        boolean del = tmp.delete();
        LogUtil.i(TAG, "del tmp file:" + tmpfilepath + ":" + del);
        if (!del) {
            changeTmp();
        }
    }

    private void changeTmp() {
        File tmp = new File(tmpfilepath);
        // The retry name comes from the same cached hash, so every failed deletion maps to the
        // same retry path.
        tmpfilepath = new File(tmp.getParentFile(), tmpRetryFileName()).getPath();
    }

    public boolean dlParted() {
        return tmpFileLength() > 0;
    }

    public long tmpFileLength() {
        File f = new File(tmpfilepath);
        return f.isFile() ? f.length() : 0;
    }

    public long fmFileLength() {
        File f = new File(filepath);
        return f.isFile() ? f.length() : 0;
    }

    public boolean isRenew() {
        return (isListType() && TextUtils.isEmpty(etag)) ||
              base.isrenew ||
              base.rammode;
    }

    public boolean dlFinished() {
        // List downloads and renew or RAM-mode tasks never count as finished, so they always
        // download again.
        if (isRenew() || isListType()) {
            // renew, should download
            return false;
        } else if (DfOgState.None == ogDownloaded) {
            File f = new File(filepath);
            if (f.isFile()) {
                long ttsz = size();
                boolean pass_size = 0 >= ttsz || ttsz == f.length();
                boolean pass_hash = pass_size && (TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) || isHashEquals(localOgHash()));
                ogDownloaded = pass_size && pass_hash ? DfOgState.Correct : DfOgState.Invalid;
            } else {
                ogDownloaded = DfOgState.Invalid;
            }
        }
        if (DfOgState.Correct == ogDownloaded) {
            return true;
        } else {
            return false;
        }
    }

    public void matchLocalEtag(String cdn) {
        // Only the "AUTO" placeholder is replaced, and only if the final file exists and passes
        // the size and hash checks. Then an etag stored in SpUtil is looked up under cdn (else
        // targeturl) plus the local hash. It is Base64-decoded and used, and its key is kept in
        // historyListKey. A failed check or missing entry clears the etag; a decode error is
        // logged and leaves the etag as it was.
        if (Untitles.equalsIgnoreCase(etag, "AUTO")) {
            String basic = TextUtils.isEmpty(cdn) ? targeturl : cdn;
            File f = new File(filepath);
            long size = size();
            boolean pass_size = f.isFile() && (0 >= size || size == f.length());
            String dlHash = f.isFile() ? localOgHash() : null;
            boolean pass_hash = f.isFile() && (TextUtils.isEmpty(dlHash) || "NotMD5".equalsIgnoreCase(dlHash) || isHashEquals(localOgHash()));

            if (!pass_size || !pass_hash) {
                etag = "";
            } else {
                String key = basic + dlHash;
                String histag = SpUtil.getString(key, "");
                if (!TextUtils.isEmpty(histag)) {
                    try {
                        etag = new String(Base64.decode(histag,
                              Base64.NO_WRAP));
                        historyListKey = key;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        LogUtil.e(TAG, exception + "");
                    }
                } else {
                    etag = "";
                }
            }
        }
    }

    public void onDlStart() {
        if (!base.rammode) {
            // When merging is on and a merge temp path is set, that path replaces the per-file
            // temp path.
            File tmp = new File(base.mergefileblock && !TextUtils.isEmpty(tmpwholefilepath)
                  ? tmpwholefilepath : tmpfilepath);
            Untitles.mkdir(tmp.getParentFile());
            // List downloads delete any leftover temp file so they restart from zero.
            if (isListType()) {
                tmp.delete();
            }
        } else {
            LogUtil.i(TAG, "no mkdir in rammode");
        }
    }

    public void onDlFinish() {
        if (!base.rammode) {
            File f;
            File tmp;
            // The merge paths apply only when both are set. An existing final file is only logged,
            // and the rename still goes ahead.
            boolean merge = base.mergefileblock && !TextUtils.isEmpty(tmpwholefilepath)
                  && !TextUtils.isEmpty(wholefilepath);
            f = new File(merge ? wholefilepath : filepath);
            tmp = new File(merge ? tmpwholefilepath : tmpfilepath);
            if (f.isFile() && f.length() > 0) {
                LogUtil.i(TAG, "[" + f + "] already exist");
            }
            if (tmp.isFile()) {
                tmp.renameTo(f);
            }
        } else {
            LogUtil.i(TAG, "no rename in rammode");
        }
        // Marks the file complete, in RAM mode too, so later dlFinished calls return true without
        // hashing again.
        ogDownloaded = DfOgState.Correct;
    }

    public void onDlError() {
    }

    public void resetDlState() {
        ogDownloaded = DfOgState.None;
    }

    public boolean isHashEquals(String hashStr) {
        // An empty, "NotMD5" or "etag" expected hash accepts any local hash. Otherwise the
        // comparison ignores case, and a null or empty local hash fails. Example: expected "ABC1"
        // matches "abc1".
        return TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash) || "etag".equalsIgnoreCase(hash)
              || !TextUtils.isEmpty(hashStr) && TextUtils.equals(hash.toLowerCase(Locale.US), hashStr.toLowerCase(Locale.US));
    }

    private boolean isSizeEqual(String path) {
        long size = size();
        File f = new File(path);
        long len = f.length();
        // A size of 0 or less accepts any length. A missing file has length 0.
        return 0 >= size || size == len;
    }

    public boolean isDlSizeEqual() {
        return isSizeEqual(
              tmpfilepath);
    }

    public String localDlHash() {
        // DigestIo is created once and reused. Each call computes the hash again and stores it in
        // the cache field for reuse on retries.
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalDlHash = digest.digestDl();
        return cachedLocalDlHash;
    }

    public String localOgHash() {
        if (null == digest) {
            digest = new DigestIo(this);
        }
        cachedLocalOgHash = digest.digestOg();
        return cachedLocalOgHash;
    }

    private String tmpFileName() {
        return simpleHash() + ".orbit.tmp";
    }

    private String tmpRetryFileName() {
        return simpleHash() + "rty" + ".orbit.tmp";
    }

    public String simpleHash() {
        // Example: hash code 0x1a2b and file path /a/b.apk give "00001a2b-b.apk". The code is
        // computed only once, so later changes to the URL, path, size or range do not change temp
        // names.
        if (0 == cachedHashCode) {
            simpleHashCode();
        }
        return String.format("%08x", cachedHashCode) + "-" + new File(filepath).getName();
    }

    public int simpleHashCode() {
        if (0 == cachedHashCode) {
            // xxHash32 over the processed URL, the resolved path, the size and the range.
            cachedHashCode =
                  HashUtil.calculateXxhash32(Untitles.removeQueryEfficiently(targeturl) + "-" +
                        filepath + "-" + size + "-" + first + "-" + last);
        }
        return cachedHashCode;
    }

    public String string4Hash() {//used to find out a downfile hash
        // Unlike simpleHashCode, this uses the full URL and the path as it was passed in.
        return (targeturl + "-" + filepathOrigin + "-" + size + "-" + first + "-" + last);
    }

    public boolean isOtherType() {
        return DownloadType.Other == subType || base.isOtherType();
    }

    public boolean isListType() {
        // The base's list mode decides first. The URL's own type counts only when base is in
        // neither other mode nor patch mode.
        return base.isListType() || !base.isOtherType() && !base.isPatchType() && (DownloadType.Update == subType || DownloadType.List == subType);
    }

    public boolean isListSubType() {
        return DownloadType.Update == subType || DownloadType.List == subType;
    }

    public boolean isPatchType() {
        // The base's patch mode decides first. The URL's own type counts only when base is in
        // neither other mode nor list mode.
        return base.isPatchType() || !base.isOtherType() && !base.isListType() && (DownloadType.Gdl == subType || DownloadType.Gph == subType || DownloadType.Gsf == subType || DownloadType.Patch == subType);
    }

    public boolean createSingleMergeFile() {
        // Merge files go in an OrbitMergedFiles folder under rootpath, or under the external files
        // directory when rootpath is empty. The file name is the 8-hex-digit String.hashCode of
        // simpleHash plus the merge space and max, so the same file with the same merge settings
        // gets the same path.
        String path = base.rootpath;
        try {
            if (TextUtils.isEmpty(path) && null != ContextRef.getInstance(null)) {
                path = ContextRef.getInstance(null).get().getExternalFilesDir(null).getPath();
            }
            File fdir = new File(path, "OrbitMergedFiles");
            String storepath = fdir.getPath();
            String name = simpleHash() + "_" + base.mergespace + "_" + base.mergemax;
            String filename = String.format("%08x", name.hashCode());
            wholefilepath = new File(storepath, filename).getPath();
            tmpwholefilepath = wholefilepath + ".orbit.tmp";
            Untitles.mkdir(fdir);
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e);
        }
        // Errors are logged. Success means wholefilepath is set.
        return !TextUtils.isEmpty(wholefilepath);
    }

    public void resetSingleMergeFile() {
        if (!TextUtils.isEmpty(wholefilepath)) {
            new File(wholefilepath).delete();
        }
        if (!TextUtils.isEmpty(tmpwholefilepath)) {
            new File(tmpwholefilepath).delete();
        }
        // Clearing both paths sends onDlStart and onDlFinish back to the per-file temp and final
        // paths.
        wholefilepath = null;
        tmpwholefilepath = null;
    }
}
