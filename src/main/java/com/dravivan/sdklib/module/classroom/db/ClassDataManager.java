/*
 * Declares each classroom table once, as a DbTable made of a table name followed by SQLite column
 * definitions, and exposes that instance through a static accessor. No database work happens here;
 * callers get fixed objects and share them. Tables scoped to a class refer to class_info through
 * class_id. Others hang one level lower, through album_id, course_id, homework_id, vote_id or
 * exam_id, and reach a class only through that parent row.
 */
package com.dravivan.sdklib.module.classroom.db;

import com.dravivan.sdklib.database.DbTable;

/**
 * Tables of the user database: classes and everything kept per class: albums, courses, schedules,
 * files, attendance, homework, votes, exams and people. DatabaseManager creates or upgrades each
 * one when the database is opened.
 */
public final class ClassDataManager {

    /**
     * The constant CLASS names the table class_info. school_id and grade_id point at class_school
     * and class_grade.
     */
    private static final DbTable CLASS = new DbTable("class_info", "id INTEGER PRIMARY KEY", "name TEXT", "school_id INTEGER", "grade_id INTEGER");
    private static final DbTable CLASS_ALBUM = new DbTable("class_album", "id INTEGER PRIMARY KEY", "class_id INTEGER", "name TEXT", "create_time INTEGER");
    /**
     * A photo belongs to an album through album_id and reaches a class only through
     * class_album.class_id.
     */
    private static final DbTable ALBUM_PHOTO = new DbTable("album_photo", "id INTEGER PRIMARY KEY", "album_id INTEGER", "url TEXT", "create_time INTEGER");
    private static final DbTable CLASS_COURSE = new DbTable("class_course", "id INTEGER PRIMARY KEY", "class_id INTEGER", "name TEXT", "teacher_id INTEGER");
    /**
     * Lessons hang off class_course through course_id, not directly off a class.
     */
    private static final DbTable COURSE_LESSON = new DbTable("course_lesson", "id INTEGER PRIMARY KEY", "course_id INTEGER", "title TEXT", "start_time INTEGER");
    /**
     * A timetable slot that ties a class to one of its courses on a weekday, with start and end
     * times; the schema does not fix the weekday numbering.
     */
    private static final DbTable CLASS_SCHEDULE = new DbTable("class_schedule", "id INTEGER PRIMARY KEY", "class_id INTEGER", "course_id INTEGER", "weekday INTEGER", "start_time INTEGER", "end_time INTEGER");
    private static final DbTable CLASS_FILE = new DbTable("class_file", "id INTEGER PRIMARY KEY", "class_id INTEGER", "file_name TEXT", "file_url TEXT", "file_size INTEGER");
    /**
     * state is a plain INTEGER code, and the schema fixes none of its values.
     */
    private static final DbTable CLASS_ATTENDANCE = new DbTable("class_attendance", "id INTEGER PRIMARY KEY", "class_id INTEGER", "student_id INTEGER", "state INTEGER", "check_time INTEGER");
    private static final DbTable CLASS_INVITE = new DbTable("class_invite", "id INTEGER PRIMARY KEY", "class_id INTEGER", "inviter_id INTEGER", "invitee_id INTEGER", "state INTEGER");
    private static final DbTable CLASS_LEAVE = new DbTable("class_leave", "id INTEGER PRIMARY KEY", "class_id INTEGER", "student_id INTEGER", "reason TEXT", "start_time INTEGER", "end_time INTEGER");
    /**
     * Comments on homework point at class_homework through homework_id, as homework_submit does
     * further down.
     */
    private static final DbTable HOMEWORK_COMMENT = new DbTable("homework_comment", "id INTEGER PRIMARY KEY", "homework_id INTEGER", "user_id INTEGER", "content TEXT", "create_time INTEGER");
    /**
     * Membership with an INTEGER role. Teachers and students also have their own tables,
     * class_teacher and class_student, which this table does not reference.
     */
    private static final DbTable CLASS_MEMBER = new DbTable("class_member", "id INTEGER PRIMARY KEY", "class_id INTEGER", "user_id INTEGER", "role INTEGER");
    private static final DbTable CLASS_TEACHER = new DbTable("class_teacher", "id INTEGER PRIMARY KEY", "class_id INTEGER", "user_id INTEGER", "subject_id INTEGER");
    private static final DbTable CLASS_STUDENT = new DbTable("class_student", "id INTEGER PRIMARY KEY", "class_id INTEGER", "user_id INTEGER", "name TEXT");
    private static final DbTable CLASS_NOTICE = new DbTable("class_notice", "id INTEGER PRIMARY KEY", "class_id INTEGER", "title TEXT", "content TEXT", "create_time INTEGER");
    /**
     * Links a parent's user_id to a student_id within one class.
     */
    private static final DbTable CLASS_PARENT = new DbTable("class_parent", "id INTEGER PRIMARY KEY", "class_id INTEGER", "user_id INTEGER", "student_id INTEGER");
    private static final DbTable CLASS_SUBJECT = new DbTable("class_subject", "id INTEGER PRIMARY KEY", "name TEXT");
    /**
     * A grade belongs to a school through school_id. class_info then picks both a school and a
     * grade.
     */
    private static final DbTable CLASS_GRADE = new DbTable("class_grade", "id INTEGER PRIMARY KEY", "school_id INTEGER", "name TEXT");
    private static final DbTable CLASS_SCHOOL = new DbTable("class_school", "id INTEGER PRIMARY KEY", "name TEXT");
    private static final DbTable CLASS_VOTE = new DbTable("class_vote", "id INTEGER PRIMARY KEY", "class_id INTEGER", "title TEXT", "end_time INTEGER");
    /**
     * Options hang off class_vote through vote_id. vote_count is a stored number on each option,
     * not counted from other rows.
     */
    private static final DbTable VOTE_OPTION = new DbTable("vote_option", "id INTEGER PRIMARY KEY", "vote_id INTEGER", "content TEXT", "vote_count INTEGER");
    /**
     * score is REAL, so a mark such as 87.5 keeps its fraction. exam_id points at class_exam.id.
     */
    private static final DbTable EXAM_SCORE = new DbTable("exam_score", "id INTEGER PRIMARY KEY", "exam_id INTEGER", "student_id INTEGER", "score REAL");
    /**
     * A request to join, keyed by its own id, so one user can have several requests for the same
     * class. state is an INTEGER code.
     */
    private static final DbTable CLASS_APPLY = new DbTable("class_apply", "id INTEGER PRIMARY KEY", "class_id INTEGER", "user_id INTEGER", "state INTEGER", "apply_time INTEGER");
    private static final DbTable HOMEWORK_SUBMIT = new DbTable("homework_submit", "id INTEGER PRIMARY KEY", "homework_id INTEGER", "student_id INTEGER", "content TEXT", "submit_time INTEGER");
    /**
     * deadline is an INTEGER column like the other time columns here.
     */
    private static final DbTable CLASS_HOMEWORK = new DbTable("class_homework", "id INTEGER PRIMARY KEY", "class_id INTEGER", "title TEXT", "content TEXT", "deadline INTEGER");
    private static final DbTable CLASS_EVALUATION = new DbTable("class_evaluation", "id INTEGER PRIMARY KEY", "class_id INTEGER", "student_id INTEGER", "content TEXT", "create_time INTEGER");
    private static final DbTable CLASS_ACTIVITY = new DbTable("class_activity", "id INTEGER PRIMARY KEY", "class_id INTEGER", "title TEXT", "content TEXT", "start_time INTEGER");
    private static final DbTable CLASS_EXAM = new DbTable("class_exam", "id INTEGER PRIMARY KEY", "class_id INTEGER", "name TEXT", "exam_time INTEGER");

