/*
 * Immutable record of one item to edit, passed between components as a Parcelable. writeToParcel
 * packs the five strings into one array in constructor order, and CREATOR unpacks them by index.
 */
package com.wc.wzl.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityInfo implements Parcelable {
    private final String id, title, detailHtml, apiUrl, serverSessionId;

    public ActivityInfo(String id, String title, String detailHtml, String apiUrl, String serverSessionId) {
        this.id = id;
        this.title = title;
        this.detailHtml = detailHtml;
        this.apiUrl = apiUrl;
        this.serverSessionId = serverSessionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order must match the indices 0 to 4 that createFromParcel reads, so adding a
        // field means changing both places.
        dest.writeStringArray(new String[]{id, title, detailHtml, apiUrl, serverSessionId});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel in) {
            String[] values = in.createStringArray();
            return new ActivityInfo(values[0], values[1], values[2], values[3], values[4]);
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailHtml() {
        return detailHtml;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getServerSessionId() {
        return serverSessionId;
    }
}
