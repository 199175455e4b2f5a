/*
 * Defines the wire identifiers of the class module: one module byte, one byte per command, a few
 * locally numbered custom events, and int function and notify ids built from them. Each int id
 * puts the module byte in the top eight bits and the command or custom number in the low bits, so
 * FUNC_ID_BASE is 0x21 << 24 = 0x21000000 and FUNC_ID_CMD_XH_CLS_CREATE is 0x21000000 | 0x11 =
 * 0x21000011. Only some command bytes get a matching FUNC_ID constant; the rest appear only as raw
 * bytes. Every member is a compile-time constant, so code that uses one holds an inlined copy and
 * must be recompiled when a value changes.
 */
package com.dravivan.sdklib.yueyunsdk.classes.constant;

/**
 * Command bytes must stay within 0x00 to 0x7F, because a byte is sign-extended when ORed into an
 * int. A value such as (byte)0x80 would become 0xFFFFFF80 and overwrite the module bits. The
 * custom ids 117 to 120 (0x75 to 0x78) lie above the highest command byte here, 0x6A, so the
 * notify ids built from them differ from every FUNC_ID in this interface. Several commands are
 * declared out of numeric order, for example 0x27 before 0x26 and 0x66 to 0x6A before 0x62, so
 * check a new value against the others by value, not by position.
 */
public interface ClassDefine {


    /**
     * 班级模块ID
     */
    final byte MOD_XH = 0x21;

    /**
     * 同步班级信息
     */
    final byte CMD_XH_CLS_SYNC = 0x10;


    /**
     * 创建班级
     */
    final byte CMD_XH_CLS_CREATE = 0x11;


    /**
     * 班级成员变更
     */
    final byte CMD_XH_CLS_MD = 0x12;


    /**
     * 班级信息（含成员）查询
     */
    final byte CMD_XH_CLS_DATA = 0x13;


    /**
     * 班级信息查询----不包括成员信息
     */
    final byte CMD_XH_CLS_DATA1 = 0x14;


    /**
     * 搜索学校(新)
     */
    final byte CMD_XH_SEA_SCH = 0x15;


    /**
     * 新增学校（有特权权限）
     */
    final byte CMD_XH_ADD_SCH = 0x16;


    /**
     * 绑定学生(关联班级时使用)
     */
    final byte CMD_XH_BIND_STU = 0x17;


    /**
     * 绑定学生-创建（关联班级时使用）
     */
    final byte CMD_XH_BIND_STU1 = 0x18;


    /**
     * 修改名称，年级，学期
     */
    final byte CMD_XH_MD_NK = 0x19;


    /**
     * 班级变更
     */
    final byte CMD_XH_CLS_CHANGE = 0x1A;


    /**
     * 班级成员变更（含班级变更)
     */
    final byte CMD_XH_CLS_USER = 0x1B;


    /**
     * 班级成员信息查询
     */
    final byte CMD_XH_CLS_USER1 = 0x1C;


    /**
     * 邀请关联班级
     */
    final byte CMD_XH_INV_ADD_CLS = 0x1D;

    /**
     * 邀请推送
     */
    final byte CMD_XH_INV_PUSH = 0x1E;

    /**
     * 考试包
     */
    final byte CMD_XH_ADD_EXAM_PUSH = 0x1F;

    /**
     * 考试包查询
     */
    final byte CMD_XH_EXAM_USER = 0x20;

    /**
     * 搜索班级
     */
    final byte CMD_XH_SEA_CLS = 0x21;

    /**
     * 成绩提交
     */
    final byte CMD_XH_CT_REPORT = 0x22;

    /**
     * 已读推送
     */
    final byte CMD_XH_CT_READ_PUSH = 0x23;

    /**
     * 班级绑定
     */
    final byte CMD_XH_HK_RELE = 0x24;

    /**
     * 班级分享推送
     */
    final byte CMD_XH_HK_PUSH = 0x25;

    /**
     * 班级分类查询
     */
    final byte CMD_XH_GET_HK = 0x27;

    /**
     * 班级分类列表查询
     */
    final byte CMD_XH_HK_LIST = 0x26;

    /**
     * 班级通知发布
     */
    final byte CMD_XH_RELE_NOTI = 0x28;

    /**
     * 班级通知推送
     */
    final byte CMD_XH_NOTI_PUSH = 0x29;

    /**
     * 同步班级通知
     */
    final byte CMD_XH_NOTI_SUNC = 0x2A;

