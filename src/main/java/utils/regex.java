/*
 * Regex helpers: getBack returns the whole first match, also printing it to standard output, or an
 * empty string when nothing matches. getBackArray returns group 1 of every match in order, so its
 * pattern needs at least one capturing group.
 */
package utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class regex {
    public static String getBack(String html,String regexString){
        Pattern patt = Pattern.compile(regexString);
        Matcher match = patt.matcher(html);
        if(match.find()){
            System.out.println("found: "+match.group(0));
            return match.group(0);
        }
        return "";
    }
    public static ArrayList<String> getBackArray(String html,String regexString){
        Pattern patt = Pattern.compile(regexString);
        Matcher match = patt.matcher(html);
        ArrayList<String> mylist = new ArrayList<>();
        while (match.find()){
            mylist.add(match.group(1));
        }
        return mylist;
    }
}
