/*
 * Checks app start-up in Robolectric: the launcher must finish after starting the editor, and the
 * editor must show the resource speakers with the first one selected. Also checks that the popup
 * activity shows the app name in its layout.
 */
package com.zensara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheEditorWithTheSpeakersTheFirstSelected() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent the launcher fired is taken from its shadow and replayed into a real editor
        // activity below.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());

        Activity editor = Robolectric.buildActivity(CreateConversationActivity.class, started).setup().get();
        // Idling the main looper lets the pending layout run; until then
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView speakers = editor.findViewById(R.id.rvCategories);
        assertEquals(2, speakers.getAdapter().getItemCount());
        TextView first = speakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName);
        TextView second = speakers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName);
        assertEquals("Alice", first.getText().toString());
        // White text means row 0 is bound as selected.
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        // Row 1 is unselected, so its text takes its own colour instead of white.
        assertEquals(Color.parseColor("#1565C0"), second.getCurrentTextColor());
    }

    @Test
    public void crossPopupShowsItsLayout() {
        Activity popup = Robolectric.buildActivity(CrossPopup.class).setup().get();
        ViewGroup content = popup.findViewById(android.R.id.content);
        // The first child of the content frame must be the TextView carrying the app name.
        assertEquals(popup.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
