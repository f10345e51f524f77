/*
 * Launches the app by building the speaker list from two resource string arrays and passing it to
 * the conversation editor, then finishing. Names and colours are paired by index, and each name is
 * URL-encoded before it is stored.
 */
package com.zensara.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.People;

/**
 * The app's start: makes the speakers from the resources, with their names URL-encoded as the
 * editor expects, and hands them to CreateConversationActivity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indexed in step with the colours array, so colours needs at least as many entries as
        // names, or the loop throws ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(R.array.people_names);
        String[] colors = getResources().getStringArray(R.array.people_colors);
        ArrayList<People> peopleArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < names.length; i++) {
                // URLEncoder writes a space as "+", so "Ann Lee" is stored as "Ann+Lee".
                peopleArrayList.add(new People(URLEncoder.encode(names[i], "UTF-8"), colors[i]));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, CreateConversationActivity.class);
        // Passed as a Serializable extra, which works because People implements Serializable.
        intent.putExtra("peopleArrayList", peopleArrayList);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the editor does not come
        // back here.
        finish();
    }
}
