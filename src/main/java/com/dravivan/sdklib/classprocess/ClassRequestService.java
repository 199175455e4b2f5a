/*
 * Implements the class module's client side in three layers. Request methods build a JSON payload
 * with obj and send it through req, which fixes the module id and puts the class id in the dstId
 * slot. Some wrap the caller's callback with typed to turn the reply UIData into a page object.
 * circlePage, albumPage and getAlbumPics instead answer from the local store once the reply has
 * come. Publish methods first upload attachments one at a time through uploadThen and uploadNext,
 * then send wireFiles copies that carry server ids. Query, flag and listener methods read
 * ClassDataManager tables, read and write per-account SharedPreferences flags, or register
 * callbacks by notify id in the shared ClassShareState.
 */
package com.dravivan.sdklib.classprocess;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.sdklib.impl.classes.ClassJson;
import com.dravivan.sdklib.impl.classes.db.ClassDataManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.IClassService;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicsSyncBean;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAfficheListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHelpEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHomeWorkListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoFlowCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingPathCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The class module's API (IClassService): each req/get method sends its command of mid 33
 * (ClassCid; payloads in stubs/PROTOCOL.md, "Class, mid 33") and ClassServiceProcess answers it;
 * each query method reads the local store (ClassDataManager) that ClassServiceProcess fills.
 * Requests about one class carry its id as the message's dstId, and the reply comes back with it
 * as srcId (fiid). Files in a publish request are uploaded first (file port) and sent by their
 * server ids.
 */
public class ClassRequestService extends BaseService implements IClassService {
    /** Error code of a callback when an attached file could not be uploaded. */
    public static final int CODE_UPLOAD_FAILED = -3;
    /**
     * Items per page. It is the "count" of most list requests and the size of the circle and feed
     * pages read from the store. reqFileList also uses it when the caller gives no positive count.
     */
    private static final int PAGE = 10;
    /**
     * Pictures per store page in getAlbumPics.
     */
    private static final int PIC_PAGE = 100;
    /**
     * SharedPreferences file for the flags below. Each key is prefixed with the signed-in user's
     * id, so several accounts on one device keep separate flags.
     */
    private static final String PREFS = "yueyun_class";

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * reference before the constructor has finished.
     */
    private static volatile ClassRequestService instance;

    private ClassRequestService() {
    }

