/*
 * Pairs a circle post with what happened to it: added, changed or deleted. Both values are set
 * once in the constructor and never change afterward.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A change of a class circle post (notify id 0x21000077).
 */
public class ClassCircleChangeNotify {
    public enum Type {
        ADD, CHANGE, DELETE
    }

    private final ClassCircleEntity circleEntity;
    private final Type type;

    public ClassCircleChangeNotify(ClassCircleEntity circleEntity, Type type) {
        this.circleEntity = circleEntity;
        this.type = type;
    }

    public ClassCircleEntity getCircleEntity() {
        return circleEntity;
    }

    public Type getType() {
        return type;
    }
}
