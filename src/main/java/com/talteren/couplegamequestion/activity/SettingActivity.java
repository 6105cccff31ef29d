/*
 * Keeps the sound and vibration switches and the text-size bar in step with the stored
 * preferences. onCreate loads the saved values into the widgets first and only then attaches
 * listeners, which write every change straight back. The bar works in offsets from minTextSize.
 * Each move saves the new size, updates the preview label and calls the static text-size setters
 * of DailyActivity, PlayTruthActivity and BattlePlayActivity.
 */
package com.talteren.couplegamequestion.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

/**
 * Sound, vibration and text size, stored in the prefs the play screens read ("sound",
 * "vibration", "text_size"). A new text size is also pushed to the open play screens.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * These are the size limits in sp. The bar spans 0..14, so progress 0 means 12 and progress 14
     * means 26.
     */
    public static final int minTextSize = 12;
    public static final int maxTextSize = 26;

    public Toolbar toolbar;
    public Switch soundSwitch, vibrationSwitch;
    public SeekBar textSizeBar;
    public TextView textSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.menu_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        soundSwitch = (Switch) findViewById(R.id.switchSound);
        vibrationSwitch = (Switch) findViewById(R.id.switchVibration);
        textSizeBar = (SeekBar) findViewById(R.id.seekTextSize);
        textSizeText = (TextView) findViewById(R.id.tvTextSize);

        // The checked states are set before the listeners are attached, so loading the saved
        // values writes nothing back.
        soundSwitch.setChecked(PrefsHelper.isSoundEnabled(this));
        vibrationSwitch.setChecked(PrefsHelper.isVibrationEnabled(this));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.setBoolean(getApplicationContext(), PrefsHelper.SOUND, isChecked);
            }
        });
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.setBoolean(getApplicationContext(), PrefsHelper.VIBRATION, isChecked);
            }
        });

        // The size is stored as a string. For example, "18" puts the bar at progress 6 and shows
        // 18.
        int textSize = Integer.parseInt(PrefsHelper.getTextSize(this));
        textSizeBar.setMax(maxTextSize - minTextSize);
        // Setting the progress before the listener is attached keeps this first step from saving
        // or pushing anything.
        textSizeBar.setProgress(textSize - minTextSize);
        showTextSize(textSize);
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs on every step of a drag, not only on release, so the pref and the open
                // play screens update live.
                int size = minTextSize + progress;
                PrefsHelper.setValue(PrefsHelper.TEXT_SIZE, String.valueOf(size), getApplicationContext());
                showTextSize(size);
                DailyActivity.applyTextSize(size);
                PlayTruthActivity.updateTextSizes(size);
                BattlePlayActivity.setOptionTextSize(size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showTextSize(int size) {
        textSizeText.setText(String.valueOf(size));
        // The preview digits are drawn at the chosen size itself.
        textSizeText.setTextSize(size);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
