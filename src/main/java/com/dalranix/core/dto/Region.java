/*
 * Database and transfer form of one region row, built on Dto, with DtoUtil doing the field mapping
 * for cursors, ContentValues and parcels. It also supports a compact pipe-separated text form
 * through ToString and ToRegion, and duplication through copy.
 */
package com.dalranix.core.dto;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalranix.core.db.Dto;
import com.dalranix.core.utils.DtoUtil;

import java.util.HashMap;

public class Region extends Dto implements Parcelable, Cloneable {

    public Integer pid;
    public String title;
    public String pinyin;
    public Integer category;
    public String abb;
    public String code;
    public Integer state;

    public Region() {
    }

    public Region(HashMap<String, String> data) {
        super(data);
    }

    @Override
    protected <T extends Dto> T cursorToDto() {
        if (data == null) return (T) this;

        T t = (T) DtoUtil.readFromData(data, Region.class);

        data.clear();
        data = null;

        return t;
    }

    @Override
    protected String getCreateSQL() {
        String body = "id integer PRIMARY KEY NOT NULL,\n" +
                "  pid integer NOT NULL,\n" +
                "  title varchar(100) NOT NULL,\n" +
                "  pinyin varchar(100) NOT NULL,\n" +
                "  category integer NOT NULL,\n" +
                "  abb varchar(45) NOT NULL,\n" +
                "  code varchar(45) NOT NULL,\n" +
                "  state varchar(45) NOT NULL";
        return "CREATE TABLE Region(\n  " + body + "\n);";
    }

    @Override
    public ContentValues getContentValues() {
        return DtoUtil.convertToContentValues(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        DtoUtil.writeToParcel(parcel, this);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel parcel) {
            return DtoUtil.readFromParcel(parcel, Region.class);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public String toString() {
        return "Region{" +
                "pid=" + pid +
                ", title='" + title + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", category=" + category +
                ", abb='" + abb + '\'' +
                ", code='" + code + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Wraps the checked clone failure in a RuntimeException that carries only its message.
     */
    public Region copy() {
        try {
            return (Region) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Joins id and the seven fields with '|', and a null field becomes the text "null": id 5, pid
     * 0, title A, pinyin null, category 1, abb null, code X and state 1 give
     * "5|0|A|null|1|null|X|1".
     */
    public static String ToString(Region region) {
        return new StringBuilder(region.id + "")
                .append("|").append(region.pid)
                .append("|").append(region.title)
                .append("|").append(region.pinyin)
                .append("|").append(region.category)
                .append("|").append(region.abb)
                .append("|").append(region.code)
                .append("|").append(region.state)
                .toString();
    }

    /**
     * Reverses ToString by position. Only pinyin and abb map the text "null" back to null. Numeric
     * fields go through Integer.valueOf, so a non-number throws NumberFormatException, and fewer
     * than eight fields throw ArrayIndexOutOfBoundsException.
     */
    public static Region ToRegion(String _region) {
        String[] tmp = _region.split("\\|");
        Region region = new Region();
        region.id = Integer.valueOf(tmp[0]);
        region.pid = Integer.valueOf(tmp[1]);
        region.title = tmp[2];
        region.pinyin = "null".equals(tmp[3]) ? null : tmp[3];
        region.category = Integer.valueOf(tmp[4]);
        region.abb = "null".equals(tmp[5]) ? null : tmp[5];
        region.code = tmp[6];
        region.state = Integer.valueOf(tmp[7]);

        return region;
    }

    public boolean isLast() {
        // Returns false only when pid equals 0, and true for any other parent id.
        if (pid == 0) return false;
        else return true;
    }
}
