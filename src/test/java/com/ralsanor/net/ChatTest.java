/*
 * Tests MainActivity's chat tab: a purchased try answering a question, the payment screen once
 * tries are used up, the history kept across a new activity, and the student and region
 * leaderboards. openChatTab launches MainActivity, switches to the tab and waits for the tries
 * label, which shows the tries answer has arrived. Leaderboard tests read the region rows from
 * recycler_leaders after laying it out, and detach and attach the city fragment to check its ranks
 * survive a redraw.
 */
package com.ralsanor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsanor.ServerTestBase;

import org.junit.Test;

/** MainActivity's tab 4: the chat with its purchased tries, and the leaderboards. */
public class ChatTest extends ServerTestBase {

    private MainActivity openChatTab() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.llActivityMainleaderLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label only reads "Tries left" once the server's answer has been applied, so later
        // checks see real counts.
        waitFor("tries", () -> text(main, R.id.tvFragmentChatTries).startsWith("Tries left"));
        return main;
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // A missing view yields an empty string, so waits can poll before the tab's views exist.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void aPurchasedTryAnswersAQuestionKeptInTheHistoryThenSendOpensThePlans() throws Exception {
        loginAs("615000001");
        // Student 1001 gets exactly one try, so the first question uses it up.
        server.store().grantChatTries("1001", 1);
        MainActivity main = openChatTab();
        assertEquals("Tries left: 1", text(main, R.id.tvFragmentChatTries));

        ((EditText) main.findViewById(R.id.etFragmentChatQuestion)).setText("What are prime numbers?");
        main.findViewById(R.id.btnFragmentChatSend).performClick();
        // The answer text is polled because it arrives on the main looper from the server.
        waitFor("answer", () -> text(main, R.id.tvFragmentChatHistory).contains("A: Prime numbers: What makes"));
        waitFor("tries used", () -> text(main, R.id.tvFragmentChatTries).equals("Tries left: 0"));

        ((EditText) main.findViewById(R.id.etFragmentChatQuestion)).setText("And fractions?");
        // With no tries left, send starts the payment screen at once, so the intent is read
        // without waiting.
        main.findViewById(R.id.btnFragmentChatSend).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPayNow.class.getName(), pay.getComponent().getClassName());
        assertEquals("chatGPT", pay.getStringExtra("type"));

        // A new MainActivity reloads the history from the server; the unsent fractions question
        // must not be in it.
        MainActivity again = openChatTab();
        waitFor("history", () -> text(again, R.id.tvFragmentChatHistory).contains("Q: What are prime numbers?"));
        assertTrue(!text(again, R.id.tvFragmentChatHistory).contains("fractions"));
    }

    @Test
    public void leaderboardShowsTheTopThreeAboveRowsRankedFromFour() throws Exception {
        loginAs("615000001");
        MainActivity main = openChatTab();
        main.findViewById(R.id.btnFragmentChatLeaderBoard).performClick();
        // The top-three label has two spaces before the score 1/1.
        waitFor("students", () -> text(main, R.id.tvFragmentChatTopThree).equals("1. Omar Ali  1/1"));
        // (?s) lets the dot cross line breaks, so the regex checks that the student list comes
        // before the region list in the window's text.
        assertTrue(visibleText(main.getWindow().getDecorView()).matches("(?s).*Top students\n1. Omar Ali.*Top regions\n.*Banadir.*"));

        RecyclerView cities = main.findViewById(R.id.recycler_leaders);
        // The list is measured and laid out by hand so it creates its child rows before they are
        // read.
        cities.measure(0, 0);
        cities.layout(0, 0, 360, 1000);
        assertEquals("Banadir", text(main, R.id.tv_top_one_name));
        assertEquals(2, cities.getAdapter().getItemCount());
        String first = visibleText(cities.getChildAt(0));
        // The first listed row is ranked 4: the top regions are drawn above the list, so two
        // listed rows start at Jubbaland.
        assertTrue(first, first.startsWith("4\n") && first.contains("\nJubbaland\n"));
    }

    @Test
    public void cityLeaderboardDrawnAgainKeepsItsRanks() throws Exception {
        loginAs("615000001");
        MainActivity main = openChatTab();
        // The chat fragment sits in flActivityMain; its own child manager holds the city fragment.
        FragmentManager chat = main.getSupportFragmentManager().findFragmentById(R.id.flActivityMain).getChildFragmentManager();
        Fragment city = chat.findFragmentById(R.id.flFragmentChatCity);
        // Detach then attach destroys and recreates the city fragment's view; the ranks must come
        // out the same as the first time.
        chat.beginTransaction().detach(city).commitNow();
        chat.beginTransaction().attach(city).commitNow();
        assertEquals("Banadir", text(main, R.id.tv_top_one_name));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_leaders)).getAdapter().getItemCount());
    }
}
