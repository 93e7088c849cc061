package com.valvatec.fos.home;

import com.valvatec.fos.fosinterface.IRtspTreadListen;

/**
 * Polls the listener every 1000 ms on RTSPListenThread until the thread is interrupted or
 * closeThread clears it (or a newer thread takes its place).
 */
public class RtspManagerThread implements Runnable{
    private volatile Thread thread;
    private IRtspTreadListen iRTSPListen;
    private int sleepTimes = 1000;
    public RtspManagerThread(IRtspTreadListen rtspListen){
        this.iRTSPListen = rtspListen;
    }

    public boolean getIsAlive(){
        if(thread != null){
            return thread.isAlive();
        }
        return false;
    }

    /**
     * Always creates a new thread. Check getIsAlive first, or two pollers run.
     */
    public void startThrad(){
        thread = new Thread(this);
        thread.setName("RTSPListenThread");
        thread.start();
    }

    public void closeThread(){
        if(thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public Thread getThread() {
        return thread;
    }

    @Override
    public void run() {
        try{
            while (thread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
                if(iRTSPListen != null){
                    iRTSPListen.rtspConnectListen();
                }
                // An interrupt during sleep throws, ending the loop through the catch. finally
                // then clears the field, unless a newer thread has taken it.
                Thread.sleep(sleepTimes);
            }
        }catch(Exception e){
            if(null != thread){
                thread.isInterrupted();
            }
        }finally{
            if (thread == Thread.currentThread()) {
                thread = null;
            }
        }
    }
}
