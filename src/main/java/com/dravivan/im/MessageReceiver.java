package com.dravivan.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ProcessUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.utils.YBadgeUtils;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

/**
 * Turns IM message broadcasts for this product into a single, debounced chat notification.
 */
public class MessageReceiver extends BroadcastReceiver {
    /**
     * 16dp in pixels, computed once. 0 means not computed yet; e.g. density 3.0 gives 16*3+0.5 =
     * 48.
     */
    static int mWh;
    private static final int MESSAGE_NOTIFY = 1000;
    private static final long NOTIFY_MESSAGE_DELAY = 200;

    /**
     * Bound to the looper of the thread that loads this class. For a receiver that is the main
     * thread, so notifications are built there even though messages are queued from pool threads.
     */
    static Handler mHandle = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_NOTIFY:
                    ImMessage message = (ImMessage) msg.obj;
                    showImMessageNotification(message);
                    break;
            }
            super.dispatchMessage(msg);
        }

    };


    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Broadcasts from other products are ignored, even with the same action.
        if (YueyunConfigs.PRODUCT_ID.equals(intent.getStringExtra("EXTRA_PRODUCTID"))) {

            ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                @Override
                public void run() {

                    // Two threads may race here, but both compute the same value.
                    if (mWh == 0) {

                        float density = context.getResources().getDisplayMetrics().density;
                        mWh = (int) (16 * density + 0.5f);

                    }
                    if ("com.dravivan.basePro.service.ACTION_MESSAGE".equals(intent.getAction())) {
                        ImMessage imMessage = intent.getParcelableExtra("EXTRA_INSTANTMESSAGE");
                        // Only the latest message within the delay window gets a notification
                        mHandle.removeMessages(MESSAGE_NOTIFY);
                        Message message = mHandle.obtainMessage(MESSAGE_NOTIFY);
                        message.obj = imMessage;
                        // Each new message restarts the 200 ms window, so a burst yields one
                        // notification for its last message.
                        mHandle.sendMessageDelayed(message, NOTIFY_MESSAGE_DELAY);

                    }
                }
            });


        }

    }

    private static void showImMessageNotification(ImMessage message) {

        Context context = YueyunClient.getAppContext();
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // All chat notifications share the id R.id.lv_msg, so only one is ever shown.
        systemService.cancel(R.id.lv_msg);

        Notification notification = new Notification();

        notification.icon = R.drawable.banshou_logo;
        notification.tickerText = context.getString(R.string.new_message);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.message_notify_view);

        // Default text; both branches below overwrite it.
        contentView.setTextViewText(R.id.tv_content, ResourceUtil.getChatInfo(message.getMsgType(), message.getMsgContent(), mWh));

        notification.contentView = contentView;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The sound plays for non-muted chats even when showBadge does not post the notification.
        if (!YueyunClient.getImService().isNobother(message.getChatId(), message.getChatType())) {
            SoundUtil.ins.play(YueyunClient.getAppContext(), R.raw.xh);
        }
        Intent intent = null;
        // Chat type 2 is a group chat
        if (2 == message.getChatType()) {
            String groupName = context.getString(R.string.group_message);
            GroupEntity entity = YueyunClient.getGroupService().queryGroup(message.getChatId());
            if (entity != null) {
                groupName = entity.getGroupName();
            }
            CharSequence chatInfo;
            // Sender 0 gets no name prefix.
            if (message.getSenderId() == 0) {
                chatInfo = ResourceUtil.getChatInfo(message.getMsgType(), message.getMsgContent(), mWh);
            } else {
                String memberUserName = YueyunClient.getGroupService().getMemberUserName(message.getChatId(), message.getSenderId());

                // When the group member name is unknown, the content shows only the sender
                // nickname, without the message text.
                if (TextUtils.isEmpty(memberUserName)) {
                    memberUserName = YueyunClient.getFriendService().getUserNick(message.getSenderId());
                    chatInfo = memberUserName;

                } else {
                    chatInfo = memberUserName + "：" + ResourceUtil.getChatInfo(message.getMsgType(), message.getMsgContent(), mWh);
                }

            }
            contentView.setTextViewText(R.id.tv_title, groupName);
            contentView.setTextViewText(R.id.tv_content, chatInfo);
            intent = GroupChatActivity.createIntent(context, message.getChatId(), groupName, message.getSenderId());

        } else {
            String nick = YueyunClient.getFriendService().getUserNick(message.getSenderId());
            contentView.setTextViewText(R.id.tv_title, nick);
            contentView.setTextViewText(R.id.tv_content, ResourceUtil.getChatInfo(message.getMsgType(), message.getMsgContent(), mWh));
            intent = SingleChatActivity.createIntent(context, message.getSenderId(), nick);
        }
        // FLAG_CANCEL_CURRENT keeps an older pending intent from opening the previous chat.
        PendingIntent pt = PendingIntent.getActivity(context, R.id.tv_msg,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.contentIntent = pt;

        showBadge(context, systemService, notification);

    }

    private static void showBadge(Context context, NotificationManager systemService, Notification notification) {
        // The notification is posted only while the app is in the background; the badge is updated
        // either way.
        if (ProcessUtils.isBackground(YueyunClient.getAppContext())
            ) {
            systemService.notify(R.id.lv_msg, notification);
        }

        int unreadCount = YueyunClient.getImService().queryChatBoxUnReadCount();
        if (unreadCount > 0) {
            YBadgeUtils.showBadge(context, unreadCount, notification, R.id.lv_msg);
        } else {
            YBadgeUtils.hideBadge(context);
        }
    }

    private static void attachSoundAndVibrant(Notification notification, final Context context) {
        boolean notifyForShake = (Boolean) SPUtils.get("user_setting_shake", false);
        if (notifyForShake) {
            // Off/on pattern in ms: wait 100, vibrate 400, wait 100, vibrate 400. An empty array
            // means no vibration.
            notification.vibrate = new long[]{100, 400, 100, 400};
        } else {
            notification.vibrate = new long[0];
        }
        boolean notifyForVoice = (Boolean) SPUtils.get("user_setting_voice", true);
        if (!notifyForVoice) {
            notification.sound = null;
        } else {

                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(RingtoneManager.TYPE_NOTIFICATION);
                SharedPreferences preferences = null;

                preferences = context.getSharedPreferences(
                        "ring", 0);

                // 0 selects the bundled sound. A value n > 0 selects system ringtone n-1.
                int ringpostion = preferences.getInt("ring", 0);
                if (ringpostion == 0) {
                    if (ProductConfig.isGreenUI())
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xh);
                    else
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.xh);
                } else {
                    notification.sound = manager.getRingtoneUri(ringpostion - 1);
                }
        }
    }


}
