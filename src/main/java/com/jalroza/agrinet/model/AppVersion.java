/*
 * Converts between three numbers and an id string of the form major-minor-letter, joined by
 * separator. toAnswerId writes the revision as a letter through AppInfoUtils.toLetter, and parse
 * reads it back through MathUtils.letterToIndex.
 */
package com.jalroza.agrinet.model;

import com.jalroza.agrinet.utils.AppInfoUtils;
import com.jalroza.agrinet.utils.MathUtils;

public class AppVersion {
    int major;
    int minor;
    int revision;

    String name;
    /**
     * This separator is shared with ContentEntry.setOptionId. String.split treats it as a
     * regular expression, so a value like "." would need escaping.
     */
    public static String separator="-";

    private int parseRevision(String letter) {
        return MathUtils.letterToIndex(letter);
    }

    private String formatRevision(int rev) {
        return AppInfoUtils.toLetter(rev);
    }

    public String toAnswerId(){
        return major+separator+minor+separator+formatRevision(revision);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns false, after printing the stack trace, when parsing throws, for example when a part
     * is missing or not a number. Fields set before the failure keep their new values. A null id
     * throws, since split runs before the try.
     */
    public boolean parse(String answerId){
        String[] parts=answerId.split(separator);
        try{
            major=Integer.parseInt(parts[0]);
            minor=Integer.parseInt(parts[1]);
            revision=parseRevision(parts[2]);
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
