/*
 * start reads the payload property and picks one of two paths. Both rely on idle, which sleeps so
 * worker threads can progress and then runs what they queued on the main looper. The status path
 * idles until the list, the empty view or the error view shows, prints the laid-out rows, and
 * draws the window into a PNG. The payload path turns a JSON object into string extras, runs the
 * service on its own thread while pumping the main looper, and then reads the notification tray.
 */
package com.lorledor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.lorledor.dreamers.R;
import com.lorledor.im.controllers.root.RootActivity;
import com.lorledor.im.push.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * The README's start: Robolectric is the app's host here. With no payload it launches
 * RootActivity, lets the status tab load from the node server, prints the rows the screen shows
 * and writes target/status-tab.png. With -Dpayload=FILE (a JSON object of the FCM data map) it
 * delivers that payload to MyFirebaseMessagingService and prints each notification posted.
 * Not part of the test suite: run it through start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // An unset property defaults to the empty string, which selects the status tab.
        String payload = System.getProperty("payload", "");
        if (payload.isEmpty()) {
            showStatusTab();
        } else {
            deliver(new String(Files.readAllBytes(new File(payload).toPath()), "UTF-8"));
        }
    }

    private void showStatusTab() throws Exception {
        // isPrivate is true unless -Dtab=public, so leaving tab unset opens the private tab.
        Intent intent = new Intent().putExtra("isPrivate", !"public".equals(System.getProperty("tab")));
        RootActivity activity = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // At most 400 rounds of 25 ms, about 10 seconds of sleep; the loop ends as soon as shown
        // reports that the screen has settled.
        for (int i = 0; i < 400 && !shown(activity, list); i++) {
            idle(25);
        }
        idle(2000); // pictures
        if (activity.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE) {
            System.out.println("no connection: is the node server answering?");
        }
        if (activity.findViewById(R.id.no_item).getVisibility() == View.VISIBLE) {
            System.out.println("no statuses");
        }
        // getChildCount counts only the rows the RecyclerView has laid out, not every item in its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The last field names which picture form the row shows. A visible av_txt gives its
            // text; otherwise a visible avatarView gives avatar; otherwise it prints picture.
            System.out.println("row " + i + ": " + text(row, R.id.name) + " | " + text(row, R.id.dt_) + " | count " + text(row, R.id.count)
                    + " | " + (row.findViewById(R.id.av_txt).getVisibility() == View.VISIBLE ? "text: " + text(row, R.id.av_txt)
                    : row.findViewById(R.id.avatarView).getVisibility() == View.VISIBLE ? "avatar" : "picture"));
        }
        View decor = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xhdpi, twice that in pixels, so the bitmap is about
        // 720 by 1280. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/status-tab.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private void deliver(String payload) throws Exception {
        JSONObject json = new JSONObject(payload);
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        final RemoteMessage message = new RemoteMessage(bundle);
        // FCM calls onMessageReceived off the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(message);
            }
        });
        thread.start();
        // Pumps the main looper for about 3 seconds (120 × 25 ms), so work posted to it runs while
        // the worker may still be inside onMessageReceived. join then waits for the call however
        // long it takes, and one more idle runs anything posted at the end.
        for (int i = 0; i < 120; i++) {
            idle(25);
        }
        thread.join();
        idle(25);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getActiveNotifications().length == 0) {
            System.out.println("no notification posted");
        }
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            String custom = "";
            // contentView is set only when the service built a custom layout; its textView1 and,
            // in brackets, av_txt are printed.
            if (n.contentView != null) {
                View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
                custom = " | view: " + text(view, R.id.textView1) + " [" + text(view, R.id.av_txt) + "]";
            }
            System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + custom + " | group " + n.getGroup());
        }
    }

    /**
     * The screen counts as settled once the error or empty view is visible, or the first row has a
     * name view.
     */
    private static boolean shown(RootActivity activity, RecyclerView list) {
        return activity.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.no_item).getVisibility() == View.VISIBLE
                || (list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.name) != null);
    }

    private static String text(View parent, int id) {
        // String.valueOf prints a null text as "null" instead of throwing.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static void idle(long millis) throws InterruptedException {
        // Sleeping first gives worker threads time to finish. idle then runs what they queued on
        // the main looper, including the view updates.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