    /**
     * 查询所有通知
     */
    final byte CMD_XH_NOTI_GET_ALL = 0x2B;

    /**
     * 查询通知内容
     */
    final byte CMD_XH_NOTI_GET = 0x2C;

    /**
     * 发布班级照片
     */
    final byte CMD_XH_RELE_PHO = 0x2D;

    /**
     * 班级照片推送
     */
    final byte CMD_XH_RELE_PHO_PUSH = 0x2E;

    /**
     * 同步班级照片
     */
    final byte CMD_XH_RELE_PHO_SYNC = 0x2F;

    /**
     * 照片上传
     */
    final byte CMD_XH_PHO_UPLOAD_PIC = 0x30;

    /**
     * 通知进度
     */
    final byte CMD_XH_PHO_NOTICE = 0x31;

    /**
     * 获取班级照片
     */
    final byte CMD_XH_PHO_GET_PIC = 0x32;

    /**
     * 班级资料章节创建 删除 修改
     */
    final byte CMD_XH_CLS_ASSI = 0x33;

    /**
     * 组织机构
     */
    final byte CMD_XH_ORG = 0x34;

    /**
     * 批量导入
     */
    final byte CMD_XH_DATA_DEL = 0x35;

    /**
     * 发送 共享圈
     */
    final byte CMD_XH_CIR_RELE = 0x36;

    /**
     * 共享圈推送
     */
    final byte CMD_XH_CIR_PUSH = 0x37;

    /**
     * 共享圈同步
     */
    final byte CMD_XH_CIR_SYNC = 0x38;

    /**
     * 获取共享圈
     */
    final byte CMD_XH_CIR_GET_ALL = 0x39;

    /**
     * 共享圈点赞
     */
    final byte CMD_XH_CIR_ZAN = 0x3A;

    /**
     * 共享圈点赞推送
     */
    final byte CMD_XH_CIR_ZAN_PUSH = 0x3B;

    /**
     * 共享圈点赞查询
     */
    final byte CMD_XH_CIR_ZAN_GET = 0x3C;

    /**
     * 待审核用户查询
     */
    final byte CMD_XH_WAIT_AU_LIST = 0x3D;

    /**
     * 创建者移除班级成员
     */
    final byte CMD_XH_RELE_USER = 0x3E;

    /**
     * 共享圈详情
     */
    final byte CMD_XH_CIRCLE_DETAIL = 0x3F;

    /**
     * 测试推送
     */
    final byte CMD_XH_TEST_PUSH = 0x40;

    /**
     * 测试系统
     */
    final byte CMD_XH_TEST_GET = 0x41;

    /**
     * 试卷信息参数
     */
    final byte CMD_XH_TEST_PAR = 0x42;

    /**
     * 班级成员删除
     */
    final byte CMD_XH_DEL_CLS_USER = 0x43;

    /**
     * 班级发现
     */
    final byte CMD_XH_CLS_DIS = 0x44;

    /**
     * 班级资料推送
     */
    final byte CMD_XH_CLS_FILE_PUSH = 0x46;

    /**
     * 班级资料同步
     */
    final byte CMD_XH_CLS_FILE_SYNC = 0x47;

    /**
     * 班级成员同步
     */
    final byte CMD_XH_CLS_STU_SYNC = 0x48;

    /**
     * 老师资料同步
     */
    final byte CMD_XH_TEA_DATA_SYNC = 0x49;

    /**
     * 活动列表推送
     */
    final byte CMD_XH_ACTIVI_PUSH = 0x51;

    /**
     * 活动详情 含有活动成员
     */
    final byte CMD_XH_ACTIVI_DETAIL = 0x52;

    /**
     * 活动参与者提交提交
     */
    final byte CMD_XH_ACTIVI_SUBMIT = 0x53;

    /**
     * 产品测试数据
     */
    final byte CMD_XH_PRODUCT_DATA = 0x55;

    /**
     * 成绩单提交
     */
    final byte CMD_XH_REMPORT_SUBMIT = 0x54;

    /**
     * 学校通知
     */
    final byte CMD_XH_SCH_NOTICE = 0x56;

    /**
     * 学校校友圈
     */
    final byte CMD_XH_SCH_ALUMNI = 0x57;

    /**
     * 推荐班级
     */
    final byte CMD_XH_RMD_CLS = 0x59;

    /**
     * 查询班级
     */
    final byte CMD_XH_SEARCH_CLS = 0x5A;

