/*
 * Turns a number typed into the text field into a code string and shows it in a long toast when
 * the button is pressed.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class OpenCodeGetActivity  extends BaseActivity {

    private EditText editText;
    private Button btnGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencode_get);
        editText = findViewById(R.id.et_edit);
        btnGet = findViewById(R.id.btn_get);

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field must hold an int; parseInt throws NumberFormatException for empty or
                // non-numeric text, and this listener does not catch it.
                Toast.makeText(OpenCodeGetActivity.this, getCode(Integer.parseInt(editText.getText().toString().trim())),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 获取激活码
     */
    private String getCode(int random) {
        // The remainders mod 2, 3, 5 and 7 weigh 1000, 100, 10 and 1. For example, 10 gives 0 +
        // 100 + 0 + 3 = "103", with no zero padding.
        return String.valueOf(random % 2 * 1000 + random % 3 * 100 + random % 5 * 10 + random % 7);
    }
}
