package com.fenrebex.timestory.model;

import java.io.Serializable;
import java.util.List;

/** The reply of luckDraw/getLuckDrawList, read with Gson: {code, msg, data: [DataBean]}. */
public class MeiLiList {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** One lucky-draw period. Times are "yyyy-MM-dd HH:mm:ss"; nowTime is set by the list, not read from JSON. */
    public static class DataBean implements Serializable {
        private int id;
        private String gameRule;
        private String firstRoundEndTime;
        private String secondRoundEndTime;
        private String coverFilePath;
        private boolean join;
        private long nowTime;

        public int getId() {
            return id;
        }

        public String getGameRule() {
            return gameRule;
        }

        public String getFirstRoundEndTime() {
            return firstRoundEndTime;
        }

        public String getSecondRoundEndTime() {
            return secondRoundEndTime;
        }

        public String getCoverFilePath() {
            return coverFilePath;
        }

        public boolean isJoin() {
            return join;
        }

        public void setNowTime(long nowTime) {
            this.nowTime = nowTime;
        }
    }
}
