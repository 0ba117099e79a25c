/*
 * A serializable post with every field public and set by the constructor. Text posts carry empty
 * or "null" media and JSON in text1, as FeedDetailActivity reads them.
 */
package com.lorledor.im.controllers.whatsapp;

import java.io.Serializable;

/**
 * A post with one of its comments. media_type is "text_", "vid_" or "img_".
 */
public class FeedObject implements Serializable {
    public String text1, text2, media, created_at, uname, upic, uphone, id, uid;
    /**
     * The one comment FeedDetailActivity shows when showComment is set; it may be null otherwise.
     */
    public FeedCommentObject feedComment;
    public String count, cnt;
    public int file_size;
    public String media_type;
    public int reaction;

    public FeedObject(String text1, String text2, String media, String created_at, String uname, String upic, String uphone, String id, String uid,
                      FeedCommentObject feedComment, String count, String cnt, int file_size, String media_type, int reaction) {
        this.text1 = text1;
        this.text2 = text2;
        this.media = media;
        this.created_at = created_at;
        this.uname = uname;
        this.upic = upic;
        this.uphone = uphone;
        this.id = id;
        this.uid = uid;
        this.feedComment = feedComment;
        this.count = count;
        this.cnt = cnt;
        this.file_size = file_size;
        this.media_type = media_type;
        this.reaction = reaction;
    }
}
