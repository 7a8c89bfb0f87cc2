/*
 * Immutable description of one file for postFile; when content is non-null it is written as-is and
 * the path is not used.
 */
package com.netease.androidcrashhandler.other;

/**
 * 随上报一起打包的文件: 给出内容(mFileContent)或已有文件的路径(mFilePath)
 */
public class NTAssociatedFile {
    public final String mFileName;
    public final String mFileContent;
    public final String mFilePath;
    public final String mFeature;

    public NTAssociatedFile(String fileName, String fileContent, String filePath, String feature) {
        mFileName = fileName;
        mFileContent = fileContent;
        mFilePath = filePath;
        mFeature = feature;
    }
}
