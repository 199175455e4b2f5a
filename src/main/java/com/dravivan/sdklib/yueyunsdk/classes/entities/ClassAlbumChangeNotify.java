package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A change of a class album (notify id 0x21000076): a new album, or new pictures in one.
 */
public class ClassAlbumChangeNotify {
    public enum Type {
        TYPE_CREATE, TYPE_DATA_CHANGE, TYPE_DELETE
    }

    private final Type type;
    private final ClassAlbumEntity albumEntity;

    public ClassAlbumChangeNotify(Type type, ClassAlbumEntity albumEntity) {
        this.type = type;
        this.albumEntity = albumEntity;
    }

    public Type getType() {
        return type;
    }

    public ClassAlbumEntity getAlbumEntity() {
        return albumEntity;
    }
}
