/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

public class SyncClassEvent {
}
