/*
 * Callback interface whose single method signals that an operation has finished.
 */
package com.elravo.sdk.ngplugin.dynamic;

public interface ResultCallback {

  void onFinish();
}
