/*
 * Feeds a chat ListView from the presenter's message list, which is read again on every call, so
 * the adapter keeps no copy of its own. Each message type maps to one of five holder kinds.
 * getView either reuses the holder of a recycled row or builds a new one, then binds the whole
 * list and the position to it. Every holder built is kept, so a later mention listener and
 * onDestroy reach all of them. onDestroy empties that list.
 */
package com.dravivan.im.chat.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.im.chat.common.viewholder.AudioHolder;
import com.dravivan.im.chat.common.viewholder.BaseChatHolder;
import com.dravivan.im.chat.common.viewholder.FileHolder;
import com.dravivan.im.chat.common.viewholder.PictureHolder;
import com.dravivan.im.chat.common.viewholder.SystemHolder;
import com.dravivan.im.chat.common.viewholder.TextHolder;
import com.dravivan.im.chat.groupchat.atsomebody.IOnLongClickAtSomebody;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a chat screen, one holder kind per message type: text (and shared articles),
 * picture, voice, file (and video), notice.
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * These values are the view types ListView recycles by, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_TEXT = 0, TYPE_PICTURE = 1, TYPE_AUDIO = 2, TYPE_FILE = 3, TYPE_SYSTEM = 4;

    private final Activity activity;
    private final BaseChatPresenter presenter;
    private final IMPlayerWrapper playWrapper;
    private final AudioPlayerWrapper audioPlayerWrapper;
    private final List<BaseChatHolder> holders = new ArrayList<>();
    private IOnLongClickAtSomebody onLongClickAtSomebody;

    public ChatAdapter(Activity activity, BaseChatPresenter presenter, IMPlayerWrapper playWrapper,
                       AudioPlayerWrapper audioPlayerWrapper) {
        this.activity = activity;
        this.presenter = presenter;
        this.playWrapper = playWrapper;
        this.audioPlayerWrapper = audioPlayerWrapper;
    }

    /** Long presses on group members' heads go here (to mention them). */
    public void setOnLongClickAtSomebody(IOnLongClickAtSomebody listener) {
        onLongClickAtSomebody = listener;
        // Holders already built got the old listener, so each is updated here; new ones get it in
        // getView.
        for (BaseChatHolder h : holders) {
            h.setOnLongClickAtSomebody(listener);
        }
    }

    private List<ImMessage> messages() {
        return presenter.getMessages();
    }

    @Override
    public int getCount() {
        return messages().size();
    }

    @Override
    public ImMessage getItem(int position) {
        return messages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows a slot in the list, not a message.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the count of TYPE_ constants (0 to 4), or ListView could hand a row of one
        // kind to a holder of another kind.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Video shares the file row. Any type not listed here, text included, gets the text row.
        switch (getItem(position).getMsgType()) {
            case ImDefine.MSG_TYPE_PICTURE:
                return TYPE_PICTURE;
            case ImDefine.MSG_TYPE_AUDIO:
                return TYPE_AUDIO;
            case ImDefine.MSG_TYPE_FILE:
            case ImDefine.MSG_TYPE_VIDEO:
                return TYPE_FILE;
            case ImDefine.MSG_TYPE_SYSTEM:
                return TYPE_SYSTEM;
            default:
                return TYPE_TEXT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in its tag. ListView only recycles within one view
        // type, so that holder fits this position's type.
        BaseChatHolder holder = convertView == null ? null : (BaseChatHolder) convertView.getTag();
        if (holder == null) {
            holder = create(getItemViewType(position));
            // The listener may still be null here; a later setOnLongClickAtSomebody reaches this
            // holder through holders.
            holder.setOnLongClickAtSomebody(onLongClickAtSomebody);
            holders.add(holder);
        }
        // The holder gets the full list and the position and takes the message from them itself.
        holder.setData(messages(), position);
        return holder.getRootView();
    }

    private BaseChatHolder create(int type) {
        switch (type) {
            case TYPE_PICTURE:
                return new PictureHolder(activity, presenter);
            case TYPE_AUDIO:
                return new AudioHolder(playWrapper, activity, presenter, audioPlayerWrapper);
            case TYPE_FILE:
                return new FileHolder(activity, presenter);
            case TYPE_SYSTEM:
                return new SystemHolder(activity, presenter);
            default:
                return new TextHolder(activity, presenter);
        }
    }

    /** Lets go of the screen. */
    public void onDestroy() {
        for (BaseChatHolder h : holders) {
            h.onDestroy();
        }
        holders.clear();
    }
}
