/*
 * Reports whether media processing succeeded, along with the resulting share info.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.ShareInfo;

public interface FbMediaProcessCallback{
    void done(boolean success, ShareInfo newShareInfo);
}
