package com.zenmeren.iproma;

/**
 * Kept only so the data binding step runs for this module.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
    public DataBindingTriggerClass() {
    }
    /*
    * This class is just a trigger for databinding compilation
    * */
}
