package com.dravivan.sdklib.yueyunsdk.content;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.common.IBaseService;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;

/**
 * @类描述： 内容服务相关
 */
public interface IContentService extends IBaseService {

    /**
     * 获取数据
     * @param curType
     * @param lastRefreshTime
     * @param pageSize
     * @param isRefresh
     * @param callBack
     */
    void getContentArticals(int curType, long lastRefreshTime, int pageSize, boolean isRefresh, INotifyCallBack<ContentArticalListCallback> callBack);

    /**
     * 填充递送到置顶
     * @param curType
     * @param callBack
     */
    void getContentNext(int curType, INotifyCallBack<ContentArticalListCallback> callBack);


    /**
     * 注册推荐案列回调
     * @param callback
     */
    void registRecommend(INotifyCallBack<ClassInfoChangeNotify> callback);


    /**
     * 去掉注册
     * @param callback
     */
    void unRegistRecommend(INotifyCallBack<ClassInfoChangeNotify> callback);

    /**
     *
     * @param type 0:推荐; 1:专栏
     * @param timestamp 专栏:0 推荐:  0 点击查看2~3, 否则 为1级置顶内容的时间
     * @param size 每次分页加载3条
     * @param callback
     */
    void reqHandContent(int type, long timestamp, int size, INotifyCallBack callback);


    /**
     * Subscription push and hot push each have their own switch. This getter pairs with
     * configSubPush, and getHotPush pairs with configHotPush.
     */
    boolean getSubPush();

    boolean getHotPush();

    void configSubPush(boolean isOpen);

    void configHotPush(boolean isOpen);


    boolean isAutoRefresh();
}
