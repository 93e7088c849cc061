package com.valvatec.guidehttp.client;

/**
 * Receives the camera's reply to each request, as the text the camera sent
 * ("OK&key=value&...").
 */
public interface HandleServerResultI {
    void toNetWork(String result);
}
