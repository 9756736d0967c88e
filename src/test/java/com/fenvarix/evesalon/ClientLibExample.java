/*
 * A runnable example that prints lines prefixed "== " instead of asserting. It calls wacclientlib
 * and one card.io class the way app code would. ProfileHandler fetches and saves a client profile
 * against SalonServer. DialogItemsRvAdapter runs inside a plain Dialog, a BaseActivity subclass
 * shows its action bar, and RequestRetryHandler meets a local socket that closes every connection.
 * The steps share one host Activity, whose preferences carry slc_id and client_id, and one
 * GetClientProfileVo, which the profile load fills and the save and the screen's title reuse.
 */
package com.fenvarix.evesalon;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.*;
import android.widget.TextView;
import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.adapters.DialogItemsRvAdapter;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.handlers.ProfileHandler;
import com.fenvarix.wacclientlib.pojos.GetClientProfileVo;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.net.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import stubserver.SalonServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library calls no screen of the app makes, as their callers would: ProfileHandler on the server stand-in, a list
 * dialog, a BaseActivity screen, the retry rule on a socket that never answers. Run: mvn -q test -Dtest=ClientLibExample
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLibExample {

    /** A BaseActivity screen under a theme with an action bar, titled for the client it is started for. */
    public static class Screen extends BaseActivity {
        @Override
        protected void onCreate(Bundle state) { setTheme(android.R.style.Theme_Holo_Light); super.onCreate(state); }
        @Override
        protected String getActivityTitle() { return "Profile of " + getIntent().getStringExtra("name"); }
    }

    @Test
    public void run() throws Exception {
        SalonServer.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        // Both ids are saved before ProfileHandler is built, since nothing else is called between
        // its construction and the wait for the profile.
        LibGlobals.savePreferences(host, "slc_id", "5001");
        LibGlobals.savePreferences(host, "client_id", "9001");
        GetClientProfileVo vo = new GetClientProfileVo();
        ProfileHandler profile = new ProfileHandler(host, vo, () -> { });
        // Up to 100 polls for the first name. If it never arrives the loop just ends, and the
        // print shows null.
        for (int i = 0; i < 100 && vo.getFirstname() == null; i++) Launcher.settle(100);
        System.out.println("== profile: " + vo.getFirstname() + " " + vo.getLastname() + ", phone " + vo.getPhone());
        // One number with a dash and one of digits only, so the printed replies show how each is
        // answered.
        for (String phone : new String[]{"555-1234", "5550001111"}) {
            vo.setPhone(phone);
            profile.saveYourProfileClick(new TextView(host), vo);
            // Waits, at most 99 rounds, while the latest dialog is still a progress dialog, so the
            // alert read next is the save's reply.
            for (int i = 0; i < 99 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) Launcher.settle(99);
            var reply = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("== save with phone " + phone + ": " + reply.getTitle() + "/" + reply.getMessage());
        }
        Dialog dialog = new Dialog(host);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        DialogItemsRvAdapter adapter = new DialogItemsRvAdapter(dialog, List.of("Cash", "Card", "Gift card"));
        // Printing dialog.isShowing() inside the listener shows whether the adapter dismissed the
        // dialog before calling back.
        adapter.setOnItemClickListener((option, at) ->
                System.out.println("== list dialog: got " + option + " at " + at + ", open: " + dialog.isShowing()));
        list.setAdapter(adapter);
        dialog.setContentView(list);
        dialog.show();
        // Gives the RecyclerView a layout pass to create its rows, which getChildAt(2) needs.
        Launcher.settle(100);
        // Index 2 is the third row, "Gift card".
        list.getChildAt(2).performClick();
        // The name comes from the loaded profile, so the title reads "Profile of null" if the load
        // never arrived.
        Intent forClient = new Intent().putExtra("name", vo.getFirstname());
        Screen screen = Robolectric.buildActivity(Screen.class, forClient).setup().get();
        ActionBar bar = screen.getActionBar();
        // The home item is the up arrow; isFinishing in the print shows whether it closed the
        // screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        System.out.println("== BaseActivity title: " + bar.getTitle() + ", up arrow: "
                + ((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) + ", up ends it: " + screen.isFinishing());
        AtomicInteger accepts = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getLocalPort. The socket has
        // a backlog of 5 and is bound to localhost.
        ServerSocket closer = new ServerSocket(0, 5, InetAddress.getByName("localhost"));
        new Thread(() -> {
            // Each connection is accepted, counted and closed at once, so every request sees the
            // connection drop without a reply. The loop ends when close() below makes accept
            // throw.
            try { while (true) try (Socket s = closer.accept()) { accepts.incrementAndGet(); } } catch (Exception e) { }
        }).start();
        // The class is loaded by name, and setAccessible lets newInstance call its no-arg
        // constructor even if it is not public.
        var make = Class.forName("io.card.payment.RequestRetryHandler").getDeclaredConstructor();
        make.setAccessible(true);
        DefaultHttpClient client = new DefaultHttpClient();
        client.setHttpRequestRetryHandler((HttpRequestRetryHandler) make.newInstance());
        try {
            // Each retry the handler allows is one more accepted connection, so accepts counts the
            // first try plus the retries.
            client.execute(new HttpGet("http://localhost:" + closer.getLocalPort() + "/"));
        } catch (Exception e) {
            // Printed only when execute throws; a normal return prints nothing.
            System.out.println("== retry rule: " + e.getClass().getSimpleName() + " after " + accepts.get() + " tries");
        }
        closer.close();
    }
}
