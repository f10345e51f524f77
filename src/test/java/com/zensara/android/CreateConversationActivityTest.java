/*
 * Drives the conversation editor through its views in Robolectric with two speakers, "Ann%20Lee"
 * (stored encoded) and "Bob". The tests cover choosing a speaker, adding lines, refusing blank
 * lines and lines past the limit, and handing the lines on as JSON. Each helper idles the main
 * looper where needed so that view holders exist before they are read.
 */
package com.zensara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import model.People;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateConversationActivityTest {
    private CreateConversationActivity activity;
    /**
     * The selection asserts read flags on these objects, so they rely on the activity receiving
     * these same People instances through the intent.
     */
    private ArrayList<People> people = new ArrayList<>();

    @Before
    public void setUp() {
        // The first speaker is the default one: lines added without a tap are attributed to Ann
        // Lee.
        people.add(new People("Ann%20Lee", "#E91E63"));
        people.add(new People("Bob", "#1565C0"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateConversationActivity.class);
        intent.putExtra("peopleArrayList", people);
        activity = Robolectric.buildActivity(CreateConversationActivity.class, intent).setup().get();
    }

    /**
     * Typing and then clicking the add button is the only way lines are added in these tests.
     */
    private void addLine(String text) {
        ((EditText) activity.findViewById(R.id.editConversation)).setText(text);
        activity.findViewById(R.id.btnAddConv).performClick();
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private TextView rowView(int listId, int position, int viewId) {
        // Idles before looking up a holder, because adapter changes are laid out later and a
        // holder not yet laid out comes back null.
        shadowOf(Looper.getMainLooper()).idle();
        return list(listId).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void tapSpeaker(int position) {
        list(R.id.rvCategories).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedSpeakerAloneIsSelectedAndSpeaksTheNextLine() {
        tapSpeaker(1);
        assertFalse(people.get(0).isSelected());
        assertTrue(people.get(1).isSelected());
        // The selected row is filled with a ColorDrawable of that speaker's colour.
        assertEquals(Color.parseColor("#1565C0"), ((android.graphics.drawable.ColorDrawable)
                rowView(R.id.rvCategories, 1, R.id.tvName).getBackground()).getColor());
        addLine("Hi");
        assertEquals("Bob", rowView(R.id.rvConversations, 0, R.id.tvName).getText().toString());

        // Tapping the selected speaker again leaves it selected; selection does not toggle off.
        tapSpeaker(1);
        assertTrue(people.get(1).isSelected());
        tapSpeaker(0);
        assertTrue(people.get(0).isSelected());
        assertFalse(people.get(1).isSelected());
    }

    @Test
    public void addAppendsTheTrimmedLineWithItsSpeakerAndClearsTheField() {
        // Surrounding spaces are trimmed from the stored text, and the input field is emptied
        // afterwards.
        addLine("  hello there  ");
        assertEquals(1, list(R.id.rvConversations).getAdapter().getItemCount());
        TextView name = rowView(R.id.rvConversations, 0, R.id.tvName);
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals(Color.parseColor("#E91E63"), name.getCurrentTextColor());
        assertEquals("hello there", rowView(R.id.rvConversations, 0, R.id.tvText).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editConversation)).getText().toString());
    }

    @Test
    public void emptyOrBlankLineIsRefusedWithAShake() {
        addLine("");
        addLine(" \t ");
        assertEquals(0, list(R.id.rvConversations).getAdapter().getItemCount());
        // A refused line leaves an animation set on the add button, in place of a new row.
        assertNotNull(activity.findViewById(R.id.btnAddConv).getAnimation());
    }

    @Test
    public void theHundredthLineIsRefusedWithAnAlert() {
        // Of 100 attempts, only 99 are kept; the hundredth is refused and an alert is shown with
        // the limit message.
        for (int i = 0; i < 100; i++) addLine("line " + i);
        assertEquals(99, list(R.id.rvConversations).getAdapter().getItemCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.exceed_conversation_limit), message.getText().toString());
    }

    @Test
    public void proceedOpensThePlayerWithTheLinesAsJsonAndCloses() throws Exception {
        // The trailing "+" shows how message text is encoded for the JSON: a space becomes "%20"
        // and "+" becomes "%2B".
        addLine("hi there+");
        tapSpeaker(1);
        addLine("yo");
        shadowOf(activity).clickMenuItem(R.id.action_proceed);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowConversationActivity.class.getName(), started.getComponent().getClassName());
        JSONArray json = new JSONArray(started.getStringExtra("conversation_json"));
        assertEquals(2, json.length());
        // The person's name travels in the encoded form it was stored in.
        assertEquals("Ann%20Lee", json.getJSONObject(0).getString("person"));
        assertEquals("hi%20there%2B", json.getJSONObject(0).getString("message"));
        // The second line carries Bob's colour because of the tap before it.
        assertEquals("#1565C0", json.getJSONObject(1).getString("color"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proceedWithNoLinesDoesNothing() {
        // With no lines, proceeding starts no screen and leaves the editor open.
        shadowOf(activity).clickMenuItem(R.id.action_proceed);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