    /**
     * 题单列表上传
     */
    final byte CMD_XH_CLS_TOPIC_SUBMIT = 0x66;

    /**
     * 题单列表查询
     */
    final byte CMD_XH_CLS_TOPIC_LIST = 0x67;

    /**
     * 题单列表推送
     */
    final byte CMD_XH_CLS_TOPIC_PUSH = 0x68;

    /**
     * 题单删除推送
     */
    final byte CMD_XH_CLS_CIR_DEL = 0x69;

    /**
     * 题单变更推送
     */
    final byte CMD_XH_CLS_CIR_CHANGE_PUSH = 0x6A;
    /**
     * 部门同步
     */
    final byte CMD_XH_CLS_DEP_SYNC = 0x62;


    /**
     * 毕业去向数据
     */
    final byte CMD_XH_DEP_ALL_DATA = 0x63;

    /**
     * 部门信息查询
     */
    final byte CMD_XH_DEP_DATA = 0x64;

    /**
     * 毕业去向变更接口
     */
    final byte CMD_XH_DEP_CHANGE = 0x65;

    /**
     * 毕业去向推送
     */
    final byte CMD_XH_GWP_PUSH = 0x5F;

    /**
     * 毕业去向变更提交接口
     */
    final byte CMD_XH_GWP_SUB = 0x5E;

    /**
     * 毕业去向查询接口
     */
    final byte CMD_XH_GWP_GET = 0x60;

    /**
     * 毕业去向审核及更新状态接口
     */
    final byte CMD_XH_GWP_UPDATE = 0x61;
    /**
     * 档案资料上传
     */
    final byte CMD_XH_GET_ARCHIVES = 0x5C;

    /**
     * 档案资料变更
     */
    final byte CMD_XH_ARCHIVES_CLS = 0x5B;

    //=================custom id===================//
    //班级资料变更
    final int CUSTOM_CLASS_INFO_CHANGE = 117;
    //班级相册变更
    final int CUSTOM_CLASS_ALBUM_CHANGE = 118;
    //班级共享圈变更
    final int CUSTOM_CLASS_CIRCLE_CHANGE = 119;
    //下载文件
    final int DOWNLOAD_FILE = 120;

    //=================func id===================//
    //---------------------模块ID------------------------------//
    final int FUNC_ID_BASE = (MOD_XH << 24);
    //---------------------------查询班级带班级成员------------//
    final int FUNC_ID_CMD_XH_CLS_SYNC = FUNC_ID_BASE | CMD_XH_CLS_SYNC;
    //---------------------------创建班级------------//
    final int FUNC_ID_CMD_XH_CLS_CREATE = FUNC_ID_BASE | CMD_XH_CLS_CREATE;
    //---------------------------班级成员变更------------//
    final int FUNC_ID_CMD_XH_CLS_MD = FUNC_ID_BASE | CMD_XH_CLS_MD;
    //---------------------------班级信息查询（不含成员）------------//
    final int FUNC_ID_CMD_XH_CLS_DATA1 = FUNC_ID_BASE | CMD_XH_CLS_DATA1;
    //---------------------------搜索学校(新)------------//
    final int FUNC_ID_CMD_XH_SEA_SCH = FUNC_ID_BASE | CMD_XH_SEA_SCH;
    //---------------------------新增学校（有特权权限）------------//
    final int FUNC_ID_CMD_XH_ADD_SCH = FUNC_ID_BASE | CMD_XH_ADD_SCH;
    //---------------------------绑定学生(关联班级时使用)------------//
    final int FUNC_ID_CMD_XH_BIND_STU = FUNC_ID_BASE | CMD_XH_BIND_STU;
    //---------------------------绑定学生-创建（关联班级时使用）------------//
    final int FUNC_ID_CMD_XH_BIND_STU1 = FUNC_ID_BASE | CMD_XH_BIND_STU1;
    //---------------------------修改名称，年级，学期------------//
    final int FUNC_ID_CMD_XH_MD_NK = FUNC_ID_BASE | CMD_XH_MD_NK;
    //---------------------------班级变更------------//
    final int FUNC_ID_CMD_XH_CLS_CHANGE = FUNC_ID_BASE | CMD_XH_CLS_CHANGE;
    //---------------------------班级成员变更（含班级变更)------------//
    final int FUNC_ID_CMD_XH_CLS_USER = FUNC_ID_BASE | CMD_XH_CLS_USER;
    //---------------------------班级成员信息查询------------//
    final int FUNC_ID_CMD_XH_CLS_USER1 = FUNC_ID_BASE | CMD_XH_CLS_USER1;
    //---------------------------邀请关联班级------------//
    final int FUNC_ID_CMD_XH_INV_ADD_CLS = FUNC_ID_BASE | CMD_XH_INV_ADD_CLS;
    //---------------------------考试包------------//
    final int FUNC_ID_CMD_XH_ADD_EXAM_PUSH = FUNC_ID_BASE | CMD_XH_ADD_EXAM_PUSH;
    //---------------------------考试包查询------------//
    final int FUNC_ID_CMD_XH_EXAM_USER = FUNC_ID_BASE | CMD_XH_EXAM_USER;
    //---------------------------搜索班级------------//
    final int FUNC_ID_CMD_XH_SEA_CLS = FUNC_ID_BASE | CMD_XH_SEA_CLS;