    /**
     * The private constructor keeps the class a holder of static tables only.
     */
    private ClassDataManager() {
    }

    /**
     * Each accessor returns the same static instance on every call.
     */
    public static DbTable classTable() { return CLASS; }
    public static DbTable classAlbumTable() { return CLASS_ALBUM; }
    public static DbTable albumPhotoTable() { return ALBUM_PHOTO; }
    public static DbTable classCourseTable() { return CLASS_COURSE; }
    public static DbTable courseLessonTable() { return COURSE_LESSON; }
    public static DbTable classScheduleTable() { return CLASS_SCHEDULE; }
    public static DbTable classFileTable() { return CLASS_FILE; }
    public static DbTable classAttendanceTable() { return CLASS_ATTENDANCE; }
    public static DbTable classInviteTable() { return CLASS_INVITE; }
    public static DbTable classLeaveTable() { return CLASS_LEAVE; }
    public static DbTable homeworkCommentTable() { return HOMEWORK_COMMENT; }
    public static DbTable classMemberTable() { return CLASS_MEMBER; }
    public static DbTable classTeacherTable() { return CLASS_TEACHER; }
    public static DbTable classStudentTable() { return CLASS_STUDENT; }
    public static DbTable classNoticeTable() { return CLASS_NOTICE; }
    public static DbTable classParentTable() { return CLASS_PARENT; }
    public static DbTable classSubjectTable() { return CLASS_SUBJECT; }
    public static DbTable classGradeTable() { return CLASS_GRADE; }
    public static DbTable classSchoolTable() { return CLASS_SCHOOL; }
    public static DbTable classVoteTable() { return CLASS_VOTE; }
    public static DbTable voteOptionTable() { return VOTE_OPTION; }
    public static DbTable examScoreTable() { return EXAM_SCORE; }
    public static DbTable classApplyTable() { return CLASS_APPLY; }
    public static DbTable homeworkSubmitTable() { return HOMEWORK_SUBMIT; }
    public static DbTable classHomeworkTable() { return CLASS_HOMEWORK; }
    public static DbTable classEvaluationTable() { return CLASS_EVALUATION; }
    public static DbTable classActivityTable() { return CLASS_ACTIVITY; }
    public static DbTable classExamTable() { return CLASS_EXAM; }
}
