/*
 * Holds a minimum version number, a skin support version string and an array of signatures passed
 * in at construction; getters return them as given, the array by reference.
 */
package com.elravo.sdk.ngplugin.skin;

public class SkinCheckInfo {

  private final String[] signatures;
  private final long minVersion;
  private final String skinSupportVersion;

  public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures) {
    this.signatures = signatures;
    this.minVersion = minVersion;
    this.skinSupportVersion = skinSupportVersion;
  }

  public long getMinVersion() {
    return minVersion;
  }

  public String[] getSignatures() {
    return signatures;
  }

  public String getSkinSupportVersion() {
    return skinSupportVersion;
  }
}
