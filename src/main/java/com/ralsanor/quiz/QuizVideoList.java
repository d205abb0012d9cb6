package com.ralsanor.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsanor.Element.QuizVideoItem;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.ralsanor.net.VimeoFullScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The solution videos of one exercise, as ActivityEnrolledCourseDetails selected them in
 * AppHelper; the "title" extra names the exercise. A video plays in VimeoFullScreenActivity's quiz
 * mode (no ads, Back simply closes it).
 */
public class QuizVideoList extends AppCompatActivity {
    private static final String TAG = QuizVideoList.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_video_list);
        TextView tvQuizVideoListTitle = findViewById(R.id.tvQuizVideoListTitle);
        ListView lvQuizVideoList = findViewById(R.id.lvQuizVideoList);
        tvQuizVideoListTitle.setText(getIntent().getStringExtra("title"));
        lvQuizVideoList.setEmptyView(findViewById(R.id.tvQuizVideoListEmpty));

        final List<QuizVideoItem> videoItems = AppHelper.getInstance().getSelectedQuizVideoList();
        List<String> titles = new ArrayList<>();
        for (QuizVideoItem videoItem : videoItems) {
            titles.add(videoItem.getTitle());
        }
        lvQuizVideoList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        lvQuizVideoList.setOnItemClickListener((parent, view, position, id) -> {
            QuizVideoItem videoItem = videoItems.get(position);
            Log.d(TAG, "play " + videoItem.getVideo_url());
            Intent intent = VimeoFullScreenActivity.createIntent(QuizVideoList.this,
                    VimeoFullScreenActivity.REQUEST_ORIENTATION_LANDSCAPE, null);
            intent.putExtra("quiz", true);
            intent.putExtra("url", videoItem.getVideo_url());
            // No downloaded lesson has these ids, so the video streams from its url.
            intent.putExtra("courseID", "");
            intent.putExtra("lessionID", String.valueOf(videoItem.getId()));
            startActivity(intent);
        });
    }
}
