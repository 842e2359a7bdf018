package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    /**
     * This is a raw list. Every element must be a ChatMessage, or binding throws
     * ClassCastException.
     */
    private List items = new ArrayList();

    public void setItems(List items) {
        // The caller's list is kept by reference. Later changes to it are not seen until a notify
        // call, and null makes getItemCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.frameItem, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, int position) {
        holder.bind((ChatMessage) items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FrameViewHolder extends RecyclerView.ViewHolder {
        View container;

        ImageView frameImage;

        TextView titleView;

        TextView subtitleView;

        /**
         * There is one drawable per holder, and its color filter is replaced on every bind.
         */
        Drawable background;

        FrameViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.container);
            frameImage = view.findViewById(ViewIds.frameImage);
            titleView = view.findViewById(ViewIds.titleView);
            subtitleView = view.findViewById(ViewIds.subtitleView);
            background = androidx.core.content.ContextCompat.getDrawable(view.getContext(), DrawableIds.background);
        }

        void bind(ChatMessage item, int position) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only even positions 0 to 10 get start alignment, the selected color and a frame
            // image. Every other position is end-aligned, with the frame hidden.
            if (position % 2 == 0 && position < 12) {
                layoutParams.gravity = Gravity.START | Gravity.LEFT;
                background.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), ColorIds.colorSelected), PorterDuff.Mode.SRC_ATOP);
                container.setVisibility(View.VISIBLE);

                Glide.with(itemView.getContext())
                        .load(getFrameResource(itemView.getContext()))
                        .centerCrop()
                        .into(frameImage);
            } else {
                layoutParams.gravity = Gravity.END | Gravity.RIGHT;
                background.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), ColorIds.colorUnselected), PorterDuff.Mode.SRC_ATOP);
                // The hidden branch leaves frameImage as it was, so a recycled row keeps its old
                // image while its container is hidden.
                container.setVisibility(View.GONE);
            }

            // This is set on every bind so recycled rows do not keep a stale color.
            subtitleView.setTextColor(Device.isDarkMode() ? Color.WHITE : Color.GRAY);
            titleView.setLayoutParams(layoutParams);
            titleView.setBackground(background);
            titleView.setText(item.getText());
            subtitleView.setLayoutParams(layoutParams);
            subtitleView.setText(item.getTime());
        }
    }

    private static int getFrameResource(Context context) {
        // FAIRY_NUMBER values 1 and 2 pick fixed names. Any other value, or none stored, gives
        // "frame" plus the stored SANTA_SUFFIX, so with no suffix stored the name is just "frame".
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        int fairyNumber = sharedPreferences.getInt("FAIRY_NUMBER", 0);
        String fairyTypeResource;
        switch (fairyNumber) {
            case 1:
                fairyTypeResource = "frame_1";
                break;
            case 2:
                fairyTypeResource = "frame_2";
                break;
            default:
                String santaTypeSuffix = sharedPreferences.getString("SANTA_SUFFIX", "");
                fairyTypeResource = "frame" + santaTypeSuffix;
                break;
        }
        return Device.getResourceId(context, fairyTypeResource);
    }
}
