// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.autonavi.amap.mapcore.interfaces;

import android.content.Context;
import android.os.RemoteException;

/** Stand-in for AMap's map fragment delegate: the calls UnityGLRenderer makes. */
public interface IMapFragmentDelegate {
    void setContext(Context context);

    IAMap getMap() throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;
}
