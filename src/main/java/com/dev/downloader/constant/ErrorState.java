/*
 * Lists the states a download job or a single task can end in or report, each with a numeric code,
 * an event name fn and a readable description. Constants with a non-null fn are job-level events
 * grouped by that name, such as end, cancel or params error. Those with a null fn are per-task
 * results or internal states. Codes are not unique: 0 is shared by success, cancels and several
 * events, and 14 by every params error, so compare constants rather than codes.
 */
package com.dev.downloader.constant;

public enum ErrorState {
    //任务结束状态
    JobSucDone(0, "__DOWNLOAD_END__", "successfully finished"),
    JobFailDone(1, "__DOWNLOAD_END__", "finished with failure"),
    JobCancel(12, "__DOWNLOAD_END__", "download cancel"),
    JobFailDoneForStorage(5, "__DOWNLOAD_END__", "failure for invalid storage"),
    JobFailDoneForNetwork(15, "__DOWNLOAD_END__", "failure for network exception"),
    JobFailDoneForJvmHeapLow(13, "__DOWNLOAD_END__", "failure for java heap low"),

    //这个是cancel而没有下载或队列中任务的情况
    JobQueueClear(0, "__DOWNLOAD_QUEUE_CLEAR__", "download queue cleared"),

    //这个是下载开始
    JobStart(-1, "__DOWNLOAD_START__", "download start"),

    //task下载结束情况
    Success(0, null, "download suc"),
    /**
     * LinkError through UnknownError reuse small codes, while Unauthorized and Forbidden carry the
     * matching HTTP status numbers.
     */
    LinkError(1, null, "link error"),
    SizeError(2, null, "size error"),
    HashError(3, null, "md5 or hash error"),
    WriteFileError(4, null, "write file error"),
    SpaceNotEnough(5, null, "storage not enough"),
    InternalMemoryNotEnough(9, null, "internal memory not enough"),
    /**
     * Shares code 9 with InternalMemoryNotEnough, so only the constant or its desc tells them
     * apart.
     */
    SingleFileTooLargeForInternalMemory(9, null, "file too large for memory"),
    UnknownError(11, null, "unknown error"),
    Unauthorized(401, null, "Unauthorized"),
    Forbidden(403, null, "Forbidden"),

    //下面这三个是errcode代表cancel
    Cancel(0, "__DOWNLOAD_CANCEL__", "download cancel"),//整个任务队列cancel所有下载

    AppendCancel(0, "__DOWNLOAD_CANCEL__", "append mode download cancel"),
    AppendCancelForNetwork(0, "__DOWNLOAD_CANCEL__", "append mode download cancel for network exception"),

    //下面这些是errcode+fn的组合某些预定义情况
    Cancel_But_No_Downloading(1001, "__DOWNLOAD_CANCEL__", "no downloading tasks"),
    Cancel_But_No_Waiting(1002, "__DOWNLOAD_QUEUE_CLEAR__", "no queuing jobs"),
    Stop_But_No_Appending(1003, "__DOWNLOAD_APPEND_ERROR__", "no appending job"),
    Append_But_No_Appending(1004, "__DOWNLOAD_APPEND_ERROR__", "no appending job"),
    Append_But_Has_Appending(1005, "__DOWNLOAD_APPEND_ERROR__", "already has appending job"),
    Append_But_Has_Downloading(1006, "__DOWNLOAD_APPEND_ERROR__", "already has download job"),
    /**
     * Uses code 15, the same as JobFailDoneForNetwork, but under the append error event name.
     */
    Append_But_No_Network(15, "__DOWNLOAD_APPEND_ERROR__", "append error, network lost"),

    ReadContentTimeout(1, null, "read timeout"),
    InvalidParams(14, "__DOWNLOAD_PARAMS_ERROR__", "invalid download param"),
    IdenticalDownloadId(14, "__DOWNLOAD_PARAMS_ERROR__", "already has task with identical download id"),
    ParseParamOOM(14, "__DOWNLOAD_PARAMS_ERROR__", "OOM: memory not enough for param parsing"),
    NoDownfileOrDownlist(14, "__DOWNLOAD_PARAMS_ERROR__", "invalid downfile or downlist"),

    CfgFileDownloadFailed(0, "__DOWNLOAD_CONFIG_ERROR__", "get config file error"),
    InvalidDomain(1, "__DOWNLOAD_DNS_RESOLVE_FAIL__", "invalid domain or dns fail"),
    DnsTimeout(1, null, "dns timeout"),
    CertificateError(111, null, "certificate error"),
    DownloadRetry(0, "__DOWNLOAD_RETRY__", "download retry"),
    InternalMemoryNotEnoughForJob(14, "__DOWNLOAD_PARAMS_ERROR__", "memory limit exceed"),       //即internal下载时总内存占够了

    NetworkLost(0, "__DOWNLOAD_NETWORK_LOST__", "network lost or link reset"),
    SpaceNotEnoughForJob(0, "__DOWNLOAD_STORAGE_ERROR__", "storage not enough"),  //整个下载任务因为空间不足取消
    JavaHeapLow(0, "__DOWNLOAD_JAVA_HEAP_LOW__", "java heap low"),
    LocalCheck(0, "__DOWNLOAD_LOCAL_CHECK__", "checking local files"),
    JobRequestStart(0, "__DOWNLOAD_REQUEST_START__", "download request start"),

    /**
     * Ready, WriteRetry and MultiRangeError have negative codes and, like InTheMiddle, no fn or
     * desc.
     */
    Ready(-99, null, null),
    WriteRetry(-100, null, null),
    MultiRangeError(-101, null, null),

    InTheMiddle(10, null, null);

    public short code;
    public String fn;
    public String desc;

    ErrorState(int errCode, String fn, String desc) {
        // The int argument is narrowed to short. Every code here, from -101 up to 1006, fits
        // without change.
        code = (short) errCode;
        this.fn = fn;
        this.desc = desc;
    }
}
