/*
 * Holds string statuses for the paper, magnetic stripe, chip, NFC and Mifare readers, each with a
 * general value and an app value. The four card readers also have failure values for both. It
 * implements Android's Parcelable so instances can be passed through a Parcel: writeToParcel
 * writes the eighteen strings and the Parcel constructor reads them back in the same order,
 * because Parcel strings are read by position. CREATOR is the hook the platform uses to rebuild
 * instances, and the remaining members are plain getters and setters.
 */
package com.dalvivo.posdigital.stat;

import android.os.Parcel;
import android.os.Parcelable;

public class StatResponse implements Parcelable{

    /**
     * The first four groups hold one value per card reader, and paper has no failure pair.
     */
    private String generalMagStatus, generalChipStatus, generalNfcStatus, generalMifareStatus;

    private String generalMagStatusFail, generalChipStatusFail, generalNfcStatusFail, generalMifareStatusFail;

    private String appMagStatus, appChipStatus, appNfcStatus, appMifareStatus;

    private String appMagStatusFail, appChipStatusFail, appNfcStatusFail, appMifareStatusFail;

    private String generalPaperStatus, appPaperStatus;


    /**
     * Reads in exactly the order writeToParcel writes. For example, the first string becomes
     * generalPaperStatus and the second becomes appPaperStatus. A new field must be added at the
     * same position on both sides, or every later field shifts.
     */
    public StatResponse(Parcel in) {
        generalPaperStatus = in.readString();
        appPaperStatus = in.readString();
        generalMagStatus = in.readString();
        appMagStatus = in.readString();
        generalMagStatusFail = in.readString();
        appMagStatusFail = in.readString();

        generalChipStatus = in.readString();
        appChipStatus = in.readString();
        generalChipStatusFail = in.readString();
        appChipStatusFail = in.readString();

        generalNfcStatus = in.readString();
        appNfcStatus = in.readString();
        generalNfcStatusFail = in.readString();
        appNfcStatusFail = in.readString();

        // Mifare is read as general, general fail, app, app fail, unlike the other readers'
        // general, app, general fail, app fail. This matches the write order.
        generalMifareStatus = in.readString();
        generalMifareStatusFail = in.readString();
        appMifareStatus = in.readString();
        appMifareStatusFail = in.readString();
    }

    /**
     * Parcelable requires a static field named CREATOR. newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<StatResponse> CREATOR = new Creator<StatResponse>() {
        @Override
        public StatResponse createFromParcel(Parcel in) {
            return new StatResponse(in);
        }

        @Override
        public StatResponse[] newArray(int size) {
            return new StatResponse[size];
        }
    };


    /**
     * Leaves every status null until a setter fills it. A null string is written and read back as
     * null.
     */
    public StatResponse() {

    }

    /**
     * Returns zero because the parcel carries only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, because the written output is the same in every context.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(generalPaperStatus);
        parcel.writeString(appPaperStatus);
        parcel.writeString(generalMagStatus);
        parcel.writeString(appMagStatus);
        parcel.writeString(generalMagStatusFail);
        parcel.writeString(appMagStatusFail);

        parcel.writeString(generalChipStatus);
        parcel.writeString(appChipStatus);
        parcel.writeString(generalChipStatusFail);
        parcel.writeString(appChipStatusFail);

        parcel.writeString(generalNfcStatus);
        parcel.writeString(appNfcStatus);
        parcel.writeString(generalNfcStatusFail);
        parcel.writeString(appNfcStatusFail);

        // Keeps the Mifare order that the Parcel constructor reads.
        parcel.writeString(generalMifareStatus);
        parcel.writeString(generalMifareStatusFail);
        parcel.writeString(appMifareStatus);
        parcel.writeString(appMifareStatusFail);

    }

    public String getGeneralMagStatus() {
        return generalMagStatus;
    }

    public void setGeneralMagStatus(String generalMag) {
        this.generalMagStatus = generalMag;
    }

    public String getGeneralChipStatus() {
        return generalChipStatus;
    }

    public void setGeneralChipStatus(String generalChip) {
        this.generalChipStatus = generalChip;
    }

    public String getGeneralNfcStatus() {
        return generalNfcStatus;
    }

    public void setGeneralNfcStatus(String generalNfc) {
        this.generalNfcStatus = generalNfc;
    }

    public String getGeneralMifareStatus() {
        return generalMifareStatus;
    }

    public void setGeneralMifareStatus(String generalMifare) {
        this.generalMifareStatus = generalMifare;
    }

    public String getGeneralMagStatusFail() {
        return generalMagStatusFail;
    }

    public void setGeneralMagStatusFail(String generalMagStatusFail) {
        this.generalMagStatusFail = generalMagStatusFail;
    }

    public String getGeneralChipStatusFail() {
        return generalChipStatusFail;
    }

    public void setGeneralChipStatusFail(String generalChipStatusFail) {
        this.generalChipStatusFail = generalChipStatusFail;
    }

    public String getGeneralNfcStatusFail() {
        return generalNfcStatusFail;
    }

    public void setGeneralNfcStatusFail(String generalNfcStatusFail) {
        this.generalNfcStatusFail = generalNfcStatusFail;
    }

    public String getGeneralMifareStatusFail() {
        return generalMifareStatusFail;
    }

    public void setGeneralMifareStatusFail(String generalMifareStatusFail) {
        this.generalMifareStatusFail = generalMifareStatusFail;
    }

    /**
     * The app values are separate fields from the general ones, and nothing here derives one from
     * the other.
     */
    public String getAppMagStatus() {
        return appMagStatus;
    }

    public void setAppMagStatus(String appMag) {
        this.appMagStatus = appMag;
    }

    public String getAppChipStatus() {
        return appChipStatus;
    }

    public void setAppChipStatus(String appChip) {
        this.appChipStatus = appChip;
    }

    public String getAppNfcStatus() {
        return appNfcStatus;
    }

    public void setAppNfcStatus(String appNfc) {
        this.appNfcStatus = appNfc;
    }

    public String getAppMifareStatus() {
        return appMifareStatus;
    }

    public void setAppMifareStatus(String appMifare) {
        this.appMifareStatus = appMifare;
    }

    public String getAppMagStatusFail() {
        return appMagStatusFail;
    }

    public void setAppMagStatusFail(String appMagStatusFail) {
        this.appMagStatusFail = appMagStatusFail;
    }

    public String getAppChipStatusFail() {
        return appChipStatusFail;
    }

    public void setAppChipStatusFail(String appChipStatusFail) {
        this.appChipStatusFail = appChipStatusFail;
    }

    public String getAppNfcStatusFail() {
        return appNfcStatusFail;
    }

    public void setAppNfcStatusFail(String appNfcStatusFail) {
        this.appNfcStatusFail = appNfcStatusFail;
    }

    public String getAppMifareStatusFail() {
        return appMifareStatusFail;
    }

    public void setAppMifareStatusFail(String appMifareStatusFail) {
        this.appMifareStatusFail = appMifareStatusFail;
    }

    /**
     * The paper accessors are plain one-line getters and setters, like the reader accessors above.
     */
    public String getGeneralPaperStatus() { return generalPaperStatus; }

    public void setGeneralPaperStatus(String generalPaperStatus) { this.generalPaperStatus = generalPaperStatus; }

    public String getAppPaperStatus() { return appPaperStatus; }

    public void setAppPaperStatus(String appPaperStatus) { this.appPaperStatus = appPaperStatus; }
}
