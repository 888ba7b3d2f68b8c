package com.dortarix.shutdown;

public final class Manifest {
    /**
     * Custom permission names, each matching the action string or capability its service or
     * receiver handles.
     */
    public static final class permission {
        public static final String ACTIVATE="com.dortarix.shutdown.ACTIVATE";
        public static final String INSTALL="com.dortarix.shutdown.INSTALL";
        public static final String KILL_PROCESS="com.dortarix.shutdown.KILL_PROCESS";
        public static final String SET_SIM="com.dortarix.shutdown.SET_SIM";
        public static final String SHUTDOWN="com.dortarix.shutdown.SHUTDOWN";
        public static final String USB="com.dortarix.shutdown.USB";
    }
}
