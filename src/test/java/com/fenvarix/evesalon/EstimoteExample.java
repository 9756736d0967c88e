/*
 * A runnable example that prints what the Estimote classes do on EstimoteCloudServer apps instead
 * of asserting it. First the Rx io and main-thread schedulers are swapped for trampoline, so each
 * cloud call and observer callback finishes on the test thread before the next line runs. It
 * builds a ProximityObserver over attachments registered on the salon-app cloud and feeds
 * FedBluetoothScanner a scripted series of readings, printing zone enters, changes and exits. It
 * then posts analytics events and telemetry, runs a management round trip of mesh message and
 * commands, and parses attachment and mesh JSON with the Gson deserializers.
 */
package com.fenvarix.evesalon;

import com.estimote.cloud_plugin.EstimoteCloudServer;
import com.estimote.cloud_plugin.analytics.EstimoteAnalyticsCloud;
import com.estimote.cloud_plugin.analytics.rest.InMemoryAnalyticsCloudRestApi;
import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer;
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud;
import com.estimote.cloud_plugin.management.internal.rest.*;
import com.estimote.cloud_plugin.proximity.model.*;
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentResponseDeserializer;
import com.estimote.internal_plugins_api.analytics.proximity.*;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.management.*;
import com.estimote.internal_plugins_api.scanning.*;
import com.estimote.proximity_sdk.proximity.*;
import com.estimote.proximity_sdk.proximity.configuration.*;
import com.google.gson.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.List;
import java.util.function.Function;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

/**
 * The com.estimote fragment from a caller's side, on its stand-ins: the observer (its builder has the Dagger component inject
 * it) in two zones as devices come and go (-54 dBm is 0.5 m, -70 3.2 m, -80 10 m), the analytics and management clouds and
 * the JSON deserializers. Cloud calls run at once, on this thread. Run: mvn -q test -Dtest=EstimoteExample
 */
@RunWith(RobolectricTestRunner.class)
public class EstimoteExample {

