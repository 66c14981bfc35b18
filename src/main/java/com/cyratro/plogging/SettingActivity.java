/*
 * Shows the settings menu: each row opens another screen, and the version label and logout flow
 * are handled here. initialViewStatus wires the rows to nextActivityWithoutRequest and shows the
 * change-password row and its divider only for the custom email login type stored in Preferences.
 * Logout goes through a confirmation dialog that names the stored email. Confirming sets
 * Constants.RESULT_LOGOUT as this activity's result, resets the login info through Global and
 * closes the screen.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.Preferences;

public class SettingActivity extends BaseActivity {

    private final String LOG_TAG = this.getClass().getSimpleName();
    private TextView mBackButton;
    private TextView mVersion;
    private Context mContext;
    private ConstraintLayout mHotSpotSettingButton;
    private ConstraintLayout mPersonalAchievementsButton;
    private ConstraintLayout mModifyPassword;
    private ConstraintLayout mUserLogoutButton;
    private ConstraintLayout mPersonalDataButton;
    private ConstraintLayout mGlobalDataButton;
    private ConstraintLayout mProblemReportButton;
    private CustomDialog mCustomDialog;
    private View dividerOfModifyPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
    }

    @Override
    protected void assignViewId() {
        setContentView(R.layout.activity_setting);
        mBackButton = findViewById(R.id.back_button);
        mVersion = findViewById(R.id.version);
        mGlobalDataButton = findViewById(R.id.global_data);

        mPersonalDataButton = findViewById(R.id.personal_data);
        mHotSpotSettingButton = findViewById(R.id.hot_spot_setting);
        mPersonalAchievementsButton = findViewById(R.id.personal_achievements);
        mProblemReportButton = findViewById(R.id.problem_report);
        mModifyPassword = findViewById(R.id.modify_password);
        mUserLogoutButton = findViewById(R.id.user_logout);
        // This divider belongs to the change-password row and is shown or hidden together with it.
        dividerOfModifyPassword = findViewById(R.id.divider_6);
    }

    @Override
    protected void initialViewStatus() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGlobalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, GlobalDataSummaryActivity.class);
            }
        });

        mPersonalDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, PersonalDataSummaryActivity.class);
            }
        });

        mHotSpotSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, LocationReportActivity.class);
            }
        });

        mPersonalAchievementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, PersonalAchievementBadgeActivity.class);
            }
        });

        mProblemReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, ProblemReportActivity.class);
            }
        });

        // Only accounts that signed in with email and password see the change-password row; for
        // any other login type the row and its divider are removed from the layout with GONE.
        if (Preferences.getSettingValueOfLoginType() == Constants.CUSTOM_LOGIN) {
            mModifyPassword.setVisibility(View.VISIBLE);
            dividerOfModifyPassword.setVisibility(View.VISIBLE);
        } else {
            mModifyPassword.setVisibility(View.GONE);
            dividerOfModifyPassword.setVisibility(View.GONE);
        }
        mModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivityWithoutRequest(SettingActivity.this, ChangePasswordActivity.class);
            }
        });
        mUserLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userLogoutDialog();
            }
        });

        // The label text is the version string resource with the value from getAppVersion appended
        // directly after it.
        String appVersionValue = getResources().getString(R.string.version) + getAppVersion(this);
        mVersion.setText(appVersionValue);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The result code is set before finishing so the calling activity receives RESULT_LOGOUT; the
     * stored login info is cleared at the same time.
     */
    private void userLogout() {
        setResult(Constants.RESULT_LOGOUT);
        Global.resetLoginInfo();
        finish();
    }

    private void userLogoutDialog() {
        // A new dialog is built on each tap, and both buttons close this same instance.
        mCustomDialog = new CustomDialog();
        StringBuilder sb = new StringBuilder(255);
        sb.append(mContext.getString(R.string.are_you_sure_you_want_to_logout));
        // The message is the logout question, then the stored email, then the account text, joined
        // without separators.
        sb.append(Preferences.getSettingValueOfEmail());
        sb.append(mContext.getString(R.string.account));
        mCustomDialog.createTitleMessageStringButtonDialog(SettingActivity.this, R.string.logout, sb.toString(), R.string.confirm, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the logout runs, so it is closed before this
                // activity finishes.
                mCustomDialog.dismiss();
                userLogout();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

}
