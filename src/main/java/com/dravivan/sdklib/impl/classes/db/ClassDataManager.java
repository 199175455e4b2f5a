/*
 * Keeps the class module's local data as typed tables built on one base class, JsonTable. Each
 * nested table tells the base how to key a row (keyOf), which class the row belongs to
 * (classIdOf), what time it carries (timeOf) and, in some tables, a secondary key (extOf). It then
 * adds the lookups and edits its callers need on top of queryByKey, change, listOfExt and similar
 * base methods. Keys are often composite text such as "classId:userId", so one entity can have a
 * row per class. Some saves reach across tables: saving a class group merges into the class list,
 * and saving album pictures updates the album row and then writes each picture to the picture
 * table.
 */
package com.dravivan.sdklib.impl.classes.db;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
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
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.NewDepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.TrackRecordEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The class module's local store (in the logged-in user's database, see {@link ClassStore}):
 * one table object per kind of data that ClassServiceProcess fills and ClassRequestService
 * reads.
 */
public final class ClassDataManager {
    /**
     * CLASS and CLASS_DETAIL share the ClassEntity row type and differ only in the kind string
     * given to the constructor. The same holds for AFFICHE and NOTICE_TYPE, DEPARTMENT and
     * DEPARTMENT_DETAIL, HOMEWORK and HOMEWORK_TYPE, and CIRCLE_SYNC and CLASS_CIRCLE.
     */
    private static final ClassTable CLASS = new ClassTable("class");
    private static final ClassTable CLASS_DETAIL = new ClassTable("class_detail");
    /**
     * ClassGroupTable reads CLASS_DETAIL and CLASS and writes CLASS, so these three tables must
     * agree on the class id as the key.
     */
    private static final ClassGroupTable CLASS_GROUP = new ClassGroupTable();
    private static final AfficheTable AFFICHE = new AfficheTable("affiche");
    private static final AfficheTable NOTICE_TYPE = new AfficheTable("notice_type");
    /**
     * The feed index stores small InfoRow rows keyed by kind and id, so one table indexes entries
     * of every kind.
     */
    private static final ClassInfoTable CLASS_INFO = new ClassInfoTable();
    private static final DepartmentTable DEPARTMENT = new DepartmentTable("department");
    private static final DepartmentTable DEPARTMENT_DETAIL = new DepartmentTable("department_detail");
    private static final HomeWorkTable HOMEWORK = new HomeWorkTable("homework");
    private static final HomeWorkTable HOMEWORK_TYPE = new HomeWorkTable("homework_type");
    private static final ClassFileTable CLASS_FILE = new ClassFileTable();
    private static final ClassMemberTable CLASS_MEMBER = new ClassMemberTable();
    private static final StudentTable STUDENT = new StudentTable();
    private static final CircleTable CIRCLE_SYNC = new CircleTable("circle_sync");
    private static final CircleTable CLASS_CIRCLE = new CircleTable("circle");
    private static final ExamRecordTable EXAM_RECORD = new ExamRecordTable();
    private static final ContentReadTable CONTENT_READ = new ContentReadTable();
    private static final AuditUserTable AUDIT_USER = new AuditUserTable();
    /**
     * ARTICLE, ACTIVITY, SUBJECT, MY_ABOUT_USER and CLASS_INFO do not override classIdOf, so for
     * them the class id comes from JsonTable's default.
     */
    private static final ArticleTable ARTICLE = new ArticleTable("class_article");
    private static final ClassAlbumTable CLASS_ALBUM = new ClassAlbumTable();
    private static final AlbumInfoTable ALBUM_INFO = new AlbumInfoTable();
    /**
     * ALBUM_PIC holds one row per picture, while CLASS_ALBUM keeps the merged picture list inside
     * each album row; ClassAlbumTable.savePics writes both.
     */
    private static final AlbumPicTable ALBUM_PIC = new AlbumPicTable();
    private static final MyAboutUserTable MY_ABOUT_USER = new MyAboutUserTable();
    private static final ActivityTable ACTIVITY = new ActivityTable();
    private static final TrackRecordTable TRACK_RECORD = new TrackRecordTable();
    private static final GrowingAlbumTable GROWING_ALBUM = new GrowingAlbumTable();
    private static final DissertationTable DISSERTATION = new DissertationTable();
    private static final SubjectTable SUBJECT = new SubjectTable();

    /**
     * Only static members are used; every table is a shared instance created when this class is
     * initialised.
     */
    private ClassDataManager() {
    }

