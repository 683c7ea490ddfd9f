/*
 * Holds three strings describing an update package (a target version, a ROM version and a file
 * path) and makes them Parcelable so they can be passed in an Intent or Bundle. writeToParcel and
 * the Parcel constructor handle the fields in the same fixed order, and Android uses CREATOR to
 * rebuild an instance from a parcel.
 */
package com.quavidex.cgenie.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OTAMessage implements Parcelable {

    private String file_version; //将要升级到的版本
    private String file_rom_version;
    private String filepath;

    public OTAMessage() {
    }

    public String getFile_version() {
        return file_version;
    }

    public void setFile_version(String file_version) {
        this.file_version = file_version;
    }

    public String getFile_rom_version() {
        return file_rom_version;
    }

    public void setFile_rom_version(String file_rom_version) {
        this.file_rom_version = file_rom_version;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: version, then ROM version, then path. A
        // mismatch puts values into the wrong fields without any error.
        dest.writeString(this.file_version);
        dest.writeString(this.file_rom_version);
        dest.writeString(this.filepath);
    }


    protected OTAMessage(Parcel in) {
        // Reads back in write order; a null string that was written comes back as null.
        this.file_version = in.readString();
        this.file_rom_version = in.readString();
        this.filepath = in.readString();
    }

    public static final Creator<OTAMessage> CREATOR = new Creator<OTAMessage>() {
        @Override
        public OTAMessage createFromParcel(Parcel source) {
            return new OTAMessage(source);
        }

        @Override
        public OTAMessage[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new OTAMessage[size];
        }
    };

    @Override
    public String toString() {
        return "OTAMessage{" +
                "file_version='" + file_version + '\'' +
                ", file_rom_version='" + file_rom_version + '\'' +
                ", filepath='" + filepath + '\'' +
                '}';
    }
}
