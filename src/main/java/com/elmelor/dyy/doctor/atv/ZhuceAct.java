/*
 * Shows a registration screen with a phone field and a second text field, and forwards both
 * trimmed values to YanzShoujiAct once both are non-empty. onCreate inflates the layout, and
 * initView binds the views and registers the activity itself as click listener for the back image,
 * the register button and the agreement text. onClick then dispatches on the clicked view's id.
 * The second field's text travels in the bundle under the key "register".
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.views.MessageBox;

public class ZhuceAct extends Activity implements View.OnClickListener {

    private EditText edit_register_phone;// *手机号
    private EditText edit_register_pwd;// *验证码

    private Button btn_register;// *注册

    private TextView txt_agreement;// *用户协议
    private TextView txt_tou;// *标题头
    private ImageView img_tou;
    private ImageView img_tou1;
    private ImageView img_tou2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // Must run after setContentView, because findViewById searches the inflated layout and
        // would return null before it.
        initView();
    }

    private void initView() {
        // 注册
        btn_register = (Button) findViewById(R.id.btn_register);

        txt_agreement = (TextView) findViewById(R.id.txt_agreement);
        edit_register_phone = (EditText) findViewById(R.id.edit_register_phone);

        edit_register_pwd = (EditText) findViewById(R.id.edit_register_pwd);

        img_tou2 = (ImageView) findViewById(R.id.img_tou2);

        // 返回
        img_tou = (ImageView) findViewById(R.id.img_tou);
        img_tou.setOnClickListener(this);

        txt_tou = (TextView) findViewById(R.id.txt_tou);

        // INVISIBLE rather than GONE keeps the image's space in the header, so the title text does
        // not shift.
        img_tou2.setVisibility(View.INVISIBLE);
        txt_tou.setText("注册");
        btn_register.setOnClickListener(this);
        txt_agreement.setOnClickListener(this);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            // The back image closes this screen and returns to whatever activity started it.
            case R.id.img_tou:
                finish();
                break;
            case R.id.btn_register:
                // Trimming makes a field of only spaces count as empty; for example "  " becomes
                // "" and the empty-number toast appears.
                String phone = edit_register_phone.getText().toString().trim();
                String validate = edit_register_pwd.getText().toString()
                        .trim();

                if (phone == null || phone.equals("")) {
                    MessageBox.paintToast(this, "号码不能为空");
                } else {
                    // The second field is checked only after the phone passes, so one click shows
                    // at most one toast, and the phone error comes first.
                    if (validate == null || validate.equals("")) {
                        MessageBox.paintToast(this, "密码不能为空");
                    } else {

                        Intent intent = new Intent(ZhuceAct.this,
                                YanzShoujiAct.class);
                        Bundle bundle = new Bundle();
                        // Reads and trims the fields again instead of reusing phone and validate;
                        // the values are the same.
                        bundle.putString("phone", edit_register_phone.getText()
                                .toString().trim());
                        bundle.putString("register", edit_register_pwd.getText()
                                .toString().trim());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            // The agreement text opens the same YanzShoujiAct, but without extras.
            case R.id.txt_agreement:
                Intent agreement_intent = new Intent(ZhuceAct.this,
                        YanzShoujiAct.class);
                startActivity(agreement_intent);
                break;
            default:
                break;
        }

    }

}
