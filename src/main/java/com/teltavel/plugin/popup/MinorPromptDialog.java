/*
 * Shows the prompt for minor accounts. shouldUseFullScreen inflates the layout and picks the text,
 * button label, colors and click listener from the anti-addiction setting and isPlayAllowedNow.
 * isPlayAllowedNow compares network time with the configured cycles and leaves the matched
 * period's end in cutoffTime, which enterListener reads later. That means the check must have run
 * before "enter" is clicked. enterListener waits on a background executor until that cutoff, then
 * posts a fresh prompt to the main looper, which evaluates everything again. exitListener ends the
 * process.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import bolts.Task;

import com.teltavel.plugin.main.R;
import com.teltavel.plugin.main.logic.model.AntiAddictionSetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Prompt for minor accounts. With no setting it only offers exit. Otherwise it offers enter or
 * exit depending on isPlayAllowedNow.
 */
public class MinorPromptDialog extends BaseDialog{

    public Activity activity;
    public DialogParams host;
    public TextView contentView,confirmView;
    /**
     * End of the matched play period as an HHmm integer, for example 2100 for 21:00. When
     * anti-addiction is off, isPlayAllowedNow returns before writing it, so it keeps its earlier
     * value, which is 0 on a new dialog.
     */
    public int cutoffTime;
    /**
     * Keeps activity and host so enterListener can build a replacement dialog with the same
     * arguments.
     */
    public MinorPromptDialog(Activity activity, DialogParams host) {
        super(activity, host,8);
        this.activity=activity;
        this.host=host;
    }

