/*
 * Provides an audio-effects screen with a five-band equalizer, a preset spinner, an on/off switch
 * and dial controls for bass boost, virtualizer, loudness and reverb. setupInstace inflates two
 * pages into a ViewPager and then sets each control up from the effect wrappers (Equalizers,
 * BassBoosts, Virtualizers, Loud, Reverb). Saved values are read from
 * Extras.getInstance().saveEq() and applied back to the effects. Seek bars and spinner work
 * together: picking a preset moves the bars, and dragging a bar selects the trailing custom entry
 * and stores the level. initEq must run before initPresets, because the preset listener writes
 * into the seekBarFinal array that initEq fills.
 */
package com.mellelio.marathi.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mellelio.marathi.R;
import com.mellelio.marathi.adapters.AdapterEqualizer;
import com.mellelio.marathi.customviews.EqView;
import com.mellelio.marathi.customviews.VerticalSeekBar;
import com.mellelio.marathi.equalizerCore.BassBoosts;
import com.mellelio.marathi.equalizerCore.Equalizers;
import com.mellelio.marathi.equalizerCore.Loud;
import com.mellelio.marathi.equalizerCore.Reverb;
import com.mellelio.marathi.equalizerCore.Virtualizers;
import com.mellelio.marathi.equalizerUtils.Extras;

import java.util.ArrayList;
import java.util.List;

/**
 * Works only through static calls on the effect wrappers and the Extras singleton, and keeps no
 * audio session of its own.
 */
public class FragmentEq extends Fragment {

    private final String TAG = FragmentEq.class.getSimpleName();
    private AppCompatSpinner appCompatSpinner;
    private ArrayAdapter<String> arrayAdapter;
    private TextView textView;
    private ViewPager effectpager;
    /**
     * Dial controls: bassBoost, virtualizerBoost and loudnessBoost sit on the first pager page,
     * and reverb sits on the second.
     */
    private EqView bassBoost, virtualizerBoost, loudnessBoost,reverb;
    private AdapterEqualizer playingPagerAdapter;
    private List<View> viewList;
    /**
     * Hold the last value sent from a dial, scaled from the dial's progress.
     */
    private short virtualizerStrength, bassBoostStrength;
    private short presetreverb;
    private float inc;
    private int gain;
    private int accentcolor;


    private VerticalSeekBar seekBar;

    private SwitchCompat switchCompat;

    // Eq
    private VerticalSeekBar[] seekBarFinal = new VerticalSeekBar[5];
    /**
     * Holds one name per equalizer preset followed by the custom entry. Its size is therefore the
     * preset count plus one, or zero when there are no presets.
     */
    List<String> presetList;
    /**
     * The first pager page, with the bass, virtualizer and loudness dials.
     */
    private View eqView;
    /**
     * The second pager page, holding the reverb dial.
     */
    private View eqViews;


