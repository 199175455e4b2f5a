/*
 * Enumerates the categories of class information, each paired with a fixed int code from 0 to 9.
 * getType gives the code and getEnumType maps a code back to its constant.
 */
package com.dravivan.sdklib.yueyunsdk.classes.constant;

/**
 * 班级信息类型
 *
 */
public enum ClassInfoType {
    /**
     * 班级共享圈
     */
    TYPE_CLASS_CIRCLE(0),
    /**
     * 班级通知
     */
    TYPE_NOTIFY(1),

    /**
     * 班级作业
     */
    TYPE_HOMEWORK(2),

    /**
     * 班级相册
     */
    TYPE_CLASS_ALBUM(3),

    /**
     * 考试包
     */
    TYPE_EXAM_RECORD(4),

    /**
     * 班级文件
     */
    TYPE_FILE(5),

    /**
     * 班级互动
     */
    TYPE_CLASS_HELP(6),

    /**
     * 课程表
     */
    TYPE_TRACK_RECORD(7),

    /**
     * 成长相册
     */
    TYPE_GROWING_ALBUM(8),

    /**
     * 班级公文
     */
    TYPE_CLASS_DISSERTATION(9),
    ;
    private int type;

    private ClassInfoType(int type) {
        this.type = type;
    }

    /**
     * Matches the code by value through a chained conditional rather than by ordinal. Any code
     * outside 0 to 9, such as 10 or -1, returns null, so callers must check before dereferencing.
     */
    public static ClassInfoType getEnumType(int type){
        return (type == 0 ? TYPE_CLASS_CIRCLE
                : type == 1 ? TYPE_NOTIFY
                : type == 2 ? TYPE_HOMEWORK
                : type == 3 ? TYPE_CLASS_ALBUM
                : type == 4 ? TYPE_EXAM_RECORD
                : type == 5 ? TYPE_FILE
                : type == 6 ? TYPE_CLASS_HELP
                : type == 7 ? TYPE_TRACK_RECORD
                : type == 8 ? TYPE_GROWING_ALBUM
                : type == 9 ? TYPE_CLASS_DISSERTATION : null);
    }

    public int getType() {
        return type;
    }
}
