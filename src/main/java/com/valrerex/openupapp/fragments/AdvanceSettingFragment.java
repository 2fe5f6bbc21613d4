package com.valrerex.openupapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

/**
 * The two image settings: whether shared images carry the brand name and whether they carry the
 * template. Each switch writes its boolean preference, which defaults to true as HomeActivity
 * reads it, and then has HomeActivity load both into Constants again.
 */
public class AdvanceSettingFragment extends Fragment {

    private static final String TAG = "AdvanceSettingFragment";
    Context context;
    SwitchCompat brandNameSwitch;
    SwitchCompat templateSwitch;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advance_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        brandNameSwitch = view.findViewById(R.id.show_brand_name_switch);
        templateSwitch = view.findViewById(R.id.show_template_switch);

        // Set before the listeners, so showing the stored state writes nothing.
        brandNameSwitch.setChecked(SharedPref.getSharedPref(context).getBoolean(Constants.KEY_SHOW_BRAND_NAME_ON_IMAGE, true));
        templateSwitch.setChecked(SharedPref.getSharedPref(context).getBoolean(Constants.KEY_SHOW_TEMPLATE_ON_IMAGE, true));

        brandNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSetting(Constants.KEY_SHOW_BRAND_NAME_ON_IMAGE, isChecked);
            }
        });

        templateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSetting(Constants.KEY_SHOW_TEMPLATE_ON_IMAGE, isChecked);
            }
        });
    }

    private void saveSetting(String key, boolean value) {
        Log.d(TAG, "saveSetting: " + key + " " + value);
        // commit, not apply, so the reload below reads the new value.
        SharedPref.getSharedPrefEditor(context).putBoolean(key, value).commit();
        // The home screen is open beneath this one when the setting is changed from its drawer or
        // profile tab.
        if (HomeActivity.homeActivity instanceof HomeActivity)
            ((HomeActivity) HomeActivity.homeActivity).getUserBrandNameAndTemplatePreferences();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
