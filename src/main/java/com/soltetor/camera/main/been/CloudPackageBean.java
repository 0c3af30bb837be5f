package com.soltetor.camera.main.been;

/**
 * A service package on sale (api/cloud/storage/list, api/cloud/detection/list): recordTime is the
 * days cloud recordings are kept (storage), price in currency.
 */
public class CloudPackageBean {

    /**
     * Sent as "id" when paying for this package.
     */
    private long tid;
    private String name;
    /**
     * ValueAddedServicesBuyActivity2 compares this, as a string, with the current plan's cycle.
     */
    private int recordTime;
    private double price;
    private String currency;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