    @Test
    public void run() {
        // Installed before the observer and clouds are created. Without them work would move to
        // other threads, and the prints could interleave or come after dispose.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The same id is used in the credentials below, and this app's request count is printed
        // once observing ends.
        var cloud = EstimoteCloudServer.app("salon-app");
        // All three attachments have venue salon, and desk and chair also have room lobby. So door
        // can only enter the venue zone, while desk and chair can enter both.
        cloud.getAttachments().addAll(JsonParser.parseString("[{\"identifier\":\"door\",\"payload\":{\"venue\":\"salon\"}},"
                + "{\"identifier\":\"desk\",\"payload\":{\"venue\":\"salon\",\"room\":\"lobby\"}},"
                + "{\"identifier\":\"chair\",\"payload\":{\"venue\":\"salon\",\"room\":\"lobby\"}}]").getAsJsonArray());
        // Errors reach the console through say; the other arguments are passed as they stand.
        var configuration = new ProximityObserverConfiguration(error -> say("error " + error), true, true, 1, TimeUnit.MINUTES,
                ScanPowerMode.BALANCED, ScannerType.FOREGROUND);
        var credentials = new CloudCredentials("salon-app", "token");
        var observer = new ProximityObserverBuilder(RuntimeEnvironment.getApplication(), credentials, configuration).build();
        say("== 1. Dagger injected " + observer.getClass().getSimpleName() + "\n== 2. zones");
        // The venue zone reaches 5 m and the lobby zone 1 m. At the distances in the class
        // comment, -70 (3.2 m) is inside only the venue zone, -54 (0.5 m) is inside both, and -80
        // (10 m) is outside both.
        var observation = observer.startObserving(List.of(zone("venue", "salon", 5), zone("room", "lobby", 1)));
        // Each move is "device rssi". For example, "desk -70" then "desk -54" moves desk from the
        // venue zone alone into the lobby zone as well. The id and the parsed integer become the
        // first two EstimoteLocation arguments, and -60 is the same for every reading.
        for (String move : "door -70,desk -70,desk -54,chair -54,desk -70,door -80,chair -80,desk -80".split(",")) {
            say("  " + move + " dBm");
            FedBluetoothScanner.feed(new EstimoteLocation(move.split(" ")[0], Integer.parseInt(move.split(" ")[1]), -60));
        }
        // Disposing ends the observation before the salon-app request count is read.
        observation.dispose();
        say("  the observer sent its cloud " + cloud.getRequests().size() + " requests\n== 3. analytics cloud received");
        var analyticsServer = EstimoteCloudServer.app("analytics-app");
        // A separate app keeps these requests apart from the observer's, so the list printed below
        // holds only the two posts.
        var analytics = new EstimoteAnalyticsCloud(new InMemoryAnalyticsCloudRestApi(analyticsServer));
        // blockingAwait waits for each Completable and rethrows its error, so a failed post stops
        // the run here.
        analytics.postProximityAnalyticsEvents(List.of(new ProximityAnalyticsEvent(ProximityEventType.ENTER,
                PacketType.ESTIMOTE_LOCATION, "desk", 1.0, true, "phone-7", 1700000000125L))).blockingAwait();
        analytics.postTelemetry(new EstimoteTelemetryFull("DESK", new AxisVector(0, 0.02, -1), new AxisVector(12.5, -3, 40), false,
                new Duration(5, TimeUnit.MINUTES), new Duration(2500, TimeUnit.MICROSECONDS), new Duration(3, TimeUnit.DAYS),
                21.6, 340.2, 2950), 1700000065000L).blockingAwait();
        analyticsServer.getRequests().forEach(request -> say("  " + request));
        var api = new InMemoryManagementCloudRestApi();
        // The mesh id 12 matches the 12L key of the message put next, and its devices include
        // desk.
        api.setMeshesJson("[{\"mesh_identifier\":12,\"devices\":[\"door\",\"desk\"]}]");
        api.getMeshMessages().put(12L, new MeshMessage(new byte[]{0x01, 0x2c, (byte) 0xf0}, 4));
        api.getCommands().put("desk", new CloudCommands(List.of("blink", "reboot")));
        var management = new EstimoteManagementCloud(api);
        var desk = new CloudDeviceId("desk");
        // blockingFirst returns the first item emitted, or throws if the source completes empty.
        var message = management.getMeshMessageForDevice(desk).blockingFirst();
        management.putMeshMessageBuffer(message).blockingAwait();
        // The commands fetched for desk are passed straight back to be confirmed, so the confirmed
        // list printed next comes from the same fetch.
        management.confirmCommands(desk, management.getCommandsForDevice(desk).blockingFirst()).blockingAwait();
        say("== 4. management cloud: mesh buffers " + api.getBuffers() + ", confirmed " + api.getConfirmedCommands());
        var gson = new GsonBuilder()
                .registerTypeAdapter(ProximityAttachmentResponse.class, new ProximityAttachmentResponseDeserializer())
                .registerTypeAdapter(CloudMeshConfigs.class, new CloudMeshConfigsDeserializer()).create();
        // The second attachment has no identifier and a null payload, so the printed list shows
        // how the deserializer treats an incomplete entry.
        say("== 5. deserializers\n  " + gson.fromJson("{\"data\":[{\"identifier\":\"desk\",\"payload\":{\"room\":\"lobby\"}},"
                + "{\"payload\":null}]}", ProximityAttachmentResponse.class).getAttachments() + "\n  " + gson.fromJson(
                "[{\"mesh_identifier\":12,\"devices\":[\"door\",\"desk\"]}]", CloudMeshConfigs.class).getCloudMeshConfigs());
    }

    /** A zone that prints its enters, changes and exits, by device id. */
    private static ProximityZone zone(String key, String value, double metres) {
        // Indents each line and names the zone by value and radius, for example "    lobby 1.0 m
        // ", since a double concatenates with its decimal.
        String name = "    " + value + " " + metres + " m ";
        // Callbacks hand attachments over as Object, so each one is cast; any other type throws
        // ClassCastException.
        Function<Object, String> id = attachment -> ((EstimoteProximityAttachment) attachment).getDeviceId();
        // Enter and exit print one device; change prints the ids of the whole collection it
        // receives, as a list.
        return new ProximityZone(key, value, metres, attachment -> say(name + "enter " + id.apply(attachment)),
                attachment -> say(name + "exit " + id.apply(attachment)),
                attachments -> say(name + "change " + attachments.stream().map(id).toList()));
    }

    /**
     * Returns Unit.INSTANCE so it can be the body of Kotlin function callbacks such as the
     * configuration's error handler.
     */
    private static Unit say(String line) {
        System.out.println(line);
        return Unit.INSTANCE;
    }
}
