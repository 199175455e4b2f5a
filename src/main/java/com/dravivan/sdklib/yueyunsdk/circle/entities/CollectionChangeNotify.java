package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * A collection of mine was added or deleted (on this device or another).
 */
public class CollectionChangeNotify {
    public enum Type {
        ADD, DELETE
    }

    private final Type type;
    private final CollectionEntity entity;

    public CollectionChangeNotify(Type type, CollectionEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public Type getType() {
        return type;
    }

    public CollectionEntity getEntity() {
        return entity;
    }
}
