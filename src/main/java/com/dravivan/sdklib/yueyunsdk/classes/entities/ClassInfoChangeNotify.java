package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A change of the class feed (notify id 0x21000075): an entry was added, updated or deleted.
 */
public class ClassInfoChangeNotify {
    public enum Type {
        ADD, UPDATE, DELETE
    }

    private final Type type;
    private final ClassInfoEntity infoEntity;

    public ClassInfoChangeNotify(Type type, ClassInfoEntity infoEntity) {
        this.type = type;
        this.infoEntity = infoEntity;
    }

    public Type getType() {
        return type;
    }

    public ClassInfoEntity getInfoEntity() {
        return infoEntity;
    }
}
