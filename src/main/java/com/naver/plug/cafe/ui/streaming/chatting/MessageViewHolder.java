/*
 * Holds one chat row's profile image and text view and fills them from a ChattingMessage. bind
 * chooses the image by message type: a like icon for reactions, and for other types the writer's
 * profile, or the default image once the message is deleted. In compact mode the image is hidden
 * instead. buildText then makes the colored text for the message type.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.ChattingMessage;

class MessageViewHolder {
    private final ImageView profileImage;
    private final TextView contents;

    MessageViewHolder(View v) {
        profileImage = (ImageView) v.findViewById(R.id.chatting_profile_image);
        contents = (TextView) v.findViewById(R.id.chatting_contents);
    }

    public void bind(Context context, ChattingMessage message, boolean compact) {
        // Compact rows never show the image, and nothing here makes it visible again. The adapter
        // passes the same flag for every row, so a hidden image stays correct.
        if (compact) {
            profileImage.setVisibility(View.GONE);
        } else {
            switch (message.getType()) {
                case REACTION:
                    Glide.with(context)
                            .load(R.drawable.cf_icon_chatlike_s)
                            .into(profileImage);
                    break;
                default:
                    Glide.with(context)
                            .load(message.deleted ? R.drawable.cf_img_pfdefault : message.profileImageUrl)
                            .placeholder(R.drawable.cf_img_pfdefault)
                            .into(profileImage);
                    break;
            }
        }

        contents.setText(buildText(message));
    }

    private CharSequence buildText(ChattingMessage message) {
        switch (message.getType()) {
            case TEXT: {
                if (message.deleted) {
                    // A deleted text message shows the delete_message string in one color in place
                    // of the nickname and contents.
                    final SpannableStringBuilder sb = new SpannableStringBuilder(AppSdk.getString(R.string.delete_message));
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor("#747474")), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    return sb;
                } else {
                    // A null nickname becomes empty, so the text starts with a space and the
                    // nickname span has length 0.
                    String nickName = message.nickName != null ? message.nickName : "";
                    final SpannableStringBuilder sb = new SpannableStringBuilder(nickName + " " + message.contents);
                    sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // This span covers only the nickname and is set after the whole-text span, so
                    // the nickname gets the own or other color while the contents keep the first
                    // color. Example: a 4-character nickname colors offsets 0 to 4.
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor(message.own ? "#32cc42" : "#999999")), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sb;
                }
            }
            case REACTION: {
                // The message contents fill the single format argument of the like string.
                final SpannableStringBuilder sb = new SpannableStringBuilder(AppSdk.getString(R.string.live_chatting_message_like, new Object[]{message.contents}));
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#f1f231")), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return sb;
            }
            case UNKNOWN: {
                final SpannableStringBuilder sb = new SpannableStringBuilder("현재 버전에서는 지원하지 않는 기능입니다.");
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#747474")), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return sb;
            }
            default:
                // Any type not handled above shows empty text.
                return "";
        }
    }
}
