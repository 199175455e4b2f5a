/*
 * Binds article comments to rows using BaseQuickAdapter, showing the author's avatar, nickname,
 * time and text, plus one action button. The button reads "删除" for the user's own comments and
 * "回复" for other users' comments. Clicks on the button and on the avatar are sent to optional
 * listeners set through the two setters, and a click with no listener set is ignored. Replies get
 * the replied-to name drawn in a highlight color inside the text.
 */
package com.dravivan.org.mvp.contentdetail;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticalComment;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<ArticalComment, BaseViewHolder> {


    private OnHeadClickListener mOnHeadClickListener = null;
    private OnDeleteClickListener mOnItemClickListener = null;

    public CommentAdapter(@LayoutRes int layoutResId, @Nullable List<ArticalComment> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, final ArticalComment commentData) {
        ((HeadView) helper.getView(R.id.iv_avatar)).displayThumbHead(commentData.getPubUserId());
        helper.setText(R.id.tv_name, commentData.getPubUserNick())
                .setText(R.id.tv_time, DateUtil.format(commentData.getTimestamp(), "MM-dd HH:mm"));

        // Ownership is decided by comparing the author id with the logged-in user's id, which only
        // decides the button's label.
        if (commentData.getPubUserId() == (YueyunClient.getSelfId())) {
            helper.setText(R.id.tv_delete, "删除");
        } else {
            helper.setText(R.id.tv_delete, "回复");
        }

        // With no reply target the comment text is shown as it is; otherwise the text becomes "回复
        // name :text".
        if (TextUtils.isEmpty(commentData.getReplyUserName())) {
            helper.setText(R.id.tv_content, commentData.getCommentData());
        } else {
            helper.setText(R.id.tv_content, "回复 " + commentData.getReplyUserName() + " :" + commentData.getCommentData());
            Spannable span = new SpannableString("回复 " + commentData.getReplyUserName() + " :" + commentData.getCommentData());
            // The span runs from the end of the "回复 " prefix to the end of the name, so only the
            // name is colored. Example: for the name "ab", the prefix is 3 characters, so the span
            // covers 3 to 5, with the end excluded.
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(YueyunClient.getAppContext(), R.color.title_module_color)), "回复 ".length(), ("回复 " + commentData.getReplyUserName()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_content, span);
        }

        // Delete and reply both go to the same listener with the comment, so the listener has to
        // work out which action is meant, for example by comparing the author id again.
        helper.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, commentData);
                }
            }
        });

        // Listeners are set again on each bind so that each one captures the comment currently
        // shown in the row, not the one the row showed before it was recycled.
        helper.setOnClickListener(R.id.iv_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHeadClickListener != null) {
                    mOnHeadClickListener.onItemClick(commentData.getPubUserId());
                }
            }
        });
    }

    public void setOnHeadClickListener(OnHeadClickListener listener) {
        this.mOnHeadClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener li) {
        this.mOnItemClickListener = li;
    }

    /**
     * Receives the clicked action view and its comment, for both the delete case and the reply
     * case.
     */
    public interface OnDeleteClickListener {
        void onItemClick(View v, ArticalComment data);
    }

    public interface OnHeadClickListener {
        void onItemClick(int userId);
    }
}
