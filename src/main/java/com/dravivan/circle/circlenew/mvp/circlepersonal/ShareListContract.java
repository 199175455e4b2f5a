package com.dravivan.circle.circlenew.mvp.circlepersonal;

import com.dravivan.circle.circlenew.mvp.CircleBasePresenter;
import com.dravivan.circle.circlenew.mvp.CircleBaseView;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.UserCircleUpdateNotify;

/**
 * One user's album of posts (ShareListActivity).
 */
public interface ShareListContract {

    interface View extends CircleBaseView {
        /** A page of posts came (any album's: filter by type and user). */
        void handleCircleListCallback(CircleListCallback circleListCallback);

        /** A post of some user's album changed. */
        void handleUserCircleUpdate(UserCircleUpdateNotify data);

        /** A post joined or left the circle. */
        void handleCircleChange(CircleChangeNotify circleChangeNotify);
    }

    interface Presenter extends CircleBasePresenter {
        void loadUserShareListUp(int userId);

        void loadUserShareListDown(int userId, long lastTimestamp);

        String getUserNick(int userId);
    }
}
