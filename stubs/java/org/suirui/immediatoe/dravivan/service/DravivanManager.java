/*
 * Stand-in for DravivanManager of the org.suirui meeting SDK, which can't be had here (the meeting
 * service it talks to is not rebuilt). Written from the app's calls: hands out the MeetService,
 * whose notifications go nowhere, so that the code calling it runs.
 */
package org.suirui.immediatoe.dravivan.service;

public final class DravivanManager {

    private static final MeetService MEET_SERVICE = new MeetService();

    private DravivanManager() {
    }

    public static MeetService getMeetService() {
        return MEET_SERVICE;
    }
}
