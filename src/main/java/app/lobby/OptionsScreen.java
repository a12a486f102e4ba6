/*
 * Runs an offline game screen built on MahjongGameScreen, adding battery monitoring, a speed
 * dialog and extra message handling. While the screen is entered, a broadcast receiver turns
 * battery updates into an 8009 event carrying a level step and a percentage; onExit unregisters
 * it. handleMessage takes over a few message codes, posting dialogs to the handler, and passes
 * every other code to the base class. The speed dialog maps a 0..100 slider onto speeds 1.5 down
 * to 0.5 and applies the choice through setGameSpeed.
 */
package app.lobby;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.ralvenex.itw.itwmj16.R;

import app.core.AppUtil;
import game.MahjongGameScreen;
import ui.SpeedSetting;

public class OptionsScreen extends MahjongGameScreen {

    public OptionsScreen() {
        // admobMediationOn stays true from construction until onEnter sets it back to false.
        AppHelper.admobMediationOn = true;
    }

    @Override
    public void initContent() {
        // Set before super.initContent so the flag is already in place while the base class builds
        // its content.
        AppHelper.offlineMode = true;
        super.initContent();
    }

    @Override
    public void onEnter() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.action.BATTERY_CHANGED");
        // Registered on every entry and unregistered in onExit; the two calls must stay paired.
        getActivity().registerReceiver(batteryReceiver, ifilter);
        AppUtil.networkKind = AppUtil.getNetworkType(getActivity());
        AppHelper.admobMediationOn = false;
        super.onEnter();
    }

    @Override
    public void onExit() {
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // logged so super.onExit still runs.
        try {
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onExit();
    }

    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.intent.action.BATTERY_CHANGED")) {
                int status = intent.getIntExtra("status", 0);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
                // 0..4 = battery level steps, 5 = charging or full, 6 = unknown scale
                int n = 5;
                // -1 is sent when no percentage is computed: while charging, when full, or when
                // scale is not positive.
                int batteryPct = -1;
                if (!isCharging && !isFull) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    if (scale > 0) {
                        // level * 100 is integer math before the float division; e.g. level 45 of
                        // scale 50 gives 90, so step 0 and percentage 90, while level 15 of 100
                        // gives step 4.
                        float pct = (float) (level * 100) / scale;
                        batteryPct = (int) pct;
                        n = pct >= 80 ? 0 : (pct >= 60 ? 1 : (pct >= 40 ? 2 : (pct >= 20 ? 3 : 4)));
                    } else {
                        // A non-positive scale would make the division meaningless, so it is
                        // reported as step 6 instead.
                        n = 6;
                    }
                }
                sendMjEvent(8009, n, batteryPct);
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7001:
                // Only the reply to the dialog tagged 1001 by showMessage, with arg2 equal to 1,
                // ends the game.
                if (msg.arg1 == 1001 && msg.arg2 == 1) {
                    exitGame();
                }
                break;
            case 8016: {
                final SpeedSetting setting = (SpeedSetting) msg.obj;
                // The payload is read from msg.obj before posting, and the dialog itself is built
                // on the handler's thread.
                getHandler().post(() -> { showLevelDialog(setting); });
                break;
            }
            case 8018: {
                final String message = (String) msg.obj;
                getHandler().post(() -> {
                    showMessage(message);
                });
                break;
            }
            case 8012:
                switchScene(new WelcomeScene());
                break;
            case 8014:
                updateLoadingIndicator(false);
                break;
            // Unlike MainMenuScreen3, only codes not handled above reach the base class.
            default:
                super.handleMessage(msg);
        }
    }

    public final void showLevelDialog(final SpeedSetting setting) {
        // Any failure while building the dialog is caught and logged, and no dialog is shown.
        try {
            final Dialog dialog = new Dialog(getActivity(), 0);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            View dlgView = View.inflate(getActivity(), R.layout.dialogoptionsingle, null);
            dialog.setContentView(dlgView);
            if (window != null) {
                // The dialog takes 70% of screen width and half its height, with at least 260 in
                // height; e.g. height 480 gives 240, raised to 260.
                int targetW = (int)(AppUtil.screenWidth * 0.7f);
                int targetH = (int)(AppUtil.screenHeight * 0.5f);
                window.setLayout(targetW, targetH < 260 ? 260 : targetH);
            }
            final SeekBar seekBar = (SeekBar) dlgView.findViewById(R.id.seekbar);
            seekBar.setMax(100);
            // Inverse of the mapping in SliderConfirmListener, so the slider opens at the current
            // speed; e.g. speed 1.0 becomes progress 50.
            int initialProgress = (int)((1.5f - setting.value) * 100);
            seekBar.setProgress(initialProgress);
            Button okBtn = (Button) dlgView.findViewById(R.id.positive);
            okBtn.setOnClickListener(new SliderConfirmListener(this, seekBar, dialog));
            ((Button) dlgView.findViewById(R.id.negative)).setOnClickListener((View v) -> {
                dialog.dismiss();
            });
            if (window != null) {
                // Show without taking focus so the system UI visibility is kept
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                int uiFlags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(uiFlags);
            }
            dialog.show();
            if (window != null) {
                // Focusability is restored only after show, so the dialog can take input once it
                // is displayed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMessage(String message) {
        AppHelper.showMessageDialog(getActivity(), "", message, true, false, 1001);
    }

    private class SliderConfirmListener implements View.OnClickListener {
        private final OptionsScreen screen;
        private final SeekBar bar;
        private final Dialog dialog;

        public SliderConfirmListener(OptionsScreen screen, SeekBar bar, Dialog dialog) {
            this.screen = screen;
            this.bar = bar;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Progress 0..100 maps to speed 1.5..0.5; e.g. progress 20 gives 1.5 - 0.2 = 1.3.
            float speed = 1.5f - bar.getProgress() / 100.0f;
            applyLevel(screen, speed);
            dialog.dismiss();
        }
    }

    public static void applyLevel(OptionsScreen screen, float speed) {
        screen.setGameSpeed(speed);
    }
}
