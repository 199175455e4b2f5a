/*
 * Base for one chat list row: the constructor attaches the activity weakly, inflates the subclass
 * layout, runs initView and tags the root view with the holder. The shared setup steps (time
 * header, head and name, sending indicator, resend button, reply preview, receipt view) read msg,
 * msgList and position, so these must be set before any step runs. Each step wrapper hands a
 * closure to Hugo's logAndExecute, and the closure calls the matching static aroundBody method
 * with the holder. Tapping a reply preview looks for the quoted message through the presenter,
 * loading older messages if needed, and then scrolls to it.
 */
package com.dravivan.im.chat.common.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.BeRepliedMessageCache;
import com.dravivan.im.chat.customviews.MessageReceiptStatusView;
import com.dravivan.im.chat.customviews.ReplyMsgShortView;
import com.dravivan.im.chat.groupchat.atsomebody.IOnLongClickAtSomebody;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import hugo.weaving.DebugLog;
import hugo.weaving.internal.Hugo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天界面列表item对应的holder
 */
public abstract class BaseChatHolder {
    protected static final boolean IS_SHOW_LOG = true;

    // AspectJ 织入用的连接点
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * One static part per logged setup method, filled once in ajc$preClinit and passed to
     * Factory.makeJP on every call of that method.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;

