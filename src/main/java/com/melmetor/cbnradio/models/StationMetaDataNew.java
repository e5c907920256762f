/*
 * Parses the same capitalised now-playing JSON as StationMetaData into eleven Song slots. It also
 * keeps a songs list that grows when some setters are called. Gson writes fields directly, so
 * after parsing the list is empty unless code then calls the setters.
 */
package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Same feed shape as StationMetaData, plus a songs list that is filled only through the
 * setters.
 */
public class StationMetaDataNew {

    @SerializedName("NowPlaying")
    private NowPlayingBean NowPlaying;

    public NowPlayingBean getNowPlaying() {
        return NowPlaying;
    }

    public void setNowPlaying(NowPlayingBean NowPlaying) {
        this.NowPlaying = NowPlaying;
    }

    public static class NowPlayingBean {

        @SerializedName("Current")
        private Song Current;

        @SerializedName("Next1")
        private Song Next1;

        @SerializedName("Last1")
        private Song Last1;

        @SerializedName("Last2")
        private Song Last2;

        @SerializedName("Last3")
        private Song Last3;

        @SerializedName("Last4")
        private Song Last4;

        @SerializedName("Last5")
        private Song Last5;

        @SerializedName("Last6")
        private Song Last6;

        @SerializedName("Last7")
        private Song Last7;

        @SerializedName("Last8")
        private Song Last8;

        @SerializedName("Last9")
        private Song Last9;

        /**
         * Because NowPlayingBean has an implicit no-arg constructor, Gson runs this initializer,
         * so the list is empty, never null, after parsing. For example, calling setCurrent(a),
         * setLast1(b), then setCurrent(c) gives [a, b, c], while getCurrent returns c.
         */
        public ArrayList<Song> songs = new ArrayList<>();

        public Song getCurrent() {
            return Current;
        }

        public void setCurrent(Song Current) {
            this.Current = Current;
            // The list is only appended to, never cleared. Repeated calls add duplicates, and null
            // arguments are added as null entries.
            songs.add(Current);
        }

        public Song getNext1() {
            return Next1;
        }

        public void setNext1(Song Next1) {
            this.Next1 = Next1;
            // Appends after whatever was added before, so the list follows call order, not slot
            // order.
            songs.add(Next1);
        }

        public Song getLast1() {
            return Last1;
        }

        public void setLast1(Song Last1) {
            this.Last1 = Last1;
            songs.add(Last1);
        }

        public Song getLast2() {
            return Last2;
        }

        public void setLast2(Song Last2) {
            this.Last2 = Last2;
            // Last2 is the last slot that adds to songs.
            songs.add(Last2);
        }

        public Song getLast3() {
            return Last3;
        }

        /**
         * From Last3 on, the setters only store the field and leave songs unchanged.
         */
        public void setLast3(Song Last3) {
            this.Last3 = Last3;
        }

        public Song getLast4() {
            return Last4;
        }

        public void setLast4(Song Last4) {
            this.Last4 = Last4;
        }

        public Song getLast5() {
            return Last5;
        }

        public void setLast5(Song Last5) {
            this.Last5 = Last5;
        }

        public Song getLast6() {
            return Last6;
        }

        public void setLast6(Song Last6) {
            this.Last6 = Last6;
        }

        public Song getLast7() {
            return Last7;
        }

        public void setLast7(Song Last7) {
            this.Last7 = Last7;
        }

        public Song getLast8() {
            return Last8;
        }

        public void setLast8(Song Last8) {
            this.Last8 = Last8;
        }

        public Song getLast9() {
            return Last9;
        }

        public void setLast9(Song Last9) {
            this.Last9 = Last9;
        }
    }
}
