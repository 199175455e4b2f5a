/*
 * Converts the enterprise module's JSON objects into its entity classes, and turns attachment
 * lists into JSON for requests. The readers share two helpers: str yields "" for a missing object,
 * a missing key or JSON null, and objects drops array entries that are not objects. Readers for
 * enterprises and demands return null when the id is empty, and their list versions leave such
 * rows out. Booleans are stored as 1 or 0 and coordinates are narrowed to float. Values the JSON
 * lacks, such as a summary's enterprise, month and page or a punch's device id, are filled in from
 * the request.
 */
package com.dravivan.sdklib.yueyunsdk.ent;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendancePunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendanceSummaryEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntUserInfo;
import com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry;
import com.dravivan.sdklib.yueyunsdk.utils.JsonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the enterprise module's JSON (stubs/PROTOCOL.md "Enterprise, mid 51") into entities, and
 * builds request bodies.
 */
public final class EntJson {
    private EntJson() {
    }

    static JSONObject parse(String text) {
        return JsonUtil.parse("ent", text);
    }

    /** {k1: v1, k2: v2, ...} as text; a null value is sent as JSON null. */
    static String obj(Object... kv) {
        return JsonUtil.obj(kv);
    }

    static String str(JSONObject o, String key) {
        // isNull is checked first because optString would return the text "null" for a JSON null.
        // For example, {"name":null} gives "", and so does a null o.
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    /**
     * A null array gives an empty list, so callers can pass optJSONArray results straight in.
     */
    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ enterprises, departments, people

    static EntInfo ent(JSONObject o) {
        // Without an entId nothing is built, as with {"entId":""} or a missing key, and ents then
        // leaves the row out.
        if (o == null || str(o, "entId").length() == 0) {
            return null;
        }
        EntInfo e = new EntInfo();
        e.setEntId(str(o, "entId"));
        e.setEntName(str(o, "name"));
        e.setLogo(str(o, "logo"));
        // Missing coordinates become 0, and the double is narrowed to float.
        e.setLatitude((float) o.optDouble("latitude", 0));
        e.setLongitude((float) o.optDouble("longitude", 0));
        // The JSON boolean is stored as 1 or 0.
        e.setIsManager(o.optBoolean("manager") ? 1 : 0);
        e.setDepartmentSyncTime(o.optLong("deptSyncTime"));
        e.setWorkStart(str(o, "workStart"));
        e.setWorkEnd(str(o, "workEnd"));
        return e;
    }

    static List<EntInfo> ents(JSONArray a) {
        List<EntInfo> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            EntInfo e = ent(o);
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    static DepartmentEntity dept(JSONObject o, String entId) {
        if (o == null) {
            return null;
        }
        DepartmentEntity d = new DepartmentEntity();
        // An entId key in the row wins even when its value is null, which gives "". Only a row
        // without the key takes the enterprise id passed in.
        d.setEnterpriseId(o.has("entId") ? str(o, "entId") : entId);
        d.setDepartmentId(str(o, "deptId"));
        d.setDepartmentName(str(o, "name"));
        return d;
    }

    static List<DepartmentEntity> depts(JSONArray a, String entId) {
        List<DepartmentEntity> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            // dept returns null only for a null object, which objects never yields, so no row is
            // dropped here.
            list.add(dept(o, entId));
        }
        return list;
    }

    /** {"iid","name","phone"} */
    static UserEntity user(JSONObject o) {
        // o must not be null; unlike contact and dept, there is no guard here.
        UserEntity u = new UserEntity();
        u.setUserId(o.optInt("iid"));
        u.setUserName(str(o, "name"));
        u.setCellPhone(str(o, "phone"));
        return u;
    }

    static List<UserEntity> users(JSONArray a) {
        List<UserEntity> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            list.add(user(o));
        }
        return list;
    }

    static EntUserInfo contact(JSONObject o) {
        if (o == null) {
            return null;
        }
        EntUserInfo c = new EntUserInfo();
        c.setIid(o.optInt("iid"));
        c.setUserNick(str(o, "name"));
        c.setCellPhone(str(o, "phone"));
        c.setEntId(str(o, "entId"));
        c.setDepartmentId(str(o, "deptId"));
        c.setTime(o.optLong("time"));
        return c;
    }