    /** My classes (the synced class list, with my role in each). */
    public static ClassTable getClassTable() { return CLASS; }
    /** Classes as last fetched in full (mine or not). */
    public static ClassTable getClassDetailTable() { return CLASS_DETAIL; }
    public static ClassGroupTable getClassGroupTable() { return CLASS_GROUP; }
    public static AfficheTable getAfficheTable() { return AFFICHE; }
    public static AfficheTable getNoticeTypeTable() { return NOTICE_TYPE; }
    /** The class feed's index: (content id, kind, time) of each entry. */
    public static ClassInfoTable getClassInfoTable() { return CLASS_INFO; }
    public static DepartmentTable getDepartmentTable() { return DEPARTMENT; }
    public static DepartmentTable getDepartmentDetailTable() { return DEPARTMENT_DETAIL; }
    public static HomeWorkTable getHomeWorkTable() { return HOMEWORK; }
    public static HomeWorkTable getHomeWorkTypeTable() { return HOMEWORK_TYPE; }
    public static ClassFileTable getClassFileTable() { return CLASS_FILE; }
    public static ClassMemberTable getClassMemberTable() { return CLASS_MEMBER; }
    public static StudentTable getStudentTable() { return STUDENT; }
    public static CircleTable getCircleSyncTable() { return CIRCLE_SYNC; }
    public static CircleTable getClassCircleTable() { return CLASS_CIRCLE; }
    public static ExamRecordTable getExamRecordTable() { return EXAM_RECORD; }
    public static ContentReadTable getContentReadTable() { return CONTENT_READ; }
    public static AuditUserTable getAuditUserTable() { return AUDIT_USER; }
    public static ArticleTable getArticleTable() { return ARTICLE; }
    public static ClassAlbumTable getClassAlbumTable() { return CLASS_ALBUM; }
    public static AlbumInfoTable getAlbumInfoTable() { return ALBUM_INFO; }
    public static AlbumPicTable getAlbumPicTable() { return ALBUM_PIC; }
    public static MyAboutUserTable getMyAboutUserTable() { return MY_ABOUT_USER; }
    public static ActivityTable getActivityTable() { return ACTIVITY; }
    public static TrackRecordTable getTrackRecordTable() { return TRACK_RECORD; }
    public static GrowingAlbumTable getGrowingAlbumTable() { return GROWING_ALBUM; }
    public static DissertationTable getDissertationTable() { return DISSERTATION; }
    /** School names added by hand (special schools). */
    public static SubjectTable getSubjectTable() { return SUBJECT; }

    // ------------------------------------------------------------------ classes

    public static class ClassTable extends JsonTable<ClassEntity> {
        ClassTable(String kind) {
            super(kind, ClassEntity.class);
        }

        @Override
        protected String keyOf(ClassEntity o) {
            // Rows are keyed by the class id as decimal text, so query, exists, deleteClass and
            // mergeFrom all convert their int the same way; class 42 is key "42".
            return String.valueOf(o.getClassID());
        }

        @Override
        protected int classIdOf(ClassEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(ClassEntity o) {
            // The create time is the row time that JsonTable receives for each class.
            return o.getCreateTime();
        }

        public ClassEntity query(int classId) {
            return queryByKey(String.valueOf(classId));
        }

        public boolean exists(int classId) {
            return existsKey(String.valueOf(classId));
        }

        /** Fills out with every class, newest first. */
        public void queryAll(List<ClassEntity> out) {
            // A null out is ignored; otherwise rows are appended, so anything already in out stays
            // in front of them.
            if (out != null) {
                out.addAll(list());
            }
        }

        public void deleteClass(int classId) {
            deleteByKey(String.valueOf(classId));
        }

        /** Copies name and group of a fuller copy into the stored row, when there is one. */
        public void mergeFrom(final ClassEntity fuller) {
            // A null copy has no class id to find a row by, so nothing changes.
            if (fuller == null) {
                return;
            }
            // change finds the row by the fuller copy's class id, so the key text must match what
            // keyOf produces for the stored row.
            change(String.valueOf(fuller.getClassID()), new Change<ClassEntity>() {
                @Override
                public void apply(ClassEntity o) {
                    // Each field is copied only when the fuller copy carries a value (non-null
                    // text, non-zero number), so a sparse copy cannot blank what is stored. In
                    // turn, no field can be cleared or reset to 0 this way. E.g. a copy with
                    // className "A" and classGroupID 0 renames the row but keeps its stored group
                    // id.
                    if (fuller.getClassName() != null) o.setClassName(fuller.getClassName());
                    if (fuller.getClassGroupID() != 0) o.setClassGroupID(fuller.getClassGroupID());
                    if (fuller.getClassCode() != null) o.setClassCode(fuller.getClassCode());
                    if (fuller.getClassLogo() != null) o.setClassLogo(fuller.getClassLogo());
                    if (fuller.getSchoolName() != null) o.setSchoolName(fuller.getSchoolName());
                    if (fuller.getIsAudit() != 0) o.setIsAudit(fuller.getIsAudit());
                    if (fuller.getClassOpen() != 0) o.setClassOpen(fuller.getClassOpen());
                }
            });
        }
    }

