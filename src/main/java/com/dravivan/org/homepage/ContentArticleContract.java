/*
 * Declares the two sides of the home page's article feed: the presenter fetches article lists,
 * records browsing history and resolves org names, while the view receives org change notices and
 * list results.
 */
package com.dravivan.org.homepage;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;

/**
 * 首页加载内容文章
 */
public interface ContentArticleContract {

    interface Presenter extends BasePresenter {

        //获取新内容
        void  getContentNext(int count);

        //加载内容列表
        void  loadContentArticalDown(int orgCount, long orgCreateTime, int orgIsForward,boolean firstLoad);

        //插入历史记录
        void  insertBrowHistory(ContentArtical artical);

        //获组织名
        String getOrgName(String orgId);

    }


    /**
     * The view only receives results; each method takes what the presenter produced.
     */
    interface View extends BaseView<Presenter> {

        void    handleOrgChange(OrgChangeNotify notify);

        void  handleContentNextCallback(ContentArticalListCallback callback);

        void    handleOrgArticalListCallback(ContentArticalListCallback data);


    }

}
