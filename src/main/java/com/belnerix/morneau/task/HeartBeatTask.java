/*
 * Polls the chat service with heartbeat requests that report whether the user and the agent are
 * typing, and forwards each parsed reply to a delegate. One static instance is kept. Asking for a
 * new one clears the old task's run flag, so the previous loop ends after its current wait. Each
 * loop sends a request, waits the chat's heartbeat interval, and repeats while runHeartBeat is
 * set; with it false, a task sends exactly one heartbeat.
 */
package com.belnerix.morneau.task;

import android.os.AsyncTask;

import com.belnerix.morneau.HeartBeatDelegate;
import com.belnerix.morneau.data.ChatData;
import com.belnerix.morneau.data.HeartBeatResult;
import com.belnerix.morneau.services.HTTPServices;
import com.belnerix.morneau.services.http.StandardHttpContext;
import com.belnerix.morneau.services.model.ResponseData;
import com.belnerix.morneau.util.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class HeartBeatTask extends AsyncTask<Void, Void, Void> implements Serializable {

    private ChatData chatData;
    private boolean runHeartBeat = false;
    private boolean pauseHeartBeat = false;
    private HeartBeatDelegate heartBeatDelegate;
    /**
     * Shared across callers and reached only through the synchronized static getters.
     */
    private static HeartBeatTask instance = null;

    private HeartBeatTask(ChatData chatData, HeartBeatDelegate heartBeatDelegate) {
        this.chatData = chatData;
        this.heartBeatDelegate = heartBeatDelegate;
    }

    private HeartBeatTask(ChatData chatData, HeartBeatDelegate heartBeatDelegate, boolean run) {
        this.chatData = chatData;
        this.heartBeatDelegate = heartBeatDelegate;
        this.runHeartBeat = run;
    }

    /**
     * Replaces the instance on every call. The old task is only told to stop, not cancelled, and
     * the caller must still execute the new one.
     */
    public synchronized static HeartBeatTask getInstance(ChatData chatData, HeartBeatDelegate heartBeatDelegate, boolean run) {
        if (instance != null) {
            instance.setRunHeartBeat(false);
        }
        instance = new HeartBeatTask(chatData, heartBeatDelegate, run);
        return instance;
    }

    public synchronized static HeartBeatTask getInstance() {
        return instance;
    }

    protected Void doInBackground(Void... params) {
        // Counts interrupted or failed waits; ten of them end the loop even while runHeartBeat is
        // true.
        int count = 0;
        do {
            boolean typing = false;
            boolean isAgentTyping = false;
            // Without a delegate, both flags are sent as false and results are discarded.
            if (heartBeatDelegate != null) {
                typing = heartBeatDelegate.isUserTyping();
                isAgentTyping = heartBeatDelegate.isAgentTyping();
            }
            HeartBeatResult result = null;
            try {
                // A failed request yields null, which the delegate does not receive.
                result = submitHeartBeat(typing, isAgentTyping);
            } catch (Exception e) {
            }
            if (heartBeatDelegate != null && result != null) {
                heartBeatDelegate.heartBeatRun(result);
            }
            // wait is used rather than sleep, so a notify on this object can cut the interval
            // short.
            if (runHeartBeat) {
                do {
                    try {
                        synchronized (this) {
                            // The interval is in seconds; for example, 5 gives a 5000 ms wait.
                            // While pauseHeartBeat is set, the task keeps waiting without sending
                            // until it is resumed or stopped.
                            this.wait(chatData.getHeartBeatInterval() * 1000);
                        }
                    } catch (Exception e) {
                        count++;
                    }
                } while (pauseHeartBeat && runHeartBeat && count < 10);
            }
        } while (runHeartBeat && count < 10);
        return null;
    }

    public HeartBeatResult submitHeartBeat(boolean isTyping, boolean isAgentTyping) throws Exception {
        HeartBeatResult heartBeatResult = null;
        // The typing flags are sent as path segments, for example ending in /true/false.
        String url = "https://gateway.example/ChatService/SurveyHeartBeat/" + isTyping + "/" + isAgentTyping;
        ResponseData requestResult = HTTPServices.executeHttpGet(StandardHttpContext.getHttpContext(), url);
        String data = requestResult.getData();
        if (!StringUtil.isNullorEmpty(data)) {
            JSONObject jsonResponse = new JSONObject(data);
            int resultCode = jsonResponse.getInt("ResultCode");
            // Any ResultCode other than 1 gives null. Missing JSON fields throw, and
            // doInBackground swallows the exception.
            if (resultCode == 1) {
                heartBeatResult = new HeartBeatResult();
                heartBeatResult.setChatAccepted(jsonResponse.getBoolean("ChatAccepted"));
                heartBeatResult.setAgentTyping(jsonResponse.getBoolean("AgentTyping"));
                heartBeatResult.setMessagePending(jsonResponse.getBoolean("MessagePending"));
                heartBeatResult.setQueuePosition(jsonResponse.getInt("QueuePosition"));
            }
        }
        return heartBeatResult;
    }

    public boolean isRunHeartBeat() {
        return runHeartBeat;
    }

    public void setRunHeartBeat(boolean runHeartBeat) {
        this.runHeartBeat = runHeartBeat;
    }

    public boolean isPauseHeartBeat() {
        return pauseHeartBeat;
    }

    public void setPauseHeartBeat(boolean pauseHeartBeat) {
        this.pauseHeartBeat = pauseHeartBeat;
    }

    public HeartBeatDelegate getHeartBeatDelegate() {
        return heartBeatDelegate;
    }

    public void setHeartBeatDelegate(HeartBeatDelegate heartBeatDelegate) {
        this.heartBeatDelegate = heartBeatDelegate;
    }

}
