package com.ralsanor.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.AdapterNationalExam;
import com.ralsanor.Element.ElementClass;
import com.ralsanor.Element.ElementSubject;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.net.ActivityExamSubject;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Exams tab. The upper list shows the classes (get_classes); a class opens ActivityExamSubject
 * with this tab's type ("books") and its class_id. The lower list shows the national-exam years
 * (get_all_exam_years) as id/courseName rows; a year opens ActivityExamSubject with type "exam"
 * and its exam_year_id.
 */
public class FragmentExams extends Fragment {
    private static final String TAG = FragmentExams.class.getSimpleName();
    private List<ElementClass> classList = new ArrayList<>();
    private List<ElementSubject> examYearList = new ArrayList<>();
    AdapterNationalExam adapterClasses, adapterExamYears;

    public FragmentExams() {
    }

    public FragmentExams(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exams, container, false);
        final String type = getArguments().getString("type");
        View llFragmentExamsBooks = view.findViewById(R.id.llFragmentExamsBooks);
        View llFragmentExamsYears = view.findViewById(R.id.llFragmentExamsYears);
        ((TextView) llFragmentExamsBooks.findViewById(R.id.header_two)).setText("Buugaagta: Dooro Fasalka");
        ((TextView) llFragmentExamsYears.findViewById(R.id.header_two)).setText("Imtixaanka Qaranka: Dooro Sanadka");

        // The lists are refilled each time the tab's view is built; the adapters share them.
        classList.clear();
        examYearList.clear();
        adapterClasses = new AdapterNationalExam(null, classList, getActivity(), type);
        adapterClasses.setOnItemClickListener(classId -> openExamSubject(type, "class_id", classId));
        adapterExamYears = new AdapterNationalExam(examYearList, null, getActivity(), "exam");
        adapterExamYears.setOnItemClickListener(yearId -> openExamSubject("exam", "exam_year_id", yearId));
        RecyclerView rvClasses = llFragmentExamsBooks.findViewById(R.id.recycler_exam);
        rvClasses.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvClasses.setAdapter(adapterClasses);
        RecyclerView rvExamYears = llFragmentExamsYears.findViewById(R.id.recycler_exam);
        rvExamYears.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvExamYears.setAdapter(adapterExamYears);

        Prograssbar.showCustomProgress(getActivity());
        loadList(APIClient.getInterface().get_all_classes(), true, adapterClasses);
        loadList(APIClient.getInterface().get_all_exam_years(), false, adapterExamYears);
        return view;
    }

    private void openExamSubject(String type, String idKey, String id) {
        Intent intent = new Intent(getActivity(), ActivityExamSubject.class);
        intent.putExtra("type", type);
        intent.putExtra(idKey, id);
        startActivity(intent);
    }

    /**
     * Reads the "result" array into the classes (Gson, ElementClass) or the exam years ({id,
     * exam_year} kept as an ElementSubject's id and courseName, the row AdapterNationalExam shows).
     */
    private void loadList(Call<ResponseBody> call, final boolean isClasses, final AdapterNationalExam adapter) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Prograssbar.hideCustomProgress();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.d(TAG, "loadList " + jsonObject);
                        if (jsonObject.has("result")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                if (isClasses) {
                                    classList.add(new Gson().fromJson(object.toString(), ElementClass.class));
                                } else {
                                    ElementSubject examYear = new ElementSubject();
                                    examYear.id = object.getString("id");
                                    examYear.courseName = object.getString("exam_year");
                                    examYearList.add(examYear);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Prograssbar.hideCustomProgress();
                if (getActivity() != null) {
                    Sneaker.with(getActivity())
                            .setTitle("Error!!")
                            .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                            .setMessage("" + getResources().getString(R.string.network_error))
                            .setCornerRadius(10, 5)
                            .sneakError();
                }
            }
        });
    }
}
