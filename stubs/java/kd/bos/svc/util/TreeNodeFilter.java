package kd.bos.svc.util;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's TreeNodeFilter: the filter of the apps visible under the new app
 * information. The stand-in host keeps no app visibility settings, so every app is visible: no filter (null).
 */
public class TreeNodeFilter {

    public QFilter getAppFilter(String appField) {
        return null;
    }
}
