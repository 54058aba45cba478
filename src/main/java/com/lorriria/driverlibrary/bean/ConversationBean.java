/*
 * Player and server identifiers as plain public strings, with nothing checked here.
 */
package com.lorriria.driverlibrary.bean;

/**
 * showConversation的data
 */
public class ConversationBean {
    public String playerUid;
    public String playerName;
    public String serverId;
}
