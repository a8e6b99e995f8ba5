/*
 * Records which record modes each video channel of one camera UID supports, and renders that map
 * as text.
 */
package com.tutk.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CameraSupport {
    public static final int VIDEO_CHANNEL_DEFAULT = 0;

    // record mode
    public static final int RECORD_MODE_DISABLE = 0;
    public static final int RECORD_MODE_FULL_TIME = 1;
    public static final int RECORD_MODE_EVENT = 2;
    public static final int RECORD_MODE_NULL = -1;

    // camera uid
    public String mCameraUID;
    // Map<channel, list<mode>>
    public HashMap<Integer, List<Integer>> mSupportCahnnel = new HashMap<Integer, List<Integer>>();

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();

        // HashMap order is unspecified, so channels may print in any order. For example, channel 0
        // with modes 1 and 2 prints "Channel[0], Support Modes[1, 2, ]" followed by a line break.
        Iterator<Integer> isIterator = mSupportCahnnel.keySet().iterator();
        while(isIterator.hasNext()){
            Integer channel = isIterator.next();
            List<Integer> list = mSupportCahnnel.get( channel );
            sBuilder.append("Channel[").append(channel).append("], Support Modes[");
            for(Integer mode : list){
                sBuilder.append( mode ).append(", ");
            }
            sBuilder.append( "]").append(" \r\n ");
        }

        return sBuilder.toString();
    }
}
