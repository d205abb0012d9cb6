/*
 * Lets the user pick courses to buy and shows a running total before moving on to payment. The
 * courses are grouped into collapsible sections, one per class. onCreate reads a preselected
 * course id, then loadcoursePriceList fetches the price list, and loadAdapter builds one section
 * per class, opening only the section that holds the preselected course. The selection lives in
 * selectedCourses, which updatePrice shares with AppHelper so AppHelper can total it. Each row tap
 * toggles a course and recomputes the price, and each section-header tap collapses that section or
 * refills it from the list cached in AppHelper.
 */
package com.ralsanor.net;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Adapter.CoursePriceItemAdapter;
import com.ralsanor.Element.CourseList;
import com.ralsanor.Element.CoursePriceDataSource;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.helper.AppHelper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyCourseItemList extends AppCompatActivity implements CoursePriceItemAdapter.OnRowItemclickListener {
    private TextView priceLabel;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private List<CoursePriceDataSource> dataSources = new ArrayList<>();
    private LinkedHashMap<String, List<CourseList>> mapList = new LinkedHashMap<>();
    /**
     * The courses chosen so far. After the first updatePrice call, AppHelper's selectedCourse
     * refers to this same list, so entries added through either reference are part of one
     * selection.
     */
    private List<CourseList> selectedCourses = new ArrayList<>();
    /**
     * Course to preselect, taken from the courseID extra. It is 0 when the extra is absent, which
     * matches only a course whose id is the string "0".
     */
    private int selectedCourseID = 0;
    MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_course_item_list);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(BuyCourseItemList.class.getName());
        selectedCourseID = getIntent().getIntExtra("courseID", 0);
        recyclerView = findViewById(R.id.courseItemList);
        priceLabel = findViewById(R.id.priceLabel);

        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionAdapter);

        loadcoursePriceList();
        // Runs before the fetch result arrives, so the shared selection is bound to
        // selectedCourses and the label and next button reflect the still-empty selection.
        updatePrice();
        findViewById(R.id.next).setOnClickListener((e) -> {
            // Guards against an empty selection, in addition to updatePrice disabling the button
            // when the total is not positive.
            if (selectedCourses.size() > 0) {
                Log.d("selectedCourses ", " " + selectedCourses);
                goToPayment();
            }
        });

        findViewById(R.id.backBtn).setOnClickListener((e) -> {

            // Empties the shared list, which is also selectedCourses, before leaving the screen.
            AppHelper.getInstance().selectedCourse.clear();
            onBackPressed();
        });
    }

    private void goToPayment() {
        Intent intent = new Intent(this, ActivityPaymentNowDetails.class);
        intent.putExtra("type", "buy_course");
        // With CLEAR_TOP, if the payment screen is already in the task, the activities above it
        // are cleared rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void updatePrice() {
        // Assigns the reference rather than copying, so AppHelper totals whatever this activity's
        // list holds at the time of each call.
        AppHelper.getInstance().selectedCourse = selectedCourses;
        Double price = AppHelper.getInstance().getTotalCoursePrice();
        priceLabel.setText("Total cost:  $ " + price);
        // Only a positive total enables next; a total of 0 disables it.
        if (price > 0) {
            findViewById(R.id.next).setEnabled(true);
        } else {
            findViewById(R.id.next).setEnabled(false);
        }
    }

    private void loadcoursePriceList() {
        showLoader();
        AppHelper.getInstance().fetchCoursePriceList(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The loader is dismissed on every response, including one with an empty body,
                // which returns without building any section.
                hideLoader();
                try {
                    if (response.body() == null) {
                        return;
                    }
                    Gson gson = new Gson();

                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d("coursePricelist ", " " + jsonObject);

                    // Expects an object shaped as result.list. Without a result key nothing is
                    // shown, and a parse or read failure is only printed.
                    if (jsonObject.has("result")) {

                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray jsonArray = result.getJSONArray("list");

                        List<CoursePriceDataSource> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string and mapped by
                            // Gson onto CoursePriceDataSource.
                            CoursePriceDataSource dataSource = gson.fromJson(jsonArray.getJSONObject(i).toString(), CoursePriceDataSource.class);
                            list.add(dataSource);
                        }
                        dataSources = list;
                        loadAdapter(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();
            }
        });
    }

    private void showLoader() {
        AlertHelper.getInstance().showLoader(this, "", getString(R.string.loading));
    }

    private void hideLoader() {
        // Dismissal is skipped once the activity is finishing.
        if (!isFinishing()) {

            AlertHelper.getInstance().dismissLoader();
        }
    }

    private void loadAdapter(List<CoursePriceDataSource> list) {

        // The work is posted to the UI thread because it adds sections and touches the recycler
        // view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (CoursePriceDataSource x : list) {
                    Boolean isAlreadyAdded = false;
                    for (CourseList c : x.getCourse_list()) {
                        // Ids are strings, so the int extra is converted before comparing. For
                        // example, selectedCourseID 12 matches id "12", and that course joins the
                        // shared selection.
                        if (c.id.equals(String.valueOf(selectedCourseID))) {
                            AppHelper.getInstance().selectedCourse.add(c);
                            isAlreadyAdded = true;
                        }

                    }

                    // Each section gets a fresh data source. It carries the full course list only
                    // when it holds the preselected course; otherwise it gets an empty list, so
                    // the section starts collapsed.
                    CoursePriceDataSource dataSource = new CoursePriceDataSource();
                    dataSource.setClassDesc(x.getClassDesc());
                    dataSource.setClassId(x.getClassId());
                    if (isAlreadyAdded) {
                        dataSource.setCourse_list(x.getCourse_list());
                    } else {
                        dataSource.setCourse_list(new ArrayList<>());
                    }
                    // Caches every class's full list under classId, the same key used for the
                    // section, so onSectionItemclicked can refill a collapsed section.
                    AppHelper.getInstance().coursePriceItemList.put(x.classId, x.course_list);
                    CoursePriceItemAdapter adapter = new CoursePriceItemAdapter(BuyCourseItemList.this, dataSource, BuyCourseItemList.this);
                    sectionAdapter.addSection(x.classId, adapter);
                }
                // Recomputes the total now that the preselected course may have been added.
                updatePrice();
                recyclerView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                sectionAdapter.notifyDataSetChanged();
                            }
                        }
                );

            }
        });
    }

    /**
     * Matches by id string, not by object identity.
     */
    private Boolean isExist(String id) {
        for (int i = 0; i < selectedCourses.size(); i++) {
            if (id.equals(selectedCourses.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemclicked(View view, int position, CourseList course) {
        if (isExist(course.id)) {
            selectedCourses.remove(course);
        } else {
            selectedCourses.add(course);
        }
        updatePrice();

        sectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSectionItemclicked(int position, String TAG) {
        Log.d("onSectionItemclicked ", " TAG => " + TAG + " ?? " + AppHelper.getInstance().coursePriceItemList);
        CoursePriceItemAdapter adapter = (CoursePriceItemAdapter) sectionAdapter.getSection(TAG);
        // An empty section counts as collapsed, so a new adapter holding the cached list for TAG
        // is added at position. A section with items is collapsed by giving it an empty list.
        if (adapter.getItemList().size() == 0) {
            List<CourseList> list = AppHelper.getInstance().coursePriceItemList.get(TAG);
            Log.d("onSectionItemclicked ", " TAG => " + TAG + " " + list);
            CoursePriceDataSource coursePriceDataSource = new CoursePriceDataSource();
            coursePriceDataSource.course_list = list;
            coursePriceDataSource.classDesc = adapter.getDesc();
            coursePriceDataSource.classId = adapter.getclassID();
            try {
                sectionAdapter.addSection(position, TAG, new CoursePriceItemAdapter(BuyCourseItemList.this, coursePriceDataSource, BuyCourseItemList.this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            adapter.setclassItems(new ArrayList<>());
        }
        sectionAdapter.notifyDataSetChanged();
    }
}
