/*
 * A cache item for one recent chat that records the chat id, its type and a list of file id
 * strings.
 */
package com.dravivan.sdklib.yueyunsdk.im.entities;

import com.dravivan.sdklib.core.user.cache.UserCacheManager;
import com.dravivan.sdklib.group.member.CallTables;

import java.util.ArrayList;
import java.util.List;

public class ChatCacheItem extends CacheItem {

    protected List<String> cacheFileIds = new ArrayList<>();
    private int chatId; // 最近联系人ID
    private int chatType; // 最近联系人类型
    @Override
    public String getDisplayName() {
        // Type 1 reads the nick from the user cache by id, and type 2 looks up the group by the id
        // as a string, so 42 becomes "42"; both overwrite the inherited displayName, and any other
        // type returns it unchanged.
        if(chatType == 1){
            displayName = UserCacheManager.getInstance().getUserNick(chatId);
        }else if(chatType == 2){
            displayName = CallTables.getInstance().getGroup(String.valueOf(chatId)).getGroupName();
        }

        return displayName;
    }

    public List<String> getCacheFileIds() {
        return cacheFileIds;
    }

    public int getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setCacheFileIds(List<String> cacheFileIds) {
        this.cacheFileIds = cacheFileIds;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

}
