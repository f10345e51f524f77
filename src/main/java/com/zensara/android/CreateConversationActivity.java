/*
 * Lets the user script a chat between the people passed in through the intent, then hands the
 * script to ShowConversationActivity as JSON. The people list drives a horizontal picker. The
 * person marked selected, tracked by peoplePositionInArray, is the speaker of each line the add
 * button appends to mArrayListChat, which the chat adapter displays. The proceed menu action turns
 * the lines into a JSON array of URL-encoded person and message fields plus a color, and starts
 * the playback screen with it under the conversation_json extra. The layout is shared with
 * ShowConversationActivity, so onCreate must set which of its parts are visible.
 */
package com.zensara.android;

import adapter.CategoryAdapter;
import adapter.ChatAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.Chat;
import model.People;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class CreateConversationActivity extends AppCompatActivity implements CategoryAdapter.OnItemClickListener{
    private RecyclerView rvPeople, rvConversations;
    private CategoryAdapter mCategoryAdapter;
    private ChatAdapter mChatAdapter;
    private Button btnAddConv;
    /**
     * peoplePositionInArray is the speaker of new lines and starts at 0, the person preselected in
     * onCreate. mLastPosition stays -1 until the first picker click, and onCategoryClick reads -1
     * as meaning index 0 still holds the selection.
     */
    private int peoplePositionInArray=0, mLastPosition=-1;
    private ArrayList<People> mPeopleArray;
    /**
     * Lines written so far. The chat adapter holds this same list, so each add must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Chat> mArrayListChat=new ArrayList<>();
    private EditText editAddConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        //Initialize ToolBar at the top of our custom layout
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar()!=null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.add_conversation));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        editAddConversation = findViewById(R.id.editConversation);
        // activity_conversation serves both screens. Here the picker and the add row are shown and
        // the Next button is hidden, the reverse of what ShowConversationActivity sets.
        findViewById(R.id.rvCategories).setVisibility(View.VISIBLE);
        findViewById(R.id.llAdd).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setVisibility(View.GONE);

        // The extra must be present and non-empty, because index 0 is marked selected at once so
        // that a speaker is chosen before any click.
        mPeopleArray = (ArrayList<People>) getIntent().getSerializableExtra("peopleArrayList");
        mPeopleArray.get(peoplePositionInArray).setSelected(true);

        //region Init People Data to RecyclerView

        rvPeople = findViewById(R.id.rvCategories);
        rvPeople.setHasFixedSize(true);
        rvPeople.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCategoryAdapter = new CategoryAdapter(this, mPeopleArray);
        mCategoryAdapter.setOnItemClickListener(this);
        rvPeople.setAdapter(mCategoryAdapter);

        //endregion

        //region Init Button

        btnAddConv = findViewById(R.id.btnAddConv);
        //endregion

        //region Init Conversation Data to RecyclerView

        rvConversations = findViewById(R.id.rvConversations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(layoutManager);
        rvConversations.setHasFixedSize(true);
        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);
        //endregion

        btnAddConv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most 99 lines can be added. Once 99 exist, a tap shows the limit alert
                // instead.
                if(mArrayListChat.size()<99) {
                    if(validateComment()) {
                        try {
                            // The speaker's stored name is URL-decoded for display, so Anna%20Lee
                            // becomes Anna Lee, and the text is trimmed. The line is tagged with
                            // the speaker's color. If decoding throws, the line is skipped but the
                            // field is still cleared below.
                            mArrayListChat.add(new Chat("0", editAddConversation.getText().toString().trim(), URLDecoder.decode(mPeopleArray.get(peoplePositionInArray).getFullname(), "UTF-8"), mPeopleArray.get(peoplePositionInArray).getColor()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        editAddConversation.setText("");
                        mChatAdapter.notifyDataSetChanged();
                        // Scrolls so that the newly appended line comes into view.
                        rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());
                    }
                }
                else{
                    Utils.alert(getString(R.string.exceed_conversation_limit), CreateConversationActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_conversation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menu = item.getItemId();
        // Every item is reported as handled by returning true. This includes proceed with no
        // lines, which then does nothing.
        if (menu==android.R.id.home) finish();
        else if(menu==R.id.action_proceed){
            if(mArrayListChat.size()>0){
                JSONArray chatJsonArray=null;

                try {
                    chatJsonArray = new JSONArray();
                    for (int j = 0; j < mArrayListChat.size(); j++) {
                        JSONObject chatJsonObject = new JSONObject();
                        // URLEncoder turns spaces into plus signs, so they are replaced with %20:
                        // hi there becomes hi+there, then hi%20there. A literal plus is encoded as
                        // %2B, so the replace touches only spaces, and URLDecoder in
                        // ShowConversationActivity reads %20 back as a space.
                        chatJsonObject.put("person", URLEncoder.encode(mArrayListChat.get(j).getFullname(), "UTF-8").replace("+", "%20"));
                        chatJsonObject.put("message", URLEncoder.encode(mArrayListChat.get(j).getText(), "UTF-8").replace("+", "%20"));
                        chatJsonObject.put("color", mArrayListChat.get(j).getColor());

                        chatJsonArray.put(chatJsonObject);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    JsonArray peopleJsonArray = new JsonArray();

                    for (int k = 0; k < mPeopleArray.size(); k++) {
                        peopleJsonArray.add(new JsonPrimitive(mPeopleArray.get(k).getFullname()));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                Intent myintent = new Intent(CreateConversationActivity.this, ShowConversationActivity.class);
                myintent.putExtra("conversation_json", chatJsonArray.toString());
                startActivity(myintent);
                // Finishing here removes the editor from the back stack, so going back from the
                // playback screen does not land on it.
                finish();
            }
        }
        return true;
    }

    //region on CategoryClick

    @Override
    public void onCategoryClick(CategoryAdapter.CategoryViewHolder v, int position) {
        // Clicking the person who is already selected does nothing. Otherwise the previous
        // selection is cleared, which before any click is index 0 from onCreate, so exactly one
        // person stays marked. Example: clicking 2 then 1 first clears 0 and marks 2, then clears
        // 2 and marks 1.
        if (!mPeopleArray.get(position).isSelected()) {
            peoplePositionInArray = position;
            if (mLastPosition != -1) {
                mPeopleArray.get(mLastPosition).setSelected(false);
            } else {
                mPeopleArray.get(0).setSelected(false);
            }
            mPeopleArray.get(position).setSelected(true);
            mLastPosition = position;
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    //endregion

    private boolean validateComment() {
        // Rejects an empty field and any text that Utils.isWhitespace flags, shaking the add
        // button in either case. When this returns false, no line is added and the field keeps its
        // text.
        boolean valid = true;

        if (TextUtils.isEmpty(editAddConversation.getText())) {
            valid = false;
            btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
        }else{
            if(Utils.isWhitespace(editAddConversation.getText().toString())){
                btnAddConv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_error));
                valid=false;
            }
        }
        return valid;
    }
}