    /** The chat group of each class; saving also completes the row of my class list. */
    public static class ClassGroupTable extends ClassTable {
        ClassGroupTable() {
            super("class_group");
        }

        @Override
        public void save(ClassEntity o) {
            // The group row is stored under class_group first. Its non-empty fields are then
            // merged into the matching row of my class list, so both tables agree on the group id
            // and the name.
            super.save(o);
            CLASS.mergeFrom(o);
        }

        /** The chat group id of the class, 0 when it is not known. */
        public int queryGroupId(int classId) {
            // Lookup falls back through three tables and stops at the first row with a non-zero
            // group id: class_group, then class_detail, then the class list. E.g. class_group has
            // no row for class 7, class_detail has 7 with group 0, and the class list has group
            // 310, so the result is 310.
            ClassEntity e = query(classId);
            if (e == null || e.getClassGroupID() == 0) {
                e = CLASS_DETAIL.query(classId);
            }
            if (e == null || e.getClassGroupID() == 0) {
                e = CLASS.query(classId);
            }
            // A missing row and a stored 0 both come out as 0, so callers cannot tell them apart.
            return e == null ? 0 : e.getClassGroupID();
        }
    }

    // ------------------------------------------------------------------ feed

    public static class AfficheTable extends JsonTable<AfficheEntity> {
        AfficheTable(String kind) {
            super(kind, AfficheEntity.class);
        }

        @Override
        protected String keyOf(AfficheEntity o) {
            // Notices are keyed by their string id, so query, delete, markRead and updateDetail
            // take that id unchanged.
            return o.getId();
        }

        @Override
        protected int classIdOf(AfficheEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(AfficheEntity o) {
            return o.getTimestamp();
        }

        public AfficheEntity query(String id) {
            return queryByKey(id);
        }

        public void delete(String id) {
            deleteByKey(id);
        }

        public void markRead(String id) {
            change(id, new Change<AfficheEntity>() {
                @Override
                public void apply(AfficheEntity o) {
                    // Only the read flag changes; calling markRead again leaves it at 1.
                    o.setIsRead(1);
                }
            });
        }

        public void updateDetail(String id, final String detail) {
            change(id, new Change<AfficheEntity>() {
                @Override
                public void apply(AfficheEntity o) {
                    // The fetched text goes into both detail and txtString, and txtDownload is set
                    // so the row records that its text is present.
                    o.setDetail(detail);
                    o.setTxtString(detail);
                    o.setTxtDownload(true);
                }
            });
        }
    }

    /** One row of the feed index. */
    public static final class InfoRow {
        /**
         * The kind is stored as the raw int from ClassInfoType.getType(); getType maps it back
         * through ClassInfoType.getEnumType.
         */
        private String id;
        private int type;
        private long timestamp;

        /**
         * The public no-argument constructor lets rows be created reflectively from stored data;
         * fields keep their defaults until filled.
         */
        public InfoRow() {
        }

        InfoRow(String id, int type, long timestamp) {
            this.id = id;
            this.type = type;
            this.timestamp = timestamp;
        }

        public String getId() { return id; }
        public ClassInfoType getType() { return ClassInfoType.getEnumType(type); }
        public long getTimestamp() { return timestamp; }
    }

    public static class ClassInfoTable extends JsonTable<InfoRow> {
        ClassInfoTable() {
            super("class_info", InfoRow.class);
        }

        @Override
        protected String keyOf(InfoRow o) {
            // The key joins kind and content id, so the same id indexed under two kinds gives two
            // rows. E.g. a kind whose getType() is 3 and id "a1" give "3:a1".
            return o.type + ":" + o.id;
        }

        @Override
        protected long timeOf(InfoRow o) {
            return o.timestamp;
        }

        @Override
        protected String extOf(InfoRow o) {
            // The kind alone, as text, is the secondary key that hasType looks up through
            // listOfExt.
            return String.valueOf(o.type);
        }

        public void save(String id, ClassInfoType type, long timestamp) {
            // A null id or kind is dropped without storing anything, since neither could form the
            // key.
            if (id != null && type != null) {
                save(new InfoRow(id, type.getType(), timestamp));
            }
        }

        public void delete(String id, ClassInfoType type) {
            if (type != null) {
                // Builds the same "kind:id" text as keyOf; a null type is ignored.
                deleteByKey(type.getType() + ":" + id);
            }
        }

        /** Whether an entry of this kind is indexed. */
        public boolean hasType(ClassInfoType type) {
            // Unlike save and delete, this method throws NullPointerException at type.getType()
            // when type is null.
            return !listOfExt(String.valueOf(type.getType())).isEmpty();
        }

