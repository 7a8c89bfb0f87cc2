package com.netease.onmyoji;

import androidx.core.content.FileProvider;

// authority <package>.g37provider, paths in res/xml/g37_file_paths.xml
public class G37FileProvider extends FileProvider {
}