    static List<EntUserInfo> contacts(JSONArray a) {
        List<EntUserInfo> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            list.add(contact(o));
        }
        return list;
    }

    // ------------------------------------------------------------------ demands

    static FileParam file(JSONObject o) {
        // Missing fields give "" for the texts and 0 for the numbers.
        FileParam f = new FileParam(str(o, "fileId"), str(o, "fileName"), o.optInt("fileType"));
        f.setFileSize(o.optLong("fileSize"));
        f.setDuration(o.optInt("duration"));
        f.setPicW(o.optInt("picW"));
        f.setPicH(o.optInt("picH"));
        // Every file read from JSON is marked UP_DONE.
        f.setUpStatus(FileParam.UP_DONE);
        return f;
    }

    public static JSONArray files(List<FileParam> files) {
        JSONArray a = new JSONArray();
        // A null list gives an empty array, and null entries are skipped.
        if (files != null) {
            for (FileParam f : files) {
                if (f == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                try {
                    // A null id or name is sent as "" rather than left out.
                    o.put("fileId", f.getFileId() == null ? "" : f.getFileId());
                    o.put("fileName", f.getFileName() == null ? "" : f.getFileName());
                    o.put("fileType", f.getFileType());
                    o.put("fileSize", f.getFileSize());
                    o.put("duration", f.getDuration());
                    o.put("picW", f.getPicW());
                    o.put("picH", f.getPicH());
                } catch (JSONException e) {
                    // When a put fails, the error is logged and the object is still added with the
                    // keys put so far.
                    YLog.e(e);
                }
                a.put(o);
            }
        }
        return a;
    }

    static DemandHandlePushEntry demand(JSONObject o) {
        // A demand without a demandId is not built, and demands leaves it out.
        if (o == null || str(o, "demandId").length() == 0) {
            return null;
        }
        DemandHandlePushEntry d = new DemandHandlePushEntry();
        d.setDemandId(str(o, "demandId"));
        d.setEnterPriseId(str(o, "entId"));
        d.setDemandType(o.optInt("type"));
        d.setDesc(str(o, "desc"));
        d.setOriginator(o.optInt("originator"));
        d.setHandlerId(o.optInt("handler"));
        d.setLaunchTime(o.optLong("launchTime"));
        d.setStartTime(o.optLong("startTime"));
        d.setEndTime(o.optLong("endTime"));
        d.setAmount(str(o, "amount"));
        d.setHandleResult(o.optInt("result"));
        d.setHandleTime(o.optLong("handleTime"));
        // The read flag is kept as 1 or 0.
        d.setIsRead(o.optBoolean("read") ? 1 : 0);
        List<FileParam> fs = new ArrayList<>();
        // A missing files array leaves an empty list, so setFiles is never given null.
        for (JSONObject f : objects(o.optJSONArray("files"))) {
            fs.add(file(f));
        }
        d.setFiles(fs);
        return d;
    }

    static List<DemandHandlePushEntry> demands(JSONArray a) {
        List<DemandHandlePushEntry> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            DemandHandlePushEntry d = demand(o);
            if (d != null) {
                list.add(d);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ attendance, sign-ins

    static AttendancePunchEntry punch(JSONObject o, AttendancePunchEntry sent) {
        AttendancePunchEntry p = new AttendancePunchEntry();
        // None of the reply fields read here is a device id, so it is copied from the entry that
        // was sent, when one is given.
        if (sent != null) {
            p.setDeviceId(sent.getDeviceId());
        }
        p.setEnterPriseId(str(o, "entId"));
        p.setUserId(o.optInt("uid"));
        p.setPunchType(o.optInt("type"));
        p.setLatitude((float) o.optDouble("latitude", 0));
        p.setLongitude((float) o.optDouble("longitude", 0));
        p.setTime(o.optLong("time"));
        p.setDay(o.optInt("day"));
        p.setMonth(str(o, "month"));
        p.setPunchStatus(o.optInt("status"));
        return p;
    }

    static List<AttendanceSummaryEntry> summaries(JSONArray a, String entId, int yearAndMonth, int page) {
        List<AttendanceSummaryEntry> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            AttendanceSummaryEntry s = new AttendanceSummaryEntry();
            // The enterprise, month and page are stamped from the request rather than read from
            // the row, so every row of one page carries the same three values.
            s.setEnterPriseId(entId);
            s.setYearAndMonth(yearAndMonth);
            s.setPage(page);
            s.setUserId(o.optInt("uid"));
            s.setAttendanceCount(o.optInt("attendanceCount"));
            s.setNormalWorkCount(o.optInt("normalWorkCount"));
            s.setWorkLateCount(o.optInt("workLateCount"));
            s.setLeaveEarlyCount(o.optInt("leaveEarlyCount"));
            list.add(s);
        }
        return list;
    }

    static List<SignEntry> signs(JSONArray a) {
        List<SignEntry> list = new ArrayList<>();
        for (JSONObject o : objects(a)) {
            SignEntry e = new SignEntry();
            e.setuId(o.optInt("uid"));
            e.setTime(o.optLong("time"));
            // Unlike address, a missing or null lac is kept as null rather than "".
            e.setLocal(o.isNull("lac") ? null : o.optString("lac"));
            e.setAddress(str(o, "address"));
            list.add(e);
        }
        return list;
    }
}
