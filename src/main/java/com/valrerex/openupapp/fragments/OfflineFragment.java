package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.SplashScreenActivity;
import com.valrerex.openupapp.helper.Constants;

/**
 * Shown by LoginActivity when the device was offline as it opened. Retry checks the connection
 * again; once online, the app starts over from the splash screen, which routes a logged-in user
 * home and anyone else on to onboarding.
 */
public class OfflineFragment extends Fragment {

    Context context;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button retryButton = view.findViewById(R.id.offline_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOnline(context)) {
                    startActivity(new Intent(context, SplashScreenActivity.class));
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Still no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
