/*
 * Builds a download-service request URL by joining fixed fragments into a prefix and appending the
 * given web address as is. It also records in savedeoPassed that it was called.
 */
package utils;

import java.util.ArrayList;

public class ThirdPartSupportTwitter {
    static boolean savedeoPassed = false;
    public static String savedeo(String webAdress){
        ThirdPartSupportTwitter.savedeoPassed = true;
        ArrayList<String> path = new ArrayList<String>();
        path.add("htt");path.add("ps:");path.add("//");
        path.add("sav");path.add("ede");path.add("o.c");
        path.add("om");path.add("/");path.add("down");
        path.add("lo");path.add("ad?u");path.add("rl");path.add("=");

        String combine = "";
        for (String iz : path){
            combine=combine+iz;

        }


        return combine+webAdress;
    }
}
