/*
 * Holds the rows of one timeline reply, each a typed TimelineObject.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

public class TimelineObjectsList {

    private ArrayList<TimelineObject> objects;

    public ArrayList<TimelineObject> getObjects() {
        return objects;
    }
}
