package com.jalroza.agrinet.model;

import com.jalroza.agrinet.utils.MathUtils;

/**
 * rawValues holds three parts joined by "<~>", and getFirstPart, getSecondPart and getThirdPart
 * read them back by index 0, 1 and 2.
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


    public void setLabel(String label) {
        this.label = label;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setTotal(int total) {
        this.total = total;
    }

    public double getBaseValue() {
        return baseValue;
    }
    public double getMaxValue() {
        return maxValue;
    }
    public double getBonus() {
        return bonus;
    }
    public String getFirstPart(){
        return rawValues.split("<~>")[firstIndex];
    }
    public int getScore() {
        return score;
    }
    public String getRawValues(){
        return rawValues;
    }
    public String getThirdPart(){
        return rawValues.split("<~>")[thirdIndex];
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public int getCount() {
        return count;
    }
    public String getLabel() {
        return label;
    }
    /**
     * This builds the same joined string as setParts but does not store it.
     */
    public String joinParts(String scoreRange, String bonusRange, String baseRange){
        return scoreRange+"<~>"+bonusRange+"<~>"+baseRange;
    }
    public int getIndex() {
        return index;
    }
    public double getWeight() {
        return weight;
    }
    public double getPercentage() {
        // For example, count 3 of total 8 gives 37.5.
        return MathUtils.roundTo(((double)count/(double)total)*100,MathUtils.DecimalPlaces.TWO);
    }
    public double getWeightedCount() {
        // This value is not rounded. For example, count 4 with weight 1.5 gives 6.0.
        return ((double)count*weight);
    }
    public String getSecondPart(){
        return rawValues.split("<~>")[secondIndex];
    }
    public int getTotal() {
        return total;
    }
    public boolean getSelected() {
        return selected;
    }
    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
    public void setBonus(double bonus) {
        this.bonus = bonus;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public void setRawValues(String rawValues) {
        this.rawValues = rawValues;
    }
    public void setParts(String scoreRange, String bonusRange, String baseRange){
        // For example ("1-5","0-2","10") stores "1-5<~>0-2<~>10". A part that contains "<~>"
        // shifts the later indexes. split drops an empty last part, and getThirdPart then throws.
        this.rawValues= scoreRange+"<~>"+bonusRange+"<~>"+baseRange;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public void setCount(int count) {
        this.count = count;
    }
}
