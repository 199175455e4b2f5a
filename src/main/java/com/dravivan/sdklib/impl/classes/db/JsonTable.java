package com.dravivan.sdklib.impl.classes.db;

import com.dravivan.sdklib.impl.classes.ClassJson;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of object of the class module kept in {@link ClassStore}: typed save, query and
 * delete, newest (largest time) first. Subclasses say how an object gives its key, class id,
 * time and index value.
 */
public abstract class JsonTable<T> {
    /** Changes a stored object in place (read, change, write back). */
    public interface Change<T> {
        void apply(T object);
    }

    protected final String kind;
    protected final Class<T> type;

    protected JsonTable(String kind, Class<T> type) {
        this.kind = kind;
        this.type = type;
    }

    protected abstract String keyOf(T object);

    protected int classIdOf(T object) {
        return 0;
    }

    protected long timeOf(T object) {
        return 0;
    }

    protected String extOf(T object) {
        return null;
    }

    public void save(T object) {
        if (object == null || keyOf(object) == null) {
            return;
        }
        ClassStore.put(kind, keyOf(object), classIdOf(object), timeOf(object), extOf(object), ClassJson.toJson(object));
    }

    public void saveAll(final List<? extends T> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }
        ClassStore.inTransaction(new Runnable() {
            @Override
            public void run() {
                for (T o : objects) {
                    save(o);
                }
            }
        });
    }

    protected T read(ClassStore.Row row) {
        return row == null ? null : ClassJson.fromJson(row.json, type);
    }

    protected List<T> readAll(List<ClassStore.Row> rows) {
        List<T> out = new ArrayList<>();
        for (ClassStore.Row r : rows) {
            T o = read(r);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    /** The object stored under key, or null. */
    public T queryByKey(String key) {
        return key == null ? null : read(ClassStore.get(kind, key));
    }

    public boolean existsKey(String key) {
        return key != null && ClassStore.get(kind, key) != null;
    }

    /** Every object of this kind, newest first. */
    public List<T> list() {
        return readAll(ClassStore.select("kind = ?", new String[]{kind}, "ts DESC", 0));
    }

    /** The objects of one class, newest first. */
    public List<T> listOfClass(int classId) {
        return readAll(ClassStore.select("kind = ? AND class_id = ?", new String[]{kind, String.valueOf(classId)},
                "ts DESC", 0));
    }

    /** The objects whose index value is ext, newest first. */
    public List<T> listOfExt(String ext) {
        return readAll(ClassStore.select("kind = ? AND ext = ?", new String[]{kind, ext}, "ts DESC", 0));
    }

    /**
     * A page, newest first: objects of classId (any class when classId < 0) older than before
     * (no bound when before <= 0), at most limit (all when limit <= 0).
     */
    public List<T> page(int classId, long before, int limit) {
        StringBuilder where = new StringBuilder("kind = ?");
        List<String> args = new ArrayList<>();
        args.add(kind);
        if (classId >= 0) {
            where.append(" AND class_id = ?");
            args.add(String.valueOf(classId));
        }
        if (before > 0) {
            where.append(" AND ts < ?");
            args.add(String.valueOf(before));
        }
        return readAll(ClassStore.select(where.toString(), args.toArray(new String[0]), "ts DESC", limit));
    }

    public void deleteByKey(String key) {
        if (key != null) {
            ClassStore.delete("kind = ? AND id = ?", new Object[]{kind, key});
        }
    }

    public void deleteOfClass(int classId) {
        ClassStore.delete("kind = ? AND class_id = ?", new Object[]{kind, classId});
    }

    public void clear() {
        ClassStore.delete("kind = ?", new Object[]{kind});
    }

    /** Reads the object under key, changes it and stores it again; false when there is none. */
    protected boolean change(String key, Change<T> change) {
        synchronized (ClassStore.class) {
            T o = queryByKey(key);
            if (o == null) {
                return false;
            }
            change.apply(o);
            save(o);
            return true;
        }
    }
}
