/*
 * Holds one record of fields with plain getters and setters and no other logic. Each setter stores
 * its argument unchanged and each getter returns the stored value. Fields never set keep the Java
 * defaults: 0 for numbers, null for the two strings and false for the flag.
 */
package com.soltetor.camera.main.been;

public class DeviceDetectionStatusBean {

    private long createDate;
    private long createId;
    private long productId;
    private long orderId;
    private long startTime;
    private long endTime;

    private int residueTime;
    private int type;
    /**
     * Kept as a double and stored exactly as passed; no rounding or scaling happens here.
     */
    private double payAmount;
    private int status;
    private int bind;
    private int open;
    private long tid;
    private String deviceNo;
    /**
     * The field is named isChecked, but its accessors are isChecked() and setChecked(), so
     * JavaBeans introspection reports the property as "checked", not "isChecked".
     */
    private boolean isChecked;
    private int serviceType;
    /**
     * The only field besides deviceNo held as a String; every other value is numeric or boolean.
     */
    private String recordType;

    private int recordTime;//录制时长

    private int deviceType;



    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getCreateId() {
        return createId;
    }

    public void setCreateId(long createId) {
        this.createId = createId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public void setResidueTime(int residueTime) {
        this.residueTime = residueTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }


    /**
     * Follows the boolean getter convention, with the "is" prefix and no "get".
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Assigns without "this." because the parameter name differs from the field name.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
