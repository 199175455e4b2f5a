/*
 * Turns the JSON text of class-module replies and pushes into entity objects. There is one static
 * method per message, and each one goes through ClassJson. List readers take the "list" array;
 * most then set a class id of 0 to the caller's value and sort, either by the entity's own
 * ordering or by timestamp. Single-object readers either return null when a key field is missing
 * or zero, or return a blank new entity so the caller always gets an object. Scalar readers return
 * a fixed default when the key is absent, and no state is kept between calls.
 */
package com.dravivan.sdklib.impl.classes.parser;

import android.util.Pair;

import com.dravivan.sdklib.impl.classes.ClassJson;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.TrackRecordEntity;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;

import java.util.Collections;
import java.util.List;

/**
 * Reads the replies and pushes of the class module (stubs/PROTOCOL.md, "Class, mid 33"). A list
 * comes as {"list":[...]}, one object as the object itself, with the entity's field names as
 * keys; scalars as {"count"}, {"id"}, {"value"}, {"content"}. Broken text gives null (a single
 * object) or an empty list. A class id the payload lacks is taken from the message (fiid).
 */
public final class ClassResponseParser {
    /**
     * All members are static, so the private constructor only keeps instances from being made.
     */
    private ClassResponseParser() {
    }

    /**
     * Every list reader uses this helper, so the array key "list" lives in one place. The loops
     * below iterate the result without a null check, relying on broken text giving an empty list.
     */
    private static <T> List<T> list(String json, Class<T> type) {
        return ClassJson.list(json, "list", type);
    }

    // ------------------------------------------------------------------ classes and schools

    public static List<ClassEntity> parseClassSyncList(String json) {
        return list(json, ClassEntity.class);
    }

    public static ClassEntity parseRefreshedClass(String json) {
        return ClassJson.fromJson(json, ClassEntity.class);
    }

    public static List<ClassEntity> parseClassList(String json) {
        return list(json, ClassEntity.class);
    }

    public static ClassEntity parseClassEntity(String json) {
        ClassEntity e = ClassJson.fromJson(json, ClassEntity.class);
        // A class id of 0 counts as no class, so a reply without classID gives null rather than an
        // empty entity.
        return e == null || e.getClassID() == 0 ? null : e;
    }

    /** The classes of one student (reply to a student's classes request). */
    public static List<ClassEntity> parseClassData(String json, int studentId) {
        return list(json, ClassEntity.class);
    }

    public static List<SchoolEntity> parseSchoolList(String json) {
        return list(json, SchoolEntity.class);
    }

    public static List<RecommendClassEntity> parseRecommendClassList(String json) {
        return list(json, RecommendClassEntity.class);
    }

    public static int parseIntResult(String json) {
        // Returns 0 both when "id" is absent and when the text is broken, so a real id of 0 and a
        // failed read look the same to the caller.
        return ClassJson.optInt(json, "id", 0);
    }

    public static int parseCount(String json) {
        // The same rule as parseIntResult applies, with the key "count": a missing value reads as
        // 0.
        return ClassJson.optInt(json, "count", 0);
    }

    // ------------------------------------------------------------------ members

    public static List<ClassMemberEntity> parseClassMemberList(String json) {
        return list(json, ClassMemberEntity.class);
    }

    public static ClassMemberEntity parseClassMember(String json) {
        ClassMemberEntity m = ClassJson.fromJson(json, ClassMemberEntity.class);
        // A member whose user id is 0 is treated as absent and gives null.
        return m == null || m.getUserIID() == 0 ? null : m;
    }

    public static ClassUserInfoChange parseClassUserChange(String json) {
        return ClassJson.fromJson(json, ClassUserInfoChange.class);
    }

    public static List<StudentEntity> parseStudentList(String json, String classId) {
        List<StudentEntity> out = list(json, StudentEntity.class);
        // Here the class id arrives as text. For example, " 12 " becomes 12 and "abc" becomes 0,
        // and a result of 0 leaves students without a class id at 0.
        int id = toInt(classId);
        for (StudentEntity s : out) {
            // Only a class id of 0 is replaced, so an id the payload carries wins over the one
            // from the message.
            if (s.getClassID() == 0) {
                s.setClassID(id);
            }
        }
        return out;
    }

    public static List<MyAboutUser> parseMyAboutUserList(String json) {
        return list(json, MyAboutUser.class);
    }

