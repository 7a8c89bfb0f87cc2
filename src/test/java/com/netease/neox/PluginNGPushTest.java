package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.netease.inner.pushclient.PushClientReceiver;
import com.netease.inner.pushclient.firebase.MyFirebaseMessagingService;
import com.netease.onmyoji.Client;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushConstants;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Push as the engine and the push services drive it: plug-in "ngpush" of Client, the push server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNativeActivity.class, PluginNGPushTest.ShadowPluginNGPush.class,
        PluginNGPushTest.ShadowGmsRpc.class,
        PluginNGPushTest.ShadowFirebaseInstallations.class})
public class PluginNGPushTest {
    /** The engine's side of the plug-in's native. */
    @Implements(PluginNGPush.class)
    public static class ShadowPluginNGPush {
        /**
         * Each entry is "title|msg". The queue is static and never cleared.
         */
        static final BlockingQueue<String> notified = new LinkedBlockingQueue<>();

        @Implementation
        protected static void NativeOnNotification(String title, String msg) {
            notified.add(title + "|" + msg);
        }
    }

    /** Firebase's and Play services' side of FCM: the installation id and the token made for it. */
    @Implements(className = "com.google.firebase.messaging.GmsRpc", isInAndroidSdk = false)
    public static class ShadowGmsRpc {
        @Implementation
        protected Task<String> getToken(String firebaseId) {
            // A token is returned only for the id from 622, so "oppo-token-1" downstream shows the
            // installation id reached the token call.
            return Tasks.forResult("fid-1".equals(firebaseId) ? "oppo-token-1" : null);
        }
    }

    @Implements(value = FirebaseInstallations.class, isInAndroidSdk = false)
    public static class ShadowFirebaseInstallations {
        @Implementation
        protected Task<String> getId() {
            // The fixed installation id that 614 turns into a token.
            return Tasks.forResult("fid-1");
        }
    }

