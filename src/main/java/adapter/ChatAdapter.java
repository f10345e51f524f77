/*
 * Lists the conversation lines, one row each, with the speaker's name coloured by that speaker's
 * colour above the line's text. Each bind reads the line at its position from the list the caller
 * passed in.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.android.R;

import java.util.ArrayList;

import model.Chat;

/**
 * The conversation, one row a line: the speaker's name in the speaker's colour over the text.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so lines the caller appends show up once the adapter is notified.
     */
    private ArrayList<Chat> mArrayListChat;

    public ChatAdapter(Context context, ArrayList<Chat> arrayListChat) {
        this.mContext = context;
        this.mArrayListChat = arrayListChat;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        Chat chat = mArrayListChat.get(position);
        // The name is shown exactly as stored on the line, with no URL-decoding here.
        holder.tvName.setText(chat.getFullname());
        // Color.parseColor throws IllegalArgumentException if the stored colour is not in a form
        // it accepts, such as "#E91E63".
        holder.tvName.setTextColor(Color.parseColor(chat.getColor()));
        holder.tvText.setText(chat.getText());
    }

    @Override
    public int getItemCount() {
        return mArrayListChat.size();
    }

    /**
     * Static because the holder needs no state from the adapter.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvText;

        ChatViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvText = itemView.findViewById(R.id.tvText);
        }
    }
}