        /** Index rows older than before (all when before <= 0), newest first, at most limit. */
        public List<InfoRow> queryPage(long before, int limit) {
            // before and limit go to page unchanged, so their meaning comes from page; only its
            // first argument is fixed at -1.
            return page(-1, before, limit);
        }
    }

    public static class HomeWorkTable extends JsonTable<HomeWorkEntity> {
        HomeWorkTable(String kind) {
            super(kind, HomeWorkEntity.class);
        }

        @Override
        protected String keyOf(HomeWorkEntity o) {
            // Homework and homework types use the same table class, keyed by string id and timed
            // by the entity's timestamp.
            return o.getId();
        }

        @Override
        protected int classIdOf(HomeWorkEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(HomeWorkEntity o) {
            return o.getTimestamp();
        }

        public HomeWorkEntity query(String id) {
            return queryByKey(id);
        }

        public void markRead(String id) {
            change(id, new Change<HomeWorkEntity>() {
                @Override
                public void apply(HomeWorkEntity o) {
                    // As on AfficheTable, marking read changes only isRead and nothing else on the
                    // row.
                    o.setIsRead(1);
                }
            });
        }
    }

    public static class ClassFileTable extends JsonTable<ClassFileEntity> {
        ClassFileTable() {
            super("class_file", ClassFileEntity.class);
        }

        @Override
        protected String keyOf(ClassFileEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(ClassFileEntity o) {
            // Class files take their class from getClassId, not a ClassID getter as some other
            // entities use.
            return o.getClassId();
        }

        @Override
        protected long timeOf(ClassFileEntity o) {
            return o.getTimestamp();
        }

        public ClassFileEntity query(String id) {
            return queryByKey(id);
        }

        public void markRead(String id) {
            change(id, new Change<ClassFileEntity>() {
                @Override
                public void apply(ClassFileEntity o) {
                    o.setIsRead(1);
                }
            });
        }
    }

    public static class ExamRecordTable extends JsonTable<ClassExamRecordEntity> {
        ExamRecordTable() {
            super("exam_record", ClassExamRecordEntity.class);
        }

        @Override
        protected String keyOf(ClassExamRecordEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(ClassExamRecordEntity o) {
            return o.getClassId();
        }

        @Override
        protected long timeOf(ClassExamRecordEntity o) {
            return o.getTimestamp();
        }

        public ClassExamRecordEntity query(String id) {
            return queryByKey(id);
        }

        /**
         * Marking an exam record read leaves its other fields as stored.
         */
        public void markRead(String id) {
            change(id, new Change<ClassExamRecordEntity>() {
                @Override
                public void apply(ClassExamRecordEntity o) {
                    o.setIsRead(1);
                }
            });
        }
    }

    public static class CircleTable extends JsonTable<ClassCircleEntity> {
        CircleTable(String kind) {
            super(kind, ClassCircleEntity.class);
        }

        @Override
        protected String keyOf(ClassCircleEntity o) {
            // Both circle tables key posts by their string id, so a post saved to circle_sync and
            // to circle becomes two separate rows.
            return o.getId();
        }

        @Override
        protected int classIdOf(ClassCircleEntity o) {
            return o.getClassId();
        }

        @Override
        protected long timeOf(ClassCircleEntity o) {
            return o.getTimestamp();
        }

        public ClassCircleEntity query(String id) {
            return queryByKey(id);
        }

        public void delete(String id) {
            deleteByKey(id);
        }

        /** Stores the posts as those of classId. */
        public void saveAll(int classId, List<ClassCircleEntity> list) {
            // A null list is ignored.
            if (list == null) {
                return;
            }
            // Only posts with class id 0 get classId; posts that already name a class keep it. The
            // passed entities are changed in place before saveAll stores them. E.g. classId 5 with
            // posts of class 0 and class 9 stores them under 5 and 9.
            for (ClassCircleEntity e : list) {
                if (e.getClassId() == 0) {
                    e.setClassId(classId);
                }
            }
            saveAll(list);
        }

        public void updateContent(String id, final String content) {
            change(id, new Change<ClassCircleEntity>() {
                @Override
                public void apply(ClassCircleEntity o) {
                    // The text goes into both detail and txtString, and txtDownload is set, the
                    // same as updateDetail on notices.
                    o.setDetail(content);
                    o.setTxtString(content);
                    o.setTxtDownload(true);
                }
            });
        }

        public void addPraise(String id, final int userId) {
            change(id, new Change<ClassCircleEntity>() {
                @Override
                public void apply(ClassCircleEntity o) {
                    // A post without a likes list gets an empty one first, so the add below has a
                    // list to go into.
                    if (o.getLikes() == null) {
                        o.setLikes(new ArrayList<Integer>());
                    }
                    // contains boxes userId and compares by equals, so a second praise by the same
                    // user adds nothing.
                    if (!o.getLikes().contains(userId)) {
                        o.getLikes().add(userId);
                    }
                }
            });
        }

