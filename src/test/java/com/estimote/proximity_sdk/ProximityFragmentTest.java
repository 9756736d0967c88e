/*
 * Robolectric tests for the proximity SDK. They cover zone observation from fed Bluetooth packets,
 * posting of analytics events and telemetry, mesh and command management, the Gson deserializers,
 * timestamp rounding and locale-independent event names. The schedulers method sends RxJava io
 * work to the TestScheduler io and main-thread work to trampoline. So no cloud request runs until
 * a test calls io.triggerActions(), and results then reach observers synchronously. reset undoes
 * the scheduler hooks and restores the default locale. Helpers build an in-memory cloud app with
 * lobby attachments, start observing one lobby zone, feed packets and record zone callbacks in
 * zoneEvents.
 */
package com.estimote.proximity_sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.estimote.cloud_plugin.EstimoteCloudServer;
import com.estimote.cloud_plugin.analytics.EstimoteAnalyticsCloud;
import com.estimote.cloud_plugin.analytics.rest.InMemoryAnalyticsCloudRestApi;
import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer;
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud;
import com.estimote.cloud_plugin.management.internal.rest.InMemoryManagementCloudRestApi;
import com.estimote.cloud_plugin.management.internal.rest.MeshMessage;
import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment;
import com.estimote.cloud_plugin.proximity.model.ProximityAttachmentResponse;
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentResponseDeserializer;
import com.estimote.internal_plugins_api.analytics.proximity.PacketType;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityEventType;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.estimote.internal_plugins_api.scanning.AxisVector;
import com.estimote.internal_plugins_api.scanning.Duration;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull;
import com.estimote.internal_plugins_api.scanning.FedBluetoothScanner;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder;
import com.estimote.proximity_sdk.proximity.ProximityZone;
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration;
import com.estimote.proximity_sdk.proximity.configuration.ScanPowerMode;
import com.estimote.proximity_sdk.proximity.configuration.ScannerType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import kotlin.Unit;

