package com.jalroza.agrinet.model;

/**
 * An option of a quiz question. The fields keep the names under which the temp quiz is stored as
 * JSON; the accessors are named for what they hold.
 */
public class ContentEntry {
    String versionKey;
    int pageNumber;
    String body;
    String summary;
    boolean enabled;
    boolean selected=false;
    int position=-1;

    public String getAnswerText() {
        return summary;
    }

    public String getOptionId() {
        return versionKey;
    }

    public int getQuestionNumber(){
        return pageNumber;
    }

    public String getText(){
        return body;
    }

    public int getPosition() {
        return position;
    }

    public boolean getCorrect(){
        return enabled;
    }

    public boolean getSelected() { return selected; }

    public void setAnswerText(String answerText) {
        // Every platform line separator becomes a single space. A null answer text throws.
        this.summary = answerText.replaceAll(System.getProperty("line.separator"), " ");
    }

    public void setOptionId(String optionId) {
        // Leading zeros are removed from the first two parts. For example "03-007-b" stores
        // "3-7-b" and question number 7. Parts after the third are dropped, and fewer than three parts
        // throws.
        String[] parts=optionId.split(AppVersion.separator);
        this.versionKey = Integer.parseInt(parts[0])+AppVersion.separator+ Integer.parseInt(parts[1])+AppVersion.separator+parts[2];
        this.pageNumber= Integer.parseInt(parts[1]);
    }

    public void setCorrect(boolean correct) {
        this.enabled = correct;
    }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setText(String text) {
        this.body = text.replaceAll(System.getProperty("line.separator"), " ");
    }

    public void setPosition(int position){
        this.position=position;
    }
}
