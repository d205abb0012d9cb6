package com.ralsanor.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Adapter.AdapterSetting;
import com.ralsanor.Element.ElementSetting;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.ActivityBilling;
import com.ralsanor.net.ActivityEditProfile;
import com.ralsanor.net.ActivityNotifications;
import com.ralsanor.net.LoginActivity;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * MainActivity's Setting tab: profile, notifications, billing, language, logout and account
 * deletion.
 */
public class FragmentSetting extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        List<ElementSetting> items = new ArrayList<>();
        items.add(new ElementSetting(getString(R.string.edit_profile), R.drawable.nouser));
        items.add(new ElementSetting(getString(R.string.notifications), R.drawable.ic_notification));
        items.add(new ElementSetting(getString(R.string.billing), R.drawable.ic_billing));
        items.add(new ElementSetting(getString(R.string.language), R.drawable.ic_language));
        items.add(new ElementSetting(getString(R.string.logout), R.drawable.ic_logout));
        items.add(new ElementSetting(getString(R.string.delete_account), R.drawable.delete));

        RecyclerView rvFragmentSetting = view.findViewById(R.id.rvFragmentSetting);
        rvFragmentSetting.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFragmentSetting.setAdapter(new AdapterSetting(getActivity(), items, new AdapterSetting.DashboardListeners() {
            @Override
            public void rowClick(View v, int position) {
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), ActivityEditProfile.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), ActivityNotifications.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), ActivityBilling.class).putExtra("isFromSettings", true));
                        break;
                    case 3:
                        switchLanguage();
                        break;
                    case 4:
                        confirm(getString(R.string.logout), getString(R.string.logout_confirm), (dialog, which) -> logout());
                        break;
                    case 5:
                        confirm(getString(R.string.delete_account), getString(R.string.delete_account_confirm), (dialog, which) -> deleteAccount());
                        break;
                }
            }
        }));
        return view;
    }

    private void confirm(String title, String message, DialogInterface.OnClickListener positive) {
        AlertHelper.getInstance().showModelAlert(getActivity(), title, message, getString(R.string.yes),
                getString(R.string.no), positive, (dialog, which) -> Log.d("OnClickListener", "negativeBtn"));
    }

    // Switches between en and so as LoginActivity's flags do; Splash applies the choice on the next start.
    private void switchLanguage() {
        SharedPreferences prefes = getActivity().getSharedPreferences("Qalam", Context.MODE_PRIVATE);
        String lang = prefes.getString("user_choosen_language", "").equals("so") ? "en" : "so";
        prefes.edit().putString("user_choosen_language", lang).commit();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getActivity().recreate();
    }

    private void deleteAccount() {
        Prograssbar.showCustomProgress(getActivity());
        APIClient.getInterface().delete_account(AppHelper.getInstance().getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.getString("status").equals("1")) {
                        logout();
                    } else {
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Stops and drops this device's downloads, then clears the stored session as the app does
    // when another device logs in, and returns to the login screen.
    private void logout() {
        Context context = getActivity();
        DownloadHelper.getInstance().cancelAllDownloads();
        new DBHelper(context).clearAllDownloads(context);
        context.getSharedPreferences("Qalam", Context.MODE_PRIVATE).edit().clear().commit();
        startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK));
        getActivity().finish();
    }
}