/** The com.estimote fragment, with the SDK stand-ins of stubs/client; network calls run when io is triggered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximityFragmentTest {
    /**
     * Holds queued io work until a test calls triggerActions, so each test decides when the cloud
     * is reached.
     */
    private final TestScheduler io = new TestScheduler();
    /**
     * Callbacks in the order they fire, for example "enter d1", "change [d1, d2]", "exit d2".
     */
    private final List<String> zoneEvents = new ArrayList<>();
    /**
     * Taken when the test instance is created, so reset can restore it after the Turkish-locale
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void schedulers() {
        // Must be set before anything asks for the io scheduler, because RxJavaPlugins applies the
        // handler when Schedulers.io() is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        Locale.setDefault(locale);
    }

    @Test
    public void observesZoneEnterChangeExitAndReportsThem() {
        // App e1 gets lobby attachments for d1 and d2.
        EstimoteCloudServer.App cloud = cloudWithLobby("e1", "d1", "d2");
        // d3 is attached to room office, so the lobby zone reports nothing for it.
        cloud.getAttachments().add(JsonParser.parseString("{\"identifier\":\"d3\",\"payload\":{\"room\":\"office\"}}"));
        Disposable observation = observeLobby("e1");
        // Runs the attachment fetch, so the zone is ready before any packet is fed.
        io.triggerActions();
        // Packets are handled at once, because main-thread work runs on trampoline; only cloud
        // requests wait for the next trigger.
        feed("d1", -60);
        feed("d2", -62);
        feed("d3", -60);
        feed("d1", -80);
        feed("d2", -80);
        // Sends the analytics requests queued by the enters and exits above.
        io.triggerActions();
        // Trace: d1 at -60 enters the zone, giving "enter d1" and "change [d1]". d2 at -62 only
        // grows the set to "change [d1, d2]", because enter fires once for the zone. d3 adds
        // nothing. d1 at -80 leaves, giving "change [d2]". d2 at -80 empties the zone, giving
        // "exit d2" and "change []".
        assertEquals(List.of("enter d1", "change [d1]", "change [d1, d2]", "change [d2]", "exit d2", "change []"), zoneEvents);
        // The server log, shortened by brief, shows a zone-bounds lookup per device and one
        // analytics event for each device's enter and exit.
        assertEquals(List.of("getZonesBounds d1", "getZonesBounds d2", "enter d1", "enter d2", "exit d1", "exit d2"),
                cloud.getRequests().stream().map(ProximityFragmentTest::brief).collect(Collectors.toList()));
        // After dispose a new packet adds no callback, so the count stays at the six asserted
        // above.
        observation.dispose();
        feed("d1", -60);
        assertEquals(6, zoneEvents.size());
    }

    @Test
    public void analyticsCloudPostsEventsAndTelemetry() {
        // Each test uses its own app id, here e2, for its request log.
        EstimoteCloudServer.App server = EstimoteCloudServer.app("e2");
        EstimoteAnalyticsCloud cloud = new EstimoteAnalyticsCloud(new InMemoryAnalyticsCloudRestApi(server));
        // A timestamp of 1234567 ms is posted as the seconds string "1234.57", rounded to two
        // places.
        TestObserver<Void> events = cloud.postProximityAnalyticsEvents(List.of(new ProximityAnalyticsEvent(
                ProximityEventType.ENTER, PacketType.ESTIMOTE_LOCATION, "d1", 2.5, true, "phone", 1234567L))).test();
        // The durations map to current_state_duration, previous_state_duration and uptime in that
        // order. 99L is scanned_at.
        TestObserver<Void> telemetry = cloud.postTelemetry(new EstimoteTelemetryFull("AB12", new AxisVector(0.0, 0.5, -1.0),
                new AxisVector(10.0, 20.0, 30.0), true, new Duration(90, TimeUnit.SECONDS), new Duration(1500, TimeUnit.MICROSECONDS),
                new Duration(2, TimeUnit.HOURS), 23.9, 120.7, 3000), 99L).test();
        // Both posts complete only once this trigger runs the queued requests.
        io.triggerActions();
        events.assertComplete();
        telemetry.assertComplete();
        // In the telemetry body, "AB12" is lower-cased to "ab12". Durations become milliseconds:
        // 90 s is 90000, 2 h is 7200000, and 1500 µs is 1. Temperature 23.9 and light level 120.7
        // are cut to 23 and 120.
        assertEquals(List.of("postAnalyticsEvents {\"events\":[{\"event\":\"enter\",\"packet_type\":\"estimote_location\","
                        + "\"packet_identifier\":\"d1\",\"expected_distance\":2.5,\"foreground\":true,\"distinct_id\":\"phone\",\"timestamp\":\"1234.57\"}]}",
                "postTelemetry {\"telemetry\":[{\"identifier\":\"ab12\",\"acceleration\":{\"x\":0.0,\"y\":0.5,\"z\":-1.0},"
                        + "\"magnetic_field\":{\"x\":10.0,\"y\":20.0,\"z\":30.0},\"motion\":{\"current_state\":true,\"current_state_duration\":90000,"
                        + "\"previous_state_duration\":1},\"temperature\":23,\"ambient_light_level\":120,\"battery_voltage\":3000,"
                        + "\"uptime\":7200000,\"scanned_at\":99,\"warnings\":{\"application_error\":false,\"rtc_error\":false}}]}"),
                server.getRequests());
    }

    @Test
    public void managementCloudServesMeshMessagesAndCommands() {
        InMemoryManagementCloudRestApi api = new InMemoryManagementCloudRestApi();
        // Mesh 7 holds d1 and d2; d9 belongs to no mesh.
        api.setMeshesJson("[{\"mesh_identifier\":7,\"devices\":[\"d1\",\"d2\"]}]");
        // Three bytes with settings version 3.
        api.getMeshMessages().put(7L, new MeshMessage(new byte[]{0x0a, -1, 0x7f}, 3));
        api.getCommands().put("d1", new CloudCommands(List.of("reboot")));
        EstimoteManagementCloud cloud = new EstimoteManagementCloud(api);
        CloudDeviceId d1 = new CloudDeviceId("d1");
        TestObserver<CloudMeshMessage> message = cloud.getMeshMessageForDevice(d1).test();
        // A device outside every mesh completes with no value rather than an error.
        TestObserver<CloudMeshMessage> noMesh = cloud.getMeshMessageForDevice(new CloudDeviceId("d9")).test();
        TestObserver<CloudCommands> commands = cloud.getCommandsForDevice(d1).test();
        io.triggerActions();
        noMesh.assertComplete().assertNoValues();
        CloudMeshMessage meshMessage = message.values().get(0);
        assertEquals(7L, meshMessage.getMeshId());
        // These four calls are only queued; the next trigger runs them.
        cloud.putMeshMessageBuffer(meshMessage).test();
        cloud.updateSettingsVersion("d1", meshMessage).test();
        cloud.confirmCommands(d1, commands.values().get(0)).test();
        cloud.deleteCommands(d1).test();
        io.triggerActions();
        // The buffer is stored as lower-case hex: 0x0a, -1 (0xff) and 0x7f give "0aff7f".
        assertEquals("0aff7f", api.getBuffers().get(7L));
        assertEquals(Integer.valueOf(3), api.getSettingsVersions().get("d1"));
        // Confirming copies the commands to the confirmed map, and deleting leaves the pending map
        // empty.
        assertEquals(Map.of("d1", new CloudCommands(List.of("reboot"))), api.getConfirmedCommands());
        assertEquals(Map.of(), api.getCommands());
    }

    @Test
    public void deserializersParseAttachmentAndMeshJson() {
        // Both custom deserializers are registered on one Gson instance.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ProximityAttachmentResponse.class, new ProximityAttachmentResponseDeserializer())
                .registerTypeAdapter(CloudMeshConfigs.class, new CloudMeshConfigsDeserializer()).create();
        // An entry with no identifier and a null payload gives a null device id and an empty
        // payload map.
        assertEquals(List.of(new EstimoteProximityAttachment("d1", Map.of("room", "lobby")), new EstimoteProximityAttachment(null, Map.of())),
                gson.fromJson("{\"data\":[{\"identifier\":\"d1\",\"payload\":{\"room\":\"lobby\"}},{\"payload\":null}]}",
                        ProximityAttachmentResponse.class).getAttachments());
        // A null data field gives an empty list, not null.
        assertEquals(List.of(), gson.fromJson("{\"data\":null}", ProximityAttachmentResponse.class).getAttachments());
        // A top-level array parses into one config with mesh id 7 and its two devices.
        assertEquals(List.of(new CloudMeshConfig(7, List.of("d1", "d2"))),
                gson.fromJson("[{\"mesh_identifier\":7,\"devices\":[\"d1\",\"d2\"]}]", CloudMeshConfigs.class).getCloudMeshConfigs());
    }

    /** Disposing before the attachments arrived used to still report, add and start the zone. */
    @Test
    public void disposingBeforeTheAttachmentsArriveStartsNothing() {
        EstimoteCloudServer.App cloud = cloudWithLobby("slip1", "d1");
        // Disposed before io runs the attachment fetch.
        observeLobby("slip1").dispose();
        io.triggerActions();
        feed("d1", -60);
        // Even after a packet and a second trigger, there are no callbacks and no cloud requests.
        io.triggerActions();
        assertEquals(List.of(), zoneEvents);
        assertEquals(List.of(), cloud.getRequests());
    }

    /** The seconds used to be rounded from the binary double, so 1005 ms gave "1.00". */
    @Test
    public void timestampRoundsHalfUp() {
        // 1005 ms is exactly 1.005 s, and the expected "1.01" needs half-up rounding of that
        // decimal. As a binary double, 1.005 lies just below and would round to "1.00". The regex
        // keeps only the timestamp pair.
        assertEquals("\"timestamp\":\"1.01\"", postedEvent(1005L).replaceAll(".*(\"timestamp\":\"[^\"]*\").*", "$1"));
    }

    /** Enum names used to be lower-cased in the device's locale, "exıt" in Turkish. */
    @Test
    public void eventNamesAreSentTheSameInAnyLocale() {
        Locale.setDefault(new Locale("tr", "TR"));
        assertEquals("exit estimote_location", postedEvent(0L).replaceAll(".*\"event\":\"(\\w+)\",\"packet_type\":\"(\\w+)\".*", "$1 $2"));
    }

    /**
     * Posts one EXIT event with the given timestamp to a fresh app and returns the single request
     * body.
     */
    private String postedEvent(long timestampMillis) {
        // The app id includes the timestamp, so each call starts from a distinct app.
        EstimoteCloudServer.App server = EstimoteCloudServer.app("events" + timestampMillis);
        new EstimoteAnalyticsCloud(new InMemoryAnalyticsCloudRestApi(server)).postProximityAnalyticsEvents(List.of(new ProximityAnalyticsEvent(
                ProximityEventType.EXIT, PacketType.ESTIMOTE_LOCATION, "d1", 1.0, true, "phone", timestampMillis))).test();
        io.triggerActions();
        return server.getRequests().get(0);
    }

    /**
     * Adds one lobby attachment per device id; with no ids the app has no attachments.
     */
    private static EstimoteCloudServer.App cloudWithLobby(String appId, String... deviceIds) {
        EstimoteCloudServer.App cloud = EstimoteCloudServer.app(appId);
        for (String deviceId : deviceIds) {
            cloud.getAttachments().add(JsonParser.parseString("{\"identifier\":\"" + deviceId + "\",\"payload\":{\"room\":\"lobby\"}}"));
        }
        return cloud;
    }

    /** A lobby zone entered nearer than 1.6 m and left beyond 2.4 m, its callbacks recorded in zoneEvents. */
    private Disposable observeLobby(String appId) {
        // The zone matches attachments whose payload has room set to lobby, with range 2.0. It is
        // followed by the enter, exit and change callbacks.
        ProximityZone lobby = new ProximityZone("room", "lobby", 2.0,
                attachment -> record("enter " + deviceId(attachment)),
                attachment -> record("exit " + deviceId(attachment)),
                attachments -> record("change " + attachments.stream().map(ProximityFragmentTest::deviceId).collect(Collectors.toList())));
        // Errors are recorded too, so an unexpected error would appear in zoneEvents and fail the
        // equality checks.
        ProximityObserverConfiguration configuration = new ProximityObserverConfiguration(error -> record("error " + error), true, true,
                1, TimeUnit.MINUTES, ScanPowerMode.BALANCED, ScannerType.FOREGROUND);
        // The returned Disposable is the only handle for stopping the observation.
        return new ProximityObserverBuilder(RuntimeEnvironment.getApplication(), new CloudCredentials(appId, "token"), configuration)
                .build().startObserving(List.of(lobby));
    }

    /**
     * Returns Unit because the zone and error callbacks are Kotlin function types.
     */
    private Unit record(String zoneEvent) {
        zoneEvents.add(zoneEvent);
        return Unit.INSTANCE;
    }

    private static String deviceId(ProximityAttachment attachment) {
        // Casts to the concrete attachment type, so any other ProximityAttachment would throw
        // ClassCastException.
        return ((EstimoteProximityAttachment) attachment).getDeviceId();
    }

    /** A beacon 1 m away at -60 dBm, 10 m at -80 dBm. */
    private static void feed(String deviceId, int rssi) {
        // The fixed third argument, -60, is the same level the comment above gives for 1 m.
        FedBluetoothScanner.feed(new EstimoteLocation(deviceId, rssi, -60));
    }

    /** "enter d1" for an analytics event, else the request itself. */
    private static String brief(String request) {
        // From an analytics body this captures the event and the packet identifier. For example,
        // "event":"enter","packet_type":"estimote_location","packet_identifier":"d1" gives "enter
        // d1".
        Matcher event = Pattern.compile("\"event\":\"(\\w+)\",\"packet_type\":\"\\w+\",\"packet_identifier\":\"(\\w+)\"").matcher(request);
        // find takes only the first event, so a body with several events is shortened to that one.
        // A request without an event, such as "getZonesBounds d1", passes through unchanged.
        return event.find() ? event.group(1) + " " + event.group(2) : request;
    }
}
