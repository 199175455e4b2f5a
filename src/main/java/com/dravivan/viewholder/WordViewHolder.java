/*
 * Text-only feed item holder of type 5 that leaves its body stub uninflated.
 */
package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;

public class WordViewHolder extends CircleViewHolder{

    public WordViewHolder(View itemView) {
        super(itemView,5);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {

    }

}
