/*
 * Plain holder of four values describing an in-game player picture, filled in through setters.
 */
package com.ea.gp.nbalivecompanion.models;

import java.util.Date;

/**
 * The newest in-game player picture record of one console: the image record name, the index that
 * goes into its path, the console ("ps4" or "xone") and when it was last updated.
 */
public class InGamePlayerDisplayInfo {

    /**
     * All four fields are null until set. Nothing here checks the values, so a console type other
     * than the two named is stored as given.
     */
    private String imageRecordValue;
    private Date updateDate;
    private String index;
    private String consoleType;

    public String getImageRecordValue() {
        return imageRecordValue;
    }

    public void setImageRecordValue(String imageRecordValue) {
        this.imageRecordValue = imageRecordValue;
    }

    /**
     * The date can only be written; this class has no getter that reads it back.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getConsoleType() {
        return consoleType;
    }

    public void setConsoleType(String consoleType) {
        this.consoleType = consoleType;
    }
}