        public void savePraiseList(String id, final List<Integer> userIds) {
            change(id, new Change<ClassCircleEntity>() {
                @Override
                public void apply(ClassCircleEntity o) {
                    // The ids are copied into a new list, so the row does not share the caller's
                    // list. userIds must not be null, because the ArrayList constructor throws on
                    // null.
                    o.setLikes(new ArrayList<>(userIds));
                }
            });
        }
    }

    // ------------------------------------------------------------------ departments

    public static class DepartmentTable extends JsonTable<NewDepartmentEntity> {
        DepartmentTable(String kind) {
            super(kind, NewDepartmentEntity.class);
        }

        @Override
        protected String keyOf(NewDepartmentEntity o) {
            // The department id is both the key and, through classIdOf, the value JsonTable
            // receives as the class id.
            return String.valueOf(o.getDepartmentID());
        }

        @Override
        protected int classIdOf(NewDepartmentEntity o) {
            return o.getDepartmentID();
        }

        @Override
        protected long timeOf(NewDepartmentEntity o) {
            return o.getCreateTime();
        }

        public NewDepartmentEntity query(int departmentId) {
            return queryByKey(String.valueOf(departmentId));
        }
    }

    // ------------------------------------------------------------------ members

    public static class ClassMemberTable extends JsonTable<ClassMemberEntity> {
        ClassMemberTable() {
            super("class_member", ClassMemberEntity.class);
        }

        @Override
        protected String keyOf(ClassMemberEntity o) {
            // The key joins class id and user id with a colon, so one user in two classes has two
            // rows. E.g. class 12 and user 305 give "12:305"; query and delete rebuild the same
            // text.
            return o.getClassID() + ":" + o.getUserIID();
        }

        @Override
        protected int classIdOf(ClassMemberEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(ClassMemberEntity o) {
            // A member's join time is its row time.
            return o.getJoinTime();
        }

        /** Replaces the stored members of the class with list. */
        public void saveAll(final List<ClassMemberEntity> list, final int classId) {
            // Deleting the class's stored members and saving the new ones both run inside one
            // ClassStore.inTransaction call. list must not be null, since the loop walks it.
            ClassStore.inTransaction(new Runnable() {
                @Override
                public void run() {
                    deleteOfClass(classId);
                    for (ClassMemberEntity m : list) {
                        // Each member is stamped with classId before it is saved, so entries that
                        // carry another class id or none still land under this class, unless
                        // classId is 0.
                        save(m, classId);
                    }
                }
            });
        }

        public void save(ClassMemberEntity member, int classId) {
            if (member == null) {
                return;
            }
            // classId 0 keeps the member's own class id; any other value overwrites it on the
            // passed entity.
            if (classId != 0) {
                member.setClassID(classId);
            }
            save(member);
        }

        public ClassMemberEntity query(int classId, int userId) {
            return queryByKey(classId + ":" + userId);
        }

        public void delete(int classId, int userId) {
            deleteByKey(classId + ":" + userId);
        }

        /** The members of the class: teachers first, each group in join order. */
        public List<ClassMemberEntity> queryOfClass(int classId) {
            // Reversing flips the order listOfClass returns. The two passes then split that order
            // stably: teachers keep their relative order, then everyone else does. E.g. [S2, T1,
            // S1, T0] reverses to [T0, S1, T1, S2] and comes out as [T0, T1, S1, S2].
            List<ClassMemberEntity> all = listOfClass(classId);
            Collections.reverse(all);
            List<ClassMemberEntity> out = new ArrayList<>();
            for (ClassMemberEntity m : all) if (m.isTeacher()) out.add(m);
            for (ClassMemberEntity m : all) if (!m.isTeacher()) out.add(m);
            return out;
        }
    }

    public static class StudentTable extends JsonTable<StudentEntity> {
        StudentTable() {
            super("student", StudentEntity.class);
        }

        @Override
        protected String keyOf(StudentEntity o) {
            // The key pairs class and student, so one student in two classes has two rows. The
            // student id alone is the secondary key, which links a student's rows across classes.
            return o.getClassID() + ":" + o.getStudentID();
        }

        @Override
        protected int classIdOf(StudentEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(StudentEntity o) {
            return o.getCreate();
        }

        @Override
        protected String extOf(StudentEntity o) {
            return String.valueOf(o.getStudentID());
        }
    }

    public static class MyAboutUserTable extends JsonTable<MyAboutUser> {
        MyAboutUserTable() {
            super("about_user", MyAboutUser.class);
        }

