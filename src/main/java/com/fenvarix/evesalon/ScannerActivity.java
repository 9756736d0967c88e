package com.fenvarix.evesalon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Stands in for the camera barcode scanner LoyaltyAuth opens (request ZBAR_SCANNER_REQUEST): a
 * camera is a device, so the code is typed here. Done returns it as the "code" extra with
 * RESULT_OK; Back returns RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);
        final EditText code = (EditText) findViewById(R.id.scan_code);
        findViewById(R.id.scan_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("code", code.getText().toString()));
                finish();
            }
        });
    }
}
