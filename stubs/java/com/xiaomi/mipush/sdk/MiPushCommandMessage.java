/*
 * Stand-in for the Xiaomi MiPush SDK class com.xiaomi.mipush.sdk.MiPushCommandMessage. The MiPush
 * SDK cannot be had for this build and is not rebuilt; this is the result of a command that the
 * stand-in push client delivers.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

/** A command's result: its name, arguments and result code (0: success). */
public class MiPushCommandMessage {
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
