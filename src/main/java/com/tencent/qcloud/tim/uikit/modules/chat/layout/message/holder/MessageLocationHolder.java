/*
 * Shows a chat message's location description and, when its content frame is tapped, opens
 * MapActivity with the latitude, longitude and description as intent extras. descriptionText is
 * set in initVariableViews and used in layoutVariableViews, so binding relies on the former having
 * run first.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.qcloud.tim.uikit.MapActivity;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLocationHolder extends MessageContentHolder {

    private TextView descriptionText;

    public MessageLocationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_location;
    }

    @Override
    public void initVariableViews() {
        descriptionText = rootView.findViewById(R.id.file_size_tv);
    }

    @Override
    public void layoutVariableViews(final MessageInfo msg, final int position) {
        final TIMElem element = msg.getElement();
        // Non-location elements return early, so the view keeps whatever text and listener it last
        // had.
        if (!(element instanceof TIMLocationElem)) {
            return;
        }
        final TIMLocationElem locationElem = (TIMLocationElem) element;
        descriptionText.setText(locationElem.getDesc());
        // The listener is replaced on each bind, so a reused view opens the map for the current
        // message.
        msgContentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(rootView.getContext(), MapActivity.class);
                intent.putExtra("latitude",locationElem.getLatitude());
                intent.putExtra("longitude", locationElem.getLongitude());
                intent.putExtra("describe", locationElem.getDesc());
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rootView.getContext().startActivity(intent);
            }
        });

    }
}
