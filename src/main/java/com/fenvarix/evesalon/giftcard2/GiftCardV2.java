package com.fenvarix.evesalon.giftcard2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.header.Header;

/**
 * Chooses how the gift card is delivered and opens EmailGiftCardV2 with "type_of_giftcard":
 * 1 e-gift card by email, 2 pickup at the salon, 3 by mail.
 */
public class GiftCardV2 extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_v2);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Gift Cards");
        findViewById(R.id.gc_type_email).setOnClickListener(this);
        findViewById(R.id.gc_type_pickup).setOnClickListener(this);
        findViewById(R.id.gc_type_mail).setOnClickListener(this);
    }

    public void onClick(View v) {
        int type = v.getId() == R.id.gc_type_email ? 1 : v.getId() == R.id.gc_type_pickup ? 2 : 3;
        startActivity(new Intent(this, EmailGiftCardV2.class).putExtra("type_of_giftcard", type));
    }
}
