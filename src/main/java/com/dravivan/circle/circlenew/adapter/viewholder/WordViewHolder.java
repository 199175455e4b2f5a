/*
 * View holder for type 5 items; initSubView adds no extra body, so the stub it gets stays
 * uninflated.
 */
package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

public class WordViewHolder extends CircleViewHolder{

    public WordViewHolder(View itemView) {
        super(itemView, 5);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {

    }
}
