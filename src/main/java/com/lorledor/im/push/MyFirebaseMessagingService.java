/*
 * Receives Firebase Cloud Messaging data messages and turns them into grouped Android
 * notifications for chat requests, request acceptances, story reactions and feed reactions,
 * comments and posts. onMessageReceived records each payload that carries up_id through
 * BroadCastDatabase, then routes on content_type. Request payloads are posted at once. Story and
 * feed payloads first either load a circle-cropped image with Glide on the main thread or fetch
 * details over HTTP with ExecuteServices, and only then does a builder method post the
 * notification. Each grouped builder posts a group summary under notification id 0 plus a child
 * whose id is derived from payload ids. Four static collections, shared by every instance, record
 * the pending keys, and remove or removeReq drop a key and cancel the summary once the matching
 * map is empty.
 */
package com.lorledor.im.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorledor.core.entity.Peer;
import com.lorledor.dreamers.R;
import com.lorledor.im.ActorSDK;
import com.lorledor.im.controllers.Intents;
import com.lorledor.im.controllers.root.BroadCastDatabase;
import com.lorledor.im.controllers.root.RootActivity;
import com.lorledor.im.controllers.whatsapp.ChatRequestActivity;
import com.lorledor.im.controllers.whatsapp.DisplayActivity;
import com.lorledor.im.controllers.whatsapp.ExecuteServices;
import com.lorledor.im.controllers.whatsapp.FeedCommentObject;
import com.lorledor.im.controllers.whatsapp.FeedDetailActivity;
import com.lorledor.im.controllers.whatsapp.FeedObject;
import com.lorledor.im.controllers.whatsapp.StoryObject;
import com.lorledor.im.util.ActorSDKMessenger;
import com.lorledor.im.util.Screen;
import com.lorledor.runtime.android.AndroidContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FirebaseMessagingService subclass, so the platform calls onMessageReceived and onNewToken on
 * it. Pending notification keys live in static fields, so they last as long as the process and not
 * as long as one service instance.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Ordered keys for story and feed notifications (such as "42", "42_7", "42_st_0" or
     * "post_42"). Each summary's inbox style prints these keys as its lines, and a key is appended
     * only when it is not already present.
     */
    private static List<CharSequence> messages = new LinkedList<CharSequence>();
    /**
     * Maps each key in messages to the NotificationObject entries collected for it;
     * setBundledNotification counts people from these lists to word its summary text.
     */
    private static HashMap<String, ArrayList<NotificationObject>> maps = new HashMap<String, ArrayList<NotificationObject>>();
    /**
     * Chat-request counterpart of messages, keyed by the sender's uid or up_id string and printed
     * as inbox lines in the request summaries.
     */
    private static List<CharSequence> messagesReq = new LinkedList<CharSequence>();
    /**
     * Chat-request counterpart of maps; removeReq checks its size to decide when to cancel the
     * shared summary.
     */
    private static HashMap<String, ArrayList<NotificationObject>> mapsReq = new HashMap<String, ArrayList<NotificationObject>>();


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Blocks until the SDK reports ready, because the later steps read getNodeUrl,
        // ActorSDKMessenger settings and the database.
        ActorSDK.sharedActor().waitForReady();
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        System.out.println("Message data payloadk: " + remoteMessage.getData());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A payload without up_id is dropped before anything is stored or shown, so every
            // routed message carries a sender id.
            if(!remoteMessage.getData().containsKey("up_id"))
                return;


            // Stores the whole payload map, turned into text with its toString, as a new database
            // row. The returned row id is passed to the story and feed paths so they can later
            // write the fetched text or feed JSON into that same row with updateFeed.
            long id = BroadCastDatabase.insertNotification(0,0,""+remoteMessage.getData(),null,0,0,null,null,null,null,0,0,this);

            // content_type must be present, because get(...).equalsIgnoreCase throws on a missing
            // key. "4" goes to the acceptance builder, "3" to the request builder and "0" to the
            // story path, and every other value goes to the feed path, which fetches the post
            // first.
            if (remoteMessage.getData().get("content_type").equalsIgnoreCase("4")) {
                sendChatRequestAccept(remoteMessage.getData());
            } else if (remoteMessage.getData().get("content_type").equalsIgnoreCase("3")) {
                sendChatRequest(remoteMessage.getData());
            } else if(remoteMessage.getData().get("content_type").equalsIgnoreCase("0")){
                setReactionMedia(remoteMessage.getData(),id);
            }
            else {
                setData(remoteMessage.getData(),id);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Chooses how the story avatar is produced. A missing media value, or the literal text "null"
     * the server sends for none, leads to an HTTP fetch of the story text that is later drawn as a
     * coloured circle. Otherwise the media image is loaded.
     */
    private void setReactionMedia(final Map<String, String> data, long id) {
        if(data.get("media")==null || data.get("media").equalsIgnoreCase("null")) {
           getReactionText(data,id);
           return;
        }
        glideNotificationReact(data.get("media"),data);
    }
    /**
     * Loads a story image and hands it to setReaction. If loading fails, only a log line is
     * printed, so no notification appears for that payload.
     */
    void glideNotificationReact(final String mediaFileName, final Map<String, String> data){
        // Glide's into(Target) has to run on the main thread, and onMessageReceived runs off it,
        // so the whole request is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper()); // handle a runnable in the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Builds the URL from the node URL, port 3040 and the pic_st path. Names that
                // start with "vid_" get ".png" appended, so "vid_ab" loads
                // "<node>:3040/pic_st/vid_ab.png", while "img_ab" is requested unchanged.
                RequestBuilder<Bitmap> bitmapRequest = Glide.with(MyFirebaseMessagingService.this)
                        .asBitmap()
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl()+":3040/pic_st/"+mediaFileName+(mediaFileName.startsWith("vid_")?".png":"")));

                // Circle-crops the bitmap so it fills the round avatar slot in the custom layout.
                bitmapRequest.apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setReaction(data,resource);
                    }

                    // Calls the superclass first and then only logs; nothing builds a fallback
                    // notification here.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        System.out.println("jamenu e");
                    }
                });

            }
        });
    }

    /**
     * Called when the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        // The new token is only logged and passed on to sendRegistrationToServer.
        Log.d(TAG, "Refreshed token received");

        System.out.println("Refreshed token");

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a FirebaseJobDispatcher job that runs MyJobService under a fixed tag and
        // schedules it through the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // A single plain notification that opens RootActivity. With CLEAR_TOP, any activities
        // above an existing RootActivity are removed.
        Intent intent = new Intent(this, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Channel "1" is the same channel the grouped child notifications use, so this method also
        // creates it on Android O and later.
        String channelId = "1";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notifications_white_18dp)
                        .setContentTitle("fcm ")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification posted to a channel that has not been created is
            // not shown. Creating a channel that already exists leaves its user settings as they
            // are.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Uses id 0, the same id the group summaries use, so this notification replaces whichever
        // summary is showing, and the reverse.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Called with a key from messages, such as the "id" extra the builders put in their intents. A
     * null key is ignored.
     */
    public static void remove(String key){
        if(key==null)
            return;

        // messages.remove(Object) removes the first String equal to key. Removing a key that is
        // absent changes nothing.
        maps.remove(key);
        messages.remove(key);
        // The summary under id 0 is cancelled only when no story or feed keys are left. Child
        // notifications are not cancelled here, and this test does not look at mapsReq.
        if(maps.size()==0)
            NotificationManagerCompat.from(AndroidContext.getContext()).cancel(0);
    }
    /**
     * Request-side twin of remove. It cancels the same id 0 once mapsReq is empty, even if story
     * or feed keys remain in maps.
     */
    public static void removeReq(String key){
        if(key==null)
            return;

        mapsReq.remove(key);
        messagesReq.remove(key);
        if(mapsReq.size()==0)
            NotificationManagerCompat.from(AndroidContext.getContext()).cancel(0);

    }

    /**
     * Feed counterpart of setReactionMedia. With no media, or the literal "null", the notification
     * is built at once with a null bitmap, and setBundledNotification then draws a coloured circle
     * from the feed text. Otherwise the image is loaded first.
     */
    private void handleNow(final Map<String, String> data, FeedObject feed, int receiverId){
        if(data.get("media")==null || data.get("media").equalsIgnoreCase("null")) {
            setBundledNotification(data, null, feed,receiverId);
            return;
        }
        glideNotificationBundle(data.get("media"),data,feed,receiverId);
    }

    /**
     * Same main-thread Glide load and URL rule as glideNotificationReact, but the bitmap goes to
     * setBundledNotification along with the feed and receiver id.
     */
    void glideNotificationBundle(final String mediaFileName, final Map<String, String> data, final FeedObject feed, final int receiverId){
        System.out.println("jamenu glde");
        // Posted to the main looper because Glide's into(Target) must run on the main thread; the
        // feed and receiverId are captured as final values for the callback.
        Handler handler = new Handler(Looper.getMainLooper()); // handle a runnable in the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {

                RequestBuilder<Bitmap> bitmapRequest = Glide.with(MyFirebaseMessagingService.this)
                        .asBitmap()
                        .load(Uri.parse(ActorSDK.sharedActor().getNodeUrl()+":3040/pic_st/"+mediaFileName+(mediaFileName.startsWith("vid_")?".png":"")));

                bitmapRequest.apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        System.out.println("payload bhld bit");
                        setBundledNotification(data, resource, feed,receiverId);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        System.out.println("payload bh biterror");
                    }
                });

            }
        });
    }
    /**
     * True only for type 2 with a parent_id that is neither "null" nor "-1".
     * setBundledNotification sets type 2 for any parent other than "-1", so a parent of "null"
     * gives type 2 yet is not a reply, and its entries are grouped under the plain content_id.
     */
    boolean isReply(FeedObject feed, int type){
        if(type == 2){
            if(feed.feedComment.parent_id.equalsIgnoreCase("null")||feed.feedComment.parent_id.equalsIgnoreCase("-1"))
                return false;
            else
                return true;
        }
        else if(type==1)
            return false;
        else
            return false;
    }
    /**
     * Colour palette from R.array.clr. It is reloaded before each use, and an avatar index points
     * into it.
     */
    int[] clr;
    /**
     * Posts a chat-request notification using data["uid"] as the key and the request code. Nothing
     * is fetched, so it runs on the calling thread.
     */
    public void sendChatRequest(final Map<String, String> data) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(this);
        Integer.parseInt(data.get("notif_type"));
        // Registers the sender once; a second request from the same uid reuses the key and adds no
        // second inbox line.
        if(!messagesReq.contains(data.get("uid"))){
            messagesReq.add(data.get("uid"));
            mapsReq.put(data.get("uid"),new ArrayList<NotificationObject>());
        }

        // uid must be a decimal int, or parseInt throws and nothing is posted. The same number is
        // both the PendingIntent request code and the child notification id, so a repeat request
        // from one sender replaces its earlier notification.
        int reqCode = Integer.parseInt(data.get("uid"));
        String summaryMessage = data.get("uname")+" sent you chat request";
        Intent resultIntent = new Intent(this, RootActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Second activity of the back stack. NEW_TASK with CLEAR_TASK starts a fresh task, and
        // getActivities places RootActivity beneath ChatRequestActivity.
        Intent resultIntent2 = new Intent(this, ChatRequestActivity.class);
        resultIntent2.setAction(Intent.ACTION_MAIN);
        resultIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        // These flags on the last intent, together with FLAG_CANCEL_CURRENT below, mean a tap
        // always opens a new task built from these two intents, with the newest extras.
        resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent2.putExtra("id",data.get("uid"));
        resultIntent2.putExtra("isPrivate",true);
        resultIntent2.putExtra("reqCode",reqCode);

// Means if back button is clicked it should take user to the main activity rather than taking normally out of the app
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, reqCode, new Intent[]{resultIntent, resultIntent2}, PendingIntent.FLAG_CANCEL_CURRENT);
        // Group summary on channel "2". Every grouped builder posts its summary under id 0, so
        // this summary replaces whichever summary was shown last.
        NotificationCompat.Builder notificationChat = new NotificationCompat.Builder(this, "2")
                .setContentTitle("Reaction")
                .setContentText(summaryMessage)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setGroupSummary(true)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REQUEST");

        // One inbox line per key in messagesReq, so the expanded summary lists sender ids and not
        // names.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("IM:");
        for (CharSequence message : messagesReq) {
            inboxStyle.addLine(message);
        }

        notificationChat.setStyle(inboxStyle);
        // Collapsed view of the child notification: textView1 holds the message, and imageView2
        // with av_txt forms the letter avatar used when there is no photo.
        RemoteViews remoteViewExpandedChat = new RemoteViews(getPackageName(), R.layout.custom_notification);

        remoteViewExpandedChat.setTextViewText(R.id.textView1,summaryMessage);
        // The circle colour index comes from nextInt(length - 1), so it falls between 0 and length
        // - 2. A palette with one entry makes nextInt(0) throw, and the catch then leaves the
        // avatar views as the layout sets them.
        clr = getResources().getIntArray(R.array.clr);
        try {
            Canvas canvas = new Canvas(); // Create the Canvas
            Bitmap bitmap = Bitmap.createBitmap(Screen.dp(38), Screen.dp(38), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap); // Put the bitmap on the canvas
            Paint paint = new Paint(); // create the Paint for a circle
            // The bitmap is Screen.dp(38) square and the circle has centre and radius
            // Screen.dp(19), so it fills the bitmap exactly.
            paint.setColor(clr[new Random().nextInt(clr.length - 1)]);
            canvas.drawCircle(Screen.dp(19), Screen.dp(19), Screen.dp(19), paint); // draw the circle
            remoteViewExpandedChat.setTextViewText(R.id.av_txt,data.get("uname"));
            remoteViewExpandedChat.setImageViewBitmap(R.id.imageView2, bitmap);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.VISIBLE);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.GONE);
            remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The summary is posted before the child so both sit in the same group; the child uses its
        // own id, reqCode.
        notificationManager.notify(0, notificationChat.build());
        // Child notification on channel "1", in the same group key as the summary, with the custom
        // view drawn in DecoratedCustomViewStyle.
        NotificationCompat.Builder notificationBuilderChat = new NotificationCompat.Builder(this, "1")
                .setContentTitle("")
                .setContentText(summaryMessage)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_app_notify)
                .setCustomContentView(remoteViewExpandedChat)
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REQUEST");


        // The custom sound from res/raw/notif is attached only while the messenger's sound setting
        // is on; otherwise the builder sets no sound.
        if (ActorSDKMessenger.messenger().isNotificationSoundEnabled()) {
            notificationBuilderChat.setSound(Uri
                    .parse("android.resource://" + getPackageName() + "/raw/notif"));
        }

        // The child is posted under the sender uid, so children from different senders stay side
        // by side.
        notificationManager.notify(reqCode, notificationBuilderChat.build());

    }
    /**
     * Same flow as sendChatRequest, keyed by data["up_id"]. The tap opens the dialog that
     * Intents.openDialog builds for the peer whose unique id is that number, on top of
     * RootActivity.
     */
    public void sendChatRequestAccept(final Map<String, String> data) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(this);
        // up_id is always present here, because onMessageReceived drops payloads without it, but
        // it must still parse as an int below.
        if(!messagesReq.contains(data.get("up_id"))){
            messagesReq.add(data.get("up_id"));
            mapsReq.put(data.get("up_id"),new ArrayList<NotificationObject>());
        }

        int reqCode = Integer.parseInt(data.get("up_id"));
        String summaryMessage = data.get("up_name")+" accepted your chat request";
        Intent resultIntent = new Intent(this, RootActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Peer.fromUniqueId gets the same parsed up_id that serves as request code and
        // notification id.
        Intent resultIntent2 = Intents.openDialog(Peer.fromUniqueId(reqCode),false,this);
        resultIntent2.setAction(Intent.ACTION_MAIN);
        resultIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent2.putExtra("id",data.get("up_id"));
        resultIntent2.putExtra("reqCode",reqCode);

// Means if back button is clicked it should take user to the main activity rather than taking normally out of the app
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, reqCode, new Intent[]{resultIntent, resultIntent2}, PendingIntent.FLAG_CANCEL_CURRENT);
        // Titled "Request" and posted to the same request group and summary id 0 as
        // sendChatRequest.
        NotificationCompat.Builder notificationChat = new NotificationCompat.Builder(this, "2")
                .setContentTitle("Request")
                .setContentText(summaryMessage)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setGroupSummary(true)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REQUEST");

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("IM:");
        for (CharSequence message : messagesReq) {
            inboxStyle.addLine(message);
        }

        notificationChat.setStyle(inboxStyle);
        RemoteViews remoteViewExpandedChat = new RemoteViews(getPackageName(), R.layout.custom_notification);

        remoteViewExpandedChat.setTextViewText(R.id.textView1,summaryMessage);
        clr = getResources().getIntArray(R.array.clr);
        try {
            Canvas canvas = new Canvas(); // Create the Canvas
            Bitmap bitmap = Bitmap.createBitmap(Screen.dp(38), Screen.dp(38), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap); // Put the bitmap on the canvas
            Paint paint = new Paint(); // create the Paint for a circle
            paint.setColor(clr[new Random().nextInt(clr.length - 1)]);
            canvas.drawCircle(Screen.dp(19), Screen.dp(19), Screen.dp(19), paint); // draw the circle
            remoteViewExpandedChat.setTextViewText(R.id.av_txt,data.get("up_name"));
            remoteViewExpandedChat.setImageViewBitmap(R.id.imageView2, bitmap);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.VISIBLE);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.GONE);
            remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces any summary under id 0, including one from the story or feed groups.
        notificationManager.notify(0, notificationChat.build());
        NotificationCompat.Builder notificationBuilderChat = new NotificationCompat.Builder(this, "1")
                .setContentTitle("")
                .setContentText(summaryMessage)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_app_notify)
                .setCustomContentView(remoteViewExpandedChat)
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REQUEST");


        if (ActorSDKMessenger.messenger().isNotificationSoundEnabled()) {
            notificationBuilderChat.setSound(Uri
                    .parse("android.resource://" + getPackageName() + "/raw/notif"));
        }
        // The child id is the acceptor's up_id, so it can replace an earlier request notification
        // from that user under the same number.
        notificationManager.notify(reqCode, notificationBuilderChat.build());

    }
    /**
     * Builds a story notification; bitmap is the circle-cropped image, or null when the avatar has
     * to be drawn from data["text1"]. The key combines content_id and notif_type, for example "42"
     * and 0 give "42_st_0", so reactions and new-story posts on one story stay apart.
     */
    public void setReaction(final Map<String, String> data, Bitmap bitmap) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(this);
        int notifType = Integer.parseInt(data.get("notif_type"));
        // notif_type must parse as an int. The key is added to messages once and gets an empty
        // list in maps that this method never fills.
        if (!messages.contains(data.get("content_id")+"_st_"+notifType)) {
            messages.add(data.get("content_id")+"_st_"+notifType);
            maps.put(data.get("content_id")+"_st_"+notifType, new ArrayList<NotificationObject>());
        }
        // Builds a one-user story model for DisplayActivity: status holds just up_id, and story
        // maps that uid to a StoryObject whose parallel lists each get one entry from this
        // payload.
        ArrayList<String> status = new ArrayList<>();
        String uid = data.get("up_id");
        HashMap<String,StoryObject> story = new HashMap<>();
        status.add(data.get("up_id"));
        story.put(data.get("up_id"),new StoryObject());
        // Every list gets exactly one value, keeping the parallel lists the same length. uphone
        // falls back to "" when it is absent, while the other fields may be null.
        story.get(uid).created_at.add(data.get("created_at"));
        story.get(uid).media.add(data.get("media"));
        story.get(uid).text1.add(data.get("text1"));
        story.get(uid).text2.add(data.get("text2"));
        story.get(uid)._id.add(data.get("content_id"));
        story.get(uid).name.add(data.get("uname"));
        story.get(uid).phone.add(data.containsKey("uphone")?data.get("uphone"):"");

        // content_id must be an int; it is both the request code and the child notification id, so
        // a later payload for the same story replaces the child.
        int reqCode = Integer.parseInt(data.get("content_id"));
        // notif_type 0 gives the fixed reaction text; any other value names up_name as having
        // posted a new story.
        String summaryMessage = notifType==0?"Someone reacted on your Story":data.get("up_name")+" has posted a new Story";
        Intent resultIntent = new Intent(this, RootActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent resultIntent2 = new Intent(this, DisplayActivity.class);
        resultIntent2.setAction(Intent.ACTION_MAIN);
        resultIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The HashMap goes in as a Serializable extra, so the StoryObject values must serialise
        // when the PendingIntent is sent.
        resultIntent2.putExtra("hashmap",story);
        resultIntent2.putExtra("id",data.get("content_id")+"_st_"+notifType);

        resultIntent2.putExtra("isPrivate",true);
        resultIntent2.putStringArrayListExtra("uid",status);
        resultIntent2.putExtra("reqCode",reqCode);

// Means if back button is clicked it should take user to the main activity rather than taking normally out of the app
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, reqCode, new Intent[]{resultIntent, resultIntent2}, PendingIntent.FLAG_CANCEL_CURRENT);
        // Story summary in its own group key, yet still under id 0, the id shared with the feed
        // and request summaries.
        NotificationCompat.Builder notificationChat = new NotificationCompat.Builder(this, "2")
                .setContentTitle("Reaction")
                .setContentText(summaryMessage)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setGroupSummary(true)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REACT");

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("IM:");
        for (CharSequence message : messages) {
            inboxStyle.addLine(message);
        }

        notificationChat.setStyle(inboxStyle);
        RemoteViews remoteViewExpandedChat = new RemoteViews(getPackageName(), R.layout.custom_notification);

        remoteViewExpandedChat.setTextViewText(R.id.textView1,summaryMessage);
        // With an image, only imageView is shown. Without one, the letter avatar is drawn instead.
        if(bitmap!=null){
            remoteViewExpandedChat.setImageViewBitmap(R.id.imageView, bitmap);

            remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.GONE);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.VISIBLE);
            remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.GONE);
        }else {
            // data["text1"] must be JSON holding "bc", an index into the palette written as a
            // string, and "txt", the avatar text. With bc "2", clr[2] fills the circle.
            clr = getResources().getIntArray(R.array.clr);
            try {
                // A JSONException leaves the avatar views as the layout defines them. A
                // non-numeric or out-of-range bc is not caught and leaves the method before
                // anything is posted.
                JSONObject obj = new JSONObject(data.get("text1"));
                Canvas canvas = new Canvas(); // Create the Canvas
                Bitmap bitmap1 = Bitmap.createBitmap(Screen.dp(38), Screen.dp(38), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap1); // Put the bitmap on the canvas
                Paint paint = new Paint(); // create the Paint for a circle
                paint.setColor(clr[Integer.parseInt(obj.getString("bc"))]);
                canvas.drawCircle(Screen.dp(19), Screen.dp(19), Screen.dp(19), paint); // draw the circle
                remoteViewExpandedChat.setTextViewText(R.id.av_txt, obj.getString("txt"));
                remoteViewExpandedChat.setImageViewBitmap(R.id.imageView2, bitmap1);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.VISIBLE);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.GONE);
                remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Summary first, then the child under reqCode, the same order the other builders use.
        notificationManager.notify(0, notificationChat.build());
        NotificationCompat.Builder notificationBuilderChat = new NotificationCompat.Builder(this, "1")
                .setContentTitle("")
                .setContentText(summaryMessage)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_app_notify)
                .setCustomContentView(remoteViewExpandedChat)
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED_REACT");


        if (ActorSDKMessenger.messenger().isNotificationSoundEnabled()) {
            notificationBuilderChat.setSound(Uri
                    .parse("android.resource://" + getPackageName() + "/raw/notif"));
        }
        // Child posted under the story's content_id.
        notificationManager.notify(reqCode, notificationBuilderChat.build());

    }

    /**
     * Builds feed notifications. notif_type 0 is a reaction and 1 a comment, while 5 is handed to
     * the post path. Entries gather per key, either content_id or content_id_parentId for replies,
     * and the summary counts people across the whole list.
     */
    void setBundledNotification(final Map<String, String> data, Bitmap resource, FeedObject feed, int receiverId) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(this);
        int notifType = Integer.parseInt(data.get("notif_type"));
        // For notif_type 5, the post path is used and none of the reaction or comment bookkeeping
        // below runs.
        if(notifType==5){
            setBundledNotificationPostContact(data,resource,feed);
            return;
        }
        // type 0 for a reaction. Otherwise type 1 when the comment's parent_id is "-1" and 2 for
        // any other parent, including "null".
        int type = notifType == 0?0:(feed.feedComment.parent_id.equalsIgnoreCase("-1")?1:2);
        String summaryMessage = "Someone "+(notifType==0?"reacted":"commented")+" on your post";
        // Registers the group key once. For content 42 and parent 7 a reply goes under "42_7",
        // while reactions and top-level comments go under "42".
        if (isReply(feed,type) && !messages.contains(data.get("content_id")+"_"+ feed.feedComment.parent_id)) {
            messages.add(data.get("content_id")+"_"+ feed.feedComment.parent_id);
            maps.put(data.get("content_id")+"_"+ feed.feedComment.parent_id, new ArrayList<NotificationObject>());
        }else if (!isReply(feed,type) && !messages.contains(data.get("content_id"))) {
            messages.add(data.get("content_id"));
            maps.put(data.get("content_id"), new ArrayList<NotificationObject>());
        }

        // Appends a NotificationObject built from the payload. The literal "null" becomes -1 for
        // id and 0 for count and cnt; content_type, content_id, uid and up_id must parse, or the
        // exception ends the method before anything is posted.
        if (isReply(feed,type))
            maps.get(data.get("content_id")+"_"+ feed.feedComment.parent_id).add(new NotificationObject
                    (Integer.parseInt(data.get("content_type")),notifType,(data.get("id").equalsIgnoreCase("null")?-1: Integer.parseInt(data.get("id"))), Integer.parseInt(data.get("content_id")),data.get("text1"), data.get("media"), data.get("uname"), data.get("up_name"), data.get("uphone"), data.get("up_phone"), Long.parseLong(data.get("uid")), Long.parseLong(data.get("up_id")),data.get("count").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("count")),data.get("cnt").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("cnt"))));
        else
            maps.get(data.get("content_id")).add(new NotificationObject
                    (Integer.parseInt(data.get("content_type")),notifType, (data.get("id").equalsIgnoreCase("null")?-1: Integer.parseInt(data.get("id"))), Integer.parseInt(data.get("content_id")),data.get("text1"), data.get("media"), data.get("uname"), data.get("up_name"), data.get("uphone"), data.get("up_phone"), Long.parseLong(data.get("uid")), Long.parseLong(data.get("up_id")),data.get("count").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("count")),data.get("cnt").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("cnt"))));
        NotificationObject notificationObject;
        if(isReply(feed,type)) {
            // The newest entry decides whose post is named and which ids are used below.
            notificationObject = maps.get(data.get("content_id")+"_"+ feed.feedComment.parent_id).get(maps.get(data.get("content_id")+"_"+ feed.feedComment.parent_id).size() - 1);
            ArrayList<String> names = new ArrayList<>();
            for(NotificationObject object:maps.get(data.get("content_id")+"_"+ feed.feedComment.parent_id)){
                System.out.println("testrep " + object.uid);
                // Counts distinct commenters by uid, so three replies from uids 5, 5 and 9 give
                // names.size() == 2 and the text "2 people".
                if(!names.contains(""+object.uid))
                    names.add(""+object.uid);
            }
            // If the newest entry's up_id is not the current user, the post belongs to someone
            // else and the text names that owner. Otherwise it is the user's own post, and
            // receiverId decides between "commented" and "replied to your comment".
            summaryMessage =(notificationObject.up_id!= ActorSDKMessenger.myUid()?(names.size()==1?"Someone ":names.size()+" people ")+"replied to your comment on "+notificationObject.up_name + "'s post" :(names.size()==1?"Someone ":names.size()+" people ")+(receiverId!=ActorSDKMessenger.myUid()?"commented":"replied to your comment")+" on your post");
        }else {
            final ArrayList<String> commentNames = new ArrayList<>();
            int nReact=0,nComment = 0;

            // Reactions are counted per entry while commenters are counted per distinct uid. Two
            // reactions and three comments from one user give "2 people reacted on your post", a
            // newline, then "Someone commented on your post".
            for(NotificationObject object:maps.get(data.get("content_id"))){
                if(object.notif_type==0) {
                    nReact++;
                }else if(object.notif_type==1){
                    if(!commentNames.contains(""+object.uid))
                        commentNames.add(""+object.uid);
                }
            }
            nComment = commentNames.size();
            // If the list has neither reactions nor comments, for example only notif_type values
            // other than 0 and 1, the summary text is empty.
            summaryMessage= (nReact>0?((nReact==1?"Someone ":nReact+" people ")+"reacted on your post") : "")+(nComment>0?((nReact>0?"\n":"")+(nComment==1?"Someone ":nComment+" people ")+"commented on your post") : "");
            notificationObject = maps.get(data.get("content_id")).get(maps.get(data.get("content_id")).size()-1);
        }

        // Child notification id: the plain content_id for non-replies, or content_id + parent_id +
        // 30000 for replies, so content 42 with parent 7 gives 30049.
        int reqCode = isReply(feed,type)?notificationObject.content_id+Integer.parseInt(feed.feedComment.parent_id) + 30000: notificationObject.content_id ;
        Intent resultIntent = new Intent(this, RootActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FeedDetailActivity gets the fetched feed, the group key as "id" so the notification can
        // be removed, and showComment, which is true for any comment.
        Intent resultIntent2 = new Intent(this, FeedDetailActivity.class);
        resultIntent2.setAction(Intent.ACTION_MAIN);
        resultIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent2.putExtra("feed",feed);
        resultIntent2.putExtra("id",isReply(feed,type)?data.get("content_id")+"_"+ feed.feedComment.parent_id:data.get("content_id"));

        resultIntent2.putExtra("reqCode",reqCode);
        resultIntent2.putExtra("showComment",type!=0);
// Means if back button is clicked it should take user to the main activity rather than taking normally out of the app
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, notificationObject.notif_id, new Intent[]{resultIntent, resultIntent2}, PendingIntent.FLAG_CANCEL_CURRENT);
        // The summary title follows the newest entry: "Reaction" for notif_type 0, else "Comment".
        // The pending intent's request code is that entry's notif_id, not reqCode.
        NotificationCompat.Builder notificationChat = new NotificationCompat.Builder(this, "2")
                .setContentTitle(notificationObject.notif_type==0?"Reaction":"Comment")
                .setContentText(summaryMessage)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setGroupSummary(true)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED");

        // Lists every key in messages, so feed, story and post keys all appear in this summary.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("IM:");
        for (CharSequence message : messages) {
            inboxStyle.addLine(message);
        }

        notificationChat.setStyle(inboxStyle);
        RemoteViews remoteViewExpandedChat = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // The feed avatar uses the fetched feed's text1 and not the payload text; it must be JSON
        // with "bc" and "txt".
        remoteViewExpandedChat.setTextViewText(R.id.textView1,summaryMessage);
        // With a bitmap, the circle-cropped image replaces the letter avatar.
        if(resource!=null){
            remoteViewExpandedChat.setImageViewBitmap(R.id.imageView, resource);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.GONE);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.VISIBLE);
            remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.GONE);
        }else {
            // Same letter-avatar rule as setReaction: clr[bc] fills the circle and txt is written
            // over it, a JSONException leaves the layout defaults, and a bad bc index throws out
            // of the method.
            clr = getResources().getIntArray(R.array.clr);
            try {
                JSONObject obj = new JSONObject(feed.text1);
                Canvas canvas = new Canvas(); // Create the Canvas
                Bitmap bitmap1 = Bitmap.createBitmap(Screen.dp(38), Screen.dp(38), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap1); // Put the bitmap on the canvas
                Paint paint = new Paint(); // create the Paint for a circle
                paint.setColor(clr[Integer.parseInt(obj.getString("bc"))]);
                canvas.drawCircle(Screen.dp(19), Screen.dp(19), Screen.dp(19), paint); // draw the circle
                remoteViewExpandedChat.setTextViewText(R.id.av_txt, obj.getString("txt"));
                remoteViewExpandedChat.setImageViewBitmap(R.id.imageView2, bitmap1);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.VISIBLE);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.GONE);
                remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The summary goes under the shared id 0 before the child is posted.
        notificationManager.notify(0, notificationChat.build());
        NotificationCompat.Builder notificationBuilderChat = new NotificationCompat.Builder(this, "1")
                .setContentTitle("")
                .setContentText(summaryMessage)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_app_notify)
                .setCustomContentView(remoteViewExpandedChat)
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED");


        if (ActorSDKMessenger.messenger().isNotificationSoundEnabled()) {
            notificationBuilderChat.setSound(Uri
                    .parse("android.resource://" + getPackageName() + "/raw/notif"));
        }
        // Reply children and top-level children use different ids, so they can be shown at the
        // same time for one post.
        notificationManager.notify(reqCode, notificationBuilderChat.build());

    }
    /**
     * Notification for a contact's new post. Each call holds one entry and a fixed message, and
     * the key is "post_<content_id>".
     */
    void setBundledNotificationPostContact(final Map<String, String> data, Bitmap resource, FeedObject feed) {
        NotificationManagerCompat notificationManager;
        notificationManager = NotificationManagerCompat.from(this);
        String summaryMessage = data.get("up_name")+" just posted on IM";
        // put starts a fresh list, so the list under "post_<content_id>" only ever holds the one
        // object added next.
        if (!messages.contains("post_"+data.get("content_id")))
            messages.add("post_"+data.get("content_id"));
        maps.put("post_"+data.get("content_id"),new ArrayList<NotificationObject>());

        maps.get("post_"+data.get("content_id")).add(new NotificationObject(
                Integer.parseInt(data.get("content_type")), Integer.parseInt(data.get("notif_type")), -1,Integer.parseInt(data.get("content_id")),data.get("text1"), data.get("media"), null, data.get("up_name"), null, data.get("up_phone"), 0, Long.parseLong(data.get("up_id")),data.get("count").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("count")),data.get("cnt").equalsIgnoreCase("null")?0: Integer.parseInt(data.get("cnt")))
        );

        NotificationObject notificationObject = maps.get("post_"+data.get("content_id")).get(maps.get("post_"+data.get("content_id")).size()-1);

        // Offset so a post's child id differs from the plain content_id used for reactions:
        // content 42 gives 50042.
        int reqCode =  notificationObject.content_id+50000;
        Intent resultIntent = new Intent(this, RootActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent resultIntent2 = new Intent(this, FeedDetailActivity.class);
        resultIntent2.setAction(Intent.ACTION_MAIN);
        resultIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent2.putExtra("feed",feed);
        resultIntent2.putExtra("id","post_"+data.get("content_id"));

        resultIntent2.putExtra("reqCode",reqCode);
        // A plain post has no comment to show, so the detail screen opens without the comment
        // view.
        resultIntent2.putExtra("showComment",false);
// Means if back button is clicked it should take user to the main activity rather than taking normally out of the app
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, notificationObject.notif_id, new Intent[]{resultIntent, resultIntent2}, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationChat = new NotificationCompat.Builder(this, "2")
                .setContentTitle("Posted")
                .setContentText(summaryMessage)
                .setSmallIcon(R.drawable.ic_app_notify)
                .setGroupSummary(true)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED");

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("IM:");
        for (CharSequence message : messages) {
            inboxStyle.addLine(message);
        }

        notificationChat.setStyle(inboxStyle);
        RemoteViews remoteViewExpandedChat = new RemoteViews(getPackageName(), R.layout.custom_notification);

        remoteViewExpandedChat.setTextViewText(R.id.textView1,summaryMessage);
        // Same avatar choice as setBundledNotification: the loaded image, or a circle coloured by
        // feed.text1's "bc".
        if(resource!=null){
            remoteViewExpandedChat.setImageViewBitmap(R.id.imageView, resource);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.GONE);
            remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.VISIBLE);
            remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.GONE);
        }else {
            clr = getResources().getIntArray(R.array.clr);
            try {
                JSONObject obj = new JSONObject(feed.text1);
                Canvas canvas = new Canvas(); // Create the Canvas
                Bitmap bitmap1 = Bitmap.createBitmap(Screen.dp(38), Screen.dp(38), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap1); // Put the bitmap on the canvas
                Paint paint = new Paint(); // create the Paint for a circle
                paint.setColor(clr[Integer.parseInt(obj.getString("bc"))]);
                canvas.drawCircle(Screen.dp(19), Screen.dp(19), Screen.dp(19), paint); // draw the circle
                remoteViewExpandedChat.setTextViewText(R.id.av_txt, obj.getString("txt"));
                remoteViewExpandedChat.setImageViewBitmap(R.id.imageView2, bitmap1);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView2, View.VISIBLE);
                remoteViewExpandedChat.setViewVisibility(R.id.imageView, View.GONE);
                remoteViewExpandedChat.setViewVisibility(R.id.av_txt, View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shares the group key "GROUP_KEY_BUNDLED" and summary id 0 with reaction and comment
        // notifications.
        notificationManager.notify(0, notificationChat.build());
        NotificationCompat.Builder notificationBuilderChat = new NotificationCompat.Builder(this, "1")
                .setContentTitle("")
                .setContentText(summaryMessage)
                .setPriority( NotificationCompat. PRIORITY_MAX )
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_app_notify)
                .setCustomContentView(remoteViewExpandedChat)
                .setContentIntent(resultPendingIntent)
                .setGroup("GROUP_KEY_BUNDLED");


        if (ActorSDKMessenger.messenger().isNotificationSoundEnabled()) {
            notificationBuilderChat.setSound(Uri
                    .parse("android.resource://" + getPackageName() + "/raw/notif"));
        }
        notificationManager.notify(reqCode, notificationBuilderChat.build());

    }

    /**
     * Used when a story payload has no media. It fetches the story from port 3000 at
     * get_status_new/<content_id>, and both an HTTP failure and a JSON error end without a
     * notification.
     */
    public  void getReactionText(final Map<String, String> data, final long rowId) {
        new ExecuteServices().execute(ActorSDK.sharedActor().getNodeUrl() + ":3000/get_status_new/" + data.get("content_id"), new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(String response) {
                try {
                    // Only the first element of the "data" array is read; an empty array throws
                    // JSONException and is swallowed.
                    JSONObject obj = new JSONObject(response).getJSONArray("data").getJSONObject(0);
                    // Writes the fetched text into the payload map, so setReaction can parse it as
                    // the avatar JSON.
                    data.put("text1",obj.getString("text1"));
                    // Passes a null bitmap so setReaction draws the letter avatar. The row is
                    // updated only after the notification code returns without throwing.
                    setReaction(data,null);
                    BroadCastDatabase.updateFeed(obj.getString("text1"),-1,rowId,MyFirebaseMessagingService.this);
                } catch (JSONException e) {
                }
            }

            // Failures are ignored, so the stored row keeps its raw payload and no notification is
            // posted.
            @Override
            public void onServiceExecutedFailed(String errorCode) {

            }
        });
    }
    /**
     * Feed path for every content_type other than 0, 3 and 4. It fetches the post and its
     * triggering comment from get_feed/<content_id>, and also the parent comment's owner when the
     * comment is a reply, then builds the notification and writes the response into row rowId.
     */
    public  void setData(final Map<String, String> data, final long rowId) {
        System.out.println("payloadc"+rowId);
        new ExecuteServices().execute(ActorSDK.sharedActor().getNodeUrl() + ":3000/get_feed/" + data.get("content_id"), new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                System.out.println("set data "+response);
                try {

                    // Fields starting with "a" describe the post; the plain fields describe the
                    // comment stored in feedComment.
                    final JSONObject obj = new JSONObject(response).getJSONArray("data").getJSONObject(0);
                    String mediaType = "";
                    // mediaType is "text_" when amedia is empty or "null", "vid_" when it starts
                    // with "vid_", and "img_" otherwise.
                    if (TextUtils.isEmpty(obj.getString("amedia")) || obj.getString("amedia").equalsIgnoreCase("null"))
                        mediaType = "text_";
                    else
                        mediaType = obj.getString("amedia").startsWith("vid_") ? "vid_" : "img_";
                    // count and cnt come from the push payload and not the response, with "null"
                    // turned into "0". afile_size defaults to 0 when absent.
                    final FeedObject feed = new FeedObject(obj.getString("atext1"), obj.getString("atext2"), obj.getString("amedia"), obj.getString("acreated_at"),  obj.getString("auname"),obj.getString("aupic"),obj.getString("auphone"),obj.getString("aid"), obj.getString("auid"), new FeedCommentObject(obj.getString("comment"), obj.getString("post_id"), obj.getString("pid"), obj.getString("created_at"),obj.getString("uname"),obj.getString("upic"),obj.getString("uphone"),obj.getString("id"), obj.getString("uid")), data.get("count").equalsIgnoreCase("null")?"0":data.get("count"), data.get("cnt").equalsIgnoreCase("null")?"0":data.get("cnt"), obj.has("afile_size") ? obj.getInt("afile_size") : 0, mediaType, 0);
                     // A real parent comment (neither "null" nor "-1") needs a second request to
                     // learn who wrote it; that uid becomes receiverId.
                     if (!feed.feedComment.parent_id.equalsIgnoreCase("null") && !feed.feedComment.parent_id.equalsIgnoreCase("-1")) {
                        new ExecuteServices().execute(ActorSDK.sharedActor().getNodeUrl() + ":3000/get_comment/" + feed.feedComment.parent_id, new ExecuteServices.OnServiceExecute() {
                            @Override
                            public void onServiceExecutedResponse(String response1) {
                                try {
                                    JSONObject obj = new JSONObject(response1).getJSONArray("data").getJSONObject(0);
                                    // The parent author's uid lets setBundledNotification choose
                                    // between "commented" and "replied to your comment".
                                    handleNow(data,feed,obj.getInt("uid"));
                                    System.out.println("payload bh");
                                    // Stores the feed response together with the parent author's
                                    // uid in the row created by onMessageReceived.
                                    BroadCastDatabase.updateFeed(response,obj.getInt("uid"),rowId,MyFirebaseMessagingService.this);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    System.out.println("payload bh ex"+e.getLocalizedMessage());
                                }
                            }
                            // If the parent lookup fails, neither the notification nor the
                            // database update happens.
                            @Override
                            public void onServiceExecutedFailed(String errorCode) {

                            }
                        });
                    } else {
                        // Top-level comments and reactions skip the parent lookup and use -1 as
                        // receiverId.
                        System.out.println("payload bhm");
                        handleNow(data,feed, -1);
                        BroadCastDatabase.updateFeed(response,-1,rowId,MyFirebaseMessagingService.this);
                    }

                } catch (JSONException e) {
                    System.out.println("payload cvex "+e.getLocalizedMessage());
                }
            }
            @Override
            public void onServiceExecutedFailed(String errorCode) {
                // An HTTP failure only logs; the row keeps the raw payload and no notification is
                // posted.
                System.out.println("payload bhe "+errorCode);
            }
        });
    }
}