        @Override
        protected String keyOf(MyAboutUser o) {
            // Users are keyed by getUserIDD as text; classIdOf and timeOf are not overridden and
            // come from JsonTable.
            return String.valueOf(o.getUserIDD());
        }

        /** Replaces the stored users with list. */
        @Override
        public void saveAll(final List<? extends MyAboutUser> list) {
            ClassStore.inTransaction(new Runnable() {
                @Override
                public void run() {
                    // Clearing first makes this a full replace: users missing from list are
                    // dropped, and a null list just empties the table. clear and the saves share
                    // one ClassStore.inTransaction call.
                    clear();
                    if (list != null) {
                        for (MyAboutUser u : list) {
                            save(u);
                        }
                    }
                }
            });
        }
    }

    public static class AuditUserTable extends JsonTable<AuditUserEntity> {
        AuditUserTable() {
            super("audit_user", AuditUserEntity.class);
        }

        @Override
        protected String keyOf(AuditUserEntity o) {
            // Audit entries are keyed by their id and timed by their apply time, with the class
            // taken from getClassID.
            return o.getId();
        }

        @Override
        protected int classIdOf(AuditUserEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(AuditUserEntity o) {
            return o.getApplyTime();
        }

        public void delete(String id) {
            deleteByKey(id);
        }
    }

    public static class ContentReadTable extends JsonTable<ContentRead> {
        ContentReadTable() {
            super("content_read", ContentRead.class);
        }

        @Override
        protected String keyOf(ContentRead o) {
            // The key joins content kind, content id and reader id, so each reader counts once per
            // content. E.g. kind 2, content "c9" and reader 77 give "2:c9:77". The secondary key
            // leaves out the reader ("2:c9"), so query can list every reader of one content.
            return o.getContentType() + ":" + o.getContentId() + ":" + o.getReadIID();
        }

        @Override
        protected int classIdOf(ContentRead o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(ContentRead o) {
            return o.getReadTime();
        }

        @Override
        protected String extOf(ContentRead o) {
            return o.getContentType() + ":" + o.getContentId();
        }

        public List<ContentRead> query(String contentId, int contentType) {
            // Builds the same "kind:id" text as extOf, even though the arguments arrive as id
            // first, then kind.
            return listOfExt(contentType + ":" + contentId);
        }
    }

    // ------------------------------------------------------------------ albums

    public static class ClassAlbumTable extends JsonTable<ClassAlbumEntity> {
        ClassAlbumTable() {
            super("album", ClassAlbumEntity.class);
        }

