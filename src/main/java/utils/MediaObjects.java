/*
 * Holds one tweet's image URLs, video URLs and text, as filled in by TwitterAPI.
 */
package utils;

import java.util.ArrayList;

public class MediaObjects {

    private ArrayList<String> imagelist = new ArrayList<String>();
    private ArrayList<String> videolist = new ArrayList<String>();
    private String text;

    /**
     * Stores the given lists themselves, not copies, so later changes the caller makes to them
     * show through the getters; null is stored as is.
     */
    public MediaObjects(ArrayList<String> images,ArrayList<String> videos,String t){
        this.imagelist = images;
        this.videolist = videos;
        this.text = t;
    }

    public ArrayList<String> getImagelist() {
        return imagelist;
    }

    public void setImagelist(ArrayList<String> images) {
        this.imagelist = images;
    }

    public ArrayList<String> getVideolist() {
        return videolist;
    }

    public void setVideolist(ArrayList<String> videos) {
        this.videolist = videos;
    }

    public String getText() {
        return text;
    }

    public void setText(String tx) {
        this.text = tx;
    }

}
