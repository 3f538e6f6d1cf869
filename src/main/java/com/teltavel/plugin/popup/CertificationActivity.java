/*
 * Shows the real-name form and, on confirm, stores the name and ID number, posts them through
 * DeviceReporter with a CertificationCallback that applies the server's answer, then closes.
 */
package com.teltavel.plugin.popup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.teltavel.plugin.main.R;

/**
 * The real-name form. Confirm saves the pair as delayed, so that a later start re-sends it if no
 * answer comes, and sends it to the server.
 */
public class CertificationActivity extends Activity {

    public EditText nameInput;
    public EditText idInput;
    public Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        nameInput = findViewById(R.id.et_real_name);
        idInput = findViewById(R.id.et_id_card);
        confirmButton = findViewById(R.id.btn_confirm);
        // Both fields share one watcher, built with this activity.
        RealNameInputWatcher watcher = new RealNameInputWatcher(this);
        nameInput.addTextChangedListener(watcher);
        idInput.addTextChangedListener(watcher);
        confirmButton.setOnClickListener(v -> {
            // Only the name is trimmed; the ID number is kept as typed.
            String realName = nameInput.getText().toString().trim();
            String idCard = idInput.getText().toString();
            AntiAddictionManager.saveCertification(true, idCard, realName);
            // The pair holds the ID number as key and the name as value, the order in which
            // CertificationCallback.onError reads them back.
            new DeviceReporter().report(new StringPair(idCard, realName),
                    new CertificationCallback(PluginGlobals.INSTANCE.floatWindowManager, realName, idCard));
            // Closes at once, without waiting for the answer.
            finish();
        });
    }
}