    public static List<AuditUserEntity> parseAuditUserList(String json) {
        return list(json, AuditUserEntity.class);
    }

    public static AuditUserEntity parseAuditUser(String json, int classId) {
        AuditUserEntity e = ClassJson.fromJson(json, AuditUserEntity.class);
        // An audit entry without an id is dropped as null, and the class id is filled only after
        // that check passes.
        if (e == null || e.getId() == null) {
            return null;
        }
        if (e.getClassID() == 0) {
            e.setClassID(classId);
        }
        return e;
    }

    // ------------------------------------------------------------------ notices

    public static AfficheEntity parseAffiche(String json, int classId) {
        AfficheEntity e = ClassJson.fromJson(json, AfficheEntity.class);
        // Unlike most single readers, broken text gives a blank notice, never null, and its class
        // id then comes only from classId.
        if (e == null) {
            e = new AfficheEntity();
        }
        if (e.getClassID() == 0) {
            e.setClassID(classId);
        }
        return e;
    }

    public static List<AfficheEntity> parseAfficheList(String json, int classId) {
        List<AfficheEntity> out = list(json, AfficheEntity.class);
        for (AfficheEntity e : out) {
            if (e.getClassID() == 0) {
                e.setClassID(classId);
            }
        }
        // The list is sorted with AfficheEntity's own compareTo, so the order is whatever that
        // type defines, not the order of the reply.
        Collections.sort(out);
        return out;
    }

    /** The notices of the class the request named (classId kept at request time). */
    public static List<AfficheEntity> parseAfficheListByType(String json, int classId) {
        // Parsing is identical to parseAfficheList, so any change to the notice layout only needs
        // making there.
        return parseAfficheList(json, classId);
    }

    public static String parseAfficheDetail(String json) {
        // Gives the notice text from "content", or an empty string rather than null when it is
        // missing.
        return ClassJson.optString(json, "content", "");
    }

    /** (1 notice or 2 circle post, content id) of a delete push; null when broken. */
    public static Pair<Integer, String> parseDeletedInfo(String json) {
        // The id is required but the type is not. A reply with an id and no type yields (0, id), a
        // type matching neither of the two kinds.
        String id = ClassJson.optString(json, "id", null);
        int type = ClassJson.optInt(json, "type", 0);
        return id == null ? null : new Pair<>(type, id);
    }

    public static ContentRead parseContentRead(String json) {
        ContentRead r = ClassJson.fromJson(json, ContentRead.class);
        // A read receipt without a content id gives null.
        return r == null || r.getContentId() == null ? null : r;
    }

    // ------------------------------------------------------------------ homework, files, exams

    public static HomeWorkEntity parseHomeWork(String json) {
        HomeWorkEntity e = ClassJson.fromJson(json, HomeWorkEntity.class);
        // Broken text gives an empty homework entity instead of null.
        return e == null ? new HomeWorkEntity() : e;
    }

    public static List<HomeWorkEntity> parseHomeWorkList(String json, int classId) {
        List<HomeWorkEntity> out = list(json, HomeWorkEntity.class);
        for (HomeWorkEntity e : out) {
            if (e.getClassID() == 0) {
                e.setClassID(classId);
            }
        }
        // Homework is sorted by HomeWorkEntity's own compareTo after the class ids are filled.
        Collections.sort(out);
        return out;
    }

    public static List<HomeWorkEntity> parseHomeWorkListByType(String json, int classId) {
        // Parsing is the same as parseHomeWorkList.
        return parseHomeWorkList(json, classId);
    }

    public static List<ClassFileEntity> parseClassFileList(String json, int classId) {
        // Uses the same fill-then-sort steps as the notice list, but through getClassId/setClassId
        // on this type.
        List<ClassFileEntity> out = list(json, ClassFileEntity.class);
        for (ClassFileEntity e : out) {
            if (e.getClassId() == 0) {
                e.setClassId(classId);
            }
        }
        Collections.sort(out);
        return out;
    }

    public static ClassFileEntity parseClassFile(String json, int classId) {
        ClassFileEntity e = ClassJson.fromJson(json, ClassFileEntity.class);
        // A file entry without an id gives null, and the class id is filled only for entries that
        // pass.
        if (e == null || e.getId() == null) {
            return null;
        }
        if (e.getClassId() == 0) {
            e.setClassId(classId);
        }
        return e;
    }