    static {
        // Must run before any wrapper executes, because each wrapper reads its ajc$tjp field to
        // build the join point.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        // Each makeSJP call describes a method-execution join point for one step method, giving
        // its name, declaring class and void return.
        Factory factory = new Factory("BaseChatHolder.java", BaseChatHolder.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "setReplyMsgView", "com.dravivan.im.chat.common.viewholder.BaseChatHolder",
                "", "", "", "void"), 229);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setTimeComp", "com.dravivan.im.chat.common.viewholder.BaseChatHolder", "",
                "", "", "void"), 395);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setDelivering", "com.dravivan.im.chat.common.viewholder.BaseChatHolder", "",
                "", "", "void"), 446);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setResend", "com.dravivan.im.chat.common.viewholder.BaseChatHolder", "", "",
                "", "void"), 459);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setHeadComp", "com.dravivan.im.chat.common.viewholder.BaseChatHolder", "",
                "", "", "void"), 477);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setMessageReceiptStatusView",
                "com.dravivan.im.chat.common.viewholder.BaseChatHolder", "", "", "", "void"), 528);
    }

    public void attachActivity(Activity targetActivity) {
        // The reference is weak, so the holder does not keep the activity alive, and getActivity
        // returns null once the activity has been collected.
        activity = new WeakReference<>(targetActivity);
    }

    protected Activity getActivity() {
        // Returns null both after detachActivity and after the referent has been collected, so
        // callers must handle null.
        return activity == null ? null : activity.get();
    }

    protected boolean isActivityAttached() {
        return activity != null && activity.get() != null;
    }

    /**
     * Called from onDestroy. After it runs, getActivity returns null and isActivityAttached
     * returns false.
     */
    public void detachActivity() {
        if (activity != null) {
            activity.clear();
            activity = null;
        }
    }

    protected WeakReference<Activity> activity;

    /**
     * The message this row shows, read by every setup step and click listener below.
     */
    protected ImMessage msg;
    /**
     * The whole list the row belongs to. Neighbour lookups in showTime and reply searches index
     * into it, so it must contain msg at index position.
     */
    protected List<ImMessage> msgList;
    protected String tag;
    protected int position;
    protected View mRootView;
    protected TextView tvName;

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View mRootView) {
        this.mRootView = mRootView;
    }

    protected HeadView tvHeadMine;
    protected HeadView tvHeadOther;
    protected GifImageView gif_image_view;
    protected TextView tv_pop_time;
    protected ViewGroup chat_pop_layout;
    protected LinearLayout lineContent;
    protected View pSend;
    protected View time_divider;
    protected TextView tvTopDate;//时间
    protected View time_and_divider;
    protected MessageReceiptStatusView msgReceiptStatusView;//消息入库与回执

    /**
     * 初始化视图
     */
    public abstract View initView();

    /**
     * 设置数据
     */
    public abstract void setData(List<ImMessage> messages, int postion);

    /**
     * 刷新视图
     */
    public void refreshView() {
        /**一般情况下item是不透明的*/
        mRootView.setBackgroundColor(UIUtils.getColorRes(R.color.color_f5f5f5));
    }



    private IOnLongClickAtSomebody onLongClickAtSomebody;
    protected BaseChatPresenter presenter;
    /**
     * Group chat only: setHeadComp binds this to the other user's head, and it passes the current
     * sender id and name. It returns true, consuming the long press even when no listener is set.
     */
    private View.OnLongClickListener onMemberNameLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != onLongClickAtSomebody) {
                onLongClickAtSomebody.onLongClickAtSomebody(msg.getSenderId(), msg.getSenderName());
            }
            return true;
        }
    };

    protected TextView tv_reply_word_content;
    protected ImageView reply_image;
    protected View reply_layout;
    protected View reply_word_msg_layout;
    protected View reply_media_msg_layout;
    protected View reply_gif_msg_layout;
    protected TextView tv_reply_word_nick;
    protected TextView tv_reply_gif_nick;
    protected TextView tv_reply_image_nick;
    protected ReplyMsgShortView replyMsgShortView;

    public abstract int measureMsgContentWidth();

    /**
     * Reads msg when the tap happens, so it follows whatever message the holder was last bound to.
     */
    private View.OnClickListener onReplyMsgShortViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findReplyMsgPosition(msg.getBeRepliedMsgId());
        }
    };

    /**
     * Searches msgList by id first. If the id is absent, the presenter loads data until it holds
     * the message and returns its position together with the number of items loaded. The presenter
     * then jumps there.
     */
    private void findReplyMsgPosition(String beRepliedMsgId) {
        /**先去当前列表中找，没找到再去数据库中找*/
        YLog.d("beRepliedMsgId:"+beRepliedMsgId);
        if (TextUtils.isEmpty(beRepliedMsgId)) {
            return;
        }
        // Nothing happens when the preview reports that the quoted message does not exist.
        if (!replyMsgShortView.isBeRepliedMsgExist()) {
            return;
        }
        {
            {
                int pos = -1;
                for (int i = 0; i< msgList.size(); i++) {
                    if (msgList.get(i).getMessageId().equals(beRepliedMsgId)) {
                        pos = i;
                        break;
                    }
                }
                YLog.d("pos = " + pos);
                int loadCount = 0;
                if (pos == -1) {
                    // The returned array holds the new position at index 0 and the number of
                    // loaded items at index 1. A negative position skips the jump below.
                    int[] pos_loadCount = presenter.loadDataUntilContainMsg(beRepliedMsgId);
                    pos = pos_loadCount[0];
                    loadCount = pos_loadCount[1];
                    YLog.d("pos:"+pos);
                } else {
                    // A match at index 0 triggers one manual load. The loaded items go in front,
                    // so the target moves to index loadCount. For example, if 20 are loaded it now
                    // sits at 20.
                    if (pos == 0) {
                        loadCount = presenter.loadDataManual();
                        pos = loadCount;
                    }
                }
                if (pos >= 0) {
                    presenter.jumpToPosition(pos, loadCount);
                }
            }
        }
    }

    public void setOnLongClickAtSomebody(IOnLongClickAtSomebody onLongClickAtSomebody) {
        this.onLongClickAtSomebody = onLongClickAtSomebody;
    }

    /**
     * Reply messages show the preview with the quoted message from findBeRepliedMsg, which may be
     * null, and cap its width at measureMsgContentWidth. Other messages hide the preview. This
     * relies on replyMsgShortView, which the constructor sets only for holders that are not
     * SystemHolder.
     */
    static final void setReplyMsgView_aroundBody0(BaseChatHolder holder, JoinPoint point) {
        if (holder.msg.isReplyMsg()) {
            holder.replyMsgShortView.setOnClickListener(holder.onReplyMsgShortViewClick);
            holder.replyMsgShortView.setVisibility(View.VISIBLE);
            ImMessage beRepliedMsg = holder.findBeRepliedMsg(holder.msg);
            holder.replyMsgShortView.setData(beRepliedMsg);
            int maxWidthDP = holder.measureMsgContentWidth();
            holder.replyMsgShortView.adjustWidth(maxWidthDP);
        } else {
            holder.replyMsgShortView.setVisibility(View.GONE);
        }
    }

    @DebugLog
    protected void setReplyMsgView() {
        try {
            // Every wrapper follows the same pattern: build a join point for this holder, pack the
            // holder and the point into a closure, and let Hugo log and execute it. Anything
            // thrown comes back out unchanged through rethrow$.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetReplyMsgViewClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Lookup order: msgList by id, then the MSG_ID_NOT_FOUND fallback, then BeRepliedMessageCache.
     * An empty quoted id returns null at once.
     */
    private ImMessage findBeRepliedMsg(final ImMessage msg) {
        YLog.d(msg.toString());
        if (TextUtils.isEmpty(msg.getBeRepliedMsgId())) {
            YLog.e("findBeRepliedMsg null");
            return null;
        }
        for (ImMessage temp : msgList) {
            if (temp.getMessageId().equals(msg.getBeRepliedMsgId())) {
                YLog.d("find " + msg.getBeRepliedMsgId());
                return temp;
            }
        }
        if (msg.getBeRepliedMsgId().startsWith("MSG_ID_NOT_FOUND")) {
            YLog.d("find MSG_ID_NOT_FOUND form db");
            // For example, "MSG_ID_NOT_FOUND-7-5000" splits into three parts, giving sender id 7
            // and timestamp 5000. A missing or non-numeric part throws here.
            String[] data = msg.getBeRepliedMsgId().split("-");
            int iid = Integer.parseInt(data[1]);
            long timestamp = Long.parseLong(data[2]);
            for (final ImMessage imMessage : msgList) {
                if (imMessage.getSenderId() == iid && imMessage.getTimestamp() == timestamp) {
                    // Rewriting the in-memory id makes the next call match by id directly. The
                    // stored record is updated on the fixed pool, off the calling thread.
                    msg.setBeRepliedMsgId(imMessage.getMessageId());
                    ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                        @Override
                        public void run() {
                            YueyunClient.getImService().updateBeRepliedMsgId(msg.getMessageId(), imMessage.getMessageId());
                        }
                    });
                    return imMessage;
                }
            }
            // If sender id and timestamp match nothing in the list, the message is queried
            // synchronously on the current thread. When found, the stored id is corrected in the
            // background as well.
            ImMessage temp = YueyunClient.getImService().queryBeRepliedMessage(iid, timestamp);
            if (temp != null) {
                final ImMessage temp1 = temp;
                ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                    @Override
                    public void run() {
                        YueyunClient.getImService().updateBeRepliedMsgId(msg.getMessageId(), temp1.getMessageId());
                    }
                });
            }
            return temp;
        }
        // Quoted ids without the placeholder prefix that are missing from the list come only from
        // the cache, and the result may be null.
        ImMessage temp = BeRepliedMessageCache.getInstance().getBeRepliedMessage(msg.getBeRepliedMsgId());
        YLog.d("cacheMessage:"+temp);
        return temp;
    }

    public abstract int getHolderLayout();

    private boolean isShowMsgTopDate(int position) {
        if (position == 0)
            return true;
        ImMessage preMsg = msgList.get(position - 1);
        ImMessage msg = msgList.get(position);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long lastTime = preMsg.getTimestamp();
        long newTime = msg.getTimestamp();
        return !sdf.format(new Date(lastTime)).equals(
                sdf.format(new Date(newTime)));
    }

    /**
     * The header time appears when more than 60000 ms passed since the previous row. For example,
     * 61000 after 0 shows it, and 59000 after 0 does not. The first row never shows it.
     */
    private boolean showTime(int position) {
        if (position == 0)
            return false;
        ImMessage preMsg = msgList.get(position - 1);
        ImMessage msg = msgList.get(position);
        long lastTime = preMsg.getTimestamp();
        long newTime = msg.getTimestamp();
        return newTime - lastTime > 60000;
    }

    private boolean showDivider(int position) {
        return false;
    }

    /**
     * SystemHolder rows are left untouched. The bubble time is hidden on every other row. Today's
     * messages get a time range, and older ones get the full date and time.
     */
    static final void setTimeComp_aroundBody2(BaseChatHolder holder, JoinPoint point) {
        if (holder instanceof SystemHolder)
            return;
        // 设置时间
        long time = holder.msg.getTimestamp();

        // 设置气泡时间
        holder.tv_pop_time.setVisibility(View.GONE);
        if (holder.showTime(holder.position)) {
            holder.tvTopDate.setVisibility(View.VISIBLE);
            holder.time_and_divider.setVisibility(View.VISIBLE);
            holder.time_divider.setVisibility(View.GONE);
            if (DateUtil.isToday(time))
                holder.tvTopDate.setText(DateUtil.getTimeRange(time));
            else
                holder.tvTopDate.setText(DateUtil.formatYMDHMA(time));
        } else {
            holder.tvTopDate.setVisibility(View.GONE);
            holder.time_and_divider.setVisibility(View.GONE);
        }
    }

    @DebugLog
    void setTimeComp() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetTimeCompClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * Only status 4 shows the pSend view, and every other status hides it.
     */
    static final void setDelivering_aroundBody4(BaseChatHolder holder, JoinPoint point) {
        // 设置发送图片
        if (holder.msg.getStatus() == 4) {
            holder.pSend.setVisibility(View.VISIBLE);
        } else {
            holder.pSend.setVisibility(View.GONE);
        }
    }

    @DebugLog
    void setDelivering() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetDeliveringClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    protected View btnResend;
    /**
     * Disables the button right away, so repeated taps do not resend while the request runs. The
     * next setResend call calls setOnClickListener again, which makes the view clickable again.
     */
    protected View.OnClickListener mOnResendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            btnResend.setClickable(false);
            YLog.d("resend message " + msg.toString());
            // The presenter is passed along with the message to reqResendMessage.
            YueyunClient.getImService().reqResendMessage(msg, presenter);
        }
    };

    static final void setResend_aroundBody6(BaseChatHolder holder, JoinPoint point) {
        // Statuses 2 and -100 show the resend button. Any other status hides it without changing
        // its listener.
        if (holder.msg.getStatus() == 2 || holder.msg.getStatus() == -100) {
            holder.btnResend.setVisibility(View.VISIBLE);
            holder.btnResend.setOnClickListener(holder.mOnResendClick);
        } else {
            holder.btnResend.setVisibility(View.GONE);
        }
    }

    @DebugLog
    void setResend() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetResendClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The order matters here. The activity must be attached first, because getActivity is the
     * inflation context. getHolderLayout and initView run inside this constructor, before any
     * subclass field initialisers, so they must not depend on those fields.
     */
    public BaseChatHolder(Activity activity, BaseChatPresenter presenter) {
        attachActivity(activity);
        this.presenter = presenter;
        mRootView = View.inflate(getActivity(), getHolderLayout(), null);
        initView();
        /*只有系统消息不显示*/
        if (!(this instanceof SystemHolder)) {
            replyMsgShortView = (ReplyMsgShortView) mRootView.findViewById(R.id.reply_msg_short_view);
        }

        // Stores the holder on its root view, so it can be recovered later with getTag.
        mRootView.setTag(this);
    }

    protected View.OnClickListener onHeadOtherClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the contact page of the sender of the currently bound message.
            ContactInfoActivity.actionLuanch(getActivity(), msg.getSenderId());
        }
    };


    public void onDestroy() {
        detachActivity();
    }

    /**
     * Own messages show the mine head and no name. Others show the other head, and sender 50010
     * gets a fixed drawable. Only chat type 2 shows the name and binds the long-press mention
     * handler.
     */
    static final void setHeadComp_aroundBody8(final BaseChatHolder holder, JoinPoint point) {
        if (holder.msg.getSenderId() == YueyunClient.getSelfId()) { // 设置自己的头像
            holder.tvName.setVisibility(View.GONE);
            holder.tvHeadMine.displayThumbHead(holder.msg.getSenderId());
            holder.tvHeadMine.setVisibility(View.VISIBLE);
            holder.tvHeadOther.setVisibility(View.GONE);
        } else { // 设置其他人
            if (holder.msg.getSenderId() == 50010) {
                // 客服头像
                holder.tvHeadOther.displayImageRes(R.drawable.banshou_kefu);
            } else {
                holder.tvHeadOther.displayThumbHead(holder.msg.getSenderId());
            }
            holder.tvHeadOther.setVisibility(View.VISIBLE);
            holder.tvHeadMine.setVisibility(View.GONE);

            if (2 == holder.msg.getChatType()) {
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvHeadOther.setOnLongClickListener(holder.onMemberNameLongClick);
                String cnick = holder.msg.getSenderName();
                if (!TextUtils.isEmpty(cnick)) {
                    holder.tvName.setText(cnick);
                } else {
                    /*这里异步处理一下*/
                    holder.tvName.setText("");
                    // The name is cleared first, then fetched on the fixed pool, and the result is
                    // posted to the main handler, because the view may only be touched on the main
                    // thread.
                    ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
                        @Override
                        public void run() {
                            final String userNick = YueyunClient.getFriendService().getUserNick(holder.msg.getSenderId());
                            HandlerUtil.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.tvName.setText(userNick);
                                }
                            });
                        }
                    });
                }
            } else {
                holder.tvName.setVisibility(View.GONE);
            }

        }
    }

    @DebugLog
    void setHeadComp() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetHeadCompClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }


    /**
     * Every branch leaves the receipt view GONE. Only own messages with receipts enabled also get
     * their current receipt status pushed into it.
     */
    static final void setMessageReceiptStatusView_aroundBody10(BaseChatHolder holder, JoinPoint point) {
        if (YueyunConfigs.hasMessageReceipt()) {
            if (holder.msg.getSenderId() == YueyunClient.getSelfId()) {
                holder.msgReceiptStatusView.setVisibility(View.GONE);
                holder.msgReceiptStatusView.setCurrentStatus(holder.msg.getReceiptStatus());
            } else {
                holder.msgReceiptStatusView.setVisibility(View.GONE);
            }
        } else {
            holder.msgReceiptStatusView.setVisibility(View.GONE);
        }
    }

    @DebugLog
    void setMessageReceiptStatusView() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
            Hugo hugo = Hugo.aspectOf();
            Object[] args = {this, point};
            hugo.logAndExecute(new SetMessageReceiptStatusViewClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // without wrapping, and the method never returns. Callers write throw rethrow$(...) only
        // to satisfy the compiler's flow rules.
        throw (T) thrown;
    }
}
