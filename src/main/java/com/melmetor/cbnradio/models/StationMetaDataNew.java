package com.melmetor.cbnradio.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Same feed shape as StationMetaData but with SongNew entries, plus a songs list that is filled
 * only through the setters.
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
        private SongNew Current;

        @SerializedName("Next1")
        private SongNew Next1;

        @SerializedName("Last1")
        private SongNew Last1;

        @SerializedName("Last2")
        private SongNew Last2;

        @SerializedName("Last3")
        private SongNew Last3;

        @SerializedName("Last4")
        private SongNew Last4;

        @SerializedName("Last5")
        private SongNew Last5;

        @SerializedName("Last6")
        private SongNew Last6;

        @SerializedName("Last7")
        private SongNew Last7;

        @SerializedName("Last8")
        private SongNew Last8;

        @SerializedName("Last9")
        private SongNew Last9;

        /**
         * Grows only when setCurrent, setNext1 or setLast1 to setLast3 are called, in call order,
         * and nulls are added as given. Calling a setter twice adds a second entry. Gson's
         * reflective binding sets fields directly, so after parsing this list is left as it was
         * initialized.
         */
        public ArrayList<SongNew> songs = new ArrayList<>();

        public SongNew getCurrent() {
            return Current;
        }

        public void setCurrent(SongNew Current) {
            this.Current = Current;
            songs.add(Current);
        }

        public SongNew getNext1() {
            return Next1;
        }

        public void setNext1(SongNew Next1) {
            this.Next1 = Next1;
            songs.add(Next1);
        }

        public SongNew getLast1() {
            return Last1;
        }

        public void setLast1(SongNew Last1) {
            this.Last1 = Last1;
            songs.add(Last1);
        }

        public SongNew getLast2() {
            return Last2;
        }

        public void setLast2(SongNew Last2) {
            this.Last2 = Last2;
            songs.add(Last2);
        }

        public SongNew getLast3() {
            return Last3;
        }

        /**
         * From Last3 on, the setters store the field without touching songs.
         */
        public void setLast3(SongNew Last3) {
            this.Last3 = Last3;
        }

        public SongNew getLast4() {
            return Last4;
        }

        public void setLast4(SongNew Last4) {
            this.Last4 = Last4;
        }

        public SongNew getLast5() {
            return Last5;
        }

        public void setLast5(SongNew Last5) {
            this.Last5 = Last5;
        }

        public SongNew getLast6() {
            return Last6;
        }

        public void setLast6(SongNew Last6) {
            this.Last6 = Last6;
        }

        public SongNew getLast7() {
            return Last7;
        }

        public void setLast7(SongNew Last7) {
            this.Last7 = Last7;
        }

        public SongNew getLast8() {
            return Last8;
        }

        public void setLast8(SongNew Last8) {
            this.Last8 = Last8;
        }

        public SongNew getLast9() {
            return Last9;
        }

        public void setLast9(SongNew Last9) {
            this.Last9 = Last9;
        }
    }
}
