/*
 * Each of the four server calls enqueues a ChatCallback subclass that only supplies onResult for
 * the success case, so parsing, logout and error display live in one place. remainingTries is the
 * state that gates Send: onResume and every answer refresh it, and askQuestion goes to the payment
 * screen while it is zero or less. leaderBoardList is shared with the adapter, so getLeaderBoard
 * refills it in place and then notifies. The history is fetched once per view, and later answers
 * are appended to the same text view.
 */
package com.ralsanor.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;
import com.ralsanor.Adapter.AdapterLeaderBoard;
import com.ralsanor.Element.LeaderBoard;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.ActivityPayNow;
import com.ralsanor.net.LoginActivity;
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
 * The Chat tab. A question goes to search_vectors and its answer is added below the history
 * (get_chatGPT_history); the tries left come from get_remaining_GPT_tries, and with none left Send
 * opens ActivityPayNow for the chatGPT plans. The Leaderboard button swaps the chat for the
 * students' leaderboard (get_leader_board_details: the top three, then the list) above
 * FragmentCity's city leaderboard.
 */
public class FragmentChat extends Fragment {
    private static final String TAG = FragmentChat.class.getSimpleName();
    TextView tvFragmentChatTries, tvFragmentChatHistory, tvFragmentChatTopThree;
    EditText etFragmentChatQuestion;
    Button btnFragmentChatLeaderBoard;
    ScrollView svFragmentChatHistory;
    LinearLayout llFragmentChatLayout, llFragmentChatLeaderLayout;
    AdapterLeaderBoard adapterLeaderBoard;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old rows.
     */
    private List<LeaderBoard> leaderBoardList = new ArrayList<>();
    /**
     * Starts at 0 until get_remaining_GPT_tries answers, so a Send before then opens the payment
     * screen instead of asking.
     */
    private int remainingTries = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        tvFragmentChatTries = view.findViewById(R.id.tvFragmentChatTries);
        tvFragmentChatHistory = view.findViewById(R.id.tvFragmentChatHistory);
        tvFragmentChatTopThree = view.findViewById(R.id.tvFragmentChatTopThree);
        etFragmentChatQuestion = view.findViewById(R.id.etFragmentChatQuestion);
        svFragmentChatHistory = view.findViewById(R.id.svFragmentChatHistory);
        llFragmentChatLayout = view.findViewById(R.id.llFragmentChatLayout);
        llFragmentChatLeaderLayout = view.findViewById(R.id.llFragmentChatLeaderLayout);
        btnFragmentChatLeaderBoard = view.findViewById(R.id.btnFragmentChatLeaderBoard);
        RecyclerView rvFragmentChatLeaders = view.findViewById(R.id.rvFragmentChatLeaders);
        adapterLeaderBoard = new AdapterLeaderBoard(leaderBoardList, "student");
        rvFragmentChatLeaders.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvFragmentChatLeaders.setAdapter(adapterLeaderBoard);
        getChildFragmentManager().beginTransaction().replace(R.id.flFragmentChatCity, new FragmentCity()).commit();

