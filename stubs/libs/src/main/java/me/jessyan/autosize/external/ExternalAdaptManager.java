// Stand-in for AndroidAutoSize (me.jessyan.autosize.external), written for this app: the activities that are
// left out of screen adaptation.
package me.jessyan.autosize.external;

import java.util.HashSet;
import java.util.Set;

public final class ExternalAdaptManager {

    private final Set<Class<?>> cancelAdaptActivities = new HashSet<>();

    public synchronized ExternalAdaptManager addCancelAdaptOfActivity(Class<?> activityClass) {
        cancelAdaptActivities.add(activityClass);
        return this;
    }
}
