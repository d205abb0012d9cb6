/*
 * Shows a regional leaderboard with a three-place podium above a scrolling list. onCreateView
 * binds the views, hands leaderBoardList to an AdapterLeaderBoard created with the "city" tag, and
 * then calls getData. getData refills the list with five fixed entries and copies the first three
 * into the podium views. It then removes those three, so the RecyclerView shows only the remaining
 * entries. If there are fewer than three entries, it shows the no-data text instead of the podium
 * and list.
 */
package com.ralsanor.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.Adapter.AdapterLeaderBoard;
import com.ralsanor.Element.LeaderBoard;
import com.ralsanor.Utils.CircleImageView;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.net.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentCity extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    AdapterLeaderBoard adapterLeaderBoard;
    RecyclerView recyclerView;
    TextView tvNoData;
    TextView topOneName,topOneSchool,topTwoName,topTwoSchool,topThreeName,topThreeSchool;
    CircleImageView profileOne,profileTwo,profileThree;
    /**
     * Handed to the adapter in onCreateView; getData mutates it in place and then notifies the
     * adapter, so the list must exist before onCreateView runs.
     */
    private List<LeaderBoard> leaderBoardList=new ArrayList<>();
    LinearLayout topLayout;

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back into mParam1 and mParam2.
     */
    public static FragmentCity newInstance(String param1, String param2) {
        FragmentCity fragment = new FragmentCity();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_city, container, false);
        recyclerView=view.findViewById(R.id.recycler_leaders);
        tvNoData=view.findViewById(R.id.tv_no_data_found);
        topLayout=view.findViewById(R.id.lin_top_layout);
        topOneName=view.findViewById(R.id.tv_top_one_name);
        topOneSchool=view.findViewById(R.id.tv_top_one_school);
        profileOne=view.findViewById(R.id.tv_top_one_photo);
        topTwoName=view.findViewById(R.id.top_two_name);
        topTwoSchool=view.findViewById(R.id.top_two_school);
        profileTwo=view.findViewById(R.id.top_two_photo);
        topThreeName=view.findViewById(R.id.top_three_name);
        topThreeSchool=view.findViewById(R.id.top_three_school);
        profileThree=view.findViewById(R.id.top_three_profile);

        // The adapter is attached before getData runs, so the notify calls at the end of getData
        // reach an adapter that is already bound to the RecyclerView.
        adapterLeaderBoard = new AdapterLeaderBoard(leaderBoardList,"city");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapterLeaderBoard);
        getData();
        return view;
    }

    /**
     * Fills the list synchronously on the calling thread. The progress dialog is shown only while
     * attached to an activity, and it is hidden again before the views are updated.
     */
    private void getData(){
        if (getActivity()!=null){
            Prograssbar.showCustomProgress(getActivity());
        }

        // Entries are added in descending order of their last field (900, 880, 850, 830, 820), and
        // the code treats index 0 as the first podium place.
        LeaderBoard board = new LeaderBoard(
                R.drawable.banaadir,"Banadir","","4","900"
        );
        LeaderBoard board1 = new LeaderBoard(
                R.drawable.galmudug,"Galmudug","","5","880"
        );
        LeaderBoard board2 = new LeaderBoard(
                R.drawable.putland,"Puntland","","6","850"
        );
        LeaderBoard board3 = new LeaderBoard(
                R.drawable.jubbaland,"Jubbaland","","7","830"
        );
        LeaderBoard board4 = new LeaderBoard(
                R.drawable.hirshabeelle,"Hirshabele","","8","820"
        );
        // Clearing first keeps a repeated call from appending a second copy of the five entries.
        leaderBoardList.clear();
        leaderBoardList.add(board);
        leaderBoardList.add(board1);
        leaderBoardList.add(board2);
        leaderBoardList.add(board3);
        leaderBoardList.add(board4);

        Prograssbar.hideCustomProgress();

        // The podium needs three entries. With the five added above, indices 0 to 2 go to the
        // podium and two entries remain for the list.
        if (leaderBoardList.size() >= 3) {
            topLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            // The loop runs i = 0..3, but i == 3 matches no branch, so only the first three
            // entries fill views.
            for (int i = 0; i <= 3; i++) {
                if (i == 0) {
                    topOneName.setText(leaderBoardList.get(i).getCityName());
                    profileOne.setImageResource(leaderBoardList.get(i).getProfile());
                } else if (i == 1) {
                    topTwoName.setText(leaderBoardList.get(i).getCityName());
                    profileTwo.setImageResource(leaderBoardList.get(i).getProfile());
                } else if (i == 2) {
                    topThreeName.setText(leaderBoardList.get(i).getCityName());
                    profileThree.setImageResource(leaderBoardList.get(i).getProfile());
                }
            }
            // drop the top three entries shown above; each removal shifts the rest down
            leaderBoardList.remove(0);
            leaderBoardList.remove(0);
            leaderBoardList.remove(0);
            // After three removals at index 0, the five-entry list holds only Jubbaland and
            // Hirshabele, which the RecyclerView then shows.
            adapterLeaderBoard.notifyItemRemoved(0);
            adapterLeaderBoard.notifyItemRemoved(1);
            adapterLeaderBoard.notifyItemRemoved(2);
        }else {
            // With fewer than three entries, the podium and the list are both hidden and only the
            // no-data text is visible.
            topLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
       // Runs after either branch so the adapter rebinds whatever the list now holds.
       adapterLeaderBoard.notifyDataSetChanged();
    }
}