    public static List<ClassExamRecordEntity> parseExamRecordList(String json, int classId) {
        List<ClassExamRecordEntity> out = list(json, ClassExamRecordEntity.class);
        for (ClassExamRecordEntity e : out) {
            if (e.getClassId() == 0) {
                e.setClassId(classId);
            }
        }
        Collections.sort(out);
        return out;
    }

    public static ClassExamRecordEntity parseExamRecord(String json, int classId) {
        ClassExamRecordEntity e = ClassJson.fromJson(json, ClassExamRecordEntity.class);
        // An exam record without an id gives null, and a class id of 0 is then taken from classId.
        if (e == null || e.getId() == null) {
            return null;
        }
        if (e.getClassId() == 0) {
            e.setClassId(classId);
        }
        return e;
    }

    public static List<Examination> parseExaminationList(String json) {
        return list(json, Examination.class);
    }

    public static TrackRecordEntity parseTrackRecord(String json) {
        TrackRecordEntity e = ClassJson.fromJson(json, TrackRecordEntity.class);
        // A track record without an id gives null.
        return e == null || e.getId() == null ? null : e;
    }

    public static List<DissertationEntity> parseDissertationList(String json) {
        List<DissertationEntity> out = list(json, DissertationEntity.class);
        // There is no class id to fill here; entries are sorted by DissertationEntity's own
        // compareTo.
        Collections.sort(out);
        return out;
    }

    public static DissertationEntity parseDissertation(String json) {
        DissertationEntity e = ClassJson.fromJson(json, DissertationEntity.class);
        // Broken text gives an empty dissertation rather than null, like parseHomeWork.
        return e == null ? new DissertationEntity() : e;
    }

    // ------------------------------------------------------------------ circle

    public static ClassCircleEntity parseClassCircle(String json, int classId) {
        ClassCircleEntity e = ClassJson.fromJson(json, ClassCircleEntity.class);
        // As with parseAffiche, a post that cannot be read becomes a blank entity, whose class id
        // then comes only from classId.
        if (e == null) {
            e = new ClassCircleEntity();
        }
        if (e.getClassId() == 0) {
            e.setClassId(classId);
        }
        return e;
    }

    public static List<ClassCircleEntity> parseCircleList(int classId, String json) {
        List<ClassCircleEntity> out = list(json, ClassCircleEntity.class);
        for (ClassCircleEntity e : out) {
            if (e.getClassId() == 0) {
                e.setClassId(classId);
            }
        }
        Collections.sort(out);
        return out;
    }

    public static List<ClassCircleEntity> parseCircleSyncList(int classId, String json) {
        // Sync pushes share the list reply's layout, and classId comes before json here as in
        // parseCircleList.
        return parseCircleList(classId, json);
    }

    public static String parseCircleDetail(String json) {
        // Gives the post text from "content", or an empty string when it is absent.
        return ClassJson.optString(json, "content", "");
    }

    public static String parsePraiseCircleId(String json) {
        // Null rather than an empty string when "circleId" is absent, so the caller can tell a
        // missing id apart.
        return ClassJson.optString(json, "circleId", null);
    }

    public static List<Integer> parsePraiseList(String json) {
        // The "list" array is read as plain Integer values.
        return ClassJson.list(json, "list", Integer.class);
    }

    /** A circle post changed elsewhere: the changed post, or null. */
    public static ClassCircleEntity parseCircleChange(String json) {
        ClassCircleEntity e = ClassJson.fromJson(json, ClassCircleEntity.class);
        // A change push without a post id gives null.
        return e == null || e.getId() == null ? null : e;
    }

    // ------------------------------------------------------------------ albums

