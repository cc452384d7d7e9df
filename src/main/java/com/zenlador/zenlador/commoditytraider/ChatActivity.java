/*
 * Shows one contact address and, when it is tapped, opens it with an ACTION_VIEW intent so the
 * system picks an app for it. Back leads to the news screen. The title, drawer item, help text and
 * address are string resources fixed by the constructor, so a subclass can reuse the screen with
 * different values.
 */
package com.zenlador.zenlador.commoditytraider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the chat address, which opens in another app when tapped. SupportActivity does the same
 * with the support address.
 */
public class ChatActivity extends BaseActivity {

    private final int title;
    private final long itemId;
    private final int helpMessage;
    private final int address;

    /**
     * Android creates activities through this public no-argument constructor, and a subclass
     * passes its own resources to the other one.
     */
    public ChatActivity() {
        this(R.string.toolbar_chat, MainToolbar.ItemId.CHAT, R.string.chat_help_message, R.string.chat_address);
    }

    ChatActivity(int title, long itemId, int helpMessage, int address) {
        this.title = title;
        this.itemId = itemId;
        this.helpMessage = helpMessage;
        this.address = address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createBase(R.layout.activity_contact, getString(title), MainToolbar.IndicatorType.TOOLBAR,
                itemId, false, getString(helpMessage));

        TextView addressTextView = findViewById(R.id.contactTextView);
        addressTextView.setText(address);
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The same resource is both shown and parsed as a URI, so it must include a scheme
                // an app can handle. If no app resolves it, startActivity throws
                // ActivityNotFoundException.
                intent.setData(Uri.parse(getString(address)));
                startActivity(intent);
            }
        });
    }

    @Override
    public Intent getParentIntent() {
        return new Intent(this, NewsActivity.class);
    }
}
