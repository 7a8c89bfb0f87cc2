/*
 * Callback interface whose single method signals that an operation has finished.
 */
package com.elravo.sdk.ngplugin.skin;

public interface SkinCallback {

  void onFinish();
}