    final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    HttpServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            posts.add(ex.getRequestURI().getPath() + " " + out.toString("UTF-8"));
            // 2 is the length of "{}".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // a Firebase project as a package's google-services values would give it
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1000:android:0a0b0c0d")
                .setApiKey("test-api-key").setProjectId("onmyoji-test").setGcmSenderId("1000").build());
        // The push server is pointed at the local server before any Client or service starts.
        PushSetting.setVaule(app, "server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the default FirebaseApp so the next setUp can initialize it again without an
        // exception.
        FirebaseApp.clearInstancesForTest();
    }

    JSONObject post(String path) throws Exception {
        String p = null;
        // Up to 50 × 100 ms = 5 s. The main looper is run each round, since posts may be started
        // from tasks posted there.
        for (int i = 0; i < 50 && p == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            p = posts.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("nothing posted to " + path, p);
        // Only the first post is checked, so it must be the one to this path.
        assertTrue(p, p.startsWith(path + " "));
        return new JSONObject(p.substring(path.length() + 1));
    }

    @Test
    public void pushPayloadInLaunchIntentReachesEngineAndIsReportedOpened() throws Exception {
        JSONObject ngpush = new JSONObject().put("plan_id", "p7");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(PushConstants.NOTIFY_MESSAGE, new NotifyMessageImpl("Raid", "The boss is up", "e", 5, "req-5",
                        "", "fcm", "{}", ngpush).writeToJsonString());
        // create() alone delivers the payload: it is read while the activity is created.
        Client client = Robolectric.buildActivity(Client.class, launch).create().get();
        assertTrue(client.getPlugin("ngpush") instanceof PluginNGPush);
        assertEquals("Raid|The boss is up", ShadowPluginNGPush.notified.poll(5, TimeUnit.SECONDS));
        JSONObject report = post("/receipt");
        assertEquals("clickMsg", report.getString("eventType"));
        assertEquals("req-5", report.getString("reqId"));
        assertEquals("p7", report.getJSONObject("ngpush").getString("plan_id"));
    }

    @Test
    public void localNotificationSetOnceLaterFiresAndShows() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).create().get();
        PluginNGPush plugin = (PluginNGPush) client.getPlugin("ngpush");
        plugin.newNotification("daily", "Daily gift", "Come and take it", "");
        plugin.setOnceLater("daily", 90);
        // Taken before startNotification; the upper bound is read at the check. The trigger must
        // be 90 s (90000 ms) after a moment inside that window.
        long before = System.currentTimeMillis();
        plugin.startNotification("daily");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
        // Fires the alarm's PendingIntent by hand; idling the main looper then lets the
        // notification be posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Daily gift", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and take it", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // a one-time alarm is forgotten once it fired
        assertFalse(com.netease.pushclient.NativePushManager.startAlarm("daily"));
    }

    @Test
    public void fcmMessageFromPlayServicesIsShownByG37Receiver() throws Exception {
        // Play services delivers a data message to the FCM receiver, which hands it to the app's messaging service
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Binds this service instance for the MESSAGING_EVENT action, so the receiver's hand-off
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class),
                service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));
        // The RECEIVE broadcast comes from a sender holding this permission.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "1000").putExtra("google.message_id", "0:1")
                .putExtra("title", "Event").putExtra("msg", "Double drops").putExtra("notify_id", "42").putExtra("reqid", "req-42"));
        // The receipt is posted with event_type "receive".
        assertEquals("receive", post("/receipt").getString("event_type"));

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted off the test thread. It is waited for up to 50 × 100 ms = 5
        // s.
        for (int i = 0; i < 50 && nm.getNotification(42) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification shown = nm.getNotification(42);
        assertEquals("Double drops", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.netease.onmyoji.R.drawable.ic_alarm_on_black_24dp, shown.getSmallIcon().getResId());
    }

    @Test
    public void newFcmTokenIsRegisteredAndBroadcast() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // "stale" is not what gets registered: 735 expects the token built from the installation
        // id.
        service.onNewToken("stale");
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject register = post("/register");
        assertEquals("oppo-token-1", register.getString("regid"));
        assertEquals("fcm", register.getString("channelType"));
        assertEquals("oppo-token-1", PushManager.getDevId());
        Intent sent = null;
        // Keeps the last ACTION_NEW_ID broadcast. If there is none, sent stays null and 742
        // throws.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (PushClientReceiver.ACTION_NEW_ID.equals(i.getAction())) sent = i;
        }
        assertEquals("oppo-token-1", sent.getStringExtra("devid"));
        // G37PushClientReceiver made the OPPO channel, in its group
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must be created inside its group.
        assertEquals("ngpush_group", nm.getNotificationChannel("ngpush_channel").getGroup());
    }

    @Test
    public void startNGPushRegistersTokenThenSubscribes() throws Exception {
        PluginNGPush plugin = (PluginNGPush) Robolectric.buildActivity(Client.class).create().get().getPlugin("ngpush");
        // There is no token before startNGPush.
        assertEquals(null, plugin.getPushToken());
        plugin.startNGPush();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oppo-token-1", post("/register").getString("regid"));
        assertEquals("oppo-token-1", plugin.getPushToken());
        // the manifest's FirebaseMessageAppsflyer handed it on to AppsFlyer's uninstall tracking
        assertEquals("oppo-token-1", app.getSharedPreferences("appsflyer-data", 0).getString("afUninstallToken", null));

        plugin.subscribe("news", "nick", "g37", "account-9", "");
        JSONObject sub = post("/subscribe");
        assertEquals("account-9", sub.getString("subscriber"));
        assertEquals("g37", sub.getString("project"));
        assertEquals("news", sub.getString("topic"));
        // The subscription carries the registered token, so registration has to come first.
        assertEquals("oppo-token-1", sub.getString("regid"));
    }

    @Test
    public void weekRepeatIsDueOnItsDayAtItsTimeAndIsSetAgainAfterFiring() throws Exception {
        PluginNGPush plugin = (PluginNGPush) Robolectric.buildActivity(Client.class).create().get().getPlugin("ngpush");
        plugin.newNotification("weekly", "Boss", "Weekly boss", "");
        // The time is given in a named zone. 776 reads the trigger in that zone, so the checks do
        // not depend on the JVM's default zone.
        plugin.setTime("weekly", 20, 30, 0, "Asia/Shanghai");
        // Days are numbered as in Calendar, Sunday = 1.
        plugin.setWeekRepeat("weekly", 3); // Calendar.TUESDAY
        assertTrue(com.netease.pushclient.NativePushManager.startAlarm("weekly"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        java.util.Calendar due = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(java.util.Calendar.TUESDAY, due.get(java.util.Calendar.DAY_OF_WEEK));
        assertEquals(20, due.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, due.get(java.util.Calendar.MINUTE));
        // The next occurrence falls within 7 × 86400000 = 604800000 ms.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 7 * 86400000L);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A weekly alarm is scheduled again after firing, unlike the one-time alarm.
        assertNotNull(alarms.getNextScheduledAlarm());
        // A name with no notification behind it cannot be started.
        assertFalse(com.netease.pushclient.NativePushManager.startAlarm("unknown"));
    }
}
