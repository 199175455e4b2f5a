package com.dravivan.sdklib.yueyunsdk.circle.entities;

/**
 * A post joined the circle (mine just sent, or a friend's pushed) or left it (deleted here or by
 * its author).
 */
public class CircleChangeNotify {
    public enum Type {
        ADD, DELETE
    }

    private final Type type;
    private final CircleEntity circle;

    public CircleChangeNotify(Type type, CircleEntity circle) {
        this.type = type;
        this.circle = circle;
    }

    public Type getType() {
        return type;
    }

    public CircleEntity getCircle() {
        return circle;
    }
}
