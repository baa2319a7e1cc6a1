/*
 * Holds one instrument model's voltage and current ranges and its decimal-place settings, with a
 * public field and a plain getter and setter for each. Nothing checks that a minimum stays below
 * its maximum or that decimal counts are non-negative.
 */
package com.nordanix.link.mybledemo.ui.device;

/**
 * <pre>
 *     desc     : 仪器型号
 * </pre>
 */

public class ProductModel {
    /**
     * Number of decimal places for current, set through setCurrentDecimal like voltageDecimal and
     * powerDecimal.
     */
    public int currentDecimal;
    //有效位数
    public int significantDigits;
    //电压最小值
    public double minVoltageValue;
    //电流最小值
    public double minCurrentValue;
    //电压最大值
    public double maxVoltageValue;
    //电流最大值
    public double maxCurrentValue;
    //功率小数点位数
    public int powerDecimal;
    //电压小数点位数
    public int voltageDecimal;
    //型号显示值
    public String displayValue;
    /**
     * name and displayValue are separate fields, and neither setter rejects null or empty text.
     */
    public  String name;

    /**
     * Because the fields are public, callers can change values without these setters.
     */
    public void setSignificantDigits(int significantDigits) {
        this.significantDigits = significantDigits;
    }

    public int getSignificantDigits() {
        return significantDigits;
    }

    /**
     * Doubles are stored exactly as given, and this class does no rounding to the decimal counts.
     */
    public void setMinVoltageValue(double minVoltageValue) {
        this.minVoltageValue = minVoltageValue;
    }

    public double getMinVoltageValue() {
        return minVoltageValue;
    }

    public void setMinCurrentValue(double minCurrentValue) {
        this.minCurrentValue = minCurrentValue;
    }

    public double getMinCurrentValue() {
        return minCurrentValue;
    }

    public void setMaxVoltageValue(double maxVoltageValue) {
        this.maxVoltageValue = maxVoltageValue;
    }

    public double getMaxVoltageValue() {
        return maxVoltageValue;
    }

    public void setMaxCurrentValue(double maxCurrentValue) {
        this.maxCurrentValue = maxCurrentValue;
    }

    public double getMaxCurrentValue() {
        return maxCurrentValue;
    }

    public void setPowerDecimal(int powerDecimal) {
        this.powerDecimal = powerDecimal;
    }

    public int getPowerDecimal() {
        return powerDecimal;
    }

    public void setVoltageDecimal(int voltageDecimal) {
        this.voltageDecimal = voltageDecimal;
    }

    public int getVoltageDecimal() {
        return voltageDecimal;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    /**
     * Every setter here returns void, so unlike HistoryDevice.setDevice these calls cannot be
     * chained.
     */
    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setCurrentDecimal(int currentDecimal) {
        this.currentDecimal = currentDecimal;
    }

    public int getCurrentDecimal() {
        return currentDecimal;
    }
}