    //--------------------------成绩提交--------------------------//
    final int FUNC_ID_CMD_XH_CT_REPORT = FUNC_ID_BASE | CMD_XH_CT_REPORT;
    //--------------------------已读推送------------------------//
    final int FUNC_ID_CMD_XH_CT_READ_PUSH = FUNC_ID_BASE | CMD_XH_CT_READ_PUSH;
    //--------------------------班级绑定------------------------//
    final int FUNC_ID_CMD_XH_HK_RELE = FUNC_ID_BASE | CMD_XH_HK_RELE;
    //--------------------------班级发现------------------------//
    final int FUNC_ID_CMD_XH_CLS_DIS = FUNC_ID_BASE | CMD_XH_CLS_DIS;
    //--------------------------班级分类查询--------------------//
    final int FUNC_ID_CMD_XH_HK_LIST = FUNC_ID_BASE | CMD_XH_HK_LIST;
    //--------------------------班级通知发布--------------------//
    final int FUNC_ID_CMD_XH_RELE_NOTI = FUNC_ID_BASE | CMD_XH_RELE_NOTI;
    //--------------------------班级照片发布--------------------//
    final int FUNC_ID_CMD_XH_RELE_PHO = FUNC_ID_BASE | CMD_XH_RELE_PHO;
    //---------------------------班级照片同步-------------------//
    final int FUNC_ID_CMD_XH_RELE_PHO_SYNC = FUNC_ID_BASE | CMD_XH_RELE_PHO_SYNC;
    //----------------------------获取班级照片------------------//
    final int FUNC_ID_CMD_XH_PHO_GET_PIC = FUNC_ID_BASE | CMD_XH_PHO_GET_PIC;

    //-----------------------------组织结构-----------------------//
    final int FUNC_ID_CMD_XH_ORG = FUNC_ID_BASE | CMD_XH_ORG;
    //--------------------------发送共享圈------------------------//
    final int FUNC_ID_CMD_XH_CIR_RELE = FUNC_ID_BASE | CMD_XH_CIR_RELE;
    //--------------------------共享圈同步------------------------//
    final int FUNC_ID_CMD_XH_CIR_SYNC = FUNC_ID_BASE | CMD_XH_CIR_SYNC;
    //--------------------------创建者移除班级成员------------------------//
    final int FUNC_ID_CMD_XH_RELE_USER = FUNC_ID_BASE | CMD_XH_RELE_USER;
    //---------------------------班级成员删除-------------------//
    final int FUNC_ID_CMD_XH_DEL_CLS_USER = FUNC_ID_BASE | CMD_XH_DEL_CLS_USER;
    //--------------------共享圈详情----------------//
    final int FUNC_ID_CMD_XH_CIRCLE_DETAIL = FUNC_ID_BASE | CMD_XH_CIRCLE_DETAIL;
    //----------------测试系统-------------//
    final int FUNC_ID_CMD_XH_TEST_GET = FUNC_ID_BASE | CMD_XH_TEST_GET;
    //----------------试卷详情-------------//
    final int FUNC_ID_CMD_XH_TEST_PAR = FUNC_ID_BASE | CMD_XH_TEST_PAR;
    //-----------------待审核列表------------//
    final int FUNC_ID_CMD_XH_WAIT_AU_LIST = FUNC_ID_BASE | CMD_XH_WAIT_AU_LIST;

