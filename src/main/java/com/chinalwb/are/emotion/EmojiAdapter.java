/*
 * Grid adapter for one page of emojis stored as hex code point strings, plus a marker entry that
 * is shown as plain text. Each cell's height is a sixth of the first value from
 * CommonUtils.getScreenSize. A click on a cell maps its current adapter position back to the
 * stored string and passes it to the registered OnEmojiClickListener.
 */
package com.chinalwb.are.emotion;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinalwb.are.R;
import com.chinalwb.are.ThemeColors;
import com.chinalwb.are.support.CommonUtils;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> emojis;

    private int itemHeight;

    private OnEmojiClickListener listener;

    class EmojiViewHolder extends RecyclerView.ViewHolder {

        private TextView emojiText;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);

            emojiText = itemView.findViewById(R.id.tv_emotion);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the raw stored string, not the decoded character;
                        // getEmoji yields an empty string when the list is null or the position is
                        // past its end.
                        listener.onEmojiClick(v, getEmoji(getAdapterPosition()));
                    }
                }
            });
        }
    }

    private String getEmoji(int adapterPosition) {
        if (emojis == null || adapterPosition >= emojis.size()) {
            return "";
        }
        return emojis.get(adapterPosition);
    }

    public EmojiAdapter(List<String> emojis, Context context) {
        this.emojis = emojis;
        // Divided by 6 to match the six columns of the grid the fragment sets up for each page.
        itemHeight = CommonUtils.getScreenSize(context)[0] / 6;
    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String emoji = emojis.get(position);
        EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = emojiViewHolder.itemView.getLayoutParams();
        // Only the height is forced; the width comes from the inflated item layout and the grid.
        layoutParams.height = itemHeight;
        emojiViewHolder.itemView.setLayoutParams(layoutParams);
        // The marker entry is not a hex code, so it is shown as it is in smaller text instead of
        // going through decodeEmoji, where Integer.parseInt would reject it.
        if (emoji.equals("删除")) {
            emojiViewHolder.emojiText.setText(emoji);
            emojiViewHolder.emojiText.setTextSize(14);
            emojiViewHolder.emojiText.setTextColor(ThemeColors.deleteTextColor);
        } else {
            emojiViewHolder.emojiText.setText(decodeEmoji(emoji));
            emojiViewHolder.emojiText.setTextSize(25);
            emojiViewHolder.emojiText.setTextColor(ThemeColors.emojiTextColor);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_emotion, parent, false);
        return new EmojiViewHolder(inflate);
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiClickListener {

        void onEmojiClick(View view, String emoji);

    }

    /**
     * Parses the string as a base-16 code point and returns its UTF-16 form. For example, "1F600"
     * gives 0x1F600, which is above 0xFFFF, so the result is two chars (a surrogate pair). Empty
     * or null input gives "", and non-hex text makes Integer.parseInt throw NumberFormatException.
     */
    public static String decodeEmoji(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int codePoint = Integer.parseInt(str, 16);
        return new String(Character.toChars(codePoint));
    }

}
