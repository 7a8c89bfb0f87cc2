/*
 * Base for the xxHash wrappers. Its constructors accept a seed but store nothing.
 */
package com.dev.downloader.hash;

public abstract class XxHashingImpl implements XxHashingInterface {

    public XxHashingImpl() {
        this(0);
    }

    public XxHashingImpl(int seed) {

    }

}
