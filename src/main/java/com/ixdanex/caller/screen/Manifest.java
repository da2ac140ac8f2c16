package com.ixdanex.caller.screen;

/**
 * This holds the package's custom permission names.
 */
public final class Manifest {
    /**
     * Names here must match the permissions declared for the package.
     */
    public static final class permission {
        /** Permission for C2D_MESSAGE intents: the application package name + ".permission.C2D_MESSAGE" */
        public static final String C2D_MESSAGE="com.ixdanex.caller.screen.permission.C2D_MESSAGE";
    }
}
