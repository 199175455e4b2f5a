/*
 * Holds the views of a feed item with an album body. It passes view type 8 to CircleViewHolder,
 * whose constructor calls initSubView to inflate the album layout into the item's stub before it
 * finds the shared header and footer views.
 */
package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;

public class AlbumViewHolder extends CircleViewHolder {

    public ImageView ivAlbumCover;

    public LinearLayout llAlbumInfo;

    public TextView tvAlbumName;

    public MultiImageViewLayout multiImageView;


    public AlbumViewHolder(View itemView){
        super(itemView,8);
    }

    /**
     * This runs inside the super constructor, before this class's field initializers. The fields
     * have no initializers, so the values set here stay; adding an explicit "= null" to them would
     * erase these lookups.
     */
    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // The base constructor passes on whatever findViewById returned for R.id.viewStub, so this
        // fires when the item layout has no such stub.
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");
        viewStub.setLayoutResource(R.layout.viewstub_albumbody_class);
        View view = viewStub.inflate();
        multiImageView = (MultiImageViewLayout) view.findViewById(R.id.multi_image_view);
        llAlbumInfo = (LinearLayout) view.findViewById(R.id.ll_album_info);
        tvAlbumName = (TextView) view.findViewById(R.id.tv_album_name);
        ivAlbumCover = (ImageView) view.findViewById(R.id.iv_album_cover);
    }
}
