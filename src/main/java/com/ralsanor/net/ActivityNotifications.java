/*
 * Shows the student's notifications fetched from the server, with a detail dialog and a
 * swipe-to-delete action. onCreate calls getAllNotification(0). A type of 0 shows a shimmer
 * placeholder while loading, and 1 reloads without it after a notification is marked read. Each
 * request sends the AppHelper token and the stored student_id. Each successful load builds a new
 * list and adapter and binds both the row clicks and the swipe buttons to that list, so positions
 * always index the latest load. A connectivity receiver, registered in onResume and unregistered
 * in onPause, leaves the screen when the network is lost.
 */
package com.ralsanor.net;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.AdapterNotification;
import com.ralsanor.Element.ElementNotifications;
import com.ralsanor.Utils.SwipeHelper;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.helper.NetworkChangeReceiver;
import com.ralsanor.retrofit.APIClient;
import com.ralsanor.retrofit.UserService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityNotifications extends AppCompatActivity{

    private Paint p = new Paint();
    UserService userService;
    /**
     * Reassigned on every successful load; the read and delete callbacks use whichever adapter was
     * built last.
     */
    AdapterNotification adapterNotification;

    /**
     * On each connectivity broadcast it asks AppHelper whether a network is available. A
     * connection is only logged, and a lost connection closes the screen through showOffline.
     */
    NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(AppHelper.getInstance().isNetworkAvailable(context)){

            Log.d("Wifi state", "wifi has connected");
            }else {

                Log.d("Wifi state", "wifi not connected");
                showOffline();
            }
        }
    };

    private void showOffline() {

        // Going back is used as the offline action, so losing the network leaves this screen
        // instead of showing a message.
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume, with the matching unregister in onPause, means broadcasts
        // arrive only while the screen is in the foreground.
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
    }
    private void registerNetworkBroadcastForNougat() {
        // Listens for the platform connectivity-change broadcast.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so a pause without a prior registration does not crash.
        try {
            if (mNetworkReceiver != null)
                unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        try {
        userService = APIClient.getInterface();

        findViewById(R.id.ivActivityEditProfileBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNotifications.this.finish();
            }
        });

            // The first load passes 0, so the shimmer placeholder runs until the server answers.
            getAllNotification(0);
    }catch (Exception e){
            e.printStackTrace();
    }
    }

    // ------------------ get all notification list
    private void getAllNotification(int type) {

        try {
        final ShimmerFrameLayout shimmer_view_container = findViewById(R.id.shimmer_view_container);


            // Only the first load uses the shimmer; a reload with type 1 comes after the shimmer
            // was already hidden.
            if (type==0) {
                    shimmer_view_container.startShimmer();
                shimmer_view_container.showShimmer(true);
            }
        final RecyclerView rvActivityNotificationList = findViewById(R.id.rvActivityNotificationList);
        final LinearLayout llActivityNotificationNoNotification = findViewById(R.id.llActivityNotificationNoNotification);
        // Both the list and the empty view are hidden until the response decides which one to
        // show, so a reload briefly shows neither.
        llActivityNotificationNoNotification.setVisibility(View.GONE);
        rvActivityNotificationList.setVisibility(View.GONE);
            // The student id is read with an empty default when the key is absent, and is sent
            // along with the AppHelper token.
            SharedPreferences settings = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
            Log.e("dddddd", "" + settings.getString("student_id", ""));
                userService.get_notification(AppHelper.getInstance().getToken(), settings.getString("student_id", "")).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx response is sent to onFailure with a null throwable, so it
                        // gets the same shimmer stop, empty view and error banner as a transport
                        // failure.
                        if (response.isSuccessful()) {

                            // The shimmer is stopped only on a successful response here; other
                            // responses stop it in onFailure.
                            if (type==0) {
                                shimmer_view_container.stopShimmer();
                                shimmer_view_container.showShimmer(false);
                                shimmer_view_container.setVisibility(View.GONE);
                            }

                            try {
                                // The body stream is read once into a string, then parsed below.
                                final String responseData = response.body().string();
                                Log.e("response...-- ", "-->" + responseData);
                                final ArrayList<ElementNotifications> elementNotifications = new ArrayList<>();
                                try {
                                    JSONObject obj = new JSONObject(responseData);
                                    // A status other than 1, or an empty "result" array, shows the
                                    // empty view instead of the list.
                                    if (obj.getInt("status") == 1) {
                                        JSONArray result = obj.getJSONArray("result");
                                        if (result.length() > 0) {
                                            for (int i = 0; i < result.length(); i++) {
                                                JSONObject row = result.getJSONObject(i);
                                                // Each row must have all five keys. A missing key
                                                // throws, the catch below takes it, and neither the
                                                // list nor the empty view becomes visible.
                                                int id = row.getInt("id");
                                                String title = row.getString("title");
                                                String content = row.getString("content");
                                                String noti_time = row.getString("noti_time");
                                                int read_flag = row.getInt("read_flag");

                                                // For example, a "result" array with two rows builds
                                                // two items, after which the list is made visible
                                                // and given a new adapter.
                                                elementNotifications.add(new ElementNotifications(id, title, content, noti_time, read_flag));
                                            }
                                            rvActivityNotificationList.setVisibility(View.VISIBLE);
                                            // Row clicks index into this load's list by position,
                                            // the same list the adapter displays.
                                            adapterNotification = new AdapterNotification(ActivityNotifications.this, elementNotifications, new AdapterNotification.DashboardListeners() {
                                                @Override
                                                public void rowClick(View v, int pos) {
                                                    ElementNotifications notification = elementNotifications.get(pos);
                                                    dialogNotificationDetails(notification);
                                                }
                                            });
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ActivityNotifications.this);
                                            rvActivityNotificationList.setLayoutManager(mLayoutManager);
                                            rvActivityNotificationList.setAdapter(adapterNotification);
                                            rvActivityNotificationList.setLayoutManager(mLayoutManager);

                                            // ---------- for swipe delete item
                                            initSwipe(rvActivityNotificationList, elementNotifications, adapterNotification);

                                        } else {
                                            llActivityNotificationNoNotification.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        llActivityNotificationNoNotification.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed load stops the shimmer as an answer does, shows the empty view
                        // and says that the network failed.
                        if (type==0) {
                            shimmer_view_container.stopShimmer();
                            shimmer_view_container.showShimmer(false);
                            shimmer_view_container.setVisibility(View.GONE);
                        }
                        // The empty view is shown on failure so the screen does not stay blank
                        // once the shimmer is gone.
                        llActivityNotificationNoNotification.setVisibility(View.VISIBLE);
                        // The error banner is placed inside the bottom view group of this layout
                        // rather than over the whole activity.
                        Sneaker.with((ViewGroup) findViewById(R.id.llBottomViewNotification))
                                .setTitle("Error!!")
                                .setMessage(getResources().getString(R.string.network_error), R.color.colorWhite)
                                .setDuration(2000)
                                .setHeight(ActionBar.LayoutParams.WRAP_CONTENT)
                                .setCornerRadius(10, 5)
                                .sneak(R.color.error);
                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // ----------------------- show notification details dialog
    private void dialogNotificationDetails(ElementNotifications notification) {
        try {
        LayoutInflater inflater = LayoutInflater.from(ActivityNotifications.this);
        final View detailsView = inflater.inflate(R.layout.dialog_notification_details, null);
        // The dialogRound style and a custom inflated view are used instead of an AlertDialog, and
        // the window title is removed before the content is set.
        final Dialog detailsDialog = new Dialog(ActivityNotifications.this, R.style.dialogRound);
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailsDialog.setContentView(detailsView);
        // Tapping outside closes the dialog as the OK button does.
        detailsDialog.setCanceledOnTouchOutside(true);

        final TextView tvDialogNotificationTitle = detailsView.findViewById(R.id.tvDialogNotificationTitle);
        final TextView tvDialogNotificationContent = detailsView.findViewById(R.id.tvDialogNotificationDetailsContent);
        final TextView tvDialogSelectOk = detailsView.findViewById(R.id.tvDialogSelectOk);

        tvDialogNotificationTitle.setText("" + notification.getTitle());
        tvDialogNotificationContent.setText("" + notification.getContent());

            // ----------------- read notification
            if (notification.getRead_flag()==1) {
                // The read request runs alongside the dialog, which is shown whatever the request
                // returns; only notifications whose read_flag is 1 send it.
                readCurrentNotification(notification);
            }

        // --------------- set listener on button
        tvDialogSelectOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsDialog.dismiss();
            }
        });
        detailsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        detailsDialog.show();
        // Runs after show, when the dialog window exists, and clears the window background so only
        // the inflated layout is drawn.
        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }catch (Exception e){
            e.printStackTrace();
    }
    }

    // ------------------ read currrent notification
    private void readCurrentNotification(final ElementNotifications notification) {
        try {
            SharedPreferences settings = getSharedPreferences("Qalam", Context.MODE_PRIVATE);

                // The notification id goes to the server as a string, together with the token and
                // student id.
                userService.read_notification(AppHelper.getInstance().getToken(), settings.getString("student_id", ""),String.valueOf(notification.getId())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                final String responseData = response.body().string();
                                Log.e("response...-- ", "-->" + responseData);
                                try {
                                    JSONObject obj = new JSONObject(responseData);
                                    if (obj.getInt("status") == 1) {
                                        // On status 1 the list is reloaded with type 1, so the new
                                        // data shows without the shimmer and the adapter is
                                        // rebuilt from the fresh response.
                                        adapterNotification.notifyDataSetChanged();
                                        getAllNotification(1);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }

                    // A failed read request is ignored; the dialog stays open and the list is not
                    // reloaded.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------ delete currrent notification
    private void deleteCurrentNotification(final ElementNotifications notification, final int pos) {
        try {
            SharedPreferences settings = getSharedPreferences("Qalam", Context.MODE_PRIVATE);
                // Called from the swipe button with that row's position, which is then used to
                // remove the row locally.
                userService.del_notification(AppHelper.getInstance().getToken(), settings.getString("student_id", ""),String.valueOf(notification.getId())).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                final String responseData = response.body().string();
                                Log.e("response...-- ", "-->" + responseData);
                                try {
                                    final JSONObject obj = new JSONObject(responseData);
                                    // The row is removed only when the server reports status 1;
                                    // any other status leaves the list unchanged and shows
                                    // nothing.
                                    if (obj.getInt("status") == 1) {

                                        // adapterNotification is the adapter from the most recent load,
                                        // and it is the one the visible list uses.
                                        adapterNotification.removeItem(pos);

                                        ViewGroup vg = findViewById(R.id.llBottomViewNotification);

                                        // The success banner shows the server's own "message"
                                        // text.
                                        Sneaker.with(vg)
                                                .setTitle(getResources().getString(R.string.success))
                                                .setMessage("" + obj.getString("message"), R.color.colorWhite)
                                                .setDuration(2000)
                                                .setHeight(ActionBar.LayoutParams.WRAP_CONTENT)
                                                .setCornerRadius(10, 5)
                                                .sneak(R.color.success);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    }

                    // A failed delete request is ignored, so the row stays in the list.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------- for swipe left and right for delete item
    private void initSwipe(RecyclerView recyclerView, final ArrayList<ElementNotifications> notificationList, AdapterNotification adapterNotification) {
        // Each swiped row gets one Delete button in its underlay list; tapping it sends the delete
        // request for that row.
        SwipeHelper swipeHelper = new SwipeHelper(this) {
            @Override
            public void instantiateUnderlayButton(final RecyclerView.ViewHolder viewHolder, final List<UnderlayButton> underlayButton) {

                underlayButton.add(new SwipeHelper.UnderlayButton("Delete", 0, Color.parseColor("#fb5b64"), ActivityNotifications.this, new SwipeHelper.UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // The position indexes the list passed in for this load, the same list the
                        // adapter shows, so it picks the swiped notification.
                        ElementNotifications notification = notificationList.get(pos);
                        deleteCurrentNotification(notification, pos);
                    }
                }));
            }
        };

        // Attaching the helper turns on its swipe handling for this RecyclerView.
        swipeHelper.attachToRecyclerView(recyclerView);
    }
}
