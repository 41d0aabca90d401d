/*
 * One notice from the server reply: its id, title and content text.
 */
package com.talviria.gameServer.notice;

public class WarriorNoticeData {
    public int instanceID;
    public String title;
    public String content;

    @Override
    public String toString() {
        return "WarriorNoticeData{instanceID=" + instanceID + ", title='" + title + "', content='" + content + "'}";
    }
}