    public static ClassRequestService getInstance() {
        // The first check, without the lock, keeps later calls cheap. The second check, under the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ClassRequestService.class) {
                if (instance == null) {
                    instance = new ClassRequestService();
                }
            }
        }
        return instance;
    }

    @Override
    public int getServiceId() {
        // The module id, 0x21, the same mid that every req in this class sends.
        return ClassCid.MID;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        // Notifiers, the sync flag and in-flight user requests live in the ClassShareState
        // singleton, not in this service.
        return ClassShareState.getInstance();
    }

    private ClassShareState share() {
        // Typed shorthand for the same singleton that getServiceShare returns.
        return ClassShareState.getInstance();
    }

    // ------------------------------------------------------------------ helpers

    /** {k1: v1, ...}; lists, entities and nulls go through Gson. */
    static String obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Walks the arguments as key-value pairs. An odd trailing argument has no value and is
        // dropped. A key that is not a String fails the cast with ClassCastException.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            // A null value leaves the key out entirely instead of writing JSON null. For example,
            // obj("classId", 5, "content", null) gives {"classId":5}. This is how a dissertation's
            // missing content or a growing entry's null files are left out.
            if (v == null) {
                continue;
            }
            // Numbers, booleans and strings become JSON primitives directly. Lists and entities
            // are turned into trees by the module's Gson.
            if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v instanceof String) {
                o.addProperty(k, (String) v);
            } else {
                o.add(k, ClassJson.gson().toJsonTree(v));
            }
        }
        return o.toString();
    }

    /** Sends cid about classId (the message's dstId; 0 when none). */
    private void req(int cid, int classId, String json, Object param, INotifyCallBack callBack) {
        // The third argument is always 0 in this class. param is the extra object send takes
        // alongside the JSON; callers here pass ids, pairs, beans or a prepared entity.
        send(ClassCid.MID, cid, 0, classId, json, param, callBack);
    }

    private static void onMain(Runnable r) {
        // Handler.post queues the work on the main looper, so even a call made on the main thread
        // runs later, not inline.
        HandlerUtil.getMainHandler().post(r);
    }

    private static void post(final INotifyCallBack callBack, final Object data) {
        // A null callback is accepted and simply gets nothing.
        if (callBack != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callBack.notifyCallBack(data);
                }
            });
        }
    }

    /** Turns a reply (UIData) into the typed result a caller gets. */
    private interface Convert<T> {
        T convert(UIData data);
    }

    @SuppressWarnings("unchecked")
    private static <T> INotifyCallBack<UIData> typed(final INotifyCallBack<T> callBack, final Convert<T> convert) {
        // With no caller callback, the request goes out with no callback at all and the Convert
        // never runs. So getGrowingAlbumList's store save, which sits inside its Convert, happens
        // only when a callback is given.
        if (callBack == null) {
            return null;
        }
        return new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                // Conversion and delivery run on whichever thread calls the wrapped callback;
                // nothing here moves them to the main thread.
                callBack.notifyCallBack(convert.convert(data));
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> listOf(UIData data) {
        Object o = data == null ? null : data.getData();
        // Anything that is not a List, including a null reply or null data, becomes a new empty
        // list, so converters never pass null. The cast does not check element types.
        return o instanceof List ? (List<T>) o : new ArrayList<T>();
    }

    private static int err(UIData d) {
        // A null reply counts as SdkDefine.SEND_ERROR. Otherwise the reply's own code is used,
        // which the converters below treat as success when it is 0.
        return d == null ? SdkDefine.SEND_ERROR : d.getErrorCode();
    }

    private static String nonNull(String s) {
        // Lets the search requests call trim() without their own null check.
        return s == null ? "" : s;
    }

    private SharedPreferences prefs() {
        // Null before the client has an app context. In that case flag returns its fallback and
        // setFlag writes nothing.
        Context context = YueyunClient.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean flag(String key, boolean fallback) {
        SharedPreferences p = prefs();
        // Key example: with self id 1001, flag("class_push", false) reads "1001_class_push" and
        // returns false if it is unset.
        return p == null ? fallback : p.getBoolean(YueyunClient.getSelfId() + "_" + key, fallback);
    }

    private void setFlag(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) {
            // apply() writes to disk in the background, but the new value can be read at once from
            // the same preferences.
            p.edit().putBoolean(YueyunClient.getSelfId() + "_" + key, value).apply();
        }
    }

    /** Hands obj to each listener of funcId on the main thread (as the reply side's notifyUIObj). */
    private void notifyListeners(int funcId, Object obj) {
        // The notifiers map each notify id to the Vector of callbacks registered for it. No entry
        // means no one is listening.
        java.util.Vector<INotifyCallBack> list = getServiceShare().getNotifiers().get(funcId);
        if (list == null) {
            return;
        }
        // Iterates over a copy, so a listener that registers or unregisters meanwhile cannot break
        // the loop. Each delivery is posted to the main thread on its own.
        for (INotifyCallBack callBack : new ArrayList<>(list)) {
            post(callBack, obj);
        }
    }

    /** The local file of an attachment not yet uploaded, or null. */
    private static File localFile(FileParam f) {
        // Nothing to upload when there is no attachment or it is already uploaded.
        if (f == null || f.getUpStatus() == FileParam.UP_DONE) {
            return null;
        }
        // First choice: an explicit path that names an existing regular file.
        if (!TextUtils.isEmpty(f.getPath()) && new File(f.getPath()).isFile()) {
            return new File(f.getPath());
        }
        if (!TextUtils.isEmpty(f.getFileName())) {
            // Next: a file name that is itself an absolute path to an existing file.
            if (new File(f.getFileName()).isAbsolute() && new File(f.getFileName()).isFile()) {
                return new File(f.getFileName());
            }
            try {
                // Last: the name looked up in the user's file folder through YFileHelper. A
                // RuntimeException there is swallowed, and the attachment then counts as not
                // local.
                File byName = new File(YFileHelper.getPathByName(f.getFileName()));
                if (byName.isFile()) {
                    return byName;
                }
            } catch (RuntimeException ignored) {
                // no app context
            }
        }
        // uploadThen skips an attachment that gives null here, and wireFiles sends whatever id it
        // already has.
        return null;
    }

    /**
     * Uploads each attachment that lies in a local file and is not uploaded yet (in order), sets
     * its server id, then runs then; on a failed upload the callback gets CODE_UPLOAD_FAILED
     * under funcId instead.
     */
    private void uploadThen(final List<FileParam> files, final int funcId, final INotifyCallBack callBack,
                            final Runnable then) {
        // Builds the queue in list order: each attachment that needs uploading, then its video
        // thumbnail if that needs uploading too. A thumbnail is queued even when its video is
        // already uploaded.
        final List<FileParam> todo = new ArrayList<>();
        if (files != null) {
            for (FileParam f : files) {
                if (f != null && localFile(f) != null) {
                    todo.add(f);
                }
                if (f != null && f.getVideoThumbFileParam() != null && localFile(f.getVideoThumbFileParam()) != null) {
                    todo.add(f.getVideoThumbFileParam());
                }
            }
        }
        // With nothing to upload, then runs at once on the calling thread.
        uploadNext(todo, 0, funcId, callBack, then);
    }

    private void uploadNext(final List<FileParam> todo, final int index, final int funcId,
                            final INotifyCallBack callBack, final Runnable then) {
        // End of the queue. then runs on the thread of the last onSuccess, or on the caller's
        // thread when the queue was empty.
        if (index >= todo.size()) {
            then.run();
            return;
        }
        final FileParam f = todo.get(index);
        // The local file is found again by the same rules localFile used when the queue was built.
        File file = localFile(f);
        // The transfer is keyed by the attachment's current id, or by its file name when it has no
        // id.
        String localId = TextUtils.isEmpty(f.getFileId()) ? file.getName() : f.getFileId();
        // Uploads under the "class" category. The observer below continues the chain.
        YueyunClient.getFTransManager().upload(localId, "class", f.getFileType(), file.getAbsolutePath(), new FTransObserver() {
            @Override
            public void onSuccess(FileTransferParam param, int code) {
                // Replaces the local id with the server's id and marks the file done. wireFiles
                // then sends the server id, and a later retry skips this file.
                f.setFileId(param.getRealUploadfileId());
                f.setUpStatus(FileParam.UP_DONE);
                // Removes the finished task from the transfer manager's list.
                YueyunClient.getFTransManager().delelteOneSuccessTask(param.getFileId());
                // Only one upload runs at a time; the next one starts from this callback.
                uploadNext(todo, index + 1, funcId, callBack, then);
            }

            @Override
            public void onFailure(FileTransferParam param, int errorCode) {
                // The chain stops here: then never runs, so the request is never sent. Files
                // uploaded before this one keep UP_DONE, so calling the publish again uploads only
                // the remaining files.
                f.setUpStatus(FileParam.UP_FAILED);
                if (callBack != null) {
                    // Reported through callbackUICustom under the publish's function id, so the
                    // caller hears of it through the same callback a reply would have used.
                    callbackUICustom(funcId, CODE_UPLOAD_FAILED, callBack);
                }
            }

            @Override
            public void onProgress(FileTransferParam param, long current, long total) {
            }

            @Override
            public void onCancel(FileTransferParam param, int code) {
                // A cancelled upload is handled exactly like a failed one.
                onFailure(param, code);
            }

            @Override
            public void onOtherEvent(FileTransferParam param, int eventCode) {
            }
        });
    }

    /** The files without local-only fields, as a request carries them. */
    private static List<FileParam> wireFiles(List<FileParam> files) {
        // Builds new FileParam copies, so the caller's attachments keep their paths and local
        // fields.
        List<FileParam> out = new ArrayList<>();
        // A null list gives an empty list, so "files" goes out as [] instead of being left out.
        if (files == null) {
            return out;
        }
        for (FileParam f : files) {
            if (f == null) {
                continue;
            }
            // Only the last part of the name is sent: "/sdcard/DCIM/a.jpg" becomes "a.jpg". The id
            // is whatever uploadNext left, which by then is the server id.
            FileParam w = new FileParam(f.getFileId(), f.getFileName() == null ? null : new File(f.getFileName()).getName(), f.getFileType());
            w.setDuration(f.getDuration());
            w.setPicW(f.getPicW());
            w.setPicH(f.getPicH());
            w.setFileSize(f.getFileSize());
            // Every file sent is marked done, whatever the source's status was.
            w.setUpStatus(FileParam.UP_DONE);
            if (f.getVideoThumbFileParam() != null) {
                FileParam t = f.getVideoThumbFileParam();
                // The thumbnail copy carries only id, short name and type. It has none of the size
                // or picture fields of the main file.
                FileParam wt = new FileParam(t.getFileId(), t.getFileName() == null ? null : new File(t.getFileName()).getName(), t.getFileType());
                wt.setUpStatus(FileParam.UP_DONE);
                w.setVideoThumbFileParam(wt);
            }
            out.add(w);
        }
        return out;
    }

    // ------------------------------------------------------------------ class list and classes

    /** My classes, and with them my children (who change when I join a class with one). */
    @Override
    public void syncClassList(INotifyCallBack callback) {
        // The flag is set before sending, so the sync is already marked as running when the reply
        // is processed.
        share().setSyncing(true);
        req(ClassCid.SYNC, 0, "{}", null, callback);
        // Also refreshes my related users (the children), with no callback of its own.
        req(ClassCid.ABOUT_USERS, 0, "{}", null, null);
    }

    /** My classes again (the same sync as syncClassList). */
    @Override
    public void reqClassList(INotifyCallBack callback) {
        syncClassList(callback);
    }

    @Override
    public void reqBatchGetClassList(List<ClassEntity> classEntityList, INotifyCallBack callback) {
        // Sends only the ids of the given classes. A null list sends an empty id list.
        List<Integer> ids = new ArrayList<>();
        if (classEntityList != null) {
            for (ClassEntity e : classEntityList) {
                ids.add(e.getClassID());
            }
        }
        req(ClassCid.BATCH_CLASSES, 0, obj("ids", ids), null, callback);
    }

    @Override
    public void reqGetClassEntity(int classId, INotifyCallBack callback) {
        // The class id goes both in dstId and in the payload.
        req(ClassCid.CLASS_DETAIL, classId, obj("classId", classId), null, callback);
    }

    /**
     * Creates a class. The callers pass (school id, enrollment year, grade, class name, audit flag
     * 1 off / 2 on, open flag 1 open / 2 closed), whatever this interface's parameter names say.
     */
    @Override
    public void createClass(int orgId, String className, String educationalStage, String grade, int enrollmentYear,
                            int classType, INotifyCallBack callback) {
        req(ClassCid.CREATE, 0, obj("schoolId", orgId, "year", className, "gradleName", educationalStage,
                "className", grade, "isAudit", enrollmentYear, "classOpen", classType), null, callback);
    }

    /** type 2 name, 3 audit flag ("1" off, "2" on), 4 open flag ("1" open, "2" closed), 5 logo file id. */
    @Override
    public void updateClass(int classId, int classStatus, String className, INotifyCallBack callback) {
        req(ClassCid.UPDATE, classId, obj("classId", classId, "type", classStatus, "value", className), null, callback);
    }

    /** My name in the class (changeStatus: my role there). */
    @Override
    public void updateClassName(int classId, String className, int changeStatus, INotifyCallBack callback) {
        req(ClassCid.UPDATE_NICK, classId, obj("classId", classId, "name", className, "role", changeStatus), null, callback);
    }

    @Override
    public void reqClassDissolve(int classId, INotifyCallBack callback) {
        req(ClassCid.DISSOLVE, classId, obj("classId", classId), null, callback);
    }

    /** Removes userId from the class (the creator removing a member, or me leaving). */
    @Override
    public void reqQuitClass(int classId, int userId, INotifyCallBack callback) {
        // The removed user's id also goes along as a string param.
        req(ClassCid.QUIT, classId, obj("classId", classId, "userId", userId), String.valueOf(userId), callback);
    }

    /** Finds classes by their code. */
    @Override
    public void searchClass(String school_code, INotifyCallBack callback) {
        // The code is trimmed, and a null code is sent as an empty string.
        req(ClassCid.SEARCH_CLASS, 0, obj("code", nonNull(school_code).trim()), null, callback);
    }

    /** Finds open classes whose name or code contains name, from startNum on. */
    @Override
    public void rdSearchClass(String name, int startNum, INotifyCallBack callback) {
        // Trimmed the same way. start is the offset a paged search continues from.
        req(ClassCid.SEARCH_CLASS_NAME, 0, obj("name", nonNull(name).trim(), "start", startNum), null, callback);
    }

    @Override
    public void reqRecommendClass(int userId, INotifyCallBack callback) {
        req(ClassCid.RECOMMEND_CLASS, 0, obj("page", userId), null, callback);
    }

    @Override
    public void reqRecommendOrg(int userId, INotifyCallBack callback) {
        req(ClassCid.RECOMMEND_ORG, 0, obj("userId", userId), null, callback);
    }

    @Override
    public ClassEntity queryClassDetail(int classId) {
        // Prefers the fuller detail row, then the class-list row. Returns null when neither table
        // has the id.
        ClassEntity e = ClassDataManager.getClassDetailTable().query(classId);
        return e != null ? e : ClassDataManager.getClassTable().query(classId);
    }

    /**
     * Whether the id is a class known here, or the chat group of one (the chat settings ask with
     * a group's id to learn whether it is a class's group).
     */
    @Override
    public boolean isClassDetailExist(String classId) {
        // A null or empty id is never a class.
        if (TextUtils.isEmpty(classId)) {
            return false;
        }
        // A direct hit on either table's key.
        if (ClassDataManager.getClassDetailTable().existsKey(classId) || ClassDataManager.getClassTable().existsKey(classId)) {
            return true;
        }
        // Otherwise scans my classes for one whose chat group id, as a string, equals the id.
        // Classes with group id 0 are skipped, so "0" never matches.
        for (ClassEntity e : ClassDataManager.getClassTable().list()) {
            if (e.getClassGroupID() != 0 && classId.equals(String.valueOf(e.getClassGroupID()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ClassEntity queryClass(int classId) {
        return ClassDataManager.getClassTable().query(classId);
    }

    @Override
    public boolean isClassExist(int classId) {
        return ClassDataManager.getClassTable().exists(classId);
    }

    @Override
    public String queryClassName(int classId) {
        ClassEntity e = queryClassDetail(classId);
        // Uses the detail-first lookup and never returns null. It returns "" when the class or its
        // name is unknown.
        return e == null || e.getClassName() == null ? "" : e.getClassName();
    }

    @Override
    public void queryMyClass(List<ClassEntity> classEntities) {
        // Fills the caller's list from the class table.
        ClassDataManager.getClassTable().queryAll(classEntities);
    }

    /** My classes where I may publish (teacher or headmaster, or creator). */
    @Override
    public void queryPublishClass(List<ClassEntity> classEntityList) {
        // A null list is ignored. Matches are appended, so entries already in the caller's list
        // stay.
        if (classEntityList == null) {
            return;
        }
        for (ClassEntity e : ClassDataManager.getClassTable().list()) {
            if (e.getClassRole() == 2 || e.getClassRole() == 3 || e.getCreateID() == YueyunClient.getSelfId()) {
                classEntityList.add(e);
            }
        }
    }

    @Override
    public void queryMySchoolInfo(List<SchoolEntity> mySchoolEntities) {
        if (mySchoolEntities == null) {
            return;
        }
        // One school per id, in class-table order, named after the first class that has it. For
        // example, classes of schools 7, 7 and 9 give schools 7 and 9. School id 0 is left out.
        Set<Integer> seen = new HashSet<>();
        for (ClassEntity e : ClassDataManager.getClassTable().list()) {
            if (e.getSchoolID() != 0 && seen.add(e.getSchoolID())) {
                SchoolEntity s = new SchoolEntity();
                s.setSchoolID(e.getSchoolID());
                s.setSchoolName(e.getSchoolName());
                mySchoolEntities.add(s);
            }
        }
    }

    // ------------------------------------------------------------------ schools

    @Override
    public void searchSchool(String name, INotifyCallBack callback) {
        req(ClassCid.SEARCH_SCHOOL, 0, obj("name", nonNull(name).trim()), null, callback);
    }

    /** Adds a school: (name, "longitude,latitude" of where it is, type); the reply is its id. */
    @Override
    public void addSchool(String gradeSchoolName, String areaSchoolName, int propertyType, INotifyCallBack callback) {
        req(ClassCid.ADD_SCHOOL, 0, obj("name", gradeSchoolName, "location", areaSchoolName, "type", propertyType), null, callback);
    }

    @Override
    public void schoolApply(String schoolName, String contact, int type, String province, String city, String area,
                            long setupTime, String phone, long areaSize, String address, String propertyPrice,
                            List<String> jpgURL, String age, INotifyCallBack callback) {
        // The one caller (SubmitApplyActivity) passes, in order: school id, child's name, gender
        // (1 boy, 2 girl), ID number, birth date, father, father's phone, mother, mother's phone,
        // registered address, home address, photo file ids, census number.
        req(ClassCid.ACTIVITY_VALUE, 0, obj("schoolId", schoolName, "childName", contact, "gender", type,
                "identity", province, "birth", city, "father", area, "fatherPhone", setupTime, "mother", phone,
                "motherPhone", areaSize, "registered", address, "familySite", propertyPrice, "pictures", jpgURL,
                "censusNumber", age), null, callback);
    }

    @Override
    public List<String> getAllSubjects() {
        return ClassDataManager.getSubjectTable().names();
    }

    @Override
    public void insertSubject(String gradeSchoolName) {
        ClassDataManager.getSubjectTable().insert(gradeSchoolName);
    }

    // ------------------------------------------------------------------ members, students, joining

    @Override
    public void reqGetClassUserList(int classId, INotifyCallBack callback) {
        req(ClassCid.MEMBER_LIST, classId, obj("classId", classId), null, callback);
    }

    @Override
    public void reqSyncGetClassUserList(int classId, INotifyCallBack callback) {
        // Sends exactly the request reqGetClassUserList sends.
        reqGetClassUserList(classId, callback);
    }

    /** One member of the class; a request for the same user that is under way is not repeated. */
    @Override
    public void reqGetClassUser(int classId, int userId, INotifyCallBack callback) {
        // If a request for this user is already marked as in flight, nothing is sent and this
        // callback is never called.
        if (!share().startUserRequest(userId)) {
            return;
        }
        // The user id goes along as the param, boxed as an Integer.
        req(ClassCid.MEMBER_GET, classId, obj("classId", classId, "userId", userId), userId, callback);
    }

    @Override
    public String reqGetClassUserNameFromDB(int classId, int userId) {
        ClassMemberEntity m = ClassDataManager.getClassMemberTable().query(classId, userId);
        // Reads the member table only. Returns "" when the member or its name is missing.
        return m == null || m.getUserName() == null ? "" : m.getUserName();
    }

    @Override
    public String reqGetClassUserName(int classId, int userId) {
        // Never asks the server; this is the same store lookup as reqGetClassUserNameFromDB.
        return reqGetClassUserNameFromDB(classId, userId);
    }

    @Override
    public void queryMemberList(List<ClassMemberEntity> entityList, int classId) {
        if (entityList != null) {
            // Appends the class's stored members. A null list is ignored.
            entityList.addAll(ClassDataManager.getClassMemberTable().queryOfClass(classId));
        }
    }

    @Override
    public void deleteMemberWhrereClassID(int classId) {
        ClassDataManager.getClassMemberTable().deleteOfClass(classId);
    }

    @Override
    public void deleteClassMemberDB(int classId, int userId) {
        ClassDataManager.getClassMemberTable().delete(classId, userId);
    }

    /** The member's role in the class (2 teacher, 3 headmaster, 1 parent, 4 student); -1 unknown. */
    @Override
    public int queryOneUserIsTeacher(int classId, int userId) {
        ClassMemberEntity m = ClassDataManager.getClassMemberTable().query(classId, userId);
        // Returns -1 when no row is stored; otherwise the stored type as it is.
        return m == null ? -1 : m.getType();
    }

    @Override
    public void reqInviteUserAddClass(int classId, String phoneNum, int role, String name, String pwd, INotifyCallBack callBack) {
        req(ClassCid.INVITE, classId, obj("classId", classId, "phone", phoneNum, "role", role, "name", name, "pwd", pwd),
                null, callBack);
    }

    /** Joins the class as the parent (studentPhone: my relation, e.g. 爸爸) of a new child. */
    @Override
    public void bindingNewStudent(int classId, String studentName, String studentPhone, INotifyCallBack callback) {
        req(ClassCid.BIND_NEW_STUDENT, classId, obj("classId", classId, "studentName", studentName,
                "parentRole", studentPhone), null, callback);
    }

    /** Joins the class as the parent of one of my children (studentId) already known. */
    @Override
    public void bindingStudent(int studentId, int classId, String relationName, String relationPhone, INotifyCallBack callback) {
        req(ClassCid.BIND_STUDENT, classId, obj("classId", classId, "studentId", studentId,
                "studentName", relationName, "parentRole", relationPhone), null, callback);
    }

    @Override
    public void reqClassStudent(int classId, INotifyCallBack callback) {
        // The class id also goes along as a string param.
        req(ClassCid.STUDENT_LIST, classId, obj("classId", classId), String.valueOf(classId), callback);
    }

    @Override
    public void reqStudentClass(int classId, INotifyCallBack callback) {
        req(ClassCid.STUDENT_CLASSES, classId, obj("studentId", classId), null, callback);
    }

    /** The student of the class that is me or one of my children; null when there is none. */
    @Override
    public StudentEntity queryStudentInfo(int classId) {
        // All stored students of the class, checked in table order.
        List<StudentEntity> students = ClassDataManager.getStudentTable().listOfClass(classId);
        // The ids that count as mine: my own and each related user's.
        Set<Integer> mine = new HashSet<>();
        mine.add(YueyunClient.getSelfId());
        for (MyAboutUser u : ClassDataManager.getMyAboutUserTable().list()) {
            mine.add(u.getUserIDD());
        }
        for (StudentEntity s : students) {
            // The first match wins, so a class holding two of my children returns only the first
            // one.
            if (mine.contains(s.getStudentID())) {
                return s;
            }
        }
        return null;
    }

    @Override
    public List<StudentEntity> queryInClassStudentAll(int classId) {
        List<StudentEntity> list = ClassDataManager.getStudentTable().listOfClass(classId);
        // Sorts the list in place by StudentEntity's own ordering before returning it.
        Collections.sort(list);
        return list;
    }

    @Override
    public void reqMyAboutUser(INotifyCallBack callback) {
        // Unlike the call inside syncClassList, this one reports to the caller.
        req(ClassCid.ABOUT_USERS, 0, "{}", null, callback);
    }

    @Override
    public void queryMyAboutUser(List<MyAboutUser> myAboutUser) {
        if (myAboutUser != null) {
            myAboutUser.addAll(ClassDataManager.getMyAboutUserTable().list());
        }
    }

    // ------------------------------------------------------------------ join requests

    /** Join requests of the class older than auditStatus (a time; 0: the newest). */
    @Override
    public void reqAuditList(int classId, long auditStatus, INotifyCallBack callback) {
        req(ClassCid.AUDIT_LIST, classId, obj("classId", classId, "time", auditStatus), null, callback);
    }

    /** Answers a join request: changeResult 1 accepts, anything else refuses. */
    @Override
    public void reqAuthstrUser(String notifyId, int classId, int changeResult, INotifyCallBack callback) {
        // The request id also goes along as the param.
        req(ClassCid.AUDIT_HANDLE, classId, obj("id", notifyId, "classId", classId, "result", changeResult), notifyId, callback);
    }

    @Override
    public List<AuditUserEntity> queryAuditUser() {
        // Join requests of all classes.
        return ClassDataManager.getAuditUserTable().list();
    }

    @Override
    public List<AuditUserEntity> queryAuditUser(int classId) {
        return ClassDataManager.getAuditUserTable().listOfClass(classId);
    }

    @Override
    public void deleteAuditUser(String notifyId) {
        ClassDataManager.getAuditUserTable().delete(notifyId);
    }

    // ------------------------------------------------------------------ notices

    @Override
    public void reqPubAffiche(final String sendContent, final int classId, final List<FileParam> selectPhotoList,
                              final INotifyCallBack callback) {
        // Uploads first. A failed upload ends the publish with CODE_UPLOAD_FAILED under the
        // NOTICE_PUB function id, and nothing is sent.
        uploadThen(selectPhotoList, ClassCid.funcId(ClassCid.NOTICE_PUB), callback, new Runnable() {
            @Override
            public void run() {
                // Runs after the uploads, so wireFiles sees the server ids.
                req(ClassCid.NOTICE_PUB, classId, obj("classId", classId, "content", sendContent,
                        "files", wireFiles(selectPhotoList)), null, callback);
            }
        });
    }

    /** A page of the class's notices older than groupRId (a time; 0: the newest). */
    @Override
    public void reqGetAfficheListUp(int classId, final long groupRId, int count, final INotifyCallBack<ClassAfficheListCallback> callback) {
        // Pages by time, not by offset. The reply is converted into a ClassAfficheListCallback.
        req(ClassCid.NOTICE_LIST, classId, obj("classId", classId, "time", groupRId, "count", PAGE), null,
                typed(callback, new Convert<ClassAfficheListCallback>() {
                    @Override
                    public ClassAfficheListCallback convert(UIData d) {
                        // groupRId of 0 or less means the newest page (TYPE_UP). A positive time
                        // means an older page (TYPE_DOWN).
                        return new ClassAfficheListCallback(err(d), groupRId <= 0
                                ? ClassAfficheListCallback.RefreshType.TYPE_UP
                                : ClassAfficheListCallback.RefreshType.TYPE_DOWN, ClassRequestService.<AfficheEntity>listOf(d));
                    }
                }));
    }

    @Override
    public void reqGetAfficheID(int classId, long time, int pCount, INotifyCallBack callBack) {
        // The class id goes along as the param.
        req(ClassCid.NOTICE_IDS, classId, obj("classId", classId, "time", time, "count", pCount), classId, callBack);
    }

    @Override
    public void reqGetAfficheContent(int classId, String infoID, INotifyCallBack callback) {
        // The notice id goes along as the param.
        req(ClassCid.NOTICE_DETAIL, classId, obj("classId", classId, "id", infoID), infoID, callback);
    }

    @Override
    public void reqGetAfficheDetailList(int classId, List<AfficheEntity> afficheEntityList, INotifyCallBack callback) {
        // Same NOTICE_LIST cid as the paged request, but asking for given ids instead of a time.
        List<String> ids = new ArrayList<>();
        if (afficheEntityList != null) {
            for (AfficheEntity e : afficheEntityList) {
                ids.add(e.getId());
            }
        }
        req(ClassCid.NOTICE_LIST, classId, obj("classId", classId, "ids", ids), null, callback);
    }

    /** Tells the server I read a notice, homework, file or exam record (pageIndex: its class). */
    @Override
    public void reqContentIsRead(String infoID, ClassInfoType infoType, int pageIndex, INotifyCallBack callBackUtil) {
        // The class id is both dstId and "classId". The (id, type) pair goes along as the param.
        req(ClassCid.CONTENT_READ, pageIndex, obj("id", infoID, "type", readKind(infoType),
                "classId", pageIndex), new Pair<>(infoID, infoType), callBackUtil);
    }

    /**
     * The kind a read receipt names, as the "who read it" screen (ContentReadActivity) asks for
     * it: 1 homework, 2 notice, 3 file, 4 exam record; 0 anything else.
     */
    static int readKind(ClassInfoType infoType) {
        // Example: TYPE_FILE gives 3. Null, or a type such as TYPE_CLASS_CIRCLE, gives 0.
        if (infoType == null) {
            return 0;
        }
        switch (infoType) {
            case TYPE_HOMEWORK: return 1;
            case TYPE_NOTIFY: return 2;
            case TYPE_FILE: return 3;
            case TYPE_EXAM_RECORD: return 4;
            default: return 0;
        }
    }

    @Override
    public List<ContentRead> queryContentUser(String contentId, int contentType) {
        return ClassDataManager.getContentReadTable().query(contentId, contentType);
    }

    /** Deletes my notice (dynamicType 1) or circle post (2) of the class. */
    @Override
    public void reqDeleteClassDynamic(int classId, int dynamicType, String infoId, INotifyCallBack callback) {
        req(ClassCid.DELETE, classId, obj("classId", classId, "type", dynamicType, "id", infoId), null, callback);
    }

    @Override
    public void registDeleteClassDynamicNotify(INotifyCallBack<Pair<Integer, String>> callback) {
        // Listeners hear about deleted content under NOTIFY_DELETE_DYNAMIC.
        registNotifier(ClassCid.NOTIFY_DELETE_DYNAMIC, callback);
    }

    @Override
    public void unRegistDeleteClassDynamicNotify(INotifyCallBack<Pair<Integer, String>> callback) {
        unRegistNotifier(ClassCid.NOTIFY_DELETE_DYNAMIC, callback);
    }

    // ------------------------------------------------------------------ homework

    @Override
    public void reqPublishHomeWork(final String description, final String title, final int classId,
                                   final List<FileParam> files, final INotifyCallBack callback) {
        // Uploads attachments first, as reqPubAffiche does. Failures are reported under
        // HOMEWORK_PUB.
        uploadThen(files, ClassCid.funcId(ClassCid.HOMEWORK_PUB), callback, new Runnable() {
            @Override
            public void run() {
                // title is sent as "subject" and description as "content".
                req(ClassCid.HOMEWORK_PUB, classId, obj("classId", classId, "content", description, "subject", title,
                        "files", wireFiles(files)), null, callback);
            }
        });
    }

    @Override
    public void reqGetHomeWorkListID(int classId, final long time, final INotifyCallBack<ClassHomeWorkListCallback> callback) {
        // Same paging as notices: a time of 0 or less asks for the newest page.
        req(ClassCid.HOMEWORK_LIST, classId, obj("classId", classId, "time", time, "count", PAGE), null,
                typed(callback, new Convert<ClassHomeWorkListCallback>() {
                    @Override
                    public ClassHomeWorkListCallback convert(UIData d) {
                        // TYPE_UP for a first page, TYPE_DOWN for an older one. The list is taken
                        // from the reply.
                        return new ClassHomeWorkListCallback(err(d), time <= 0
                                ? ClassHomeWorkListCallback.RefreshType.TYPE_UP
                                : ClassHomeWorkListCallback.RefreshType.TYPE_DOWN, ClassRequestService.<HomeWorkEntity>listOf(d));
                    }
                }));
    }

    @Override
    public void reqGetHomeWorkList(int classId, List<HomeWorkEntity> homeWorkEntityList, INotifyCallBack callback) {
        // Batch form of HOMEWORK_LIST, by ids.
        List<String> ids = new ArrayList<>();
        if (homeWorkEntityList != null) {
            for (HomeWorkEntity e : homeWorkEntityList) {
                ids.add(e.getId());
            }
        }
        req(ClassCid.HOMEWORK_LIST, classId, obj("classId", classId, "ids", ids), null, callback);
    }

    @Override
    public void reqGetHomeWorkID(int classId, INotifyCallBack callBack) {
        // The class id also goes along as the param.
        req(ClassCid.HOMEWORK_IDS, classId, obj("classId", classId), classId, callBack);
    }

    // ------------------------------------------------------------------ class circle

    @Override
    public void reqPubClassCircle(final String sendContent, final int classId, final List<FileParam> selectPhotoList,
                                  final INotifyCallBack callback) {
        // Upload failures are reported under CIRCLE_PUB.
        uploadThen(selectPhotoList, ClassCid.funcId(ClassCid.CIRCLE_PUB), callback, new Runnable() {
            @Override
            public void run() {
                req(ClassCid.CIRCLE_PUB, classId, obj("classId", classId, "content", sendContent,
                        "files", wireFiles(selectPhotoList)), null, callback);
            }
        });
    }

    private void circlePage(final int classId, final long time, final INotifyCallBack<ClassCircleListCallback> callback) {
        // The reply's data is not used. The callback gets a page read from the store after the
        // reply has come.
        req(ClassCid.CIRCLE_LIST, classId, obj("classId", classId, "time", time, "count", PAGE), null,
                new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(final UIData d) {
                        // With no callback the request is still sent; no one is told the result.
                        if (callback == null) {
                            return;
                        }
                        // A time of 0 or less means the newest page.
                        final ClassCircleListCallback.RefreshType type = time <= 0
                                ? ClassCircleListCallback.RefreshType.TYPE_UP : ClassCircleListCallback.RefreshType.TYPE_DOWN;
                        // A broken network is reported as 0 together with the stored page, so the
                        // list shows while offline without an error. Any other error code is
                        // passed on with the stored page.
                        if (err(d) != 0) {
                            // offline or refused: what the store has
                            callback.notifyCallBack(new ClassCircleListCallback(err(d) == SdkDefine.CODE_NETBROKEN
                                    ? 0 : err(d), type, ClassDataManager.getClassCircleTable().page(classId, time, PAGE)));
                            return;
                        }
                        // On success, the same store page is read, now after the reply.
                        callback.notifyCallBack(new ClassCircleListCallback(0, type,
                                ClassDataManager.getClassCircleTable().page(classId, time, PAGE)));
                    }
                });
    }

    @Override
    public void getClassCircleListUp(int classId, INotifyCallBack callback) {
        // Time 0 asks for the newest page.
        circlePage(classId, 0, callback);
    }

    @Override
    public void getClassCircleListDown(int classId, long time, INotifyCallBack<ClassCircleListCallback> callback) {
        circlePage(classId, time, callback);
    }

    @Override
    public void reqSyncClassCircle(int classId, long time, int pCount, INotifyCallBack callBack) {
        req(ClassCid.CIRCLE_SYNC, classId, obj("classId", classId, "time", time, "count", pCount), null, callBack);
    }

    @Override
    public void reqClassCircleBatch(int classId, List<ClassCircleEntity> circleList, INotifyCallBack callback) {
        // Batch form of CIRCLE_LIST, by ids.
        List<String> ids = new ArrayList<>();
        if (circleList != null) {
            for (ClassCircleEntity e : circleList) {
                ids.add(e.getId());
            }
        }
        req(ClassCid.CIRCLE_LIST, classId, obj("classId", classId, "ids", ids), null, callback);
    }

    @Override
    public void reqGetClassCircleDetail(int classId, String infoID, INotifyCallBack callback) {
        // The post id goes along as the param.
        req(ClassCid.CIRCLE_DETAIL, classId, obj("classId", classId, "id", infoID), infoID, callback);
    }

    @Override
    public void reqPraiseClassCircle(int classId, String contentID, INotifyCallBack callback) {
        // The post id goes along as the param.
        req(ClassCid.CIRCLE_PRAISE, classId, obj("classId", classId, "id", contentID), contentID, callback);
    }

    @Override
    public void reqGetCirclePraiseIds(String circleId, long lastTime, INotifyCallBack callBack) {
        // The class comes from the stored post. A post not stored here is sent with dstId 0.
        ClassCircleEntity e = ClassDataManager.getClassCircleTable().query(circleId);
        req(ClassCid.CIRCLE_PRAISE_LIST, e == null ? 0 : e.getClassId(), obj("id", circleId, "time", lastTime), circleId, callBack);
    }

    // ------------------------------------------------------------------ albums

    private void albumPage(final int classId, final long time, final INotifyCallBack<ClassAlbumListCallback> callback) {
        // The (class, time) pair goes along as the param. The reply data itself is not used.
        req(ClassCid.ALBUM_LIST, classId, obj("classId", classId, "time", time), new Pair<>(classId, time),
                new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(UIData d) {
                        if (callback == null) {
                            return;
                        }
                        // Read from the store after the reply. It passes 0 where circlePage passes
                        // a page size.
                        List<ClassAlbumEntity> list = ClassDataManager.getClassAlbumTable().page(classId, time, 0);
                        // Network loss becomes 0, as in circlePage. Other codes are passed on, and
                        // success and failure alike carry the stored list.
                        callback.notifyCallBack(new ClassAlbumListCallback(err(d) == SdkDefine.CODE_NETBROKEN ? 0 : err(d),
                                time <= 0 ? ClassAlbumListCallback.RefreshType.TYPE_UP : ClassAlbumListCallback.RefreshType.TYPE_DOWN,
                                list));
                    }
                });
    }

    @Override
    public void getClassAlbumListUp(int classId, INotifyCallBack<ClassAlbumListCallback> callback) {
        albumPage(classId, 0, callback);
    }

    @Override
    public void getClassAlbumListDown(int classId, long time, INotifyCallBack<ClassAlbumListCallback> callback) {
        albumPage(classId, time, callback);
    }

    @Override
    public void reqCreateClassAlbum(int classId, String albumName, INotifyCallBack callback) {
        // A local album entity (class, name, me as creator) goes along as the param. Only the
        // class and name are in the payload.
        ClassAlbumEntity album = new ClassAlbumEntity();
        album.setClassId(classId);
        album.setAlbumName(albumName);
        album.setCreator(YueyunClient.getSelfId());
        req(ClassCid.ALBUM_CREATE, classId, obj("classId", classId, "albumName", albumName), album, callback);
    }

    /** Adds pictures (local paths, names in the user's folder, or server ids) to the album. */
    @Override
    public void reqPubAlbumPics(final int classId, final String albumId, final String desc, List<String> picIds,
                                final INotifyCallBack callback) {
        final List<FileParam> files = new ArrayList<>();
        if (picIds != null) {
            for (String p : picIds) {
                // Empty entries and entries containing "add_photo" are skipped.
                if (TextUtils.isEmpty(p) || p.contains("add_photo")) {
                    continue;
                }
                // Each entry becomes a type-1 attachment named by the last part of its path.
                FileParam f = new FileParam(new File(p).getName(), p, 1);
                // Resolution order: an existing file path, then a name found in the user's folder.
                // Otherwise the entry is taken as a server id that is already uploaded.
                if (new File(p).isFile()) {
                    f.setPath(p);
                } else if (new File(YFileHelper.getPathByName(p)).isFile()) {
                    f.setPath(YFileHelper.getPathByName(p));
                } else {
                    // Marked done, so uploadThen leaves it alone and its id is sent unchanged.
                    f.setFileId(p);
                    f.setUpStatus(FileParam.UP_DONE);
                }
                files.add(f);
            }
        }
        // Upload failures are reported under ALBUM_PICS_PUB.
        uploadThen(files, ClassCid.funcId(ClassCid.ALBUM_PICS_PUB), callback, new Runnable() {
            @Override
            public void run() {
                // Collected after the uploads, so every id is now a server id. The order follows
                // picIds.
                List<String> ids = new ArrayList<>();
                for (FileParam f : files) {
                    ids.add(f.getFileId());
                }
                // The (class, album) pair goes along as the param.
                req(ClassCid.ALBUM_PICS_PUB, classId, obj("classId", classId, "albumId", albumId, "desc", desc,
                        "picIds", ids), new Pair<>(classId, albumId), callback);
            }
        });
    }

    /** A page of the album's pictures older than time (0: the newest), after asking the server. */
    @Override
    public void getAlbumPics(int classId, final String albumId, final long time, final INotifyCallBack<AlbumPicListCallback> callback) {
        // An AlbumPicsSyncBean of (class, album, time) goes along as the param. The reply data
        // itself is not used.
        req(ClassCid.ALBUM_PICS, classId, obj("classId", classId, "albumId", albumId, "time", time),
                new AlbumPicsSyncBean(classId, albumId, time), new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(UIData d) {
                        if (callback == null) {
                            return;
                        }
                        // Reads up to PIC_PAGE pictures of the album older than time, after the
                        // reply.
                        List<AlbumPicEntity> pics = ClassDataManager.getAlbumPicTable().queryOfAlbum(albumId, time, PIC_PAGE);
                        // Network loss becomes 0, as in circlePage.
                        callback.notifyCallBack(new AlbumPicListCallback(err(d) == SdkDefine.CODE_NETBROKEN ? 0 : err(d),
                                time <= 0 ? AlbumPicListCallback.RefreshType.TYPE_UP : AlbumPicListCallback.RefreshType.TYPE_DOWN,
                                pics));
                    }
                });
    }

    /** The cover picture (file id) of the album whose id is given; "" when unknown. */
    @Override
    public String queryAlbumCover(String classEntity) {
        // The parameter holds an album id. Returns "" when no album or cover is stored.
        ClassAlbumEntity album = ClassDataManager.getClassAlbumTable().query(classEntity);
        return album == null || album.getCover() == null ? "" : album.getCover();
    }

    // ------------------------------------------------------------------ growing album

    @Override
    public void getGrowingAlbumList(int classId, int status, final long time, final INotifyCallBack<GrowingPathCallback> callback) {
        // status is sent as "studentId". The page size is GrowingPathCallback.ONE_PAGE_DATA_COUNT,
        // not PAGE.
        req(ClassCid.GROWING_LIST, classId, obj("classId", classId, "studentId", status, "time", time,
                "count", GrowingPathCallback.ONE_PAGE_DATA_COUNT), null, typed(callback, new Convert<GrowingPathCallback>() {
            @Override
            public GrowingPathCallback convert(UIData d) {
                // A null or non-list reply gives an empty list.
                List<GrowingAlbumEntity> list = listOf(d);
                // The list is stored only on success, and only when a callback exists, because
                // this runs inside the Convert (see typed).
                if (err(d) == 0) {
                    ClassDataManager.getGrowingAlbumTable().saveAll(list);
                }
                // A time of 0 or less gives TYPE_UP; otherwise TYPE_DOWN.
                return new GrowingPathCallback(list, time <= 0 ? GrowingPathCallback.RefreshType.TYPE_UP
                        : GrowingPathCallback.RefreshType.TYPE_DOWN, err(d));
            }
        }));
    }

    @Override
    public void reqUploadGrowingAlbum(final GrowingAlbumEntity growingAlbumEntity, final INotifyCallBack notifyCallBack) {
        // A null entity sends nothing and calls no callback.
        if (growingAlbumEntity == null) {
            return;
        }
        // Upload failures are reported under GROWING_PUB.
        uploadThen(growingAlbumEntity.getFiles(), ClassCid.funcId(ClassCid.GROWING_PUB), notifyCallBack, new Runnable() {
            @Override
            public void run() {
                // A fresh entity holding only class, student, type, title, content and files, so
                // no other field of the caller's entity is sent.
                GrowingAlbumEntity wire = new GrowingAlbumEntity();
                wire.setClassID(growingAlbumEntity.getClassID());
                wire.setStudentID(growingAlbumEntity.getStudentID());
                wire.setAlbumType(growingAlbumEntity.getAlbumType());
                wire.setTitle(growingAlbumEntity.getTitle());
                wire.setContent(growingAlbumEntity.getContent());
                wire.setFiles(wireFiles(growingAlbumEntity.getFiles()));
                // Serialized whole through ClassJson, not built with obj.
                req(ClassCid.GROWING_PUB, growingAlbumEntity.getClassID(), ClassJson.toJson(wire), null, notifyCallBack);
            }
        });
    }

    @Override
    public void publishGrowingAlbum(GrowingAlbumEntity gradeSchoolEntity, INotifyCallBack notifyCallBack) {
        // Does the same as reqUploadGrowingAlbum.
        reqUploadGrowingAlbum(gradeSchoolEntity, notifyCallBack);
    }

    /**
     * Changes a growing album entry. The callers pass (student id, 1 edit or 3 delete, the
     * entry's id, its new text, new files or null), whatever this interface's parameter names say.
     */
    @Override
    public void updateGrowingPathInfo(final int growingId, final int albumType, final String title, final String desc,
                                      final List<FileParam> files, final INotifyCallBack callback) {
        // A delete (type 3) removes the local row, keyed by the entry id, before anything is sent.
        // The row is gone locally even if the upload or the request then fails.
        if (albumType == 3) {
            ClassDataManager.getGrowingAlbumTable().deleteByKey(title);
        }
        // Upload failures are reported under GROWING_UPDATE.
        uploadThen(files, ClassCid.funcId(ClassCid.GROWING_UPDATE), callback, new Runnable() {
            @Override
            public void run() {
                // Null files leave "files" out entirely, while an empty list sends [].
                req(ClassCid.GROWING_UPDATE, 0, obj("studentId", growingId, "type", albumType, "id", title,
                        "content", desc, "files", files == null ? null : wireFiles(files)), null, callback);
            }
        });
    }

    /** changeType 1 changes the entry's time to albumTime, 2 deletes it. */
    @Override
    public void reqGrowingAlbum(int changeType, int albumId, long albumTime, INotifyCallBack notifyCallBack) {
        // The entry id is sent as a string.
        req(ClassCid.GROWING_CHANGE, 0, obj("type", changeType, "id", String.valueOf(albumId), "time", albumTime), null, notifyCallBack);
    }

    // ------------------------------------------------------------------ exams

    /** The class's exam records older than rightLong (0: the newest). */
    @Override
    public void reqExaminationList(int classId, long rightLong, int count, INotifyCallBack callback) {
        req(ClassCid.EXAM_LIST, classId, obj("classId", classId, "time", rightLong, "count", PAGE), null, callback);
    }

    /** The results of exam infoID for my children scoreList (their user ids). */
    @Override
    public void reqParentsGetResult(int classId, String infoID, long time, List<Integer> scoreList, INotifyCallBack callback) {
        // childIds is the given list, serialized by Gson. A null list leaves the key out.
        req(ClassCid.EXAM_RESULT, classId, obj("classId", classId, "id", infoID, "time", time, "childIds", scoreList), null, callback);
    }

    // ------------------------------------------------------------------ files

    @Override
    public void reqFileList(int departmentId, long lastTime, int pCount, INotifyCallBack callBack) {
        // A count of 0 or less becomes PAGE: pCount 0 sends 10, while pCount 20 sends 20. The
        // department id fills both class id slots.
        req(ClassCid.FILE_LIST, departmentId, obj("classId", departmentId, "time", lastTime, "count", pCount <= 0 ? PAGE : pCount),
                null, callBack);
    }

    @Override
    public void registFileDownloadNotify(INotifyCallBack callback) {
        // Listeners get the local path of each downloaded file as the notify object.
        registNotifier(ClassCid.NOTIFY_DOWNLOAD, callback);
    }

    @Override
    public void unRegistFileDownloadNotify(INotifyCallBack callback) {
        unRegistNotifier(ClassCid.NOTIFY_DOWNLOAD, callback);
    }

    /** Where a file is kept: an absolute path, a suffix (".xls": the id with it), or a name. */
    private static String localPath(String fileId, String where) {
        // Examples with id "abc": "/x/f.xls" is kept as it is. Null or "" gives the folder path
        // for "abc". ".xls" gives the folder path for "abc.xls". "f.doc" gives the folder path for
        // "f.doc".
        if (!TextUtils.isEmpty(where) && where.startsWith(File.separator)) {
            return where;
        }
        if (TextUtils.isEmpty(where)) {
            return YFileHelper.getPathByName(fileId);
        }
        if (where.startsWith(".")) {
            return YFileHelper.getPathByName(fileId + where);
        }
        return YFileHelper.getPathByName(where);
    }

    /** Fetches the file (unless it is already here), then tells NOTIFY_DOWNLOAD listeners its path. */
    private void download(final String fileId, int fileType, final String path, final Runnable after) {
        // With no id nothing happens, not even a notify.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        // A non-empty file already at the path counts as downloaded: listeners are told and after
        // runs at once.
        if (new File(path).isFile() && new File(path).length() > 0) {
            notifyListeners(ClassCid.NOTIFY_DOWNLOAD, path);
            if (after != null) after.run();
            return;
        }
        // If a download is already running for this id and type, this call does nothing, and its
        // after does not run.
        if (YueyunClient.getFTransManager().isDownloading(fileId, fileType)) {
            return;
        }
        // Downloads under the "class" category straight to path.
        YueyunClient.getFTransManager().download(fileId, "class", fileType, path, new FTransObserver() {
            @Override
            public void onSuccess(FileTransferParam param, int code) {
                // Clears the finished task, then tells listeners and runs after.
                YueyunClient.getFTransManager().delelteOneSuccessTask(fileId);
                notifyListeners(ClassCid.NOTIFY_DOWNLOAD, path);
                if (after != null) after.run();
            }

            @Override
            public void onFailure(FileTransferParam param, int errorCode) {
                // A failure is only logged; no listener or caller is told.
                YLog.e("class file " + fileId + " not downloaded: " + errorCode);
            }

            @Override
            public void onProgress(FileTransferParam param, long current, long total) {
            }

            @Override
            public void onCancel(FileTransferParam param, int code) {
            }

            @Override
            public void onOtherEvent(FileTransferParam param, int eventCode) {
            }
        });
    }

    /** (file id, file type, thumbnail wanted, where to keep it). */
    @Override
    public void downloadFileTcp(String url, int offSize, boolean isEncrypt, String filePath) {
        // The target path comes from localPath, with url as the file id and offSize as the file
        // type.
        download(url, offSize, localPath(url, filePath), null);
    }

    /** (content id, file id, file name, file type, thumbnail wanted, kind of content). */
    @Override
    public void downloadFileTcp(String downLoadID, String savePath, String fileName, int offSize, boolean isEncrypt,
                                ClassInfoType downLoadWay) {
        // The file id is savePath. fileName, cut to its last part, picks the name in the user's
        // folder.
        download(savePath, offSize, localPath(savePath, TextUtils.isEmpty(fileName) ? null : new File(fileName).getName()), null);
    }

    /** (circle post id, file id, file name, file type, thumbnail wanted); the post is redrawn after. */
    @Override
    public void downloadCircleFileTcp(final String downLoadID, String savePath, String fileName, int offSize, boolean isEncrypt) {
        download(savePath, offSize, localPath(savePath, TextUtils.isEmpty(fileName) ? null : new File(fileName).getName()),
                new Runnable() {
                    @Override
                    public void run() {
                        // After the download, the post is looked up and sent to NOTIFY_CIRCLE
                        // listeners as a CHANGE. A post that is not stored here gives no notify.
                        ClassCircleEntity e = ClassDataManager.getClassCircleTable().query(downLoadID);
                        if (e != null) {
                            notifyListeners(ClassCid.NOTIFY_CIRCLE, new ClassCircleChangeNotify(e, ClassCircleChangeNotify.Type.CHANGE));
                        }
                    }
                });
    }

    // ------------------------------------------------------------------ the class feed

    /** A page of the feed over my classes, older than classDynamicTime (0: the newest), from the store. */
    @Override
    public void getClassInformations(final long classDynamicTime, final INotifyCallBack<ClassInfoFlowCallback> callback) {
        // Runs the store reads off the calling thread, on the shared background runner.
        share().runInBackground(new Runnable() {
            @Override
            public void run() {
                List<ClassInfoEntity> page = new ArrayList<>();
                // Reads at most PAGE index rows, older than the given time.
                for (ClassDataManager.InfoRow row : ClassDataManager.getClassInfoTable().queryPage(classDynamicTime, PAGE)) {
                    // Rows whose content is not stored resolve to null and are dropped, so a page
                    // may hold fewer than PAGE entries.
                    ClassInfoEntity e = resolve(row);
                    if (e != null) {
                        page.add(e);
                    }
                }
                // Always reports code 0 and is posted to the main thread. A time of 0 or less
                // marks a top page.
                post(callback, new ClassInfoFlowCallback(0, classDynamicTime <= 0
                        ? ClassInfoFlowCallback.RefreshType.TYPE_UP : ClassInfoFlowCallback.RefreshType.TYPE_DOWN, page));
            }
        });
    }

    private static ClassInfoEntity resolve(ClassDataManager.InfoRow row) {
        ClassInfoType type = row.getType();
        // Rows with no type are dropped.
        if (type == null) {
            return null;
        }
        String id = row.getId();
        switch (type) {
            case TYPE_NOTIFY: return ClassDataManager.getAfficheTable().query(id);
            case TYPE_CLASS_CIRCLE: return ClassDataManager.getClassCircleTable().query(id);
            case TYPE_HOMEWORK: return ClassDataManager.getHomeWorkTable().query(id);
            // Looks up the album info table by id first, then by album id, because an index row
            // may name the album itself.
            case TYPE_CLASS_ALBUM: return ClassDataManager.getAlbumInfoTable().query(id) != null
                    ? ClassDataManager.getAlbumInfoTable().query(id) : albumInfoOf(id);
            case TYPE_EXAM_RECORD: return ClassDataManager.getExamRecordTable().query(id);
            case TYPE_FILE: return ClassDataManager.getClassFileTable().query(id);
            case TYPE_TRACK_RECORD: return ClassDataManager.getTrackRecordTable().query(id);
            case TYPE_GROWING_ALBUM: return ClassDataManager.getGrowingAlbumTable().query(id);
            case TYPE_CLASS_DISSERTATION: return ClassDataManager.getDissertationTable().query(id);
            case TYPE_CLASS_HELP: {
                // Help entries have no table, so one is built from the row's id and time.
                ClassHelpEntity help = new ClassHelpEntity();
                help.setId(id);
                help.setTimestamp(row.getTimestamp());
                return help;
            }
            // Any other type is dropped.
            default: return null;
        }
    }

    /** The newest photos entry of an album, when the index names the album itself. */
    private static ClassInfoEntity albumInfoOf(String albumId) {
        // A linear scan that returns the first entry with this album id, in list order.
        for (com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity e : ClassDataManager.getAlbumInfoTable().list()) {
            if (albumId.equals(e.getAlbumId())) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void insertClassInformation(String contentID, ClassInfoType infoType, long time) {
        // Adds a row to the feed index only. getClassInformations shows it only if the content
        // itself is stored in its own table.
        ClassDataManager.getClassInfoTable().save(contentID, infoType, time);
    }

    @Override
    public void deleteClassInfo(String contentID, ClassInfoType infoType) {
        ClassDataManager.getClassInfoTable().delete(contentID, infoType);
    }

    @Override
    public boolean helpExist() {
        // True when any help row is in the index.
        return ClassDataManager.getClassInfoTable().hasType(ClassInfoType.TYPE_CLASS_HELP);
    }

    /**
     * Reads a feed text that may start with a tag "[n]" (n a kind, e.g. 1 for the confession
     * wall): (n, the rest); (0, the text) without a tag.
     */
    @Override
    public Pair<Integer, String> paresClassInfoFlowString(String paresStr) {
        // Null gives (0, "").
        if (paresStr == null) {
            return new Pair<>(0, "");
        }
        if (paresStr.startsWith("[")) {
            int end = paresStr.indexOf(']');
            // end must lie past the first character after "[": "[]x" has end 1 and stays untagged,
            // as does a text with no "]".
            if (end > 1) {
                try {
                    // Examples: "[1]hi" gives (1, "hi"). "[ 2 ]hi" gives (2, "hi") after trim.
                    // "[ab]hi" fails to parse and gives (0, "[ab]hi").
                    return new Pair<>(Integer.parseInt(paresStr.substring(1, end).trim()), paresStr.substring(end + 1));
                } catch (NumberFormatException ignored) {
                    // not a tag
                }
            }
        }
        return new Pair<>(0, paresStr);
    }

    // ------------------------------------------------------------------ listeners

    @Override
    public void registClassInfoNewNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack) {
        // New and changed feed entries share one notify id, so a listener registered through
        // either method hears both kinds.
        registNotifier(ClassCid.NOTIFY_CLASS_INFO, notifyCallBack);
    }

    @Override
    public void unRegistClassInfoNewNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_CLASS_INFO, notifyCallBack);
    }

    @Override
    public void registClassInfoChangeNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack) {
        registNotifier(ClassCid.NOTIFY_CLASS_INFO, notifyCallBack);
    }

    @Override
    public void unRegistClassInfoChangeNotify(INotifyCallBack<ClassInfoChangeNotify> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_CLASS_INFO, notifyCallBack);
    }

    @Override
    public void registClassUserChangeNotify(INotifyCallBack<ClassUserInfoChange> notifyCallBack) {
        // Each pair below registers and unregisters under one notify id of ClassCid.
        registNotifier(ClassCid.NOTIFY_USER_CHANGE, notifyCallBack);
    }

    @Override
    public void unRegistClassUserChangeNotify(INotifyCallBack<ClassUserInfoChange> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_USER_CHANGE, notifyCallBack);
    }

    @Override
    public void registClassAudit(INotifyCallBack<AuditUserEntity> notifyCallBack) {
        registNotifier(ClassCid.NOTIFY_AUDIT, notifyCallBack);
    }

    @Override
    public void unRegistClassAudit(INotifyCallBack<AuditUserEntity> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_AUDIT, notifyCallBack);
    }

    @Override
    public void registClassCircleChangeNotify(INotifyCallBack<ClassCircleChangeNotify> notifyCallBack) {
        registNotifier(ClassCid.NOTIFY_CIRCLE, notifyCallBack);
    }

    @Override
    public void unRegistClassCircleChangeNotify(INotifyCallBack<ClassCircleChangeNotify> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_CIRCLE, notifyCallBack);
    }

    @Override
    public void registClassAlbumChangeNotify(INotifyCallBack<ClassAlbumChangeNotify> notifyCallBack) {
        registNotifier(ClassCid.NOTIFY_ALBUM, notifyCallBack);
    }

    @Override
    public void unRegistClassAlbumChangeNotify(INotifyCallBack<ClassAlbumChangeNotify> notifyCallBack) {
        unRegistNotifier(ClassCid.NOTIFY_ALBUM, notifyCallBack);
    }

    @Override
    public void registSchoolNotify(INotifyCallBack callback) {
        registNotifier(ClassCid.NOTIFY_SCHOOL_NOTICE, callback);
    }

    @Override
    public void unRegistSchoolNotify(INotifyCallBack callback) {
        unRegistNotifier(ClassCid.NOTIFY_SCHOOL_NOTICE, callback);
    }

    // ------------------------------------------------------------------ flags

    @Override
    public void configClassPush(boolean config) {
        // Stored per account; see flag and setFlag.
        setFlag("class_push", config);
    }

    @Override
    public boolean getClassPush() {
        // Off until it is set.
        return flag("class_push", false);
    }

    @Override
    public void configAuditPush(boolean config) {
        setFlag("audit_push", config);
    }

    /** Whether a join request came in since the list was last opened. */
    @Override
    public boolean getAuditPush() {
        return flag("audit_push", false);
    }

    @Override
    public boolean getCustomModuleReq() {
        // This flag and featured_alumni_req default to on, and neither has a setter here.
        return flag("custom_module_req", true);
    }

    @Override
    public boolean getFeaturedAlumniReq() {
        return flag("featured_alumni_req", true);
    }

    @Override
    public void configSchoolNotice(boolean config) {
        setFlag("school_notice", config);
    }

    @Override
    public boolean getSchoolNotice() {
        return flag("school_notice", false);
    }

    @Override
    public void configActivityInfo(boolean config) {
        setFlag("activity_info", config);
    }

    @Override
    public boolean getActivityInfo() {
        return flag("activity_info", false);
    }

    // ------------------------------------------------------------------ activities

    /** The activities I know, newest first, starting after time (0: all). */
    @Override
    public List<ActivityDeatilEntity> getActivityList(long time) {
        // The table's own list is returned as it is, and the filtering below keeps its order.
        List<ActivityDeatilEntity> all = ClassDataManager.getActivityTable().list();
        // A time of 0 or less returns the whole list.
        if (time <= 0) {
            return all;
        }
        List<ActivityDeatilEntity> out = new ArrayList<>();
        for (ActivityDeatilEntity e : all) {
            // Strictly earlier: with time 1000, an activity starting at 999 is kept and one
            // starting at 1000 is not.
            if (e.getStartTime() < time) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public void reqActivityDetail(String activityId, INotifyCallBack callback) {
        req(ClassCid.ACTIVITY_DETAIL, 0, obj("id", activityId), null, callback);
    }

    @Override
    public void submitActivityInfo(String contentId, long activeTime, int activeSign, String activeTitle, String activeD,
                                   int needCount, String activeAddress, String activeJumpUrl, INotifyCallBack callback) {
        // The one caller (ApplyInfoActivity) passes, in order: child's name, own phone, class id,
        // class name, photo file id, child's user id, activity content id, remark.
        req(ClassCid.ACTIVITY_SUBMIT, 0, obj("childName", contentId, "phone", activeTime, "classId", activeSign,
                "className", activeTitle, "photo", activeD, "childId", needCount, "contentId", activeAddress,
                "remark", activeJumpUrl), null, callback);
    }

    /** The stored activity, or null (before login too). */
    @Override
    public ActivityDeatilEntity getActivityEntity(String contentId) {
        // An empty or null id returns null without touching the store.
        if (TextUtils.isEmpty(contentId)) {
            return null;
        }
        try {
            // Any RuntimeException from the table is logged and turned into null.
            return ClassDataManager.getActivityTable().query(contentId);
        } catch (RuntimeException e) {
            YLog.e(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ dissertations

    @Override
    public void reqClassDissertationList(int classId, long startIndex, INotifyCallBack callback) {
        req(ClassCid.DISSERTATION_LIST, classId, obj("classId", classId, "time", startIndex, "count", PAGE), null, callback);
    }

    @Override
    public void reqPubClassDissertation(int classId, String title, FileParam firstFile, List<FileParam> files, int attach,
                                        int projectGradeStatus, INotifyCallBack callback) {
        // content is null, so the payload has no "content" key.
        reqPubClassDissertation(classId, title, firstFile, files, attach, projectGradeStatus, null, callback);
    }

    @Override
    public void reqPubClassDissertation(final int classId, final String title, final FileParam firstFile,
                                        final List<FileParam> files, final int attach, final int projectGradeStatus,
                                        final String content, final INotifyCallBack callback) {
        final List<FileParam> all = new ArrayList<>();
        // The cover goes first in the upload queue, so it is uploaded before the other files.
        if (firstFile != null) {
            all.add(firstFile);
        }
        if (files != null) {
            all.addAll(files);
        }
        uploadThen(all, ClassCid.funcId(ClassCid.DISSERTATION_PUB), callback, new Runnable() {
            @Override
            public void run() {
                // logo carries the cover's server id after upload. "files" holds only the other
                // files, not the cover.
                req(ClassCid.DISSERTATION_PUB, classId, obj("classId", classId, "title", title,
                        "logo", firstFile == null ? null : firstFile.getFileId(), "files", wireFiles(files),
                        "attach", attach, "gradeStatus", projectGradeStatus, "content", content), null, callback);
            }
        });
    }

    // ------------------------------------------------------------------ departments, teachers, articles

    @Override
    public void reqClassDepartmentID(INotifyCallBack callback) {
        req(ClassCid.DEPARTMENT_IDS, 0, "{}", null, callback);
    }

    @Override
    public void reqClassDepartmentDeatil(int classId, INotifyCallBack callback) {
        // The id passed is sent as "id" and is also used as dstId.
        req(ClassCid.DEPARTMENT_DETAIL, classId, obj("id", classId), null, callback);
    }

    @Override
    public void reqClassDepartmentDeatils(List<NewDepartmentEntity> newDepartmentEntities, INotifyCallBack callback) {
        // Batch detail request, by department ids.
        List<Integer> ids = new ArrayList<>();
        if (newDepartmentEntities != null) {
            for (NewDepartmentEntity e : newDepartmentEntities) {
                ids.add(e.getDepartmentID());
            }
        }
        req(ClassCid.DEPARTMENT_DETAILS, 0, obj("ids", ids), null, callback);
    }

    /** The stored departments (with detail when fetched), then a fresh list is asked for. */
    @Override
    public void getDepartmentData(final INotifyCallBack<NewDepartmentCallback> callback) {
        // Reads the stored departments off the calling thread and posts the result, with code 0,
        // to the main thread.
        share().runInBackground(new Runnable() {
            @Override
            public void run() {
                List<NewDepartmentEntity> out = new ArrayList<>();
                for (NewDepartmentEntity e : ClassDataManager.getDepartmentTable().list()) {
                    // A stored detail replaces the list row for the same department id.
                    NewDepartmentEntity detail = ClassDataManager.getDepartmentDetailTable().query(e.getDepartmentID());
                    out.add(detail != null ? detail : e);
                }
                post(callback, new NewDepartmentCallback(0, out));
            }
        });
    }

    @Override
    public void reqTeacherDataID(INotifyCallBack callback) {
        // Asks for the first page (time 0), with no conversion of the reply.
        req(ClassCid.TEACHER_DATA, 0, obj("time", 0), null, callback);
    }

    @Override
    public void reqTeacherData(final long alumniChangeTime, INotifyCallBack<ContentArticalListCallback> callback) {
        // A time of 0 or less marks the page as a refresh from the top.
        req(ClassCid.TEACHER_DATA, 0, obj("time", alumniChangeTime), null, articles(callback, alumniChangeTime <= 0));
    }

    private static INotifyCallBack<UIData> articles(INotifyCallBack<ContentArticalListCallback> callback, final boolean fresh) {
        return typed(callback, new Convert<ContentArticalListCallback>() {
            @Override
            public ContentArticalListCallback convert(UIData d) {
                // fresh picks REFRESH_UP, otherwise REFRESH_DOWN. The list comes from the reply.
                return new ContentArticalListCallback(err(d), fresh ? ContentArticalListCallback.RefreshType.REFRESH_UP
                        : ContentArticalListCallback.RefreshType.REFRESH_DOWN, ClassRequestService.<ContentArtical>listOf(d));
            }
        });
    }

    @Override
    public void reqFeaturedAlumniData(long alumniChangeTime, INotifyCallBack callback) {
        req(ClassCid.SCHOOL_ARTICLE, 0, obj("time", alumniChangeTime), null, callback);
    }

    @Override
    public void getFeaturedAlumniData(long time, boolean isFresh, INotifyCallBack<ContentArticalListCallback> callback) {
        // isFresh forces time 0: time 500 with isFresh true sends 0 and reports REFRESH_UP.
        req(ClassCid.SCHOOL_ARTICLE, 0, obj("time", isFresh ? 0 : time), null, articles(callback, isFresh || time <= 0));
    }

    @Override
    public void getProductData(long time, INotifyCallBack callback) {
        // The time also goes along, as a string, as the param.
        req(ClassCid.PRODUCT_DATA, 0, obj("time", time), String.valueOf(time), callback);
    }

    @Override
    public void getProductDataPresenter(long rightLong, boolean freshFlag, INotifyCallBack<ContentArticalListCallback> callback) {
        // freshFlag asks for the first page. The time sent also goes along, as a string, as the
        // param.
        long time = freshFlag ? 0 : rightLong;
        req(ClassCid.PRODUCT_DATA, 0, obj("time", time), String.valueOf(time), articles(callback, time <= 0));
    }
}
