/*
 * Declares one custom permission name constant under the app package.
 */
package com.gallatro.ui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.gallatro.ui.permission.JPUSH_MESSAGE";
    }
}