    public  FragmentEq(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_eq, container, false);
        setupInstace(v);
        return v;
    }


    private void setupInstace(View v) {
        switchCompat = v.findViewById(R.id.switch_button);
        effectpager = v.findViewById(R.id.effect_pager);

        // The throwaway LinearLayout only supplies layout parameters for inflation, and
        // attachToRoot is false.
        eqView = LayoutInflater.from(getContext()).inflate(R.layout.eq_view, new LinearLayout(getContext()), false);
        bassBoost = eqView.findViewById(R.id.bassboost);
        virtualizerBoost = eqView.findViewById(R.id.virtualizerboost);
        loudnessBoost = eqView.findViewById(R.id.loudboost);
        loudnessBoost.setVisibility(View.GONE);

        eqViews = LayoutInflater.from(getContext()).inflate(R.layout.eq_views, new LinearLayout(getContext()), false);
        reverb = eqViews.findViewById(R.id.reverb);
        // The reverb dial is hidden and nothing in this class makes it visible again, though
        // initPresetReverbBoost still wires it up.
        reverb.setVisibility(View.GONE);

        // add views to list
        viewList = new ArrayList(2);
        viewList.add(eqView);
        viewList.add(eqViews);
        playingPagerAdapter = new AdapterEqualizer(viewList);
        effectpager.setAdapter(playingPagerAdapter);



        // Restores the switch state before the controls are set up. Changing the switch later
        // turns all five effects on or off together through enableDisable.
        switchEq();

        initBassBoost();
        initEq(v);
        initPresets(v);
        initVirtualizerBoost();


        // loudness enhancer is only available from API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initLoudnessBoost();
            loudnessBoost.setVisibility(View.VISIBLE);
        }
        initPresetReverbBoost();

    }

    /**
     * Uses a click listener instead of a checked-change listener, so setting the saved state here
     * does not re-apply it to the effects.
     */
    private void switchEq() {
        if (switchCompat != null) {
            switchCompat.setChecked(Extras.getInstance().geteqSwitch());
            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchCompat.isChecked()) {
                        Extras.getInstance().eqSwitch(true);
                        enableDisable(true);
                    } else {
                        Extras.getInstance().eqSwitch(false);
                        enableDisable(false);
                    }
                }
            });

        }
    }

    private void enableDisable(Boolean bool) {

        Equalizers.setEnabled(bool);
        BassBoosts.setEnabled(bool);
        Virtualizers.setEnabled(bool);
        Loud.setEnabled(bool);
        Reverb.setEnabled(bool);

    }


    /**
     * Fills the spinner with preset names and restores the saved position if it is still within
     * range. A selection below the preset count applies that preset and reads its band levels into
     * the seek bars. The trailing custom entry restores the levels stored as "level0", "level1"
     * and so on.
     */
    private void initPresets(View v) {
        appCompatSpinner = v.findViewById(R.id.presets_spinner);

        presetList = getPresetNames();

        if (presetList != null && presetList.size() != 0) {
            arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (int i = 0; i < presetList.size(); i++) {
                arrayAdapter.add(presetList.get(i));
                // Resetting the same adapter on every pass leaves the spinner with the adapter
                // holding the full list.
                appCompatSpinner.setAdapter(arrayAdapter);
            }
            int position = Extras.getInstance().getPresetPos();
            if (position < presetList.size()) {
                appCompatSpinner.setSelection(position);
            }

            appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position < presetList.size()) {
                        Extras.getInstance().savePresetPos(position);
                        short presetNumber = Equalizers.getPresetNo();
                        short numberOfBands = Equalizers.getNumberOfBands();

                        if (presetNumber != -1 && numberOfBands != -1) {
                            if (position < presetNumber) {
                                Equalizers.usePreset((short) position);
                                for (short i = 0; i < numberOfBands; i++) {
                                    short[] bandLevelRange = Equalizers.getBandLevelRange();
                                    short bandLevel = Equalizers.getBandLevel(i);

                                    if ((bandLevelRange != null) && (i < seekBarFinal.length)) {
                                        // Progress is offset by the range minimum. For a range of
                                        // -1500 to 1500, a band level of 0 becomes progress 1500.
                                        seekBarFinal[i].setProgress(bandLevel - bandLevelRange[0]);
                                    }
                                }
                            } else {
                                Log.d(TAG, "Error buddy");
                                for (int i = 0; i < numberOfBands; i++) {
                                    short[] bandLevelRange = Equalizers.getBandLevelRange();

                                    if ((bandLevelRange != null) && (i < seekBarFinal.length)) {
                                        int levelFrequency = Extras.getInstance().saveEq().getInt("level" + i, 0);
                                        seekBarFinal[i].setProgress(levelFrequency - bandLevelRange[0]);


                                    }
                                }
                            }
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    }

    /**
     * Returns an empty list when the equalizer reports zero presets. Otherwise the returned list
     * ends with the localized custom name after the presets.
     */
    private List<String> getPresetNames() {
        List<String> list = new ArrayList<>();
        short numberPresets = Equalizers.getPresetNo();
        if (numberPresets != 0) {
            for (short i = 0; i < numberPresets; i++) {
                list.add(Equalizers.getPresetNames(i));
                Log.d(TAG, String.valueOf(i) + list.get(i));
            }
            list.add(getString(R.string.custom));
        }
        return list;
    }


    private void initBassBoost() {

        // Progress is multiplied by 50, so progress 10 sends a strength of 500.
        bassBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                bassBoostStrength = (short) (progress * (50.0f));
                BassBoosts.setBassBoostStrength(bassBoostStrength);

            }
        });
        // This reverses the scaling: a saved strength of 500 gives 500*20/1000 = 10. A saved value
        // of 0, or one under 50, gives 0 after integer division, so the dial shows 1 and no saved
        // strength is applied.
        int strength = Extras.getInstance().saveEq().getInt("BassBoost", 0) * 20 / 1000;
        if (strength > 0) {
            bassBoost.setProgress(strength);
            BassBoosts.setBassBoostStrength((short) Extras.getInstance().saveEq().getInt("BassBoost", 0));

        } else {
            bassBoost.setProgress(1);
        }
        bassBoost.setLabel(getString(R.string.Bass));
    }

    private void initPresetReverbBoost() {

        reverb.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Progress is multiplied by 0.3 and truncated, so progress 10 sends 3.
                presetreverb = (short) (progress * (0.3f));
                Reverb.setPresetReverbStrength(presetreverb);
            }
        });
        // A saved reverb value of 3 maps back to 3*20/6 = 10 on the dial.
        int strength = Extras.getInstance().saveEq().getInt("PresetReverb", 0) * 20 / 6;

        if (strength > 0) {
            reverb.setProgress(strength);
            Reverb.setPresetReverbStrength((short) Extras.getInstance().saveEq().getInt("PresetReverb", 0));
        } else {
            reverb.setProgress(1);
        }
        reverb.setLabel(getString(R.string.reverb));
    }


    private void initVirtualizerBoost() {

        virtualizerBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                virtualizerStrength = (short) (progress * (50.0f));
                Virtualizers.setVirtualizerStrength(virtualizerStrength);
            }
        });

        virtualizerBoost.setLabel(getString(R.string.Virtual));
        // Uses the same scaling as bass boost: a saved 1000 gives progress 20, and progress 20
        // sends 1000.
        int strength = Extras.getInstance().saveEq().getInt("VirtualBoost", 0) * 20 / 1000;
        if (strength > 0) {
            virtualizerBoost.setProgress(strength);
            Virtualizers.setVirtualizerStrength((short) Extras.getInstance().saveEq().getInt("VirtualBoost", 0));

        } else {
            virtualizerBoost.setProgress(1);
        }
    }

    private void initLoudnessBoost() {

        loudnessBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Progress is multiplied by 5 for the gain, so progress 20 gives a gain of 100.
                gain = (short) (progress * (5.0f));
                Loud.setLoudnessEnhancerGain(gain);
            }
        });
        // A saved gain of 100 maps back to 100*20/100 = 20. Gains below 5 round down to 0 and fall
        // to the default of 1.
        int strength = Extras.getInstance().saveEq().getInt("Loud", 0) * 20 / 100;
        if (strength > 0) {
            loudnessBoost.setProgress(strength);
            Loud.setLoudnessEnhancerGain(Extras.getInstance().saveEq().getInt("Loud", 0));
        } else {
            loudnessBoost.setProgress(1);
        }

        loudnessBoost.setLabel(getString(R.string.loudness));
    }

    /**
     * Links each equalizer band to the seek bar and label for its index in the layout. It sets the
     * bar's range to the band level range, shows either the active preset's level or the saved
     * custom level, and labels the bar with the band's center frequency. Any exception stops the
     * loop and is only logged.
     */
    private void initEq(View v) {
        try {
            for (short i = 0; i < Equalizers.getNumberOfBands(); i++) {

                short[] bandLevelRange = Equalizers.getBandLevelRange();
                // These fresh views are replaced by the layout's views in the switch for bands 0
                // to 4.
                seekBar = new VerticalSeekBar(getContext());
                textView = new TextView(getContext());

                switch (i) {
                    case 0:
                        seekBar = v.findViewById(R.id.seek_bar1);
                        textView = v.findViewById(R.id.level1);
                        break;

                    case 1:
                        seekBar = v.findViewById(R.id.seek_bar2);
                        textView = v.findViewById(R.id.level2);
                        break;

                    case 2:
                        seekBar = v.findViewById(R.id.seek_bar3);
                        textView = v.findViewById(R.id.level3);
                        break;

                    case 3:
                        seekBar = v.findViewById(R.id.seek_bar4);
                        textView = v.findViewById(R.id.level4);
                        break;

                    case 4:
                        seekBar = v.findViewById(R.id.seek_bar5);
                        textView = v.findViewById(R.id.level5);
                        break;
                }

                seekBarFinal[i] = seekBar;
                seekBar.setId(i);
                textView.setTextColor(Color.WHITE);
                Drawable thumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.thumb);
                seekBar.setThumb(thumbDrawable);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.getThumb().setTint(Color.RED);
                    seekBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
                    seekBar.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                }


                if (bandLevelRange != null) {
                    seekBar.setMax(bandLevelRange[1] - bandLevelRange[0]);
                    // The saved preset position picks the source: a real preset uses the live band
                    // level, and the custom entry uses the stored "level" value.
                    if (Extras.getInstance().getPresetPos() < Equalizers.getPresetNo()) {
                        int equalizeVal = Equalizers.getBandLevel(i) - bandLevelRange[0];
                        seekBarFinal[i].setProgress(equalizeVal);
                    } else {
                        int equalizeVal = Extras.getInstance().saveEq().getInt("level" + i, 0) - bandLevelRange[0];
                        seekBarFinal[i].setProgress(equalizeVal);
                    }
                }

                int frequency = Equalizers.getCenterFreq(i);

                // The center frequency is divided by 1000 for Hz and by 1000000 for kHz. For
                // example, 60000 shows "60Hz" and 14000000 shows "14kHz".
                if (frequency < 1000000) {
                    textView.setText((frequency / 1000) + "Hz");
                } else {
                    textView.setText((frequency / 1000000) + "kHz");
                }

                // Copies the loop index into a local the listener can capture, since the loop
                // variable changes.
                int eqbands = i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        try {
                            // Acts only on changes made by the user. Calls to setProgress from the
                            // preset listener have b false, so they do not write levels back or
                            // move the spinner.
                            if (b) {
                                if (bandLevelRange != null) {
                                    int level = seekBar.getProgress() + bandLevelRange[0];
                                    Equalizers.setBandLevel((short) eqbands, (short) level);
                                    if (Equalizers.getPresetNo() != 0) {
                                        // Index getPresetNo() is the custom entry that
                                        // getPresetNames appends after the presets, so moving a
                                        // bar marks the settings as custom.
                                        appCompatSpinner.setSelection(Equalizers.getPresetNo());
                                    } else {
                                        appCompatSpinner.setSelection(0);
                                    }
                                    Equalizers.savePrefs((short) eqbands, level);

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to init eq");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
    }
}
