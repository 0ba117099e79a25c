/*
 * The number of statuses is created_at.size(). Every list must grow and shrink at the same index,
 * as UploadStatusAdapter.remove does.
 */
package com.lorledor.im.controllers.whatsapp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One user's statuses, as parallel lists: index i of every list describes the same status.
 */
public class StoryObject implements Serializable {
    /**
     * Either a pending upload's epoch-millisecond stamp or a server date string, told apart by
     * UploadTask.isInteger.
     */
    public ArrayList<String> created_at = new ArrayList<>();
    public ArrayList<String> media = new ArrayList<>();
    public ArrayList<String> text1 = new ArrayList<>();
    public ArrayList<String> text2 = new ArrayList<>();
    public ArrayList<String> _id = new ArrayList<>();
    public ArrayList<String> name = new ArrayList<>();
    public ArrayList<String> phone = new ArrayList<>();
    public ArrayList<String> media_type = new ArrayList<>();
    /**
     * Compared with 0 by timeLabel and with 2 by onBindViewHolder.
     */
    public ArrayList<Integer> upStatus = new ArrayList<>();
}