    @Override
    public boolean shouldUseFullScreen() {
        try {
            AntiAddictionSetting antiAddictionSetting=PluginGlobals.INSTANCE.configManager.getAntiAddictionSetting();
            setContentView(host.inflate(true, R.layout.dialog_prompt_certification_minor));
            contentView=findViewById(R.id.tv_content);
            confirmView=findViewById(R.id.tv_confirm);
            // Without a setting, isPlayAllowedNow is not consulted and only the gray exit button
            // is offered.
            if(antiAddictionSetting==null){
                confirmView.setText("退出游戏");
                confirmView.setTextColor(Color.parseColor("#666666"));
                confirmView.setOnClickListener(exitListener);
                confirmView.setBackground(host.context.getDrawable(R.drawable.prompt_tab_background_selector_gray_100));
                // The two-argument Html.fromHtml exists from API 24, so older devices use the
                // one-argument form.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    contentView.setText(Html.fromHtml("你当前为<font color=\"#1383EB\">未成年账号</font>，已被纳入防沉迷系统，<font color=\"#1383EB\">无法进行游戏</font>",Html.FROM_HTML_MODE_COMPACT));
                }else{
                    contentView.setText(Html.fromHtml("你当前为<font color=\"#1383EB\">未成年账号</font>，已被纳入防沉迷系统，<font color=\"#1383EB\">无法进行游戏</font>"));
                }
            }else{
                // This call also sets cutoffTime, which the enter listener wired below depends on.
                if(isPlayAllowedNow()){
                    String eventAction="健康提示弹窗B（可游玩）";
                    String tips="你当前为<font color=\"#1383EB\">未成年账号</font>，已被纳入防沉迷系统。根据国家相关规定，网络游戏仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供60分钟网络游戏服务。当前时间段<font color=\"#1383EB\">可进行游玩</font>，请合理安排时间";
                    // A non-empty underageIdentifyTips replaces the default rule text between the
                    // account label and the sentence about the current time slot.
                    if(!AppUtils.isEmpty(antiAddictionSetting.underageIdentifyTips)){
                        tips="你当前为<font color=\"#1383EB\">未成年账号</font>，"+antiAddictionSetting.underageIdentifyTips+"。当前时间段<font color=\"#1383EB\">可进行游玩</font>，请合理安排时间";
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        contentView.setText(Html.fromHtml(tips,Html.FROM_HTML_MODE_COMPACT));
                    }else{
                        contentView.setText(Html.fromHtml(tips));
                    }
                    confirmView.setText("进入游戏");
                    confirmView.setTextColor(Color.parseColor("#FFFFFF"));
                    confirmView.setOnClickListener(enterListener);
                    confirmView.setBackground(host.context.getDrawable(R.drawable.prompt_tab_background_selector_blue_100));
                    // Each branch records its own event name, so shown prompts can be counted per
                    // outcome.
                    PluginGlobals.INSTANCE.logReporter.recordEvent(eventAction, null);
                }else{
                    String eventAction="健康提示弹窗A（无法游玩）";
                    String tips="你当前为<font color=\"#1383EB\">未成年账号</font>，已被纳入防沉迷系统。根据国家相关规定，网络游戏仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供60分钟网络游戏服务。当前时间段<font color=\"#1383EB\">无法游玩</font>，请合理安排时间";
                    if(!AppUtils.isEmpty(antiAddictionSetting.underageIdentifyTips)){
                        tips="你当前为<font color=\"#1383EB\">未成年账号</font>，"+antiAddictionSetting.underageIdentifyTips+"。当前时间段<font color=\"#1383EB\">无法游玩</font>，请合理安排时间";
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        contentView.setText(Html.fromHtml(tips,Html.FROM_HTML_MODE_COMPACT));
                    }else{
                        contentView.setText(Html.fromHtml(tips));
                    }
                    confirmView.setText("退出游戏");
                    confirmView.setTextColor(Color.parseColor("#666666"));
                    confirmView.setOnClickListener(exitListener);
                    confirmView.setBackground(host.context.getDrawable(R.drawable.prompt_tab_background_selector_gray_100));
                    PluginGlobals.INSTANCE.logReporter.recordEvent(eventAction, null);
                }
            }
            return true;
        } catch (Reflection.InflateException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void resetWindowLayout(Window window) {
        super.resetWindowLayout(window);
        // Reapplies the full-screen window settings after the base class resets the layout.
        setupFullScreen(window);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupWindow(Window window) {
        super.setupWindow(window);
        // Clearing both flags makes the window focusable and lets it interact with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    public View.OnClickListener exitListener=v -> {
        // Dismisses first, because System.exit(0) ends the whole process and nothing after it
        // runs.
        dismiss();
        System.exit(0);
    };


    // Returns true when play is currently allowed (or no limits apply); also stores the end of the matching period in cutoffTime
    public boolean isPlayAllowedNow(){
        try {
            // Any exception in the body, such as a malformed time string or a null list, is caught
            // below and returns false.
            if(PluginGlobals.INSTANCE.configManager.isAntiAddictionOff()||PluginGlobals.INSTANCE.configManager.getAntiAddictionSetting()==null){
                return true;
            }
            AntiAddictionSetting antiAddictionSetting=PluginGlobals.INSTANCE.configManager.getAntiAddictionSetting();
            long now=PluginGlobals.INSTANCE.networkTime.getCurrentTime();
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            // Day of the month, for example 14. Entries in each cycle's day list are compared
            // against it.
            int day = Integer.parseInt(dayFormat.format(new Date(now)));

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
            // Hours and minutes packed as one number, for example 20:35 becomes 2035.
            int hour = Integer.parseInt(simpleDateFormat.format(new Date(now)));

            List<AntiAddictionSetting.CycleDTO> cycleDTOList=antiAddictionSetting.cycle;
            boolean isPlayAllowedNow=false;
            // The loop condition stops scanning further cycles once a match is found.
            for(int i=0;i<cycleDTOList.size()&&!isPlayAllowedNow;i++){
                List<String> dayList=cycleDTOList.get(i).day;
                if(dayList.isEmpty()){
                    continue;
                }
                for(int j=0;j<dayList.size();j++){
                    int  curday=Integer.parseInt(dayList.get(j));
                    // Matches either today or yesterday. A yesterday match can only allow play
                    // through a window that crosses midnight.
                    if(curday==day||day-curday==1){
                        String start=cycleDTOList.get(i).start;
                        String end=cycleDTOList.get(i).end;
                        // "20:00" becomes 2000, so the times compare in the same HHmm form as
                        // hour.
                        int starttime=Integer.parseInt(start.replace(":",""));
                        int endtime=Integer.parseInt(end.replace(":",""));
                        // Overwritten by every entry examined until one matches, so after a
                        // match it holds that entry's end.
                        cutoffTime=endtime;
                        if(curday==day){
                            // Normal window, for example 2000 to 2100. At 2035, 2035 >= 2000 and
                            // 2035 < 2100, so play is allowed, with the end excluded.
                            if(endtime>starttime){
                                if(hour>=starttime&&hour<endtime){
                                    // break leaves the day loop, and the cycle loop stops on the
                                    // result, so no later cycle overwrites cutoffTime.
                                    isPlayAllowedNow=true;
                                    break;
                                }
                            }else if(starttime>cutoffTime){
                                if(hour>=starttime){
                                    isPlayAllowedNow=true;
                                    break;
                                }
                            }
                        }else{
                            // Tail of yesterday's midnight-crossing window. At 0030, 30 <= 100
                            // allows play, and the end is included here.
                            if(starttime>cutoffTime){
                                if(hour<=cutoffTime){
                                    isPlayAllowedNow=true;
                                    break;
                                }
                            }
                        }
                        // A same-day match ends the day loop; a day-before match goes on, so a
                        // later listed day can still match as the same day.
                        if(curday==day){
                            break;
                        }
                    }
                }
            }
            return isPlayAllowedNow;
        }catch (Exception e){
            e.printStackTrace();
            // Failure counts as not allowed, so the dialog offers only exit.
            return false;
        }
    }

    /**
     * Dismisses, waits on a background executor until cutoffTime (set by isPlayAllowedNow), then
     * opens a new prompt that re-evaluates.
     */
    public View.OnClickListener enterListener=v-> {
        // Closed before the wait so the game is usable during the allowed period.
        dismiss();
        Task.call(()->{
            long now=PluginGlobals.INSTANCE.networkTime.getCurrentTime();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm");
            int hour = Integer.parseInt(simpleDateFormat.format(new Date(now)));

            SimpleDateFormat ss = new SimpleDateFormat("ss");
            int sec = Integer.parseInt(ss.format(new Date(now)));

            int waitTime;

            // HHmm values converted to minutes of the day
            int nowMinutes=hour/100*60+hour%100;
            // Example: now 2035 gives 1235, and cutoff 2100 gives 1260, so the wait is 25 minutes.
            int cutoffMinutes=cutoffTime/100*60+cutoffTime%100;
            if(cutoffMinutes>nowMinutes){
                waitTime=cutoffMinutes-nowMinutes;
            }else{
                // The cutoff is tomorrow. For example, now 2330 (1410) and cutoff 0100 (60) give
                // 60 + 30 = 90 minutes. Equal times give a full 1440.
                waitTime=cutoffMinutes+(1440-nowMinutes);
            }

            if(waitTime>0){
                long sleepTime;
                if(waitTime==1){
                    // Sleeps to the end of the current minute plus waitTime - 1 whole minutes. For
                    // example, a wait of 25 with sec 40 gives (24*60 + 20)*1000 = 1460000 ms.
                    sleepTime=(60-sec)*1000L;
                }else{
                    sleepTime=((waitTime-1)*60L+(60-sec))*1000L;
                }
                long start = SystemClock.elapsedRealtime();
                // Checking elapsedRealtime each second ends the wait by real elapsed time,
                // including time the device spends asleep. SystemClock.sleep does not throw on
                // interrupt.
                while (SystemClock.elapsedRealtime() - start < sleepTime){
                    SystemClock.sleep(1000L);
                }
            }
            dismiss();

            // Dialogs must be built and shown on the main thread. The new instance runs
            // shouldUseFullScreen again, which re-checks the play window.
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                MinorPromptDialog minorPromptDialog=new MinorPromptDialog(activity,host);
                minorPromptDialog.show();
            },0);
            return null;
        }, Task.BACKGROUND_EXECUTOR);

    };


    @Override
    public void show(){
        super.show();
        // Set after the dialog is shown, so the float window manager treats a prompt as on screen.
        PluginGlobals.INSTANCE.floatWindowManager.dialogShowing=true;
    }
}