    //------------------活动列表推送------------//
    final int FUNC_ID_CMD_XH_ACTIVI_PUSH = FUNC_ID_BASE | CMD_XH_ACTIVI_PUSH;
    //------------------活动详情------------//
    final int FUNC_ID_CMD_XH_ACTIVI_DETAIL = FUNC_ID_BASE | CMD_XH_ACTIVI_DETAIL;
    //-------------------活动提交---------------//
    final int FUNC_ID_CMD_XH_ACTIVI_SUBMIT = FUNC_ID_BASE | CMD_XH_ACTIVI_SUBMIT;
    //----产品测试数据--------//
    final int FUNC_ID_CMD_XH_PRODUCT_DATA = FUNC_ID_BASE | CMD_XH_PRODUCT_DATA;
    //----成绩单提交--------//
    final int FUNC_ID_CMD_XH_REMPORT_SUBMIT = FUNC_ID_BASE | CMD_XH_REMPORT_SUBMIT;
    //----学校通知--------//
    final int FUNC_ID_CMD_XH_SCH_NOTICE = FUNC_ID_BASE | CMD_XH_SCH_NOTICE;
    //----学校校友圈--------//
    final int FUNC_ID_CMD_XH_SCH_ALUMNI = FUNC_ID_BASE | CMD_XH_SCH_ALUMNI;
    //----推荐班级--------//
    final int FUNC_ID_CMD_XH_RMD_CLS = FUNC_ID_BASE | CMD_XH_RMD_CLS;
    //----查询班级--------//
    final int FUNC_ID_CMD_XH_SEARCH_CLS = FUNC_ID_BASE | CMD_XH_SEARCH_CLS;
    //----班级部门同步--------//
    final int FUNC_ID_CMD_XH_CLS_DEP_SYNC = FUNC_ID_BASE | CMD_XH_CLS_DEP_SYNC;
    //----班级资料同步--------//
    final int FUNC_ID_CMD_XH_CLS_FILE_SYNC = FUNC_ID_BASE | CMD_XH_CLS_FILE_SYNC;
    //----班级成员同步--------//
    final int FUNC_ID_CMD_XH_CLS_STU_SYNC = FUNC_ID_BASE | CMD_XH_CLS_STU_SYNC;
    //----老师资料同步--------//
    final int FUNC_ID_CMD_XH_TEA_DATA_SYNC = FUNC_ID_BASE | CMD_XH_TEA_DATA_SYNC;
    //----教学计划--------//
    final int FUNC_ID_CMD_XH_CLS_TOPIC_SUBMIT = FUNC_ID_BASE | CMD_XH_CLS_TOPIC_SUBMIT;
    //----教学计划查询--------//
    final int FUNC_ID_CMD_XH_CLS_TOPIC_LIST = FUNC_ID_BASE | CMD_XH_CLS_TOPIC_LIST;
    //----教学计划删除推送--------//
    final int FUNC_ID_CMD_XH_CLS_CIR_DEL = FUNC_ID_BASE | CMD_XH_CLS_CIR_DEL;
    //----教学计划变更推送--------//
    final int FUNC_ID_CMD_XH_CLS_CIR_CHANGE_PUSH = FUNC_ID_BASE | CMD_XH_CLS_CIR_CHANGE_PUSH;

    //----毕业去向变更接口--------//
    final int FUNC_ID_CMD_XH_GWP_UPDATE = FUNC_ID_BASE | CMD_XH_GWP_UPDATE;
    //----毕业去向数据--------//
    final int FUNC_ID_CMD_XH_DEP_ALL_DATA = FUNC_ID_BASE | CMD_XH_DEP_ALL_DATA;

    /**
     * Department information query id: 0x21000000 | 0x64 = 0x21000064. It sits among the
     * graduation-destination ids but carries the department-query command byte.
     */
    final int FUNC_ID_CMD_XH_DEP_DATA = FUNC_ID_BASE | CMD_XH_DEP_DATA;

    //=================Notify id===================//
    //班级资料变更
    final int NOTIFY_ID_CLASS_INFO_CHANGE = FUNC_ID_BASE | CUSTOM_CLASS_INFO_CHANGE;
    //班级相册变更
    final int NOTIFY_ID_CLASS_ALBUM_CHANGE = FUNC_ID_BASE | CUSTOM_CLASS_ALBUM_CHANGE;
    //班级共享圈变更
    final int NOTIFY_ID_CLASS_CIRCLE_CHANGE = FUNC_ID_BASE | CUSTOM_CLASS_CIRCLE_CHANGE;

    //下载文件
    final int NOTIFY_ID_DOWNLOAD_FILE = FUNC_ID_BASE | DOWNLOAD_FILE;
}
