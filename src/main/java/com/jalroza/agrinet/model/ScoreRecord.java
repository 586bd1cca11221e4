package com.jalroza.agrinet.model;

import com.jalroza.agrinet.utils.MathUtils;

/**
 * rawValues holds three parts joined by "<~>", and getCategory, getSubCategory and getChapterTitle
 * read them back by index 0, 1 and 2. The fields keep the names under which the temp quiz is
 * stored as JSON; the accessors are named for what they hold.
 */
public class ScoreRecord {
    private String label;
    private int index;
    private double weight;
    private boolean selected;
    private int total;
    private double baseValue=0;
    private double maxValue=0;
    private double bonus=0;
    private int score;
    private String rawValues;
    private String defaultValue="0";
    private int count;
    private int firstIndex=0;
    private int secondIndex=1;
    private int thirdIndex=2;


    public void setDateTime(String dateTime) {
        this.label = dateTime;
    }
    public void setId(int id) {
        this.index = id;
    }
    public void setMarkPerQuestion(double markPerQuestion) {
        this.weight = markPerQuestion;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setTotal(int total) {
        this.total = total;
    }

    public double getAverage() {
        return baseValue;
    }
    public double getBattery() {
        return maxValue;
    }
    public double getBest() {
        return bonus;
    }
    public String getCategory(){
        return rawValues.split("<~>")[firstIndex];
    }
    public int getChapterId() {
        return score;
    }
    public String getRawValues(){
        return rawValues;
    }
    public String getChapterTitle(){
        return rawValues.split("<~>")[thirdIndex];
    }
    public String getChapterType() {
        return defaultValue;
    }
    public int getCount() {
        return count;
    }
    public String getDateTime() {
        return label;
    }
    /**
     * This builds the same joined string as setParts but does not store it.
     */
    public String joinParts(String category, String subCategory, String chapterTitle){
        return category+"<~>"+subCategory+"<~>"+chapterTitle;
    }
    public int getId() {
        return index;
    }
    public double getMarkPerQuestion() {
        return weight;
    }
    public double getPercentage() {
        // For example, count 3 of total 8 gives 37.5.
        return MathUtils.roundTo(((double)count/(double)total)*100,MathUtils.DecimalPlaces.TWO);
    }
    public double getWeightedCount() {
        // This value is not rounded. For example, count 4 with mark per question 1.5 gives 6.0.
        return ((double)count*weight);
    }
    public String getSubCategory(){
        return rawValues.split("<~>")[secondIndex];
    }
    public int getTotal() {
        return total;
    }
    public boolean getSelected() {
        return selected;
    }
    public void setAverage(double average) {
        this.baseValue = average;
    }
    public void setBattery(double battery) {
        this.maxValue = battery;
    }
    public void setBest(double best) {
        this.bonus = best;
    }
    public void setChapterId(int chapterId) {
        this.score = chapterId;
    }
    public void setRawValues(String rawValues) {
        this.rawValues = rawValues;
    }
    public void setParts(String category, String subCategory, String chapterTitle){
        // For example ("Crops","Rice","Seedbeds") stores "Crops<~>Rice<~>Seedbeds". A part that
        // contains "<~>" shifts the later indexes. split drops an empty last part, and
        // getChapterTitle then throws.
        this.rawValues= category+"<~>"+subCategory+"<~>"+chapterTitle;
    }
    public void setChapterType(String chapterType) {
        this.defaultValue = chapterType;
    }
    public void setCount(int count) {
        this.count = count;
    }
}
