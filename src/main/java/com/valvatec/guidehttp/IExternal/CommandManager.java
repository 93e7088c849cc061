package com.valvatec.guidehttp.IExternal;

import java.util.HashMap;

/**
 * The camera's HTTP commands, each with the type number that its reply is handled under.
 */
public class CommandManager {

    private static CommandManager sInstance;

    private final HashMap<String, Integer> requestMaps = new HashMap<String, Integer>();

    public static synchronized CommandManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommandManager();
        }
        return sInstance;
    }

    public synchronized CommandManager appendCommand(String command, int type) {
        requestMaps.put(command, type);
        return this;
    }

    public HashMap<String, Integer> getRequestMaps() {
        return requestMaps;
    }
}
