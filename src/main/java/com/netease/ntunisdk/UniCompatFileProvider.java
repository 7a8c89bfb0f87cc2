package com.netease.ntunisdk;

import android.support.v4.content.FileProvider;

public class UniCompatFileProvider extends FileProvider {}
