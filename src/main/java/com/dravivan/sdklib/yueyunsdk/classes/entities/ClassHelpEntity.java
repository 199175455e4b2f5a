package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

/**
 * The local help entry of the class feed (no server data).
 */
public class ClassHelpEntity extends ClassInfoEntity {

    public ClassHelpEntity() {
    }

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_CLASS_HELP;
    }

}