    public static List<ClassAlbumEntity> parseClassAlbumList(String json, int classId) {
        List<ClassAlbumEntity> out = list(json, ClassAlbumEntity.class);
        for (ClassAlbumEntity e : out) {
            if (e.getClassId() == 0) {
                e.setClassId(classId);
            }
        }
        // Albums are sorted by timestamp, largest first: times 300, 100, 200 come out as 300, 200,
        // 100. Long.compare keeps large differences from overflowing, as subtracting could.
        Collections.sort(out, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return out;
    }

    public static ClassAlbumEntity parseClassAlbum(String json) {
        ClassAlbumEntity e = ClassJson.fromJson(json, ClassAlbumEntity.class);
        // An album without an id gives null.
        return e == null || e.getId() == null ? null : e;
    }

    /** Fills the new album's id and time from the reply {"id","timestamp"}. */
    public static void parseCreateAlbum(String json, ClassAlbumEntity entity) {
        // Writes into the caller's entity instead of returning one, so entity must not be null.
        // Each field keeps its old value when the reply lacks it, except the time, which falls
        // back to the current clock, so the album always ends up with a time.
        entity.setId(ClassJson.optString(json, "id", entity.getId()));
        entity.setTimestamp(ClassJson.optLong(json, "timestamp", System.currentTimeMillis()));
        entity.setCreator(ClassJson.optInt(json, "creator", entity.getCreator()));
    }

    public static ClassAlbumInfoEntity parseAlbumInfo(String json, int classId) {
        ClassAlbumInfoEntity e = ClassJson.fromJson(json, ClassAlbumInfoEntity.class);
        // Both the entry id and its album id must be present, or the reply gives null.
        if (e == null || e.getId() == null || e.getAlbumId() == null) {
            return null;
        }
        if (e.getClassId() == 0) {
            e.setClassId(classId);
        }
        return e;
    }

    /** The pictures of an album, as the feed entry's id uses them: album id, not entry id. */
    public static List<AlbumPicEntity> parseAlbumPicList(int classId, String albumId, String json) {
        List<AlbumPicEntity> out = list(json, AlbumPicEntity.class);
        for (AlbumPicEntity p : out) {
            if (p.getClassId() == 0) p.setClassId(classId);
            // Pictures that lack an album id get the one the request named. Both fills run before
            // sorting.
            if (p.getAlbumId() == null) p.setAlbumId(albumId);
        }
        // Pictures are sorted by timestamp, largest first, in the same way as the album list.
        Collections.sort(out, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return out;
    }

    public static GrowingAlbumEntity parseGrowingAlbum(String json, int classId) {
        GrowingAlbumEntity e = ClassJson.fromJson(json, GrowingAlbumEntity.class);
        // A growing album entry without an id gives null.
        if (e == null || e.getId() == null) {
            return null;
        }
        if (e.getClassID() == 0) {
            e.setClassID(classId);
        }
        return e;
    }

    /** A list of growing album entries ({"list":[...]}), newest first. */
    public static List<GrowingAlbumEntity> parseData(String json) {
        List<GrowingAlbumEntity> out = list(json, GrowingAlbumEntity.class);
        // Entries are sorted by GrowingAlbumEntity's own compareTo.
        Collections.sort(out);
        return out;
    }

    // ------------------------------------------------------------------ departments

    public static List<NewDepartmentEntity> parseDepartmentList(String json) {
        return list(json, NewDepartmentEntity.class);
    }

    public static List<NewDepartmentEntity> parseDepartmentDetailList(String json) {
        // Read in the same way as parseDepartmentList, from the "list" array.
        return list(json, NewDepartmentEntity.class);
    }

    public static NewDepartmentEntity parseDepartment(String json) {
        NewDepartmentEntity e = ClassJson.fromJson(json, NewDepartmentEntity.class);
        // A department id of 0 counts as none and gives null.
        return e == null || e.getDepartmentID() == 0 ? null : e;
    }

    // ------------------------------------------------------------------ activities, articles

    public static ActivityDeatilEntity parseActivity(String json) {
        ActivityDeatilEntity e = ClassJson.fromJson(json, ActivityDeatilEntity.class);
        // An activity without a content id gives null; parseActivityDetail reads exactly the same
        // way.
        return e == null || e.getContentID() == null ? null : e;
    }

    public static ActivityDeatilEntity parseActivityDetail(String json) {
        return parseActivity(json);
    }

    public static int parseActivityIntResult(String json) {
        // Unlike parseIntResult, the number comes from the "value" key, again with 0 when it is
        // absent.
        return ClassJson.optInt(json, "value", 0);
    }

    public static List<ContentArtical> parseContentArticleList(String json) {
        return list(json, ContentArtical.class);
    }

    public static List<ContentArtical> parseArticleList(String json) {
        // Read in the same way as parseContentArticleList.
        return list(json, ContentArtical.class);
    }

    private static int toInt(String s) {
        try {
            // The text is trimmed before parsing, so surrounding spaces are accepted. Null gives 0
            // without parsing, and empty text, letters or a value beyond int range such as
            // "2147483648" throw NumberFormatException, which is turned into 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
