/*
 * A serializable holder for one comment, with every field as a public string set by the
 * constructor. Ids and created_at stay text, so a reader must parse them itself.
 */
package com.lorledor.im.controllers.whatsapp;

import java.io.Serializable;

/**
 * A comment on a post. parent_id is the comment it replies to, "-1" for none, or "null" when the
 * post came without a comment.
 */
public class FeedCommentObject implements Serializable {
    public String comment, post_id, parent_id, created_at, uname, upic, uphone, id, uid;

    public FeedCommentObject(String comment, String post_id, String parent_id, String created_at, String uname, String upic, String uphone, String id, String uid) {
        this.comment = comment;
        this.post_id = post_id;
        this.parent_id = parent_id;
        this.created_at = created_at;
        this.uname = uname;
        this.upic = upic;
        this.uphone = uphone;
        this.id = id;
        this.uid = uid;
    }
}
