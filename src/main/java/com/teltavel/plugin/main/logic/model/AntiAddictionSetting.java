package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * onOff stays false and the lists stay null when their fields are missing.
 */
public class AntiAddictionSetting {

    @SerializedName("on_off")
    public boolean onOff;

    @SerializedName("underage_identify_tips")
    public String underageIdentifyTips;

    /**
     * The periods a minor may play: days of the month with a start and end time ("HH:mm").
     */
    @SerializedName("cycle")
    public List<CycleDTO> cycle;

    public static class CycleDTO {
        @SerializedName("day")
        public List<String> day;

        @SerializedName("start")
        public String start;

        @SerializedName("end")
        public String end;
    }
}
