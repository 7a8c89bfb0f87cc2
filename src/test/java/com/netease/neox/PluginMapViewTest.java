package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UnityGLRenderer;
import com.netease.onmyoji.Client;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The engine's calls to the "mapview" plug-in of a started Client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginMapViewTest.Engine.class)
public class PluginMapViewTest {
    /** The engine's side of nativeOnRequestCoordDone. */
    @Implements(PluginMapView.class)
    public static class Engine {
        /**
         * Cleared in startClient, so each test sees only its own reports.
         */
        static final List<String> coords = new ArrayList<>();

        @Implementation
        protected static void nativeOnRequestCoordDone(boolean suc, int coordType, double lat, double lng, double alt) {
            // The altitude is not recorded; only success, type, latitude and longitude are
            // compared.
            coords.add(suc + " " + coordType + " " + lat + " " + lng);
        }
    }

    private Client client;
    private PluginMapView plugin;

    @Before
    public void startClient() {
        Engine.coords.clear();
        client = Robolectric.buildActivity(Client.class).setup().get();
        plugin = (PluginMapView) client.getPlugin("mapview");
    }

    @Test
    public void mapContainerFollowsEngineCalls() {
        NXMapViewContainer map = plugin.create(7);
        // Started right after create, before any camera call on the container.
        map.startContextThread();

        map.setLocation(23.13f, 113.37f, false, 30f, 15f);
        double[] at = map.getLocation();
        // The returned point lies within 0.01 of the input but, per 471, differs by more than
        // 0.0001: converted, not echoed.
        assertEquals(23.13, at[0], 0.01);
        assertNotEquals(23.13f, (float) at[0], 0.0001);   // GPS coordinates turned into the map's own
        map.setZoom(16f, 23.13f, 113.37f, true);
        map.setPitch(45f, false, 0f);
        assertEquals(16f, map.getZoom(), 0f);
        assertEquals(45f, map.getPitch(), 0f);
        // the engine's zoom limits hold the camera
        map.setMaxZoom(15f);
        // Lowering the maximum to 15 below the current zoom of 16 pulls the camera down to 15.
        assertEquals(15f, map.getZoom(), 0f);
        map.setMinZoom(12f);
        map.setZoom(4f, 23.13f, 113.37f, false);
        // A request for 4 is raised to the minimum of 12.
        assertEquals(12f, map.getZoom(), 0f);

        // A three-part color is accepted and gets id 1.
        assertEquals(1, map.addCircle(23.13f, 113.37f, 50f, "1,0.5,0", 0.5f));
        // A two-part color is refused with 0.
        assertEquals(0, map.addCircle(23.13f, 113.37f, 50f, "1,0.5", 0.5f));
        map.removeCircle(1);
        // Moving a removed circle is expected to complete without an exception.
        map.moveCircle(1, 23.2f, 113.4f);
        // Ids keep counting up: the removed id 1 is not handed out again, so the next id is 2.
        assertEquals(2, map.addCircle(23.13f, 113.37f, 50f, "0,0,1", 1f));

        // The plug-in lets go of the container before the container itself is destroyed.
        plugin.destroy(map);
        map.onDestroy();
    }

    @Test
    public void animatedPitchKeepsTheMapBearing() {
        // map camera: an animated tilt changes the pitch only; its duration is no rotation
        NXMapViewContainer map = plugin.create(7);
        map.startContextThread();
        AMap amap = UnityGLRenderer.getInstance().getMap();   // the map the container drives
        float bearing = amap.getCameraPosition().bearing;
        // 500 is the animation's duration, not an angle.
        map.setPitch(40f, true, 500f);
        assertEquals(40f, map.getPitch(), 0f);
        assertEquals(bearing, amap.getCameraPosition().bearing, 0f);
        plugin.destroy(map);
        map.onDestroy();
    }

    @Test
    public void requestCoordReportsGpsThenFallsBackToNetwork() {
        // Permission and provider state are set before requestCoord is called.
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) client.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        plugin.requestCoord();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        lm.simulateLocation(fix);
        // idle() delivers the fix. The 8 s that follow cover the 5 s + 3 s fallback, so a late
        // second report would show.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertEquals("[true 1 30.25 120.17]", Engine.coords.toString());   // a GPS fix is the only answer

        // no GPS fix: after 5 s the network is asked, and after 3 s more without a fix the request fails
        Engine.coords.clear();
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        plugin.requestCoord();
        // At 5 s the network is asked but no answer is reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("[]", Engine.coords.toString());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // After 3 s more without a fix, one failure report is sent.
        assertEquals("[false 0 0.0 0.0]", Engine.coords.toString());

        // no provider at all fails at once
        Engine.coords.clear();
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        plugin.requestCoord();
        // With no provider the failure is reported synchronously, without running the looper.
        assertEquals("[false 0 0.0 0.0]", Engine.coords.toString());
    }
}
