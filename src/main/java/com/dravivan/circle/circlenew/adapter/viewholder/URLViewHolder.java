package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.circle.R;

/**
 * A post forwarding a link (type 4): the linked content's picture and title in a box that opens
 * it.
 */
public class URLViewHolder extends CircleViewHolder {

    /** The box; a tap opens the linked content. */
    public View urlBody;

    public ImageView urlImageIv;

    public TextView urlContentTv;

    public URLViewHolder(View itemView) {
        super(itemView, 4);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {
        if (stub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        stub.setLayoutResource(R.layout.viewstub_circle_url);
        View view = stub.inflate();
        urlBody = view.findViewById(R.id.circle_url_body);
        urlImageIv = (ImageView) view.findViewById(R.id.circle_url_img);
        urlContentTv = (TextView) view.findViewById(R.id.circle_url_content);
    }
}
