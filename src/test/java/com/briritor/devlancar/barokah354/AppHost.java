package com.briritor.devlancar.barokah354;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * The host's part under Robolectric, what Android does for the app on a device: it creates the app's
 * services when they are first asked for, answers bindService with AudioService's binder, hands each
 * started service its intent, and stands for the device's decoder (every media data source plays,
 * DURATION long) and its tag reader (the tags that addTag registers). The start command and the screens' tests run the app through it.
 */
final class AppHost {

    static final int DURATION = 30000;
    static final int PREPARE_DELAY = 100;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE_DELAY));
        // Every openFd gives a new descriptor: a bundled file is known by its place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled file at " + offset);
        // The screens bind AudioService alone (nothing binds the cache).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(new Intent(app, AudioService.class)));
    }

    private ServiceController<? extends Service> controller(String className) {
        return services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A tag that the device's tag reader finds in a bundled file.
     */
    void addTag(String assetPath, int key, String value) throws IOException {
        try (AssetFileDescriptor file = app.getAssets().openFd(assetPath)) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("bundled file at " + file.getStartOffset()), key, value);
        }
    }

    <T extends Service> T service(Class<T> type) {
        return type.cast(controller(type.getName()).get());
    }

    void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Hands every started service its intent, until none is left. An IntentService's worker is
     * waited for, so that what it broadcasts has arrived when this returns.
     */
    void runServices() {
        idle(0);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = controller(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1).get();
            if (service instanceof IntentService) {
                Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(worker).idle();
            }
            idle(0);
        }
    }

    /**
     * Runs the main looper and the started services for about the given time.
     */
    void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle(100);
            runServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Starts the dashboard, taps the screen's tile and starts the activity that it asks for.
     */
    <T extends Activity> ActivityController<T> openFromTile(Class<T> screen) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int tile = Arrays.asList(classes).indexOf(screen.getName());
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, tile, tile);
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup();
        runServices();
        return controller;
    }

    String lastBroadcast(String prefix, String suffix) {
        String found = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().startsWith(prefix) && sent.getAction().endsWith(suffix)) {
                found = sent.getAction();
            }
        }
        return found;
    }

    /**
     * The intent that the share provider of the context's menu holds: it hands it to
     * ActionBarSherlock's package-private chooser model.
     */
    static Intent shareIntent(Context context) throws Exception {
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, context, "share_history.xml");
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(model);
    }

    static String[] titles(ListView list) {
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((AudioItem) list.getAdapter().getItem(i)).getTitle();
        }
        return titles;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The resource that the image view's drawable was made from. */
    static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view, hands the started services their intents and lets the player prepare. */
    void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
        idle(PREPARE_DELAY);
    }

    /** Picks the options menu item, wrapped as ActionBarSherlock hands it to the screen. */
    static boolean menu(SherlockListActivity screen, int id) {
        return screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
    }

    /** Picks the options menu item, then hands the started services their intents. */
    boolean menuThenRunServices(SherlockListActivity screen, int id) {
        boolean handled = menu(screen, id);
        runServices();
        return handled;
    }

    /** Long-presses the row: the titles of its context menu entries. */
    static List<String> contextMenu(ListActivity screen, int position) {
        ListView list = screen.getListView();
        assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses the row and picks the context menu entry with that title. */
    void contextItem(ListActivity screen, int position, int title) {
        pickContextItem(screen, position, title);
        idle(0);
    }

    /** Long-presses the row, picks the context menu entry with that title, then hands the started services their intents. */
    void contextItemThenRunServices(ListActivity screen, int position, int title) {
        pickContextItem(screen, position, title);
        runServices();
    }

    /** Picks each of the row's three sound entries in turn: each sets its default. */
    void setEachSound(ListActivity screen, int position) {
        int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        for (int i = 0; i < items.length; i++) {
            contextItem(screen, position, items[i]);
            runServices();
            assertTrue(Settings.System.getString(app.getContentResolver(), settings[i]) != null);
        }
    }

    private static void pickContextItem(ListActivity screen, int position, int title) {
        int i = contextMenu(screen, position).indexOf(screen.getString(title));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    /**
     * Waits until the screen shows the track info: the caller reads the screen's own flag for it.
     * The fetch runs on a background thread; its result comes back through the main looper.
     */
    void awaitTrackInfo(BooleanSupplier showingTrackInfo) throws InterruptedException {
        idleUntil(showingTrackInfo);
        assertTrue(showingTrackInfo.getAsBoolean());
    }

    /** Runs the main looper until the condition holds (five seconds at most): what background threads post to it arrives. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Track info on the live stream's row (2) shows the stub's status page. Robolectric's showDialog
     * prepares a dialog only when it creates it (Android prepares it on every show): the track info
     * dialog is removed first, so that this show prepares it again.
     */
    void liveStreamTrackInfo(ListActivity screen, BooleanSupplier showingTrackInfo) throws InterruptedException {
        screen.removeDialog(2);
        contextItemThenRunServices(screen, 2, R.string.audio_context_menu_track_info);
        awaitTrackInfo(showingTrackInfo);
        assertEquals("Live radio\n\n" + StubServer.STREAM_TITLE, dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith("Stream is online\n"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Offered as the ringtone, the live stream's row (2) is refused and the ringtone stays as it was. */
    void refuseLiveStreamAsRingtone(ListActivity screen) {
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        contextItemThenRunServices(screen, 2, R.string.audio_context_menu_ringtone);
        assertEquals("A live stream cannot be set as ringtone", ShadowToast.getTextOfLatestToast());
        assertEquals(ringtone, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    /** The text of the view in the latest dialog. */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
