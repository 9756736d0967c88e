/*
 * Gift-card entry screen whose three buttons each start one screen: GiftcardGive1, GiftCardV2 or
 * GiftcardMy.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.giftcard2.GiftCardV2;
import com.fenvarix.evesalon.header.Header;

/**
 * Gift-card hub: buy and send a card (GiftcardGive1), buy an e-gift, pickup or mailed card
 * (GiftCardV2), and the cards bought on this device (GiftcardMy).
 */
public class GiftcardMain extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_main);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Gift Cards");
        // This activity listens to all three buttons, and onClick tells them apart by view id.
        findViewById(R.id.gc_buy_send).setOnClickListener(this);
        findViewById(R.id.gc_buy_v2).setOnClickListener(this);
        findViewById(R.id.gc_my).setOnClickListener(this);
    }

    public void onClick(View v) {
        // Ids other than the three buttons fall through the switch and start nothing. Each click
        // opens the new screen on top of this one.
        switch (v.getId()) {
            case R.id.gc_buy_send:
                startActivity(new Intent(this, GiftcardGive1.class));
                break;
            case R.id.gc_buy_v2:
                startActivity(new Intent(this, GiftCardV2.class));
                break;
            case R.id.gc_my:
                startActivity(new Intent(this, GiftcardMy.class));
                break;
        }
    }
}