        @Override
        protected String keyOf(ClassAlbumEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(ClassAlbumEntity o) {
            return o.getClassId();
        }

        @Override
        protected long timeOf(ClassAlbumEntity o) {
            return o.getTimestamp();
        }

        public ClassAlbumEntity query(String albumId) {
            return queryByKey(albumId);
        }

        /** Adds pictures (FileParam or AlbumPicEntity) to the album, newest first. */
        public void savePics(String albumId, List<?> files) {
            // Passes class id 0, so pictures keep the class id they already carry; pictures built
            // from FileParam end up with 0.
            savePics(0, albumId, files);
        }

        public void savePics(final int classId, final String albumId, List<?> files) {
            // Pictures are built first. When none come out (a null list, or no FileParam or
            // AlbumPicEntity in it), the album row is left alone and nothing is written to the
            // picture table.
            final List<AlbumPicEntity> pics = toPics(classId, albumId, files);
            if (pics.isEmpty()) {
                return;
            }
            change(albumId, new Change<ClassAlbumEntity>() {
                @Override
                public void apply(ClassAlbumEntity o) {
                    // New pictures go in first, and an old one is added only if its file id is not
                    // already there, so the new entry wins for a repeated file id. Old entries
                    // without a file id are always kept.
                    List<AlbumPicEntity> merged = new ArrayList<>(pics);
                    if (o.getFiles() != null) {
                        for (AlbumPicEntity old : o.getFiles()) {
                            if (!containsPic(merged, old.getFileId())) {
                                merged.add(old);
                            }
                        }
                    }
                    // Sorts newest first by timestamp. Collections.sort is stable, so pictures
                    // with equal times keep the new-before-old order. E.g. stored [A 100, B 50]
                    // plus new [B 200, C 150] gives [B 200, C 150, A 100]: count 3, cover B.
                    Collections.sort(merged, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
                    o.setFiles(merged);
                    o.setPicCount(merged.size());
                    // merged holds at least the new pictures, which are not empty here, so get(0)
                    // always finds one, and the cover becomes the newest picture's file id.
                    o.setCover(merged.get(0).getFileId());
                }
            });
            // Each picture is then also written as its own row. Inside saveAll, toPics passes
            // these AlbumPicEntity objects through as they are.
            ALBUM_PIC.saveAll(pics, albumId);
        }

        private static boolean containsPic(List<AlbumPicEntity> list, String fileId) {
            for (AlbumPicEntity p : list) {
                // A picture without a file id never counts as a match.
                if (p.getFileId() != null && p.getFileId().equals(fileId)) {
                    return true;
                }
            }
            return false;
        }

        static List<AlbumPicEntity> toPics(int classId, String albumId, List<?> files) {
            List<AlbumPicEntity> out = new ArrayList<>();
            if (files == null) {
                return out;
            }
            // One timestamp serves the whole batch, so pictures converted together share a time.
            long now = System.currentTimeMillis();
            for (Object f : files) {
                AlbumPicEntity p;
                if (f instanceof AlbumPicEntity) {
                    // An AlbumPicEntity is used as the same object, so the fills below change the
                    // caller's entity.
                    p = (AlbumPicEntity) f;
                } else if (f instanceof FileParam) {
                    FileParam fp = (FileParam) f;
                    p = new AlbumPicEntity();
                    p.setFileId(fp.getFileId());
                    p.setPicW(fp.getPicW());
                    p.setPicH(fp.getPicH());
                    p.setTimestamp(now);
                } else {
                    // Any other element, null included, is skipped.
                    continue;
                }
                // A missing album id, class id 0 and time 0 are filled in; values that are already
                // set stay.
                if (p.getAlbumId() == null) p.setAlbumId(albumId);
                if (p.getClassId() == 0) p.setClassId(classId);
                if (p.getTimestamp() == 0) p.setTimestamp(now);
                out.add(p);
            }
            return out;
        }
    }

    public static class AlbumInfoTable extends JsonTable<ClassAlbumInfoEntity> {
        AlbumInfoTable() {
            super("album_info", ClassAlbumInfoEntity.class);
        }

        @Override
        protected String keyOf(ClassAlbumInfoEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(ClassAlbumInfoEntity o) {
            return o.getClassId();
        }

        @Override
        protected long timeOf(ClassAlbumInfoEntity o) {
            return o.getTimestamp();
        }

        public ClassAlbumInfoEntity query(String id) {
            return queryByKey(id);
        }
    }

    public static class AlbumPicTable extends JsonTable<AlbumPicEntity> {
        AlbumPicTable() {
            super("album_pic", AlbumPicEntity.class);
        }

        @Override
        protected String keyOf(AlbumPicEntity o) {
            return o.getAlbumId() + ":" + o.getFileId();
        }

        @Override
        protected int classIdOf(AlbumPicEntity o) {
            return o.getClassId();
        }

        @Override
        protected long timeOf(AlbumPicEntity o) {
            return o.getTimestamp();
        }

        @Override
        protected String extOf(AlbumPicEntity o) {
            return o.getAlbumId();
        }

        public void saveAll(List<?> pics, String albumId) {
            // Converts with class id 0, then sets albumId on every picture. This overrides a
            // picture that named another album, because toPics fills only a missing album id.
            List<AlbumPicEntity> list = ClassAlbumTable.toPics(0, albumId, pics);
            for (AlbumPicEntity p : list) {
                p.setAlbumId(albumId);
            }
            saveAll(list);
        }

        /** The album's pictures older than before (all when before <= 0), newest first. */
        public List<AlbumPicEntity> queryOfAlbum(String albumId, long before, int limit) {
            // One album's rows come from the secondary key, which extOf sets to the album id.
            List<AlbumPicEntity> all = listOfExt(albumId);
            if (before > 0) {
                for (Iterator<AlbumPicEntity> it = all.iterator(); it.hasNext(); ) {
                    // With before > 0, only pictures strictly older than before stay. E.g. before
                    // 1000 drops pictures at 1200 and at 1000 and keeps one at 900.
                    if (it.next().getTimestamp() >= before) it.remove();
                }
            }
            // A limit of 0 or less means no cap. A capped result is copied out of subList, so it
            // does not share the full list.
            return limit > 0 && all.size() > limit ? new ArrayList<>(all.subList(0, limit)) : all;
        }
    }

    // ------------------------------------------------------------------ other contents

    public static class ArticleTable extends JsonTable<ContentArtical> {
        ArticleTable(String kind) {
            super(kind, ContentArtical.class);
        }

        @Override
        protected String keyOf(ContentArtical o) {
            // Articles are keyed by their content id.
            return o.getContentId();
        }

        @Override
        protected long timeOf(ContentArtical o) {
            // The row time prefers getContentPubTime and falls back to getPubTime when it is 0;
            // e.g. 0 and 1234 give 1234.
            return o.getContentPubTime() != 0 ? o.getContentPubTime() : o.getPubTime();
        }
    }

    public static class ActivityTable extends JsonTable<ActivityDeatilEntity> {
        ActivityTable() {
            super("activity", ActivityDeatilEntity.class);
        }

        @Override
        protected String keyOf(ActivityDeatilEntity o) {
            return o.getContentID();
        }

        @Override
        protected long timeOf(ActivityDeatilEntity o) {
            // Activities are timed by their start time, which save below fills from the stored
            // copy when the new one has 0.
            return o.getStartTime();
        }

        /** Keeps fields the stored copy has and the new one lacks (a push carries less than a detail). */
        @Override
        public void save(ActivityDeatilEntity o) {
            // Without a content id there is no key, so the activity is dropped.
            if (o == null || o.getContentID() == null) {
                return;
            }
            // Reads the stored copy and fills only the missing fields (null text, 0 time) of the
            // new entity, which is changed in place; fields the new one carries win. E.g. a push
            // with a title and start time 0 keeps the stored start time and takes the new title.
            ActivityDeatilEntity old = query(o.getContentID());
            if (old != null) {
                if (o.getActivityTitle() == null) o.setActivityTitle(old.getActivityTitle());
                if (o.getActivityLogo() == null) o.setActivityLogo(old.getActivityLogo());
                if (o.getActivityUrl() == null) o.setActivityUrl(old.getActivityUrl());
                if (o.getStartTime() == 0) o.setStartTime(old.getStartTime());
                if (o.getFinshTimel() == 0) o.setFinshTimel(old.getFinshTimel());
                if (o.getApplyTime() == 0) o.setApplyTime(old.getApplyTime());
            }
            // The completed entity then goes through JsonTable's normal save.
            super.save(o);
        }

        public ActivityDeatilEntity query(String contentId) {
            return queryByKey(contentId);
        }
    }

    public static class TrackRecordTable extends JsonTable<TrackRecordEntity> {
        TrackRecordTable() {
            super("track_record", TrackRecordEntity.class);
        }

        @Override
        protected String keyOf(TrackRecordEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(TrackRecordEntity o) {
            // Track records take their class from getClassID and their time from the entity's
            // timestamp.
            return o.getClassID();
        }

        @Override
        protected long timeOf(TrackRecordEntity o) {
            return o.getTimestamp();
        }

        public TrackRecordEntity query(String id) {
            return queryByKey(id);
        }
    }

    public static class GrowingAlbumTable extends JsonTable<GrowingAlbumEntity> {
        GrowingAlbumTable() {
            super("growing_album", GrowingAlbumEntity.class);
        }

        @Override
        protected String keyOf(GrowingAlbumEntity o) {
            return o.getId();
        }

        @Override
        protected int classIdOf(GrowingAlbumEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(GrowingAlbumEntity o) {
            return o.getTimestamp();
        }

        @Override
        protected String extOf(GrowingAlbumEntity o) {
            // The student id is the secondary key, so a student's growing-album entries can be
            // listed through listOfExt.
            return String.valueOf(o.getStudentID());
        }

        public GrowingAlbumEntity query(String id) {
            return queryByKey(id);
        }
    }

    public static class DissertationTable extends JsonTable<DissertationEntity> {
        DissertationTable() {
            super("dissertation", DissertationEntity.class);
        }

        @Override
        protected String keyOf(DissertationEntity o) {
            // Dissertations are keyed by string id; query uses the same id.
            return o.getId();
        }

        @Override
        protected int classIdOf(DissertationEntity o) {
            return o.getClassID();
        }

        @Override
        protected long timeOf(DissertationEntity o) {
            return o.getTimestamp();
        }

        public DissertationEntity query(String id) {
            return queryByKey(id);
        }
    }

    /** Plain strings (school names added by hand). */
    public static final class SubjectRow {
        /**
         * name doubles as the key, so a saved row needs a name; insert trims it first.
         */
        private String name;
        private long time;

        public SubjectRow() {
        }

        SubjectRow(String name, long time) {
            this.name = name;
            this.time = time;
        }
    }

    public static class SubjectTable extends JsonTable<SubjectRow> {
        SubjectTable() {
            super("subject", SubjectRow.class);
        }

        @Override
        protected String keyOf(SubjectRow o) {
            return o.name;
        }

        @Override
        protected long timeOf(SubjectRow o) {
            return o.time;
        }

        public void insert(String name) {
            // Blank or null names are ignored. The trimmed name is the key, so " a " and "a" give
            // the same key, and the row time is the moment of insert.
            if (name != null && !name.trim().isEmpty()) {
                save(new SubjectRow(name.trim(), System.currentTimeMillis()));
            }
        }

        public List<String> names() {
            List<String> out = new ArrayList<>();
            // Names come in the order list() returns, the same call queryAll uses on class tables.
            for (SubjectRow r : list()) {
                out.add(r.name);
            }
            return out;
        }
    }
}
