package com.briritor.devlancar.barokah354;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The start: runs the app's launcher in its host, Robolectric. Not part of the test run; start it with
 * mvn -B -o test -Dtest=StartApp [-Dtile=N]. It asks the package manager for the MAIN/LAUNCHER
 * activity, starts it in the host (AppHost), prints the texts that it shows and writes target/start.png; given a tile
 * number, it taps that dashboard tile and does the same for the screen that opens (target/start-tile-N.png).
 * It starts the stub server of stubs/ for the time of the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // What the device's tag reader finds in the bundled files: their names, their folders as albums.
        for (String folder : host.app.getAssets().list("")) {
            if (folder.matches("Audio\\d+")) {
                for (String file : host.app.getAssets().list(folder)) {
                    host.addTag(folder + "/" + file, MediaMetadataRetriever.METADATA_KEY_TITLE, file);
                    host.addTag(folder + "/" + file, MediaMetadataRetriever.METADATA_KEY_ALBUM, folder);
                }
            }
        }
        // What the app reaches over the network: the podcast feed, its episodes and the live stream.
        StubServer stub = StubServer.start();
        try {
            run(host);
        } finally {
            stub.stop();
        }
    }

    private static void run(AppHost host) throws Exception {

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        show(host, activity, "start");

        String tile = System.getProperty("tile");
        if (tile != null && !tile.isEmpty()) {
            int position = Integer.parseInt(tile);
            GridView grid = (GridView) activity.findViewById(R.id.gridview);
            grid.performItemClick(null, position, position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            host.runServices();
            show(host, screen, "start-tile-" + position);
        }
    }

    private static void show(AppHost host, Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Laid out at the screenshot's size before the run too, so that what its views load arrives.
        layout(root);
        host.run(3000);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        layout(root);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