        view.findViewById(R.id.btnFragmentChatSend).setOnClickListener(v -> askQuestion());
        btnFragmentChatLeaderBoard.setOnClickListener(v -> {
            // The leader layout's visibility is the only toggle state: VISIBLE switches back to
            // chat, GONE or INVISIBLE shows the leaders.
            boolean showLeaders = llFragmentChatLeaderLayout.getVisibility() != View.VISIBLE;
            llFragmentChatLeaderLayout.setVisibility(showLeaders ? View.VISIBLE : View.GONE);
            llFragmentChatLayout.setVisibility(showLeaders ? View.GONE : View.VISIBLE);
            btnFragmentChatLeaderBoard.setText(showLeaders ? "Chat" : "Leaderboard");
            if (showLeaders) {
                getLeaderBoard();
            }
        });
        getChatHistory();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also refreshed on the way back from buying tries.
        getRemainingTries();
    }

    private void askQuestion() {
        final String question = etFragmentChatQuestion.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            Toast.makeText(getActivity(), "Write your question", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the last count the server sent; it is not lowered here, only replaced by the next
        // get_remaining_GPT_tries answer.
        if (remainingTries <= 0) {
            startActivity(new Intent(getActivity(), ActivityPayNow.class).putExtra("type", "chatGPT"));
            return;
        }
        Prograssbar.showCustomProgress(getActivity());
        APIClient.getInterface().search_vectors(AppHelper.getInstance().getStudentId(), question).enqueue(new ChatCallback() {
            @Override
            void onResult(JSONObject jsonObject) throws Exception {
                String answer = jsonObject.getJSONObject("result").getString("answer");
                // question is the trimmed text captured at send time, so editing the box while
                // waiting does not change what is recorded.
                tvFragmentChatHistory.append("Q: " + question + "\nA: " + answer + "\n\n");
                // Posted so the scroll runs after the appended text is laid out; scrolling at once
                // could stop short of the new answer.
                svFragmentChatHistory.post(() -> svFragmentChatHistory.fullScroll(View.FOCUS_DOWN));
                etFragmentChatQuestion.setText("");
                // Re-reads the count after each answer so the label and the Send gate reflect the
                // try just used.
                getRemainingTries();
            }
        });
    }

    private void getChatHistory() {
        APIClient.getInterface().get_chatGPT_history(AppHelper.getInstance().getStudentId()).enqueue(new ChatCallback() {
            @Override
            void onResult(JSONObject jsonObject) throws Exception {
                // A missing key in any entry throws from getString, which ChatCallback catches, so
                // the history text is left as it was.
                JSONArray result = jsonObject.getJSONArray("result");
                StringBuilder history = new StringBuilder();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    // e.g. an entry with date D, question X and answer Y adds the lines D, Q: X
                    // and A: Y, then a blank line.
                    history.append(item.getString("date")).append("\nQ: ").append(item.getString("question"))
                            .append("\nA: ").append(item.getString("answer")).append("\n\n");
                }
                tvFragmentChatHistory.setText(history.toString());
            }
        });
    }

    private void getRemainingTries() {
        APIClient.getInterface().get_remaining_GPT_tries(AppHelper.getInstance().getStudentId()).enqueue(new ChatCallback() {
            @Override
            void onResult(JSONObject jsonObject) throws Exception {
                remainingTries = jsonObject.getJSONObject("result").getInt("remaining");
                tvFragmentChatTries.setText("Tries left: " + remainingTries);
            }
        });
    }

    private void getLeaderBoard() {
        Prograssbar.showCustomProgress(getActivity());
        APIClient.getInterface().get_leader_board_details(AppHelper.getInstance().getStudentId()).enqueue(new ChatCallback() {
            @Override
            void onResult(JSONObject jsonObject) throws Exception {
                JSONArray result = jsonObject.getJSONArray("result");
                // Cleared only after the answer has status 1 and a result array, so on any failure
                // the previous rows stay.
                leaderBoardList.clear();
                StringBuilder topThree = new StringBuilder();
                // As in FragmentCity, the top three are shown above the list and the rest go to the adapter.
                for (int i = 0; i < result.length(); i++) {
                    // Gson fills LeaderBoard by matching JSON key names to its field names, so
                    // fullname, phone, correct and wrong must be spelled that way.
                    LeaderBoard item = new Gson().fromJson(result.getJSONObject(i).toString(), LeaderBoard.class);
                    // Rows 0 to 2 become numbered text lines; an empty fullname falls back to the
                    // phone, e.g. a first row with correct 12 and wrong 3 reads 1., the name or
                    // phone, then 12/3.
                    if (i < 3) {
                        topThree.append(i + 1).append(". ").append(TextUtils.isEmpty(item.getFullname()) ? item.getPhone() : item.getFullname())
                                .append("  ").append(item.getCorrect()).append("/").append(item.getWrong()).append("\n");
                    } else {
                        // From the fourth row on; with three rows or fewer the adapter list stays
                        // empty.
                        leaderBoardList.add(item);
                    }
                }
                // trim drops the trailing newline; with no rows the view is left blank.
                tvFragmentChatTopThree.setText(topThree.toString().trim());
                adapterLeaderBoard.notifyDataSetChanged();
            }
        });
    }

    /**
     * The answer handling the four calls share: status -10 logs out, 1 hands the JSON on, any other
     * status shows its message; a failed call shows the network error.
     */
    abstract class ChatCallback implements Callback<ResponseBody> {
        /**
         * Runs only on status 1; anything it throws, a missing key included, is caught and printed
         * in onResponse.
         */
        abstract void onResult(JSONObject jsonObject) throws Exception;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Hidden before any early return, so every answer closes the dialog.
            Prograssbar.hideCustomProgress();
            // A detached fragment, a non-2xx reply or an empty body ends here with nothing shown.
            if (getActivity() == null || !response.isSuccessful() || response.body() == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                Log.d(TAG, "response " + jsonObject);
                if (jsonObject.getInt("status") == -10) {
                    // Both flags are written with commit, synchronously, to the private Qalam
                    // preferences before the login screen starts.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Qalam", 0);
                    sharedPreferences.edit().putInt("loginSession", 0).commit();
                    sharedPreferences.edit().putBoolean("sessionexpired", true).commit();
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot
                    // return here; finish then ends this one as well.
                    startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    getActivity().finish();
                } else if (jsonObject.getInt("status") == 1) {
                    onResult(jsonObject);
                } else {
                    // Any other status, e.g. 0, shows the server's message as a short toast.
                    Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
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
    }
}
