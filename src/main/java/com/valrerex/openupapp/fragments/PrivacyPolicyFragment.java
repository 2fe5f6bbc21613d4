/*
 * Shows the bundled asset pp.txt in a scrollable TextView. The file is read once in onViewCreated
 * into a buffer sized by available() and decoded with the platform default charset.
 */
package com.valrerex.openupapp.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrerex.openupapp.R;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvPp = view.findViewById(R.id.tv_pp);
        // Lets the TextView scroll its own text without an enclosing ScrollView.
        tvPp.setMovementMethod(new ScrollingMovementMethod());

        // Stays empty, and is shown as such, if opening or reading the asset fails.
        String content = "";

        try {
            InputStream is = getActivity().getAssets().open("pp.txt");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            content = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        tvPp.setText(content);
    }
}
