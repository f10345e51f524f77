/*
 * Shows each speaker as one tappable row whose name is URL-decoded before display. The selected
 * speaker gets a filled background in its colour with white text, and the others get a transparent
 * background with text in their colour. A tap is reported to the listener as the holder plus its
 * adapter position.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import model.People;

/**
 * The speakers, one item each with the decoded name. The selected speaker is filled with its
 * colour; the others show their name in that colour.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so selection flags the caller changes on these objects are
     * read at the next bind.
     */
    private ArrayList<People> mPeopleArray;
    private OnItemClickListener mOnItemClickListener;

    public CategoryAdapter(Context context, ArrayList<People> peopleArray) {
        this.mContext = context;
        this.mPeopleArray = peopleArray;
    }

    /**
     * May stay unset; until it is set, taps on rows are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        People people = mPeopleArray.get(position);
        // Color.parseColor accepts strings such as "#1565C0" and throws IllegalArgumentException
        // on an unknown format.
        int color = Color.parseColor(people.getColor());
        try {
            // Decoding turns "%20" and "+" into spaces, so "Ann%20Lee" shows as "Ann Lee".
            holder.tvName.setText(URLDecoder.decode(people.getFullname(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both properties are set on every bind because holders are recycled; a row that was
        // selected before must be reset to transparent with coloured text.
        holder.tvName.setBackgroundColor(people.isSelected() ? color : Color.TRANSPARENT);
        holder.tvName.setTextColor(people.isSelected() ? Color.WHITE : color);
    }

    @Override
    public int getItemCount() {
        return mPeopleArray.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;

        CategoryViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            // The whole row is clickable, not only the name text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and it is passed on unchanged.
                mOnItemClickListener.onCategoryClick(this, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onCategoryClick(CategoryViewHolder v, int position);
    }
}
