/*
 * Feed item holder with a file body. It passes type 7 to CircleViewHolder, whose constructor calls
 * initSubView to inflate the file layout into the stub and resolve the file icon, the name text
 * and the row container.
 */
package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;

public class FileViewHolder extends CircleViewHolder {

    public ImageView ivFileType;
    public TextView tvClassFile;
    public LinearLayout llClassFile;

    public FileViewHolder(View itemView){
        super(itemView,7);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // This fails fast because inflate needs a stub. A null here means the item layout has no
        // R.id.viewStub.
        if (viewStub == null)
            throw new IllegalArgumentException("viewStub is null...");
        viewStub.setLayoutResource(R.layout.viewstub_filebody_class);
        View view = viewStub.inflate();
        ivFileType = (ImageView) view.findViewById(R.id.iv_file_type);
        tvClassFile = (TextView) view.findViewById(R.id.tv_class_file);
        llClassFile = (LinearLayout) view.findViewById(R.id.ll_class_file);
    }
}
