/*
 * Supplies the recovery screen that the crash reporter shows, built from a layout with phone,
 * detail and mode inputs. On submit it maps the checked radio button to a recovery mode and joins
 * the two trimmed text fields into one message. It passes both to submit and then closes itself.
 */
package com.weltetia.mpaas.demo.systems.hawkeye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.weltetia.mpaas.demo.R;
import com.weltetia.sdk.jdcrashreport.recover.RecoverMode;
import com.weltetia.sdk.jdcrashreport.recover.RecoverView;

public class CrashRecoverView extends RecoverView {

    private RadioGroup modeGroup;
    private EditText phoneInput;
    private EditText detailInput;

    @Override
    protected View onCreateView(Context activity) {
        // These window settings are applied before the layout is inflated.
        setFlags(1024, 1024);
        requestWindowFeature(1);
        // With a null root and attachToRoot false, the inflated tree is returned unattached and
        // its root's layout_ attributes are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_system_hawkeye_recovery, null,
                false);
        phoneInput = view.findViewById(R.id.hawkeye_phone_num);
        detailInput = view.findViewById(R.id.hawkeye_detail);
        modeGroup = view.findViewById(R.id.hawkeye_mode_group);
        view.findViewById(R.id.hawkeye_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays NONE unless one of the two listed buttons is checked, including when
                // nothing is checked and the group reports -1.
                RecoverMode recoverMode = RecoverMode.NONE;
                if (modeGroup.getCheckedRadioButtonId() == (R.id.hawkeye_mode_restart)) {
                    recoverMode = RecoverMode.RESTART;
                } else if (modeGroup.getCheckedRadioButtonId() == (R.id.hawkeye_mode_recover)) {
                    recoverMode = RecoverMode.RECOVER_STACK;
                }
                StringBuilder builder = new StringBuilder();
                // A phone of " 138 " and a detail of "slow" give "phoneNum: 138  \n  detail:
                // slow".
                builder.append("phoneNum: ").append(phoneInput.getText().toString().trim());
                builder.append("  \n  ");
                builder.append("detail: ").append(detailInput.getText().toString().trim());
                submit(builder.toString(), recoverMode);
                finish();
            }
        });
        return view;
    }
}
