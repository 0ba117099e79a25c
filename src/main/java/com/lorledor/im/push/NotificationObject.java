/*
 * Holds the values of one notification as public mutable fields, which the constructor sets all at
 * once and callers then read or change directly.
 */
package com.lorledor.im.push;

/**
 * One push message gathered into a notification bundle.
 */
public class NotificationObject {
    public int content_type, notif_type, notif_id, content_id;
    public String text1, media, uname, up_name, uphone, up_phone;
    public long uid, up_id;
    public int count, cnt;

    /**
     * Each argument is copied into the field of the same name. Several parameters share a type, so
     * arguments passed in the wrong order still compile.
     */
    public NotificationObject(int content_type, int notif_type, int notif_id, int content_id, String text1, String media, String uname, String up_name,
                              String uphone, String up_phone, long uid, long up_id, int count, int cnt) {
        this.content_type = content_type;
        this.notif_type = notif_type;
        this.notif_id = notif_id;
        this.content_id = content_id;
        this.text1 = text1;
        this.media = media;
        this.uname = uname;
        this.up_name = up_name;
        this.uphone = uphone;
        this.up_phone = up_phone;
        this.uid = uid;
        this.up_id = up_id;
        this.count = count;
        this.cnt = cnt;
    }
}
