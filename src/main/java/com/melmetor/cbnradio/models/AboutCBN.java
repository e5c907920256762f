/*
 * Gson fills the data list from the JSON "data" array and each DataBean's body from its "body"
 * string. A missing key leaves its field null, so getData() can return null.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the about page feed; each entry's body is HTML.
 */
public class AboutCBN {

    @SerializedName("data")
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        @SerializedName("body")
        private String body;

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }
}
