package com.dravivan.sdklib.yueyunsdk.auth.entities;

import com.dravivan.sdklib.util.PinyinUtil;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;

/**
 * A user as the SDK knows it.
 */
public class UserEntity implements HavePinEntry, java.io.Serializable {
    /** Values of {@link #getSex()}. */
    public static final int SEX_UNKNOWN = 0, SEX_MALE = 1, SEX_FEMALE = 2;

    // protected: subclasses (GroupUserEntity) read them directly
    protected int userId;
    protected String userName;
    private String cellPhone;
    private int sex;
    private String signature;
    private String birthday;
    private String headFileId;
    private transient boolean selected;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    /** The name, or the id when the user has no name. */
    public String getUserNameOrIid() {
        return userName == null || userName.isEmpty() ? String.valueOf(userId) : userName;
    }

    /** {@link #SEX_UNKNOWN}, {@link #SEX_MALE} or {@link #SEX_FEMALE}. */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** Shown as male unless the user said female. */
    public boolean isMale() {
        return sex != SEX_FEMALE;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** As the user entered it, e.g. "2015-6-1"; null or empty when not known. */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /** File id of the head picture (file port / HTTP file id); null or empty when none was set. */
    public String getHeadFileId() {
        return headFileId;
    }

    public void setHeadFileId(String headFileId) {
        this.headFileId = headFileId;
    }

    public boolean isHasHead() {
        return headFileId != null && !headFileId.isEmpty();
    }

    /** Whether a list screen shows the user as chosen (screen state, not stored). */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The pinyin initials of the shown name (never empty), for sorting and the letter index. */
    @Override
    public String getPinyin() {
        return PinyinUtil.toPinyin(getUserNameOrIid());
    }

    /** When the user entered the group it was read for (ms; 0 when not known); GroupMemberDao sets it. */
    private long enterTimestamp;

    public long getEnterTimestamp() {
        return enterTimestamp;
    }

    public void setEnterTimestamp(long enterTimestamp) {
        this.enterTimestamp = enterTimestamp;
    }

    /** Users are the same when their ids are (whatever else the two objects hold). */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof UserEntity && ((UserEntity) o).userId == userId);
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
