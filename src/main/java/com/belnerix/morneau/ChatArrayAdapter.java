/*
 * Backs a chat list with its own message list kept beside the base adapter's: add appends to both
 * and stamps each message with its position, while getItem and getView read from the local list.
 * Each row shows the text in a bubble whose background and alignment depend on whether the message
 * is from the user, plus an optional sender-and-time line.
 */
package com.belnerix.morneau;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnerix.morneau.data.ChatMessage;
import com.belnerix.morneau.myeapallianz.R;

import java.util.ArrayList;
import java.util.List;

/** Adapter used to populate chat list */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Local copy read by getItem and getCountr and changed by add and removeItem.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private LinearLayout wrapper;

    @Override
    public void add(ChatMessage object) {
        messages.add(object);
        // The index equals the message's position in the local list at insertion, e.g. the first
        // message gets 0 and the third gets 2.
        object.setIndex(messages.size() - 1);
        super.add(object);
    }

    public int getCountr() {
        return messages.size();
    }

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public ChatMessage getItem(int index) {
        return this.messages.get(index);
    }

    /**
     * An index of -1 returns null without touching the list; other indexes remove from the local
     * list only, and the indexes stamped by add are not renumbered.
     */
    public ChatMessage removeItem(int index) {
        if (index == -1) {
            return null;
        }
        return this.messages.remove(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.rowlayout_chat, parent, false);
        }
        wrapper = (LinearLayout) row.findViewById(R.id.chat_wrapper);

        ChatMessage coment = getItem(position);
        TextView chatMessage = (TextView) row.findViewById(R.id.chat_message);
        chatMessage.setText(coment.getMessageText());
        chatMessage.setBackgroundResource(coment.isFromUser() ? R.drawable.right : R.drawable.left);

        TextView messageBelow = (TextView) row.findViewById(R.id.chat_message_below);
        if (coment.getSenderName() != null && coment.getDateTime() != null) {
            messageBelow.setText(coment.getSenderName() + " @ " + coment.getDateTime());
            // a recycled row may have hidden this view before
            messageBelow.setVisibility(View.VISIBLE);
        } else {
            messageBelow.setVisibility(View.GONE);
        }
        wrapper.setGravity(coment.isFromUser() ? Gravity.LEFT : Gravity.RIGHT);
        return row;
    }
}
